/*
 * Describes a single location report as fourteen numbered entries that nest other request types,
 * such as Power at 3, GpsLocation at 4 and SensorStatus at 13, alongside reason, scan and
 * custom-data collections. Numbers come from a per-instance counter in declaration order, and the
 * constructor registers the entries in that same order. LocationUpdateListType builds these as the
 * elements of its collection and passes its own type byte to each one.
 */
package com.garsazo.zda.ml.data.request;

import com.garsazo.zda.ml.types.value.BooleanField;
import com.garsazo.zda.ml.types.value.EntryList;
import com.garsazo.zda.ml.types.value.EntryList.Entry;
import com.garsazo.zda.ml.types.value.Int32Value;
import com.garsazo.zda.ml.types.value.StringValue;
import com.garsazo.zda.ml.types.value.Uint64Value;

public class LocationUpdate extends EntryList {
    // Entry numbers are assigned in declaration order.
    private byte nextNumber = 0;
    public Entry time = new Entry(new Uint64Value(nextNumber++), "Time", false);
    public Entry version = new Entry(new StringValue(nextNumber++), "Version", false);
    public Entry reason = new Entry(new ReasonType(nextNumber++), "Reason", false);
    public Entry power = new Entry(new Power(nextNumber++), "Power", false);
    public Entry gps = new Entry(new GpsLocation(nextNumber++), "GPS", false);
    public Entry cellTower = new Entry(new CellInfoType(nextNumber++), "CellTower", false);
    public Entry wifi = new Entry(new WifiScanResultType(nextNumber++), "Wifi", false);
    /**
     * This entry and cached build their BooleanField with an explicit second argument, true here
     * and false there. This is the only entry here whose third Entry argument is true.
     */
    public Entry responseRequired = new Entry(new BooleanField(nextNumber++, true), "ResponseRequired", true );
    public Entry cached = new Entry(new BooleanField(nextNumber++, false), "Cached", false);
    public Entry offset = new Entry(new Int32Value(nextNumber++), "Offset", false);
    public Entry bluetooth3 = new Entry(new DeviceInfoType(nextNumber++), "Bluetooth3", false);
    public Entry bluetooth4 = new Entry(new BeaconScanType(nextNumber++), "Bluetooth4", false);
    public Entry custom = new Entry(new CustomData(nextNumber++), "Custom", false);
    public Entry sensorStatus = new Entry(new SensorStatus(nextNumber++), "SensorStatus", false);


    public LocationUpdate(byte type) {
        super(type);

        this.addEntry(time);
        this.addEntry(version);
        this.addEntry(reason);
        this.addEntry(power);
        this.addEntry(gps);
        this.addEntry(cellTower);
        this.addEntry(wifi);
        this.addEntry(responseRequired);
        this.addEntry(cached);
        this.addEntry(offset);
        this.addEntry(bluetooth3);
        this.addEntry(bluetooth4);
        this.addEntry(custom);
        this.addEntry(sensorStatus);
    }
}

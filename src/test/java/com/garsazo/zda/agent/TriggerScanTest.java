package com.garsazo.zda.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.garsazo.platform.PlatformFactory;
import com.garsazo.platform.PlatformHolder;
import com.garsazo.platform.device.BluetoothLeSensorImpl;
import com.garsazo.platform.device.BluetoothSensorImpl;
import com.garsazo.platform.device.WifiSensorImpl;
import com.garsazo.platform.sqlite.SqlDatabase;
import com.garsazo.platform.util.AppPermissions;
import com.garsazo.zda.agent.triggers.BluetoothMacTriggerHandler;
import com.garsazo.zda.agent.triggers.NegativeBluetoothMacTrigger;
import com.garsazo.zda.agent.triggers.PairSetMap;
import com.garsazo.zda.agent.triggers.ScanCallback2;
import com.garsazo.zda.agent.triggers.SensorData;
import com.garsazo.zda.agent.triggers.TriggerManager;
import com.garsazo.zda.ml.FieldTag;
import com.garsazo.zda.ml.MlCodec;
import com.garsazo.zda.ml.data.MlMessage;
import com.garsazo.zda.ml.data.response.BeaconFilterSettings;
import com.garsazo.zda.ml.data.response.BeaconFilterSettingsType;
import com.garsazo.zda.ml.data.response.DeviceConfig;
import com.garsazo.zda.ml.data.response.DeviceStatus;
import com.garsazo.zda.ml.data.response.DeviceStatusSpec;
import com.garsazo.zda.ml.data.response.MacScanFilter;
import com.garsazo.zda.ml.data.response.MacScanFilterType;
import com.garsazo.zda.ml.data.response.WifiScanRule;
import com.garsazo.zda.ml.data.response.WifiScanRuleSpec;
import com.garsazo.zda.ml.types.value.EntryList;
import com.garsazo.zda.ml.types.value.FileBackedCollection;
import com.garsazo.zda.ml.types.value.IntValue;
import com.garsazo.zda.ml.types.value.PrefixValue;
import com.garsazo.zda.ml.types.value.SizedIntType;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowScanResult;

/**
 * Trigger groups from a configuration answer are stored by the TriggerManager, and scans are
 * matched against them: each fired action comes back with the reason it fired for.
 */
@RunWith(RobolectricTestRunner.class)
public class TriggerScanTest {

    private static final byte[] UUID = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16};

    private Context context;
    private TriggerManager triggers;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        AppPermissions.setContext(context);
        PlatformHolder.setInstance(new PlatformFactory());
        triggers = new TriggerManager();
        triggers.open();
        triggers.setupTriggers(MlCodec.decode(MlCodec.encode(configuration())));
        triggers.updateActiveGroups(new Vector(Arrays.asList(1)));
    }

    // Configuration answer with trigger group 1

    private static void actions(EntryList.Entry entry, int action) {
        SizedIntType list = (SizedIntType) entry.getValue();
        IntValue value = list.toIntValue();
        value.value = action;
        list.addElement(value);
    }

    /** A file-backed rule list is filled the way the decoder fills it: one encoded rule at a time. */
    private static void fill(FileBackedCollection rules, EntryList... list) throws Exception {
        for (EntryList rule : list) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            rule.write(out);
            ByteArrayInputStream in = new ByteArrayInputStream(out.toByteArray());
            new FieldTag().read(in);
            rules.read(in);
        }
        rules.rewind();
    }

    private static WifiScanRule ssidRule(WifiScanRuleSpec rules, String ssid, int count, int mask, int action) {
        WifiScanRule rule = rules.newWifiScanRule();
        rule.ssid.setValue2(ssid);
        rule.count.setValue2(count);
        rule.eventMask.setValue(mask);
        actions(rule.actions, action);
        return rule;
    }

    private static BeaconFilterSettings beacon(BeaconFilterSettingsType beacons, int major, int count, int mask, int action) {
        BeaconFilterSettings beacon = beacons.createBeaconFilterSettings();
        beacon.uuid.setValue(UUID);
        beacon.major.setValue2(major);
        beacon.count.setValue2(count);
        beacon.eventMask.setValue(mask);
        actions(beacon.actions, action);
        beacons.addElement(beacon);
        return beacon;
    }

    private static MacScanFilter macFilter(MacScanFilterType filters, String mac, int count, int mask, int action) throws Exception {
        MacScanFilter filter = filters.createMacScanFilter();
        // A whole address: 48 prefix bits.
        byte[] prefix = new byte[8];
        prefix[0] = (byte) (0x09 << 3);
        prefix[1] = 48;
        String[] octets = mac.split(":");
        for (int i = 0; i < 6; i++)
            prefix[2 + i] = (byte) Integer.parseInt(octets[i], 16);
        PrefixValue address = (PrefixValue) filter.mac.getValue();
        ByteArrayInputStream in = new ByteArrayInputStream(prefix, 1, 7);
        address.read(in);
        filter.count.setValue2(count);
        filter.eventMask.setValue(mask);
        actions(filter.actions, action);
        return filter;
    }

    /**
     * Event mask bits: 1 repeat while absent, 2 on entering, 4 repeat while present, 8 on leaving.
     */
    private static MlMessage configuration() throws Exception {
        MlMessage msg = new MlMessage();
        DeviceConfig config = (DeviceConfig) msg.response.getValue();
        DeviceStatusSpec groups = (DeviceStatusSpec) config.triggerGroups.getValue();
        DeviceStatus group = groups.newDeviceStatus();
        group.id.setValue2(1);

        WifiScanRuleSpec ssids = (WifiScanRuleSpec) group.wifiSsid.getValue();
        fill(ssids, ssidRule(ssids, "Home.*", 1, 2, 101), ssidRule(ssids, "Office", 2, 8, 102));

        BeaconFilterSettingsType beacons = (BeaconFilterSettingsType) group.ibeacon.getValue();
        beacon(beacons, 7, 1, 4, 201);
        beacon(beacons, 9, 2, 8, 202);

        MacScanFilterType macs = (MacScanFilterType) group.bluetooth3.getValue();
        fill(macs, macFilter(macs, "aa:bb:cc:dd:ee:ff", 1, 2, 301), macFilter(macs, "11:22:33:44:55:66", 2, 8, 302));

        groups.addElement(group);
        return msg;
    }

    // Scans

    private static class Result implements ScanCallback2 {
        final CountDownLatch done = new CountDownLatch(1);
        boolean fired;
        PairSetMap results;

        @Override
        public void onScanComplete(boolean fired, PairSetMap results) {
            this.fired = fired;
            this.results = results;
            done.countDown();
        }

        Result await() throws InterruptedException {
            assertTrue("scan not evaluated", done.await(10, TimeUnit.SECONDS));
            return this;
        }
    }

    private static Set reasons(Integer... reasons) {
        return new HashSet(Arrays.asList(reasons));
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Result wifiScan() throws Exception {
        Result result = new Result();
        triggers.scanAllTriggers(result);
        // The sensor takes two passes of scan results.
        context.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        idle();
        context.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        idle();
        return result.await();
    }

    @Test
    public void wifiScanFiresOnEnteringOnceAndAfterCountedAbsence() throws Exception {
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        shadowOf(wifi).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("HomeNet", "00:11:22:33:44:55", "[WPA2-PSK]", -50, 2437),
                ShadowScanResult.newInstance("Cafe", "00:11:22:33:44:66", "", -70, 2412)));
        WifiSensorImpl.getInstance().registerReceivers();

        Result first = wifiScan();
        assertTrue(first.fired);
        assertEquals(new HashSet(Arrays.asList(101)), first.results.keys());
        assertEquals(reasons(9), first.results.getSet(101));

        // Still at home: the entering rule stays quiet, and the office has now been missing twice.
        Result second = wifiScan();
        assertEquals(new HashSet(Arrays.asList(102)), second.results.keys());
        assertEquals(reasons(15), second.results.getSet(102));

        Result third = wifiScan();
        assertFalse(third.fired);
    }

    @Test
    public void beaconScanFiresWhileSeenAndAfterCountedMisses() throws Exception {
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        byte[] record = new byte[30];
        byte[] header = {2, 1, 6, 26, (byte) 0xFF, 0x4C, 0x00, 0x02, 0x15};
        System.arraycopy(header, 0, record, 0, header.length);
        System.arraycopy(UUID, 0, record, 9, 16);
        record[26] = 7;
        record[29] = (byte) -59;

        for (int scan = 1; scan <= 2; scan++) {
            Result result = new Result();
            triggers.scanSensorTriggers(result);
            BluetoothLeSensorImpl.getInstance().onLeScan(null, -60, record);
            triggers.finishSensorScan();
            result.await();
            assertEquals(reasons(35), result.results.getSet(201));
            if (scan == 1)
                assertEquals(new HashSet(Arrays.asList(201)), result.results.keys());
            else
                assertEquals(reasons(36), result.results.getSet(202));
        }
    }

    @Test
    public void bluetoothScanMatchesAddressAndCountsMisses() throws Exception {
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothSensorImpl.getInstance().registerReceivers();
        // The Bluetooth handlers read the same trigger tables through their own connection.
        SqlDatabase db = PlatformHolder.getInstance().createSqlDatabase("ZdaTriggers", 6, null);
        db.open(false);
        BluetoothMacTriggerHandler seen = new BluetoothMacTriggerHandler(db);
        NegativeBluetoothMacTrigger missing = new NegativeBluetoothMacTrigger(db);

        for (int scan = 1; scan <= 2; scan++) {
            SensorData data = new SensorData(triggers);
            seen.checkActive(data);
            missing.checkActive(data);
            final CountDownLatch scanned = new CountDownLatch(1);
            data.start(new SensorData.SensorDataListener() {
                @Override
                public void onComplete() {
                    scanned.countDown();
                }
            });
            BluetoothDevice device = adapter.getRemoteDevice("AA:BB:CC:DD:EE:FF");
            shadowOf(device).setBluetoothClass(new BluetoothClass(0x0200));
            context.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                    .putExtra(BluetoothDevice.EXTRA_DEVICE, device)
                    .putExtra(BluetoothDevice.EXTRA_RSSI, (short) -55));
            context.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
            idle();
            assertTrue(scanned.await(5, TimeUnit.SECONDS));
            data.gather();

            PairSetMap results = new PairSetMap();
            seen.scan(data, results);
            missing.scan(data, results);
            if (scan == 1) {
                assertEquals(new HashSet(Arrays.asList(301)), results.keys());
                assertEquals(reasons(31), results.getSet(301));
            } else {
                assertEquals(new HashSet(Arrays.asList(302)), results.keys());
                assertEquals(reasons(33), results.getSet(302));
            }
        }
        db.close();
    }
}

/*
 * Android implementation of Platform that maps each service to a concrete class. Create methods
 * construct a new object per call, and get methods return the object from that class's getInstance
 * accessor. getBleSensor is the only method with logic: it returns the BLE sensor only on API
 * level JELLY_BEAN_MR2 or later with FEATURE_BLUETOOTH_LE reported. Otherwise it returns null,
 * including when the check throws, so callers must null-check that one sensor.
 */
package com.garsazo.platform;

import android.content.pm.PackageManager;
import android.os.Build;

import com.garsazo.platform.database.ObjectStore;
import com.garsazo.platform.database.SqliteObjectStore;
import com.garsazo.platform.debug.DebugLog;
import com.garsazo.platform.debug.FileLogger;
import com.garsazo.platform.debug.Logger;
import com.garsazo.platform.device.BluetoothLeSensorImpl;
import com.garsazo.platform.device.BluetoothSensorImpl;
import com.garsazo.platform.device.WifiSensorImpl;
import com.garsazo.platform.device.CellSource;
import com.garsazo.platform.device.DeviceInfoProviderImpl;
import com.garsazo.platform.device.DeviceInfoProvider;
import com.garsazo.platform.device.ProximitySensor;
import com.garsazo.platform.device.ReadingSource;
import com.garsazo.platform.device.GpsSensor;
import com.garsazo.platform.device.BatteryStateSource;
import com.garsazo.platform.device.BatteryStateReader;
import com.garsazo.platform.device.ScanSensor;
import com.garsazo.platform.device.TelephonyCellSource;
import com.garsazo.platform.device.WifiScanner;
import com.garsazo.platform.ipc.ListenerComparator;
import com.garsazo.platform.ipc.ListenerComparatorImpl;
import com.garsazo.platform.sqlite.SchemaListener;
import com.garsazo.platform.sqlite.SqlDatabase;
import com.garsazo.platform.sqlite.SqliteDatabaseImpl;
import com.garsazo.platform.transport.GcmPushService;
import com.garsazo.platform.transport.HttpClient;
import com.garsazo.platform.transport.PushProvider;
import com.garsazo.platform.transport.UrlHttpClient;
import com.garsazo.platform.util.AppPermissions;
import com.garsazo.platform.util.FileStorage;
import com.garsazo.platform.util.LocalFileStorage;
import com.garsazo.platform.util.PlatformApi;
import com.garsazo.platform.util.PlatformServices;
import com.garsazo.platform.xml.SaxXmlParser;
import com.garsazo.platform.xml.XmlParser;
import com.garsazo.zda.agent.events.EventScheduler;
import com.garsazo.zda.agent.events.EventSchedulerAndroidImpl;
import com.garsazo.zda.agent.Notifier;
import com.garsazo.zda.agent.BroadcastNotifier;

public class PlatformFactory implements Platform
{
    @Override
    public ObjectStore createDatabase(String aFilePrefix)
    {
        // aFilePrefix is passed straight through; each call yields a separate store object.
        return new SqliteObjectStore(aFilePrefix);
    }

    @Override
    public Logger createDebugLogger()
    {
        return new FileLogger();
    }

    @Override
    public SqlDatabase createSqlDatabase(String aName, int aVersion, SchemaListener aSchemaListener)
    {
        // Name, version and listener are forwarded unchanged, and each call builds a new database
        // object.
        return new SqliteDatabaseImpl(aName, aVersion, aSchemaListener);
    }

    @Override
    public EventScheduler createEventScheduler()
    {
        return new EventSchedulerAndroidImpl();
    }

    @Override
    public Notifier createNotifier()
    {
        return new BroadcastNotifier();
    }

    @Override
    public PushProvider getPushProvider()
    {
        // Push, Wi-Fi, location, Bluetooth and device info come from getInstance accessors, so
        // callers should not expect a fresh object per call.
        return GcmPushService.getInstance();
    }

    @Override
    public HttpClient createHttpClient()
    {
        return new UrlHttpClient();
    }

    @Override
    public XmlParser createXmlParser()
    {
        return new SaxXmlParser();
    }

    @Override
    public ListenerComparator createListenerComparator()
    {
        return new ListenerComparatorImpl();
    }

    @Override
    public BatteryStateSource createBatteryStateSource()
    {
        return new BatteryStateReader();
    }

    @Override
    public CellSource createCellSource()
    {
        return new TelephonyCellSource();
    }

    @Override
    public WifiScanner getWifiSensor()
    {
        return WifiSensorImpl.getInstance();
    }

    @Override
    public ReadingSource getLocationSensor()
    {
        return GpsSensor.getInstance();
    }

    @Override
    public ProximitySensor getBluetoothSensor()
    {
        return BluetoothSensorImpl.getInstance();
    }

    @Override
    public ScanSensor getBleSensor()
    {
        ScanSensor lResult;

        try
        {
            // Android added the Bluetooth LE API at JELLY_BEAN_MR2, so older releases get null
            // without touching the BLE sensor class.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
            {
                // If obtaining the context or package manager throws, the catch below logs it and
                // returns null.
                PackageManager lPackageManager = AppPermissions.getContext().getPackageManager();
                // A device can run a new enough release without BLE hardware, so the feature flag
                // is checked as well.
                if (lPackageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE))
                {
                    lResult = BluetoothLeSensorImpl.getInstance();
                }
                else
                {
                    lResult = null;
                }
            }
            else
            {
                lResult = null;
            }
        }
        catch (Exception e)
        {
            // Any failure in the check is logged and treated as no BLE support.
            DebugLog.logException("Exception checking for BLE feature - " + e.getMessage());
            lResult = null;
        }

        return lResult;
    }

    @Override
    public PlatformApi createPlatformApi()
    {
        // Platform API, XML parser, HTTP client and file storage are all new per call, so callers
        // do not share state through them.
        return new PlatformServices();
    }

    @Override
    public DeviceInfoProvider getDeviceInfoProvider()
    {
        return DeviceInfoProviderImpl.getInstance();
    }

    @Override
    public FileStorage createFileStorage()
    {
        return new LocalFileStorage();
    }
}

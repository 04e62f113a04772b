/*
 * Gathers factories for storage, SQLite databases, logging, scheduling, notification, push, HTTP,
 * XML parsing, device sensors, device info and file storage behind one interface. Shared code can
 * then depend only on these abstract types. In PlatformFactory, create methods build a new object
 * on each call, while get methods return what each class's getInstance supplies. PlatformHolder
 * keeps the active implementation.
 */
package com.garsazo.platform;

import com.garsazo.platform.database.ObjectStore;
import com.garsazo.platform.debug.Logger;
import com.garsazo.platform.device.CellSource;
import com.garsazo.platform.device.DeviceInfoProvider;
import com.garsazo.platform.device.ProximitySensor;
import com.garsazo.platform.device.ReadingSource;
import com.garsazo.platform.device.BatteryStateSource;
import com.garsazo.platform.device.ScanSensor;
import com.garsazo.platform.device.WifiScanner;
import com.garsazo.platform.ipc.ListenerComparator;
import com.garsazo.platform.sqlite.SchemaListener;
import com.garsazo.platform.sqlite.SqlDatabase;
import com.garsazo.platform.transport.HttpClient;
import com.garsazo.platform.transport.PushProvider;
import com.garsazo.platform.util.FileStorage;
import com.garsazo.platform.util.PlatformApi;
import com.garsazo.platform.xml.XmlParser;
import com.garsazo.zda.agent.Notifier;
import com.garsazo.zda.agent.events.EventScheduler;

public interface Platform
{
    ObjectStore createDatabase(String aFilePrefix);

    Logger createDebugLogger();

    SqlDatabase createSqlDatabase(String aName, int aVersion, SchemaListener aSchemaListener);

    EventScheduler createEventScheduler();

    Notifier createNotifier();

    PushProvider getPushProvider();

    HttpClient createHttpClient();

    XmlParser createXmlParser();

    ListenerComparator createListenerComparator();

    BatteryStateSource createBatteryStateSource();

    CellSource createCellSource();

    WifiScanner getWifiSensor();

    ReadingSource getLocationSensor();

    ProximitySensor getBluetoothSensor();

    /**
     * May return null; PlatformFactory does so when Bluetooth LE is unavailable or the check
     * fails.
     */
    ScanSensor getBleSensor();

    PlatformApi createPlatformApi();

    DeviceInfoProvider getDeviceInfoProvider();

    FileStorage createFileStorage();
}

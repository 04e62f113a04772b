package com.velvetec.client;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;

import com.velvetec.ble.scan.Beacon2;
import com.velvetec.ble.scan.BeaconScanner;
import com.velvetec.ble.scan.BeaconScannerFactory;
import com.velvetec.ble.scan.ScanListener;
import com.velvetec.compat.ApiCrypter;
import com.velvetec.compat.AppContextHolder;
import com.velvetec.compat.ByteStrings;
import com.velvetec.compat.DeviceIds;
import com.velvetec.compat.ProcNetReader;
import com.velvetec.compat.RootDetector;
import com.velvetec.compat.TrueIpClient;
import com.velvetec.compat.VelveTecLog;
import com.velvetec.compat.XmlReportBuilder;
import com.velvetec.core.LocationFixSet;
import com.velvetec.core.ProviderHistory;
import com.velvetec.location.CellStateListener;
import com.velvetec.location.ConfiguredLocator;
import com.velvetec.network.GeoEngineClient;
import com.velvetec.network.http.ResponseCallback;
import com.velvetec.network.http.ServerHttpClient;

import java.io.InputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The geolocation client. A geolocation asks the configuration host for settings once, then
 * gathers the device's state (location services, beacons, Wi-Fi, true IP, root checks, cell towers)
 * and a location scan into an XML report, sends it to the engine and hands the engine's geo packet,
 * or the failure, to the event listener. startUpdating repeats this at the configured interval until
 * a geolocation fails, which stops it. Use it on the main thread.
 */
public class VelveTecClient implements IVelveTecClient {

    /**
     * System property with the configuration host's URL; the engine's URL comes in its settings.
     */
    public static final String CONFIGURATION_URL_PROPERTY = "velvetec.configuration.url";
    private static final String DEFAULT_CONFIGURATION_URL = "https://configuration.example/configuration";
    private static final int CONFIGURATION_TIMEOUT_MS = 30000;
    private static final long CELL_CACHE_LIFETIME_MS = 300000L;
    private static final String PACKET_KEY = "geopacket";
    private static final String[] DEPENDENCIES = {
            "com.google.android.gms.common.GoogleApiAvailability",
            "com.google.android.gms.location.LocationServices"
    };

    private final Context context;
    private final ClientContext clientContext;
    private final Handler handler;
    private final ConfiguredLocator locator;
    private final CellStateListener cellListener;
    private final TrueIpClient trueIpClient = new TrueIpClient();
    private final XmlReportBuilder reportBuilder = new XmlReportBuilder();
    private final ScanListener beaconListener = new BeaconListener();
    private final Runnable nextUpdate = new NextUpdate();
    private BeaconScanner beaconScanner;
    private Map<String, List<Beacon2>> beacons;
    private Error beaconError;
    private ClientSettings settings;
    private ApiCrypter cipher;
    private VelveTecClientListener listener;
    private VelveTecClientDeviceConfigListener deviceConfigListener;
    private VelveTecClientStopUpdatingListener stopUpdatingListener;
    private String license;
    private String userId = "";
    private String reason = "";
    private String phoneNumber = "";
    private String trueIp = "";
    private long wifiScanTime;
    private boolean updating;

    public VelveTecClient(Context context) throws DependenciesNotFoundException, PermissionNotGrantedException {
        AppContextHolder.setContext(context);
        this.context = context.getApplicationContext();
        for (String className : DEPENDENCIES) {
            try {
                Class.forName(className);
            } catch (ClassNotFoundException e) {
                throw new DependenciesNotFoundException("A library the client needs is missing: " + className);
            }
        }
        if (!ByteStrings.hasLocationPermissions(this.context)) {
            ByteStrings.throwPermissionNotGranted();
        }
        clientContext = new ClientContext(new ResultRelay());
        handler = new Handler(Looper.getMainLooper(), new MessageCallback());
        locator = new ConfiguredLocator(handler, clientContext);
        cellListener = new CellStateListener(CELL_CACHE_LIFETIME_MS);
        XmlReportBuilder.usbConnected = ByteStrings.registerUsbReceiver(null);
    }

    /**
     * Results go to the listener; when it also implements the device config, stop updating or log
     * listener, it gets those calls too.
     */
    public void setEventListener(VelveTecClientListener listener) {
        this.listener = listener;
        deviceConfigListener = listener instanceof VelveTecClientDeviceConfigListener
                ? (VelveTecClientDeviceConfigListener) listener : null;
        stopUpdatingListener = listener instanceof VelveTecClientStopUpdatingListener
                ? (VelveTecClientStopUpdatingListener) listener : null;
        if (listener instanceof VelveTecClientLogListener) {
            VelveTecLog.setLogListener((VelveTecClientLogListener) listener);
        }
    }

    /**
     * A licence is Base64 text; anything else is refused.
     */
    public void setLicense(String license) throws InvalidLicenseFormatException {
        String text = license != null ? license.trim() : "";
        if (text.isEmpty() || text.length() % 4 != 0 || !text.matches("[A-Za-z0-9+/]+={0,2}")) {
            throw new InvalidLicenseFormatException("The licence is not in the licence format.");
        }
        this.license = text;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setGeolocationReason(String reason) {
        this.reason = reason;
    }

    public void setUserPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    /**
     * One geolocation; its packet or failure goes to the event listener.
     */
    public void requestGeolocation() {
        updating = false;
        start();
    }

    /**
     * Geolocations at the configured interval until one fails; the stop updating listener is then
     * told why.
     */
    public void startUpdating() {
        updating = true;
        start();
    }

    private void start() {
        handler.removeCallbacks(nextUpdate);
        if (settings == null) {
            requestConfiguration();
        } else {
            collect();
        }
    }

    private void requestConfiguration() {
        String akey = license != null ? license : "";
        String deviceId = deviceId();
        String request = XmlReportBuilder.buildConfigRequest(akey, ByteStrings.computeHmacSha256(akey, deviceId), deviceId);
        String url = System.getProperty(CONFIGURATION_URL_PROPERTY, DEFAULT_CONFIGURATION_URL);
        new ServerHttpClient(context, new ConfigurationObserver())
                .postConfiguration(new ConfigurationReader(), url, CONFIGURATION_TIMEOUT_MS, request);
    }

    private void applyConfiguration(HashMap<String, String> values) {
        settings = new ClientSettings(values);
        locator.setSettings(settings);
        locator.applySettings(settings);
        // the engine's answer is encrypted only when the configuration gives a key and iv
        if (!TextUtils.isEmpty(settings.getEngineKey()) && !TextUtils.isEmpty(settings.getEngineIv())) {
            cipher = new ApiCrypter(settings.getEngineKey(), settings.getEngineIv());
        }
        trueIpClient.setServiceUrl(settings.getTrueIpUrl());
    }

    private void collect() {
        checkLocationServices();
        if (!startBeaconScan()) {
            return;
        }
        wifiScanTime = ByteStrings.elapsedRealtimeMillis();
        ByteStrings.startWifiScan();
        if (TextUtils.isEmpty(settings.getTrueIpUrl())) {
            locator.locate();
        } else {
            trueIpClient.start(handler, settings.getRequestTimeout());
        }
    }

    private void checkLocationServices() {
        Set<LocationServiceType> disabled = EnumSet.noneOf(LocationServiceType.class);
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            disabled.add(LocationServiceType.GPS);
        }
        if (!manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            disabled.add(LocationServiceType.NETWORK);
        }
        if (!ByteStrings.isWifiEnabled()) {
            disabled.add(LocationServiceType.WIFI);
        }
        if (!disabled.isEmpty() && deviceConfigListener != null && deviceConfigListener.onLocationServicesDisabled(disabled)) {
            String action = disabled.contains(LocationServiceType.WIFI) && disabled.size() == 1
                    ? Settings.ACTION_WIFI_SETTINGS : Settings.ACTION_LOCATION_SOURCE_SETTINGS;
            context.startActivity(new Intent(action).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    /**
     * Scans for the configured beacon uuids, if any; false when the scan cannot start, which fails
     * the geolocation.
     */
    private boolean startBeaconScan() {
        if (TextUtils.isEmpty(settings.getBeaconUuids())) {
            return true;
        }
        if (beaconScanner == null) {
            beaconScanner = BeaconScannerFactory.create(context);
            beaconScanner.setListener(beaconListener);
        }
        beaconError = null;
        beaconScanner.setUuidFilter(settings.getBeaconUuids());
        beaconScanner.startScan(settings.getBeaconScanPeriod(), false, false);
        if (beaconError != null) {
            fail(beaconError, beaconError.getMessage());
            return false;
        }
        return true;
    }

    private void sendReport(Map<String, LocationFixSet> fixes, int attempts) {
        String report;
        try {
            report = buildReport(new HashMap<String, ProviderHistory>(fixes), attempts);
        } catch (PermissionNotGrantedException e) {
            fail(e.getCode(), e.getMessage());
            return;
        } catch (Exception e) {
            VelveTecLog.logThrowable(e, "Can not build the report. Details: {0}", e.getMessage());
            fail(Error.UNEXPECTED, Error.UNEXPECTED.getMessage());
            return;
        }
        GeoEngineClient engine = new GeoEngineClient(handler, cipher);
        if (!TextUtils.isEmpty(settings.getEngineUrl())) {
            engine.setUrl(settings.getEngineUrl());
        }
        engine.setTimeout(settings.getRequestTimeout());
        engine.sendRequest(report, false);
    }

    private String buildReport(Map<String, ProviderHistory> readings, int attempts) throws Exception {
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element root = doc.createElement("geo_request");
        root.setAttribute("akey", license != null ? license : "");
        root.setAttribute("user_id", userId != null ? userId : "");
        root.setAttribute("reason", reason != null ? reason : "");
        root.setAttribute("phone", phoneNumber != null ? phoneNumber : "");
        root.setAttribute("device_id", deviceId());
        root.setAttribute("session_id", DeviceIds.getSessionId());
        root.setAttribute("config_tag", settings.getConfigTag());
        doc.appendChild(root);
        root.appendChild(XmlReportBuilder.createTextElement(doc, "true_ip", trueIp));
        appendRootChecks(doc, root);
        appendBeacons(doc, root);

        List<ProcNetReader.Connection> connections;
        try {
            connections = ProcNetReader.getConnections(context, "00");
        } catch (Exception e) {
            connections = new ArrayList<ProcNetReader.Connection>();
        }
        reportBuilder.appendReport(doc, root, locator.getLastLocations(), readings, locator.getGpsLocation(),
                clientContext.getDiagnostics(), clientContext.getEventBuffer(),
                locator.getSatelliteStatus().getSatellites(), connections, settings.getWifiActivationThreshold(),
                settings.isGsmFallback(), wifiScanTime, settings.isWifiAccessPoints(), settings.isAutoWifiOn(),
                cellListener.getCells(), settings.isOlsd(), attempts, settings.isRomBuildInfo(),
                ByteStrings.getBuildInfoJson(), settings.isFusedAsNetwork());
        // the captured events now stand in this report
        clientContext.getEventBuffer().clear();

        StringWriter writer = new StringWriter();
        TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(writer));
        return writer.toString();
    }

    private void appendRootChecks(Document doc, Element root) {
        ClientContext.startedChecks.clear();
        ClientContext.checkResults.clear();
        Map<String, String[]> detected = RootDetector.detect(settings);
        Element checks = doc.createElement("root_checks");
        checks.setAttribute("started", XmlReportBuilder.joinWithCommas(new ArrayList<String>(ClientContext.startedChecks)));
        for (Map.Entry<String, String[]> entry : detected.entrySet()) {
            Element check = doc.createElement("check");
            check.setAttribute("id", entry.getKey());
            check.setAttribute("found", entry.getValue()[0]);
            check.setAttribute("package", entry.getValue()[1]);
            checks.appendChild(check);
        }
        root.appendChild(checks);
    }

    private void appendBeacons(Document doc, Element root) {
        List<Beacon2> found = beacons != null ? beacons.get("beacons") : null;
        if (found == null) {
            return;
        }
        Element list = doc.createElement("beacons");
        for (Beacon2 beacon : found) {
            Element element = doc.createElement("beacon");
            element.setAttribute("uuid", beacon.getUuid());
            element.setAttribute("id1", beacon.getId1());
            element.setAttribute("id2", beacon.getId2());
            element.setAttribute("rssi", String.valueOf(beacon.getAverageRssi()));
            element.setAttribute("distance", String.valueOf(beacon.getDistance()));
            list.appendChild(element);
        }
        root.appendChild(list);
    }

    private void onEngineResponse(Message msg) {
        @SuppressWarnings("unchecked")
        HashMap<String, String> response = (HashMap<String, String>) msg.obj;
        if (msg.arg1 != Error.NONE.getCode() || response == null) {
            Error error = ByteStrings.errorFromCode(msg.arg1);
            fail(error, error.getMessage());
            return;
        }
        // codes the client does not know come as NONE, with the engine's message
        int code = Integer.parseInt(response.get("error_code"));
        String packet = response.get(PACKET_KEY);
        if (code == 0 && !TextUtils.isEmpty(packet)) {
            succeed(packet);
        } else {
            fail(ByteStrings.errorFromCode(code), response.get("error_message"));
        }
    }

    private void succeed(String packet) {
        if (listener != null) {
            listener.onGeolocationAvailable(packet);
        }
        if (updating) {
            handler.postDelayed(nextUpdate, settings.getUpdateInterval());
        }
    }

    private void fail(Error error, String message) {
        VelveTecLog.logWarning("Geolocation failed: " + error + " " + message);
        if (listener != null) {
            listener.onGeolocationFailed(error, message);
        }
        if (updating) {
            updating = false;
            handler.removeCallbacks(nextUpdate);
            if (stopUpdatingListener != null) {
                stopUpdatingListener.onStopUpdating(error, message);
            }
        }
    }

    private static String deviceId() {
        String id = ByteStrings.getAndroidId();
        return id != null ? id : "";
    }

    /**
     * Results the locator reports itself, such as a missing permission.
     */
    private class ResultRelay implements VelveTecClientListener {
        @Override
        public void onGeolocationAvailable(String geoPacket) {
            succeed(geoPacket);
        }

        @Override
        public void onGeolocationFailed(Error error, String displayMessage) {
            fail(error, displayMessage);
        }
    }

    /**
     * 110 the true IP, 101 the location scan, 100 the engine's answer.
     */
    private class MessageCallback implements Handler.Callback {
        @Override
        @SuppressWarnings("unchecked")
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 110:
                    trueIp = msg.obj instanceof String ? (String) msg.obj : "";
                    locator.locate();
                    return true;
                case 101:
                    sendReport((Map<String, LocationFixSet>) msg.obj, msg.arg1);
                    return true;
                case 100:
                    onEngineResponse(msg);
                    return true;
                default:
                    return false;
            }
        }
    }

    /**
     * Reads the configuration host's answer on the request's thread.
     */
    private class ConfigurationReader implements ResponseCallback {
        @Override
        public Object onResult(InputStream responseStream, Error error, String message, ServerStatus serverStatus) {
            if (responseStream == null || error != Error.NONE) {
                return error != Error.NONE ? error : Error.SERVER_COMMUNICATION;
            }
            return reportBuilder.parseResponse(responseStream);
        }
    }

    private class ConfigurationObserver implements Observer {
        @Override
        @SuppressWarnings("unchecked")
        public void update(Observable observable, Object data) {
            if (data instanceof HashMap) {
                applyConfiguration((HashMap<String, String>) data);
                collect();
            } else if (data instanceof Error) {
                fail((Error) data, ((Error) data).getMessage());
            } else if (data instanceof String) {
                // the request was not sent: there is no network
                fail(Error.NETWORK_CONNECTION, Error.NETWORK_CONNECTION.getMessage());
            } else {
                fail(Error.SERVER_COMMUNICATION, Error.SERVER_COMMUNICATION.getMessage());
            }
        }
    }

    private class BeaconListener implements ScanListener {
        @Override
        public void onBeaconsFound(Map<String, List<Beacon2>> found) {
            beacons = found;
        }

        @Override
        public void onError(Error error) {
            beaconError = error;
        }
    }

    private class NextUpdate implements Runnable {
        @Override
        public void run() {
            if (updating) {
                collect();
            }
        }
    }
}

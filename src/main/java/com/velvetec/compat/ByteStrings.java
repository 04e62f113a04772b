/*
 * Collects facts about the device, its networks, its installed packages and its runtime
 * environment from Android platform services, and returns them as strings, "1"/"0" flags,
 * fixed-slot string arrays or lists. Most static helpers get the Context or a system service from
 * AppContextHolder, while others take a Context argument, and API-level branches are chosen
 * through Capabilities. Two static fields hold a client id and a transaction id; applyConfig sets
 * them and every instance shares them. Many failures are caught and logged through VelveTecLog,
 * and the method then returns an empty string, false or its default array instead of throwing. The
 * network-interface helpers build on each other: getNetworkInterfaceInfo uses getDslInterfaceNames
 * on older APIs and fills its last slot from getActiveInterfaceName.
 */
package com.velvetec.compat;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.graphics.Point;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.ProxyInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.velvetec.client.PermissionNotGrantedException;
import com.velvetec.core.AppInfo;
import com.velvetec.core.LocationFix;
import com.velvetec.core.LocationFixSet;
import com.velvetec.core.PermissionReport;
import com.velvetec.location.LocationRecord;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.MessageDigest;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public class ByteStrings {

    /**
     * Static, so every instance reads the value written last by setClientId or applyConfig; it
     * starts empty.
     */
    private static String clientId = "";
    /**
     * Shared across instances the same way as clientId, and written by setTransactionId or
     * applyConfig.
     */
    private static String transactionId = "";

    /**
     * Returns an empty string for null or empty input and changes only the first character, so
     * "samsung" becomes "Samsung" and a string that already starts in upper case comes back
     * unchanged.
     */
    protected String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    /**
     * Turns the default zone's current offset, daylight saving included, into fractional hours and
     * formats it. For +5:30 the offset is 19800000 ms, which gives 5.5f, so whole is 5, minutes
     * are 30 and the result is "UTC+05:30".
     */
    private String getTimeZoneOffset() {
        Date now = new Date();
        TimeZone tz = TimeZone.getDefault();
        float timezone = (tz.getOffset(now.getTime()) / 3600000.0f);
        int whole = (int)timezone;
        // Taking the absolute value of both parts keeps the minutes positive in western zones: for
        // -3.5 hours, whole truncates toward zero to -3 and 3.5 - 3 gives 0.5, which is 30
        // minutes.
        int mins = (int)((Math.abs(timezone) - Math.abs(whole)) * 60.0f);
        if (timezone < 0) {
            // The width of 3 in %03d counts the minus sign, so -3 prints as "-03" and the pattern
            // needs no literal sign. The result is "UTC-03:30".
            return String.format(Locale.US, "UTC%03d:%02d", whole, mins);
        } else {
            return String.format(Locale.US, "UTC+%02d:%02d", whole, mins);
        }
    }

    public String getSdkVersion() {
        // Returns the API level as a decimal string, such as "30".
        return Build.VERSION.SDK_INT+"";
    }

    /**
     * Applies nothing when config is null or empty. When the map is non-empty but lacks a key,
     * HashMap.get returns null and the matching static field is set to null.
     */
    public void applyConfig(HashMap<String, String> config) {
        if (config != null && config.size() > 0) {
            setClientId(config.get("client_id"));
            setTransactionId(config.get("gc_transaction"));
        }
    }

    public void setTransactionId(String transactionId) {
        ByteStrings.transactionId = transactionId;
    }

    public void setClientId(String clientId) {
        ByteStrings.clientId = clientId;
    }

    /**
     * Avoids repeating the manufacturer when the model already begins with it. The startsWith
     * check is case-sensitive: MANUFACTURER "samsung" with MODEL "SM-G991B" gives "Samsung
     * SM-G991B".
     */
    public String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;

        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    public String getTimeZone() {
        return getTimeZoneOffset();
    }

    public String getAndroidVersion() {
        return "Android " + Build.VERSION.RELEASE;
    }

    public String[] getAndroidVersionParts() {
        // Always returns four slots; parseVersion describes how they are filled.
        return parseVersion(Build.VERSION.RELEASE);
    }

    /**
     * Builds a comma-joined ABI list. From API 21 it uses SUPPORTED_ABIS in the device's
     * preference order, such as "arm64-v8a,armeabi-v7a,armeabi". Earlier APIs give CPU_ABI, plus
     * CPU_ABI2 only when that is non-empty.
     */
    public String getCpuAbi() {
        StringBuilder abis = new StringBuilder();

        if (Capabilities.isApi21OrLater()) {
            String[] ap = Build.SUPPORTED_ABIS;
            for (int j = 0; j < ap.length; j++) {
                if (j > 0) {
                    abis.append(',');
                }
                abis.append(ap[j]);
            }
        } else {
            abis.append(Build.CPU_ABI);
            if (!TextUtils.isEmpty(Build.CPU_ABI2)) {
                abis.append(',');
                abis.append(Build.CPU_ABI2);
            }
        }
        return abis.toString();
    }

    /**
     * True whenever any active network info exists, even if that network is not connected yet.
     * isNetworkConnected also checks the connected state.
     */
    public boolean hasActiveNetwork() {
        ConnectivityManager connectivityManager = (ConnectivityManager) AppContextHolder.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        return (info != null);
    }

    private String[] parseVersion(String version) {
        String[] result = new String[] {"", "", "", ""};
        String[] res = version.split("\\.");
        try {
            // The parse only tests that the value is numeric; its result is discarded, and a
            // failure sends control to the catch block.
            Integer.parseInt(res[0]);
            for (int i = 0; i < 3; i++) {
                if (i < res.length) {
                    result[i] = res[i];
                } else {
                    result[i] = "0";
                }
            }
        } catch (NumberFormatException e) {
            result[3] = res[0].toUpperCase();
        }
        return result;
    }

    /**
     * True only when a scan list exists and holds at least minimumResults entries. With
     * minimumResults of 0, any non-null list counts, even an empty one.
     */
    public static boolean hasWifiScanResults(int minimumResults) {
        WifiManager wifi = (WifiManager)AppContextHolder.getSystemService(Context.WIFI_SERVICE);
        if (wifi == null) {
            return false;
        }

        List<ScanResult> list = wifi.getScanResults();
        return (list != null && list.size() >= minimumResults);
    }

    /**
     * Returns [digest algorithm, colon-separated hex digest] for this app's first signing
     * certificate. Both slots stay empty strings if any step throws.
     */
    public static String[] getApkSignature() {
        String[] result = new String[] {"", ""};
        try {
            Context context = AppContextHolder.getContext();
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            byte[] firstSig = pi.signatures[0].toByteArray();
            InputStream signatureStream = new ByteArrayInputStream(firstSig);
            CertificateFactory certFactory = CertificateFactory.getInstance("");
            X509Certificate x509 = (X509Certificate) certFactory.generateCertificate(signatureStream);
            // Derives the digest name from the certificate's signature algorithm. "SHA256withRSA"
            // becomes "sha256withrsa", splitting on "with" keeps "sha256", and upper-casing gives
            // "SHA256", which MessageDigest accepts.
            String algorithm = x509.getSigAlgName().toLowerCase().split("with")[0].toUpperCase();
            MessageDigest md = MessageDigest.getInstance(algorithm);
            // The digest covers the whole encoded certificate that getEncoded returns, not only
            // its key.
            byte[] publicKey = md.digest(x509.getEncoded());
            result[0] = algorithm;
            result[1] = Hex.toColonHexString(publicKey, false);
        } catch (Exception ex) {
            ex.printStackTrace();
            VelveTecLog.logThrowable(ex, "Couldn't get APK signature. Details: {0}", ex.getMessage());
        }
        return result;
    }

    public static String getBuildFingerprint() {
        return String.format("", Build.FINGERPRINT, Build.BOARD, Build.BOOTLOADER,
                Build.BRAND, Build.DEVICE, Build.HARDWARE, Build.MANUFACTURER, Build.MODEL, Build.PRODUCT, Build.TAGS);
    }

    /**
     * Builds a new list on each call, so a caller that changes it does not affect later calls. The
     * pre-API-21 branches of the interface helpers match interface names against it.
     */
    public static ArrayList<String> getDslInterfaceNames() {
        ArrayList<String> interfaces = new ArrayList<>();
        interfaces.add("pppoe-dsl");
        interfaces.add("pppoa-dsl");
        interfaces.add("");
        interfaces.add("");
        interfaces.add("");
        return interfaces;
    }

    /**
     * Returns null when AppContextHolder has no context yet, instead of throwing.
     */
    public static String getAndroidId() {
        Context context = AppContextHolder.getContext();
        if (context != null) {
            return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return null;
    }

    public static String getGooglePlayServicesVersion() {
        // This placeholder is returned unchanged when the lookup fails, for example when Play
        // Services is not installed and getPackageInfo throws NameNotFoundException.
        String version = "Unknow";
        Context context = AppContextHolder.getContext();
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
            version = pInfo.versionName;
        } catch (Exception ex) {
            ex.printStackTrace();
            VelveTecLog.logThrowable(ex, "Coudln't get Google Play Services version. Details: {0}", ex.getMessage());
        }
        return version;
    }

    /**
     * Splits a PEM bundle into separate certificate blocks, each ending at and including the END
     * marker. The loop stops as soon as either marker is missing.
     */
    public static List<String> splitCertificates(String certificates) {
        List<String> results = new ArrayList<>();

        do {
            int startIndex = certificates.indexOf("");
            if (startIndex == -1) {
                break;
            }

            int endIndex = certificates.indexOf("-----END CERTIFICATE-----");
            if (endIndex == -1) {
                break;
            }
            // 25 is the length of "-----END CERTIFICATE-----", so the substring keeps the whole
            // end marker.
            endIndex += 25;

            String firstCertificate = certificates.substring(startIndex, endIndex);
            // replace removes every copy of the block, so identical certificates in the bundle are
            // added to results once and the next search starts on what is left.
            certificates = certificates.replace(firstCertificate, "");
            results.add(firstCertificate);

        } while (true);
        return results;
    }

    /**
     * Returns null for a null stream. Otherwise it reads line by line and appends "\n" after each
     * line, so "\r\n" endings become "\n" and non-empty output always ends with a newline.
     */
    public static String streamToString(InputStream stream) {
        if (stream != null) {
            String result;
            BufferedReader bufferReader = new BufferedReader(new InputStreamReader(stream));
            StringBuilder sb = new StringBuilder();
            try {
                String line;
                while ((line = bufferReader.readLine()) != null) {
                    sb.append(line).append("\n");
                }
            } catch (IOException e) {
                // After a read error, the text read up to that point is still returned.
                VelveTecLog.logThrowable(e, "An exception occured while converting a stream to string. Details: {0}", e.getMessage());
            } finally {
                // The stream is closed in finally on both the success path and the error path;
                // this method takes ownership of the stream passed in.
                try {
                    stream.close();
                } catch (IOException ex) {
                    VelveTecLog.logThrowable(ex, "An exception occured while converting a stream to string. Details: {0}", ex.getMessage());
                }
            }
            result = sb.toString();
            return result;
        }
        return null;
    }

    /**
     * Returns null if the Wi-Fi service is missing or any call throws, because the resulting
     * exception is caught here.
     */
    public static WifiInfo getWifiConnectionInfo() {
        try {
            WifiManager wm = (WifiManager)AppContextHolder.getSystemService(Context.WIFI_SERVICE);
            return wm.getConnectionInfo();
        } catch (Exception e) {
            VelveTecLog.logThrowable(e, "Couldn't get Wifi connection information {0}", e.getMessage());
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Both branches give milliseconds since boot, including deep sleep. From API 17 it converts
     * the nanosecond clock to milliseconds.
     */
    public static long elapsedRealtimeMillis() {
        if (Capabilities.isApi17OrLater()) {
            return TimeUnit.NANOSECONDS.toMillis(SystemClock.elapsedRealtimeNanos());
        } else {
            return SystemClock.elapsedRealtime();
        }
    }

    /**
     * Chooses one of three ways to list process names based on Capabilities. The list may be
     * empty, and it may hold duplicates when several services share a process.
     */
    public static List<String> getRunningProcessNames() {
        List<String> processNames = null;

        if (Capabilities.useRunningServicesForProcesses()) {
            processNames = new ArrayList<String>();

            ActivityManager manager = (ActivityManager)AppContextHolder.getSystemService(Context.ACTIVITY_SERVICE);

            List<ActivityManager.RunningServiceInfo> servicesList = null;
            try {
                // Integer.MAX_VALUE asks for every running service. A SecurityException leaves
                // servicesList null, so the method returns an empty list rather than null.
                servicesList = manager.getRunningServices(Integer.MAX_VALUE);
            } catch (SecurityException e) {
                e.printStackTrace();
            }
            if (servicesList != null) {
                for (ActivityManager.RunningServiceInfo info : servicesList) {
                    processNames.add(info.process);
                }
            }
        } else if (Capabilities.isApi23OrLater()) {
            // From API 23 the names come from ProcessUtils instead of ActivityManager.
            processNames = ProcessUtils.getProcessNames();
        } else {
            ActivityManager manager = (ActivityManager)AppContextHolder.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> procList = manager.getRunningAppProcesses();
            // Fall back to the process reader when the list has at most one entry
            if ((procList == null) || (procList.size() <= 1)) {
                processNames = ProcessUtils.getProcessNames();
            } else {
                processNames = new ArrayList<String>();
                for (ActivityManager.RunningAppProcessInfo info : procList) {
                    processNames.add(info.processName);
                }
            }
        }

        return processNames;
    }

    /**
     * USB_STATE is a sticky broadcast, so registerReceiver immediately returns its last intent,
     * and the result reflects the "connected" extra at the moment of registration. The receiver
     * stays registered after this returns and must be unregistered with the same object.
     */
    public static boolean registerUsbReceiver(BroadcastReceiver receiver) {
        Context context = AppContextHolder.getContext();
        Intent intent = context.registerReceiver(receiver, new IntentFilter("android.hardware.usb.action.USB_STATE"));
        return (intent != null && intent.getExtras() != null && intent.getExtras().getBoolean("connected"));
    }

    public static boolean isWifiEnabled() {
        WifiManager wifi = (WifiManager)AppContextHolder.getSystemService(Context.WIFI_SERVICE);
        if (wifi == null) {
            return false;
        }
        // Reports whether the radio is switched on, not whether it has a connection;
        // isWifiConnected checks the connection.
        return wifi.isWifiEnabled();
    }

    public static boolean isWifiConnected() {
        try {
            ConnectivityManager connectivity = (ConnectivityManager)AppContextHolder.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();

            // True only when the active network is of Wi-Fi type and connected; no active network,
            // another type or any exception gives false.
            if ((networkInfo != null) && (networkInfo.getType() == ConnectivityManager.TYPE_WIFI)) {
                return networkInfo.isConnected();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return false;
    }

    public static String formatIpAddress(int ipAddress) {
        return (ipAddress & 0xFF) + "."
                + ((ipAddress >> 8) & 0xFF) + "."
                + ((ipAddress >> 16) & 0xFF) + "."
                + ((ipAddress >> 24) & 0xFF);
    }

    public static boolean isNetworkConnected() {
        try {
            ConnectivityManager connectivity = (ConnectivityManager)AppContextHolder.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();

            // With no active network, getActiveNetworkInfo returns null and the
            // NullPointerException is caught below, so the result is false.
            return (networkInfo.isConnected());
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Starts from the display metrics and then replaces them with the full panel size when a
     * reflective call works. The two API checks exclude each other, so at most one override runs,
     * and a failed call keeps the earlier values.
     */
    public static Point getScreenResolution() {
        WindowManager wm = (WindowManager)AppContextHolder.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);

        int realWidth = displayMetrics.widthPixels;
        int realHeight = displayMetrics.heightPixels;

        if (!Capabilities.isApi17OrLater()) {
            try {
                // Below API 17 the raw size comes from getRawWidth and getRawHeight, found by
                // reflection because they are not public API.
                Method mGetRawW = Display.class.getMethod("getRawWidth");
                Method mGetRawH = Display.class.getMethod("getRawHeight");

                realWidth = (Integer) mGetRawW.invoke(display);
                realHeight = (Integer) mGetRawH.invoke(display);
            } catch (Exception e) {
                VelveTecLog.logThrowable(e, "An exception occured while getting a screen resolution (API >= 14, SDK_INT < 17). Details: {0}", e.getMessage());
            }
        }

        if (Capabilities.isApi17OrLater()) {
            try {
                Point realSize = new Point();
                // From API 17 getRealSize fills realSize with the full physical size.
                Display.class.getMethod("getRealSize", Point.class).invoke(display, realSize);

                realWidth = realSize.x;
                realHeight = realSize.y;
            } catch (Exception e) {
                VelveTecLog.logThrowable(e, "An exception occured while getting a screen resolution (API >= 17). Details: {0}", e.getMessage());
            }
        }

        return new Point(realWidth, realHeight);
    }

    /**
     * Returns null, not an empty list, when there are no scan results. Otherwise it builds one
     * record per access point.
     */
    public static List<LocationRecord> getWifiScanResults() {
        WifiManager wm = (WifiManager)AppContextHolder.getSystemService(Context.WIFI_SERVICE);
        List<ScanResult> scanResults = wm.getScanResults();

        if (scanResults == null || scanResults.size() == 0) {
            return null;
        }

        List<LocationRecord> output = new ArrayList<>();
        for (ScanResult scanResult : scanResults) {
            long age = Integer.MAX_VALUE;
            if (Capabilities.isApi17OrLater()) {
                // ScanResult.timestamp is microseconds since boot, so dividing by 1000 gives
                // milliseconds to subtract from elapsedRealtime. At 100000 ms since boot, a
                // timestamp of 95000000 µs gives an age of 5000 ms. Below API 17 the age stays
                // Integer.MAX_VALUE.
                age = SystemClock.elapsedRealtime() - (scanResult.timestamp / 1000L);
            }

            // The BSSID is upper-cased with Locale.ENGLISH so the result does not change with the
            // device locale, where the Turkish dotted i would be an example. The record's two
            // other numeric slots get Integer.MAX_VALUE.
            LocationRecord record = new LocationRecord(
                    scanResult.BSSID.toUpperCase(Locale.ENGLISH), scanResult.level, age, Integer.MAX_VALUE, Integer.MAX_VALUE, scanResult.frequency, scanResult.SSID);
            output.add(record);
        }
        return output;
    }

    /**
     * Keys the entry as name@seq, so "boot" with seq 3 is stored under "boot@3". An existing entry
     * is reused and its fields overwritten, so repeated calls update one entry instead of adding
     * another.
     */
    public static void addEntryWithSeq(Map<String, Map<String, Object>> entries, String name, int seq, long ts) {
        String key = name + "@" + seq;
        Map<String, Object> entry = entries.get(key);
        if (entry == null) {
            // LinkedHashMap keeps the fields in the order they were first put.
            entry = new LinkedHashMap<>();
        }
        entry.put("name", key);
        entry.put("seq", seq);
        // A non-positive ts is not stored as a number.
        entry.put("", ts > 0 ? ts : "");
        entries.put(key, entry);
    }

    /**
     * Same update-or-create rule as addEntryWithSeq, keyed by the plain name.
     */
    public static void addTimedEntry(Map<String, Map<String, Object>> entries, String name, long ts) {
        Map<String, Object> entry = entries.get(name);
        if (entry == null) {
            entry = new LinkedHashMap<>();
        }
        entry.put("name", name);
        entry.put("", ts > 0 ? ts : "");
        entries.put(name, entry);
    }

    public static void addEntry(Map<String, Map<String, Object>> entries, String name) {
        // Stamps the entry with milliseconds since boot, not wall-clock time.
        addTimedEntry(entries, name, elapsedRealtimeMillis());
    }

    /**
     * Returns false below API 18 because isFromMockProvider does not exist there. It also returns
     * false for a null map, skips null values and returns true at the first mock location.
     */
    public static boolean hasMockLocations(Map<String, Location> locationTsMap) {
        if (!Capabilities.isApi18OrLater()) {
            return false;
        }

        if (locationTsMap == null) {
            return false;
        }

        Collection<Location> locations = locationTsMap.values();
        for (Location location : locations) {
            if (location != null && location.isFromMockProvider()) {
                return true;
            }
        }

        return false;
    }

    public static boolean hasMockLocationInSets(Map<String, LocationFixSet> locationFixSetMap) {
        if (!Capabilities.isApi18OrLater()) {
            return false;
        }

        if (locationFixSetMap == null) {
            return false;
        }

        // Walks every fix in every set with the same rules as hasMockLocations. Each element is
        // cast to LocationFix, so any other element type throws ClassCastException.
        for (LocationFixSet fixSet : locationFixSetMap.values()) {
            if (fixSet != null) {
                Iterator<?> fixIterator = fixSet.iterator();
                if (fixIterator != null) {
                    while (fixIterator.hasNext()) {
                        LocationFix fix = (LocationFix) fixIterator.next();
                        if (fix != null) {
                            Location location = fix.getLocation();
                            if (location != null && location.isFromMockProvider()) {
                                return true;
                            }
                        }
                    }
                }
            }
        }

        return false;
    }

    /**
     * Decides whether a file exists from the first line of the command's standard output. A line
     * starting with "total" or ending with "Permission denied" counts as existing, since a denial
     * still shows the path is there, and "No such file or directory" counts as missing.
     */
    private static boolean checkFileExistsByLs(String filePath) throws Exception {
        if (filePath.startsWith("/")) {
            filePath = filePath.substring(1);
        }

        Process process = Runtime.getRuntime().exec("" + filePath);
        BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
        String line = in.readLine();
        // The process is waited for only after the first line has been read, and the rest of its
        // output is left unread.
        process.waitFor();

        in.close();

        // When the command prints nothing, line is null and this call throws NullPointerException.
        // getExistingFiles catches it like the explicit exception below and falls back to
        // File.exists.
        if (line.startsWith("total") || line.endsWith("Permission denied")) {
            return true;
        }
        else {
            if (line.contains("No such file or directory")) {
                return false;
            } else {
                throw new Exception("Unexpected case when checking file existence by ls command");
            }
        }
    }

    /**
     * Calls startScan only after confirming CHANGE_WIFI_STATE for this process's pid and uid, and
     * returns its result. A missing permission, a null application context or any exception gives
     * false; a null context from AppContextHolder throws inside the try and is caught.
     */
    public static boolean startWifiScan() {
        try {
            Context context = AppContextHolder.getContext();
            Context applicationContext = context.getApplicationContext();
            if (applicationContext != null) {
                if (applicationContext.checkPermission("android.permission.CHANGE_WIFI_STATE", android.os.Process.myPid(), android.os.Process.myUid()) == PackageManager.PERMISSION_GRANTED) {
                    WifiManager wm = (WifiManager) applicationContext.getSystemService(Context.WIFI_SERVICE);
                    return wm.startScan();
                } else {
                    VelveTecLog.logError("Scan wifi error. Details: android.permission.CHANGE_WIFI_STATE was not granted.");
                }
            } else {
                VelveTecLog.logError("Can not scan wifi. Details: null Context");
            }
        } catch (Exception ex) {
            VelveTecLog.logError("Scan wifi error. Details: " + ex.getMessage());
        }
        return false;
    }

    public static String getDecodedValueA() {
        return ApiCrypter.decryptBase64String(new byte[] {});
    }

    public static String getDecodedValueB() {
        return ApiCrypter.decryptBase64String(new byte[] {});
    }

    public static String[] getDecodedValues() {
        return new String[] {getDecodedValueB(), getDecodedValueA()};
    }

    /**
     * Returns an empty string if encoding throws. The bytes are decoded with the platform charset,
     * which is harmless here because Base64 output is ASCII.
     */
    @SuppressLint("NewApi")
    public static String encodeBase64(byte[] input, int flags) {
        try {
            byte[] encoded = Base64.encode(input, flags);
            return new String(encoded);
        } catch (Exception ex) {
            return "";
        }
    }

    public static boolean isGooglePlayServicesAvailable(Context context) {
        GoogleApiAvailability api = GoogleApiAvailability.getInstance();
        // Only ConnectionResult.SUCCESS counts, so a device that needs a Play Services update is
        // reported as unavailable.
        return (api.isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS);
    }

    /**
     * Scans every installed package once. Packages that request a mock-location permission are
     * always recorded. AppInfo entries are built only when permissionName is "ALL" or "SYSTEM",
     * case-insensitively, and queried permissions are given or matchAllPermissions is false.
     */
    public static PermissionReport queryInstalledPackages(String permissionName, boolean reportInstaller, String queriedPermissions, boolean matchAllPermissions, boolean collectCertificate) {
        PermissionReport report = new PermissionReport();

        Context context = AppContextHolder.getContext();

        PackageManager pm = context.getPackageManager();
        List<PackageInfo> packages = null;

        // Certificate data is requested with GET_SIGNING_CERTIFICATES from API 28 and with
        // GET_SIGNATURES before that. The signature-reading branch below must use the same API
        // split, or the field it reads will be empty.
        int flags = PackageManager.GET_PERMISSIONS;
        if (collectCertificate) {
            if (Capabilities.isApi28OrLater()) {
                flags |= PackageManager.GET_SIGNING_CERTIFICATES;
            } else {
                flags |= PackageManager.GET_SIGNATURES;
            }
        }

        boolean hasQueriedPermissions = (!TextUtils.isEmpty(queriedPermissions));

        packages = pm.getInstalledPackages(flags);
        boolean isQueryAllPkgs = "ALL".equalsIgnoreCase(permissionName) || "SYSTEM".equalsIgnoreCase(permissionName);
        // For example, "ALL" with no queried permissions and matchAllPermissions true leaves
        // needToCollectPermissions false, so only the mock-location list is filled. "SYSTEM" with
        // no queried permissions and matchAllPermissions false lists every system package without
        // permission details.
        boolean needToCollectPermissions = (isQueryAllPkgs && (hasQueriedPermissions || !matchAllPermissions));
        boolean requireSystemPackagesOnly = "SYSTEM".equalsIgnoreCase(permissionName);
        for (PackageInfo packageInfo : packages) {
            ApplicationInfo appInfo = packageInfo.applicationInfo;

            // Collect mock location permission packages
            String[] appPermissions = packageInfo.requestedPermissions;
            if (appPermissions != null) {
                for (String appPermission : appPermissions) {
                    // Matches by substring, so any requested permission whose name contains either
                    // word counts. The break records each package at most once.
                    if (appPermission.contains("ALLOW_MOCK_LOCATIONS") || appPermission.contains("ACCESS_MOCK_LOCATION")) {
                        report.getMockLocationPackages().add(packageInfo.packageName);
                        break;
                    }
                }
            }

            if (!needToCollectPermissions) {
                continue;
            }

            // A package counts as system when the FLAG_SYSTEM bit of its ApplicationInfo flags is
            // set.
            boolean isSystemPackage = ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0);
            if (requireSystemPackagesOnly && !isSystemPackage) {
                continue;
            }

            AppInfo info = new AppInfo();
            if (!TextUtils.isEmpty(queriedPermissions)) {
                StringBuilder appPermissionHandler = new StringBuilder();

                Set<CharSequence> reqPermissionSet = new HashSet<>();
                // Queried names are split on commas without trimming, so they must be given with
                // no spaces around the commas to match exactly.
                Collections.addAll(reqPermissionSet, queriedPermissions.split(","));
                if (appPermissions == null) {
                    appPermissions = new String[] {};
                }

                // Counts requested permissions that appear in the queried set, in the package's
                // own order, and stops once as many matches as queried names have been found.
                // Querying "A,B" against a package requesting B, C, A gives "B,A".
                int grantedPermissions = 0;
                for (String pName : appPermissions) {
                    if (reqPermissionSet.contains(pName)) {
                        if (grantedPermissions > 0) {
                            appPermissionHandler.append(",");
                        }
                        appPermissionHandler.append(pName);
                        ++grantedPermissions;
                        if (grantedPermissions == reqPermissionSet.size()) {
                            break;
                        }
                    }
                }

                // With matchAllPermissions, a package is dropped only when nothing matched; one
                // match is enough to keep it.
                if (matchAllPermissions && grantedPermissions == 0) {
                    continue;
                }

                info.setPermissions(appPermissionHandler.toString());
            }

            info.setPackageName(appInfo.packageName);
            info.setType(isSystemPackage ? "system" : "user");

            if (reportInstaller) {
                // The installer is set only when the package manager reports one, so sideloaded
                // packages without an installer are left without that field.
                String installer = pm.getInstallerPackageName(appInfo.packageName);
                if (installer != null) {
                    info.setInstaller(installer);
                }
            }

            // Digests the first signer's certificate the same way as getApkSignature. If that
            // throws, the exception is printed, the signature fields stay unset and the package is
            // still added.
            if (collectCertificate) {
                ByteArrayInputStream signatureStream = null;
                try {
                    Signature[] sigs = null;
                    if (Capabilities.isApi28OrLater()) {
                        SigningInfo signingInfo = packageInfo.signingInfo;
                        // From API 28 the signers come from SigningInfo, matching the
                        // GET_SIGNING_CERTIFICATES flag set above.
                        sigs = signingInfo.getApkContentsSigners();
                    } else {
                        sigs = packageInfo.signatures;
                    }

                    byte[] firstSig = sigs[0].toByteArray();
                    signatureStream = new ByteArrayInputStream(firstSig);
                    CertificateFactory certFactory = CertificateFactory.getInstance("");
                    X509Certificate x509 = (X509Certificate) certFactory.generateCertificate(signatureStream);
                    String algorithm = x509.getSigAlgName().toLowerCase().split("with")[0].toUpperCase();
                    MessageDigest md = MessageDigest.getInstance(algorithm);
                    byte[] publicKey = md.digest(x509.getEncoded());
                    String signature = Hex.toColonHexString(publicKey, false);
                    info.setSignatureAlgorithm(algorithm);
                    info.setSignature(signature);
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    if (signatureStream != null) {
                        try {
                            signatureStream.close();
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                    }
                }
            }
            report.getApps().add(info);
        }
        return report;
    }

    /**
     * Maps a connected mobile network to "cellular" and a connected Wi-Fi network to "wifi". Other
     * types, no connection, or a null network whose NullPointerException is caught all return an
     * empty string.
     */
    public static String getNetworkType(Context context) {
        try {
            ConnectivityManager connectivitymanager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivitymanager.getActiveNetworkInfo();
            if (networkInfo.isConnected()) {
                int type = networkInfo.getType();
                switch (type) {
                    case ConnectivityManager.TYPE_MOBILE : return "cellular";
                    case ConnectivityManager.TYPE_WIFI : return "wifi";
                    default: return "";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Reads the ADB_ENABLED setting with a default of 0, so it is true only when the stored value
     * is exactly 1.
     */
    public static boolean isAdbEnabled() {
        if (Capabilities.isApi17OrLater()) {
            return Settings.Secure.getInt(AppContextHolder.getContext().getContentResolver(), Settings.Secure.ADB_ENABLED, 0) == 1;
        } else {
            return Settings.Secure.getInt(AppContextHolder.getContext().getContentResolver(), Settings.Secure.ADB_ENABLED, 0) == 1;
        }
    }

    /**
     * Never returns null, so callers can register the result without a null check.
     */
    public static BroadcastReceiver orNoOpReceiver(BroadcastReceiver receiver) {
        if (receiver != null) {
            return receiver;
        }
        return new NoOpReceiver();
    }

    /**
     * Below API 23 permissions are granted at install time, so the result stays true. From 23 both
     * fine and coarse location must be granted, and from 29 background location is also required.
     */
    public static boolean hasLocationPermissions(Context context) {
        boolean result = true;
        if (Capabilities.isApi23OrLater()) {
            result = context.checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) == android.content.pm.PackageManager.PERMISSION_GRANTED &&
                    context.checkSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION) == android.content.pm.PackageManager.PERMISSION_GRANTED;

            if (Capabilities.isApi29OrLater()) {
                result = result && context.checkSelfPermission(android.Manifest.permission.ACCESS_BACKGROUND_LOCATION) == android.content.pm.PackageManager.PERMISSION_GRANTED;
            }
        }
        return result;
    }

    public static String getAdbTcpPort() {
        String TCPPORT = "service.adb.tcp.port";
        // The JVM property lookup is tried first. When it is empty, getprop runs and its first
        // output line, trimmed, is used. Any failure leaves an empty string.
        String tcpPort = System.getProperty(TCPPORT,"");
        if(TextUtils.isEmpty(tcpPort)){
            Process result = null;
            try {
                result = Runtime.getRuntime().exec("getprop " + TCPPORT);
                BufferedReader br = new BufferedReader(
                        new InputStreamReader(result.getInputStream()));
                String str = br.readLine();
                try {
                    br.close();
                } catch (Exception e) {
                }
                tcpPort = TextUtils.isEmpty(str) ? "" : str.trim();
            } catch (Exception e) {
            }
        }
        return tcpPort;
    }

    public static boolean hasShellProcess(List<ProcNetReader.Connection> connections, String tcpPort) {
        for (ProcNetReader.Connection connection : connections) {
            String processName = connection.getProcessName();
            if (processName != null && processName.trim().equalsIgnoreCase("com.android.shell")) {
                String localEndpoint = connection.getLocalEndpoint();
                if (localEndpoint != null) {
                    String[] localEndpointParts = localEndpoint.split(":");
                    if (localEndpointParts.length > 1) {
                        String localPort = localEndpointParts[localEndpointParts.length - 1];
                        if (localPort.trim().equalsIgnoreCase(tcpPort)) {
                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }

    /**
     * Returns [enabled, host, port]. JVM proxy properties are read first, and from API 23 the
     * system default proxy is used when no host was found.
     */
    public static String[] getProxySettings(Context context) {
        String[] result = new String[] {"0", "", ""}; //enabled, host, port
        String host = System.getProperty("http.proxyHost");
        String port = System.getProperty("http.proxyPort");
        if (TextUtils.isEmpty(host) && Capabilities.isApi23OrLater()) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            ProxyInfo pInfo = cm.getDefaultProxy();
            if (pInfo != null) {
                host = pInfo.getHost();
                port = pInfo.getPort()+"";
            }
        }

        result[1] = (host == null ? "" : host);
        result[2] = (port == null ? "" : port);
        // The enabled flag depends only on the host. A port with no host reports "0", and the
        // block below then clears both fields.
        result[0] = TextUtils.isEmpty(result[1]) ? "0" : "1";

        if (result[0].equals("0")) {
            result[1] = "";
            result[2] = "";
        }
        return result;
    }

    /**
     * Returns [flag, comma-joined names of up interfaces that have addresses, active interface
     * name]. A network that throws is skipped by the inner try, so the rest of the loop still
     * runs.
     */
    public static String[] getNetworkInterfaceInfo(Context context) {
        String[] result = new String[] {"0", "", ""}; //flag, up interface names, active interface name
        if (Capabilities.isApi21OrLater()) {
            try {
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                Network allNetwork[] = cm.getAllNetworks();
                for (Network network : allNetwork) {
                    try {
                        LinkProperties lp = cm.getLinkProperties(network);
                        if (lp.getInterfaceName() != null) {
                            NetworkInterface networkInterface = NetworkInterface.getByName(lp.getInterfaceName());
                            if (networkInterface != null && networkInterface.isUp() && !networkInterface.getInterfaceAddresses().isEmpty()) {
                                // Transport 4 is NetworkCapabilities.TRANSPORT_VPN, so the flag
                                // becomes "1" once any up interface belongs to a VPN network.
                                if (cm.getNetworkCapabilities(network).hasTransport(4) && result[0].equals("0")) {
                                    result[0] = "1";
                                }
                                // Each name gets a leading comma, so after two interfaces the
                                // value is ",wlan0,tun0"; the block after the branches removes the
                                // first comma.
                                result[1] = result[1] + "," + lp.getInterfaceName();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            ArrayList<String> DSL_INTERFACE_NAMES = getDslInterfaceNames();
            try {
                List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
                for (NetworkInterface inf : interfaces) {
                    if (inf == null) {
                        continue;
                    }
                    try {
                        if (inf.isUp() && !inf.getInterfaceAddresses().isEmpty()) {
                            // Before API 21 there are no network capabilities, so the flag is set
                            // when the interface name is in the DSL list.
                            if (DSL_INTERFACE_NAMES.contains(inf.getName()) && result[0].equals("0")) {
                                result[0] = "1";
                            }
                            result[1] = result[1] + "," + inf.getName();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (SocketException e) {
                e.printStackTrace();
            }
        }

        if (result[1].startsWith(",")) {
            // Removes only the first comma, so ",wlan0,tun0" becomes "wlan0,tun0". The comma has
            // no special meaning in a regular expression, so replaceFirst treats it literally.
            result[1] = result[1].replaceFirst(",", "");
        }
        // getActiveInterfaceName gives an empty string below API 23, so this slot is empty there.
        result[2] = getActiveInterfaceName(context);
        return result;
    }

    /**
     * From API 21 it lists only VPN interfaces that are up and have addresses; before that, only
     * interfaces whose names are in the DSL list. Names are trimmed and lower-cased, and a failure
     * on one network is ignored so the others are still checked.
     */
    public static ArrayList<String> getActiveInterfaceNames(Context context) {
        ArrayList<String> activeInterfaces = new ArrayList<>();
        if (Capabilities.isApi21OrLater()) {
            try {
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                Network allNetwork[] = cm.getAllNetworks();
                for (Network network : allNetwork) {
                    try {
                        LinkProperties lp = cm.getLinkProperties(network);
                        String name = lp.getInterfaceName();
                        if (name != null) {
                            NetworkInterface networkInterface = NetworkInterface.getByName(lp.getInterfaceName());
                            if (networkInterface != null) {
                                if (networkInterface.isUp() && !networkInterface.getInterfaceAddresses().isEmpty()) {
                                    boolean isVpn = cm.getNetworkCapabilities(network).hasTransport(4);
                                    if (isVpn) {
                                        activeInterfaces.add(lp.getInterfaceName().trim().toLowerCase());
                                    }
                                }
                            }
                        }
                    }catch (Exception e) {
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            ArrayList<String> DSL_INTERFACE_NAMES = getDslInterfaceNames();
            try {
                List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
                for(NetworkInterface inf : interfaces) {
                    try {
                        if (inf != null && inf.isUp() && !inf.getInterfaceAddresses().isEmpty()) {
                            String interfaceName = inf.getName().trim().toLowerCase();
                            if(DSL_INTERFACE_NAMES.contains(interfaceName)) {
                                activeInterfaces.add(interfaceName);
                            }
                        }
                    } catch (Exception e) {}
                }
            } catch (SocketException e) {
                e.printStackTrace();
            }
        }

        return activeInterfaces;
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is needed because the context may not be an Activity. An exception
     * from startActivity is not caught and reaches the caller.
     */
    public static boolean openUsageAccessSettings(Context context) {
        if (Capabilities.isApi21OrLater()) {
            Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        }
        VelveTecLog.logInfo("Only support show app usage settings from Lollipop");
        return false;
    }

    /**
     * From API 23 it returns the active network's interface name as LinkProperties gives it, which
     * can be null. With no active network the lookup throws, the exception is caught and an empty
     * string is returned.
     */
    public static String getActiveInterfaceName(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (Capabilities.isApi23OrLater()) {
                LinkProperties nc = cm.getLinkProperties(cm.getActiveNetwork());
                return nc.getInterfaceName();
            }
            VelveTecLog.logWarning("Not support getting active network with Android below 23");
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * Serializes selected Build fields to a JSON string. If a put throws, the catch returns
     * whatever fields were added before the failure.
     */
    public static String getBuildInfoJson() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("board", Build.BOARD);
            obj.put("bootloader", Build.BOOTLOADER);
            obj.put("brand", Build.BRAND);
            obj.put("device", Build.DEVICE);
            obj.put("fingerprint", Build.FINGERPRINT);
            obj.put("hardware", Build.HARDWARE);
            obj.put("manufacturer", Build.MANUFACTURER);
            obj.put("model", Build.MODEL);
            obj.put("product", Build.PRODUCT);
            obj.put("tags", Build.TAGS);
            return obj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

    /**
     * Returns [package name, version code, version name]. Because they are joined with "", a null
     * version name is stored as the text "null". When the lookup fails, the last two slots stay
     * empty.
     */
    public static String[] getApplicationVersionInfo(Context context) {
        String[] result = new String[] {"", "", ""}; //package name, version code, version name
        Context applicationContext = context.getApplicationContext();
        result[0] = "" + applicationContext.getPackageName();
        PackageInfo packageInfo = null;
        try {
            packageInfo = applicationContext.getPackageManager().getPackageInfo(result[0], PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            VelveTecLog.logWarning("Can not get application info. Details: " + e.getMessage());
        }
        if (packageInfo != null) {
            result[1] = "" + packageInfo.versionCode;
            result[2] = "" + packageInfo.versionName;
        }
        return result;
    }

    /**
     * Returns false below API 18, where BluetoothManager is not available. hasPermissions checks
     * only that the manifest requests both permissions, not that they were granted.
     */
    public static boolean isBluetoothEnabled(Context context) {
        if (!Capabilities.isApi18OrLater()) {
            return false;
        }
        if (hasPermissions(context, new String[] {"android.permission.BLUETOOTH", "android.permission.BLUETOOTH_ADMIN"})) {
            BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            if (bluetoothManager == null) {
                return false;
            }
            BluetoothAdapter adapter = bluetoothManager.getAdapter();
            return adapter != null && adapter.isEnabled();
        }
        VelveTecLog.logWarning("Not found BLUETOOTH and BLUETOOTH_ADMIN permissions");
        return false;
    }

    /**
     * Reports only whether the manifest requests PACKAGE_USAGE_STATS; the actual grant is checked
     * by hasUsageStatsPermission.
     */
    public static boolean hasPackageUsageStatsPermission(Context context) {
        boolean granted = false;
        PackageManager packageManager = context.getPackageManager();
        Capabilities.isApi23OrLater();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getApplicationContext().getPackageName(), PackageManager.GET_PERMISSIONS);
            if (packageInfo.requestedPermissions != null) {
                for (String permissionString : packageInfo.requestedPermissions) {
                    if (android.Manifest.permission.PACKAGE_USAGE_STATS.equalsIgnoreCase(permissionString)) {
                        granted = true;
                        break;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            VelveTecLog.logError("Can not check AppUsages permission added. Details: " + e.getMessage());
        }
        return granted;
    }

    /**
     * Checks the actual grant through app ops. Only MODE_ALLOWED counts, so MODE_DEFAULT and
     * MODE_IGNORED both report false.
     */
    public static boolean hasUsageStatsPermission(Context context) {
        boolean granted = false;
        if (Capabilities.supportsUsageStats()) {
            AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), context.getPackageName());
            granted = (mode == AppOpsManager.MODE_ALLOWED);
        }
        return granted;
    }

    /**
     * Returns [debug-signed, debuggable flag, debugger attached] as "1"/"0". The first slot stays
     * empty if reading the signatures throws before the loop sets it.
     */
    public static String[] getDebugInfo(Context context) {
        String[] result = new String[] {"", "", ""};
        String[] debugSignatureInfo = new String[] {"CN=Android Debug", "O=Android", ""};

        boolean isDebugSigned = false;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signatures = packageInfo.signatures;
            CertificateFactory certFactory = CertificateFactory.getInstance("");
            for (final Signature signature : signatures) {
                X509Certificate x509certificate = (X509Certificate) certFactory.generateCertificate(new ByteArrayInputStream(signature.toByteArray()));
                String sigDN = x509certificate.getIssuerDN().getName();
                if (sigDN != null) {
                    sigDN = sigDN.toLowerCase();
                    // Compares in lower case, so a match needs every listed marker somewhere in
                    // the issuer DN, whatever their case. The loop stops at the first debug-signed
                    // certificate; otherwise the slot reflects the last certificate checked.
                    isDebugSigned = (sigDN.contains(String.valueOf(debugSignatureInfo[0]).toLowerCase()) &&
                            sigDN.contains(String.valueOf(debugSignatureInfo[1]).toLowerCase()) &&
                            sigDN.contains(String.valueOf(debugSignatureInfo[2]).toLowerCase()));
                }
                result[0] = isDebugSigned ? "1" : "0";
                if (isDebugSigned) {
                    break;
                }
            }
        } catch (Exception ex) {
            VelveTecLog.logWarning("Can not get debug signature. Details: " + ex.getMessage());
        }

        // Set from FLAG_DEBUGGABLE in this app's ApplicationInfo.
        boolean hasDebugFlag = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        result[1] = hasDebugFlag ? "1" : "0";

        boolean debuggerConnected = Debug.isDebuggerConnected();
        result[2] = debuggerConnected ? "1" : "0";
        return result;
    }

    /**
     * True only when the manifest requests every listed permission. A package that requests none
     * gives false, even for an empty list.
     */
    public static boolean hasPermissions(Context context, String[] permissions) {
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(
                    context.getPackageName(), PackageManager.GET_PERMISSIONS);
            String[] appPermissions = packageInfo != null ? packageInfo.requestedPermissions : null;
            if (appPermissions != null && appPermissions.length > 0) {
                List<String>preForPermissions = new ArrayList<>(Arrays.asList(appPermissions));
                if (preForPermissions.containsAll(Arrays.asList(permissions))) {
                    return true;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            VelveTecLog.logExceptionText("NameNotFoundException occur. Details: " + e.getMessage());
        }
        return false;
    }

    /**
     * Calls a no-argument method named getEnvironmentPrivate on env's runtime class by reflection,
     * making it accessible first. getDeclaredMethod finds only methods declared on that exact
     * class, not inherited ones. A null result or any exception gives an empty string.
     */
    public static String getEnvironmentPrivate(Object env) {
        try {
            Class<?> clazz = Class.forName(env.getClass().getName());
            Method method = clazz.getDeclaredMethod("getEnvironmentPrivate");
            method.setAccessible(true);
            String path = (String) method.invoke(env);
            if (path == null) {
                path = "";
            }
            return path;
        } catch (Exception ex) {
            VelveTecLog.logThrowable(ex, "An exception occurred while extracting environment. Details: {0}", ex.getMessage());
        }
        return "";
    }

    public static String bytesToString(byte[] bytes) {
        // Decodes with the platform default charset.
        return new String(bytes);
    }

    // ApiCrypter's default key and iv are hidden in this copy as empty byte arrays; they are given
    // as they stand, without decoding.
    public static String defaultIv() {
        return bytesToString(new byte[] {});
    }

    public static String defaultKey() {
        return bytesToString(new byte[] {});
    }

    /**
     * Trims and then splits with delimiter as a regular expression, so "a,b" gives ["a","b"], but
     * characters such as "|" or "." must be escaped. Null text gives an empty array.
     */
    public static String[] splitString(String text, String delimiter) {
        if (text != null) {
            return text.trim().split(delimiter);
        } else {
            return new String[] {};
        }
    }

    /**
     * Tries three sources in order, moving on only when the previous one gave nothing: the JVM
     * property, then getprop, then the hidden SystemProperties.get. It is true only when the value
     * trims to "1".
     */
    public static boolean isSelinuxEnforcing() {
        final String SE_LINUX_MODE_PROP = "ro.build.selinux";
        String selinux = System.getProperty(SE_LINUX_MODE_PROP);
        if (TextUtils.isEmpty(selinux)) {
            try {
                String cmd = "getprop " + SE_LINUX_MODE_PROP;
                Process process = Runtime.getRuntime().exec(cmd);
                BufferedReader breader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                String line = breader.readLine();
                try {
                    breader.close();
                } catch (Exception e) {
                }
                if (TextUtils.isEmpty(line)) {
                    selinux = "";
                } else {
                    selinux = line.trim();
                }
            } catch (Exception e) {
            }
        }

        // if failed to get selinux, try to get with reflection.
        if (TextUtils.isEmpty(selinux)) {
            try {
                Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
                Method getMethod = systemPropertiesClass.getMethod("get", String.class);
                // SystemProperties.get is static, so the class object passed as the receiver is
                // ignored by invoke.
                String value = (String) getMethod.invoke(systemPropertiesClass, SE_LINUX_MODE_PROP);
                selinux = value;
            }catch (Exception e) {
            }
        }

        return selinux != null && selinux.trim().equals("1");
    }

    /**
     * within is in seconds. Usage is gathered from that long ago until now, and packages last used
     * less than within seconds before now are kept, joined by commas. For within 3600, maxInterval
     * is 3600000 ms, so an app used ten minutes ago is listed.
     */
    public static String getRecentlyUsedApps(Context context, int within) {
        StringBuilder builder = new StringBuilder();
        if (Capabilities.supportsUsageStats()) {
            UsageStatsManager usageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
            Calendar cal = Calendar.getInstance();
            long to = cal.getTimeInMillis();
            cal.add(Calendar.SECOND, -within);
            long from = cal.getTimeInMillis();
            // The cast to long before multiplying prevents int overflow, since 3000000 seconds
            // times 1000 is larger than Integer.MAX_VALUE.
            long maxInterval = ((long)within * 1000L);
            if (maxInterval >= Long.MAX_VALUE) {
                maxInterval = Long.MAX_VALUE;
            }
            Map<String, UsageStats> applist = usageStatsManager.queryAndAggregateUsageStats(from, to);
            if (applist == null) {
                return "";
            }

            Set<Map.Entry<String,UsageStats>> entries = applist.entrySet();
            if (entries == null) {
                return "";
            }

            for (Map.Entry<String,UsageStats> entry : entries) {
                String packageName = entry.getKey();
                UsageStats usageStats = entry.getValue();
                long lastTimeUsed = usageStats.getLastTimeUsed();
                // Each kept name is written with a leading comma, and the first one is removed
                // before returning.
                if ((to - lastTimeUsed) < maxInterval) {
                    builder.append(",");
                    builder.append(packageName);
                }
            }
        }

        String appsStr = builder.toString();
        return appsStr.startsWith(",") ? appsStr.replaceFirst(",", "") : appsStr;
    }

    /**
     * Checks paths relative to the external storage root and returns the trimmed relative paths
     * that exist. Null or empty input gives an empty list, but only after the storage root has
     * been read.
     */
    public static List<String> getExistingFiles(String[] filePaths) {
        List<String> results = new LinkedList<>();
        String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        if (filePaths == null || filePaths.length <= 0) {
            return results;
        }
        for (String checkPath : filePaths) {
            checkPath = checkPath.trim();
            String fullPath = rootPath + "/" + checkPath;
            try {
                boolean exists = checkFileExistsByLs(fullPath);
                if (exists) {
                    results.add(checkPath);
                }
            } catch (Exception ex) {
                File objFile = new File(fullPath);
                if (objFile.exists()) {
                    results.add(checkPath);
                }
            }
        }
        return results;
    }

    /**
     * Maps each trimmed feature name to "1" or "0". Names that are the same after trimming
     * collapse into one key, and a null array throws.
     */
    public static Map<String, String> getSystemFeatureFlags(Context context, String[] features) {
        Map<String, String> flags = new HashMap<>();
        for (String feature : features) {
            String trimFeature = feature.trim();
            boolean hasFeature = context.getPackageManager().hasSystemFeature(trimFeature);
            flags.put(trimFeature, hasFeature ? "1" : "0");
        }
        return flags;
    }

    /**
     * Parses each PEM string on its own. A string that fails is logged and skipped, so the result
     * can be shorter than the input. The text is converted to bytes with the platform charset.
     */
    public static List<X509Certificate> toX509Certificates(List<String> certificates) {
        List<X509Certificate> result = new ArrayList<>();
        if ((certificates == null) || (certificates.size() <= 0)) {
            return result;
        }
        for (String certicifate : certificates) {
            try {
                X509Certificate x509Certificate = (X509Certificate) CertificateFactory.getInstance("").generateCertificate(new ByteArrayInputStream(certicifate.getBytes()));
                result.add(x509Certificate);
            } catch (CertificateException e) {
                VelveTecLog.logThrowable(e, "Couldn't generate certificate from a stream. Details: {0}.", e.getMessage());
            }
        }
        return result;
    }

    /**
     * Scans the Error values in declaration order and returns the first with a matching code, or
     * Error.NONE when none match.
     */
    public static com.velvetec.client.Error errorFromCode(int code) {
        for (com.velvetec.client.Error err :  com.velvetec.client.Error.values()) {
            if (err.getCode() == code) {
                return err;
            }
        }
        return com.velvetec.client.Error.NONE;
    }

    /**
     * Always throws, with the PERMISSIONS_NOT_GRANTED code and that code's message.
     */
    public static void throwPermissionNotGranted() throws PermissionNotGrantedException {
        throw new PermissionNotGrantedException(com.velvetec.client.Error.PERMISSIONS_NOT_GRANTED, com.velvetec.client.Error.PERMISSIONS_NOT_GRANTED.getMessage());
    }

    /**
     * The key is converted to bytes with the platform charset and the data as UTF-8, then the MAC
     * is hex-encoded. Any failure, such as a null key, is logged and gives an empty string.
     */
    public static String computeHmacSha256(String key, String data) {
        String result = "";
        try {
            Mac sha256_HMAC = Mac.getInstance("HmacSHA256");
            SecretKeySpec secret_key = new SecretKeySpec(key.getBytes(), "HmacSHA256");
            sha256_HMAC.init(secret_key);
            result = Hex.toHexString(sha256_HMAC.doFinal(data.getBytes("UTF-8")));
        } catch (Exception ex) {
            VelveTecLog.logError("Can not generate hmac. Details: " + ex.getMessage());
        }
        return result;
    }

    public static String getManufacturerAndModel() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String getDnsServers(Context context) {
        String dns = "";
        try {
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            DhcpInfo dhcpInfo = wm.getDhcpInfo();
            if (dhcpInfo != null) {
                dns = formatIpAddress(dhcpInfo.dns1) + ", " + formatIpAddress(dhcpInfo.dns2);
            }
        } catch (Exception ex) {
        }
        return dns;
    }

    /**
     * Writes delimter before every package name, then substring(1) removes exactly one leading
     * character. The list comes out clean only for a one-character delimiter, and with no packages
     * substring(1) on the empty string throws StringIndexOutOfBoundsException.
     */
    public static String getInstalledPackageNames(String delimter) {
        List<ApplicationInfo> packages = AppContextHolder.getContext().getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
        StringBuilder names = new StringBuilder();
        for (ApplicationInfo packageInfo : packages) {
            names.append(delimter).append(packageInfo.packageName);
        }
        return names.toString().substring(1);
    }
}

package com.garsazo.zda.client;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import com.garsazo.zda.agent.ZdaService;
import com.garsazo.zda.client.api.GeoLocation;
import com.garsazo.zda.client.api.Identity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowScanResult;

import stubs.garsazo.ZdaServer;

/**
 * What the system and the embedding app do around the client calls: the agent's server stand-in
 * on 127.0.0.1:8091 (the discovery URL setting points there), the agent's service created and
 * its binder handed to the client's bindService, and a handler that records the helpers' events.
 */
public abstract class ZdaClientTestBase {
    protected static final String API_KEY = "demo-api-key";
    protected static final String PASSWORD = "demo-password";

    protected Application app;
    protected ZdaServer server;
    protected ServiceController<ZdaService> service;
    protected final List<Message> events = new ArrayList<>();
    private Handler recorder;

    @Before
    public void startAgent() throws Exception {
        server = new ZdaServer();
        server.start(ZdaServer.DEFAULT_PORT);
        System.setProperty("garsazo.discovery.url", "http://127.0.0.1:" + ZdaServer.DEFAULT_PORT + "/discovery");

        app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "7a3c55e1d0b94f21");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);

        LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        seeWifi("Lobby", "02:00:5e:10:00:02");

        service = Robolectric.buildService(ZdaService.class).create();
        Intent intent = new Intent(app, ZdaService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ZdaService.class),
                service.get().onBind(intent));

        recorder = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                events.add(Message.obtain(msg));
            }
        };
        ZdaEventsManager.getInstance().addHandler(recorder);
    }

    /** A GPS fix of the device, as the location manager reports it. */
    protected void gpsFix(double lat, double lon) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setAccuracy(12);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
    }

    /** The networks the device's next Wi-Fi scans find. */
    protected void seeWifi(String ssid, String bssid) {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        shadowOf(wifi).setScanResults(Arrays.asList(ShadowScanResult.newInstance(ssid, bssid, "", -55, 2437)));
    }

    @After
    public void stopAgent() {
        ZdaInitializationHelper.getInstance().logOut();
        ZdaEventsManager.getInstance().removeHandler(recorder);
        service.destroy();
        server.stop();
    }

    /**
     * Runs the main looper until the condition holds (at most 30 s), moving the device clock on
     * with the real one: the agent's threads time their waits by it.
     */
    protected static void await(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }

    /** The data of the first recorded event of this type, waiting for it. */
    protected Object awaitEvent(final int type) throws InterruptedException {
        await("event " + type, () -> event(type) != null);
        return event(type).obj;
    }

    protected Message event(int type) {
        for (Message msg : events) {
            if (msg.what == type)
                return msg;
        }
        return null;
    }

    /**
     * A client listener that records each callback as a line ("complete 1 key=value", "error 5",
     * "identities email=...,", "xml 3 <...>", "messages 2 1 0 0"), and the locations it gets.
     */
    protected static class Recorder extends ZdaBaseListener {
        final List<String> calls = new CopyOnWriteArrayList<>();
        final List<GeoLocation> shots = new CopyOnWriteArrayList<>();
        final List<GeoLocation> updates = new CopyOnWriteArrayList<>();

        @Override public void onComplete(int code, String data) { calls.add("complete " + code + " " + data); }
        @Override public void onError(int code, String text) { calls.add("error " + code); }
        @Override public void onLocationShotResponse(GeoLocation location) { shots.add(location); }
        @Override public void onLocationUpdate(GeoLocation location) { updates.add(location); }
        @Override public void onXmlResponse(int id, String xml) { calls.add("xml " + id + " " + xml); }
        @Override public void onMessageNotify(int a, int b, int c, int d, String[] ids) {
            calls.add("messages " + a + " " + b + " " + c + " " + d);
        }
        @Override public void onGetIdentitiesResponse(Identity[] identities) { calls.add("identities " + describe(identities)); }
        @Override public void onUpdateIdentityResponse(Identity[] identities) { calls.add("updated " + describe(identities)); }

        private static String describe(Identity[] identities) {
            StringBuilder text = new StringBuilder();
            for (Identity identity : identities)
                text.append(identity.type).append('=').append(identity.value).append(',');
            return text.toString();
        }

        /** The first recorded line that starts with the prefix, waiting for it. */
        String await(final String prefix) throws InterruptedException {
            ZdaClientTestBase.await(prefix, () -> find(prefix) != null);
            return find(prefix);
        }

        String find(String prefix) {
            for (String call : calls) {
                if (call.startsWith(prefix))
                    return call;
            }
            return null;
        }
    }

    /** The embedding app's start: initialize with the account's key and password. */
    protected void initialize(String apiKey, String password) throws InterruptedException {
        ZdaInitializationHelper.getInstance().initializeZda(app, apiKey, password);
        await("initialization", () -> event(ZdaHelperEvents.ZDA_INITIALIZED) != null
                || event(ZdaHelperEvents.ZDA_INITIALIZATION_FAILED) != null);
    }
}

package com.wh.us.activities;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.awi.cbscore.R;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.wh.us.model.betslip.WHBetSlipManager;
import com.wh.us.model.manager.WHACDataStorageManager;
import com.wh.us.model.manager.WHACManager;
import com.wh.us.model.manager.WHDataStorageManager;
import com.wh.us.model.manager.WHEnvironmentManager;
import com.wh.us.model.manager.WHLocationManager;
import com.wh.us.model.manager.WHNavDrawerItems;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import stubs.backend.SportsbookBackend;

/**
 * Runs the app's screens as the system would: the launcher intent from the manifest, then each
 * activity the screens start. Replies of the backend stand-in arrive on the main looper, which is
 * idled while waiting.
 */
public final class WHScreenTestSupport {

    static final long TIMEOUT_MS = 15000;

    /** The activities the tests started, each with the controller that moves it through its life. */
    private static final Map<Activity, ActivityController<? extends Activity>> CONTROLLERS = new WeakHashMap<>();

    private WHScreenTestSupport() {
    }

    /**
     * The backend stand-in on the ports the configuration names, state read from this data file
     * (null: its own), once the stand-in of an earlier test has let go of them.
     */
    public static SportsbookBackend startBackend(Path data) throws IOException {
        assertTrue("the ports stay in use", idleUntil(() -> isFree(SportsbookBackend.DEFAULT_HTTP_PORT) && isFree(SportsbookBackend.DEFAULT_MQTT_PORT)));
        SportsbookBackend backend = data == null ? new SportsbookBackend() : new SportsbookBackend(data);
        backend.start(SportsbookBackend.DEFAULT_HTTP_PORT, SportsbookBackend.DEFAULT_MQTT_PORT);
        return backend;
    }

    private static boolean isFree(int port) {
        try (ServerSocket socket = new ServerSocket()) {
            socket.setReuseAddress(true);
            socket.bind(new InetSocketAddress("127.0.0.1", port));
            return true;
        } catch (IOException inUse) {
            return false;
        }
    }

    /** A copy of the stand-in's data file with this change made, for a backend started on it. */
    static Path backendData(Consumer<JsonObject> change) throws IOException {
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs", "backend", "data.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
        change.accept(data);
        Path file = Files.createTempFile("backend", ".json");
        file.toFile().deleteOnExit();
        Files.write(file, data.toString().getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /** A copy of the stand-in's data file with one configuration property set to another value. */
    static Path backendDataWith(String property, String value) throws IOException {
        return backendData(data -> setProperty(data, property, value));
    }

    static void setProperty(JsonObject data, String property, String value) {
        for (JsonElement entry : data.getAsJsonArray("properties")) {
            if (entry.getAsJsonObject().get("key").getAsString().equals(property)) {
                entry.getAsJsonObject().addProperty("value", value);
            }
        }
    }

    /**
     * A fresh device and the app's process started on it: the storage and location singletons
     * are rebuilt on this test's application (sign-up's are dropped, to be made again on first
     * use), the bet slip and the validated position of an earlier test are dropped, and the
     * manifest's content provider (Facebook's initialisation) is created, as Android does at
     * process start and Robolectric does not.
     */
    static Application freshApplication() {
        Application application = RuntimeEnvironment.getApplication();
        WHDataStorageManager.newManager(application);
        ReflectionHelpers.setStaticField(WHACDataStorageManager.class, "accountCreationDataStorageManager", null);
        ReflectionHelpers.setStaticField(WHACManager.class, "accountCreationManager", null);
        ReflectionHelpers.setStaticField(WHLocationManager.class, "locationManager", null);
        WHBetSlipManager.shareManager().clearBetSlipSelections();
        WHEnvironmentManager.shared().setPreLocateCacheKeyUrl(null);
        Robolectric.setupContentProvider(com.facebook.internal.FacebookInitProvider.class, "com.awi.cbscore.FacebookInitProvider");
        return application;
    }

    /**
     * A device past onboarding (permissions granted, terms read, phone number kept), launched and
     * followed through the splash screen and its messages to the login screen.
     */
    static WHLoginActivity launchToLogin() throws ClassNotFoundException {
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE);
        WHDataStorageManager.shareManager(application).setDidReadTermsAndAgreement(true);
        WHDataStorageManager.shareManager(application).setPhoneNumber("7025550101");
        launch();
        return (WHLoginActivity) followThroughMessages();
    }

    /** Location permission granted and GPS on. */
    static void allowLocation() {
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((LocationManager) application.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /** Location allowed, and a GPS fix here the device's last known location. */
    static void standAt(double latitude, double longitude) {
        allowLocation();
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, gpsFix(latitude, longitude));
    }

    /** A GPS fix of the device here, now. */
    static Location gpsFix(double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(10);
        fix.setTime(System.currentTimeMillis());
        return fix;
    }

    /**
     * Logs in from the start with this account and PIN, past the tutorial (already seen), to the
     * main screen.
     */
    static WHMainActivity launchToMain(String account, String pin) throws ClassNotFoundException {
        WHDataStorageManager.shareManager(RuntimeEnvironment.getApplication()).setIsTutorialShown(true);
        WHLoginActivity login = launchToLogin();
        logIn(login, account, pin);
        return (WHMainActivity) followThroughMessages();
    }

    /** Types the account and PIN on the login screen and taps Log In. */
    static void logIn(WHLoginActivity login, String account, String pin) {
        ((EditText) login.findViewById(R.id.accountNumberEditText)).setText(account);
        ((EditText) login.findViewById(R.id.pinEditText)).setText(pin);
        tap(login.findViewById(R.id.loginButton));
    }

    /** The manifest's launcher activity, created and resumed with the launch intent. */
    static Activity launch() throws ClassNotFoundException {
        Application application = RuntimeEnvironment.getApplication();
        Intent intent = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        return start(intent);
    }

    @SuppressWarnings("unchecked")
    static Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        CONTROLLERS.put(controller.get(), controller);
        return controller.get();
    }

    /**
     * The activity asked another app (the camera) for a result: it leaves the screen, and comes
     * back to it with the result as Android brings it back (restarted, the result, then resumed).
     */
    static void returnFromOtherApp(Activity activity, int resultCode, Intent result) {
        ActivityController<? extends Activity> controller = CONTROLLERS.get(activity);
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        controller.pause().stop().restart();
        shadowOf(activity).receiveResult(request, resultCode, result);
        controller.resume();
    }

    /** The activity finished: Android takes it off the screen and destroys it. */
    static void destroyFinished(Activity activity) {
        CONTROLLERS.get(activity).pause().stop().destroy();
    }

    /** Idles the main looper until the condition holds; false after the timeout. */
    static boolean idleUntil(BooleanSupplier condition) {
        return idleUntil(condition, TIMEOUT_MS);
    }

    public static boolean idleUntil(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return false;
    }

    /** The next activity the app starts, waiting for it; null if none comes. */
    static Intent nextStartedActivity() {
        return nextStartedActivity(TIMEOUT_MS);
    }

    /** No activity started within a few seconds: the app stays where it is. */
    static boolean staysOnScreen() {
        return nextStartedActivity(3000) == null;
    }

    private static Intent nextStartedActivity(long timeoutMs) {
        Application application = RuntimeEnvironment.getApplication();
        Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = shadowOf(application).getNextStartedActivity()) != null, timeoutMs);
        return next[0];
    }

    /**
     * Waits for the next started activity, answering the server's messages on the way with their
     * positive button (OK, I Accept), and runs it; null if none comes.
     */
    static Activity followThroughMessages() throws ClassNotFoundException {
        Application application = RuntimeEnvironment.getApplication();
        Intent[] next = new Intent[1];
        idleUntil(() -> {
            AlertDialog dialog = shownDialog();
            if (dialog != null) {
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            }
            return (next[0] = shadowOf(application).getNextStartedActivity()) != null;
        });
        return next[0] == null ? null : start(next[0]);
    }

    /**
     * Taps a view as the user would: the activity hears of the interaction first (its session
     * timer counts from the last one), then the view is clicked.
     */
    static void tap(View view) {
        activityOf(view).onUserInteraction();
        view.performClick();
    }

    /**
     * Types into a field as the user would: it takes the focus first (Robolectric's activity
     * reports the focus it is told), since some screens keep only what is typed in the focused
     * field.
     */
    static void type(EditText field, String text) {
        field.requestFocus();
        shadowOf(activityOf(field)).setCurrentFocus(field);
        field.setText(text);
    }

    private static Activity activityOf(View view) {
        android.content.Context context = view.getContext();
        while (!(context instanceof Activity) && context instanceof android.content.ContextWrapper) {
            context = ((android.content.ContextWrapper) context).getBaseContext();
        }
        return (Activity) context;
    }

    /** Taps a row of a list as a finger would: down and up on the row's center. */
    static void tapRow(androidx.recyclerview.widget.RecyclerView list, int position) {
        View row = list.getLayoutManager().findViewByPosition(position);
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long time = android.os.SystemClock.uptimeMillis();
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(time, time, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(time, time + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The alert dialog on screen with a positive button (progress dialogs aside), or null. */
    static AlertDialog shownDialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && dialog.isShowing() && !(dialog instanceof ProgressDialog) ? dialog : null;
    }

    /** Whether a progress dialog is on screen (a request is on its way). */
    static boolean isWaiting() {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        return dialog instanceof ProgressDialog && dialog.isShowing();
    }

    /** The first EditText in a view tree, or null. */
    static EditText findEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Waits for the next started activity and runs it; null if none comes. */
    static Activity followNextActivity() throws ClassNotFoundException {
        Intent intent = nextStartedActivity();
        return intent == null ? null : start(intent);
    }

    /** The screen the activity shows in its content area. */
    static Fragment shownFragment(WHBaseActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container_body);
    }

    /** The drawer's item with this title: the screen it shows, once that has its view. */
    static Fragment openDrawerItem(WHMainActivity main, String title) {
        main.navigateToDrawerItem(WHNavDrawerItems.shared().getNavItemPosition(title));
        idleUntil(() -> shownFragment(main) != null && shownFragment(main).getView() != null);
        return shownFragment(main);
    }

    /** The list of the screen the activity shows, once the screen is of this type and the list has rows. */
    static RecyclerView rowsOf(WHBaseActivity activity, Class<? extends Fragment> type, int listId) {
        assertTrue(type.getSimpleName(), idleUntil(() -> type.isInstance(shownFragment(activity))));
        RecyclerView list = (RecyclerView) shownFragment(activity).getView().findViewById(listId);
        assertTrue(idleUntil(() -> list.getChildCount() > 0));
        return list;
    }

    /** The text of the view with this id below root; null if it is not a TextView. */
    static String text(View root, int id) {
        View view = root.findViewById(id);
        return view instanceof TextView ? ((TextView) view).getText().toString() : null;
    }

    /** The message of an alert dialog. */
    static String message(AlertDialog dialog) {
        return text(dialog.getWindow().getDecorView(), android.R.id.message);
    }
}

package com.wh.us.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;

import com.awi.cbscore.R;
import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.microsoft.appcenter.AppCenter;
import com.microsoft.appcenter.analytics.Analytics;
import com.wh.us.model.manager.WHDataStorageManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Analytics: what a login and an added selection report reaches App Center and Facebook. App
 * Center is started as a configured app starts it, sending to a closed port on this machine, so
 * its events stay in its store on the device; Facebook reports each app event it creates in its
 * log.
 */
@RunWith(RobolectricTestRunner.class)
public class WHAnalyticsTest extends WHScreenTestBase {

    @After
    public void stopAnalytics() throws Exception {
        AppCenter.setEnabled(false).get();
        FacebookSdk.setIsDebugEnabled(false);
    }

    /** App Center's stored events, as "name" or "name property=value". */
    private static List<String> appCenterEvents() {
        List<String> events = new ArrayList<>();
        File store = RuntimeEnvironment.getApplication().getDatabasePath("com.microsoft.appcenter.persistence");
        try (SQLiteDatabase database = SQLiteDatabase.openDatabase(store.getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor logs = database.rawQuery("SELECT log FROM logs WHERE type = ? ORDER BY oid", new String[] {"event"})) {
            while (logs.moveToNext()) {
                JSONObject log = new JSONObject(logs.getString(0));
                JSONArray properties = log.optJSONArray("typedProperties");
                String event = log.getString("name");
                for (int i = 0; properties != null && i < properties.length(); i++) {
                    event += " " + properties.getJSONObject(i).getString("name") + "=" + properties.getJSONObject(i).getString("value");
                }
                events.add(event);
            }
        } catch (JSONException | RuntimeException notYet) {
            // the store is made when App Center starts on its own thread
        }
        return events;
    }

    /** The names of the app events Facebook reported creating. */
    private static List<String> facebookEvents() throws Exception {
        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FacebookSDK.AppEvents")) {
            if (item.msg.startsWith("Created app event '")) {
                events.add(new JSONObject(item.msg.substring(19, item.msg.length() - 1)).getString("_eventName"));
            }
        }
        return events;
    }

    @Test
    public void aLoginAndAnAddedSelectionReachAppCenterAndFacebook() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        AppCenter.setLogUrl("https://127.0.0.1:9");
        AppCenter.start(application, "5f3c3a4e-7b1d-4c6e-9a0f-2d8b6e1c4a7b", Analytics.class);
        Analytics.pause();
        FacebookSdk.setIsDebugEnabled(true);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);

        WHDataStorageManager.shareManager(application).setIsTutorialShown(true);
        WHLoginActivity login = WHScreenTestSupport.launchToLogin();
        WHScreenTestSupport.logIn(login, "10001", "9999");
        assertTrue(WHScreenTestSupport.idleUntil(() -> login.findViewById(R.id.errorMessageLayout).getVisibility() == View.VISIBLE));
        WHScreenTestSupport.logIn(login, "10001", "1234");
        WHMainActivity main = (WHMainActivity) WHScreenTestSupport.followThroughMessages();
        WHBetTestSupport.tapSelection(WHBetTestSupport.nflEvents(main), "9001");

        List<String> expected = Arrays.asList("login.Submit", "login.Error ErrorString=The PIN is not correct. 2 attempts left.",
                "login.Submit", "login.Complete AccountNumber=10001", "betslip.Add");
        WHScreenTestSupport.idleUntil(() -> expected.equals(appCenterEvents()));
        assertEquals(expected, appCenterEvents());
        // Besides Facebook's own app activation.
        List<String> facebook = facebookEvents();
        facebook.remove("fb_mobile_activate_app");
        assertEquals(Arrays.asList("whus_login_complete", "fb_mobile_add_to_cart"), facebook);
    }
}

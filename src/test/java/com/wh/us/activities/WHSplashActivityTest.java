package com.wh.us.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.awi.cbscore.R;
import com.wh.us.model.manager.WHDataStorageManager;
import com.wh.us.views.WHJSButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WHSplashActivityTest extends WHScreenTestBase {

    private final Application application = RuntimeEnvironment.getApplication();

    private static String blockerText(Activity splash, int id) {
        Fragment blocker = ((WHSplashActivity) splash).getSupportFragmentManager().findFragmentById(R.id.splashContainer);
        return blocker == null || blocker.getView() == null ? null : ((TextView) blocker.getView().findViewById(id)).getText().toString();
    }

    @Test
    public void startsFromTheLauncherAndReachesLoginWithTheConfiguration() throws Exception {
        shadowOf(application).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE);
        WHDataStorageManager.shareManager(application).setDidReadTermsAndAgreement(true);
        WHDataStorageManager.shareManager(application).setPhoneNumber("7025550101");

        Activity splash = WHScreenTestSupport.launch();
        assertTrue(splash instanceof WHSplashActivity);

        // The server's messages show first, then the app goes on.
        Activity login = WHScreenTestSupport.followThroughMessages();
        assertNotNull(login);
        assertEquals(WHLoginActivity.class, login.getClass());
        assertTrue(splash.isFinishing());
        // The login screen shows the configuration's responsible gambling text.
        assertEquals("Gambling problem? Call 1-800-522-4700.",
                ((TextView) login.findViewById(R.id.responsibleGamblingText)).getText().toString());
    }

    /** The server's message on screen once the app shows one; null if it goes on without. */
    private static String nextMessage() {
        WHScreenTestSupport.idleUntil(() -> WHScreenTestSupport.shownDialog() != null, 3000);
        AlertDialog dialog = WHScreenTestSupport.shownDialog();
        return dialog == null ? null : WHScreenTestSupport.text(dialog.getWindow().getDecorView(), R.id.messageInfoTextView);
    }

    @Test
    public void aPersistMessageComesBackAfterOkAndNotAfterDontAskAgain() throws Exception {
        WHScreenTestSupport.launchToLogin();

        // Ok went on, and leaves only the persist message for the next start.
        WHScreenTestSupport.launch();
        assertEquals("Maintenance tonight from 2 to 3 am.", nextMessage());
        WHScreenTestSupport.tap(WHScreenTestSupport.shownDialog().getButton(AlertDialog.BUTTON_NEGATIVE));
        assertEquals(WHLoginActivity.class, WHScreenTestSupport.followNextActivity().getClass());

        WHScreenTestSupport.launch();
        assertEquals(null, nextMessage());
        assertEquals(WHLoginActivity.class, WHScreenTestSupport.followNextActivity().getClass());
    }

    @Test
    public void backTwiceOnLoginQuitsThroughTheSplashScreen() throws Exception {
        WHLoginActivity login = WHScreenTestSupport.launchToLogin();
        login.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(WHScreenTestSupport.staysOnScreen());
        login.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

        // The splash screen gets the quit extra and ends without loading anything.
        Activity splash = WHScreenTestSupport.followNextActivity();
        assertTrue(splash instanceof WHSplashActivity);
        assertTrue(splash.isFinishing());
        assertTrue(login.isFinishing());
        assertTrue(WHScreenTestSupport.staysOnScreen());
    }

    @Test
    public void eachMissingRequirementRoutesToItsScreen() throws Exception {
        WHScreenTestSupport.launch();
        assertEquals(WHPermissionActivity.class, WHScreenTestSupport.followThroughMessages().getClass());

        shadowOf(application).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE);
        WHScreenTestSupport.launch();
        assertEquals(WHTermsAndAgreementActivity.class, WHScreenTestSupport.followThroughMessages().getClass());

        WHDataStorageManager.shareManager(application).setDidReadTermsAndAgreement(true);
        WHScreenTestSupport.launch();
        assertEquals(WHPhoneEntryActivity.class, WHScreenTestSupport.followThroughMessages().getClass());
    }

    @Test
    public void theTermsPagesLinkOpensTheTermsAndAcceptingGoesOn() throws Exception {
        shadowOf(application).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE);
        WHScreenTestSupport.launch();
        Activity terms = WHScreenTestSupport.followThroughMessages();
        assertEquals(WHTermsAndAgreementActivity.class, terms.getClass());

        // The page's link calls the "valid" bridge object from its script.
        WebView page = terms.findViewById(R.id.HasAccountWeb);
        ((WHJSButton) shadowOf(page).getJavascriptInterface("valid")).performClick();
        Intent browser = WHScreenTestSupport.nextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://127.0.0.1:8089/pages/terms", browser.getDataString());

        WHScreenTestSupport.tap(terms.findViewById(R.id.HasAccountAgreeCheckBox));
        WHScreenTestSupport.tap(terms.findViewById(R.id.HasAccountContinue));
        assertEquals(WHPhoneEntryActivity.class, WHScreenTestSupport.followNextActivity().getClass());
        assertTrue(WHDataStorageManager.shareManager(application).isDidReadTermsAndAgreement());
    }

    @Test
    public void aBlacklistedProgramStopsTheAppWithItsName() throws Exception {
        PackageInfo spoofer = new PackageInfo();
        spoofer.packageName = "com.example.fakegps.pro";
        shadowOf(application.getPackageManager()).installPackage(spoofer);

        Activity splash = WHScreenTestSupport.launch();
        assertTrue(WHScreenTestSupport.idleUntil(() -> blockerText(splash, R.id.errorMessages) != null));
        assertEquals(application.getString(R.string.blacklisted_apps_title), blockerText(splash, R.id.errorTitle));
        assertTrue(blockerText(splash, R.id.errorMessages).endsWith("\n- com.example.fakegps.pro"));
        assertTrue(WHScreenTestSupport.staysOnScreen());
    }

    @Test
    public void anUnsupportedVersionOffersOnlyTheUpdate() throws Exception {
        shadowOf(application.getPackageManager()).getInternalMutablePackageInfo(application.getPackageName()).versionName = "0.9";

        Activity splash = WHScreenTestSupport.launch();
        assertTrue(WHScreenTestSupport.idleUntil(() -> WHScreenTestSupport.shownDialog() != null));
        AlertDialog dialog = WHScreenTestSupport.shownDialog();
        assertEquals("A new version of the app is available.", WHScreenTestSupport.message(dialog));
        WHScreenTestSupport.tap(dialog.getButton(AlertDialog.BUTTON_POSITIVE));

        // The update page opens and the app ends there.
        assertEquals("http://127.0.0.1:8089/pages/update", WHScreenTestSupport.nextStartedActivity().getDataString());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void withoutTheConfigurationTheAppStopsOnTheBlocker() throws Exception {
        backend.stop();

        Activity splash = WHScreenTestSupport.launch();
        assertTrue(WHScreenTestSupport.idleUntil(() -> blockerText(splash, R.id.errorMessages) != null));
        assertEquals(application.getString(R.string.generic_error_message_body), blockerText(splash, R.id.errorMessages));
        assertTrue(WHScreenTestSupport.staysOnScreen());
    }
}

package com.wh.us.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.awi.cbscore.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The jobs of the main screen's drawer that the missing fragments do: settings and cooling off,
 * each from the start against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class WHMainActivityTest extends WHScreenTestBase {

    @Test
    public void aSettingChangedIsKeptByTheAccount() throws Exception {
        WHMainActivity main = WHScreenTestSupport.launchToMain("10001", "1234");
        Fragment settings = WHScreenTestSupport.openDrawerItem(main, "Settings");
        assertTrue(settings instanceof WHSettingsFragment);
        assertTrue(WHScreenTestSupport.idleUntil(() -> !WHScreenTestSupport.isWaiting()));

        Switch notifications = settings.getView().findViewById(R.id.loginNotificationSwitch);
        assertFalse(notifications.isChecked());
        notifications.setChecked(true);
        assertTrue(WHScreenTestSupport.idleUntil(() -> !WHScreenTestSupport.isWaiting()));

        // A fresh settings screen reads the account's settings back from the server.
        main.navigateToDrawerItem(0);
        Fragment reopened = WHScreenTestSupport.openDrawerItem(main, "Settings");
        WHScreenTestSupport.idleUntil(() -> reopened != settings && !WHScreenTestSupport.isWaiting());
        assertTrue(((Switch) reopened.getView().findViewById(R.id.loginNotificationSwitch)).isChecked());
    }

    @Test
    public void aSettingTheServerRefusesIsPutBack() throws Exception {
        WHMainActivity main = WHScreenTestSupport.launchToMain("10001", "1234");
        Fragment settings = WHScreenTestSupport.openDrawerItem(main, "Settings");
        assertTrue(WHScreenTestSupport.idleUntil(() -> !WHScreenTestSupport.isWaiting()));

        // Two-step login needs an authenticator the account has not registered.
        Switch twoStep = settings.getView().findViewById(R.id.multiFactorSwitch);
        twoStep.setChecked(true);

        assertTrue(WHScreenTestSupport.idleUntil(() -> WHScreenTestSupport.shownDialog() != null));
        assertEquals(main.getString(R.string.settings_update_failed), WHScreenTestSupport.message(WHScreenTestSupport.shownDialog()));
        assertFalse(twoStep.isChecked());
    }

    @Test
    public void coolingOffSuspendsTheAccountAndLogsOut() throws Exception {
        WHMainActivity main = WHScreenTestSupport.launchToMain("10001", "1234");
        Fragment coolingOff = WHScreenTestSupport.openDrawerItem(main, main.getString(R.string.nav_item_cooling_off));
        assertTrue(coolingOff instanceof WHCoolingOffFragment);

        WHScreenTestSupport.tap(coolingOff.getView().findViewById(R.id.coolingOffButton));
        WHScreenTestSupport.tap(WHScreenTestSupport.shownDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        assertTrue(WHScreenTestSupport.idleUntil(() -> WHScreenTestSupport.shownDialog() != null
                && WHScreenTestSupport.message(WHScreenTestSupport.shownDialog()).contains("3 days has started")));
        WHScreenTestSupport.tap(WHScreenTestSupport.shownDialog().getButton(AlertDialog.BUTTON_POSITIVE));

        // Logged out to the splash screen; logging in again is refused for the cooling-off period.
        assertEquals(WHSplashActivity.class, WHScreenTestSupport.followNextActivity().getClass());
        WHLoginActivity login = (WHLoginActivity) WHScreenTestSupport.followThroughMessages();
        WHScreenTestSupport.logIn(login, "10001", "1234");
        assertTrue(WHScreenTestSupport.idleUntil(() -> login.findViewById(R.id.errorMessageLayout).getVisibility() == View.VISIBLE));
        assertTrue(((TextView) login.findViewById(R.id.errorMessages)).getText().toString().startsWith("Your account is in a cooling-off period"));
    }
}

package com.wh.us.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.Toast;

import com.awi.cbscore.R;
import com.wh.us.action.WHGetSettings;
import com.wh.us.action.WHSetSettings;
import com.wh.us.activities.base.WHBaseFragment;
import com.wh.us.interfaces.WHDataRefreshListener;
import com.wh.us.model.manager.WHEnvironmentManager;
import com.wh.us.utils.WHUtility;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Account settings: two-step login and login notifications. The switches start from the values
 * last read (kept in WHEnvironmentManager), are refreshed from the account, and every change is
 * sent at once; a refused change puts the switch back and says so.
 */
public class WHSettingsFragment extends WHBaseFragment implements WHDataRefreshListener {

    private Switch multiFactorSwitch;
    private Switch loginNotificationSwitch;
    private WHGetSettings getSettings;

    /**
     * Set while the switches are updated from code, so those updates are not sent back.
     */
    private boolean isShowingSettings;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_wh_settings, container, false);

        multiFactorSwitch = rootView.findViewById(R.id.multiFactorSwitch);
        loginNotificationSwitch = rootView.findViewById(R.id.loginNotificationSwitch);
        showSettings();

        CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isShowingSettings) {
                    saveSettings();
                }
            }
        };
        multiFactorSwitch.setOnCheckedChangeListener(listener);
        loginNotificationSwitch.setOnCheckedChangeListener(listener);

        getSettings = new WHGetSettings(getActivity(), this);
        getSettings.loadData();

        return rootView;
    }

    private void showSettings() {
        isShowingSettings = true;
        multiFactorSwitch.setChecked(WHEnvironmentManager.shared().getLoginTwoFactor());
        loginNotificationSwitch.setChecked(WHEnvironmentManager.shared().getLoginNotifications());
        isShowingSettings = false;
    }

    private void saveSettings() {
        JSONObject settings = new JSONObject();
        try {
            settings.put("multiFactorEnabled", multiFactorSwitch.isChecked());
            settings.put("loginNotificationEnabled", loginNotificationSwitch.isChecked());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new WHSetSettings(getActivity(), this).setSettings(settings);
    }

    @Override
    public void dataRefreshStart(String tag) {
        if (!isFragmentReadyForViewUpdates()) {
            return;
        }
        showProcessStatusUpdateDialog();
    }

    @Override
    public void dataRefreshDidFinish(String tag) {
        if (!isFragmentReadyForViewUpdates()) {
            return;
        }
        dismissProcessStatusUpdateDialog();

        if (getSettings != null && getSettings.TAG.equalsIgnoreCase(tag)) {
            WHEnvironmentManager.shared().setLoginTwoFactor(getSettings.getMultiFactorEnabled());
            WHEnvironmentManager.shared().setLoginNotifications(getSettings.getLoginNotificationEnabled());
            showSettings();
        } else if (WHSetSettings.TAG.equalsIgnoreCase(tag)) {
            WHEnvironmentManager.shared().setLoginTwoFactor(multiFactorSwitch.isChecked());
            WHEnvironmentManager.shared().setLoginNotifications(loginNotificationSwitch.isChecked());
        }
    }

    @Override
    public void dataRefreshWithError(int errorCode, String tag) {
        if (!isFragmentReadyForViewUpdates()) {
            return;
        }
        dismissProcessStatusUpdateDialog();

        // An ended session goes back to the splash screen, as on every other screen.
        if (errorCode == 401) {
            ((WHBaseActivity) getActivity()).navigateToSplash();
            WHUtility.showSessionExpiredToastMessage(getActivity());
            return;
        }

        showSettings();
        if (WHSetSettings.TAG.equalsIgnoreCase(tag)) {
            displayPopupMessages(null, getString(R.string.settings_update_failed));
        } else {
            Toast.makeText(getActivity(), R.string.settings_load_failed, Toast.LENGTH_SHORT).show();
        }
    }
}

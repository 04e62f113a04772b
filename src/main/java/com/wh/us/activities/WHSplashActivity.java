package com.wh.us.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import com.awi.cbscore.R;
import com.wh.us.action.WHFetchAppConfig;
import com.wh.us.model.WHMessages;
import com.wh.us.model.manager.WHAppVersionManager;
import com.wh.us.model.manager.WHDataStorageManager;
import com.wh.us.model.manager.WHEnvironmentManager;
import com.wh.us.model.manager.WHMessagesInfoManager;
import com.wh.us.model.manager.WHUserInfo;
import com.wh.us.model.object.WHMessageInfo;
import com.wh.us.utils.WHBlackListHelper;
import com.wh.us.utils.WHConstant;
import com.wh.us.utils.WHPermissionHelper;
import com.wh.us.utils.WHRootedTracker;
import com.wh.us.utils.WHUtility;
import com.wh.us.views.WHMessageInfoDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Launcher. Loads the app configuration, then checks in turn: app version, rooted device,
 * blacklisted programs and developer settings (each failure stops on a blocker screen or dialog),
 * shows the server's messages, and finally routes on: permissions, terms, phone entry, then login.
 * Every other screen comes back here to start over (logout, ended session, quit).
 */
public class WHSplashActivity extends WHLoginBaseActivity implements WHMessageInfoDialog.WHMessageInfoDoneProcessInterface {

    /**
     * Set by navigateToSplash on the way out of a session; the next splash drops the session token
     * so nothing signed in survives the restart.
     */
    public static boolean logoutFlag;

    private WHFetchAppConfig fetchAppConfig;
    private WHMessages messages;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The quit extra arrives with CLEAR_TOP from the back key of the login screens: the
        // stack is already cleared, so finishing here ends the app.
        if (getIntent().getBooleanExtra(WH_QUIT_APP_KEY, false)) {
            finish();
            return;
        }

        setContentView(R.layout.activity_wh_splash);
        progressBar = findViewById(R.id.splashProgressBar);

        if (logoutFlag) {
            WHUserInfo.shared().setToken(null);
            logoutFlag = false;
        }

        fetchAppConfig = new WHFetchAppConfig(this, this);
        fetchAppConfig.fetchAppConfig();
    }

    /**
     * The splash screen does not send itself back to splash: the checks of the base screens (no
     * configuration yet) would otherwise restart it before the configuration arrives.
     */
    @Override
    public void navigateToSplash() {
    }

    /* Checks, in order, once the configuration is in */

    private void checkAppVersion() {
        final WHAppVersionManager versionManager = WHAppVersionManager.shared();
        if (versionManager.isNotSupported()) {
            // No way past an unsupported version: update or quit.
            AlertDialog.Builder builder = versionDialog(R.string.app_version_unsupported_title, true);
            builder.setNegativeButton(R.string.quit, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            builder.show();
        } else if (versionManager.isNotCurrent()) {
            AlertDialog.Builder builder = versionDialog(R.string.app_version_update_title, false);
            builder.setNegativeButton(R.string.later, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    checkDevice();
                }
            });
            builder.show();
        } else {
            checkDevice();
        }
    }

    /**
     * The version's text, and an update button that opens the version's page (and ends the app
     * when it must be updated).
     */
    private AlertDialog.Builder versionDialog(int titleId, final boolean finishOnUpdate) {
        final WHAppVersionManager versionManager = WHAppVersionManager.shared();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(titleId);
        builder.setMessage(versionManager.getVersionText());
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openVersionUrl(versionManager.getVersionUrl());
                if (finishOnUpdate) {
                    finish();
                }
            }
        });
        return builder;
    }

    private void openVersionUrl(String url) {
        if (!WHUtility.isEmpty(url)) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }

    private void checkDevice() {
        // The configuration's blacklisted files are the marks of a rooted device.
        if (WHRootedTracker.isRooted(fetchAppConfig.getBlackFiles())) {
            displayBlocker(WHBlockerFragment.ERROR_TYPE_CUSTOM_MESSAGE, getString(R.string.rooted_device_title), getString(R.string.rooted_device_message));
            return;
        }
        String blackApps = WHBlackListHelper.checkInstalledApps(this, fetchAppConfig.getBlackPrograms());
        if (blackApps != null) {
            displayBlocker(WHBlockerFragment.ERROR_TYPE_CUSTOM_MESSAGE, getString(R.string.blacklisted_apps_title), getString(R.string.blacklisted_apps_message) + blackApps);
            return;
        }
        // Developer settings are only tolerated on debuggable builds.
        if (WHUtility.isDevelopmentSettingEnabled(this) && !WHConstant.isDeveloperMode(this)) {
            displayBlocker(WHBlockerFragment.ERROR_TYPE_DEBUG_MODE, null, null);
            return;
        }
        loadMessages();
    }

    private void loadMessages() {
        messages = new WHMessages(this, this);
        messages.getMessages();
    }

    private void displayBlocker(int errorType, String title, String message) {
        progressBar.setVisibility(View.GONE);
        WHBlockerFragment blockerFragment = new WHBlockerFragment();
        blockerFragment.setErrorType(errorType);
        blockerFragment.setErrorTitleString(title);
        blockerFragment.setErrorMessageString(message);
        getSupportFragmentManager().beginTransaction().replace(R.id.splashContainer, blockerFragment).commitAllowingStateLoss();
    }

    /**
     * Each step leaves for the first screen whose requirement is missing; those screens move on
     * by themselves (the permission screen comes back here once both permissions are granted).
     */
    private void navigateToNextScreen() {
        Class<?> next;
        if (!WHPermissionHelper.isGrantPermissionReadPhoneState(this) || !WHPermissionHelper.isGrantPermissionStorage(this)) {
            next = WHPermissionActivity.class;
        } else if (!WHDataStorageManager.shareManager(this).isDidReadTermsAndAgreement()) {
            next = WHTermsAndAgreementActivity.class;
        } else if (WHUtility.isEmpty(WHEnvironmentManager.shared().getPhoneNumber(this))) {
            next = WHPhoneEntryActivity.class;
        } else {
            next = WHLoginActivity.class;
        }
        startActivity(new Intent(this, next));
        finish();
    }

    /* WHMessageInfoDoneProcessInterface */

    @Override
    public void doneProcessingServerMessages() {
        // Shown messages are remembered, so each is shown once; a persist message only once its
        // "Don't ask again" is answered (the dialog keeps that).
        List<String> readIds = new ArrayList<>();
        for (WHMessageInfo messageInfo : WHMessagesInfoManager.shared().getBlackListMessages()) {
            if (messageInfo != null && !messageInfo.isActionPersist() && !WHUtility.isEmpty(messageInfo.getId())) {
                readIds.add(messageInfo.getId());
            }
        }
        WHDataStorageManager.shareManager(this).addDidReadMessageInfoIds(readIds);
        navigateToNextScreen();
    }

    @Override
    public void failedUpdateUserResponse() {
    }

    /* WHDataRefreshListener */

    @Override
    public void dataRefreshStart(String tag) {
    }

    @Override
    public void dataRefreshDidFinish(String tag) {
        if (isFinishing()) {
            return;
        }
        if (fetchAppConfig != null && fetchAppConfig.TAG.equalsIgnoreCase(tag)) {
            // A reply that could not be applied leaves no session address behind.
            if (WHUtility.shouldNavigateToSplash(this)) {
                displayBlocker(WHBlockerFragment.ERROR_TYPE_DEFAULT_MESSAGE, null, null);
            } else {
                checkAppVersion();
            }
        } else if (WHMessages.TAG.equalsIgnoreCase(tag)) {
            WHMessageInfoDialog messageInfoDialog = new WHMessageInfoDialog(this, this);
            messageInfoDialog.startProcessingServerMessages(WHMessagesInfoManager.shared().getBlackListMessages());
        }
    }

    @Override
    public void dataRefreshWithError(int errorCode, String tag) {
        if (isFinishing()) {
            return;
        }
        if (WHMessages.TAG.equalsIgnoreCase(tag)) {
            // Messages are a courtesy: without them the app goes on.
            navigateToNextScreen();
        } else if (errorCode == WHConstant.HTTP_STATUS_RAWA_ENABLED_USING_MOBILE_DATA) {
            displayBlocker(WHBlockerFragment.ERROR_TYPE_DISABLE_MOBILE_DATA, null, null);
        } else {
            displayBlocker(WHBlockerFragment.ERROR_TYPE_DEFAULT_MESSAGE, null, null);
        }
    }
}

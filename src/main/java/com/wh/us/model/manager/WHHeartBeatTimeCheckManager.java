/*
 * Runs a repeating heartbeat that refreshes account data on a background Timer thread. One shared
 * instance is kept and rebound to whichever activity last asked for it. startHeartbeatTimer
 * schedules sendHeartbeat at the environment's heartbeat interval, and each run starts a
 * WHGetAccount request with this object as its listener. The refresh callbacks either publish the
 * wager-allowed result to WHEnvironmentManager or record the error and show the activity's logout
 * dialog, and stopTimerTask cancels the schedule so it can be started afresh.
 */
package com.wh.us.model.manager;

import android.util.Log;

import com.wh.us.action.WHGetAccount;
import com.wh.us.activities.WHBaseActivity;
import com.wh.us.interfaces.WHDataRefreshListener;

import java.util.Timer;
import java.util.TimerTask;

public class WHHeartBeatTimeCheckManager implements WHDataRefreshListener {

    public String TAG = WHInactivityTimeCheckManager.class.getSimpleName();
    private long activityLastTouchTime;

    private Timer inactivityTimer;
    private TimerTask inactivityTimerTask;
    private boolean isInactivityTimerStart;
    private boolean needToReLogIn;
    /**
     * Holds the most recent request; the callbacks read their results from it, so a newer
     * heartbeat replaces the request they report on.
     */
    private WHGetAccount getAccount;
    private String errorDescription = "";

    private static WHHeartBeatTimeCheckManager manager;
    private WHBaseActivity activity;

    private WHHeartBeatTimeCheckManager(WHBaseActivity activity) {
        this.activity = activity;
    }

    public boolean isNeedToReLogIn() {
        return needToReLogIn;
    }

    public void setNeedToReLogIn(boolean needToReLogIn) {
        this.needToReLogIn = needToReLogIn;
    }

    /**
     * Each call rebinds the shared instance to the given activity, so dialogs and new requests go
     * to the latest caller.
     */
    public static WHHeartBeatTimeCheckManager shareManager(WHBaseActivity activity) {
        if (manager == null) {
            manager = new WHHeartBeatTimeCheckManager(activity);
        } else {
            manager.activity = activity;
        }
        return manager;
    }

    private long getActivityLastTouchTime() {
        return activityLastTouchTime;
    }

    public void startHeartbeatTimer() {
        // The started flag keeps a second call from creating another Timer while one is running.
        if (isInactivityTimerStart) {
            return;
        }
        inactivityTimer = new Timer();
        inactivityTimerTask = new TimerTask() {
            @Override
            public void run() {
                sendHeartbeat();
            }
        };
        try {
            // The first run comes after one interval and then repeats at that interval; a
            // heartbeat setting of 30 gives 30000 ms for both. Timer.schedule rejects a zero or
            // negative period, in which case the exception is caught and the flag stays false.
            inactivityTimer.schedule(inactivityTimerTask,
                    getIntervalTimeInMilliSeconds(), getIntervalTimeInMilliSeconds());
            isInactivityTimerStart = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clearing both references and the flag lets startHeartbeatTimer build a new Timer, since a
     * cancelled Timer cannot schedule again.
     */
    public void stopTimerTask() {

        if (inactivityTimer != null) {
            inactivityTimer.cancel();
        }
        inactivityTimer = null;

        if (inactivityTimerTask != null) {
            inactivityTimerTask.cancel();
        }
        inactivityTimerTask = null;
        isInactivityTimerStart = false;
    }

    private void sendHeartbeat() {

        Log.d(TAG, "Heartbeat");
        // Runs on the Timer thread and creates a new request object for every beat.
        getAccount = new WHGetAccount(activity, this, true);
        getAccount.processAccounting();
    }

    private void checkForInactivityTimeout() {
        long currentTime = System.currentTimeMillis();
        double difference = currentTime - getActivityLastTouchTime();
        if (difference <= getIntervalTimeInMilliSeconds()) {
            return;
        }

        stopTimerTask();
        if (activity == null) {
            setNeedToReLogIn(true);
            return;
        }

        if (activity.isCurrentVisible) {
            activity.askForContinueSessionIfCurrentlyVisible();
        }
    }

    /**
     * Treats the environment's heartbeat setting as seconds and converts it to milliseconds with
     * int arithmetic.
     */
    private int getIntervalTimeInMilliSeconds() {
        return WHEnvironmentManager.shared().getHeartbeatTimer() * 1000;
    }

    @Override
    public void dataRefreshStart(String refreshId) {
    }

    @Override
    public void dataRefreshDidFinish(String refreshId) {
        // Copies the wager permission from the finished account request into the environment
        // manager.
        WHEnvironmentManager.shared().setIsWagerAllowedFromHeartbeat(getAccount.isWagerAllowed());
    }

    @Override
    public void dataRefreshWithError(int errorCode, String refreshId) {
        // Keeps the request's error text for getErrorDescription before the logout dialog appears.
        errorDescription = getAccount.getErrorDescription();
        activity.showLogoutDialog();
    }

    public String getErrorDescription() {
        return errorDescription;
    }
}

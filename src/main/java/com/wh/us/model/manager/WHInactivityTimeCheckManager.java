/*
 * Detects user inactivity by polling once a second on a Timer thread. Callers record touch times
 * with setActivityLastTouchTime, and each tick compares the time since that touch with the
 * environment's inactivity timeout. On expiry the timer stops, then either a re-login is marked as
 * needed when no activity is bound, or a visible activity is asked whether to continue the
 * session.
 */
package com.wh.us.model.manager;

import com.wh.us.activities.WHBaseActivity;

import java.util.Timer;
import java.util.TimerTask;

public class WHInactivityTimeCheckManager {

    public String TAG = WHInactivityTimeCheckManager.class.getSimpleName();
    /**
     * Epoch milliseconds of the last touch; it starts at 0, so starting the timer before setting
     * it makes the first tick time out.
     */
    private long activityLastTouchTime;

    private Timer inactivityTimer;
    private TimerTask inactivityTimerTask;
    private boolean isInactivityTimerStart;
    private boolean needToReLogIn;

    private static WHInactivityTimeCheckManager manager;
    private WHBaseActivity activity;

    private WHInactivityTimeCheckManager(WHBaseActivity activity) {
        this.activity = activity;
    }

    public boolean isNeedToReLogIn() {
        return needToReLogIn;
    }

    public void setNeedToReLogIn(boolean needToReLogIn) {
        this.needToReLogIn = needToReLogIn;
    }

    /**
     * Rebinds the single shared instance to the latest activity on every call.
     */
    public static WHInactivityTimeCheckManager shareManager(WHBaseActivity activity) {
        if (manager == null) {
            manager = new WHInactivityTimeCheckManager(activity);
        } else {
            manager.activity = activity;
        }
        return manager;
    }

    private long getActivityLastTouchTime() {
        return activityLastTouchTime;
    }

    public void setActivityLastTouchTime(long activityLastTouchTime) {
        this.activityLastTouchTime = activityLastTouchTime;
    }

    public void startInactivityTimer() {
        if (isInactivityTimerStart) {
            return;
        }
        inactivityTimer = new Timer();
        inactivityTimerTask = new TimerTask() {
            @Override
            public void run() {
                checkForInactivityTimeout();
            }
        };
        try {
            // First check after one second, then every second.
            inactivityTimer.schedule(inactivityTimerTask, 1000, 1000);
            isInactivityTimerStart = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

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

    private void checkForInactivityTimeout() {
        long currentTime = System.currentTimeMillis();
        double difference = currentTime - getActivityLastTouchTime();
        if (difference <= getMaxInactivityMilliseconds()) {
            return;
        }

        // Stopping first makes the prompt fire once per timeout; checks resume only when
        // startInactivityTimer is called again.
        stopTimerTask();
        if (activity == null) {
            setNeedToReLogIn(true);
            return;
        }

        // A bound but hidden activity gets no prompt, and because the timer has already stopped,
        // none follows later unless the timer is restarted.
        if (activity.isCurrentVisible) {
            activity.askForContinueSessionIfCurrentlyVisible();
        }
    }

    /**
     * Example: a 15-minute setting gives 15 × 1000 × 60 = 900000 ms.
     */
    private double getMaxInactivityMilliseconds() {
        return WHEnvironmentManager.shared().getInactivityTimeOutInMinutes() * 1000.0 * 60.0;
    }
}

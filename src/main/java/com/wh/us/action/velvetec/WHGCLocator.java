/*
 * Drives one geolocation check as a chain: license, then a geo packet from the VelveTec client,
 * then server validation. Each stage reports back through dataRefreshDidFinish, which picks the
 * next step by comparing the source tag. Success schedules a WHGCRecheckService run through
 * AlarmManager after the validator's interval and tells the location listener. Failures are
 * retried up to the configured maximum, except validation rejections, which fail at once. The
 * stage objects live as long as the locator, so a fetched packet and the retry count carry over
 * between runs.
 */
package com.wh.us.action.velvetec;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import com.awi.cbscore.R;
import com.wh.us.interfaces.WHDataRefreshListener;
import com.wh.us.interfaces.WHLocationUpdatedListener;
import com.wh.us.model.manager.WHDataStorageManager;
import com.wh.us.model.manager.WHEnvironmentManager;

public class WHGCLocator implements WHDataRefreshListener {

    public final String TAG = "WHGCComplyLocator";

    public static int ERROR_VALIDATE_LOCATION = -2;

    private WHLocationUpdatedListener locationUpdatedListener;
    private WHGCLicenseGetter licenseGetter;
    private WHGCGeoPacketGetter geoPacketGetter;
    private WHGCPacketValidator geoPacketValidator;
    private Activity activity;
    private int retryCount = 0;
    private int maxRetries;
    /**
     * Seconds until the next background check; the 1200 default is replaced by the validator's
     * value on each success.
     */
    private long timeTillNextCheck = 20 * 60;
    private String responseMsg;
    private String reason = Reasons.GEO_CHECK_REASON_NO;

    public WHGCLocator(Activity activity, WHLocationUpdatedListener locationUpdatedListener){
        this.locationUpdatedListener = locationUpdatedListener;
        this.activity = activity;
        maxRetries = WHEnvironmentManager.shared().getVelveTecMaxRetries();
        licenseGetter = new WHGCLicenseGetter(this.activity, this);
        geoPacketGetter = new WHGCGeoPacketGetter(this.activity, this);
        geoPacketValidator = new WHGCPacketValidator(this.activity, this);
        Log.i(TAG, "Max retries:" + maxRetries);
    }

    /**
     * A null reason keeps the previous one, which starts as the not-available reason. Any pending
     * recheck alarm is cancelled first so only the newest run schedules one.
     */
    public void doGeoLocate(String reason){
        if (reason != null){
            this.reason = reason;
        }
        cancelScheduledCheck();
        doGetLicense(false);
    }

    private void doGetLicense(boolean forceLoad) {
        licenseGetter.doGet(forceLoad);
    }

    private void doGetGeoPacket() {
        String licence = licenseGetter.getLicense();
        String userId = WHDataStorageManager.shareManager(activity).getAccountId();
        String phoneNumber = WHDataStorageManager.shareManager(activity).getPhoneNumber();
        geoPacketGetter.doGet(licence, reason, phoneNumber, userId);
    }

    private void doGetValidation() {
        String geoPacket = geoPacketGetter.getGeoPacket();
        geoPacketValidator.setGeoPacket(geoPacket);
        geoPacketValidator.doValidate();
    }

    @Override
    public void dataRefreshDidFinish(String source) {
        Log.i(TAG, "dataRefreshDidFinish: " + source);
        // Stage order is license, packet, validation; a tag from no known stage becomes error 400
        // with no source, which takes the retry path.
        if (licenseGetter.TAG.equalsIgnoreCase(source)){
            Log.i(TAG, "LICENSE: " + licenseGetter.getLicense());
            doGetGeoPacket();
        } else if (geoPacketGetter.TAG.equalsIgnoreCase(source)){
            doGetValidation();
        } else if (geoPacketValidator.TAG.equalsIgnoreCase(source)){
            handleSuccess();
        } else {
            dataRefreshWithError(400, null);
        }
    }

    /**
     * This method is called when validation request is successful.
     */
    private void handleSuccess(){
        Log.i(TAG, "VelveTec success");
        // The interval comes from the validator's last successful reply, e.g. 900 seconds puts the
        // next check 900000 ms ahead.
        timeTillNextCheck = geoPacketValidator.getGeoLocateInSecs();
        initScheduledCheck();
        locationUpdatedListener.locationDidUpdated(true, null);
    }

    @Override
    public void dataRefreshWithError(int errorCode, String source) {
        // Only the validator's 422 or 400 fails immediately; every other code from any stage is
        // retried.
        if(isOutOfBoundsError(source, errorCode)){
            handleOutOfBoundsError();
        } else {
            handleRetryOnError(source, errorCode);
        }
    }

    @Override
    public void dataRefreshStart(String tag) {
        if(locationUpdatedListener!=null){
            locationUpdatedListener.locationUpdateProgress(activity.getString(R.string.locating));
        }
    }

    private boolean isExpiredLicenseError(String source, int errorCode){
        //TODO: handle expired license error
        return false;
    }

    private boolean isOutOfBoundsError(String sourceTag, int errorCode){
        return (geoPacketValidator.TAG.equalsIgnoreCase(sourceTag))
                && (errorCode == 422
                    || errorCode == 400);
    }

    private void handleRetryOnError(String sourceTag, int errorCode){
        // With maxRetries 3, the first three errors each trigger a retry and the fourth reports
        // failure. A retry revalidates the packet already fetched if there is one, otherwise asks
        // the client for a new packet with the license in hand.
        if(maxRetries > retryCount){
            retryCount++;
            Log.i(TAG, "Retries Left:" + (maxRetries-retryCount));
            if(isExpiredLicenseError(sourceTag, errorCode)){
                doGetLicense(true);
            } else {
                if(geoPacketGetter.getGeoPacket()!=null){
                    doGetValidation();
                } else {
                    doGetGeoPacket();
                }
            }
        } else {
            // The counter goes back to zero only here, so retries are counted across runs until
            // they are exhausted.
            retryCount = 0;
            handleOutOfBoundsError();
        }
    }

    private void handleOutOfBoundsError(){
        // Copies the validator's first error reason, which may be left over from an earlier reply,
        // before reporting ERROR_VALIDATE_LOCATION.
        responseMsg = geoPacketValidator.getResponseMsg();
        if(locationUpdatedListener!=null){
            locationUpdatedListener.locationUpdateWithError(ERROR_VALIDATE_LOCATION);
        }
    }

    private void initScheduledCheck(){
        AlarmManager alarmManager = getAlarmManager();
        PendingIntent serviceIntent = getPendingIntent(alarmManager);
        if(alarmManager!=null){
            // Uses time since boot, including sleep, and wakes the device when due; the delay is
            // converted from seconds to milliseconds.
            alarmManager.set(
                    AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime() + (timeTillNextCheck * 1000),
                    serviceIntent);
        }
    }

    private void cancelScheduledCheck(){
        AlarmManager alarmManager = getAlarmManager();
        PendingIntent serviceIntent = getPendingIntent(alarmManager);
        if(alarmManager!=null && serviceIntent != null){
            alarmManager.cancel(serviceIntent);
        }
    }

    private AlarmManager getAlarmManager(){
        return (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
    }

    private PendingIntent getPendingIntent(AlarmManager alarmManager){
        if(alarmManager!=null){
            Context context = activity.getApplicationContext();
            Intent intentChecker = new Intent(context, WHGCRecheckService.class);
            // Same component and request code 0 every time, so cancelScheduledCheck matches the
            // intent set by initScheduledCheck; FLAG_IMMUTABLE is added from API 23.
            return PendingIntent.getService(context, 0, intentChecker,
                    Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0);
        }
        return null;
    }

    public String getResponseMsg() {
        return responseMsg;
    }
}

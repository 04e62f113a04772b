/*
 * Runs the background geolocation check when the alarm set by WHGCLocator fires, starting a new
 * locator with the background reason. A failed check logs the user out and shows a toast; a
 * successful one does nothing here, and the locator schedules the next alarm.
 */
package com.wh.us.action.velvetec;

import android.app.Activity;
import android.app.IntentService;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.awi.cbscore.R;
import com.wh.us.activities.WHBaseActivity;
import com.wh.us.interfaces.WHLocationUpdatedListener;

public class WHGCRecheckService extends IntentService implements WHLocationUpdatedListener {

    public static final String TAG = "WHGCRecheckService";

    public WHGCRecheckService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {

        Log.i(TAG, "devuser service test!!!!!!!!!!!!!!!");
        if (intent != null){
            Activity activity = (Activity) getApplicationContext();

            WHGCLocator locator = new WHGCLocator(activity, this);
            locator.doGeoLocate(Reasons.GEO_CHECK_REASON_BACKGROUND);
        }
    }

    @Override
    public void locationDidUpdated(boolean didUpdate, String displayMsg){
        // Only failure acts; success leaves the session untouched.
        if (!didUpdate){
            WHBaseActivity activity = (WHBaseActivity) getApplicationContext();
            activity.logout();
            Toast.makeText(this, displayMsg, Toast.LENGTH_LONG).show();
        }
    }
    @Override
    public void locationUpdateProgress(String message){
    }

    @Override
    public void locationUpdateWithError(int errorCode){
        // Any error code, including ERROR_VALIDATE_LOCATION, logs out with the same location-error
        // message.
        WHBaseActivity activity = (WHBaseActivity) getApplicationContext();
        activity.logout();
        Toast.makeText(this, getString(R.string.validate_location_error_bet_body), Toast.LENGTH_LONG).show();
    }
}

/*
 * Keeps one VelveTec client updating continuously and hands each non-empty geo packet to a new
 * WHVelveTecPositions. sharedManager creates the instance on its first call only, and
 * startUpdating uses whatever license the getter from that call holds at the time. Start failures
 * are caught, returned as false and kept for getException.
 */
package com.wh.us.action.velvetec;

import android.content.Context;
import android.util.Log;

import com.awi.cbscore.R;
import com.velvetec.client.Error;
import com.velvetec.client.VelveTecClient;
import com.velvetec.client.VelveTecClientDeviceConfigListener;
import com.velvetec.client.VelveTecClientListener;
import com.velvetec.client.VelveTecClientStopUpdatingListener;
import com.velvetec.client.IVelveTecClient;
import com.wh.us.activities.WHBaseActivity;
import com.wh.us.interfaces.WHDataRefreshListener;

import java.util.Set;

/**
 * Singleton wrapper that runs continuous VelveTec updates and forwards each packet to
 * WHVelveTecPositions.
 */
public class WHGCManager implements VelveTecClientListener, VelveTecClientDeviceConfigListener, VelveTecClientStopUpdatingListener, WHDataRefreshListener {

    public String TAG = "WHGCManager";
    private static WHGCManager manager;
    private WHGCLicenseGetter license;
    private VelveTecClient velveTecClient;
    private Context context;
    private Exception exception;
    private WHBaseActivity baseActivty;

    public static WHGCManager sharedManager(WHGCLicenseGetter license, Context context, WHBaseActivity baseActivity){
        // Later calls return the first instance and ignore their arguments.
        if (manager == null){
            manager = new WHGCManager(license, context, baseActivity);
        }
        return manager;
    }

    public WHGCManager(WHGCLicenseGetter license, Context context, WHBaseActivity baseActivty){
        this.license = license;
        this.context = context;
        this.baseActivty = baseActivty;
    }

    public boolean startUpdating(){
        boolean didStart = true;
        try {
            // A new client is built on every call; any exception from building, licensing or
            // starting is caught below.
            velveTecClient = new VelveTecClient(context);

            // Receive updates from the VelveTec Client.
            velveTecClient.setEventListener(this);

            // An invalid license exception is thrown if the license is not set correctly.
            velveTecClient.setLicense(license.getLicense());

            velveTecClient.startUpdating();
        } catch (Exception exception) {
            didStart = false;
            this.exception = exception;
            exception.printStackTrace();
        }
        return didStart;
    }

    @Override
    public void onStopUpdating(Error error, String displayMessage) {
        // Only logs; updating is not restarted here.
        Log.d(TAG,"Stop Updating Error: " + error.getCode() + "\nMessage: " + displayMessage);
    }
    @Override
    public void onGeolocationAvailable(String geoPacket){
        // This manager is passed for both listener parameters; its own data-refresh callbacks
        // below are empty.
        WHVelveTecPositions geoPositions = new WHVelveTecPositions(this, this, baseActivty);

        if(!geoPacket.equalsIgnoreCase("")){
            geoPositions.doGet(geoPacket);
        }
    }
    @Override
    public void onGeolocationFailed(Error error, String displayMessage){

        // Only a disabled-Bluetooth failure is shown to the user; other failures are ignored.
        if(error.getCode() == Error.DISABLED_BLUETOOTH.getCode() ) {
          baseActivty.showErrorDialog(context.getString(R.string.error_no_bluetooth_enabled));
        };
    }


    public void setSDKLicenseAndSendGeoPacket(String license){
    };

    @Override
    public boolean onLocationServicesDisabled(Set<IVelveTecClient.LocationServiceType> disabledLocationServices) {
        // Returning false declines opening the location settings screen.
        return false;
    }

    @Override
    public void dataRefreshStart(String source) {

    }

    @Override
    public void dataRefreshDidFinish(String source) {

    }

    @Override
    public void dataRefreshWithError(int errorCode, String source) {

    }

    public Exception getException(){
        return exception;
    }
}

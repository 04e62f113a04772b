package com.wh.us.action.velvetec;

import android.app.Activity;
import android.util.Log;

import com.velvetec.client.DependenciesNotFoundException;
import com.velvetec.client.Error;
import com.velvetec.client.VelveTecClient;
import com.velvetec.client.VelveTecClientDeviceConfigListener;
import com.velvetec.client.VelveTecClientListener;
import com.velvetec.client.IVelveTecClient;
import com.velvetec.client.InvalidLicenseFormatException;
import com.velvetec.client.PermissionNotGrantedException;
import com.wh.us.interfaces.WHDataRefreshListener;
import com.wh.us.interfaces.WHDownloadTaskListener;
import com.wh.us.utils.WHUtility;

import java.util.Set;

/**
 * Obtains a geo packet from the VelveTec client and reports progress to one listener under its
 * TAG; the locator routes callbacks by comparing that TAG.
 */
public class WHGCGeoPacketGetter implements WHDownloadTaskListener, VelveTecClientListener, VelveTecClientDeviceConfigListener {

    public final String TAG = "WHGCGeoPacketGetter";
    private static final String DEFAULT_USER = "0";
    private VelveTecClient client;
    private Activity activity;
    private WHDataRefreshListener dataRefreshListener;
    private String geoPacket;

    WHGCGeoPacketGetter(Activity activity, WHDataRefreshListener dataRefreshListener){
        this.activity = activity;
        this.dataRefreshListener = dataRefreshListener;
        // The client is built once here; if construction fails it stays null and every later doGet
        // reports error 400.
        initClient();
    }

    /**
     * Errors are reported through downloadWithError, never thrown; success arrives later through
     * onGeolocationAvailable.
     */
    public void doGet(String licence, String geoCheckReason, String phoneNumber, String userId){

        if(client!=null){
            try {
                client.setLicense(licence);
            } catch (InvalidLicenseFormatException e) {
                Log.e(TAG, "Error setting VelveTec license: " + e);
                // Return before requesting geolocation, otherwise a client without a valid license
                // would be asked to locate.
                downloadWithError(400);
                return;
            }
            String finalUserId = userId;
            // An empty or missing account id is replaced by "0" so the client always gets a user
            // id.
            if(WHUtility.isEmpty(finalUserId)){
                finalUserId = DEFAULT_USER;
            }
            client.setUserId(finalUserId);
            client.setGeolocationReason(geoCheckReason);
            client.setUserPhoneNumber(phoneNumber);
            try {
                client.requestGeolocation();
                // Returning here skips the trailing error report; the result comes back
                // asynchronously.
                return;
            } catch (Exception e) {
                Log.i(TAG, "Error implementing VelveTecClient: " + e);
            }
        }
        // Reached when the client is null or requestGeolocation threw.
        downloadWithError(400);
    }

    private void initClient(){
        try {
            client = new VelveTecClient(activity);
            // The client's results come back through the listener methods below.
            client.setEventListener(this);
        } catch (DependenciesNotFoundException e) {
            Log.e(TAG, "Error creating VelveTecClient: " + e);
            client = null;
        } catch (PermissionNotGrantedException e) {
            Log.e(TAG, "Error creating VelveTecClient: " + e);
            client = null;
        }
    }

    @Override
    public void doOnPostExecute(int statusCode, String responseText) {
        // Only 200 stores the packet; any other code is forwarded as an error with that code.
        if(statusCode == 200){
            geoPacket = responseText;
            // dataRefreshListener is not null-checked here, unlike the other callbacks.
            dataRefreshListener.dataRefreshDidFinish(TAG);
        } else {
            downloadWithError(statusCode);
        }
    }

    @Override
    public void doOnPreExecute() {
        if(dataRefreshListener!=null){
            dataRefreshListener.dataRefreshStart(TAG);
        }
    }

    @Override
    public void downloadDidFinish(String responseText) {
    }

    @Override
    public void downloadWithError(int errorCode) {
        Log.e(TAG, "downloadWithError: " + errorCode);
        if(dataRefreshListener!=null){
            dataRefreshListener.dataRefreshWithError(errorCode, TAG);
        }
    }

    /**
     * Called when geolocation is successful and returns a geopacket
     * @param geoPacket geolocation data that needs to be send to the
     * validation server
     */
    @Override
    public void onGeolocationAvailable(String geoPacket) {
        // Logs the full packet contents.
        Log.i(TAG, "GeoPacket retrieved: " + geoPacket);
        // Send the GeoPacket to the validation server.
        doOnPostExecute(200, geoPacket);
    }

    /**
     * Called when geolocation failed to complete.
     * Contains both the error object and a message that can be presented
     * back to the user.
     */
    @Override
    public void onGeolocationFailed(Error error, String displayMessage){
        // Every geolocation failure maps to code 100, which the locator treats as retryable.
        downloadWithError(100);
    }

    /**
     * Called when the SDK needs to notify the users that location services are set at a level/mode
     * that is incompatible with VelveTec's needs.
     *
     * @param disabledLocationServices a set of location servicess that aren't properly set for geolocation
     *
     * @return True if the user wants you to open the settings screen to correct the issue, false otherwise.
     */
    @Override
    public boolean onLocationServicesDisabled(Set<IVelveTecClient.LocationServiceType> disabledLocationServices){
        // Always asks for the settings screen to be opened.
        return true;
    }

    public String getGeoPacket() {
        return geoPacket;
    }
}

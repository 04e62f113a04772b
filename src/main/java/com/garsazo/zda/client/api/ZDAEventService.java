package com.garsazo.zda.client.api;

/**
 * Interface that defines the ZDA service layer calls available to a client application.
 * 
 */
public interface ZDAEventService {
    
    /**
     * The version comes back through onVersionResponse on the listener.
     */
    public void getVersion(ZDAEventListener listener);
    
    /**
     * Authenticates a user to the Platform instance running on the device.
     * 
     * @param userId User ID of the authenticating user.
     * @param password User password.
     * @param listener Application object implementing the ZDAEventListener interface that will receive
     * callback events from the Platform instance.
     */
    public void authenticateUser(String userId, String password, ZDAEventListener listener, Object aux);
    
    /**
     * Sends custom data.
     * 
     * @param token Identifying token, usually the same token passed in the original call to
     * authenticateUser.
     * @param custData Array of CustomData objects.
     * @param locationShot CUSTOM_DATA_ONLY, or CUSTOM_DATA_AND_LOCATION to send the custom data
     * along with a location shot.
     * @param listener Application object implementing the ZDAEventListener interface that will receive
     * callback events from the Platform instance.
     */
    public void sendCustomData(String token, CustomDataItem[] custData, int locationShot, ZDAEventListener listener);
    
    /**
     * Requests a location shot.
     * 
     * @param token Identifying token, usually the same token passed in the original call to
     * authenticateUser.
     * @param timeout Timeout.
     * @param accuracy Required accuracy.
     * @param listener Application object implementing the ZDAEventListener interface that will receive
     * callback events from the Platform instance.
     */
    public void requestLocationShot(String token, int timeout, int accuracy, ZDAEventListener listener);
    
    /**
     * Resets the current authentication state in the Platform.
     * 
     * @param listener Application object implementing the ZDAEventListener interface that will receive
     * callback events from the Platform instance.
     */
    public void resetState(ZDAEventListener listener);

    /**
     * Enables/disables background location monitoring in the Platform.
     * 
     * @param token Identifying token, usually the same token passed in the original call to
     * authenticateUser.
     * @param on True to enable tracking.  False to disable tracking.
     * @param listener Application object implementing the ZDAEventListener interface that will receive
     * callback events from the Platform instance.
     */
    public void toggleLocation(String token, boolean on, ZDAEventListener listener);

    /**
     * Adds a location change listener.
     * 
     * @param token Identifying token, usually the same token passed in the original call to
     * authenticateUser.
     */
    public void addLocationUpdateListener(String token, ZDAEventListener listener);

    /**
     * Removes a location change listener.
     * 
     * @param token Identifying token, usually the same token passed in the original call to
     * authenticateUser.
     */
    public void removeLocationUpdateListener(String token, ZDAEventListener listener);
    
    /**
     * Requests a message count update.
     * 
     * @param token Identifying token, usually the same token passed in the original call to
     * authenticateUser.
     * @param listener Application object implementing the ZDAEventListener interface that will receive
     * callback events from the Platform instance.
     */
    public void requestMessageCountUpdate(String token, ZDAEventListener listener);
    
    /**
     * Adds a message count change listener.
     * 
     * @param token Identifying token, usually the same token passed in the original call to
     * authenticateUser.
     * @param listener Application object implementing the ZDAEventListener interface that will receive
     * callback events from the Platform instance.
     */
    public void addMessageCountUpdateListener(String token, ZDAEventListener listener);

    /**
     * Removes a message count change listener.
     * 
     * @param token Identifying token, usually the same token passed in the original call to
     * authenticateUser.
     * @param listener Application object implementing the ZDAEventListener interface that will receive
     * callback events from the Platform instance.
     */
    public void removeMessageCountUpdateListener(String token, ZDAEventListener listener);
    
    /**
     * Identities arrive through onGetIdentitiesResponse on the listener.
     */
    public void getIdentities(String token, ZDAEventListener listener);
    /**
     * The result of setting a value is reported through the listener's callbacks, such as
     * onUpdateIdentityResponse or onError.
     */
    public void setIdentityValue(String token, String desc, String password, ZDAEventListener listener);
    public void removeIdentityValue(String token, String pasw, ZDAEventListener listener);
    
    /**
     * Returns a request ID; the same ID is passed to cancelXmlRequest and comes back in
     * onXmlResponse.
     */
    public int sendXml(String token, String xml, ZDAEventListener listener);
    /**
     * The requestID must be one returned earlier by sendXml for the request to be identified.
     */
    public void cancelXmlRequest(String token, int requestID, ZDAEventListener listener);
    
    public void setDeveloperMode(boolean enabled);
    
    /**
     * Properties are plain string key and value pairs; results come through the listener.
     */
    public void setProperty(String token, String key, String value, ZDAEventListener listener);
    public void getProperty(String token, String key, ZDAEventListener listener);
    
    public void registerForPush();
    /**
     * Receives the registration string once push registration started by registerForPush
     * completes.
     */
    public void onPushRegistered(String registration);
}

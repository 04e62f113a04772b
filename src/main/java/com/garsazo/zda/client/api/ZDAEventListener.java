package com.garsazo.zda.client.api;

/**
 * Interface that defines ZDA-specific event callbacks for the client application.
 * 
 */
public interface ZDAEventListener {
  public void onAuthenticationComplete(String token);
  
  public void onLocationShotResponse(GeoLocation location);
  public void onLocationUpdate(GeoLocation location);
  
  /**
   * Three counts of text messages plus snippets, delivered together in one callback.
   */
  public void onMessageNotify(int popIncoming, int textIncoming, int textUnread,
                                     int textUnreadTextAction, String snippets[]);
  
  public void onGetIdentitiesResponse(Identity[] identities);
  public void onUpdateIdentityResponse(Identity[] identities);
  
  /**
   * The requestID matches the value returned by sendXml, letting a caller tie a response to its
   * request.
   */
  public void onXmlResponse(int requestID, String xml);

  public void onError(int errorCode, String errorMessage);
  /**
   * The eventID identifies which operation completed; the result arrives as a JSON string.
   */
  public void onComplete(int eventID, String jsonResult);
  
  /**
   * Call back with the installed version of the platform.
   * @param version
   *          Version of Platform, passed via service layer
   */
  public void onVersionResponse(String version);
}

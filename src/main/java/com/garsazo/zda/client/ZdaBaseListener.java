/*
 * Gives every ZDAEventListener callback an empty body, so helpers override only the callbacks they
 * use; the helpers' super calls do nothing here.
 */
package com.garsazo.zda.client;

import com.garsazo.zda.client.api.GeoLocation;
import com.garsazo.zda.client.api.Identity;
import com.garsazo.zda.client.api.ZDAEventListener;

public class ZdaBaseListener implements ZDAEventListener {
  @Override
  public void onAuthenticationComplete(String token) {

  }

  @Override
  public void onError(int errorCode, String description) {

  }

  @Override
  public void onVersionResponse(String version) {
  }

  @Override
  public void onLocationShotResponse(GeoLocation geoLocation) {
  }

  @Override
  public void onLocationUpdate(GeoLocation geoLocation) {
  }

  @Override
  public void onGetIdentitiesResponse(Identity[] identities) {
  }

  @Override
  public void onUpdateIdentityResponse(Identity[] identities) {
  }

  @Override
  public void onMessageNotify(int popIncoming, int textIncoming, int textUnread, int textUnreadTextAction, String[] snippets) {
  }

  @Override
  public void onComplete(int eventID, String jsonResult) {
  }

  /**
   * Receives sendXml replies; the attributes and messaging helpers override it to parse them.
   */
  @Override
  public void onXmlResponse(int requestID, String xml) {
  }
}

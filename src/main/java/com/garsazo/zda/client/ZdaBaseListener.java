package com.garsazo.zda.client;

import com.garsazo.zda.client.api.GeoLocation;
import com.garsazo.zda.client.api.Identity;
import com.garsazo.zda.client.api.ZDAEventListener;

/**
 * Empty implementation of every listener callback, so helpers override only what they need.
 */
public class ZdaBaseListener implements ZDAEventListener {
  @Override
  public void onAuthenticationComplete(String s) {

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
  public void onMessageNotify(int i, int i1, int i2, int i3, String[] strings) {
  }

  @Override
  public void onComplete(int i, String s) {
  }

  /**
   * Called for every sendXml reply; subclasses decide what to do from their own state.
   */
  @Override
  public void onXmlResponse(int i, String s) {
  }
}

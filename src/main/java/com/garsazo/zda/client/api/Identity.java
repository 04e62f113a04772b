package com.garsazo.zda.client.api;

/**
 * One identity of the user, as the identity calls return it: its type, a description, its state
 * (ApiConstants.IDENTITY_STATE_*) and its value.
 */
public class Identity {
  public String type = null;
  public String description = null;
  public int state = 0;
  public String value = null;
}

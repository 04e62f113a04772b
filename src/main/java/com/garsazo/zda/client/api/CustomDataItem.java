package com.garsazo.zda.client.api;

/**
 * One key/value pair of custom data sent with a location update.
 */
public class CustomDataItem {
  public String key = null;
  public String value = null;
}

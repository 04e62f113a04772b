/*
 * String keys for ZDA properties, suitable as the property argument of
 * ZdaPropertiesHelper.getProperty and setProperty.
 */
package com.garsazo.zda.client;

abstract public class ZdaPropertyKeys {
  public static final String ZdaPropertyToggleStatus = "locationEnabled";
  public static final String ZdaPropertyGuid = "guid";
  public static final String ZdaPropertyWebInboxUrl = "serverInboxUrl";
  public static final String ZdaPropertyProjectFriendlyName = "projectName";
  public static final String ZdaPropertyShowNotification = "showNotification";
}

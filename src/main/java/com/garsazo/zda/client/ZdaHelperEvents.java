package com.garsazo.zda.client;

/**
 * This abstract class contains events offered by ZDA Helpers
 */
abstract public class ZdaHelperEvents {
  /**
   * Base value to calculate Zda Helper Events on a Handler
   */
  public static final int ZDA_BASE = 1000;

  // Helper initialization events
  /**
   * Zda version has been obtained
   * String obj with version is being passed as handler param
   */
  public static final int ZDA_GOT_VERSION = ZDA_BASE + 1;

  /**
   * Zda token has been obtained
   * String obj with token is being passed as handler param
   */
  public static final int ZDA_GOT_TOKEN = ZDA_BASE + 2;

  /**
   * Zda total initialization has been finished
   * No handler params
   */
  public static final int ZDA_INITIALIZED = ZDA_BASE + 3;

  /**
   * Zda total initialization has been failed
   * No handler params
   */
  public static final int ZDA_INITIALIZATION_FAILED = ZDA_BASE + 4;

  /**
   * Zda has been logged out
   * No handler params
   */
  public static final int ZDA_LOGGED_OUT = ZDA_BASE + 5;

  // ZdaPropertiesHelper events

  /**
   * Zda property value has been received
   * <code>Property</code> obj is being passed as handler param
   */
  public static final int ZDA_PROPERTY_VALUE = ZDA_BASE + 11;

  /**
   * Zda get property has failed
   */
  public static final int ZDA_GET_PROPERTY_ERROR = ZDA_BASE + 12;

  /**
   * Zda set property has failed
   */
  public static final int ZDA_SET_PROPERTY_ERROR = ZDA_BASE + 13;

  // ZdaMessagingHelper events
  
  /**
   * Messages download has completed
   */
  public static final int ZDA_MESSAGE_DOWNLOAD_COMPLETE = ZDA_BASE + 21;

  /**
   * Error occurred while messages download
   */
  public static final int ZDA_MESSAGE_DOWNLOAD_ERROR = ZDA_BASE + 22;

  /**
   * New messages has been downloaded and they are being passed as a param
   * in <code>List<Message></code> object.
   */
  public static final int ZDA_NEW_MESSAGES_DOWNLOADED = ZDA_BASE + 23;

  // ZdaAttributeHelper events

  /**
   * Sending "Add Attributes" request to ZDA service has started
   * No handler params
   */
  public static final int ZDA_ADD_ATTRIBUTES_STARTED = ZDA_BASE + 34;

  /**
   * Result of the "Add Attributes" request to ZDA service received and processed
   * No handler params
   */
  public static final int ZDA_ADD_ATTRIBUTES_COMPLETED = ZDA_BASE + 35;

  /**
   * An error occurred during the "Add Attributes" request to ZDA service
   * No handler params
   */
  public static final int ZDA_ADD_ATTRIBUTES_ERROR = ZDA_BASE + 36;

  /**
   * Sending "Remove Attributes" request to ZDA service has started
   * No handler params
   */
  public static final int ZDA_REMOVE_ATTRIBUTES_STARTED = ZDA_BASE + 37;

  /**
   * Result of the "Remove Attributes" request to ZDA service received and processed
   * No handler params
   */
  public static final int ZDA_REMOVE_ATTRIBUTES_COMPLETED = ZDA_BASE + 38;

  /**
   * An error occurred during the "Remove Attributes" request to ZDA service
   * No handler params
   */
  public static final int ZDA_REMOVE_ATTRIBUTES_ERROR = ZDA_BASE + 39;

  /**
   * Sending "Get Attributes" request to ZDA service has started
   * No handler params
   */
  public static final int ZDA_GET_ATTRIBUTES_STARTED = ZDA_BASE + 31;

  /**
   * Result of the "Get Attributes" request to ZDA service received and processed
   * List<Pair> passed as an object param
   */
  public static final int ZDA_GET_ATTRIBUTES_COMPLETED = ZDA_BASE + 32;

  /**
   * An error occurred during the "Get Attributes" request to ZDA service
   * No handler params
   */
  public static final int ZDA_GET_ATTRIBUTES_ERROR = ZDA_BASE + 33;

  // Location toggle events
  public static final int ZDA_LOCATION_ON = ZDA_BASE + 41;
  public static final int ZDA_LOCATION_OFF = ZDA_BASE + 42;
  public static final int ZDA_LOCATION_TOGGLE_ERROR = ZDA_BASE + 43;

  // Location Shot events
  
  /**
   * Location shot initiated
   */
  public static final int ZDA_LOCATION_SHOT_STARTED = ZDA_BASE + 44;

  /**
   * Location shot complete
   */
  public static final int ZDA_LOCATION_SHOT_COMPLETE = ZDA_BASE + 45;

  /**
   * Location shot failed
   */
  public static final int ZDA_LOCATION_SHOT_FAILED = ZDA_BASE + 46;

  // Location Interactive Receive
  
  /**
   * A location has been received
   */
  public static final int ZDA_LOCATION_RECEIVED = ZDA_BASE + 47;

  /**
   * Key/value pair passed with ZDA_PROPERTY_VALUE.
   */
  public static class Property {
    private String key, value;

    public Property(String key, String value) {
      this.key = key;
      this.value = value;
    }

    /**
     * Only the exact lowercase "true" gives true. A null value throws.
     */
    public boolean getBooleanValue() {
      return value.equals("true");
    }

    public String getKey() {
      return key;
    }

    public String getValue() {
      return value;
    }
  }
}

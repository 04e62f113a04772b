/*
 * Reads and writes single ZDA properties for the current token, giving each call its own
 * PropertyResultListener that holds the key and an action code (2 get, 3 set). An onComplete is
 * accepted only when its status equals that code and the payload starts with the key; the payload
 * is then split at the first '=' and posted as a Property with ZDA_PROPERTY_VALUE. A mismatched
 * status or key, an exception, or onError posts the matching error event with the key.
 */
package com.garsazo.zda.client;

/**
 * This class allows getting and setting properties to/from ZDA Service
 */
public class ZdaPropertiesHelper {
  private static ZdaPropertiesHelper ourInstance = new ZdaPropertiesHelper();

  private ZdaInitializationHelper initHelper = ZdaInitializationHelper.getInstance();

  private ZdaPropertiesHelper() {
  }

  public static ZdaPropertiesHelper getInstance() {
    return ourInstance;
  }

  public void getProperty(String property) throws Exception {
    if (!initHelper.isInitialized()) {
      throw new Exception("ZDA is not initialized yet");
    }
    initHelper.getZdaService().getProperty(initHelper.getToken(), property, new PropertyResultListener(property, 2));
  }

  public void setProperty(String property, String value) throws Exception {
    if (!initHelper.isInitialized()) {
      throw new Exception("ZDA is not initialized yet");
    }
    initHelper.getZdaService().setProperty(initHelper.getToken(), property, value,
        new PropertyResultListener(property, 3));
  }

  /**
   * Stores booleans as "true" or "false", the form Property.getBooleanValue compares against.
   */
  public void setProperty(String property, boolean value) throws Exception {
    setProperty(property, value ? "true" : "false");
  }

  private static class PropertyResultListener extends ZdaBaseListener {
    private String key;
    private int action;

    public PropertyResultListener(String propertyKey, int action) {
      this.key = propertyKey;
      this.action = action;
    }

    private void handleError() {
      // 2 = get property, 3 = set property
      if (action == 2) {
        ZdaEventsManager.getInstance().onEvent(ZdaHelperEvents.ZDA_GET_PROPERTY_ERROR, key);
      } else if (action == 3) {
        ZdaEventsManager.getInstance().onEvent(ZdaHelperEvents.ZDA_SET_PROPERTY_ERROR, key);
      }
    }

    @Override
    public void onComplete(int status, String payload) {
      super.onComplete(status, payload);
      try {
        if (status == action) {
          // A prefix test, so key "guid" also accepts "guidX=1", and the posted key is the text
          // before '='.
          if (payload.startsWith(key)) {
            int separatorPos = payload.indexOf('=');
            // A payload that starts with the key but has no '=' posts nothing at all.
            if (separatorPos != -1) {
              String propertyKey = payload.substring(0, separatorPos);
              // For example, "showNotification=true" gives the value "true", which getBooleanValue
              // reads as true.
              String propertyValue = payload.substring(separatorPos + 1, payload.length());
              ZdaEventsManager.getInstance().onEvent(ZdaHelperEvents.ZDA_PROPERTY_VALUE,
                  new ZdaHelperEvents.Property(propertyKey, propertyValue));
            }
          } else {
            handleError();
          }
        } else {
          handleError();
        }
      } catch (Exception e) {
        handleError();
      }
    }

    @Override
    public void onError(int errorCode, String description) {
      super.onError(errorCode, description);
      handleError();
    }
  };
}

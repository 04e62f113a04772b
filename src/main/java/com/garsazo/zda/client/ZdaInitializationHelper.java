/*
 * Holds the single ZDA session. initializeZda creates the event service, registers for push and
 * asks for the version. onVersionResponse then authenticates with the stored credentials, and
 * onAuthenticationComplete stores the token that the other helpers read. A non-null token means
 * initialized, and the initializing flag blocks a second start while this chain runs. onError ends
 * the chain, and logOut resets the service and drops the token.
 */
package com.garsazo.zda.client;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.garsazo.zda.client.api.ZDAClassFactory;
import com.garsazo.zda.client.api.ZDAEventService;

public class ZdaInitializationHelper extends ZdaBaseListener {
  private static ZdaInitializationHelper ourInstance = new ZdaInitializationHelper();

  /**
   * True only from initializeZda until a token, an error or logOut; version and authentication
   * callbacks arriving while it is false are ignored.
   */
  private boolean initializing = false;

  private Context context;
  private ZDAEventService zdaService;
  private String zdaVersion;
  private String token;

  private String credentialsApi, credentialsPassword;

  private ZdaInitializationHelper() {
  }

  public static ZdaInitializationHelper getInstance() {
    return ourInstance;
  }

  public synchronized Context getContext() {
    return context;
  }

  public synchronized String getToken() {
    return token;
  }

  public synchronized ZDAEventService getZdaService() {
    return zdaService;
  }

  public synchronized String getZdaVersion() {
    return zdaVersion;
  }

  /**
   * Does nothing while a session exists or a start is under way. Passing an Activity lets
   * authenticateUser check permissions.
   */
  public synchronized void initializeZda (Context context, String credentialsApi, String credentialsPassword) {
    if (!isInitialized() && !initializing) {
      this.context = context;
      this.credentialsApi = credentialsApi;
      this.credentialsPassword = credentialsPassword;
      initializing = true;

      zdaService = ZDAClassFactory.getEventService(context);
      zdaService.registerForPush();
      zdaService.getVersion(this);
    }
  }

  public synchronized boolean isInitialized() {
    return token != null;
  }

  /**
   * Clears the token so isInitialized turns false and the other helpers refuse new requests.
   */
  public synchronized void logOut() {
    if (zdaService != null) {
      zdaService.resetState(null);
    }
    token = null;
    initializing = false;
    ZdaEventsManager.getInstance().onEvent(ZdaHelperEvents.ZDA_LOGGED_OUT);
  }

  @Override
  public synchronized void onAuthenticationComplete(String token) {
    super.onAuthenticationComplete(token);

    if (initializing) {
      this.token = token;
      ZdaEventsManager.getInstance().onEvent(ZdaHelperEvents.ZDA_GOT_TOKEN, this.token);
      initializing = false;
      ZdaEventsManager.getInstance().onEvent(ZdaHelperEvents.ZDA_INITIALIZED);
    }
  }

  /**
   * Any error callback ends initialization and posts ZDA_INITIALIZATION_FAILED; an existing token
   * is kept.
   */
  @Override
  public synchronized void onError(int errorCode, String description) {
    super.onError(errorCode, description);
    initializing = false;
    ZdaEventsManager.getInstance().onEvent(ZdaHelperEvents.ZDA_INITIALIZATION_FAILED);
  }

  @Override
  public synchronized void onVersionResponse(String version) {
    super.onVersionResponse(version);

    if (initializing) {
      zdaVersion = version;
      ZdaEventsManager.getInstance().onEvent(ZdaHelperEvents.ZDA_GOT_VERSION, zdaVersion);
      Activity activity = null;
      if (context != null && context instanceof Activity) {
        activity = (Activity) context;
      }
      if (activity == null) {
        Log.w("ZDA", "ZdaInitializationHelper: the context is not an Activity. Permissions will not be checked. See authenticateUser.");
      }
      zdaService.authenticateUser(credentialsApi, credentialsPassword, this,activity);
    }
  }

  public synchronized void setContext(Context context) {
    this.context = context;
  }
}

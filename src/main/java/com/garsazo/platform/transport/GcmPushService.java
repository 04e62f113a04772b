/*
 * Registers the app with Google Cloud Messaging through the REGISTER intent and passes incoming
 * push messages to a single listener. register skips the request when a registration id is stored
 * for the current app version code. Otherwise it sets the REGISTER_CALLED preference and starts
 * the registration service. The reply reaches handleRegistrationResult, which stores the id with
 * the version code and tells the task broker, or on error schedules a retry whose delay doubles
 * each time. All state lives in a process-wide singleton and the ZDASettings preferences.
 */
package com.garsazo.platform.transport;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;

import java.util.List;

import com.garsazo.platform.debug.DebugLog;
import com.garsazo.platform.util.AppPermissions;
import com.garsazo.zda.agent.ZdaAgent;

public class GcmPushService implements PushProvider {

   /**
    * Created lazily by getInstance; the private constructor also assigns it.
    */
   private static GcmPushService instance = null;

   private PushMessageListener listener = null;

   /**
    * Delay before the next registration retry. It starts at 10 s, doubles after each scheduled
    * retry and is not reset after a success.
    */
   private int retryDelayMillis = 10000;

   private GcmPushService() {
      GcmPushService.instance = this;
   }

   public static synchronized GcmPushService getInstance() {
      if (instance == null) {
         instance = new GcmPushService();
      }
      return instance;
   }

   private void setRetryDelay(int millis) {
      this.retryDelayMillis = millis;
   }

   /**
    * Returns null on API 21 or later when no com.google.android.gms service handles the action,
    * since service intents without an explicit component cannot be started there.
    */
   private static Intent buildRegisterIntent(Context context)
   {
      Intent registrationIntent = new Intent("com.google.android.c2dm.intent.REGISTER");
      if (Build.VERSION.SDK_INT >= 21) {
         // From API 21 on, the intent is addressed explicitly to the com.google.android.gms service.
         PackageManager packageManager = context.getPackageManager();
         List<ResolveInfo> services = packageManager.queryIntentServices(registrationIntent, 0);
         if (services != null) {
            // The first matching gms service wins; other packages answering the same action are
            // skipped.
            for (ResolveInfo service : services) {
               if (service.serviceInfo != null && service.serviceInfo.packageName != null
                     && service.serviceInfo.packageName.equals("com.google.android.gms") && service.serviceInfo.name != null) {
                  DebugLog.logVerbose("GCM register intent handler set to " + service.serviceInfo.packageName + "/" + service.serviceInfo.name);
                  registrationIntent.setComponent(new ComponentName(service.serviceInfo.packageName, service.serviceInfo.name));
                  return registrationIntent;
               }
            }
         }
         return null;
      }

      return registrationIntent;
   }

   private int getRetryDelay() {
      return retryDelayMillis;
   }

   private synchronized PushMessageListener getListener() {
      return this.listener;
   }

   /**
    * Example: the first failure schedules a one-shot after 10 s and sets the delay to 20000 ms, so
    * later retries wait 20 s, then 40 s. The scheduler takes whole seconds, hence the division by
    * 1000.
    */
   public synchronized void scheduleRetry(Context context) {
      int delayMillis = getRetryDelay();
      DebugLog.logVerbose("Retrying GCM registration in " + (delayMillis / 1000) + " seconds");

      ZdaAgent.getInstance().getEventScheduler().scheduleDevicePushRegistrationOneShot(delayMillis / 1000);

      // back off exponentially
      setRetryDelay(delayMillis * 2);
   }

   public void handleRegistrationResult(Context context, Intent intent) {
      // Only handle results once register() has been called
      if (context.getSharedPreferences("ZDASettings", Context.MODE_PRIVATE).getBoolean("REGISTER_CALLED", false)) {
         // now get the registration ID out of the intent
         String registrationId = intent.getStringExtra("registration_id");
         String error = intent.getStringExtra("error");

         // An error takes precedence over an unregistration notice or a registration id in the
         // same intent.
         if (error != null) {
            DebugLog.logWarn("Failed to register for GCM - " + error);
            scheduleRetry(context);
         }
         else if (intent.getStringExtra("unregistered") != null) {
            DebugLog.logVerbose("GCM unregistration successful");
         }
         else if (registrationId != null) {
            DebugLog.logVerbose("Got GCM registration ID - " + registrationId);
            DebugLog.logVerbose("GCM registration successful");
            // The id is stored before the task broker is called, so getRegistrationId already
            // returns the new id at that point.
            storeRegistrationId(registrationId);
            ZdaAgent.getInstance().getTaskBroker().registerForPush(true);
         }
      }
   }

   public void handleMessage(Intent intent) {
      String fromId = intent.getExtras().getString("from");
      // Messages from any other sender id are dropped without logging.
      if (fromId != null && fromId.equals("YOUR_GCM_SENDER_ID")) {
         DebugLog.logVerbose("GCM message received");
         String message = intent.getExtras().getString("message");
         DebugLog.logVerbose("GCM message payload = " + message);
         // The listener is read under the lock but called outside it, so onMessage can run while
         // setListener or unsetListener replaces it.
         PushMessageListener l = getListener();
         if (l != null) {
            l.onMessage(message);
         }
      }
   }

   @Override
   public synchronized void setListener(PushMessageListener listener) {
      this.listener = listener;
   }

   @Override
   public synchronized void storeRegistrationId(String registrationId) {
      try {
         Context context = AppPermissions.getContext();
         PackageManager manager = context.getPackageManager();
         PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
         // The version code is stored with the id so that register requests a fresh id after the
         // app version changes.
         int version = info.versionCode;
         SharedPreferences.Editor editor = context.getSharedPreferences("ZDASettings", Context.MODE_PRIVATE).edit();
         editor.putString("GCM_REG_ID", registrationId);
         editor.putInt("GCM_REG_APP_VERSION", version);
         editor.commit();
      }
      catch (Exception ex) {
         DebugLog.logException("Exception storing GCM push ID - " + ex.getMessage());
      }
   }

   /**
    * Fixed values reported through PushManager: at most 6 retries, with a backoff factor of 2.
    */
   @Override
   public int getMaxRetries() {
      return 6;
   }

   @Override
   public int getBackoffFactor() {
      return 2;
   }

   @Override
   public synchronized void register() {
      // A missing id, a missing or different version code, or any exception while checking all
      // count as not registered, so the request is sent.
      boolean saved = true;
      try {
         Context context = AppPermissions.getContext();
         SharedPreferences prefs = context.getSharedPreferences("ZDASettings", Context.MODE_PRIVATE);
         String existingRegId = prefs.getString("GCM_REG_ID", null);
         int existingAppVersion = prefs.getInt("GCM_REG_APP_VERSION", -1);
         if (existingRegId == null || existingAppVersion != context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode) {
            saved = false;
         }
      } catch (Exception e) {
         saved = false;
      }
      if (!saved) {
         Context context = AppPermissions.getContext();
         try {
            // The flag is written before the request so that handleRegistrationResult accepts the
            // asynchronous reply.
            context.getSharedPreferences("ZDASettings", Context.MODE_PRIVATE).edit().putBoolean("REGISTER_CALLED",true).commit();
            DebugLog.logVerbose("Registering for GCM");
            Intent registrationIntent = buildRegisterIntent(context);
            if (registrationIntent != null) {
               // The app extra carries a PendingIntent that identifies the calling package to the
               // registration service; API 23 and later need FLAG_IMMUTABLE.
               registrationIntent.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(),
                     Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0));
               registrationIntent.putExtra("sender", "YOUR_GCM_SENDER_ID");
               context.startService(registrationIntent);
            }
            else {
               DebugLog.logWarn("Unable to register for GCM");
            }
         }
         catch (Exception ex) {
            DebugLog.logException("Exception registering for GCM - " + ex.getMessage());
         }
      }
      else {
         DebugLog.logVerbose("Already registered for GCM");
      }
   }

   @Override
   public synchronized void unsetListener() {
      this.listener = null;
   }

   @Override
   public synchronized String getRegistrationId() {
      try {
         Context context = AppPermissions.getContext();
         SharedPreferences prefs = context.getSharedPreferences("ZDASettings", Context.MODE_PRIVATE);
         String regId = prefs.getString("GCM_REG_ID", null);
         return regId;
      }
      catch (Exception ex) {
         DebugLog.logException("Exception reading GCM push ID - " + ex.getMessage());
         return null;
      }
   }

}

/*
 * Static facade that forwards every push call to the PushProvider supplied by PlatformHolder. The
 * provider is fetched once, when the class is initialized, so PlatformHolder must have it ready
 * before any PushManager method is used.
 */
package com.garsazo.platform.transport;

import com.garsazo.platform.PlatformHolder;

public class PushManager {
   private static PushProvider provider = PlatformHolder.getInstance().getPushProvider();

   public static int getMaxRetries() {
      return provider.getMaxRetries();
   }

   public static void setListener(PushMessageListener pml) {
      provider.setListener(pml);
   }

   public static void storeRegistrationId(String id) {
      provider.storeRegistrationId(id);
   }

   public static int getBackoffFactor() {
      return provider.getBackoffFactor();
   }

   public static void register() {
      provider.register();
   }

   public static void unsetListener() {
      provider.unsetListener();
   }

   public static String getRegistrationId() {
      return provider.getRegistrationId();
   }
}

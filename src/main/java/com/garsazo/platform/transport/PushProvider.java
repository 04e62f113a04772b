/*
 * Platform push service contract: registration, the stored registration id, retry limits and a
 * single message listener.
 */
package com.garsazo.platform.transport;

public interface PushProvider {

   public void setListener(PushMessageListener listener);

   public void storeRegistrationId(String registrationId);

   public int getMaxRetries();

   public int getBackoffFactor();

   public void register();

   public void unsetListener();

   public String getRegistrationId();

}

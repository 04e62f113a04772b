/*
 * Receives the payload string of each push message the provider accepts.
 */
package com.garsazo.platform.transport;

public interface PushMessageListener {

   public void onMessage(String message);

}

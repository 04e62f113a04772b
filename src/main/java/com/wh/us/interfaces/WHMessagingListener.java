/*
 * Receives a message with its topic; the method may throw any exception to its caller.
 */
package com.wh.us.interfaces;

public interface WHMessagingListener {

    void messageArrived(String topic, String message) throws Exception;

}

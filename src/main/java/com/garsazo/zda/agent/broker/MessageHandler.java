package com.garsazo.zda.agent.broker;

/**
 * Interface to be implemented by those wishing to receive messages.
 */
public interface MessageHandler
{
	/**
	 * Receive a message and process it.
	 * 
	 * @param message	The message to process.
	 * @return			True if the message was processed, false otherwise.
	 */
	boolean handleMessage(
	                      String message
	                      );
	
}

/*
 * Contract for new-message and custom-message notifications, which BroadcastNotifier sends as
 * package-restricted broadcasts.
 */
package com.garsazo.zda.agent;

/*
 * Interface definition for notifiers
 */

public interface Notifier 
{
	/**
	 * BroadcastNotifier receives these parameters by position under other names: count becomes
	 * totalCount and msgs_to_notify becomes count.
	 */
	public void sendNewMessages(String clientId, int count, int new_count, int ack_count, int msgs_to_notify, String[] messageIds, String latestMessageId, String firstSubject);
	public void sendCustomMessage(String msg);
}

package com.garsazo.zda.client;

/**
 * 
 * An implementation of WebInboxEventListener will be notified by a WebInboxFragment about inbox events.
 * 
 *
 */
public interface WebInboxEventListener {
	/**
	 * The fragment calls inboxLoaded or inboxFailedToLoad at most once, for the first real page
	 * load. inboxFailedToLoad is also called on any initialization error, so it can be called
	 * again after that.
	 */
	public void inboxLoaded(); ///< called when initial inbox content successfully loads
	public void inboxFailedToLoad(); ///< called when the inbox content was not loaded
	/**
	 * The counts come from page script after each successful page load under the inbox URL.
	 */
	public void messageCountsUpdated(int totalMessages, int unreadMessages); ///< called when the message counts are updated
}

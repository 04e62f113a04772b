/*
 * Implements Notifier by building an Android broadcast Intent for each notification and sending it
 * with the Context from AppPermissions. Each Intent is limited by setPackage to this application's
 * own package. Both methods catch and log any exception, so a failed broadcast is never rethrown
 * to the caller.
 */
package com.garsazo.zda.agent;

import android.content.Context;
import android.content.Intent;

import com.garsazo.platform.debug.DebugLog;
import com.garsazo.platform.util.AppPermissions;

/*
 * Sends message notifications as broadcasts to this application's package
 */

public class BroadcastNotifier implements Notifier
{
	@Override
	public void sendCustomMessage(String msg)
	{
		// A null message is logged as a warning and no broadcast is sent.
		if (msg == null)
		{
			DebugLog.logWarn("Can't send custom notification because msg is null");
			return;
		}
		try
		{
	        Intent i = new Intent("com.garsazo.zda.CUSTOM_MESSAGE");
	        if (msg != null)
	        	i.putExtra("message", msg);
	
    	    Context context = AppPermissions.getContext();
			// Restricting the Intent to the app's package name keeps receivers in other packages
			// from getting it.
			i.setPackage(context.getPackageName());
    	    context.sendBroadcast(i);
        }
        catch (Exception e)
        {
        	DebugLog.logException("Exception sending custom message notification - " + e.getMessage());
        }
	}
	
	@Override
	public void sendNewMessages(String clientId, int totalCount, int new_count, int ack_count, int count, String[] messageIds, String latestMessageId, String firstSubject)
    {
		try
		{
	        Intent i = new Intent("com.garsazo.zda.NEW_MESSAGES_AVAILABLE");
	        
	        i.putExtra("client_id", clientId);
	        // The count parameter is written twice, under message_count and newCount, while
	        // unreadCount carries new_count.
	        i.putExtra("message_count", count);   // count of messages to notify about
	        
	        // additional attributes
	        i.putExtra("totalCount", totalCount);
	        i.putExtra("unreadCount", new_count);
	        i.putExtra("newCount", count);    // count of messages not yet notified about
	        i.putExtra("unacknowledgedCount", ack_count);
	        
	        // The ids are joined with commas, so {"a1","b2"} becomes "a1,b2"; a null or empty
	        // array leaves out the guids extra entirely.
	        if (messageIds != null && messageIds.length > 0)
	        {
	        	StringBuffer ids = new StringBuffer();
	        	for (int j=0; j<messageIds.length; j++)
	        	{
	        		// A comma is added only before the second and later ids, so there is no
	        		// leading or trailing separator.
	        		if (ids.length() > 0)
	        			ids.append(',');
	        		ids.append(messageIds[j]);
	        	}
	        	i.putExtra("guids", ids.toString());
	        }
	        
	        // The guid and subject extras are added only when non-null, so receivers must handle
	        // their absence.
	        if (latestMessageId != null)
	        	i.putExtra("guid", latestMessageId);
	        if (firstSubject != null)
	        	i.putExtra("subject", firstSubject);

    	    Context context = AppPermissions.getContext();
			i.setPackage(context.getPackageName());
    	    context.sendBroadcast(i);
		}
		catch (Exception e)
		{
			DebugLog.logException("Exception sending new message notification - " + e.getMessage());
		}
    }

}

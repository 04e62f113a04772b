package com.garsazo.zda.agent.broker;

import com.garsazo.common.util.EventReporter;
import com.garsazo.common.util.StringUtils;
import com.garsazo.platform.debug.DebugLog;
import com.garsazo.zda.agent.AgentErrorUtil;
import com.garsazo.zda.agent.ZdaAgent;
import com.garsazo.zda.client.api.ApiConstants;
import com.garsazo.zda.client.api.ZDAEventListener;
import com.garsazo.zda.ml.DecodeException;
import com.garsazo.zda.ml.MlCodec;
import com.garsazo.zda.ml.data.MlMessage;
import com.garsazo.zda.ml.data.request.ClientRequest;
import com.garsazo.zda.ml.data.request.MessageCount;
import com.garsazo.zda.ml.data.response.CountsResponse;
import com.garsazo.zda.ml.data.response.DeviceConfig;
import com.garsazo.zda.ml.types.value.StringType;
import com.garsazo.zda.ml.types.value.StringValue;

import java.io.IOException;

/**
 * Task to check with the server for new messages.
 */
public class CheckForMessagesTask extends BaseBrokerTask 
{
	// Used to retain the account details of the request
	private String accountName = null;
	private String accountKey = null;
	private ZDAEventListener listener2 = null;

	/**
	 * Constructor.
	 */
	public CheckForMessagesTask()
	{
		// 6 is both the transaction id and the response type checked in parseMessageCountResponse.
		super(6);
		
	}
	
	public CheckForMessagesTask(ZDAEventListener listener)
	{
		super(6);		
		listener2 = listener;
	}
	
	/**
	 * Constructor.
	 */
	public CheckForMessagesTask(
								String accountName,
								String accountKey
								)
	{
		super(6);
		this.accountName = accountName;
		this.accountKey = accountKey;
	}
	
	
	/**
	 * Decode the message.
	 * @param response		The server response.
	 * @return				True if the response was successful, false otherwise.
	 */
	private boolean decodeResponse(
	                               byte[] response
	                               ) throws CredentialsExpiredException, DecodeException, IOException
	{
		// Returns true whenever the message decodes, even when the count response failed or was
		// absent.
		boolean result = false;
		
		MlMessage msg = MlCodec.decode(response);
		if (msg != null)
		{
			DebugLog.logVerbose("CheckForMessagesTask: ML decoded successfully");
			DebugLog.logVerbose(msg.toString());
			
			result = true;
			
			DeviceConfig dc = (DeviceConfig) msg.getEntryValue(msg.response);
			if (dc != null)
			{
				if (parseMessageCountResponse(dc))
				{
					DebugLog.logVerbose("CheckForMessagesTask: Successfully handled message count response");
				}
				else
				{
					DebugLog.logWarn("CheckForMessagesTask: Error handling message count response");
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Build the ML request for the messages available request.
	 * 
	 * @return	The messages available ML message.
	 */
	private byte[] buildMessageCountRequest() throws Exception
	{
		MlMessage msg = buildRequest();
		
		ClientRequest clientRequest = (ClientRequest)msg.request.getValue();
		
		
		addTimestamp(clientRequest);

		DebugLog.logVerbose("CheckForMessagesTask: ML request - " + msg.toString());
				
		return MlCodec.encode(msg);
	}
	
	
	public void addTimestamp(ClientRequest request)
	{
		MessageCount countRequest = (MessageCount)request.messageCount.getValue();
		try
		{
			// A missing or non-numeric stored timestamp leaves the request without one; a parse
			// failure is only logged.
			String timeStr = ZdaAgent.getInstance().getPropertyStore().getValue("messageCountTimestamp");
			if (StringUtils.isEmpty( timeStr) == false)
			{
				countRequest.timestamp.setValue(Long.parseLong( timeStr));
			}
		}
		catch (Exception e)
		{
			// Failed to get timestamp, not a problem.
			DebugLog.logWarn("Exception adding timestamp to message count request - " + e.getMessage());
		}
	}
	
	/**
	 * Parse the DeviceConfig message received from the server.
	 * 
	 * @param msg
	 */
	public boolean parseMessageCountResponse(DeviceConfig msg)
	        throws BaseBrokerTask.CredentialsExpiredException
	{
	    // Walk the DeviceConfig message to extract the data
	    
	    // GenericResponse
	    
	    boolean success = parseResponseResult(msg, 6, null);
	    if (success)
	    {
	        CountsResponse counts = (CountsResponse) msg.getEntryValue(msg.messageCount);
	        if (counts != null)
	        {
	            
	            // The server timestamp is stored for the next request's addTimestamp; a missing
	            // value stores 0.
	            long timestamp = counts.timestamp.getUint64Or( 0);
	            
	            ZdaAgent.getInstance().getPropertyStore().setLong("messageCountTimestamp", timestamp);
	            	           
	            int newCount = counts.newCount.getIntOr2( 0);
	            int totalCount = counts.totalCount.getIntOr2( 0);
                int unreadCount = counts.unreadCount.getIntOr2( 0);
                int unacknowledgedCount = counts.unacknowledgedCount.getIntOr2( 0);
	            
	            DebugLog.logVerbose("CheckForMessagesTask: New=" + newCount + ", total=" + totalCount + ", unread=" + unreadCount + ", unacknowledged=" + unacknowledgedCount);
	            
	            // Report it
	            new EventReporter(EventReporter.EventType.MSG_COUNTS_UPDATED).logStart(
	                    Integer.toString(newCount) + "," +
	                    Integer.toString(totalCount) + "," +
	                    Integer.toString(unreadCount) + "," +
	                    Integer.toString(unacknowledgedCount));
	            	            
	            // New GUIDs
	            String newGUIDs[] = null;
	            StringType ids = (StringType) counts.getEntryValue(counts.newGuids);
	            if (ids != null && ids.elementCount()>0)
	            {
	                int idIndex = 0;
	                // Sized from ids.size(), so the loop relies on the iterator yielding no more
	                // elements than size() reports. newGUIDs stays null when there are none.
	                newGUIDs = new String[ids.elementCount()];
                    
	                ids.resetIterator();
                    StringValue idValue = (StringValue) ids.nextElement();
                    while (idValue != null)
                    {
                        newGUIDs[idIndex++] = idValue.value;
                        idValue = (StringValue) ids.nextElement();
                    }
	            }
	            
	            
                // Listener failures are caught and logged so they do not change the returned
                // success.
                try
                {
                    if (listener2 != null)
                    {
                        listener2.onMessageNotify( totalCount,  unreadCount,  unacknowledgedCount,  newCount, newGUIDs);
                    }
                    
                    ZdaAgent m = ZdaAgent.getInstance();
                    
                    // Tell the world
                    m.getLocationClient().dispatchMessageCount(m.getCredentials().getApiKey(), totalCount, unreadCount, unacknowledgedCount, newCount, newGUIDs, accountName, accountKey);
                }
                catch (Exception e)
                {   
                    DebugLog.logException("CheckForMessagesTask: Exception sending message notify - " + e.getMessage());
                }
	            
	        }
	    }
	    
	    return success;
	}
    @Override
	public void execute() {
		DebugLog.logVerbose("CheckForMessagesTask: execute() called");
		boolean success = true;
		
		// With no listener of any kind, no request is sent, yet success stays true and the
		// callback still fires.
		if(listener2==null && !ZdaAgent.getInstance().getLocationClient().hasMessageTarget())
		{
		    DebugLog.logVerbose("No message listeners, not bothering to send message count request.");
		}
		else
		{
            try
            {
                refreshSettings();
                
                if (enabled)
                {                
                    // Build the request and send it
                    byte[] response = transactBytes(buildMessageCountRequest());
                    if (response != null)
                    {
                        // Decode the ML received
                        success = decodeResponse(response);
                    }
                    else
                    {
                        success = false;
                        AgentErrorUtil.reportError(listener2, ApiConstants.ERROR_COMMUNICATION_FAILURE);
                    }
                }
                else
                {
                    success = false;
                    AgentErrorUtil.reportError(listener2, ApiConstants.ERROR_COMMUNICATION_FAILURE);
                }
            }
            catch(CredentialsExpiredException ex)
            {
                success = false;
                AgentErrorUtil.sendError(listener2, ex.getErrorCode(), ex.getMessage());
            }
            catch (Exception e)
            {
                success = false;
                DebugLog.logException("CheckForMessagesTask: exception - " + e.getMessage());
                AgentErrorUtil.sendError(listener2, ApiConstants.ERROR_GENERAL_FAILURE, e.getMessage());
            }
        }
		
		// Notify the registered listener, if any.
		notifyListener(
						success,
						null);
		
		DebugLog.logVerbose("CheckForMessagesTask: execute() completed");
	}
}

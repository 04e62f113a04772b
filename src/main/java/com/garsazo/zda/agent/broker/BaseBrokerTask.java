package com.garsazo.zda.agent.broker;

import com.garsazo.common.util.EventReporter;
import com.garsazo.platform.PlatformHolder;
import com.garsazo.platform.debug.DebugLog;
import com.garsazo.platform.device.DeviceInfo;
import com.garsazo.platform.transport.HttpClient;
import com.garsazo.zda.agent.Credentials;
import com.garsazo.zda.agent.ZdaAgent;
import com.garsazo.zda.ml.data.MlMessage;
import com.garsazo.zda.ml.data.request.ClientRequest;
import com.garsazo.zda.ml.data.response.DeviceConfig;
import com.garsazo.zda.ml.data.response.DeviceIdentity;
import com.garsazo.zda.ml.data.response.ResultStatusType;
import com.garsazo.zda.ml.data.response.ResultStatus;
import com.garsazo.zda.ml.enums.ResultTypeEnum;
import com.garsazo.zda.ml.types.value.BooleanField;
import com.garsazo.zda.ml.types.value.StringValue;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Base class which all broker tasks should derive from.
 */
public abstract class BaseBrokerTask implements BrokerTask 
{
	/**
	 * Thrown by parseResponseResult after the token has been cleared and status set to FAILED;
	 * callers report getErrorCode() and getMessage() to their listener.
	 */
	protected class CredentialsExpiredException extends Exception
	{
		public int getErrorCode()
		{
			return 1;
		}

		@Override
		public String getMessage()
		{
			return "Credentials have expired";
		}
	}

	protected BrokerCallback listener = null;
	protected int listenerId = 0;
	protected HttpClient transport = null;
	protected TaskResult status = TaskResult.NOT_ATTEMPTED;
	protected int transactionId = -1;		// Task being performed
	protected int dataLength = -1;
	protected EventReporter transactionLog = null;
	
	protected boolean enabled = true;
	protected String serverUrl = null;
	protected int timeout = 1;
	
	
	/**
	 * The transport is taken from the platform once per task; the id is written into the
	 * transaction log on finish.
	 */
	public BaseBrokerTask(
							int id
							)
	{
		transport = PlatformHolder.getInstance().createHttpClient();
		transactionId = id;
	}
	
	
	/**
	 * This method will alter the server URL so that the client ID is part of the hostname rather than a request value.
	 * 
	 * @param theUrl
	 * @param prefix
	 * @return
	 */
	private static String prefixHost(String theUrl, String prefix)
	{
		if (theUrl != null && prefix != null)
		{
			String n = theUrl.replaceFirst("://", "://"+prefix+"-");
			
			if (n != null && n.length() > 0)
			{
				theUrl = n;
			}
		}
		
		return theUrl;
	}
	
	/**
	 * Open the data stream on an already connected transport.
	 * @return Inputstream, or null if the data stream could not be openred.
	 */
	protected InputStream openStream(InputStream source)
	{		
		return openStreamIfAllowed(source, false);
	}
	
	/**
	 * Open a data stream if allowed to.
	 * 
	 * @param source	Input stream to read.
	 * @param force		Force opening, even if we are disabled.
	 * @return
	 */
	protected InputStream openStreamIfAllowed(InputStream source, boolean force)
	{
		InputStream result = null;
		
		// If we don't have data connection then fail 
		if (DeviceInfo.isDataConnected())
		{
			if(force || ZdaAgent.getInstance().getTaskBroker().isHttpEnabled())
			{
				transactionLog = new EventReporter(EventReporter.EventType.HTTP_TRANSACTION);
				transactionLog.logBegin(null);
				
				result = transport.post(serverUrl, source, true, timeout);
				
				if (result != null)
				{
					status = TaskResult.SUCCEEDED;
				}
				else
				{
					status = TaskResult.FAILED;
				}
			}
		}
		else
		{
			DebugLog.logVerbose("No data connection");
		}
		
		return result;
	}
	

	/**
	 * Update member variables from the configuration manager/platform interfaces.
	 */	
	protected void refreshSettings()
	{
		updateSettings(true);
	}
	
	@Override
	public void setCallback(
							com.garsazo.zda.agent.broker.BrokerCallback listener,
							int id
							)
	{
		this.listener = listener;
		this.listenerId = id;	
	}
	
	
	/**
	 * Reads the roaming or non-roaming setting into timeout; a timeout of zero or less disables
	 * the task. serverUrl is loaded only when it is still null, so it keeps any earlier value, and
	 * with allowHostPrefix the client ID prefix is applied again on every call.
	 */
	protected void updateSettings(boolean allowHostPrefix)
	{
		boolean isRoaming = DeviceInfo.isRoaming();
		
		// The timeout setting depends on whether the device is roaming
		if (isRoaming)
		{	
			timeout = ZdaAgent.getInstance().getConfigManager().getIntSetting(1007);	
		}
		else
		{
			timeout = ZdaAgent.getInstance().getConfigManager().getIntSetting(1008);	
		}	
		
		if (timeout > 0)
		{
			enabled = true;
		}
		else
		{
			enabled = false;
		}

		if (enabled)
		{
			if (serverUrl == null)
			{
				serverUrl = ZdaAgent.getInstance().getPropertyStore().getValue("serverUrl");
			}
			
			if (serverUrl != null)
			{
				if (allowHostPrefix)
				{
					Credentials creds = ZdaAgent.getInstance().getCredentials();
					if (creds != null)
					{
						// Each call adds another prefix to the already prefixed URL, because
						// serverUrl is kept between calls.
						serverUrl = prefixHost(serverUrl, creds.getClientId());
					}
				}
			}
			
			if (serverUrl == null)
			{
				enabled = false;
			}
		}
	}
	
	
	
	
	
	/**
	 * Notify the registered listener (if any) that this request has completed.
	 * @param result
	 */
	protected void notifyListener(
									boolean result,
									Object object
									)
	{
		if (listener != null)
		{
			listener.onResult(result, listenerId, object);
		}
	}

	/**
	 * Parse a generic response message to check that our request succeeded.
	 * 
	 * @param response		The device configuration message containing the generic response submessage.
	 * @param typeToFind	The response type in the message that we are looking for.
	 * @param reason		String buffer where the result reason can be returned.
	 * @return				True if the match is found and it was successful, false for anything else.
	 */
	protected boolean parseResponseResult(
	                                       DeviceConfig response,
	                                       int typeToFind,
	                                       StringBuffer reason
	                                       ) throws BaseBrokerTask.CredentialsExpiredException
	{
	    boolean result = false;
	    
	    ResultStatusType genericResponse = (ResultStatusType) response.getEntryValue(response.generic);
	    if(genericResponse != null)
	    {
	        genericResponse.resetIterator();
	        ResultStatus genericResponseResult = (ResultStatus)genericResponse.nextElement();
	        while(genericResponseResult != null)
	        {
	            ResultTypeEnum type = (ResultTypeEnum) genericResponseResult.getEntryValue(genericResponseResult.type);
	            if(type != null && type.value == typeToFind)
	            {
	                DebugLog.logVerbose("GenericResponse: Found response type: " + type.value);
	                
	                BooleanField resultFlag = (BooleanField) genericResponseResult.getEntryValue(genericResponseResult.result);
	                if(resultFlag != null)
	                {
	                    DebugLog.logVerbose("GenericResponse: Result=" + resultFlag.value);
	                    result = resultFlag.value;
	                }
	                
	                StringValue resultReason = (StringValue) genericResponseResult.getEntryValue(genericResponseResult.reason);
	                if(resultReason != null)
	                {
	                    DebugLog.logVerbose("GenericResponse: Reason=" + resultReason.value);							
	                    if(reason != null)
	                    {
	                        reason.append(resultReason.value);
	                    }
	                }
	            }
	            // While parsing we might have received a 'credentials expired' notification in the device identity message.
	            // If this is the case then we need to fail the transaction and clear our token.
	            
	            genericResponseResult = (ResultStatus)genericResponse.nextElement();
	        }
	    }	
        // Responses of type 3 are not checked for expired credentials
        if(typeToFind != 3)
        {
            DeviceIdentity credentials = (DeviceIdentity) response.getEntryValue(response.credentials);
            if(credentials != null)
            {
                if (!credentials.valid.getBooleanOr(false))
                {
                    // Credentials have expired
                    DebugLog.logWarn("The credentials have expired, failing transaction.");
                    
                    new EventReporter(EventReporter.EventType.CREDENTIALS_EXPIRED).logStart(null);
                                        
                    status = TaskResult.FAILED;
                    
                    // The token is cleared before the exception is thrown, so later requests go
                    // without it.
                    ZdaAgent.getInstance().getCredentials().clearToken();
                    
                    
                    throw new CredentialsExpiredException();
                }
            }
        }
	    
	    return result;
	}

	/**
	 * Perform a transaction on an already connected transport, writing the 
	 * buffer to the output stream and returning the response data in a buffer.
	 * 
	 * @param buffer	Byte buffer to write.
	 * @return			The response message, or null if it could not be read.
	 */
	protected byte[] transactBytes(byte[] buffer)
	{			
		return transactBytesIfAllowed(buffer, false);
	}
	
	
	
	/**
	 * Posts buffer and reads the whole response. finishTransaction always runs, even when nothing
	 * was opened, so the transport is disconnected on every path. Returns null when the stream was
	 * not opened or on IOException.
	 */
	protected byte[] transactBytesIfAllowed(byte[] buffer,
			boolean testConnection)
	{
		byte[] result = null;

		try
		{
			// buffer must not be null: a NullPointerException here is not an IOException and is
			// not caught, although finishTransaction still runs.
			dataLength = buffer.length;
			InputStream outputStream = new ByteArrayInputStream(buffer);

			InputStream transport = openStreamIfAllowed(outputStream,
					testConnection);

			if (transport != null)
			{
				ByteArrayOutputStream inputStream = null;
				// The content length is only a sizing hint; zero or less falls back to the default
				// buffer growth.
				int size = this.transport.getContentLength();

				if (size > 0)
				{
					inputStream = new ByteArrayOutputStream(size);
				}
				else
				{
					inputStream = new ByteArrayOutputStream();
				}

				BufferedInputStream in = new BufferedInputStream(transport);
				int responseValue = 0;

				while ((responseValue = in.read()) != -1)
				{
					inputStream.write(responseValue);
				}

				in.close();

				result = inputStream.toByteArray();
			}
		}
		catch (IOException e)
		{
			// Couldn't write to the socket.
			status = TaskResult.FAILED;
		}

		finally
		{
			finishTransaction();
		}

		return result;
	}

	/**
	 * Open the data stream, based on an already connected transport.
	 * @param testConnection	Force opening, even if we are disabled.
	 * @return			Inputstream, or null if the data stream could not be openred.
	 */
	protected InputStream openResponseStream(boolean testConnection)
	{
		InputStream result = null;
		
		// If we don't have data connection then fail 
		if (DeviceInfo.isDataConnected())
		{
			if(testConnection || ZdaAgent.getInstance().getTaskBroker().isHttpEnabled())
			{
				transactionLog = new EventReporter(EventReporter.EventType.HTTP_TRANSACTION);
				transactionLog.logBegin(null);
				
				result = transport.get(serverUrl, true, timeout);
				
				if (result != null)
				{
					status = TaskResult.SUCCEEDED;
				}
				else
				{
					status = TaskResult.FAILED;
				}
			}
		}
		else
		{
			DebugLog.logVerbose("No data connection");
		}
		
		return result;
	}
	
	/**
	 * Finish the in-progress HTTP task.
	 */
	protected void finishTransaction()
	{
		// Log the entry
		if (transactionLog != null)
		{
			if (status == TaskResult.SUCCEEDED)
			{
				// The success entry reads "id,true,sentBytes,contentLength", for example
				// "6,true,120,340".
				transactionLog.logEnd(transactionId+","+"true,"+dataLength+","+transport.getContentLength());
			}
			else
			{
				transactionLog.logEnd(transactionId+","+"false");
			}
		}

		// Close the transport
		transport.disconnect();
	}
	
	/**
	 * Get the task result.
	 * @return	the TaskResult for this task.
	 */
	@Override
	public TaskResult getResult()
	{
		return status;
	}

	
	/**
	 * Same as transactBytesIfAllowed but as a GET; request forces opening even when HTTP is
	 * disabled.
	 */
	protected byte[] readResponseBytes(
										boolean request
										)
	{
		byte[] result = null;

		try
		{
			InputStream transport = openResponseStream(request);
			
			if (transport != null)
			{
				ByteArrayOutputStream inputStream = null;
				int size = this.transport.getContentLength();
				
				if(size>0)
				{
					inputStream = new ByteArrayOutputStream(size);
				}
				else
				{
					inputStream = new ByteArrayOutputStream();
				}
				
				BufferedInputStream in = new BufferedInputStream(transport);
				int responseValue = 0;
				while ((responseValue = in.read()) != -1)
				{
					inputStream.write(responseValue);
				}
				
				in.close();
				
				result = inputStream.toByteArray();
	
			}
		}
		catch (IOException e)
		{
			// Couldn't write to the socket.
			status = TaskResult.FAILED;
		}
		
		finally
		{
			finishTransaction();
		}
		
		return result;
	}

    public int getDataLimit()
    {       
        int dataTransferLimit = 0;

        dataTransferLimit = transport.getResponseCode();  
        return dataTransferLimit;
    }
    
	protected String readResponseString(
										boolean request
										)
	{
		String result = null;
		byte[] responseBytes = readResponseBytes(request);
		
		if (responseBytes != null)
		{
			// Decodes with the platform default charset.
			result = new String(responseBytes);
		}
		
		return result;
	}
	
	
	/**
	 * Throws when there are no credentials, so no request is built without an API key and
	 * password.
	 */
	protected MlMessage buildRequest()
		throws Exception
	{	
		MlMessage msg = new MlMessage();
		// Populate the device config request
		ClientRequest clientRequest = (ClientRequest)msg.request.getValue();

		
		Credentials creds = ZdaAgent.getInstance().getCredentials();
		
		if (creds.hasCredentials())
		{
			clientRequest.api.setValue2(creds.getApiKey());
			clientRequest.password.setValue2(creds.getPassword());
		}
		else
		{
			throw new Exception("No credentials");
		}
		
		clientRequest.guid.setValue2(ZdaAgent.getInstance().getGuidProvider().getGuid());
		
		return msg;
	}
}

/*
 * Delivers agent error codes with their message text to a client listener, optionally formatting
 * parameters into the text first; every reporting path ends in sendError. It also opens a URL,
 * optionally adding a hash query parameter.
 */
package com.garsazo.zda.agent;

import com.garsazo.common.util.HashUtils;
import com.garsazo.common.util.StringUtils;
import com.garsazo.platform.debug.DebugLog;
import com.garsazo.platform.util.PlatformFacade;
import com.garsazo.zda.client.api.ZDAEventListener;

public class AgentErrorUtil {

	/**
	 * Report an error to the client application.
	 */
	public static void reportError(ZDAEventListener listener, int errorCode) {
		sendError(listener, errorCode, ErrorMessages.getMessage(errorCode));
	}

	/**
	 * Report agent errors to clients.
	 */
	public static void sendError(ZDAEventListener listener, int errorCode, String errorText) {
		if (listener != null) {
			try {
				// An exception thrown by the client callback is logged and swallowed rather than
				// passed back to the reporter; a null listener means the error is simply dropped.
				listener.onError(errorCode, errorText);
			}
			catch (Exception e) {
				DebugLog.logException("Exception returning error to client - " + e.getMessage());
			}
		}
	}

	/**
	 * Report an error to the client with parameters to insert into the error message.
	 */
	public static void reportFormattedError(ZDAEventListener listener, int errorCode, Object[] parameters) {
		String errorText = ErrorMessages.getMessage(errorCode);
		errorText = StringUtils.formatMessage(errorText, parameters);
		sendError(listener, errorCode, errorText);
	}

	/**
	 * Execute a URL.
	 */
	public static void executeUrl(String url, String secret, GuidProvider guidProvider, String sessionId, String sessionIdCookieName) {
		try {
			if (url == null) {
				throw new Exception("URL is null");
			}
			
			StringBuffer cookieValue = new StringBuffer();
	
			cookieValue.append(url);
			
			if (secret != null) {
				// The hash covers the secret followed by the provider's GUID and is joined with
				// '&' when the URL already has a query, else '?': "a/b" becomes "a/b?hash=<hex>",
				// "a/b?x=1" becomes "a/b?x=1&hash=<hex>".
				String hash = HashUtils.hashToHex(secret + guidProvider.getGuid());
				if (url.indexOf('?') != -1) {
					cookieValue.append('&');
				}
				else {
					cookieValue.append('?');
				}
				cookieValue.append("hash=");
				cookieValue.append(hash);
			}
	
			PlatformFacade.openUrl(cookieValue.toString(), sessionId, sessionIdCookieName);
		}
		catch (Exception e) {
			DebugLog.logException("executeURL() exception - " + e.getMessage());
		}
	}
	
}

package com.garsazo.zda.agent;

import com.garsazo.common.util.HashUtils;
import com.garsazo.common.util.StringUtils;
import com.garsazo.platform.debug.DebugLog;
import com.garsazo.platform.util.PlatformFacade;

/**
 * Handles credential storage operations for the agent
 *
 */
public class Credentials {

	private String token;
	private String projectName;
	private String apiKey = null;
	private String password = null;
	private String clientId = null;
	private int clientSecurity = 0;

	/**
	 * Saves the credentials to the property store
	 */
	private synchronized void saveCredentials() {
		try {
            PropertyStore ps = ZdaAgent.getInstance().getPropertyStore();
			// API key and password are stored encrypted with the device hash
			if (!StringUtils.isEmpty(apiKey) && !StringUtils.isEmpty(password)) {
				// The device hash is the AES key, so stored credentials can only be decrypted by
				// loadCredentials on the same device.
				byte[] hash = HashUtils.getDeviceHash();
				byte[] encryptApiKey = PlatformFacade.aesEncrypt(apiKey.getBytes("UTF-8"), hash);
	            ps.setValue("apiKey", StringUtils.toHex(encryptApiKey));
	            byte[] encryptPassword = PlatformFacade.aesEncrypt(password.getBytes("UTF-8"), hash);
	            ps.setValue("password", StringUtils.toHex(encryptPassword));
			}
            ps.setValue("client_id", clientId);
            ps.setValue("project_name", projectName);
            ps.setValue("client_token", token);
            ps.setValue("client_security", Integer.toString(clientSecurity));
		} catch (Exception e) {
        	DebugLog.logException("Exception saving credentials - " + e.getMessage());
		}
	}

	/**
	 * Generates a new token for this client based on the non-final credentials
	 */
	private synchronized void generateToken() {
		// The current time is included, so every generation gives a different token.
		String tokenBase = this.apiKey + this.password + System.currentTimeMillis();
		this.token = HashUtils.hashToHex(tokenBase);
	}
	
	/**
	 * Gets the API key
	 * @return
	 */
	public synchronized String getApiKey() {
		return this.apiKey;
	}

	/**
	 * Sets the credentials into the ZDA
	 * @param apiKey
	 * @param password
	 * @param clientId
	 * @param clientSecurity
	 * @param projectName
	 */
	public synchronized void setCredentials(String apiKey, String password, String clientId, int clientSecurity, String projectName) {
		
		// Null credentials are only logged. The method still goes on to store them.
		if (apiKey == null || password == null) {
			DebugLog.logException("Can't update credentials - null values not allowed");
		}
		
		// the token is generated based on credentials but is persisted once set
		if (StringUtils.isEmpty(token) || !StringUtils.isEqual(this.apiKey, apiKey) ||
				!StringUtils.isEqual(this.password, password)) 
			generateToken();
		
		this.apiKey = apiKey;
        this.password = password;
        this.clientId = clientId;
        this.clientSecurity = clientSecurity;
        this.projectName = projectName;
        	
        // The persisted credentials are updated before the agent state is saved.
        saveCredentials();
        
        ZdaAgent.getInstance().updateState();
	}

	/**
	 * Returns true if the supplied token matches the generated token for this agent
	 * @param clientToken
	 * @return
	 */
	public synchronized boolean matchesToken(String clientToken) {
		
		boolean matches = false;
		
		if ((null != token) && (null != clientToken)) {
			matches = token.equals(clientToken);
		}
		
		return matches;
	}

	/**
	 * Compares the credentials, return true if they match
	 * @param apiKey
	 * @param password
	 * @return
	 */
	public synchronized boolean matchesCredentials(String apiKey, String password) {
        if ((!hasCredentials()) || (null == apiKey) ||
				(null == password)) {
	            return false;
		}
		
		// hasCredentials has already ensured that both stored fields are non-null.
		if (this.apiKey.equals(apiKey)) {
			if (this.password.equals(password)) {
				return true;
			}
		}
        return false;
	}
	
	/**
	 * Gets the password
	 * @return
	 */
	public synchronized String getPassword() {
		return password;
	}

	/**
	 * Gets the client id
	 * @return
	 */
	public synchronized String getClientId() {
		return clientId;
	}
	
	public synchronized String getClientToken() {
		return token;
	}

	/**
	 * Gets the project name
	 * @return
	 */
	public synchronized String getProjectName() {
		return projectName;
	}

	/**
	 * Loads the credentials from the property store
	 */
	public synchronized void loadCredentials() {
		try {
            PropertyStore ps = ZdaAgent.getInstance().getPropertyStore();
            
            // API key and password are stored encrypted with the device hash
            String encryptedApiKey = ps.getValue("apiKey");
            String encryptedPassword = ps.getValue("password");
            
            // Both encrypted values must be present; otherwise the in-memory key and password keep
            // their current values.
            if (!StringUtils.isEmpty(encryptedApiKey) && !StringUtils.isEmpty(encryptedPassword)) {
            	byte[] hash = HashUtils.getDeviceHash();
	            byte[] confidentialData = StringUtils.fromHex(encryptedApiKey);
				byte[] utf8Data = PlatformFacade.aesDecrypt(confidentialData, hash);
				apiKey = new String(utf8Data, "UTF-8");
	            confidentialData = StringUtils.fromHex(encryptedPassword);
				utf8Data = PlatformFacade.aesDecrypt(confidentialData, hash);
				password = new String(utf8Data, "UTF-8");
	            
            }
            
            clientId = ps.getValue("client_id");
            projectName = ps.getValue("project_name");
            token = ps.getValue("client_token");
            // clientSecurity falls back to 0 when the stored value is missing or not a number,
            // which makes isRegistered false.
            clientSecurity = 0;
            String temp = ps.getValue("client_security");
            if (temp != null) {
            	try {
					clientSecurity = Integer.parseInt(temp);
				} catch (NumberFormatException e) {
					// do nothing
				}
            } 
		} catch (Exception e) {
        	DebugLog.logException("Exception loading credentials - " + e.getMessage());
		}
		
        ZdaAgent.getInstance().updateState();

	}

	/**
	 * Returns true if the credentials have been set
	 * @return
	 */
	public synchronized boolean hasCredentials() {
        return apiKey != null && password != null;
	}

	/**
	 * Clears the agent credentials and device token
	 */
	public synchronized void clearCredentials() {
		
        this.apiKey = null;
        this.password = null;
        this.clientId = null;
        this.clientSecurity = 0;
        this.projectName = null;
        this.token = null;
        
        try {
            PropertyStore ps = ZdaAgent.getInstance().getPropertyStore();
            ps.setValue("apiKey", null);
            ps.setValue("password", null);
            ps.setValue("client_id", null);
            ps.setValue("project_name", null);
            ps.setValue("client_token", null);
            ps.setValue("client_security", null);
		} catch (Exception e) {
        	DebugLog.logException("Exception clearing credentials - " + e.getMessage());
		}
	
		ZdaAgent.getInstance().updateState();
	}
	
	/**
	 * Returns true if the client is a registered device and has a valid credential state
	 * @return
	 */
	public synchronized boolean isRegistered() {
		// Registration requires all three credentials and a clientSecurity of exactly 1.
		return apiKey != null && password != null && token != null && clientSecurity == 1;
	}

	/**
	 * Clears the device token
	 */
	public synchronized void clearToken() {
		// Only the token is cleared, so hasCredentials stays true and isRegistered becomes false.
		token = null;
		try {
            PropertyStore ps = ZdaAgent.getInstance().getPropertyStore();
			ps.setValue("client_token", null);
		} catch (Exception e) {
        	DebugLog.logException("Exception clearing token - " + e.getMessage());
		}
	}
}

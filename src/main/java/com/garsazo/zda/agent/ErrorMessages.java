/*
 * Maps numeric error codes to fixed English messages through a single switch. Codes 1 to 15 each
 * have their own text, and any other code returns the default.
 */
package com.garsazo.zda.agent;

public class ErrorMessages {

    // error codes and messages
    
	/**
	 * Returns an error message for the specified code
	 * @param code
	 * @return
	 */
    public static String getMessage(int code) {
    	
    	// This default is returned for every code without a case, such as 0, negatives or 16.
    	String rc = "Unknown error.";
    	
    	// Each case ends in break, so exactly one message replaces the default.
    	switch (code) {
    	case 1:
    		rc = "Authentication failed. The supplied API key/password was not authorized.";
    		break;
    	case 2:
    		rc = "Connection or HTTP failure. A connection could not be established or timed out.";
    		break;
    	case 3:
    		rc = "The same listener object cannot be registered twice.";
    		break;
    	case 4:
    		rc = "The requested location shot timed out before reaching the desired accuracy.";
    		break;
    	case 5:
    		rc = "The supplied token was invalid. Call authenticateUser again to obtain a new one.";
    		break;
    	case 6:
    		rc = "A communication error with the ZDA, please contact support.";
    		break;
    	case 7:
    		rc = "Internal protocol error.";
    		break;
    	case 8:
    		rc = "Cannot remove listener because it was not found.";
    		break;
    	case 9:
    		// Placeholders such as {1} and {2} are returned literally; getMessage does no
    		// substitution.
    		rc = "The parameter {1} was invalid/missing.";
    		break;
    	case 10:
    		rc = "ZDA is not registered with the server. The ZDA will not be able to communicate with the ZOS server until it has successfully registered itself. The duration is dependent on network conditions and requires a valid data connection.";
    		break;
    	case 11:
    		rc = "The data passed to SendXML API is invalid XML.";
    		break;
    	case 12:
    		rc = "Platform location services are currently disabled.";
    		break;
    	case 13:
    		rc = "There was an error {1} the property {2}.";
    		break;
    	case 14:
    		rc = "Location services are currently switched off.";
    		break;
    	case 15:
    		rc = "The value has already been set for the identity type {1}.";
    		break;
    	}

    	return rc;
    }
    
}

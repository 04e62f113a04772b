package com.velvetec.client;

/**
 * Thrown by setLicense when the licence is not in the licence format.
 */
public class InvalidLicenseFormatException extends Exception {
    public InvalidLicenseFormatException(String message) {
        super(message);
    }
}

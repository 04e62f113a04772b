package com.velvetec.client;

/**
 * Thrown when the location permissions the client needs are not granted.
 */
public class PermissionNotGrantedException extends Exception {
    private final Error code;

    public PermissionNotGrantedException(Error code, String message) {
        super(message);
        this.code = code;
    }

    public Error getCode() {
        return code;
    }
}

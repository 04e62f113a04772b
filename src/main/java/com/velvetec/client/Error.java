package com.velvetec.client;

/**
 * Errors reported to the client listeners. NONE has code 0; ByteStrings.errorFromCode maps any
 * other unknown code back to NONE.
 */
public enum Error {
    NONE(0, ""),
    SERVER_COMMUNICATION(601, "The server could not be reached."),
    UNEXPECTED(602, "An unexpected error occurred."),
    NETWORK_CONNECTION(603, "There is no network connection."),
    PERMISSIONS_NOT_GRANTED(604, "Location permissions have not been granted."),
    UNSUPPORTED_BLUETOOTH(605, "This device does not support Bluetooth."),
    DISABLED_BLUETOOTH(606, "Bluetooth is turned off.");

    private final int code;
    private final String message;

    Error(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}

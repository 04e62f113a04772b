/*
 * Stand-in for Google Play services' ApiException (com.google.android.gms.common.api): a failed call's Status.
 * Its client library is served, but works only with the Play services app on the device, which this host lacks.
 */
package com.google.android.gms.common.api;

public class ApiException extends Exception {
    private final Status status;

    public ApiException(Status status) {
        super(status.getStatusCode() + ": " + (status.getStatusMessage() != null ? status.getStatusMessage() : ""));
        this.status = status;
    }

    public int getStatusCode() {
        return status.getStatusCode();
    }

    public String getStatusMessage() {
        return status.getStatusMessage();
    }
}

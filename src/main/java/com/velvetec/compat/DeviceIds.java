package com.velvetec.compat;

import java.util.UUID;

/**
 * Identifiers of this run of the SDK.
 */
public class DeviceIds {
    private static final String sessionId = UUID.randomUUID().toString();

    /**
     * One random id per process, sent with each geolocation request of the process.
     */
    public static String getSessionId() {
        return sessionId;
    }
}

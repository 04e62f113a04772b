package com.velvetec.client;

/**
 * Why a server request failed, next to the Error it reported.
 */
public enum ServerStatus {
    NONE(0),
    INVALID_URL(1),
    SERVER_NOT_RESPONDING(2),
    INVALID_CERT(3),
    CANNOT_ESTABLISH_CONNECTION(4);

    private final int id;

    ServerStatus(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}

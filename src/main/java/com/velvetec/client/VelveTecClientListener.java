package com.velvetec.client;

/**
 * Receives the result of each geolocation: a geo packet, or the error and a message to show.
 */
public interface VelveTecClientListener {
    void onGeolocationAvailable(String geoPacket);

    void onGeolocationFailed(Error error, String displayMessage);
}

package com.velvetec.client;

/**
 * Told once when startUpdating stops, with the error that stopped it.
 */
public interface VelveTecClientStopUpdatingListener {
    void onStopUpdating(Error error, String displayMessage);
}

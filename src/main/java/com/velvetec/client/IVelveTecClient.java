package com.velvetec.client;

/**
 * The geolocation client; VelveTecClient implements it.
 */
public interface IVelveTecClient {

    /**
     * Device location services a geolocation needs.
     */
    enum LocationServiceType {
        GPS,
        NETWORK,
        WIFI
    }
}

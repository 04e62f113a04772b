package com.velvetec.client;

import java.util.Set;

/**
 * Asked when location services are not set as geolocation needs; returning true opens the
 * location settings screen.
 */
public interface VelveTecClientDeviceConfigListener {
    boolean onLocationServicesDisabled(Set<IVelveTecClient.LocationServiceType> disabledLocationServices);
}

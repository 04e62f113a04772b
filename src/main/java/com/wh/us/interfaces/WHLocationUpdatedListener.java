/*
 * Reports progress messages for a location update, then its completion with whether an account
 * exists, or an error code.
 */
package com.wh.us.interfaces;

public interface WHLocationUpdatedListener {

    void locationUpdateProgress(String message);

    void locationDidUpdated(boolean accountExists,String message);

    void locationUpdateWithError(int errorCode);
}

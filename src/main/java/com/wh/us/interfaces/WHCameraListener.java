/*
 * Tells a camera's user that a picture is ready or that connecting to the camera failed.
 */
package com.wh.us.interfaces;

public interface WHCameraListener {

    void pictureAvailable();

    void errorConnectingToCamera();
}

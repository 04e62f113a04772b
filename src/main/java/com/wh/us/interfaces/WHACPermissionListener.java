/*
 * Lets code ask its host for camera permission, naming the fragment type that asked.
 */
package com.wh.us.interfaces;

public interface WHACPermissionListener {
    public void requestCameraPermissions(int fragmentType);
}

/*
 * Base for camera implementations. Subclasses provide the preview, retake, capture and
 * pause/resume behaviour. They store a capture through setTakenImage, which callers read back with
 * getTakenImage. The class also supplies capture state codes, two rotation lookup tables keyed by
 * Surface rotation, and a public cameraListener field for WHCameraListener callbacks.
 */
package com.wh.us.misc;

import android.graphics.Bitmap;
import android.util.SparseIntArray;
import android.view.Surface;
import android.view.View;

import com.wh.us.interfaces.WHCameraListener;

public abstract class WHBaseCamera {

    /**
     * Capture state codes for subclasses' state tracking, numbered 0 to 4 from preview through
     * waiting for a lock, waiting on precapture or non-precapture, to picture taken.
     */
    protected static final int STATE_PREVIEW = 0;
    protected static final int STATE_WAITING_LOCK = 1;
    protected static final int STATE_WAITING_PRECAPTURE = 2;
    protected static final int STATE_WAITING_NON_PRECAPTURE = 3;
    protected static final int STATE_PICTURE_TAKEN = 4;

    /**
     * Gives 90 minus the display angle, wrapped into 0 to 359. For example ROTATION_180 gives 90 -
     * 180 = -90, which becomes 270, and ROTATION_270 gives -180, which becomes 180.
     */
    protected static final SparseIntArray ORIENTATIONS = new SparseIntArray();
    static {
        ORIENTATIONS.append(Surface.ROTATION_0, 90);
        ORIENTATIONS.append(Surface.ROTATION_90, 0);
        ORIENTATIONS.append(Surface.ROTATION_180, 270);
        ORIENTATIONS.append(Surface.ROTATION_270, 180);
    }

    /**
     * Plain degree value of each Surface rotation, for example ROTATION_90 maps to 90.
     */
    protected static final SparseIntArray ROTATIONS = new SparseIntArray();
    static {
        ROTATIONS.append(Surface.ROTATION_0, 0);
        ROTATIONS.append(Surface.ROTATION_90, 90);
        ROTATIONS.append(Surface.ROTATION_180, 180);
        ROTATIONS.append(Surface.ROTATION_270, 270);
    }

    /**
     * Not set by this class; whoever owns the camera assigns it before use.
     */
    public WHCameraListener cameraListener;
    /**
     * Stays null until a subclass stores a capture, so getTakenImage can return null before any
     * picture is taken.
     */
    protected Bitmap takenImage;

    public Bitmap getTakenImage() {
        return takenImage;
    }

    /**
     * Protected, so outside the package only subclasses can replace the image that getTakenImage
     * returns.
     */
    protected void setTakenImage(Bitmap takenImage) {
        this.takenImage = takenImage;
    }

    public abstract void setCameraPreview(View fragmentView);
    public abstract void showCameraPreview();
    public abstract void hideCameraPreview();
    public abstract void setupRetakeImage();
    public abstract void onPause();
    public abstract void onResume();


    public abstract void takePicture();
}

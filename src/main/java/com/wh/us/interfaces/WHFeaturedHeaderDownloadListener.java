/*
 * Receives a downloaded image as a Bitmap, or an error code with the exception behind the failure.
 */
package com.wh.us.interfaces;

import android.graphics.Bitmap;

public interface WHFeaturedHeaderDownloadListener {

    void downloadImageFinished(Bitmap imageBmp);

    void downloadFailedWithError(int errorCode, Exception error);

}

/*
 * Turns the raw device angle, in degrees, into one of four orientation codes and keeps the latest
 * code for callers to read. Angles near a boundary leave the current code unchanged.
 */
package com.wh.us.utils;

import android.content.Context;
import android.view.OrientationEventListener;

public class WHOrientationListener extends OrientationEventListener {

    private static final String TAG = WHOrientationListener.class.getSimpleName();
    private int currentOrientation = 0;

    public WHOrientationListener(Context context) {
        super(context);
    }

    public int getCurrentOrientation() {
        return currentOrientation;
    }

    @Override
    public void onOrientationChanged(int orientation) {

        // Within 30° of 0 gives code 0. The values -1 (unknown orientation) and 0–29 both fall to
        // the else branch and also give 0.
        if((orientation < 330) && (orientation >= 30)) {
            // 60–119 gives 1, 150–209 gives 2 and 240–299 gives 3. The gaps, such as 30–59, keep
            // the previous code, so an angle of 45 changes nothing.
            if ((orientation >= 60) && (orientation < 120)) {
                this.currentOrientation = 1;
            } else if ((orientation >= 150) && (orientation < 210)) {
                this.currentOrientation = 2;
            } else if ((orientation >= 240) && (orientation < 300)) {
                this.currentOrientation = 3;
            }
        } else {
            this.currentOrientation = 0;
        }
    }
}

/*
 * Click listener that holds the newer scan overlay activity, so that a tap on its view closes that
 * activity.
 */
package com.wh.us.activities.signup;

import android.content.Intent;
import android.view.View;

/**
 * Finishes the activity without setting a result.
 */
class WHACScanOverlayActivityNewFinishListener implements View.OnClickListener {

    final WHACScanOverlayActivityNew activity;

    WHACScanOverlayActivityNewFinishListener(WHACScanOverlayActivityNew activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent data = new Intent();
        activity.finish();
    }
}

/*
 * Click listener for the newer scan overlay activity; a tap ends it so that the activity that
 * launched it sees the result code in onActivityResult.
 */
package com.wh.us.activities.signup;

import android.content.Intent;
import android.view.View;

/**
 * Sets result code -10 and finishes the activity.
 */
class WHACScanOverlayActivityNewSetResultListener implements View.OnClickListener {

    final WHACScanOverlayActivityNew activity;

    WHACScanOverlayActivityNewSetResultListener(WHACScanOverlayActivityNew activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent data = new Intent();
        activity.setResult(-10, data);
        activity.finish();
    }

}

/*
 * Click listener that closes the scan overlay activity it was given, without setting a result
 * first.
 */
package com.wh.us.activities.signup;

import android.content.Intent;
import android.view.View;

class WHACScanOverlayActivityFinishListener implements View.OnClickListener {

    final WHACScanOverlayActivity activity;

    WHACScanOverlayActivityFinishListener(WHACScanOverlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent data = new Intent();
        activity.finish();
    }
}

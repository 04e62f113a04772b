/*
 * Click listener that ends the scan overlay activity with result code -10 and an empty Intent, so
 * the activity that launched it sees that code in onActivityResult.
 */
package com.wh.us.activities.signup;

import android.content.Intent;
import android.view.View;

class WHACScanOverlayActivitySetResultListener implements View.OnClickListener {

    final WHACScanOverlayActivity activity;

    WHACScanOverlayActivitySetResultListener(WHACScanOverlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent data = new Intent();
        activity.setResult(-10, data);
        activity.finish();
    }
}

package com.wh.us.activities.signup;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.awi.cbscore.R;

/**
 * Overlay of the ID scan: frames the back of the ID with its directions. The scanning engine
 * itself is a licensed outside SDK this build does not hold, so the way on is skip, which returns
 * RESULT_SCAN_SKIP (the ID is then typed in by hand); close returns nothing.
 */
public class WHACScanOverlayActivityNew extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wh_ac_scan_overlay);

        ((TextView) findViewById(R.id.scanDirections)).setText(R.string.ac_scan_id_back_directions);
        findViewById(R.id.scanCaptureButton).setVisibility(View.GONE);
        findViewById(R.id.scanSkipButton).setOnClickListener(new WHACScanOverlayActivityNewSetResultListener(this));
        findViewById(R.id.scanCloseButton).setOnClickListener(new WHACScanOverlayActivityNewFinishListener(this));
    }
}

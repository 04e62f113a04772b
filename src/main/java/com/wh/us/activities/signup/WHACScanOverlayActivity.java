package com.wh.us.activities.signup;

import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.awi.cbscore.R;
import com.wh.us.utils.WHConstant;

/**
 * Overlay for a picture of the ID: shows the directions it is given, and its capture button takes
 * the picture with the device's camera and hands it back (extra "data"). Skip returns
 * RESULT_SCAN_SKIP (the ID is then typed in by hand), close returns nothing.
 */
public class WHACScanOverlayActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wh_ac_scan_overlay);

        String directions = getIntent().getStringExtra(WHConstant.ACTIVITY_TITLE_KEY_FOR_INTENT);
        if (directions != null) {
            ((TextView) findViewById(R.id.scanDirections)).setText(directions);
        }

        Button captureButton = findViewById(R.id.scanCaptureButton);
        captureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(WHConstant.CAMERA_FACING, getIntent().getIntExtra(WHConstant.CAMERA_FACING, WHConstant.WH_CAMERA_FACING_BACK));
                startActivityForResult(intent, WHConstant.WH_REQUEST_ID_IMAGE_CAPTURE);
            }
        });
        findViewById(R.id.scanSkipButton).setOnClickListener(new WHACScanOverlayActivitySetResultListener(this));
        findViewById(R.id.scanCloseButton).setOnClickListener(new WHACScanOverlayActivityFinishListener(this));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == WHConstant.WH_REQUEST_ID_IMAGE_CAPTURE && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }
}

/*
 * Terms-of-use screen shown before login. A WebView renders one HTML sentence whose link calls
 * into Java through a JavaScript interface to open the terms URL in a browser. A checkbox enables
 * the continue button. Continuing records that the terms were read, then opens login when a phone
 * number is stored and phone entry otherwise, and finishes this activity.
 */
package com.wh.us.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.awi.cbscore.R;
import com.wh.us.model.manager.WHDataStorageManager;
import com.wh.us.model.manager.WHEnvironmentManager;
import com.wh.us.utils.WHUtility;
import com.wh.us.views.WHJSButton;

public class WHTermsAndAgreementActivity extends WHLoginBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_wh_terms_and_agreement);

        // Set up the terms link, the checkbox and the continue button
        setupLayout();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    private void setupLayout() {
        final String termsUrl = WHEnvironmentManager.shared().getTermsUrl();

        // Exposed to page JavaScript as "valid"; validClick calls its performClick, which runs the
        // listener below and opens termsUrl with ACTION_VIEW.
        final WHJSButton validParent = new WHJSButton(this);
        validParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent webIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(termsUrl));
                startActivity(webIntent);
            }
        });
        String appName = getString(R.string.app_name);
        String htmlString = "<script language='javascript'>" +
                        "function validClick() { " +
                        "valid.performClick(); " +
                        "document.getElementById('ok').value = 'accept'; " +
                        "}" +
                "</script>" +
                "<body link='#FFDD40' vlink='#007755'>" +
                "<font color='white'>" +
                "By using this application, you agree to  <a href='#' id='ok' onclick='validClick();'> " + appName + "'s Terms and Agreements</a>." +
                "</font>" +
                "</body>";

        WebView web = findViewById(R.id.HasAccountWeb);
        // Color 0 is fully transparent, so the white text is drawn over the activity's own
        // background.
        web.setBackgroundColor(0);
        // The link's href is '#', so tapping it keeps the page in place while its onclick handler
        // does the work.
        web.loadDataWithBaseURL(null, htmlString, "text/html", "utf-8", null);

        WebSettings webSettings = web.getSettings();
        // JavaScript must be on for the onclick handler and the injected interface to run.
        webSettings.setJavaScriptEnabled(true);
        web.addJavascriptInterface(validParent, "valid");

        final Button acceptButton = findViewById(R.id.HasAccountContinue);
        // Starts disabled, with the same colors as the unchecked branch below, until the checkbox
        // is checked.
        acceptButton.setEnabled(false);
        acceptButton.setTextColor(getResources().getColor(R.color.buttonTextColorDisabled));
        acceptButton.setBackgroundColor(getResources().getColor(R.color.buttonColorPrimaryDisable));

        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is stored before navigating, so it is saved whichever screen comes
                // next.
                WHDataStorageManager.shareManager(getApplicationContext()).setDidReadTermsAndAgreement(true);

                String phoneNumber = WHEnvironmentManager.shared().getPhoneNumber(getApplicationContext());
                // A stored phone number goes straight to login; without one, the user enters a
                // phone number first.
                if (!WHUtility.isEmpty(phoneNumber)) {
                    startActivity(new Intent(WHTermsAndAgreementActivity.this, WHLoginActivity.class));
                } else {
                    startActivity(new Intent(WHTermsAndAgreementActivity.this, WHPhoneEntryActivity.class));
                }

                // Finishing removes this screen, so Back from the next screen does not return
                // here.
                finish();
            }
        });

        CheckBox box = findViewById(R.id.HasAccountAgreeCheckBox);
        box.setText("I have an official " + appName + " account.");

        box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The enabled state and colors follow the checkbox in both directions.
                    acceptButton.setEnabled(isChecked);
                    if (isChecked) {
                        acceptButton.setTextColor(getResources().getColor(R.color.textColorPrimary));
                        acceptButton.setBackgroundColor(getResources().getColor(R.color.buttonColorPrimary));
                    } else {
                        acceptButton.setTextColor(getResources().getColor(R.color.buttonTextColorDisabled));
                        acceptButton.setBackgroundColor(getResources().getColor(R.color.buttonColorPrimaryDisable));
                    }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_whterms_and_agreement, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed without taking any action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}

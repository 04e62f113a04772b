/*
 * Shows a web page inside a fragment under a toolbar that has a close button. The link is taken
 * from the shared environment manager's account-link list when a valid index extra is given;
 * otherwise it is built from the URL and title extras. The title extra also sets the toolbar text.
 * When that title equals "deposit funds" ignoring case, the activity is marked as a deposit, and
 * closing runs a deposit-completion action before finishing. Back first walks the web view's
 * history and leaves the activity only when there is no page left to go back to.
 */
package com.wh.us.activities;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentTransaction;

import com.awi.cbscore.R;
import com.wh.us.action.WHCompleteDeposit;
import com.wh.us.model.manager.WHEnvironmentManager;
import com.wh.us.model.object.WHExternalLink;
import com.wh.us.utils.WHUtility;

import java.util.List;

public class WHModalWebViewActivity extends WHBaseActivity {

    protected FrameLayout containerLayout;
    private ImageView closeButton;
    /**
     * Kept so onBackPressed can reach the web view. It is assigned in loadWebFragment during
     * onCreate.
     */
    private WHExternalLinkWebFragment fragment;
    /**
     * Set from the title match in onCreate or through setIsDeposit. It is read only when the close
     * button is tapped.
     */
    private boolean isDeposit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_wh_modal_web_view);

        containerLayout = findViewById(R.id.container_body);

        toolBarTitle = findViewById(R.id.toolBarTitle);

        toolBar = findViewById(R.id.whToolbar);
        toolBarTitle = findViewById(R.id.toolBarTitle);

        // Nav bar
        toolBarBetSlipLayout = findViewById(R.id.tooBarBetSlipLayout);
        profileIconLayout = findViewById(R.id.profileLayout);

        // in case
        toolBarBetSlipLayout.setVisibility(View.GONE);
        profileIconLayout.setVisibility(View.GONE);

        setToolBarTitle("");
        setSupportActionBar(toolBar);

        String linkUrl = getIntent().getStringExtra("ACTIVITY_URL_KEY_FOR_INTENT");
        String linkName = getIntent().getStringExtra("ACTIVITY_TITLE_KEY_FOR_INTENT");

        // For example, "Deposit Funds" sets the flag, but "Deposit" or a null title does not.
        if ("deposit funds".equalsIgnoreCase(linkName)) {
            isDeposit = true;
        }

        // -1 is the default and means no index was passed.
        int externalLinkIndex = getIntent().getIntExtra("ACTIVITY_EXTERNAL_LINK_INDEX_KEY_FOR_INTENT", -1);

        List<WHExternalLink> accountLinks = WHEnvironmentManager.shared().getAccountLinks();

        WHExternalLink eternalLinkForToolBarTitle;
        // The index must fall inside the list. With three account links, index 2 picks the third
        // link, while index 3 falls back to a link built from the URL and title extras.
        if (externalLinkIndex != -1 && accountLinks.size() > externalLinkIndex) {
            eternalLinkForToolBarTitle = accountLinks.get(externalLinkIndex);
        } else {
            eternalLinkForToolBarTitle = new WHExternalLink();
            eternalLinkForToolBarTitle.setTitle(linkName);
            eternalLinkForToolBarTitle.setUrl(linkUrl);
        }

        // The toolbar shows the title extra even when the link came from the account-link list.
        setupToolBar(linkName);

        loadWebFragment(eternalLinkForToolBarTitle);
    }

    private void setupToolBar(String featuredString) {

        // Cleared first so a null or empty title leaves the toolbar blank.
        toolBarTitle.setText("");

        if (!WHUtility.isEmpty(featuredString)) {
            toolBarTitle.setText(featuredString);
        }

        // set active toolbar icon
        RelativeLayout webViewCloseLayout = findViewById(R.id.webViewCloseButtonLayout);
        webViewCloseLayout.setVisibility(View.VISIBLE);
        closeButton = findViewById(R.id.webViewCloseButton);

        // Captured because `this` inside the anonymous listener refers to the listener, not the
        // activity.
        final WHModalWebViewActivity thisActivity = this;

        // Close skips the web history and ends the activity at once, after completing a deposit
        // when the flag is set.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View webViewCloseButton) {

                if (isDeposit) {
                    new WHCompleteDeposit(thisActivity).complete();
                }

                finish();
            }
        });
    }

    /**
     * Each call builds a new fragment, overwrites the field and replaces the container content.
     */
    private void loadWebFragment(WHExternalLink externalLink) {
        fragment = new WHExternalLinkWebFragment();
        fragment.setExternalLink(externalLink);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.container_body, fragment);
        fragmentTransaction.commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_wh_modal_web_view, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            return true;
        }
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The web view can be null before the fragment has built its view; in that case back falls
        // through to the default behaviour.
        if (fragment.webview != null && fragment.webview.canGoBack()) {
            fragment.webview.goBack();
        } else {
            super.onBackPressed();
        }
    }


    /**
     * Lets a caller flag a deposit after creation. It takes effect at the next tap on close.
     */
    public void setIsDeposit(boolean isDeposit) {
        this.isDeposit = isDeposit;
    }
}

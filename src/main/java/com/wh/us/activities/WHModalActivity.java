/*
 * Hosts one full-screen fragment chosen by a string extra on the launching intent. onCreate wires
 * the toolbar views kept by the base activity, hides the bet slip and profile icons and enables
 * the up arrow. It then matches the extra, ignoring case, against several string resources to pick
 * a screen. Each navigation helper builds its fragment and hands it to a single method that swaps
 * it into the container and sets the toolbar title. The reset-password path chains two fragments
 * through a listener, and both back and up close the activity.
 */
package com.wh.us.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import com.awi.cbscore.R;
import com.wh.us.activities.base.WHBaseFragment;
import com.wh.us.utils.WHUtility;

public class WHModalActivity extends WHBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_wh_modal);


        // The view lookups below resolve against this layout, because it replaces the content set
        // just above.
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

        // The title stays blank until a fragment is chosen, so an unmatched extra leaves both the
        // title and the container empty.
        setToolBarTitle("");

        setSupportActionBar(toolBar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // A missing or empty extra returns early from the string overload, so no fragment is
        // shown.
        navigateToFragment(getIntent().getStringExtra("ACTIVITY_EXTERNAL_LINK_FEATURED_STRING"));

    }

    /**
     * Replaces whatever sits in container_body and commits, which only schedules the swap. A null
     * fragment leaves both the container and the title untouched.
     */
    private void navigateToFragment(WHBaseFragment baseFragment, String title) {
        if (baseFragment != null) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.container_body, baseFragment);
            fragmentTransaction.commit();

            setToolBarTitle(title);
        }
    }

    /**
     * The extra must equal the displayed text of one of these resources. A value that differs only
     * in letter case, such as an all-capitals copy of the self_limits text, still matches;
     * anything else falls through silently.
     */
    private void navigateToFragment(String featuredString) {
        if (WHUtility.isEmpty(featuredString)) {
            return;
        }
        if (featuredString.equalsIgnoreCase(getString(R.string.reset_password))) {
            navigateToResetPinVerifyPinFragment();
        }
        else if (featuredString.equalsIgnoreCase(getString(R.string.self_limits))) {
            navigateToSelfLimitsFragment();
        }
        else if (featuredString.equalsIgnoreCase(getString(R.string.account_history))) {
            navigateToAccountHistoryFragment(false);
        }
        else if (featuredString.equalsIgnoreCase(getString(R.string.open_ticket))) {
            // Open tickets reuse the account history fragment, and the flag tells the fragment
            // which view to show.
            navigateToAccountHistoryFragment(true);
        }
        else if (featuredString.equalsIgnoreCase(getString(R.string.quick_bet_tutorial))) {
            navigateToQuickbetFragment();
        }
    }

    private void navigateToResetPinVerifyPinFragment() {
        WHResetPinVerifyPinFragment resetPinVerifyPinFragment = new WHResetPinVerifyPinFragment();
        // When the verify fragment reports the current PIN as correct, the update fragment
        // replaces it under the same reset-password title.
        resetPinVerifyPinFragment.setVerifyCurrentPinListener(new WHResetPinVerifyPinFragment.OnVerifyCurrentPinListener() {
            @Override
            public void verifiedCurrentPin() {
                navigateToUpdatePinFragment();
            }
        });
        navigateToFragment(resetPinVerifyPinFragment, getString(R.string.reset_password));
    }

    private void navigateToUpdatePinFragment() {
        WHResetPinUpdatePinFragment fragment = new WHResetPinUpdatePinFragment();
        navigateToFragment(fragment, getString(R.string.reset_password));
    }

    private void navigateToQuickbetFragment() {
        WHTutorialQuickBetFragment fragment = new WHTutorialQuickBetFragment();
        navigateToFragment(fragment, getString(R.string.quick_bet_tutorial));
    }

    private void navigateToSelfLimitsFragment() {
        WHSelfLimitsFragment fragment = new WHSelfLimitsFragment();
        navigateToFragment(fragment, getString(R.string.self_limits));
    }

    /**
     * The flag goes to the fragment and also picks the toolbar title: true gives the open_ticket
     * title and false gives account_history.
     */
    private void navigateToAccountHistoryFragment(Boolean openTicketFragment) {
        WHAccountHistoryFragment fragment = new WHAccountHistoryFragment();
        fragment.setOpenTicket(openTicketFragment);
        navigateToFragment(fragment, getString(openTicketFragment ? R.string.open_ticket : R.string.account_history));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        // The settings item is consumed here with no action.
        if (id == R.id.action_settings) {
            return true;
        }
        // The up arrow goes through onBackPressed, so it closes the activity the same way as the
        // back key.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // None of the transactions here are added to the back stack, so this call makes back
        // always leave the modal instead of stepping through fragments.
        finish();
    }

}

/*
 * Shows three acknowledgement check boxes for the Iowa sign-up step, restores them from the shared
 * WHACManager under indexes 1 to 3 and writes each one back when it changes. Every toggle
 * recomputes the overall accepted flag from all three boxes and then asks the contact info
 * fragment to refresh its Next button. The first two boxes get labels built in code: one ends in a
 * terms link, the other in a privacy link, and each link opens WHModalWebViewActivity. A link tap
 * sets the activity's ignore-splash flag, and onResume clears it again when the fragment is shown
 * once more.
 */
package com.wh.us.activities.signup.acknowledgements;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.awi.cbscore.R;
import com.wh.us.activities.WHModalWebViewActivity;
import com.wh.us.activities.base.WHBaseAcknowledgementFragment;
import com.wh.us.activities.signup.WHACActivity;
import com.wh.us.activities.signup.WHACContactInfoFragment;
import com.wh.us.model.manager.WHACManager;
import com.wh.us.model.manager.WHEnvironmentManager;
import com.wh.us.utils.WHUtility;

/**
 * Iowa Acknowledgement Fragment will contain
 * Rules for whether the "Next" button is enabled and saved data
 */
public class WHAcknowledgementFragmentIA extends WHBaseAcknowledgementFragment {
    /**
     * Parent step that every toggle asks to refresh its Next button; only the one-argument
     * constructor sets it.
     */
    private WHACContactInfoFragment contactInfoFragment;

    private TextView iAgreeCheckBoxTextView;
    private CheckBox iAgreeCheckBox;

    private TextView iAgreePrivacyCheckBoxTextView;
    private CheckBox iAgreePrivacyCheckBox;

    /**
     * The third box has no label set up in this class; its text comes only from the layout.
     */
    private TextView iAgreeProhibitedCheckBoxTextView;
    private CheckBox iAgreeProhibitedCheckBox;

    public WHAcknowledgementFragmentIA(WHACContactInfoFragment contactInfoFragment) {
        this.contactInfoFragment = contactInfoFragment;
    }

    public WHAcknowledgementFragmentIA() {
    }

    @Override
    public void onResume() {
        super.onResume();

        // Hides the soft keyboard for whichever view holds focus, if any. The flag cleared below
        // is the one the link handlers set before leaving for the web view.
        View currentFocus = getActivity().getCurrentFocus();
        if (currentFocus != null) {
            WHUtility.hideKeyboard(getContext(), currentFocus);
        }

        //Important - Make sure to unset from onResume
        if (getActivity() instanceof WHACActivity) {
            ((WHACActivity) getActivity()).setIgnoreShouldNavigateToSplash(false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // The same keyboard hiding as in onResume, done again as the fragment leaves the
        // foreground.
        View currentFocus = getActivity().getCurrentFocus();
        if (currentFocus != null) {
            WHUtility.hideKeyboard(getContext(), currentFocus);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View v = inflater.inflate(R.layout.fragment_wh_ac_contact_info_ack_ia, container, false);

        iAgreeCheckBox = v.findViewById(R.id.iAgreeCheckBox);
        iAgreePrivacyCheckBox = v.findViewById(R.id.iAgreePrivacyCheckBox);
        iAgreeProhibitedCheckBox = v.findViewById(R.id.iAgreeProhibitedCheckBox);

        // Saved states are restored before listeners are attached, so this restore writes nothing
        // back and does not refresh the Next button.
        iAgreeCheckBox.setChecked(WHACManager.shareManager(getContext()).getTosCheckedValue(1));
        iAgreePrivacyCheckBox.setChecked(WHACManager.shareManager(getContext()).getTosCheckedValue(2));
        iAgreeProhibitedCheckBox.setChecked(WHACManager.shareManager(getContext()).getTosCheckedValue(3));

        // The accepted flag is computed from the live boxes, so storing this box's value after it
        // does no harm. The Next button refresh runs last.
        iAgreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                saveTermsData();
                WHACManager.shareManager(getContext()).setTosCheckedValue(1, isChecked);
                // Update the next nav button status
                contactInfoFragment.updateNavButtonStatus();
            }
        });

        // Same steps as the first box, stored under index 2.
        iAgreePrivacyCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                saveTermsData();
                WHACManager.shareManager(getContext()).setTosCheckedValue(2, isChecked);
                // Update the next nav button status
                contactInfoFragment.updateNavButtonStatus();
            }
        });

        // Same steps as the first box, stored under index 3.
        iAgreeProhibitedCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                saveTermsData();
                WHACManager.shareManager(getContext()).setTosCheckedValue(3, isChecked);
                // Update the next nav button status
                contactInfoFragment.updateNavButtonStatus();
            }
        });

        setupIAgreeCheckBoxText(v);
        setupIAgreePrivacyCheckBoxText(v);

        return v;
    }

    // To check if we can enable the next button or not
    private void saveTermsData(){
        // True only when all three boxes are checked. For example, terms and privacy checked with
        // the third box unchecked gives false.
        WHACManager.shareManager(getContext()).setTosAccepted(
                iAgreeCheckBox.isChecked() &&
                        iAgreePrivacyCheckBox.isChecked() &&
                        iAgreeProhibitedCheckBox.isChecked());
    }

    private void setupIAgreePrivacyCheckBoxText(View v) {
        iAgreePrivacyCheckBoxTextView = v.findViewById(R.id.iAgreePrivacyCheckBoxText);
        SpannableStringBuilder ssb = new SpannableStringBuilder(getString(R.string.i_agree));

        String legalPrivacy = getString(R.string.privacy_policy);
        ssb.append(legalPrivacy);
        // With an 8-character intro and a 14-character link, the span runs from 8 to 22.
        ssb.setSpan(createLegalPrivacyLandingClickableSpan(legalPrivacy), ssb.length() - legalPrivacy.length(), ssb.length(), 0);

        // Needed so the ClickableSpan receives taps; without it the link would show but do
        // nothing.
        iAgreePrivacyCheckBoxTextView.setMovementMethod(LinkMovementMethod.getInstance());
        iAgreePrivacyCheckBoxTextView.setText(ssb, TextView.BufferType.SPANNABLE);
    }

    private void setupIAgreeCheckBoxText(View v) {
        iAgreeCheckBoxTextView = v.findViewById(R.id.iAgreeCheckBoxText);
        SpannableStringBuilder ssb = new SpannableStringBuilder(getString(R.string.i_agree));

        String legalLanding = getString(R.string.terms_and_service);
        ssb.append(legalLanding);
        ssb.setSpan(createLegalLandingClickableSpan(legalLanding), ssb.length() - legalLanding.length(), ssb.length(), 0);

        iAgreeCheckBoxTextView.setMovementMethod(LinkMovementMethod.getInstance());
        iAgreeCheckBoxTextView.setText(ssb, TextView.BufferType.SPANNABLE);
    }

    private ClickableSpan createLegalLandingClickableSpan(String displayTitleText) {
        // The URL is fixed when the span is built in onCreateView, not looked up at tap time.
        final String legalLandingPageUrl = WHEnvironmentManager.shared().getTermsUrl();

        return new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Sets the flag just before the web view covers the activity; onResume turns it
                // off when the fragment is shown again.
                if (getActivity() instanceof WHACActivity) {
                    ((WHACActivity) getActivity()).setIgnoreShouldNavigateToSplash(true);
                }

                Intent intent = new Intent(getContext(), WHModalWebViewActivity.class);
                intent.putExtra("ACTIVITY_URL_KEY_FOR_INTENT", legalLandingPageUrl);
                // The visible link text is reused as the web view's title.
                intent.putExtra("ACTIVITY_TITLE_KEY_FOR_INTENT", displayTitleText);
                getContext().startActivity(intent);
            }
        };
    }

    private ClickableSpan createLegalPrivacyLandingClickableSpan(String displayTitleText) {
        // Same as the terms link, but with the privacy policy URL.
        final String legalLandingPageUrl = WHEnvironmentManager.shared().getPrivacyPolicyUrl();

        return new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (getActivity() instanceof WHACActivity) {
                    ((WHACActivity) getActivity()).setIgnoreShouldNavigateToSplash(true);
                }

                Intent intent = new Intent(getContext(), WHModalWebViewActivity.class);
                intent.putExtra("ACTIVITY_URL_KEY_FOR_INTENT", legalLandingPageUrl);
                intent.putExtra("ACTIVITY_TITLE_KEY_FOR_INTENT", displayTitleText);
                getContext().startActivity(intent);
            }
        };
    }

}

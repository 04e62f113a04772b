/*
 * Shows four acknowledgement check boxes for the District of Columbia sign-up step, restores each
 * box from the shared WHACManager and writes it back on every change. Each toggle recomputes one
 * overall accepted flag from all four boxes, stores that box's own value under its index 1 to 4,
 * and then asks the contact info fragment to refresh its Next button. The first box's label holds
 * two tappable links that open the terms and privacy pages in WHModalWebViewActivity. A link tap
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
 * District of Columbia Acknowledgement Fragment will contain
 * Rules for whether the "Next" button is enabled and saved data
 */
public class WHAcknowledgementFragmentDC extends WHBaseAcknowledgementFragment {
    /**
     * Parent step that every toggle asks to refresh its Next button; only the one-argument
     * constructor sets it.
     */
    private WHACContactInfoFragment contactInfoFragment;

    /**
     * Label of the first box, built in code so it can hold the two link spans.
     */
    private TextView ackOneCheckBoxTextView;
    private CheckBox ackOneCheckBox;
    private CheckBox ackTwoCheckBox;
    private CheckBox ackThreeCheckBox;
    private CheckBox ackFourCheckBox;

    public WHAcknowledgementFragmentDC(WHACContactInfoFragment contactInfoFragment) {
        this.contactInfoFragment = contactInfoFragment;
    }

    public WHAcknowledgementFragmentDC() {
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

        View v = inflater.inflate(R.layout.fragment_wh_ac_contact_info_ack_dc, container, false);

        ackOneCheckBox = v.findViewById(R.id.ackOneCheckbox);
        ackTwoCheckBox = v.findViewById(R.id.ackTwoCheckBox);
        ackThreeCheckBox = v.findViewById(R.id.ackThreeCheckBox);
        ackFourCheckBox = v.findViewById(R.id.ackFourCheckBox);

        // Saved states are restored before any listener is attached, so these setChecked calls
        // fire no listener: nothing is written back and the Next button is not refreshed here.
        ackOneCheckBox.setChecked(WHACManager.shareManager(getContext()).getTosCheckedValue(1));
        ackTwoCheckBox.setChecked(WHACManager.shareManager(getContext()).getTosCheckedValue(2));
        ackThreeCheckBox.setChecked(WHACManager.shareManager(getContext()).getTosCheckedValue(3));
        ackFourCheckBox.setChecked(WHACManager.shareManager(getContext()).getTosCheckedValue(4));

        // saveTermsData reads all four boxes directly, so the accepted flag is right even though
        // this box's own value is stored after it. The Next button refresh comes last, after both
        // values are stored.
        ackOneCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                saveTermsData();
                WHACManager.shareManager(getContext()).setTosCheckedValue(1, isChecked);
                // Update the next nav button status
                contactInfoFragment.updateNavButtonStatus();
            }
        });

        // Same steps as the first box, stored under index 2.
        ackTwoCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                saveTermsData();
                WHACManager.shareManager(getContext()).setTosCheckedValue(2, isChecked);
                // Update the next nav button status
                contactInfoFragment.updateNavButtonStatus();
            }
        });

        // Same steps as the first box, stored under index 3.
        ackThreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                saveTermsData();
                WHACManager.shareManager(getContext()).setTosCheckedValue(3, isChecked);
                // Update the next nav button status
                contactInfoFragment.updateNavButtonStatus();
            }
        });

        // Same steps as the first box, stored under index 4.
        ackFourCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                saveTermsData();
                WHACManager.shareManager(getContext()).setTosCheckedValue(4, isChecked);
                // Update the next nav button status
                contactInfoFragment.updateNavButtonStatus();
            }
        });

        setupIAgreePrivacyCheckBoxText(v);

        return v;
    }

    // To check if we can enable the next button or not
    private void saveTermsData(){
        // True only when all four boxes are checked. For example, boxes 1, 2 and 3 checked with 4
        // unchecked gives false.
        WHACManager.shareManager(getContext()).setTosAccepted(
                ackOneCheckBox.isChecked() &&
                        ackTwoCheckBox.isChecked() &&
                        ackThreeCheckBox.isChecked() &&
                        ackFourCheckBox.isChecked());
    }

    /**
     * Builds the label as intro text, terms link, joining text, then privacy link. Each link span
     * covers exactly the text appended just before it.
     */
    private void setupIAgreePrivacyCheckBoxText(View v) {
        ackOneCheckBoxTextView = v.findViewById(R.id.ackOneCheckBoxText);

        SpannableStringBuilder ssb = new SpannableStringBuilder(getString(R.string.ack_dc_one));

        String legalLanding = getString(R.string.terms_and_service);
        String legalPrivacy = getString(R.string.privacy_policy);

        ssb.append(legalLanding);
        // After the append, the link text is the last legalLanding.length() characters. With a
        // 20-character intro and a 16-character link, the span covers 20 to 36.
        ssb.setSpan(createLegalLandingClickableSpan(legalLanding), ssb.length() - legalLanding.length(), ssb.length(), 0);

        ssb.append(getString(R.string.and_the));

        ssb.append(legalPrivacy);
        ssb.setSpan(createLegalPrivacyLandingClickableSpan(legalPrivacy), ssb.length() - legalPrivacy.length(), ssb.length(), 0);

        // Without LinkMovementMethod the spans would still be drawn, but taps would not reach
        // their onClick.
        ackOneCheckBoxTextView.setMovementMethod(LinkMovementMethod.getInstance());
        ackOneCheckBoxTextView.setText(ssb, TextView.BufferType.SPANNABLE);
    }

    private ClickableSpan createLegalLandingClickableSpan(String displayTitleText) {
        // The URL is read once, when the span is built in onCreateView, not at tap time.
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

/*
 * Shows a single acknowledgement checkbox whose state is the combined accepted flag in
 * WHACManager, also stored as per-index value 1. Its label ends with two clickable links, terms
 * and privacy policy. Each link opens WHModalWebViewActivity with its own URL and title after
 * setting the activity's ignore-splash flag, and onResume resets that flag to false. Toggling the
 * box updates the manager and, when a contact-info fragment was supplied, refreshes that
 * fragment's navigation button.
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

public class WHAcknowledgementFragmentNV extends WHBaseAcknowledgementFragment {

    /**
     * Null when the no-argument constructor is used; the checkbox listener checks for this before
     * calling it.
     */
    private WHACContactInfoFragment contactInfoFragment;
    private CheckBox ackOneCheckBox;
    private TextView ackOneCheckBoxTextView;
    private CheckBox ackTwoCheckBox;
    private TextView ackTwoCheckBoxTextView;

    public WHAcknowledgementFragmentNV() {
    }

    public WHAcknowledgementFragmentNV(WHACContactInfoFragment contactInfoFragment) {
        this.contactInfoFragment = contactInfoFragment;
    }

    @Override
    public void onResume() {
        super.onResume();

        // hide keyboard if open
        View view = this.getActivity().getCurrentFocus();
        if (view != null) {
            WHUtility.hideKeyboard(this.getContext(), view);
        }

        // Clears the flag that a link tap sets before opening the web view, so it holds only while
        // that page is in front.
        if (this.getActivity() instanceof WHACActivity) {
            ((WHACActivity) this.getActivity()).setIgnoreShouldNavigateToSplash(false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // hide keyboard if open
        View view = this.getActivity().getCurrentFocus();
        if (view != null) {
            WHUtility.hideKeyboard(this.getContext(), view);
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

        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_wh_ac_contact_info_ack_nv, container, false);

        this.ackOneCheckBox = view.findViewById(R.id.ackOneCheckbox);

        // The listener is attached before the initial value is restored. CompoundButton notifies
        // only on an actual change, so if isTosAccepted is true, the setChecked below runs this
        // listener once and writes true back. If it is false, the box is already unchecked and
        // nothing fires.
        this.ackOneCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                saveTermsData();
                WHACManager.shareManager(getContext()).setTosCheckedValue(1,isChecked);
                // Guards against construction through the no-argument constructor, which leaves
                // the fragment unset.
                if (contactInfoFragment != null) {
                    contactInfoFragment.updateNavButtonStatus();
                }
            }
        });

        // set initial values
        this.ackOneCheckBox.setChecked(WHACManager.shareManager(this.getContext()).isTosAccepted());

        this.setupIAgreePrivacyCheckBoxText(view);

        return view;
    }

    private void saveTermsData() {
        // With one box, the combined accepted flag is simply that box's state.
        WHACManager.shareManager(this.getContext()).setTosAccepted(ackOneCheckBox.isChecked());
    }

    /**
     * The label reads as the i_agree text, the terms title, the and_the text and the privacy
     * title; each title gets its own span.
     */
    private void setupIAgreePrivacyCheckBoxText(View contentView) {
        this.ackOneCheckBoxTextView = contentView.findViewById(R.id.ackOneCheckBoxText);

        // Create the whole string plus the two clickable links.
        SpannableStringBuilder termsCheckboxMessage = new SpannableStringBuilder(this.getString(R.string.i_agree));
        String nextSpannableTitle = this.getString(R.string.terms_and_service);
        String nextSpannableTitle2 = this.getString(R.string.privacy_policy);

        // Setup Terms of Service and Privacy Policy spannable text
        termsCheckboxMessage.append(nextSpannableTitle);
        ClickableSpan clickSpannable = this.createLegalLandingClickableSpan(nextSpannableTitle);
        // Offsets are taken right after each append, while that title is still the tail of the
        // text. Example: if i_agree has 8 characters and the terms title 16, the span runs from 8
        // to 24. An and_the of 9 and a privacy title of 14 then put the second span at 33 to 47.
        termsCheckboxMessage.setSpan(clickSpannable, termsCheckboxMessage.length() - nextSpannableTitle.length(), termsCheckboxMessage.length(), 0);
        termsCheckboxMessage.append(this.getString(R.string.and_the));
        termsCheckboxMessage.append(nextSpannableTitle2);
        ClickableSpan clickSpannable2 = this.createLegalPrivacyLandingClickableSpan(nextSpannableTitle2);
        termsCheckboxMessage.setSpan(clickSpannable2, termsCheckboxMessage.length() - nextSpannableTitle2.length(), termsCheckboxMessage.length(), 0);

        // Required for taps on either span to reach its onClick.
        this.ackOneCheckBoxTextView.setMovementMethod(LinkMovementMethod.getInstance());
        this.ackOneCheckBoxTextView.setText(termsCheckboxMessage, TextView.BufferType.SPANNABLE);

    }

    /**
     * The terms URL is captured when the label is built, not when it is tapped.
     */
    private ClickableSpan createLegalLandingClickableSpan(final String displayTitleText) {
        final String legalLandingPageUrl = WHEnvironmentManager.shared().getTermsUrl();
        return new ClickableSpan() {
            @Override
            public void onClick(View widget) {

                // Set before the web view starts; onResume resets it once this fragment is visible
                // again.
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

    /**
     * Same flow as the terms span, but with the privacy-policy URL and title.
     */
    private ClickableSpan createLegalPrivacyLandingClickableSpan(final String displayTitleText) {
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

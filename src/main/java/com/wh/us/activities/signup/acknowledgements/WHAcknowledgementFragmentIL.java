/*
 * Shows four sign-up acknowledgement checkboxes, restores each one from the shared WHACManager
 * store, and writes every toggle back to it. Each toggle stores that box's value by index 1 to 4.
 * It also recomputes a combined accepted flag that is true only when all four boxes are checked,
 * then asks the contact-info fragment to refresh its navigation button. The first box's label ends
 * in a clickable terms link that opens WHModalWebViewActivity. Tapping the link sets the
 * activity's ignore-splash flag to true, and onResume sets it back to false when this fragment is
 * shown again.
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

public class WHAcknowledgementFragmentIL extends WHBaseAcknowledgementFragment {

    /**
     * Receives an updateNavButtonStatus call on every toggle; it is set only by the one-argument
     * constructor.
     */
    private WHACContactInfoFragment contactInfoFragment;
    private CheckBox ackOneCheckBox;
    private TextView ackOneCheckBoxTextView;
    private CheckBox ackTwoCheckBox;
    private CheckBox ackThreeCheckBox;
    private CheckBox ackFourCheckBox;

    public WHAcknowledgementFragmentIL(WHACContactInfoFragment contactInfoFragment) {
        this.contactInfoFragment = contactInfoFragment;
    }

    public WHAcknowledgementFragmentIL() {
    }

    @Override
    public void onResume() {
        super.onResume();

        // hide keyboard if open
        View view = this.getActivity().getCurrentFocus();
        // getCurrentFocus returns null when nothing in the window has focus, so hideKeyboard is
        // called only with a focused view.
        if (view != null) {
            WHUtility.hideKeyboard(this.getContext(), view);
        }

        // Resets to false the flag that a link tap sets to true, so once the user returns from the
        // web view the flag is back at its normal value.
        if (this.getActivity() instanceof WHACActivity) {
            ((WHACActivity) this.getActivity()).setIgnoreShouldNavigateToSplash(false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // hide keyboard if open
        View view = this.getActivity().getCurrentFocus();
        // Also runs when a link tap starts the web view, so the keyboard does not stay open over
        // it.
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

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_wh_ac_contact_info_ack_il, container, false);

        this.ackOneCheckBox = view.findViewById(R.id.ackOneCheckbox);
        this.ackTwoCheckBox = view.findViewById(R.id.ackTwoCheckBox);
        this.ackThreeCheckBox = view.findViewById(R.id.ackThreeCheckBox);
        this.ackFourCheckBox = view.findViewById(R.id.ackFourCheckBox);

        // set initial values
        this.ackOneCheckBox.setChecked(WHACManager.shareManager(this.getContext()).getTosCheckedValue(1));
        this.ackTwoCheckBox.setChecked(WHACManager.shareManager(this.getContext()).getTosCheckedValue(2));
        this.ackThreeCheckBox.setChecked(WHACManager.shareManager(this.getContext()).getTosCheckedValue(3));
        this.ackFourCheckBox.setChecked(WHACManager.shareManager(this.getContext()).getTosCheckedValue(4));

        // Listeners are attached only after the initial values are restored, so those setChecked
        // calls do not write back to the manager or refresh the nav button.
        this.ackOneCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // By this point the box already shows its new state, so saveTermsData computes the
                // right combined flag even though the per-index value is stored after it. Example:
                // with boxes 1 to 3 checked, checking box 4 stores setTosAccepted(true);
                // unchecking any box then stores false.
                saveTermsData();
                WHACManager.shareManager(getContext()).setTosCheckedValue(1,isChecked);
                // Runs after both manager writes, so anything it reads from WHACManager already
                // reflects this toggle.
                contactInfoFragment.updateNavButtonStatus();
            }
        });

        this.ackTwoCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                saveTermsData();
                WHACManager.shareManager(getContext()).setTosCheckedValue(2,isChecked);
                contactInfoFragment.updateNavButtonStatus();
            }
        });

        this.ackThreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                saveTermsData();
                WHACManager.shareManager(getContext()).setTosCheckedValue(3,isChecked);
                contactInfoFragment.updateNavButtonStatus();
            }
        });

        this.ackFourCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                saveTermsData();
                WHACManager.shareManager(getContext()).setTosCheckedValue(4,isChecked);
                contactInfoFragment.updateNavButtonStatus();
            }
        });

        this.setupIAgreePrivacyCheckBoxText(view);

        return view;
    }

    private void saveTermsData() {
        // Reads the four boxes directly rather than the stored per-index values; a single
        // unchecked box makes the result false.
        boolean isTosAccepted = ackOneCheckBox.isChecked() && ackTwoCheckBox.isChecked() && ackThreeCheckBox.isChecked() && ackFourCheckBox.isChecked();
        WHACManager.shareManager(this.getContext()).setTosAccepted(isTosAccepted);
    }

    /**
     * Builds the first box's label as the ack_il_one text followed by the terms title, with only
     * the title clickable.
     */
    private void setupIAgreePrivacyCheckBoxText(View contentView) {
        this.ackOneCheckBoxTextView = contentView.findViewById(R.id.ackOneCheckBoxText);

        // Create the whole string plus the clickable terms link.
        SpannableStringBuilder termsCheckboxMessage = new SpannableStringBuilder(this.getString(R.string.ack_il_one));
        String nextSpannableTitle = this.getString(R.string.terms_and_service);
        this.getString(R.string.privacy_policy);
        termsCheckboxMessage.append(nextSpannableTitle);

        // Setup Terms of Service spannable text
        ClickableSpan clickSpannable = this.createLegalLandingClickableSpan(nextSpannableTitle);
        // The span covers just the appended title. Example: with a 30-character prefix and a
        // 16-character title, the length becomes 46 and the span runs from 30 to 46.
        termsCheckboxMessage.setSpan(clickSpannable, termsCheckboxMessage.length() - nextSpannableTitle.length(), termsCheckboxMessage.length(), 0);

        // Without LinkMovementMethod, taps on the text are not delivered to the span's onClick.
        this.ackOneCheckBoxTextView.setMovementMethod(LinkMovementMethod.getInstance());
        this.ackOneCheckBoxTextView.setText(termsCheckboxMessage, TextView.BufferType.SPANNABLE);

    }

    /**
     * The URL is read once, when the span is built, rather than at tap time.
     */
    private ClickableSpan createLegalLandingClickableSpan(final String displayTitleText) {
        final String legalLandingPageUrl = WHEnvironmentManager.shared().getTermsUrl();
        return new ClickableSpan() {
            @Override
            public void onClick(View widget) {

                // Set before the web view starts; onResume clears it again when this fragment
                // comes back.
                if (getActivity() instanceof WHACActivity) {
                    ((WHACActivity) getActivity()).setIgnoreShouldNavigateToSplash(true);
                }

                Intent intent = new Intent(getContext(), WHModalWebViewActivity.class);
                // The title passed along is the same text the user tapped in the label.
                intent.putExtra("ACTIVITY_URL_KEY_FOR_INTENT", legalLandingPageUrl);
                intent.putExtra("ACTIVITY_TITLE_KEY_FOR_INTENT", displayTitleText);
                getContext().startActivity(intent);
            }
        };
    }

    /**
     * Works like the terms span, but takes its URL from the privacy-policy getter.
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

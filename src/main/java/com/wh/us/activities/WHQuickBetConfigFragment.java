/*
 * Builds the quick bet settings screen. onCreateView inflates the layout, binds its views, loads
 * the stored default amount into the wager field and wires three listeners. The info button opens
 * the tutorial activity with a quick bet flag. The keyboard's Done action and the toggle button
 * both check the typed amount against the environment minimum, store it through the shared
 * environment manager, refresh the summary label and field, and fade the success indicator.
 * toggleViews reads the stored enabled flag and switches texts, visibility and button colour, so
 * it must run after each flag change and once the views it touches are bound.
 */
package com.wh.us.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.awi.cbscore.R;
import com.wh.us.activities.base.WHBaseFragment;
import com.wh.us.model.manager.WHEnvironmentManager;
import com.wh.us.utils.WHUtility;
import com.wh.us.views.WHWagerEditText;

/**
 * Settings screen for quick bet: lets the user turn quick bet on or off and save a default wager
 * amount, which must be non-zero and not below the environment's minimum bet.
 */
public class WHQuickBetConfigFragment extends WHBaseFragment {
    /**
     * Read by onButtonPressed and cleared on detach; while it is null, onButtonPressed does
     * nothing.
     */
    private OnFragmentInteractionListener mListener;

    private TextView quickBetStatusTextView, quickBetDescriptionTextView, quickBetConfigAmountTextView;
    private WHWagerEditText quickBetWagerEditText;
    private LinearLayout quickBetEnabledConfigDetailLayout;
    private ImageButton moreInfoButton;
    private RelativeLayout quickBetSaveSuccessLayout;
    private Button quickBetToggleButton;

    public WHQuickBetConfigFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_wh_quick_bet_config, container, false);

        quickBetStatusTextView = view.findViewById(R.id.quickBetStatusTextView);
        quickBetEnabledConfigDetailLayout = view.findViewById(R.id.quickBetEnabledConfigDetailLayout);
        quickBetDescriptionTextView = view.findViewById(R.id.quickBetDescriptionTextView);
        quickBetConfigAmountTextView = view.findViewById(R.id.quickBetConfigAmountTextView);
        quickBetWagerEditText = view.findViewById(R.id.quickBetWagerEditText);
        // The stored amount is a double, so it is turned into a string with String.valueOf before
        // being formatted for the field.
        double defaultQuickBetAmount = WHEnvironmentManager.shared().getDefaultQuickBetAmount(getContext());
        quickBetWagerEditText.setText(WHUtility.getPrettyDollarAmount(String.valueOf(defaultQuickBetAmount)));
        moreInfoButton = view.findViewById(R.id.moreInfoButton);
        moreInfoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), WHTutorialActivity.class);
                // The extra's key is the localized quick bet string and its value is true, so the
                // tutorial activity must look it up by the same string resource.
                intent.putExtra(getString(R.string.quick_bet), true);
                startActivity(intent);
            }
        });
        quickBetWagerEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Only the Done action checks and saves the amount; any other action just clears
                // focus and returns false.
                if (i == EditorInfo.IME_ACTION_DONE) {
                    String inputtedAmount = textView.getText().toString();
                    // An empty or whitespace-only field becomes 0.00, which the zero check below
                    // then rejects.
                    if (inputtedAmount.trim().equalsIgnoreCase("") || inputtedAmount.isEmpty()) {
                        inputtedAmount = "0.00";
                    }
                    double minBetAmount = WHEnvironmentManager.shared().getMinBetAmount();
                    double amount = Double.parseDouble(inputtedAmount);
                    // Rejects amounts below the minimum and also zero itself, so zero stays
                    // invalid even if the minimum were 0. Example: with a minimum of 1.00, the
                    // input "0.50" shows the error and restores the stored default's display text.
                    if (minBetAmount > amount || amount == 0) {
                        String errorMessage = "Wager must be at least $" + WHUtility.getPrettyDollarAmount(String.valueOf(minBetAmount)) + ".";
                        Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT).show();
                        quickBetWagerEditText.setText(WHEnvironmentManager.shared().getDefaultQuickBetAmountDisplay(getContext()));
                        textView.clearFocus();
                        // Returning true consumes the Done action after a rejection, whereas the
                        // success path falls through and returns false.
                        return true;
                    }
                    // The parsed double is what gets stored, while the label and the field are
                    // formatted from the typed string, so both show what the user entered.
                    WHEnvironmentManager.shared().setDefaultQuickBetAmount(getContext(), amount);
                    quickBetConfigAmountTextView.setText("$" + WHUtility.getPrettyDollarAmount(inputtedAmount));
                    quickBetWagerEditText.setText(WHUtility.getPrettyDollarAmount(inputtedAmount));
                    playAlphaAnimationToNotifyValueChanged();
                    Toast.makeText(getActivity(), getString(R.string.quick_bet_success), Toast.LENGTH_SHORT).show();
                }
                textView.clearFocus();
                return false;
            }
        });
        quickBetSaveSuccessLayout = view.findViewById(R.id.quickBetSaveSuccessLayout);
        quickBetToggleButton = view.findViewById(R.id.quickBetToggleButton);
        quickBetToggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turns quick bet on or off, then the same validation and save as the Done
                // action, but this path also hides the keyboard and never consumes an event.
                String inputtedAmount = quickBetWagerEditText.getText().toString();
                // The stored flag is flipped before toggleViews so that it sees the new state.
                // When enabling, toggleViews overwrites the field with the stored display amount,
                // which is why the text was captured on the line above first.
                WHEnvironmentManager.shared().setIsQuickBetEnable(getContext(), !isQuickBetEnabled());
                toggleViews();
                if (inputtedAmount.trim().equalsIgnoreCase("") || inputtedAmount.isEmpty()) {
                    inputtedAmount = "0.00";
                }
                double minBetAmount = WHEnvironmentManager.shared().getMinBetAmount();
                double amount = Double.parseDouble(inputtedAmount);
                // This check runs whether the toggle turned quick bet on or off, so disabling with
                // an invalid amount in the field still shows the minimum error and restores the
                // stored amount.
                if (minBetAmount > amount || amount == 0) {
                    String errorMessage = "Wager must be at least $" + WHUtility.getPrettyDollarAmount(String.valueOf(minBetAmount)) + ".";
                    Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT).show();
                    quickBetWagerEditText.setText(WHEnvironmentManager.shared().getDefaultQuickBetAmountDisplay(getContext()));
                } else {
                    WHEnvironmentManager.shared().setDefaultQuickBetAmount(getContext(), amount);
                    quickBetConfigAmountTextView.setText("$" + WHUtility.getPrettyDollarAmount(inputtedAmount));
                    quickBetWagerEditText.setText(WHUtility.getPrettyDollarAmount(inputtedAmount));
                    playAlphaAnimationToNotifyValueChanged();
                    Toast.makeText(getActivity(), getString(R.string.quick_bet_success), Toast.LENGTH_SHORT).show();
                }
                quickBetWagerEditText.clearFocus();
                WHUtility.hideKeyboard(getContext(), quickBetWagerEditText);
            }
        });
        // Sets the first texts and visibility from the stored flag; it has to come after the
        // lookups above because it touches every bound view.
        toggleViews();

        return view;
    }

    /**
     * All views related to the QUICK BET ENABLED/DISABLED status are
     * toggled/changed based on QUICK BET availability.
     */
    private void toggleViews() {
        if (isQuickBetEnabled()) {
            quickBetStatusTextView.setText(getText(R.string.quick_bet_enabled));
            quickBetDescriptionTextView.setText(getString(R.string.quick_bet_config_text_prefix));
            quickBetEnabledConfigDetailLayout.setVisibility(View.VISIBLE);
            String quickBetAmount = WHEnvironmentManager.shared().getDefaultQuickBetAmountDisplay(getContext());
            quickBetWagerEditText.setText(quickBetAmount);
            // Alpha 0 hides the success indicator while keeping its space in the layout;
            // playAlphaAnimationToNotifyValueChanged sets alpha back to 1 before fading it.
            quickBetSaveSuccessLayout.setAlpha(0.0f);
            quickBetToggleButton.setText(R.string.disable_quick_bet);
            quickBetToggleButton.setBackgroundColor(getResources().getColor(R.color.textColorSecondary));
        } else {
            quickBetStatusTextView.setText(getText(R.string.quick_bet));
            quickBetDescriptionTextView.setText(getString(R.string.quick_bet_config_text_expedited_bet_placement));
            quickBetEnabledConfigDetailLayout.setVisibility(View.GONE);
            // When quick bet is off, the indicator is made INVISIBLE instead; the animation method
            // sets it VISIBLE again on the next save.
            quickBetSaveSuccessLayout.setVisibility(View.INVISIBLE);
            quickBetToggleButton.setText(R.string.enable_quick_bet);
            quickBetToggleButton.setBackgroundColor(getResources().getColor(R.color.buttonColorPrimary));
        }
    }

    /**
     * Shows the save-success indicator and fades it out after the quick bet amount is saved.
     */
    public void playAlphaAnimationToNotifyValueChanged() {
        // The method is public, so the null check covers calls made before onCreateView has bound
        // the layout.
        if (quickBetSaveSuccessLayout != null) {
            quickBetSaveSuccessLayout.setAlpha(1);
            quickBetSaveSuccessLayout.setVisibility(View.VISIBLE);
            AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
            alphaAnimation.setDuration(1500);
            alphaAnimation.setStartOffset(0);
            // setFillAfter keeps the last, fully transparent frame once the 1500 ms fade ends, so
            // the indicator stays hidden even though its alpha property is still 1.
            alphaAnimation.setFillAfter(true);
            quickBetSaveSuccessLayout.startAnimation(alphaAnimation);
        }
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the listener on detach stops a detached fragment from calling into its former
        // host.
        mListener = null;
    }

    /**
     * Hosts implement this to receive the Uri passed to onButtonPressed.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}

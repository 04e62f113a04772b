/*
 * Collects the sign-up contact details (email, mobile number, PIN, four SSN digits and, when
 * enabled, a rewards number) and places an acknowledgement fragment chosen by resource flags
 * beneath them. Each validated field has a text watcher that stores the value in WHACManager only
 * if it passes its WHACUtility check, and otherwise stores an empty string. The watcher then
 * refreshes that field's checkmark and flag and calls updateNavButtonStatus. Email is prefilled
 * from WHACManager and the other fields from WHACDataStorageManager, and onResume recomputes the
 * checkmarks so prefilled values show as entered.
 */
package com.wh.us.activities.signup;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;

import com.awi.cbscore.R;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.wh.us.activities.base.WHBaseAccountCreationFragment;
import com.wh.us.activities.signup.acknowledgements.WHAcknowledgementFragmentDC;
import com.wh.us.activities.signup.acknowledgements.WHAcknowledgementFragmentIA;
import com.wh.us.activities.signup.acknowledgements.WHAcknowledgementFragmentIL;
import com.wh.us.activities.signup.acknowledgements.WHAcknowledgementFragmentNV;
import com.wh.us.model.manager.WHACDataStorageManager;
import com.wh.us.model.manager.WHACManager;
import com.wh.us.model.manager.WHEnvironmentManager;
import com.wh.us.utils.WHACUtility;
import com.wh.us.utils.WHUtility;

public class WHACContactInfoFragment extends WHBaseAccountCreationFragment {

    // ******************************************************************** //
    // Member Variables
    // ******************************************************************** //
    private EditText mobileEditText;
    private ImageView mobileNumberEnteredCheckMark;
    private EditText emailEditText;
    private ImageView emailEnteredCheckMark;
    private TextInputEditText pinEditText;
    private ImageView pinEnteredCheckMark;
    private Button showPinButton;
    private EditText ssnEditText;
    private ImageView ssnEnteredCheckMark;
    private Button showSsnButton;
    private EditText rewardsEditText;
    private LinearLayout rewardsLayout;
    private ImageView rewardsEnteredCheckMark;
    /**
     * The email, mobile, PIN and SSN flags are rewritten only by their matching
     * show...CheckMarkIfNeeded method and mirror whether that checkmark is visible.
     */
    private boolean isMobileNumberEntered = false;
    private boolean isEmailEntered        = false;
    private boolean isPinEntered          = false;
    private boolean isSSNEntered          = false;
    private boolean isRewardsEntered      = false;

    // ******************************************************************** //
    // Lifecycle Functions
    // ******************************************************************** //
    public WHACContactInfoFragment() {
        super();

    }

    @Override
    public void onPause(){

        super.onPause();

        // Hides the soft keyboard for whichever view holds focus as the screen pauses. With no
        // focused view there is nothing to hide.
        View currentFocus = getActivity().getCurrentFocus();
        if (currentFocus != null){
            WHUtility.hideKeyboard(getContext(), currentFocus);
        }

    }

    @Override
    public void onResume(){

        super.onResume();

        // Recomputes checkmarks and flags for the four validated fields. This covers email and
        // phone values prefilled in onCreateView, which their watchers skipped because those
        // fields had no focus.
        showCheckMarkIfNeeded();

        View currentFocus = getActivity().getCurrentFocus();
        if (currentFocus != null) {
            WHUtility.hideKeyboard(getContext(), currentFocus);
        }
        // Resets the host activity's ignore-navigate-to-splash flag every time this screen
        // resumes, but only when the host is a WHACActivity.
        if (getActivity() instanceof WHACActivity){
            ((WHACActivity)getActivity()).setIgnoreShouldNavigateToSplash(false);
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
        View layout            = inflater.inflate(R.layout.fragment_wh_ac_contact_info, container, false);

        // The entry views are wired before the acknowledgement fragment is placed into the
        // ack_layout container of this same inflated layout.
        setupEmailEntryViews(layout);
        setupPhoneEntryViews(layout);
        setupPinEntryViews(layout);
        setupSSNEntryViews(layout);
        setupRewardsEntryViews(layout);
        setupAcknowlegementFragment(layout);

        return layout;
    }

    // ******************************************************************** //
    // Class Functions
    // ******************************************************************** //

    //set the ACK frag
    private void setupAcknowlegementFragment(View view){
        // Resource booleans pick the acknowledgement fragment, tested in order, so IA wins if
        // several are true. NV and CZ share the NV fragment, and a build with none of these flags
        // also gets the IA fragment. Each fragment receives this fragment in its constructor.
        if (getResources().getBoolean(R.bool.isIA)) {
            WHAcknowledgementFragmentIA fragmentIA = new WHAcknowledgementFragmentIA (this);
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.ack_layout, fragmentIA);
            // Because the replacement is added to the back stack, a Back press first reverses it.
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        } else if (getResources().getBoolean(R.bool.isNV) || getResources().getBoolean(R.bool.isCZ)) {
            WHAcknowledgementFragmentNV fragmentNV = new WHAcknowledgementFragmentNV(this);
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.ack_layout, fragmentNV);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        } else if (getResources().getBoolean((R.bool.isDC))) {
            WHAcknowledgementFragmentDC fragmentDC = new WHAcknowledgementFragmentDC(this);
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.ack_layout, fragmentDC);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        } else if (getResources().getBoolean(R.bool.isIL)) {
            WHAcknowledgementFragmentIL fragmentIL = new WHAcknowledgementFragmentIL(this);
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.ack_layout, fragmentIL);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        } else {
            WHAcknowledgementFragmentIA fragmentIA = new WHAcknowledgementFragmentIA (this);
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.ack_layout, fragmentIA);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        }
    }

    private void setupEmailEntryViews(View view){

        emailEnteredCheckMark = view.findViewById(R.id.email_entered_checkmark);

        emailEditText = view.findViewById(R.id.emailEditText);

        // Set email change listener
        emailEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            @Override
            public void afterTextChanged(Editable s) {
                // Acts only while the email field has focus, so the prefill setText below neither
                // saves nor touches the nav button. That prefill's checkmark comes from onResume.
                if (getActivity().getCurrentFocus() == emailEditText){
                    showEmailCheckMarkIfNeeded();
                    saveEmailData();
                    updateNavButtonStatus();
                }
            }
        });

        String emailString = WHACManager.shareManager(getContext()).getEmail();
        if (!WHUtility.isEmpty(emailString)){
            emailEditText.setText(emailString);
        }

    }

    private void setupRewardsEntryViews(View view) {
        // The whole rewards block, including its view lookups, runs only when the environment
        // enables registration rewards. Otherwise the rewards fields stay null and the layout's
        // own visibility applies.
        if (WHEnvironmentManager.shared().getShowRegistrationRewards()){

            rewardsEditText = view.findViewById(R.id.rewardsEditText);
            rewardsLayout = view.findViewById(R.id.rewardsLayout);
            rewardsEnteredCheckMark = view.findViewById(R.id.rewards_entered_checkmark);

            rewardsLayout.setVisibility(View.VISIBLE);

            // Input is capped at the environment's maximum rewards length. The minimum is checked
            // only in the watcher below.
            rewardsEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(WHEnvironmentManager.shared().getMaxRewardsLength())});
            rewardsEditText.setText(WHACDataStorageManager.shareManager(getContext()).getRewardsNumber()); //pull from storage

            // The checkmark starts hidden when storage holds an empty rewards number and visible
            // for any other stored value.
            if(WHACDataStorageManager.shareManager(getContext()).getRewardsNumber().equalsIgnoreCase("")) //after pull from storage, if it's nothing... hide checkmark!
                rewardsEnteredCheckMark.setVisibility(View.GONE);
            else
                rewardsEnteredCheckMark.setVisibility(View.VISIBLE);

            rewardsEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) { }

                @Override
                public void afterTextChanged(Editable s) {
                    if (getActivity().getCurrentFocus() == rewardsEditText){
                        // Unlike the other fields, rewards goes straight to WHACDataStorageManager
                        // on every focused edit. Text of at least the minimum length is stored as
                        // typed, and shorter text clears storage. With a minimum of 6, typing the
                        // fifth character stores "" and hides the checkmark, and the sixth stores
                        // the full number.
                        if(s.toString().length() >= WHEnvironmentManager.shared().getMinRewardsLength()) {
                            rewardsEnteredCheckMark.setVisibility(View.VISIBLE);

                            WHACDataStorageManager.shareManager(getContext()).setRewardsNumber(s.toString()); //push to storage each time!
                        }
                        else {
                            rewardsEnteredCheckMark.setVisibility(View.GONE);
                            WHACDataStorageManager.shareManager(getContext()).setRewardsNumber("");  //checkmark is gone, clear the storage!
                        }
                    }
                }
            });
        }
    }

    private void setupPhoneEntryViews(View view){
        mobileNumberEnteredCheckMark = view.findViewById(R.id.mobile_number_entered_checkmark);

        mobileEditText = view.findViewById(R.id.phoneEditText);

        // listen to text change
        mobileEditText.addTextChangedListener(new TextWatcher() {
            // Field length captured just before each edit, compared in afterTextChanged to tell
            // typing from deleting.
            int previousNumberLength = 0;
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                previousNumberLength = mobileEditText.length();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                if (getActivity().getCurrentFocus() == mobileEditText){

                    // Formatting characters are added only when the text grew, so deleting never
                    // re-adds a separator the user just removed. Going from length 3 to 4 calls
                    // the formatter at the cursor, while 4 to 3 does not.
                    if (previousNumberLength < s.length()){
                        WHUtility.addPhoneCharacterAtPositionIfNecessary(mobileEditText.getSelectionStart(), s);
                    }

                    // Order matters: the value is saved and the flag set before
                    // updateNavButtonStatus runs, so the button reflects this edit.
                    savePhoneData();
                    showPhoneCheckMarkIfNeeded();

                    updateNavButtonStatus();
                }

            }
        });

        String mobileNumberString = WHACDataStorageManager.shareManager(getContext()).getMobileNumberString();
        if (!WHUtility.isEmpty(mobileNumberString)){
            // The stored number has been through cleanMobileNumber, so formatting characters are
            // added back before display.
            mobileEditText.setText(WHUtility.addPhoneCharactersToCleanedMobileNumber(mobileNumberString));
        }

    }

    private void setupPinEntryViews(View view){

        pinEditText = view.findViewById(R.id.pinEditText);
        pinEnteredCheckMark = view.findViewById(R.id.pin_entered_checkmark);

        pinEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {

                // A PIN of just "0" is cleared. setText("") re-enters this watcher with empty
                // text, which saves an empty PIN, and then the outer call repeats the same steps
                // on the now empty field.
                if (pinEditText.getText() != null && pinEditText.getText().toString().equals("0")){
                    // clean it out, we don't want to allow just 0 from being entered into the PIN
                    pinEditText.setText("");
                }

                // There is no focus check here, so the prefill setText below also saves the PIN
                // and updates the nav button during onCreateView.
                savePinData();
                showPinCheckMarkIfNeeded();
                updateNavButtonStatus();
            }
        });

        // The alphanumeric hint and default input type apply unless the environment requires a
        // numeric password. That case switches the hint and gives a masked number keyboard.
        String hintString = getString(R.string.hints_ac_enter_pin_format_alphanumeric);

        if (WHEnvironmentManager.shared().isPasswordTypeNumeric()){
            hintString = getString(R.string.hints_ac_enter_pin_format_numeric);
            pinEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        }

        // Length is capped at the environment maximum. On this screen the minimum only appears in
        // the hint.
        pinEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(WHEnvironmentManager.shared().getMaxPasswordCharacters())});

        // The hint template receives the minimum and then the maximum. With a minimum of 4 and a
        // maximum of 8, those two numbers fill the template in that order.
        hintString = String.format(hintString, WHEnvironmentManager.shared().getMinPasswordCharacters(), WHEnvironmentManager.shared().getMaxPasswordCharacters());

        TextInputLayout textInputLayout = view.findViewById(R.id.input_layout_pin);
        textInputLayout.setHint(hintString);

        String pin = WHACDataStorageManager.shareManager(getContext()).getPassword();

        if (!WHUtility.isEmpty(pin)){
            pinEditText.setText(pin);
        }

    }

    private void setupSSNEntryViews(View view){
        ssnEditText = view.findViewById(R.id.ssnEditText);
        ssnEnteredCheckMark = view.findViewById(R.id.ssn_entered_checkmark);

        // listen to text change
        ssnEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                // Like the PIN watcher, this runs without a focus check, so a prefilled SSN is
                // saved and checked at setup.
                saveSSNData();
                showSSNCheckMarkIfNeeded();
                updateNavButtonStatus();
            }
        });

        String ssnString = WHACDataStorageManager.shareManager(getContext()).getSSNString();
        if (!WHUtility.isEmpty(ssnString)){
            ssnEditText.setText(ssnString);
        }

    }

    /**
     * Save email in data model
     */
    private void saveEmailData(){

        // An address failing isValidEmail is stored as "", so WHACManager holds either a passing
        // email or an empty one.
        String emailString = emailEditText.getText().toString();

        if (!WHACUtility.isValidEmail(emailString)){
            emailString = "";
        }

        WHACManager.shareManager(getContext()).setEmail(emailString);

    }

    /**
     * Save phone in data model
     */
    private void savePhoneData(){

        String mobileNumberString = mobileEditText.getText().toString();

        // The number is validated in its displayed, formatted form. An invalid number becomes ""
        // and then passes through cleanMobileNumber before storing.
        mobileNumberString = WHACUtility.isValidPhoneNumber(mobileNumberString) ? mobileNumberString : "";

        // clean the mobile number to save
        mobileNumberString = WHUtility.cleanMobileNumber(mobileNumberString);

        WHACManager.shareManager(getContext()).setMobileNumber(mobileNumberString);

    }

    /**
     * Save pin in data model
     */
    private void savePinData(){

        String pinString = pinEditText.getText().toString();

        // A PIN that fails isValidPassword is stored as "".
        pinString = WHACUtility.isValidPassword(pinString) ? pinString : "";

        WHACManager.shareManager(getContext()).setPassword(pinString);

    }

    /**
     * Save ssn in data model
     */
    private void saveSSNData(){

        String ssnString = ssnEditText.getText().toString();

        // Only text passing isValidFourDigitSSN is stored, and anything else is stored as "".
        ssnString = WHACUtility.isValidFourDigitSSN(ssnString) ? ssnString : "";

        WHACManager.shareManager(getContext()).setSSNString(ssnString);

    }

    /**
     * Show check mark if email is valid
     */
    private void showEmailCheckMarkIfNeeded() {
        // Resetting to hidden and false first means null or failing text leaves the checkmark
        // INVISIBLE, still taking its space, and the flag false.
        emailEnteredCheckMark.setVisibility(View.INVISIBLE);

        isEmailEntered = false;
        if (emailEditText.getText() != null && WHACUtility.isValidEmail(emailEditText.getText().toString())){
            // legit email address
            emailEnteredCheckMark.setVisibility(View.VISIBLE);

            isEmailEntered = true;
        }
    }

    /**
     * Show check mark if phone is valid
     */
    private void showPhoneCheckMarkIfNeeded() {
        // Checks the same formatted text that savePhoneData validates before cleaning, so the
        // checkmark and the stored value agree.
        mobileNumberEnteredCheckMark.setVisibility(View.INVISIBLE);

        isMobileNumberEntered = false;
        if (mobileEditText.getText() != null && WHACUtility.isValidPhoneNumber(mobileEditText.getText().toString())){
            // legit phone number
            mobileNumberEnteredCheckMark.setVisibility(View.VISIBLE);

            isMobileNumberEntered = true;
        }
    }

    /**
     * Show check mark if pin is valid
     */
    private void showPinCheckMarkIfNeeded() {
        pinEnteredCheckMark.setVisibility(View.INVISIBLE);

        isPinEntered = false;
        if (pinEditText.getText() != null && WHACUtility.isValidPassword(pinEditText.getText().toString())){
            pinEnteredCheckMark.setVisibility(View.VISIBLE);

            isPinEntered = true;
        }
    }

    /**
     * Show check mark if ssn is valid
     */
    private void showSSNCheckMarkIfNeeded() {
        ssnEnteredCheckMark.setVisibility(View.INVISIBLE);

        isSSNEntered = false;
        if (ssnEditText.getText() != null && WHACUtility.isValidFourDigitSSN(ssnEditText.getText().toString())){
            ssnEnteredCheckMark.setVisibility(View.VISIBLE);

            isSSNEntered = true;
        }
    }

    private void showCheckMarkIfNeeded(){
        showEmailCheckMarkIfNeeded();

        showPhoneCheckMarkIfNeeded();

        showPinCheckMarkIfNeeded();

        showSSNCheckMarkIfNeeded();
    }

    private void unmaskContentString(EditText aEditText) {
        // A null transformation method shows the characters as typed. maskContentString reverses
        // this with a password transformation.
        aEditText.setTransformationMethod(null);
        // this is to put cursor back to the last of text
        aEditText.setSelection(aEditText.getText().length());
    }

    private void maskContentString(EditText aEditText) {
        aEditText.setTransformationMethod(new PasswordTransformationMethod());
        // this is to put cursor back to the last of text
        aEditText.setSelection(aEditText.getText().length());
    }
}

/*
 * Shows the account-creation landing page: a list of step titles read from a string array, each
 * paired with a complete or incomplete checkmark drawable, plus an optional promo code field. The
 * step list is refilled in onCreate and again on every resume, and the adapter built in
 * onCreateView is handed that same list object. Tapping any row asks the hosting WHACActivity to
 * move to the next page, whichever row was tapped. Promo code text typed while the field has focus
 * is stored in the WHACManager singleton, and a stored code is put back into the field when the
 * view is built.
 */
package com.wh.us.activities.signup;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.awi.cbscore.R;
import com.wh.us.activities.base.WHBaseAccountCreationFragment;
import com.wh.us.adapter.WHACStepsAdapter;
import com.wh.us.interfaces.WHClickListener;
import com.wh.us.interfaces.WHRecyclerTouchListener;
import com.wh.us.model.manager.WHACManager;
import com.wh.us.model.manager.WHEnvironmentManager;
import com.wh.us.model.object.WHACStepItem;
import com.wh.us.utils.WHUtility;

import java.util.ArrayList;
import java.util.List;

public class WHACLandingPageFragment extends WHBaseAccountCreationFragment {

    WHACStepsAdapter stepsAdapter;
    /**
     * Created at construction so onCreate can fill it before onCreateView passes it to the
     * adapter; later reloads clear and refill this same object rather than replacing it.
     */
    private List<WHACStepItem> data = new ArrayList<>();
    private String TAG = "WHACLandingPageFragment";
    private EditText promoCodeEditText;
    /**
     * Never reset to false here; setPromoCodeEditTextVisibility sets it to true once a non-empty
     * promo code is stored.
     */
    private boolean isPromoCodeEditTextDisplayed;
    private Button promoCodeButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // onCreate runs before onCreateView, so the rows already exist when the adapter is
        // created.
        this.loadAccountCreationStepsData();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads on every resume so the checkmarks reflect steps completed on other pages. The
        // list is mutated in place, so the adapter is notified afterwards.
        this.loadAccountCreationStepsData();
        this.stepsAdapter.notifyDataSetChanged();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_wh_ac_landing_page, container, false);

        TextView age_requirements_text = view.findViewById(R.id.ageRequirements);
        // When the isDC resource flag is true, the age text switches to the 18 version; otherwise
        // the layout's own text stays.
        if (getResources().getBoolean(R.bool.isDC)) {
            age_requirements_text.setText(getString(R.string.account_sign_up_description_18));
        }

        RecyclerView recyclerView = view.findViewById(R.id.accountCreationSteps);
        this.stepsAdapter = new WHACStepsAdapter(this.getContext(), data);
        recyclerView.setAdapter(this.stepsAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this.getContext()));
        // The row position is ignored, so every row leads to the same next page. The instanceof
        // check means a host that is not a WHACActivity gets no navigation.
        recyclerView.addOnItemTouchListener(new WHRecyclerTouchListener(this.getActivity(), recyclerView, new WHClickListener() {
            @Override
            public void onClick(View view, int position) {
                if (getActivity() instanceof WHACActivity) {
                    WHACActivity accountActivity = (WHACActivity) getActivity();
                    accountActivity.navigateToNextPage();
                }
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));

        setupPromoCodeViews(view);
        return view;
    }

    private void setupPromoCodeViews(View view) {
        this.promoCodeButton = view.findViewById(R.id.promoCodeButton);

        // With the feature off the button keeps its space but is hidden, and promoCodeEditText
        // stays null. setPromoCodeEditTextVisibility tests the same flag first, so it returns
        // before touching that field.
        if (!WHEnvironmentManager.shared().isAccountCreationPromoCodeDisplayed()) {
            // If the promo code is not displayed, hide the button and don't set listeners
            this.promoCodeButton.setVisibility(View.INVISIBLE);
            return;
        }

        this.promoCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Do nothing, this button doesn't need to do anything on press
            }
        });



        this.promoCodeEditText = view.findViewById(R.id.promoCodeEditText);

        promoCodeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Is EditText in focus? Update promo code.
                if (getActivity().getCurrentFocus() == promoCodeEditText) {
                    WHACManager.shareManager(getContext()).setPromoCode(promoCodeEditText.getText().toString());
                }
            }
        });

        // Set promo code
        String promoCode = WHACManager.shareManager(getContext()).getPromoCode();
        // An empty stored code leaves the field with whatever text the layout gives it.
        if (!WHUtility.isEmpty(promoCode)) {
            promoCodeEditText.setText(promoCode);
        }
    }

    private void loadAccountCreationStepsData() {
        // Clearing before refilling lets this run on onCreate and on every resume without
        // duplicating rows.
        if (this.data == null) {
            this.data = new ArrayList<>();
        }
        this.data.clear();

        String[] account_creation_steps = getResources().getStringArray(R.array.account_creation_step_list);

        for (int i = 0; i < account_creation_steps.length; i++) {
            String item = account_creation_steps[i];
            int isChecked = R.drawable.ic_incomplete_checkmark;
            if (this.shouldCheckItem(i)) {
                isChecked = R.drawable.ic_complete_checkmark;
            }
            WHACStepItem stepItem = new WHACStepItem(item, isChecked);

            // The checkmark is worked out for every index before this filter. For example, with
            // five titles and tethered registrations off, only indices 0 to 2 are added; with it
            // on, all five are added.
            if (i < 3) {
                this.data.add(stepItem);
            } else {
                // Only add steps after the first three if 'UseTetheredRegistrations' is set to true.
                if (WHEnvironmentManager.shared().getUseTetheredRegistrations())
                    this.data.add(stepItem);
            }
        }
    }

    private void setPromoCodeEditTextVisibility() {
        // If the promo code is not displayed, don't even continue
        if (!WHEnvironmentManager.shared().isAccountCreationPromoCodeDisplayed()) {
            return;
        }

        // Check if the promoCode is not empty and if so then update isPromoCodeEditTextDisplayed
        if (!WHUtility.isEmpty(WHACManager.shareManager(this.getContext()).getPromoCode())) {
            this.isPromoCodeEditTextDisplayed = true;
        }

        // Set the promoCodeEditText visibility based on the isPromoCodeEditTextDisplayed boolean value.
        if (isPromoCodeEditTextDisplayed) {
            promoCodeEditText.setVisibility(View.VISIBLE);
        } else {
            promoCodeEditText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Only positions 0, 1 and 2 can come back true, so any later step always shows the incomplete
     * checkmark. For example, position 2 with tethered registrations off returns false even when
     * isInfoValid would be true.
     */
    private boolean shouldCheckItem(int position) {
        boolean isChecked = false;

        if (position == 0) {
            // Check contact information for completion.
            isChecked = WHACManager.shareManager(this.getContext()).containsFullContactInfo();
        } else if (position == 1) {
            // Check the ID section for completion or manual ID entry.
            if (WHACManager.shareManager(this.getActivity()).containsFullIDInfo() || WHACManager.shareManager(this.getActivity()).getIsManualId()) {
                isChecked = true;
            }
        } else if (position == 2) {
            // Only checked when tethered registrations are used and the info is valid.
            if (WHEnvironmentManager.shared().getUseTetheredRegistrations()){
                isChecked = WHACManager.shareManager(this.getActivity()).isInfoValid();
            }

        }

        return isChecked;
    }

}

/*
 * Shows the sign-up approval screen. It builds a greeting from the first name and account id that
 * WHACManager holds, and shows a promo notice when a promo code is stored. Its next button logs an
 * analytics event and moves the hosting WHACActivity to the final step.
 */
package com.wh.us.activities.signup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.awi.cbscore.R;
import com.wh.us.activities.base.WHBaseAccountCreationFragment;
import com.wh.us.model.manager.WHACManager;
import com.wh.us.utils.WHConstant;
import com.wh.us.utils.WHUtility;
import com.wh.us.utils.analytics.WHAnalyticsManager;

public class WHACApprovedFragment extends WHBaseAccountCreationFragment {

    private TextView promoCodeMessage;
    private TextView approvedMessage;
    private Button   nextButton;

    //************************************************************************//
    // onCreateView()
    //************************************************************************//
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View layout = inflater.inflate(R.layout.fragment_wh_ac_approved, container, false);

        setupDisplayMessage(layout);

        setupPromoMessage(layout);

        setupNextButton(layout);

        return layout;
    }

    private void setupDisplayMessage(View view){
        String firstName = WHACManager.shareManager(getContext()).getFirstNameString();
        String awid = WHACManager.shareManager(getContext()).getAwID();

        // Null or empty values become "" so the formatted message shows a blank, not the text
        // "null", when a name or id is missing.
        firstName = WHUtility.isEmpty(firstName) ? "" : firstName;
        awid = WHUtility.isEmpty(awid) ? "" : awid;

        approvedMessage = view.findViewById(R.id.ac_approved_message);
        approvedMessage.setText(getString(R.string.account_creation_approved_message, firstName, awid));
    }

    private void setupPromoMessage(View view){
        String promoCode = WHACManager.shareManager(getContext()).getPromoCode();
        // The promo notice becomes visible only when a promo code is stored. Otherwise the view
        // keeps the visibility the layout gives it, and promoCodeMessage stays unassigned.
        if (!WHUtility.isEmpty(promoCode)){
            promoCodeMessage = view.findViewById(R.id.ac_approved_promo_code_message);
            promoCodeMessage.setVisibility(View.VISIBLE);
        }

    }

    private void setupNextButton(View view){
        nextButton = view.findViewById(R.id.ac_approved_next_button);
        nextButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Outside a WHACActivity a click does nothing: no analytics event is sent and
                // there is no navigation.
                if (getActivity() instanceof WHACActivity){
                    WHAnalyticsManager.shareManager(getContext()).createAndUploadAccountCreationApprovedEvent();
                    ((WHACActivity) getActivity()).navigateToSignUpPage(WHConstant.AC_FINAL_STEP_POSIIION);
                }
            }
        });
    }
}

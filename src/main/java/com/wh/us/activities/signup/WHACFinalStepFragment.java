/*
 * Shows the final sign-up screen with the new account id, plus a continue button that logs a
 * finish event and hands off to WHLoginActivity for automatic login. The hand-off copies the
 * account id into WHUserInfo and passes the password as an intent extra. It then finishes the
 * sign-up activity and clears the sign-up data held by WHACManager.
 */
package com.wh.us.activities.signup;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.awi.cbscore.R;
import com.wh.us.activities.WHLoginActivity;
import com.wh.us.activities.base.WHBaseAccountCreationFragment;
import com.wh.us.model.manager.WHACManager;
import com.wh.us.model.manager.WHUserInfo;
import com.wh.us.utils.WHUtility;
import com.wh.us.utils.analytics.WHAnalyticsManager;

public class WHACFinalStepFragment extends WHBaseAccountCreationFragment {

    // ******************************************************************** //
    // Member Variable
    // ******************************************************************** //
    private TextView accountNumber;
    private Button   continueButton;

    // ******************************************************************** //
    // Lifecycle Functions
    // ******************************************************************** //
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View layout = inflater.inflate(R.layout.fragment_wh_ac_final_step, container, false);

        setupContinueButton(layout);

        setupAccountNumber(layout);

        return layout;
    }

    private void setupAccountNumber(View view){
        String awid = WHACManager.shareManager(getContext()).getAwID();

        // A null or empty id displays as a blank rather than the word "null".
        awid = WHUtility.isEmpty(awid) ? "" : awid;

        accountNumber = view.findViewById(R.id.ac_user_awid);
        accountNumber.setText(getString(R.string.ac_account_id, awid));
    }

    private void setupContinueButton(View view){
        continueButton = view.findViewById(R.id.ac_final_step_button);
        continueButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // navigate back to login page
                WHAnalyticsManager.shareManager(getContext()).createAndUploadAccountCreationFinishedEvent();
                autoLoginUser();
            }
        });
    }

    // ******************************************************************** //
    // Class Functions
    // ******************************************************************** //
    private void autoLoginUser(){
        // Set main user credential info before navigating to login
        WHUserInfo.shared().setAccountNumber(WHACManager.shareManager(getContext()).getAwID());

        // The account id and password are read from WHACManager before
        // deleteAllAccountCreationData runs at the end. The intent holds the strings already read,
        // so the later deletion does not affect them.
        Intent loginIntent = new Intent(getActivity(), WHLoginActivity.class);

        // The login activity receives an auto_login flag set to true and the password under the
        // key "password".
        loginIntent.putExtra("auto_login", true);
        loginIntent.putExtra("password", WHACManager.shareManager(getContext()).getPassword());

        // getActivity() must still be attached here, because it supplies the intent's context and
        // is the activity finished next.
        startActivity(loginIntent);

        // Finish the account creation flow
        getActivity().finish();

        // Delete any account creation data from memory
        WHACManager.shareManager(getContext()).deleteAllAccountCreationData();
    }
}

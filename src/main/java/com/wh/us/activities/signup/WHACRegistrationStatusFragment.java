/*
 * Polls the server for the outcome of an account registration while a processing view is shown. On
 * every resume it creates a fresh status object and a Timer that calls downloadRegistrationStatus
 * at once and then every 5000 ms; onStop cancels the Timer. A finished refresh that leaves an
 * account ID in the shared manager stops polling, stores the ID and moves to the approved page,
 * while an error stops polling and shows the failure view, whose button clears the sign-up data
 * and returns to the splash screen.
 */
package com.wh.us.activities.signup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.awi.cbscore.R;
import com.wh.us.activities.base.WHBaseAccountCreationFragment;
import com.wh.us.interfaces.WHDataRefreshListener;
import com.wh.us.model.WHACRegistrationStatus;
import com.wh.us.model.manager.WHACManager;
import com.wh.us.model.manager.WHDataStorageManager;
import com.wh.us.utils.WHConstant;
import com.wh.us.utils.WHUtility;
import com.wh.us.utils.analytics.WHAnalyticsManager;

import java.util.Timer;
import java.util.TimerTask;

public class WHACRegistrationStatusFragment extends WHBaseAccountCreationFragment implements WHDataRefreshListener {

    private LinearLayout statusProcessingLayout;
    private TextView failureProcessingAccountTextView;
    private Button acceptFailureButton;
    /**
     * A cancelled Timer cannot schedule new tasks, so a new one is created each time polling
     * starts.
     */
    private Timer statusCheckTimer;
    private WHACRegistrationStatus registrationStatus;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_wh_ac_status, container, false);

        statusProcessingLayout = rootView.findViewById(R.id.ac_status_processing);
        failureProcessingAccountTextView = rootView.findViewById(R.id.ac_failure_processing_account);

        setupFailureButton(rootView);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // A new status object is created on each resume and used by the new Timer's task.
        registrationStatus = new WHACRegistrationStatus(this, getActivity());
        initiateRegistrationCheckProcess();
    }

    @Override
    public void onStop() {
        super.onStop();

        if (statusCheckTimer != null) {
            statusCheckTimer.cancel();
        }
    }

    private void initiateRegistrationCheckProcess() {
        // Cancelling any earlier Timer first keeps at most one poll loop running.
        if (statusCheckTimer != null) {
            statusCheckTimer.cancel();
        }
        statusCheckTimer = new Timer();
        statusCheckTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // This runs on the Timer's background thread, not the main thread; the results
                // come back through the data refresh callbacks below.
                registrationStatus.downloadRegistrationStatus();
            }
        }, 0, 5000);
    }

    private void setupFailureButton(View rootView) {
        acceptFailureButton = rootView.findViewById(R.id.accept_failure_button);

        acceptFailureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WHAnalyticsManager.shareManager(getContext()).createAndUploadAccountCreationRejectedEvent();

                //Clearing Data
                WHACManager.shareManager(getContext()).deleteAllAccountCreationData();
                ((WHACActivity) getActivity()).navigateToSplash();
            }
        });
    }

    @Override
    public void dataRefreshDidFinish(final String dataType) {
        if (!WHUtility.isFragmentReadyToHandleViewUpdates(getActivity(), this)) {
            return;
        }

        // A non-null account ID means the registration was approved; while it stays null, the
        // Timer keeps polling every 5000 ms.
        String awID = WHACManager.shareManager(getContext()).getAwID();
        if (awID != null) {
            statusCheckTimer.cancel();
            WHDataStorageManager.shareManager(getContext()).setAccountId(awID);
            ((WHACActivity) getActivity()).navigateToSignUpPage(WHConstant.AC_APPROVED_POSITION);

            WHAnalyticsManager.shareManager(getContext()).createApprovalRegistrationEvent(awID);
        }
    }

    @Override
    public void dataRefreshWithError(int errorCode, String dataType) {
        if (!WHUtility.isFragmentReadyToHandleViewUpdates(getActivity(), this)) {
            return;
        }

        // Any error ends polling; the user can only leave through the failure button.
        displayRegistrationErrorLayout();
        statusCheckTimer.cancel();
    }

    @Override
    public void dataRefreshStart(String dataType) {}

    private void displayRegistrationErrorLayout() {
        statusProcessingLayout.setVisibility(View.GONE);
        String errorMessage = WHACManager.shareManager(getContext()).getApprovalErrorMessage();

        // Without a server message the layout's default text stays in place.
        if (errorMessage != null) {
            failureProcessingAccountTextView.setText(errorMessage);
        }

        failureProcessingAccountTextView.setVisibility(View.VISIBLE);
        acceptFailureButton.setVisibility(View.VISIBLE);
    }
}

/*
 * Runs the final account-creation step: in untethered mode it submits the registration as soon as
 * the view is built, and in tethered mode it first checks that the user is at the selected
 * sportsbook and has a selfie. In tethered mode, onResume downloads the selected location,
 * verifyBeaconRegion ranges its two beacons, and a pass shows the selfie panel; once the shared
 * WHACManager holds a selfie string, sendRegistrationData starts WHACRegisterAccount. Results come
 * back through the ranging and data-refresh callbacks, which switch between three panels
 * (verifying, error, selfie) and a non-cancelable progress dialog. A pending flag in the manager
 * stops a second submission from starting while one is running.
 */
package com.wh.us.activities.signup;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.awi.cbscore.R;
import com.wh.us.action.WHACRegisterAccount;
import com.wh.us.activities.base.WHBaseAccountCreationFragment;
import com.wh.us.interfaces.WHDataRefreshListener;
import com.wh.us.interfaces.WHRangingListener;
import com.wh.us.misc.WHBeaconScanner;
import com.wh.us.model.WHSportsBookLocationTracker;
import com.wh.us.model.manager.WHACManager;
import com.wh.us.model.manager.WHEnvironmentManager;
import com.wh.us.model.object.WHSportsBookLocation;
import com.wh.us.utils.WHConstant;
import com.wh.us.utils.WHUtility;
import com.wh.us.utils.analytics.WHAnalyticsManager;

/**
 * A simple {@link Fragment} subclass to display what the user needs to do to get approved based on the current app mode.
 *
 */
public class WHACSubmissionFragment extends WHBaseAccountCreationFragment implements WHRangingListener, WHDataRefreshListener {

    /**
     * Read from the manager in onCreateView; when it is null in tethered mode, onResume goes
     * straight to the error panel.
     */
    private WHSportsBookLocation sportsBookLocation;
    /**
     * Created on each tethered onResume that has a selected location but no selfie;
     * dataRefreshDidFinish reads its current location.
     */
    private WHSportsBookLocationTracker sportsBookLocationTracker;
    private TextView sportsBookTextView;
    private TextView errorSportsBookTextView;
    private LinearLayout verifyLocationLinearLayout;
    private LinearLayout errorLinearLayout;
    private LinearLayout selfieLinearLayout;
    private Button takeSelfieButton;
    private Button tryAgainButton;
    /**
     * Both alerts are only handed to the WHUtility helpers that prompt the user when Bluetooth or
     * GPS is off.
     */
    private AlertDialog bluetoothDisabledAlert;
    private AlertDialog locationDisabledAlert;
    /**
     * Built once in setupViews, shown by sendRegistrationData and closed on either refresh result.
     */
    private ProgressDialog submittingApplicationDialog;

    public WHACSubmissionFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_wh_ac_submission, container, false);

        // The selection must be read before setupViews, because the panel texts are filled from
        // it.
        sportsBookLocation = WHACManager.shareManager(getActivity()).getSelectedLocation();
        WHACManager.shareManager(getActivity()).setSelfieImage(null);
        setupViews(view);

        // Untethered mode hides the whole layout and submits with no location or selfie check, and
        // onResume does nothing in this mode.
        if (!WHEnvironmentManager.shared().getUseTetheredRegistrations()) {
            RelativeLayout outerRelativeLayout = view.findViewById(R.id.outerLayout);
            outerRelativeLayout.setVisibility(View.GONE);
            sendRegistrationData();
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume runs the tethered flow again each time the fragment returns, for example after
        // the activity has taken the selfie.
        if (WHEnvironmentManager.shared().getUseTetheredRegistrations()) {
            if (WHACManager.shareManager(getActivity()).getSelfieImageB64String() == null) {
                if (sportsBookLocation == null) {
                    verifyBeaconRegion(null);
                } else {
                    // The sportsbook hands out its beacon regions only to someone standing at it;
                    // its answer is verified in handleSportsBookLocationTrackerDidFinish.
                    sportsBookLocationTracker = new WHSportsBookLocationTracker(getActivity(), this);
                    sportsBookLocationTracker.downloadSportsBookLocation();
                }
            } else {
                // A selfie already exists, so the beacon check is skipped and the registration is
                // submitted directly.
                verifyUserInSportsBook();
            }
        }
    }

    private void setupViews(View view) {
        setupVerifyLocationLinearLayout(view);
        setupErrorLinearLayout(view);
        setupSelfieLinearLayout(view);
        setupSubmittingApplicationDialog();
    }

    private void setupVerifyLocationLinearLayout(View view) {
        verifyLocationLinearLayout = view.findViewById(R.id.verifyLocationLinearLayout);
        sportsBookTextView = view.findViewById(R.id.sportsBookTextView);

        // With no location, the layout's default text stays.
        if (sportsBookLocation != null)
            sportsBookTextView.setText(getString(R.string.verifying_location_dialog, sportsBookLocation.getName()));
    }

    private void setupErrorLinearLayout(View view) {
        errorLinearLayout = view.findViewById(R.id.errorLinearLayout);
        errorSportsBookTextView = view.findViewById(R.id.errorSportsbookTextView);

        tryAgainButton = view.findViewById(R.id.tryAgainButton);
        // Try again goes back to the map page so the user can choose a sportsbook again.
        tryAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((WHACActivity)getActivity()).navigateToSignUpPage(WHConstant.AC_MAP_POSITION);
            }
        });

        // This default can be replaced later by setErrorSportsBookText with the location's own
        // error message.
        if (sportsBookLocation != null)
            errorSportsBookTextView.setText(getString(R.string.error_location_beacons));
    }

    private void setupSelfieLinearLayout(View view) {
        selfieLinearLayout = view.findViewById(R.id.selfieLinearLayout);
        takeSelfieButton = view.findViewById(R.id.takeSelfieButton);

        takeSelfieButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The instanceof check guards the cast, so the analytics event is sent only when
                // the host is WHACActivity.
                if (getActivity() instanceof WHACActivity) {
                    WHAnalyticsManager.shareManager(getContext()).createAndUploadAccountCreationSelfieEvent();
                    ((WHACActivity) getActivity()).takeSelfie();
                }
            }
        });
    }

    /**
     * Example: "No beacons" becomes "No beacons", three line breaks, then the required-location
     * string; an empty message, as judged by WHUtility.isEmpty, falls back to the generic beacon
     * error.
     */
    private void setErrorSportsBookText(String error) {
        if (!WHUtility.isEmpty(error)) {
            error = error + "\n\n\n" + getString(R.string.account_creation_required_location);
            errorSportsBookTextView.setText(error);
        } else {
            errorSportsBookTextView.setText(getString(R.string.error_location_beacons));
        }
    }

    private void showVerifyLocationLinearLayout() {
        verifyLocationLinearLayout.setVisibility(View.VISIBLE);
    }

    private void hideVerifyLocationLinearLayout() {
        verifyLocationLinearLayout.setVisibility(View.GONE);
    }

    private void showErrorLinearLayout() {
        errorLinearLayout.setVisibility(View.VISIBLE);
    }

    private void hideErrorLinearLayout() {
        errorLinearLayout.setVisibility(View.GONE);
    }

    private void showSelfieLinearLayout() {
        selfieLinearLayout.setVisibility(View.VISIBLE);
    }

    private void hideSelfieLinearLayout() {
        selfieLinearLayout.setVisibility(View.GONE);
    }

    /**
     * Reached from onResume when a selfie is already stored.
     */
    private void verifyUserInSportsBook() {
        hideSelfieLinearLayout();
        sendRegistrationData();
    }

    /**
     * Checks run in order: a null location shows the error panel, then Bluetooth, then GPS, and a
     * location needs both beacons before ranging starts. A Bluetooth or GPS prompt leaves the
     * panels unchanged, and the check runs again on the next onResume. The ranging result arrives
     * at locationVerificationPassed or locationVerificationFailed.
     */
    private void verifyBeaconRegion(WHSportsBookLocation location) {
        if (location == null) {
            hideSelfieLinearLayout();
            hideVerifyLocationLinearLayout();
            showErrorLinearLayout();
        } else {
            if (!WHUtility.isBluetoothReady()) {
                WHUtility.displayEnableBluetoothMessage(bluetoothDisabledAlert, getActivity());
            } else if (!WHUtility.isGPSEnable(getContext())) {
                WHUtility.displayLocationDisabledError(locationDisabledAlert, getContext());
            } else {
                hideSelfieLinearLayout();
                hideErrorLinearLayout();
                showVerifyLocationLinearLayout();
                if (location.getPrimaryBeacon() != null && location.getSecondaryBeacon() != null) {
                    WHBeaconScanner beaconScanner = new WHBeaconScanner(getActivity(), location.getPrimaryBeacon(), location.getSecondaryBeacon());
                    beaconScanner.setRangingListener(this);
                    beaconScanner.startRanging();
                } else {
                    hideVerifyLocationLinearLayout();
                    hideSelfieLinearLayout();
                    // The location's own error message explains why it has no beacons.
                    setErrorSportsBookText(location.getErrorMessage());
                    showErrorLinearLayout();
                }
            }
        }
    }

    @Override
    public void locationVerificationPassed() {
        // If a selfie was already taken, this submits at once; otherwise it shows the selfie
        // panel, whose button asks the activity to take one.
        if (WHACManager.shareManager(getActivity()).getSelfieImageB64String() != null) {
            sendRegistrationData();
        } else {
            hideVerifyLocationLinearLayout();
            hideErrorLinearLayout();
            showSelfieLinearLayout();
        }
    }

    @Override
    public void locationVerificationFailed() {
        hideVerifyLocationLinearLayout();
        hideSelfieLinearLayout();
        showErrorLinearLayout();
    }

    private void sendRegistrationData() {
        // The flag lives in the shared manager, so calls from onResume and from the ranging
        // callback cannot both submit.
        if (WHACManager.shareManager(getActivity()).isSubmissionPending())
            return;
        else
            WHACManager.shareManager(getActivity()).setSubmissionPending(true);

        hideVerifyLocationLinearLayout();
        hideErrorLinearLayout();
        hideSelfieLinearLayout();
        showSubmittingApplicationDialog();

        // This fragment is the listener, so the result comes back through dataRefreshDidFinish
        // with tag "WHACRegisterAccount" or through dataRefreshWithError.
        WHACRegisterAccount accountRegistration = new WHACRegisterAccount(getActivity(), this);
        accountRegistration.processAccountRegistration();
    }

    /*****************************************************************************
     * Loading Dialog
     *****************************************************************************/
    private void setupSubmittingApplicationDialog() {
        this.submittingApplicationDialog = new ProgressDialog(getActivity());
        this.submittingApplicationDialog.setMessage(getResources().getString(R.string.submitting_your_application));
        // Only cancelSubmittingApplicationDialog closes it, so the user cannot dismiss it while
        // the request is running.
        this.submittingApplicationDialog.setCancelable(false);
        this.submittingApplicationDialog.setCanceledOnTouchOutside(false);
    }

    private void showSubmittingApplicationDialog() {
        this.submittingApplicationDialog.show();
    }

    private void cancelSubmittingApplicationDialog() {
        // A detached fragment skips the cancel.
        if (getActivity() == null)
            return;
        if (this.submittingApplicationDialog.isShowing())
            this.submittingApplicationDialog.cancel();
    }

    /*****************************************************************************
     * Data Refresh and related
     *****************************************************************************/
    @Override
    public void dataRefreshStart(String tag) {

    }

    @Override
    public void dataRefreshDidFinish(String tag) {
        // Callbacks that arrive when WHUtility reports the fragment is not ready for view updates
        // are dropped.
        if (!WHUtility.isFragmentReadyToHandleViewUpdates(getActivity(), this))
            return;
        // The tag string picks the handler, and any other tag is ignored.
        if (tag.equals("WHSportsBookLocationTracker")) {
            handleSportsBookLocationTrackerDidFinish();
        } else if (tag.equals("WHACRegisterAccount")) {
            cancelSubmittingApplicationDialog();
            displayAccountRegistrationStatusFragment();
            // The registration time is stamped only on a successful finish.
            WHACManager.shareManager(getActivity()).setRegistrationTimeToNow();
        }
    }

    private void handleSportsBookLocationTrackerDidFinish() {
        // A tracker result with no current location shows the error panel.
        verifyBeaconRegion(sportsBookLocationTracker.getCurrentLocation());
    }

    @Override
    public void dataRefreshWithError(int error, String errorString) {
        if (!WHUtility.isFragmentReadyToHandleViewUpdates(getActivity(), this))
            return;
        // The error callback carries no tag, so a failure from the location tracker also lands
        // here and deletes the account-creation tokens. The message shown comes from the manager,
        // not from errorString.
        cancelSubmittingApplicationDialog();
        WHACManager.shareManager(getActivity()).deleteAccountCreationTokens();
        displaySubmissionFailedDialog(error, WHACManager.shareManager(getActivity()).getSubmissionErrorMessage());
    }

    /*****************************************************************************
     * Related to AccountCreationRegisterStatusFragment
     *****************************************************************************/
    private void displayAccountRegistrationStatusFragment() {
        // Success moves to the approval-pending page.
        if (getActivity() instanceof WHACActivity) {
            ((WHACActivity)getActivity()).navigateToSignUpPage(WHConstant.AC_APPROVAL_PENDING_POSITION);
        }
    }

    /*****************************************************************************
     * Errors
     *****************************************************************************/
    public void displaySubmissionFailedDialog(int error, String errorString) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        if (!WHUtility.isEmpty(errorString))
            builder.setMessage(errorString);
        else
            builder.setMessage(R.string.error_submitting_application);
        builder.setTitle(getResources().getString(R.string.submission_failed));
        builder.setNeutralButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                if (getActivity() instanceof WHACActivity) {
                    ((WHACActivity)getActivity()).navigateToSignUpPage(WHConstant.AC_LANDING_POSITION);
                }
            }
        });

        builder.create().show();
    }
}

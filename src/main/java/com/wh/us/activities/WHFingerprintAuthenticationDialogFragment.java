package com.wh.us.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import androidx.core.os.CancellationSignal;
import androidx.fragment.app.DialogFragment;

import com.awi.cbscore.R;
import com.wh.us.misc.FingerprintHelper;

/**
 * Asks for a fingerprint while it is shown: the sensor listens from onResume to onPause and each
 * outcome goes to the host activity, which must implement FingerprintHelperListener. Both buttons
 * only close the dialog (cancel, or fall back to the PIN).
 */
public class WHFingerprintAuthenticationDialogFragment extends DialogFragment implements FingerprintHelper.FingerprintHelperListener {

    private TextView statusTextView;
    private CancellationSignal cancellationSignal;
    private FingerprintHelper.FingerprintHelperListener hostListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().setTitle(R.string.fingerprint_dialog_title);
        View view = inflater.inflate(R.layout.fragment_wh_fingerprint_dialog, container, false);
        statusTextView = view.findViewById(R.id.fingerprintStatus);

        Button cancelButton = view.findViewById(R.id.fingerprintCancelButton);
        cancelButton.setOnClickListener(new WHFingerprintAuthenticationDialogFragmentDismissClickListener1(this));
        Button usePinButton = view.findViewById(R.id.fingerprintUsePinButton);
        usePinButton.setOnClickListener(new WHFingerprintAuthenticationDialogFragmentDismissClickListener2(this));

        hostListener = (FingerprintHelper.FingerprintHelperListener) getActivity();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        cancellationSignal = new CancellationSignal();
        FingerprintManagerCompat.from(getContext()).authenticate(null, 0, cancellationSignal, new FingerprintHelper(this), null);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
            cancellationSignal = null;
        }
    }

    /* FingerprintHelperListener: failures stay in the dialog so the user can try again */

    @Override
    public void authenticationFailed(String errorMessage) {
        if (statusTextView != null) {
            statusTextView.setText(errorMessage == null ? getString(R.string.fingerprint_not_recognized) : errorMessage);
        }
    }

    @Override
    public void authenticationSuccess(android.hardware.fingerprint.FingerprintManager.AuthenticationResult result) {
        dismiss();
        if (hostListener != null) {
            hostListener.authenticationSuccess(result);
        }
    }
}

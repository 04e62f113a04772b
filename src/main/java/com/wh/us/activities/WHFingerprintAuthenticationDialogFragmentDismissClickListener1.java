/*
 * Click listener that dismisses the fingerprint authentication dialog fragment passed to its
 * constructor, whichever view was clicked.
 */
package com.wh.us.activities;

import android.view.View;

class WHFingerprintAuthenticationDialogFragmentDismissClickListener1 implements View.OnClickListener {
    final WHFingerprintAuthenticationDialogFragment dialogFragment;

    WHFingerprintAuthenticationDialogFragmentDismissClickListener1(WHFingerprintAuthenticationDialogFragment whFingerprintAuthenticationDialogFragment) {
        dialogFragment = whFingerprintAuthenticationDialogFragment;
    }

    @Override
    public void onClick(View v) {
        dialogFragment.dismiss();
    }
}

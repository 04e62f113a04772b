/*
 * Click listener that dismisses the fingerprint authentication dialog fragment given to it on
 * construction, no matter which view triggered the click.
 */
package com.wh.us.activities;

import android.view.View;

class WHFingerprintAuthenticationDialogFragmentDismissClickListener2 implements View.OnClickListener {
    final WHFingerprintAuthenticationDialogFragment dialogFragment;

    WHFingerprintAuthenticationDialogFragmentDismissClickListener2(WHFingerprintAuthenticationDialogFragment whFingerprintAuthenticationDialogFragment) {
        dialogFragment = whFingerprintAuthenticationDialogFragment;
    }

    @Override
    public void onClick(View view) {
        dialogFragment.dismiss();
    }
}

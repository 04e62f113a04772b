package com.wh.us.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.awi.cbscore.R;
import com.wh.us.action.WHSetSelfLimits;
import com.wh.us.activities.base.WHBaseFragment;
import com.wh.us.interfaces.WHDataRefreshListener;
import com.wh.us.model.manager.WHEnvironmentManager;
import com.wh.us.utils.WHUtility;

/**
 * Cooling off: the user picks a number of days within the configured range and, after confirming,
 * the account is suspended for that long. Once the server accepts, the user is told and logged
 * out.
 */
public class WHCoolingOffFragment extends WHBaseFragment implements WHDataRefreshListener {

    private NumberPicker daysPicker;
    private WHSetSelfLimits setSelfLimits;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_wh_cooling_off, container, false);

        int minDays = WHEnvironmentManager.shared().getMinCoolingOffDays();
        int maxDays = WHEnvironmentManager.shared().getMaxCoolingOffDays();

        TextView description = rootView.findViewById(R.id.coolingOffDescription);
        description.setText(getString(R.string.cooling_off_description, minDays, maxDays));

        daysPicker = rootView.findViewById(R.id.coolingOffDaysPicker);
        daysPicker.setMinValue(minDays);
        daysPicker.setMaxValue(maxDays);
        daysPicker.setValue(minDays);
        daysPicker.setWrapSelectorWheel(false);

        Button coolingOffButton = rootView.findViewById(R.id.coolingOffButton);
        coolingOffButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmCoolingOff(daysPicker.getValue());
            }
        });

        return rootView;
    }

    private void confirmCoolingOff(final int days) {
        AlertDialog.Builder builder = getDialogBuilder(getString(R.string.nav_item_cooling_off),
                getString(R.string.cooling_off_confirm_message, days), true);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setSelfLimits = new WHSetSelfLimits(getActivity(), WHCoolingOffFragment.this);
                setSelfLimits.setCoolingOff(days);
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        builder.create().show();
    }

    @Override
    public void dataRefreshStart(String tag) {
        if (!isFragmentReadyForViewUpdates()) {
            return;
        }
        showProcessStatusUpdateDialog();
    }

    @Override
    public void dataRefreshDidFinish(String tag) {
        if (!isFragmentReadyForViewUpdates()) {
            return;
        }
        dismissProcessStatusUpdateDialog();

        // The account is suspended from now on, so the only way on is out.
        AlertDialog.Builder builder = getDialogBuilder(getString(R.string.nav_item_cooling_off),
                getString(R.string.cooling_off_started_message, daysPicker.getValue()), false);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (getActivity() != null) {
                    ((WHBaseActivity) getActivity()).logout();
                }
            }
        });
        builder.create().show();
    }

    @Override
    public void dataRefreshWithError(int errorCode, String tag) {
        if (!isFragmentReadyForViewUpdates()) {
            return;
        }
        dismissProcessStatusUpdateDialog();

        if (errorCode == 401) {
            ((WHBaseActivity) getActivity()).navigateToSplash();
            WHUtility.showSessionExpiredToastMessage(getActivity());
            return;
        }

        String message = setSelfLimits != null ? setSelfLimits.getErrorMessages() : null;
        displayPopupMessages(null, WHUtility.isEmpty(message) ? getString(R.string.generic_error_message_body) : message);
    }
}

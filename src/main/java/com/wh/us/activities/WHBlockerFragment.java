package com.wh.us.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.awi.cbscore.R;
import com.wh.us.activities.base.WHBaseFragment;
import com.wh.us.utils.WHConstant;
import com.wh.us.utils.WHUtility;

/**
 * This fragment shows a full-screen error whose content is chosen by errorType, which must be set
 * before onCreateView.
 */
public class WHBlockerFragment extends WHBaseFragment {

    /**
     * These constants match the case labels in setupLayouts. Any other value leaves the layout's
     * default text and hides the action button.
     */
    public static final int ERROR_TYPE_DEFAULT_MESSAGE = 0;
    public static final int ERROR_TYPE_DISABLE_MOBILE_DATA = 1;
    public static final int ERROR_TYPE_DEBUG_MODE = 2;
    public static final int ERROR_TYPE_CUSTOM_MESSAGE = 3;

    private TextView errorTitle;
    private TextView errorMessages;
    private Button actionButton;
    private int errorType;
    private String errorTitleString;
    private String errorMessageString;

    /**
     * Setter for the type of error displayed.
     *
     * @param errorType ERROR_TYPE_DEFAULT_MESSAGE, if errorType = 0 then default alert text display
     *                  ERROR_TYPE_DISABLE_MOBILE_DATA, if errorType = 1 then Mobile Data alert will display
     *                  ERROR_TYPE_DEBUG_MODE, if errorType = 2 then development mode alert will display
     *                  ERROR_TYPE_CUSTOM_MESSAGE, if errorType = 3 then Custom alert text display
     */
    public void setErrorType(int errorType) {
        this.errorType = errorType;
    }

    //set error title string from outside
    public void setErrorTitleString(String errorTitleString){
        this.errorTitleString = errorTitleString;
    }

    //set error message from ouside
    public void setErrorMessageString(String errorMessageString) {
        this.errorMessageString = errorMessageString;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wh_blocker, container, false);
        setupLayouts(view);
        return view;
    }

    /**
     * Set up Layouts to display alert message view for Mobile data, development mode or
     * any other Custom Error message..
     *
     * @param view .
     */
    private void setupLayouts(View view) {
        if (view == null) {
            return;
        }
        this.errorMessageLayout = view.findViewById(R.id.errorMessageLayout);
        this.errorTitle = view.findViewById(R.id.errorTitle);
        this.errorMessages = view.findViewById(R.id.errorMessages);
        this.actionButton = view.findViewById(R.id.actionButton);
        // The action button is hidden by default. Only the mobile-data and development-mode types
        // make it visible again.
        this.actionButton.setVisibility(View.GONE);

        // The switch uses the raw numbers of the ERROR_TYPE constants, so changing a constant
        // means changing its case too.
        switch (errorType) {
            case 0:
                setupDefaultErrorMessageContent();
                break;

            case 1:
                setupAndDisplayDisableMobileDataMessage();
                break;

            case 2:
                setupAndDisplayDevelopmentModeMessage();
                break;

            case 3:
                setupAndDisplayCustomErrorMessageContent();
                break;

            default:
                break;
        }
    }

    /**
     * Set up layout for development mode Warning.
     */
    private void setupAndDisplayDevelopmentModeMessage() {
        if (this.actionButton != null) {
            String disableDevelopmentModeText = getString(R.string.disable_development_mode);
            this.actionButton.setText(disableDevelopmentModeText);
            this.actionButton.setVisibility(View.VISIBLE);

            this.actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This opens developer settings only when development settings are enabled and
                    // WHConstant does not report developer mode.
                    if (WHUtility.isDevelopmentSettingEnabled(getActivity())) {
                        if (!WHConstant.isDeveloperMode(getActivity())) {
                            startActivity(new Intent(android.provider.Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS));
                        }
                    }
                }
            });
        }

        if (this.errorMessages != null) {
            String developmentModeText = getString(R.string.development_mode_message);
            errorMessages.setText(developmentModeText);
        }
    }

    /**
     * Set up layout for Disable Mobile Data Warning.
     */
    private void setupAndDisplayDisableMobileDataMessage() {
        if (this.actionButton != null) {
            String disableMobileDataText = getString(R.string.disable_mobile_data);
            this.actionButton.setText(disableMobileDataText);
            this.actionButton.setVisibility(View.VISIBLE);

            this.actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This opens the general settings screen, where the user can turn off mobile
                    // data.
                    startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
                }
            });
        }

        if (this.errorMessages != null) {
            String mobileDataMessageText = getString(R.string.mobile_data_message);
            errorMessages.setText(mobileDataMessageText);
        }
    }

    /**
     * Set up custom message content to display Alert message on Blocker Screen.
     */
    private void setupAndDisplayCustomErrorMessageContent() {
        if (this.errorMessages != null) {
            // The custom texts are used as set. If a setter was never called, the field is null
            // and the view is left empty.
            errorMessages.setText(errorMessageString);
        }

        if (this.errorTitle != null){
            errorTitle.setText(errorTitleString);
        }

        if (this.actionButton != null) {
            this.actionButton.setVisibility(View.GONE);
        }
    }

    /**
     * Set up default message content to display Alert message on Blocker Screen.
     */
    private void setupDefaultErrorMessageContent() {
        if (this.errorMessages != null) {
            // The default type changes only the body and keeps the layout's title.
            String errorMessageText = getString(R.string.generic_error_message_body);
            this.errorMessages.setText(errorMessageText);
        }
    }
}

/*
 * Shows the user's deposit, spending and daily time limits and lets them change one limit at a
 * time. onCreate starts a WHGetSelfLimits load and creates a WHSetSelfLimits sender, and both
 * report back through the WHDataRefreshListener callbacks. Each limit button opens one shared
 * dialog through btnLimitSetClicked; confirming sends a single value and shows the spinner. A
 * finished load redraws the buttons and pending-change text. A finished set starts a new load and
 * shows a toast, and a failed set puts back the cached amount that the last money confirm
 * replaced.
 */
package com.wh.us.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.awi.cbscore.R;
import com.wh.us.action.WHGetSelfLimits;
import com.wh.us.action.WHSetSelfLimits;
import com.wh.us.activities.base.WHBaseFragment;
import com.wh.us.interfaces.WHDataRefreshListener;
import com.wh.us.model.manager.WHEnvironmentManager;
import com.wh.us.model.manager.WHUserInfo;
import com.wh.us.utils.WHUtility;
import com.wh.us.views.WHProgressSpinnerLayout;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Both request objects get this fragment as their listener, so every load and set result comes
 * back through dataRefreshDidFinish or dataRefreshWithError.
 */
public class WHSelfLimitsFragment extends WHBaseFragment implements WHDataRefreshListener {
   
    private Switch dailyLimitSwitch;
    private Switch weeklyLimitSwitch;
    private Switch monthlyLimitSwitch;
    private EditText dailyLimitInput;
    private EditText weeklyLimitInput;
    private EditText monthlyLimitInput;
    private TextView dailyWeeklyDataErrorTextView;
    private TextView dailyMonthlyDataErrorTextView;
    private TextView weeklyMonthlyDataErrorTextView;
    private Button confirmButton;

    /**
     * Pending-change labels: each is shown only while its matching getter on getSelfLimits returns
     * a non-empty string, and is hidden otherwise.
     */
    private TextView txtPendingDeposits; 
    private TextView txtPendingSpending;
    private TextView txtPendingTime;
    /**
     * The seven limit buttons are told apart by reference (==) in the dialog, the title setup and
     * the rollback code, so each must keep the view found in onCreateView.
     */
    private Button dailyDepButton;
    private Button dailySpendButton;
    private Button dailyTimeButton;
    private Button weeklyDepButton;
    private Button weeklySpendButton;
    private Button monthlyDepButton;
    private Button monthlySpendButton;

    private WHProgressSpinnerLayout loadingLayout;
    private AlertDialog.Builder setLimitAlert; 
    /**
     * One inflated dialog layout is reused by every limit dialog, so it has to be detached from
     * the previous dialog before it is shown again.
     */
    private View dialogView;
    /**
     * Set only by a money confirm and read when a set fails, to choose which cached limit gets
     * oldAmount back; it is cleared after that rollback.
     */
    private Button selectedButton; 
    
    private TextView updateAvailableAtDateTextView;
    private boolean isUpdateLimitsAvailable;
    
    /**
     * Cached limits in whole units, which is the server value divided by 100. They are reseeded on
     * every finished load, and a money confirm overwrites one of them before the request is sent.
     */
    private int dailyLimitToSet = 0;
    private int weeklyLimitToSet = 0;
    private int monthlyLimitToSet = 0;
    private int dailyDepLimitToSet = 0;
    private int weeklyDepLimitToSet = 0;
    private int monthlyDepLimitToSet = 0;
    /**
     * The cached value a money confirm replaced, kept so a failed set can restore it. It has a
     * single slot, so only the most recent confirm can be rolled back.
     */
    private int oldAmount;
    private int enteredAmount;

    WHGetSelfLimits getSelfLimits;
    WHSetSelfLimits setSelfLimits;


    public WHSelfLimitsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The load starts before any view exists. The result is handled only once
        // isFragmentReadyForViewUpdates allows it.
        getSelfLimits = new WHGetSelfLimits(getActivity(), this);
        getSelfLimits.loadData();
        setSelfLimits = new WHSetSelfLimits(getActivity(), this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wh_self_limits, container, false);
        // Inflated once without attaching, because btnLimitSetClicked places it into each new
        // AlertDialog.
        dialogView = inflater.inflate(R.layout.dialog_set_limits, container, false);

        loadingLayout = view.findViewById(R.id.loadingLayout);
        // The spinner stays up until the first load finishes or fails.
        loadingLayout.showProgressSpinner();
        loadingLayout.setVisibility(View.VISIBLE);

        txtPendingDeposits = view.findViewById(R.id.txtPendingDeposits);
        txtPendingSpending = view.findViewById(R.id.txtPendingSpending);
        txtPendingTime = view.findViewById(R.id.txtPendingTime);

        dailyDepButton = view.findViewById(R.id.btnDepDaily);
        weeklyDepButton = view.findViewById(R.id.btnDepWeekly);
        monthlyDepButton = view.findViewById(R.id.btnDepMonthly);
        dailySpendButton = view.findViewById(R.id.btnSpendDaily);
        weeklySpendButton = view.findViewById(R.id.btnSpendWeekly);
        monthlySpendButton = view.findViewById(R.id.btnSpendMonthly);
        dailyTimeButton = view.findViewById(R.id.btnTimeDaily);

        setLimitAlert = new AlertDialog.Builder(getContext());
        setLimitAlert.setView(dialogView);
        
        // All seven listeners pass the tapped view to btnLimitSetClicked, which works out the
        // limit type and period from that button's identity.
        dailyDepButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnLimitSetClicked(view);
            }
        });

        weeklyDepButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnLimitSetClicked(view);
            }
        });

        monthlyDepButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnLimitSetClicked(view);
            }
        });

        dailySpendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnLimitSetClicked(view);
            }
        });

        weeklySpendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnLimitSetClicked(view);
            }
        });

        monthlySpendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnLimitSetClicked(view);
            }
        });

        dailyTimeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnLimitSetClicked(view);
            }
        });

        dailyWeeklyDataErrorTextView = view.findViewById(R.id.daily_weekly_limit_data_error);
        dailyMonthlyDataErrorTextView = view.findViewById(R.id.daily_monthly_limit_data_error);
        weeklyMonthlyDataErrorTextView = view.findViewById(R.id.weekly_monthly_limit_data_error);
        updateAvailableAtDateTextView = view.findViewById(R.id.limits_update_available_at);

        LinearLayout depositLimitsLayout = view.findViewById(R.id.depositLimitsLayout);
        LinearLayout spendingLimitsLayout = view.findViewById(R.id.spendingLimitsLayout);
        LinearLayout timeLimitsLayout = view.findViewById(R.id.timeLimitsLayout);
        // A section is hidden only when its environment flag equals "N", ignoring case. Any other
        // value leaves the section visible.
        if(WHEnvironmentManager.shared().getUseDepositLimits().equalsIgnoreCase("N"))
            depositLimitsLayout.setVisibility(View.GONE);
        if(WHEnvironmentManager.shared().getUseSpendingLimits().equalsIgnoreCase("N"))
            spendingLimitsLayout.setVisibility(View.GONE);
        if(WHEnvironmentManager.shared().getUseTimeLimits().equalsIgnoreCase("N"))
            timeLimitsLayout.setVisibility(View.GONE);

        return view;
    }

    public void btnLimitSetClicked(final View button) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());
        // A view can have only one parent, so the layout still held by the last dialog is removed
        // first. Adding it to the new dialog would otherwise throw.
        if(dialogView.getParent() != null)
            ((ViewGroup)dialogView.getParent()).removeView(dialogView);
        setupDialogView((Button)button);
        EditText dialogAmount = dialogView.findViewById(R.id.editAmount);
        // Clears the text left from the previous dialog, so an untouched field is read as empty,
        // which means no limit.
        dialogAmount.setText("");
        builder.setView(dialogView);
        builder.setTitle("Limits");
        Button btnCancel = dialogView.findViewById(R.id.btnCancel);
        Button btnNoLimit = dialogView.findViewById(R.id.btnNoLimit);
        final Button btnConfirm = dialogView.findViewById(R.id.btnConfirm);

        // The dialog is created before the listeners are set, so the button closures can dismiss
        // it.
        final android.app.AlertDialog alert = builder.create();

        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                alert.dismiss();
            }
        });

        // No Limit reuses the confirm logic with an empty field; both the time path and the money
        // path turn that into a cleared limit (0).
        btnNoLimit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                EditText enterAmount = dialogView.findViewById(R.id.editAmount);
                enterAmount.setText("");
                btnConfirm.callOnClick();
            }
        });

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button that opened the dialog decides the path. dailyTimeButton takes the
                // hours branch, and every other button takes the money branch.
                Button btn = (Button)button;
                EditText dialogEditAmount = dialogView.findViewById(R.id.editAmount);
                TextView txtError = dialogView.findViewById(R.id.txtError);

                if (btn == dailyTimeButton) { // time 
                    int enteredHours;

                    // On a parse failure the error text is set first. The method returns only when
                    // the field is non-empty; empty input goes on with enteredHours at 0.
                    try {
                        enteredHours = Integer.parseInt(dialogEditAmount.getText().toString());
                    } catch (Exception ignored) {
                        enteredHours = 0;
                        txtError.setText(R.string.limit_non_numeric_error);
                        if (!dialogEditAmount.getText().toString().isEmpty()) {
                            return;
                        }
                    }
                    // A literal "0", a negative value or more than 23 is rejected as a time limit.
                    // Empty input parses to 0 but only the "0" string is caught here, so an empty
                    // field (also what No Limit sends) passes and sends 0 seconds, which clears
                    // the limit.
                    if (dialogEditAmount.getText().toString().equalsIgnoreCase("0") || enteredHours < 0 || enteredHours > 23) {
                        txtError.setText(R.string.limit_not_valid_time);
                    }
                    else {
                        // Clears any error text left by an empty-input parse failure before
                        // sending.
                        txtError.setText("");
                        // Hours are sent as seconds. For example, 5 hours becomes 5 * 60 * 60 =
                        // 18000 under "login-time"/"daily". This path leaves selectedButton and
                        // oldAmount unchanged.
                        setSelfLimits.setLimits(enteredHours* 60 * 60, "login-time", "daily");
                        // The dialog closes at once. The spinner stays up until a callback reports
                        // the result.
                        loadingLayout.showProgressSpinner();
                        loadingLayout.setVisibility(View.VISIBLE);
                        alert.dismiss();
                    }
                }
                else { // money
                    // An empty entry leaves amount at 0, which is sent as a cleared limit; any other
                    // entry that does not parse shows the error text and keeps the dialog open.
                    int amount = 0;
                    try {
                        amount = Integer.parseInt(dialogEditAmount.getText().toString());
                    } catch (Exception ignored) {
                        if (!dialogEditAmount.getText().toString().isEmpty()) {
                            txtError.setText(R.string.limit_non_numeric_error);
                            return;
                        }
                        // do nothing, var will already be 0
                    }
                    // The defaults match dailyDepButton; each matching if below overwrites them
                    // together with its cached field.
                    String serverType = "deposit";
                    String serverGroup = "daily";
                    selectedButton = (Button) button;
                    enteredAmount = amount;
                    // Each branch saves the current cached value before overwriting it. For
                    // example, a cached weekly deposit of 200 with 150 entered sets oldAmount to
                    // 200 and weeklyDepLimitToSet to 150, and a failed set restores 200.
                    if (btn == dailyDepButton) {
                        oldAmount = dailyDepLimitToSet;
                        dailyDepLimitToSet = amount;
                        serverType = "deposit";
                        serverGroup = "daily";
                    }
                    if (btn == weeklyDepButton) {
                        oldAmount = weeklyDepLimitToSet;
                        weeklyDepLimitToSet = amount;
                        serverType = "deposit";
                        serverGroup = "weekly";
                    }
                    if (btn == monthlyDepButton) {
                        oldAmount = monthlyDepLimitToSet;
                        monthlyDepLimitToSet = amount;
                        serverType = "deposit";
                        serverGroup = "monthly";
                    }
                    if (btn == dailySpendButton) {
                        oldAmount = dailyLimitToSet;
                        dailyLimitToSet = amount;
                        serverType = "spending";
                        serverGroup = "daily";
                    }
                    if (btn == weeklySpendButton) {
                        oldAmount = weeklyLimitToSet;
                        weeklyLimitToSet = amount;
                        serverType = "spending";
                        serverGroup = "weekly";
                    }
                    if (btn == monthlySpendButton) {
                        oldAmount = monthlyLimitToSet;
                        monthlyLimitToSet = amount;
                        serverType = "spending";
                        serverGroup = "monthly";
                    }

                    // do not do any limit validations here; the back end reports
                    // its errors if the user enters an invalid amount.
                    txtError.setText("");
                    // The amount is sent in the whole units the user typed, with the type and
                    // period strings picked above.
                    setSelfLimits.setLimits(amount, serverType, serverGroup);
                    loadingLayout.showProgressSpinner();
                    loadingLayout.setVisibility(View.VISIBLE);
                    alert.dismiss();
                }
            }
        });

        alert.show();
    }

    /**
     * Starts with the daily deposit strings and replaces them when a different button matches. It
     * must run before the dialog is created so the reused layout shows the right texts.
     */
    private void setupDialogView(Button button) {
        String title = getString(R.string.limit_dialog_daily_dep_title);
        String description = getString(R.string.limit_dialog_daily_dep_description);

        if (button == weeklyDepButton) {
            title = getString(R.string.limit_dialog_weekly_dep_title);
            description = getString(R.string.limit_dialog_weekly_dep_description);
        }

        if (button == monthlyDepButton) {
            title = getString(R.string.limit_dialog_monthly_dep_title);
            description = getString(R.string.limit_dialog_monthly_dep_description);
        }

        if (button == dailySpendButton) {
            title = getString(R.string.limit_dialog_daily_spend_title);
            description = getString(R.string.limit_dialog_daily_spend_description);
        }

        if (button == weeklySpendButton) {
            title = getString(R.string.limit_dialog_weekly_spend_title);
            description = getString(R.string.limit_dialog_weekly_spend_description);
        }
        if (button == monthlySpendButton) {
            title = getString(R.string.limit_dialog_monthly_spend_title);
            description = getString(R.string.limit_dialog_monthly_spend_description);
        }
        if (button == dailyTimeButton) {
            title = getString(R.string.limit_dialog_daily_time_title);
            description = getString(R.string.limit_dialog_daily_time_description);
        }

        TextView titleTextView = dialogView.findViewById(R.id.txtTitle);
        TextView descTextView = dialogView.findViewById(R.id.txtMessage);

        titleTextView.setText(title);
        descTextView.setText(description);
    }

    private boolean didClearDailyWhenCantUpdate() {
        return getSelfLimits.getDailyLimit() > 0 && dailyLimitToSet == 0;
    }

    private boolean didClearWeeklyWhenCantUpdate() {
        return getSelfLimits.getWeeklyLimit() > 0 && weeklyLimitToSet == 0;
    }

    private boolean didClearMonthlyWhenCantUpdate() {
        return getSelfLimits.getMonthlyLimit() > 0 && monthlyLimitToSet == 0;
    }

    private JSONObject getSelfLimitParameters() {
        JSONObject params = new JSONObject();
        try {
            params.put("dailyLimit", String.valueOf(dailyLimitToSet));
            params.put("weeklyLimit", String.valueOf(weeklyLimitToSet));
            params.put("monthlyLimit", String.valueOf(monthlyLimitToSet));
            params.put("dailyDeposits", String.valueOf(dailyDepLimitToSet));
            params.put("weeklyDeposits", String.valueOf(weeklyDepLimitToSet));
            params.put("monthlyDeposits", String.valueOf(monthlyDepLimitToSet));
            params.put("device", "mobile");
            params.put("updatedBy", WHUserInfo.shared().getAccountNumber());
        } catch (JSONException e) {
            Log.d(TAG, e.getMessage());
        }

        return params;
    }

    /**
     * Results are routed by request tag, ignoring case; any other tag is ignored.
     */
    @Override
    public void dataRefreshDidFinish(String requestType) {
        // A result can arrive while the fragment cannot touch its views, for example before
        // onCreateView after the load started in onCreate, and it is then dropped.
        if (!isFragmentReadyForViewUpdates()) {
            return;
        }

        if (requestType.equalsIgnoreCase(WHGetSelfLimits.TAG)) {
            // The buttons are redrawn before the spinner is hidden, so no old values show in
            // between.
            processSelfLimitsData();
            if (loadingLayout != null) {
                loadingLayout.dismissProgressSpinner();
                loadingLayout.setVisibility(View.GONE);
            }
        } else if (requestType.equalsIgnoreCase(WHSetSelfLimits.TAG)) {
            // The spinner is not hidden here; the load started by depositLimitsSetSuccessfully
            // hides it when it finishes.
            depositLimitsSetSuccessfully();

        }
    }

    /**
     * Reloads from the server so the buttons show the stored limits rather than the locally cached
     * value, then tells the user the change went through.
     */
    private void depositLimitsSetSuccessfully() {
        getSelfLimits.loadData();
        displayLimitsSetToast();
    }

    private void displayLimitsSetToast() {
        String toastMsg = getString(R.string.limits_set_message);
        Toast.makeText(getActivity(), toastMsg, Toast.LENGTH_LONG).show();
    }


    /**
     * The time button shows hours. For example, 1 gives "1 Hour" and 3 gives "3 Hours". Money
     * buttons show whole units, so 25 gives "$25.00". Zero or a negative amount on any button
     * shows the no-limit text with the highlight colors instead of white.
     */
    private void updateButton(Button button, int amount) {

        if (button == dailyTimeButton) {
            if (amount > 0) {
                String btnMessage = amount + " " + (amount == 1 ? "Hour" : "Hours");
                button.setText(btnMessage);
                button.setBackgroundColor(getResources().getColor(R.color.white));
                button.setTextColor(getResources().getColor(R.color.chathamsBlue));
            } else {
                button.setText(R.string.no_limit);
                button.setTextColor(getResources().getColor(R.color.white));
                button.setBackgroundColor(getResources().getColor(R.color.brandingButtonBGHighlight));
            }
        }
        else {
            // amount is in whole dollars here
            if (amount > 0) {
                button.setText("$" + String.valueOf(amount) + ".00");
                button.setBackgroundColor(getResources().getColor(R.color.white));
                button.setTextColor(getResources().getColor(R.color.chathamsBlue));
            } else {
                button.setText(R.string.no_limit);
                button.setTextColor(getResources().getColor(R.color.white));
                button.setBackgroundColor(getResources().getColor(R.color.brandingButtonBGHighlight));
            }
        }
    }

    private void processSelfLimitsData() {
        // Sets the notice first: if updates are not yet allowed it shows when they will be,
        // otherwise it hides the notice.
        isUpdateLimitsAvailable = getSelfLimits.isUpdateAvailable();
        if (!isUpdateLimitsAvailable) {
            setLayoutToUpdateNotAvailable();
        } else {
            setLayoutToUpdateAvailable();
        }

        // Integer division drops any remainder. For example, 12345 becomes 123, and 5400 seconds
        // of time becomes 1 hour.
        updateButton(dailyDepButton, getSelfLimits.getDailyLimit() / 100);
        updateButton(weeklyDepButton, getSelfLimits.getWeeklyLimit() / 100);
        updateButton(monthlyDepButton, getSelfLimits.getMonthlyLimit() / 100);
        updateButton(dailySpendButton, getSelfLimits.getDailySpendLimit() / 100);
        updateButton(weeklySpendButton, getSelfLimits.getWeeklySpendLimit() / 100);
        updateButton(monthlySpendButton, getSelfLimits.getMonthlySpendLimit() / 100);
        updateButton(dailyTimeButton,getSelfLimits.getDailyTimeLimit() / 3600);

        // Reseeds the cached limits from the same server values, so a later rollback goes back to
        // what the server reported. The time limit has no cache.
        dailyDepLimitToSet = getSelfLimits.getDailyLimit() / 100;
        weeklyDepLimitToSet = getSelfLimits.getWeeklyLimit() / 100;
        monthlyDepLimitToSet = getSelfLimits.getMonthlyLimit() / 100;
        dailyLimitToSet = getSelfLimits.getDailySpendLimit() / 100;
        monthlyLimitToSet = getSelfLimits.getMonthlySpendLimit() / 100;
        weeklyLimitToSet = getSelfLimits.getWeeklySpendLimit() / 100;

        // A pending string is compared with "", so any non-empty text, even whitespace, is shown.
        // An empty string hides the label and clears its text.
        if (!getSelfLimits.getPendingDeposits().equals("")){
            txtPendingDeposits.setText(getSelfLimits.getPendingDeposits());
            txtPendingDeposits.setVisibility(View.VISIBLE);
        }
        else {
            txtPendingDeposits.setText("");
            txtPendingDeposits.setVisibility(View.GONE);
        }
        if (!getSelfLimits.getPendingSpending().equals("")){
            txtPendingSpending.setText(getSelfLimits.getPendingSpending());
            txtPendingSpending.setVisibility(View.VISIBLE);
        }
        else {
            txtPendingSpending.setText("");
            txtPendingSpending.setVisibility(View.GONE);
        }
        if (!getSelfLimits.getPendingTime().equals("")){
            txtPendingTime.setText(getSelfLimits.getPendingTime());
            txtPendingTime.setVisibility(View.VISIBLE);
        }
        else {
            txtPendingTime.setText("");
            txtPendingTime.setVisibility(View.GONE);
        }

    }

    /**
     * Builds a "date time" string from the ISO-8601 value through two WHUtility helpers. It is
     * passed as the format argument of the notice string, and the notice is then made visible.
     */
    private void setLayoutToUpdateNotAvailable() {
        String dateString = WHUtility.getDateStringWithSlashesFromISO8601String(getSelfLimits.getUpdatedAvailableAt());
        String timeString = WHUtility.getTimeStringFromISO8601String(getSelfLimits.getUpdatedAvailableAt());

        String dateTimeString = dateString + " " + timeString;

        updateAvailableAtDateTextView.setText(getString(R.string.limits_update_available_at_date, dateTimeString));
        updateAvailableAtDateTextView.setVisibility(View.VISIBLE);
    }

    private void setCursorToEndOfText(EditText editText) {
        if (editText.getText() != null) {
            int pos = editText.getText().length();
            editText.setSelection(pos);
        }
    }

    /**
     * Only the notice is hidden; the limit buttons stay usable in both states.
     */
    private void setLayoutToUpdateAvailable() {
        updateAvailableAtDateTextView.setVisibility(View.GONE);
    }

    @Override
    public void dataRefreshStart(String requestType) {
        // Don't care if it starts
    }

    /**
     * Errors for both requests come here. The request tag decides whether a load failure or a set
     * failure is shown.
     */
    @Override
    public void dataRefreshWithError(int errorCode, String request) {
        if (!isFragmentReadyForViewUpdates()) {
            return;
        }
        
        // A 403 is handled before the spinner is dismissed, and displaySessionLogout leads back to
        // the splash screen.
        if (errorCode == 403) {
            displaySessionLogout();
            return;
        }
        
        if (loadingLayout != null) {
            loadingLayout.dismissProgressSpinner();
            loadingLayout.setVisibility(View.GONE);
        }
        
        if (request.equalsIgnoreCase(WHGetSelfLimits.TAG)) {
            displayFailureToGetLimits();
        } else if (request.equalsIgnoreCase(WHSetSelfLimits.TAG)) {

            // Rolls back only the money limit recorded in selectedButton. A null selectedButton,
            // or any button that is not a money button, restores nothing.
            if (selectedButton == dailyDepButton) {
                dailyDepLimitToSet = oldAmount;
            }
            if (selectedButton == weeklyDepButton) {
                weeklyDepLimitToSet = oldAmount;
            }
            if (selectedButton == monthlyDepButton) {
                monthlyDepLimitToSet = oldAmount;
            }
            if (selectedButton == dailySpendButton) {
                dailyLimitToSet = oldAmount;
            }
            if (selectedButton == weeklySpendButton) {
                weeklyLimitToSet = oldAmount;
            }
            if (selectedButton == monthlySpendButton) {
                monthlyLimitToSet = oldAmount;
            }
            // Cleared so a later failure cannot restore the same value again.
            selectedButton = null;
            displayFailureToSetLimits();
        }
    }

    /**
     * Uses the error message from setSelfLimits when it is non-empty, otherwise the default
     * failed-to-set text, even when the 403 came from the load. Pressing OK casts the activity to
     * WHBaseActivity and calls navigateToSplash.
     */
    private void displaySessionLogout() {
        android.app.AlertDialog.Builder alertDialog = new android.app.AlertDialog.Builder(getActivity());

        String defaultMessage = this.getString(R.string.failed_to_set_limits);
        String setLimitsMessage = defaultMessage;

        if (!setSelfLimits.getErrorMessages().equals("")) {
            setLimitsMessage = setSelfLimits.getErrorMessages();
        }

        alertDialog.setTitle(getString(R.string.error));
        alertDialog.setMessage(setLimitsMessage);
        alertDialog.setNeutralButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                ((WHBaseActivity)getActivity()).navigateToSplash();
            }
        });

        android.app.AlertDialog alert = alertDialog.create();

        alert.show();

    }
    
    /**
     * Shows a fixed message with an OK button that only dismisses the alert; the limits on screen
     * stay unchanged.
     */
    private void displayFailureToGetLimits() {
        android.app.AlertDialog.Builder alertDialog = new android.app.AlertDialog.Builder(getActivity());

        alertDialog.setTitle(getString(R.string.error));
        alertDialog.setMessage(getString(R.string.failed_to_get_limits));
        alertDialog.setNeutralButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });

        android.app.AlertDialog alert = alertDialog.create();

        alert.show();

    }

    /**
     * Shows the set error messages when they are non-empty, otherwise the default text, after the
     * cached value has been rolled back.
     */
    private void displayFailureToSetLimits() {
        android.app.AlertDialog.Builder alertDialog = new android.app.AlertDialog.Builder(getActivity());

        String defaultMessage = this.getString(R.string.failed_to_set_limits);
        String setLimitsMessage = defaultMessage;

        if (!setSelfLimits.getErrorMessages().equals("")) {
            setLimitsMessage = setSelfLimits.getErrorMessages();
        }

        alertDialog.setTitle(getString(R.string.error));
        alertDialog.setMessage(setLimitsMessage);
        alertDialog.setNeutralButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });

        android.app.AlertDialog alert = alertDialog.create();

        alert.show();

    }

    private int safeParse(String input, EditText editText) {
        int parsedInteger = Integer.MAX_VALUE;
        try {
            parsedInteger = Integer.parseInt(input);
        } catch (NumberFormatException e) {
            // in case there are too many numbers or a non-numeric character in the editText + won't crash it
            editText.setText(String.valueOf(Integer.MAX_VALUE));
            setCursorToEndOfText(editText);
        }
        return parsedInteger;
    }
    

}

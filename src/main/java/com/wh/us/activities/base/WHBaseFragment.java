package com.wh.us.activities.base;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.awi.cbscore.R;
import com.wh.us.activities.WHBaseActivity;
import com.wh.us.interfaces.WHFragmentListItemSelectedListener;
import com.wh.us.model.manager.WHEnvironmentManager;
import com.wh.us.model.manager.WHProgressDialogManager;
import com.wh.us.utils.WHUtility;
import com.wh.us.views.WHProgressSpinnerLayout;

/**
 * A simple {@link Fragment} subclass.
 */
public class WHBaseFragment extends Fragment {

    /**
     * Replaced with the concrete subclass's simple name in onCreate, so log lines from subclasses
     * carry their own name rather than this default.
     */
    public String TAG = "WHBaseFragment";

    //Spinner to be displayed when data is being fetched
    protected WHProgressSpinnerLayout loadingSpinnerLayout;

    //Callback handler for list item selection
    protected WHFragmentListItemSelectedListener listItemSelectedListener;

    //Progress dialog
    protected ProgressDialog processStatusUpdateDialog;

    /**
     * The error views below are never assigned here; subclasses bind them, and every method that
     * uses them checks each one for null first.
     */
    protected RelativeLayout errorMessageLayout;
    protected TextView errorMessage;
    protected ImageView errorImageView;

    /**
     * Initialization stage - Set to true in onResume()
     */
    protected boolean isInitStage;

    /**
     * A method set the list item selected listener
     * @param listener
     */
    public void setListItemSelectedListener(WHFragmentListItemSelectedListener listener) {
        // Cleared in onDetach, so callers must set it again after a re-attach and must check it
        // for null before use.
        this.listItemSelectedListener = listener;
    }

    /**
     * List item selected position
     */
    private int selectedItemPosition;

    protected int getSelectedItemPosition() {
        return selectedItemPosition;
    }

    protected void setSelectedItemPosition(int selectedItemPosition) {
        this.selectedItemPosition = selectedItemPosition;
    }

    /**
     * Method that displays a toast on screen and redirects to the splash screen whenever
     * an error occurs due to a null instance on a device i.e nullable model sometimes or activity.
     */
    public void displayNullReferenceReloadAppToastAndBackToSplash() {

        // Without an activity there is nothing to toast on or navigate from, so the call is
        // silently dropped; the cast below assumes the host is a WHBaseActivity.
        if (getActivity() != null) {

            String toastMessage = getString(R.string.null_instance_message_body);
            Toast.makeText(getActivity(), toastMessage, Toast.LENGTH_LONG).show();

            //Navigate to splash screen to reload app
            ((WHBaseActivity) getActivity()).navigateToSplash();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Any exception while checking the splash condition is printed and swallowed, and
        // isInitStage then stays unset for this resume.
        try {

            if (getActivity() != null && WHUtility.shouldNavigateToSplash(getActivity())) {
                //Navigate to splash screen
                ((WHBaseActivity) getActivity()).navigateToSplash();
                // Returning here leaves isInitStage unchanged, so a fragment that sends the user
                // to splash is not marked as initialized.
                return;
            }

            isInitStage = true;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        listItemSelectedListener = null;
    }

    /**
     * Callback function that creates the fragment view to be used to construct the inflated layout
     * @param inflater - {@link LayoutInflater} object responsible for inflating the layout
     * @param container - Parent of the fragment view
     * @param savedInstanceState - Saved instance state of the previous instance of the fragment
     * @return - The fragment view
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Placeholder view; subclasses are expected to override this and supply their own layout.
        TextView textView = new TextView(getActivity());
        textView.setText(R.string.hello_blank_fragment);
        return textView;
    }


    /**
     * Callback function that initializes the base fragment and sets the tag to the class name
     * @param savedInstanceState - Saved instance state of the previous instance of the fragment
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs on every creation, including re-creation from saved state, so TAG always reflects
        // the runtime class.
        TAG = getClass().getSimpleName();
    }

    /**
     * Whether quick bets are enabled: the user turned them on and the fragment has an activity.
     * @return
     */
    protected boolean isQuickBetEnabled() {
        return (getActivity() != null) && WHEnvironmentManager.shared().isQuickBetEnable(getActivity());
    }

    /**
     * A method that dismisses the progress dialog and displays the no sports layout.
     */
    protected void displayNoSportsLayout() {

        //Dismiss processing request dialog
        if (WHProgressDialogManager.shareDialogManager((WHBaseActivity) getActivity()).isDialogShowing()) {
            // The manager is looked up twice with the same cast activity; the cast throws if the
            // host is not a WHBaseActivity.
            WHProgressDialogManager.shareDialogManager((WHBaseActivity) getActivity()).dismissDialog();
        }

        if (errorMessageLayout != null) {
            errorMessageLayout.setVisibility(View.VISIBLE);
        }

        if (errorImageView != null) {
            errorImageView.setImageResource(R.drawable.no_sports_icon);
        }

        //Set the error message
        if (errorMessage != null) {
            errorMessage.setText(getString(R.string.no_sport_competitions));
        }
    }

    /**
     * A method that hides the no sports layout
     */
    protected void hideNoSportsLayout() {
        // Only a layout that is visible or invisible is changed; one already GONE is left alone.
        if (errorMessageLayout != null && errorMessageLayout.getVisibility() != View.GONE) {
            errorMessageLayout.setVisibility(View.GONE);
        }
    }

    /**
     * A method that displays the error layout with the generic error title and body.
     */
    protected void displayGenericErrorMessageLayout() {

        //Verify that the fragment is attached to the activity before setting the title and body messages for the error layout
        if (!isAdded()) {
            // getString needs an attached fragment, so an unattached one returns before any view
            // is touched.
            return;
        }

        if (errorImageView != null) {
            errorImageView.setImageResource(R.drawable.football_player_404);
        }

        //Set the error body and title
        if (errorMessage != null) {
            // Title and body go into the single message view, separated by a newline.
            String errorMessageString = getString(R.string.generic_error_message_title) + "\n" + getString(R.string.generic_error_message_body);
            errorMessage.setText(errorMessageString);
        }

        if (errorMessageLayout != null) {
            errorMessageLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A method that displays the error layout with the given message, or the generic error
     * message if none is given.
     */
    protected void displayErrorMessageLayout(String errorMessageString) {

        if (errorImageView != null) {
            errorImageView.setImageResource(R.drawable.football_player_404);
        }

        if (errorMessage != null) {
            String errorMessageText = errorMessageString;
            // Null or empty input falls back to the same title and body text as the generic error
            // layout. Unlike that method, isAdded is checked only when the fallback is needed.
            if (WHUtility.isEmpty(errorMessageString)) {
                if (!isAdded()) {
                    return;
                }
                errorMessageText = getString(R.string.generic_error_message_title) + "\n" + getString(R.string.generic_error_message_body);
            }
            errorMessage.setText(errorMessageText);
        }

        if (errorMessageLayout != null) {
            errorMessageLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A method that removes or de-animates the spinner layout and also stops the throbber to show
     * the user that data has been fully loaded.
     * @param dismissWithAnimation
     */
    protected void dismissLoadingSpinnerLayoutWithAnimation(boolean dismissWithAnimation) {
        // A spinner that is not showing is left untouched, so repeated calls are harmless.
        if (loadingSpinnerLayout != null && loadingSpinnerLayout.isShowing()) {
            loadingSpinnerLayout.setClickable(false);
            // The spinner is shown again just before hiding so it stays visible and animating
            // through the fade.
            loadingSpinnerLayout.showProgressSpinner();
            if (dismissWithAnimation) {
                AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
                animation.setDuration(500);
                // With the 500 ms offset and 500 ms duration, the spinner is fully gone about 1 s
                // after the call.
                animation.setStartOffset(500);
                // Fill-after keeps alpha at 0 between the animation ending and GONE taking effect,
                // which avoids a one-frame flash.
                animation.setFillAfter(true);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The view becomes GONE only after the fade finishes; until then it still
                        // takes up layout space.
                        loadingSpinnerLayout.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                loadingSpinnerLayout.startAnimation(animation);
            } else {
                loadingSpinnerLayout.setVisibility(View.GONE);
            }
        }

    }

    /**
     * A method that shows the spinner layout, fading it in when requested.
     *
     * @param showWithAnimation
     */
    protected void showLoadingSpinnerLayoutWithAnimation(boolean showWithAnimation) {
        // Returns when there is no layout or it is already showing. The first half already covers
        // the null case through short-circuiting.
        if ((loadingSpinnerLayout != null && loadingSpinnerLayout.isShowing()) || loadingSpinnerLayout == null) {
            return;
        }

        // Clickable is set at once, on the calling thread, so touches to views underneath are
        // absorbed before the posted animation runs.
        loadingSpinnerLayout.setClickable(true);

        if (getActivity() != null) {
            // Posting to the UI thread lets callers on background threads trigger the spinner.
            // With no activity, nothing is posted and only clickability changes.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadingSpinnerLayout.showProgressSpinner();
                    if (showWithAnimation) {
                        AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
                        animation.setDuration(500);
                        animation.setStartOffset(0);
                        animation.setFillAfter(true);
                        animation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                loadingSpinnerLayout.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        loadingSpinnerLayout.startAnimation(animation);

                    } else {
                        // A 0 ms animation still runs, so visibility is set through the same end
                        // callback as the animated path.
                        AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
                        animation.setDuration(0);
                        animation.setStartOffset(0);
                        animation.setFillAfter(true);
                        animation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                loadingSpinnerLayout.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });

                        loadingSpinnerLayout.startAnimation(animation);
                    }
                }
            });
        }
    }

    /**
     * Returns an {@link AlertDialog.Builder} object that is used to display pop ups
     * @param title
     * @param message
     * @param cancelable
     * @return
     */
    public AlertDialog.Builder getDialogBuilder(String title, String message, boolean cancelable) {
        //To dialog builder dialog
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

        //Set the necessary configurations for the dialog builder
        alertDialogBuilder.setMessage(message);
        // Created from getActivity(), so the builder needs an attached fragment.
        alertDialogBuilder.setTitle(title);
        alertDialogBuilder.setCancelable(cancelable);

        return alertDialogBuilder;
    }

    /**
     * Method that displays the pop ups to the user
     *
     * @param title
     * @param message
     */
    public void displayPopupMessages(String title, String message) {

        //To dialog builder dialog
        AlertDialog.Builder alertDialogBuilder = getDialogBuilder(title, message, true);

        //Set the necessary configurations for the dialog builder
        alertDialogBuilder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

            // Cancel, rather than dismiss, also fires any cancel listener a caller sets on the
            // builder.
            public void onClick(DialogInterface dialog, int id) {
                //Dismiss dialog
                dialog.cancel();

            }
        });

        // Create alert dialog from alert dialog builder
        AlertDialog alertDialog = alertDialogBuilder.create();

        // Show alert dialog
        alertDialog.show();
    }

    /**
     * Method that instantiates the progress dialog for this fragment
     */
    protected void initProcessStatusUpdateDialog(String message) {

        // Replaces any earlier dialog reference without dismissing it.
        processStatusUpdateDialog = new ProgressDialog(getActivity());

        if (message != null) {
            // Any non-null message is ignored in favour of the fixed loading string; a null
            // message leaves the dialog with no text.
            processStatusUpdateDialog.setMessage(getString(R.string.loading_message));
        }

        // Neither the back key nor an outside tap can close the dialog, so the code that opened it
        // must dismiss it.
        processStatusUpdateDialog.setCancelable(false);
        processStatusUpdateDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Shows the progress dialog while a request is on its way, making it on first use.
     */
    protected void showProcessStatusUpdateDialog() {
        if (processStatusUpdateDialog == null) {
            initProcessStatusUpdateDialog(getString(R.string.loading_message));
        }
        if (!processStatusUpdateDialog.isShowing()) {
            processStatusUpdateDialog.show();
        }
    }

    protected void dismissProcessStatusUpdateDialog() {
        if (processStatusUpdateDialog != null && processStatusUpdateDialog.isShowing()) {
            processStatusUpdateDialog.dismiss();
        }
    }

    /**
     * Checks whether the fragment is ready to handle view updates
     * @return
     */
    protected boolean isFragmentReadyForViewUpdates() {

        // Readiness is decided entirely by the utility; the cast requires a WHBaseActivity host.
        return WHUtility.isFragmentReadyToHandleViewUpdates((WHBaseActivity) getActivity(), this);
    }



}

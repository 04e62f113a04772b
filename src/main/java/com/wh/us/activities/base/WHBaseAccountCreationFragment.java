/*
 * Base fragment for account-creation steps. It wires its host activity in as both the
 * step-completed and the external-action listener, and gives subclasses shared helpers for error
 * messages and for fading a loading spinner in and out. The error views and the spinner are
 * protected fields that subclasses are expected to assign, and every helper checks them for null
 * before use. TAG is replaced by the concrete subclass name in onCreate.
 */
package com.wh.us.activities.base;

import android.content.Context;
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
import com.wh.us.activities.signup.WHACActivity;
import com.wh.us.interfaces.WHACPerformExternalActionListener;
import com.wh.us.interfaces.WHACStepCompletedListener;
import com.wh.us.interfaces.WHFragmentListItemSelectedListener;
import com.wh.us.utils.WHUtility;
import com.wh.us.views.WHProgressSpinnerLayout;

public class WHBaseAccountCreationFragment extends Fragment {

    /**
     * Starts as a generic tag and becomes the subclass's simple class name once onCreate runs.
     */
    public String TAG = "WHBaseACFrag";
    protected TextView errorMessage;
    protected ImageView errorImageView;
    protected WHProgressSpinnerLayout loadingSpinnerLayout;
    protected WHFragmentListItemSelectedListener listItemSelectedListener;
    protected WHACPerformExternalActionListener performExternalActionListener;
    protected WHACStepCompletedListener stepRequirementsCompletedCallback;
    protected RelativeLayout errorMessageLayout;

    /**
     * Plain stored value, read and written only through the protected accessors below.
     */
    private int selectedItemPosition;

    public void setListItemSelectedListener(WHFragmentListItemSelectedListener listItemSelectedListener) {
        this.listItemSelectedListener = listItemSelectedListener;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.stepRequirementsCompletedCallback = (WHACStepCompletedListener) getActivity();
        this.performExternalActionListener = (WHACPerformExternalActionListener) getActivity();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.listItemSelectedListener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Placeholder view for this fragment
        TextView textView = new TextView(getActivity());
        textView.setText(R.string.hello_blank_fragment);
        return textView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TAG = getClass().getSimpleName();
    }

    protected int getSelectedItemPosition() {
        return selectedItemPosition;
    }

    protected void setSelectedItemPosition(int selectedItemPosition) {
        this.selectedItemPosition = selectedItemPosition;
    }

    /**
     * Does nothing once the fragment has no activity. Otherwise it shows the reload message and
     * asks the host, which must be a WHBaseActivity, to return to the splash screen.
     */
    public void displayNullReferenceReloadAppToastAndBackToSplash() {
        if (getActivity() != null) {
            String message = getString(R.string.null_instance_message_body);
            Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
            ((WHBaseActivity)getActivity()).navigateToSplash();
        }
    }

    /**
     * Forwards only when the host is a WHACActivity, and does nothing for any other host.
     */
    public void updateNavButtonStatus() {
        if (getActivity() instanceof WHACActivity) {
            ((WHACActivity)getActivity()).updateNavButtonStatus();
        }
    }

    /**
     * Returns early when the fragment is not added, because the getString calls below need an
     * attached context.
     */
    protected void displayGenericErrorMessageLayout() {

        if (!isAdded()) return;

        if (errorImageView != null)
            errorImageView.setImageResource(R.drawable.football_player_404);

        if (errorMessage != null)
        {
            String generatedErrorMessage = getString(R.string.generic_error_message_title)
                    + "\n" + getString(R.string.generic_error_message_body);
            errorMessage.setText(generatedErrorMessage);
        }

        if (errorMessageLayout != null)
            errorMessageLayout.setVisibility(View.VISIBLE);
    }

    /**
     * The parameter shadows the errorMessage field, so the field is reached through "this". A null
     * or empty text, as judged by WHUtility.isEmpty, falls back to the generic title and body
     * joined by a newline.
     */
    protected void displayErrorMessageLayout(String errorMessage) {
        if (this.errorImageView != null)
            this.errorImageView.setImageResource(R.drawable.football_player_404);

        if (this.errorMessage != null)
        {
            String generatedErrorMessage;
            if (WHUtility.isEmpty(errorMessage)) {
                generatedErrorMessage = getString(R.string.generic_error_message_title)
                        + "\n" + getString(R.string.generic_error_message_body);
            } else {
                generatedErrorMessage = errorMessage;
            }

            this.errorMessage.setText(generatedErrorMessage);
        }

        if (errorMessageLayout != null)
            errorMessageLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Use this method to remove the loading spinner from screen with animation.
     * @param isAnimated True if animation is to be done, false if immediate hiding of layout.
     */
    protected void dismissLoadingSpinnerLayoutWithAnimation(boolean isAnimated) {
        // Acts only when the spinner is assigned and showing. The animated path waits 500 ms,
        // fades out over 500 ms, and sets the view to GONE at the end, about one second in total.
        // Clicks are turned off first so the fading overlay stops catching touches.
        if (loadingSpinnerLayout != null && loadingSpinnerLayout.isShowing()) {
            loadingSpinnerLayout.setClickable(false);
            loadingSpinnerLayout.showProgressSpinner();

            if (isAnimated) {
                AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0f);
                alphaAnimation.setDuration(500);
                alphaAnimation.setStartOffset(500);
                alphaAnimation.setFillAfter(true);
                alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        loadingSpinnerLayout.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                loadingSpinnerLayout.startAnimation(alphaAnimation);
            } else {
                loadingSpinnerLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Use this method to display the loading spinner on screen with animation.
     * @param isAnimated True if animation is to be done, false if immediate showing of layout.
     */
    protected void showLoadingSpinnerLayoutWithAnimation(boolean isAnimated) {
        // Returns when the spinner is unassigned or already showing. Clicks are enabled first so
        // the overlay blocks touches behind it, and the view work is posted to the UI thread only
        // while an activity is attached.
        if ((loadingSpinnerLayout != null && loadingSpinnerLayout.isShowing()) || loadingSpinnerLayout == null)
            return;

        loadingSpinnerLayout.setClickable(true);

        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadingSpinnerLayout.showProgressSpinner();

                    if (isAnimated) {
                        AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1.0f);
                        alphaAnimation.setDuration(500);
                        alphaAnimation.setStartOffset(0);
                        alphaAnimation.setFillAfter(true);
                        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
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
                        loadingSpinnerLayout.startAnimation(alphaAnimation);
                    } else {
                        // Even the non-animated path runs a zero-duration alpha animation with
                        // fillAfter. That replaces any finished fade-out still held at alpha 0, so
                        // the spinner is visible again at full opacity.
                        AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1.0f);
                        alphaAnimation.setDuration(0);
                        alphaAnimation.setStartOffset(0);
                        alphaAnimation.setFillAfter(true);
                        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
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
                        loadingSpinnerLayout.startAnimation(alphaAnimation);
                    }
                }
            });
        }
    }

    public void setStepIncomplete() {

    }
}

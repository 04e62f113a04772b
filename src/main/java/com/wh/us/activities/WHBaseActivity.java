/*
 * Base screen for the app's activities. It builds the left menu drawer and the right bet-slip
 * drawer, keeps the session alive through the inactivity and heartbeat managers, runs the runtime
 * location and storage permission flows, and reacts to service callbacks. onResume drives most of
 * the flow: it may send the user to splash and log out, or else start the inactivity timer, ask
 * for location, show any pending wager-status notice and start the accounting request. Results
 * come back through dataRefreshDidFinish and dataRefreshWithError, which match the callback tag
 * against the logout, account and license requests. The static fields alreadyToSplash and
 * locationPermissionRequested are shared by every screen, not kept per screen.
 */
package com.wh.us.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.awi.cbscore.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.material.snackbar.Snackbar;
import com.wh.us.action.WHGetAccount;
import com.wh.us.action.WHLogout;
import com.wh.us.action.velvetec.WHGCLicenseGetter;
import com.wh.us.action.velvetec.WHGCManager;
import com.wh.us.activities.base.WHBaseDrawerFragment;
import com.wh.us.interfaces.WHDataRefreshListener;
import com.wh.us.interfaces.WHLocationChangeListener;
import com.wh.us.interfaces.WHRightDrawerOpenListener;
import com.wh.us.model.betslip.WHBetSlipManager;
import com.wh.us.model.manager.WHEnvironmentManager;
import com.wh.us.model.manager.WHHeartBeatTimeCheckManager;
import com.wh.us.model.manager.WHInactivityTimeCheckManager;
import com.wh.us.model.manager.WHLocationManager;
import com.wh.us.model.manager.WHUserInfo;
import com.wh.us.model.object.WHTicket;
import com.wh.us.utils.WHConstant;
import com.wh.us.utils.WHPermissionHelper;
import com.wh.us.utils.WHUtility;
import com.wh.us.views.WHWeeManDialog;

import java.util.List;

public class WHBaseActivity extends AppCompatActivity implements WHDataRefreshListener, WHLocationChangeListener {

    /**
     * Coarse and fine location are requested together under
     * WHPermissionHelper.WH_PERMISSION_LOCATION. onRequestPermissionsResult reads only
     * grantResults[0], which answers the first entry here, coarse location.
     */
    protected static String[] PERMISSIONS_LOCATION = new String[] {Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION};
    protected static String[] PERMISSIONS_STORAGE = new String[] {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE };
    protected static String[] PERMISSIONS_PHONE = new String[] {Manifest.permission.READ_PHONE_STATE };
    /**
     * Static, so once any screen has shown the system location prompt, every later request with no
     * rationale due, from any screen, goes to the app-settings dialog instead. This lasts until
     * the process ends.
     */
    private static boolean locationPermissionRequested;

    public Snackbar snackbar;
    /**
     * Replaced in onCreate by the concrete subclass's simple name, so log lines show which screen
     * wrote them.
     */
    protected String TAG = "";
    protected Toolbar toolBar;
    protected DrawerLayout drawerLayout;
    protected WHFragmentDrawer leftDrawerFragment;
    protected WHBetSlipFragmentRightDrawer rightDrawerFragment;
    protected WHRightDrawerOpenListener rightDrawerOpenListener;
    protected ActionBarDrawerToggle drawerToggle;
    protected FrameLayout containerLayout;
    protected  TextView userBalance;
    protected  TextView toolBarTitle;
    protected  TextView toolBarBetSlipTitle;
    protected ImageView betSlipIcon;
    protected TextView betSlipCountLabel;
    protected RelativeLayout toolBarBetSlipLayout;
    /**
     * Static guard so that only the first navigateToSplash call starts the splash activity.
     * onResume of a screen that runs the session checks clears it again.
     */
    protected static boolean alreadyToSplash;
    protected RelativeLayout profileIconLayout;

    // API call
    protected WHLogout logout;
    protected WHGetAccount getAccount;
    /**
     * Set by finish(). askForLogout reads it, and so do the service callbacks on API levels where
     * isDestroyed is not consulted.
     */
    public boolean isFinished = false;
    /**
     * Set to true in onResume only after the splash and re-login checks pass, and set to false in
     * onPause. It decides whether the continue-session prompt is shown or re-login is flagged
     * instead.
     */
    public boolean isCurrentVisible;

    //Velvetec
    protected WHGCLicenseGetter licenseGetter;

    /**
     * When true, onDrawerClosed skips the toggle's own close handling.
     */
    public boolean disableHamburgerIcon;

    //Right drawer open listener
    public void setRightDrawerOpenListener(WHRightDrawerOpenListener listener) {
        rightDrawerOpenListener = listener;
    }

    /**
     * Every subclass shares the activity_wh_base layout as its content view. isFinished is reset
     * here for the new instance.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wh_base);
        TAG = this.getClass().getSimpleName();
        isFinished = false;
    }

    //Heart beat check
    public void startHeartbeatTimer() {
        WHHeartBeatTimeCheckManager.shareManager(this).startHeartbeatTimer();
    }

    //Acounting webservice
    public void startAccountingProcess() {
        // A new request replaces the getAccount field on each call. dataRefreshDidFinish matches
        // callback tags against this field, so it holds the latest request.
        getAccount = new WHGetAccount(this, this);
        getAccount.processAccounting();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_whbase, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed here, and selecting it does nothing else.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void setDrawerLayout(DrawerLayout drawerLayout) {
        this.drawerLayout = drawerLayout;
    }

    /**
     * The END (bet slip) drawer is locked closed, so a swipe cannot open it; only code opens it,
     * through openRightDrawer. Callbacks treat rightDrawerView as the bet slip and any other
     * drawer view as the left menu. Returns without a toggle when drawerLayout has not been set.
     */
    protected void setUpDrawerToggle(FrameLayout drawerFrameLayout, final View rightDrawerView) {
        if (this.drawerLayout == null) {
            return;
        }
        this.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.END);
        // Used as the home indicator while the bet slip is open, so the hamburger icon does not
        // show.
        final Drawable transparentDrawable = new ColorDrawable(Color.TRANSPARENT);
        this.drawerToggle = new ActionBarDrawerToggle(this, this.drawerLayout, this.toolBar, R.string.drawer_open, R.string.drawer_close){

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // When the bet slip opens, its balance is refreshed and its content is shown. The
                // listener is told, and the toolbar swaps its normal title and profile icon for
                // the bet-slip title.
                if (drawerView == rightDrawerView) {
                    rightDrawerFragment.updateDrawerAccountBalance();
                    rightDrawerFragment.setViewVisible(true);
                    if (rightDrawerOpenListener != null) {
                        rightDrawerOpenListener.onRightDrawerOpened();
                    }
                    // Only toolBar and toolBarBetSlipTitle are checked for null here. A screen
                    // with a toolbar must therefore also set profileIconLayout and toolBarTitle.
                    if (toolBar != null) {
                        drawerToggle.setDrawerIndicatorEnabled(false);
                        drawerToggle.setHomeAsUpIndicator(transparentDrawable);
                        profileIconLayout.setVisibility(View.INVISIBLE);
                        toolBarTitle.setVisibility(View.INVISIBLE);
                        if (toolBarBetSlipTitle != null) {
                            toolBarBetSlipTitle.setVisibility(View.VISIBLE);
                        }
                    }
                }
                else if (leftDrawerFragment != null) {
                    leftDrawerFragment.updateDrawerAccountBalance();
                    leftDrawerFragment.updatedDrawerItems();
                }
                invalidateOptionsMenu();
            }

            @Override
            public void onDrawerClosed(final View drawerView) {
                // With disableHamburgerIcon set, the toggle's own close handling in super is
                // skipped, but the bet-slip cleanup below still runs.
                if(!disableHamburgerIcon) {
                    super.onDrawerClosed(drawerView);
                }
                if (drawerView == rightDrawerView) {
                    // Closing the bet slip recounts its selections and bounces the toolbar icon,
                    // so the badge matches any changes made inside the drawer.
                    loadBetSlipCount(true);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            rightDrawerFragment.setViewVisible(false);
                            rightDrawerFragment.detachConfirmationFragmentIfAny();
                        }
                    });
                    if (rightDrawerOpenListener != null) {
                        rightDrawerOpenListener.onRightDrawerClosed();
                    }
                    if (toolBar != null) {
                        // Restores the hamburger indicator, the profile icon and the normal title.
                        // The bet-slip title is then removed from layout with GONE.
                        drawerToggle.setDrawerIndicatorEnabled(true);
                        profileIconLayout.setVisibility(View.VISIBLE);
                        toolBarTitle.setVisibility(View.VISIBLE);
                        if (toolBarBetSlipTitle != null) {
                            toolBarBetSlipTitle.setVisibility(View.GONE);
                        }
                    }
                }
                invalidateOptionsMenu();
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // While the bet slip slides, its content is hidden, any confirmation fragment is
                // detached and the soft keyboard is closed. super is not called for this drawer,
                // so the toggle icon only animates for the left drawer.
                if (drawerView == rightDrawerView){
                    rightDrawerFragment.setViewVisible(false);
                    rightDrawerFragment.detachConfirmationFragmentIfAny();
                    View focus = WHBaseActivity.this.getCurrentFocus();
                    if (focus != null) {
                        InputMethodManager inputMethodManager=(InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE);
                        inputMethodManager.hideSoftInputFromWindow(focus.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS );
                    }
                } else {
                    super.onDrawerSlide(drawerView, slideOffset);
                }
            }
        };
        this.drawerLayout.setDrawerListener(this.drawerToggle);
        // syncState is posted to the drawer's queue, so it runs on a later main-thread pass and
        // not inside this setup call.
        this.drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                drawerToggle.syncState();
            }
        });
    }

    protected void setUpProfileIconLayout() {
        if (this.profileIconLayout == null){
            return;
        }
        this.profileIconLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The profile popup opens only through this listener, so setUpProfileIconLayout
                // must run after profileIconLayout has been assigned.
                displayProfileMenu();
            }
        });
    }

    private void displayProfileMenu() {
        //Displays the profile menu popup
        double iconCenterPoint = WHUtility.getScreenWidth(this);
        float iconCenterX = (this.profileIconLayout.getLeft() + this.profileIconLayout.getRight()) / 2;
        Point location = new Point((int) iconCenterPoint - (int) iconCenterX, this.profileIconLayout.getBottom() - 200);
        int[] location1 = new int[2];
        this.profileIconLayout.getLocationInWindow(location1);
        int x = location1[0];
        // The popup anchor is the icon's right edge in window coordinates, with y set to the
        // icon's height. For example, an icon at window x 900 that is 120 px wide and 96 px tall
        // gives (1020, 96).
        Point polygonLocation = new Point(x + this.profileIconLayout.getWidth(), this.profileIconLayout.getHeight());
        WHWeeManDialog popup = new  WHWeeManDialog(this, true, null, polygonLocation, Gravity.TOP | Gravity.RIGHT);
        popup.show();
    }

    public void finish() {
        super.finish();
        // The flag is set after super.finish(), so code that checks isFinished sees this screen as
        // closing.
        isFinished = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Login, tutorial and modal web view screens return here. They skip the splash check, the
        // inactivity timer, the location request, the wager notice and the accounting call below.
        if (this instanceof WHLoginBaseActivity || this instanceof WHTutorialActivity || this instanceof  WHModalWebViewActivity) {
            return;
        } else {
            // Cleared on each resume of a session screen, so a later navigateToSplash can run
            // again.
            alreadyToSplash = false;
            if (WHUtility.shouldNavigateToSplash(this)) {
                //Navigates users to the splash screen and logs out
                navigateToSplash();
                logout();
                return;
            }
        }
        isCurrentVisible = true;
        // The re-login flag is set when the continue-session prompt could not be shown or ran out
        // while the screen was hidden. This sends the user to splash with a session-expired toast,
        // then clears the flag so the next resume does not repeat this.
        if (WHInactivityTimeCheckManager.shareManager(this).isNeedToReLogIn()) {
            navigateToSplash();
            WHUtility.showSessionExpiredToastMessage(this);
            WHInactivityTimeCheckManager.shareManager(null).setNeedToReLogIn(false);
            return;
        } else {
            WHInactivityTimeCheckManager.shareManager(this).startInactivityTimer();
        }
        // Any location-rationale snackbar left over from before the pause is dismissed.
        if (snackbar != null && snackbar.isShown()) {
            snackbar.dismiss();
        }

        // Only the main and secondary market screens ask for location here.
        // shouldRequestLocationPermission starts the permission flow when access is missing, so
        // the listener is registered only when permission is already held.
        if (this instanceof WHMainActivity || this instanceof WHSecondaryMarketActivity) {
            if (!shouldRequestLocationPermission()) {
                WHLocationManager.shareManager(this).setLocationChangeListener(this);
                WHLocationManager.shareManager(this).requestLatestLocationAsync();
            }
        }
        // The flag stays set until OK is pressed in the wager dialog. The notice therefore shows
        // again on each resume until the user acknowledges it.
        if (WHEnvironmentManager.shared().isShouldDisplayWagerStatusMessage()) {
            displayWagerStatusUpdateDialog();
        }
        if (this instanceof WHModalWebViewActivity) {
            return;
        }
        // Accounting runs on every resume of a session screen, and its result updates the balance
        // through dataRefreshDidFinish.
        startAccountingProcess();
    }

    protected void onPause() {
        super.onPause();
        // With isCurrentVisible false, a continue-session prompt that arrives while paused flags
        // re-login instead. The location listener is detached so updates stop reaching this
        // screen.
        isCurrentVisible = false;
        WHInactivityTimeCheckManager.shareManager(null);
        WHLocationManager.shareManager(null).removeListener();
    }

    // screen and touch related
    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // Every touch records the current time with the inactivity manager, which restarts the
        // idle window it measures.
        updateActivityTime();
    }

    public void displayWagerStatusUpdateDialog() {
        String message = "";
        // The message follows the current wager-allowed value, so dataRefreshDidFinish updates
        // that value before it calls this method.
        if (WHEnvironmentManager.shared().isWagerAllowed()) {
            message = getString(R.string.wager_status_on_message);
        } else {
            message = getString(R.string.wager_status_off_message);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        // The dialog cannot be cancelled, so OK is the only way to close it and to clear the
        // pending-notice flag.
        builder.setCancelable(false);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                WHEnvironmentManager.shared().setShouldDisplayWagerStatusMessage(false);
            }
        });
        builder.create().show();
    }

    private void updateActivityTime() {
        WHInactivityTimeCheckManager.shareManager(this).setActivityLastTouchTime(System.currentTimeMillis());
    }

    /**
     * May be called from outside the UI thread. A visible screen gets the prompt posted to the UI
     * thread; a hidden one sets the re-login flag, which the next onResume acts on.
     */
    public void askForContinueSessionIfCurrentlyVisible() {
        if (this.isCurrentVisible) {
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    askForContinueSession();
                }
            });
        } else {
            WHInactivityTimeCheckManager.shareManager(this).setNeedToReLogIn(true);
        }
    }

    public void askForContinueSession() {
        // The user has 20 seconds, counted in 1 second ticks (the log shows 19, 18 and so on),
        // before onFinish logs out. If the screen stops being visible mid-countdown, a tick flags
        // re-login and cancels the timer, so no logout fires while hidden.
        final CountDownTimer timer = new CountDownTimer(20000, 1000) {
            public void onTick(long millisUntilFinished) {
                Log.i(TAG, "onTick: " + millisUntilFinished / 1000);
                if (!isCurrentVisible) {
                    WHInactivityTimeCheckManager.shareManager(null).setNeedToReLogIn(true);
                    this.cancel();
                    return;
                }
            }
            public void onFinish() {
                logout();
            }
        }.start();
        String title = getString(R.string.app_name) + " " + getString(R.string.session_activity_title);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(R.string.session_activity_message).setCancelable(false);
        builder.setPositiveButton(R.string.logout, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                logout();
                timer.cancel();
            }
        });
        // Continuing records a fresh touch time, stops the countdown and restarts the inactivity
        // timer, giving a full new idle window.
        builder.setNegativeButton(R.string.continue_button_text, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                updateActivityTime();
                timer.cancel();
                WHInactivityTimeCheckManager.shareManager(WHBaseActivity.this).startInactivityTimer();
            }
        });
        AlertDialog alert = builder.create();
        // The timer is already running. If the screen is hidden, no dialog appears and the next
        // tick flags re-login. An exception from show is printed and the countdown keeps going.
        if (this.isCurrentVisible) {
            try {
                alert.show();
            }
            catch (Exception exception) {
                exception.printStackTrace();
            }

        }
    }

    public void navigateToSplash() {
        // The heartbeat is stopped even when a splash navigation is already under way.
        WHHeartBeatTimeCheckManager.shareManager(this).stopTimerTask();
        Log.i(TAG, "navigateToSplash");
        if (alreadyToSplash) {
            return;
        }
        Log.i(TAG, "navigateToSplash intent");
        Intent intent = new Intent(this, WHSplashActivity.class);
        // These flags clear the existing task, so the splash screen starts as the only activity in
        // a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        alreadyToSplash = true;
        WHSplashActivity.logoutFlag = true;
        finish();
    }

    // right drawer related
    public void closeRightDrawer() {
        // The confirmation fragment is detached before closing. Nothing happens if there is no
        // drawer layout or the END drawer is already closed.
        if (this.drawerLayout != null && this.drawerLayout.isDrawerOpen(Gravity.END)) {
            this.rightDrawerFragment.detachConfirmationFragmentIfAny();
            this.drawerLayout.closeDrawer(Gravity.END);
        }
    }

    public AlertDialog.Builder getDialogBuilder(String title, String message, boolean cancelable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setTitle(title);
        builder.setCancelable(cancelable);
        return builder;
    }

    /**
     * The width is the screen width, or the screen width minus the action bar height when
     * fillScreen is false; for example 1080 - 168 = 912 px. The fragment must already have its
     * view, because getView is dereferenced directly.
     */
    protected void resetDrawerFragmentWidth(WHBaseDrawerFragment fragment, boolean fillScreen) {
        View fragmentView = fragment.getView();
        ViewGroup.LayoutParams params = fragmentView.getLayoutParams();
        double screenWidth = WHUtility.getScreenWidth(this);
        if (!fillScreen){
            screenWidth = screenWidth - WHUtility.getActionBarHeight(this);
        }
        params.width = (int) screenWidth;
        fragmentView.setLayoutParams(params);
        fragmentView.requestLayout();
    }

    protected void setUpToolBarBetSlipLayoutAction() {
        if (this.toolBarBetSlipLayout == null) {
            return;
        }
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // openRightDrawer may show a permission prompt instead of the drawer. The bet-slip
                // refresh below starts only when location permission is held.
                openRightDrawer();
                if (rightDrawerFragment != null) {
                    rightDrawerFragment.detachConfirmationFragmentIfAny();
                    if (WHPermissionHelper.isGrantPermissionLocation(WHBaseActivity.this)) {
                        rightDrawerFragment.initBetSlipRefresh();
                    }
                }
            }
        };
        this.toolBarBetSlipLayout.setOnClickListener(listener);
    }

    public void openRightDrawer() {
        if (this.drawerLayout == null) {
            return;
        }
        // With permission granted the drawer opens. If a rationale is due, the in-app request
        // dialog is shown. Otherwise the system prompt is asked for once, and after that, which
        // includes "never ask again", the user is sent toward app settings.
        if (WHPermissionHelper.isGrantPermissionLocation(this)) {
            this.drawerLayout.openDrawer(Gravity.END);
        }
        else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION) ||
                ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            WHPermissionHelper.showRequestLocationPermissionDialog(this);
        }
        else {
            // This branch is reached only when no rationale is due, so passing true here has no
            // effect. requestLocationPermissions takes its once-only system prompt path or its
            // settings-dialog path.
            requestLocationPermissions(true);
        }
    }

    public void resetRightDrawerDisplayFragment() {
        // A fresh bet-slip fragment replaces whatever the container holds, including a
        // confirmation fragment. The field is updated so the drawer callbacks reach the new
        // instance.
        WHBetSlipFragmentRightDrawer rightDrawer = new WHBetSlipFragmentRightDrawer();
        rightDrawerFragment = rightDrawer;
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(R.id.fragment_navigation_right_drawer, rightDrawer);
        transaction.commit();
    }

    public void displayRightDrawerConfirmationBetFragment(String referenceId, List<WHTicket> tickets, WHBetSlipReceiptFragment confirmationFragment) {
        // Any null argument makes this method do nothing.
        if (referenceId == null || tickets == null || confirmationFragment == null) {
            return;
        }
        confirmationFragment.setTickets(tickets);
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // The confirmation fragment takes the bet slip's container. rightDrawerFragment still
        // refers to the bet-slip fragment, and resetRightDrawerDisplayFragment puts a new one
        // back.
        transaction.replace(R.id.fragment_navigation_right_drawer, confirmationFragment);
        transaction.commit();
    }

    protected void setToolBarTitle(String title) {
        if (this.toolBarTitle == null) {
            return;
        }
        this.toolBarTitle.setText(title);
    }

    protected void updateUserBalance() {
        if (this.userBalance == null) {
            return;
        }
        // The balance string from the shared user info is formatted before display. Nothing
        // happens if this screen has no balance view.
        String balance = WHUserInfo.shared().getPrettyBalance();
        this.userBalance.setText(WHUtility.forceTwoDecimalPlacesAndAddFinancialCommas(balance, false));
    }

    protected void updatedBetSlipCount(int count, boolean runAnimation) {
        if (this.betSlipIcon == null || this.betSlipCountLabel == null) {
            return;
        }
        // A count above zero shows the active icon, and zero or less shows the white one. The
        // label shows the raw count, for example "0".
        if (count > 0) {
            this.betSlipIcon.setBackgroundResource(R.drawable.ic_bet_slip_active);
        } else {
            this.betSlipIcon.setBackgroundResource(R.drawable.ic_betslip_white_active);
        }
        if (runAnimation) {
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.bet_slip_icon_bounce);
            this.betSlipIcon.startAnimation(animation);
        }
        this.betSlipCountLabel.setText(String.valueOf(count));
    }

    public void loadBetSlipCount(boolean runAnimation) {
        // The count is read from the shared bet-slip manager each time, so it reflects changes
        // made on any screen.
        int count = WHBetSlipManager.shareManager().getBetSlipSelectionCount();
        this.updatedBetSlipCount(count, runAnimation);
    }

    //log out related methods
    public void logout() {
        // The request is kept in the logout field so that its callback tag can be matched. A
        // finish or an error from it leads to navigateToSplash.
        logout = new WHLogout(this, this);
        logout.performLogout();
    }

    /**
     * Can be called from a background thread. The dialog itself is built on the UI thread.
     */
    public void showLogoutDialog() {
        runOnUiThread(new Runnable() {
            public void run() {
                displayLogout();
            }
        });
    }

    public void showErrorDialog(final String errorMessage) {
        runOnUiThread(new Runnable() {
            public void run() {
                displayErrorMessage(errorMessage);
            }
        });
    }

    private void displayLogout() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String message = WHHeartBeatTimeCheckManager.shareManager(this).getErrorDescription();
        // A blank or whitespace-only heartbeat error description is replaced by the
        // limit_time_expired text.
        if ( message.trim().equalsIgnoreCase("") ) {
            message = getString(R.string.limit_time_expired);
        }
        builder.setMessage(message).setCancelable(false);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                logout();
            }
        });
        // The heartbeat stops before the dialog shows. OK starts the logout, and the logout
        // callback then moves to splash.
        WHHeartBeatTimeCheckManager.shareManager(this).stopTimerTask();
        AlertDialog alert = builder.create();
        alert.show();
    }

    private void displayErrorMessage(String errorMessage) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(errorMessage).setCancelable(false);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                logout();
            }
        });
        // Same pattern as displayLogout. The error cannot be dismissed without logging out.
        WHHeartBeatTimeCheckManager.shareManager(this).stopTimerTask();
        AlertDialog alert = builder.create();
        alert.show();
    }

    //Ask for logout from manual click
    public void askForLogout() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.logout_message).setCancelable(false);
        builder.setPositiveButton(R.string.logout, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                logout();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog alert = builder.create();
        // The dialog is built but not shown once this screen is finishing.
        if (isFinished) {
            return;
        }
        alert.show();
    }

    public void quitEntireApplication() {
        this.finish();
        // Ends the whole process after finishing this screen, so static state such as
        // alreadyToSplash is lost.
        System.exit(0);
    }

    // runtime permission request related
    public boolean shouldRequestLocationPermission() {
        // Returns true when location access is missing, and also starts the request flow as a side
        // effect. A true result therefore means a prompt, snackbar or dialog may now be on screen.
        boolean shouldRequestPermission = false;
        if (!WHPermissionHelper.isGrantPermissionLocation(this)) {
            shouldRequestPermission = true;
            requestLocationPermissions(false);
        }
        return shouldRequestPermission;
    }

    public void requestLocationPermissions(boolean directlyRequestSystemPermission) {
        // Below Marshmallow, permissions are granted at install time, so there is nothing to ask
        // for.
        if (!WHUtility.isApiNumberBiggerOrEqualTo(Build.VERSION_CODES.M)) {
            return;
        }
        // Check whether a rationale for the location permission should be shown.
        if (ActivityCompat.shouldShowRequestPermissionRationale(WHBaseActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) ||
                ActivityCompat.shouldShowRequestPermissionRationale(WHBaseActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            // When a rationale is due, a direct request goes straight to the system prompt.
            // Otherwise a snackbar with OK on the drawer layout explains first, and a screen
            // without a drawer gets the settings dialog.
            if (directlyRequestSystemPermission) {
                ActivityCompat.requestPermissions(WHBaseActivity.this, PERMISSIONS_LOCATION, WHPermissionHelper.WH_PERMISSION_LOCATION);
            }
            else {
                if (this.drawerLayout != null) {
                    this.snackbar = Snackbar.make(this.drawerLayout, R.string.permission_location_rationale, Snackbar.LENGTH_LONG).setAction(R.string.ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ActivityCompat.requestPermissions(WHBaseActivity.this, PERMISSIONS_LOCATION, WHPermissionHelper.WH_PERMISSION_LOCATION);
                        }
                    });
                    this.snackbar.show();
                }
                else {
                    WHPermissionHelper.showRequestPermissionInAppSettingDialog(this, R.string.permission_location_deny);
                }
            }
        }
        else if (!locationPermissionRequested) {
            locationPermissionRequested = true;
            ActivityCompat.requestPermissions(WHBaseActivity.this, PERMISSIONS_LOCATION, WHPermissionHelper.WH_PERMISSION_LOCATION);
        }
        else {
            WHPermissionHelper.showRequestPermissionInAppSettingDialog(this, R.string.permission_location_deny);
        }
    }

    public void requestStoragePermissions() {
        if (!WHUtility.isApiNumberBiggerOrEqualTo(Build.VERSION_CODES.M)) {
            return;
        }
        // When a rationale is due, the system prompt is shown at once. When none is due, which is
        // also the case before the first request, the settings dialog is shown instead.
        if (ActivityCompat.shouldShowRequestPermissionRationale(WHBaseActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) ||
                ActivityCompat.shouldShowRequestPermissionRationale(WHBaseActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            Log.i(TAG, "requestStoragePermissions 1");
            ActivityCompat.requestPermissions(WHBaseActivity.this, PERMISSIONS_STORAGE, WHPermissionHelper.WH_PERMISSION_STORAGE);
        }
        else {
            Log.i(TAG, "requestStoragePermissions 2");
            WHPermissionHelper.showRequestPermissionInAppSettingDialog(this, R.string.permission_storage_deny);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Log.i(TAG, "onRequestPermissionsResult" + permissions + " grantResults: " + grantResults);
        // Empty results, such as a cancelled request, are ignored.
        if (grantResults.length <= 0) {
            return;
        }
        if (requestCode == WHPermissionHelper.WH_PERMISSION_LOCATION) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.i(TAG, "grantResults: " + grantResults);
                // Permission has been granted.
                Log.i(TAG, "Location permission has now been granted.");
                // The location request and listener are started only when no location is cached
                // yet.
                if (WHLocationManager.shareManager(this).getLocation() == null) {
                    WHLocationManager.shareManager(this).requestLatestLocationAsync();
                    WHLocationManager.shareManager(this).setLocationChangeListener(this);
                }
            }
            else {
                Log.i(TAG, "Location permission was NOT granted.");
                Toast.makeText(this, R.string.permissions_not_granted, Toast.LENGTH_SHORT).show();
            }
        }
        else {
            // Other request codes, the storage code among them, go to the framework handler.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    // Service related invocations and data manipulation
    @Override
    public void dataRefreshStart(String tag) {

    }

    @Override
    public void dataRefreshDidFinish(String tag) {
        // Above API 17, destroyed screens ignore results. Otherwise the isFinished flag is used as
        // the guard.
        if (Build.VERSION.SDK_INT > 17) {
            if (this.isDestroyed()) {
                return;
            }
        }
        else {
            if (isFinished) {
                return;
            }
        }

        // Dispatches on the callback tag: the logout request leads to splash; the account request
        // updates the balance and checks the wager status; the license getter's tag may start
        // VelveTec updating. If a request field is null, its branch is skipped.
        if (logout != null && tag.equalsIgnoreCase(logout.TAG)) {
            navigateToSplash();
        }
        else if (getAccount != null && tag.equalsIgnoreCase(getAccount.TAG)) {
            updateUserBalance();
            if (getAccount.isStatus()) {
                boolean isAllowed = WHEnvironmentManager.shared().isWagerAllowed();
                // A mismatch between the heartbeat's wager flag and the stored one triggers a
                // resync. For example, stored true and heartbeat false stores the account's own
                // flag and shows the notice, and displayWagerStatusUpdateDialog reads the newly
                // stored value.
                if (WHEnvironmentManager.shared().isWagerAllowedFromHeartBeat() != isAllowed){
                    WHEnvironmentManager.shared().setIsWagerAllowed(getAccount.isWagerAllowed());
                    WHEnvironmentManager.shared().setShouldDisplayWagerStatusMessage(true);
                    displayWagerStatusUpdateDialog();
                }
            }
        }
        else if (tag.equalsIgnoreCase("WHGCLicenseGetter")) {
                // VelveTec updating starts only when the environment flag is "y", compared
                // without regard to case.
                if (WHEnvironmentManager.shared().getUseVelveTecInitiatedFlow().equalsIgnoreCase("y")) {
                    WHGCManager.sharedManager(licenseGetter, getApplicationContext(), this).startUpdating();
                }
        }
    }

    @Override
    public void dataRefreshWithError(int errorCode, String tag) {
        if (Build.VERSION.SDK_INT > 17) {
            if (this.isDestroyed()) {
                return;
            }
        }
        else {
            if (isFinished) {
                return;
            }
        }

        // A 401 means the session is gone, so the user goes to splash with a session-expired toast
        // shown through the application context.
        if (errorCode == 401) {
            navigateToSplash();
            WHUtility.showSessionExpiredToastMessage(getApplication());
            return;
        }
        // This status also goes to splash, but without a toast.
        if( errorCode == WHConstant.HTTP_STATUS_RAWA_ENABLED_USING_MOBILE_DATA){
            navigateToSplash();
            return;
        }

        // An error from the logout request still leads to splash, just as its success does.
        if (logout != null && logout.TAG.equalsIgnoreCase(tag)) {
            navigateToSplash();
        }
    }

    @Override
    public void onLocationChange(Location location) {

    }

    @Override
    public void onLocationConnected(Location location) {

    }

    @Override
    public void onLocationConnectionFailed(int result) {
        // Only an outdated or disabled Google Play services install gets the error dialog, with
        // request code 10, and cancelling that dialog logs out. Other results are ignored.
        if (result == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED || result == ConnectionResult.SERVICE_DISABLED) {
            Dialog dialog = GooglePlayServicesUtil.getErrorDialog(result, this, 10, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    logout();
                }
            });
            dialog.show();
        }
    }

}

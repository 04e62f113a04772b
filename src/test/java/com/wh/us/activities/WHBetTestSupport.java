package com.wh.us.activities;

import static com.wh.us.activities.WHScreenTestSupport.shownFragment;
import static com.wh.us.activities.WHScreenTestSupport.text;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.awi.cbscore.R;
import com.wh.us.misc.WHOpportunityType;
import com.wh.us.model.manager.WHNavDrawerItems;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Browsing and betting from the app's start against the backend stand-in: the device, the sports
 * screens and the bet slip drawer as a user reaches them.
 */
final class WHBetTestSupport {

    /** A spot on the Las Vegas Strip, inside the area where betting is allowed. */
    static final double[] LAS_VEGAS = {36.1162, -115.1745};

    private static double[] devicePosition;
    private static DrawerLayout drawers;
    private static long nextFix;

    private WHBetTestSupport() {
    }

    /** A test's start: no device position or drawers of an earlier test. */
    static void reset() {
        devicePosition = null;
        drawers = null;
    }

    /**
     * Runs the main looper while waiting, its clock following real time, so the app's animations
     * (the drawer sliding open) and delayed tasks (dialogs closed a moment later) run as on a
     * device. False if the condition does not hold within the timeout.
     */
    static boolean waitFor(BooleanSupplier condition) {
        return WHScreenTestSupport.idleUntil(() -> {
            if (devicePosition != null && System.currentTimeMillis() >= nextFix) {
                reportFix();
            }
            if (drawers != null) {
                // The frame a device would draw moves a sliding drawer on.
                drawers.computeScroll();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return condition.getAsBoolean();
        });
    }

    /**
     * Has the server publish a change again every half second until the app shows it: a topic the
     * app has just asked for is subscribed a moment later, and the broker keeps nothing for it.
     */
    static boolean publishUntilShown(Runnable publish, BooleanSupplier shown) {
        long[] next = {0};
        return waitFor(() -> {
            if (System.currentTimeMillis() >= next[0]) {
                publish.run();
                next[0] = System.currentTimeMillis() + 500;
            }
            return shown.getAsBoolean();
        });
    }

    /** Where the device is: from now on its GPS reports a fix there every second while a test waits. */
    static void placeDevice(double[] latitudeLongitude) {
        devicePosition = latitudeLongitude;
        reportFix();
    }

    private static void reportFix() {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(WHScreenTestSupport.gpsFix(devicePosition[0], devicePosition[1]));
        nextFix = System.currentTimeMillis() + 1000;
    }

    /** Drawer "Sports", then the competition's row: its opportunities screen. */
    static WHOpportunitiesFragment openCompetition(WHMainActivity main, String competition) {
        main.navigateToDrawerItem(WHNavDrawerItems.shared().getNavItemPosition(main.getString(R.string.nav_item_available_sports)));
        waitFor(() -> shownFragment(main) instanceof WHSportCompetitionsFragment);
        RecyclerView list = (RecyclerView) shownFragment(main).getView().findViewById(R.id.sportList);
        waitFor(() -> list.getChildCount() > 0);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (competition.equals(text(list.getChildAt(i), R.id.sportListTitle))) {
                WHScreenTestSupport.tapRow(list, i);
                break;
            }
        }
        waitFor(() -> shownFragment(main) instanceof WHOpportunitiesFragment);
        return (WHOpportunitiesFragment) shownFragment(main);
    }

    /** Logged in to the main screen on a device that lets the app locate it. */
    static WHMainActivity launchToMain() throws ClassNotFoundException {
        WHScreenTestSupport.allowLocation();
        return WHScreenTestSupport.launchToMain("10001", "1234");
    }

    /** The NFL's pre-match events, opened from the drawer: the list's view. */
    static View nflEvents(WHMainActivity main) {
        return tab(openCompetition(main, "NFL"), WHOpportunityType.OPPORTUNITY_PRE_MATCH).getView();
    }

    /** The tab of this type, once its list shows rows. */
    static WHOpportunityFragment tab(WHOpportunitiesFragment opportunities, WHOpportunityType type) {
        WHOpportunityFragment[] page = new WHOpportunityFragment[1];
        waitFor(() -> {
            for (Fragment child : opportunities.getChildFragmentManager().getFragments()) {
                if (child instanceof WHOpportunityFragment && ((WHOpportunityFragment) child).getOpportunityType() == type
                        && child.getView() != null && list(child).getChildCount() > 0) {
                    page[0] = (WHOpportunityFragment) child;
                    return true;
                }
            }
            return false;
        });
        return page[0];
    }

    static RecyclerView list(Fragment fragment) {
        for (int id : new int[] {R.id.opportunityList, R.id.marketsRecyclerView, R.id.selectionsList, R.id.betSlipList}) {
            View list = fragment.getView().findViewById(id);
            if (list != null) {
                return (RecyclerView) list;
            }
        }
        return null;
    }

    /** The button of a selection, found by the selection id it is tagged with. */
    static View selection(View screen, String selectionId) {
        return screen.findViewWithTag(selectionId);
    }

    /** Taps a selection and waits for the bet slip to answer. */
    static void tapSelection(View screen, String selectionId) {
        WHScreenTestSupport.tap(selection(screen, selectionId));
        waitFor(() -> !WHScreenTestSupport.isWaiting());
    }

    /** The title of the bet slip drawer's receipt. */
    static String receiptTitle(WHBaseActivity activity) {
        return text(activity.findViewById(R.id.fragment_navigation_right_drawer), R.id.betSlipReceiptWarningTitle);
    }

    static String betSlipCount(WHBaseActivity activity) {
        return text(activity.getWindow().getDecorView(), R.id.betSlipCount);
    }

    /** The activity's drawers are on screen: waiting draws their frames, so they slide open and shut. */
    static void showDrawers(WHBaseActivity activity) {
        drawers = activity.findViewById(R.id.drawer_layout);
    }

    /**
     * The toolbar's bet slip: the right drawer opens and prices the slip. Returns the view of the
     * bet slip fragment the activity shows now (a receipt's close puts a new one over the first).
     */
    static View openBetSlip(WHBaseActivity activity) {
        WHScreenTestSupport.tap(activity.findViewById(R.id.tooBarBetSlipLayout));
        showDrawers(activity);
        waitFor(() -> !WHScreenTestSupport.isWaiting() && drawers.isDrawerOpen(GravityCompat.END)
                && !((SwipeRefreshLayout) activity.rightDrawerFragment.getView().findViewById(R.id.sportListSwipeRefreshLayout)).isRefreshing());
        return activity.rightDrawerFragment.getView();
    }

    /** The bet slip cell (single or combo) whose name is this. */
    static View cell(View drawer, String name) {
        RecyclerView list = drawer.findViewById(R.id.betSlipList);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(text(row, R.id.betSlipSelectionName)) || name.equals(text(row, R.id.betSlipComboName))) {
                return row;
            }
        }
        return null;
    }

    /** Types a wager in a bet slip cell and presses Done. */
    static void typeWager(View drawer, String name, String amount) {
        EditText wager = (EditText) cell(drawer, name).findViewById(R.id.betSlipWagerEditText);
        WHScreenTestSupport.type(wager, amount);
        wager.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    /** Types a wager the slip can place, and waits for the slip to be priced with it. */
    static void enterWager(View drawer, String name, String amount) {
        typeWager(drawer, name, amount);
        waitFor(() -> drawer.findViewById(R.id.btnBetSlipPlaceBet).isEnabled()
                && cell(drawer, name) != null && cell(drawer, name).findViewById(R.id.loadingSpinner).getVisibility() != View.VISIBLE);
    }
}

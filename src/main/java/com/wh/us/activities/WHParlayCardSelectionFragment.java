/*
 * Shows the entries of one parlay card as a two-column grid of toggle buttons, records picks in
 * the shared WHParlayCardEntriesSelectionManager, and enables the place-bet button only when the
 * pick count and payoff allow a bet. setParlayCardMenuItem has to run before onCreateView, because
 * onCreateView passes that item to WHParlayCardSelections and to loadData. When loading finishes,
 * dataRefreshDidFinish fills in the title, the leg-limit text, the count, the payoff per dollar
 * and the button state. Each tap goes through selectParlayCardEntry, which redraws the grid and
 * repeats those updates. Tapping the place-bet button hands the menu item to
 * listItemSelectedListener.
 */
package com.wh.us.activities;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.awi.cbscore.R;
import com.wh.us.activities.base.WHBaseFragment;
import com.wh.us.interfaces.WHDataRefreshListener;
import com.wh.us.model.manager.WHEnvironmentManager;
import com.wh.us.model.manager.WHParlayCardEntriesSelectionManager;
import com.wh.us.model.parlaycards.WHParlayCardAMTConfigData;
import com.wh.us.model.parlaycards.WHParlayCardEntry;
import com.wh.us.model.parlaycards.WHParlayCardMenuItem;
import com.wh.us.model.parlaycards.WHParlayCardSelections;
import com.wh.us.utils.WHConstant;
import com.wh.us.utils.WHUtility;

import java.util.HashMap;
import java.util.List;

public class WHParlayCardSelectionFragment extends WHBaseFragment implements WHDataRefreshListener {

    public static String viewTag = "WHParlayCardSelectionFragment";
    /**
     * The grid is fixed at two entry buttons per row.
     */
    private static int gridNumColumns = 2;
    private WHParlayCardSelections parlayCardSelections;
    private MyGridViewAdapter adapter;

    /**
     * View Components
     */
    private GridView parlayEntriesGridView;

    private ProgressBar progressSpinner;

    private boolean isShowingSpinner;

    private TextView parlayCardTitle;
    private TextView parlayCardSelectionMaxMinTextView;
    private TextView selectionsNumberTextView;
    private TextView parlayCardWagerTextView;
    private Button btnParlayCardPlaceBet;
    /**
     * Set by the caller before the view is created, and replaced by the model's item after a load
     * when the model has one.
     */
    private WHParlayCardMenuItem parlayCardMenuItem;

    // Custom methods
    public void setParlayCardMenuItem(WHParlayCardMenuItem parlayCardMenuItem) {
        this.parlayCardMenuItem = parlayCardMenuItem;
    }

    // Override methods
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {

        View view = inflater.inflate(R.layout.fragment_wh_parlay_card_selection, container, false);

        parlayCardTitle = view.findViewById(R.id.parlayCardTitle);

        parlayCardSelectionMaxMinTextView = view.findViewById(R.id.parlayCardSelectionMaxMinTextView);
        selectionsNumberTextView = view.findViewById(R.id.selectionsNumberTextView);
        parlayCardWagerTextView = view.findViewById(R.id.parlayCardWagerTextView);

        btnParlayCardPlaceBet = view.findViewById(R.id.btnParlayCardPlaceBet);
        // The button starts disabled and greyed out until updateBtnParlayCardPlaceBet finds a
        // valid pick count.
        btnParlayCardPlaceBet.setTextColor(getResources().getColor(R.color.buttonTextColorDisabled));
        btnParlayCardPlaceBet.setEnabled(false);
        btnParlayCardPlaceBet.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (listItemSelectedListener != null) {
                    listItemSelectedListener.onParlayCardItemSelected(v, viewTag, parlayCardMenuItem);
                }
            }
        });

        progressSpinner = view.findViewById(R.id.loadingSpinner);
        // Marks the spinner as showing, so the first finish or error callback hides it.
        isShowingSpinner = true;

        // Error message
        errorMessageLayout = view.findViewById(R.id.errorMessageLayout);
        errorMessageLayout.setVisibility(View.GONE);
        errorImageView = view.findViewById(R.id.errorImageView);
        errorMessage = view.findViewById(R.id.errorMessage);

        // The model is built from the menu item set through setParlayCardMenuItem, with this
        // fragment as its refresh listener.
        parlayCardSelections = new WHParlayCardSelections(getActivity(), this, parlayCardMenuItem);
        parlayEntriesGridView = view.findViewById(R.id.parlayEntriesGridView);
        parlayEntriesGridView.setNumColumns(gridNumColumns);

        adapter = new MyGridViewAdapter();
        parlayEntriesGridView.setAdapter(adapter);

        // The load starts last, after the grid and adapter exist, so the finish callback can count
        // and redraw the entries.
        parlayCardSelections.loadData(parlayCardMenuItem);

        return view;
    }

    private void updateViews() {
        // if the fragment is not added to activity, don't do anything
        if(!isAdded()) {
            return;
        }

        // Title
        if (parlayCardTitle != null) {
            parlayCardTitle.setText(parlayCardMenuItem.getParlayDescription());
        }

        // Max & Min message
        if (parlayCardSelectionMaxMinTextView != null) {
            parlayCardSelectionMaxMinTextView.setText(getAMTMaxAndMinText());
        }

        if (selectionsNumberTextView != null) {
            // Placeholder text; updateSelectionsNumberTextView replaces it with the real count a
            // few lines later.
            String selectionNumberMax = "0 of " + parlayCardSelections.getMaxLegs();
            selectionsNumberTextView.setText(selectionNumberMax);
        }

        updateSelectionsNumberTextView();
        updateParlayCardWagerTextView();
        updateBtnParlayCardPlaceBet();
    }

    /**
     * Builds the leg-limit text. With min 3, max 5 and 7 picked, over is 2, giving "You can only
     * select 5 Selections.\nPlease remove 2 selections."; with 4 picked it gives "Make 3 to 5
     * Selections"; with min and max both 4 it gives "Make 4 Selections".
     */
    private String getAMTMaxAndMinText() {
        int minVal = parlayCardSelections.getMinLegs();
        int maxVal = parlayCardSelections.getMaxLegs();
        int selected = WHParlayCardEntriesSelectionManager.shareManager().getSelectedEntries().size();

        String minText = String.valueOf(minVal);
        String maxText = String.valueOf(maxVal);

        String amtMaxAndMinText = "";

        if (maxVal < selected) {
            int over = selected - maxVal;
            String selectionHandler = "selection";
            // The singular word is used only when exactly one pick is over the limit.
            if (over != 1) {
                selectionHandler = "selections";
            }
            amtMaxAndMinText = "You can only select " + maxVal + " Selections.\nPlease remove " + over + " " + selectionHandler + ".";
        } else if (minVal != maxVal) {
            amtMaxAndMinText = "Make " + minText + " to " + maxText + " Selections";
        } else {
            amtMaxAndMinText = "Make " + minText + " Selections";
        }

        return amtMaxAndMinText;
    }

    private void selectParlayCardEntry(WHParlayCardEntry parlayCardEntry) {
        // Entries with a null or empty selection number are ignored and do not change the
        // selection.
        if (parlayCardEntry == null || parlayCardEntry.getParlayCardSelectionNumber() == null || parlayCardEntry.getParlayCardSelectionNumber().length() == 0) {
            return;
        }

        // The entry counts as parlay when the menu item's type contains "parlay" in any letter
        // case; this flag goes to the manager's selectEntry.
        boolean isParlay = parlayCardMenuItem.getParlayType().toLowerCase().contains("parlay");

        WHParlayCardEntriesSelectionManager.shareManager().selectEntry(parlayCardEntry, isParlay);

        // The grid is redrawn so getView can recolor the buttons from the manager's new selection,
        // and the count, payoff and button are then refreshed to match.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        updateSelectionsNumberTextView();
        updateParlayCardWagerTextView();
        updateBtnParlayCardPlaceBet();
    }

    private void updateSelectionsNumberTextView() {
        // if the fragment is not added to activity, don't do anything
        if(!isAdded()) {
            return;
        }
        if (WHParlayCardEntriesSelectionManager.shareManager().getSelectedEntries() != null && selectionsNumberTextView != null) {
            String selectionsNumberString = "" + WHParlayCardEntriesSelectionManager.shareManager().getSelectedEntries().size() + " of " + parlayCardSelections.getMaxLegs();
            selectionsNumberTextView.setText(selectionsNumberString);

            // The limit text also depends on the pick count, so it is refreshed here along with
            // the counter.
            parlayCardSelectionMaxMinTextView.setText(getAMTMaxAndMinText());
        }
    }

    private void updateParlayCardWagerTextView() {
        // if the fragment is not added to activity, don't do anything
        if(!isAdded()) {
            return;
        }
        if (parlayCardSelections != null && parlayCardSelections.getPayoffTable() != null && parlayCardWagerTextView != null) {
            HashMap<String, String> tableData = parlayCardSelections.getPayoffTable();

            // Used when the payoff table has no row for the current count. The key is the count as
            // a decimal string, so 3 picks look up "3", and that value is parsed as a double and
            // formatted by WHUtility.
            String wagerText = "$0.00 per dollar wagered";
            String mapKey = String.valueOf(WHParlayCardEntriesSelectionManager.shareManager().getSelectedEntries().size());

            if (tableData.containsKey(mapKey)) {
                String payOff = tableData.get(mapKey);
                Double payOffDouble = Double.valueOf(payOff);

                payOff = WHUtility.forceTwoDecimalPlacesAndAddFinancialCommas("" + payOffDouble, false);
                wagerText = payOff + " per dollar wagered";
            }

            parlayCardWagerTextView.setText(wagerText);
        }
    }

    private void updateBtnParlayCardPlaceBet() {
        // if the fragment is not added to activity, don't do anything
        if(!isAdded()) {
            return;
        }

        if (WHParlayCardEntriesSelectionManager.shareManager().getSelectedEntries() != null && btnParlayCardPlaceBet != null) {

            int selectedEntries = WHParlayCardEntriesSelectionManager.shareManager().getSelectedEntries().size();
            int maxLegs = parlayCardSelections.getMaxLegs();
            int minLegs = parlayCardSelections.getMinLegs();
            // A missing row for the pick count leaves payOffDouble at 0, which disables the button
            // below.
            HashMap<String, String> tableData = parlayCardSelections.getPayoffTable();

            String tableDataKey = String.valueOf(selectedEntries);
            String payOff;
            double payOffDouble = 0;

            if (tableData.containsKey(tableDataKey)) {
                payOff = tableData.get(tableDataKey);
                payOffDouble = Double.valueOf(payOff);
            }

            // Disabled button if
            // * user selected item less or more than max and min
            // * payoff is zero
            // * the amount config for this number of legs has zero min and max

            boolean isZeroDowToStake = false;

            List<WHParlayCardAMTConfigData> parlayCardAMTConfigDatas = parlayCardSelections.getParlayCardAMTConfigs();
            // Every config is checked; any config for this leg count with both a zero min and a
            // zero max amount blocks the bet.
            for (WHParlayCardAMTConfigData amtConfigData : parlayCardAMTConfigDatas){
                if ((amtConfigData.getNumLegs() == selectedEntries)&&(amtConfigData.getMinAMT() == 0)&&(amtConfigData.getMaxAMT() == 0)){
                    isZeroDowToStake = true;
                }
            }

            // The button is disabled when the count is outside min to max legs, the payoff is zero
            // or missing, or the amount config rules out this count. Otherwise it is enabled only
            // when WHEnvironmentManager allows wagers; if wagers are not allowed, the button keeps
            // its previous state. Example: min 3, max 5, 4 picks and a payoff of "10" enable the
            // button.
            if (selectedEntries < minLegs || selectedEntries > maxLegs || payOffDouble == 0 || isZeroDowToStake) {
                btnParlayCardPlaceBet.setEnabled(false);
                btnParlayCardPlaceBet.setTextColor(getResources().getColor(R.color.buttonTextColorDisabled));
                btnParlayCardPlaceBet.setBackgroundColor(getResources().getColor(R.color.buttonColorPrimaryDisable));
            } else if (WHEnvironmentManager.shared().isWagerAllowed()) {
                btnParlayCardPlaceBet.setEnabled(true);
                btnParlayCardPlaceBet.setTextColor(getResources().getColor(R.color.white));
                btnParlayCardPlaceBet.setBackgroundColor(getResources().getColor(R.color.buttonColorPrimary));
            }
        }
    }

    private void displayEmptyParlayView() {
        errorMessageLayout.setVisibility(View.VISIBLE);
        errorImageView.setImageResource(R.drawable.no_parlaycards);
        errorMessage.setText(getString(R.string.no_parlay_card));
    }

    @Override
    public void dataRefreshDidFinish(String refreshTag) {
        // if the fragment is not added to activity, don't do anything
        if(!isAdded()) {
            return;
        }
        // The adapter's count reads the model's entry list, so an empty load shows the empty view
        // and updateViews is skipped.
        if (parlayCardSelections != null && refreshTag.equalsIgnoreCase(parlayCardSelections.TAG)) {
            Log.i(TAG, "parlayCardSelections !!!: " + parlayCardSelections.getParlayCardEntries().size());

            if (parlayCardSelections.getParlayCardMenuItem() != null) {
                // The loaded menu item replaces the fragment's copy, so the title and parlay type
                // come from the fresh data.
                parlayCardMenuItem = parlayCardSelections.getParlayCardMenuItem();
            }
            if (adapter.getCount() < 1) {
                displayEmptyParlayView();
            } else {
                updateViews();
                adapter.notifyDataSetChanged();
            }
        }
        // The spinner is hidden after every finished refresh that reaches this point, whatever its
        // tag.
        if (getActivity() != null && isShowingSpinner && progressSpinner != null) {
            progressSpinner.setVisibility(View.GONE);
            isShowingSpinner = false;
        }
    }

    @Override
    public void dataRefreshWithError(final int errorCode, String errorMessage) {
        if (getActivity() != null) {
            // View changes are posted to the UI thread through runOnUiThread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isShowingSpinner && progressSpinner != null) {
                        progressSpinner.setVisibility(View.GONE);
                        isShowingSpinner = false;
                    }

                    // 302 shows the empty layout, 401 returns to splash with a session-expired
                    // toast, the RAWA mobile-data code returns to splash without a toast, and any
                    // other code shows the generic error layout.
                    if (errorCode == 302) {
                        displayEmptyParlayView();
                    } else if (errorCode == 401) {
                        ((WHBaseActivity) getActivity()).navigateToSplash();
                        WHUtility.showSessionExpiredToastMessage(getActivity());
                    } else if (errorCode == WHConstant.HTTP_STATUS_RAWA_ENABLED_USING_MOBILE_DATA) {
                        ((WHBaseActivity) getActivity()).navigateToSplash();
                    } else {
                        displayGenericErrorMessageLayout();
                    }
                }
            });
        }
    }

    @Override
    public void dataRefreshStart(String refreshTag) {
        // if the fragment is not added to activity, don't do anything
        if(!isAdded()) {
            return;
        }
        if(getActivity() != null) {
            if (!isShowingSpinner) {
                if (progressSpinner != null) {
                    progressSpinner.setVisibility(View.VISIBLE);
                    isShowingSpinner = true;
                }
            }
        }
    }

    /**
     * Builds one entry button per model entry, together with date and time sub-headers that appear
     * only where the value changes from the previous entry.
     */
    private class MyGridViewAdapter extends BaseAdapter {
        /**
         * These fields are overwritten from the row at position - 1 on each getView call with
         * position > 0; at position 0 they keep old values, but the position == 0 checks take
         * over.
         */
        private String previousDate;
        private String previousTime;
        private boolean previousDateShown;
        private boolean previousTimeShown;

        public MyGridViewAdapter() {

        }

        public int getCount() {
            return parlayCardSelections.getParlayCardEntries() == null ? 0 : parlayCardSelections.getParlayCardEntries().size();
        }

        /**
         * getView fetches rows from the model by position, so getItem and getItemId are not used
         * to look up entries.
         */
        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        // create or reuse the entry button view for each item referenced by the Adapter
        public View getView(final int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                // A new row is inflated only when the grid has no recycled view to reuse.
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.row_parlay_card_entry_button, parlayEntriesGridView, false);
            }

            final WHParlayCardEntry parlayCardEntry = parlayCardSelections.getParlayCardEntries().get(position);
            String buttonText = parlayCardEntry.getParlayCardSelectionDescription();
            if (buttonText != null) {
                // Double spaces are removed from the description before it is shown.
                buttonText = buttonText.replace("  ", "");
            }

            RelativeLayout mParlayCardEntryButtonTextViewWrapper = convertView.findViewById(R.id.parlayCardEntryButtonTextViewWrapper);
            TextView mParlayCardEntryButtonTextView = convertView.findViewById(R.id.parlayCardEntryButtonTextView);
            mParlayCardEntryButtonTextView.setText(buttonText);

            // Colors are reset to the default on every bind, because a recycled view may still
            // carry selected or disabled colors. The selected color is applied next, and the
            // bet_off color is applied last, so it overrides the selected color.
            mParlayCardEntryButtonTextViewWrapper.setBackgroundColor(getActivity().getResources().getColor(R.color.cardButtonBackgroundColor));
            mParlayCardEntryButtonTextView.setTextColor(getActivity().getResources().getColor(R.color.textColorButtonMarket));

            // Selected color
            if (WHParlayCardEntriesSelectionManager.shareManager().containsEntry(parlayCardEntry)) {
                mParlayCardEntryButtonTextViewWrapper.setBackgroundColor(getActivity().getResources().getColor(R.color.cardButtonBackgroundColorSelected));
                mParlayCardEntryButtonTextView.setTextColor(getActivity().getResources().getColor(R.color.white));
            }
            // Disabled color
            if (parlayCardEntry.getParlayCardSelectionStatus().equalsIgnoreCase("bet_off")) {
                mParlayCardEntryButtonTextViewWrapper.setBackgroundColor(getActivity().getResources().getColor(R.color.buttonColorDisableLight));
                mParlayCardEntryButtonTextView.setTextColor(getActivity().getResources().getColor(R.color.buttonTextColorDisabledLight));
            }

            // Date & time section sub header
            TextView dateTextView = convertView.findViewById(R.id.subHeaderDate);
            TextView timeTextView = convertView.findViewById(R.id.subHeaderTime);

            // set the values
            dateTextView.setText(parlayCardEntry.getDate());
            timeTextView.setText(parlayCardEntry.getTime());

            // check if you need to hide the sub header as it is
            LinearLayout dateWrapper = convertView.findViewById(R.id.subHeaderDateWrapper);
            LinearLayout timeWrapper = convertView.findViewById(R.id.subHeaderTimeWrapper);

            // if there is a previous row
            if (position > 0) {
                WHParlayCardEntry prevRow = parlayCardSelections.getParlayCardEntries().get(position - 1);
                this.previousDate = prevRow.getDate();
                this.previousTime = prevRow.getTime();
                this.previousDateShown = WHParlayCardEntriesSelectionManager.shareManager().positionShouldDisplayDateHeader(position - 1);
                this.previousTimeShown = WHParlayCardEntriesSelectionManager.shareManager().positionShouldDisplayTimeHeader(position - 1);
            }

            // The date header is shown for the first row, or when the date differs from the
            // previous row ignoring case, and that position is recorded in the manager. Otherwise
            // it is INVISIBLE, keeping its space, when the manager reports a date header at
            // position - 1, and GONE when it does not. Example: if rows 0 and 1 share a date, row
            // 0 shows the header and row 1 hides it but keeps the space.
            if (position == 0 || previousDate == null || !previousDate.equalsIgnoreCase(parlayCardEntry.getDate())) {
                dateWrapper.setVisibility(View.VISIBLE);
                WHParlayCardEntriesSelectionManager.shareManager().addDisplayDateHeaderPosition(position);
            } else {
                if (previousDateShown) {
                    dateWrapper.setVisibility(View.INVISIBLE);
                } else {
                    dateWrapper.setVisibility(View.GONE);
                }
            }

            // The time header follows the same rule as the date header, using the time values and
            // the manager's time-header positions.
            if (position == 0 || previousTime == null || !previousTime.equalsIgnoreCase(parlayCardEntry.getTime())) {
                timeWrapper.setVisibility(View.VISIBLE);
                WHParlayCardEntriesSelectionManager.shareManager().addDisplayTimeHeaderPosition(position);
            } else {
                if (previousTimeShown) {
                    timeWrapper.setVisibility(View.INVISIBLE);
                } else {
                    timeWrapper.setVisibility(View.GONE);
                }
            }

            final RelativeLayout mParlayCardEntryButton = convertView.findViewById(R.id.parlayCardEntryButton);
            mParlayCardEntryButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Taps on bet_off entries are ignored, so they can never be selected.
                    if (parlayCardEntry.getParlayCardSelectionStatus().trim().equalsIgnoreCase("bet_off")) {
                        return;
                    }

                    selectParlayCardEntry(parlayCardEntry);
                }
            });

            return convertView;
        }
    }
}

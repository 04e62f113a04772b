package com.wh.us.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.awi.cbscore.R;
import com.wh.us.adapter.viewholders.betslip.WHBetSlipBaseViewHolder;
import com.wh.us.adapter.viewholders.betslip.WHBetSlipComboViewHolder;
import com.wh.us.adapter.viewholders.betslip.WHBetSlipNotificationViewHolder;
import com.wh.us.adapter.viewholders.betslip.WHBetSlipPlaceHolderViewHolder;
import com.wh.us.adapter.viewholders.betslip.WHBetSlipSingleSelectionViewHolder;
import com.wh.us.adapter.viewholders.betslip.WHBetSlipTeaserButtonsViewHolder;
import com.wh.us.adapter.viewholders.betslip.WHBetSlipTeaserSelectionViewHolder;
import com.wh.us.interfaces.WHSelectionOnClickListener;
import com.wh.us.interfaces.WHWagerEditTextChangedTextListener;
import com.wh.us.misc.WHBetType;
import com.wh.us.misc.WHPricingChangedType;
import com.wh.us.model.betslip.WHBetSlipBasedDataModel;
import com.wh.us.model.betslip.WHBetSlipHelper;
import com.wh.us.model.betslip.WHBetSlipManager;
import com.wh.us.model.betslip.WHBetSlipSelection;
import com.wh.us.model.manager.WHEnvironmentManager;
import com.wh.us.model.object.WHCombo;
import com.wh.us.model.object.WHMessage;
import com.wh.us.model.object.WHTeaser;
import com.wh.us.model.object.WHTeasers;
import com.wh.us.utils.WHAnimationHelper;
import com.wh.us.utils.WHUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Adapter that manages the bet slip view. This adapter currently has internal logic to show the
 * needed view depending on the bet type.
 */
public class WHBetSlipAdapter extends RecyclerView.Adapter<WHBetSlipBaseViewHolder> implements View.OnClickListener {

    public final String TAG = "WHBetSlipAdapter";

    // Layout inflater
    private LayoutInflater inflater;

    // View Types
    private final int SINGLE_VIEW_TYPE = 0;
    private final int COMBO_VIEW_TYPE = 1;
    private final int TEASER_BUTTONS_VIEW_TYPE = 2;
    private final int TEASER_SELECTION_VIEW_TYPE = 3;
    private final int PLACE_HOLDER_VIEW_TYPE = 4;
    private final int NOTIFICATION_VIEW_TYPE = 5;

    private boolean shouldShowNotificationView;

    // The bet slip data for the bet slip might include all bet slip based objects
    private WHBetSlipBasedDataModel betSlipData;

    // Used to show error, info, warning and success message
    private List<WHMessage> errorMessages;

    // Used to count all the singles and rrs to display in the view
    private int singleBetCounts;
    private int rrBetCounts;
    private int teaseSelectionsCounts;


    // The bet slip selections is basically all the items needed to display in the bet slip
    private List<WHBetSlipSelection> betSlipSelections;

    // Selection On Click Listener
    private WHSelectionOnClickListener selectionOnClickListener;

    private WHWagerEditTextChangedTextListener wagerEditTextChangedTextListener;

    // The Context
    private Context context;

    // Store the View to know who is the last field that was currently selected
    private View lastFieldFocused;

    // Line Change Map
    private HashMap<String, WHPricingChangedType> selectionLineChangeMap;

    // Point Change Map
    private HashMap<String, WHPricingChangedType> selectionPointChangeMap;

    // Combo Bet Change Map
    private HashMap<String, Boolean> comboBetsPricingChangeMap;

    // Teased Bet Change Map
    private HashMap<String, Boolean> teasedBetsPricingChangeMap;

    // Payout Change Map
    private HashMap<String, Boolean> payoutChangeMap;


    // Teased Value
    private boolean teased = false;

    // Teased Level
    private String teasedLevel;

    /**
     * Constructor
     *
     * @param context
     * @param betSlipSelections
     */
    public WHBetSlipAdapter(Context context, List<WHBetSlipSelection> betSlipSelections) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.betSlipSelections = betSlipSelections;
        errorMessages = new ArrayList<>();
    }

    public boolean isShouldShowNotificationView() {
        return shouldShowNotificationView;
    }

    /**
     * Set Bet Slip Data
     *
     * @param betSlipData
     */
    public void setBetSlipData(WHBetSlipBasedDataModel betSlipData) {
        // A null model leaves everything from the previous call in place, including messages and
        // selections.
        if (betSlipData == null) {
            return;
        }

        this.betSlipData = betSlipData;

        // Save Error Messages
        setErrorMessages(betSlipData.getMessages());

        setTeased(betSlipData.isTeased());

        setTeasedLevel(betSlipData.getTeaseLevel());

        setBetSlipSelections(betSlipData.getSelections());

        singleBetCounts = 0;
        rrBetCounts = 0;
        teaseSelectionsCounts = 0;

        // setBetSlipSelections always leaves a fresh list here, so this guard only returns if that
        // list is replaced with null elsewhere.
        if (betSlipSelections == null) {
            return;
        }

        // Counted before teased selections, combos and teasers are appended, so it holds only the
        // plain selections from the model.
        singleBetCounts = betSlipSelections.size();

        // If the betSlipSelections is empty then we just clear all previous selections and
        // return without doing anything else
        if (betSlipSelections.isEmpty()) {
            return;
        }

        // Append order sets the row order: singles, then teased selections, then parlays, then
        // round robins, then one teaser-buttons row. The "type header" checks in each setup method
        // depend on rows of the same bet type being next to each other.
        if (teased && betSlipData.getTeasedSelections() != null) {
            addTeasedSelection(betSlipData.getTeasedSelections());
            teaseSelectionsCounts = betSlipData.getTeasedSelections().size();
        }

        // Add the Combos
        addComboBet(betSlipData.getParlays());
        addComboBet(betSlipData.getRoundRobins());

        // Add Teasers
        addTeasers(betSlipData.getTeasers());

        // The round robin count is shown in brackets on each round robin combo row.
        if (betSlipData.getRoundRobins() != null) {
            rrBetCounts = betSlipData.getRoundRobins().size();
        }

    }

    /**
     * Store the selection line change map and store it in a member variable
     *
     * @param selectionLineChangeMap
     */
    public void setSelectionLineChangeMap(HashMap<String, WHPricingChangedType> selectionLineChangeMap) {
        this.selectionLineChangeMap = selectionLineChangeMap;
    }

    /**
     * Set the Selection Point Change Map
     *
     * @param selectionPointChangeMap
     */
    public void setSelectionPointChangeMap(HashMap<String, WHPricingChangedType> selectionPointChangeMap) {
        this.selectionPointChangeMap = selectionPointChangeMap;
    }

    public void setComboBetsPricingChangeMap(HashMap<String, Boolean> comboBetsPricingChangeMap) {
        this.comboBetsPricingChangeMap = comboBetsPricingChangeMap;
    }

    public void setTeasedBetsPricingChangeMap(HashMap<String, Boolean> teasedBetsPricingChangeMap) {
        this.teasedBetsPricingChangeMap = teasedBetsPricingChangeMap;
    }

    public void setPayoutChangeMap(HashMap<String, Boolean> payoutChangeMap) {
        this.payoutChangeMap = payoutChangeMap;
    }

    public void setTeased(boolean teased) {
        this.teased = teased;
    }

    public void setTeasedLevel(String teasedLevel) {
        this.teasedLevel = teasedLevel;
    }

    public List<WHMessage> getErrorMessages() {
        return errorMessages;
    }

    public void setErrorMessages(List<WHMessage> errorMessages) {
        this.errorMessages = errorMessages;

        // The notification row appears only when there is at least one message; null and empty
        // both hide it and remove one from getItemCount.
        if (this.errorMessages != null && this.errorMessages.size() > 0) {
            shouldShowNotificationView = true;
        } else {
            shouldShowNotificationView = false;
        }

    }

    /**
     * If there's any combo bet available add it to the betSlipSelections
     *
     * @param comboBets
     */
    public void addComboBet(List<WHCombo> comboBets) {
        // Add the combo bet if it exists
        if (comboBets != null && !comboBets.isEmpty()) {
            if (betSlipSelections == null) {
                betSlipSelections = new ArrayList<>();
            }
            betSlipSelections.addAll(comboBets);
        }
    }

    /**
     * If there is TEASED selections associated with this betslip it will be added to this list
     * and will be handle as a cards list
     *
     * @param betSlipSelections
     */
    public void addTeasedSelection(List<WHBetSlipSelection> betSlipSelections) {
        // Add the teased selections if they exist
        if (betSlipSelections != null && !betSlipSelections.isEmpty()) {
            if (this.betSlipSelections == null) {
                this.betSlipSelections = new ArrayList<>();
            }
            this.betSlipSelections.addAll(betSlipSelections);
        }
    }

    /**
     * If there is any Teaser available add it to the betslipselections
     *
     * @param teasers
     */
    public void addTeasers(List<WHTeaser> teasers) {
        // Every teaser is grouped into one WHTeasers item, so the slip shows a single
        // teaser-buttons row whatever the number of teasers.
        if (teasers != null && teasers.size() >= 1) {
            if (betSlipSelections == null) {
                betSlipSelections = new ArrayList<>();
            }

            // Put all teasers into a single teasers object that is shown as one item
            WHTeasers allTeasers = new WHTeasers();
            allTeasers.addAllTeasers(teasers);
            betSlipSelections.add(allTeasers);
        }
    }

    /**
     * Get Bet Slip Selections
     *
     * @return
     */
    public List<WHBetSlipSelection> getBetSlipSelections() {
        return betSlipSelections;
    }

    /**
     * Listener used to trigger an action whenever the user clicks on a view item
     *
     * @param selectionOnClickListener
     */
    public void setSelectionOnClickListener(WHSelectionOnClickListener selectionOnClickListener) {
        this.selectionOnClickListener = selectionOnClickListener;
    }

    /**
     * Listener used to trigger an action whenever the user enter value. This listener is used
     * together with the wager editext text view
     *
     * @param wagerEditTextChangedTextListener
     */
    public void setWagerEditTextChangedTextListener(WHWagerEditTextChangedTextListener wagerEditTextChangedTextListener) {
        this.wagerEditTextChangedTextListener = wagerEditTextChangedTextListener;
    }

    /**
     * Clear Bet Slip Selections
     */
    public void clearBetSlipSelections() {
        betSlipSelections = new ArrayList<>();
    }

    public void resetChangeMaps(){
        // Null maps turn off all change highlights and animations until new maps are set.
        selectionLineChangeMap = null;
        selectionPointChangeMap = null;

        comboBetsPricingChangeMap = null;
        teasedBetsPricingChangeMap = null;
        payoutChangeMap = null;
    }

    /**
     * Copies into a new list so later appends do not change the caller's list. A null argument
     * throws here.
     */
    public void setBetSlipSelections(List<WHBetSlipSelection> betSlipSelections) {
        clearBetSlipSelections();
        this.betSlipSelections.addAll(betSlipSelections);
    }

    @Override
    public WHBetSlipBaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        WHBetSlipBaseViewHolder betSlipBaseViewHolder = null;
        View view;

        // Combo Bet layout type
        if (viewType == COMBO_VIEW_TYPE) {

            view = inflater.inflate(R.layout.row_bet_slip_combo, parent, false);
            betSlipBaseViewHolder = new WHBetSlipComboViewHolder(view);

        } else if (viewType == TEASER_BUTTONS_VIEW_TYPE) {

            // Buttons teasers layout type
            view = inflater.inflate(R.layout.row_bet_slip_tease_buttons, parent, false);
            betSlipBaseViewHolder = new WHBetSlipTeaserButtonsViewHolder(view);

        } else if (viewType == TEASER_SELECTION_VIEW_TYPE) {

            // Teased Selection layout type
            view = inflater.inflate(R.layout.row_bet_slip_teased_selections, parent, false);
            betSlipBaseViewHolder = new WHBetSlipTeaserSelectionViewHolder(view);

        } else if (viewType == PLACE_HOLDER_VIEW_TYPE) {

            // Place holder layout type
            view = inflater.inflate(R.layout.row_list_view_place_holder, parent, false);
            betSlipBaseViewHolder = new WHBetSlipPlaceHolderViewHolder(view);

        } else if (viewType == NOTIFICATION_VIEW_TYPE) {

            // Notification Bet layout type
            view = inflater.inflate(R.layout.row_bet_slip_notification, parent, false);
            betSlipBaseViewHolder = new WHBetSlipNotificationViewHolder(view);

        } else {

            // Single bet layout
            view = inflater.inflate(R.layout.row_bet_slip_single, parent, false);
            betSlipBaseViewHolder = new WHBetSlipSingleSelectionViewHolder(view);

        }

        return betSlipBaseViewHolder;
    }

    @Override
    public void onBindViewHolder(final WHBetSlipBaseViewHolder holder, int position) {

        if (context == null) {
            return;
        }

        // The notification text is only filled in for adapter position 0, which is the only place
        // getItemViewType puts that row.
        if (holder instanceof WHBetSlipNotificationViewHolder) {
            if (position == 0) {
                setupNotifications(holder);
            }
        }

        // If there's notification we need to adjust current position
        // in order to match database position with adapter position
        if (shouldShowNotificationView) {
            // Same shift as in getItemViewType. The notification row itself ends up at -1 here,
            // but it is not one of the holder types bound below, so that index is never used.
            position = position - 1;
        }

        // Single Bet Selection
        if (holder instanceof WHBetSlipSingleSelectionViewHolder) {

            // A row whose wager field has focus is not rebound. This keeps the text the user is
            // typing from being overwritten by a refresh.
            if (!((WHBetSlipSingleSelectionViewHolder) holder).betSlipWagerEditText.hasFocus()) {
                setupSingleSelection(holder, position);
            }

            // Combo bet layout
        } else if (holder instanceof WHBetSlipComboViewHolder) {

            if (!((WHBetSlipComboViewHolder) holder).betSlipWagerEditText.hasFocus()) {
                setupCombos(holder, position);
            }


        } else if (holder instanceof WHBetSlipTeaserButtonsViewHolder) {

            // Teaser buttons layout
            setupTeaserButtons(holder, position);

        } else if (holder instanceof WHBetSlipTeaserSelectionViewHolder) {

            // Teaser Selection Layout
            setupTeasedSelections(holder, position);

        }

    }

    /**
     * Setup the Notification View Type. This view type should only show if there's any
     * message available
     *
     * @param holder
     */
    private void setupNotifications(WHBetSlipBaseViewHolder holder) {

        final WHBetSlipNotificationViewHolder betSlipNotificationViewHolder = (WHBetSlipNotificationViewHolder) holder;

        // Make sure the value is empty in case the error messages is null or they have been reset
        betSlipNotificationViewHolder.betSlipWarningTextView.setText("");

        if (!shouldShowNotificationView) {
            return;
        }

        final List<WHMessage> messages = new ArrayList<>();
        // Copied so that the loop works on a fixed list even if the messages list is replaced
        // while binding.
        messages.addAll(errorMessages);

        String message = "";

        // Check for blocking errors
        boolean hasBlockingError = false;

        for (int index = 0; index < messages.size(); index++) {

            // A message with level "blocking" or "error", ignoring case, turns the whole block
            // red. Every message is still shown, separated by a blank line.
            if (messages.get(index).getLevel().equalsIgnoreCase("blocking") ||
                    messages.get(index).getLevel().equalsIgnoreCase("error")) {
                hasBlockingError = true;
            }


            if (message.isEmpty()) {
                message = messages.get(index).getMessage();
            } else {
                message = message + "\n\n" + messages.get(index).getMessage();
            }
        }

        // If there's any blockingError then show the message in red otherwise in the warning color
        if (hasBlockingError) {
            betSlipNotificationViewHolder.betSlipWarningTextView.setTextColor(context.getResources().getColor(R.color.textRed));
        } else {
            betSlipNotificationViewHolder.betSlipWarningTextView.setTextColor(context.getResources().getColor(R.color.betSlipWarningTextColor));
        }


        betSlipNotificationViewHolder.betSlipWarningTextView.setText(message);

        // Fix size
        ViewGroup.LayoutParams layoutParams = betSlipNotificationViewHolder.betSlipWarningTextView.getLayoutParams();
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        betSlipNotificationViewHolder.betSlipWarningTextView.setLayoutParams(layoutParams);

    }

    /**
     * Setup the Single Bet Selection View Type. This special view will contain a flag that
     * let us know if the view needed to be highlighted for sometime as an animation effect
     *
     * @param holder
     * @param position
     */
    private void setupSingleSelection(WHBetSlipBaseViewHolder holder, int position) {
        WHBetSlipSelection betSlipSelection = betSlipSelections.get(position);

        // Cast to the right view holder
        final WHBetSlipSingleSelectionViewHolder singleSelectionViewHolder = (WHBetSlipSingleSelectionViewHolder) holder;
        singleSelectionViewHolder.setContext(context);
        singleSelectionViewHolder.setBetSlipSelection(betSlipSelection);

        singleSelectionViewHolder.setSingleBetCounts(singleBetCounts);

        singleSelectionViewHolder.layoutViews(this);

        // Runs on each bind. The manager calls are expected to skip selections they already hold,
        // as their names say.
        WHBetSlipManager.shareManager().addOriginalBetSlipSelectionIfNeeded(betSlipSelection, false);

        WHBetSlipManager.shareManager().addToLineOrPointsChangesSelectionIdsIfNeeded(betSlipSelection);


        // Enable or disable type if needed
        if (position - 1 >= 0) {
            if (betSlipSelections.get(position).getSelectionBetType() == betSlipSelection.getSelectionBetType()) {
                singleSelectionViewHolder.betSlipTypeLayout.setVisibility(View.GONE);
            }
        }

        if (WHBetSlipManager.shareManager().getLineChangesSelectionIds() != null &&
                WHBetSlipManager.shareManager().getLineChangesSelectionIds().contains(betSlipSelection.getSelectionId())) {
            singleSelectionViewHolder.highLightViewForLineChanges();
        } else {
            singleSelectionViewHolder.unHighLightViewForLineChanges();
        }

        if (WHBetSlipManager.shareManager().getPointChangesSelectionIds() != null &&
                WHBetSlipManager.shareManager().getPointChangesSelectionIds().contains(betSlipSelection.getSelectionId())) {
            singleSelectionViewHolder.highLightViewForPointChanges();
        } else {
            singleSelectionViewHolder.unHighLightViewForPointChanges();
        }

        singleSelectionViewHolder.showArrowsIfNeeded(selectionPointChangeMap, selectionLineChangeMap);

        // Set Last Field Focus, used to identify what removed button will be focused
        singleSelectionViewHolder.setLastFocusField(lastFieldFocused);

        //Add tag to remove button
        singleSelectionViewHolder.betSlipRemoveItem.setTag(R.string.bet_slip_remove_button_tag, position);

        singleSelectionViewHolder.updateSingleSelectionPayoutAndWagerLabels(payoutChangeMap);

        // Finally set the event for the wager edit text
        singleSelectionViewHolder.betSlipWagerEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Retrieve the value and pass it to the listener
                EditText editText = (EditText) v;
                String wagerEditTextValue = editText.getText().toString();

                Log.i(TAG, "FOCUS  : " + wagerEditTextValue + " - " + hasFocus);


                if (!hasFocus) {

                    // Hide the keyboard when the user is not selecting any other wager edit text
                    if (((Activity) context).getCurrentFocus() == null) {
                        WHUtility.hideKeyboard(context, v);
                    }

                    // Call the listener
                    if (wagerEditTextChangedTextListener != null) {
                        wagerEditTextChangedTextListener.textEditedChanged(wagerEditTextValue,
                                betSlipSelection.getBetSlipSelectionId(), false, v);

                    }

                }
            }
        });

        // This listener is used to clear the focus from the wager editText whenever
        // the user press the "Done" button in the keyboard
        singleSelectionViewHolder.betSlipWagerEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                //to complete text with 2 decimal places...
                v.setText(WHUtility.getPrettyDollarAmount(v.getText().toString()));

                // Hide the keyboard when the user press "Done" button from the editText keyboard
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    singleSelectionViewHolder.betSlipWagerEditText.clearFocus();
                    WHUtility.hideKeyboard(context, v);
                }

                // Returning false lets the system still carry out its default handling of the
                // action.
                return false;
            }
        });


        // getSelectionsWithMessages must not return null here. Rows whose selection id appears in
        // it get a warning-colored header.
        if (betSlipData.getSelectionsWithMessages().contains(betSlipSelection.getSelectionId())) {
            singleSelectionViewHolder.betSlipHeaderLayout.setBackgroundColor(context.getResources().
                    getColor(R.color.betSlipWarningTextColorBackground));
        }

    }

    /**
     * Setup the Combo Bet View Type.
     *
     * @param holder
     * @param position
     */
    private void setupCombos(WHBetSlipBaseViewHolder holder, int position) {
        WHBetSlipSelection betSlipSelection = betSlipSelections.get(position);

        WHCombo betSlipCombo = (WHCombo) betSlipSelection;

        // We need to identify the "right" view to notify parent view when there's changes associated to the UI
        // for example when Estimate odds field changes value
        final WHBetSlipComboViewHolder comboViewHolder = (WHBetSlipComboViewHolder) holder;
        comboViewHolder.betSlipWagerLayout.setTag(betSlipCombo.getKey() + context.getString(R.string.bet_slip_wager_layout_tag));
        comboViewHolder.loadingSpinner.setVisibility(View.GONE);
        comboViewHolder.loadingSpinner.setTag(context.getString(R.string.bet_slip_loading_spinner_tag));
        comboViewHolder.betSlipComboName.setText(betSlipCombo.getName());
        comboViewHolder.betSlipComboBets.setText(betSlipCombo.getBets() + "");
        comboViewHolder.betSlipComboOdds.setText(WHBetSlipHelper.getPrettyEstimatedOddsLabel(context, betSlipCombo.getEstimateOdds()));
        comboViewHolder.comboTypeName.setText(betSlipCombo.getName());

        if (betSlipCombo.getSelectionBetType() == WHBetType.PARLAY) {

            // For parlays the generic combo name is replaced by the name built from the whole
            // slip. The bet count is hidden only when that name is non-empty.
            comboViewHolder.comboTypeName.setText(context.getString(R.string.parlay));

            String parlayName = WHBetSlipHelper.getParlayName(context, betSlipData);
            if (!WHUtility.isEmpty(parlayName)) {
                comboViewHolder.betSlipComboName.setText(parlayName);
                comboViewHolder.comboBetCount.setVisibility(View.GONE);
            }

        } else if (betSlipCombo.getSelectionBetType() == WHBetType.ROUNDROBIN) {
            comboViewHolder.comboTypeName.setText(context.getString(R.string.round_robbins));

            comboViewHolder.comboBetCount.setVisibility(View.VISIBLE);
            comboViewHolder.comboBetCount.setText("(" + rrBetCounts + ")");
        }


        // The teased titles override the titles set just above, so this block must stay after
        // them.
        if (teased) {

            if (betSlipCombo.getSelectionBetType() == WHBetType.PARLAY) {
                comboViewHolder.comboTypeName.setText(context.getString(R.string.bet_slip_teaser_title));
            } else if (betSlipCombo.getSelectionBetType() == WHBetType.ROUNDROBIN) {
                comboViewHolder.comboTypeName.setText(context.getString(R.string.round_robin_teasers));
            }
        }


        // Enable or disable type if needed
        comboViewHolder.betSlipTypeLayout.setVisibility(View.VISIBLE);
        // The type header is shown only on the first of consecutive rows with the same bet type,
        // for example on the parlay row but not on a parlay that follows it.
        if (position - 1 >= 0) {
            if (betSlipSelections.get(position - 1).getSelectionBetType() == betSlipCombo.getSelectionBetType()) {
                comboViewHolder.betSlipTypeLayout.setVisibility(View.GONE);
            }
        }

        // Sets up the wager field - start with pre wager view state...
        // ...since this is a newly loaded bet slip selection
        comboViewHolder.betSlipComboOdds.setVisibility(View.VISIBLE);
        comboViewHolder.betSlipPayoutLabel.setVisibility(View.GONE);

        // Depends on getWager producing exactly "0.00" for no stake. Any other form, such as "0",
        // is treated as a real wager and shows the payout.
        String wagerFieldText = String.valueOf(betSlipCombo.getWager());

        // If the wager is 0.00 the value should not be shown in the box
        if (wagerFieldText.equalsIgnoreCase("0.00")) {
            // Clear the text
            wagerFieldText = "";

            // Add animation to estimated odds label
            // If estimate odds field has changed (for combos only)
            if (comboBetsPricingChangeMap != null && !comboBetsPricingChangeMap.isEmpty()) {
                if (comboBetsPricingChangeMap.containsKey(betSlipCombo.getKey())) {
                    //Animate it!
                    WHAnimationHelper.scaleAlphaAnimation(context, comboViewHolder.betSlipComboOdds);
                }
            }

        } else {

            // String for payout label
            String prettyWagerLabel = String.valueOf(betSlipCombo.getPayout());

            // There's a wager, so show the payout label instead of the estimated odds label
            comboViewHolder.betSlipPayoutLabel.setVisibility(View.VISIBLE);
            comboViewHolder.betSlipComboOdds.setVisibility(View.GONE);

            prettyWagerLabel = WHBetSlipHelper.getPrettyPayoutLabel(context, prettyWagerLabel, true);

            comboViewHolder.betSlipPayoutLabel.setText(prettyWagerLabel);

            //Add animation to payouts label for combos
            if (payoutChangeMap != null && !payoutChangeMap.isEmpty()) {
                //check to see if current payout has changed
                if (payoutChangeMap.containsKey(betSlipCombo.getKey())) {
                    //Animate
                    WHAnimationHelper.scaleAlphaAnimation(context, comboViewHolder.betSlipPayoutLabel);
                }
            }

        }

        // Set the current wager value always to what we have stored in the bet slip selection object
        comboViewHolder.betSlipWagerEditText.setText(WHUtility.getPrettyDollarAmount(wagerFieldText));

        // Set the flag to disable the long click
        comboViewHolder.betSlipWagerEditText.setLongClickable(false);

        comboViewHolder.betSlipWagerEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                String wagerEditTextValue;
                WHCombo comboBet;
                EditText wagerEditText;

                if (!hasFocus) {
                    // Hide the keyboard when the user is not selecting any other wager edit text
                    if (((Activity) context).getCurrentFocus() == null) {
                        WHUtility.hideKeyboard(context, v);
                    }

                    wagerEditText = (EditText) v;
                    wagerEditTextValue = wagerEditText.getText().toString();
                    comboBet = ((WHCombo) betSlipSelection);

                    // Get total stake to see if it reaches the minimum bet amount
                    double betCount = comboBet.getBets();
                    double comboWagerValue;

                    try {
                        comboWagerValue = Double.parseDouble(wagerEditTextValue);

                        // The minimum applies to the total stake, not to each bet. For example,
                        // 0.50 on a 6-bet round robin is a 3.00 total.
                        double totalStake = comboWagerValue * betCount;

                        if (totalStake >= WHEnvironmentManager.shared().getMinBetAmount()) {
                            // Call the listener
                            if (wagerEditTextChangedTextListener != null) {
                                wagerEditTextChangedTextListener.textEditedChanged(wagerEditTextValue,
                                        betSlipCombo.getKey(), true, v);

                            }

                        } else {
                            // A stake below the minimum is cleared in the field and in the model,
                            // so the row goes back to showing estimated odds.
                            wagerEditText.setText("");

                            String message = String.format(context.getString(R.string.minimum_amount_bet_error),
                                    WHEnvironmentManager.shared().getMinBetAmount());

                            // Show a message indicating the min bet value
                            Toast.makeText(context, message,
                                    Toast.LENGTH_SHORT).show();

                            //Clear Model of value...
                            wagerEditTextChangedTextListener.textEditedChanged("",
                                    betSlipCombo.getKey(), true, v);

                        }

                    } catch (Exception ex) {
                        // Text that is not a number, including an empty field, is ignored here and
                        // the model is left unchanged.
                        ex.printStackTrace();
                    }

                } else {
                    // Remembers the combo field that gained focus so later binds can pass it to
                    // single rows as the last focused field.
                    lastFieldFocused = v;
                }
            }
        });

        // This listener is used to clear the focus from the wager editText whenever
        // the user press the "Done" button in the keyboard
        comboViewHolder.betSlipWagerEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                //to complete text with 2 decimal places...
                v.setText(WHUtility.getPrettyDollarAmount(v.getText().toString()));


                // Hide the keyboard when the user press "Done" button from the editText keyboard
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    comboViewHolder.betSlipWagerEditText.clearFocus();
                    WHUtility.hideKeyboard(context, v);
                }

                return false;
            }
        });


        // Get total stake to see if it reaches the minimum bet amount
        double totalStake;
        try {
            // Non-numeric or missing totals count as 0, which is treated as no stake and is not
            // reset below.
            totalStake = Double.parseDouble(betSlipCombo.getTotalStake());
        } catch (Exception ex) {
            ex.printStackTrace();
            totalStake = 0;
        }

        // Reset the combo when a total stake is entered but it's below the minimum bet amount
        if (totalStake > 0 &&
                totalStake < WHEnvironmentManager.shared().getMinBetAmount()) {
            //Clear any existing amount (if it exists)...

            comboViewHolder.betSlipWagerEditText.setText("");
            betSlipCombo.setWager("0.00");
            comboViewHolder.betSlipPayoutLabel.setVisibility(View.GONE);
            comboViewHolder.betSlipComboOdds.setVisibility(View.VISIBLE);

        }
    }


    /**
     * Setup the Teaser Button View Type. This view is where the user can click and select
     * what is the new value of the teaser
     *
     * @param holder
     * @param position
     */

    private void setupTeaserButtons(WHBetSlipBaseViewHolder holder, int position) {
        WHBetSlipSelection betSlipSelection = betSlipSelections.get(position);

        final WHTeasers betSlipTeasersObject = (WHTeasers) betSlipSelection;
        // We need to identify the "right" view to notify parent view when there's changes associated to the UI
        // for example when Estimate odds field changes value
        final WHBetSlipTeaserButtonsViewHolder betSlipTeaserButtonsViewHolder = (WHBetSlipTeaserButtonsViewHolder) holder;

        // Enable or disable type if needed
        betSlipTeaserButtonsViewHolder.betSlipTypeLayout.setVisibility(View.VISIBLE);

        if (teased) {
            betSlipTeaserButtonsViewHolder.teaserButtonTypeName.setText(context.getString(R.string.bet_slip_teaser_title));
        } else {
            betSlipTeaserButtonsViewHolder.teaserButtonTypeName.setText(context.getString(R.string.bet_slip_teaser_select_points_title));
        }


        if (position - 1 >= 0) {
            if (betSlipSelections.get(position - 1).getSelectionBetType() == betSlipTeasersObject.getSelectionBetType()) {
                betSlipTeaserButtonsViewHolder.betSlipTypeLayout.setVisibility(View.GONE);
            }
        }

        betSlipTeaserButtonsViewHolder.betSlipTeaserButtonsLayout.removeAllViews();
        betSlipTeaserButtonsViewHolder.betSlipTeaserButtonsLayout.setOrientation(LinearLayout.VERTICAL);
        // Teaser buttons are laid out two per row. For example, 5 teasers give ceil(5/2) = 3 rows,
        // and the last row is padded with an empty view.
        int rows = (int) Math.ceil(betSlipTeasersObject.getTeasers().size() / 2.0);

        // Parent Outer Layout
        LinearLayout outterLeftLayout = new LinearLayout(context);
        LinearLayout.LayoutParams parentOutterLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        outterLeftLayout.setLayoutParams(parentOutterLayoutParams);
        outterLeftLayout.setOrientation(LinearLayout.VERTICAL);


        // All Layouts
        outterLeftLayout.setLayoutParams(parentOutterLayoutParams);

        // Find total number of teasers
        int teaserCounter = 0;
        // Find the total number of rows
        for (int rowIndex = 0; rowIndex < rows; rowIndex++) {

            // Inner Parent Layout
            LinearLayout parentInnerLayout = new LinearLayout(context);
            parentInnerLayout.setOrientation(LinearLayout.HORIZONTAL);

            // All Layouts
            LinearLayout.LayoutParams parentInnerLayoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    WHUtility.getPixelFromDpValue(context, 43),
                    0.5f
            );
            parentInnerLayoutParams.gravity = Gravity.CENTER;
            parentInnerLayoutParams.leftMargin = 1;
            parentInnerLayoutParams.rightMargin = 1;
            parentInnerLayoutParams.topMargin = 2;


            for (int columnIndex = 0; columnIndex < 2; columnIndex++) {

                //Check if teaser counter it not over the teasers row count
                if (teaserCounter < betSlipTeasersObject.getTeasers().size()) {

                    RelativeLayout parentButtonLayout = new RelativeLayout(context);
                    parentButtonLayout.setLayoutParams(parentInnerLayoutParams);

                    // Text View (Button View)
                    TextView btnTxtViewTeaserValue = new TextView(context);
                    RelativeLayout.LayoutParams textLayoutParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.MATCH_PARENT);
                    textLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
                    btnTxtViewTeaserValue.setLayoutParams(textLayoutParams);
                    btnTxtViewTeaserValue.setGravity(Gravity.CENTER);
                    btnTxtViewTeaserValue.setText(betSlipTeasersObject.getTeasers().get(teaserCounter).getPoints() + " Pts");
                    btnTxtViewTeaserValue.setBackgroundColor(context.getResources().getColor(R.color.white));
                    btnTxtViewTeaserValue.setTextColor(context.getResources().getColor(R.color.textColorButtonMarket));

                    // The teaser whose level matches the slip's current teased level is drawn as
                    // selected.
                    if (teasedLevel != null && teasedLevel.equalsIgnoreCase(betSlipTeasersObject.getTeasers().get(teaserCounter).getLevel())) {
                        btnTxtViewTeaserValue.setBackgroundColor(context.getResources().getColor(R.color.cardButtonBackgroundColorSelected));
                        btnTxtViewTeaserValue.setTextColor(context.getResources().getColor(R.color.textColorPrimary));
                    }


                    btnTxtViewTeaserValue.setTag(R.string.bet_slip_selection_id_tag, betSlipTeasersObject.getTeasers().get(teaserCounter).getLevel());
                    btnTxtViewTeaserValue.setTag(R.string.layout_type_tag, context.getString(R.string.bet_slip_teaser_tag));
                    // Gives the view a non-null default tag. onClick ignores views whose default
                    // tag is null; the teaser level is read from the keyed tag.
                    btnTxtViewTeaserValue.setTag("0");
                    btnTxtViewTeaserValue.setClickable(true);
                    btnTxtViewTeaserValue.setOnClickListener(this);

                    // Add Button to parent layout
                    parentButtonLayout.addView(btnTxtViewTeaserValue);

                    // Add view to parent layout
                    parentInnerLayout.addView(parentButtonLayout, 0);

                    ++teaserCounter;

                } else {

                    // Add a invisible view
                    View view = new View(context);
                    view.setLayoutParams(parentInnerLayoutParams);
                    // The filler goes at index 1, to the right of the teaser already in the row,
                    // so both cells keep the same width.
                    parentInnerLayout.addView(view, 1);

                }

            }

            outterLeftLayout.addView(parentInnerLayout, rowIndex);

        }

        betSlipTeaserButtonsViewHolder.betSlipTeaserButtonsLayout.addView(outterLeftLayout);

    }


    /**
     * Setup the Teased Selection View Type.
     *
     * @param holder
     * @param position
     */
    private void setupTeasedSelections(WHBetSlipBaseViewHolder holder, int position) {
        WHBetSlipSelection betSlipSelection = betSlipSelections.get(position);

        final WHBetSlipTeaserSelectionViewHolder betSlipTeaseSelectionViewHolder = (WHBetSlipTeaserSelectionViewHolder) holder;

        // Enable or disable type if needed
        betSlipTeaseSelectionViewHolder.betSlipTypeLayout.setVisibility(View.VISIBLE);

        betSlipTeaseSelectionViewHolder.teasedBetCount.setText("(" + teaseSelectionsCounts + ")");

        if (!WHUtility.isEmpty(betSlipSelection.getSelectionId())) {
            betSlipTeaseSelectionViewHolder.betSlipTeaseSelectionName.setTag(context.getString(R.string.bet_slip_teased_selection_tag) + betSlipSelection.getSelectionId());
        }

        if (position - 1 >= 0) {
            if (betSlipSelections.get(position - 1).getSelectionBetType() == betSlipSelection.getSelectionBetType()) {
                betSlipTeaseSelectionViewHolder.betSlipTypeLayout.setVisibility(View.GONE);
            }
        }

        betSlipTeaseSelectionViewHolder.betSlipTeaseSelectionName.setText(betSlipSelection.getTeasedSelectionName());
        betSlipTeaseSelectionViewHolder.betSlipEventName.setText(betSlipSelection.getEventName());
        betSlipTeaseSelectionViewHolder.betSlipCompetitionName.setText(betSlipSelection.getCompetitionName() + ": ");
        betSlipTeaseSelectionViewHolder.betSlipMarketName.setText(betSlipSelection.getMarketName());

        //If teased bets have changes (for change label)
        if (teasedBetsPricingChangeMap != null && !teasedBetsPricingChangeMap.isEmpty()) {
           WHAnimationHelper.scaleAlphaAnimation(context, betSlipTeaseSelectionViewHolder.betSlipTeaseSelectionName);
        }

    }

    /**
     * Get Item Id
     *
     * @param position
     * @return
     */
    @Override
    public long getItemId(int position) {
        try {
            // Numeric selection ids become stable item ids. Combos, teasers, or ids that are not
            // numbers fall back to the position.
            return Long.parseLong(betSlipSelections.get(position).getSelectionId());
        } catch (Exception ex) {
            return position;
        }
    }

    @Override
    public int getItemCount() {
        // Get the current count
        int currentCount = (shouldShowNotificationView) ? 2 : 1;

        // Adapter rows are: optional notification row at 0, then one row per selection, then one
        // trailing placeholder row. With a notification and 3 selections the count is 2 + 3 = 5;
        // with no selections it is 1 or 2, so only the placeholder and notification show.
        return ((betSlipSelections != null && betSlipSelections.size() > 0) ? currentCount + betSlipSelections.size() : currentCount);
    }

    /**
     * Implementation of the internal on Click Event.
     * <p>
     * NOTE: We are currently using this within the Teased buttons selection
     *
     * @param view
     */
    @Override
    public void onClick(View view) {
        if (view.getTag() == null) {
            return;
        }
        // Passes on the teaser level stored under the selection id tag, not a real selection id.
        String selectionId = (String) view.getTag(R.string.bet_slip_selection_id_tag);

        if (selectionOnClickListener != null) {
            selectionOnClickListener.selectionOnClick(view, selectionId);
        }

    }

    /**
     * Gets the View Item Type. We are using this to identify the correct ViewHolder class to use
     *
     * @param position
     * @return
     */
    @Override
    public int getItemViewType(int position) {

        // Check for notification view type
        if (position == 0 && shouldShowNotificationView) {
            return NOTIFICATION_VIEW_TYPE;
        }

        // If there's notification we need to adjust current position
        // in order to match database position with adapter position
        if (position != 0 && shouldShowNotificationView) {
            // Every row after the notification row is shifted down by one so it indexes
            // betSlipSelections. This must stay in step with the same shift in onBindViewHolder,
            // or rows bind to the wrong selection.
            position = position - 1;
        }

        // For place holder view
        if (position >= betSlipSelections.size()) {
            return PLACE_HOLDER_VIEW_TYPE;
        }

        WHBetType betType = betSlipSelections.get(position).getSelectionBetType();

        // A null bet type falls through to the single layout, as does any bet type not listed
        // below.
        if (betType != null && betType != WHBetType.SINGLE) {

            if (betType == WHBetType.PARLAY || betType == WHBetType.ROUNDROBIN) {
                return COMBO_VIEW_TYPE;
            } else if (betType == WHBetType.TEASER) {
                return TEASER_BUTTONS_VIEW_TYPE;
            } else if (betType == WHBetType.TEASABLE_SELECTION) {
                return TEASER_SELECTION_VIEW_TYPE;
            }
        }

        return SINGLE_VIEW_TYPE;
    }

    public void setLastFocused(View view) {
        lastFieldFocused = view;
    }


}

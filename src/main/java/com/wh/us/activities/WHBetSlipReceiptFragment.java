package com.wh.us.activities;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.awi.cbscore.R;
import com.wh.us.activities.base.WHBaseFragment;
import com.wh.us.adapter.WHBetSlipReceiptAdapter;
import com.wh.us.interfaces.WHDataRefreshListener;
import com.wh.us.interfaces.WHSelectionOnClickListener;
import com.wh.us.model.betslip.WHBetSlipBasedDataModel;
import com.wh.us.model.betslip.WHBetSlipPlaceBet;
import com.wh.us.model.betslip.WHBetSlipSelection;
import com.wh.us.model.betslip.WHBetSlipStatefulUpdater;
import com.wh.us.model.betslip.WHBetSlipStatelessUpdater;
import com.wh.us.model.manager.WHProgressDialogManager;
import com.wh.us.model.object.WHBetPlacementStatus;
import com.wh.us.model.object.WHCombo;
import com.wh.us.model.object.WHLeg;
import com.wh.us.model.object.WHTicket;
import com.wh.us.model.object.betslip.WHBetSlipComboSelections;
import com.wh.us.model.object.betslip.WHBetSlipRequest;
import com.wh.us.model.object.betslip.WHBetSlipSingleSelection;
import com.wh.us.utils.WHConstant;
import com.wh.us.utils.WHUtility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Represents a fragment which displays Bet Slip Result. This fragment shows
 * Bet Slip Result with status in its view depending on the bet slip result status
 * and a close button which closes the right drawer.
 * <p/>
 * During bet slip tickets processing, Bet Receipt fragment displays 'Please wait'
 * message over bet slip tickets status. So at that time, a user should not be able to
 * close it.
 * Once all tickets are processed, the user is able to close it.
 * </p>
 */

public class WHBetSlipReceiptFragment extends WHBaseFragment implements WHDataRefreshListener, WHSelectionOnClickListener {

    /**
     * Tickets object which created during Placing Bet Slip and display
     * its acknowledge about Bets.
     */
    private List<WHTicket> tickets;

    /**
     * Instance of Recycler View of specific adapter {@link WHBetSlipReceiptAdapter}
     * to display list of different tickets.
     */
    private RecyclerView recyclerView;

    /**
     * Custom Adapter responsible to display list of tickets and also handle
     * Retry button click event.
     */
    private WHBetSlipReceiptAdapter adapter;

    /**
     * Close Button to Dismiss itself after reading acknowledge
     * about Bet status.
     */
    private Button betSlipCloseButton;

    /**
     * Holds and handle Betslip data with user's initial selection made.
     */
    private WHBetSlipStatefulUpdater betSlipStatefulUpdater = null;

    /**
     * Request to be performed on multiple bet slip retries
     */
    private WHBetSlipRequest originalBetSlipRequest = null;

    /**
     * Updater which handle Retry betslips.
     */
    private List<WHBetSlipStatelessUpdater> betSlipStatelessUpdaters = null;

    /**
     * Map between updated ticket's key and an updated betSlip which needs to be retried on
     * request of the user
     */
    private Map<String, WHBetSlipBasedDataModel> retryBetSlips = null;

    /**
     * Placeholder stored for a key whose retry bet slip has not been received yet.
     */
    private static final WHBetSlipBasedDataModel PENDING_RETRY_BET_SLIP = new WHBetSlipBasedDataModel();

    /**
     * Update PlaceBet requested for retry
     */
    private WHBetSlipPlaceBet betSlipRetryPlaceBet = null;

    private RelativeLayout betSlipWarningIconLayout;
    private ImageView betSlipWarningIcon;
    private TextView betSlipReceiptWarningTitle;
    private TextView betSlipReceiptWarningContent;

    /**
     * Constructor.
     */
    public WHBetSlipReceiptFragment() {
        super();
        // The updater is built in the constructor, before the fragment is attached, so
        // getActivity() returns null at this point.
        betSlipStatefulUpdater = new WHBetSlipStatefulUpdater(getActivity(), this);
        // The retry requests are deep-copied from this request. setOriginalBetSlipRequest can
        // replace it later, and getRetryBetSlipRequest uses whatever is set at that time.
        originalBetSlipRequest = betSlipStatefulUpdater.getBetSlipRequest();
        // Updater callbacks may arrive off the main thread, so both collections are thread-safe.
        // Iterating the synchronized list in persistRetryBetSlips is not covered by its lock.
        betSlipStatelessUpdaters = Collections.synchronizedList(new ArrayList<>());
        retryBetSlips = new ConcurrentHashMap<>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A list set through setTickets before onCreate is kept. Only a missing one is replaced,
        // so the adapter never receives null.
        if (this.tickets == null) {
            this.tickets = new ArrayList<>();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        adapter = new WHBetSlipReceiptAdapter(getActivity(), tickets);
        adapter.setSelectionOnClickListener(this);
        View view = inflater.inflate(R.layout.fragment_wh_receipt, container, false);
        betSlipWarningIconLayout = view.findViewById(R.id.betSlipWarningIconLayout);
        betSlipWarningIcon = view.findViewById(R.id.betSlipWarningIcon);
        betSlipReceiptWarningTitle = view.findViewById(R.id.betSlipReceiptWarningTitle);
        betSlipReceiptWarningContent = view.findViewById(R.id.betSlipReceiptWarningContent);
        // A slip with more than one ticket gets the plural waiting message. A slip with zero or
        // one ticket gets the singular message.
        if (tickets != null) {
            if (tickets.size() > 1) {
                betSlipReceiptWarningContent.setText(getString(R.string.pleas_wait_bets_slip_message));
            } else {
                betSlipReceiptWarningContent.setText(getString(R.string.pleas_wait_bet_slip_message));
            }
        }

        betSlipCloseButton = view.findViewById(R.id.betSlipCloseButton);
        betSlipCloseButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (getActivity() == null) {
                    return;
                }
                ((WHBaseActivity) getActivity()).resetRightDrawerDisplayFragment();
                ((WHBaseActivity) getActivity()).closeRightDrawer();
                ((WHBaseActivity) getActivity()).startAccountingProcess();
            }

        });

        // Close stays disabled until updatedTicketStatusLayout finds no ticket still processing.
        // This stops the drawer from closing mid-placement.
        betSlipCloseButton.setEnabled(false);
        // This runs before the RecyclerView is set up. It only touches the header views and the
        // dialog, which are already bound above.
        updatedTicketStatusLayout();
        recyclerView = view.findViewById(R.id.ticketsList);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        return view;
    }

    /**
     * If we retried the bet slip, this would replace my tickets with the refreshed tickets
     * from the placeBet
     */
    protected void updateRetryTicketsFromPlaceBet() {
        if (betSlipRetryPlaceBet == null) {
            return;
        }

        List<WHTicket> updatedTickets = betSlipRetryPlaceBet.getTickets();
        if (updatedTickets == null) {
            Log.e(TAG, "No updated tickets found!");
            return;
        }

        // With no current tickets, the retry result becomes the whole list unchanged, so there are
        // no legs to carry over.
        if (this.tickets == null) {
            this.tickets = updatedTickets;
            return;
        }

        // The order of the current list is kept. A ticket whose key matches is swapped for its
        // refreshed copy, and the rest stay as they were. Keys are compared ignoring case. Updated
        // tickets with no current match are dropped.
        List<WHTicket> newTickets = new ArrayList<>();
        for (WHTicket currentTicket : this.tickets) {
            boolean found = false;

            for (WHTicket updatedTicket : updatedTickets) {
                if (currentTicket.getKey().equalsIgnoreCase(updatedTicket.getKey())) {
                    found = true;
                    updateLegsFromPlaceBet(currentTicket, updatedTicket);
                    // The ticket was placed again, so its retry slip is spent; a new mismatch loads a fresh one.
                    retryBetSlips.remove(currentTicket.getKey());
                    newTickets.add(updatedTicket);
                    break;
                }
            }

            if (!found) {
                newTickets.add(currentTicket);
            }
        }

        this.tickets = newTickets;
    }

    /**
     * This copies the original points and line of each leg onto the refreshed leg with the same
     * bi, so the receipt can still show the change against the first placement. Legs are matched
     * ignoring case. Refreshed legs with no match keep their own values.
     */
    protected void updateLegsFromPlaceBet(WHTicket currentTicket, WHTicket updatedTicket) {
        List<WHLeg> currentTicketLegs = currentTicket.getLegs();

        for (WHLeg currentLeg : currentTicketLegs) {
            for (WHLeg updatedLeg : updatedTicket.getLegs()) {
                if (currentLeg.getBi().equalsIgnoreCase(updatedLeg.getBi())) {
                    updatedLeg.setOriginPointsFormatted(currentLeg.getOriginPointsFormatted());
                    updatedLeg.setOriginalPoints(String.valueOf(currentLeg.getOriginalPoints()));
                    updatedLeg.setOriginalLineFormatted(currentLeg.getOriginalLineFormatted());
                    updatedLeg.setOriginalLine(currentLeg.getOriginalLine());
                }
            }
        }
    }

    /**
     * Update Betslip tickets and change their status depending on the all processed tickets.
     * While at least one ticket is still processing, only the pending dialog is shown.
     */
    private void updatedTicketStatusLayout() {
        if (tickets == null || tickets.isEmpty()) {
            return;
        }

        // The pending dialog is shown, or its text refreshed, on every pass, including the one
        // that finishes. It is dismissed further down only once nothing is processing.
        showPendingDialog();
        boolean isTicketProcessingExist = false;
        int approvedTicketCount = 0;
        for (WHTicket ticket : tickets) {
            if (ticket.isProcessing()) {
                isTicketProcessingExist = true;
            }
            if (WHBetPlacementStatus.ACCEPTED == ticket.getStatus()) {
                approvedTicketCount++;
                continue;
            }
            // A retry bet slip is requested once per mismatched ticket key. Keys already pending
            // or received are not requested again.
            if (WHBetPlacementStatus.MISMATCH == ticket.getStatus() && !retryBetSlips.containsKey(ticket.getKey())) {
                loadRetryBetSlip(ticket);
            }
        }
        // While any ticket is still processing, the header, the close button and the clearing of
        // the slip are left untouched.
        if (isTicketProcessingExist) {
            return;
        }

        // Any ticket that was not accepted gives the warning style. The all-accepted branch also
        // needs at least one ticket, but the empty list already returned at the top.
        if (approvedTicketCount != tickets.size()) {
            betSlipWarningIconLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_background_warning));
            betSlipWarningIcon.setImageResource(R.drawable.pending);
            betSlipReceiptWarningTitle.setTextColor(getResources().getColor(R.color.betSlipWarningTextColor));
            betSlipReceiptWarningContent.setTextColor(getResources().getColor(R.color.betSlipWarningTextColor));
            betSlipReceiptWarningContent.setBackgroundColor(getResources().getColor(R.color.betSlipWarningTextColorBackground));
            betSlipReceiptWarningContent.setText(R.string.bet_slip_receipt_warning);

        }
        else if (approvedTicketCount > 0 && approvedTicketCount == tickets.size()) {
            betSlipWarningIconLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_background_green));
            betSlipWarningIcon.setImageResource(R.drawable.tick);
            betSlipReceiptWarningTitle.setTextColor(getResources().getColor(R.color.textGreen));
            betSlipReceiptWarningContent.setTextColor(getResources().getColor(R.color.black));
            betSlipReceiptWarningContent.setBackgroundColor(getResources().getColor(R.color.white));
            betSlipReceiptWarningContent.setText(R.string.bet_slip_receipt_thanks_you);
        }

        // The title counts only accepted tickets. For example, 2 accepted out of 3 gives
        // "Completed: 2" followed by the plural wagers text.
        String betWord = (approvedTicketCount == 1) ? getString(R.string.bet_slip_receipt_wager_placed) : getString(R.string.bet_slip_receipt_wagers_placed);
        String betsPlacedMessage = "Completed: " + approvedTicketCount + " " + betWord;

        betSlipReceiptWarningTitle.setText(betsPlacedMessage);
        betSlipCloseButton.setEnabled(true);
        WHProgressDialogManager.shareDialogManager((WHBaseActivity) getActivity()).dismissDialog();

        // clear betSlip from updaters once done so that it doesn't persist if
        // for some reason if Receipt fragment is still held into stack.
        betSlipStatefulUpdater.clearBetSlip();

        // This assumes the fragment is attached. Callbacks are gated by
        // isFragmentReadyForViewUpdates, and onCreateView runs while attached.
        Vibrator vibrator = (Vibrator) getActivity().getSystemService(getContext().VIBRATOR_SERVICE);
        // vibrate for 500 milliseconds
        if (Build.VERSION.SDK_INT >= 26) {
            vibrator.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            vibrator.vibrate(500);
        }
    }

    /**
     * The dialog cannot be cancelled while bets are pending. If a dialog is already up, only its
     * text is updated, so a second one is never stacked.
     */
    private void showPendingDialog() {
        String pendingMessage = getDialogPendingMessage();
        WHProgressDialogManager.shareDialogManager((WHBaseActivity) getActivity()).setDialogCancelable(false);
        if (WHProgressDialogManager.shareDialogManager((WHBaseActivity) getActivity()).isDialogShowing()) {
            WHProgressDialogManager.shareDialogManager((WHBaseActivity) getActivity()).updateDialogMessage(pendingMessage);
            return;
        }

        WHProgressDialogManager.shareDialogManager((WHBaseActivity) getActivity()).displayDialog(pendingMessage);
    }

    /**
     * Returns pending message as String
     *
     * @return String
     */
    private String getDialogPendingMessage() {
        if (getActivity() == null) {
            return null;
        }

        // For example, with 3 tickets and 1 still processing this reads "Pending: 2 of 3" followed
        // by the plural wagers text.
        String dialogPendingMessage = "Pending: " + getCompletedWagerCount() + " of " + tickets.size() + " " + getString(R.string.bet_slip_receipt_wagers_placed);
        return dialogPendingMessage;
    }

    /**
     * Returns the count of tickets which are no longer processing.
     *
     * @return int
     */
    public int getCompletedWagerCount() {
        int completedCount = 0;
        for (WHTicket ticket : tickets) {
            if (!ticket.isProcessing()) {
                completedCount++;
            }
        }
        return completedCount;
    }

    /**
     * Loads a bet slip for a mismatched ticket so that it can be placed again
     * on user request.
     *
     * @param ticket Mismatched ticket which has been placed to server
     */
    private void loadRetryBetSlip(WHTicket ticket) {
        WHBetSlipRequest betSlipRequest = getRetryBetSlipRequest(ticket);
        WHBetSlipStatelessUpdater betSlipStatelessUpdater = new WHBetSlipStatelessUpdater(getActivity(), this);
        betSlipStatelessUpdaters.add(betSlipStatelessUpdater);
        // An empty placeholder marks this key as awaiting a retry slip. persistRetryBetSlips only
        // fills keys that are already present, and performRetry does not place the placeholder.
        retryBetSlips.put(ticket.getKey(), PENDING_RETRY_BET_SLIP);

        betSlipStatelessUpdater.performBetSlipRequest(betSlipRequest);
    }

    /**
     * Returns a copy of the original betslip request in which only the selection matching
     * the ticket's key keeps a wager.
     *
     * @param ticket ticket whose key is searched
     * @return subset of betslip needed for my update criteria
     */
    protected WHBetSlipRequest getRetryBetSlipRequest(WHTicket ticket) {
        // The request is deep-copied so the original keeps every wager for later retries. All
        // other selections and combos are set to 0.0, so only the ticket's own bet is placed
        // again.
        WHBetSlipRequest betSlipUpdateRequest = WHUtility.deepCopy(originalBetSlipRequest, WHBetSlipRequest.class);
        List<WHBetSlipSingleSelection> singles = betSlipUpdateRequest.getSingleSelections();
        for (WHBetSlipSingleSelection single : singles) {
            if (String.valueOf(single.getSelectionId()).equalsIgnoreCase(ticket.getKey())) {
                single.setWager(ticket.getWager());
            } else {
                single.setWager(0.0D);
            }
        }

        List<WHBetSlipComboSelections> comboSelectionsList = betSlipUpdateRequest.getComboSelections();
        if (comboSelectionsList != null) {
            for (WHBetSlipComboSelections combo : comboSelectionsList) {
                // Combos are matched on their combo key, and singles on their selection id as a
                // string. Both comparisons ignore case.
                if (combo.getComboKey().equalsIgnoreCase(ticket.getKey())) {
                    combo.setWager(ticket.getWager());
                } else {
                    combo.setWager(0.0D);
                }
            }
        }

        return betSlipUpdateRequest;
    }

    /**
     * During the processing of other bet slip, if there are any that were updated,
     * we'd want to persist those changes in our bet slip request to retry in the future
     */
    protected void persistRetryBetSlips() {
        // Only keys registered by loadRetryBetSlip are accepted. This is a live view, so updating
        // values in the map during the loop is fine.
        Set<String> keySet = retryBetSlips.keySet();
        Iterator<WHBetSlipStatelessUpdater> statelessUpdaterIterator = betSlipStatelessUpdaters.iterator();

        while (statelessUpdaterIterator.hasNext()) {
            WHBetSlipStatelessUpdater betSlipStatelessUpdater = statelessUpdaterIterator.next();

            if (betSlipStatelessUpdater != null && betSlipStatelessUpdater.getBetSlip() != null) {
                WHBetSlipBasedDataModel betSlip = betSlipStatelessUpdater.getBetSlip();
                List<WHBetSlipSelection> singles = betSlip.getSelections();

                for (WHBetSlipSelection single : singles) {
                    // The slip that carries a positive wager for a pending key is stored, and its
                    // updater is removed so it is not checked again. The combo loop below can
                    // still match and call remove on the same iterator.
                    if (Double.parseDouble(single.getWager()) > 0 && keySet.contains(single.getSelectionId())) {
                        retryBetSlips.put(single.getSelectionId(), betSlip);
                        statelessUpdaterIterator.remove();
                        break;
                    }
                }

                List<WHCombo> derivedTickets = new ArrayList<>();
                derivedTickets.addAll(betSlip.getRoundRobins());
                derivedTickets.addAll(betSlip.getParlays());

                for (WHCombo combo : derivedTickets) {
                    if (Double.parseDouble(combo.getWager()) > 0 && keySet.contains(combo.getKey())) {
                        retryBetSlips.put(combo.getKey(), betSlip);
                        statelessUpdaterIterator.remove();
                        break;
                    }
                }
            }

        }
    }

    /**
     * Places the retry bet slip stored for the key provided.
     *
     * @param key key of the list of tickets in RecyclerView
     */
    private void performRetry(String key) {
        Log.i(TAG, "PerformRetry for key: " + key);

        // The key is missing if no mismatch was seen. If the stateless response has not come back
        // yet, the key is present but still holds an empty model.
        if (!retryBetSlips.containsKey(key)) {
            Log.e(TAG, "Retry Bet Slip not found for key: " + key);
            return;
        }

        WHBetSlipBasedDataModel retryBetSlip = retryBetSlips.get(key);
        if (retryBetSlip == PENDING_RETRY_BET_SLIP) {
            Log.e(TAG, "Retry Bet Slip not yet received for key: " + key);
            return;
        }

        // call place bet of the particular ticket...
        betSlipRetryPlaceBet = new WHBetSlipPlaceBet(getActivity(), this);
        // Its completion comes back through dataRefreshDidFinish with the place-bet tag. That path
        // merges the refreshed tickets by key.
        betSlipRetryPlaceBet.placeBet(retryBetSlip, this, new Handler());
    }

    /**
     * Update the ticket responsible for the action to have status as rejected so it doesn't try to retry it anymore.
     *
     * @param key key of the list of tickets in RecyclerView displayed
     */
    private void handleUserDeclineRetry(String key) {
        for (WHTicket ticket : tickets) {
            if (ticket.getKey().equalsIgnoreCase(key)) {
                // REJECTED means a later status pass neither counts this ticket as accepted nor
                // loads a retry for it.
                ticket.setStatus(WHBetPlacementStatus.REJECTED);
                ticket.addMessage("The line has moved. Accept the line changes?");
                adapter.setTickets(tickets);
                adapter.notifyDataSetChanged();
                return;
            }
        }
    }

    @Override
    public void selectionOnClick(View view, String key) {
        if (view.getId() == R.id.yesButton) {
            performRetry(key);
        } else if (view.getId() == R.id.noButton) {
            handleUserDeclineRetry(key);
        }
    }

    @Override
    public void selectionOnLongClick(View view, String key) {

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        WHProgressDialogManager.shareDialogManager((WHBaseActivity) getActivity()).dismissDialog();
    }

    /**
     * Called when a place bet or a retry bet slip request finishes. A finished place bet
     * refreshes the tickets and their status; a finished retry bet slip request is stored
     * for a later retry.
     *
     * @param tag tag of the model which finished
     */
    @Override
    public void dataRefreshDidFinish(String tag) {
        // Callbacks that arrive after the view is gone are ignored, so no detached view or context
        // is touched.
        if (!isFragmentReadyForViewUpdates()) {
            return;
        }

        if (tag.equalsIgnoreCase(WHBetSlipPlaceBet.TAG)) {
            updateRetryTicketsFromPlaceBet();
            updatedTicketStatusLayout();
            adapter.setTickets(tickets);
            adapter.notifyDataSetChanged();

            Log.d(TAG, "finished updating after dataRefreshDidFinish for tag: " + tag);
        } else if (tag.equalsIgnoreCase(WHBetSlipStatelessUpdater.TAG)) {
            persistRetryBetSlips();
        }
    }

    /**
     * This method would show an appropriate error response based on the error code and invoking model
     *
     * @param errorCode Error Code.
     * @param tag       tag of the model which failed
     */
    @Override
    public void dataRefreshWithError(int errorCode, String tag) {
        if (!isFragmentReadyForViewUpdates()) {
            return;
        }

        // The shared dialog is dismissed twice in a row here.
        WHProgressDialogManager.shareDialogManager((WHBaseActivity) getActivity()).dismissDialog();
        WHProgressDialogManager.shareDialogManager((WHBaseActivity) getActivity()).dismissDialog();

        // A 401 logs the user out and returns, so no other error handling runs.
        if (errorCode == 401) {
            ((WHBaseActivity) getActivity()).logout();
            WHUtility.showSessionExpiredToastMessage(getActivity());
            return;
        }

        // The retry error toast needs both a started retry and the place-bet tag. A -205 goes to
        // splash only when the isDC flag is false.
        if (betSlipRetryPlaceBet != null && tag.equalsIgnoreCase(WHBetSlipPlaceBet.TAG)) {
            String errorMsg = getString(R.string.load_bet_slip_error_message_body);
            Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_LONG).show();
        } else if (errorCode == WHConstant.HTTP_STATUS_RAWA_ENABLED_USING_MOBILE_DATA && !getResources().getBoolean(R.bool.isDC)) {
            ((WHBaseActivity) getActivity()).navigateToSplash();
        }
    }

    @Override
    public void dataRefreshStart(String tag) {
        if (!isFragmentReadyForViewUpdates()) {
            return;
        }
    }

    protected Map<String, WHBetSlipBasedDataModel> getRetryBetSlips() {
        return retryBetSlips;
    }

    protected void setBetSlipStatefulUpdater(WHBetSlipStatefulUpdater betSlipStatefulUpdater) {
        this.betSlipStatefulUpdater = betSlipStatefulUpdater;
    }

    protected void setBetSlipStatelessUpdaters(List<WHBetSlipStatelessUpdater> betSlipStatelessUpdaters) {
        this.betSlipStatelessUpdaters = betSlipStatelessUpdaters;
    }

    protected List<WHBetSlipStatelessUpdater> getBetSlipStatelessUpdaters() {
        return betSlipStatelessUpdaters;
    }

    protected void setRetryBetSlips(Map<String, WHBetSlipBasedDataModel> retryBetSlips) {
        this.retryBetSlips = retryBetSlips;
    }

    protected void setBetSlipRetryPlaceBet(WHBetSlipPlaceBet betSlipRetryPlaceBet) {
        this.betSlipRetryPlaceBet = betSlipRetryPlaceBet;
    }

    /**
     * Returns the tickets displayed.
     *
     * @return tickets after placing bet slip.
     */
    public List<WHTicket> getTickets() {
        return tickets;
    }

    /**
     * Set Tickets which responsible to display its status
     * after placing Bet to sever.
     *
     * @param tickets representing  tickets after placing bet slip.
     */
    public void setTickets(List<WHTicket> tickets) {
        this.tickets = tickets;
    }

    /**
     * Sets the original bet slip request used for retries.
     *
     * @param originalBetSlipRequest request of betSlip.
     */
    public void setOriginalBetSlipRequest(WHBetSlipRequest originalBetSlipRequest) {
        this.originalBetSlipRequest = originalBetSlipRequest;
    }
}

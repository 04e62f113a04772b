package com.wh.us.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.awi.cbscore.R;
import com.wh.us.activities.base.WHBaseFragment;
import com.wh.us.interfaces.WHDataRefreshListener;
import com.wh.us.misc.WHInValidWagerType;
import com.wh.us.model.betslip.WHBetSlipPCardUpdater;
import com.wh.us.model.manager.WHEnvironmentManager;
import com.wh.us.model.manager.WHParlayCardEntriesSelectionManager;
import com.wh.us.model.object.WHBaseRepository;
import com.wh.us.model.object.WHMessage;
import com.wh.us.model.object.betslip.WHBetSlipRequest;
import com.wh.us.model.parlaycards.WHPCardSelection;
import com.wh.us.model.parlaycards.WHParlayCardEntry;
import com.wh.us.model.parlaycards.WHParlayCardMenuItem;
import com.wh.us.model.parlaycards.WHParlayCardPlaceBet;
import com.wh.us.model.parlaycards.WHParlayCardTicket;
import com.wh.us.utils.WHConstant;
import com.wh.us.utils.WHUtility;

import java.util.ArrayList;
import java.util.List;

/**
 * Last step of a parlay card: shows the chosen entries and takes the wager. Placing prices the
 * card on the bet slip first (cost and value come back from the server), then sends the wager
 * offer for the card; an accepted ticket opens the receipt, a refused one shows the server's
 * reason here.
 */
public class WHParlayCardPlaceBetFragment extends WHBaseFragment implements WHDataRefreshListener {

    public static String viewTag = "WHParlayCardPlaceBetFragment";

    private WHParlayCardMenuItem parlayCardMenuItem;
    private WHBetSlipPCardUpdater betSlipUpdater;
    private WHParlayCardPlaceBet parlayCardPlaceBet;

    private EditText wagerEditText;
    private Button placeBetButton;
    private TextView placeBetErrorTextView;

    public void setParlayCardMenuItem(WHParlayCardMenuItem parlayCardMenuItem) {
        this.parlayCardMenuItem = parlayCardMenuItem;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wh_parlay_card_place_bet, container, false);

        TextView title = view.findViewById(R.id.parlayCardTitle);
        TextView entries = view.findViewById(R.id.parlayCardEntriesTextView);
        wagerEditText = view.findViewById(R.id.parlayCardWagerEditText);
        placeBetErrorTextView = view.findViewById(R.id.placeBetErrorTextView);
        placeBetButton = view.findViewById(R.id.btnParlayCardPlaceBet);

        if (parlayCardMenuItem != null) {
            title.setText(parlayCardMenuItem.getParlayDescription());
        }
        // One entry per line, as on the receipt.
        StringBuilder entryLines = new StringBuilder();
        for (WHParlayCardEntry entry : WHParlayCardEntriesSelectionManager.shareManager().getSelectedEntries()) {
            if (entryLines.length() > 0) {
                entryLines.append("\n");
            }
            entryLines.append(entry.getParlayCardSelectionDescription());
        }
        entries.setText(entryLines.toString());

        placeBetButton.setEnabled(WHEnvironmentManager.shared().isWagerAllowed());
        placeBetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                placeBet();
            }
        });

        return view;
    }

    private void placeBet() {
        String amount = wagerEditText.getText().toString();
        WHInValidWagerType validWager = WHUtility.isValidWager(getActivity(), amount);
        if (validWager == WHInValidWagerType.INVALID || validWager == WHInValidWagerType.LOWER_THAN_MIN) {
            showPlaceBetError("Wager must be at least $" + WHUtility.getPrettyDollarAmount(String.valueOf(WHEnvironmentManager.shared().getMinBetAmount())) + ".");
            return;
        } else if (validWager == WHInValidWagerType.WAGER_OVER_BALANCE) {
            showPlaceBetError(getString(R.string.parlay_card_wager_over_balance));
            return;
        }
        placeBetErrorTextView.setVisibility(View.GONE);
        placeBetButton.setEnabled(false);
        WHUtility.hideKeyboard(getActivity(), wagerEditText);

        // The card is priced on the bet slip first: the reply carries the card's cost and value.
        List<WHPCardSelection> pCards = new ArrayList<>();
        pCards.add(new WHPCardSelection(parlayCardMenuItem.getParlayCardID(),
                WHParlayCardEntriesSelectionManager.shareManager().getSelectedEntries(), Double.parseDouble(amount.trim())));
        WHBetSlipRequest request = new WHBetSlipRequest();
        request.setPCardSelections(pCards);

        betSlipUpdater = new WHBetSlipPCardUpdater(getActivity(), this);
        betSlipUpdater.performBetSlipRequest(request);
    }

    private void sendWagerOffer() {
        WHPCardSelection pCard = betSlipUpdater.getBetSlip().getPCards().get(0);
        parlayCardPlaceBet = new WHParlayCardPlaceBet(getActivity(), this, betSlipUpdater.getBetSlip());
        // A card listed from the XML menu carries its PCARDNO; one listed from the card events
        // is numbered by its card id, the id the bet slip priced.
        String cardNumber = parlayCardMenuItem.getPCARDNO();
        parlayCardPlaceBet.setPCARDNO(WHUtility.isEmpty(cardNumber) ? String.valueOf(parlayCardMenuItem.getParlayCardID()) : cardNumber);
        parlayCardPlaceBet.setBetValue(String.valueOf(pCard.getValue()));
        parlayCardPlaceBet.setWagerAmountString(String.valueOf(pCard.getCost()));
        parlayCardPlaceBet.loadData();
    }

    private void showReceipt(WHParlayCardTicket ticket) {
        WHParlayCardConfirmBetFragment confirmBetFragment = new WHParlayCardConfirmBetFragment();
        confirmBetFragment.setParlayCardTicket(ticket);
        confirmBetFragment.setBetSlip(betSlipUpdater.getBetSlip(), parlayCardMenuItem, ticket.getTicketId());
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.container_body, confirmBetFragment);
        fragmentTransaction.commit();
    }

    private void showPlaceBetError(String message) {
        placeBetErrorTextView.setText(message);
        placeBetErrorTextView.setVisibility(View.VISIBLE);
        placeBetButton.setEnabled(WHEnvironmentManager.shared().isWagerAllowed());
    }

    /* WHDataRefreshListener */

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
        // The updater reports under its class name (WHBaseRepository's TAG).
        if (betSlipUpdater != null && ((WHBaseRepository) betSlipUpdater).TAG.equalsIgnoreCase(tag)) {
            if (betSlipUpdater.getBetSlip() == null || betSlipUpdater.getBetSlip().getPCards().isEmpty()) {
                dismissProcessStatusUpdateDialog();
                // A card the bet slip refuses comes back with the reason in its messages.
                List<WHMessage> messages = betSlipUpdater.getBetSlip() == null ? null : betSlipUpdater.getBetSlip().getMessages();
                showPlaceBetError(messages == null || messages.isEmpty() ? getString(R.string.generic_error_message_body) : messages.get(0).getMessage());
            } else {
                sendWagerOffer();
            }
        } else if (parlayCardPlaceBet != null && parlayCardPlaceBet.TAG.equalsIgnoreCase(tag)) {
            dismissProcessStatusUpdateDialog();
            WHParlayCardTicket ticket = parlayCardPlaceBet.getParlayCardTicket();
            if (parlayCardPlaceBet.isPlaceBetError() || ticket == null || WHUtility.isEmpty(ticket.getTicketId())) {
                String message = parlayCardPlaceBet.getParLayCardPlaceBetMessage();
                showPlaceBetError(WHUtility.isEmpty(message) ? getString(R.string.generic_error_message_body) : message);
            } else {
                showReceipt(ticket);
            }
        }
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
        } else if (errorCode == WHConstant.HTTP_STATUS_RAWA_ENABLED_USING_MOBILE_DATA) {
            ((WHBaseActivity) getActivity()).navigateToSplash();
            return;
        }
        String message = betSlipUpdater != null ? betSlipUpdater.getErrorString() : null;
        showPlaceBetError(WHUtility.isEmpty(message) ? getString(R.string.generic_error_message_body) : message);
    }
}

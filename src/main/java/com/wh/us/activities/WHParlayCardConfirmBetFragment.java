/*
 * Shows the receipt after a parlay card bet is placed: status, thank-you text, parlay type, ticket
 * id, chosen entries, and the first card's cost and maximum payout. setBetSlip must run before the
 * view is created, because onCreateView fills the views at once through updateViewValue, which
 * reads betSlip and menuItem. Creating the view also starts the host's accounting process and
 * resets the main activity's back-process index. Close returns the user to the first drawer item.
 */
package com.wh.us.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.awi.cbscore.R;
import com.wh.us.activities.base.WHBaseFragment;
import com.wh.us.model.betslip.WHBetSlipBasedDataModel;
import com.wh.us.model.manager.WHParlayCardEntriesSelectionManager;
import com.wh.us.model.parlaycards.WHPCardSelection;
import com.wh.us.model.parlaycards.WHParlayCardEntry;
import com.wh.us.model.parlaycards.WHParlayCardMenuItem;
import com.wh.us.model.parlaycards.WHParlayCardTicket;
import com.wh.us.utils.WHUtility;

import java.util.List;

public class WHParlayCardConfirmBetFragment extends WHBaseFragment {
    private Button btnReceiptClose;
    private WHBetSlipBasedDataModel betSlip;
    private WHParlayCardTicket parlayCardTicket;
    private WHParlayCardMenuItem menuItem;
    private String ticketId;
    private TextView receiptStatusTitle;
    private TextView receiptMessageTextView;
    private TextView receiptMaxPayoutTextView;
    private TextView receiptCostTextView;
    private TextView receiptBetType;
    private TextView receiptTicketId;
    private TextView parlayCardEntriesTextView;

    public void setParlayCardTicket(WHParlayCardTicket parlayCardTicket) {
        this.parlayCardTicket = parlayCardTicket;
    }

    /**
     * Stores what the receipt shows; call it before the view is created.
     */
    public void setBetSlip(WHBetSlipBasedDataModel betSlip, WHParlayCardMenuItem menuItem, String ticketId)
    {
        this.betSlip = betSlip;
        this.menuItem = menuItem;
        this.ticketId = ticketId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        // Runs each time the view is created, before any view is bound.
        if (getActivity() != null) {
            ((WHBaseActivity) getActivity()).startAccountingProcess();
        }

        View view =  inflater.inflate(R.layout.fragment_wh_parlay_card_confirm_bet, container, false);

        btnReceiptClose = view.findViewById(R.id.btnReceiptClose);
        // Close goes to drawer item 0; the cast requires the host to be WHMainActivity.
        btnReceiptClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    ((WHMainActivity)getActivity()).navigateToDrawerItem(0);
                }
            }
        });

        receiptStatusTitle =
                view.findViewById(R.id.receiptStatusTitle);
        receiptMessageTextView =
                view.findViewById(R.id.receiptMessageTextView);
        receiptBetType =
                view.findViewById(R.id.receiptBetType);
        receiptTicketId =
                view.findViewById(R.id.receiptTicketId);
        parlayCardEntriesTextView =
                view.findViewById(R.id.parlayCardEntriesTextView);
        receiptCostTextView =
                view.findViewById(R.id.receiptCostTextView);
        receiptMaxPayoutTextView =
                view.findViewById(R.id.receiptMaxPayoutTextView);

        updateViewValue();
        // Resets after the receipt is filled.
        if (getActivity() != null) {
            ((WHMainActivity) getActivity()).resetBackProcessIndex();
        }

        return view;
    }

    public void updateViewValue() {

        // With no cards in the bet slip, nothing is set and the layout's default texts stay.
        List<WHPCardSelection> pCardList = betSlip.getPCards();
        if (pCardList.size() > 0) {
            // Only the first card's values feed the payout and cost fields.
            WHPCardSelection pCard = pCardList.get(0);
            if (receiptStatusTitle != null) {
                receiptStatusTitle.setText(
                        getString(R.string.bet_slip_receipt_wager_placed));
            }

            if (receiptMessageTextView != null) {
                receiptMessageTextView.setText(
                        getString(R.string.bet_slip_receipt_thanks_you));
            }

            if (receiptBetType != null) {
                // A null parlay type leaves the bet type text as it was.
                if (menuItem.getParlayType() != null) {
                    receiptBetType.setText(menuItem.getParlayType());
                }
            }

            if (receiptTicketId != null) {
                receiptTicketId.setText(ticketId);
            }

            // The entries come from the shared selection manager, not from the bet slip.
            List<WHParlayCardEntry> entryList =
                    WHParlayCardEntriesSelectionManager.shareManager().getSelectedEntries();

            if (entryList.size() > 0) {
                // Starting from null keeps a leading newline out; entries A, B and C become
                // "A\nB\nC".
                String entryDes = null;
                for (WHParlayCardEntry entry : entryList) {
                    if (entryDes == null) {
                        entryDes = entry.getParlayCardSelectionDescription();
                    } else {
                        entryDes = entryDes + "\n" + entry.getParlayCardSelectionDescription();
                    }
                }
                if (entryDes != null) {
                    parlayCardEntriesTextView.setText(entryDes);
                }
            }

            if (receiptMaxPayoutTextView != null) {
                // The number is turned into a string by concatenation, formatted, then prefixed
                // with a dollar sign.
                receiptMaxPayoutTextView.setText("$" +
                        WHUtility.getPrettyDollarAmount(pCard.getValue() + ""));
            }

            if (receiptCostTextView != null) {
                receiptCostTextView.setText("$" +
                        WHUtility.getPrettyDollarAmount(pCard.getCost() + ""));
            }
        }
    }
}

/*
 * Base for navigation-drawer fragments. It holds the drawer's list, layout and container view for
 * subclasses, along with two text views for the account number and balance. It fills those text
 * views from the shared WHUserInfo instance. On resume only the balance is refreshed, and only
 * when both text views have been assigned; the account number changes only when
 * updateDrawerAccountNumber is called.
 */
package com.wh.us.activities.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.awi.cbscore.R;
import com.wh.us.model.manager.WHUserInfo;
import com.wh.us.utils.WHUtility;

public class WHBaseDrawerFragment extends WHBaseFragment {

    protected RecyclerView recyclerView ;
    protected DrawerLayout mDrawerLayout;
    protected View containerView;

    protected TextView drawerAccountNumber;
    protected TextView drawerBalance;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Placeholder view for this fragment
        TextView textView = new TextView(getActivity());
        textView.setText(R.string.hello_blank_fragment);
        return textView;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (drawerAccountNumber != null && drawerBalance != null)
            updateDrawerAccountBalance();
    }

    /**
     * Does nothing until a subclass has assigned the text view.
     */
    public void updateDrawerAccountNumber() {

        if (this.drawerAccountNumber == null)
            return;

        this.drawerAccountNumber.setText(WHUserInfo.shared().getAccountNumber());
    }

    /**
     * Takes the balance string from WHUserInfo and formats it through WHUtility to two decimal
     * places with thousands commas before displaying it.
     */
    public void updateDrawerAccountBalance() {

        if (this.drawerBalance == null)
            return;

        String balance = WHUserInfo.shared().getPrettyBalance();
        this.drawerBalance.setText(WHUtility.forceTwoDecimalPlacesAndAddFinancialCommas(balance, false));
    }

}

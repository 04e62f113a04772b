/*
 * Left navigation drawer that lists the shared WHNavDrawerItems data in a RecyclerView. A tap is
 * forwarded to the listener set through setListItemSelectedListener, and the drawer closes 250 ms
 * later. The host must call setUp with the drawer's container id and its DrawerLayout, and must
 * set the listener before any tap, because the tap handler uses all three. updatedDrawerItems
 * refreshes the list after the shared data changes.
 */
package com.wh.us.activities;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.awi.cbscore.R;
import com.wh.us.activities.base.WHBaseDrawerFragment;
import com.wh.us.adapter.WHNavigationDrawerAdapter;
import com.wh.us.interfaces.WHClickListener;
import com.wh.us.interfaces.WHFragmentListItemSelectedListener;
import com.wh.us.interfaces.WHRecyclerTouchListener;
import com.wh.us.model.manager.WHNavDrawerItems;
import com.wh.us.model.object.WHNavigationDrawerItem;

import java.util.ArrayList;
import java.util.List;

public class WHFragmentDrawer extends WHBaseDrawerFragment {

    /**
     * Other members are declared in the base class
     */

    private List<WHNavigationDrawerItem> data;
    private WHNavigationDrawerAdapter adapter;

    @Override
    public void setListItemSelectedListener(WHFragmentListItemSelectedListener listener){
        this.listItemSelectedListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Initialize the lists
        this.data = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Create view for the Left Drawer list
        View layout = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        recyclerView = layout.findViewById(R.id.drawerList);
        drawerAccountNumber = layout.findViewById(R.id.drawerAccountNumber);
        drawerBalance = layout.findViewById(R.id.drawerBalance);

        // The account balance and number views must be looked up first, because these updates
        // write into them.
        updateDrawerAccountBalance();
        updateDrawerAccountNumber();

        // loadData must run before getDrawerDataList so the adapter receives the current items.
        WHNavDrawerItems.shared().loadData(this.getContext());
        data = WHNavDrawerItems.shared().getDrawerDataList();
        adapter = new WHNavigationDrawerAdapter(getActivity(), data);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addOnItemTouchListener(new WHRecyclerTouchListener(getActivity(), recyclerView, new WHClickListener() {
            @Override
            public void onClick(View view, int position) {
                // The listener is notified first, and the drawer closes only after the delay, so
                // the selection handling starts while the drawer is still open.
                listItemSelectedListener.onItemSelected(WHFragmentDrawer.this, view, position);

                // Create a delay
                Handler handler = new Handler();
                handler.removeCallbacksAndMessages(null);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mDrawerLayout.closeDrawer(containerView);
                    }
                }, 250L);
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));

        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Looks the container up in the host activity, so it must be called after the activity's
     * layout exists.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout){
        containerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;
    }

    /**
     * Does nothing before onCreateView has created the adapter.
     */
    public void updatedDrawerItems()
    {
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }
}

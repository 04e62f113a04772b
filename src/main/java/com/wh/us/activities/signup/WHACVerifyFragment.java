/*
 * Shows a vertical list of the entries built by WHACScanIDInfoAdapter.buildVerifyInfoList.
 * onCreateView creates the adapter with this fragment, fills it, and attaches it to the
 * RecyclerView. updateButtonStatus is a public hook that refreshes the base class's navigation
 * buttons.
 */
package com.wh.us.activities.signup;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.awi.cbscore.R;
import com.wh.us.activities.base.WHBaseAccountCreationFragment;
import com.wh.us.adapter.WHACScanIDInfoAdapter;

public class WHACVerifyFragment extends WHBaseAccountCreationFragment {

    RecyclerView recyclerView;
    WHACScanIDInfoAdapter scanIDInfoAdapter;
    private String TAG = "WHACVerifyFragment";

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_wh_ac_verify_details, container, false);

        recyclerView = view.findViewById(R.id.verifyIDUserInfoRecyclerView);

        // The adapter gets this fragment, so it can call back into updateButtonStatus.
        scanIDInfoAdapter = new WHACScanIDInfoAdapter(getContext(), this);
        // The list is built before the adapter is attached, so the first layout already has its
        // items.
        scanIDInfoAdapter.buildVerifyInfoList();
        recyclerView.setAdapter(scanIDInfoAdapter);

        // Without a layout manager the RecyclerView lays out no items.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        return view;
    }

    /**
     * Public so that code outside the fragment can reach the base class's updateNavButtonStatus,
     * which is not called directly here.
     */
    public void updateButtonStatus() {
        updateNavButtonStatus();
    }

}

package com.wh.us.activities.signup;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.awi.cbscore.R;
import com.wh.us.activities.base.WHBaseAccountCreationFragment;
import com.wh.us.adapter.WHACScanIDInfoAdapter;
import com.wh.us.interfaces.WHACPerformExternalActionListener;
import com.wh.us.interfaces.WHACPermissionListener;
import com.wh.us.model.manager.WHACManager;
import com.wh.us.utils.WHConstant;
import com.wh.us.utils.WHPermissionHelper;

/**
 * Account-creation step for the ID. It collects two things, a photo of the ID front and a scan of
 * the ID back. The step counts as done only when both are stored in WHACManager.
 */
public class WHACIdFragment extends WHBaseAccountCreationFragment {
    private String TAG = "WHACIdFragment";
    ImageButton resetButton;
    ImageView idFront;
    LinearLayout idFrontLayout;
    ImageView idBack;
    LinearLayout idBackLayout;
    TextView captureFrontText;
    RecyclerView recyclerView;
    WHACScanIDInfoAdapter scanIDInfoAdapter;
    private WHACPerformExternalActionListener loadExternalActivityListener;
    private WHACPermissionListener permissionListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host activity must implement both listener interfaces, or these casts throw
        // ClassCastException when the fragment attaches.
        this.loadExternalActivityListener = (WHACPerformExternalActionListener) getActivity();
        this.permissionListener = (WHACPermissionListener) getActivity();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Build the scanned ID info list
        if (WHACManager.shareManager(getContext()).getIDNumberString() != null) {
            scanIDInfoAdapter.buildIdInfoList();
            recyclerView.setVisibility(View.VISIBLE);
        }

        // Runs on every resume so the sections match data that changed while away, such as a photo
        // just taken or a scan just read.
        setupIdFrontLayout();
        setupIdBackScanLayout();

        // If the ID front image and ID back scan are complete then mark this step as completed.
        if (isBackScanComplete() && isFrontImageCaptureComplete()) {
            this.stepRequirementsCompletedCallback.onStepRequirementsCompletedForStep(WHConstant.AC_ID_POSITION);
        }

        // Any partial progress shows the reset button so the user can start over. Nothing here
        // hides the button again; only the reset click does.
        if (isFrontImageCaptureComplete() || isBackScanComplete()) {
            resetButton.setVisibility(View.VISIBLE);
        }

        updateNavButtonStatus();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_wh_ac_scan_id, container, false);
        this.resetButton = view.findViewById(R.id.reset_button);
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored ID data is deleted first, so the layout refreshes below read the
                // empty state and go back to their capture prompts.
                WHACManager.shareManager(getContext()).deleteIDData();
                WHACManager.shareManager(getContext()).setStepIncomplete(WHConstant.AC_ID_POSITION);
                setupIdFrontLayout();
                recyclerView.setVisibility(View.GONE);
                scanIDInfoAdapter.clearIdInfoList();
                setupIdBackScanLayout();
                resetButton.setVisibility(View.GONE);
                updateNavButtonStatus();
            }
        });
        // The manager's data may already exist when the view is rebuilt, so the reset button's
        // visibility is restored here and does not wait for onResume.
        if (isBackScanComplete() || isFrontImageCaptureComplete()) {
            resetButton.setVisibility(View.VISIBLE);
        }

        // The views must be looked up before the setup calls below, because those calls
        // dereference them.
        captureFrontText = view.findViewById(R.id.capture_id_front_text);
        this.scanIDInfoAdapter = new WHACScanIDInfoAdapter(this.getContext());
        recyclerView = view.findViewById(R.id.scanIDUserInfoRecyclerView);
        this.idBack = view.findViewById(R.id.idBack);
        this.idBackLayout = view.findViewById(R.id.idBackLayout);
        this.setupIdBackScanLayout();
        this.idFront = view.findViewById(R.id.idFront);
        this.idFrontLayout = view.findViewById(R.id.idFrontLayout);
        this.setupIdFrontLayout();
        return view;
    }


    /**
     * Once a front image exists, the click listener is cleared so the photo cannot be retaken
     * except through reset.
     */
    private void setupIdFrontLayout() {
        // Update the ID Front image section
        // If the image has been taken then show it in the image view, and use the white rounded background for the area.
        // If not take the picture then show 'ic_id_front' as an instructional image for the ID Front
        Bitmap frontImage = WHACManager.shareManager(this.getContext()).getIDFrontImage();
        if (frontImage != null) {
            idFront.setImageBitmap(frontImage);
            idFront.setBackgroundResource(R.drawable.white_rounded_area_with_transp);
            idFrontLayout.setOnClickListener(null);
            captureFrontText.setVisibility(View.INVISIBLE);
        } else {
            captureFrontText.setVisibility(View.VISIBLE);
            idFront.setImageResource(R.drawable.ic_id_front);
            idFrontLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (loadExternalActivityListener != null) {
                        // If camera permission is missing, permission is requested and the camera
                        // is not opened. The user has to tap again after granting it.
                        if (!WHPermissionHelper.isGrantCameraPermission(getContext())) {
                            permissionListener.requestCameraPermissions(WHPermissionHelper.WH_PERMISSION_CAMERA_ID);
                        } else {
                            // Opens the back-facing camera. The 1 is passed through to
                            // startCameraActivity unchanged.
                            loadExternalActivityListener.startCameraActivity(WHConstant.WH_CAMERA_FACING_BACK, 1, getString(R.string.ac_id_picture_directions));
                        }
                    }
                }
            });
            // Resource id 0 clears the white background, so the instruction image shows without
            // it.
            idFront.setBackgroundResource(0);
        }
    }

    /**
     * If the scan is not completed, clicking the ID back layout opens an Activity where the id can be scanned.
     * If the scan is complete then the RecyclerView is bound to the scanned ID info.
     */
    private void setupIdBackScanLayout() {
        // Update the ID Back scan section
        // If the ID Back information was scanned then show a recycler view of the data
        // If the ID Back information hasn't been scanned then let the scan view start the scanner on click

        if (isBackScanComplete()) {
            // A click listener set on idBackLayout in the other branch is left in place, so after
            // a reset a new scan can be started.
            recyclerView.setAdapter(scanIDInfoAdapter);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        } else {
            idBackLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (loadExternalActivityListener != null) {
                        loadExternalActivityListener.startIDScanActivity();
                    }
                }
            });
        }
    }

    /**
     * Completion depends only on whether the ID number is non-null. An empty string still counts
     * as scanned.
     */
    private boolean isBackScanComplete() {
        return WHACManager.shareManager(this.getContext()).getIDNumberString() != null;
    }

    /**
     * This checks the base64 string, not the Bitmap that setupIdFrontLayout displays.
     */
    private boolean isFrontImageCaptureComplete() {

        return WHACManager.shareManager(this.getContext()).getIDFrontImageB64String() != null;
    }
}

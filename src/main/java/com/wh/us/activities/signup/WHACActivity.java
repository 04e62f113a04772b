package com.wh.us.activities.signup;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.awi.cbscore.R;
import com.wh.us.activities.WHBaseActivity;
import com.wh.us.interfaces.WHACPerformExternalActionListener;
import com.wh.us.interfaces.WHACPermissionListener;
import com.wh.us.interfaces.WHACStepCompletedListener;
import com.wh.us.interfaces.WHACVerifyLocationListener;
import com.wh.us.model.manager.WHACManager;
import com.wh.us.model.manager.WHCameraManager;
import com.wh.us.model.manager.WHEnvironmentManager;
import com.wh.us.model.object.WHSportsBookLocation;
import com.wh.us.utils.WHConstant;
import com.wh.us.utils.WHPermissionHelper;
import com.wh.us.utils.WHUtility;

/**
 * Sign-up host. Shows one page at a time, by its WHConstant.AC_*_POSITION: landing, contact info,
 * ID, verify, map, submission, approval pending, approved, final step. Back and Next move between
 * the entry pages; Next is enabled only once the page's requirements are met, and the later pages
 * move on by themselves. Also does the pages' outside work: camera pictures, the ID scan overlay,
 * camera permission and beacon ranging at a sportsbook.
 */
public class WHACActivity extends WHBaseActivity implements WHACStepCompletedListener, WHACPerformExternalActionListener, WHACPermissionListener {

    private int currentPage = -1;
    private Button backButton;
    private Button nextButton;
    private View navigationLayout;

    /**
     * Set while a legal page opened from sign-up is in front, so a session check does not send
     * the user back to splash and lose what was typed.
     */
    private boolean ignoreShouldNavigateToSplash;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wh_ac);

        navigationLayout = findViewById(R.id.acNavigationLayout);
        backButton = findViewById(R.id.acBackButton);
        nextButton = findViewById(R.id.acNextButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                completeCurrentPage();
                navigateToNextPage();
            }
        });

        WHACManager manager = WHACManager.shareManager(this);
        manager.deleteAccountCreationDataIfStale();
        if (!manager.isApplicationStarted()) {
            manager.setAccountCreationStartTimeToNow();
        }
        // An application already sent waits for its approval.
        navigateToSignUpPage(manager.getApprovalToken() != null ? WHConstant.AC_APPROVAL_PENDING_POSITION : WHConstant.AC_LANDING_POSITION);
    }

    public void setIgnoreShouldNavigateToSplash(boolean ignoreShouldNavigateToSplash) {
        this.ignoreShouldNavigateToSplash = ignoreShouldNavigateToSplash;
    }

    @Override
    public void navigateToSplash() {
        if (ignoreShouldNavigateToSplash) {
            return;
        }
        super.navigateToSplash();
    }

    /**
     * No account exists yet during sign-up, so there is none to read.
     */
    @Override
    public void startAccountingProcess() {
    }

    @Override
    public void onBackPressed() {
        if (currentPage > WHConstant.AC_LANDING_POSITION && currentPage <= WHConstant.AC_MAP_POSITION) {
            navigateToSignUpPage(currentPage - 1);
        } else {
            finish();
        }
    }

    public void navigateToNextPage() {
        navigateToSignUpPage(currentPage + 1);
    }

    public void navigateToSignUpPage(int page) {
        Fragment fragment;
        switch (page) {
            case WHConstant.AC_LANDING_POSITION:
                fragment = new WHACLandingPageFragment();
                break;
            case WHConstant.AC_CONTACT_INFO_POSITION:
                fragment = new WHACContactInfoFragment();
                break;
            case WHConstant.AC_ID_POSITION:
                fragment = new WHACIdFragment();
                break;
            case WHConstant.AC_VERIFY_POSITION:
                fragment = new WHACVerifyFragment();
                break;
            case WHConstant.AC_MAP_POSITION:
                fragment = new WHACMapFragment();
                break;
            case WHConstant.AC_SUBMISSION_POSITION:
                fragment = new WHACSubmissionFragment();
                break;
            case WHConstant.AC_APPROVAL_PENDING_POSITION:
                fragment = new WHACRegistrationStatusFragment();
                break;
            case WHConstant.AC_APPROVED_POSITION:
                fragment = new WHACApprovedFragment();
                break;
            case WHConstant.AC_FINAL_STEP_POSIIION:
                fragment = new WHACFinalStepFragment();
                break;
            default:
                return;
        }
        currentPage = page;
        getSupportFragmentManager().beginTransaction().replace(R.id.acContainer, fragment).commitAllowingStateLoss();
        updateNavButtonStatus();
    }

    /**
     * Back and Next belong to the entry pages up to the map, where a sportsbook is picked instead
     * of Next; Next follows the page's requirements.
     */
    public void updateNavButtonStatus() {
        boolean isEntryPage = currentPage <= WHConstant.AC_MAP_POSITION;
        navigationLayout.setVisibility(isEntryPage ? View.VISIBLE : View.GONE);
        nextButton.setVisibility(currentPage < WHConstant.AC_MAP_POSITION ? View.VISIBLE : View.INVISIBLE);
        nextButton.setEnabled(isCurrentPageComplete());
    }

    private boolean isCurrentPageComplete() {
        WHACManager manager = WHACManager.shareManager(this);
        switch (currentPage) {
            case WHConstant.AC_LANDING_POSITION:
                return true;
            case WHConstant.AC_CONTACT_INFO_POSITION:
                return manager.containsFullContactInfo();
            case WHConstant.AC_ID_POSITION:
                return manager.isStepComplete(WHConstant.AC_ID_POSITION) || manager.getIsManualId();
            case WHConstant.AC_VERIFY_POSITION:
                return manager.containsFullIDInfo() || (manager.getIsManualId() && isManualIdInfoComplete(manager));
            default:
                return false;
        }
    }

    /**
     * An ID typed by hand has no picture of its front; every field must still be filled.
     */
    private boolean isManualIdInfoComplete(WHACManager manager) {
        return manager.getAddress() != null && !WHUtility.isEmpty(manager.getFirstNameString())
                && !WHUtility.isEmpty(manager.getLastNameString())
                && !WHUtility.isEmpty(manager.getDOBString())
                && !WHUtility.isEmpty(manager.getIDNumberString())
                && !WHUtility.isEmpty(manager.getExpDateString());
    }

    private void completeCurrentPage() {
        if (currentPage == WHConstant.AC_VERIFY_POSITION) {
            WHACManager.shareManager(this).setInfoValid(true);
        }
        if (currentPage > WHConstant.AC_LANDING_POSITION) {
            WHACManager.shareManager(this).setStepCompleted(currentPage);
        }
    }

    /* WHACStepCompletedListener */

    @Override
    public void onStepRequirementsCompletedForStep(int stepType) {
        WHACManager.shareManager(this).setStepCompleted(stepType);
        updateNavButtonStatus();
    }

    @Override
    public void onStepRequirementsIncompleteForStep(int stepType) {
        WHACManager.shareManager(this).setStepIncomplete(stepType);
        if (!isFinishing()) {
            updateNavButtonStatus();
        }
    }

    /* WHACPerformExternalActionListener */

    @Override
    public void startIDScanActivity() {
        startActivityForResult(new Intent(this, WHACScanOverlayActivityNew.class), WHConstant.BLINK_ID_REQUEST_CODE);
    }

    // Nothing calls this: the submission page ranges the sportsbook's beacons itself.
    @Override
    public void loadAndScanBeaconsAtLocation(WHSportsBookLocation location, WHACVerifyLocationListener verifyListener) {
    }

    /**
     * The picture is taken through the overlay, which shows the directions (imageName) and hands
     * back the picture; imageType 1 is the front of the ID.
     */
    @Override
    public void startCameraActivity(int fragmentType, int imageType, String imageName) {
        Intent intent = new Intent(this, WHACScanOverlayActivity.class);
        intent.putExtra(WHConstant.CAMERA_FACING, fragmentType);
        intent.putExtra(WHConstant.ACTIVITY_TITLE_KEY_FOR_INTENT, imageName);
        startActivityForResult(intent, WHConstant.WH_REQUEST_ID_IMAGE_CAPTURE);
    }

    public void takeSelfie() {
        if (!WHPermissionHelper.isGrantCameraPermission(this)) {
            requestCameraPermissions(WHPermissionHelper.WH_PERMISSION_CAMERA_SELFIE);
            return;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(WHConstant.CAMERA_FACING, WHConstant.WH_CAMERA_FACING_FRONT);
        startActivityForResult(intent, WHConstant.WH_REQUEST_SELFIE_IMAGE_CAPTURE);
    }

    /* WHACPermissionListener */

    @Override
    public void requestCameraPermissions(int fragmentType) {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, fragmentType);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        if (requestCode == WHPermissionHelper.WH_PERMISSION_CAMERA_ID) {
            if (granted) {
                startCameraActivity(WHConstant.WH_CAMERA_FACING_BACK, 1, getString(R.string.ac_id_picture_directions));
            }
        } else if (requestCode == WHPermissionHelper.WH_PERMISSION_CAMERA_SELFIE) {
            if (granted) {
                takeSelfie();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        WHACManager manager = WHACManager.shareManager(this);

        // Either overlay's skip button means the ID is typed in by hand.
        if (resultCode == WHConstant.RESULT_SCAN_SKIP
                && (requestCode == WHConstant.BLINK_ID_REQUEST_CODE || requestCode == WHConstant.WH_REQUEST_ID_IMAGE_CAPTURE)) {
            manager.setIsManualId(true);
            navigateToSignUpPage(WHConstant.AC_VERIFY_POSITION);
            return;
        }
        if (resultCode != RESULT_OK || data == null || data.getExtras() == null || !(data.getExtras().get("data") instanceof Bitmap)) {
            return;
        }
        Bitmap picture = scaleToRegistrationWidth((Bitmap) data.getExtras().get("data"));
        WHCameraManager.shared().setLastPictureTaken(picture);
        if (requestCode == WHConstant.WH_REQUEST_ID_IMAGE_CAPTURE) {
            manager.setIDFrontImage(picture);
        } else if (requestCode == WHConstant.WH_REQUEST_SELFIE_IMAGE_CAPTURE) {
            manager.setSelfieImage(picture);
        }
    }

    /**
     * Pictures wider than the configured registration width are scaled down to it, keeping their
     * proportions.
     */
    private Bitmap scaleToRegistrationWidth(Bitmap picture) {
        int width = WHEnvironmentManager.shared().getRegistrationImageWidth();
        if (width <= 0 || picture.getWidth() <= width) {
            return picture;
        }
        int height = Math.round(picture.getHeight() * (width / (float) picture.getWidth()));
        return Bitmap.createScaledBitmap(picture, width, height, true);
    }
}

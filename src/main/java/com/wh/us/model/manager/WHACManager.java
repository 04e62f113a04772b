/*
 * Central, process-wide holder for the account creation flow. One shared instance keeps
 * short-lived values in fields, such as location verification results, the awID and server
 * messages. Every form value, image, token and step flag is read and written through
 * WHACDataStorageManager, using the context passed last to shareManager. Progress is derived from
 * stored step completion flags and the length of a string-array resource. The delete methods clear
 * separate groups of values, and deleteAccountCreationDataIfStale uses stored timestamps to decide
 * which groups to clear.
 */
package com.wh.us.model.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;

import com.awi.cbscore.R;
import com.wh.us.model.accountcreation.WHACAddress;
import com.wh.us.model.object.WHSportsBookLocation;
import com.wh.us.utils.WHACUtility;
import com.wh.us.utils.WHConstant;
import com.wh.us.utils.WHUtility;

public class WHACManager {

  /**
   * Single shared instance, created lazily by shareManager and kept for the life of the process.
   */
  private static WHACManager accountCreationManager;
  /**
   * Replaced on every shareManager call; all storage, resource and string lookups go through
   * whichever context was passed last.
   */
  private Context context;

  private boolean isManualID = false;
  private String locationID;


  private int currentStep;
  private Location currentLocation;

  private boolean isLocationVerified;
  private WHSportsBookLocation downloadedLocationToVerify;
  private WHSportsBookLocation selectedLocation;

  private String geolocateErrorMessage;
  private String awID;
  private String approvalMessage;
  private String approvalErrorMessage;
  private String submissionErrorMessage;

  private  boolean isLocationVerifiedOnSubmission;

  /**
   * Clears the form values, the images and all step completion flags. First name, password, awID,
   * the pending flag and the approval token stay; the other delete methods cover those. The selfie
   * and ID image strings are nulled directly in storage, not through setSelfieImage or
   * setIDFrontImage, which would first encode a bitmap.
   */
  public void deleteSubmissionData() {
    WHACDataStorageManager.shareManager(this.context).setSelfieImageString(null);
    setSSNString(null);
    setEmail(null);
    setMobileNumber(null);
    setLastNameString(null);
    setAddress(null);
    setDOBString(null);
    setIDNumberString(null);
    setIDExpDateString(null);
    setIsManualId(false);
    setPromoCode(null);
    setInfoValid(false);

    // The rewards number is written as an empty string rather than null.
    WHACDataStorageManager.shareManager(context).setRewardsNumber("");

    WHACDataStorageManager.shareManager(this.context).setIdFrontImageBase64String(null);
    WHACDataStorageManager.shareManager(this.context).resetStepsCompleted();
  }

  /**
   * Touches only the pending flag and the approval token; form values stay as they are.
   */
  public void deleteAccountCreationTokens() {
    setSubmissionPending(false);
    setApprovalToken(null);
  }

  /**
   * Clears the ID image, both names, address, birth date, ID number and expiry; clearStepValues
   * calls this for step 2.
   */
  public void deleteIDData() {
    this.setIDFrontImage(null);
    this.setFirstNameString(null);
    this.setLastNameString(null);
    this.setAddress(null);
    this.setDOBString(null);
    this.setIDNumberString(null);
    this.setIDExpDateString(null);
  }

  public void deleteAccountCreationCredentials() {
    setPassword(null);
    setAwID(null);
    setFirstNameString(null);
  }

  /**
   * Runs the three groups in turn; TOS acceptance, TOS checked values and the in-memory location
   * and message fields are not touched.
   */
  public void deleteAllAccountCreationData() {
    deleteSubmissionData();
    deleteAccountCreationTokens();
    deleteAccountCreationCredentials();
  }

  /**
   * Two independent checks, so both, one or neither group may be cleared. The application start
   * time, checked against the data max age, decides whether form values are cleared. The
   * registration time, checked against the approval wait time, decides whether credentials and
   * tokens are cleared.
   */
  public void deleteAccountCreationDataIfStale() {
    if (isAccountCreationDataStale()) {
      deleteSubmissionData();
    }

    if (isAccountCreationApprovalWaitTimeExceeded()) {
      deleteAccountCreationCredentials();
      deleteAccountCreationTokens();
    }
  }

  /**
   * Checks the time stored by setRegistrationTimeToNow against the environment's approval wait
   * limit.
   */
  private boolean isAccountCreationApprovalWaitTimeExceeded() {
    int maxAge = WHEnvironmentManager.shared().getAccountCreationMaxApprovalWaitTime();
    String dataCreatedTimeString = WHACDataStorageManager.shareManager(context).getRegistrationTime();
    return isTimeDifferenceGreaterThanMaxAge(dataCreatedTimeString, maxAge);
  }

  /**
   * Checks the time stored by setAccountCreationStartTimeToNow against the environment's data max
   * age.
   */
  private boolean isAccountCreationDataStale() {
    int maxAge = WHEnvironmentManager.shared().getAccountCreationDataMaxAge();
    String dataCreatedTimeString = WHACDataStorageManager.shareManager(context).getApplicationStartTime();
    return isTimeDifferenceGreaterThanMaxAge(dataCreatedTimeString, maxAge);
  }

  /**
   * A missing timestamp or a limit of zero returns false, so nothing is cleared in either case.
   * maxAge is compared directly with a difference of millisecond values. The stored string must be
   * a decimal millisecond count like the one the setters below write; anything else makes
   * Long.parseLong throw NumberFormatException to the caller.
   */
  private boolean isTimeDifferenceGreaterThanMaxAge(String dataCreatedTimeString, int maxAge) {
    boolean isStale = false;

    if (dataCreatedTimeString == null || maxAge == 0) {
      return false;
    }

    long dataCreatedTimeLong = Long.parseLong(dataCreatedTimeString);
    long currentTime = System.currentTimeMillis();

    if (dataCreatedTimeLong - currentTime > maxAge) {
      isStale = true;
    }
    return isStale;
  }

  /**
   * Stores epoch milliseconds as a decimal string, the format isTimeDifferenceGreaterThanMaxAge
   * parses.
   */
  public void setAccountCreationStartTimeToNow() {
    WHACDataStorageManager.shareManager(this.context).setApplicationStartTime(Long.toString(System.currentTimeMillis()));
  }

  public void setRegistrationTimeToNow() {
    WHACDataStorageManager.shareManager(this.context).setRegistrationTime(Long.toString(System.currentTimeMillis()));
  }

  /**
   * True as soon as any step 1 field holds a value or TOS is accepted.
   */
  public boolean isApplicationStarted() {
    return containsAnyContactInfo();
  }

  public String getAwID() {
    return awID;
  }

  public void setAwID(String awID) {
    this.awID = awID;
  }

  public String getApprovalMessage() {
    return approvalMessage;
  }

  public void setApprovalMessage(String approvalMessage) {
    this.approvalMessage = approvalMessage;
  }

  public String getApprovalErrorMessage() {
    return approvalErrorMessage;
  }

  public void setApprovalErrorMessage(String approvalErrorMessage) {
    this.approvalErrorMessage = approvalErrorMessage;
  }

  public String getGeolocateErrorMessage() {
    return geolocateErrorMessage;
  }

  public void setGeolocateErrorMessage(String geolocateErrorMessage) {
    this.geolocateErrorMessage = geolocateErrorMessage;
  }

  public WHSportsBookLocation getDownloadedLocationToVerify() {
    return downloadedLocationToVerify;
  }

  public void setDownloadedLocationToVerify (WHSportsBookLocation downloadedLocationToVerify) {
    this.downloadedLocationToVerify = downloadedLocationToVerify;
  }

  public boolean isLocationVerified() {
    return  isLocationVerified;
  }

  public void setLocationVerified (boolean isLocationVerified) {
    this.isLocationVerified = isLocationVerified;
  }

  public void setPromoCode(String promoCode) {
    WHACDataStorageManager.shareManager(context).setPromoCode(promoCode);
  }

  public String getPromoCode() {
    return WHACDataStorageManager.shareManager(context).getPromoCode();
  }

  public String getRewardsNumber() {
    return WHACDataStorageManager.shareManager(context).getRewardsNumber();
  }

  public WHSportsBookLocation getSelectedLocation() {
    return selectedLocation;
  }

  public void setSelectedLocation(WHSportsBookLocation selectedLocation) {
    this.selectedLocation = selectedLocation;
  }

  public boolean isLocationVerifiedOnSubmission() {
    return isLocationVerifiedOnSubmission;
  }

  public void setLocationVerifiedOnSubmission(boolean isLocationVerifiedOnSubmission) {
    this.isLocationVerifiedOnSubmission = isLocationVerifiedOnSubmission;
  }

  public String getLocationCheckToken() {
    return context.getString(R.string.location_check_token);
  }

  public String getSubmissionErrorMessage() {
    return submissionErrorMessage;
  }

  public void setSubmissionErrorMessage(String submissionErrorMessage) {
    this.submissionErrorMessage = submissionErrorMessage;
  }

  /**
   * Every call, including the first, rebinds context, and the instance keeps that context until
   * the next call.
   */
  public static WHACManager shareManager(Context context) {
    if (accountCreationManager == null) {
      accountCreationManager = new WHACManager();
    }
    accountCreationManager.context = context;
    return accountCreationManager;
  }

  public String getIDNumberString() {
    return WHACDataStorageManager.shareManager(this.context).getIDNumberString();
  }
  public void setIDNumberString(String string) {
    WHACDataStorageManager.shareManager(this.context).setIDNumberString(string);
  }

  public String getDOBString() {
    return WHACDataStorageManager.shareManager(this.context).getDOBString();
  }

  /**
   * Removes every slash, so "1/2/3" becomes "123"; a null stored value makes replace throw
   * NullPointerException.
   */
  public String getDOBFormattedString() {
    String dob = getDOBString();
    dob = dob.replace("/", "");
    return dob;
  }


  public void setDOBString(String dob) {
    WHACDataStorageManager.shareManager(this.context).setDOBString(dob);
  }

  public String getExpDateString() {
    return WHACDataStorageManager.shareManager(this.context).getExpDateString();
  }

  public boolean getInfoValid() {
    return WHACDataStorageManager.shareManager(this.context).getInfoValid();
  }

  public void setInfoValid(boolean valid) {
    WHACDataStorageManager.shareManager(this.context).setInfoValid(valid);
  }

  /**
   * Same slash stripping as getDOBFormattedString, applied to the stored expiry string; null also
   * throws here.
   */
  public String getExpFormattedString() {
    String exp = getExpDateString();
    exp = exp.replace("/", "");
    return exp;
  }

  public void setIDExpDateString(String expDate) {
    WHACDataStorageManager.shareManager(this.context).setExpDateString(expDate);
  }


  public WHACAddress getAddress() {
    return WHACDataStorageManager.shareManager(this.context).getAddress();
  }

  public void setAddress(WHACAddress address) {
    WHACDataStorageManager.shareManager(this.context).setAddressString(address);
  }

  public void setFirstNameString(String string) {
    WHACDataStorageManager.shareManager(this.context).setFirstNameString(string);
  }
  public String getFirstNameString() {
    return WHACDataStorageManager.shareManager(this.context).getFirstNameString();
  }

  public void setLastNameString(String string) {
    WHACDataStorageManager.shareManager(this.context).setLastNameString(string);

  }
  public String getLastNameString() {
    return WHACDataStorageManager.shareManager(this.context).getLastNameString();
  }

  /**
   * Encodes the bitmap as Base64 at WHConstant.WH_CAMERA_JPEG_QUALITY before storing, so storage
   * holds text rather than the bitmap.
   */
  public void setIDFrontImage(Bitmap bitmap) {
    String idFrontImageString = WHUtility.convertBitmapToBase64String(bitmap, WHConstant.WH_CAMERA_JPEG_QUALITY);
    WHACDataStorageManager.shareManager(this.context).setIdFrontImageBase64String(idFrontImageString);
  }

  /**
   * Only a non-empty stored string counts as saved. Any exception while reading, such as a null
   * string reaching equals, is swallowed and reported as false.
   */
  public boolean isIDFrontImageSaved() {
    String activityStateString = "";
    boolean isIDFrontImageSavedOnDisk = false;
    try {
      activityStateString = WHACDataStorageManager.shareManager(this.context).getIdFrontImageBase64String();
      if (!activityStateString.equals("")) {
        isIDFrontImageSavedOnDisk = true;
      }
    } catch (Exception e) {

    }
    return isIDFrontImageSavedOnDisk;
  }

  /**
   * Decodes the stored Base64 string into a new bitmap with default options on every call;
   * containsFullIDInfo treats a null result as no image.
   */
  public Bitmap getIDFrontImage() {
    String idFrontImageString = WHACDataStorageManager.shareManager(this.context).getIdFrontImageBase64String();
    return WHUtility.convertBase64StringToBitmap(idFrontImageString, new BitmapFactory.Options());
  }
  public String getIDFrontImageB64String() {
    return WHACDataStorageManager.shareManager(this.context).getIdFrontImageBase64String();
  }

  public void setSelfieImage(Bitmap bitmap) {
    String selfieImageString = WHUtility.convertBitmapToBase64String(bitmap, WHConstant.WH_CAMERA_JPEG_QUALITY);
    WHACDataStorageManager.shareManager(this.context).setSelfieImageString(selfieImageString);
  }

  public String getSelfieImageB64String() {
    return WHACDataStorageManager.shareManager(this.context).getSelfieImageString();
  }

  public void setSubmissionPending(boolean isSubmissionPending) {
    WHACDataStorageManager.shareManager(this.context).setSubmissionPending(isSubmissionPending);
  }

  public boolean isSubmissionPending() {
    return WHACDataStorageManager.shareManager(this.context).isSubmissionPending();
  }


  public void setSSNString(String string) {
    WHACDataStorageManager.shareManager(this.context).setSSNString(string);
  }
  public String getSSNString() {
    return WHACDataStorageManager.shareManager(this.context).getSSNString();
  }

  public void setMobileNumber(String number) {
    WHACDataStorageManager.shareManager(this.context).setMobileNumber(number);
  }

  public String getMobileNumber() {
    return WHACDataStorageManager.shareManager(this.context).getMobileNumberString();
  }

  public void setEmail(String string) {
    WHACDataStorageManager.shareManager(this.context).setEmailString(string);
  }
  public String getEmail() {
    return WHACDataStorageManager.shareManager(this.context).getEmailString();
  }

  public boolean getIsManualId() {
    return WHACDataStorageManager.shareManager(this.context).getIsManualId();
  }

  public void setIsManualId(boolean isManualId) {
    WHACDataStorageManager.shareManager(this.context).setIsManualID(isManualId);
  }


  public void setPassword(String password) {
    WHACDataStorageManager.shareManager(this.context).setPassword(password);
  }
  public String getPassword() {
    return WHACDataStorageManager.shareManager(this.context).getPassword();
  }

  /**
   * Step numbers are positions in the account_creation_step_list array; getNumberOfStepsCompleted
   * shows which positions count.
   */
  public void setStepCompleted(int step) {
    WHACDataStorageManager.shareManager(context).setStepCompleted(step, true);

  }

  /**
   * Clears the step's values before dropping its flag, so marking step 1 or 2 incomplete also
   * discards what was entered for it.
   */
  public void setStepIncomplete(int step) {
    clearStepValues(step);
    WHACDataStorageManager.shareManager(context).setStepCompleted(step, false);

  }
  public boolean isStepComplete(int step) {
    return WHACDataStorageManager.shareManager(context).isStepComplete(step);
  }

  public void setLocationID(String locationID) {
    this.locationID = locationID;
  }

  public String getLocationID() {
    return locationID;
  }

  public void setApprovalToken(String token) {
    WHACDataStorageManager.shareManager(this.context).setApprovalToken(token);
  }

  public String getApprovalToken() {
    return WHACDataStorageManager.shareManager(this.context).getApprovalToken();
  }

  /**
   * Step 1 owns the mobile, email, SSN and password fields, and step 2 owns the ID data. Any other
   * step number has nothing to clear here.
   */
  private void clearStepValues(int step) {
    switch (step) {
      case 1:
        setMobileNumber(null);
        setEmail(null);
        setSSNString(null);
        setPassword(null);
        break;
      case 2:
        deleteIDData();
        break;
      default:
        break;
    }
  }

  /**
   * Derived on each call from the completion flags through getFirstIncompleteStep, not from the
   * value given to setCurrentStep.
   */
  public int getCurrentStep() {
    int currentStep = getFirstIncompleteStep();
    return currentStep;
  }

  public void setCurrentStep(int currentStep) {
    this.currentStep = currentStep;
  }

  /**
   * Checks steps 1 through count minus one and skips array position 0. With a four-entry list,
   * steps 1, 2 and 3 are checked, so the result ranges from 0 to 3.
   */
  public int getNumberOfStepsCompleted() {
    int numStepsCompleted = 0;
    for (int i=1; i < getNumberOfAccountCreationSteps(); i++) {
      if (isStepComplete(i)) {
        numStepsCompleted ++;
      }
    }
    return numStepsCompleted;
  }

  /**
   * Returns the lowest unfinished step, or the last position when all are finished. With four
   * entries and steps 1 and 2 complete it returns 3, and with all three complete it also returns
   * 3; isAllStepsCompleted tells the two cases apart.
   */
  public int getFirstIncompleteStep() {
    int firstIncompleteStep = getPositionOfLastStepInAccountCreation();
    for (int i=1; i < getNumberOfAccountCreationSteps(); i++) {
      if (!isStepComplete(i)) {
        firstIncompleteStep = i;
        break;
      }
    }
    return firstIncompleteStep;
  }

  /**
   * Both sides equal count minus one when every checked step is complete; with four entries that
   * means 3 completed steps.
   */
  public boolean isAllStepsCompleted() {
    return getNumberOfStepsCompleted() == getPositionOfLastStepInAccountCreation();
  }

  /**
   * Reads the string-array resource on each call, so the step count follows the resource.
   */
  public int getNumberOfAccountCreationSteps() {
    CharSequence[] stepNames_assetArray = context.getResources().getTextArray(R.array.account_creation_step_list);
    return stepNames_assetArray.length;
  }

  public int getPositionOfLastStepInAccountCreation() {
    return getNumberOfAccountCreationSteps() -1;
  }

  public void setCurrentLocation(Location location) {
    this.currentLocation = location;
  }

  public Location getCurrentLocation () {
    return this.currentLocation;
  }

  public boolean isTosAccepted() {
    return WHACDataStorageManager.shareManager(this.context).isTOSAccepted();
  }
  public void setTosAccepted(boolean accepted) {
    WHACDataStorageManager.shareManager(this.context).setIsTOSAccepted(accepted);
  }

  public void setTosCheckedValue(int position, boolean value) {
    WHACDataStorageManager.shareManager(this.context).setTosCheckedValues(position, value);
  }

  public boolean getTosCheckedValue(int position) {
    return WHACDataStorageManager.shareManager(this.context).getTosCheckedValue(position);
  }

  /* Check if any contact information is there */
  public boolean containsAnyContactInfo() {
    // Checks stop at the first hit. A non-empty email, mobile, password or SSN counts, and TOS
    // acceptance alone also counts.
    boolean containsInfo = false;
    if (!WHUtility.isEmpty(getEmail())) {
      containsInfo = true;
    } else if (!WHUtility.isEmpty(getMobileNumber())) {
      containsInfo = true;
    } else if (!WHUtility.isEmpty(getPassword())) {
      containsInfo = true;
    } else if (!WHUtility.isEmpty(getSSNString())) {
      containsInfo = true;
    } else if (isTosAccepted()) {
      containsInfo = true;
    }
    return containsInfo;
  }

  /**
   * Stricter than containsAnyContactInfo: each of the four step 1 fields must pass its WHACUtility
   * validator and TOS must be accepted. The && chain stops at the first failure.
   */
  public boolean containsFullContactInfo() {
    boolean containsFullInfo = WHACUtility.isValidEmail(getEmail()) && WHACUtility.isValidPhoneNumber(getMobileNumber()) && WHACUtility.isValidPassword(getPassword())
            && WHACUtility.isValidFourDigitSSN(getSSNString()) && isTosAccepted();
    return containsFullInfo;
  }

  /**
   * The image check decodes the full Base64 image, and it is evaluated only when every earlier
   * field check passes.
   */
  public boolean containsFullIDInfo() {
    boolean containsFullInfo = false;
    if (!WHUtility.isEmpty(getFirstNameString()) &&
            !WHUtility.isEmpty(getLastNameString()) &&
            getAddress() != null &&
            !WHUtility.isEmpty(getDOBString()) &&
            !WHUtility.isEmpty(getIDNumberString()) &&
            !WHUtility.isEmpty(getExpDateString()) &&
            getIDFrontImage() != null) {
      containsFullInfo = true;
    }
    return containsFullInfo;
  }
  public boolean isInfoValid() {
    boolean isInfoValid = getInfoValid();

    return isInfoValid;
  }

  /**
   * Returns the same fixed string whatever getIsManualId holds.
   */
  public String getIDType(){
    return "driversLicense";
  }
}

/*
 * Keeps the answers collected during account creation in the app's private SharedPreferences file,
 * which is named after the package, so they persist across screens and process restarts until they
 * are overwritten or reset. Callers get the one shared instance through shareManager. Every setter
 * goes through the two setKeyWithValue overloads, each of which opens an editor, writes one key
 * and applies it. Getters read the same keys back and return null, or false for flags, when
 * nothing is stored. Address parts are spread over five keys and rebuilt into a WHACAddress, while
 * terms checkboxes and step flags use numbered or page-based keys that resetStepsCompleted clears
 * together.
 */
package com.wh.us.model.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.wh.us.model.accountcreation.WHACAddress;

/**
 *   The purpose of this object is to manage a list of single objects that are used throughout the Account Creation Flow.
 *   It's only used to store information during the process, so once the account is created or the user disconnects, all
 *   the information needs to be removed */


public class WHACDataStorageManager {

    private Context context;
    /**
     * The static instance lives for the whole process once created, so every screen reads and
     * writes the same preferences object.
     */
    private static WHACDataStorageManager accountCreationDataStorageManager = null;
    private SharedPreferences sharedPref;

    /**
     * These strings are the actual preference keys. Changing one makes answers stored under the
     * old key unreachable by the getters.
     */
    private static String WH_AC_FIRST_NAME_KEY = "WH_AC_FIRST_NAME_KEY";
    private static String WH_AC_LAST_NAME_KEY = "WH_AC_LAST_NAME_KEY";
    private static String WH_AC_DOB_KEY = "WH_AC_DOB_KEY";
    private static String WH_AC_ID_NUMBER_KEY = "WH_AC_ID_NUMBER_KEY";
    private static String WH_AC_ID_EXP_DATE_KEY = "WH_AC_ID_EXP_DATE_KEY";
    private static String WH_AC_STREET1_KEY = "WH_AC_STREET1_KEY";
    private static String WH_AC_STREET2_KEY = "WH_AC_STREET2_KEY";
    private static String WH_AC_CITY_KEY = "WH_AC_CITY_KEY";
    private static String WH_AC_STATE_KEY = "WH_AC_STATE_KEY";
    private static String WH_AC_ZIP_KEY = "WH_AC_ZIP_KEY";
    private static String WH_AC_SELFIE_KEY = "WH_AC_SELFIE_KEY";
    private static String WH_AC_SSN_KEY = "WH_AC_SSN_KEY";
    private static String WH_AC_MOBILE_NUMBER_KEY = "WH_AC_MOBILE_NUMBER_KEY";
    /**
     * Only the string value is used as the key, so the doubled underscore in the field name has no
     * effect on storage.
     */
    private static String WH__AC_IS_INFO_VALID_KEY = "WH_AC_IS_INFO_VALID_KEY";
    private static String WH_AC_EMAIL_KEY = "WH_AC_EMAIL_KEY";
    private static String WH_AC_PASSWORD_KEY = "WH_AC_PASSWORD_KEY";
    private static String WH_AC_TOS_KEY = "WH_AC_TOS_KEY";
    /**
     * Each checkbox key is this prefix followed by its index, so item 3 is stored under
     * "WH_AC_CHECKED3".
     */
    private static String WH_AC_TOS_ITEM_CHECKED = "WH_AC_CHECKED"; //this is a list of Key's that will store T,F for each TOS check already done
    private static String WH_AC_PROMO_CODE = "WH_AC_PROMO_CODE";
    private static String WH_AC_APPROVAL_TOKEN_KEY = "WH_AC_APPROVAL_TOKEN_KEY";
    private static String WH_AC_APPLICATION_START_TIME_KEY = "WH_AC_APPLICATION_START_TIME_KEY";
    private static String WH_AC_REGISTRATION_TIME_KEY = "WH_AC_REGISTRATION_TIME_KEY";
    private static String WH_AC_ID_FRONT_IMAGE_KEY = "WH_AC_ID_FRONT_IMAGE_KEY";
    private static String WH_AC_REWARDS_KEY = "WH_AC_REWARDS_KEY";
    private static String WH_AC_IS_MANUAL_ID = "WH_AC_IS_MANUAL_ID";

    //These keys are used to store if the user has compleded the step or not
    private static String WH_AC_SUBMISSION_PENDING_KEY = "WH_AC_SUBMISSION_PENDING_KEY";
    /**
     * setStepCompleted and isStepComplete use only the contact info, ID and map keys below. The
     * TOS, SSN and password step keys are touched only by resetStepsCompleted.
     */
    private static String WH_AC_CONTACT_INFO_STEP_COMPLETE_KEY = "WH_AC_CONTACT_INFO_STEP_COMPLETE_KEY";
    private static String WH_AC_ID_STEP_COMPLETE_KEY = "WH_AC_ID_STEP_COMPLETE_KEY";
    private static String WH_AC_SSN_STEP_COMPLETE_KEY = "WH_AC_SSN_STEP_COMPLETE_KEY";
    private static String WH_AC_PASSWORD_STEP_COMPLETE_KEY = "WH_AC_PASSWORD_STEP_COMPLETE_KEY";
    private static String WH_AC_TOS_STEP_COMPLETE_KEY = "WH_AC_TOS_STEP_COMPLETE_KEY";
    private static String WH_AC_MAP_STEP_COMPLETE_KEY = "WH_AC_MAP_STEP_COMPLETE_KEY";

    /**
     * The first call builds the instance and binds sharedPref. Later calls only replace the
     * context field, so sharedPref stays the one opened with the first context.
     */
    public static WHACDataStorageManager shareManager(Context context) {
        if (accountCreationDataStorageManager == null ) {
            accountCreationDataStorageManager = new WHACDataStorageManager(context);
        }
        else
        {
            accountCreationDataStorageManager.context = context;
        }
        return accountCreationDataStorageManager;
    }


    private WHACDataStorageManager(Context context) {
        this.context = context;
        initPreferences();
    }

    private void initPreferences() {
        // The application context's package name is used as the file name, so whichever Context a
        // caller passes, every caller in the app reaches the same preferences file.
        String packageName = context.getApplicationContext().getPackageName();
        sharedPref = context.getSharedPreferences(packageName, Context.MODE_PRIVATE);
    }

    private void setKeyWithValue(String key, String value)
    {
        // apply() updates the in-memory map at once, so a getter called right after sees the new
        // value, while the write to disk happens in the background. Putting a null string removes
        // the key, and the getter then falls back to its default.
        sharedPref.edit().putString(key, value).apply();
    }

    private void setKeyWithValue(String key, boolean value)
    {
        // Same single-key write as the String overload, for the flag keys.
        sharedPref.edit().putBoolean(key, value).apply();
    }


    /** Personal Information  */

    // First Name
    public String getFirstNameString() {
        // Returns null both when the value was never set and when it was cleared with a null.
        return sharedPref.getString(WH_AC_FIRST_NAME_KEY, null);
    }

    public void setFirstNameString(String firstNameString) {
        setKeyWithValue(WH_AC_FIRST_NAME_KEY, firstNameString);
    }

    // Last Name
    public String getLastNameString() { return sharedPref.getString(WH_AC_LAST_NAME_KEY, null); }
    public void setLastNameString(String LastNameString) {
        setKeyWithValue(WH_AC_LAST_NAME_KEY, LastNameString);
    }
    public void setIsManualID(boolean isManualID) {
        setKeyWithValue(WH_AC_IS_MANUAL_ID, isManualID);
    }
    public boolean getIsManualId() {
        return sharedPref.getBoolean(WH_AC_IS_MANUAL_ID, false);
    }

    //ID Number
    public String getIDNumberString() {
        return sharedPref.getString(WH_AC_ID_NUMBER_KEY, null);
    }
    public void setIDNumberString(String idNumberString) {
        setKeyWithValue(WH_AC_ID_NUMBER_KEY, idNumberString);
    }

    //DOB String
    public String getDOBString() {
        return sharedPref.getString(WH_AC_DOB_KEY, null);
    }
    public void setDOBString(String dobString) {
        setKeyWithValue(WH_AC_DOB_KEY, dobString);
    }

    //Exp Date String
    public String getExpDateString() {
        return sharedPref.getString(WH_AC_ID_EXP_DATE_KEY, null);
    }

    //info valid Boolean
    public boolean getInfoValid() {
        return sharedPref.getBoolean(WH__AC_IS_INFO_VALID_KEY, false);
    }
    public void setInfoValid(boolean InfoValidBool) {
        setKeyWithValue(WH__AC_IS_INFO_VALID_KEY, InfoValidBool);
    }
    public void setExpDateString(String ExpDateString) {
        setKeyWithValue(WH_AC_ID_EXP_DATE_KEY, ExpDateString);
    }

    // Address
    public WHACAddress getAddress() {
        // A new WHACAddress is built on every call, so changing the returned object does not
        // change what is stored until it is passed back to setAddressString.
        WHACAddress address = new WHACAddress();

        String street1 = sharedPref.getString(WH_AC_STREET1_KEY, null);
        String street2 = sharedPref.getString(WH_AC_STREET2_KEY, null);
        String city = sharedPref.getString(WH_AC_CITY_KEY, null);
        String state = sharedPref.getString(WH_AC_STATE_KEY, null);
        String zipcode = sharedPref.getString(WH_AC_ZIP_KEY, null);

        // street1 alone decides whether an address exists. If it is missing, null is returned even
        // when city or zip are stored. If it is present, the other parts may still be null.
        if (null == street1) {
            return null;
        }

        address.setStreet1(street1);
        address.setStreet2(street2);
        address.setCity(city);
        address.setState(state);
        address.setZip(zipcode);

        return address;
    }

    public void setAddressString(WHACAddress addressString) {
        // Writing null to all five keys removes them, so getAddress returns null afterwards.
        if (null == addressString ){
            setKeyWithValue(WH_AC_STREET1_KEY, null);
            setKeyWithValue(WH_AC_STREET2_KEY, null);
            setKeyWithValue(WH_AC_CITY_KEY, null);
            setKeyWithValue(WH_AC_STATE_KEY, null);
            setKeyWithValue(WH_AC_ZIP_KEY, null);

        }
        else{
        // The parts are stored one at a time, each with its own apply, rather than in one edit.
        setKeyWithValue(WH_AC_STREET1_KEY, addressString.getStreet1());
        setKeyWithValue(WH_AC_STREET2_KEY, addressString.getStreet2());
        setKeyWithValue(WH_AC_CITY_KEY, addressString.getCity());
        setKeyWithValue(WH_AC_STATE_KEY, addressString.getState());
        setKeyWithValue(WH_AC_ZIP_KEY, addressString.getZip());
        }
    }

    //Selfie Image string
    public void setSelfieImageString(String selfieImageString) {
        setKeyWithValue(WH_AC_SELFIE_KEY, selfieImageString);
    }
    public String getSelfieImageString() {
        return sharedPref.getString(WH_AC_SELFIE_KEY, null);
    }

    //ID Front photo
    public void setIdFrontImageBase64String(String idFrontImageBase64String) {
        setKeyWithValue(WH_AC_ID_FRONT_IMAGE_KEY, idFrontImageBase64String);
    }
    public String getIdFrontImageBase64String() {
        return sharedPref.getString(WH_AC_ID_FRONT_IMAGE_KEY, null);
    }

    //SSN

    public void setSSNString(String SSNString) {
        setKeyWithValue(WH_AC_SSN_KEY, SSNString);
    }

    public String getSSNString() {
        return sharedPref.getString(WH_AC_SSN_KEY, null);
    }

    //Mobile Number
    public void setMobileNumber(String MobileNumberString) {
        setKeyWithValue(WH_AC_MOBILE_NUMBER_KEY, MobileNumberString);
    }

    public String getMobileNumberString() {
        return sharedPref.getString(WH_AC_MOBILE_NUMBER_KEY, null);
    }


    //Email String
    public void setEmailString(String EmailString) {
        setKeyWithValue(WH_AC_EMAIL_KEY, EmailString);
    }

    public String getEmailString() {
        return sharedPref.getString(WH_AC_EMAIL_KEY, null);
    }

    public void setPassword(String password) {
        setKeyWithValue(WH_AC_PASSWORD_KEY, password);
    }

    public String getPassword() {
        return sharedPref.getString(WH_AC_PASSWORD_KEY, null);
    }

    public void setIsTOSAccepted(Boolean isTosAccepted) {
        // The Boolean is unboxed, so passing null throws NullPointerException instead of storing
        // anything.
        setKeyWithValue(WH_AC_TOS_KEY, isTosAccepted.booleanValue());
    }

    public void setTosCheckedValues(int checkNumber, Boolean isChecked){
        // For example, checkNumber 2 writes the flag under "WH_AC_CHECKED2". getTosCheckedValue
        // builds the same key to read it back.
        String keystring = WH_AC_TOS_ITEM_CHECKED+checkNumber;
        setKeyWithValue(keystring, isChecked.booleanValue());
    }
    public boolean getTosCheckedValue(int checkNumber){
        return sharedPref.getBoolean(WH_AC_TOS_ITEM_CHECKED+checkNumber, false);
    }
    public boolean isTOSAccepted() {
        return sharedPref.getBoolean(WH_AC_TOS_KEY, false);
    }

    public void setPromoCode(String promoCodeString) {
        setKeyWithValue(WH_AC_PROMO_CODE, promoCodeString);
    }
    public String getPromoCode() {
        return sharedPref.getString(WH_AC_PROMO_CODE, null);
    }

    /** Approval Token */
    public void setApprovalToken(String approvalToken){
        setKeyWithValue(WH_AC_APPROVAL_TOKEN_KEY, approvalToken);
    }
    public String getApprovalToken(){
        return sharedPref.getString(WH_AC_APPROVAL_TOKEN_KEY, null);
    }

    public String getApplicationStartTime(){
        return sharedPref.getString(WH_AC_APPLICATION_START_TIME_KEY, null);
    }
    public void setApplicationStartTime(String applicationStartTime){
        setKeyWithValue(WH_AC_APPLICATION_START_TIME_KEY, applicationStartTime);
    }
    public String getRegistrationTime(){
        return sharedPref.getString(WH_AC_REGISTRATION_TIME_KEY, null);
    }
    public void setSubmissionPending(boolean isSubmissionPending){
    setKeyWithValue(WH_AC_SUBMISSION_PENDING_KEY, isSubmissionPending);
    }
    public boolean isSubmissionPending() {
        return sharedPref.getBoolean(WH_AC_SUBMISSION_PENDING_KEY, false);
    }
    public void setRegistrationTime(String registrationTime){
        setKeyWithValue(WH_AC_REGISTRATION_TIME_KEY, registrationTime);
    }
    public String getRewardsNumber() {
        // Unlike the other string getters, this returns an empty string rather than null when
        // nothing was stored.
        return sharedPref.getString(WH_AC_REWARDS_KEY, "");
    }
    public void setRewardsNumber(String valueInput) {
        setKeyWithValue(WH_AC_REWARDS_KEY, valueInput);
    }

    //steps completed
    public void setStepCompleted(int carouselPageNumber, boolean valueBool){

        // Page 1 maps to contact info, 2 to ID and 4 to the map step. Any other page number writes
        // nothing.
        if(carouselPageNumber == 2) { setKeyWithValue(WH_AC_ID_STEP_COMPLETE_KEY, valueBool); }
        else if(carouselPageNumber == 1) {setKeyWithValue(WH_AC_CONTACT_INFO_STEP_COMPLETE_KEY, valueBool); }
        else if(carouselPageNumber == 4) { setKeyWithValue(WH_AC_MAP_STEP_COMPLETE_KEY, valueBool); }
        else{
            //nothing to do
        }

    }

    public boolean isStepComplete(int carouselPageNumber){
        boolean isStepComplete = false;
        // For pages other than 1, 2 and 4 the result stays false, so callers cannot tell "not
        // complete" apart from "not tracked".
        if(carouselPageNumber == 2) { isStepComplete = sharedPref.getBoolean(WH_AC_ID_STEP_COMPLETE_KEY, false);  }
        else if(carouselPageNumber == 1) {isStepComplete = sharedPref.getBoolean(WH_AC_CONTACT_INFO_STEP_COMPLETE_KEY, false);  }
        else if(carouselPageNumber == 4) {isStepComplete = sharedPref.getBoolean(WH_AC_MAP_STEP_COMPLETE_KEY, false); }
        else{
            //nothing to do
        }

        return isStepComplete;
    }

    public void resetStepsCompleted(){

        // This clears only progress flags and terms answers. Names, address, SSN, password and the
        // other entered values are left in storage.
        setKeyWithValue(WH_AC_TOS_STEP_COMPLETE_KEY, false);
        setKeyWithValue(WH_AC_ID_STEP_COMPLETE_KEY, false);
        setKeyWithValue(WH_AC_SSN_STEP_COMPLETE_KEY, false);
        setKeyWithValue(WH_AC_CONTACT_INFO_STEP_COMPLETE_KEY, false);
        setKeyWithValue(WH_AC_PASSWORD_STEP_COMPLETE_KEY, false);
        setKeyWithValue(WH_AC_MAP_STEP_COMPLETE_KEY, false);

        //10 SHOULD be enough of these, if not more need to be added
        for(int index = 0; index < 10; index++){
            // Only indices 0 to 9 are cleared. A checkbox stored with index 10 or higher through
            // setTosCheckedValues would keep its value after reset.
            String keystring = WH_AC_TOS_ITEM_CHECKED+index;
            setKeyWithValue(keystring, false);
        }
        // Acceptance is cleared along with the individual checkboxes, so isTOSAccepted reports
        // false until the terms are accepted again.
        setKeyWithValue(WH_AC_TOS_KEY, false);

    }

}

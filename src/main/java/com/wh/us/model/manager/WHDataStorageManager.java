/*
 * Wraps one private SharedPreferences file, named after the app package, behind typed getters and
 * setters for app-wide settings. These cover quick bet, fingerprint, account numbers, password,
 * tutorial, first-install flags and read message IDs. One instance is shared through shareManager
 * or replaced through newManager. The preferences handle is opened once in the constructor, and
 * later context changes do not reopen it. Every write goes through edit().apply(), which updates
 * in-memory values at once and writes to disk in the background; each getter supplies its own
 * default for a key never written.
 */
package com.wh.us.model.manager;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class WHDataStorageManager {
  private static WHDataStorageManager dataStorageManager;

  /**
   * These strings are the stored preference keys, so renaming a value orphans data already saved
   * under the old key.
   */
  private static String WH_IS_FIRST_INSTALLED_KEY = "WH_IS_FIRST_INSTALLED_KEY";
  private static String WH_DID_READ_TERMS_AND_AGREEMENT_KEY = "WH_DID_READ_TERMS_AND_AGREEMENT_KEY";
  private static String WH_ACCOUNT_ID_KEY = "WH_ACCOUNT_ID_KEY";
  private static String WH_DISPLAYED_MESSAGE_INFO_ID_KEY = "WH_DISPLAYED_MESSAGE_INFO_ID_KEY";
  private static String WH_IS_TUTORIAL_SHOWD_KEY = "WH_IS_TUTORIAL_SHOWD_KEY";
  private static String WH_PHONE_NUMBER_KEY = "WH_PHONE_NUMBER_KEY";
  private static String WH_QUICK_BET_DEFAULT_AMOUNT_KEY = "WH_QUICK_BET_DEFAULT_AMOUNT_KEY";
  private static String WH_IS_QUICK_BET_ENABLED_KEY = "WH_IS_QUICK_BET_ENABLED_KEY";
  private static String WH_IS_FINGERPRINT_ENABLED = "WH_IS_FINGERPRINT_ENABLED";
  private static String WH_PRIMARY_ACCOUNT_NUMBER = "WH_PRIMARY_ACCOUNT_NUMBER";
  private static String WH_LAST_LOGIN_ACCOUNT_NUMBER = "WH_LAST_LOGIN_ACCOUNT_NUMBER";
  private static String WH_ACCOUNT_PASSWORD = "WH_ACCOUNT_PASSWORD";
  private static String WH_VELVETEC_LICENSE = "WH_VELVETEC_LICENSE";
  private static String WH_VELVETEC_LICENSE_EXPIRE = "WH_VELVETEC_LICENSE_EXPIRE";

  private SharedPreferences sharedPref;
  private Context context;

  /**
   * Only the first call creates the instance and opens the preferences. Later calls just replace
   * the context field, which this class does not read again after setup.
   */
  public static WHDataStorageManager shareManager(Context context) {
    if (dataStorageManager == null) {
      dataStorageManager = new WHDataStorageManager(context);
    } else {
      dataStorageManager.context = context;

    }

    return dataStorageManager;
  }

  /**
   * Discards the current instance and builds a new one that reopens the preferences file with this
   * context; later shareManager calls return it.
   */
  public static WHDataStorageManager newManager(Context context) {
    dataStorageManager = new WHDataStorageManager(context);
    return dataStorageManager;
  }

  /* Setup */
  private WHDataStorageManager(Context context) {
    this.context = context;
    this.initPreferences();
  }

  private void initPreferences() {

    // The package name is the same for every context of the app, so every instance opens the same
    // file.
    String packageName = context.getApplicationContext().getPackageName();

    //Lets make sure we are only using a private file in the android data folder for the apps sharedPrefs file
    sharedPref = context.getSharedPreferences(packageName, Context.MODE_PRIVATE);

  }


  /* Misc */
  public String getPhoneNumber() {
    return sharedPref.getString(WH_PHONE_NUMBER_KEY, null);
  }

  public void setPhoneNumber(String number) {
    sharedPref.edit().putString(WH_PHONE_NUMBER_KEY, number).apply();
  }


    /*
    Quick Bet
    */

  public boolean isQuickBetEnabled() {
    return sharedPref.getBoolean(WH_IS_QUICK_BET_ENABLED_KEY, false);
  }

  public void setIsQuickBetEnabled (boolean quickBetEnabled) {
    sharedPref.edit().putBoolean(WH_IS_QUICK_BET_ENABLED_KEY, quickBetEnabled).apply();
  }

  public String getDefaultQuickBetAmountString() {
    return sharedPref.getString(WH_QUICK_BET_DEFAULT_AMOUNT_KEY, null);
  }

  public void setDefaultQuickBetAmountString(String quickBetAmountString) {
    sharedPref.edit().putString(WH_QUICK_BET_DEFAULT_AMOUNT_KEY, quickBetAmountString).apply();
  }


  /*
    Finger print
   */

  public void setIsFingerprintEnabled(boolean enabled) {
    sharedPref.edit().putBoolean(WH_IS_FINGERPRINT_ENABLED, enabled).apply();
  }

  public boolean getIsFingerprintEnabled() {
    return sharedPref.getBoolean(WH_IS_FINGERPRINT_ENABLED, false);
  }
  /*
    PRIMARY Account Number
   */

  public void setPrimaryAccountNumber (String accountNumber) {
    // Writes only when no account ID is stored or the primary number is still empty. For example,
    // a stored primary "" is overwritten, but a stored primary "A1" stays when an account ID
    // exists.
    String currentAccountId = getAccountId();
    String currentPrimaryAccountId = getPrimaryAccountNumber();

    if (getAccountId() == null || currentPrimaryAccountId.equals("")) {

      sharedPref.edit().putString(WH_PRIMARY_ACCOUNT_NUMBER, accountNumber).apply();
    }
  }

  /**
   * An empty stored primary makes every number count as primary; a null argument makes equals
   * throw NullPointerException.
   */
  public Boolean isPrimaryAccountNumber (String accountNumber) {
    String primaryAccountNumber = sharedPref.getString(WH_PRIMARY_ACCOUNT_NUMBER, "");
    if (accountNumber.equals(primaryAccountNumber) || primaryAccountNumber.equals("")) {
      return true;
    } else {
      return false;
    }
  }

  public String getPrimaryAccountNumber () {
    return sharedPref.getString(WH_PRIMARY_ACCOUNT_NUMBER, "");
  }

  public void setLastLoginAccountNumber (String accountNumber) {
    sharedPref.edit().putString(WH_LAST_LOGIN_ACCOUNT_NUMBER, accountNumber).apply();
  }

  public String getLastLoginAccountNumber () {
    return sharedPref.getString(WH_LAST_LOGIN_ACCOUNT_NUMBER, "");
  }
  /*
    Account Password
   */
  public void setAccountPassword(String accountPassword) {
      sharedPref.edit().putString(WH_ACCOUNT_PASSWORD, accountPassword).apply();
  }

  public String getAccountPassword() {
      return sharedPref.getString(WH_ACCOUNT_PASSWORD, "");
  }

  /*
  READ TnC
   */
  public boolean isDidReadTermsAndAgreement () {
    return sharedPref.getBoolean(WH_DID_READ_TERMS_AND_AGREEMENT_KEY, false);
  }

  public void setDidReadTermsAndAgreement (boolean readTnC) {
    sharedPref.edit().putBoolean(WH_DID_READ_TERMS_AND_AGREEMENT_KEY, readTnC).apply();
  }


    /*
    First Install
   */

  public boolean isFirstInstall() {
    // Defaults to true, so a fresh install reads true until setIsFirstInstall(false) is called.
    return sharedPref.getBoolean(WH_IS_FIRST_INSTALLED_KEY, true);
  }

  public void setIsFirstInstall(boolean isFirstInstall) {
    sharedPref.edit().putBoolean(WH_IS_FIRST_INSTALLED_KEY, isFirstInstall).apply();
  }


  /*
  TUTORIAL
 */

  public boolean isTutorialShown() {
    return sharedPref.getBoolean(WH_IS_TUTORIAL_SHOWD_KEY, false);
  }

  public void setIsTutorialShown(boolean isTutorialShown) {
    sharedPref.edit().putBoolean(WH_IS_TUTORIAL_SHOWD_KEY, isTutorialShown).apply();
  }


    /*
    Account ID
   */

  public String getAccountId() {
    // Unlike most string getters here, this defaults to null, which is the case
    // setPrimaryAccountNumber checks.
    return sharedPref.getString(WH_ACCOUNT_ID_KEY, null);
  }

  public void setAccountId(String accountId) {
    sharedPref.edit().putString(WH_ACCOUNT_ID_KEY, accountId).apply();
  }

    /*
  Message Info IDs
 */

  public Set<String> getDidReadMessageInfoIds() {
    // Returns null, not an empty set, when no IDs were ever stored.
    return sharedPref.getStringSet(WH_DISPLAYED_MESSAGE_INFO_ID_KEY, null);
  }

  public void setDidReadMessageInfoIds(Set<String> messageIdSet) {
    sharedPref.edit().putStringSet(WH_DISPLAYED_MESSAGE_INFO_ID_KEY, messageIdSet).apply();
  }

  // The stored set is not to be changed in place, so the ids go into a copy.
  public void addDidReadMessageInfoIds(Collection<String> messageIds) {
    // Writes the union of the new IDs and the stored ones, so stored {a} plus new [b, a] becomes
    // {a, b}. A null collection makes the HashSet constructor throw.
    Set<String> readIds = new HashSet<String>(messageIds);
    Set<String> storedIds = getDidReadMessageInfoIds();
    if (storedIds != null) {
      readIds.addAll(storedIds);
    }
    setDidReadMessageInfoIds(readIds);
  }

  public String getVelveTecLicense(){
    return sharedPref.getString(WH_VELVETEC_LICENSE, "");
  }

  public void setVelveTecLicense(String velveTecLicense){
    sharedPref.edit().putString(WH_VELVETEC_LICENSE, velveTecLicense).apply();
  }

  public String getVelveTecLicenseExpire(){
    return sharedPref.getString(WH_VELVETEC_LICENSE_EXPIRE, "");
  }

  public void setVelveTecLicenseExpire(String velveTecLicenseExpire){
    sharedPref.edit().putString(WH_VELVETEC_LICENSE_EXPIRE, velveTecLicenseExpire).apply();
  }

}

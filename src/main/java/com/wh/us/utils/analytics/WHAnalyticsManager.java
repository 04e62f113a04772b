/*
 * A process-wide singleton that turns app actions into analytics events for App Center Analytics,
 * the Facebook AppEventsLogger and AppsFlyer. Callers reach it only through shareManager, which
 * stores the latest Context and ensures the Facebook logger exists. App Center receives String
 * maps, Facebook receives Bundles, and AppsFlyer receives Object maps along with the stored
 * context. Some methods report to one service, while others build separate payloads for two or
 * three services from the same arguments.
 */
package com.wh.us.utils.analytics;

import android.content.Context;
import android.os.Bundle;

import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.microsoft.appcenter.analytics.Analytics;
import com.wh.us.model.accountcreation.WHACAddress;
import com.wh.us.utils.WHUtility;

import java.util.HashMap;
import java.util.Map;

/**
 * WHAnalyticsManager builds event data and uploads it to App Center, Facebook and AppsFlyer.
 */

public class WHAnalyticsManager {

    /**
     * Created lazily by shareManager and reused for the life of the process.
     */
    private static WHAnalyticsManager analyticsManager;
    /**
     * Replaced on every shareManager call and passed to each AppsFlyer call; the Facebook logger
     * keeps the context it was built with.
     */
    private Context context;
    /**
     * Substituted for empty usernames so the Facebook and AppsFlyer payloads always carry a value.
     */
    private String UNKNOWN = "unknown";

    //FB logger
    private AppEventsLogger logger;

    private WHAnalyticsManager(Context context) {
        this.context = context;
    }

    //create singleton instance
    public static WHAnalyticsManager shareManager(Context context) {
        //not synchronized; callers are expected to use a single thread
        if (analyticsManager == null) {
            analyticsManager = new WHAnalyticsManager(context);
        } else {
            // Swapping the context does not rebuild the existing logger.
            analyticsManager.context = context;
        }

        analyticsManager.initLoggerIfNeeded();

        return analyticsManager;
    }


    //init logger if needed
    private void initLoggerIfNeeded() {
        // The logger is built once, from whichever context is stored at first use.
        if (this.logger == null) {
            this.logger = AppEventsLogger.newLogger(this.context);
        }
    }

    //get FB logger
    private AppEventsLogger getLogger() {

        // Guarantees a logger before each Facebook call, even if the singleton was reached some
        // other way.
        initLoggerIfNeeded();

        return this.logger;
    }

    public void createInitiatedCheckOutEvent(double total, String orderId) {

        // Normalises a null or empty id, as judged by WHUtility.isEmpty, to "" before it goes into
        // the Bundle.
        orderId = WHUtility.isEmpty(orderId) ? ("") : (orderId);

        Bundle parameter = new Bundle();
        parameter.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, orderId);

        // The total becomes the event's value to sum.
        getLogger().logEvent(AppEventsConstants.EVENT_NAME_INITIATED_CHECKOUT, total, parameter);
    }

    public void createSpentCreditsEvent(double total) {
        getLogger().logEvent(AppEventsConstants.EVENT_NAME_SPENT_CREDITS, total);
    }

    public void createApprovalRegistrationEvent(String username) {
        username = WHUtility.isEmpty(username) ? UNKNOWN : username;

        //report to FB
        Bundle parameter = new Bundle();
        // The escaped literal keeps the backslashes, so username "bob" is sent as [{\"username\":
        // \"bob\"}]; the username is inserted as is, without escaping.
        parameter.putString(AppEventsConstants.EVENT_PARAM_CONTENT, "[{\\\"username\\\": \\\"" + username + "\\\"}]");
        getLogger().logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION, parameter);

        //report to AF
        Map<String, Object> eventValue = new HashMap<String, Object>();
        // AppsFlyer receives the raw username, or "unknown", as the customer user id.
        eventValue.put("af_customer_user_id", username);
        AppsFlyerLib.getInstance().trackEvent(this.context, "af_complete_registration", eventValue);
    }

    public void createUserLoginCompletedEvent(String username) {

        username = WHUtility.isEmpty(username) ? UNKNOWN : username;

        Bundle parameter = new Bundle();
        parameter.putString(AppEventsConstants.EVENT_PARAM_CONTENT, "[{\\\"username\\\": \\\"" + username + "\\\"}]");

        // A custom event name rather than one of the standard AppEventsConstants names.
        getLogger().logEvent(WHAnalyticConstant.WH_LOGIN_COMPLETE_UNDERSCORE, parameter);
    }

    public void createAndUploadLoginSubmitEvent() {
        Analytics.trackEvent(WHAnalyticConstant.WH_LOGIN_SUBMIT);
    }

    /**
     * Counts arrive as doubles, so String.valueOf turns 3 single bets into "3.0" in the App Center
     * properties.
     */
    public void createAndUploadBetSlipPurchaseEvent(String betSlipId, double totalbetsAmount,
                                                    double totalBetsValue, double singleBetsCount,
                                                    double getRoundBetsCount, double parlayBetsCount,
                                                    String accountNumber) {

        //report to AH
        Map<String, String> eventValue = new HashMap<String, String>();

        eventValue.put(WHAnalyticConstant.WH_BET_SLIP_ID, betSlipId);
        eventValue.put(WHAnalyticConstant.WH_BET_SLIP_TOTAL_STAKE, String.valueOf(totalbetsAmount));
        eventValue.put(WHAnalyticConstant.WH_BET_SLIP_TOTAL_BETS, String.valueOf(totalBetsValue));
        eventValue.put(WHAnalyticConstant.WH_BET_SLIP_SINGLE_BETS, String.valueOf(singleBetsCount));
        eventValue.put(WHAnalyticConstant.WH_BET_SLIP_ROUND_ROBIN_BETS, String.valueOf(getRoundBetsCount));
        eventValue.put(WHAnalyticConstant.WH_BET_SLIP_PARLAY_BETS, String.valueOf(parlayBetsCount));
        eventValue.put(WHAnalyticConstant.WH_ACCOUNT_NUMBER, accountNumber);

        // App Center takes String values only, hence the conversions above; the AppsFlyer map
        // below keeps the raw doubles.
        Analytics.trackEvent(WHAnalyticConstant.WH_BET_SLIP_PURCHASE, eventValue);

        //report to AF
        Map<String, Object> eventValueforAF = new HashMap<String, Object>();
        eventValueforAF.put("af_customer_user_id", accountNumber);
        eventValueforAF.put("af_receipt_id", betSlipId);
        eventValueforAF.put("af_quantity", totalBetsValue);
        // Revenue is the total stake (totalbetsAmount), and quantity is totalBetsValue.
        eventValueforAF.put("af_revenue", totalbetsAmount);
        AppsFlyerLib.getInstance().trackEvent(this.context, "af_purchase", eventValueforAF);
    }

    public void createAndUploadBetSlipErrorEvent(String error) {
        Map<String, String> eventValue = new HashMap<String, String>();
        eventValue.put(WHAnalyticConstant.WH_ERROR_STRING, error);
        // A null error is stored as a null map value; what App Center does with it depends on that
        // library.
        Analytics.trackEvent(WHAnalyticConstant.WH_BET_SLIP_ERROR, eventValue);
    }

    public void createAndUploadBetSlipSubmitEvent() {
        Analytics.trackEvent(WHAnalyticConstant.WH_BET_SLIP_SUBMIT);
    }

    /**
     * Reports to App Center only; the Facebook side of login is createUserLoginCompletedEvent.
     */
    public void createAndUploadLoginCompleteEvent(String accountNumber) {
        Map<String, String> eventValue = new HashMap<String, String>();
        eventValue.put(WHAnalyticConstant.WH_ACCOUNT_NUMBER, accountNumber);
        Analytics.trackEvent(WHAnalyticConstant.WH_LOGIN_COMPLETE, eventValue);
    }

    public void createAndUploadLoginErrorEvent(String error) {
        Map<String, String> eventValue = new HashMap<String, String>();
        eventValue.put(WHAnalyticConstant.WH_ERROR_STRING, error);
        Analytics.trackEvent(WHAnalyticConstant.WH_LOGIN_ERROR, eventValue);
    }

    public void createAndUploadAddToBetSlipEvent(String marketId) {

        //report to AH
        Analytics.trackEvent(WHAnalyticConstant.WH_BET_SLIP_ADD);

        //report to FB
        Bundle parameters = new Bundle();
        // Normalised only after the App Center call, and used for both the Facebook content id and
        // the AppsFlyer content id.
        marketId = WHUtility.isEmpty(marketId) ? ("") : (marketId);
        parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, marketId);
        getLogger().logEvent(AppEventsConstants.EVENT_NAME_ADDED_TO_CART, parameters);

        //report to AF
        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("af_content_id", marketId);
        AppsFlyerLib.getInstance().trackEvent(this.context, "af_add_to_cart", eventValue);
    }

    public void createDepositFundsEvent(String accountId) {
        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("af_customer_user_id", accountId);
        // The dotted constant doubles as the AppsFlyer event name here.
        AppsFlyerLib.getInstance().trackEvent(this.context, WHAnalyticConstant.WH_DEPOSIT_FUNDS_INITIAL, eventValue);
    }

    public void createAndUploadQuickBetLaunchEvent() {
        Analytics.trackEvent(WHAnalyticConstant.WH_QUICK_BET_LAUNCH);
    }

    public void createAndUploadQuickBetCloseEvent() {
        Analytics.trackEvent(WHAnalyticConstant.WH_QUICK_BET_CLOSE);
    }

    /**
     * The App Center wager amount is the caller's string, while AppsFlyer revenue uses the
     * separate double value.
     */
    public void createAndUploadQuickBetCompleteEvent(String amount, String customerUserID, double value, String receiptID) {

        // AH COMPLETE EVENT
        Map<String, String> eventValue = new HashMap<String, String>();

        eventValue.put(WHAnalyticConstant.WH_QUICK_BET_WAGER_AMOUNT, amount);
        Analytics.trackEvent(WHAnalyticConstant.WH_QUICK_BET_COMPLETE, eventValue);

        // AF PURCHASE
        Map<String, Object> eventValueforAF = new HashMap<String, Object>();

        eventValueforAF.put("af_customer_user_id", customerUserID);
        eventValueforAF.put("af_receipt_id", receiptID);
        // Quantity is the string "1" here, whereas the bet slip purchase passes a double.
        eventValueforAF.put("af_quantity", "1");
        eventValueforAF.put("af_revenue", value);

        AppsFlyerLib.getInstance().trackEvent(this.context, "af_purchase", eventValueforAF);
    }

    public void createAndUploadQuickBetErrorEvent(String error) {
        Map<String, String> eventValue = new HashMap<String, String>();
        eventValue.put(WHAnalyticConstant.WH_ERROR_STRING, error);
        Analytics.trackEvent(WHAnalyticConstant.WH_QUICK_BET_ERROR, eventValue);
    }

    public void createAndUploadQuickBetSubmitEvent() {
        Analytics.trackEvent(WHAnalyticConstant.WH_QUICK_BET_SUBMIT);
    }

    public void createAndUploadHowItWorksEvent() {
        Analytics.trackEvent(WHAnalyticConstant.WH_HOW_IT_WORKS);
    }

    public void createAndUploadAccountCreationLinkEvent() {
        Analytics.trackEvent(WHAnalyticConstant.WH_ACCOUNT_CREATION_LINK);
    }

    public void createAndUploadAccountCreationStartEvent() {
        Analytics.trackEvent(WHAnalyticConstant.WH_ACCOUNT_CREATION_START);
    }

    /**
     * Sends the same email and phone to App Center under createaccount.accountinfonext3 and to
     * AppsFlyer under createaccount_accountinfo.
     */
    public void createAndUploadAccountCreationContactInfoEvent(String email, String phone) {
        String eventName = WHAnalyticConstant.WH_ACCOUNT_CREATION_CONTACT_INFO;

        // AH EVENT NEEDS TWO PARAMS PHONE AND EMAIL
        Map<String, String> newEventPropertyMap = new HashMap<>();
        newEventPropertyMap.put(WHAnalyticConstant.WH_ACCOUNT_CREATION_CONTACT_INFO_EMAIL, email);
        newEventPropertyMap.put(WHAnalyticConstant.WH_ACCOUNT_CREATION_CONTACT_INFO_PHONE_NUMBER, phone);
        Analytics.trackEvent(eventName, newEventPropertyMap);

        // AF WANTS SAME INFO BUT DATATYPE OBJECT TO POST
        Map<String, Object> eventValueforAF = new HashMap<String, Object>();
        eventValueforAF.put(WHAnalyticConstant.WH_ACCOUNT_CREATION_CONTACT_INFO_EMAIL, email);
        eventValueforAF.put(WHAnalyticConstant.WH_ACCOUNT_CREATION_CONTACT_INFO_PHONE_NUMBER, phone);

        AppsFlyerLib.getInstance().trackEvent(this.context, WHAnalyticConstant.WH_CREATE_ACCOUNT_ACCOUNT_INFO, eventValueforAF);
    }

    public void createAndUploadAccountCreationScanIdEvent(String firstName, String lastName, WHACAddress address, String dob) {
        String eventName = WHAnalyticConstant.WH_ACCOUNT_CREATION_SCAN_ID;

        // AF EVENT MUST USE OBJECT TYPE
        Map<String, Object> eventValueforAF = new HashMap<>();

        // AH WANTS USER INFO
        Map<String, String> newEventPropertyMap = new HashMap<>();
        newEventPropertyMap.put(WHAnalyticConstant.WH_ACCOUNT_CREATION_SCAN_ID_FIRST_NAME, firstName);
        newEventPropertyMap.put(WHAnalyticConstant.WH_ACCOUNT_CREATION_SCAN_ID_LAST_NAME, lastName);
        newEventPropertyMap.put(WHAnalyticConstant.WH_ACCOUNT_CREATION_SCAN_ID_DATE_OF_BIRTH, dob);

        // AF EVENT INFO
        eventValueforAF.put(WHAnalyticConstant.WH_ACCOUNT_CREATION_SCAN_ID_FIRST_NAME, firstName);
        eventValueforAF.put(WHAnalyticConstant.WH_ACCOUNT_CREATION_SCAN_ID_LAST_NAME, lastName);
        eventValueforAF.put(WHAnalyticConstant.WH_ACCOUNT_CREATION_SCAN_ID_DATE_OF_BIRTH, dob);

        // ADD ADDRESS TO AH AND AF
        if (address != null) {
            // Both services get the same text from WHACAddress.toString(), so its format decides
            // what is reported.
            String afAddressString = address.toString();
            newEventPropertyMap.put(WHAnalyticConstant.WH_ACCOUNT_CREATION_SCAN_ID_ADDRESS, afAddressString);
            eventValueforAF.put(WHAnalyticConstant.WH_ACCOUNT_CREATION_SCAN_ID_ADDRESS, afAddressString);
        }

        // LOG BOTH EVENTS
        Analytics.trackEvent(eventName, newEventPropertyMap);
        // App Center is called before AppsFlyer, with separate maps because the two services take
        // different value types.
        AppsFlyerLib.getInstance().trackEvent(this.context, WHAnalyticConstant.WH_CREATE_ACCOUNT_SCAN_ID, eventValueforAF);
    }

    /**
     * This and the following step events go to App Center only and carry no properties.
     */
    public void createAndUploadAccountCreationHeadToSportsBookEvent() {
        Analytics.trackEvent(WHAnalyticConstant.WH_ACCOUNT_CREATION_HEAD_TO_SPORTS_BOOK);
    }

    public void createAndUploadAccountCreationImHereEvent() {
        Analytics.trackEvent(WHAnalyticConstant.WH_ACCOUNT_CREATION_IM_HERE);
    }

    public void createAndUploadAccountCreationSelfieEvent() {
        Analytics.trackEvent(WHAnalyticConstant.WH_ACCOUNT_CREATION_SELFIE);
    }

    public void createAndUploadAccountCreationApprovedEvent() {
        Analytics.trackEvent(WHAnalyticConstant.WH_ACCOUNT_CREATION_APPROVED);
    }

    public void createAndUploadAccountCreationFinishedEvent() {
        Analytics.trackEvent(WHAnalyticConstant.WH_ACCOUNT_CREATION_FINISHED);
    }

    /**
     * Rejection has no AppsFlyer or Facebook counterpart in this class.
     */
    public void createAndUploadAccountCreationRejectedEvent() {
        Analytics.trackEvent(WHAnalyticConstant.WH_ACCOUNT_CREATION_REJECTED);
    }

}

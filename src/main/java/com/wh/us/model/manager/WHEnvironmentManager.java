/*
 * Holds app-wide configuration, device facts and a few user choices in one lazily created shared
 * instance. setConfig reads a JSON object of service base URLs and a feature-links array, and
 * sorts the links into an account list and a side-menu list. setProperties walks a key/value array
 * and overwrites the matching built-in defaults. The getters then build versioned endpoints by
 * appending or rewriting path segments through createUrlWithPath. Device facts come from Android's
 * package and telephony services, while the phone number and quick-bet choices persist through
 * WHDataStorageManager. setConfig must run before getSessionApiV2BaseUrl, getHeartBeatUrl and
 * addExtraAccountLinks, because the fields they read start out null.
 */
package com.wh.us.model.manager;

import android.Manifest;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.awi.cbscore.R;
import com.wh.us.model.object.WHExternalLink;
import com.wh.us.utils.WHUtility;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each field keeps its initializer until setConfig or setProperties overwrites it, and nothing
 * resets them, so a later setProperties call only changes the keys it carries.
 */
public class WHEnvironmentManager {
    public String TAG = "WHEnvironmentManager";
    /**
     * The one instance returned by shared(); every caller reads and writes the same fields through
     * it.
     */
    private static WHEnvironmentManager environmentManager;
    public static String URBAN_AIRSHIP_IN_PRODUCTION_KEY = "urban.airship.in.production";
    /**
     * Manifest meta-data key that getUserAgentHash looks up.
     */
    private static String USER_AGENT_HASH_KEY = "user.agent.hash";

    /**
     * Raw base URLs as given by setConfig or setProperties; most getters add a version path before
     * returning them.
     */
    private String registrationsBaseUrl = "";
    private String accountsApiBaseUrl = "";
    private String externalIpAddressUrl = "";
    private String locationsBaseUrl = "";
    private String productBaseUrl = "";
    private String betSlipBaseUrl = "";
    private String betsBaseUrl = "";
    private String linesUrl = "";
    private String ticketUrl = "";
    private String desc = "";
    private String mobileApiBaseUrl;
    private String bettingApiBaseUrl;
    /**
     * Filled by setConfig from the location key; getLocationsBaseUrl and getLocationsBasedUrl both
     * read this field.
     */
    private String locationsBasedUrl = "";
    private String positionUrl = "";
    /**
     * Set only through setPreLocateCacheKeyUrl; its last path segment is what
     * getPrelocatePositionId returns.
     */
    private String prelocateCacheKeyUrl;
    private String sessionApiBasedUrl;
    private String howItWorksUrl;
    private String applicationName = "";
    private String networkName;
    private String termsUrl = "";
    private String privacyPolicyUrl = "";
    private String messagesUrl = "";
    /**
     * Defaults from here on apply until setProperties supplies the matching key.
     */
    private boolean isAccountCreationPromoCodeDisplayed = false;
    private double minBetAmount = 2;
    private int maxLegNumber = 10;
    private int connectionTimeoutSeconds = 60;
    private int heartbeatTimer = 30;

    private String phoneNumber;
    /**
     * Both lists stay null until setConfig builds them, and each setConfig call replaces them with
     * new lists.
     */
    private List<WHExternalLink> accountLinks;
    private List<WHExternalLink> sideMenuLinks;
    private List<String> configUrls;
    /**
     * Runtime wager and display flags, changed only through their setters and never by
     * configuration.
     */
    private boolean isWagerAllowed;
    private boolean shouldDisplayWagerStatusMessage;
    private boolean isQuickBetEnable;
    private String legalLandingPageUrl = "";
    private String userAgentHash;

    private String featureHeaderImageUrl = "";
    private String featureHeaderTitleText = "";
    private String featureHeaderContentText = "";
    /**
     * Kept as text and parsed on every read by getBetPlacementTimeoutSeconds.
     */
    private String betPlacementTimeoutSeconds = "60";

    private String messagingHost = "";
    private String messagingPort = "";
    private String messagingPassword = "";
    private String messagingUserName = "";
    private String parlayCardMessage = "";
    private String liveChatUrl = "";
    /**
     * Flags in this block are stored as raw "Y"/"N" text; only some getters turn them into
     * booleans.
     */
    private String useBiometric = "N";
    private String useCoolingOff = "N";
    private int minCoolingOffDays = 3;
    private int maxCoolingOffDays = 30;
    private String passwordType = "alphanumeric";
    private int minPasswordCharacters = 4;
    private int maxPasswordCharacters = 8;
    private String useDepositLimits = "Y";
    private String useSpendingLimits = "Y";
    private String useTimeLimits = "Y";
    private String showIntoxicationDisclaimer = "N";
    private String intoxicationDisclaimerText = "";

    private String velveTecLicenseUrl = "";
    private int velveTecMaxRetries = 0;

    private String useTetheredRegistrations = "Y";
    private String registrationLocationID = "";
    private String useVelveTecInitiatedFlow = "N";
    private String communityID="";
    private String showRegistrationRewardsNumber="N";
    /**
     * Default 8; setConfig changes these to 11 and 13 when the isCZ resource is true, and
     * setProperties can change them again.
     */
    private int minRewardsLength = 8;
    private int maxRewardsLength = 8;

    private String communities = "";
    /**
     * Starts true, while isWagerAllowed, a primitive with no initializer, starts false.
     */
    private boolean isWagerAllowedFromHeartBeat = true;
    private String responsibleGamblingMessage = "";
    /**
     * Cache only: getDefaultQuickBetAmount overwrites it from storage on every call.
     */
    private double defaultQuickBetAmount = 2;
    private boolean loginIsTwoFacter = false;
    private boolean loginNotification = false;
    private int environmentIndex;
    private int timeLimitAtLogin = 0;
    private int registrationImageWidth = 400;
    private String appsFlyerIdKey = "";
    /**
     * 259200 is 3 * 24 * 60 * 60 and 604800 is 7 * 24 * 60 * 60, the same products that
     * setProperties passes as fallbacks.
     */
    private int accountCreationMaxApprovalWaitTime = 259200;
    private int accountCreationDataMaxAge = 604800;
    private double inactivityTimeOutInMinutes = 15;

    /**
     * Private, so the only way to get an instance is shared().
     */
    private WHEnvironmentManager() {
    }

    /**
     * The first call creates the instance, and every later call returns that same object.
     */
    public static WHEnvironmentManager shared() {
        if (environmentManager == null) {
            environmentManager = new WHEnvironmentManager();
        }
        return environmentManager;
    }

    /**
     * Reads the service base URLs and the feature-link array from one JSON object, then rebuilds
     * the account and side-menu link lists.
     */
    public void setConfig(Context context, JSONObject jsonObject) throws JSONException {
        // JSON key names come from string resources, so renaming a key in the payload means
        // changing the resource, not this code.
        String jsonLinksAccountsKey = context.getString(R.string.json_links_accounts_key);
        String jsonLinksAuthenticationKey = context.getString(R.string.json_links_authentication_key);
        String jsonLinksBetKey = context.getString(R.string.json_links_bet_key);
        String jsonLinksBetSlipKey = context.getString(R.string.json_links_betslip_key);
        String jsonLinksLocationKey = context.getString(R.string.json_links_location_key);
        String jsonLinksPositionKey = context.getString(R.string.json_links_position_key);
        String jsonLinksProductKey = context.getString(R.string.json_links_product_key);
        String jsonLinksRegistrations = context.getString(R.string.json_links_registrations_key);
        String jsonLinksMessages = context.getString(R.string.json_links_messages_key);
        String jsonLinksFeatured = context.getString(R.string.json_links_feature_links_key);

        // getString throws JSONException when a key is absent, so every one of these keys and the
        // feature array is required; fields assigned before a missing key keep their new values.
        accountsApiBaseUrl = jsonObject.getString(jsonLinksAccountsKey);
        sessionApiBasedUrl = jsonObject.getString(jsonLinksAuthenticationKey);
        betsBaseUrl = jsonObject.getString(jsonLinksBetKey);
        betSlipBaseUrl = jsonObject.getString(jsonLinksBetSlipKey);
        locationsBasedUrl = jsonObject.getString(jsonLinksLocationKey);
        positionUrl = jsonObject.getString(jsonLinksPositionKey);
        productBaseUrl = jsonObject.getString(jsonLinksProductKey);
        registrationsBaseUrl = jsonObject.getString(jsonLinksRegistrations);
        messagesUrl = jsonObject.getString(jsonLinksMessages);
        JSONArray jsonArray = jsonObject.getJSONArray(jsonLinksFeatured);

        String jsonLinkTitle = context.getString(R.string.json_feature_links_title_key);
        String jsonLinkUrl = context.getString(R.string.json_feature_links_url_key);
        String jsonLinkProfileKey = context.getString(R.string.json_feature_links_profile_key);
        String jsonLinkPost = context.getString(R.string.json_feature_links_method_key);
        String jsonPostString = context.getString(R.string.html_post);

        // New lists on each call, so links that addExtraAccountLinks added earlier are dropped and
        // have to be added again.
        accountLinks = new ArrayList<>();
        sideMenuLinks = new ArrayList<>();
        int size = jsonArray.length();

        for (int i = 0; i < size; i++) {
            JSONObject featureObject = jsonArray.getJSONObject(i);
            String title = featureObject.getString(jsonLinkTitle);
            String urlString = featureObject.getString(jsonLinkUrl);
            String postString = featureObject.getString(jsonLinkPost);
            // org.json getBoolean accepts a boolean or the text "true"/"false" and throws
            // JSONException for anything else.
            boolean isAccountOption = featureObject.getBoolean(jsonLinkProfileKey);

            // The method text is compared with the html_post resource, ignoring case; any other
            // value makes the link a non-POST link.
            boolean shouldPost = postString.equalsIgnoreCase(jsonPostString);

            WHExternalLink link = new WHExternalLink();
            link.setTitle(title);
            link.setUrl(urlString);
            link.setShouldPost(shouldPost);
            // Only a link whose title is literally "Self Exclusion", case ignored, is marked to
            // open in the browser; other links are left at WHExternalLink's default.
            if (title.equalsIgnoreCase("Self Exclusion")) {
                link.setShouldOpenInBrowser(true);
            }

            // The profile flag picks the list: true goes to the account links, false to the side
            // menu.
            if (isAccountOption) {
                accountLinks.add(link);
            } else {
                sideMenuLinks.add(link);
            }
        }

        // Sets the rewards-number limits to 11 and 13 for this build flavour; if setProperties
        // runs afterwards with the rewards-length keys, its values replace these.
        if (context.getResources().getBoolean(R.bool.isCZ)){
            minRewardsLength = 11;
            maxRewardsLength = 13;
        }
    }

    /**
     * Applies a JSON array of key/value objects to the matching fields; keys it does not recognize
     * are ignored and fields with no entry keep their current value.
     */
    public void setProperties(Context context, JSONArray jsonArray) throws JSONException {
        // Like setConfig, both the property keys and the key/value field names come from string
        // resources.
        String jsonKeyKey = context.getString(R.string.json_property_key_key);
        String jsonPropertyValue = context.getString(R.string.json_property_value_key);
        String jsonPropertyYes = context.getString(R.string.json_property_yes_key);
        String jsonPropertyExternalIpAddressUrl = context.getString(R.string.json_property_external_ip_address_url_key);
        String jsonPropertyMobileApiUrl = context.getString(R.string.json_property_mobile_api_url_key);
        String jsonPropertyBettingApiUrl = context.getString(R.string.json_property_betting_api_url_key);
        String jsonPropertyLines = context.getString(R.string.json_property_lines_key);
        String jsonPropertyDesc = context.getString(R.string.json_property_ticket_key);
        String jsonPropertyTerms = context.getString(R.string.json_property_terms_key);
        String jsonPropertyPrivacy = context.getString(R.string.json_property_privacy_key);
        String jsonPropertyUsePromoCode = context.getString(R.string.json_property_use_promo_code_key);
        String jsonPropertyAccountCreationDataMaxAge = context.getString(R.string.json_property_account_creation_data_max_age_key);
        String jsonPropertyAccountCreationMaxApprovalWaitTime = context.getString(R.string.json_property_account_creation_max_approval_wait_time_key);
        String jsonPropertyLegalLandingUrl = context.getString(R.string.json_property_legal_landing_page_url_key);
        String jsonPropertyResponsibleGamblingMessage = context.getString(R.string.json_property_responsible_gambling_text_key);
        String jsonPropertyHowItWorksUrl = context.getString(R.string.json_property_how_it_works_key);
        String jsonInactivityTimeOutInMinutes = context.getString(R.string.json_property_inactivity_time_out_in_minutes_key);
        String jsonFeatureHeaderImageUrl = context.getString(R.string.json_property_feature_header_image_url_key);
        String jsonFeatureHeaderTitleText = context.getString(R.string.json_property_feature_header_title_text_key);
        String jsonFeatureHeaderContentText = context.getString(R.string.json_property_feature_header_content_text_key);
        String jsonPropertyMinBetAmount = context.getString(R.string.json_property_min_bet_amount_key);
        String jsonPropertyBetPlacementTimeoutSeconds = context.getString(R.string.json_property_bet_placement_timeout_seconds_key);
        String jsonPropertyMessagingHost = context.getString(R.string.json_property_messaging_host_key);
        String jsonPropertyMessagingPort = context.getString(R.string.json_property_messaging_port_key);
        String jsonPropertyMessagingUserName = context.getString(R.string.json_property_messaging_user_name_key);
        String jsonPropertyMessagingPassword = context.getString(R.string.json_property_messaging_password_key);
        String jsonPropertyParlayCardMessage = context.getString(R.string.json_property_parlay_card_message_key);
        String jsonPropertyConnectionTimeoutSeconds = context.getString(R.string.json_property_connection_timeout_seconds_key);
        String jsonPropertyMaxLegNumber = context.getString(R.string.json_property_max_leg_number_key);
        String jsonPropertyLiveChatUrl = context.getString(R.string.json_property_live_chat_url_key);
        String jsonPropertyConnectionTimeout = context.getString(R.string.json_property_connection_timeout);
        String jsonPropertyUseBiometric = context.getString(R.string.json_property_use_biometric);
        String jsonPropertyIsCoolingOffAllowed = context.getString(R.string.json_is_cooling_off_allowed_key);
        String jsonPropertyCoolingOffMin = context.getString(R.string.json_cooling_off_min_key);
        String jsonPropertyCoolingOffMax = context.getString(R.string.json_cooling_off_max_key);
        String jsonPropertyHeartbeatTimer = context.getString(R.string.json_heartbeat_timer_key);
        String jsonPropertyPasswordType = context.getString(R.string.json_password_type_key);
        String jsonPropertyMinPasswordCharacters = context.getString(R.string.json_min_password_characters_key);
        String jsonPropertyMaxPasswordCharacters = context.getString(R.string.json_max_password_characters_key);
        String jsonPropertyUseSpendingLimits = context.getString(R.string.json_use_spending_limits_key);
        String jsonPropertyUseDepositLimits = context.getString(R.string.json_use_deposit_limits_key);
        String jsonPropertyUseTimeLimits = context.getString(R.string.json_use_time_limits_key);
        String jsonPropertyShowIntoxicationDisclaimer = context.getString(R.string.json_show_intoxication_disclaimer_key);
        String jsonPropertyIntoxicationDisclaimerText = context.getString(R.string.json_intoxication_disclaimer_text_key);
        String jsonPropertyUseTetheredRegistrations = context.getString(R.string.json_use_tethered_registrations_key);
        String jsonPropertyRegistrationLocationID = context.getString(R.string.json_registration_location_id_key);
        String jsonPropertyUseVelveTecInitiatedFlow = context.getString(R.string.json_use_geo_comply_initiated_flow_key);
        String jsonPropertyVelveTecLicenseUrl = context.getString(R.string.json_geo_comply_license_url_key);
        String jsonPropertyRegistrationImageWidth = context.getString(R.string.json_registration_image_width);
        String jsonPropertyCommunityID = context.getString(R.string.json_community_id);
        String jsonPropertyShowRegistrationRewardsNumber = context.getString(R.string.json_show_registration_rewards_number);
        String jsonPropertyMinRewardsLength = context.getString(R.string.json_min_rewards_length);
        String jsonPropertyMaxRewardsLength = context.getString(R.string.json_max_rewards_length);
        String jsonPropertyCommunities = context.getString(R.string.json_property_communities_key);
        String jsonPropertyAppsFlyerId = context.getString(R.string.json_property_appsflyerid_key);

        int size = jsonArray.length();

        for (int i = 0; i < size; i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);

            // Entries without both a key and a value are skipped silently rather than failing the
            // whole array.
            if (!jsonObject.has(jsonKeyKey) || !jsonObject.has(jsonPropertyValue)) {
                continue;
            }

            String key = jsonObject.getString(jsonKeyKey);
            String value = jsonObject.getString(jsonPropertyValue);

            // Keys match without regard to case, and the first matching branch wins; if the same
            // key appears twice, the later entry overwrites the earlier one.
            if (key.equalsIgnoreCase(jsonPropertyExternalIpAddressUrl)) {
                externalIpAddressUrl = value;
            } else if (key.equalsIgnoreCase(jsonPropertyMobileApiUrl)) {
                mobileApiBaseUrl = value;
            } else if (key.equalsIgnoreCase(jsonPropertyBettingApiUrl)) {
                bettingApiBaseUrl = value;
            } else if (key.equalsIgnoreCase(jsonPropertyLines)) {
                linesUrl = value;
            } else if (key.equalsIgnoreCase(jsonPropertyDesc)) {
                ticketUrl = value;
            } else if (key.equalsIgnoreCase(jsonPropertyTerms)) {
                termsUrl = value;
            } else if (key.equalsIgnoreCase(jsonPropertyPrivacy)) {
                privacyPolicyUrl = value;
            } else if (key.equalsIgnoreCase(jsonPropertyUsePromoCode)) {
                // True only when the value equals the "yes" resource, case ignored; any other
                // value turns the promo code off.
                isAccountCreationPromoCodeDisplayed = value.equalsIgnoreCase(jsonPropertyYes);
            } else if (key.equalsIgnoreCase(jsonPropertyAccountCreationDataMaxAge)) {
                // The fallback 7 * 24 * 60 * 60 = 604800 equals the field's initializer.
                accountCreationDataMaxAge = WHUtility.parseInteger(value, 7 * 24 * 60 * 60);
            } else if (key.equalsIgnoreCase(jsonPropertyAccountCreationMaxApprovalWaitTime)) {
                // The fallback 3 * 24 * 60 * 60 = 259200 equals the field's initializer.
                accountCreationMaxApprovalWaitTime = WHUtility.parseInteger(value, 3 * 24 * 60 * 60);
            } else if (key.equalsIgnoreCase(jsonPropertyLegalLandingUrl)) {
                legalLandingPageUrl = value;
            } else if (key.equalsIgnoreCase(jsonPropertyResponsibleGamblingMessage)) {
                responsibleGamblingMessage = value;
            } else if (key.equalsIgnoreCase(jsonPropertyHowItWorksUrl)) {
                howItWorksUrl = value;
            } else if (key.equalsIgnoreCase(jsonInactivityTimeOutInMinutes)) {
                // The fallback 15 matches the initializer.
                inactivityTimeOutInMinutes = WHUtility.parseDouble(value, 15);
            } else if (key.equalsIgnoreCase(jsonFeatureHeaderImageUrl)) {
                featureHeaderImageUrl = value;
            } else if (key.equalsIgnoreCase(jsonFeatureHeaderTitleText)) {
                featureHeaderTitleText = value;
            } else if (key.equalsIgnoreCase(jsonFeatureHeaderContentText)) {
                featureHeaderContentText = value;
            } else if (key.equalsIgnoreCase(jsonPropertyMinBetAmount)) {
                // The fallback here is 0, not the initializer 2.
                minBetAmount = WHUtility.parseDouble(value, 0);
            }
            else if (key.equalsIgnoreCase(jsonPropertyBetPlacementTimeoutSeconds)) {
                // Stored unparsed; getBetPlacementTimeoutSeconds turns it into whole seconds when
                // it is read.
                betPlacementTimeoutSeconds = value;
            } else if (key.equalsIgnoreCase(jsonPropertyMessagingHost)) {
                messagingHost = value;
            } else if (key.equalsIgnoreCase(jsonPropertyMessagingPort)) {
                messagingPort = value;
            } else if (key.equalsIgnoreCase(jsonPropertyMessagingUserName)) {
                messagingUserName = value;
            } else if (key.equalsIgnoreCase(jsonPropertyMessagingPassword)) {
                messagingPassword = value;
            } else if (key.equalsIgnoreCase(jsonPropertyParlayCardMessage)) {
                parlayCardMessage = value;
            } else if (key.equalsIgnoreCase(jsonPropertyConnectionTimeoutSeconds)) {
                // Integer.parseInt has no fallback: a value such as "30.5" or "" throws
                // NumberFormatException, which leaves setProperties and skips the entries after
                // it.
                connectionTimeoutSeconds = Integer.parseInt(value);
            } else if (key.equalsIgnoreCase(jsonPropertyMaxLegNumber)) {
                // The fallback 10 equals the initializer.
                maxLegNumber = WHUtility.parseInteger(value, 10);
            } else if (key.equalsIgnoreCase(jsonPropertyLiveChatUrl)) {
                liveChatUrl = value;
            } else if (key.equalsIgnoreCase(jsonPropertyUseBiometric)) {
                useBiometric = value;
            } else if (key.equalsIgnoreCase(jsonPropertyIsCoolingOffAllowed)) {
                useCoolingOff = value;
            } else if (key.equalsIgnoreCase(jsonPropertyHeartbeatTimer)) {
                // The current field value is passed as the fallback; the cooling-off and
                // password-length branches below do the same.
                heartbeatTimer = WHUtility.parseInteger(value, heartbeatTimer);
            } else if (key.equalsIgnoreCase(jsonPropertyCoolingOffMin)) {
                minCoolingOffDays = WHUtility.parseInteger(value, minCoolingOffDays);
            } else if (key.equalsIgnoreCase(jsonPropertyCoolingOffMax)) {
                maxCoolingOffDays = WHUtility.parseInteger(value, maxCoolingOffDays);
            } else if (key.equalsIgnoreCase(jsonPropertyPasswordType)) {
                passwordType = value;
            } else if (key.equalsIgnoreCase(jsonPropertyMinPasswordCharacters)) {
                minPasswordCharacters = WHUtility.parseInteger(value, minPasswordCharacters);
            } else if (key.equalsIgnoreCase(jsonPropertyMaxPasswordCharacters)) {
                maxPasswordCharacters = WHUtility.parseInteger(value, maxPasswordCharacters);
            } else if (key.equalsIgnoreCase(jsonPropertyUseDepositLimits)) {
                useDepositLimits = value;
            } else if (key.equalsIgnoreCase(jsonPropertyUseSpendingLimits)) {
                useSpendingLimits = value;
            } else if (key.equalsIgnoreCase(jsonPropertyUseTimeLimits)) {
                useTimeLimits = value;
            } else if (key.equalsIgnoreCase(jsonPropertyShowIntoxicationDisclaimer)) {
                showIntoxicationDisclaimer = value;
            } else if (key.equalsIgnoreCase(jsonPropertyIntoxicationDisclaimerText)) {
                intoxicationDisclaimerText = value;
            } else if (key.equalsIgnoreCase(jsonPropertyUseTetheredRegistrations)) {
                useTetheredRegistrations = value;
            } else if (key.equalsIgnoreCase(jsonPropertyRegistrationLocationID)) {
                registrationLocationID = value;
            } else if (key.equalsIgnoreCase(jsonPropertyUseVelveTecInitiatedFlow)) {
                useVelveTecInitiatedFlow = value;
            } else if (key.equalsIgnoreCase(jsonPropertyVelveTecLicenseUrl)) {
                velveTecLicenseUrl = value;
            } else if (key.equalsIgnoreCase(jsonPropertyRegistrationImageWidth)) {
                // The fallback 400 equals the initializer.
                registrationImageWidth = WHUtility.parseInteger(value, 400);
            } else if (key.equalsIgnoreCase(jsonPropertyCommunityID)) {
                communityID = value;
            } else if (key.equalsIgnoreCase(jsonPropertyShowRegistrationRewardsNumber)) {
                showRegistrationRewardsNumber = value;
            } else if (key.equalsIgnoreCase(jsonPropertyMinRewardsLength)) {
                // The fallback 20 differs from the initializer 8; the max-length branch uses 20 as
                // well.
                minRewardsLength = WHUtility.parseInteger(value, 20);
            } else if (key.equalsIgnoreCase(jsonPropertyMaxRewardsLength)) {
                maxRewardsLength = WHUtility.parseInteger(value, 20);
            } else if (key.equalsIgnoreCase(jsonPropertyCommunities)) {
                communities = value;
            } else if (key.equalsIgnoreCase(jsonPropertyAppsFlyerId)) {
                appsFlyerIdKey = value;
            }
        }
    }

    /**
     * Returns the live list itself, null before setConfig; additions from addExtraAccountLinks
     * show up in it.
     */
    public List<WHExternalLink> getAccountLinks() {
        return accountLinks;
    }

    public List<WHExternalLink> getSideMenuLinks() {
        return sideMenuLinks;
    }

    public String getLinesUrl() {
        return linesUrl;
    }

    public String getTicketUrl() {
        return ticketUrl;
    }

    public String getDesc() {
        return desc;
    }

    public String getLocationsBasedUrl() { return locationsBasedUrl; }

    public String getApplicationName() { return applicationName; }

    public String getTermsUrl() {
        return termsUrl;
    }

    public String getPrivacyPolicyUrl() {
        return privacyPolicyUrl;
    }

    public String getLegalLandingPageUrl() {
        return legalLandingPageUrl;
    }

    public boolean isAccountCreationPromoCodeDisplayed() {
        return isAccountCreationPromoCodeDisplayed;
    }

    public int getAccountCreationMaxApprovalWaitTime() {
        return accountCreationMaxApprovalWaitTime;
    }

    public int getAccountCreationDataMaxAge() {
        return accountCreationDataMaxAge;
    }

    /**
     * For example, a base of "svc/messages" gives "svc/messages/api/v1/", while a base that
     * already contains "/api/v1/" is returned unchanged.
     */
    public String getMessagesUrl() {
        return createUrlWithPath(messagesUrl, "/api/v1/");
    }

    /**
     * Returns null for a null context and "" without the READ_PHONE_STATE permission; otherwise it
     * returns the device's line number, or the stored number when the device reports none, and
     * caches the result.
     */
    public String getPhoneNumber(Context context) {

        if (context == null) {
            return null;
        }
        // Returns "" here without touching the cached field or storage.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return "";
        }

        TelephonyManager phoneMgr  = (TelephonyManager)context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        String deviceNumber = phoneMgr.getLine1Number();

        if (deviceNumber != null && !deviceNumber.isEmpty()){
            phoneNumber = deviceNumber;
        }
        else{
            // Falls back to the number saved by an earlier setPhoneNumber call.
            phoneNumber = WHDataStorageManager.shareManager(context).getPhoneNumber();
        }

        // Guarantees a non-null result once the permission is granted.
        if (phoneNumber == null) {
            phoneNumber = "";
        }

        return phoneNumber;
    }

    /**
     * Writes through to storage, so getPhoneNumber can return this number when the device reports
     * no line number.
     */
    public void setPhoneNumber(Context context, String phoneNumber) {
        this.phoneNumber = phoneNumber;
        WHDataStorageManager.shareManager(context).setPhoneNumber(phoneNumber);
    }

    public String getDeviceId(Context context) { return WHUtility.getDeviceId(context); }

    /**
     * Returns the manifest versionName, or null when the package lookup throws
     * NameNotFoundException.
     */
    public String getAppVersion(Context context) {

        String versionName = null;

        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Can't get package info or version name");
        }

        return versionName;
    }

    /**
     * Lazily reads the hash from manifest meta-data and caches it; while the cached value counts
     * as empty to WHUtility.isEmpty, each call reads it again.
     */
    public String getUserAgentHash(Context context) {
        if (WHUtility.isEmpty(userAgentHash)) {
            userAgentHash = getMetaDataValue(context, USER_AGENT_HASH_KEY);
        }

        return userAgentHash;
    }

    /**
     * Returns "" when there is no meta-data bundle, when the key is absent, or when the value is
     * not a string, since Bundle.getString returns the default in those cases.
     */
    public String getMetaDataValue(Context context, String key) {

        String value = "";

        Bundle metaDataBundle = getMetaDataBundle(context);
        if (metaDataBundle == null) {
            return value;
        }

        value = metaDataBundle.getString(key, "");
        return value;
    }

    /**
     * Returns a boxed Boolean that is never null here: false when there is no bundle or the key is
     * missing.
     */
    public Boolean getBooleanMetaDataValue(Context context, String key) {
        Boolean value = false;

        Bundle metaDataBundle = getMetaDataBundle(context);
        if (metaDataBundle == null) {
            return value;
        }

        value = metaDataBundle.getBoolean(key, false);
        return value;
    }

    /**
     * Returns null on lookup failure, and ApplicationInfo.metaData is also null when the manifest
     * declares no meta-data, so both callers check for null.
     */
    private Bundle getMetaDataBundle(Context context) {

        Bundle bundle = null;

        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            bundle = appInfo.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Can't get package info or meta data");
        }

        return bundle;
    }

    public String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Resets the cached name to "" on every call, so a null operator name gives "" instead of an
     * older value.
     */
    public String getNetworkName(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        networkName = "";
        if (manager.getNetworkOperatorName() != null) {
            networkName = manager.getNetworkOperatorName();
        }
        return networkName;
    }

    /**
     * Drops the text after the last period, for example "2.3.1" gives "2.3"; "5" (no period) and
     * ".5" (period at index 0) are returned as they are.
     */
    public String getAppVersionWithoutBuildNumber(Context context) {
        String version = getAppVersion(context);
        int indexLastPeriod = version.lastIndexOf('.');
        if (indexLastPeriod <= 0) {
            return version;
        } else {
            return version.substring(0, indexLastPeriod);
        }
    }

    /**
     * Null until setProperties supplies the mobile API key.
     */
    public String getMobileApiBaseUrl() {
        return mobileApiBaseUrl;
    }

    public boolean isWagerAllowed() {
        return isWagerAllowed;
    }

    public boolean isWagerAllowedFromHeartBeat() {
        return isWagerAllowedFromHeartBeat;
    }

    public void setIsWagerAllowed(boolean isWagerAllowed) {
        this.isWagerAllowed = isWagerAllowed;
    }

    public void setIsWagerAllowedFromHeartbeat(boolean isWagerAllowedFromHeartBeat) {
        this.isWagerAllowedFromHeartBeat = isWagerAllowedFromHeartBeat;
    }

    public boolean isShouldDisplayWagerStatusMessage() {
        return shouldDisplayWagerStatusMessage;
    }

    public void setShouldDisplayWagerStatusMessage(boolean shouldDisplayWagerStatusMessage) {
        this.shouldDisplayWagerStatusMessage = shouldDisplayWagerStatusMessage;
    }

    /**
     * For example, "svc/reg" gives "svc/reg/v1/", while "svc/reg/v1/x" already contains "/v1/" and
     * is returned unchanged.
     */
    public String getRegistrationsBaseUrl() {
        return createUrlWithPath(registrationsBaseUrl, "/v1/");
    }

    /**
     * Lowercases the whole URL and rewrites every "/v1/" to "/api/v2/": "Svc/Reg/v1/" becomes
     * "svc/reg/api/v2/", which already holds "/v2/"; a base without "/v1/", such as "svc/reg",
     * becomes "svc/reg/v2/".
     */
    public String getRegistrationsV2BaseUrl() {
        String ret = registrationsBaseUrl.toLowerCase().replace("/v1/", "/api/v2/");
        return createUrlWithPath(ret, "/v2/");
    }

    public String getAccountsApiBaseUrl() {
        return createUrlWithPath(accountsApiBaseUrl, "/v1/");
    }

    /**
     * replace swaps every bare "v1", slashes or not, so "svc/accounts/v1/" becomes
     * "svc/accounts/api/v2/"; a base with no "v1" gets "/api/v2/" appended.
     */
    public String getAccountsV2BaseUrl() {
        return createUrlWithPath(accountsApiBaseUrl.replace("v1", "api/v2"), "/api/v2/");
    }

    /**
     * Builds on the v1 accounts URL, then removes every "/v1/" and swaps every "accounts",
     * case-sensitively: "svc/accounts" to "svc/accounts/v1/" to "svc/accounts" to "svc/payments".
     */
    public String getPaymentsBaseUrl() {
        return (getAccountsApiBaseUrl().replace("/v1/", "").replace("accounts", "payments"));
    }

    public String getLocationsBaseUrl() {
        return createUrlWithPath(locationsBasedUrl, "/v1/");
    }

    public String getProductBaseUrl() {
        return createUrlWithPath(productBaseUrl, "/api/v2/");
    }

    public String getBetSlipBaseUrl() {
        return createUrlWithPath(betSlipBaseUrl, "/api/v1/");
    }

    public String getExternalIpAddressUrl() {
        return externalIpAddressUrl;
    }

    /**
     * Returns the URL exactly as set, possibly null.
     */
    public String getPreLocateCacheKeyUrl() {
        return prelocateCacheKeyUrl;
    }

    /**
     * Takes the last path segment, for example "svc/cache/abc" gives "abc"; String.split drops
     * trailing empty strings, so "svc/cache/abc/" also gives "abc", and a null URL gives "".
     */
    public String getPrelocatePositionId() {
        String cacheKey = "";

        if (prelocateCacheKeyUrl != null) {
            String parts[] = prelocateCacheKeyUrl.split("/");
            cacheKey = parts[parts.length -1];
        }

        return cacheKey;
    }

    public void setPreLocateCacheKeyUrl(String url) {
        prelocateCacheKeyUrl = url;
    }

    /**
     * Same append rule as the other getters: "/api/v1/" is added unless the base already contains
     * it.
     */
    public String getPositionUrl() {
        return createUrlWithPath(positionUrl, "/api/v1/");
    }

    /**
     * Raw value from setConfig, null until then.
     */
    public String getSessionApiBasedUrl() {
        return sessionApiBasedUrl;
    }

    /**
     * Lowercases the whole URL and then rewrites every "v1/" to "v2/": "Svc/Auth/v1/" becomes
     * "svc/auth/v2/".
     */
    public String getSessionApiV2BaseUrl() {
        return sessionApiBasedUrl.toLowerCase().replace("v1/", "v2/");
    }

    /**
     * Produces the same string as getSessionApiV2BaseUrl.
     */
    public String getHeartBeatUrl() {
        return sessionApiBasedUrl.toLowerCase().replace("v1/", "v2/");
    }

    public String getResponsibleGamblingMessage() {
        return responsibleGamblingMessage;
    }

    public String getHowItWorksUrl() {
        return howItWorksUrl;
    }

    public double getInactivityTimeOutInMinutes() {
        return inactivityTimeOutInMinutes;
    }

    public String getFeatureHeaderImageUrl() {
        return featureHeaderImageUrl;
    }

    public String getFeatureHeaderTitleText() {
        return featureHeaderTitleText;
    }

    public String getFeatureHeaderContentText() {
        return featureHeaderContentText;
    }

    /**
     * For example, "svc/bets" becomes "svc/bets/api/v1/".
     */
    public String getBetsBaseUrl() {
        return createUrlWithPath(betsBaseUrl, "/api/v1/");
    }

    public double getMinBetAmount() {
        return minBetAmount;
    }

    /**
     * Whole seconds: the cast truncates, so "45.7" gives 45. An unparsable value gives the
     * default, 60.
     */
    public long getBetPlacementTimeoutSeconds() {

        long defaultValue = 60;
        double seconds = WHUtility.parseDouble(betPlacementTimeoutSeconds, defaultValue);
        long timeout = (long)seconds;

        return timeout;
    }

    /**
     * Text form of the integer, for example 60 gives "60"; getConnectionTimeoutSecondsInt returns
     * the number itself.
     */
    public String getConnectionTimeoutSeconds() {
        return "" + connectionTimeoutSeconds;
    }

    public int getConnectionTimeoutSecondsInt()
    {
        return this.connectionTimeoutSeconds;
    }

    public String getMessagingHost() {
        return messagingHost;
    }

    public String getMessagingPassword() {
        return messagingPassword;
    }

    public String getMessagingUserName() {
        return messagingUserName;
    }

    public String getMessagingPort() {
        return messagingPort;
    }

    public String getParlayCardMessage() {
        return parlayCardMessage;
    }

    public String getUseBiometric() {
        return useBiometric;
    }

    /**
     * True only for "Y", case ignored; the default "N" and any other value give false.
     */
    public boolean getUseCoolingOff() {
        return useCoolingOff.equalsIgnoreCase("Y");
    }

    public int getHeartbeatTimer() {
        return heartbeatTimer;
    }

    /**
     * Re-reads storage on every call: null or "" gives 2, and anything else goes through
     * Double.valueOf, which throws NumberFormatException for text that is not a number.
     */
    public double getDefaultQuickBetAmount(Context context) {
        String amountString = WHDataStorageManager.shareManager(context).getDefaultQuickBetAmountString();
        if (amountString == null || amountString.isEmpty()) {
            defaultQuickBetAmount = 2;
        } else {
            defaultQuickBetAmount = Double.valueOf(amountString);
        }
        return defaultQuickBetAmount;
    }

    public String getDefaultQuickBetAmountDisplay(Context context) {
        // The double is turned back into text before formatting, so a stored "5" arrives at the
        // formatter as "5.0".
        return WHUtility.getPrettyDollarAmount(String.valueOf(this.getDefaultQuickBetAmount(context)));
    }

    /**
     * Stores String.valueOf of the amount, for example 2.5 becomes "2.5", which Double.valueOf in
     * getDefaultQuickBetAmount reads back as 2.5.
     */
    public void setDefaultQuickBetAmount(Context context, double amount) {
        defaultQuickBetAmount = amount;
        String amountString = String.valueOf(defaultQuickBetAmount);
        WHDataStorageManager.shareManager(context).setDefaultQuickBetAmountString(amountString);
    }

    /**
     * Storage is the source of truth; the field only mirrors the last value read.
     */
    public boolean isQuickBetEnable(Context context){
        isQuickBetEnable = WHDataStorageManager.shareManager(context).isQuickBetEnabled();
        return isQuickBetEnable;
    }

    public void setIsQuickBetEnable(Context context, boolean isQuickBetEnable) {
        this.isQuickBetEnable = isQuickBetEnable;
        WHDataStorageManager.shareManager(context).setIsQuickBetEnabled(isQuickBetEnable);
    }

    public int getMaxLegNumber()
    {
        return maxLegNumber;
    }

    public String getLiveChatUrl() {
        return liveChatUrl;
    }

    /**
     * Appends reset-password and self-limits, then prepends open-ticket and account-history, so
     * the list ends up as account history, open tickets, the configured links, reset password,
     * self limits; each step checks titles first, so repeated calls add no duplicates.
     */
    public void addExtraAccountLinks(Context context)
    {
        addResetPinToMenuIfNeeded(context);
        addSelfLimitsToAccountLinksIfNeeded(context);
        addAccountHistoriesToAccountLinksIfNeeded(context);
    }

    /**
     * The title check comes before the feature check, so an existing reset entry stays even when
     * the feature is off.
     */
    private void addResetPinToMenuIfNeeded(Context context)
    {
        String resetPasswordTitle = context.getString(R.string.reset_password);

        for (WHExternalLink link : accountLinks) {
            if (link.getTitle().equalsIgnoreCase(resetPasswordTitle)) {
                return;
            }
        }

        if (WHFeatureManager.shared().isResetPinAllowed() == false)
            return;

        // Built-in entries carry a feature string equal to their localized title and have no URL.
        WHExternalLink link = new WHExternalLink();
        link.setTitle(resetPasswordTitle);
        link.setFeatureString(resetPasswordTitle);
        accountLinks.add(link);
    }

    /**
     * Same pattern as the reset entry, gated by the self-limits feature flag.
     */
    private void addSelfLimitsToAccountLinksIfNeeded(Context context)
    {
        String selfLimitsTitle = context.getString(R.string.self_limits);

        for (WHExternalLink link : accountLinks) {
            if (link.getTitle().equalsIgnoreCase(selfLimitsTitle)) {
                return;
            }
        }

        if (WHFeatureManager.shared().isSelfLimitsAllowed() == false)
            return;

        WHExternalLink link = new WHExternalLink();
        link.setTitle(selfLimitsTitle);
        link.setFeatureString(selfLimitsTitle);
        accountLinks.add(link);
    }

    /**
     * One pass over the list records whether either title is already present, and each missing
     * entry whose feature is allowed is then inserted at the front.
     */
    private void addAccountHistoriesToAccountLinksIfNeeded(Context context)
    {
        String accountHistoryTitle = context.getString(R.string.account_history);
        String openTicketTitle = context.getString(R.string.open_ticket);
        boolean isAccountHistory = false;
        boolean isOpenTicket = false;

        for (WHExternalLink link : accountLinks) {
            if (link.getTitle().equalsIgnoreCase(accountHistoryTitle)) {
                isAccountHistory = true;
                // Moves on to the next link; the open-ticket comparison is not needed for this
                // one.
                continue;
            }
            if (link.getTitle().equalsIgnoreCase(openTicketTitle)) {
                isOpenTicket = true;
            }
        }

        if (WHFeatureManager.shared().isOpenTicketsAllowed() && !isOpenTicket) {
            WHExternalLink link = new WHExternalLink();
            link.setTitle(openTicketTitle);
            link.setFeatureString(openTicketTitle);
            // Inserted at index 0 before the history entry, so the history entry then pushes it to
            // second place.
            accountLinks.add(0, link);
        }

        if (WHFeatureManager.shared().isAccountHistoryAllowed() && !isAccountHistory) {
            WHExternalLink link = new WHExternalLink();
            link.setTitle(accountHistoryTitle);
            link.setFeatureString(accountHistoryTitle);
            accountLinks.add(0, link);
        }
    }

    /**
     * Held only in memory; it is not loaded from config or storage.
     */
    public boolean getLoginTwoFactor() {
        return loginIsTwoFacter;
    }

    public void setLoginTwoFactor(boolean isTwoFactor) {
        loginIsTwoFacter = isTwoFactor;
    }

    public boolean getLoginNotifications() {
        return loginNotification;
    }

    public void setLoginNotifications(boolean notification) {
        loginNotification = notification;
    }

    public int getMinCoolingOffDays() {
        return minCoolingOffDays;
    }

    public int getMaxCoolingOffDays() {
        return maxCoolingOffDays;
    }

    public int getMinPasswordCharacters() {
        return minPasswordCharacters;
    }

    public int getMaxPasswordCharacters() {
        return maxPasswordCharacters;
    }

    public String getPasswordType() {
        return passwordType;
    }

    public boolean isPasswordTypeNumeric() {
        return (passwordType.equalsIgnoreCase("numeric"));
    }

    public String getUseDepositLimits() {
        return useDepositLimits;
    }

    public String getUseSpendingLimits() {
        return useSpendingLimits;
    }

    public String getUseTimeLimits() {
        return useTimeLimits;
    }

    public String getIntoxicationDisclaimerText() { return intoxicationDisclaimerText; }

    public String getShowIntoxicationDisclaimer() { return showIntoxicationDisclaimer; }

    /**
     * In-memory value only, 0 until set.
     */
    public void setTimeLimitAtLogin(int tempTimeLimitAtLogin) {
        timeLimitAtLogin = tempTimeLimitAtLogin;
    }

    public int getTimeLimitAtLogin() {
        return timeLimitAtLogin;
    }

    public String getVelveTecLicenceUrl() {
        return velveTecLicenseUrl;
    }

    public int getVelveTecMaxRetries() {
        return velveTecMaxRetries;
    }

    /**
     * Derived only from registrationLocationID: the default "" gives true, and any non-empty ID
     * gives false.
     */
    public boolean getUseTetheredRegistrations()
    {
        if (registrationLocationID.equals(""))
        {
            return true;
        }
        return false;
    }

    public String getRegistrationLocationID()
    {
        return registrationLocationID;
    }

    /**
     * Parses the stored ID, for example "42" gives 42, while "" or any text that is not a number
     * prints the stack trace and gives -1.
     */
    public int getRegistrationLocationIDInt()
    {
        int locID = -1;
        try {
            locID = Integer.parseInt(registrationLocationID);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        return locID;
    }

    public String getUseVelveTecInitiatedFlow()
    {
        return useVelveTecInitiatedFlow;
    }

    public int getRegistrationImageWidth() {
        return registrationImageWidth;
    }

    public String getCommunityID() { return communityID; }

    /**
     * True only for "Y", case ignored.
     */
    public boolean getShowRegistrationRewards() {
        return showRegistrationRewardsNumber.equalsIgnoreCase("Y");
    }

    public int getMinRewardsLength() {
        return minRewardsLength;
    }

    public int getMaxRewardsLength() {
        return maxRewardsLength;
    }

    public String getCommunityGroup() {
        return communities;
    }

    public String getAppsFlyerIdKey() {
        return appsFlyerIdKey;
    }

    // Appends the path unless the base URL already contains it.
    private String createUrlWithPath(String baseUrl, String path) {
        String url = baseUrl;

        int index = url.indexOf(path);
        if (index == -1) {
            url += path;
        }

        return url;
    }
}

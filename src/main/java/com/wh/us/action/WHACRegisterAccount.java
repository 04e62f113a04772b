/*
 * Submits an account-registration request built from the sign-up data held in WHACManager, and
 * reports progress to an optional WHDataRefreshListener. processAccountRegistration builds a POST
 * downloader whose JSON body comes from getAccountSignUpPostParams, and then starts it. The
 * downloader calls back doOnPreExecute, then doOnPostExecute or downloadWithError. A 202 stores
 * the returned uuid as the approval token, while 422, 400 and 500 store the server's error text as
 * the submission error message. Results reach callers only through WHACManager and the listener,
 * so callers read them after dataRefreshDidFinish or dataRefreshWithError.
 */
package com.wh.us.action;

import android.app.Activity;
import android.util.Log;

import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;
import com.wh.us.interfaces.WHDataRefreshListener;
import com.wh.us.interfaces.WHDownloadTaskListener;
import com.wh.us.misc.WHHttpRequestType;
import com.wh.us.model.WHDownloader;
import com.wh.us.model.accountcreation.WHACAddress;
import com.wh.us.model.manager.WHACManager;
import com.wh.us.model.manager.WHEnvironmentManager;
import com.wh.us.utils.WHUtility;

import java.net.HttpURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Instrumented
public class WHACRegisterAccount implements WHDownloadTaskListener {

    /**
     * Passed to every listener callback, so a listener shared by several actions can tell which
     * one reported.
     */
    public static final String TAG = "WHACRegisterAccount";

    private Activity activity;
    /**
     * Replaced on each processAccountRegistration call; downloadWithError reads the error body
     * from it, so it must be the instance that ran the request.
     */
    private WHDownloader downloader;
    private WHDataRefreshListener dataRefreshListener;

    public WHACRegisterAccount(Activity activity, WHDataRefreshListener listener) {
        this.activity = activity;
        this.dataRefreshListener = listener;
    }

    /**
     * The body is assembled at this moment, so WHACManager must already hold every sign-up value
     * before the call.
     */
    public void processAccountRegistration() {
        initDownloader();
        this.downloader.processRequest();
    }

    private void initDownloader() {
        downloader = new WHDownloader(this, this.activity);

        // The path is appended with no separator, so the v2 base URL has to end with a slash for
        // the request to reach "…/registrations".
        String urlString = WHEnvironmentManager.shared().getRegistrationsV2BaseUrl() + "registrations";

        downloader.setRequestURLString(urlString);
        downloader.setPostParamsString(getAccountSignUpPostParams());
        downloader.setRequestType(WHHttpRequestType.POST);
        // Besides the 202 success status, 422, 400 and 500 are registered as allowed;
        // doOnPostExecute has a branch for exactly these error statuses.
        downloader.addAllowStatusCode(HttpURLConnection.HTTP_ACCEPTED);//202
        downloader.addAllowStatusCode(422);
        downloader.addAllowStatusCode(HttpURLConnection.HTTP_BAD_REQUEST);//400
        downloader.addAllowStatusCode(HttpURLConnection.HTTP_INTERNAL_ERROR);//500

        // The header is added only for a non-empty community group; equalsIgnoreCase is called on
        // the value itself, so a null value would throw here.
        if (!WHEnvironmentManager.shared().getCommunityGroup().equalsIgnoreCase("")) {
            String cookie = WHEnvironmentManager.shared().getCommunityGroup();
            downloader.addToRequestHeaders("X-WHUS-Community-Group", cookie);
        }

    }

    /**
     * Builds the v2 body: top-level ssn, phone, email, password, promoCode and an optional
     * playerRewards, plus nested id, address and location objects and a documents array. The two
     * try blocks are independent. A failure while filling the nested objects still sends them
     * partly filled, and a failure in the second block leaves the top-level object partly filled.
     * Exceptions are only printed, so a string is always returned, at worst "{}".
     */
    private String getAccountSignUpPostParams() {

        JSONObject jsonObjId = new JSONObject();
        JSONObject jsonObjAddress = new JSONObject();
        JSONArray jsonAryDocuments = new JSONArray();
        JSONObject locationIdObj = new JSONObject();
        JSONObject documentObjFront = new JSONObject();
        JSONObject documentObjSelfie = new JSONObject();

        try {
            jsonObjId.put("number", WHACManager.shareManager(activity).getIDNumberString());
            jsonObjId.put("type", WHACManager.shareManager(activity).getIDType());

            jsonObjId.put("firstName", WHACManager.shareManager(activity).getFirstNameString());
            jsonObjId.put("lastName", WHACManager.shareManager(activity).getLastNameString());

            // Uses the formatted date getters, unlike the v1 builder, which sends the raw DOB and
            // expiry strings.
            jsonObjId.put("birthDate", WHACManager.shareManager(activity).getDOBFormattedString());
            jsonObjId.put("expiryDate", WHACManager.shareManager(activity).getExpFormattedString());

            WHACAddress whSelectedAddress = WHACManager.shareManager(activity).getAddress();
            // With no selected address, the "address" key is still sent but holds an empty object.
            if (whSelectedAddress != null) {
                jsonObjAddress.put("streetAddress1", whSelectedAddress.getStreet1());

                // streetAddress2 is left out entirely, rather than sent empty, when the second
                // street line is blank.
                if (!WHUtility.isEmpty(whSelectedAddress.getStreet2())) {
                    jsonObjAddress.put("streetAddress2", whSelectedAddress.getStreet2());
                }

                jsonObjAddress.put("city", whSelectedAddress.getCity());
                // "ny" is sent as "NY". A null state throws here, which ends the first try block
                // and skips location and documents.
                jsonObjAddress.put("state", whSelectedAddress.getState().toUpperCase());
                jsonObjAddress.put("zipCode", whSelectedAddress.getZip());
                // The country is fixed to US for every address.
                jsonObjAddress.put("country",  "US");

            }

            // A registration location id configured in the environment overrides the user's
            // choice; only when that setting is empty is the selected location's integer id sent.
            if (WHEnvironmentManager.shared().getRegistrationLocationID().equalsIgnoreCase("")) {
                locationIdObj.put("id", WHACManager.shareManager(activity).getSelectedLocation().getIdInt());
            } else {
                locationIdObj.put("id", WHEnvironmentManager.shared().getRegistrationLocationIDInt());
            }

            // The government ID front image is always the first document, sent as base64 JPEG
            // data.
            documentObjFront.put("data", WHACManager.shareManager(activity).getIDFrontImageB64String());
            documentObjFront.put("type", "governmentId");
            documentObjFront.put("format", "jpg");
            jsonAryDocuments.put(documentObjFront);

            // The selfie becomes a second document only when tethered registrations are enabled,
            // so the array holds one or two entries.
            if(WHEnvironmentManager.shared().getUseTetheredRegistrations()){
                documentObjSelfie.put("data", WHACManager.shareManager(activity).getSelfieImageB64String());
                documentObjSelfie.put("type", "selfie");
                documentObjSelfie.put("format", "jpg");
                jsonAryDocuments.put(documentObjSelfie);
            }


        } catch (Exception ex) {
            ex.printStackTrace();
        }//eof try


        JSONObject jsonObject = new JSONObject();

        try {
            // Both values are read before any put, so a failure in either getter leaves the
            // top-level object empty.
            String ssnString = WHACManager.shareManager(activity).getSSNString();
            String rewardsNumber = WHACManager.shareManager(activity).getRewardsNumber();

            jsonObject.put("ssn", ssnString);
            jsonObject.put("phone", WHACManager.shareManager(activity).getMobileNumber());
            jsonObject.put("email", WHACManager.shareManager(activity).getEmail());

            jsonObject.put("password", WHACManager.shareManager(activity).getPassword());

            jsonObject.put("id", jsonObjId);

            jsonObject.put("address", jsonObjAddress);
            jsonObject.put("location", locationIdObj);
            jsonObject.put("documents", jsonAryDocuments);

            jsonObject.put("promoCode", WHACManager.shareManager(activity).getPromoCode());

            // playerRewards is sent only when a rewards number was entered. A null rewards number
            // throws here, after all other fields have already been put.
            if (!rewardsNumber.equals("")) {
                jsonObject.put("playerRewards", rewardsNumber);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }//eof try

        if (jsonObject instanceof JSONObject) {
            return JSONObjectInstrumentation.toString(jsonObject);
        } else {
            return jsonObject.toString();
        }


    }


    /**
     * Older body layout. The address fields sit flat inside the id object along with the ID front
     * photo, the selfie is a top-level field, and location_id takes the selected location's string
     * id. The ssn is prefixed with five zeros, so "1234" becomes "000001234".
     */
    private String getAccountSignUpPostParamsv1() {


        JSONObject jsonObjId = new JSONObject();

        try {
            jsonObjId.put("number", WHACManager.shareManager(activity).getIDNumberString());
            jsonObjId.put("firstName", WHACManager.shareManager(activity).getFirstNameString());
            jsonObjId.put("lastName", WHACManager.shareManager(activity).getLastNameString());

            WHACAddress whSelectedAddress = WHACManager.shareManager(activity).getAddress();
            if (whSelectedAddress != null) {

                jsonObjId.put("streetAddress", whSelectedAddress.getStreet1());

                if (!WHUtility.isEmpty(whSelectedAddress.getStreet2())) {
                    jsonObjId.put("streetAddress2", whSelectedAddress.getStreet2());
                }

                jsonObjId.put("city", whSelectedAddress.getCity());
                jsonObjId.put("state", whSelectedAddress.getState());
                jsonObjId.put("zip", whSelectedAddress.getZip());
                // Joins city, state and zip with single spaces, for example "Springfield IL
                // 62701".
                jsonObjId.put("address", String.format("%s %s %s", whSelectedAddress.getCity(), whSelectedAddress.getState(), whSelectedAddress.getZip()));
            }

            jsonObjId.put("birthDate", WHACManager.shareManager(activity).getDOBString());
            jsonObjId.put("expiryDate", WHACManager.shareManager(activity).getExpDateString());

            jsonObjId.put("photo", WHACManager.shareManager(activity).getIDFrontImageB64String());

        } catch (Exception ex) {
            ex.printStackTrace();
        }//eof try


        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("ssn", "00000" + WHACManager.shareManager(activity).getSSNString());
            jsonObject.put("phone", WHACManager.shareManager(activity).getMobileNumber());
            jsonObject.put("email", WHACManager.shareManager(activity).getEmail());

            jsonObject.put("password", WHACManager.shareManager(activity).getPassword());

            jsonObject.put("id", jsonObjId);
            jsonObject.put("selfie", WHACManager.shareManager(activity).getSelfieImageB64String());
            jsonObject.put("location_id", WHACManager.shareManager(activity).getSelectedLocation().getId());

            jsonObject.put("promoCode", WHACManager.shareManager(activity).getPromoCode());

        } catch (Exception ex) {
            ex.printStackTrace();
        }//eof try

        if (jsonObject instanceof JSONObject) {
            return JSONObjectInstrumentation.toString(jsonObject);
        } else {
            return jsonObject.toString();
        }

    }

    @Override
    public void doOnPreExecute() {
        // The listener is optional; every callback checks for null before notifying.
        if (dataRefreshListener != null) {
            dataRefreshListener.dataRefreshStart(TAG);
        }
    }

    /**
     * Exactly one outcome reaches the listener. Error statuses report dataRefreshWithError, and
     * everything else, including a 202 without a uuid or a non-JSON body with a non-error status,
     * ends in dataRefreshDidFinish.
     */
    @Override
    public void doOnPostExecute(int statusCode, String data) {
        Log.i(TAG, "doOnPostExecute: : " + statusCode);

        try {
            // A body that is not JSON throws JSONException here, before the status is checked, so
            // the error statuses are checked again in the catch block.
            JSONObject jsonObject = JSONObjectInstrumentation.init(data);
            if (statusCode == 422 || statusCode == 400 || statusCode == 500) {
                // optString yields an empty string when "error" is absent, so the log call does
                // not throw. The stored message is replaced only when the key exists, otherwise an
                // earlier message stays.
                Log.i(TAG, "doOnPostExecute: error: " + jsonObject.optString("error"));
                if (jsonObject.has("error")) {
                    WHACManager.shareManager(activity).setSubmissionErrorMessage(jsonObject.getString("error"));
                }
                if (dataRefreshListener != null) {
                    dataRefreshListener.dataRefreshWithError(statusCode, TAG);
                }
                // Returning skips the dataRefreshDidFinish call below, so the listener does not
                // also hear of success.
                return;
            } else if (statusCode == 202) {
                Log.i(TAG, "doOnPostExecute: success: " + statusCode + " data: ");
                // Without a uuid the approval token keeps its previous value, yet the flow still
                // reports finish.
                if (jsonObject.has("uuid")) {
                    WHACManager.shareManager(activity).setApprovalToken(jsonObject.getString("uuid"));
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Unlike the JSON path, no submission error message is set here, so any earlier
            // message in WHACManager remains.
            if (statusCode == 422 || statusCode == 400 || statusCode == 500) {
                if (dataRefreshListener != null) {
                    dataRefreshListener.dataRefreshWithError(statusCode, TAG);
                }
                return;
            }
        }


        if (dataRefreshListener != null) {
            dataRefreshListener.dataRefreshDidFinish(TAG);
        }
    }

    @Override
    public void downloadDidFinish(String data) {
        // Returned data is handled in doOnPostExecute
    }

    /**
     * If the raw error body is JSON with an "error" key, only that text is stored. Otherwise the
     * raw body is stored as it came, and a failed parse of non-JSON text is caught.
     */
    @Override
    public void downloadWithError(int status) {
        String errorMsg = downloader.getErrorResponse();
        try {
            JSONObject errorResponse = JSONObjectInstrumentation.init(errorMsg);
            if (errorResponse.has("error")) {
                errorMsg = errorResponse.getString("error");
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        WHACManager.shareManager(activity).setSubmissionErrorMessage(errorMsg);

        if (dataRefreshListener != null) {
            dataRefreshListener.dataRefreshWithError(status, TAG);
        }
    }

}

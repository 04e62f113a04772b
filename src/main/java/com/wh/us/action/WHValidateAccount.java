/*
 * Logs a user in by first looking up the device's external IP, then POSTing username, password,
 * IP, phone number and client type to the sessions endpoint, and storing the returned token on
 * success. The class listens both to its WHExternalIPTracker, through the WHDataRefreshListener
 * methods, and to its WHDownloader, so control runs from the public process methods to the
 * tracker, back into dataRefreshDidFinish, on to processLoginWithIpAddress and finally
 * doOnPostExecute, which notifies the outer listener. Tracker starts and errors are forwarded
 * under this class's TAG, so the outer listener cannot tell them from login events by tag. isValid
 * and errorDescription are filled in doOnPostExecute and are meant to be read after the listener
 * callback.
 */
package com.wh.us.action;

import android.app.Activity;
import android.util.Log;

import com.awi.cbscore.R;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;
import com.wh.us.interfaces.WHDataRefreshListener;
import com.wh.us.interfaces.WHDownloadTaskListener;
import com.wh.us.misc.WHHttpRequestType;
import com.wh.us.model.WHDownloader;
import com.wh.us.model.manager.WHEnvironmentManager;
import com.wh.us.model.manager.WHUserInfo;
import com.wh.us.model.object.WHRequestProperty;
import com.wh.us.utils.WHAPIHelper;
import com.wh.us.utils.WHConstant;
import com.wh.us.utils.WHUtility;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@Instrumented
public class WHValidateAccount implements WHDownloadTaskListener, WHDataRefreshListener {
    public String TAG = "WHValidateAccount";
    private WHExternalIPTracker externalIPTracker;
    private Activity      activity        = null;
    private WHDataRefreshListener dataRefreshListener = null;
    private WHDownloader dataDownloader = null;
    /**
     * Set to true on a 201 and never reset, so a reused instance keeps reporting true after a
     * later failure.
     */
    private boolean isValid = false;
    /**
     * Only written for a non-201 response with a body; otherwise it keeps the value from an
     * earlier attempt.
     */
    private String errorDescription;
    private String username = null;
    private String password = null;
    /**
     * Empty means no OTP header is sent; it is read when the downloader is built, so
     * setTowFactorCode must be called before the IP lookup finishes.
     */
    private String twoFactorCode = "";

    public boolean isValid() {
        return isValid;
    }

    public void setTowFactorCode(String twoFactorCode){
        this.twoFactorCode = twoFactorCode;
    }

    public String getErrorDescription() {
        return errorDescription;
    }

    public WHValidateAccount(Activity activity, WHDataRefreshListener dataRefreshListener){
        this.activity = activity;
        this.dataRefreshListener = dataRefreshListener;
    }
    public void processAccountValidationAsync(final String username, final String password){
        this.username = username;
        this.password = password;
        getExternalIPAddressAndStartValidateProcess();
    }

    /**
     * Re-authenticates the current account: the username is the stored account number.
     */
    public void processAccountValidation( final String password ){
        this.password = password;
        this.username = WHUserInfo.shared().getAccountNumber();
        getExternalIPAddressAndStartValidateProcess();
    }

    private void processLoginWithIpAddress(String ipAddressString) {
        initDownloader();
        String postParams = getLoginParamsString(ipAddressString);
        dataDownloader.setPostParamsString(postParams);
        dataDownloader.processRequest();
    }

    /**
     * Called once per login attempt, after the IP lookup, so the headers reflect the two-factor
     * code and community group at that moment.
     */
    private void initDownloader() {
        dataDownloader = new WHDownloader(this, activity);
        dataDownloader.isJSONType = true;
        dataDownloader.addRequestProperty(WHAPIHelper.getUserAgent(activity));
        // null is normalized so the equals check below cannot throw.
        if ( twoFactorCode == null  ) {
            twoFactorCode = "";
        }
        if ( !twoFactorCode.equals("") ) {
            WHRequestProperty requestProperty = new WHRequestProperty("WHUS-OTP", twoFactorCode);
            dataDownloader.addRequestProperty(requestProperty);
        }
        // 201 and these client-error codes are registered as allowed; doOnPostExecute treats 201
        // as success and reads error JSON for any other status.
        dataDownloader.addAllowStatusCode(201);
        dataDownloader.addAllowStatusCode(400);
        dataDownloader.addAllowStatusCode(401);
        dataDownloader.addAllowStatusCode(403);
        dataDownloader.addAllowStatusCode(404);
        dataDownloader.addAllowStatusCode(423);

        // The community-group header is only added when the environment has a non-empty group.
        if ( !WHEnvironmentManager.shared().getCommunityGroup().equalsIgnoreCase("") ) {
            dataDownloader.addToRequestHeaders("X-WHUS-Community-Group", WHEnvironmentManager.shared().getCommunityGroup());
        }

        dataDownloader.setRequestType(WHHttpRequestType.POST);
        String urlString = WHEnvironmentManager.shared().getSessionApiV2BaseUrl() + "sessions";
        dataDownloader.setRequestURLString(urlString);
    }

    private String getLoginParamsString(String ipAddressString) {
        JSONObject jsonParams = new JSONObject();
        // If the phone number or IP is null, org.json's put removes the key, so the field is
        // simply left out of the body.
        String phoneNumber = WHEnvironmentManager.shared().getPhoneNumber(activity);
        try {
            jsonParams.put("username",          this.username);
            jsonParams.put("password",        this.password);
            jsonParams.put("ipAddress",           ipAddressString);
            jsonParams.put("phoneNumber", phoneNumber);
            jsonParams.put("client", "mobile");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String postParamsString = jsonParams instanceof JSONObject ? JSONObjectInstrumentation.toString(jsonParams) : jsonParams.toString();
        return postParamsString;
    }

    /**
     * A new tracker is made per call; its completion returns to dataRefreshDidFinish below, which
     * reads the IP from it.
     */
    private void getExternalIPAddressAndStartValidateProcess(){
        externalIPTracker = new WHExternalIPTracker(activity, this);
        externalIPTracker.startRetrieveExternalIpProcess();
    }

    @Override
    public void downloadDidFinish(String data) {
    }

    @Override
    public void downloadWithError(int httpStatusCode) {
        if(dataRefreshListener != null){
            dataRefreshListener.dataRefreshWithError(httpStatusCode, TAG);
        }
    }

    @Override
    public void doOnPostExecute(int statusCode, String data) {
        Log.i(TAG, "doOnPostExecute: " + statusCode);
        //an empty body is reported as a login failure (OTP required or no usable response)
        Map<String, List<String>> headerFields = this.dataDownloader.connectionHeaderFields;
        // Non-empty body: 201 means logged in, any other status is a failure whose text comes from
        // the body.
        if (!WHUtility.isEmpty(data)) {
            if(statusCode == 201) { // check for 201 status
                isValid = true;
                try {
                    JSONObject json = JSONObjectInstrumentation.init(data);
                    // The token is stored only when present; a 201 without one still counts as
                    // valid and finishes.
                    if ( json.has("token") ) {
                        String token = json.getString("token");
                        WHUserInfo.shared().setToken(token);
                    }
                    if ( dataRefreshListener != null ) {
                        dataRefreshListener.dataRefreshDidFinish(TAG);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if ( dataRefreshListener != null ) {
                        dataRefreshListener.dataRefreshWithError( WHConstant.JSON_DATA_PARSE_ERROR, TAG );
                    }
                }
                return;
            }else {
                // Generic text is the fallback, replaced by the first error's message, or by the
                // raw body when parsing fails, e.g. a body of "Locked" or an empty "errors" array
                // gives errorDescription equal to the raw body.
                errorDescription = activity.getString(R.string.error_login_generic);
                if( (data != null) && !WHUtility.isEmpty(data)) {
                    try {
                        JSONObject json = JSONObjectInstrumentation.init(data);
                        if(json.has("errors")) {
                            errorDescription = json.getJSONArray("errors").getJSONObject(0).getString("message");
                        }
                    } catch (Exception e) {
                        errorDescription = data;
                    }
                }

                if( dataRefreshListener != null ){
                    dataRefreshListener.dataRefreshWithError( statusCode, TAG);
                }
            }
        } else {
            if ( dataRefreshListener != null ) {
                // contains matches a list entry exactly equal to "TOTP", so a value such as "TOTP
                // realm=x" falls to the null-data code.
                List<String> authenticateHeaders = headerFields != null ? headerFields.get("www-authenticate") : null;
                if (authenticateHeaders != null && authenticateHeaders.contains("TOTP") ) {
                    dataRefreshListener.dataRefreshWithError( WHConstant.HTTP_STATUS_TOTP_IN_HEADER, TAG );
                }else {
                    dataRefreshListener.dataRefreshWithError( WHConstant.HTTP_STATUS_BASE_NULL_RETURN_DATA, TAG );
                }

            }
        }
    }

    @Override
    public void doOnPreExecute() {
        if( dataRefreshListener != null ){
            dataRefreshListener.dataRefreshStart(TAG);
        }
    }

    @Override
    public void dataRefreshDidFinish(String callingInstance) {
        // Only the tracker's TAG, compared case-insensitively, starts the login; any other tag is
        // ignored.
        if(callingInstance.equalsIgnoreCase(externalIPTracker.TAG)){
            processLoginWithIpAddress(externalIPTracker.getIpAddressString());
        }
    }

    @Override
    public void dataRefreshWithError(int errorCode, String tag) {
        if(dataRefreshListener != null){
            dataRefreshListener.dataRefreshWithError(errorCode, TAG);
        }
    }

    @Override
    public void dataRefreshStart(String tag) {
        if(dataRefreshListener != null){
            dataRefreshListener.dataRefreshStart(TAG);
        }
    }

}

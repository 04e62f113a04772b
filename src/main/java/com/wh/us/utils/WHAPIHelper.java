/*
 * Builds request parts shared by the network code: query URLs carrying the user's token and
 * account, header pairs for user agent, basic auth and session ids, a timeout in milliseconds and
 * a JSON body string. It also sorts URLs that a web view is asked to load. Values are read from
 * WHUserInfo, WHEnvironmentManager and string resources on every call, and nothing is cached here.
 * Most of the methods that take a Context return null when it is null.
 */
package com.wh.us.utils;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.awi.cbscore.R;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;
import com.wh.us.model.manager.WHEnvironmentManager;
import com.wh.us.model.manager.WHUserInfo;
import com.wh.us.model.object.WHRequestProperty;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

@Instrumented
public class WHAPIHelper {
    public static String TAG = "WHAPIHelper";

    /**
     * Markers for the URL checks below: the close URL must match exactly, while the others only
     * need to appear somewhere in the URL.
     */
    private static final String CLOSE_URL = "whrm://close";
    private static final String TELEPHONE_URL = "tel:";
    private static final String MAIL_TO_URL = "mailto:";
    public static final String OPEN_BROWSER_URL = "whrm://open-in-browser:";

    public static String getMobileApiRequestUrl(Context context, String baseUrl, String urlChild) {
        if (WHUtility.isEmpty(urlChild) || WHUtility.isEmpty(baseUrl)) {
            return null;
        }
        String token = WHUserInfo.shared().getToken();
        String accountName = WHUserInfo.shared().getAccountNumber();

        // The separator depends on urlChild: "list?x=1" gets "&token=...", and "list" gets
        // "?token=...". The token and account number are appended exactly as returned.
        return baseUrl + urlChild + (urlChild.contains("?") ? "&" : "?") + "token=" + token + "&account_id=" + accountName;
    }

    public static WHRequestProperty getUserAgent(Context context){
        if(context == null) return null;
        String version = WHEnvironmentManager.shared().getAppVersionWithoutBuildNumber(context);
        String osVersion = WHEnvironmentManager.shared().getOsVersion();
        WHEnvironmentManager.shared().getUserAgentHash(context);

        // Produces, for example, "WHUSSports/5.2 ANDROID/13 (Brand X)" from the version without
        // build number, the OS version and the brand_name resource.
        String userAgentVal = "WHUSSports/" + version + " ANDROID/" + osVersion + " (Brand " + context.getString(R.string.brand_name) + ")";
        Log.i(TAG, "getUserAgent: " + userAgentVal);
        WHRequestProperty userAgentRequestProperty = new WHRequestProperty(
                "User-Agent",
                userAgentVal
        );
        return userAgentRequestProperty;
    }

    public static Map<String, String> getWHDefaultHeaders(Context context) {
        if(context == null) return null;
        Map<String, String> stringMap = new HashMap<>();
        WHRequestProperty uaProperty = getUserAgent(context);
        WHRequestProperty basicAuthProperty = getApiBasicAuth(context);
        // Both helpers return null only for a null Context, which was already rejected above, so
        // the map always holds User-Agent and Authorization.
        stringMap.put(uaProperty.getHeader(), uaProperty.getValue());
        stringMap.put(basicAuthProperty.getHeader(), basicAuthProperty.getValue());

        return stringMap;
    }

    public static WHRequestProperty getApiBasicAuth(Context context){
        if (context == null) return null;

        // The resource is sent unchanged as the Authorization value; getBasicAuthDecoded reads the
        // same resource to recover its parts.
        String basicAuthString = context.getString(R.string.api_basic_auth);

        WHRequestProperty basicAuthRequestProperty = new WHRequestProperty(
                "Authorization",
                basicAuthString
        );
        return basicAuthRequestProperty;
    }

    public static String getApiBasicAuthUserName(Context context) {
        if (context == null) return null;
        String decodedAuth = getBasicAuthDecoded(context);
        // For a decoded "user:secret" this gives "user"; an empty decode gives "".
        String userName = decodedAuth.split(":")[0];
        return userName;
    }

    public static String getApiBasicAuthPassword(Context context) {
        if (context == null) return null;
        String decodedAuth = getBasicAuthDecoded(context);
        String[] array = decodedAuth.split(":");
        // Without a colon the password is ""; with "user:secret" it is "secret".
        return (array.length > 1 ? array[1] : "");
    }

    private static String getBasicAuthDecoded(Context context) {
        String result = context.getString(R.string.api_basic_auth);
        if (WHUtility.isEmpty(result))
            return "";

        String decodedAuth = "";
        try {
            // Strips the "Basic " scheme prefix before Base64 decoding. Any decode or charset
            // failure is logged and yields "".
            byte[] data = Base64.decode(result.replace("Basic ", ""), Base64.DEFAULT);
            decodedAuth = new String(data, "UTF-8");
        }catch(Exception e){
            Log.e(TAG, "Failed to decode basic auth: ", e);
        }
        return decodedAuth;
    }

    public static WHRequestProperty getSessionToken(Context context){
        if (context == null) return null;

        // Sends the same token as the URL query, here under X-Session-Id; getGCSessionToken sends
        // it as X-WHUS-SESSION.
        WHRequestProperty userAgentRequestProperty = new WHRequestProperty(
                "X-Session-Id",
                WHUserInfo.shared().getToken()
        );
        return userAgentRequestProperty;
    }

    public static WHRequestProperty getGCSessionToken(Context context){
        if (context == null) return null;

        WHRequestProperty userAgentRequestProperty = new WHRequestProperty(
                "X-WHUS-SESSION",
                WHUserInfo.shared().getToken()
        );
        return userAgentRequestProperty;
    }

    public static boolean shouldOverrideAndCloseWebViewModal(String url){
        if (WHUtility.isEmpty(url)) return false;
        // The comparison ignores case but needs the whole URL, so the close marker with extra
        // query text does not match.
        return CLOSE_URL.equalsIgnoreCase(url);
    }

    public static boolean isTelephoneUrl(String url){
        if (WHUtility.isEmpty(url)) return false;
        // This is a substring test, so "tel:" anywhere in the URL counts.
        return url.contains(TELEPHONE_URL);
    }

    public static boolean isMailToUrl(String url){
        if (WHUtility.isEmpty(url)) return false;
        return url.contains(MAIL_TO_URL);
    }

    public static boolean isOpenBrowserUrl(String url){
        if (WHUtility.isEmpty(url)) return false;
        return url.contains(OPEN_BROWSER_URL);
    }

    public static int getConnectionTimeoutMilliseconds(){
        // The cast binds before the multiplication, so the seconds are truncated first: "12.5"
        // gives 12 * 1000 = 12000. The value 60.0 is the default handed to parseDouble.
        int value = (int) WHUtility.parseDouble(WHEnvironmentManager.shared().getConnectionTimeoutSeconds(), 60.0) * 1000;
        return value;
    }

    public static String getJsonPostParamsString(HashMap<String, String> params){
        JSONObject jsonBody = new JSONObject();
        try{
            // If building from the map fails, the error is logged and the earlier empty object is
            // kept, giving "{}".
            jsonBody = new JSONObject(params);
        }catch(Exception e){
            Log.e(TAG, e.getLocalizedMessage());
        }
        // Serializes through New Relic's JSONObjectInstrumentation, since jsonBody is never null
        // here.
        return jsonBody instanceof JSONObject ? JSONObjectInstrumentation.toString(jsonBody) : jsonBody.toString();
    }
}

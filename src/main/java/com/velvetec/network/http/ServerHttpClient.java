/*
 * Talks to the servers through BaseHttpClient, adding a connectivity check, failure classification
 * and typed request helpers. processResponse opens the response stream and maps timeouts, TLS
 * handshake failures, bad statuses and missing connections to Error and ServerStatus values. It
 * then either passes the stream to a ResponseCallback or reads it into a String, and it always
 * closes the stream and disconnects. postXml and postConfiguration go through executeAsync and
 * report to observers, while postErrorReport and postAttestation go through sendRequest and return
 * on the calling thread.
 */
package com.velvetec.network.http;

import android.content.Context;
import android.net.ConnectivityManager;

import com.velvetec.client.ServerStatus;
import com.velvetec.compat.VelveTecLog;
import com.velvetec.compat.IoUtils;
import com.velvetec.compat.ByteStrings;
import com.velvetec.network.GeoEngineClient;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;
import java.util.Observer;

import javax.net.ssl.SSLHandshakeException;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * This is the HTTP client used to talk to the servers
 */
public class ServerHttpClient extends BaseHttpClient implements ClientMarker {

    /**
     * This is null when the observer-only constructor is used, which turns off the network check
     * in executeAsync and sendRequest.
     */
    private Context context;

    public ServerHttpClient(Context ctx, Observer o) {
        super(o);
        context = ctx;
    }

    public ServerHttpClient(Observer o) {
        super(o);
    }

    @Override
    public Object processResponse(HttpURLConnection connection, ResponseCallback callback) {
        // These defaults describe success; each failure branch below overwrites some of them
        // before the callback sees them.
        com.velvetec.client.Error error = com.velvetec.client.Error.NONE;
        ServerStatus serverStatus = ServerStatus.NONE;
        String message = null;
        InputStream inputStream = null;
        Object result = null;

        if (connection != null) {
            try {

                // This is called before getResponseCode, so it is the step that connects and reads
                // the response; failures here go to the catch below.
                inputStream = connection.getInputStream();

                int responseCode = connection.getResponseCode();

                // Only 200 and 201 pass. Any other code returned normally marks a communication
                // error, and 404 also flags the URL as invalid.
                if (isErrorStatus(responseCode) || inputStream == null) {
                    VelveTecLog.logError("Server response error code '" + responseCode + "'");

                    if (inputStream == null) {
                        VelveTecLog.logError("Server responds no data");
                    }

                    if (responseCode == 404) {
                        serverStatus = ServerStatus.INVALID_URL;
                    }

                    error = com.velvetec.client.Error.SERVER_COMMUNICATION;
                }
            } catch (Exception e) {
                VelveTecLog.logInfo(e.getMessage());
                // Timeouts and TLS handshake failures get a specific ServerStatus. Any other
                // exception keeps NONE but still sets the error and the message.
                if (e instanceof SocketTimeoutException) {
                    serverStatus = ServerStatus.SERVER_NOT_RESPONDING;
                } else if (e instanceof SSLHandshakeException) {
                    serverStatus = ServerStatus.INVALID_CERT;
                }
                error = com.velvetec.client.Error.SERVER_COMMUNICATION;
                message = e.getMessage();
            }
        } else {
            // A null connection means openConnection failed before connecting.
            error = com.velvetec.client.Error.SERVER_COMMUNICATION;
            serverStatus = ServerStatus.CANNOT_ESTABLISH_CONNECTION;
            message = com.velvetec.client.Error.SERVER_COMMUNICATION.getMessage();

            VelveTecLog.logError("An exception occurred while creating HttpUrlConnection.");
        }

        try {
            // The callback gets the stream together with the error fields even on failure, and
            // must read it before returning because the finally block closes it. Its return value
            // becomes the result. Without a callback the body is read into a String, or the result
            // stays null when there is no stream.
            if (callback != null) {
                result = callback.onResult(inputStream, error, message, serverStatus);
            } else if (inputStream != null) {
                result = IoUtils.readToString(inputStream);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs on every path, so the connection is released once processing ends.
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (connection != null) {
                    connection.disconnect();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * The map named headers goes into executeAsync's body-params slot, so device_model is sent as
     * a URL query parameter and the empty params map becomes the header map. This uses the Map
     * overload, which this class does not override, so no network check applies.
     */
    public void getDeviceModel(String deviceModelUrl, String deviceModel, int timeout) {
        Map<String, String> params = new HashMap<>();
        Map<String, String> headers = new HashMap<>();

        BaseHttpClient.RequestConfig config = new BaseHttpClient.RequestConfig().setConnectTimeout(timeout).setReadTimeout(timeout);

        headers.put("device_model", deviceModel);

        executeAsync(deviceModelUrl, params, headers, "GET", config, null);
    }

    /**
     * Sends the same request as getDeviceModel.
     */
    public void fetchDeviceModel(String deviceModelUrl, String deviceModel, int timeout) {
        Map<String, String> params = new HashMap<>();
        Map<String, String> headers = new HashMap<>();

        BaseHttpClient.RequestConfig config = new BaseHttpClient.RequestConfig().setConnectTimeout(timeout).setReadTimeout(timeout);

        headers.put("device_model", deviceModel);

        executeAsync(deviceModelUrl, params, headers, "GET", config, null);
    }

    /**
     * Posts the XML string as the body. With no callback, observers receive the response text, or
     * null on failure.
     */
    public void postXml(String _url, int timeout, String xml){
        Map<String, String> headers = new HashMap<>();

        BaseHttpClient.RequestConfig config = new BaseHttpClient.RequestConfig().setConnectTimeout(timeout).setReadTimeout(timeout);

        headers.put("Content-Type", "application/xml;charset=UTF-8");

        executeAsync(_url, headers, xml, "POST", config, null);
    }

    /**
     * Uses the String overload, so the network check applies; the callback's return value is what
     * observers receive.
     */
    public void postConfiguration(ResponseCallback callback, String _url, int timeout, String configRequestXML) {
        Map<String, String> headers = new HashMap<>();

        BaseHttpClient.RequestConfig config = new BaseHttpClient.RequestConfig().setConnectTimeout(timeout).setReadTimeout(timeout);

        headers.put("Content-Type", "application/xml;charset=UTF-8");

        try {
            // If the factory cannot be created, the failure is logged and config keeps a null
            // socket factory, so openConnection falls back to the default TLS factory.
            config.setSocketFactory(new GeoEngineClient.TlsSocketFactory());
        } catch (Exception e) {
            VelveTecLog.logThrowable(e, "Can not set SSLSocketFactory for Configuration Services. Details: {0}", new Object[]{e.getMessage()});
        }

        executeAsync(_url, headers, configRequestXML, "POST", config, callback);
    }

    /**
     * Blocks the calling thread and returns the response String, or the network error JSON when
     * there is no network. logs must be non-null, because the loop below does not check it.
     */
    public Object postErrorReport(String _url,
        String uuid, String username, String akey, String formSolution,
        String reportedOn, String configurationHost, String engineHost,
        String error_code, String server_error_code, String error_sub_category, String error_message, String retry_needed, String seq, String[] logs) {

        Map<String, String> requestHeaderMap = new HashMap<String, String>();
        requestHeaderMap.put("Content-Type", "application/json;charset=UTF-8");

        JSONStringer json = new JSONStringer();
        try {
            json.object();

            json.key("UUID").value(uuid);
            json.key("seq").value(seq);
            json.key("created_date").value(reportedOn);
            json.key("error_code").value(error_code);
            json.key("server_error_code").value(server_error_code);
            json.key("error_sub_category").value(error_sub_category);
            // The sentinel values ERROR_MSG_N_A and RETRY_N_A are sent as NA, as are null engine
            // and configuration hosts below.
            json.key("error_msg").value("ERROR_MSG_N_A".equals(error_message) ? "NA" : error_message);
            json.key("retry").value("RETRY_N_A".equals(retry_needed) ? "NA" : retry_needed);
            json.key("username").value(username);
            json.key("akey").value(akey);
            json.key("solution").value(formSolution);
            json.key("device_id").value(ByteStrings.getAndroidId());
            json.key("engine_host").value(engineHost == null ? "NA" : engineHost);
            json.key("configuration_host").value(configurationHost == null ? "NA" : configurationHost);
            json.key("log").array();

            for (String log : logs) {
                json.value(log);
            }
            json.endArray();

            json.endObject();
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        // Fixed 30-second connect and read timeouts, whatever the caller's other settings.
        BaseHttpClient.RequestConfig config = new BaseHttpClient.RequestConfig().setConnectTimeout(30000).setReadTimeout(30000);

        return sendRequest(_url, requestHeaderMap, json.toString(), "POST", config, null);
    }

    /**
     * Returns a one-field JSON object string that holds NETWORK_CONNECTION's code under the key
     * code, or null if building it throws.
     */
    private String buildNetworkErrorJson() {
        String jsonStrResponse = null;
        try {
            JSONStringer jsonStringer = new JSONStringer().object()
                .key("code").value(com.velvetec.client.Error.NETWORK_CONNECTION.getCode())
                .endObject();

            JSONObject json = new JSONObject(jsonStringer.toString());
            jsonStrResponse = json.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonStrResponse;
    }

    /**
     * Intercepts only the String-body overload. With a Context and no active network, observers
     * are notified at once on the calling thread with the network error JSON and then removed, and
     * no request is made.
     */
    @Override
    public void executeAsync(String urlString, Map<String, String> bodyParams, String body, String httpMethod, RequestConfig configuration, ResponseCallback callback) {
        if (context != null && ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo() == null) {
            setChanged();
            notifyObservers(buildNetworkErrorJson());
            deleteObservers();
        } else {
            super.executeAsync(urlString, bodyParams, body, httpMethod, configuration, callback);
        }
    }

    /**
     * Works like executeAsync but synchronously: it opens and processes the connection on the
     * calling thread, so that must not be the main thread. It returns processResponse's result
     * directly and notifies no observers.
     */
    public Object sendRequest(String _url, Map<String, String> requestHeaderMap, String requestContent,
        String httpMethod, RequestConfig config, ResponseCallback callback) {

        if (context != null && ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo() == null) {
            return buildNetworkErrorJson();
        } else {
            HttpURLConnection connection = openConnection(_url, requestHeaderMap, requestContent, httpMethod, config);

            Object responseContent = processResponse(connection, callback);
            return responseContent;
        }
    }

    public Object postAttestation(String url, String postpayloadStr, int timeout) {
        Map<String, String> headers = new HashMap<String, String>();

        headers.put("Content-Type", "application/json");

        // The body is {"signedAttestation": payload}; a null payload leaves the object empty, so
        // "{}" is sent.
        JSONObject jsonObj = new JSONObject();

        try {
            jsonObj.put("signedAttestation", postpayloadStr);
        } catch (JSONException e) {
            // the payload is sent without the attestation
        }

        BaseHttpClient.RequestConfig config = new BaseHttpClient.RequestConfig().setConnectTimeout(timeout).setReadTimeout(timeout);

        return sendRequest(url, headers, jsonObj.toString(), "POST", config, null);
    }
}

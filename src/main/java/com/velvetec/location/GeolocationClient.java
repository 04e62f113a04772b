/*
 * Holds one request to a geolocation server and the state its asynchronous reply updates.
 * sendRequest posts requestBody through a ServerHttpClient whose observer, ResponseObserver,
 * writes the response, error fields and retry counters back into the package-private fields here.
 * That observer then either delivers a Location to listener or schedules a retry via handler,
 * whose callback calls sendRequest again.
 */
package com.velvetec.location;

import android.location.LocationListener;
import android.os.Handler;

import java.lang.ref.WeakReference;
import java.util.Observer;

import org.json.JSONObject;

import com.velvetec.client.ClientContext;
import com.velvetec.network.http.ServerHttpClient;

public class GeolocationClient
{
    public enum LocationSource
    {
        UNKNOWN, WIFI_LOCATION, GSM_LOCATION, WIFI_GSM_LOCATION
    }

    private String sessionId = "";
    JSONObject requestBody = null;
    private LocationSource source = LocationSource.UNKNOWN;
    LocationListener listener = null;
    String errorMessage = "";
    int errorCode = 0;
    /**
     * With the default of 0, a missing response is never retried.
     */
    int maxAttempts = 0;
    int attemptsNumber = 0;
    int retryDelay = 0;
    private int timeout = 60000;
    /**
     * Handler(Callback) binds to the Looper of the thread that builds the client, so that thread
     * must have one. Retries then run on that thread.
     */
    Handler handler = new Handler(new RetryHandlerCallback(this));

    WeakReference<ClientContext> clientRef;

    public GeolocationClient(WeakReference<ClientContext> ctx) {
        clientRef = ctx;
    }

    /**
     * requestBody must be set before this runs, because it is serialised here.
     */
    final void sendRequest() {
        ServerHttpClient request = createRequest(new ResponseObserver(this));
        request.postXml(sessionId, timeout, this.requestBody.toString());
    }

    String responseBody = null;

    public String getResponseBody() {
        return responseBody;
    }

    public void stopListening() {
        listener = null;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getRequestBody()
    {
        return this.requestBody.toString();
    }

    protected <T extends ServerHttpClient> T createRequest(Observer observer) {
        return (T) new ServerHttpClient(observer);
    }
}

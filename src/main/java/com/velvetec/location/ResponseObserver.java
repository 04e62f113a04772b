/*
 * Handles a geolocation server reply for one GeolocationClient. It stores the raw body, schedules
 * retries, and records error details or builds a Location, then logs an end event and hands the
 * Location to the client's listener. A null reply is retried at once while attempts remain, and a
 * busy error with code 15 is retried after the server's retry_time. Every other path ends in a
 * callback to the listener, with a Location that keeps zero coordinates when no location was
 * parsed.
 */
package com.velvetec.location;

import android.location.Location;

import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

import com.velvetec.client.ClientContext;
import com.velvetec.compat.ByteStrings;
import com.velvetec.compat.DeviceIds;
import com.velvetec.compat.VelveTecLog;

class ResponseObserver implements Observer {

    final GeolocationClient client;

    ResponseObserver(GeolocationClient client) {
        this.client = client;
    }

    @Override
    public void update(Observable observable, Object data)
    {
        // The body is stored before the listener check, so getResponseBody reflects it even when
        // nobody is listening.
        client.responseBody = (data != null) ? (String) data : null;
        if (null == client.listener)
        {
            VelveTecLog.logWarning("The listener for receiving of a location from the Geolocation Service is null.");
            return;
        }
        // Each retry increments attemptsNumber and rewrites session_id with the new count, so the
        // resent body carries the attempt number. Message 0 makes RetryHandlerCallback call
        // sendRequest.
        if ((null == data) && client.maxAttempts > client.attemptsNumber)
        {
            client.attemptsNumber++;
            JSONObject sessionId = new JSONObject();
            try
            {
                sessionId.put("retry", client.attemptsNumber);
                sessionId.put("id", DeviceIds.getSessionId());
                client.requestBody.put("session_id", sessionId);
            }
            catch (JSONException e)
            {
                // The retry is still sent after a JSON failure, even though session_id may not
                // have been updated.
                VelveTecLog.logThrowable(e, "An error occurred while updating a request to the Geolocation Service. Details: {0}.",
                        new Object[]{e.getMessage()});
            }
            client.handler.sendEmptyMessage(0);
            return;
        }
        // Created before parsing, so the listener receives a Location on every path that is not
        // retried. Its coordinates stay unset when the reply was null or carried no location.
        Location location = new Location("ExternalLocationProvider");

        if (data != null)
        {
            try
            {
                JSONObject response = new JSONObject((String) data);
                if (response.has("error"))
                {
                    JSONObject error = (JSONObject) response.get("error");
                    client.errorCode = error.getInt("code");
                    client.errorMessage = error.getString("message");
                    if (15 == client.errorCode)
                    {
                        // the service is still busy: repost the request after retry_time seconds
                        client.retryDelay = Integer.parseInt(error.getString("retry_time")) * 1000;
                        VelveTecLog.logWarningFormat("The GeoLocation Service is still processing a request. Details: retry_time=[{0}]",  client.retryDelay);
                        // The counter rises before the check. For example, retry_time 3,
                        // maxAttempts 3 and attemptsNumber 1 give a 3000 ms delay and attempt 2,
                        // so the request is reposted. Starting from attempt 2 it is not reposted,
                        // and the error falls through to the listener.
                        client.attemptsNumber++;
                        if (client.retryDelay > 0 && client.maxAttempts > client.attemptsNumber)
                        {
                            JSONObject sessionId = new JSONObject();
                            sessionId.put("retry", client.attemptsNumber);
                            sessionId.put("id", DeviceIds.getSessionId());
                            client.requestBody.put("session_id", sessionId);
                            client.handler.sendEmptyMessageDelayed(0, client.retryDelay);
                            VelveTecLog.logInfoFormat("Try to repost a request for geolocating. Current attempts_number=[{0}]", client.attemptsNumber);
                            return;
                        }
                    }
                }
                else if (response.has("location"))
                {
                    JSONObject locationJson = (JSONObject) response.get("location");
                    // Accuracy is read from the top level of the reply, while latitude and
                    // longitude come from the nested location object.
                    location.setAccuracy((float) response.getDouble("accuracy"));
                    location.setLatitude((float) locationJson.getDouble("lat"));
                    location.setLongitude((float) locationJson.getDouble("lng"));
                    // Reset error data
                    client.errorCode = 0;
                    client.errorMessage = "";
                }
                else client.errorMessage = "Invalid json format";
            }
            catch (JSONException jsonException)
            {
                // Parse failures also fall through, so the listener still gets the empty Location.
                client.errorMessage = "Invalid json format. Details: " + jsonException.getMessage();
                VelveTecLog.logThrowable(jsonException, "An error occurred while parsing a response from the Geolocation Service. Details: {0}.",
                        new Object[]{jsonException.getMessage()});
            }
        }
        // clientRef.get() can be null once the context is collected; the event is then skipped.
        ClientContext clientContext = client.clientRef.get();
        if (clientContext != null)
        {
            ByteStrings.addEntry(clientContext.getEventBuffer(), "wifigsm.end");
        }
        // Reached for every reply that is not retried; the listener was checked for null at the
        // top.
        client.listener.onLocationChanged(location);
    }
}

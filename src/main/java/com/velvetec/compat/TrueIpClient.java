/*
 * Downloads the text body of a configured URL on an AsyncTask and delivers the result to a Handler
 * as a Message with what 110. setServiceUrl, and setRetryCount if wanted, must come before start,
 * which parses the URL once. Each FetchTask records its failure kind in the shared lastError
 * field. Its onPostExecute either starts another FetchTask while retries remain or sends the
 * message, with arg1 holding the error code and obj the body on success.
 */
package com.velvetec.compat;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class TrueIpClient {
    private com.velvetec.client.Error lastError = com.velvetec.client.Error.NONE;
    private String serviceUrl;
    private URL url;
    /**
     * Used as both the connect and the read timeout, and replaced by each start call.
     */
    private int timeoutMillis = 60000;
    private int retryCount = 0;
    private Handler handler;

    public TrueIpClient() {
    }

    public void start(Handler handler, int timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
        this.handler = handler;

        try {
            if (serviceUrl == null) {
                VelveTecLog.logWarning("The URL for the TrueIp Service is null.");
            } else {
                // If serviceUrl is null or malformed, url keeps its earlier value, which is null
                // on a first start, and the task then returns without fetching.
                url = new URL(serviceUrl);
            }
        } catch (MalformedURLException e) {
            VelveTecLog.logThrowable(e, "The request to the TrueIp Service has an exception. Details: {0}", e.getMessage());
        }

        // With setRetryCount(3) this leaves 2, and onPostExecute retries at 2 and 1, so at most
        // three attempts run in total. The default of 0 becomes -1, giving a single attempt.
        retryCount--;

        FetchTask fetchTask = new FetchTask();
        fetchTask.execute();
    }

    public void setServiceUrl(String serviceUrl) {
        this.serviceUrl = serviceUrl;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    @SuppressLint("StaticFieldLeak")
    private class FetchTask extends AsyncTask<Void, Void, String> {

        @Override
        @SuppressLint("NewApi")
        protected String doInBackground(Void... voids) {
            // Each attempt starts without the error of a previous one
            lastError = com.velvetec.client.Error.NONE;

            if (url == null || url.toString().isEmpty()) {
                VelveTecLog.logWarning("The URL for the TrueIp Service is an empty string.");
                // lastError stays NONE here, so this path sends a message with the NONE code and
                // no obj, and it is not retried.
                return null;
            }

            StringBuilder stringBuilder = new StringBuilder();

            try {
                URLConnection urlConnection;
                InputStreamReader isr;
                BufferedReader br;

                urlConnection = url.openConnection();
                urlConnection.setConnectTimeout(timeoutMillis);
                urlConnection.setReadTimeout(timeoutMillis);
                isr = new InputStreamReader(urlConnection.getInputStream());
                br = new BufferedReader(isr);

                for (;;) {
                    String line = br.readLine();
                    if (line == null) {
                        break;
                    }
                    // readLine drops line terminators, so a body of "a\nb" arrives as "ab".
                    stringBuilder.append(line);
                }

                br.close();
                return stringBuilder.toString();
            } catch (IOException e) {
                // Connect and read timeouts are IOExceptions, so they land here rather than in the
                // UNEXPECTED branch.
                lastError = com.velvetec.client.Error.SERVER_COMMUNICATION;
                VelveTecLog.logThrowable(e, "An exception occurred while getting a response from the TrueIp Service. Details: {0}", e.getMessage());
            } catch (Exception e) {
                lastError = com.velvetec.client.Error.UNEXPECTED;
                VelveTecLog.logThrowable(e, "An exception occurred while getting a response from the TrueIp Service. Details: {0}", e.getMessage());
            }

            return null;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            Message responseMessage = Message.obtain();
            responseMessage.what = 110;
            // An empty body read without an exception also takes this branch, reporting the NONE
            // code with no obj.
            if (response == null || response.length() <= 0) {
                responseMessage.arg1 = lastError.getCode();
            } else {
                responseMessage.obj = response;
                responseMessage.arg1 = com.velvetec.client.Error.NONE.getCode();
            }

            // The retry decision looks only at lastError. When a retry starts, the message built
            // above is dropped and only the last attempt's message reaches the handler.
            if (lastError.getCode() != com.velvetec.client.Error.NONE.getCode() && retryCount > 0) {
                retryCount--;
                FetchTask task = new FetchTask();
                task.execute();
            } else if (handler != null) {
                handler.sendMessage(responseMessage);
            } else {
                VelveTecLog.logCritical("The handler for listening a response from the TrueIp is null.");
            }
        }
    }
}

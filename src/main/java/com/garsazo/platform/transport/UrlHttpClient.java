/*
 * Implements HttpClient on HttpURLConnection with a simple retry loop. Each try opens a new
 * connection with 30-second connect and read timeouts. An HTTP 200 returns the body stream at
 * once. Any other status disconnects, and after that or after an exception the loop waits 3
 * seconds and tries again until maxTries is used up, then returns null. The connection and the
 * last status are kept in fields, so getResponseCode, getContentLength and disconnect refer to the
 * latest request, and one instance serves one request at a time.
 */
package com.garsazo.platform.transport;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import com.garsazo.platform.debug.DebugLog;

public class UrlHttpClient implements HttpClient {

   private HttpURLConnection connection = null;
   /**
    * -1 until a try gets a status; after that it holds the status of the last try that received
    * one.
    */
   private int responseCode = -1;

   public UrlHttpClient() {

   }

   @Override
   public int getContentLength() {
      // Before any request, or after disconnect, this reports -1, as for an unknown length.
      if (connection != null) {
         return connection.getContentLength();
      }
      return -1;
   }

   @Override
   public InputStream post(String url, InputStream data, boolean isHub, int maxTries) {
      int retryCount = 0;
      DebugLog.logVerbose("HTTPClient.post: posting to " + url);
      URL u;
      try {
         u = new URL(url);
      }
      catch (MalformedURLException e) {
         DebugLog.logException("HTTPClient.post: invalid url - " + e.getMessage());
         return null;
      }
      ByteArrayOutputStream buffer = new ByteArrayOutputStream();
      // A maxTries of 0 or less skips the loop and returns null without sending anything. Example:
      // maxTries 3 with the server down makes three tries with a 3 s sleep after each, about 9 s
      // plus timeouts, then null.
      while(retryCount < maxTries) {
         retryCount++;
         DebugLog.logVerbose("HTTPClient.post() try " + retryCount + " of " + maxTries);
         try {

            connection = (HttpURLConnection)u.openConnection();
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setRequestProperty("Content-type", "application/octet-stream");
            // Asks the server to close the connection after the response instead of keeping it
            // alive for reuse.
            connection.setRequestProperty("Connection","close");
            connection.connect();

            OutputStream out = connection.getOutputStream();
            int b;
            // The data stream is read to its end on the first try and kept in the buffer, so a
            // retry posts the same body.
            while((b = data.read()) != -1) {
               buffer.write(b);
            }
            buffer.writeTo(out);
            out.flush();
            out.close();

            this.responseCode = connection.getResponseCode();
            // Only exactly 200 counts as success; other 2xx codes such as 201 or 204 are retried
            // like errors.
            if (responseCode == HttpURLConnection.HTTP_OK) {
               try {
                  // The connection stays open while the caller reads the stream; the caller
                  // releases it with disconnect afterwards.
                  return connection.getInputStream();
               }
               catch (Exception e) {
                  DebugLog.logException("Failed to get response from server - " + e.getMessage());
                  // If the body cannot be opened, the request ends here without further tries.
                  return null;
               }
            }
            else {
               DebugLog.logWarn("HTTPClient.post: response code - " + responseCode);
            }
            connection.disconnect();
         }
         catch (Exception ex) {
            DebugLog.logException("HTTPClient.post: Failed post msg via http - " + ex.getMessage());
         }

         try {
            // A fixed 3-second pause with no backoff, taken even after the last try.
            Thread.sleep(3000);
         }
         catch (InterruptedException e) {                                            }
      }
      return null;
   }

   @Override
   public InputStream get(String url, boolean isHub, int maxTries) {
      int retryCount = 0;
      DebugLog.logVerbose("HTTPClient.get: getting " + url);
      URL u;
      try {
         u = new URL(url);
      }
      catch (MalformedURLException e) {
         DebugLog.logException("HTTPClient.get: invalid url - " + e.getMessage());
         return null;
      }
      while(retryCount < maxTries) {
         retryCount++;
         DebugLog.logVerbose("HTTPClient.get() try " + retryCount + " of " + maxTries);
         try {
            connection = (HttpURLConnection)u.openConnection();
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            connection.setRequestMethod("GET");
            // No request body, and the headers are left at the HttpURLConnection defaults.
            connection.setDoOutput(false);
            connection.setDoInput(true);
            connection.connect();

            this.responseCode = connection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
               try {
                  return connection.getInputStream();
               }
               catch (Exception e) {
                  DebugLog.logException("Failed to get response from server - " + e.getMessage());
                  return null;
               }
            }
            else {
               DebugLog.logWarn("HTTPClient.get: response code - " + responseCode);
            }
            connection.disconnect();
         }
         catch (Exception ex) {
            DebugLog.logException("HTTPClient.get: Failed get msg via http - " + ex.getMessage());
         }

         try {
            Thread.sleep(3000);
         }
         catch (InterruptedException e) {                                            }
      }
      return null;
   }

   @Override
   public int getResponseCode() {
      return this.responseCode;
   }

   @Override
   public void disconnect() {
      // Does nothing when no connection is held, and clears the field so a second call also does
      // nothing; errors from disconnect are ignored.
      if (connection != null) {
         try {
            connection.disconnect();
         }
         catch (Exception ex) {                          }
         connection = null;
      }
   }

}

/*
 * Blocking HTTP GET and POST with a try count, returning the response body, plus last status,
 * length and disconnect.
 */
package com.garsazo.platform.transport;

import java.io.InputStream;

public interface HttpClient {

   public InputStream post(String url, InputStream data, boolean isMessageHub, int maxTries);

   public InputStream get(String url, boolean isMessageHub, int maxTries);

   public int getResponseCode();

   public void disconnect();

   public int getContentLength();
}

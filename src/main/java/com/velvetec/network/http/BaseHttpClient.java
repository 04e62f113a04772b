/*
 * Builds and sends HTTP requests with HttpURLConnection and hands each result to
 * java.util.Observable observers. executeAsync packs its arguments into a RequestTask that runs on
 * AsyncTask's thread pool. In the background, openConnection encodes Map parameters into the URL
 * or writes a String body, sets up TLS, timeouts and headers, and the subclass's processResponse
 * turns the connection into a result. onPostExecute then notifies the observers with that result
 * and removes them all, so observers registered once hear only the first completed request. An
 * optional RequestConfig tunes each request, and its -1 and 0 defaults leave the platform defaults
 * in place.
 */
package com.velvetec.network.http;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.conn.ssl.StrictHostnameVerifier;

/**
 * This base HTTP client used to issue any HTTP request to fetch any resource
 * from any url.
 */
public abstract class BaseHttpClient extends Observable {

    /**
     * Per-request settings that openConnection reads directly. A -1 timeout keeps the platform
     * default, and a null certificate and socket factory mean default TLS trust.
     */
    public static class RequestConfig {
        private int readTimeout = -1;
        private int connectTimeout = -1;
        private boolean useCaches = false;
        private int chunkedStreamingMode = 0;
        /**
         * The certificate is consulted only when socketFactory is null, because openConnection
         * checks socketFactory first.
         */
        private Certificate certificate = null;
        private PinnedSocketFactory socketFactory = null;

        @Override
        public String toString() {
            return String.format(
                "{SocketTimeout=%d, ConnectionTimeout=%d, IsUseCache=%s, Certificate=%s, SSLSocketFactory=%s}",
                readTimeout, connectTimeout,
                String.valueOf(useCaches),
                certificate + "", socketFactory + ""
            );
        }

        public RequestConfig setUseCaches(boolean _useCaches) {
            this.useCaches = _useCaches;
            return this;
        }

        /**
         * Negative values are ignored, so the previous value stays (initially -1, meaning no
         * override). A value of 0 is accepted and passed to HttpURLConnection, where it means wait
         * with no timeout.
         */
        public RequestConfig setConnectTimeout(int connectTimeout) {
            if (connectTimeout > -1)
                this.connectTimeout = connectTimeout;
            return this;
        }

        /**
         * Same rule as setConnectTimeout: negatives are ignored and 0 means no timeout.
         */
        public RequestConfig setReadTimeout(int readTimeout) {
            if (readTimeout > -1)
                this.readTimeout = readTimeout;
            return this;
        }

        /**
         * Only positive sizes are stored. The default 0 is still passed to setChunkedStreamingMode
         * whenever a config exists, and HttpURLConnection treats a non-positive length as its
         * default chunk size, so every configured request streams its body in chunks.
         */
        public RequestConfig setChunkedStreamingMode(int chunkSize) {
            if (chunkSize > 0) {
                this.chunkedStreamingMode = chunkSize;
            }
            return this;
        }

        public RequestConfig setSocketFactory(PinnedSocketFactory socketFactory) {
            this.socketFactory = socketFactory;
            return this;
        }
    }

    /**
     * Only 200 and 201 count as success, so for example 204, or any 3xx that reaches here, is
     * treated as an error.
     */
    protected boolean isErrorStatus(int statusCode) {
        return statusCode != 200 && statusCode != 201;
    }

    /**
     * A null observer is allowed; results then reach nobody unless observers are added later.
     */
    public BaseHttpClient(Observer o) {
        if (o != null) {
            addObserver(o);
        }
    }

    /**
     * In the Map overload, bodyParams are URL-encoded into the query string instead of being sent
     * as a body. The call returns at once, and the result reaches observers on the main thread.
     */
    public void executeAsync(
        String urlString,
        Map<String, String> headers,
        Map<String, String> bodyParams,
        String httpMethod,
        RequestConfig configuration,
        ResponseCallback callback
    ) {
        // The six arguments are passed by position and unpacked by index in
        // RequestTask.doInBackground, so their order must match there. THREAD_POOL_EXECUTOR lets
        // several requests run in parallel.
        new RequestTask().executeOnExecutor(
            AsyncTask.THREAD_POOL_EXECUTOR,
            urlString, headers, bodyParams, httpMethod, configuration, callback
        );
    }

    /**
     * In the String overload, the body is written as-is as the UTF-8 request body.
     */
    public void executeAsync(
        String urlString,
        Map<String, String> headers,
        String body,
        String httpMethod,
        RequestConfig configuration,
        ResponseCallback callback
    ) {
        new RequestTask().executeOnExecutor(
            AsyncTask.THREAD_POOL_EXECUTOR,
            urlString, headers, body, httpMethod, configuration, callback
        );
    }

    /**
     * Returns a configured connection with any String body already written. Every exception is
     * printed and swallowed, so callers see a failure only as null or as a connection that fails
     * later. For example, a scheme other than http or https leaves conn null, and the
     * NullPointerException on setUseCaches is caught, so null is returned.
     */
    protected HttpURLConnection openConnection(
        String urlString,
        Map<String, String> headers,
        Object bodyParams,
        String httpMethod,
        RequestConfig configuration
    ) {
        HttpURLConnection conn = null;
        try {
            String queryString = null;

            Uri baseUri = Uri.parse(urlString);

            // A String is kept as the body and a Map is merged into the URL; any other type,
            // including null, adds nothing.
            if (bodyParams instanceof String) {
                queryString = (String) bodyParams;
            } else if (bodyParams instanceof Map) {
                Map bodyParamMap = (Map) bodyParams;

                if (!bodyParamMap.isEmpty()) {

                    Uri.Builder b = new Uri.Builder();
                    for (Object _entry : bodyParamMap.entrySet()) {
                        Map.Entry entry = (Map.Entry) _entry;
                        b.appendQueryParameter((String) entry.getKey(), (String) entry.getValue());
                    }

                    String sepeator = baseUri.getQuery() == null ? "?" : "&";
                    urlString += sepeator + b.build().getEncodedQuery();
                }
            }

            URL url = new URL(urlString);

            if (baseUri.getScheme().equals("http")) {
                conn = (HttpURLConnection) url.openConnection();
            } else if (baseUri.getScheme().equals("https")) {
                HttpsURLConnection httpsConnection = (HttpsURLConnection) url.openConnection();
                conn = httpsConnection;
                // Every https connection gets strict host-name checking, whichever socket factory
                // is chosen below.
                httpsConnection.setHostnameVerifier(new StrictHostnameVerifier());

                // The trust source is chosen in this order: with no config, the default factory;
                // then a supplied PinnedSocketFactory; then a single pinned certificate; otherwise
                // the default.
                if (configuration == null) {
                    httpsConnection.setSSLSocketFactory((SSLSocketFactory) SSLSocketFactory.getDefault());
                } else if (configuration.socketFactory != null) {
                    httpsConnection.setSSLSocketFactory(configuration.socketFactory);
                } else if (configuration.certificate != null) {
                    // Create a KeyStore containing our trusted CAs
                    String keyStoreType = KeyStore.getDefaultType();
                    KeyStore keyStore = KeyStore.getInstance(keyStoreType);
                    // Loading with null sets up an empty in-memory store, so the configured
                    // certificate becomes the only trusted entry.
                    keyStore.load(null, null);
                    keyStore.setCertificateEntry("gc_alias", configuration.certificate);

                    // Create a TrustManager that trusts the CAs in our KeyStore
                    String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
                    TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
                    tmf.init(keyStore);

                    // Create an SSLContext that uses our TrustManager
                    SSLContext context = SSLContext.getInstance("TLS");
                    context.init(null, tmf.getTrustManagers(), null);

                    httpsConnection.setSSLSocketFactory(context.getSocketFactory());
                } else {
                    httpsConnection.setSSLSocketFactory((SSLSocketFactory) SSLSocketFactory.getDefault());
                }
            }

            // Without a config, caching is turned off and timeouts stay at the platform defaults.
            if (configuration == null) {
                conn.setUseCaches(false);
            } else {
                conn.setUseCaches(configuration.useCaches);
                conn.setChunkedStreamingMode(configuration.chunkedStreamingMode);

                if (configuration.readTimeout != -1) {
                    conn.setReadTimeout(configuration.readTimeout);
                }

                if (configuration.connectTimeout != -1) {
                    conn.setConnectTimeout(configuration.connectTimeout);
                }
            }

            // The method and all request properties must be set before getOutputStream below,
            // because the connection is established there and later changes are rejected.
            conn.setRequestMethod(httpMethod);
            conn.setRequestProperty("connection", "close");
            conn.setRequestProperty("Accept-Charset", "UTF-8");

            // Caller headers are applied last, so a caller header with the same key replaces the
            // connection or Accept-Charset value set above.
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    conn.setRequestProperty(header.getKey(), header.getValue());
                }
            }

            // Writing here sends the body before processResponse runs. A null body sends nothing,
            // which keeps GET requests without a body.
            if (queryString != null) {
                conn.setDoOutput(true);

                OutputStreamWriter writer = new OutputStreamWriter(conn.getOutputStream(), "UTF-8");
                writer.write(queryString);
                writer.flush();
                writer.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return conn;
    }

    /**
     * Runs on the background thread; its return value is what the observers receive.
     */
    public abstract Object processResponse(HttpURLConnection connection, ResponseCallback callback);

    /**
     * SSLSocketFactory base type that RequestConfig accepts; its certificate field is left to
     * subclasses to set and use.
     */
    public abstract static class PinnedSocketFactory extends SSLSocketFactory {
        protected Certificate certificate = null;
    }

    @SuppressLint("StaticFieldLeak")
    private class RequestTask extends AsyncTask<Object, Void, Object> {

        @Override
        protected Object doInBackground(Object... args) {
            // Positions 0 to 5 mirror the argument order in executeAsync; any other order causes a
            // ClassCastException here.
            String urlString = (String) args[0];
            Map<String, String> headers = (Map<String, String>) args[1];
            Object bodyParams = args[2];
            String httpMethod = (String) args[3];
            RequestConfig configuration = (RequestConfig) args[4];
            ResponseCallback callback = (ResponseCallback) args[5];

            // Both steps run on the background thread, so connecting, writing the body and reading
            // the response never block the main thread.
            HttpURLConnection httpUrlConnection = openConnection(urlString, headers, bodyParams, httpMethod, configuration);
            return processResponse(httpUrlConnection, callback);
        }

        @Override
        protected void onPostExecute(Object response) {
            super.onPostExecute(response);

            // Runs on the main thread. setChanged is required or notifyObservers does nothing, and
            // deleteObservers afterwards means each registered observer receives only this one
            // result.
            BaseHttpClient.this.setChanged();
            BaseHttpClient.this.notifyObservers(response);
            BaseHttpClient.this.deleteObservers();
        }
    }
}

/*
 * Sends XML request bodies by HTTP POST to a settable engine URL, either at once or after a delay
 * on a Timer, and reports each reply to an Android Handler. sendRequest builds headers and a
 * request config, adding a socket factory whose trust rests on a pinned certificate list when
 * asked. It then hands the call to a ResponseHandler that runs it asynchronously and writes
 * errorCode, errorId and httpStatus back onto this object. A ResponseObserver then reads those
 * same fields and posts the result to the handler. A TLS request needs setTrustedCertificates
 * called first, because PinnedTrustManager iterates that list during the handshake.
 */
package com.velvetec.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

import com.velvetec.client.Error;
import com.velvetec.client.ServerStatus;
import com.velvetec.compat.ApiCrypter;
import com.velvetec.compat.AppContextHolder;
import com.velvetec.compat.ByteStrings;
import com.velvetec.compat.VelveTecLog;
import com.velvetec.compat.XmlReportBuilder;
import com.velvetec.network.http.BaseHttpClient;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;

public class GeoEngineClient {

    private String url = "https://engine.example/engine/engine.php";
    /**
     * Static, so every client and every PinnedTrustManager in the process shares whichever list
     * was set last.
     */
    static List<X509Certificate> trustedCertificates;
    Handler handler;
    private boolean useTls;
    final ByteStrings responseHelper = new ByteStrings();
    final XmlReportBuilder parser = new XmlReportBuilder();
    /**
     * errorCode, errorId and httpStatus are written by ResponseHandler and read by
     * ResponseObserver. Nothing here resets them after construction, so a value set during one
     * request is still present for the next.
     */
    int errorCode;
    int errorId = ServerStatus.NONE.getId();
    int httpStatus = 0;
    /**
     * Used for both the connect and the read timeout of each request.
     */
    private int timeoutMillis = 60000;
    /**
     * When null, replies are parsed as plain XML. Otherwise ResponseHandler Base64-decodes the
     * body and decrypts it with this before parsing.
     */
    ApiCrypter cipher = null;
    private Timer timer = null;


    public GeoEngineClient(Handler handler, ApiCrypter cipher) {
        this.errorCode = Error.NONE.getCode();
        this.cipher = cipher;
        this.setHandler(handler);
    }

    /**
     * Returns false whenever the lookup throws, which includes the case where there is no active
     * network and getActiveNetworkInfo yields null.
     */
    public static boolean isNetworkAvailable() {
        try {
            ConnectivityManager cm = (ConnectivityManager) AppContextHolder.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            return networkInfo.isConnected();
        } catch (Exception e) {
            return false;
        }
    }

    private void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * Sets a list of trusted certificates.
     *
     * @param certificates a list of trusted certificates (X509)
     */
    public void setTrustedCertificates(List<X509Certificate> certificates) {
        // Assigns the static field, so the call affects all clients, not just this instance.
        trustedCertificates = certificates;
    }

    /**
     * Sets a request timeout in milliseconds.
     */
    public void setTimeout(int timeout) {
        this.timeoutMillis = timeout;
    }

    /**
     * Sets an engine URL.
     *
     * @param url an engine URL.
     */
    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Sends a request to GeoEngine after the given delay.
     *
     * @param data the XML request.
     */
    public void scheduleRequest(final String data, final boolean encrypted, final int delayMillis) {
        // Each call makes a fresh Timer and overwrites the field. The task then runs sendRequest
        // once on that Timer's thread after delayMillis.
        this.timer = new Timer();
        this.timer.schedule(new SendRequestTask(this, data, encrypted), delayMillis);
    }

    /**
     * Sends an asynchronous request to GeoEngine.
     *
     * @param data     the XML request.
     * @param useCrypt True to use the pinned TLS socket factory and False to skip it.
     */
    public void sendRequest(final String data, final boolean useCrypt) {
        // The flag chooses only whether the pinned TLS socket factory is installed. Reply
        // decryption depends on cipher, not on this flag.
        this.useTls = useCrypt;

        HashMap<String, String> headers = new HashMap<String, String>();
        // Content headers are added only when there is a body. A null body is still sent with
        // method POST.
        if (data != null) {
            headers.put("Content-Type", "text/xml;charset=UTF-8");
            headers.put("Accept", "text/xml;charset=UTF-8");
        }
        try {
            BaseHttpClient.RequestConfig config = new BaseHttpClient.RequestConfig();
            config.setUseCaches(false);
            config.setChunkedStreamingMode(0);
            config.setReadTimeout(this.timeoutMillis);
            config.setConnectTimeout(this.timeoutMillis);
            if (this.useTls) {
                config.setSocketFactory(new TlsSocketFactory());
            }

            // The handler and the observer both hold this client. The handler fills the shared
            // error fields before the observer reads them into the handler message.
            ResponseHandler httpsRequest = new ResponseHandler(this, new ResponseObserver(this));
            httpsRequest.executeAsync(this.url, headers, data, "POST", config, null);

        } catch (Exception e) {
            // This is reached when building the socket factory or starting the call throws. If it
            // fails before the ResponseHandler exists, no observer runs and the handler gets no
            // message.
            this.errorCode = Error.SERVER_COMMUNICATION.getCode();
            VelveTecLog.logThrowable(e,
                    "An exception occurred while sending a request to GeoEngine. Details: {0}",
                    e.getMessage());
        }
    }

    /**
     * Socket factory whose SSLContext holds only a PinnedTrustManager and no key managers. Every
     * socket it makes is set to client mode, limited to TLS protocols and handshaken before being
     * returned.
     */
    public static class TlsSocketFactory extends BaseHttpClient.PinnedSocketFactory {
        private final SSLContext sslContext = SSLContext.getInstance("TLS");

        public TlsSocketFactory() throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException {
            TrustManager tm[] = {new PinnedTrustManager(this)};
            this.sslContext.init(null, tm, null);
        }

        /**
         * Keeps the protocol names that start with "TLS", in their original order. For example,
         * ["SSLv3", "TLSv1.2", "TLSv1.3"] becomes ["TLSv1.2", "TLSv1.3"]. If none match, the
         * result is empty.
         */
        private static String[] tlsOnly(String[] protocols) {
            List<String> kept = new ArrayList<String>();
            for (String p : protocols) {
                if (p.startsWith("TLS")) {
                    kept.add(p);
                }
            }
            return kept.toArray(new String[0]);
        }

        private SSLSocket prepareSocket(SSLSocket sock) throws IOException {
            sock.setUseClientMode(true);
            sock.setEnabledProtocols(tlsOnly(sock.getSupportedProtocols()));
            // The eager handshake makes certificate rejection surface as an IOException from
            // createSocket, before any HTTP data is sent.
            sock.startHandshake();
            return sock;
        }

        @Override
        public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
            // Layers TLS over an already connected socket. autoClose is passed straight to the
            // platform factory.
            return prepareSocket((SSLSocket) this.sslContext.getSocketFactory().createSocket(s, host, port, autoClose));
        }

        @Override
        public String[] getDefaultCipherSuites() {
            // Both cipher-suite queries return empty arrays no matter how the SSLContext is
            // configured.
            return new String[0];
        }

        @Override
        public String[] getSupportedCipherSuites() {
            return new String[0];
        }

        @Override
        public Socket createSocket(String host, int port) throws IOException {
            return prepareSocket((SSLSocket) this.sslContext.getSocketFactory().createSocket(host, port));
        }

        @Override
        public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
            return prepareSocket((SSLSocket) this.sslContext.getSocketFactory().createSocket(host, port, localHost, localPort));
        }

        @Override
        public Socket createSocket(InetAddress host, int port) throws IOException {
            return prepareSocket((SSLSocket) this.sslContext.getSocketFactory().createSocket(host, port));
        }

        @Override
        public Socket createSocket(InetAddress host, int port, InetAddress localAddress, int localPort) throws IOException {
            return prepareSocket((SSLSocket) this.sslContext.getSocketFactory().createSocket(host, port, localAddress, localPort));
        }
    }
}

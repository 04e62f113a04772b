/*
 * Turns the HTTP reply for a GeoEngineClient request into a string map for the observer, and
 * records status and error details on the client's shared fields. On HTTP 200 the body is read as
 * a string, decrypted when the client has a cipher, and parsed with the client's XML builder. The
 * result is then tagged with a request_type entry. Any other status, any exception or a missing
 * connection leaves a null result plus an error code. A non-null connection is always
 * disconnected.
 */
package com.velvetec.network;

import android.util.Base64;

import com.velvetec.client.Error;
import com.velvetec.client.ServerStatus;
import com.velvetec.compat.ByteStrings;
import com.velvetec.compat.VelveTecLog;
import com.velvetec.network.http.BaseHttpClient;
import com.velvetec.network.http.ResponseCallback;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Observer;

import javax.net.ssl.SSLHandshakeException;

class ResponseHandler extends BaseHttpClient {

    final GeoEngineClient engine;

    ResponseHandler(GeoEngineClient engine, Observer observer) {
        super(observer);
        this.engine = engine;
    }

    @Override
    public Object processResponse(HttpURLConnection connection, ResponseCallback callback) {

        HashMap<String, String> resp = null;
        if (connection != null) {
            try {
                // Stored before any branching, so httpStatus is set even when the status is not
                // 200.
                this.engine.httpStatus = connection.getResponseCode();
                if (this.engine.httpStatus == HttpURLConnection.HTTP_OK) {
                    InputStream stream = connection.getInputStream();

                    String unencrypted;
                    String encrypted = ByteStrings.streamToString(stream);
                    if (this.engine.cipher != null) {
                        try {
                            // Encrypted replies must be Base64 without line wrapping. Any failure
                            // in decoding or decrypting sets UNEXPECTED and returns null.
                            unencrypted = new String(this.engine.cipher.decrypt(Base64.decode(encrypted, Base64.NO_WRAP)));
                        } catch (Exception e) {
                            this.engine.errorCode = Error.UNEXPECTED.getCode();
                            VelveTecLog.logThrowable(e, "An exception occurred while decrypting response. Error: {0}. Details: {1}",
                                    this.engine.errorCode, e.getMessage());
                            // The finally block below still disconnects on this early return.
                            return null;
                        }
                        resp = this.engine.parser.parseResponse(new ByteArrayInputStream(unencrypted.getBytes()));
                    } else {
                        resp = this.engine.parser.parseResponse(new ByteArrayInputStream(encrypted.getBytes()));
                    }

                    // The parsed map must hold a numeric error_code. A null map, a missing key or
                    // a non-number throws and is handled by the outer catch as a communication
                    // error.
                    int errorCode = Integer.parseInt(resp.get("error_code"));

                    // Every successful parse is tagged send_data. The single case of error_code 1
                    // with error_message "no_client" is retagged new_keys.
                    resp.put("request_type", "send_data");
                    if (errorCode == 1
                            && "no_client".equals(resp.get("error_message"))) {

                        VelveTecLog.logWarning("The GetKeysRequest is not supported. It is an old flow.");
                        resp.put("request_type", "new_keys");
                    }
                } else {
                    // A non-200 reply leaves resp null. Only 404 sets a specific errorId; other
                    // statuses keep whatever errorId was there before.
                    this.engine.errorCode = Error.SERVER_COMMUNICATION.getCode();
                    if (this.engine.httpStatus == HttpURLConnection.HTTP_NOT_FOUND) {
                        this.engine.errorId = ServerStatus.INVALID_URL.getId();
                    }
                    VelveTecLog.logInfoFormat("Unexpected HttpStatus code: response_code={0}, response_message={1}",
                            this.engine.httpStatus, connection.getResponseMessage()
                    );

                }
            } catch (Exception e) {
                resp = null;
                this.engine.errorCode = Error.SERVER_COMMUNICATION.getCode();
                // Handshake failures map to INVALID_CERT and timeouts to SERVER_NOT_RESPONDING.
                // Other exceptions change only errorCode.
                if (e instanceof SSLHandshakeException) {
                    this.engine.errorId = ServerStatus.INVALID_CERT.getId();
                } else if (e instanceof SocketTimeoutException) {
                    this.engine.errorId = ServerStatus.SERVER_NOT_RESPONDING.getId();
                }
                VelveTecLog.logThrowable(e, "An exception occurred while getting response. Details: {0}", e.getMessage());
            } finally {
                try {
                    connection.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            // A null connection means no request was made. It is reported as
            // CANNOT_ESTABLISH_CONNECTION with a null result.
            this.engine.errorCode = Error.SERVER_COMMUNICATION.getCode();
            this.engine.errorId = ServerStatus.CANNOT_ESTABLISH_CONNECTION.getId();
            VelveTecLog.logExceptionText("An exception occurred while creating HttpUrlConnection.");
        }
        return resp;
    }
}

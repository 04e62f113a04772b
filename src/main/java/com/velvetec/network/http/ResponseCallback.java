/*
 * Callback that turns a response stream plus error details into the result that processResponse
 * returns.
 */
package com.velvetec.network.http;

import com.velvetec.client.ServerStatus;

import java.io.InputStream;

abstract public interface ResponseCallback {
    /**
     * responseStream may be null on failure, and ServerHttpClient closes it right after this
     * returns, so it must be read here.
     */
    Object onResult(InputStream responseStream, com.velvetec.client.Error error, String message, ServerStatus serverStatus);
}

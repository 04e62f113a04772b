/*
 * Runs one sendRequest on the Timer's thread with the stored body and flag. The flag chooses the
 * pinned TLS socket factory, not reply decryption.
 */
package com.velvetec.network;

import java.util.TimerTask;

class SendRequestTask extends TimerTask {

    final String body;
    final boolean encrypted;
    final GeoEngineClient engine;

    SendRequestTask(GeoEngineClient engine, String body, boolean encrypted) {
        this.engine = engine;
        this.body = body;
        this.encrypted = encrypted;
    }

    @Override
    public void run() {
        engine.sendRequest(body, encrypted);
    }
}

/*
 * Turns message 0 on the client's handler into a call to sendRequest. Returning false lets the
 * Handler's own handleMessage run as well.
 */
package com.velvetec.location;

import android.os.Handler;
import android.os.Message;

class RetryHandlerCallback implements Handler.Callback {

    final GeolocationClient client;

    RetryHandlerCallback(GeolocationClient client) {
        this.client = client;
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 0) client.sendRequest();
        return false;
    }
}

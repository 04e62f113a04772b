/*
 * Wraps each finished response in an Android Message for the client's handler. The message carries
 * the parsed map as obj and the client's errorCode and errorId as arg1 and arg2, with what always
 * set to 100. applyConfig runs before the null check, so it also receives null maps. With no
 * handler, the result is only logged and is otherwise lost.
 */
package com.velvetec.network;

import android.os.Message;

import com.velvetec.compat.VelveTecLog;

import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

class ResponseObserver implements Observer {

    final GeoEngineClient engine;

    ResponseObserver(GeoEngineClient engine) {
        this.engine = engine;
    }

    @Override
    public void update(Observable observable, Object data) {
        @SuppressWarnings("unchecked")
        HashMap<String, String> map = (HashMap<String, String>) data;
        Message message = Message.obtain();
        message.what = 100;

        this.engine.responseHelper.applyConfig(map);
        if (map != null) {
            message.obj = map;
        }
        message.arg1 = this.engine.errorCode;
        message.arg2 = this.engine.errorId;

        if (this.engine.handler != null) {
            this.engine.handler.sendMessage(message);
        } else {
            VelveTecLog.logCritical("The 'update' handler is null");
        }
    }
}

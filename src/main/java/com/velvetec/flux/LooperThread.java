/*
 * HandlerThread base that only passes the thread name through to its superclass.
 */
package com.velvetec.flux;

import android.os.HandlerThread;

abstract public class LooperThread extends HandlerThread {

    public LooperThread(String name) {
        super(name);
    }
}

/*
 * Keeps one process-wide dispatcher thread. dispatch gives each action a shared 10-thread pool and
 * posts it to this thread's looper. There FluxAction.run submits the action to the pool and blocks
 * for up to its timeout, so actions are handled one at a time in posting order. shutdown stops the
 * pool and the looper and clears the singleton.
 */
package com.velvetec.flux;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.velvetec.compat.Capabilities;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SerialDispatcher extends LooperThread {

    private ExecutorService executor;
    private static SerialDispatcher instance;

    private SerialDispatcher(String name) {
        super(name);
        executor = Executors.newFixedThreadPool(10);
    }

    private Handler handler;

    public synchronized static SerialDispatcher getInstance() {
        if (instance == null) {
            instance = new SerialDispatcher("SerialDispatcher");
            instance.setName("SerialDispatcher@" + instance.hashCode());
            instance.start();
        }
        return instance;
    }

    public synchronized void dispatch(FluxAction action) {
        if (action != null) {
            action.setExecutor(executor);
            if (handler == null) {
                // Created lazily on the first dispatch; getLooper waits until the started thread
                // has prepared its looper.
                handler = new Handler(getLooper());
            }
            handler.post(action);
        }
    }

    public synchronized void shutdown() {
        if (executor != null) {
            try {
                executor.shutdownNow();
            } catch (Exception ignored) {
            }
            executor = null;
        }

        Looper looper = getLooper();

        if (looper != null) {
            if (Capabilities.supportsQuitSafely()) {
                // quitSafely still delivers messages already due before stopping; quit drops all
                // pending messages.
                looper.quitSafely();
            } else {
                looper.quit();
            }
        }
        // Cleared so that the next getInstance builds and starts a new dispatcher.
        instance = null;
        Log.i("SerialDispatcher", "Stopped dispatcher");
        System.gc();
    }

    @Override
    public final synchronized void start() {
        try {
            // Thread.start throws if the thread was already started; the error is logged instead
            // of propagated.
            super.start();
        }catch (Exception e){
            Log.e("SerialDispatcher", "Can not start Dispatcher. Details: " + e.getMessage());
        }
    }

    public synchronized void release() {
        shutdown();
    }

}

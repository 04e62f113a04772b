package com.velvetec.compat;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * Runs work on the main thread for callers on other threads.
 */
public class ThreadHelper {

    public static boolean isMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    /**
     * Posts the callable to the main thread and waits for its result; null when it fails.
     */
    public static Object runOnMainThread(Callable<Object> callable) {
        FutureTask<Object> task = new FutureTask<Object>(callable);
        new Handler(Looper.getMainLooper()).post(task);
        try {
            return task.get();
        } catch (Exception e) {
            VelveTecLog.logThrowable(e, "Can not run a task on the main thread. Details: {0}", e.getMessage());
            return null;
        }
    }
}

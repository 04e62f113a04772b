package com.velvetec.flux;

import android.text.TextUtils;
import android.util.Log;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Main action for 'Flux' architecture
 *
 * @param <Params> Type of action parameters
 */

public abstract class FluxAction<Params> implements Runnable {

    /**
     * Names equal to "NoName", ignoring case, get the hash code appended in getName so different
     * actions can be told apart in logs.
     */
    private static String logTag = "FluxAction";
    protected String name = "NoName";
    protected int timeoutMillis = 30000;
    protected ExecutorService executor;
    protected Params[] params;
    protected Callable<ActionResult> callable;

    /**
     * Action constructor
     *
     * @param params Parameters to be passed to the action. These parameters should be custom parameters and their type should be defined by Params
     */
    @SafeVarargs
    public FluxAction(Params... params) {
        setParams(params);
    }

    /**
     * Set name to Action. If not set, action identifier will be based on it's hash code
     *
     * @param name Action name
     * @return Action itself
     */
    public FluxAction<Params> setName(String name) {
        // Null and empty names are both rejected, so the hash-code default is only lost when a
        // name is given on purpose.
        if (TextUtils.isEmpty(name)) {
            throw new IllegalArgumentException("Action name can not null or empty");
        }
        this.name = name;
        return this;
    }

    public Callable<ActionResult> getCallable() {
        // Created lazily once and reused for every later run of the same action.
        if (callable == null) {
            callable = new ActionCallable(FluxAction.this);
        }
        return callable;
    }

    public String getName() {
        if (name.equalsIgnoreCase("NoName")) {
            return name + "@" + hashCode();
        }
        return name;

    }

    public int getTimeoutMillis() {
        return timeoutMillis;
    }


    /**
     * Main action logic should be placed in this method. It is run on the executor set by the dispatcher.
     *
     * @return Result of the task
     */
    public abstract ActionResult perform();

    @Override
    public final synchronized void run() {
        // Failures in submitting, for example a null or shut-down executor, are swallowed so the
        // dispatcher thread keeps running.
        try {
            // The calling thread blocks for up to the timeout waiting on the executor; a timeout
            // is only logged, and the task is not cancelled.
            Future<ActionResult> future = executor.submit(getCallable());
            try {
                future.get(getTimeoutMillis(), TimeUnit.MILLISECONDS);
                Log.i(logTag, toString() + " finished");
            } catch (TimeoutException toe) {
                Log.w(logTag, toString() + " time out");
            } catch (Exception e) {
                Log.e(logTag, toString() + " error. Details: " + e.getMessage());
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public String toString() {
        return "Action " + getName();
    }

    /**
     * Global timeout for the action. If the action does not finish in time, it is reported as timed out
     *
     * @param timeoutMillis Action timeout
     * @return Action itself
     */
    public FluxAction<Params> setTimeoutMillis(int timeoutMillis) {
        // Zero and negative values are rejected, since a zero wait would report every action as
        // timed out at once.
        if (timeoutMillis <= 0) {
            throw new IllegalArgumentException("Action timeout must be greater than 0");
        } else {
            this.timeoutMillis = timeoutMillis;
        }

        return this;
    }

    public FluxAction setParams(Params... params) {
        this.params = params;
        return this;
    }

    void setExecutor(ExecutorService executor) {
        this.executor = executor;
    }

    /**
     * Action's return result class
     */
    public static class ActionResult {

    }

}

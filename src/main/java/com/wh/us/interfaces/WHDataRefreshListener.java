/*
 * Reports the start, the finish, or a failure with an error code of a data refresh, each with a
 * message.
 */
package com.wh.us.interfaces;

public interface WHDataRefreshListener {

    public abstract void dataRefreshStart(String message);

    public abstract void dataRefreshDidFinish(String message);

    public abstract void dataRefreshWithError(int errorCode, String message);
}

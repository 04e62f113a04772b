/*
 * Notifies a listener when the right-hand drawer opens or closes.
 */
package com.wh.us.interfaces;

public interface WHRightDrawerOpenListener {
    void onRightDrawerOpened();
    void onRightDrawerClosed();
}

/*
 * Lets a component respond to a back press and return a boolean to whoever dispatched the press.
 */
package com.wh.us.interfaces;

public interface WHOnBackPressedListener {
	boolean onBackPressed();
}

/*
 * Handles clicks and long clicks on a selection view, passing the view and its subtitle selection
 * text.
 */
package com.wh.us.interfaces;

import android.view.View;

public interface WHSelectionOnClickListener {
    public abstract void selectionOnClick(final View mView, String subTitleSelection);
    public abstract void selectionOnLongClick(final View mView, String subTitleSelection);
}

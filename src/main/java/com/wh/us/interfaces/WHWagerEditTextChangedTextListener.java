/*
 * Reports wager text edits with the new and old text; two variants add a selected flag, and one of
 * those also adds the view.
 */
package com.wh.us.interfaces;

import android.view.View;

public interface WHWagerEditTextChangedTextListener {
    void textEditedChanged(String newText, String oldText, boolean isSelected);
    void textEditedChanged(String newText, String oldText, boolean isSelected, View view);
    void onTextEditing(String newText, String oldText);
}

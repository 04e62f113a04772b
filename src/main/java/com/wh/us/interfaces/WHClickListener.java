/*
 * Click and long-click callbacks that also pass the clicked item's list position.
 */
package com.wh.us.interfaces;

import android.view.View;

public interface WHClickListener {

    void onClick(View view, int position);

    void onLongClick(View view, int position);
}

package com.wh.us.views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.view.Window;
import android.view.WindowManager;

/**
 * Popup dialog placed at an anchor point of the screen: the gravity picks the corner the anchor is
 * measured from, e.g. TOP | RIGHT with (900, 120) opens below-left of the point 900 px from the
 * right edge.
 */
public class WHDialog extends Dialog {

    protected Context m_context;

    public WHDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener, Point anchor, int gravity) {
        super(context, cancelable, cancelListener);
        m_context = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(cancelable);

        Window window = getWindow();
        if (window != null && anchor != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = gravity;
            params.x = anchor.x;
            params.y = anchor.y;
            window.setAttributes(params);
        }
    }
}

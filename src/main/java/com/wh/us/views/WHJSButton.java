package com.wh.us.views;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.JavascriptInterface;

/**
 * Invisible view handed to a WebView as a JavaScript bridge object: the page's script calls
 * performClick on it, which runs the click listener set from the app.
 */
public class WHJSButton extends View {

    public WHJSButton(Context context) {
        super(context);
    }

    /**
     * JavaScript calls arrive on a WebView thread; the click is posted to the UI thread so the
     * listener may touch views and start activities. The view is never attached to a window, so
     * the main looper's handler carries the call rather than View.post.
     */
    @JavascriptInterface
    @Override
    public boolean performClick() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                WHJSButton.super.performClick();
            }
        });
        return true;
    }
}

package com.wh.us.activities;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.awi.cbscore.R;

import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * What the account and session tests add to WHScreenTestSupport: the account menu as the user
 * opens it, and requests to the backend stand-in as another client of it.
 */
final class WHAccountTestSupport {

    private WHAccountTestSupport() {
    }

    /** Opens the profile menu from the toolbar. */
    static Dialog openAccountMenu(WHBaseActivity activity) {
        WHScreenTestSupport.tap(activity.findViewById(R.id.profileLayout));
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    /** Opens the profile menu and taps the link with this title; false if it is not listed. */
    static boolean openAccountLink(WHBaseActivity activity, String title) {
        Dialog menu = openAccountMenu(activity);
        GridView grid = menu.findViewById(R.id.WeemanDialogGrid);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View row = grid.getAdapter().getView(i, null, grid);
            if (title.equals(((TextView) row.findViewById(R.id.weeManButtonTextView)).getText().toString())) {
                WHScreenTestSupport.tap(row.findViewById(R.id.weeManButtonLayout));
                return true;
            }
        }
        return false;
    }

    /** A request to the backend stand-in as another client of it (a browser, another device): status and body. */
    static String[] http(String method, String url, Map<String, String> headers, String form) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        if (headers != null) {
            headers.forEach(connection::setRequestProperty);
        }
        if (form != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        }
        int status = connection.getResponseCode();
        InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
        String body = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
        connection.disconnect();
        return new String[] {String.valueOf(status), body};
    }
}

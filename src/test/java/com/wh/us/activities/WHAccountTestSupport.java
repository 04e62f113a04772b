package com.wh.us.activities;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.awi.cbscore.R;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;

/**
 * What the account and session tests add to WHScreenTestSupport: the account menu as the user
 * opens it, backend data files with changed settings, and requests to the backend stand-in as
 * another client of it.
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
        GridView grid = (GridView) menu.findViewById(R.id.WeemanDialogGrid);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View row = grid.getAdapter().getView(i, null, grid);
            if (title.equals(((TextView) row.findViewById(R.id.weeManButtonTextView)).getText().toString())) {
                WHScreenTestSupport.tap(row.findViewById(R.id.weeManButtonLayout));
                return true;
            }
        }
        return false;
    }

    /** A copy of the backend's data file with one configuration property set to another value. */
    static Path backendDataWith(String property, String value) throws IOException {
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs", "backend", "data.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement entry : data.getAsJsonArray("properties")) {
            if (entry.getAsJsonObject().get("key").getAsString().equals(property)) {
                entry.getAsJsonObject().addProperty("value", value);
            }
        }
        Path file = Files.createTempFile("backend", ".json");
        file.toFile().deleteOnExit();
        Files.write(file, data.toString().getBytes(StandardCharsets.UTF_8));
        return file;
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

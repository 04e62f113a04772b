package com.wh.us.activities;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import stubs.backend.SportsbookBackend;

/**
 * The app's start (README): starts the backend stand-in, launches the launcher activity of the
 * manifest as the system would, and follows the activities the app starts, printing each screen's
 * visible texts and writing its screenshot to target/screens/. The server's messages on the way
 * are shown the same way and answered with their first button. Run with
 * mvn -B test -Dtest=WHAppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WHAppStart {

    private final File screens = new File("target/screens");
    private int screenNumber;

    @Test
    public void start() throws Exception {
        SportsbookBackend backend = WHScreenTestSupport.startBackend(null);
        try {
            screens.mkdirs();
            Application application = WHScreenTestSupport.freshApplication();
            Activity activity = WHScreenTestSupport.launch();
            while (activity != null) {
                Intent next = waitForNextActivity(activity, application);
                activity = next == null ? null : WHScreenTestSupport.start(next);
            }
        } finally {
            backend.stop();
        }
    }

    /** Shows the activity and the dialogs it raises until it starts another activity, if it does. */
    private Intent waitForNextActivity(Activity activity, Application application) throws IOException {
        show(activity.getClass().getSimpleName(), activity.getWindow().getDecorView());
        Intent[] next = new Intent[1];
        AlertDialog[] shown = new AlertDialog[1];
        while (WHScreenTestSupport.idleUntil(() -> (next[0] = shadowOf(application).getNextStartedActivity()) != null
                || ((shown[0] = WHScreenTestSupport.shownDialog()) != null))) {
            if (next[0] != null) {
                return next[0];
            }
            show(activity.getClass().getSimpleName() + " dialog", shown[0].getWindow().getDecorView());
            shown[0].getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
        return null;
    }

    private void show(String name, View root) throws IOException {
        screenNumber++;
        System.out.println("=== " + screenNumber + ". " + name);
        printTexts(root);
        File file = new File(screens, String.format("%02d-%s.png", screenNumber, name.replace(' ', '-')));
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("    (screenshot " + file.getPath() + ")");
    }

    private void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            CharSequence text = textView.getText();
            if (view instanceof EditText && text.length() == 0) {
                text = textView.getHint() == null ? "" : "(" + textView.getHint() + ")";
            }
            if (text.length() > 0) {
                System.out.println("    " + (view instanceof Button ? "[" + text + "]" : text));
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

/*
 * Stand-in for Urban Airship's PushMessage (com.urbanairship.push, SDK 8/9, not served): a push's payload bundle;
 * the alert is its EXTRA_ALERT text.
 */
package com.urbanairship.push;

import android.os.Bundle;

public class PushMessage {
    public static final String EXTRA_ALERT = "com.urbanairship.push.ALERT";

    private final Bundle pushBundle;

    public PushMessage(Bundle pushBundle) {
        this.pushBundle = pushBundle != null ? pushBundle : new Bundle();
    }

    public String getAlert() {
        return pushBundle.getString(EXTRA_ALERT);
    }
}

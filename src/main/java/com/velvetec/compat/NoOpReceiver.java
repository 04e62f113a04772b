package com.velvetec.compat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A receiver that ignores what it receives, registered where only a sticky broadcast is wanted.
 */
public class NoOpReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}

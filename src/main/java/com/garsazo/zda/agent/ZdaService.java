package com.garsazo.zda.agent;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The Android service the agent runs in; the event scheduler starts it.
 */
public class ZdaService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}

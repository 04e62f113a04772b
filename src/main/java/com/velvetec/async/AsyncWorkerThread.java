/*
 * Runs a task's background work on its own thread, then posts the result through a Handler bound
 * to the thread that called start, so onPostExecute runs there.
 */
package com.velvetec.async;

import android.os.Handler;
import android.os.Looper;

/**
 * A thread that does the LooperAsyncTask's work in the background thread.
 */
class AsyncWorkerThread extends Thread {
	final LooperAsyncTask task;

	AsyncWorkerThread(LooperAsyncTask asyncTask, String name) {
		super(name);
		this.task = asyncTask;
	}

	@Override
	public void run() {
		Object result = task.doInBackground(task.params);
		task.handler.post(new ResultPoster(this, result));
	}
	
	@Override
	public final synchronized void start() {
		if (task.onMainThread) {
			task.handler = new Handler();
			super.start();
		}
		else {
			if (Looper.myLooper() == null) {
				Looper.prepare();
				task.handler = new Handler();
				task.looperOwned = true;
				super.start();
				// When the caller had no Looper, the caller prepares one and loops here. start
				// does not return until ResultPoster quits this loop after delivering the result.
				Looper.loop(); //-- blocks until the looper quits
			}
			else {
				task.handler = new Handler(Looper.myLooper());
				super.start();
			}
		}
	}
}

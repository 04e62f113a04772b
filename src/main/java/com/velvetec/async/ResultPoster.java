package com.velvetec.async;

import android.os.Looper;

/**
 * A runnable that sends a result to the originating thread.
 */
class ResultPoster implements Runnable {
	final AsyncWorkerThread worker;
	final Object result;
	
	ResultPoster(AsyncWorkerThread asyncWorker, Object result) {
		this.worker = asyncWorker;
		this.result = result;
	}

	@Override
	public void run() {
		worker.task.onPostExecute(result);
		// A looper made for this task has done its work once the result is delivered; quitting
		// it lets the caller's execute return.
		if (worker.task.looperOwned) {
			Looper.myLooper().quit();
			worker.task.looperOwned = false;
		}
	}
}

package com.velvetec.async;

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
	}
}

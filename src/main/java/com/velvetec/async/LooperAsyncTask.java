package com.velvetec.async;

import android.os.Handler;
import android.os.Looper;

import com.velvetec.compat.Capabilities;

/**
 * A replacement for android.os.AsyncTask. The work runs on a new thread and
 * the result is posted back to the calling thread through its Looper.
 * 
 * If the calling thread is not the UI thread and has no Looper, one is
 * prepared for it and this task owns it.
 * */
public abstract class LooperAsyncTask<Params, Progress, Result> {
	/**
	 * Handler that is used to notify the calling thread about onPostExecute.
	 */
	Handler handler;
	
	/**
	 * Parameters passed to the background thread.
	 */
	Params[] params;
	
	/**
	 * Flag that is set to true if the caller was on UI thread. 
	 */
	boolean onMainThread;
	
	/**
	 * Flag that is set to true if this task owns the looper for the calling
	 * thread and will Quit it once the result is delivered, or on destruction.
	 */
	boolean looperOwned = false;

	/**
	 * Default constructor.
	 */
	public LooperAsyncTask() {
		checkMainThread();
	}

	/**
	 * Executes on background thread, then sends a message to the calling thread
	 * to post result.
	 * @param arg0 parameters to the task
	 * */
	public final synchronized void execute(Params... arg0) {
		this.params = arg0;
		checkMainThread();
		looperOwned = false;
		AsyncWorkerThread worker =
		new AsyncWorkerThread(this, "LooperAsyncTask$" + this.getClass().hashCode());
		worker.start();
	}

	/**
	 * Functionality to be implemented by the callers that extend this class.
	 * Override the following method to create the functionality.
	 * @param arg0: the arguments that can be passed to the thread
	 */
	protected abstract Result doInBackground(Params... arg0);
	protected abstract void onPostExecute(Result result);
	
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		// Runs on the finalizer thread, so the owned looper is the handler's, not this thread's.
		Looper looper = handler != null ? handler.getLooper() : null;
		if (looperOwned && (looper != null)) {
			if (Capabilities.supportsQuitSafely()) {
				looper.quitSafely();
			}
			else {
				looper.quit();
			}
			looperOwned = false;
		}
	}
	
	private void checkMainThread() {
		onMainThread = (Looper.getMainLooper().getThread() == Thread.currentThread());
	}
}

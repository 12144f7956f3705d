/*
 * Runs doInBackground on a new thread and hands its result to onPostExecute on the main looper.
 * Each execute call starts its own thread.
 */
package com.valvivo.kindergaten.jxgd.task;

import android.os.Handler;
import android.os.Looper;

/**
 * 后台任务：doInBackground 在新线程里跑，结果交给主线程的 onPostExecute
 */
public abstract class SimpleTask<T> {

	protected abstract T doInBackground();

	protected void onPostExecute(T result) {
	}

	public void execute() {
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				// An exception here ends the worker thread, and onPostExecute is never called.
				final T result = doInBackground();
				handler.post(new Runnable() {
					@Override
					public void run() {
						onPostExecute(result);
					}
				});
			}
		}.start();
	}
}

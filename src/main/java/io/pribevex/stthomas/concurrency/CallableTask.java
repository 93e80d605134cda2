package io.pribevex.stthomas.concurrency;

import android.os.AsyncTask;

import java.util.concurrent.Callable;

/**
 * Runs a Callable on a background thread and hands its result, or the exception it threw, to a
 * TaskCallback on the main thread.
 */
public class CallableTask<T> extends AsyncTask<Void, Void, T> {

	private Callable<T> callable_;
	private TaskCallback<T> callback_;
	private Exception error_;

	/**
	 * Uses the thread pool executor, so one slow task (e.g. a network fetch) does not hold back the
	 * others.
	 */
	public static <T> void invoke(Callable<T> callable, TaskCallback<T> callback) {
		new CallableTask<T>(callable, callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private CallableTask(Callable<T> callable, TaskCallback<T> callback) {
		callable_ = callable;
		callback_ = callback;
	}

	@Override
	protected T doInBackground(Void... params) {
		try {
			return callable_.call();
		} catch (Exception e) {
			error_ = e;
			return null;
		}
	}

	@Override
	protected void onPostExecute(T result) {
		if (error_ != null) {
			callback_.error(error_);
		} else {
			callback_.success(result);
		}
	}
}

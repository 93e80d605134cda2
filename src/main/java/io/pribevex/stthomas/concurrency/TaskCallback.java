/*
 * Callback contract that reports either a result or an exception.
 */
package io.pribevex.stthomas.concurrency;

public interface TaskCallback<R> {
	void success(R result);
	void error(Exception ex);
}

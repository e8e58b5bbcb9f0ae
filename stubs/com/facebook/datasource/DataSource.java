// A plain stand-in for Fresco (com.facebook.fresco 1.13 is not used: see README), written from the app's callers:
// the called members only; pictures are fetched from their URI, kept in a disk cache file and decoded with BitmapFactory.
package com.facebook.datasource;

/** The result of one fetch, set once it is done. */
public class DataSource<T> {
	private volatile T result;
	private volatile Throwable failure;
	private volatile boolean finished;

	public void setResult(T result) {
		this.result = result;
		finished = true;
	}

	public void setFailure(Throwable failure) {
		this.failure = failure;
		finished = true;
	}

	public T getResult() {
		return result;
	}

	public boolean isFinished() {
		return finished;
	}

	public boolean hasFailed() {
		return failure != null;
	}

	public Throwable getFailureCause() {
		return failure;
	}

	public boolean close() {
		result = null;
		return true;
	}
}

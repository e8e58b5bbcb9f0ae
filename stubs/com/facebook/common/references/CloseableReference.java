// A plain stand-in for Fresco (com.facebook.fresco 1.13 is not used: see README), written from the app's callers:
// the called members only; pictures are fetched from their URI, kept in a disk cache file and decoded with BitmapFactory.
package com.facebook.common.references;

/** Holds a value until closed. */
public class CloseableReference<T> {
	private T value;

	public CloseableReference(T value) {
		this.value = value;
	}

	public T get() {
		return value;
	}

	public void close() {
		value = null;
	}

	public static void closeSafely(CloseableReference<?> ref) {
		if (ref != null) {
			ref.close();
		}
	}
}

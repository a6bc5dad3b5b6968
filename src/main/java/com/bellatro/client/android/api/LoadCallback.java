package com.bellatro.client.android.api;

import java.util.Collections;
import java.util.Map;

/**
 * Callback of one request made through {@link BaseApi}. Every hook is called on the main thread:
 * onStart, then onCache (only when a cached answer is served first), then onFinish or onError,
 * then onComplete. An exception thrown by onCache or onFinish goes to onError.
 */
public interface LoadCallback<T> extends Runnable {

	default void onStart() {
	}

	default void onCache(T data, LoadState state) throws Exception {
	}

	void onFinish(T data, LoadState state) throws Exception;

	void onError(Exception e);

	default void onComplete() {
	}

	default void onProgress(int done, int total) {
	}

	/** Callers post the callback itself to a Handler to do their UI work here. */
	@Override
	default void run() {
	}

	/**
	 * What came with an answer: the raw body (data), the response headers (lower-case names) and
	 * whether the server accepted the request (accepted): true for a 2xx answer whose Message.Level
	 * is not "Error", false for a cached answer.
	 */
	final class LoadState {

		public static final LoadState EMPTY = new LoadState(null, null, false);

		public final boolean hasData;
		public final byte[] data;
		public final boolean accepted;
		public final Map<String, String> headers;

		public LoadState(byte[] data, Map<String, String> headers, boolean accepted) {
			this.data = data;
			this.hasData = data != null && data.length > 0;
			this.headers = headers != null ? headers : Collections.<String, String> emptyMap();
			this.accepted = accepted;
		}
	}
}

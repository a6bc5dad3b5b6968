package com.bellatro.client.android.api;

/**
 * Callback family of the chat, group and take-business requests: as {@link LoadCallback}, but
 * onFinish gets a {@link RequestInfo}. Called on the main thread in the same order.
 */
public interface ApiRequest<T> extends Runnable {

	void onStart();

	void onFinish(T result, RequestInfo requestInfo) throws Exception;

	void onError(Exception e);

	void onComplete();

	/** What a request was: its URL and what came with its answer. */
	class RequestInfo {
		public final String url;
		public final LoadCallback.LoadState state;

		public RequestInfo(String url, LoadCallback.LoadState state) {
			this.url = url;
			this.state = state;
		}
	}
}

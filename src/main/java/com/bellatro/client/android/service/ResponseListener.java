package com.bellatro.client.android.service;

/**
 * Callback that gets its answer as a result object of type T; called on the main thread as
 * {@link com.bellatro.client.android.api.LoadCallback}.
 */
public class ResponseListener<T> {

	public void onStart() {
	}

	public void onFinish(T result, AppServiceCall.ServiceResponse response) throws Exception {
	}

	public void onError(Exception e) {
	}

	public void onComplete() {
	}
}

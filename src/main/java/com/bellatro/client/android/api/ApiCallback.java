package com.bellatro.client.android.api;

/**
 * {@link ApiRequest} whose hooks do nothing until a subclass overrides them.
 */
public class ApiCallback<T> implements ApiRequest<T> {

	@Override
	public void onStart() {
	}

	@Override
	public void onFinish(T result, RequestInfo requestInfo) throws Exception {
	}

	@Override
	public void onError(Exception e) {
	}

	@Override
	public void onComplete() {
	}

	@Override
	public void run() {
	}
}

package com.bellatro.client.android.api;

import org.json.JSONObject;

/**
 * Base of most callbacks. Each hook hands on to the callback given with
 * {@link #setCallback(LoadCallback)}, so a subclass can do its own work and call
 * <code>super</code> to pass the result on. A JSON result also reaches the result hooks below
 * (handleResult, handleResponse, ...), which subclasses override instead of onFinish.
 */
public class DelegatingCallback<T> implements LoadCallback<T> {

	private LoadCallback<T> callback;

	public DelegatingCallback() {
	}

	public DelegatingCallback<T> setCallback(LoadCallback<T> callback) {
		this.callback = callback;
		return this;
	}

	@Override
	public void onStart() {
		if (callback != null)
			callback.onStart();
	}

	@Override
	public void onCache(T data, LoadState state) throws Exception {
		if (callback != null)
			callback.onCache(data, state);
	}

	@Override
	public void onFinish(T data, LoadState state) throws Exception {
		if (callback != null)
			callback.onFinish(data, state);
		if (data instanceof JSONObject) {
			JSONObject json = (JSONObject) data;
			handleResult(json, state);
			handleResponse(json, state);
			handleData(json, state);
			onSuccess(json, state);
			onResult(json, state);
			onResponse(json, state);
		}
	}

	@Override
	public void onError(Exception e) {
		if (callback != null)
			callback.onError(e);
	}

	@Override
	public void onComplete() {
		if (callback != null)
			callback.onComplete();
	}

	@Override
	public void onProgress(int done, int total) {
		if (callback != null)
			callback.onProgress(done, total);
	}

	@Override
	public void run() {
	}

	public void handleResult(JSONObject result, LoadState state) throws Exception {
	}

	public void handleResponse(JSONObject result, LoadState state) throws Exception {
	}

	public void handleData(JSONObject result, LoadState state) throws Exception {
	}

	public void onSuccess(JSONObject result, LoadState state) throws Exception {
	}

	public void onResult(JSONObject result, LoadState state) throws Exception {
	}

	public void onResponse(JSONObject result, LoadState state) throws Exception {
	}
}

/*
 * Shared by both profile requests from WeiboAuthListener. Each success calls runCallback and
 * ignores the response body, so every request sent lowers pendingRuns by one when it ends.
 */
package com.quadavik.ui;

import com.bellatro.client.android.api.DelegatingCallback;
import com.bellatro.client.android.api.LoadCallback;

import org.json.JSONObject;

/**
 * 更新资料后的回调
 */
class WeiboRefreshCallback extends DelegatingCallback {
	final WeiboAuthListener listener;

	WeiboRefreshCallback(final WeiboAuthListener listener) {
		super();

		this.listener = listener;
	}

	public void parseResult(final JSONObject resp, final LoadCallback.LoadState loadState) throws Exception {
		listener.runCallback();
	}

	@Override
	public void onError(final Exception e) {
		// A failed request ends its step too.
		listener.runCallback();
	}

	@Override
	public void onFinish(final Object result, final LoadCallback.LoadState loadState) throws Exception {
		parseResult((JSONObject) result, loadState);
	}
}

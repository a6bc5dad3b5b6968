/*
 * Handles the server's answer to a submitted verification code. After hiding the loading
 * indicator, it treats messageCode 2 as success, saves the account as owner.lastInput and posts
 * ValidateSuccessTask. Any other code, including -1 for a missing value, posts
 * ValidateFailureToast. Request errors go to owner.handleError.
 */
package com.quadavik.ui;

import android.widget.Button;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.api.DelegatingCallback;
import com.bellatro.client.android.api.LoadCallback;

import org.json.JSONObject;

/**
 * 提交验证码回调
 */
class ValidateCodeCallback extends DelegatingCallback {
	final ValidateCodeClickListener listener;
	private final Button sendCodeButton;

	ValidateCodeCallback(final ValidateCodeClickListener listener, final Button sendCodeButton) {
		super();

		this.listener = listener;
		this.sendCodeButton = sendCodeButton;
	}

	public void parseResult(final JSONObject resp, final LoadCallback.LoadState loadState) throws Exception {
		final JSONObject resultJson = JSONUtils.getJSONObject(resp, "Result", JSONUtils.EMPTY_JSONOBJECT);
		final int messageCode = JSONUtils.getInt(resultJson, "messageCode", -1);

		listener.owner.hideLoading();

		if (messageCode == 2) {
			// lastInput is set on the callback thread before the success task is posted.
			listener.owner.lastInput = listener.mobileOrEmail;
			listener.owner.mainHandler.post(new ValidateSuccessTask(this, sendCodeButton));
		}

		else {
			listener.owner.mainHandler.post(new ValidateFailureToast(this));
		}
	}

	@Override
	public void onError(final Exception e) {
		listener.owner.handleError(e);
	}

	@Override
	public void onFinish(Object result, LoadCallback.LoadState loadState) throws Exception {
		parseResult((JSONObject) result, loadState);
	}
}

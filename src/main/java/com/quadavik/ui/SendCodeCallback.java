/*
 * Handles the server's answer to a send-code request. It hides the loading indicator, reads
 * Result.messageCode and posts one UI task to the main handler. Code 2 opens the code-entry
 * dialog. Code 1010004 records the account as owner.lastInput and refreshes the button through
 * RebindTask. Every other code sets listener.errorMessage and shows the error dialog. Request
 * failures go to owner.handleError.
 */
package com.quadavik.ui;

import android.widget.Button;

import com.quadavik.R;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.WordUtils;
import com.bellatro.client.android.api.DelegatingCallback;
import com.bellatro.client.android.api.LoadCallback;
import com.bellatro.client.android.entity.ErrorCode;

import org.json.JSONObject;

/**
 * 发送验证码回调
 */
class SendCodeCallback extends DelegatingCallback {
	final ValidateCodeClickListener listener;
	private final Button sendCodeButton;

	SendCodeCallback(final ValidateCodeClickListener listener, final Button sendCodeButton) {
		super();

		this.listener = listener;
		this.sendCodeButton = sendCodeButton;
	}

	public void parseResult(final JSONObject resp, final LoadCallback.LoadState loadState) throws Exception {
		final JSONObject resultJson = JSONUtils.getJSONObject(resp, "Result", JSONUtils.EMPTY_JSONOBJECT);
		// A missing Result or messageCode gives -1, which takes the error branch.
		final int messageCode = JSONUtils.getInt(resultJson, "messageCode", -1);

		listener.owner.hideLoading();

		if (messageCode == 2) {
			listener.owner.mainHandler.post(listener.showValidateDialog);
		}
		
		else if (messageCode == 1010004) {
			listener.owner.lastInput = listener.mobileOrEmail;
			listener.owner.mainHandler.post(new RebindTask(this, sendCodeButton));
		}

		else {
			// Starts from the generic text for the code; codes 1010001 and 1010002 replace it with
			// account-specific wording below.
			listener.errorMessage = ErrorCode.getMessage(messageCode);

			// 根据手机号码判断输入的格式
			if (messageCode == 1010001) {
				// If the input is neither a mobile number nor an email, the generic ErrorCode text
				// stays.
				if (WordUtils.isMobile(listener.mobileOrEmail)) {
					listener.errorMessage = listener.owner.activity.getString(R.string.error_must_enter_the_correct_mobile);
				}

				else if (WordUtils.isEmail(listener.mobileOrEmail)) {
					listener.errorMessage = listener.owner.activity.getString(R.string.error_must_enter_the_correct_mailbox);
				}
			}
			
			else if (messageCode == 1010002) {
				if (WordUtils.isMobile(listener.mobileOrEmail)) {
					listener.errorMessage = "你的手机已被绑定，请重新输入。";
				}
				
				else if (WordUtils.isEmail(listener.mobileOrEmail)) {
					listener.errorMessage = "你的邮箱已被绑定，请重新输入。";
				}
			}
			
			// errorMessage is set before the post because ShowErrorMessageTask reads it on the
			// main thread and shows nothing when it is empty.
			listener.owner.mainHandler.post(listener.showErrorDialog);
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

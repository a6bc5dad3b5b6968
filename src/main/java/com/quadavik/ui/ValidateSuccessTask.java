/*
 * Runs on the main thread after a code is accepted and refreshes the send button through
 * owner.updateValidateButton with the verified account; RebindTask makes the same call for code
 * 1010004.
 */
package com.quadavik.ui;

import android.widget.Button;

/**
 * 验证成功任务
 */
class ValidateSuccessTask implements Runnable {
	final ValidateCodeCallback callback;
	private final Button sendCodeButton;

	ValidateSuccessTask(final ValidateCodeCallback callback, final Button sendCodeButton) {
		this.callback = callback;
		this.sendCodeButton = sendCodeButton;
	}
	
	@Override
	public void run() {
		callback.listener.owner.updateValidateButton(callback.listener.mobileOrEmail, sendCodeButton);
	}
}

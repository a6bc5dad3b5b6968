/*
 * Runs on the main thread after the server returns code 1010004 for a send-code request. It
 * refreshes the send button through owner.updateValidateButton with the entered account.
 */
package com.quadavik.ui;

import android.widget.Button;

class RebindTask implements Runnable{
	final SendCodeCallback callback;
	private final Button sendCodeButton;

	RebindTask(final SendCodeCallback callback, final Button sendCodeButton) {
		this.callback = callback;
		this.sendCodeButton = sendCodeButton;
	}
	
	@Override
	public void run() {
		callback.listener.owner.updateValidateButton(callback.listener.mobileOrEmail, sendCodeButton);
	}
}

/*
 * Shows a short retry toast on the main thread when ValidateCodeCallback gets any messageCode
 * other than 2.
 */
package com.quadavik.ui;

import android.widget.Toast;

import com.quadavik.R;

/**
 * 验证失败提示
 */
class ValidateFailureToast implements Runnable {
	final ValidateCodeCallback callback;

	ValidateFailureToast(final ValidateCodeCallback callback) {
		this.callback = callback;
	}
	
	@Override
	public void run() {
		Toast.makeText(callback.listener.owner.getContextActivity(), R.string.text_validate_failure_please_try_again, Toast.LENGTH_SHORT).show();
	}
}

/*
 * Shows listener.errorMessage in an OK-only alert on the main thread and does nothing when the
 * message is null or empty; OK uses the shared dismissListener.
 */
package com.quadavik.ui;

import android.app.AlertDialog;

import com.quadavik.R;
import com.bellatro.android.util.StringUtils;

/**
 * 显示错误信息
 */
class ShowErrorMessageTask implements Runnable {
	
	final ValidateCodeClickListener listener;
	ShowErrorMessageTask(final ValidateCodeClickListener listener) {
		this.listener = listener;
	}
	
	@Override
	public void run() {
		if (StringUtils.isNotEmpty(listener.errorMessage)) {
			new AlertDialog.Builder(listener.owner.getContextActivity()).setMessage(listener.errorMessage)
					.setPositiveButton(R.string.text_ok, DialogButtonListeners.dismissListener).show();
		}
	}
}

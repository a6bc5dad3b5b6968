/*
 * Builds and shows the verification-code dialog. It inflates a fresh EditText into
 * listener.validateInput, which ValidateConfirmListener reads later, and it gives the confirm and
 * cancel buttons this task as their back-reference.
 */
package com.quadavik.ui;

import android.app.AlertDialog;
import android.widget.EditText;

import com.quadavik.R;

/**
 * 弹出验证码对话框
 */
class ShowValidateDialogTask implements Runnable {
	
	final ValidateCodeClickListener listener;
	ShowValidateDialogTask(final ValidateCodeClickListener listener) {
		this.listener = listener;
	}
	
	@Override
	public void run() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(listener.owner.getContextActivity());
		builder.setTitle(R.string.text_input_your_validate_code);
		listener.validateInput = (EditText) listener.owner.activity.getLayoutInflater().inflate(R.layout.input, null);
		builder.setView(listener.validateInput);
		builder.setPositiveButton(R.string.text_validate, new ValidateConfirmListener(this));
		builder.setNegativeButton(R.string.text_cancel, new ValidateCancelListener(this));

		// Neither the back key nor an outside touch closes the dialog, so only its two buttons can
		// end it.
		builder.setCancelable(false);
		AlertDialog dialog = builder.show();
		dialog.setCanceledOnTouchOutside(false);
	}
}

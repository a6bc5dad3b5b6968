/*
 * Handles Confirm on the verification-code dialog. It reads the trimmed code, then sets the
 * dialog's private mShowing to false through reflection. Only for a non-empty code does it submit
 * the code and set mShowing back to true, so with an empty code mShowing stays false.
 */
package com.quadavik.ui;

import android.content.DialogInterface;

import com.quadavik.R;
import com.bellatro.android.util.StringUtils;

import java.lang.reflect.Field;

/**
 * 验证码确认对话框回调
 */
class ValidateConfirmListener implements DialogInterface.OnClickListener {
	
	final ShowValidateDialogTask task;
	
	ValidateConfirmListener(final ShowValidateDialogTask task) {
		this.task = task;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		final String validateCode = task.listener.validateInput.getText().toString().trim();
		
		// 通过反射修改 mShowing，控制对话框点击按钮后是否关闭
		try {
			Class<?> cls = dialog.getClass().getSuperclass();
			Field field = cls.getDeclaredField("mShowing");
			field.setAccessible(true);
			field.set(dialog, false);
		}
		catch (final Exception e) {
			e.printStackTrace();
		}

		// Input made only of whitespace trims to empty and is not submitted.
		if (StringUtils.isNotEmpty(validateCode)) {
			task.listener.owner.setStatusFromResId(R.string.text_validating);
			
			task.listener.submitValidateCode(validateCode);
			
			try {
				Class<?> cls = dialog.getClass().getSuperclass();
				Field field = cls.getDeclaredField("mShowing");
				field.setAccessible(true);
				field.set(dialog, true);
			}
			catch (final Exception e) {
				e.printStackTrace();
			}
		}
	}
}

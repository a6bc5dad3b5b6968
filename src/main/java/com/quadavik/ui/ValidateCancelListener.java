/*
 * Handles Cancel on the verification-code dialog. Through reflection it sets the private mShowing
 * field, found on the dialog's direct superclass, back to true, undoing the false that
 * ValidateConfirmListener leaves after an empty code; a missing field or access failure is only
 * printed.
 */
package com.quadavik.ui;

import android.content.DialogInterface;

import java.lang.reflect.Field;

/**
 * 验证码取消对话框回调
 */
class ValidateCancelListener implements DialogInterface.OnClickListener {
	
	final ShowValidateDialogTask task;
	
	ValidateCancelListener(final ShowValidateDialogTask task) {
		this.task = task;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// 通过反射恢复 mShowing，使对话框可以正常关闭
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

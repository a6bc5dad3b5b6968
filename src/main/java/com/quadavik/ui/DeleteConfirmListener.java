/*
 * Handles the Delete/Cancel list shown for a long-pressed contact. which is the picked row index,
 * and only index 0 (Delete) starts the deletion; the dialog is dismissed either way.
 */
package com.quadavik.ui;

import android.content.DialogInterface;

/**
 * 删除确认
 */
class DeleteConfirmListener implements DialogInterface.OnClickListener
{
	final UserItemLongClickListener listener;
	DeleteConfirmListener(UserItemLongClickListener listener)
	{
		this.listener = listener;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		if (which == 0)
		{
			listener.deleteUser();
		}
	}
}

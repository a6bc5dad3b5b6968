/*
 * Opens the VIP information page from the failure dialog's membership button. The dialog and the
 * button index are ignored.
 */
package com.quadavik.ui;

import android.content.DialogInterface;

/**
 * 交换名片失败提示中“立即开通会员”按钮的点击触发
*/
class RetryPromptClickListener implements DialogInterface.OnClickListener{
    
    final CardExchangeResultRunnable resultRunnable;
	
	RetryPromptClickListener(CardExchangeResultRunnable resultRunnable) {
		super();
		this.resultRunnable = resultRunnable;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		resultRunnable.callback.outer.dialogListeners.openVipInfo();
	}
}

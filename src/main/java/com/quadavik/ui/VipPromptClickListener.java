/*
 * Opens the VIP information page when the TagCode 100 prompt's positive button is pressed. The
 * dialog and the button index are ignored.
 */
package com.quadavik.ui;

import android.content.DialogInterface;

/**
 * 交换名片结果提示中“立即开通会员”按钮的点击触发
*/
class VipPromptClickListener implements DialogInterface.OnClickListener{
    
    final CardExchangeResultRunnable resultRunnable;
	
	VipPromptClickListener(CardExchangeResultRunnable resultRunnnable) {
		super();
		this.resultRunnable = resultRunnnable;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		resultRunnable.callback.outer.dialogListeners.openVipInfo();
	}
}

/*
 * Positive button of the non-member dialog. It dismisses the dialog first, then asks the activity
 * helper to open the VIP information.
 */
package com.quadavik;

import android.content.DialogInterface;

		/**
		 * 不是VIP会员时：立即开通会员
		 */
		class CreateGroupOpenVipClickListener implements DialogInterface.OnClickListener {
			final  CreateGroupSubmitClickListener outer;
			CreateGroupOpenVipClickListener(CreateGroupSubmitClickListener listener){
				outer = listener;
			}
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				outer.activity.getActivityHelper().openVipInfo();
			}
		}

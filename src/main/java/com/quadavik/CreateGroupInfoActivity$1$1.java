package com.quadavik;

import android.content.DialogInterface;

		/**
		 * 不是VIP会员时：立即开通会员
		 */
		class CreateGroupInfoActivity$1$1 implements DialogInterface.OnClickListener {
			final  CreateGroupInfoActivity$1 outer;
			CreateGroupInfoActivity$1$1(CreateGroupInfoActivity$1 listener){
				outer = listener;
			}
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				outer.activity.getActivityHelper().openVipInfo();
			}
		}

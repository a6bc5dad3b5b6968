package com.quadavik;

import android.app.Activity;
import android.content.DialogInterface;

import com.bellatro.android.util.MobclickAgentUtils;

		class CreateGroupInfoActivity$1$3 implements DialogInterface.OnClickListener {
			final  CreateGroupInfoActivity$1 outer;
			CreateGroupInfoActivity$1$3(CreateGroupInfoActivity$1 listener){
				outer = listener;
			}
			@Override
			public void onClick(DialogInterface dialog, int which) {
				MobclickAgentUtils.onEvent(outer.activity.getMainActivity(), "DialogClickIater", "对话框中稍后邀请点击数");
				// Same result as inviting now, but no invite screen is opened.
				outer.activity.setResult(Activity.RESULT_OK);
				outer.activity.finish();
			}
		}

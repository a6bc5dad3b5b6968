/*
 * Handles the success dialog's later button. It logs an analytics event, then closes the
 * group-creation screen with RESULT_OK without opening the invite screen.
 */
package com.quadavik;

import android.app.Activity;
import android.content.DialogInterface;

import com.bellatro.android.util.MobclickAgentUtils;

		class CreateGroupInviteLaterClickListener implements DialogInterface.OnClickListener {
			final  CreateGroupSubmitClickListener outer;
			CreateGroupInviteLaterClickListener(CreateGroupSubmitClickListener listener){
				outer = listener;
			}
			@Override
			public void onClick(DialogInterface dialog, int which) {
				MobclickAgentUtils.onEvent(outer.activity.getMainActivity(), "DialogClickIater", "对话框中稍后邀请点击数");
				// Same result as inviting now, but no invite screen is opened.
				outer.activity.setResult(Activity.RESULT_OK);
				// Only the result code is returned; no data intent is set.
				outer.activity.finish();
			}
		}

/*
 * "Invite now" button of the success dialog: opens the invite-friends screen for the group just
 * created, then closes the create form with RESULT_OK.
 */
package com.quadavik;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.bellatro.android.util.MobclickAgentUtils;

		class CreateGroupInviteNowClickListener implements DialogInterface.OnClickListener {
			final  CreateGroupSubmitClickListener outer;
			CreateGroupInviteNowClickListener(CreateGroupSubmitClickListener listener){
				outer = listener;
			}
			@Override
			public void onClick(DialogInterface dialog, int which) {
				MobclickAgentUtils.onEvent(outer.activity.getMainActivity(), "DialogClickInviteFriends", "对话框中立即邀请点击数");
				Intent intent = new Intent(outer.activity.getMainActivity(), InviteFriendsToMyGroupActivity.class);
				// groupId comes from CreateGroupCallback and groupName from the submit click.
				intent.putExtra("extra_groupId", outer.groupId);
				intent.putExtra("extra_groupName", outer.groupName);
				outer.activity.startActivityForResult(intent, 223);
				// The form finishes right after starting the invite screen, so the caller sees
				// RESULT_OK and this form does not stay behind it.
				outer.activity.setResult(Activity.RESULT_OK);
				outer.activity.finish();
			}
		}

/*
 * Submit button of the create-group form. It checks the name, type and introduction, then sends
 * the request through the app service with a CreateGroupCallback. This object also holds the state
 * that the callback and the dialog buttons share: the group id returned and the name submitted.
 */
package com.quadavik;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Toast;

import com.quadavik.ui.DialogButtonListeners;
import com.bellatro.android.util.MobclickAgentUtils;
import com.bellatro.android.util.StringUtils;

	/**
	 * 提交创建群
	 */
	class CreateGroupSubmitClickListener implements View.OnClickListener {
		
		/**
		 * Written by CreateGroupCallback from the reply, with -1 when it is missing, and read by
		 * the invite button.
		 */
		int groupId;
		String groupName;
		String groupIntro;
		final CreateGroupInfoActivity activity;
		CreateGroupSubmitClickListener(CreateGroupInfoActivity createGroupInfoActivity){
			activity = createGroupInfoActivity;
		}

		void showNoMemberDialog() {
			// 不是VIP会员，则弹出申请会员
			AlertDialog tipsDialog = new AlertDialog.Builder(activity.getMainActivity()).setMessage(R.string.tips_no_member_can_not_create_group).setPositiveButton(R.string.text_open_vip_member_now, new CreateGroupOpenVipClickListener(this)).setNegativeButton(R.string.tips_members_check_info_cancel, DialogButtonListeners.cancelListener).show();
			// Neither dialog can be dismissed by back or an outside touch, so the user must pick
			// one of its buttons.
			tipsDialog.setCancelable(false);
			tipsDialog.setCanceledOnTouchOutside(false);
		}

		void showSubmitSuccessDialog() {
			AlertDialog dialog = new AlertDialog.Builder(
					activity.getMainActivity())
					.setTitle(R.string.text_submit_successfully)
					.setMessage(
							R.string.tips_create_group_successfully_invite_friends)
					.setPositiveButton(R.string.text_invite_now,
							new CreateGroupInviteNowClickListener(this))
					.setNegativeButton(R.string.text_invite_pause,
							new CreateGroupInviteLaterClickListener(this)).show();
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
		}

		/**
		 * The status text is set before the request; CreateGroupCallback hides the loading
		 * indicator when the reply arrives.
		 */
		void submitGroup() {
			activity.getActivityHelper().setStatusFromResId(R.string.text_submiting);
			activity 
					.getAppService()
					.createGroup(activity.groupTypeId,
							groupName, groupIntro,
							new CreateGroupCallback(this));
		}
		
		@Override
		public void onClick(final View v) {
			// Both values are trimmed and kept on this object. Checks run in order name, type,
			// introduction, and only the first one that fails shows its toast. Whitespace-only
			// input counts as empty.
			groupName = activity.nameInput.getText().toString().trim();
			groupIntro = activity.introInput.getText().toString().trim();
			if (StringUtils.isEmpty(groupName)) {
				Toast.makeText(activity.getMainActivity(), R.string.tips_group_name_can_not_be_empty, Toast.LENGTH_SHORT).show();
			} else if (activity.groupTypeId == -1) {
				Toast.makeText(activity.getMainActivity(), R.string.tips_group_type_can_not_be_empty, Toast.LENGTH_SHORT).show();
			} else if (StringUtils.isEmpty(groupIntro)) {
				Toast.makeText(activity.getMainActivity(), R.string.tips_group_intro_can_not_be_empty, Toast.LENGTH_SHORT).show();
			} else {
				MobclickAgentUtils.onEvent(activity.getMainActivity(), "SubmissionCreatGroup", "提交申请点击数");
				submitGroup();
			}
		}
	}

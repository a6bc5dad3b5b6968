/*
 * Shows a group's introduction to a user who may join it, and handles the join request. Group data
 * first comes from the extra_beanGroupInfo extra; loadGroupInfo then replaces it with the server
 * copy, and updateViews redraws the avatar or member collage, name, count, invite tip and action
 * button. Tapping the button sends users with no name or company to their profile screen, opens
 * the chat for those already in the group, and otherwise calls submitApply, which redraws and
 * reloads afterwards. A GroupMemberChangedEvent for the current user resubmits the application
 * once the profile is complete.
 */
package com.bellatro.client.android.jmessage.chat.app.group;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.quadavik.AbstractBaseActivity;
import com.quadavik.R;
import com.quadavik.app.me.MePersonalInformationActivity;
import com.bellatro.client.android.image.AvatarLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapterbean.UserAdapterBean;
import com.bellatro.client.android.api.ApiCallback;
import com.bellatro.client.android.api.ApiRequest;
import com.bellatro.client.android.jmessage.chat.adapter.bean.ImGroupBean;
import com.bellatro.client.android.jmessage.chat.api.ApiResponse;
import com.bellatro.client.android.jmessage.chat.app.MessageListActivity;
import com.bellatro.client.android.jmessage.chat.dialog.ApplySuccessDialog;
import com.bellatro.client.android.jmessage.chat.event.GroupMemberChangedEvent;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;

public class GroupIntroInfoActivity extends AbstractBaseActivity {
	/**
	 * Inviter id sent with the join request; -1 when the extra is absent.
	 */
	private long inviteUserId;
	/**
	 * Inviter text shown in the invite tip. Null or empty hides the tip.
	 */
	private String inviteUserInfo;
	private long groupId;

	@ViewInject(R.id.text_invite_tips)
	private TextView inviteTipsView;
	@ViewInject(R.id.group_icon)
	private SimpleDraweeView groupIconView;
	@ViewInject(R.id.text_group_name)
	private TextView groupNameView;
	@ViewInject(R.id.text_group_member_count)
	private TextView memberCountView;
	@ViewInject(R.id.text_group_desc)
	private TextView groupDescView;
	@ViewInject(R.id.button_apply)
	private Button applyButton;
	@ViewInject(R.id.scroll_view)
	private View scrollView;
	
	/**
	 * Container for the member collage. userIcon1 to userIcon9 are re-bound to whichever collage
	 * layout updateViews inflates into it, with member index 0 on userIcon1 through index 8 on
	 * userIcon9.
	 */
	@ViewInject(R.id.group_user_icons_layout)
	private ViewGroup userIconsLayout;
	@ViewInject(R.id.group_user_icon_1)
	private SimpleDraweeView userIcon1;
	@ViewInject(R.id.group_user_icon_2)
	private SimpleDraweeView userIcon2;
	@ViewInject(R.id.group_user_icon_3)
	private SimpleDraweeView userIcon3;
	@ViewInject(R.id.group_user_icon_4)
	private SimpleDraweeView userIcon4;
	@ViewInject(R.id.group_user_icon_5)
	private SimpleDraweeView userIcon5;
	@ViewInject(R.id.group_user_icon_6)
	private SimpleDraweeView userIcon6;
	@ViewInject(R.id.group_user_icon_7)
	private SimpleDraweeView userIcon7;
	@ViewInject(R.id.group_user_icon_8)
	private SimpleDraweeView userIcon8;
	@ViewInject(R.id.group_user_icon_9)
	private SimpleDraweeView userIcon9;
	
	/**
	 * Group being shown. It is null until the extra or the server supplies one, and updateViews
	 * draws nothing while it is null.
	 */
	private ImGroupBean group;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.setContentView(R.layout.jmessage_chat_group_intro_info);
		super.onCreate(savedInstanceState);
		
		groupId = getIntent().getLongExtra("extra_intGroupId", -1);
		group = (ImGroupBean) getIntent().getSerializableExtra("extra_beanGroupInfo");
		inviteUserId = this.getIntent().getLongExtra("extra_longInviteUserId", -1);
		inviteUserInfo = this.getIntent().getStringExtra("extra_StringInviteUserInfo");

		// Hidden until updateViews first runs with a group, which then fades it in. A null extra
		// keeps it hidden until the server answers.
		scrollView.setVisibility(View.GONE);
		updateViews();
		// Draws the group from the extra at once, if there is one, then fetches fresh data that
		// redraws the screen when it arrives.
		loadGroupInfo();
		
		getNavigationBarHelper().titleLabel.setText(R.string.jmessage_chat_join_im_group);
		getNavigationBarHelper().showBackButton();
		getNavigationBarHelper().navRight.setVisibility(View.INVISIBLE);
	}

	@Override
	protected int getActivityFinishAminationAction() {
		return ACTIVITY_FINISH_WAY_IS_SLIDE_RIGHT_OUT;
	}

	public void onEventMainThread(GroupMemberChangedEvent event) {
		// Only events for the current user count. The application is resubmitted only when the
		// change succeeded and both name and company are now set, the same check switchApplyClick
		// makes before applying.
		if (event != null && event.uid == getCurrentUser().uid) {
			if (event.success && StringUtils.isNotEmpty(getCurrentUser().name) && StringUtils.isNotEmpty(getCurrentUser().company)) {
				submitApply();
			}
		}
	}

	@OnClick({ R.id.button_apply })
	public void switchApplyClick(View v) {
		// Name and company are required before applying. Missing either opens the personal
		// information screen instead of sending anything.
		if (StringUtils.isEmpty(getCurrentUser().name) || StringUtils.isEmpty(getCurrentUser().company)) {
			startActivity(new Intent(this, MePersonalInformationActivity.class));
		} else {
			// Relation type 3, the value updateViews labels as going to the group, or any owner,
			// admin or member role opens the chat with the group's id and name. Every other case
			// applies to join.
			if (group.mRelationType == 3 || group.isOwner(getCurrentUser().uid) || group.isAdmin(getCurrentUser().uid) || group.isMember(getCurrentUser().uid)) {
				Intent intent = new Intent(this, MessageListActivity.class);
				intent.putExtra("extra_longGroupId", group.mGroupId);
				intent.putExtra("extra_stringGroupName", group.mGroupName);
				startActivity(intent);
			} else {
				submitApply();
			}
		}

	}

	private void submitApply() {
		getActivityHelper().setStatusFromResId(R.string.jmessage_chat_text_applying);
		getAppService().applyJoinGroup(inviteUserId, groupId, new ApiCallback() {
			// Kept on the callback so the posted toast Runnable can read the message chosen in
			// onResponse.
			String errorMessage;

			public void onResponse(ApiResponse response, ApiRequest.RequestInfo reqInfo) throws Exception {
				getActivityHelper().hideLoading();
				if (response.isSuccess()) {
					// Marks the cached group as applied (relation 1), so the redraw posted below
					// shows a disabled button until the server copy replaces the group.
					group.mRelationType = 1;
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							new ApplySuccessDialog(GroupIntroInfoActivity.this, groupId).show();
						}
					});
				} else {
					errorMessage = response.message;
					if (StringUtils.isEmpty(errorMessage)) {
						// A failed response with no message of its own falls back to a fixed text.
						errorMessage = "申请失败";
					}

					mHandler.post(new Runnable() {

						@Override
						public void run() {
							Toast.makeText(GroupIntroInfoActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
						}
					});

				}
				// Posted after the dialog or toast Runnable, so run() redraws and reloads after it
				// in the handler's queue. This happens on success and failure alike.
				mHandler.post(this);
			}

			@Override
			public void onError(Exception e) {
				getActivityHelper().handleError(e);
			}

			@Override
			public void onFinish(Object o, ApiRequest.RequestInfo reqInfo) throws Exception {
				onResponse((ApiResponse) o, reqInfo);
			}

			@Override
			public void run() {
				updateViews();
				loadGroupInfo();
			}
		});
	}

	/**
	 * Can be called repeatedly: the collage container is cleared and refilled each time, and the
	 * fade-in runs only on the first visible render.
	 */
	public final void updateViews() {
		if (group != null) {
			// A non-empty group avatar is shown on its own and the collage is hidden. With no
			// avatar, the member collage is built instead.
			if (StringUtils.isNotEmpty(group.mAvatar)) {
				groupIconView.setVisibility(View.VISIBLE);
				AvatarLoader.display(groupIconView, group.mAvatar);
			} else {
				groupIconView.setVisibility(View.GONE);
			}
			
			if(groupIconView.getVisibility() == View.GONE){
				userIconsLayout.setVisibility(View.VISIBLE);
				userIconsLayout.removeAllViews();
				
				ArrayList<UserAdapterBean> memberUserList = group.getMemberUsers();
				int memberListSize = memberUserList.size();
				View userIconLayout = null;
				// With no members, the group icon is shown again with the empty avatar and no
				// collage layout is inflated, so the slot code below is skipped.
				if(memberListSize == 0){
					groupIconView.setVisibility(View.VISIBLE);
					AvatarLoader.display(groupIconView, group.mAvatar);
				}else if (memberListSize == 1) {
					userIconLayout = getLayoutInflater().inflate(R.layout.jmessage_chat_group_user_icons_big_layout_1, null, false);
				}else if (memberListSize == 2) {
					userIconLayout = getLayoutInflater().inflate(R.layout.jmessage_chat_group_user_icons_big_layout_2, null, false);
				}else if (memberListSize == 3) {
					userIconLayout = getLayoutInflater().inflate(R.layout.jmessage_chat_group_user_icons_big_layout_3, null, false);
				}else if (memberListSize == 4) {
					userIconLayout = getLayoutInflater().inflate(R.layout.jmessage_chat_group_user_icons_big_layout_4, null, false);
				}else if (memberListSize == 5) {
					userIconLayout = getLayoutInflater().inflate(R.layout.jmessage_chat_group_user_icons_big_layout_5, null, false);
				}else if (memberListSize == 6) {
					userIconLayout = getLayoutInflater().inflate(R.layout.jmessage_chat_group_user_icons_big_layout_6, null, false);
				}else if (memberListSize == 7) {
					userIconLayout = getLayoutInflater().inflate(R.layout.jmessage_chat_group_user_icons_big_layout_7, null, false);
				}else if (memberListSize == 8) {
					userIconLayout = getLayoutInflater().inflate(R.layout.jmessage_chat_group_user_icons_big_layout_8, null, false);
				}else if (memberListSize == 9) {
					userIconLayout = getLayoutInflater().inflate(R.layout.jmessage_chat_group_user_icons_big_layout_9, null, false);
				}else {
					userIconLayout = getLayoutInflater().inflate(R.layout.jmessage_chat_group_user_icons_big_layout_9, null, false);
				}
				
				if(userIconLayout!=null){
					userIconsLayout.addView(userIconLayout);
					
					// Cleared before injection so that slots the new layout lacks stay null
					// instead of pointing at views from an earlier collage. The null checks below
					// rely on this.
					userIcon1 = null;
					userIcon2 = null;
					userIcon3 = null;
					userIcon4 = null;
					userIcon5 = null;
					userIcon6 = null;
					userIcon7 = null;
					userIcon8 = null;
					userIcon9 = null;
					
					ViewUtils.inject(this, userIconLayout);
					
					String uiLeftUrl = "";
					String uiCenterUrl = "";
					String uiRightUrl = "";
					String uiLeftUrl1 = "";
					String uiCenterUrl1 = "";
					String uiRightUrl1 = "";
					String uiLeftUrl2 = "";
					String uiCenterUrl2 = "";
					String uiRightUrl2 = "";
					
					
					// Each slot takes the avatar of the member at the same index and keeps the
					// empty string when there are fewer members. For example, 4 members fill
					// userIcon1 to userIcon4.
					if(memberListSize>0){
						uiLeftUrl = memberUserList.get(0).mAvatar;
					}
					if(memberListSize>1){
						uiCenterUrl= memberUserList.get(1).mAvatar;
					}
					if(memberListSize>2){
						uiRightUrl = memberUserList.get(2).mAvatar;
					}
					if(memberListSize>3){
						uiLeftUrl1= memberUserList.get(3).mAvatar;
					}
					if(memberListSize>4){
						uiCenterUrl1 = memberUserList.get(4).mAvatar;
					}
					if(memberListSize>5){
						uiRightUrl1 = memberUserList.get(5).mAvatar;
					}
					if(memberListSize>6){
						uiLeftUrl2 = memberUserList.get(6).mAvatar;
					}
					if(memberListSize>7){
						uiCenterUrl2 = memberUserList.get(7).mAvatar;
					}
					if(memberListSize>8){
						uiRightUrl2 = memberUserList.get(8).mAvatar;
					}
					
					AvatarLoader.display(userIcon1, uiLeftUrl);
					AvatarLoader.display(userIcon2, uiCenterUrl);
					AvatarLoader.display(userIcon3, uiRightUrl);
					AvatarLoader.display(userIcon4, uiLeftUrl1);
					AvatarLoader.display(userIcon5, uiCenterUrl1);
					AvatarLoader.display(userIcon6, uiRightUrl1);
					AvatarLoader.display(userIcon7, uiLeftUrl2);
					AvatarLoader.display(userIcon8, uiCenterUrl2);
					AvatarLoader.display(userIcon9, uiRightUrl2);
					// Slots beyond the member count are made invisible rather than gone. With 4
					// members and the four-slot layout, slots 5 to 9 are null and skipped.
					if(userIcon1!=null){
						userIcon1.setVisibility(memberListSize>0?View.VISIBLE:View.INVISIBLE);
					}
					if(userIcon2!=null){
						userIcon2.setVisibility(memberListSize>1?View.VISIBLE:View.INVISIBLE);
					}
					if(userIcon3!=null){
						userIcon3.setVisibility(memberListSize>2?View.VISIBLE:View.INVISIBLE);
					}
					if(userIcon4!=null){
						userIcon4.setVisibility(memberListSize>3?View.VISIBLE:View.INVISIBLE);
					}
					if(userIcon5!=null){
						userIcon5.setVisibility(memberListSize>4?View.VISIBLE:View.INVISIBLE);
					}
					if(userIcon6!=null){
						userIcon6.setVisibility(memberListSize>5?View.VISIBLE:View.INVISIBLE);
					}
					if(userIcon7!=null){
						userIcon7.setVisibility(memberListSize>6?View.VISIBLE:View.INVISIBLE);
					}
					if(userIcon8!=null){
						userIcon8.setVisibility(memberListSize>7?View.VISIBLE:View.INVISIBLE);
					}
					if(userIcon9!=null){
						userIcon9.setVisibility(memberListSize>8?View.VISIBLE:View.INVISIBLE);
					}
					
					// A single member without an avatar URL falls back to the group icon. The
					// collage layout is removed, but its container stays visible.
					if(memberListSize==1 && StringUtils.isEmpty(uiLeftUrl)){
						groupIconView.setVisibility(View.VISIBLE);
						AvatarLoader.display(groupIconView, group.mAvatar);
						userIconsLayout.removeView(userIconLayout);
					}
				}
			}else{
				userIconsLayout.setVisibility(View.GONE);
			}
			
			groupNameView.setText(group.mGroupName);
			// The count shown is the group's mMemberCount, not the size of the member list used
			// for the collage.
			memberCountView.setText("(" + group.mMemberCount + "人)");
			groupDescView.setText(group.mGroupDesc);

			if (StringUtils.isNotEmpty(inviteUserInfo)) { // 有邀请提示
				inviteTipsView.setVisibility(View.VISIBLE);
				String tips = "来自‘" + inviteUserInfo + "’的邀请";
				SpannableString ss = new SpannableString(tips);
				// The tip begins with a three-character prefix. For an inviter text of length 4
				// that does not appear in the prefix, indexOf returns 3 and the black span covers
				// 3 to 7.
				int start = tips.indexOf(inviteUserInfo);
				int end = start + inviteUserInfo.length();
				ss.setSpan(new ForegroundColorSpan(Color.BLACK), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				inviteTipsView.setText(ss);
			} else { // 没有邀请提示
				inviteTipsView.setVisibility(View.GONE);
			}

			applyButton.setVisibility(View.VISIBLE);
			// Relation 1 disables the button as already applied, 3 offers going to the group, 0,
			// 2, 4 and 5 offer applying, and any other value hides the button.
			switch (group.mRelationType) {
			case 0:
				applyButton.setEnabled(true);
				applyButton.setText(R.string.jmessage_chat_submit_apply_join_im_group);
				break;
			case 1:
				applyButton.setEnabled(false);
				applyButton.setText(R.string.jmessage_chat_already_apply_join);
				break;
			case 2:
				applyButton.setEnabled(true);
				applyButton.setText(R.string.jmessage_chat_submit_apply_join_im_group);
				break;
			case 3:
				applyButton.setEnabled(true);
				applyButton.setText(R.string.jmessage_chat_goto_im_group);
				break;
			case 4:
				applyButton.setEnabled(true);
				applyButton.setText(R.string.jmessage_chat_submit_apply_join_im_group);
				break;
			case 5:
				applyButton.setEnabled(true);
				applyButton.setText(R.string.jmessage_chat_submit_apply_join_im_group);
				break;
			default:
				applyButton.setVisibility(View.GONE);
				break;
			}

			// An owner, admin or member role overrides the label to going to the group and enables
			// the button. It does not change visibility, so a button hidden by the default case
			// stays hidden.
			if (group.isOwner(getCurrentUser().uid) || group.isAdmin(getCurrentUser().uid) || group.isMember(getCurrentUser().uid)) {
				applyButton.setEnabled(true);
				applyButton.setText(R.string.jmessage_chat_goto_im_group);
			}

			// The fade-in runs only on the first render that finds the scroll view hidden. Later
			// redraws leave it visible without animating.
			if (scrollView.getVisibility() != View.VISIBLE) {
				scrollView.setVisibility(View.VISIBLE);
				scrollView.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
			}

		}
	}

	public void loadGroupInfo() {
		// The loading indicator appears only when no group is cached, so a group from the extra
		// stays on screen during the fetch.
		if (group == null) {
			getActivityHelper().showLoading();
		}

		getAppService().getGroupInfo(groupId, new ApiCallback() {

			public void onResponse(ApiResponse response, ApiRequest.RequestInfo reqInfo) throws Exception {
				getActivityHelper().hideLoading();
				// The group is replaced only by a successful, non-empty result. Otherwise the
				// previous group, if any, is redrawn unchanged.
				if (response.isSuccess() && JSONUtils.isNotEmpty(response.result)) {
					group = new ImGroupBean(response.result);
				}
				if (group != null) {
					// Posts this callback so run() redraws on the handler's thread. With no group
					// at all, nothing is redrawn and the scroll view stays hidden.
					mHandler.post(this);
				}
			}

			@Override
			public void onError(Exception e) {
				getActivityHelper().handleError(e);
			}

			@Override
			public void onFinish(Object o, ApiRequest.RequestInfo reqInfo) throws Exception {
				onResponse((ApiResponse) o, reqInfo);
			}

			@Override
			public void run() {
				updateViews();
			}
		});

	}

}

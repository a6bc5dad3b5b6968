/*
 * Shows a confirmation screen after a group is created. It has two titles with a highlighted
 * number, an invite button shown only when the group's uid equals the current account, and up to
 * five member previews. The group id, name, uid and member count come from intent extras.
 * MemberPreview is created at the end of onCreate. It binds and hides the five slots, then
 * requests the group's members. Its callback filters out the current user and repeated uids into a
 * shared list, then posts the preview to mHandler. Its run clears the slots, refills them and
 * replaces memberCount and the subtitle with the filtered count. A result with request code 223
 * and RESULT_OK closes the screen.
 */
package com.quadavik;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapterbean.UserAdapterBean;
import com.bellatro.client.android.api.DelegatingCallback;
import com.bellatro.client.android.api.LoadCallback;
import com.bellatro.client.android.api.UserProfile;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 刚成功创建群组的提示界面
 */
public class MyGroupEmptyStatusActivity extends AbstractBaseActivity {
	
	private TextView titleView;
	private TextView subtitleView;
	
	private Button actionButton;
	
	/**
	 * Missing extras default to 0; groupName may be null when its extra is absent.
	 */
	private int groupId;
	private String groupName;
	/**
	 * Compared with the current account id to decide whether the invite button is shown.
	 */
	private long groupUid;
	/**
	 * Starts as the intent's count; showMembers later replaces it with the size of the filtered
	 * member list.
	 */
	private int memberCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.setContentView(R.layout.empty_tips_created_my_group);
		super.onCreate(savedInstanceState);
		
		this.titleView = (TextView) findViewById(R.id.text1);
		this.subtitleView = (TextView) findViewById(R.id.text2);
		
		this.actionButton = (Button) findViewById(R.id.button);
		
		this.groupId = getIntent().getIntExtra("extra_groupId", 0);
		this.groupName = getIntent().getStringExtra("extra_groupName");
		this.groupUid = getIntent().getLongExtra("extra_groupUid", 0);
		
		this.memberCount = getIntent().getIntExtra("extra_groupMemberCount", 0);
		
		// The group id and name are attached to the button as tags for the shared invite listener.
		this.actionButton.setTag(R.id.tag_id, this.groupId);
		this.actionButton.setTag(R.id.tag_name, this.groupName);
		this.actionButton.setOnClickListener(getActivityHelper().inviteFriendsListener);
		this.actionButton.setVisibility((groupUid == getCurrentUser().mAccountId) ? View.VISIBLE : View.GONE);
		
		// The colored range starts at fixed index 2 and is as long as the number's digit count.
		// For the constant 3, the range is [2, 3).
		SpannableStringBuilder sb = new SpannableStringBuilder(getString(R.string.text_created_my_group_title_1 , 3));
		// 设置不同的颜色
		sb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.trend_name_color)), 
				2, String.valueOf(3).length() + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		this.titleView.setText(sb);
		
		// Example: memberCount 12 colors [2, 4); the same offsets are reused in showMembers after
		// the count changes.
		sb = new SpannableStringBuilder(getString(R.string.text_created_my_group_title_2, this.memberCount));
		// 设置不同的颜色
		sb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.trend_name_color)), 
				2, String.valueOf(this.memberCount).length() + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		this.subtitleView.setText(sb);
		
		getNavigationBarHelper().titleLabel.setText(groupName);
		// 显示导航栏
		getNavigationBarHelper().showNavigationBar();
		getNavigationBarHelper().navRight.setVisibility(View.INVISIBLE);
		
		// The constructor does all the work; the instance is not stored, and only the callback and
		// the handler post keep it reachable.
		new MemberPreview();
	}

	@Override
	protected int getActivityFinishAminationAction() {
		return ACTIVITY_FINISH_WAY_IS_SLIDE_RIGHT_OUT;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 223 with RESULT_OK closes this screen; other results leave it open.
		if (requestCode == 223 && resultCode == Activity.RESULT_OK) {
			finish();
		}
	}
	
	/**
	 * Holds the five preview slots and runs as the Runnable posted to mHandler, so the slot update
	 * goes through that handler instead of the network callback. The members list is shared
	 * between the callback, which fills it, and run, which reads it.
	 */
	class MemberPreview implements Runnable {
		
		/**
		 * Cleared and refilled on each callback, so a repeated load replaces earlier entries
		 * instead of appending to them.
		 */
		final ArrayList<UserAdapterBean> members = new ArrayList<UserAdapterBean>();
		
		ImageView userIcon0;
        ImageView userIcon1;
        ImageView userIcon2;
        ImageView userIcon3;
        ImageView userIcon4;

        ImageView vipIcon0;
        ImageView vipIcon1;
        ImageView vipIcon2;
        ImageView vipIcon3;
        ImageView vipIcon4;

        TextView nameText0;
        TextView nameText1;
        TextView nameText2;
        TextView nameText3;
        TextView nameText4;
        
        /**
         * Shown only when more than five filtered members exist, because the layout has just five
         * slots.
         */
        View surplusText;
	    
	    /**
	     * Order matters: hideAllViews dereferences the fields that bindViews assigns, and loading
	     * starts last so the callback finds the views ready.
	     */
	    MemberPreview(){
	    	bindViews();
	    	hideAllViews();
	    	loadMembers(groupId);
	    }
	    
	    void bindViews(){
	    	userIcon0 = (ImageView) findViewById(R.id.user_icon_0);
	    	userIcon1 = (ImageView) findViewById(R.id.user_icon_1);
	    	userIcon2 = (ImageView) findViewById(R.id.user_icon_2);
	    	userIcon3 = (ImageView) findViewById(R.id.user_icon_3);
	    	userIcon4 = (ImageView) findViewById(R.id.user_icon_4);
	    	
	    	vipIcon0 = (ImageView) findViewById(R.id.ic_vip_0);
	    	vipIcon1 = (ImageView) findViewById(R.id.ic_vip_1);
	    	vipIcon2 = (ImageView) findViewById(R.id.ic_vip_2);
	    	vipIcon3 = (ImageView) findViewById(R.id.ic_vip_3);
	    	vipIcon4 = (ImageView) findViewById(R.id.ic_vip_4);
	    	
	    	nameText0 = (TextView) findViewById(R.id.text_name_0);
	    	nameText1 = (TextView) findViewById(R.id.text_name_1);
	    	nameText2 = (TextView) findViewById(R.id.text_name_2);
	    	nameText3 = (TextView) findViewById(R.id.text_name_3);
	    	nameText4 = (TextView) findViewById(R.id.text_name_4);
	    	
	    	surplusText = findViewById(R.id.text_surplus);
	    }
	    
	    /**
	     * The request reads the activity's groupId field directly; the constructor passes that
	     * same field as the argument.
	     */
	    void loadMembers(int groupId){
	    	
	    	getAppService().getGroupMembers(1, 20, MyGroupEmptyStatusActivity.this.groupId, new DelegatingCallback() {
				
				// A missing "Result" or "members" key falls back to an empty default, so a
				// malformed response yields an empty list rather than an exception here.
				public void onMembersLoaded(JSONObject result, LoadCallback.LoadState state) throws Exception {
					JSONObject temp = JSONUtils.getJSONObject(result, "Result", JSONUtils.EMPTY_JSONOBJECT);
					
					JSONArray memberList = JSONUtils.getJSONArray(temp, "members", JSONUtils.EMPTY_JSONARRAY);
					
					members.clear();
					
					// 排除当前用户和重复的成员
					ArrayList<Long> userUids = new ArrayList<Long>();
					ArrayList<UserAdapterBean> userlist = UserAdapterBean.createList(getMainActivity(), memberList, false);
					for (UserAdapterBean userAdapterBean : userlist) {
						// Example: uids [7, own account, 7, 9] give members [7, 9]. The own
						// account is dropped, and the second 7 is rejected because userUids
						// already holds it.
						if (userAdapterBean.mUid != getCurrentUser().mAccountId && !userUids.contains(userAdapterBean.mUid)) {
							members.add(userAdapterBean);
							userUids.add(userAdapterBean.mUid);
						}
					}
					
					// The slot update runs through mHandler rather than directly inside the
					// callback.
					mHandler.post(MemberPreview.this);
				}
				
				@Override
				public void onError(Exception e) {
					// On error the slots stay hidden, as hideAllViews left them, and the helper
					// handles the exception.
					getActivityHelper().handleError(e);
				}

				@Override
				public void onFinish(Object result, LoadCallback.LoadState state) throws Exception {
					// Delegates the finished result to onMembersLoaded, which assumes the result
					// is a JSONObject.
					onMembersLoaded((JSONObject) result, state);
				}
				
			});
	    	
	    }
	    
	    /**
	     * Hides the icon, VIP badge and name of all five slots; surplusText is not touched here
	     * because showMembers always sets it.
	     */
	    void hideAllViews(){
	    	
	    	userIcon0.setVisibility(View.GONE);
	    	userIcon1.setVisibility(View.GONE);
	    	userIcon2.setVisibility(View.GONE);
	    	userIcon3.setVisibility(View.GONE);
	    	userIcon4.setVisibility(View.GONE);
	    	
	    	vipIcon0.setVisibility(View.GONE);
	    	vipIcon1.setVisibility(View.GONE);
	    	vipIcon2.setVisibility(View.GONE);
	    	vipIcon3.setVisibility(View.GONE);
	    	vipIcon4.setVisibility(View.GONE);
	    	
	    	nameText0.setVisibility(View.GONE);
	    	nameText1.setVisibility(View.GONE);
	    	nameText2.setVisibility(View.GONE);
	    	nameText3.setVisibility(View.GONE);
	    	nameText4.setVisibility(View.GONE);
	    	
	    }
	    
	    /**
	     * Slot i is filled only when the list has more than i entries; run hides the unfilled
	     * slots first. For each filled slot it sets a transparent background, loads the avatar,
	     * and tags the uid for the profile click listener. It shows the VIP badge when mMember is
	     * above 0, hides an empty name, and colors the name by member level.
	     */
	    void showMembers(){
	    	
	    	UserAdapterBean temp;
	    	
	    	if (members.size() > 0){
	    		temp = members.get(0);
	    		userIcon0.setVisibility(View.VISIBLE);
	    		userIcon0.setBackgroundColor(Color.TRANSPARENT);
	    		mUserIconImageLoader.showAvatarDefaultRefresh(userIcon0, temp.mUid, temp.mAvatar, false);
	    		userIcon0.setTag(R.id.tag_user_uid, temp.mUid);
	    		userIcon0.setOnClickListener(getActivityHelper().profileClickListener);
	    		vipIcon0.setVisibility(temp.mMember > 0 ? View.VISIBLE : View.GONE);
	    		nameText0.setVisibility(StringUtils.isNotEmpty(temp.mUserName) ? View.VISIBLE : View.GONE);
	    		nameText0.setText(temp.mUserName);
	    		// 根据会员等级设置用户名颜色
	    		nameText0.setTextColor(UserProfile.ProfileColors.getNameColor(temp.mMember));
	    	}

	    	if (members.size() > 1){
	    		temp = members.get(1);
	    		userIcon1.setVisibility(View.VISIBLE);
	    		userIcon1.setBackgroundColor(Color.TRANSPARENT);
	    		mUserIconImageLoader.showAvatarDefaultRefresh(userIcon1, temp.mUid, temp.mAvatar, false);
	    		userIcon1.setTag(R.id.tag_user_uid, temp.mUid);
	    		userIcon1.setOnClickListener(getActivityHelper().profileClickListener);
	    		vipIcon1.setVisibility(temp.mMember > 0 ? View.VISIBLE : View.GONE);
	    		nameText1.setVisibility(StringUtils.isNotEmpty(temp.mUserName) ? View.VISIBLE : View.GONE);
	    		nameText1.setText(temp.mUserName);
	    		// 根据会员等级设置用户名颜色
	    		nameText1.setTextColor(UserProfile.ProfileColors.getNameColor(temp.mMember));
	    	}

	    	if (members.size() > 2){
	    		temp = members.get(2);
	    		userIcon2.setVisibility(View.VISIBLE);
	    		userIcon2.setBackgroundColor(Color.TRANSPARENT);
	    		mUserIconImageLoader.showAvatarDefaultRefresh(userIcon2, temp.mUid, temp.mAvatar, false);
	    		userIcon2.setTag(R.id.tag_user_uid, temp.mUid);
	    		userIcon2.setOnClickListener(getActivityHelper().profileClickListener);
	    		vipIcon2.setVisibility(temp.mMember > 0 ? View.VISIBLE : View.GONE);
	    		nameText2.setVisibility(StringUtils.isNotEmpty(temp.mUserName) ? View.VISIBLE : View.GONE);
	    		nameText2.setText(temp.mUserName);
	    		// 根据会员等级设置用户名颜色
	    		nameText2.setTextColor(UserProfile.ProfileColors.getNameColor(temp.mMember));
	    	}

	    	if (members.size() > 3){
	    		temp = members.get(3);
	    		userIcon3.setVisibility(View.VISIBLE);
	    		userIcon3.setBackgroundColor(Color.TRANSPARENT);
	    		mUserIconImageLoader.showAvatarDefaultRefresh(userIcon3, temp.mUid, temp.mAvatar, false);
	    		userIcon3.setTag(R.id.tag_user_uid, temp.mUid);
	    		userIcon3.setOnClickListener(getActivityHelper().profileClickListener);
	    		vipIcon3.setVisibility(temp.mMember > 0 ? View.VISIBLE : View.GONE);
	    		nameText3.setVisibility(StringUtils.isNotEmpty(temp.mUserName) ? View.VISIBLE : View.GONE);
	    		nameText3.setText(temp.mUserName);
	    		// 根据会员等级设置用户名颜色
	    		nameText3.setTextColor(UserProfile.ProfileColors.getNameColor(temp.mMember));
	    	}

	    	if (members.size() > 4){
	    		temp = members.get(4);
	    		userIcon4.setVisibility(View.VISIBLE);
	    		userIcon4.setBackgroundColor(Color.TRANSPARENT);
	    		mUserIconImageLoader.showAvatarDefaultRefresh(userIcon4, temp.mUid, temp.mAvatar, false);
	    		userIcon4.setTag(R.id.tag_user_uid, temp.mUid);
	    		userIcon4.setOnClickListener(getActivityHelper().profileClickListener);
	    		vipIcon4.setVisibility(temp.mMember > 0 ? View.VISIBLE : View.GONE);
	    		nameText4.setVisibility(StringUtils.isNotEmpty(temp.mUserName) ? View.VISIBLE : View.GONE);
	    		nameText4.setText(temp.mUserName);
	    		// 根据会员等级设置用户名颜色
	    		nameText4.setTextColor(UserProfile.ProfileColors.getNameColor(temp.mMember));
	    	}
	    	
	    	// Example: seven filtered members fill all five slots and show this indicator; five or
	    	// fewer hide it.
	    	surplusText.setVisibility(members.size() > 5 ? View.VISIBLE : View.GONE);
	    	
	    	// The count now excludes the current user and repeated uids and is limited to what the
	    	// request returned, so it can differ from the count passed in the intent.
	    	memberCount = members.size();
	    	SpannableStringBuilder sb = new SpannableStringBuilder(getString(R.string.text_created_my_group_title_2, memberCount));
			// 设置不同的颜色
			sb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.trend_name_color)), 
					2, String.valueOf(memberCount).length() + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			subtitleView.setText(sb);
	    	
	    }

		@Override
		public void run() {
			// Hiding first keeps slots from an earlier, longer list from staying visible when the
			// new list is shorter.
			hideAllViews();
			showMembers();
		}
	
	}

}

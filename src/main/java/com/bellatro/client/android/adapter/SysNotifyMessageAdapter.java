/*
 * Renders a mixed list of system notifications and group-membership requests in a ListView,
 * choosing one of seven row layouts from each bean's mViewType. getView inflates a layout for that
 * type only when no recycled view is passed in, keeps a ViewHolder as the view's tag, and
 * ViewHolder.bind fills it from the bean at that position. Agree and disagree buttons carry their
 * bean under R.id.tag_bean; the shared click listeners read it back, change the bean's state
 * fields, call the app helper and invalidate the list so bind redraws the row from the new state.
 * TIME_COMPARATOR orders beans newest first.
 */
package com.bellatro.client.android.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quadavik.ui.DialogButtonListeners;
import com.quadavik.R;
import com.quadavik.SysNotifyMessageListActivity;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.android.util.TimeUtil;
import com.bellatro.client.android.adapterbean.ApplyGroupMemberAdapterBean;
import com.bellatro.client.android.adapterbean.MidAdapterBean;
import com.bellatro.client.android.adapterbean.SysNotifyMessageAdapterBean;
import com.bellatro.client.android.api.DelegatingCallback;
import com.bellatro.client.android.api.LoadCallback;
import com.bellatro.client.android.api.UserProfile;
import com.bellatro.client.android.image.AvatarLoader;
import com.bellatro.client.android.message.MessageCounter;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONObject;

public class SysNotifyMessageAdapter extends AbstractBaseAdapter{
	public View.OnClickListener userIconClickListener;
	private ListView listView;
	protected AvatarLoader avatarLoader;
	
	/**
	 * Orders beans by send time, newest first. Only SysNotifyMessageAdapterBean and
	 * ApplyGroupMemberAdapterBean may be compared: any other bean is cast to
	 * ApplyGroupMemberAdapterBean and the cast fails.
	 */
	public static final Comparator<MidAdapterBean> TIME_COMPARATOR = new Comparator<MidAdapterBean>() {

		@Override
		public int compare(MidAdapterBean lhs, MidAdapterBean rhs) {
			final long time1 = (lhs instanceof SysNotifyMessageAdapterBean)?((SysNotifyMessageAdapterBean)lhs).mSendTime:((ApplyGroupMemberAdapterBean)lhs).time;
			final long time2 = (rhs instanceof SysNotifyMessageAdapterBean)?((SysNotifyMessageAdapterBean)rhs).mSendTime:((ApplyGroupMemberAdapterBean)rhs).time;
			
			// Explicit comparisons rather than subtracting the longs and narrowing to int, so
			// large time gaps cannot flip the sign. Example: lhs time 100, rhs time 200 returns 1,
			// so the 200 bean sorts ahead.
			return time2>time1?1:(time2<time1?-1:0);
		}
		
	};
	
	public SysNotifyMessageAdapter(final Context context,final ListView listView){
		super(context,listView);
		
		this.listView = listView;
		
		// Uses mContext set by the superclass constructor, so it must come after super.
		avatarLoader = new AvatarLoader(mContext, 8,R.drawable.user_photo);
	}
	
	/**
	 * Handles both kinds of pending request. An ApplyGroupMemberAdapterBean is accepted
	 * immediately. A type 6 invite triggers an asynchronous accept whose reply may later change
	 * the row again.
	 */
	final View.OnClickListener agreeClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(final View v) {
			final Object tag = v.getTag(R.id.tag_bean);
			
			if(tag instanceof ApplyGroupMemberAdapterBean) {
				final ApplyGroupMemberAdapterBean bean = (ApplyGroupMemberAdapterBean) tag;
				// The reason text replaces the applicant's message and mIsAgreeOrDisAgress hides
				// both buttons on the next bind, so the row shows the decision before the server
				// answers.
				bean.mReasonMessage = mContext.getString(R.string.text_you_agree_member_group_apply,bean.uName,bean.groupName);
				bean.mIsAgreeOrDisAgress = true;
				// Passing a null callback means the outcome of the request is not examined here.
				getAppHelper().agreeGroupApply(bean.groupId, bean.uid, null);
				listView.invalidateViews();
				
				final MessageCounter mc = getUserInfo().messageCounter;
				// One pending group application is taken off the user's counter for each accepted
				// request.
				mc.setGroupApplyCount(mc.getGroupApplyCount() - 1);
			} else if(tag instanceof SysNotifyMessageAdapterBean) {
				final SysNotifyMessageAdapterBean bean = (SysNotifyMessageAdapterBean) tag;
				
				if(bean.mViewType == 6) {
					// The row is marked accepted (state 1) right after this call, not in the
					// callback, so the UI changes before any reply arrives.
					getAppHelper().acceptGroupInvite(bean.mGroupId, bean.mOwner, bean.mSysTime, new DelegatingCallback() {

						public void handleResult(final JSONObject jsonObject,
								final LoadCallback.LoadState loadState) throws Exception {
							// If "Result" is absent the empty object is used, messageCode falls
							// back to 0 and none of the branches run, leaving the row in state 1.
							final JSONObject retJsonObject = JSONUtils.getJSONObject(jsonObject, "Result", JSONUtils.EMPTY_JSONOBJECT);
							final int messageCode = JSONUtils.getInt(retJsonObject, "messageCode", 0);
							
							// messageCode 2 or 1090008 only removes the stored message. 1090001
							// also removes it and then switches the row to the -9999 state with a
							// dialog.
							if(messageCode == 2 || messageCode == 1090008) {
								((SysNotifyMessageListActivity)mContext).deleteMessage(bean.mSendTime);
							} else if(messageCode == 1090001) { //群不存在
								((SysNotifyMessageListActivity)mContext).deleteMessage(bean.mSendTime);
								// The bean change, invalidateViews and the dialog are posted
								// through mHandler rather than run directly in the callback.
								mHandler.post(new Runnable() {
									
									@Override
									public void run() {
										bean._mInviteToGroupAgree = -9999;
										listView.invalidateViews();
										new AlertDialog.Builder(mContext).setMessage(R.string.error_group_is_delete_can_not_join)
										.setPositiveButton(R.string.text_ok,DialogButtonListeners.dismissListener).show();
									}
								});
							}
						}

						@Override
						public void onFinish(final Object result,
								final LoadCallback.LoadState loadState) throws Exception {
							// Results are cast to JSONObject, so any other result type throws from
							// here into the callback's caller.
							handleResult((JSONObject) result, loadState);
						}
					});
					bean._mInviteToGroupAgree = 1;
					listView.invalidateViews();
				}
				
			}
		}
	};
	
	/**
	 * Rejects a request. For a group application it sends a refusal and decrements the counter as
	 * the agree path does. For a type 6 invite it only deletes the local message and marks the row
	 * refused (state 2).
	 */
	final View.OnClickListener disagreeClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(final View v) {
			final Object tag = v.getTag(R.id.tag_bean);
			
			if(tag instanceof ApplyGroupMemberAdapterBean) {
				final ApplyGroupMemberAdapterBean bean = (ApplyGroupMemberAdapterBean) tag;
				bean.mReasonMessage = mContext.getString(R.string.text_you_disagree_member_group_apply);
				bean.mIsAgreeOrDisAgress = true;
				// refuseGroupApply takes an array of uids; here it holds just this applicant.
				final JSONArray data = new JSONArray();
				data.put(bean.uid);
				getAppHelper().refuseGroupApply(bean.groupId, data, null);
				listView.invalidateViews();
				
				final MessageCounter mc = getUserInfo().messageCounter;
				mc.setGroupApplyCount(mc.getGroupApplyCount() - 1);
			} else if(tag instanceof SysNotifyMessageAdapterBean) {
				final SysNotifyMessageAdapterBean bean = (SysNotifyMessageAdapterBean) tag;
				
				if(bean.mViewType == 6) {
					((SysNotifyMessageListActivity)mContext).deleteMessage(bean.mSendTime);
					bean._mInviteToGroupAgree = 2;
					listView.invalidateViews();
				}
				
			}
			
		}
	};
	
	/**
	 * Turns a yyyy-MM-dd string into a fixed weekday label keyed on Calendar.DAY_OF_WEEK, where 1
	 * is Sunday and 7 is Saturday. A string that fails to parse prints the stack trace and returns
	 * the empty string. A new SimpleDateFormat is built on each call.
	 */
	@SuppressLint("SimpleDateFormat")
	private final String formatWeekday(final String date) {
		String weekday = "";
		
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		Calendar c = Calendar.getInstance();
		try {
			c.setTime(format.parse(date));
		
			switch(c.get(Calendar.DAY_OF_WEEK)) {
			case 2: weekday = "星期一";break;
			case 3: weekday = "星期二";break;
			case 4: weekday = "星期三";break;
			case 5: weekday = "星期四";break;
			case 6: weekday = "星期五";break;
			case 7: weekday = "星期六";break;
			case 1: weekday = "星期天";break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return weekday;
	}
	
	@Override
	public void clearImageCache() {
		super.clearImageCache();
		
		if(avatarLoader != null) {
			avatarLoader.clearCache();
		}
	}

	@Override
	public int getViewTypeCount() {
		// getItemViewType returns mViewType directly, so every bean's mViewType must lie in 0..6
		// or ListView recycling fails.
		return 7;
	}

	@Override
	public int getItemViewType(int position) {
		final MidAdapterBean bean = (MidAdapterBean) getBean(position);
		
		return bean.mViewType;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		ViewHolder holder;
		
		// Layouts are inflated only for new rows. A recycled convertView comes from the same view
		// type, so its stored holder already has the right fields. Types 0 and 5 share one layout,
		// and so do types 3 and 4.
		if(convertView == null) {
			holder = new ViewHolder();
			
			switch(getItemViewType(position)){
			case 0:
			case 5:
				convertView = mInflater.inflate(R.layout.item_sysnotifymessage,parent,false);
				holder.avatarIcon = (ImageView)convertView.findViewById(R.id.user_icon);
				holder.messageText = (TextView)convertView.findViewById(R.id.text);
				holder.timeText = (TextView)convertView.findViewById(R.id.text_time);
				break;
			case 2:
				convertView = mInflater.inflate(R.layout.item_system_supply,parent,false);
				holder.monthText = (TextView) convertView.findViewById(R.id.text_month);
				holder.dateText = (TextView) convertView.findViewById(R.id.text_date);
				holder.dayText = (TextView) convertView.findViewById(R.id.text_day);
				break;
			case 3:
			case 4:
				convertView = mInflater.inflate(R.layout.item_system_profile,parent,false);
				holder.avatarIcon = (ImageView)convertView.findViewById(R.id.image);
				holder.nameText = (TextView)convertView.findViewById(R.id.text1);
				holder.reasonText = (TextView)convertView.findViewById(R.id.text2);
				break;
				
			case 1:
				convertView = mInflater.inflate(R.layout.item_user_group_apply,parent,false);
				holder.applicantAvatar = (ImageView)convertView.findViewById(R.id.user_icon);
				holder.vipIcon = (ImageView) convertView.findViewById(R.id.ic_vip);
				holder.nameText = (TextView) convertView.findViewById(R.id.text_name);
				holder.identityLabel = (TextView) convertView.findViewById(R.id.lable_identity);
				holder.cityIndustryText = (TextView) convertView.findViewById(R.id.text_city_and_industry);
				holder.memberVipIcon = (ImageView) convertView.findViewById(R.id.ic_member_vip);
				holder.weiboIcon = (ImageView) convertView.findViewById(R.id.ic_sina_weibo);
				holder.qqIcon = (ImageView)convertView.findViewById(R.id.ic_tencent_qq);
				holder.wechatIcon = (ImageView)convertView.findViewById(R.id.ic_wechat);
				holder.linkedInIcon = (ImageView)convertView.findViewById(R.id.ic_linkedin);
				holder.companyText = (TextView) convertView.findViewById(R.id.text_company);
				holder.jobText = (TextView) convertView.findViewById(R.id.text_job);
				holder.reasonText = (TextView) convertView.findViewById(R.id.text_reason);
				holder.distanceText = (TextView) convertView.findViewById(R.id.text_distance);
				holder.supplyLayout = (ViewGroup) convertView.findViewById(R.id.supply_layout);
				holder.supplyMarker = convertView.findViewById(R.id.ic_you_supply);
				holder.supplyText = (TextView) convertView.findViewById(R.id.text_supply);
				holder.demandLayout = (ViewGroup) convertView.findViewById(R.id.demand_layout);
				holder.demandMarker = convertView.findViewById(R.id.ic_you_demand);
				holder.demandText = (TextView) convertView.findViewById(R.id.text_demand);
				holder.recruitLayout = (ViewGroup) convertView.findViewById(R.id.recruit_layout);
				holder.recruitMarker = convertView.findViewById(R.id.ic_you_recruit);
				holder.recruitText = (TextView) convertView.findViewById(R.id.text_recruit);
				holder.timeText = (TextView)convertView.findViewById(R.id.text_time);
				holder.agreeButton = (ImageView)convertView.findViewById(R.id.agree);
				holder.disagreeButton = (ImageView)convertView.findViewById(R.id.disagree);
				break;
			case 6:
				convertView = mInflater.inflate(R.layout.item_sysnotify_invite_to_group,parent,false);
				holder.avatarIcon = (ImageView)convertView.findViewById(R.id.user_icon);
				holder.messageText = (TextView)convertView.findViewById(R.id.text);
				holder.reasonText = (TextView)convertView.findViewById(R.id.text_reason);
				holder.timeText = (TextView)convertView.findViewById(R.id.text_time);
				holder.agreeButton = convertView.findViewById(R.id.agree);
				holder.disagreeButton = convertView.findViewById(R.id.disagree);
				break;
			}
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		holder.bind(position);
		
		return convertView;
	}
	
	/**
	 * Caches the child views of one row. Only the fields its layout supplies are set and the rest
	 * stay null, so bind must touch only the fields for the bean's own view type.
	 */
	private class ViewHolder {
		//date header
		TextView monthText;
		TextView dateText;
		TextView dayText;
		TextView timeText;
		
		//system user profile message		
		TextView nameText;
		TextView reasonText;
		
		//invite to join group
		View agreeButton;
		View disagreeButton;
		TextView messageText;
		ImageView avatarIcon;
		
		ImageView applicantAvatar;
		ImageView vipIcon;
		TextView identityLabel;
		TextView cityIndustryText;
		TextView companyText;
		TextView jobText;
		TextView distanceText;
		ViewGroup supplyLayout;
		ViewGroup demandLayout;
		ViewGroup recruitLayout;
		
		TextView supplyText;
		TextView demandText;
		TextView recruitText;
		
		View supplyMarker;
		View demandMarker;
		View recruitMarker;
		
		ImageView memberVipIcon;
		ImageView weiboIcon;
		ImageView qqIcon;
		ImageView wechatIcon;
		ImageView linkedInIcon;
		
		/**
		 * Rebinds every field its type uses on each call, because a recycled row still shows the
		 * previous bean's text, visibility, tags and listeners.
		 */
		void bind(final int position) {
			final MidAdapterBean bean = (MidAdapterBean) getBean(position);
			
			switch(bean.mViewType) {
			case 0:
				final SysNotifyMessageAdapterBean sysMsgBean = (SysNotifyMessageAdapterBean)bean;
					
				messageText.setText(sysMsgBean.mText);
				timeText.setVisibility(View.GONE);
				
				// Cancels pending loads from both image loaders and clears the uid tag and click
				// handler. Without this, a late image or a stale click target from the row's
				// previous bean could appear on this one.
				mImageLoader.removeImageViewReused(avatarIcon);
				avatarLoader.removeImageViewReused(avatarIcon);
				avatarIcon.setTag(R.id.tag_user_uid, null);
				avatarIcon.setOnClickListener(null);
				avatarIcon.setClickable(false);
				
				// Flags are tested in order and the first true one wins. User and invite messages
				// show a clickable avatar tagged with the uid, meeting, recommendation and rectype
				// messages show a fixed icon, and the rest show mImg or the launcher icon.
				if(sysMsgBean.mIsUser) {
					avatarLoader.showAvatar(avatarIcon,R.drawable.user_photo, sysMsgBean.mUid, sysMsgBean.mAvatar);
					avatarIcon.setBackgroundResource(R.drawable.user_icon_background);
					avatarIcon.setTag(R.id.tag_user_uid, sysMsgBean.mUid);
					avatarIcon.setOnClickListener(userIconClickListener);
				} else if(sysMsgBean.mIsMeeting) {
					avatarIcon.setBackgroundResource(R.color.transparent);
					avatarIcon.setImageResource(R.drawable.hy_w);
				} else if(sysMsgBean.mIsInvite) {
					avatarLoader.showAvatar(avatarIcon,R.drawable.user_photo, sysMsgBean.mUid, sysMsgBean.mAvatar);
					avatarIcon.setBackgroundResource(R.drawable.user_icon_background);
					avatarIcon.setTag(R.id.tag_user_uid, sysMsgBean.mUid);
					avatarIcon.setOnClickListener(userIconClickListener);
				} else if(sysMsgBean.mIsSDRRecommend) {
					avatarIcon.setBackgroundResource(R.color.transparent);
					avatarIcon.setImageResource(R.drawable.hy_w);
				} else if(sysMsgBean.mRectype) {
					avatarIcon.setBackgroundResource(R.color.transparent);
					avatarIcon.setImageResource(R.drawable.hy_w);
				} else {
					avatarIcon.setBackgroundResource(R.color.transparent);
					avatarIcon.setImageResource(R.color.transparent);
					
					if(StringUtils.isNotEmpty(sysMsgBean.mImg)) {
						mImageLoader.displayImage(avatarIcon, R.drawable.transparent, sysMsgBean.mImg);
					} else {
						avatarIcon.setImageResource(R.drawable.ic_launcher_2_bp);
					}
				}
				
				break;
			case 1:
				final ApplyGroupMemberAdapterBean applyGroupBean = (ApplyGroupMemberAdapterBean)bean;
				
				avatarLoader.showAvatar(applicantAvatar, R.drawable.user_photo, applyGroupBean.uid, applyGroupBean.avatar);
				vipIcon.setVisibility(applyGroupBean.vAuth == 1 ? View.VISIBLE : View.GONE);
				
				if(StringUtils.isNotEmpty(applyGroupBean.uName)) {
					nameText.setVisibility(View.VISIBLE);
					nameText.setText(applyGroupBean.uName);
					nameText.setTextColor(UserProfile.ProfileColors.getMemberNameColor(applyGroupBean.member));
				} else {
					nameText.setVisibility(View.GONE);
				}
				
				UserViewFactory.setIdentityLabel(identityLabel,applyGroupBean.mIdentityCode,applyGroupBean.mSourceType);
				
				cityIndustryText.setText(applyGroupBean.mShowCityAndIndustryInfo);
				cityIndustryText.setVisibility(StringUtils.isEmpty(applyGroupBean.mShowCityAndIndustryInfo) ? View.GONE : View.VISIBLE);
				
				if(StringUtils.isNotEmpty(applyGroupBean.company)) {
					companyText.setVisibility(View.VISIBLE);
					companyText.setText(applyGroupBean.company);
				} else {
					companyText.setVisibility(View.GONE);
				}
				
				if(StringUtils.isNotEmpty(applyGroupBean.job)) {
					jobText.setVisibility(View.VISIBLE);
					jobText.setText(applyGroupBean.job);
				} else {
					jobText.setVisibility(View.GONE);
				}
				
				if(StringUtils.isNotEmpty(applyGroupBean.supplyInfo)) {
					supplyLayout.setVisibility(View.VISIBLE);
					// markCode is read as bit flags: bit 0 for supply, bit 1 for demand, bit 2 for
					// recruit. Example: markCode 5 (binary 101) gives 5%2=1 (supply shown), 2%2=0
					// (demand hidden), 1%2=1 (recruit shown).
					supplyMarker.setVisibility((applyGroupBean.markCode >> 0) % 2 == 1 ? View.VISIBLE : View.GONE);
					supplyText.setText(applyGroupBean.supplyInfo);
				} else {
					supplyLayout.setVisibility(View.GONE);
				}
				
				if(StringUtils.isNotEmpty(applyGroupBean.demandInfo)) {
					demandLayout.setVisibility(View.VISIBLE);
					demandMarker.setVisibility((applyGroupBean.markCode >> 1) % 2 == 1 ? View.VISIBLE : View.GONE);
					demandText.setText(applyGroupBean.demandInfo);
				} else {
					demandLayout.setVisibility(View.GONE);
				}
				
				if(StringUtils.isNotEmpty(applyGroupBean.recruitInfo)) {
					recruitLayout.setVisibility(View.VISIBLE);
					recruitMarker.setVisibility((applyGroupBean.markCode >> 2) % 2 == 1 ? View.VISIBLE : View.GONE);
					recruitText.setText(applyGroupBean.recruitInfo);
				} else {
					recruitLayout.setVisibility(View.GONE);
				}
				
				distanceText.setVisibility(View.GONE);
				
				memberVipIcon.setVisibility(applyGroupBean.member > 0 ? View.VISIBLE : View.GONE);
				
				if(applyGroupBean.mHasSinaWeibo) {
					weiboIcon.setVisibility(View.VISIBLE);
					
					if(applyGroupBean.mSinaWeiboverified) {
						weiboIcon.setImageResource(R.drawable.wb_v_icon);
					} else {
						weiboIcon.setImageResource(R.drawable.wb_icon);
					}
				} else {
					weiboIcon.setVisibility(View.GONE);
				}
				
				qqIcon.setVisibility(applyGroupBean.mHasBindTencentQQ ? View.VISIBLE : View.GONE);
				wechatIcon.setVisibility(StringUtils.isNotEmpty(applyGroupBean.weChat) ? View.VISIBLE : View.GONE);
				linkedInIcon.setVisibility(applyGroupBean.mLinkedInIsBinded ? View.VISIBLE : View.GONE);
				
				reasonText.setVisibility(View.VISIBLE);
				reasonText.setText(applyGroupBean.mReasonMessage);
				
				// Buttons are made visible and given this bean and listener on every bind, then
				// hidden if a decision was already made. A recycled row could otherwise keep
				// another bean's tag or hidden state.
				agreeButton.setVisibility(View.VISIBLE);
				agreeButton.setTag(R.id.tag_bean, applyGroupBean);
				agreeButton.setOnClickListener(agreeClickListener);
				disagreeButton.setVisibility(View.VISIBLE);
				disagreeButton.setTag(R.id.tag_bean, applyGroupBean);
				disagreeButton.setOnClickListener(disagreeClickListener);
				
				if(applyGroupBean.mIsAgreeOrDisAgress) {
					agreeButton.setVisibility(View.GONE);
					disagreeButton.setVisibility(View.GONE);
				}
				
				// A time of 0 or less hides the time field instead of formatting it.
				if(applyGroupBean.time > 0) {
					timeText.setText(TimeUtil.goodDifferenceformat(applyGroupBean.time, "MM-dd HH:mm"));
					timeText.setVisibility(View.VISIBLE);
				} else {
					timeText.setVisibility(View.GONE);
				}
				
				break;
			case 2:
				final SysNotifyMessageAdapterBean sysMessageBean = (SysNotifyMessageAdapterBean)bean;			
				
				try {
					// The formatted date splits into year, month and day, so values[1] is the
					// month and values[2] the day. Any failure, including a parse error in
					// formatting, shows "??" in all three fields.
					final String date = TimeUtil.format("yyyy-MM-dd", sysMessageBean.mSendTime);
					final String[] values = date.split("-");
					final String week = formatWeekday(date);
					
					monthText.setText(values[1] + "月");
					dateText.setText(values[2]);
					dayText.setText(week);
				} catch(Exception e) {
					monthText.setText("??");
					dateText.setText("??");
					dayText.setText("??");
				}
				
				break;
			case 3:
				
				nameText.setText(R.string.text_system_user_profile);
				// setFlags replaces all paint flags with underline plus anti-alias, and the next
				// line turns anti-alias off again, so the text ends up underlined without
				// anti-aliasing.
				reasonText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
				reasonText.getPaint().setAntiAlias(false);
				
				break;
			case 4:
				nameText.setText(R.string.text_system_user_profile_email);
				reasonText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
				reasonText.getPaint().setAntiAlias(false);
				
				break;
				
			case 5:
				// Type 5 rows always show the launcher icon and never load an avatar.
				avatarIcon.setBackgroundResource(R.color.transparent);
				avatarIcon.setImageResource(R.drawable.ic_launcher_2_bp);
				
				final SysNotifyMessageAdapterBean systemMsgBean = (SysNotifyMessageAdapterBean)bean;
				messageText.setText(systemMsgBean != null ? systemMsgBean.mText : "");
				
				// A time of 0 or less hides the time field.
				if(systemMsgBean.mSendTime > 0) {
					timeText.setText(TimeUtil.goodDifferenceformat(systemMsgBean.mSendTime, "MM-dd HH:mm"));
					timeText.setVisibility(View.VISIBLE);
				} else {
					timeText.setVisibility(View.GONE);
				}
				
				break;
				
			case 6:
				final SysNotifyMessageAdapterBean inviteBean = (SysNotifyMessageAdapterBean)bean;
				
				// The previous image is cleared first, so a recycled row shows nothing while mImg
				// loads or when mImg is empty.
				avatarIcon.setBackgroundResource(R.color.transparent);
				avatarIcon.setImageResource(R.color.transparent);
				
				if(StringUtils.isNotEmpty(inviteBean.mImg)) {
					mImageLoader.displayImage(avatarIcon, R.drawable.transparent, inviteBean.mImg);
				}
				
				messageText.setText(inviteBean.mText);
				
				// _mInviteToGroupAgree holds the invite's state: 0 pending, 1 accepted, 2 refused,
				// -9999 set by the accept callback. The click listeners set 1, 2 and -9999, then
				// invalidate so this switch redraws the row.
				if(inviteBean._mInviteToGroupAgree == 0) { //同意或者拒绝
					reasonText.setVisibility(View.GONE);
					agreeButton.setVisibility(View.VISIBLE);
					agreeButton.setTag(R.id.tag_bean, inviteBean);
					agreeButton.setOnClickListener(agreeClickListener);
					disagreeButton.setVisibility(View.VISIBLE);
					disagreeButton.setTag(R.id.tag_bean, inviteBean);
					disagreeButton.setOnClickListener(disagreeClickListener);
				} else if(inviteBean._mInviteToGroupAgree == 1) { //已经同意
					reasonText.setText(R.string.text_already_accept);
					reasonText.setVisibility(View.VISIBLE);
					agreeButton.setVisibility(View.GONE);
					disagreeButton.setVisibility(View.GONE);
				} else if(inviteBean._mInviteToGroupAgree == 2) { //已经拒绝
					reasonText.setText(R.string.text_already_refusal);
					reasonText.setVisibility(View.VISIBLE);
					agreeButton.setVisibility(View.GONE);
					disagreeButton.setVisibility(View.GONE);
				} else if(inviteBean._mInviteToGroupAgree == -9999) { //群已删除
					// In the -9999 state the row shows only the message and time. The dialog
					// posted by the accept callback has already told the user.
					reasonText.setVisibility(View.GONE);
					agreeButton.setVisibility(View.GONE);
					disagreeButton.setVisibility(View.GONE);
				}
				
				// A time of 0 or less hides the time field, as it does for the other row types.
				if(inviteBean.mSendTime > 0) {
					timeText.setText(TimeUtil.goodDifferenceformat(inviteBean.mSendTime, "MM-dd HH:mm"));
					timeText.setVisibility(View.VISIBLE);
				} else {
					timeText.setVisibility(View.GONE);
				}
				
				break;
			}
			
		}
	}

}

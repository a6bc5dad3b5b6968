/*
 * Shows a list of card exchange requests, builds each row and lets the user agree to or turn down
 * a pending request. getView inflates one of two layouts, chosen by the bean's mViewType, and
 * hands the row to ViewHolder.bindPosition. bindPosition picks buttons and text from the bean's
 * mTypeOf and from the current user's friend and card-exchanged state. The agree and disagree
 * buttons carry uid, name, choice and position as view tags; actionClickListener reads these and
 * calls handleRequest. handleRequest updates the row at once and sends the request, and its
 * callback keeps or reverses that update; every path ends by posting invalidateViews so the rows
 * rebind.
 */
package com.bellatro.client.android.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quadavik.AbstractBaseActivity;
import com.quadavik.R;
import com.quadavik.ui.DialogButtonListeners;
import com.bellatro.android.util.BooleanUtils;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.MobclickAgentUtils;
import com.bellatro.android.util.NumberUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.android.util.TimeUtil;
import com.bellatro.client.android.adapterbean.CardExchangeRequestMessageAdapterBean;
import com.bellatro.client.android.adapterbean.UserAdapterBean;
import com.bellatro.client.android.api.ApiClient;
import com.bellatro.client.android.api.UserProfile;
import com.bellatro.client.android.api.DelegatingCallback;
import com.bellatro.client.android.api.LoadCallback;
import com.bellatro.client.android.entity.constant.UserSharedPrefferencesConstant;
import com.bellatro.client.android.message.JMessageSessions;

import java.util.Comparator;

import org.json.JSONObject;

public final class CardExchangeRequestAdapter extends UserListAdapter {

	public CardExchangeRequestAdapter(Context context, ListView parent) {
		super(context, parent);
	}
	
	// Newest requests first.
	public static final Comparator<CardExchangeRequestMessageAdapterBean> requestTimeComparator = new Comparator<CardExchangeRequestMessageAdapterBean>() {

		@Override
		public int compare(CardExchangeRequestMessageAdapterBean lhs, CardExchangeRequestMessageAdapterBean rhs) {
			// Compares instead of subtracting, so a large gap between two long times cannot
			// overflow an int. Example: lhs 100 and rhs 200 give 1, which puts rhs (the later one)
			// first.
			return rhs.mRequestTime > lhs.mRequestTime ? 1 : (rhs.mRequestTime < lhs.mRequestTime ? -1 : 0);
		}
	};

	/**
	 * One listener instance serves every agree and disagree button, and bindPosition sets the tags
	 * it reads. A missing tag falls back to -1, "" or false, which handleRequest rejects, except
	 * for false.
	 */
	public final View.OnClickListener actionClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			final long uid = NumberUtils.getInt(v.getTag(R.id.tag_user_uid), -1);
			final String uname = StringUtils.getString(v.getTag(R.id.tag_uname), "").trim();
			final boolean agree = BooleanUtils.getBoolean(v.getTag(R.id.tag_boolean), false);
			final int position = NumberUtils.getInt(v.getTag(R.id.tag_position), -1);

			// The analytics events fire before handleRequest runs its guard, so a click is counted
			// even when no request is sent.
			if (agree) {
				MobclickAgentUtils.onEvent(mContext, "Click_xiaoxi_jiaohuanmingpian",
						"消息内名片交换请求添加点击");
				MobclickAgentUtils.onEvent(mContext, "HP_AddRequest_Agree_v1635", "首页_加人请求_点击同意");
			} else {
				MobclickAgentUtils.onEvent(mContext, "HP_AddRequest_Disagree_v1635", "首页_加人请求_点击拒绝");
			}

			handleRequest(uid, uname, agree, position);
		}
	};

	public void handleRequest(final long uid, final String uname, final boolean agree, final int position) {
		// Any fallback value from the tags stops the request here, so a button bound without tags
		// does nothing.
		if (uid == -1 || !StringUtils.isNotEmpty(uname) || position == -1) {
			return;
		}

		// On a disagree, the tip dialog is shown only while the per-user preference flag is still
		// set. The flag is cleared and saved right away, so the tip appears once per account. The
		// request below is sent without waiting for the dialog to close.
		if (!agree) {
			UserSharedPrefferencesConstant userSharedPrefferencesConstant = UserSharedPrefferencesConstant
					.getCurrentConstant(mContext, getUserInfo().uid);
			if (userSharedPrefferencesConstant.mCardExchangeFirstDisagree) {

				// 第一次点击拒绝按钮时弹窗提醒对方不会接收到你拒绝的通知
				new AlertDialog.Builder(mContext).setMessage(R.string.tips_card_exchange_disagree_not_connect_people)
						.setPositiveButton(R.string.text_ok, DialogButtonListeners.dismissListener).show()
						.setCanceledOnTouchOutside(false);

				userSharedPrefferencesConstant.mCardExchangeFirstDisagree = false;
				userSharedPrefferencesConstant.saveInstance(mContext, getUserInfo().uid);
			}
		}

		// The fields are filled in onStart, and both handleResult and onError read requestBean and
		// originalType. They therefore rely on onStart having run first.
		final DelegatingCallback requestCardExchange = new DelegatingCallback() {
			AbstractBaseActivity activity;
			CardExchangeRequestMessageAdapterBean requestBean;
			int originalType;
			boolean wasFriend;

			@Override
			public void onStart() {
				// Assumes the adapter was built with an AbstractBaseActivity as its context; any
				// other context makes this cast throw.
				activity = (AbstractBaseActivity) mContext;
				// The bean is looked up by the position captured when the row was bound, not by
				// uid.
				requestBean = getRequestBean(position);
				originalType = requestBean.mTypeOf;
				wasFriend = getUserInfo().isFriend(requestBean.mUid);
				// The row is updated before the server answers: the old mTypeOf and friend state are
				// kept so that onError or a non-zero "message" result can put them back. 3 marks a
				// request this user agreed to and 4 one they turned down.
				requestBean.mTypeOf = agree ? 3 : 4;
				if (agree) {
					getUserInfo().markAcceptedFriend(requestBean.mUid);
				}
				// Refreshes go through mHandler, so invalidateViews runs on that handler's thread
				// and not inside the callback.
				mHandler.post(refreshRunnable);
			}

			@Override
			public void onFinish(Object data, LoadCallback.LoadState loadState) throws Exception {
				handleResult((JSONObject) data, loadState);
			}

			// A missing "Result" object becomes an empty one, so "message" reads as -1 and the
			// path counts as a failure. The pending mark for the user is cleared on both outcomes.
			public void handleResult(final JSONObject result, LoadCallback.LoadState loadState) throws Exception {
				JSONObject resultInfo = JSONUtils.getJSONObject(result, "Result", JSONUtils.EMPTY_JSONOBJECT);
				int error = JSONUtils.getInt(resultInfo, "message", -1);
				getUserInfo().clearPendingRequest(requestBean.mUid);
				// On success the optimistic changes from onStart are applied again. Only an agree
				// sends the two IM messages, and only a request with a non-empty mComplaint
				// records the agree or disagree analytics event.
				if (error == 0) {
					// The request was handled by the server.
					requestBean.mTypeOf = agree ? 3 : 4;
					if (agree) {

						// Mark accepted friends of current user profile.
						getUserInfo().markAcceptedFriend(requestBean.mUid);

						// Send IM message.
						JMessageSessions.sendFriendAcceptedMessage(null,
								ApiClient.getInstance(mContext).getProfile(), requestBean.mUid);

						JMessageSessions.sendNameCard(null,
								ApiClient.getInstance(mContext).getProfile(), requestBean.mUid);
					}
					if (StringUtils.isNotEmpty(requestBean.mComplaint)) {
						if (agree) {
							MobclickAgentUtils.onEvent(mContext, "yesToask", "同意请求点击数");
						}else {
							MobclickAgentUtils
									.onEvent(mContext, "noToAdk", "拒绝请求点击数");
						}

					}
					getUserInfo().messageCounter.setUnreadCount(1);
					// Writes the new mTypeOf to the stored record under the current user's uid, so
					// the handled state remains after the list is reloaded.
					requestBean.mDBObject.updateTypeOf(getUserInfo().uid, requestBean.mTypeOf);

					mHandler.post(refreshRunnable);
				} else {
					// Rollback: the type goes back to its value before the click. The friend mark
					// is undone only if this click added it, so someone who was already a friend
					// stays one.
					requestBean.mTypeOf = originalType;
					if (agree && !wasFriend) {
						getUserInfo().unmarkFriend(requestBean.mUid);
					}
					mHandler.post(refreshRunnable);
				}
			}

			// Created when the callback is constructed and shared by onStart, handleResult and
			// onError, so all three trigger the same full redraw of the list.
			Runnable refreshRunnable = new Runnable() {

				@Override
				public void run() {
					((ListView) mParent).invalidateViews();
				}
			};

			/**
			 * 处理错误.
			 */
			@Override
			public void onError(Exception exception) {
				// The error is shown only while the activity is alive. activity is still null if
				// onStart never ran.
				if (activity != null && !activity.isFinishing()) {
					activity.getActivityHelper().handleError(exception);
				}

				// Same rollback as a non-zero "message" result, so the row and friend state go
				// back to what they were before the click.
				getUserInfo().clearPendingRequest(requestBean.mUid);
				requestBean.mTypeOf = originalType;
				if (agree && !wasFriend) {
					getUserInfo().unmarkFriend(requestBean.mUid);
				}
				mHandler.post(refreshRunnable);
			}
		};

		// The server gets action code 1 for agree and 2 for disagree.
		getAppHelper().requestCardExchange(uid, agree ? 1 : 2, requestCardExchange);
	}

	/**
	 * Every item is assumed to be a CardExchangeRequestMessageAdapterBean; any other bean type
	 * throws here.
	 */
	public CardExchangeRequestMessageAdapterBean getRequestBean(int position) {
		return (CardExchangeRequestMessageAdapterBean) super.getUserBean(position);
	}
	
	/**
	 * Routes the base class's own lookups through the same cast.
	 */
	@Override
	public UserAdapterBean getUserBean(int position) {
		return getRequestBean(position);
	}
	
	@Override
	public void clearImageCache() {
		super.clearImageCache();
	}

	/**
	 * Type 0 is a request row and type 1 is a tip image. Each bean's mViewType must be 0 or 1,
	 * because ListView recycles rows by type.
	 */
	@Override
	public int getViewTypeCount() {
		return 2;
	}
	
	@Override
	public Object getItem(int position) {
		return getRequestBean(position);
	}

	@Override
	public int getItemViewType(int position) {
		return getRequestBean(position).mViewType;
	}
	
	/**
	 * Only request rows respond to taps; the tip row is disabled.
	 */
	@Override
	public boolean isEnabled(int position) {
		return getItemViewType(position) == 0;
	}

	/**
	 * Adds the fields of the request layout to the base holder. For a tip row only tipImage is
	 * filled and the other fields stay null.
	 */
	private class ViewHolder extends UserListAdapter.ViewHolder {
		TextView timeView;
		TextView complaintView;
		View agreeButton;
		View disagreeButton;
		View sendMessageButton2;
		View cardExchangeView;
		ImageView tipImage;

		/**
		 * Reset on every bind, so sentCallback always acts on the bean this recycled row currently
		 * shows.
		 */
		private CardExchangeRequestMessageAdapterBean currentBean;

		/**
		 * Passed to the card exchange listener as its start callback. It records the exchange and
		 * swaps the button for the sent text at once, before any result arrives.
		 */
		Runnable sentCallback = new Runnable() {
			
			@Override
			public void run() {
				getUserInfo().setCardExchanged(currentBean.mUid);
				currentBean.mIsCardExchage = true;
				
				cardExchangeView.setVisibility(View.GONE);
				reasonText.setVisibility(View.VISIBLE);
				reasonText.setText(R.string.text_card_exchange_sent);
			}
		};

		@Override
		void bindPosition(int position) {
			CardExchangeRequestMessageAdapterBean item = getRequestBean(position);
			currentBean = item;

			// Type 0 fills the whole request row. Type 1 only sets the tip image.
			switch (getItemViewType(position)) {
			case 0:
				avatarLoader.showAvatarDefault(userIcon, item.mUid, item.mAvatar);
				vipIcon.setVisibility(item.mVAuth == 1 ? View.VISIBLE : View.GONE);
				if (StringUtils.isNotEmpty(item.mUName)) {
					nameText.setVisibility(View.VISIBLE);
					nameText.setText(item.mUName);
					nameText.setTextColor(UserProfile.ProfileColors.getMemberColor(item.mMember));
				} else {
					nameText.setVisibility(View.GONE);
				}

				cityIndustryText.setText(item.mShowCityAndIndustryInfo);
				cityIndustryText.setVisibility(StringUtils.isEmpty(item.mShowCityAndIndustryInfo) ? View.GONE
						: View.VISIBLE);

				if (StringUtils.isNotEmpty(item.mCompany)) {
					companyText.setVisibility(View.VISIBLE);
					companyText.setText(item.mCompany);
				} else {
					companyText.setVisibility(View.GONE);
				}

				if (StringUtils.isNotEmpty(item.mJob)) {
					jobText.setVisibility(View.VISIBLE);
					jobText.setText(item.mJob);
				} else {
					jobText.setVisibility(View.GONE);
				}
				
				if(StringUtils.isNotEmpty(item.mSupplyInfo)){
					supplyLayout.setVisibility(View.VISIBLE);
					// mMarkCode is read as bit flags: bit 0 for supply, bit 1 for demand, bit 2
					// for recruit. Example: 5 (binary 101) shows the supply and recruit icons and
					// hides the demand icon.
					supplyIcon.setVisibility((item.mMarkCode >> 0) % 2 == 1 ? View.VISIBLE : View.GONE);
					supplyText.setText(item.mSupplyInfo);
				}else {
					supplyLayout.setVisibility(View.GONE);
				}
				
				if(StringUtils.isNotEmpty(item.mDemandInfo)){
					demandLayout.setVisibility(View.VISIBLE);
					demandIcon.setVisibility((item.mMarkCode >> 1) % 2 == 1 ? View.VISIBLE : View.GONE);
					demandText.setText(item.mDemandInfo);
				}else {
					demandLayout.setVisibility(View.GONE);
				}
				
				if(StringUtils.isNotEmpty(item.mRecruitInfo)){
					recruitLayout.setVisibility(View.VISIBLE);
					recruitIcon.setVisibility((item.mMarkCode >> 2) % 2 == 1 ? View.VISIBLE : View.GONE);
					recruitText.setText(item.mRecruitInfo);
				}else {
					recruitLayout.setVisibility(View.GONE);
				}

				distanceText.setVisibility(View.VISIBLE);
				// mSourceType 3 to 6 chooses a source label. Any other value hides the text.
				switch (item.mSourceType) {
				case 3:
					distanceText.setText("来自你的通讯录好友");
					break;
				case 4:
					distanceText.setText("来自你的微博好友");
					break;
				case 5:
					distanceText.setText("来自你的LinkedIn好友");
					break;
				case 6:
					distanceText.setText("来自你的QQ好友");
					break;
				default:
					distanceText.setVisibility(View.GONE);
					break;
				}
				// Checked for null, since findViewById returns null when the layout has no such
				// view.
				if (memberVipIcon != null) {
					memberVipIcon.setVisibility(item.mMember > 0 ? View.VISIBLE : View.GONE);
				}
				if (item.mHasSinaWeibo) {
					sinaWeiboIcon.setVisibility(View.VISIBLE);
					if (item.mSinaWeiboverified) {
						sinaWeiboIcon.setImageResource(R.drawable.wb_v_icon);
					} else {
						sinaWeiboIcon.setImageResource(R.drawable.wb_icon);
					}
				} else {
					sinaWeiboIcon.setVisibility(View.GONE);
				}
				qqIcon.setVisibility(item.mHasBindTencentQQ ? View.VISIBLE : View.GONE);
				wechatIcon.setVisibility(!StringUtils.isEmpty(item.mWeChat) ? View.VISIBLE : View.GONE);
				linkedInIcon.setVisibility(item.mLinkedInIsBinded ? View.VISIBLE : View.GONE);

				// 0 is the only state that shows the agree and disagree buttons. The four tags set
				// here are exactly what actionClickListener reads.
				if (item.mTypeOf == 0) {// 没有被处理过的用户申请
					// 同意或做其他选择
					agreeButton.setVisibility(View.VISIBLE);
					disagreeButton.setVisibility(View.VISIBLE);

					sendMessageButton2.setVisibility(View.GONE);
					cardExchangeView.setVisibility(View.GONE);
					if (StringUtils.isNotEmpty(item.mMessage)) {
						reasonText.setVisibility(View.VISIBLE);
						reasonText.setText(item.mMessage);
					} else {
						reasonText.setVisibility(View.GONE);
					}

					agreeButton.setTag(R.id.tag_user_uid, item.mUid);
					agreeButton.setTag(R.id.tag_uname, item.mUName);
					agreeButton.setTag(R.id.tag_boolean, true);
					agreeButton.setTag(R.id.tag_position, position);
					agreeButton.setOnClickListener(actionClickListener);

					disagreeButton.setTag(R.id.tag_user_uid, item.mUid);
					disagreeButton.setTag(R.id.tag_uname, item.mUName);
					disagreeButton.setTag(R.id.tag_boolean, false);
					disagreeButton.setTag(R.id.tag_position, position);
					disagreeButton.setOnClickListener(actionClickListener);
				} else {
					// Handled states. 1 and 3 show the accepted text, 2 shows the other side's
					// refusal, 4 shows this user's refusal and 5 shows the request message. For 1,
					// 2, 3 and 5 a non-friend gets the card exchange view instead of the send
					// message button; for 1 to 3 the reason text is hidden too.
					agreeButton.setVisibility(View.GONE);
					disagreeButton.setVisibility(View.GONE);

					sendMessageButton2.setVisibility(getUserInfo().isFriend(item.mUid) ? View.VISIBLE : View.GONE);
					cardExchangeView.setVisibility(View.GONE);
					reasonText.setVisibility(View.VISIBLE);
					if (item.mTypeOf == 1) {
						reasonText
								.setText(mContext.getString(R.string.text_who_is_accepted_your_card_exchange_request,
										item.mUName));

						if (getUserInfo().isFriend(item.mUid)) {
							sendMessageButton2.setVisibility(View.VISIBLE);
							cardExchangeView.setVisibility(View.GONE);
						} else {
							reasonText.setVisibility(View.GONE);
							sendMessageButton2.setVisibility(View.GONE);
							cardExchangeView.setVisibility(View.VISIBLE);
						}
					} else if (item.mTypeOf == 2) {
						reasonText.setText(R.string.text_other_side_disagree_your_card_exchange_request);

						if (getUserInfo().isFriend(item.mUid)) {
							sendMessageButton2.setVisibility(View.VISIBLE);
							cardExchangeView.setVisibility(View.GONE);
						} else {
							reasonText.setVisibility(View.GONE);
							sendMessageButton2.setVisibility(View.GONE);
							cardExchangeView.setVisibility(View.VISIBLE);
						}
					} else if (item.mTypeOf == 3) {
						reasonText
								.setText(mContext.getString(R.string.text_who_is_accepted_your_card_exchange_request,
										item.mUName));

						if (getUserInfo().isFriend(item.mUid)) {
							sendMessageButton2.setVisibility(View.VISIBLE);
							cardExchangeView.setVisibility(View.GONE);
						} else {
							reasonText.setVisibility(View.GONE);
							sendMessageButton2.setVisibility(View.GONE);
							cardExchangeView.setVisibility(View.VISIBLE);
						}
					} else if (item.mTypeOf == 4) {
						reasonText.setText(R.string.text_you_ignore_card_exchange);
						reasonText.setVisibility(View.VISIBLE);

						sendMessageButton2.setVisibility(View.GONE);
						cardExchangeView.setVisibility(View.GONE);
					} else if (item.mTypeOf == 5) {
						if (StringUtils.isNotEmpty(item.mMessage)) {
							reasonText.setVisibility(View.VISIBLE);
							reasonText.setText(item.mMessage);
						} else {
							reasonText.setVisibility(View.GONE);
						}

						if (getUserInfo().isFriend(item.mUid)) {
							sendMessageButton2.setVisibility(View.VISIBLE);
							cardExchangeView.setVisibility(View.GONE);
						} else {
							sendMessageButton2.setVisibility(View.GONE);
							cardExchangeView.setVisibility(View.VISIBLE);
						}
					} else {
						// An unknown type hides only the reason text. The send message button
						// keeps the friend-based visibility set above.
						reasonText.setVisibility(View.GONE);
					}

					// 发私信按钮
					if (sendMessageButton2.getVisibility() == View.VISIBLE) {
						sendMessageButton2.setTag(R.id.tag_user_uid, item.mUid);
						sendMessageButton2.setTag(R.id.tag_uname, item.mUName);
						sendMessageButton2.setOnClickListener(messageClickListener);
					} else {
						// 检查是否已发送过名片交换
						
						item.mIsCardExchage = getUserInfo().hasCardExchanged(item.mUid);
						
						if (item.mIsCardExchage) {
							reasonText.setVisibility(View.VISIBLE);
							reasonText.setText(R.string.text_card_exchange_sent);
							
							// Example: a friend in state 4 has the send message button hidden
							// above. If an exchange was also recorded, this branch shows the
							// accepted text and the button instead.
							if(getUserInfo().isFriend(item.mUid)){
								reasonText.setText(mContext.getString(R.string.text_who_is_accepted_your_card_exchange_request, item.mUName));

								sendMessageButton2.setVisibility(View.VISIBLE);
								sendMessageButton2.setTag(R.id.tag_user_uid, item.mUid);
								sendMessageButton2.setTag(R.id.tag_uname, item.mUName);
								sendMessageButton2.setOnClickListener(messageClickListener);
								
								cardExchangeView.setVisibility(View.GONE);
							}
						}
					}

					// 名片交换按钮
					if (cardExchangeView.getVisibility() == View.VISIBLE) {
						if (item.mIsCardExchage) {
							cardExchangeView.setVisibility(View.GONE);
						} else if (cardExchangeClickListener != null) {
							cardExchangeView.setTag(R.id.tag_user_uid, item.mUid);
							cardExchangeView.setTag(R.id.tag_user_serverid, -1);
							cardExchangeView.setTag(R.id.tag_user_account, null);
							cardExchangeView.setTag(R.id.tag_uname, item.mUserName);
							cardExchangeView.setTag(R.id.tag_message, null);
							cardExchangeView.setTag(R.id.tag_notification, false);
							cardExchangeView.setTag(R.id.tag_callback_start, sentCallback);
							cardExchangeView.setTag(R.id.tag_callback_successful, item.mCardExchangeSuccessfulRunnable);
							cardExchangeView.setTag(R.id.tag_callback_failure, item.mCardExchangeFailureRunnable);
							cardExchangeView.setOnClickListener(cardExchangeClickListener);
						} else {
							cardExchangeView.setVisibility(View.GONE);
						}
					}
				}

				// Runs after every branch above and overrides them, so a row for the current user
				// never shows an action.
				if (getUserInfo().uid == item.mUid) {
					// 自己的请求不显示操作按钮
					agreeButton.setVisibility(View.GONE);
					disagreeButton.setVisibility(View.GONE);
					sendMessageButton2.setVisibility(View.GONE);
					cardExchangeView.setVisibility(View.GONE);
				}

				// A time of zero or less hides the time text.
				if (item.mRequestTime > 0) {
					timeView.setVisibility(View.VISIBLE);
					timeView.setText(TimeUtil.goodDifferenceformat(item.mRequestTime, "MM-dd HH:mm"));
				} else {
					timeView.setVisibility(View.GONE);
				}

				complaintView.setText(item.mComplaint);
				complaintView.setVisibility(!StringUtils.isEmpty(item.mComplaint) ? View.VISIBLE : View.GONE);
				break;
			case 1:
				// The tip row always shows the same drawable.
				tipImage.setImageResource(R.drawable.tz_tip);
				break;
			}
		}
	}

	/**
	 * A holder is built only for a new view; a recycled view reuses the holder stored in its tag.
	 * This relies on ListView passing back a convertView of the same item type.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		View view = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			switch (getItemViewType(position)) {
			case 0:
				view = mInflater.inflate(R.layout.item_card_exchange, parent, false);
				viewHolder.userIcon = (ImageView) view.findViewById(R.id.user_icon);
				viewHolder.vipIcon = (ImageView) view.findViewById(R.id.ic_vip);
				viewHolder.nameText = (TextView) view.findViewById(R.id.text_name);
				viewHolder.cityIndustryText = (TextView) view.findViewById(R.id.text_city_and_industry);
				viewHolder.memberVipIcon = (ImageView) view.findViewById(R.id.ic_member_vip);
				viewHolder.sinaWeiboIcon = (ImageView) view.findViewById(R.id.ic_sina_weibo);
				viewHolder.qqIcon = (ImageView) view.findViewById(R.id.ic_tencent_qq);
				viewHolder.wechatIcon = (ImageView) view.findViewById(R.id.ic_wechat);
				viewHolder.linkedInIcon = (ImageView) view.findViewById(R.id.ic_linkedin);
				
				viewHolder.companyText = (TextView) view.findViewById(R.id.text_company);
				viewHolder.jobText = (TextView) view.findViewById(R.id.text_job);
				viewHolder.reasonText = (TextView) view.findViewById(R.id.text_reason);
				viewHolder.distanceText = (TextView) view.findViewById(R.id.text_distance);
				viewHolder.complaintView = (TextView) view.findViewById(R.id.text_complaint);
				
				viewHolder.supplyLayout = (ViewGroup) view.findViewById(R.id.supply_layout);
				viewHolder.supplyIcon = view.findViewById(R.id.ic_you_supply);
				viewHolder.supplyText = (TextView) view.findViewById(R.id.text_supply);
				
				viewHolder.demandLayout = (ViewGroup) view.findViewById(R.id.demand_layout);
				viewHolder.demandIcon = view.findViewById(R.id.ic_you_demand);
				viewHolder.demandText = (TextView) view.findViewById(R.id.text_demand);
				
				viewHolder.recruitLayout = (ViewGroup) view.findViewById(R.id.recruit_layout);
				viewHolder.recruitIcon = view.findViewById(R.id.ic_you_recruit);
				viewHolder.recruitText = (TextView) view.findViewById(R.id.text_recruit);
				
				viewHolder.cutLine = (ImageView) view.findViewById(R.id.cut_line);
				viewHolder.timeView = (TextView) view.findViewById(R.id.text_time);

				viewHolder.cardExchangeView = view.findViewById(R.id.card_exchange);
				viewHolder.sendMessageButton2 = view.findViewById(R.id.send_message);
				viewHolder.agreeButton = view.findViewById(R.id.agree);
				viewHolder.disagreeButton = view.findViewById(R.id.disagree);
				break;
			case 1:
				view = mInflater.inflate(R.layout.image_tip, parent, false);
				viewHolder.tipImage = (ImageView) view;
				break;
			}
			// Stores the holder so the recycled path below can get it back without new
			// findViewById calls.
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
			view = convertView;
		}
		// Binding runs for both new and recycled rows, so every visibility state is set again each
		// time and nothing carries over from the row's previous item.
		viewHolder.bindPosition(position);
		return view;
	}
}

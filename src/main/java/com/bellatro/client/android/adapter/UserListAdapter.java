/*
 * Drives a ListView that mixes four kinds of row, each picked by the bean's mViewType: user rows
 * (0), section-header words (1), image tips (2) and a business-card activity row (3). getView
 * inflates a layout for the row's type only when no recycled view is given, stores a ViewHolder as
 * the view's tag, and then always calls bindPosition so the holder re-reads the bean for that
 * position and sets every view. In editable mode each user row gets a toggle whose state is stored
 * on the bean itself, so getChoosedUsers and getChoosedUserIds can later rebuild the chosen set by
 * scanning all rows. The public click listeners are read at bind time, so they must be assigned
 * before rows are bound to reach those rows.
 */
package com.bellatro.client.android.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadavik.R;
import com.bellatro.android.util.DisplayUtil;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapterbean.UserAdapterBean;
import com.bellatro.client.android.entity.constant.UserIdentityCode;
import com.bellatro.client.android.entity.constant.UserIdentityConstant;
import com.bellatro.client.android.api.UserProfile;
import com.bellatro.client.android.image.AvatarLoader;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONArray;

/**
 * Beans held by the base adapter are expected to be UserAdapterBean, because every accessor here
 * casts them.
 */
public class UserListAdapter extends AbstractBaseAdapter {

	/**
	 * Sorts ascending by the pinyin string using String.compareTo, so ordering is by character
	 * code and is case-sensitive.
	 */
	public static final Comparator<UserAdapterBean> nameComparator = new Comparator<UserAdapterBean>() {
		@Override
		public int compare(UserAdapterBean lhs, UserAdapterBean rhs) {
			return lhs.getUserNamePinyin().compareTo(rhs.getUserNamePinyin());
		}
	};
	
	/**
	 * Sorts newest first: if rhs has the larger mCreateTime the result is 1, so lhs goes after it;
	 * e.g. lhs 100 and rhs 200 gives 1, putting 200 ahead. Comparing rather than subtracting
	 * avoids the overflow a difference could hit.
	 */
	public static final Comparator<UserAdapterBean> createTimeComparator = new Comparator<UserAdapterBean>() {
		@Override
		public int compare(UserAdapterBean lhs, UserAdapterBean rhs) {
			return rhs.mCreateTime > lhs.mCreateTime ? 1 : (rhs.mCreateTime < lhs.mCreateTime ? -1 : 0);
		}
	};
	
	/**
	 * Gives exactly the same ordering as nameComparator.
	 */
	public static final Comparator<UserAdapterBean> sortKeyComparator = new Comparator<UserAdapterBean>() {
		@Override
		public int compare(UserAdapterBean lhs, UserAdapterBean rhs) {
			return lhs.getUserNamePinyin().compareTo(rhs.getUserNamePinyin());
		}
	};
	
	/**
	 * Shows a colored identity tag on a row, or leaves it hidden. Source type 3 always shows the
	 * contacts-friend label, whatever the identity code. Otherwise the code is looked up, and the
	 * label stays GONE when no entry is found or its remark is empty. Codes 1 to 8 each pick their
	 * own background, and any other code with a remark falls back to the friend background. A null
	 * view is ignored.
	 */
	public static final void bindIdentityLabel(TextView identityTextView, int identityCode, int sourceType) {
		if (identityTextView != null) {
			// Reset first, because a recycled row may still show the label from the user it last
			// displayed.
			identityTextView.setVisibility(View.GONE);
			if (sourceType == 3) {
				identityTextView.setVisibility(View.VISIBLE);
				identityTextView.setText(R.string.text_contacts_friend_list);
				identityTextView.setBackgroundResource(R.drawable.reg_text_bg_friend);
			} else {
				final UserIdentityCode userIdentity = UserIdentityConstant.getIdentityCode(identityCode);
				if (userIdentity != null && StringUtils.isNotEmpty(userIdentity.remark)) {
					identityTextView.setText(userIdentity.remark);
					switch (userIdentity.code) {
					case 1:
						identityTextView.setVisibility(View.VISIBLE);
						identityTextView.setBackgroundResource(R.drawable.reg_text_bg_service);
						break;
					case 2:
						identityTextView.setVisibility(View.VISIBLE);
						identityTextView.setBackgroundResource(R.drawable.reg_text_bg_trade);
						break;
					case 3:
						identityTextView.setVisibility(View.VISIBLE);
						identityTextView.setBackgroundResource(R.drawable.reg_text_bg_make);
						break;
					case 4:
						identityTextView.setVisibility(View.VISIBLE);
						identityTextView.setBackgroundResource(R.drawable.reg_text_bg_supply);
						break;
					case 5:
						identityTextView.setVisibility(View.VISIBLE);
						identityTextView.setBackgroundResource(R.drawable.reg_text_bg_raw);
						break;
					case 6:
						identityTextView.setVisibility(View.VISIBLE);
						identityTextView.setBackgroundResource(R.drawable.reg_text_bg_proxy);
						break;
					case 7:
						identityTextView.setVisibility(View.VISIBLE);
						identityTextView.setBackgroundResource(R.drawable.reg_text_bg_market);
						break;
					case 8:
						identityTextView.setVisibility(View.VISIBLE);
						identityTextView.setBackgroundResource(R.drawable.reg_text_bg_terminal);
						break;
					default:
						identityTextView.setVisibility(View.VISIBLE);
						identityTextView.setBackgroundResource(R.drawable.reg_text_bg_friend);
						break;
					}
				}
			}
			if (identityTextView.getVisibility() == View.VISIBLE) {
				// horizontal padding for the visible label
				final Resources resources = identityTextView.getResources();
				// Gives 5 dip on the left and right, scaled by screen density; the top and bottom
				// padding from the layout are kept.
				final int padding = DisplayUtil.dip2px(5.0F, resources.getDisplayMetrics().density);
				identityTextView.setPadding(padding, identityTextView.getPaddingTop(), padding, identityTextView.getPaddingBottom());
			}
		}
	}
	
	/**
	 * Loads avatars into user rows with R.drawable.user_photo as the placeholder, and is cleared
	 * by clearImageCache.
	 */
	protected AvatarLoader avatarLoader;
	
	/** 是否可以编辑 */
	public boolean editable = false;
	
	/**
	 * Used only in editable mode: it makes the choose button INVISIBLE on the signed-in user's own
	 * row, so the row keeps the button's space but cannot be toggled.
	 */
	public boolean hideCurrentUser = false;

	private HashMap<String, Integer> indexCache = new HashMap<String, Integer>();
	
	/**
	 * Told the new chosen count after each toggle of a choose button.
	 */
	private OnSelectionChangeListener selectionListener;
	
	/**
	 * Attached to the send-message button at bind time, with the row's uid and user name stored as
	 * tags.
	 */
	public View.OnClickListener messageClickListener;
	
	public View.OnClickListener cardExchangeClickListener;
	
	/**
	 * Attached to the members-check button together with the row's position and uid as tags.
	 */
	public View.OnClickListener memberCheckClickListener;
	
	/**
	 * Set on the type-3 row's button every time it binds, even when it is null.
	 */
	public View.OnClickListener businessCardClickListener;

	public UserListAdapter(Context context, ListView listView) {
		super(context, listView);
		// The avatar loader needs the context from the base constructor, so it is built after
		// super.
		avatarLoader = new AvatarLoader(mContext, 8, R.drawable.user_photo);
	}
	
	/**
	 * Fills every field a user row can use from the given layout and tags the view with the
	 * holder. A view missing from the layout leaves its field null. bindBean null-checks only some
	 * fields (member VIP, visit time, birthday, right layout), so an override of getItemLayoutId
	 * must supply the rest. A null holder is replaced by a new one.
	 */
	public final View inflateItemView(LayoutInflater inflater, ViewHolder holder, int layoutResId) {
		if (holder == null) {
			holder = new ViewHolder();
		}
		// Inflated with a null parent, so the layout root's own layout params are not applied.
		View itemView = inflater.inflate(layoutResId, null);
		holder.userIcon = (ImageView)itemView.findViewById(R.id.user_icon);
		holder.vipIcon = (ImageView)itemView.findViewById(R.id.ic_vip);
		holder.birthdayIcon = (ImageView)itemView.findViewById(R.id.ic_birthday);
		holder.nameText = (TextView)itemView.findViewById(R.id.text_name);
		holder.identityText = (TextView)itemView.findViewById(R.id.lable_identity);
		holder.cityIndustryText = (TextView)itemView.findViewById(R.id.text_city_and_industry);
		holder.memberVipIcon = (ImageView)itemView.findViewById(R.id.ic_member_vip);
		holder.sinaWeiboIcon = (ImageView)itemView.findViewById(R.id.ic_sina_weibo);
		holder.qqIcon = (ImageView)itemView.findViewById(R.id.ic_tencent_qq);
		holder.wechatIcon = (ImageView)itemView.findViewById(R.id.ic_wechat);
		holder.linkedInIcon = (ImageView)itemView.findViewById(R.id.ic_linkedin);
		holder.companyText = (TextView)itemView.findViewById(R.id.text_company);
		holder.jobText = (TextView)itemView.findViewById(R.id.text_job);
		holder.reasonText = (TextView)itemView.findViewById(R.id.text_reason);
		holder.distanceText = (TextView)itemView.findViewById(R.id.text_distance);
		holder.addFriendLayout = (RelativeLayout)itemView.findViewById(R.id.friend_addicon_layout);
		holder.sendMessageButton = (ImageButton)itemView.findViewById(R.id.send_message);
		holder.cardExchangeButton = (Button)itemView.findViewById(R.id.card_exchange);
		holder.supplyLayout = (ViewGroup)itemView.findViewById(R.id.supply_layout);
		holder.supplyIcon = itemView.findViewById(R.id.ic_you_supply);
		holder.supplyText = (TextView)itemView.findViewById(R.id.text_supply);
		holder.demandLayout = (ViewGroup)itemView.findViewById(R.id.demand_layout);
		holder.demandIcon = itemView.findViewById(R.id.ic_you_demand);
		holder.demandText = (TextView)itemView.findViewById(R.id.text_demand);
		holder.recruitLayout = (ViewGroup)itemView.findViewById(R.id.recruit_layout);
		holder.recruitIcon = itemView.findViewById(R.id.ic_you_recruit);
		holder.recruitText = (TextView)itemView.findViewById(R.id.text_recruit);
		holder.recruitLabel = (TextView)itemView.findViewById(R.id.lable_recruit);
		holder.visitTimeText = (TextView)itemView.findViewById(R.id.visit_text_time);
		holder.cutLine = (ImageView)itemView.findViewById(R.id.cut_line);
		holder.chooseButton = (ImageButton)itemView.findViewById(R.id.choose_button);
		holder.chooseModeText = (TextView)itemView.findViewById(R.id.choose_mode_holder_text);
		holder.membersCheckButton = (Button)itemView.findViewById(R.id.members_check);
		holder.rightLayout = itemView.findViewById(R.id.right_layout);
		itemView.setTag(holder);
		return itemView;
	}
	
	/**
	 * Removes the row and, if that leaves an empty section, its header too. When the row above is
	 * a header (type 1) and the row below exists and is also a header, both go. Example: with rows
	 * [header A, a1, header B, b1], removing index 1 drops a1 and then index 0, leaving [header B,
	 * b1]. Only the removed row itself is returned.
	 */
	@Override
	public AdapterBean removeItem(int index) {
		if (index >= 1) {
			UserAdapterBean preBean = getUserBean(index - 1);
			if (preBean.mViewType == 1 && index + 1 < getCount()) {
				UserAdapterBean nextBean = getUserBean(index + 1);
				if (nextBean.mViewType == 1) {
					// The row is removed before the header, so index - 1 still points at the
					// header when the second removal runs.
					AdapterBean result = super.removeItem(index);
					super.removeItem(index - 1);
					return result;
				}
			}
		}
		return super.removeItem(index);
	}

	public void setSelectionListener(OnSelectionChangeListener selectionListener) {
		this.selectionListener = selectionListener;
	}

	@Override
	public AdapterBean getBean(int position) {
		return getUserBean(position);
	}
	
	/**
	 * The cast fails with ClassCastException if a bean of another class was added.
	 */
	public UserAdapterBean getUserBean(int position) {
		return (UserAdapterBean) super.getBean(position);
	}

	@Override
	public void clearImageCache() {
		super.clearImageCache();
		if (avatarLoader != null) {
			avatarLoader.clearCache();
		}
	}
	
	@Override
	public Object getItem(int position) {
		return getUserBean(position);
	}
	
	/**
	 * The types here run from 0 to 3, which must stay below getViewTypeCount so ListView can
	 * recycle rows by type.
	 */
	@Override
	public int getItemViewType(int position) {
		return getUserBean(position).mViewType;
	}

	/**
	 * ListView only hands back a recycled view of the same type, so the holder read from its tag
	 * has the fields that this type's bindBean case uses.
	 */
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder = null;
		if (view == null) {
			holder = new ViewHolder();
			switch (getItemViewType(position)) {
				case 0:
					view = inflateItemView(mInflater, holder, getItemLayoutId());
					break;
				case 1:
					// Header and tip rows fill only one holder field each, so bindBean must not
					// read user-row fields for these types.
					view = mInflater.inflate(R.layout.text_word, parent, false);
					holder.splitWordText = (TextView) view.findViewById(R.id.text);
					break;
				case 2:
					view = mInflater.inflate(R.layout.image_tip, parent, false);
					holder.iconView = (ImageView) view;
					break;
				case 3:
					view = mInflater.inflate(R.layout.item_business_card_activity, parent, false);
					holder.iconView = (ImageView) view.findViewById(R.id.user_icon);
					holder.cardExchangeButton = (Button) view.findViewById(R.id.card_exchange);
					break;
			}
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// Binding happens for new and recycled views alike, so no view may keep state from an
		// earlier bean unless bindBean resets it.
		holder.bindPosition(position);
		return view;
	}

	@Override
	public int getViewTypeCount() {
		return 4;
	}
	
	/**
	 * Subclasses can override this to use another user-row layout, which is built through
	 * inflateItemView.
	 */
	public int getItemLayoutId() {
		return R.layout.item_user;
	}
	
	/**
	 * Returns the user rows whose choose flag is set, in list order. When the adapter is not
	 * editable it returns an empty list, even if some beans still carry the flag. Each call scans
	 * every row.
	 */
	public ArrayList<UserAdapterBean> getChoosedUsers() {
		ArrayList<UserAdapterBean> result = new ArrayList<UserAdapterBean>();
		if (editable) {
			for (int i = 0; i < getCount(); i++) {
				if (getItemViewType(i) == 0 && getUserBean(i).mIsChoosedAtEditableOrChooseable) {
					result.add(getUserBean(i));
				}
			}
			return result;
		}
		return result;
	}

	/**
	 * 字母索引对应的第一行，没有时为-1
	 */
	public int getPositionForLetter(String letter) {
		for (int i = 0; i < getCount(); i++) {
			if (letter != null && letter.equals(getUserBean(i).mUNameUpperCaseFirstChar)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Only user rows respond to taps; headers, tips and the business-card row do not.
	 */
	@Override
	public boolean isEnabled(int position) {
		return getItemViewType(position) == 0;
	}
	
	/**
	 * Gathers mUid of each chosen user, so the result is empty when the adapter is not editable.
	 */
	public JSONArray getChoosedUserIds() {
		JSONArray result = new JSONArray();
		for (UserAdapterBean bean : getChoosedUsers()) {
			result.put(bean.mUid);
		}
		return result;
	}

	/**
	 * A non-static inner class, so its listeners can reach the adapter's fields, getUserBean and
	 * getChoosedUsers. Which fields are non-null depends on the view type the holder was created
	 * for.
	 */
	class ViewHolder {
		ImageView userIcon;
		ImageView vipIcon;
		ImageView birthdayIcon;
		TextView nameText;
		TextView identityText;
		TextView cityIndustryText;
		ImageView memberVipIcon;
		ImageView sinaWeiboIcon;
		ImageView qqIcon;
		ImageView wechatIcon;
		ImageView linkedInIcon;
		TextView companyText;
		TextView jobText;
		TextView reasonText;
		TextView distanceText;
		RelativeLayout addFriendLayout;
		ImageView sendMessageButton;
		Button cardExchangeButton;
		Button membersCheckButton;
		ViewGroup supplyLayout;
		View supplyIcon;
		TextView supplyText;
		ViewGroup demandLayout;
		View demandIcon;
		TextView demandText;
		ViewGroup recruitLayout;
		View recruitIcon;
		TextView recruitText;
		TextView recruitLabel;
		ImageView cutLine;
		/**
		 * The bean from the latest bind; cardExchangeRunnable acts on this bean, not on the one it
		 * was bound to when the button was tapped.
		 */
		public UserAdapterBean bean;
		TextView splitWordText;
		ImageView iconView;
		TextView visitTimeText;
		ImageButton chooseButton;
		TextView chooseModeText;
		private View rightLayout;
		
		/**
		 * The row index from the latest bind; chooseClickListener re-fetches the bean by this
		 * index when the button is tapped.
		 */
		private int position;
		
		void bindPosition(int pos) {
			this.position = pos;
			this.bindBean(UserListAdapter.this.getUserBean(pos));
		}
		
		/**
		 * For user rows, later steps override earlier ones on the same views. The message and
		 * card-exchange buttons are first set by server id, then by uid and friendship, then by
		 * the Weibo/LinkedIn and processing flags, and last by editable mode. Reordering these
		 * blocks changes which buttons show.
		 */
		void bindBean(UserAdapterBean bean) {
			this.bean = bean;
			switch (bean.mViewType) {
				case 0:
					// initial the view holder items with bean
					if (!bean.mIsCardExchage) {
						// The sent state is cached on the bean, keyed by uid, or by server id when
						// uid is -1. Once it is true the lookup is skipped on later binds.
						bean.mIsCardExchage = getUserInfo().isCardSent(bean.mUid != -1 ? bean.mUid : bean.mServerId);
					}
					if (bean.mIsWeiboOrLinkedInUser) {
						cityIndustryText.setVisibility(View.GONE);
						avatarLoader.showAvatar(userIcon, R.drawable.user_photo, bean.mUid, bean.mAvatar);
					} else {
						avatarLoader.showAvatar(userIcon, R.drawable.user_photo, bean.mUid, bean.mAvatar);
					}
					
					if (memberVipIcon != null) {
						// Any positive member level shows the member badge.
						memberVipIcon.setVisibility(bean.mMember > 0 ? View.VISIBLE : View.GONE);
					}
					if (bean.mHasSinaWeibo) {
						sinaWeiboIcon.setVisibility(View.VISIBLE);
						if (bean.mSinaWeiboverified) {
							sinaWeiboIcon.setImageResource(R.drawable.wb_v_icon);
						} else {
							sinaWeiboIcon.setImageResource(R.drawable.wb_icon);
						}
					} else {
						sinaWeiboIcon.setVisibility(View.GONE);
					}
					qqIcon.setVisibility(bean.mHasBindTencentQQ ? View.VISIBLE : View.GONE);
					wechatIcon.setVisibility(StringUtils.isEmpty(bean.mWeChat) ? View.GONE : View.VISIBLE);
					linkedInIcon.setVisibility(bean.mLinkedInIsBinded ? View.VISIBLE : View.GONE);
					
					// visit time view may be absent from the layout
					if (visitTimeText != null) {
						visitTimeText.setText(bean._mVisitTimeText);
						visitTimeText.setVisibility(StringUtils.isEmpty(bean._mVisitTimeText) ? View.GONE : View.VISIBLE);
					}
					
					// INVISIBLE rather than GONE, so the name line keeps the same width whether or
					// not the user is verified.
					vipIcon.setVisibility(bean.mVAuth == 1 ? View.VISIBLE : View.INVISIBLE);
					if (birthdayIcon != null) {
						birthdayIcon.setVisibility(View.GONE);
					}
					nameText.setText(bean.mUserName);
					// The name color depends on the member level, so it must be reset on every
					// bind.
					nameText.setTextColor(UserProfile.ProfileColors.getNameColor(bean.mMember));
					
					bindIdentityLabel(identityText, bean.mIdentityCode, bean.mSourceType);
					
					cityIndustryText.setText(bean.mShowCityAndIndustryInfo);
					cityIndustryText.setVisibility(StringUtils.isEmpty(bean.mShowCityAndIndustryInfo) ? View.GONE : View.VISIBLE);
					
					companyText.setText(bean.mCompany);
					jobText.setText(bean.mJob);
					
					if (bean.mIsShowReason) {
						reasonText.setVisibility(View.VISIBLE);
						if (bean.mReasonNum > 0) {
							// The reason count is formatted into the string resource; a count of
							// zero or less shows the generic recommendation text instead.
							reasonText.setText(mContext.getResources().getString(R.string.text_recommend_reason, bean.mReasonNum));
						} else {
							reasonText.setText(R.string.text_recommend_with_you);
						}
					} else {
						reasonText.setVisibility(View.GONE);
					}
					
					// With no distance text the line shows where the contact came from, for source
					// types 3 to 7, with ": " and the source name added when that name is present.
					// For example, type 6 with an empty name shows just the QQ-friend text. Other
					// source types leave the line hidden.
					if (StringUtils.isEmpty(bean.mKilometerDistanceText)) {
						distanceText.setVisibility(View.GONE);
						switch (bean.mSourceType) {
							case 3:
								distanceText.setText("来自你的通讯录好友"
										+ (StringUtils.isNotEmpty(bean.mSourceNameOfSourceType) ? ": " + bean.mSourceNameOfSourceType : ""));
								distanceText.setVisibility(View.VISIBLE);
								break;
							case 4:
								distanceText.setText("来自你的微博好友"
										+ (StringUtils.isNotEmpty(bean.mSourceNameOfSourceType) ? ": " + bean.mSourceNameOfSourceType : ""));
								distanceText.setVisibility(View.VISIBLE);
								break;
							case 5:
								distanceText.setText("来自你的LinkedIn好友"
										+ (StringUtils.isNotEmpty(bean.mSourceNameOfSourceType) ? ": " + bean.mSourceNameOfSourceType : ""));
								distanceText.setVisibility(View.VISIBLE);
								break;
							case 6:
								distanceText.setText("来自你的QQ好友"
										+ (StringUtils.isNotEmpty(bean.mSourceNameOfSourceType) ? ": " + bean.mSourceNameOfSourceType : ""));
								distanceText.setVisibility(View.VISIBLE);
								break;
							case 7:
								distanceText.setText("来自你的名片夹好友"
										+ (StringUtils.isNotEmpty(bean.mSourceNameOfSourceType) ? ": " + bean.mSourceNameOfSourceType : ""));
								distanceText.setVisibility(View.VISIBLE);
								break;
						
							default:
								break;
						}
					} else {
						distanceText.setVisibility(View.VISIBLE);
						distanceText.setText(bean.mKilometerDistanceText);
					}
					
					// Only applies when there is a server id. Known contacts get neither button;
					// others get the card-exchange button unless the card was already sent.
					if (bean.mServerId != -1) {
						if (bean.mIsContactsVal) {
							cardExchangeButton.setVisibility(View.GONE);
							sendMessageButton.setVisibility(View.GONE);
						} else {
							sendMessageButton.setVisibility(View.GONE);
							cardExchangeButton.setVisibility(View.VISIBLE);
							if (bean.mIsCardExchage) {
								cardExchangeButton.setVisibility(View.GONE);
							}
						}
					}
					
					// A uid of -1 or 0 leaves the buttons as the server-id block set them. A
					// negative uid shows only the members-check button. The signed-in user's own
					// row gets neither action button. A friend gets the message button, and anyone
					// else gets the card-exchange button unless the card was already sent.
					if (bean.mUid != -1 && bean.mUid != 0) {
						if (bean.mUid < 0) {
							membersCheckButton.setVisibility(View.VISIBLE);
							sendMessageButton.setVisibility(View.GONE);
							cardExchangeButton.setVisibility(View.GONE);
						} else {
							if (getUserInfo().uid == bean.mUid) {
								sendMessageButton.setVisibility(View.GONE);
								cardExchangeButton.setVisibility(View.GONE);
							} else {
								if (getUserInfo().isFriend(bean.mUid)) {
									cardExchangeButton.setVisibility(View.GONE);
									sendMessageButton.setVisibility(View.VISIBLE);
								} else {
									sendMessageButton.setVisibility(View.GONE);
									if (bean.mIsCardExchage) {
										cardExchangeButton.setVisibility(View.GONE);
									} else {
										cardExchangeButton.setVisibility(View.VISIBLE);
									}
								}
							}
							membersCheckButton.setVisibility(View.GONE);
						}
					} else {
						membersCheckButton.setVisibility(View.GONE);
					}
					
					if (messageClickListener != null) {
						sendMessageButton.setTag(R.id.tag_user_uid, bean.mUid);
						sendMessageButton.setTag(R.id.tag_uname, bean.mUserName);
						sendMessageButton.setOnClickListener(messageClickListener);
					}
					
					// Stores as view tags everything the card-exchange listener may need: ids,
					// phone, name, a notification flag of false, and three callbacks. The start
					// callback is this holder's cardExchangeRunnable; the success and failure
					// callbacks come from the bean.
					if (cardExchangeClickListener != null) {
						cardExchangeButton.setTag(R.id.tag_user_uid, bean.mUid);
						cardExchangeButton.setTag(R.id.tag_user_serverid, bean.mServerId);

						cardExchangeButton.setTag(R.id.tag_mobile_phone, bean.mPhone);
						cardExchangeButton.setTag(R.id.tag_user_account, null);
						cardExchangeButton.setTag(R.id.tag_uname, bean.mUserName);
						cardExchangeButton.setTag(R.id.tag_message, null);
						cardExchangeButton.setTag(R.id.tag_notification, false);
						cardExchangeButton.setTag(R.id.tag_callback_start, cardExchangeRunnable);
						cardExchangeButton.setTag(R.id.tag_callback_successful, bean.mCardExchangeSuccessfulRunnable);
						cardExchangeButton.setTag(R.id.tag_callback_failure, bean.mCardExchangeFailureRunnable);
						cardExchangeButton.setOnClickListener(cardExchangeClickListener);
					}
					
					if (memberCheckClickListener != null) {
						membersCheckButton.setTag(R.id.tag_position, position);
						membersCheckButton.setTag(R.id.tag_user_uid, bean.mUid);
						membersCheckButton.setOnClickListener(memberCheckClickListener);
					}
					
					if (StringUtils.isNotEmpty(bean.mSupplyInfo)) {
						supplyLayout.setVisibility(View.VISIBLE);
						// mMarkCode is a bit set: bit 0 marks supply, bit 1 demand and bit 2
						// recruit. For example, 5 (binary 101) shows the supply and recruit icons
						// and hides the demand icon. A negative mMarkCode gives a remainder of -1,
						// so its icons stay hidden.
						supplyIcon.setVisibility(((bean.mMarkCode >> 0) % 2) == 1 ? View.VISIBLE : View.GONE);
						supplyText.setText(bean.mSupplyInfo);
					} else {
						supplyLayout.setVisibility(View.GONE);
					}
					
					if (StringUtils.isNotEmpty(bean.mDemandInfo)) {
						demandLayout.setVisibility(View.VISIBLE);
						demandIcon.setVisibility(((bean.mMarkCode >> 1) % 2) == 1 ? View.VISIBLE : View.GONE);
						demandText.setText(bean.mDemandInfo);
					} else {
						demandLayout.setVisibility(View.GONE);
					}
					
					if (StringUtils.isNotEmpty(bean.mRecruitInfo)) {
						recruitLayout.setVisibility(View.VISIBLE);
						recruitIcon.setVisibility(((bean.mMarkCode >> 2) % 2) == 1 ? View.VISIBLE : View.GONE);
						recruitText.setText(bean.mRecruitInfo);
						// A recruit type of 1 labels the entry as applying for a job; any other
						// value labels it as recruiting.
						recruitLabel.setText(bean.mRecruitType == 1 ? R.string.text_apply_for : R.string.text_recruit);
					} else {
						recruitLayout.setVisibility(View.GONE);
					}
					
					// 根据下一条记录的类型决定是否隐藏分割线
					cutLine.setVisibility(View.VISIBLE);
					// The divider is hidden when the next row is a header or a tip. It stays when
					// the next row is a user or business-card row, and on the last row.
					int nextPosition = position + 1;
					if (nextPosition < getCount()) {
						int viewType = UserListAdapter.this.getItemViewType(nextPosition);
						if (viewType == 0 || viewType == 3) {
							
						} else {
							cutLine.setVisibility(View.GONE);
						}
					}
					
					// modify card exchange button
					if (bean.mIsWeiboOrLinkedInUser) {
						sendMessageButton.setVisibility(View.GONE);
						cardExchangeButton.setTag(R.id.tag_bean, bean);
						cardExchangeButton.setVisibility(View.VISIBLE);
					}
					
					if (bean.mIsProcessCardExchange) {
						cardExchangeButton.setVisibility(View.GONE);
					}
					
					// For anyone but the signed-in user, a sent card replaces the distance line
					// with the sent notice in the reason line.
					if (getUserInfo().uid != bean.mUid) {
						if (bean.mIsCardExchage) {
							distanceText.setVisibility(View.GONE);
							reasonText.setVisibility(View.VISIBLE);
							reasonText.setText(R.string.text_card_exchange_sent);
						}
					}
					
					chooseModeText.setVisibility(View.GONE);
					// Runs last so that choose mode overrides every earlier button decision. The
					// choose icon comes from the bean's flag, so a recycled row shows the right
					// state.
					if (editable) {
						cardExchangeButton.setVisibility(View.GONE);
						sendMessageButton.setVisibility(View.GONE);
						chooseButton.setVisibility(View.VISIBLE);
						chooseButton.setImageResource(bean.mIsChoosedAtEditableOrChooseable ? R.drawable.cb_mono_on : R.drawable.cb_mono_off);
						chooseButton.setOnClickListener(chooseClickListener);
						if (hideCurrentUser && getUserInfo().uid == bean.mUid) {
							chooseButton.setVisibility(View.INVISIBLE);
						}
						if (rightLayout != null) {
							rightLayout.setVisibility(View.GONE);
						}
					} else {
						chooseButton.setVisibility(View.GONE);
						if (rightLayout != null) {
							rightLayout.setVisibility(View.VISIBLE);
						}
					}
					
					// The add-friend area is hidden on every user row.
					addFriendLayout.setVisibility(View.GONE);
					break;
				case 1:
					splitWordText.setText(bean.mSplitWord);
					break;
				case 2:
					iconView.setImageResource(bean.mImageTipsResouceId);
					break;
				case 3:
					// This row always shows the business-card logo, and its button uses
					// businessCardClickListener.
					iconView.setImageResource(R.drawable.business_card_logo);
					cardExchangeButton.setOnClickListener(businessCardClickListener);
					break;
			}
		}
		
		/**
		 * Marks the holder's current bean as exchanged, so later binds of that bean keep the sent
		 * state and skip the isCardSent lookup. It then updates the views directly.
		 */
		Runnable cardExchangeRunnable = new Runnable() {
			
			@Override
			public void run() {
				// record the card exchange request for this user
				getUserInfo().markCardSent(bean.mUid != -1 ? bean.mUid : bean.mServerId);
				
				bean.mIsCardExchage = true;
				cardExchangeButton.setVisibility(View.GONE);
				reasonText.setVisibility(View.VISIBLE);
				reasonText.setText(R.string.text_card_exchange_sent);
				distanceText.setVisibility(View.GONE);
			}
		};
		
		/**
		 * Flips the chosen flag on the bean at the holder's current position and redraws the icon.
		 * It then reports the new total, which getChoosedUsers counts by scanning all rows.
		 */
		final View.OnClickListener chooseClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UserAdapterBean bean = getUserBean(position);
				bean.mIsChoosedAtEditableOrChooseable = !bean.mIsChoosedAtEditableOrChooseable;
				chooseButton.setImageResource(bean.mIsChoosedAtEditableOrChooseable ? R.drawable.cb_mono_on : R.drawable.cb_mono_off);
				if (selectionListener != null) {
					selectionListener.onSelectionChanged(getChoosedUsers().size());
				}
			}
		};
	}

	/**
	 * The size is the number of chosen user rows after a toggle.
	 */
	public interface OnSelectionChangeListener {
		void onSelectionChanged(int size);
	}
	
}

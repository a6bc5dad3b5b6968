/*
 * Lists users taken from a Weibo friend relationship in one row layout, driven by each
 * WeiboUserAdapterBean's friend, registered and invite-sent flags. A comparator orders beans by
 * those flags and then by pinyin name. updateInviteStatus copies invite flags from a UserProfile
 * into the beans. bind reads the flags to choose between the already-added mark, the card-exchange
 * action and the sent label. avatarLoader holds the avatar images and is cleared together with the
 * base cache.
 */
package com.bellatro.client.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quadavik.R;
import com.bellatro.android.util.DisplayUtil;
import com.bellatro.client.android.adapterbean.UserAdapterBean;
import com.bellatro.client.android.adapterbean.WeiboUserAdapterBean;
import com.bellatro.client.android.api.UserProfile;
import com.bellatro.client.android.image.ObjectLoader;

import java.util.Comparator;

/**
 * 从微博获取的好友关系列表适配器
 */
public class WeiboFriendAdapter extends UserListAdapter {

	/**
	 * Instance initializers run after the superclass constructor, so mContext must already be set
	 * there; 59dp is converted to pixels and used as the avatar request size.
	 */
	protected int  avatarSize = DisplayUtil.dip2px(59f, mContext.getResources().getDisplayMetrics().density);
	protected ObjectLoader avatarLoader = new ObjectLoader(mContext, 6, R.drawable.user_photo);

	/**
	 * Raw Comparator that casts both arguments. An ascending sort puts registered non-friends
	 * first, then beans with neither flag, then friends, each group ordered by pinyin name.
	 * mIsRMTFriend is checked before mIsRMTUser, so a bean with both flags counts as a friend.
	 */
	public final static Comparator<WeiboUserAdapterBean> FRIEND_FIRST_COMPARATOR = new Comparator() {

		int compareBeans(WeiboUserAdapterBean o1, WeiboUserAdapterBean o2) {
			int result = 1;
			if (o1.mIsRMTFriend) {
				if (o2.mIsRMTFriend) {
					// 两者都是好友，名字排序
					result = o1.getUserNamePinyin().compareTo(o2.getUserNamePinyin());
				} else if (o2.mIsRMTUser) {
					// o1是好友，o2是注册用户
					result = 1;
				} else {
					// o1是好友，o2未注册或者是已注册但非好友
					result = 1;
				}
			} else if (o1.mIsRMTUser) {
				// For example, o1 registered only and o2 a friend gives -1, so o1 sorts before o2.
				if (o2.mIsRMTFriend) {
					// o1是注册用户，o2是好友
					result = -1;
				} else if (o2.mIsRMTUser) {
					// 都是注册用户，排序
					result = o1.getUserNamePinyin().compareTo(o2.getUserNamePinyin());
				} else {
					// o1是注册用户，o2未注册或者是已注册但非名片
					result = -1;
				}
			} else if (o2.mIsRMTFriend) {
				// o1未注册或者是已注册但非名片，o2是好友
				result = -1;
			} else if (o2.mIsRMTUser) {
				// o1未注册或者是已注册但非名片，o2是注册用户
				result = 1;
			} else {
				// 都是未注册或者是已注册但非名片，名字排序
				result = o1.getUserNamePinyin().compareTo(o2.getUserNamePinyin());
			}
			return result;
		}

		@Override
		public int compare(Object lhs, Object rhs) {
			return compareBeans((WeiboUserAdapterBean) lhs, (WeiboUserAdapterBean) rhs);
		}
	};

	public WeiboFriendAdapter(Context context, ListView listview) {
		super(context, listview);
	}

	/**
	 * Only registered users get their invite flag from the profile's sent cards, looked up by
	 * mUid; other beans keep their flag. Nothing is redrawn here, so the caller must refresh the
	 * list afterwards.
	 */
	public final void updateInviteStatus(UserProfile userProfile) {
		int n = getCount();
		for (int i = 0; i < n; i++) {
			WeiboUserAdapterBean weiboAdapterBean = getWeiboBean(i);
			if (weiboAdapterBean.mIsRMTUser) {
				weiboAdapterBean.mIsRMTUserInviteSent = userProfile.isCardSent(weiboAdapterBean.mUid);
			}
		}
	}

	@Override
	public UserAdapterBean getUserBean(int position) {
		return getWeiboBean(position);
	}

	public WeiboUserAdapterBean getWeiboBean(int position) {
		return (WeiboUserAdapterBean) super.getUserBean(position);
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
		return getWeiboBean(position);
	}

	protected class FriendViewHolder {
		ImageView avatarView;
		TextView nameText;
		ImageView vipIcon;
		TextView introText;
		TextView reasonText;
		View cardExchangeView;
		View inviteButton;
		View alreadyAddView;

		public void bind(int position) {

			WeiboUserAdapterBean bean = getWeiboBean(position);
			// A missing bean returns early, leaving the row's previous content in place.
			if (bean == null) {
				return;
			}
			if (avatarView != null) {
				avatarLoader.showObject(avatarView, R.drawable.user_photo, bean.mSinaWeiboId, bean.mAvatar, avatarSize, avatarSize);
			}
			nameText.setText(bean.mUserName);
			// 会员
			vipIcon.setVisibility(bean.mMember > 0 ? View.VISIBLE : View.GONE);

			introText.setText(bean.mIntro);
			// All four action views are hidden first, so a recycled row shows only what the flags
			// below select.
			cardExchangeView.setVisibility(View.GONE);
			inviteButton.setVisibility(View.GONE);
			alreadyAddView.setVisibility(View.GONE);
			reasonText.setVisibility(View.GONE);
			// 1. 是否是已注册并已经是名片好友？
			if (bean.mIsRMTFriend) {
				// 已经是好友
				alreadyAddView.setVisibility(View.VISIBLE);
			} else {
				// For a non-friend, registered users are checked with mIsRMTUserInviteSent and all
				// others with mIsThirdPartUserInviteSent; when the flag is set, the sent label
				// replaces the exchange action.
				if (bean.mIsRMTUser) {
					// 已经注册但未是名片好友 - 1.对方未邀请过我；2.我邀请过对方但对方未同意；
					cardExchangeView.setVisibility(View.VISIBLE);
					if (bean.mIsRMTUserInviteSent) {
						// 已经邀请过对方
						cardExchangeView.setVisibility(View.GONE);
						reasonText.setVisibility(View.VISIBLE);

						reasonText.setText(R.string.text_card_exchange_sent);
					}
				} else {
					// 1.未注册；2.已经注册但非名片；3.已经注册名片但未正式好友
					cardExchangeView.setVisibility(View.VISIBLE);
					if (bean.mIsThirdPartUserInviteSent) {
						// 已经邀请过对方
						cardExchangeView.setVisibility(View.GONE);
						reasonText.setVisibility(View.VISIBLE);
						reasonText.setText(R.string.text_card_exchange_sent);
					}
				}
			}
			// Only a visible exchange view gets the bean tag and the shared click listener, which
			// can then read the bean back from R.id.tag_bean.
			if (cardExchangeView.getVisibility()==View.VISIBLE) {
				cardExchangeView.setTag(R.id.tag_bean, bean);
				cardExchangeView.setOnClickListener(cardExchangeClickListener);
			}
			if (inviteButton.getVisibility()==View.VISIBLE) {
				inviteButton.setTag(R.id.tag_bean, bean);
				inviteButton.setOnClickListener(cardExchangeClickListener);
			}
		}
	}
	
	@Override
	public int getViewTypeCount() {
		// Every row uses the same layout, so any recycled view fits any position.
		return 1;
	}
	
	@Override
	public boolean isEnabled(int position) {
		// Every row stays clickable, including friends already added.
		return true;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		FriendViewHolder holder = null;
		if (convertView == null) {
			holder = new FriendViewHolder();
			convertView = mInflater.inflate(R.layout.item_weibo_friend_or_linkedin_friend, parent, false);
			holder.avatarView = (ImageView) convertView.findViewById(R.id.user_icon);
			holder.nameText = (TextView) convertView.findViewById(R.id.text_name);
			holder.vipIcon = (ImageView) convertView.findViewById(R.id.ic_member_vip);
			holder.introText = (TextView) convertView.findViewById(R.id.text_intro);
			holder.reasonText = (TextView) convertView.findViewById(R.id.text_reason);
			holder.cardExchangeView = convertView.findViewById(R.id.card_exchange);
			holder.inviteButton = convertView.findViewById(R.id.invite_button);
			holder.alreadyAddView = convertView.findViewById(R.id.already_add);
			
			convertView.setTag(holder);
		} else {
			holder = (FriendViewHolder) convertView.getTag();
		}
		holder.bind(position);
		return convertView;
	}

}

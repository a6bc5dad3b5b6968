package com.bellatro.client.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quadavik.R;
import com.bellatro.client.android.adapterbean.UserAdapterBean;

import java.util.Collection;

/**
 * User list with identity labels (like UserListAdapter) whose row actions go to the listeners the
 * screen sets: chat, add friend / follow, and the user's profile. Also builds a single user row
 * (UserInfoViewHolder) for detail screens; the list view may then be null.
 */
public class IdentityTextHelper extends UserListAdapter {

	public View.OnClickListener userClickListener;
	public View.OnClickListener avatarClickListener;
	public View.OnClickListener chatClickListener;
	public View.OnClickListener addFriendClickListener;
	public View.OnClickListener followClickListener;
	public View.OnClickListener callClickListener;
	public View.OnClickListener phoneCallClickListener;

	/**
	 * Holder of one user row; chatButton and messageButton are the row's message button.
	 */
	public class UserInfoViewHolder extends ViewHolder {
		public View chatButton;
		public View messageButton;

		public void bind(UserAdapterBean bean) {
			messageClickListener = chatClickListener;
			cardExchangeClickListener = addFriendClickListener != null ? addFriendClickListener : followClickListener;
			bindBean(bean);
			View.OnClickListener profileListener = avatarClickListener != null ? avatarClickListener : userClickListener;
			if (profileListener != null && userIcon != null) {
				userIcon.setTag(R.id.tag_user_uid, bean.mUid);
				userIcon.setTag(R.id.tag_user_serverid, bean.mServerId);
				userIcon.setOnClickListener(profileListener);
			}
		}

		public void setData(UserAdapterBean bean) {
			bind(bean);
		}
	}

	public IdentityTextHelper(Context context, ListView listView) {
		super(context, listView);
	}

	/**
	 * Inflates layoutResId as a user row held by holder.
	 */
	public View createItemView(LayoutInflater inflater, UserInfoViewHolder holder, int layoutResId) {
		View view = inflateItemView(inflater, holder, layoutResId);
		holder.chatButton = holder.sendMessageButton;
		holder.messageButton = holder.sendMessageButton;
		return view;
	}

	public View inflateView(LayoutInflater inflater, UserInfoViewHolder holder, int layoutResId) {
		return createItemView(inflater, holder, layoutResId);
	}

	@Override
	public View getView(int position, View view, android.view.ViewGroup parent) {
		messageClickListener = chatClickListener;
		cardExchangeClickListener = addFriendClickListener != null ? addFriendClickListener : followClickListener;
		return super.getView(position, view, parent);
	}

	/**
	 * The users as parsed; their identity labels come from their identity codes when bound.
	 */
	public static Collection<? extends UserAdapterBean> processUsers(Collection<? extends UserAdapterBean> users) {
		return users;
	}

	public static void setIdentityText(TextView textView, int identityCode, int sourceType) {
		bindIdentityLabel(textView, identityCode, sourceType);
	}
}

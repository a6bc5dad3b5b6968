package com.bellatro.client.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;


/**
 * Builds and binds user rows outside a list of its own (e.g. users inside a message), with the
 * row views and binding of UserListAdapter.
 */
public class UserViewFactory extends UserListAdapter {

	/**
	 * Holder of one user row; bindBean fills it from a user.
	 */
	public class UserViewHolder extends ViewHolder {
	}

	public UserViewFactory(Context context, ListView listView) {
		super(context, listView);
	}

	/**
	 * Inflates layoutResId as a user row; its tag is the (given or new) UserViewHolder.
	 */
	public View inflateItemView(LayoutInflater inflater, UserViewHolder holder, int layoutResId) {
		return super.inflateItemView(inflater, holder != null ? holder : new UserViewHolder(), layoutResId);
	}

	/**
	 * 身份标签: the label of an identity code (source type 3 = a contacts friend).
	 */
	public static void setIdentityText(TextView textView, int identityCode, int sourceType) {
		bindIdentityLabel(textView, identityCode, sourceType);
	}

	public static void setIdentityLabel(TextView textView, int identityCode, int sourceType) {
		bindIdentityLabel(textView, identityCode, sourceType);
	}
}

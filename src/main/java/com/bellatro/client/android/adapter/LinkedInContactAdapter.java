package com.bellatro.client.android.adapter;

import android.content.Context;
import android.widget.ListView;

/**
 * LinkedIn联系人列表: the same rows and invite states as the Weibo friend list (the row layout
 * serves both).
 */
public class LinkedInContactAdapter extends WeiboFriendAdapter {

	public LinkedInContactAdapter(Context context, ListView listview) {
		super(context, listview);
	}
}

/*
 * Turns a JSON array of contact objects into list rows, one per non-empty object. Each row is
 * marked as a friend, a platform user or neither. For platform users, the signed-in profile tells
 * whether a card was already sent to them. A null array, or one with only non-object or empty
 * entries, gives an empty list.
 */
package com.bellatro.client.android.adapterbean;

import android.content.Context;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.api.ApiClient;
import com.bellatro.client.android.api.UserProfile;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;

/**
 * LinkedIn联系人: a contact of my LinkedIn account, shown and invited like a Weibo friend.
 * Parsed from linkedinContactsArray[].{id (LinkedIn id), rmtUID, name, headline, pictureUrl,
 * member, matchState (2 friend, 1 platform user)}.
 */
public class LinkedInUserAdapterBean extends WeiboUserAdapterBean {

	private static final long serialVersionUID = -1299435950712930342L;

	public static Collection<? extends LinkedInUserAdapterBean> fromJsonArray(Context context, JSONArray array) {
		// The profile is read once for the whole array. When it is null, mIsRMTUserInviteSent
		// keeps its default on every row, even for platform users.
		final UserProfile profile = ApiClient.getInstance(context).getProfile();
		ArrayList<LinkedInUserAdapterBean> list = new ArrayList<LinkedInUserAdapterBean>();
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject json = array.optJSONObject(i);
			if (JSONUtils.isEmpty(json)) {
				continue;
			}
			LinkedInUserAdapterBean user = new LinkedInUserAdapterBean();
			user.mUid = JSONUtils.getLong(json, "rmtUID", -1);
			// No server id is parsed here, so it is always -1. Only rmtUID identifies the platform
			// user, and a missing rmtUID reads as -1.
			user.mServerId = -1;
			user.mLinkedInId = JSONUtils.getString(json, "id", "").trim();
			user.mUserName = JSONUtils.getString(json, "name", "").trim();
			user.mMember = JSONUtils.getInt(json, "member", 0);
			user.mIntro = JSONUtils.getString(json, "headline", "").trim();
			user.mAvatar = JSONUtils.getString(json, "pictureUrl", "").trim();
			user.mMatchState = JSONUtils.getInt(json, "matchState", 0);
			// matchState 2 sets only the friend flag and 1 only the platform-user flag. Any other
			// value, including the default 0 for a missing key, leaves both false.
			user.mIsRMTFriend = user.mMatchState == 2;
			user.mIsRMTUser = user.mMatchState == 1;
			if (user.mIsRMTUser && profile != null) {
				user.mIsRMTUserInviteSent = profile.isCardSent(user.mUid);
			}
			list.add(user);
		}
		return list;
	}
}

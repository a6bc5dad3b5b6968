package com.bellatro.client.android.api;

import org.json.JSONArray;

/**
 * The client as the adapters and share helpers see it: the cache, the profile and a few requests.
 */
public interface CacheLoader extends CacheBase {

	UserProfile getProfile();

	void deleteMessage(int messageId, LoadCallback callback);

	void downloadFile(String url);

	void getUsersByUids(JSONArray uids, LoadCallback callback);

	void loadUser(long weiboUid, LoadCallback callback);
}

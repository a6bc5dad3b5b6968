/*
 * Fills gaps in the current user's profile from a Weibo user-info response: an empty description
 * is copied and saved through updateWorks, and an empty avatar is downloaded from avatar_hd and
 * uploaded. pendingRuns counts the open steps, and the call that brings it to zero posts callback
 * unless the activity is finishing. A Weibo exception or a parse failure is only logged, so
 * callback is not posted then.
 */
package com.quadavik.ui;

import com.bellatro.android.util.IOUtils;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.LogUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.api.LoadCallback;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

import org.json.JSONObject;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 新浪用户信息回调
 */
class WeiboAuthListener implements RequestListener {
	final DialogButtonListeners owner;
	/** 完成后执行的回调 */
	private final Runnable callback;
	/** 更新用户资料的回调 */
	final LoadCallback<JSONObject> profileCallback;
	/** 尚未结束的步骤数 */
	private final AtomicInteger pendingRuns = new AtomicInteger();

	WeiboAuthListener(final DialogButtonListeners owner, final Runnable callback) {
		this.owner = owner;
		this.callback = callback;
		this.profileCallback = new WeiboRefreshCallback(this);
	}
	
	/**
	 * 回调
	 */
	void runCallback() {
		// Example: with both requests sent the count is 3; onComplete's own call brings it to 2,
		// and the two responses bring it to 1 and then 0, so only the last one posts.
		if (pendingRuns.decrementAndGet() != 0) {
			return;
		}
		if (callback != null && !owner.activity.isFinishing()) {
			owner.mainHandler.post(callback);
		}
	}

	@Override
	public void onComplete(String response) {
		try {
			// Set before any request is sent, so a fast response cannot drop the count to zero
			// while this method is still adding steps.
			pendingRuns.set(1);
			final JSONObject resultObject = new JSONObject(response);
			final String avatarUrl = JSONUtils.getString(resultObject, "avatar_hd", "").trim();
			final String description = JSONUtils.getString(resultObject, "description", "").trim();
			
			// 如果没有个人简介需要在个人资料的个人简介填上
			if (StringUtils.isEmpty(owner.getCurrentUser().description) && StringUtils.isNotEmpty(description)) {
				owner.getCurrentUser().description = description;
				pendingRuns.incrementAndGet();
				owner.getDataManager().updateWorks(JSONUtils.EMPTY_JSONARRAY, JSONUtils.EMPTY_JSONARRAY, JSONUtils.EMPTY_JSONARRAY, profileCallback);
			}

			// 如果没有头像需要下载新浪的头像作为用户头像
			if (StringUtils.isEmpty(owner.getCurrentUser().avatar) && StringUtils.isNotEmpty(avatarUrl)) {
				byte[] avatarBytes = null;

				try {
					// The download runs on the calling thread; a failure leaves avatarBytes null,
					// and no upload step is added.
					avatarBytes = IOUtils.getByteArrayData(avatarUrl);
				}
				catch (final Exception e) {
					LogUtils.printStackTrace(e);
				}
				
				if (avatarBytes != null && avatarBytes.length > 0) {
					pendingRuns.incrementAndGet();
					owner.getDataManager().uploadUserImage(avatarBytes, profileCallback);
				}
			}
			
			// Also runs when each profile request finishes; the callback is posted once, after the
			// last of them.
			runCallback();
		}
		catch (final Exception e) {
			LogUtils.printStackTrace(e);
		}
	}

	@Override
	public void onWeiboException(WeiboException e) {
		LogUtils.printStackTrace(e);
	}
}

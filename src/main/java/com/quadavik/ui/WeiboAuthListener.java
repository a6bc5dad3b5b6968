package com.quadavik.ui;

import com.bellatro.android.util.IOUtils;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.LogUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.api.LoadCallback;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

import org.json.JSONObject;

/**
 * 新浪用户信息回调
 */
class WeiboAuthListener implements RequestListener {
	final DialogButtonListeners owner;
	/** 完成后执行的回调 */
	private final Runnable callback;
	/** 更新用户资料的回调 */
	final LoadCallback<JSONObject> profileCallback;

	WeiboAuthListener(final DialogButtonListeners owner, final Runnable callback) {
		this.owner = owner;
		this.callback = callback;
		this.profileCallback = new WeiboRefreshCallback(this);
	}
	
	/**
	 * 回调
	 */
	void runCallback() {
		// Skipped when there is no callback or the activity is finishing.
		if (callback != null && !owner.activity.isFinishing()) {
			owner.mainHandler.post(callback);
		}
	}

	@Override
	public void onComplete(String response) {
		try {
			final JSONObject resultObject = new JSONObject(response);
			final String avatarUrl = JSONUtils.getString(resultObject, "avatar_hd", "").trim();
			final String description = JSONUtils.getString(resultObject, "description", "").trim();
			
			// 如果没有个人简介需要在个人资料的个人简介填上
			if (StringUtils.isEmpty(owner.getCurrentUser().description) && StringUtils.isNotEmpty(description)) {
				owner.getCurrentUser().description = description;
				owner.getDataManager().updateWorks(JSONUtils.EMPTY_JSONARRAY, JSONUtils.EMPTY_JSONARRAY, JSONUtils.EMPTY_JSONARRAY, profileCallback);
			}

			// 如果没有头像需要下载新浪的头像作为用户头像
			if (StringUtils.isEmpty(owner.getCurrentUser().avatar) && StringUtils.isNotEmpty(avatarUrl)) {
				// A failed or empty download skips the upload but still reaches runCallback.
				byte[] avatarBytes = null;

				try {
					avatarBytes = IOUtils.getByteArrayData(avatarUrl);
				}
				catch (final Exception e) {
					LogUtils.printStackTrace(e);
				}
				
				if (avatarBytes != null && avatarBytes.length > 0) {
					owner.getDataManager().uploadUserImage(avatarBytes, profileCallback);
				}
			}
			
			// Also runs when each profile request finishes, so the callback can be posted up to
			// three times.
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

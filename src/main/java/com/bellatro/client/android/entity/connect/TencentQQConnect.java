/*
 * Keeps a single QQ login session (openId, token and deadline) in static fields and mirrors it per
 * user in SharedPreferences. setExpiresIn and direct assignment fill the fields, commit saves
 * them, hasAccessTokenCanUsed reloads and checks them, and clear erases both copies. Because the
 * fields are process-wide, they hold whichever user was loaded or set last.
 */
package com.bellatro.client.android.entity.connect;

import android.content.Context;
import android.content.SharedPreferences;

import com.bellatro.android.util.NumberUtils;

/**
 * QQ互联的登录会话：OpenId 与 Access Token 保存在静态字段中，并按用户保存到 SharedPreferences<br>
 */
public final class TencentQQConnect {

	/**
	 * 当前的 OpenId、Access Token 以及过期时间（毫秒）<br>
	 */
	public static String mOpenId;
	public static String mAccessToken;
	public static long mExpiresTime;

	private static SharedPreferences getPreferences(Context context, long uid) {
		return context.getSharedPreferences("__qq_session_" + uid, Context.MODE_PRIVATE);
	}

	/**
	 * 设置过期时间
	 * 
	 * @param expiresIn 有效期（秒）
	 */
	public static void setExpiresIn(String expiresIn) {
		long seconds = NumberUtils.getLong(expiresIn, 0L);
		// The lifetime arrives as text: "7776000" becomes now + 7776000000 ms. A non-positive
		// count, or text that NumberUtils.getLong maps to its 0 default, gives the never-valid
		// deadline 0.
		mExpiresTime = seconds > 0 ? System.currentTimeMillis() + seconds * 1000L : 0L;
	}

	/**
	 * 保存当前会话到用户的配置中
	 */
	public static void commit(Context context, long uid) {
		getPreferences(context, uid).edit().putString("openId", mOpenId).putString("token", mAccessToken)
				.putLong("expiresTime", mExpiresTime).commit();
	}

	/**
	 * 读取用户的会话，有 Access Token 且未过期时返回<code>true</code>
	 */
	public static boolean hasAccessTokenCanUsed(Context context, long uid) {
		SharedPreferences preferences = getPreferences(context, uid);
		// All three fields are overwritten before the check, so after a false result they still
		// hold this user's stored values, or null and 0 when none were saved.
		mOpenId = preferences.getString("openId", null);
		mAccessToken = preferences.getString("token", null);
		mExpiresTime = preferences.getLong("expiresTime", 0L);
		return mAccessToken != null && mAccessToken.length() > 0 && System.currentTimeMillis() < mExpiresTime;
	}

	/**
	 * 清除用户的会话
	 */
	public static void clear(Context context, long uid) {
		getPreferences(context, uid).edit().clear().commit();
		mOpenId = null;
		mAccessToken = null;
		mExpiresTime = 0L;
	}
}

/*
 * Keeps a Weibo login session (token, Weibo user id and deadline) in static fields and mirrors it
 * per user in SharedPreferences. keepAccessToken saves the fields, readAccessToken and
 * isSessionValid reload them, and clear wipes both copies. The three API methods send no request:
 * each one calls answerUnavailable, which hands the listener a WeiboException holding an
 * expired_token error.
 */
package com.bellatro.client.android.entity.connect;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.bellatro.android.util.NumberUtils;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.net.WeiboParameters;

/**
 * 新浪微博的登录会话：Access Token 保存在静态字段中，并按用户保存到 SharedPreferences<br>
 * 微博开放接口（发微博、评论、用户信息）通过微博SDK调用；本应用没有微博SDK的网络部分，
 * 这些调用以 "expired_token" 错误回答，调用方据此清除会话。
 */
public final class WeiboConnect {

	/**
	 * 微博应用的 App Key 与回调地址（SysConfigThirdAppKeySecretRedirectUrlConstant 载入）<br>
	 */
	public static String WEIBO_KEY = "";
	public static String WEIBO_REDIRECTURL = "";

	/**
	 * 当前的 Access Token、微博用户ID以及过期时间（毫秒）<br>
	 */
	public static String mAccessToken;
	public static long mWeiboUid;
	public static long mExpiresTime;

	/**
	 * 微博开放接口的错误码：Access Token 已过期<br>
	 */
	static final int ERROR_CODE_EXPIRED_TOKEN = 21327;

	private static SharedPreferences getPreferences(Context context, long uid) {
		return context.getSharedPreferences("__weibo_session_" + uid, Context.MODE_PRIVATE);
	}

	/**
	 * 设置过期时间
	 * 
	 * @param expiresIn 有效期（秒）
	 */
	public static void setExpiresIn(String expiresIn) {
		long seconds = NumberUtils.getLong(expiresIn, 0L);
		// Same rule as the QQ session: "3600" gives now + 3600000 ms, and non-positive or
		// unparsable text gives the never-valid 0.
		mExpiresTime = seconds > 0 ? System.currentTimeMillis() + seconds * 1000L : 0L;
	}

	/**
	 * 保存当前会话到用户的配置中
	 */
	public static void keepAccessToken(Context context, long uid) {
		getPreferences(context, uid).edit().putString("token", mAccessToken).putLong("weiboUid", mWeiboUid)
				.putLong("expiresTime", mExpiresTime).commit();
	}

	/**
	 * 从用户的配置中读取会话
	 */
	public static void readAccessToken(Context context, long uid) {
		SharedPreferences preferences = getPreferences(context, uid);
		mAccessToken = preferences.getString("token", null);
		// Missing keys fall back to null and 0, so a user with nothing saved reads as token null,
		// Weibo uid 0 and deadline 0.
		mWeiboUid = preferences.getLong("weiboUid", 0L);
		mExpiresTime = preferences.getLong("expiresTime", 0L);
	}

	/**
	 * 用户的会话是否有效：有 Access Token 且未过期
	 */
	public static boolean isSessionValid(Context context, long uid) {
		// Reloads from storage before checking, so the result reflects the saved session and any
		// unsaved in-memory values are replaced.
		readAccessToken(context, uid);
		return mAccessToken != null && mAccessToken.length() > 0 && System.currentTimeMillis() < mExpiresTime;
	}

	/**
	 * 清除用户的会话
	 */
	public static void clear(Context context, long uid) {
		getPreferences(context, uid).edit().clear().commit();
		mAccessToken = null;
		mWeiboUid = 0L;
		mExpiresTime = 0L;
	}

	/**
	 * 读取当前微博用户的资料（users/show）
	 */
	public static void getMyWeiboInfo(Activity activity, RequestListener listener) {
		// The activity is not used, and the error reaches the listener synchronously on the
		// calling thread.
		answerUnavailable(listener);
	}

	/**
	 * 发一条微博（statuses/update 或带图片的 statuses/upload）
	 */
	public static void shareStatusesUpdate(Context context, WeiboParameters params, RequestListener listener) {
		// The params are not read.
		answerUnavailable(listener);
	}

	/**
	 * 评论一条微博（comments/create）
	 */
	public static void shareCreateComment(Activity activity, WeiboParameters params, RequestListener listener) {
		answerUnavailable(listener);
	}

	private static void answerUnavailable(RequestListener listener) {
		// A null listener makes every API call a silent no-op.
		if (listener != null) {
			// The message is a JSON object string, so it reads
			// {"error_code":21327,"error":"expired_token"} for listeners that parse those two
			// keys.
			listener.onWeiboException(new WeiboException("{\"error_code\":" + ERROR_CODE_EXPIRED_TOKEN
					+ ",\"error\":\"expired_token\"}"));
		}
	}
}

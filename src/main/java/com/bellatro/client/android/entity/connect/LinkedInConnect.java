/*
 * Runs the LinkedIn OAuth 2.0 authorization-code flow and keeps its session. getLinkedInLoginUrl
 * builds the authorization page address, which the login activity opened by startLinkedInLogin
 * shows; the returned code goes into getLinkedInTokenUrl, and doGetLinkedInToken posts that
 * address through ApiClient. The singleton's mAccessToken and mExpiresTime are the shared state:
 * setExpiresIn and isTokenValidate write them, keepAccessToken saves them to a per-user
 * preferences file and clear erases them. shareContentToLinkedIn reads mAccessToken, so a session
 * must be loaded or set before any share.
 */
package com.bellatro.client.android.entity.connect;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.bellatro.android.http.HttpMethod;
import com.bellatro.client.android.api.ApiClient;
import com.bellatro.client.android.api.LaunchMode;
import com.bellatro.client.android.api.LoadCallback;
import com.bellatro.client.android.entity.constant.SysConfigThirdAppKeySecretRedirectUrlConstant;
import com.quadavik.LinkedInLoginActivity;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 领英（OAuth 2.0）的登录会话：Access Token 保存在单例中，并按用户保存到 SharedPreferences；
 * 授权页由 LinkedInLoginActivity 打开，令牌交换、资料读取和分享通过领英开放接口。<br>
 */
public final class LinkedInConnect {

	/**
	 * OAUTH_CALLBACK_URL takes the config value that is current when Constants is first
	 * initialized. Both URL builders read this one field, so the redirect_uri in the authorization
	 * request always equals the one in the token request.
	 */
	public static final class Constants {
		/**
		 * OAuth 回调地址（SysConfigThirdAppKeySecretRedirectUrlConstant 载入的配置），授权页跳转到它时带回授权码<br>
		 */
		public static String OAUTH_CALLBACK_URL = SysConfigThirdAppKeySecretRedirectUrlConstant.LINKEDIN_REDIRECT_URL;
	}

	static final String AUTHORIZATION_URL = "https://www.linkedin.com/uas/oauth2/authorization";
	static final String ACCESS_TOKEN_URL = "https://www.linkedin.com/uas/oauth2/accessToken";
	static final String PROFILE_URL = "https://api.linkedin.com/v1/people/~";
	static final String SHARE_URL = "https://api.linkedin.com/v1/people/~/shares";

	private static LinkedInConnect instance;

	/**
	 * 当前的 Access Token 以及过期时间（毫秒）<br>
	 */
	public String mAccessToken;
	public long mExpiresTime;

	/**
	 * Lazy singleton guarded by the class lock; its two public fields are the session that every
	 * static method here reads or writes.
	 */
	public static synchronized LinkedInConnect getInstance() {
		if (instance == null) {
			instance = new LinkedInConnect();
		}
		return instance;
	}

	/**
	 * Each user gets a separate preferences file whose name ends in the uid's string form, so uid
	 * 42 uses "__linkedin_session_42". A boxed Long 42 passed to keepAccessToken and a long 42
	 * passed to the other methods name the same file.
	 */
	private static SharedPreferences getPreferences(Context context, Object uid) {
		return context.getSharedPreferences("__linkedin_session_" + uid, Context.MODE_PRIVATE);
	}

	/**
	 * 设置过期时间
	 * 
	 * @param expiresIn 有效期（秒）
	 */
	public void setExpiresIn(long expiresIn) {
		// Turns a lifetime in seconds into an absolute deadline: 5184000 at time T gives T +
		// 5184000000 ms. Zero or a negative value gives 0, which isTokenValidate treats as expired
		// because the current time is never below 0.
		mExpiresTime = expiresIn > 0 ? System.currentTimeMillis() + expiresIn * 1000L : 0L;
	}

	/**
	 * 保存当前会话到用户的配置中
	 */
	public static void keepAccessToken(Context context, Object uid) {
		LinkedInConnect connect = getInstance();
		// Saves whatever the singleton holds at this moment; commit writes synchronously, so the
		// session is on disk when this returns.
		getPreferences(context, uid).edit().putString("token", connect.mAccessToken)
				.putLong("expiresTime", connect.mExpiresTime).commit();
	}

	/**
	 * 读取用户的会话，有 Access Token 且未过期时返回<code>true</code>
	 */
	public static boolean isTokenValidate(Context context, long uid) {
		LinkedInConnect connect = getInstance();
		SharedPreferences preferences = getPreferences(context, uid);
		// Loading replaces the in-memory session with this user's stored one even when the check
		// then fails, so a user with no file leaves the token null and the deadline 0.
		connect.mAccessToken = preferences.getString("token", null);
		connect.mExpiresTime = preferences.getLong("expiresTime", 0L);
		// Valid only with a non-empty token and a deadline still ahead of the device clock.
		return connect.mAccessToken != null && connect.mAccessToken.length() > 0
				&& System.currentTimeMillis() < connect.mExpiresTime;
	}

	/**
	 * 清除用户的会话
	 */
	public static void clear(Context context, long uid) {
		// The file is cleared before the singleton, so a later isTokenValidate for the same uid
		// reloads nothing and returns false.
		getPreferences(context, uid).edit().clear().commit();
		getInstance().mAccessToken = null;
		getInstance().mExpiresTime = 0L;
	}

	/**
	 * 打开领英授权页，结果通过 onActivityResult(requestCode) 返回
	 */
	public static void startLinkedInLogin(Activity activity, int requestCode) {
		activity.startActivityForResult(new Intent(activity, LinkedInLoginActivity.class), requestCode);
	}

	/**
	 * @return 授权页地址
	 */
	public static String getLinkedInLoginUrl() {
		// Uri.Builder encodes and appends the parameters in order; state is the current time in
		// milliseconds.
		return Uri.parse(AUTHORIZATION_URL).buildUpon().appendQueryParameter("response_type", "code")
				.appendQueryParameter("client_id", SysConfigThirdAppKeySecretRedirectUrlConstant.LINKEDIN_API_KEY)
				.appendQueryParameter("state", String.valueOf(System.currentTimeMillis()))
				.appendQueryParameter("redirect_uri", Constants.OAUTH_CALLBACK_URL).build().toString();
	}

	/**
	 * @return 用授权码换取 Access Token 的地址
	 */
	public static String getLinkedInTokenUrl(String code) {
		// Every token-exchange parameter goes into the query string, which is why
		// doGetLinkedInToken posts this address with a null parameter map.
		return Uri.parse(ACCESS_TOKEN_URL).buildUpon().appendQueryParameter("grant_type", "authorization_code")
				.appendQueryParameter("code", code)
				.appendQueryParameter("redirect_uri", Constants.OAUTH_CALLBACK_URL)
				.appendQueryParameter("client_id", SysConfigThirdAppKeySecretRedirectUrlConstant.LINKEDIN_API_KEY)
				.appendQueryParameter("client_secret", SysConfigThirdAppKeySecretRedirectUrlConstant.LINKEDIN_SECRET_KEY)
				.build().toString();
	}

	/**
	 * 换取 Access Token：回答中有 access_token、expires_in
	 */
	public void doGetLinkedInToken(Activity activity, String tokenUrl, LoadCallback<JSONObject> callback) {
		ApiClient.getInstance(activity).processHttpJson(tokenUrl, LaunchMode.LAUNCH_NEW_DATA, HttpMethod.POST, null,
				callback);
	}

	/**
	 * 读取当前领英用户的资料（id、姓名、职位）
	 */
	public void getProfileInfo(Activity activity, String accessToken, LoadCallback<JSONObject> callback) {
		// Delegates unchanged to getPersonInfo, so both names issue the same profile request.
		getPersonInfo(activity, accessToken, callback);
	}

	/**
	 * 读取当前领英用户的资料（id、姓名、职位）
	 */
	public void getPersonInfo(Activity activity, String accessToken, LoadCallback<JSONObject> callback) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("oauth2_access_token", accessToken);
		params.put("format", "json");
		// The field selector appended to PROFILE_URL limits the reply to id, first-name, last-name
		// and headline, and format=json requests a JSON body.
		ApiClient.getInstance(activity).processHttpJson(PROFILE_URL + ":(id,first-name,last-name,headline)",
				LaunchMode.LAUNCH_NEW_DATA, HttpMethod.GET, params, callback);
	}

	/**
	 * 分享一条内容到领英
	 */
	public void shareContentToLinkedIn(Activity activity, String comment, String title, String description,
			String submittedUrl, String submittedImageUrl, LoadCallback<JSONObject> callback) {
		Map<String, String> params = new HashMap<String, String>();
		// Uses the singleton's current token, not a parameter, so the session for the same user
		// must be loaded or assigned before calling.
		params.put("oauth2_access_token", mAccessToken);
		params.put("format", "json");
		params.put("comment", comment);
		// Nested share fields are flattened into dotted keys such as content.title and sent as
		// POST parameters.
		params.put("content.title", title);
		params.put("content.description", description);
		params.put("content.submitted-url", submittedUrl);
		params.put("content.submitted-image-url", submittedImageUrl);
		// Every share is posted with visibility anyone.
		params.put("visibility.code", "anyone");
		ApiClient.getInstance(activity).processHttpJson(SHARE_URL, LaunchMode.LAUNCH_NEW_DATA, HttpMethod.POST, params,
				callback);
	}
}

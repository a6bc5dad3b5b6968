/*
 * Wraps a process-wide WeChat API handle and the two web calls of the WeChat OAuth login. The
 * private constructor, reached only through the lazy singleton, creates the IWXAPI and registers
 * the app id once. doGetAccessToken trades an authorization code for access_token and openid, and
 * doGetUserProfileIcon passes those two values on to fetch the profile; both are GET requests
 * through ApiClient with the stored application context.
 */
package com.bellatro.client.android.entity.connect;

import android.content.Context;

import com.bellatro.android.http.HttpMethod;
import com.bellatro.client.android.api.ApiClient;
import com.bellatro.client.android.api.LaunchMode;
import com.bellatro.client.android.api.LoadCallback;
import com.bellatro.client.android.entity.constant.SysConfigThirdAppKeySecretRedirectUrlConstant;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 微信：持有注册过的 IWXAPI，并通过微信开放接口用授权码换取 Access Token、读取用户资料<br>
 */
public final class WeiXin {

	/**
	 * 微信授权请求的 state，在 WXEntryActivity 中比较以区分登录与绑定<br>
	 */
	public static final class StateConstant {
		public static String LOGIN_STATE = "login_state";
		public static String BIND_STATE = "bind_state";
		public static String OTHER_STATE = "other_state";
	}

	static final String ACCESS_TOKEN_URL = "https://api.weixin.qq.com/sns/oauth2/access_token";
	static final String USER_INFO_URL = "https://api.weixin.qq.com/sns/userinfo";

	private static WeiXin instance;

	public final IWXAPI iwxapi;

	private final Context context;

	private WeiXin(Context context) {
		this.context = context;
		// The true argument asks the SDK to check the app signature, and registerApp must run
		// before the handle can send requests to WeChat.
		this.iwxapi = WXAPIFactory.createWXAPI(context, SysConfigThirdAppKeySecretRedirectUrlConstant.WEIXIN_APP_ID, true);
		this.iwxapi.registerApp(SysConfigThirdAppKeySecretRedirectUrlConstant.WEIXIN_APP_ID);
	}

	public static synchronized WeiXin getInstance(Context context) {
		if (instance == null) {
			// Keeps the application context rather than the one passed in, so the singleton holds
			// no Activity; contexts passed by later callers are ignored.
			instance = new WeiXin(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * 用授权码换取 Access Token：回答中有 access_token、openid、expires_in
	 */
	public void doGetAccessToken(String code, LoadCallback<JSONObject> callback) {
		Map<String, String> params = new HashMap<String, String>();
		// appid and secret identify the app to the token endpoint, and code is the one-time value
		// from the authorization reply.
		params.put("appid", SysConfigThirdAppKeySecretRedirectUrlConstant.WEIXIN_APP_ID);
		params.put("secret", SysConfigThirdAppKeySecretRedirectUrlConstant.WEIXIN_APP_SECRET);
		params.put("code", code);
		params.put("grant_type", "authorization_code");
		ApiClient.getInstance(context).processHttpJson(ACCESS_TOKEN_URL, LaunchMode.LAUNCH_NEW_DATA, HttpMethod.GET,
				params, callback);
	}

	/**
	 * 读取微信用户资料：回答中有 headimgurl、nickname
	 */
	public void doGetUserProfileIcon(String accessToken, String openId, LoadCallback<JSONObject> callback) {
		Map<String, String> params = new HashMap<String, String>();
		// Both values come from the doGetAccessToken reply; the endpoint needs the openid that the
		// token was issued for.
		params.put("access_token", accessToken);
		params.put("openid", openId);
		ApiClient.getInstance(context).processHttpJson(USER_INFO_URL, LaunchMode.LAUNCH_NEW_DATA, HttpMethod.GET,
				params, callback);
	}
}

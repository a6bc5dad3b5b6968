/*
 * Loads third-party app ids, secrets and redirect URLs from a name|value raw file into static
 * fields; the two Weibo entries go to WeiboConnect instead.
 */
package com.bellatro.client.android.entity.constant;

import android.content.Context;

import com.bellatro.client.android.entity.connect.WeiboConnect;
import com.quadavik.R;

/**
 * Android平台下第三方应用的 App Key、App Secret 以及回调地址：数据来自 res/raw/thirdappkeys，
 * 每行 "名称|值"<br>
 */
public final class SysConfigThirdAppKeySecretRedirectUrlConstant {

	public static String WEIXIN_APP_ID = "";
	public static String WEIXIN_APP_SECRET = "";
	public static String LINKEDIN_API_KEY = "";
	public static String LINKEDIN_SECRET_KEY = "";
	public static String LINKEDIN_REDIRECT_URL = "";

	private static boolean loaded;

	/**
	 * 解码第三方应用配置：未载入过或 reload 时读取数据文件，微博的配置设置到 WeiboConnect<br>
	 */
	public static final void initRawData(Context context, boolean reload) {
		if (!loaded || reload) {
			// Unknown names are ignored, a later row with the same name overwrites an earlier one,
			// and a row without a value sets an empty string; on reload, names absent from the
			// file keep their previous values.
			for (String[] fields : RawDataReader.readLines(context, R.raw.thirdappkeys)) {
				String name = RawDataReader.field(fields, 0);
				String value = RawDataReader.field(fields, 1);
				if ("WEIBO_APP_KEY".equals(name)) {
					WeiboConnect.WEIBO_KEY = value;
				} else if ("WEIBO_REDIRECT_URL".equals(name)) {
					WeiboConnect.WEIBO_REDIRECTURL = value;
				} else if ("WEIXIN_APP_ID".equals(name)) {
					WEIXIN_APP_ID = value;
				} else if ("WEIXIN_APP_SECRET".equals(name)) {
					WEIXIN_APP_SECRET = value;
				} else if ("LINKEDIN_API_KEY".equals(name)) {
					LINKEDIN_API_KEY = value;
				} else if ("LINKEDIN_SECRET_KEY".equals(name)) {
					LINKEDIN_SECRET_KEY = value;
				} else if ("LINKEDIN_REDIRECT_URL".equals(name)) {
					LINKEDIN_REDIRECT_URL = value;
				}
			}
			// Set only after the whole file is processed, so after the first load a call without
			// reload does nothing.
			loaded = true;
		}
	}
}

// Stand-in for the Weibo SDK's sign-in settings (com.sina.weibo.sdk.auth.WeiboAuth), which is not served:
// the app key, redirect URL and scope that a sign-in would ask for.
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class WeiboAuth {

  private final String appKey;
  private final String redirectUrl;
  private final String scope;

  public WeiboAuth(Context context, String appKey, String redirectUrl, String scope) {
    this.appKey = appKey;
    this.redirectUrl = redirectUrl;
    this.scope = scope;
  }
}

// Stand-in for the Weibo SDK's share API (com.sina.weibo.sdk.api.share.IWeiboShareAPI), which is not served.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;

public interface IWeiboShareAPI {

  boolean registerApp();

  boolean sendRequest(Activity activity, BaseRequest request);
}

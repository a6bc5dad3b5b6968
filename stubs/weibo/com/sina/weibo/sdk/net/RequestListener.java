// Stand-in for the Weibo SDK's open-API answer listener (com.sina.weibo.sdk.net.RequestListener), which is not served.
package com.sina.weibo.sdk.net;

import com.sina.weibo.sdk.exception.WeiboException;

public interface RequestListener {

  void onComplete(String response);

  void onWeiboException(WeiboException e);
}

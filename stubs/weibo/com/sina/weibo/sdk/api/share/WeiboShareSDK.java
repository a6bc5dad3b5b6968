// Stand-in for the Weibo SDK's share factory (com.sina.weibo.sdk.api.share.WeiboShareSDK), which is not
// served. The API it makes behaves as on a device without the Weibo app: registration and every share
// request answer false and nothing is sent.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;

public class WeiboShareSDK {

  public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
    return new IWeiboShareAPI() {
      @Override
      public boolean registerApp() {
        return false;
      }

      @Override
      public boolean sendRequest(Activity activity, BaseRequest request) {
        return false;
      }
    };
  }
}

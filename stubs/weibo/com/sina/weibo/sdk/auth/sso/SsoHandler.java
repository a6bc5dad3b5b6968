// Stand-in for the Weibo SDK's sign-in handler (com.sina.weibo.sdk.auth.sso.SsoHandler), which is not
// served. There is no Weibo app or sign-in page here: authorize reports cancel to its listener (posted
// on the main looper, as after the sign-in screen closes); there is never a sign-in result to take back.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class SsoHandler {

  public SsoHandler(Activity activity, WeiboAuth auth) {
  }

  public void authorize(final WeiboAuthListener listener) {
    if (listener != null) {
      new Handler(Looper.getMainLooper()).post(new Runnable() {
        @Override
        public void run() {
          listener.onCancel();
        }
      });
    }
  }

  public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
  }
}

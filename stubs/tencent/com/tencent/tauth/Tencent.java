// Stand-in for the QQ Connect SDK's entry point (com.tencent.tauth.Tencent), which is not served.
// There is no QQ app here: sign-in and every share report cancel to their listener (posted on the main
// looper, as the SDK answers after its own screen closes).
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

public class Tencent {

  private final QQToken token = new QQToken();

  private Tencent() {
  }

  public static Tencent createInstance(String appId, Context context) {
    return new Tencent();
  }

  public int login(Activity activity, String scope, IUiListener listener) {
    cancel(listener);
    return 0;
  }

  public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
    cancel(listener);
  }

  public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
    cancel(listener);
  }

  public QQToken getQQToken() {
    return token;
  }

  /** Reports cancel to {@code listener} on the main looper; a null listener is skipped. */
  public static void cancel(final IUiListener listener) {
    if (listener != null) {
      new Handler(Looper.getMainLooper()).post(new Runnable() {
        @Override
        public void run() {
          listener.onCancel();
        }
      });
    }
  }
}

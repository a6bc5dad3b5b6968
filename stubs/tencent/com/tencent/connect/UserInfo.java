// Stand-in for the QQ Connect SDK's user-profile request (com.tencent.connect.UserInfo), which is not
// served. Without a QQ sign-in there is no profile: the request reports cancel.
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

public class UserInfo {

  public UserInfo(Context context, QQToken token) {
  }

  public void getUserInfo(IUiListener listener) {
    Tencent.cancel(listener);
  }
}

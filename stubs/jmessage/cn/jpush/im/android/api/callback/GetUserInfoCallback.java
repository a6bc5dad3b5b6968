// Stand-in for the JMessage SDK's user look-up callback, which is not served.
package cn.jpush.im.android.api.callback;

import cn.jpush.im.android.api.model.UserInfo;

public abstract class GetUserInfoCallback {

  public abstract void gotResult(int status, String desc, UserInfo userInfo);
}

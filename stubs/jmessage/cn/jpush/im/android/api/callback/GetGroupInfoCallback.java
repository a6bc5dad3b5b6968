// Stand-in for the JMessage SDK's group look-up callback, which is not served.
package cn.jpush.im.android.api.callback;

import cn.jpush.im.android.api.model.GroupInfo;

public abstract class GetGroupInfoCallback {

  public abstract void gotResult(int status, String desc, GroupInfo groupInfo);
}

// Stand-in for the JMessage SDK's group (cn.jpush.im.android.api.model.GroupInfo), which is not served.
// Kept in memory by JMessageClient; "no disturb" is 0 (off) or 1 (on).
package cn.jpush.im.android.api.model;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.api.BasicCallback;

public class GroupInfo {

  private final long groupId;
  private int noDisturb;

  public GroupInfo(long groupId) {
    this.groupId = groupId;
  }

  public long getGroupID() {
    return groupId;
  }

  public int getNoDisturb() {
    return noDisturb;
  }

  public void setNoDisturb(final int noDisturb, final BasicCallback callback) {
    this.noDisturb = noDisturb;
    JMessageClient.answer(callback, 0, "");
  }
}

// Stand-in for the JMessage SDK's user (cn.jpush.im.android.api.model.UserInfo), which is not served.
// Users live in memory in JMessageClient; the user name is the account, the nickname is what others see.
package cn.jpush.im.android.api.model;

public class UserInfo {

  /** The fields that JMessageClient.updateMyInfo can update. */
  public enum Field {
    nickname
  }

  private final String userName;
  private String nickname;

  public UserInfo(String userName) {
    this.userName = userName;
  }

  public String getUserName() {
    return userName;
  }

  public String getNickname() {
    return nickname;
  }

  public void setNickname(String nickname) {
    this.nickname = nickname;
  }
}

// Stand-in for the JMessage SDK's conversation kinds, which are not served.
package cn.jpush.im.android.api.enums;

public enum ConversationType {
  single, group
}

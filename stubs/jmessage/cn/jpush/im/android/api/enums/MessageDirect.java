// Stand-in for the JMessage SDK's message directions, which are not served.
package cn.jpush.im.android.api.enums;

public enum MessageDirect {
  send, receive
}

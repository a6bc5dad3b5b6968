// Stand-in for the JMessage SDK's message content kinds, which are not served.
package cn.jpush.im.android.api.enums;

public enum ContentType {
  text, image, voice, location, video, eventNotification, custom
}

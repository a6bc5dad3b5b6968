// Stand-in for the JMessage SDK's event "the user tapped the notification of a message",
// posted on cn.jpush.im.android.eventbus.EventBus.
package cn.jpush.im.android.api.event;

import cn.jpush.im.android.api.model.Message;

public class NotificationClickEvent {

  private final Message message;

  public NotificationClickEvent(Message message) {
    this.message = message;
  }

  public Message getMessage() {
    return message;
  }
}

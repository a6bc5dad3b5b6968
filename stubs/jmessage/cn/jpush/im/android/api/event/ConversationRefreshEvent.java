// Stand-in for the JMessage SDK's event "a conversation changed", posted on cn.jpush.im.android.eventbus.EventBus.
package cn.jpush.im.android.api.event;

import cn.jpush.im.android.api.model.Conversation;

public class ConversationRefreshEvent {

  private final Conversation conversation;

  public ConversationRefreshEvent(Conversation conversation) {
    this.conversation = conversation;
  }

  public Conversation getConversation() {
    return conversation;
  }
}

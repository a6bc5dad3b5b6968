// Stand-in for the JMessage SDK's message (cn.jpush.im.android.api.model.Message), which is not served.
// Made by JMessageClient.create*Message (direction send) or on arrival (direction receive); the
// target id is the conversation's target (the other user's name, or the group id) either way.
package cn.jpush.im.android.api.model;

import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.enums.MessageDirect;
import cn.jpush.im.api.BasicCallback;

/**
 * Holds a message's fields as given at construction, with only the send-complete callback settable
 * later; getFromID gives null when there is no sender, and getContentType reads the content's own
 * type.
 */
public class Message {

  private final int id;
  private final MessageContent content;
  private final MessageDirect direct;
  private final ConversationType targetType;
  private final String targetId;
  private final Object targetInfo;
  private final UserInfo fromUser;
  private final long createTime;
  private BasicCallback sendCompleteCallback;

  public Message(int id, MessageContent content, MessageDirect direct, ConversationType targetType, String targetId,
      Object targetInfo, UserInfo fromUser, long createTime) {
    this.id = id;
    this.content = content;
    this.direct = direct;
    this.targetType = targetType;
    this.targetId = targetId;
    this.targetInfo = targetInfo;
    this.fromUser = fromUser;
    this.createTime = createTime;
  }

  public int getId() {
    return id;
  }

  public MessageContent getContent() {
    return content;
  }

  public ContentType getContentType() {
    return content.getContentType();
  }

  public MessageDirect getDirect() {
    return direct;
  }

  public String getTargetID() {
    return targetId;
  }

  public String getFromID() {
    return fromUser == null ? null : fromUser.getUserName();
  }

  public ConversationType getTargetType() {
    return targetType;
  }

  public Object getTargetInfo() {
    return targetInfo;
  }

  public UserInfo getFromUser() {
    return fromUser;
  }

  public long getCreateTime() {
    return createTime;
  }

  public void setOnSendCompleteCallback(BasicCallback callback) {
    this.sendCompleteCallback = callback;
  }

  public boolean isSendCompleteCallbackExists() {
    return sendCompleteCallback != null;
  }

  public BasicCallback getOnSendCompleteCallback() {
    return sendCompleteCallback;
  }
}

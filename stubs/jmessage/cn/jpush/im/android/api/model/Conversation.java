// Stand-in for the JMessage SDK's conversation (cn.jpush.im.android.api.model.Conversation), which is
// not served: the messages with one user or one group, kept in memory (oldest first), and the count
// of received messages not yet read.
package cn.jpush.im.android.api.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import cn.jpush.im.android.api.content.ImageContent;
import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.enums.ConversationType;

/**
 * Messages, unread counts and extras set through updateMessageExtra live only in this object and
 * are lost with the process, whereas the SDK keeps conversations and their messages in its local
 * store across launches.
 */
public class Conversation {

  private final ConversationType type;
  private final String targetId;
  private final Object targetInfo;
  private final List<Message> messages = new ArrayList<Message>();
  private int unreadCount;

  public Conversation(ConversationType type, String targetId, Object targetInfo) {
    this.type = type;
    this.targetId = targetId;
    this.targetInfo = targetInfo;
  }

  public ConversationType getType() {
    return type;
  }

  public String getTargetId() {
    return targetId;
  }

  public Object getTargetInfo() {
    return targetInfo;
  }

  public String getTitle() {
    if (targetInfo instanceof UserInfo) {
      UserInfo user = (UserInfo) targetInfo;
      String nickname = user.getNickname();
      return nickname == null || nickname.length() == 0 ? user.getUserName() : nickname;
    }
    return targetId;
  }

  public synchronized Message getLatestMessage() {
    return messages.isEmpty() ? null : messages.get(messages.size() - 1);
  }

  public synchronized String getLatestText() {
    Message latest = getLatestMessage();
    if (latest == null) {
      return "";
    }
    MessageContent content = latest.getContent();
    if (content instanceof TextContent) {
      return ((TextContent) content).getText();
    }
    if (content instanceof ImageContent) {
      return "[图片]";
    }
    return "";
  }

  public synchronized long getLastMsgDate() {
    Message latest = getLatestMessage();
    return latest == null ? 0L : latest.getCreateTime();
  }

  public synchronized int getUnReadMsgCnt() {
    return unreadCount;
  }

  public synchronized boolean resetUnreadCount() {
    unreadCount = 0;
    return true;
  }

  /** Used by JMessageClient when a message arrives. */
  public synchronized void increaseUnreadCount() {
    unreadCount++;
  }

  public synchronized List<Message> getAllMessage() {
    return new ArrayList<Message>(messages);
  }

  /** Newest first, skipping the newest {@code offset}. */
  public synchronized List<Message> getMessagesFromNewest(int offset, int limit) {
    List<Message> newestFirst = new ArrayList<Message>(messages);
    Collections.reverse(newestFirst);
    return slice(newestFirst, offset, limit);
  }

  /** Oldest first, skipping the oldest {@code offset}. */
  public synchronized List<Message> getMessagesFromOldest(int offset, int limit) {
    return slice(messages, offset, limit);
  }

  private static List<Message> slice(List<Message> list, int offset, int limit) {
    int from = Math.max(0, Math.min(offset, list.size()));
    long end = (long) from + Math.max(0, limit);
    int to = (int) Math.min(end, list.size());
    return new ArrayList<Message>(list.subList(from, to));
  }

  /** Used by JMessageClient: stores a created or arrived message. */
  public synchronized void add(Message message) {
    messages.add(message);
  }

  public synchronized boolean deleteMessage(int messageId) {
    for (int i = 0; i < messages.size(); i++) {
      if (messages.get(i).getId() == messageId) {
        messages.remove(i);
        return true;
      }
    }
    return false;
  }

  public synchronized boolean deleteAllMessage() {
    messages.clear();
    unreadCount = 0;
    return true;
  }

  public synchronized boolean updateMessageExtra(Message message, String key, Number value) {
    Message stored = find(message);
    if (stored == null) {
      return false;
    }
    stored.getContent().setNumberExtra(key, value);
    return true;
  }

  public synchronized boolean updateMessageExtra(Message message, String key, String value) {
    Message stored = find(message);
    if (stored == null) {
      return false;
    }
    stored.getContent().setStringExtra(key, value);
    return true;
  }

  public synchronized boolean updateMessageExtra(Message message, String key, Boolean value) {
    Message stored = find(message);
    if (stored == null) {
      return false;
    }
    stored.getContent().setBooleanExtra(key, value);
    return true;
  }

  private Message find(Message message) {
    if (message == null) {
      return null;
    }
    for (Message m : messages) {
      if (m.getId() == message.getId()) {
        return m;
      }
    }
    return null;
  }
}

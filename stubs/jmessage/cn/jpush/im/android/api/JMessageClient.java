// Stand-in for the JMessage IM SDK's entry point (cn.jpush.im.android.api.JMessageClient), which is
// not served. Everything lives in memory in this process: registered users (name, password, nickname),
// the signed-in user, groups, and conversations with their messages. A created message is stored in its
// conversation at once; sendMessage answers its send callback and reports the changed conversation to
// the registered receivers (ConversationRefreshEvent on cn.jpush.im.android.eventbus.EventBus). Other
// users' messages arrive through receiveSingleMessage / receiveGroupMessage (the network side of the
// real SDK), which store them, count them unread and post MessageEvent and ConversationRefreshEvent.
// Callbacks and events come on the main looper, as the real SDK answers on the UI thread.
package cn.jpush.im.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import cn.jpush.im.android.api.callback.GetGroupInfoCallback;
import cn.jpush.im.android.api.callback.GetUserInfoCallback;
import cn.jpush.im.android.api.content.ImageContent;
import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.content.VoiceContent;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.enums.MessageDirect;
import cn.jpush.im.android.api.event.ConversationRefreshEvent;
import cn.jpush.im.android.api.event.MessageEvent;
import cn.jpush.im.android.api.event.NotificationClickEvent;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.GroupInfo;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.android.eventbus.EventBus;
import cn.jpush.im.api.BasicCallback;

public class JMessageClient {

  /** Answer of login / getUserInfo for a user name nobody registered. */
  public static final int STATUS_USER_NOT_EXIST = 1;
  /** Answer of login for a wrong password. */
  public static final int STATUS_WRONG_PASSWORD = 2;
  /** Answer of register for a user name already taken. */
  public static final int STATUS_USER_EXISTS = 3;
  /** Answer of calls that need a signed-in user when there is none. */
  public static final int STATUS_NOT_LOGGED_IN = 4;

  private static final Object LOCK = new Object();

  private static Context context;
  private static int notificationMode;
  private static final Map<String, String> passwords = new HashMap<String, String>();
  private static final Map<String, UserInfo> users = new HashMap<String, UserInfo>();
  private static final Map<Long, GroupInfo> groups = new HashMap<Long, GroupInfo>();
  private static final Map<String, Conversation> singleConversations = new LinkedHashMap<String, Conversation>();
  private static final Map<Long, Conversation> groupConversations = new LinkedHashMap<Long, Conversation>();
  private static UserInfo myInfo;
  private static String enteredTarget;
  private static ConversationType enteredType;
  private static int lastMessageId;

  public static void init(Context ctx) {
    context = ctx == null ? null : ctx.getApplicationContext();
  }

  public static void setNotificationMode(int mode) {
    // The mode is stored but never read: this stub shows no notification for any mode, while the
    // real SDK uses the mode to decide whether arriving messages show notifications.
    notificationMode = mode;
  }

  public static void registerEventReceiver(Object receiver) {
    EventBus.getDefault().register(receiver);
  }

  public static void unRegisterEventReceiver(Object receiver) {
    EventBus.getDefault().unregister(receiver);
  }

  // ---- users

  public static void register(String userName, String password, BasicCallback callback) {
    int status;
    synchronized (LOCK) {
      if (passwords.containsKey(userName)) {
        // These status values are this stub's own small numbers; the real SDK reports its own,
        // much larger error codes, so a caller matching exact codes sees different values here.
        status = STATUS_USER_EXISTS;
      } else {
        user(userName);
        passwords.put(userName, password);
        status = 0;
      }
    }
    answer(callback, status, status == 0 ? "" : "user exists");
  }

  public static void login(String userName, String password, BasicCallback callback) {
    int status;
    synchronized (LOCK) {
      if (!passwords.containsKey(userName)) {
        status = STATUS_USER_NOT_EXIST;
      } else if (!passwords.get(userName).equals(password)) {
        status = STATUS_WRONG_PASSWORD;
      } else {
        myInfo = users.get(userName);
        status = 0;
      }
    }
    answer(callback, status, status == 0 ? "" : "login failed");
  }

  /** The signed-in user, or null before login. */
  public static UserInfo getMyInfo() {
    synchronized (LOCK) {
      return myInfo;
    }
  }

  public static void updateMyInfo(UserInfo.Field field, UserInfo info, BasicCallback callback) {
    int status;
    synchronized (LOCK) {
      if (myInfo == null) {
        status = STATUS_NOT_LOGGED_IN;
      } else {
        // Only the nickname is copied; for any other field the stub answers success and changes
        // nothing, unlike the real SDK, which updates the named field on the server.
        if (field == UserInfo.Field.nickname && info != myInfo) {
          myInfo.setNickname(info.getNickname());
        }
        status = 0;
      }
    }
    answer(callback, status, status == 0 ? "" : "not logged in");
  }

  public static void getUserInfo(final String userName, final GetUserInfoCallback callback) {
    final UserInfo user;
    synchronized (LOCK) {
      user = passwords.containsKey(userName) ? users.get(userName) : null;
    }
    if (callback != null) {
      post(new Runnable() {
        @Override
        public void run() {
          if (user != null) {
            callback.gotResult(0, "", user);
          } else {
            callback.gotResult(STATUS_USER_NOT_EXIST, "user not exist", null);
          }
        }
      });
    }
  }

  public static void getGroupInfo(long groupId, final GetGroupInfoCallback callback) {
    final GroupInfo group;
    synchronized (LOCK) {
      // Any id, known or not, gets a group made on the spot and status 0; the real SDK asks the
      // server and reports an error for a group that does not exist.
      group = group(groupId);
    }
    if (callback != null) {
      post(new Runnable() {
        @Override
        public void run() {
          callback.gotResult(0, "", group);
        }
      });
    }
  }

  // ---- conversations

  /** Every conversation, the one with the latest message first. */
  public static List<Conversation> getConversationList() {
    List<Conversation> list;
    synchronized (LOCK) {
      list = new ArrayList<Conversation>(singleConversations.values());
      list.addAll(groupConversations.values());
    }
    Collections.sort(list, new Comparator<Conversation>() {
      @Override
      public int compare(Conversation a, Conversation b) {
        long da = a.getLastMsgDate();
        long db = b.getLastMsgDate();
        return da < db ? 1 : (da == db ? 0 : -1);
      }
    });
    return list;
  }

  public static Conversation getSingleConversation(String targetId) {
    synchronized (LOCK) {
      return singleConversations.get(targetId);
    }
  }

  public static Conversation getGroupConversation(long groupId) {
    synchronized (LOCK) {
      return groupConversations.get(groupId);
    }
  }

  public static boolean deleteSingleConversation(String targetId) {
    synchronized (LOCK) {
      return singleConversations.remove(targetId) != null;
    }
  }

  public static boolean deleteGroupConversation(long groupId) {
    synchronized (LOCK) {
      return groupConversations.remove(groupId) != null;
    }
  }

  public static void enterSingleConversation(String targetId) {
    synchronized (LOCK) {
      enteredType = ConversationType.single;
      enteredTarget = targetId;
    }
  }

  /** The spelling MessageActivityV2 calls. */
  public static void enterSingleConversaion(String targetId) {
    enterSingleConversation(targetId);
  }

  public static void enterGroupConversation(long groupId) {
    synchronized (LOCK) {
      enteredType = ConversationType.group;
      enteredTarget = String.valueOf(groupId);
    }
  }

  public static void exitConversation() {
    synchronized (LOCK) {
      enteredType = null;
      enteredTarget = null;
    }
  }

  /** The spelling MessageActivityV2 calls. */
  public static void exitConversaion() {
    exitConversation();
  }

  // ---- messages

  public static Message createSingleTextMessage(String targetId, String text) {
    return createSingle(targetId, new TextContent(text));
  }

  public static Message createSingleImageMessage(String targetId, File image) throws FileNotFoundException {
    return createSingle(targetId, new ImageContent(image));
  }

  public static Message createSingleVoiceMessage(String targetId, File voice, int duration) throws FileNotFoundException {
    return createSingle(targetId, new VoiceContent(voice, duration));
  }

  public static Message createGroupVoiceMessage(long groupId, File voice, int duration) throws FileNotFoundException {
    return createGroup(groupId, new VoiceContent(voice, duration));
  }

  public static Message createGroupTextMessage(long groupId, String text) {
    return createGroup(groupId, new TextContent(text));
  }

  public static Message createGroupImageMessage(long groupId, File image) throws FileNotFoundException {
    return createGroup(groupId, new ImageContent(image));
  }

  private static Message createGroup(long groupId, MessageContent content) {
    synchronized (LOCK) {
      Conversation conversation = groupConversation(groupId);
      Message message = new Message(++lastMessageId, content, MessageDirect.send, ConversationType.group,
          String.valueOf(groupId), conversation.getTargetInfo(), sender(), System.currentTimeMillis());
      conversation.add(message);
      return message;
    }
  }

  private static Message createSingle(String targetId, MessageContent content) {
    synchronized (LOCK) {
      Conversation conversation = singleConversation(targetId);
      Message message = new Message(++lastMessageId, content, MessageDirect.send, ConversationType.single, targetId,
          conversation.getTargetInfo(), sender(), System.currentTimeMillis());
      conversation.add(message);
      return message;
    }
  }

  /**
   * Sends a created message: answers its send callback (0, or STATUS_NOT_LOGGED_IN before login) and
   * then reports its conversation as changed.
   */
  public static void sendMessage(final Message message) {
    if (message == null) {
      return;
    }
    final boolean loggedIn = getMyInfo() != null;
    final Conversation conversation = message.getTargetType() == ConversationType.group
        ? getGroupConversation(Long.parseLong(message.getTargetID()))
        : getSingleConversation(message.getTargetID());
    // The answer involves no network transfer; the only failure is not being signed in, whereas
    // the real SDK can also fail on delivery.
    post(new Runnable() {
      @Override
      public void run() {
        BasicCallback callback = message.getOnSendCompleteCallback();
        if (callback != null) {
          callback.gotResult(loggedIn ? 0 : STATUS_NOT_LOGGED_IN, loggedIn ? "" : "not logged in");
        }
        if (loggedIn && conversation != null) {
          EventBus.getDefault().post(new ConversationRefreshEvent(conversation));
        }
      }
    });
  }

  /**
   * The network side: a message from user {@code fromUserName} to the signed-in user arrives. It is
   * stored in the single conversation with that user (made if missing), counted unread unless that
   * conversation is entered, and posted as MessageEvent and ConversationRefreshEvent.
   */
  public static Message receiveSingleMessage(String fromUserName, MessageContent content) {
    Message message;
    Conversation conversation;
    synchronized (LOCK) {
      conversation = singleConversation(fromUserName);
      message = new Message(++lastMessageId, content, MessageDirect.receive, ConversationType.single, fromUserName,
          conversation.getTargetInfo(), user(fromUserName), System.currentTimeMillis());
      arrive(conversation, message);
    }
    report(message, conversation);
    return message;
  }

  /** The network side: a message from user {@code fromUserName} arrives in group {@code groupId}. */
  public static Message receiveGroupMessage(long groupId, String fromUserName, MessageContent content) {
    Message message;
    Conversation conversation;
    synchronized (LOCK) {
      conversation = groupConversation(groupId);
      message = new Message(++lastMessageId, content, MessageDirect.receive, ConversationType.group,
          String.valueOf(groupId), conversation.getTargetInfo(), user(fromUserName), System.currentTimeMillis());
      arrive(conversation, message);
    }
    report(message, conversation);
    return message;
  }

  /** The user taps the notification of an arrived message: posts NotificationClickEvent. */
  public static void clickNotification(final Message message) {
    post(new Runnable() {
      @Override
      public void run() {
        EventBus.getDefault().post(new NotificationClickEvent(message));
      }
    });
  }

  /** For tests: forget every user, group, conversation and the sign-in. */
  public static void reset() {
    synchronized (LOCK) {
      passwords.clear();
      users.clear();
      groups.clear();
      singleConversations.clear();
      groupConversations.clear();
      myInfo = null;
      enteredType = null;
      enteredTarget = null;
    }
  }

  // ---- helpers

  private static void arrive(Conversation conversation, Message message) {
    conversation.add(message);
    if (conversation.getType() != enteredType || !conversation.getTargetId().equals(enteredTarget)) {
      conversation.increaseUnreadCount();
    }
  }

  private static void report(final Message message, final Conversation conversation) {
    post(new Runnable() {
      @Override
      public void run() {
        EventBus.getDefault().post(new MessageEvent(message));
        EventBus.getDefault().post(new ConversationRefreshEvent(conversation));
      }
    });
  }

  private static UserInfo sender() {
    return myInfo != null ? myInfo : new UserInfo("");
  }

  private static UserInfo user(String userName) {
    UserInfo user = users.get(userName);
    if (user == null) {
      user = new UserInfo(userName);
      users.put(userName, user);
    }
    return user;
  }

  private static GroupInfo group(long groupId) {
    GroupInfo group = groups.get(groupId);
    if (group == null) {
      group = new GroupInfo(groupId);
      groups.put(groupId, group);
    }
    return group;
  }

  private static Conversation singleConversation(String targetId) {
    Conversation conversation = singleConversations.get(targetId);
    if (conversation == null) {
      conversation = new Conversation(ConversationType.single, targetId, user(targetId));
      singleConversations.put(targetId, conversation);
    }
    return conversation;
  }

  private static Conversation groupConversation(long groupId) {
    Conversation conversation = groupConversations.get(groupId);
    if (conversation == null) {
      conversation = new Conversation(ConversationType.group, String.valueOf(groupId), group(groupId));
      groupConversations.put(groupId, conversation);
    }
    return conversation;
  }

  private static void post(Runnable runnable) {
    new Handler(Looper.getMainLooper()).post(runnable);
  }

  /** Answers a callback on the main looper; a null callback is skipped. */
  public static void answer(final BasicCallback callback, final int status, final String desc) {
    if (callback != null) {
      post(new Runnable() {
        @Override
        public void run() {
          callback.gotResult(status, desc);
        }
      });
    }
  }
}

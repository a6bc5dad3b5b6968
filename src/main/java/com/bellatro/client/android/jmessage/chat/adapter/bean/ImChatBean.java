/*
 * Builds conversation-list rows from JMessage conversations. loadChatBeans walks JMessageClient's
 * list and reads each target id as a group id or as a numeric IM user name. It fills the title and
 * avatar from local stores and falls back to the conversation's own title. It then adds the unread
 * count, the last message time and a short summary produced by summary.
 */
package com.bellatro.client.android.jmessage.chat.adapter.bean;

import android.content.Context;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.Message;

import com.quadavik.db.MyFriendsSyncDb;
import com.quadavik.db.TempUserInfoDb;
import com.bellatro.android.util.StringUtils;
import com.bellatro.android.util.TimeUtil;
import com.bellatro.client.android.adapter.AbstractBaseAdapter;
import com.bellatro.client.android.adapterbean.UserAdapterBean;
import com.bellatro.client.android.api.UserProfile;
import com.bellatro.client.android.jmessage.chat.db.ImGroupDao;

import java.util.ArrayList;
import java.util.List;

/**
 * 会话列表的一行：单聊、群聊，或置顶的特殊会话（热门群组、群成员审批、评论点赞转发、名片请求……，mSpecialId 为负数）。
 */
public class ImChatBean extends AbstractBaseAdapter.AdapterBean {

    private static final long serialVersionUID = 2938415571409315127L;

    /** 单聊对方的 uid */
    public long mUid;
    /** 群聊的群组 id */
    public long mGroupId;
    public boolean mIsGroupChat;
    /**
     * loadChatBeans leaves mIsSpecialChat false and mSpecialId 0.
     */
    public boolean mIsSpecialChat;
    public int mSpecialId;
    public String mTitleName = "";
    public String mAvatar = "";
    public String mLastMsgContent = "";
    /**
     * Formatted from mLastMsgTime for display. It stays empty when that time is 0 or less.
     */
    public String mLastMsgShowTime = "";
    public long mLastMsgTime;
    public int mUnReadNumber;

    public ImChatBean() {
        super();
    }

    /**
     * 当前用户的全部极光会话（单聊和群聊）。单聊的标题和头像取自好友库或 IM 用户缓存，群聊的标题取自本地群组表。
     * IM 用户名不是数字（不是 uid 乘以 3）的单聊不列出。
     */
    public static ArrayList<ImChatBean> loadChatBeans(final Context context, final UserProfile profile) {
        ArrayList<ImChatBean> beans = new ArrayList<ImChatBean>();
        List<Conversation> conversations = JMessageClient.getConversationList();
        // A null conversation list yields an empty result.
        if (conversations == null) {
            return beans;
        }
        for (Conversation conversation : conversations) {
            ImChatBean bean = new ImChatBean();
            if (conversation.getType() == ConversationType.group) {
                bean.mIsGroupChat = true;
                try {
                    // A non-numeric group id skips the whole conversation through continue, so it
                    // never appears in the list.
                    bean.mGroupId = Long.parseLong(conversation.getTargetId());
                } catch (NumberFormatException e) {
                    continue;
                }
                // Without a local group record, the title and avatar stay empty and the title
                // falls back below.
                ImGroupBean group = ImGroupDao.getGroup(bean.mGroupId);
                if (group != null) {
                    bean.mTitleName = group.mGroupName;
                    bean.mAvatar = group.mAvatar;
                }
            } else {
                try {
                    // Dividing the target user name by 3 gives the uid, so "300" → 100. Integer
                    // division drops any remainder, so "301" also gives 100.
                    bean.mUid = Long.parseLong(conversation.getTargetId()) / 3L;
                } catch (NumberFormatException e) {
                    continue;
                }
                // Friends are looked up first, then the IM user cache. ImMessageBean looks them up
                // in the opposite order.
                UserAdapterBean user = MyFriendsSyncDb.queryFriend(profile.uid, bean.mUid);
                if (user == null) {
                    user = TempUserInfoDb.queryTempUser(bean.mUid);
                }
                if (user != null) {
                    bean.mTitleName = StringUtils.isNotEmpty(user.mChineseName) ? user.mChineseName : user.mUserName;
                    bean.mAvatar = user.mAvatar;
                }
            }
            // Covers both a failed lookup and a record whose name is empty.
            if (StringUtils.isEmpty(bean.mTitleName)) {
                bean.mTitleName = conversation.getTitle();
            }

            bean.mUnReadNumber = conversation.getUnReadMsgCnt();
            bean.mLastMsgTime = conversation.getLastMsgDate();
            // A date of 0 or less shows nothing instead of a formatted time.
            bean.mLastMsgShowTime = bean.mLastMsgTime > 0 ? TimeUtil.formatTimeDifferenceAtJMessage(bean.mLastMsgTime) : "";
            bean.mLastMsgContent = summary(conversation.getLatestMessage());
            beans.add(bean);
        }
        return beans;
    }

    /**
     * 最后一条消息的摘要：文字消息是它的文字，其他消息是类型的标签
     */
    private static String summary(final Message message) {
        // A conversation with no latest message gets an empty summary.
        if (message == null) {
            return "";
        }
        ContentType type = message.getContentType();
        if (type == ContentType.text) {
            // Only text content is shown as it is. The other four listed types become bracketed
            // labels, and any unlisted type gives "".
            return ((TextContent) message.getContent()).getText();
        } else if (type == ContentType.image) {
            return "[图片]";
        } else if (type == ContentType.voice) {
            return "[语音]";
        } else if (type == ContentType.location) {
            return "[位置]";
        } else if (type == ContentType.video) {
            return "[视频]";
        }
        return "";
    }
}

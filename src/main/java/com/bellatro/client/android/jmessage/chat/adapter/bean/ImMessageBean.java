/*
 * Turns JMessage messages into chat list rows. fromMessages walks messages in time order and
 * inserts a time row whenever at least ten minutes have passed since the last shown time. It wraps
 * each message together with the sender that findSender finds. refreshSender repeats that lookup
 * for an existing received message and updates the avatar.
 */
package com.bellatro.client.android.jmessage.chat.adapter.bean;

import android.content.Context;

import cn.jpush.im.android.api.enums.MessageDirect;
import cn.jpush.im.android.api.model.Message;

import com.quadavik.db.MyFriendsSyncDb;
import com.quadavik.db.TempUserInfoDb;
import com.bellatro.android.util.LogUtils;
import com.bellatro.android.util.TimeUtil;
import com.bellatro.client.android.adapterbean.JMessageAdapterBean;
import com.bellatro.client.android.adapterbean.UserAdapterBean;
import com.bellatro.client.android.api.UserProfile;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 脉聊消息列表的一行：一条极光消息（视图类型、带表情的文字等见 {@link JMessageAdapterBean}），
 * 或一行提示文字（时间、提醒）。收到的消息带上发送者的资料（IM 用户缓存 TempUserInfoDb、好友库，依次查找）。
 */
public class ImMessageBean extends JMessageAdapterBean {

    private static final long serialVersionUID = 4186250310753742519L;

    /** 时间行的视图类型 */
    public static final int VIEW_TYPE_TIME = 22;

    /** 发送者的资料，自己发的消息或查不到时为 null */
    public UserAdapterBean mSender;

    /**
     * 一行提示文字
     */
    public ImMessageBean(final String text) {
        // Prompt rows carry no message and no sender.
        super(text);
    }

    public ImMessageBean(final Context context, final Message message, final UserProfile profile) {
        // The sender is looked up first and handed to the private constructor, which passes it to
        // the parent and also keeps it in mSender.
        this(context, message, findSender(message, profile));
    }

    private ImMessageBean(final Context context, final Message message, final UserAdapterBean sender) {
        super(context, message, sender);
        mSender = sender;
    }

    /**
     * 重新查找收到的消息的发送者资料（好友或联系人有变化后）
     */
    public void refreshSender(final UserProfile profile) {
        // Sent messages and prompt rows are left alone. When the lookup fails, mSender becomes
        // null but mAvatar keeps its old value.
        if (mJMessageObject != null && mJMessageObject.getDirect() == MessageDirect.receive) {
            mSender = findSender(mJMessageObject, profile);
            if (mSender != null) {
                mAvatar = mSender.mAvatar;
            }
        }
    }

    /**
     * 收到的消息的发送者资料；IM 用户名是 uid 乘以 3
     */
    private static UserAdapterBean findSender(final Message message, final UserProfile profile) {
        if (message == null || message.getDirect() != MessageDirect.receive) {
            return null;
        }
        long uid;
        try {
            // A fromID of "300" gives uid 100. A non-numeric id is logged and gives null.
            uid = Long.valueOf(message.getFromID()) / 3L;
        } catch (NumberFormatException e) {
            LogUtils.printStackTrace(e);
            return null;
        }
        // The IM user cache is checked first; the friend store is checked only when that misses
        // and a profile is given.
        UserAdapterBean user = TempUserInfoDb.queryTempUser(uid);
        if (user == null && profile != null) {
            user = MyFriendsSyncDb.queryFriend(profile.uid, uid);
        }
        return user;
    }

    /**
     * 按时间正序的消息转为列表行；与上一条显示的时间相隔 10 分钟以上的消息前面加一行时间（当天显示 HH:mm，否则 MM-dd HH:mm）
     */
    public static ArrayList<ImMessageBean> fromMessages(final Context context, final List<Message> messages, final UserProfile profile) {
        ArrayList<ImMessageBean> beans = new ArrayList<ImMessageBean>();
        if (messages == null) {
            return beans;
        }
        // This is midnight of today in the device's time zone. Times at or after it use the short
        // "HH:mm" format.
        final Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        final long todayStart = calendar.getTimeInMillis();

        // Starting at 0 gives the first message a time row for any create time of at least ten
        // minutes.
        long lastShownTime = 0;
        for (Message message : messages) {
            // Null entries are skipped and add no row.
            if (message == null) {
                continue;
            }
            long createTime = message.getCreateTime();
            // 10 * 60 * 1000 = 600000 ms, measured from the last time row, not from the previous
            // message. With messages at 10:00, 10:05 and 10:12, time rows go before 10:00 and
            // 10:12 only: 10:12 is 12 minutes after 10:00.
            if (createTime - lastShownTime >= 10 * 60 * 1000) {
                ImMessageBean timeBean = new ImMessageBean(TimeUtil.format(createTime >= todayStart ? "HH:mm" : "MM-dd HH:mm", createTime));
                timeBean.mViewType = VIEW_TYPE_TIME;
                beans.add(timeBean);
                lastShownTime = createTime;
            }
            beans.add(new ImMessageBean(context, message, profile));
        }
        return beans;
    }
}

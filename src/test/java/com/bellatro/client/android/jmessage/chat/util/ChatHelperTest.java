/*
 * Resets JMessageClient, its EventBus and the database before each test. Sends a text message
 * through ChatHelper, then checks that it is the latest text of its single conversation and the
 * only entry in the chat list that ImChatBean.loadChatBeans builds from the stored conversations.
 */
package com.bellatro.client.android.jmessage.chat.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.eventbus.EventBus;

import com.quadavik.db.DatabaseHelper;
import com.bellatro.client.android.api.ApiClient;
import com.bellatro.client.android.jmessage.chat.adapter.bean.ImChatBean;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChatHelperTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        JMessageClient.reset();
        EventBus.resetForTests();
        DatabaseHelper.init(context);
    }

    @Test
    public void sentMessageAppearsInItsConversationAndChatList() {
        // The message is addressed to the IM user name that ChatHelper derives for uid 1000.
        ChatHelper.sendMessage(null, JMessageClient.createSingleTextMessage(ChatHelper.getUserName(1000), "明天见"));
        // Runs the work posted to the main thread before the conversation is read.
        shadowOf(Looper.getMainLooper()).idle();

        Conversation conversation = JMessageClient.getSingleConversation("3000");
        assertNotNull(conversation);
        assertEquals("明天见", conversation.getLatestText());

        ArrayList<ImChatBean> chats = ImChatBean.loadChatBeans(context, ApiClient.getInstance(context).getProfile());
        assertEquals(1, chats.size());
        assertEquals(1000, chats.get(0).mUid);
        assertEquals("明天见", chats.get(0).mLastMsgContent);
        // The chat entry is keyed by uid 1000, and one's own sent message leaves the unread count
        // at 0.
        assertEquals(0, chats.get(0).mUnReadNumber);
    }
}

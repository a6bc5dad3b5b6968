/*
 * Feeds simulated incoming IM messages through JMessageClient to a fresh MessageCounter and checks
 * its unread counts. setUp resets the client and event bus, builds the counter, registers a
 * dispatcher callback that counts onFinish calls as change notices, and connects the counter's
 * socket client before any test message is received. Marking a conversation read through
 * ChatHelper should bring the counts back down.
 */
package com.bellatro.client.android.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.eventbus.EventBus;

import com.bellatro.client.android.api.DelegatingCallback;
import com.bellatro.client.android.api.LoadCallback;
import com.bellatro.client.android.jmessage.chat.util.ChatHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MessageCounterTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private MessageCounter counter;

    /** How often the counter told its listeners that counts changed. */
    private int notified;

    @Before
    public void setUp() {
        JMessageClient.reset();
        EventBus.resetForTests();
        counter = new MessageCounter(context);
        counter.getDispatcher().addCallback(new DelegatingCallback<Object>() {
            @Override
            public void onFinish(Object data, LoadCallback.LoadState state) {
                notified++;
            }
        });
        counter.getSocketClient().connect();
    }

    @Test
    public void arrivedChatMessageCountsUntilItsChatIsRead() {
        JMessageClient.receiveSingleMessage(ChatHelper.getUserName(1000), new TextContent("你好"));
        // Runs the work posted to the main thread before the counts are read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, counter.getSingleUnreadCount());
        // One single-chat message gives 1 in both the single unread count and the chat count.
        assertEquals(1, counter.getChatCount());
        assertTrue(notified > 0);

        // The chat screen closes: ChatHelper marks the conversation read.
        ChatHelper.updateConversation(context, 1000, 0);

        // After ChatHelper.updateConversation(context, 1000, 0), both counts read 0.
        assertEquals(0, counter.getSingleUnreadCount());
        assertEquals(0, counter.getChatCount());
    }

    @Test
    public void groupMessagesCountAsChatsButNotAsSingleChats() {
        JMessageClient.receiveSingleMessage(ChatHelper.getUserName(1000), new TextContent("a"));
        JMessageClient.receiveGroupMessage(77, ChatHelper.getUserName(2000), new TextContent("b"));
        JMessageClient.receiveGroupMessage(77, ChatHelper.getUserName(2000), new TextContent("c"));

        assertEquals(1, counter.getSingleUnreadCount());
        // One single message plus two group messages give a single unread count of 1 and an unread
        // chat count of 3, so group messages count per message.
        assertEquals(3, counter.getUnreadChatCount());
    }
}

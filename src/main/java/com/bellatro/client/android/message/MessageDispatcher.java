package com.bellatro.client.android.message;

import com.quadavik.db.DatabaseHelper;
import com.bellatro.android.util.LogUtils;
import com.bellatro.client.android.adapterbean.MessageAdapterBean;
import com.bellatro.client.android.adapterbean.MessageSessionAdapterBean;
import com.bellatro.client.android.api.LoadCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 把新消息、计数变化和推送消息分发给登记的监听者。
 * <br/>消息监听者（addCallback / addMessageCallback）在计数有变化时收到 onFinish；推送监听者（addPushCallback /
 * register）收到每条推送的 JSON；notifyJsonListener 设置当前前台界面的 JSON 监听者（null 表示没有），
 * 并把当前计数通知一次消息监听者。
 */
public final class MessageDispatcher {

    private final MessageCounter counter;

    private final List<LoadCallback<?>> messageCallbacks = new ArrayList<LoadCallback<?>>();

    private final List<LoadCallback<JSONObject>> pushCallbacks = new ArrayList<LoadCallback<JSONObject>>();

    /** 当前前台界面的 JSON 监听者 */
    private LoadCallback<JSONObject> jsonListener;

    MessageDispatcher(final MessageCounter counter) {
        this.counter = counter;
    }

    public synchronized void addCallback(final LoadCallback<?> callback) {
        if (callback != null && !messageCallbacks.contains(callback)) {
            messageCallbacks.add(callback);
        }
    }

    public synchronized void removeCallback(final LoadCallback<?> callback) {
        messageCallbacks.remove(callback);
    }

    public void addMessageCallback(final LoadCallback<Object> callback) {
        addCallback(callback);
    }

    public synchronized void addPushCallback(final LoadCallback<JSONObject> callback) {
        if (callback != null && !pushCallbacks.contains(callback)) {
            pushCallbacks.add(callback);
        }
    }

    public void register(final LoadCallback<JSONObject> callback) {
        addPushCallback(callback);
    }

    public synchronized void unregister(final LoadCallback<JSONObject> callback) {
        pushCallbacks.remove(callback);
    }

    /**
     * 设置当前前台界面的 JSON 监听者，并把当前计数通知消息监听者
     */
    public void notifyJsonListener(final LoadCallback<JSONObject> listener) {
        synchronized (this) {
            jsonListener = listener;
        }
        notifyMessageCallbacks(null);
    }

    /**
     * 建好当前用户的私信表、私信会话表和脉聊会话表（每个用户一份，脉聊会话表名见 JMessageSessions.getSessionTableName），
     * 写入当前的评论、点赞、转发计数行，再通知消息监听者
     */
    public void initLocalTables() {
        long uid = counter.currentUid();
        if (uid > 0) {
            DatabaseHelper.createTableWithId("mymessages.db", MessageAdapterBean.class, uid);
            DatabaseHelper.createTableWithId("mymessages.db", MessageSessionAdapterBean.class, uid);
            DatabaseHelper.recreateTable("mymessages.db", MessageSessionAdapterBean.class, uid,
                    DatabaseHelper.getTableNameWithId(MessageSessionAdapterBean.class, uid) + "_jmessage");
            // 评论、点赞、转发的计数行，在打开其列表之前就在会话列表中
            JMessageSessions.getSession(0L);
        }
        notifyMessageCallbacks(null);
    }

    /**
     * 计数有变化：每个消息监听者收到 onFinish(result)
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    void notifyMessageCallbacks(final Object result) {
        ArrayList<LoadCallback<?>> callbacks;
        synchronized (this) {
            callbacks = new ArrayList<LoadCallback<?>>(messageCallbacks);
        }
        for (LoadCallback callback : callbacks) {
            try {
                callback.onFinish(result, LoadCallback.LoadState.EMPTY);
            } catch (Exception e) {
                callback.onError(e);
            }
        }
    }

    /**
     * 一条推送消息：推送监听者和前台 JSON 监听者都收到 onFinish(message)
     */
    public void dispatchPush(final JSONObject message) {
        ArrayList<LoadCallback<JSONObject>> callbacks;
        synchronized (this) {
            callbacks = new ArrayList<LoadCallback<JSONObject>>(pushCallbacks);
            if (jsonListener != null && !callbacks.contains(jsonListener)) {
                callbacks.add(jsonListener);
            }
        }
        for (LoadCallback<JSONObject> callback : callbacks) {
            try {
                callback.onFinish(message, LoadCallback.LoadState.EMPTY);
            } catch (Exception e) {
                LogUtils.printStackTrace(e);
                callback.onError(e);
            }
        }
    }
}

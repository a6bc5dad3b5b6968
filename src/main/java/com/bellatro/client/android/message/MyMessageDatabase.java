package com.bellatro.client.android.message;

import android.content.ContentValues;
import android.database.sqlite.SQLiteQueryBuilder;

import com.quadavik.db.DatabaseHelper;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.LogUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapterbean.MessageAdapterBean;
import com.bellatro.client.android.adapterbean.MessageSessionAdapterBean;
import com.bellatro.client.android.api.ApiClient;
import com.bellatro.client.android.api.UserProfile;

import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps one message table and one session table per signed-in user in "mymessages.db". Every table
 * name is derived from the current profile's uid, so each call works on the user signed in at that
 * moment.
 */
public final class MyMessageDatabase extends DatabaseHelper {

    boolean syncing = false;

    long lastSyncTime;

    private static MyMessageDatabase instance = null;

    /**
     * Running this task starts an incremental sync for this instance. The result arrives in a
     * callback, not on this thread.
     */
    private final Runnable syncTask = new MessageSyncTask(this);

    public class SessionSyncResult {
        public int messageCount = 0;
        public int type3Count = 0;
        public int type4Count = 0;
        public int type15Count = 0;
        public JSONArray savedMessages = new JSONArray();
        public final HashSet<MessageAdapterBean> messages = new HashSet<MessageAdapterBean>();
    }

    public class SyncResult {
        public final HashSet<SessionSyncResult> sessions = new HashSet<SessionSyncResult>();
    }


    private MyMessageDatabase() {
        super("mymessages.db");
    }

    /**
     * 删除服务器端已不存在的本地私信对话，返回本地仍保留的对话 ID
     */
    HashSet<Integer> pruneDeletedSessions(HashSet<Integer> remoteIds) {
        String tableName = getSessionTableName();
        String sql = SQLiteQueryBuilder.buildQueryString(false, tableName, new String[] { "mTopicId" },
                null, null, null, null, null);
        HashSet<Integer> keptIds = new HashSet<Integer>(remoteIds.size());
        List<MessageSessionAdapterBean> sessions = (List<MessageSessionAdapterBean>) queryList(
                MessageSessionAdapterBean.class, sql, null);
        for (MessageSessionAdapterBean session : sessions) {
            int topicId = session.mTopicId;
            if (!remoteIds.contains(topicId)) {
                delete(tableName, "mTopicId = ?", new String[] { String.valueOf(topicId) });
                LogUtils.i("sync_messages", "删除本地私信对话 " + topicId + "，因为在服务器端已被删除");
                continue;
            }
            keptIds.add(topicId);
        }
        // elapsedMillis also restarts the clock, so each log line shows only the step just
        // finished.
        LogUtils.i("sync_messages", "本地迭代处理完毕，耗时：" + elapsedMillis());
        return keptIds;
    }

    /**
     * 按 ID 批量获取私信对话信息并保存到本地
     */
    void saveSessionsFromJson(JSONArray topicIds) throws JSONException {
        StringBuilder log = new StringBuilder("分批分量获取私信对话信息 (" + topicIds.length() + ") 条");
        JSONObject response = new JSONObject(getServerApi().getTopicsByIds(topicIds));
        JSONArray topics = JSONUtils.getJSONArray(
                JSONUtils.getJSONObject(response, "Result", JSONUtils.EMPTY_JSONOBJECT),
                "topicArray", JSONUtils.EMPTY_JSONARRAY);
        log.append("，网络解析耗时：" + elapsedMillis() + "ms");

        int used = topics.length();
        for (int i = 0; i < used; i++) {
            JSONObject topic = topics.getJSONObject(i);
            // Default first, so every topic carries localState even when either UID is missing.
            topic.put("localState", -1);
            if (JSONUtils.isNotEmpty(topic) && !topic.isNull("UID") && !topic.isNull("UID2")) {
                long uid = JSONUtils.getLong(topic, "UID", -1L);
                long uid2 = JSONUtils.getLong(topic, "UID2", -1L);
                // If the current user is UID, the other party is UID2 and the state is 1. If the
                // current user is UID2, the other party is UID and the state is -1. A topic whose
                // two UIDs are equal keeps the default state.
                if (uid == getCurrentUser().uid) {
                    topic.put("localState", 1);
                    topic.put("sendUid", uid2);
                } else if (uid2 == getCurrentUser().uid) {
                    topic.put("localState", -1);
                    topic.put("sendUid", uid);
                } else if (uid == uid2 && uid != getCurrentUser().uid && uid != -1L) {
                    topic.put("sendUid", uid);
                }
            }
            MessageSessionAdapterBean bean = new MessageSessionAdapterBean(topic, null, getCurrentUser());
            MessageSessionAdapterBean cache = findSessionByTopicId(bean.mTopicId);
            if (cache != null) {
                int count = bean.mCount;
                // For example, 2 unread stored locally plus 3 from the server saves 5.
                bean.mCount = cache.mCount + count;
            }
            // Topics whose bean ends with an mSendUid of -1 or 0 are not stored.
            if (bean.mSendUid != -1L && bean.mSendUid != 0L) {
                saveSession(bean);
            }
        }
        LogUtils.i("sync_messages", log.append(" , 处理耗时：" + elapsedMillis() + "ms").toString());
    }

    public static MyMessageDatabase getInstance() {
        if (instance == null) {
            instance = new MyMessageDatabase();
        }
        return instance;
    }

    public void onReset() {

    }

    /**
     * Returns the milliseconds since the previous call, or since lastSyncTime was last set, and
     * restarts the clock.
     */
    final long elapsedMillis() {
        long now = System.currentTimeMillis();
        long take = now - lastSyncTime;
        lastSyncTime = now;
        return take;
    }

    final ApiClient getServerApi() {
        return ApiClient.getCurrent();
    }

    final UserProfile getCurrentUser() {
        return getServerApi().getProfile();
    }

    private MessageCounter getMessageCentre() {
        return getCurrentUser().messageCounter;
    }

    /**
     * 返回MessageSessionAdapterBean表的名称
     */
    public final String getSessionTableName() {
        return getTableNameWithId(MessageSessionAdapterBean.class, getCurrentUser().uid);
    }

    /**
     * 返回MessageAdapterBean表的名称
     */
    public final String getMessageTableName() {
        return getTableNameWithId(MessageAdapterBean.class, getCurrentUser().uid);
    }

    /**
     * Deletes the matching message row and returns the number of rows deleted. If a row went, the
     * message has a topic and updateSessionCache is set, the session takes its content from the
     * newest remaining message of that topic. When none remain, the session row is left as it was.
     */
    public synchronized int deleteMessage(MessageAdapterBean bean, boolean updateSessionCache) {
        String tableName = getMessageTableName();
        String selection = "mId = ?";
        String[] selectionArgs = { String.valueOf(bean.mId) };
        // A message with no server id yet (mId <= 0) can only be matched by its send time.
        if (bean.mId <= 0) {
            selection = "mSendTime = ?";
            selectionArgs = new String[] {
                String.valueOf(bean.mSendTime)
            };
        }

        int deleted = delete(tableName, selection, selectionArgs);

        if (deleted > 0 && bean.mParentId > 0 && updateSessionCache) {
            String sql = "select * from " + getMessageTableName()
                    + " where mParentId = ? order by mSendTime desc limit 1";
            MessageAdapterBean last = queryFirst(MessageAdapterBean.class, sql,
                    new String[]{String.valueOf(bean.mParentId)});
            if (last != null) {
                sql = "update " + getSessionTableName() + " set mContent = ?, mSendTime = ? where mTopicId = ?";
                execSql(sql, new Object[] {
                        last.mContent, last.mSendTime, bean.mParentId
                });
            }
        }

        return deleted;
    }

    /**
     * Upserts one message: an update first, then an insert when the update reports nothing. A type
     * 3 message never reaches the table.
     */
    public synchronized long saveMessage(MessageAdapterBean bean) {
        // messages of type 3 are not stored; -9876 marks them as skipped
        if (bean.mType == 3) {
            return -9876L;
        }

        String tableName = getMessageTableName();
        String selection = "mId = ?";
        String[] selectionArgs = { String.valueOf(bean.mId) };
        ContentValues values = bean.toContentValues();

        if (bean.mId <= 0) {
            selection = "mSendTime = ?";
            selectionArgs = new String[] {
                String.valueOf(bean.mSendTime)
            };
        }

        long id = update(tableName, values, selection, selectionArgs);

        if (id <= 0) {
            id = insert(tableName, values);

            // Once the server copy of the user's own message is inserted, the local copy with the
            // same send time and no id is dropped. Otherwise the message would show twice.
            if (id > 0 && bean.mId > 0 && bean.mSendUid == getCurrentUser().uid) {
                selection = "mSendTime = ? AND mId <= 0";
                delete(tableName, selection,
                        new String[] { String.valueOf(bean.mSendTime) });
            }
        }

        // Only the user's own messages refresh the session. "mSendTime <= ?" keeps an older
        // message from overwriting a newer preview, and the unread count goes back to 0.
        if (id > 0 && bean.mParentId > 0 && bean.mSendUid == getCurrentUser().uid) {
            String sql = "UPDATE " + getSessionTableName()
                    + " SET mContent = ?, mSendTime = ?, mCount = ?, mLocalState = ?, mUnRead = ?"
                    + " WHERE mTopicId = ? AND mSendTime <= ?";
            execSql(sql, new String[] {
                    bean.mContent, String.valueOf(bean.mSendTime),
                    "0", String.valueOf(bean.mLocalState),
                    String.valueOf(bean.mUnRead),
                    String.valueOf(bean.mParentId),
                    String.valueOf(bean.mSendTime)
            });
        }

        return id;
    }

    /**
     * Sessions with a topic id of 0 or less are never stored, and -1 is returned for them.
     */
    public synchronized long saveSession(MessageSessionAdapterBean session) {
        long id = -1L;
        if (session.mTopicId > 0) {
            String tableName = getSessionTableName();
            String[] selectionArgs = { String.valueOf(session.mTopicId) };
            ContentValues values = session.toContentValues();
            id = update(tableName, values, "mTopicId = ?", selectionArgs);

            if (id <= 0) {
                id = insert(tableName, values);
            }
        }
        return id;
    }

    public synchronized MessageSessionAdapterBean findSessionByTopicId(int topicId) {
        String sql = SQLiteQueryBuilder.buildQueryString(false, getSessionTableName(), null,
                "mTopicId = ?", null, null, null, null);
        return queryFirst(MessageSessionAdapterBean.class, sql,
                new String[] { String.valueOf(topicId) });
    }

    /**
     * If several sessions share a sender, only the first row found is returned.
     */
    public synchronized MessageSessionAdapterBean findSessionBySendUid(long sendUid) {
        String sql = SQLiteQueryBuilder.buildQueryString(false, getSessionTableName(), null,
                "mSendUid = ?", null, null, null, null);
        return queryFirst(MessageSessionAdapterBean.class, sql,
                new String[] { String.valueOf(sendUid) });
    }

    /**
     * Also deletes every message of the topic, but the return value counts only session rows.
     */
    public synchronized int deleteTopic(int id) {
        String selection = "mTopicId = ?";
        String[] selectionArgs = { String.valueOf(id) };

        int count = delete(getSessionTableName(), selection, selectionArgs);

        selection = "mParentId = ?";
        selectionArgs = new String[] { String.valueOf(id) };
        delete(getMessageTableName(), selection, selectionArgs);

        return count;
    }

    /**
     * Downloads one topic. historyArray only updates read flags of stored messages, and
     * messageArray is saved. messageCount includes type 3 messages even though they are not
     * stored.
     */
    public synchronized SessionSyncResult syncTopicMessages(int topicId) throws Exception {
        SessionSyncResult result = new SessionSyncResult();

        result.type3Count = 0;
        result.type4Count = 0;

        JSONObject json = getServerApi().getMessageDetail(topicId);

        JSONObject respObject = JSONUtils.getJSONObject(json, "Result", JSONUtils.EMPTY_JSONOBJECT);
        JSONArray messages = JSONUtils.getJSONArray(respObject, "messageArray", JSONUtils.EMPTY_JSONARRAY);
        JSONArray history = JSONUtils.getJSONArray(respObject, "historyArray", JSONUtils.EMPTY_JSONARRAY);

        String tableName = getMessageTableName();

        if (JSONUtils.isNotEmpty(history)) {
            int used = history.length();
            for (int i = 0; i < used; i++) {
                JSONObject messageJson = history.getJSONObject(i);
                int id = JSONUtils.getInt(messageJson, "id", 0);
                // A missing flag counts as unread.
                int unRead = JSONUtils.getInt(messageJson, "unRead", 1);
                String sql = "UPDATE " + tableName + " SET mUnRead = " +
                        unRead + " WHERE mId = " + id + "; ";
                sql += "\n";
                if (StringUtils.isNotEmpty(sql)) {
                	execSql(sql);
                }
            }

            // The session's mUnRead becomes 1 while at least one message of the topic is still
            // unread, and 0 otherwise.
            if (used > 0) {
                String selection = "mUnRead = 1 and mParentId = " + topicId;
                int count = count("mymessages.db", getMessageTableName(), selection, new String[0]);

                String sql = "update " + getSessionTableName() + " set mUnRead = ? where mTopicId = ?";
                execSql(sql, new Object[] {
                        count > 0 ? 1 : 0, topicId
                });
            }
        }

        if (JSONUtils.isNotEmpty(messages)) {
            result.messageCount = messages.length();
            for (int j = 0; j < result.messageCount; j++) {
                JSONObject json_obj = messages.getJSONObject(j);
                MessageAdapterBean bean = new MessageAdapterBean(null,
                        getCurrentUser().uid, json_obj);

                // savedMessages receives only messages that were written, so type 3 ones never
                // appear in it.
                if (saveMessage(bean) != -9876L) {
                    result.savedMessages.put(json_obj);
                }

                switch (bean.mType) {
                    case 3:
                        ++result.type3Count;
                        break;
                    case 4:
                        ++result.type4Count;
                        break;
                    case 15:
                        result.type15Count += 1;
                        result.messages.add(bean);
                        break;
                }
            }
        }

        LogUtils.println("从服务器端，下载下来的私信消息会话："
                + topicId + "  有未读消息:" + messages.length() + "条，耗时 " + (elapsedMillis()) + "ms");

        return result;
    }

    /**
     * Pulls the unread list. Topics with a positive count are downloaded, and each session is
     * saved with its recomputed preview and count. A topic whose server count is 0 or less is
     * saved with only its local count.
     */
    public synchronized SyncResult syncMessageSessions() throws Exception {
        SyncResult rs = new SyncResult();

        JSONObject jsonObject = getServerApi().listUnReadMessages();

        JSONObject json = JSONUtils.getJSONObject(jsonObject, "Result", JSONUtils.EMPTY_JSONOBJECT);
        JSONArray jsonArray = JSONUtils.getJSONArray(json, "messageArray", JSONUtils.EMPTY_JSONARRAY);
        if (JSONUtils.isNotEmpty(jsonArray)) {
            int used = jsonArray.length();

            for (int i = 0; i < used; ++i) {
                JSONObject object = jsonArray.getJSONObject(i);
                MessageSessionAdapterBean bean = new MessageSessionAdapterBean(object, null, getCurrentUser());
                MessageSessionAdapterBean cache = findSessionByTopicId(bean.mTopicId);
                LogUtils.println("从服务器端，下载下来的私信消息会话"
                        + bean.mTopicId + "，有未读消息:"
                        + bean.mCount + "条，和本地已有的未读消息合起来总共有："
                        + (bean.mCount + (cache != null ? cache.mCount : 0)) + "条");

                int count = 0;
                if (bean.mCount > 0) {
                    SessionSyncResult ret = syncTopicMessages(bean.mTopicId);
                    rs.sessions.add(ret);

                    if (JSONUtils.isNotEmpty(ret.savedMessages)) {
                        count = ret.savedMessages.length();
                        long lastSendTime = 0;
                        String lastContent = null;
                        for (int j = 0; j < count; ++j) {
                            JSONObject json_obj = ret.savedMessages.getJSONObject(j);
                            long time = JSONUtils.getLong(json_obj, "sendTime", 0);

                            // The strict comparison keeps the first of several equal send times.
                            // For example, saved times 100, 250 and 180 give the content of 250.
                            if (time > lastSendTime) {
                                lastSendTime = time;
                                lastContent = JSONUtils.getString(json_obj, "content", null);
                            }
                        }

                        // The preview is replaced only by non-empty content with a positive time.
                        if (StringUtils.isNotEmpty(lastContent) && lastSendTime > 0) {
                            bean.mContent = lastContent;
                            bean.mSendTime = lastSendTime;
                        }

                        if (count > 0) {
                            bean.mLocalState = -1;
                        }
                    } else if (cache != null) {
                        bean.mContent = cache.mContent;
                        bean.mSendTime = cache.mSendTime;
                    }
                }

                // The count is the number of saved messages plus the local count. For example, 3
                // saved and 2 cached gives 5.
                bean.mCount = count;
                if (cache != null && cache.mCount > 0) {
                    bean.mCount += cache.mCount;
                    LogUtils.println("私信对话 " + bean.mTopicId
                            + "  和本地已有的未读消息合起来总共有："
                            + bean.mCount + "条");
                }
                saveSession(bean);
            }
        }

        // Runs after all sessions are saved, so counters and tables see the new rows.
        getMessageCentre().reloadMessageCount();
        getMessageCentre().getDispatcher().initLocalTables();

        return rs;
    }
}

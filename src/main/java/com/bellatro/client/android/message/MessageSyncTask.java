package com.bellatro.client.android.message;

import com.quadavik.db.DatabaseHelper;
import com.quadavik.db.Variable;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.LogUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapterbean.MessageAdapterBean;
import com.bellatro.client.android.adapterbean.MessageSessionAdapterBean;
import com.bellatro.client.android.api.ApiClient;

import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Starts an incremental sync. The last server timestamp is stored per user under a key that
 * contains the uid.
 */
class MessageSyncTask implements Runnable {
    final MyMessageDatabase database;

    MessageSyncTask(MyMessageDatabase database) {
        this.database = database;
    }

    /**
     * Duplicate ids collapse, and a missing or empty array gives an empty set. A non-integer entry
     * throws JSONException.
     */
    final HashSet<Integer> parseTopicIds(JSONArray topicArray) throws JSONException {
        HashSet<Integer> result = new HashSet<Integer>();
        if (JSONUtils.isNotEmpty(topicArray)) {
            for (int i = 0, size = topicArray.length(); i < size; ++i) {
                result.add(topicArray.getInt(i));
            }
        }
        return result;
    }

    @Override
    public void run() {
        String prefKey = "sync_my_messages_last_m_" + database.getCurrentUser().uid;
        String value = Variable.getValue(prefKey);
        long lastM = 0;

        if (StringUtils.isNotEmpty(value)) {
            // A stored value that is not numeric throws NumberFormatException here.
            lastM = Long.valueOf(value);
        }

        // With no saved timestamp, the user's tables are created before the callback writes to
        // them.
        if (lastM <= 0) {
            DatabaseHelper.createTableWithId("mymessages.db", MessageAdapterBean.class, database.getCurrentUser().uid);
            DatabaseHelper.createTableWithId("mymessages.db", MessageSessionAdapterBean.class, database.getCurrentUser().uid);
        }

        LogUtils.i("sync_messages", "开始同步我的私信，同步时间戳：" + lastM);

        // Resets the clock so the first elapsedMillis measures the network call.
        database.lastSyncTime = System.currentTimeMillis();
        ApiClient api = database.getServerApi();
        MessageTopicIdsCallback callback = new MessageTopicIdsCallback(this, lastM, prefKey);
        api.getMessageTopicIds(lastM, callback);
    }
}

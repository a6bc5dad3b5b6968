package com.bellatro.client.android.message;

import com.quadavik.db.Variable;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.LogUtils;
import com.bellatro.client.android.api.DelegatingCallback;
import com.bellatro.client.android.api.LoadCallback;

import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handles the topic id response: it prunes deleted sessions, fetches new and changed topics in
 * batches, and then advances the stored timestamp.
 */
class MessageTopicIdsCallback extends DelegatingCallback {
    final MessageSyncTask owner;
    private final long sinceTime;
    private final String prefKey;

    MessageTopicIdsCallback(MessageSyncTask owner, long sinceTime, String prefKey) {
        this.owner = owner;
        this.sinceTime = sinceTime;
        this.prefKey = prefKey;
    }

    public void onSyncResponse(final JSONObject response, LoadCallback.LoadState loadState) throws Exception {
        JSONObject result = JSONUtils.getJSONObject(response, "Result", JSONUtils.EMPTY_JSONOBJECT);
        JSONArray allTopics = JSONUtils.getJSONArray(result, "topicArrayAll", JSONUtils.EMPTY_JSONARRAY);
        JSONArray topics = JSONUtils.getJSONArray(result, "topicArray", JSONUtils.EMPTY_JSONARRAY);
        // Without "lastM" the old timestamp is reused, so the stored value does not advance.
        long lastM = JSONUtils.getLong(result, "lastM", sinceTime);

        LogUtils.i("sync_messages", "同步我的私信，得到所有话题数量 " + allTopics.length() + "条，" +
                "有更新的话题数量 " + topics.length() + "条 ，网络耗时：" + (owner.database.elapsedMillis()) + "ms");

        HashSet<Integer> allIds = owner.parseTopicIds(allTopics);
        HashSet<Integer> validIds = this.owner.database.pruneDeletedSessions(allIds);
        HashSet<Integer> freshTopics = new HashSet<Integer>(topics.length());

        // Leaves the topics the server has but this device has not stored.
        for (Integer id : allIds) {
            int topicId = id;
            if (!validIds.contains(topicId)) {
                freshTopics.add(topicId);
            }
        }
        validIds.clear();

        freshTopics.addAll(owner.parseTopicIds(topics));

        LogUtils.i("sync_messages", "处理计算完毕, 耗时 " + this.owner.database.elapsedMillis() + "ms, 有 (" + freshTopics.size() + ") 个对话数据将被增加或更新.");

        JSONArray toSync = new JSONArray();
        int count = 0;
        for (Integer id : freshTopics) {
            ++count;
            toSync.put(id.intValue());

            // At most 200 ids go in each request. For example, 450 ids go out as 200, 200 and 50.
            if (count % 200 == 0) {
                owner.database.saveSessionsFromJson(toSync);
                toSync = new JSONArray();
            }
        }
        // When the total is a multiple of 200 this is empty, and no extra request is sent.
        if (JSONUtils.isNotEmpty(toSync)) {
            owner.database.saveSessionsFromJson(toSync);
            toSync = new JSONArray();
        }

        // The timestamp is saved only after every batch has succeeded and only when it moves
        // forward. A failure leaves it unchanged, so the next run starts from the same point.
        if (lastM > sinceTime) {
            Variable.replaceValue(prefKey, String.valueOf(lastM));
            LogUtils.i("sync_messages", "我的私信同步完毕，保存同步时间戳：" + lastM);
        } else {
            LogUtils.i("sync_messages", "我的私信同步完毕");
        }
    }

    @Override
    public void onFinish(Object response, LoadCallback.LoadState loadState) throws Exception {
        // A response that is not a JSONObject throws ClassCastException.
        this.onSyncResponse((JSONObject) response, loadState);
    }

    @Override
    public void onComplete() {
        // This is the only place in these files that writes syncing.
        this.owner.database.syncing = false;
    }

    @Override
    public void onError(Exception e) {
        // Errors are only logged, and the stored timestamp stays as it was.
        LogUtils.e("sync_messages", "同步我的私信，发生异常", e);
    }
}

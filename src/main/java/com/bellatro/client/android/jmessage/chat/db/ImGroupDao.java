/*
 * Static access to the locally stored groups, one row per group id. Each lookup first makes sure
 * the table exists. Saving checks for an existing row to choose between insert and update.
 */
package com.bellatro.client.android.jmessage.chat.db;

import com.quadavik.db.DatabaseHelper;
import com.bellatro.client.android.jmessage.chat.adapter.bean.ImGroupBean;

/**
 * 本地群组表（"im_groups.db" 的 ImGroupBean 表），按群组 id 存取 ImGroupBean。
 */
public final class ImGroupDao {

    private static final String DB_NAME = "im_groups.db";

    private ImGroupDao() {
    }

    /**
     * 建表（已有时只补上新加的字段）
     */
    private static void prepareTable() {
        DatabaseHelper.createTable(DB_NAME, ImGroupBean.class);
    }

    /**
     * 本地存的群组，没有时返回 null
     */
    public static ImGroupBean getGroup(final long groupId) {
        prepareTable();
        // The id is bound as a string argument to the mGroupId match, and a missing row gives
        // null.
        return DatabaseHelper.queryObject(DB_NAME, ImGroupBean.class, null, "mGroupId = ?", new String[] { String.valueOf(groupId) }, null, null, null);
    }

    public static ImGroupBean findById(final long groupId) {
        return getGroup(groupId);
    }

    /**
     * 存入群组：已有同一 id 的群组时更新它
     */
    public static synchronized void saveGroup(final ImGroupBean group) {
        // Null groups and ids of zero or less are dropped silently, and nothing is written for
        // them.
        if (group == null || group.mGroupId <= 0) {
            return;
        }
        if (getGroup(group.mGroupId) == null) {
            DatabaseHelper.insertByClass(DB_NAME, ImGroupBean.class, group.toContentValues());
        } else {
            DatabaseHelper.updateByClass(DB_NAME, ImGroupBean.class, group.toContentValues(), "mGroupId = ?", new String[] { String.valueOf(group.mGroupId) });
        }
    }
}

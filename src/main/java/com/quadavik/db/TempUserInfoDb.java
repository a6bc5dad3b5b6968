package com.quadavik.db;

import com.bellatro.client.android.adapterbean.UserAdapterBean;

/**
 * Caches user beans in the temp_user_infos table of temp_user_infos.db, keyed by mUid.
 */
public final class TempUserInfoDb {

	public static UserAdapterBean queryTempUser(long uid) {
		return DatabaseHelper.queryObjectWithTable("temp_user_infos.db","temp_user_infos", UserAdapterBean.class, null, "mUid = ?", new String[] { String.valueOf(uid) }, null, null, null);
	}

	public static void clearTempUsers() {
		// Recreates the table, which empties it; -1 is passed as the id.
		DatabaseHelper.recreateTable("temp_user_infos.db", UserAdapterBean.class, -1, "temp_user_infos");
	}

	/**
	 * Null beans are ignored. An existing row with the same mUid is updated, otherwise the bean is
	 * inserted.
	 */
	public static void saveTempUser(UserAdapterBean bean) {
		if (bean != null) {
			if (queryTempUser(bean.mUid) == null) {
				DatabaseHelper.insertByTable("temp_user_infos.db", "temp_user_infos", bean.toContentValues());
			} else {
				DatabaseHelper.updateByTable("temp_user_infos.db", "temp_user_infos", bean.toContentValues(), "mUid = ?",
						new String[] { String.valueOf(bean.mUid) });
			}
		}
	}
}

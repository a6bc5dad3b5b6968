/*
 * Keeps process-wide tables that map a group id to a name and to a type; callers fill them while
 * loading group lists and read them later. Every put and the name read lock the class, so a reader
 * never sees a table in the middle of an update.
 */
package com.bellatro.client.android.entity.constant;

import android.util.SparseArray;
import android.util.SparseIntArray;

import com.quadavik.R;

/**
 * 群组常量：群组列表载入时记录各群组的名称与类型，供话题等界面按群组ID读取<br>
 */
public final class GroupConstant {

	private static final SparseArray<String> GROUP_NAMES = new SparseArray<String>();

	private static final SparseIntArray GROUP_TYPES = new SparseIntArray();

	public static final synchronized void putGroupNames(int groupId, String name) {
		// A repeated groupId overwrites the earlier name.
		GROUP_NAMES.put(groupId, name);
	}

	public static final synchronized void putGroupTypes(int groupId, int type) {
		GROUP_TYPES.put(groupId, type);
	}

	/**
	 * @return 群组名称，未记录时为 null
	 */
	public static final synchronized String getGroupName(int groupId) {
		return GROUP_NAMES.get(groupId);
	}

	/**
	 * 群组图标：资源中只有一个群组头像，各类型群组共用
	 */
	public static final int getGroupIconDrawableResouce(int groupId) {
		// groupId is not read; every call returns the same drawable.
		return R.drawable.jmessage_chat_group_avatar_default_3x;
	}
}

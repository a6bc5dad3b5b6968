/*
 * Keeps one user's group roles in a SparseIntArray. Joined events go both into a
 * SparseBooleanArray and into MyJoinedEvents, keyed by the uid read from the profile at
 * construction. isJoinedGroupEvent answers from the check-in uids first, then the in-memory set,
 * and only then queries MyJoinedEvents.
 */
package com.bellatro.client.android.api;

import android.util.SparseBooleanArray;
import android.util.SparseIntArray;

import com.bellatro.client.android.pojos.GroupRoleType;
import com.quadavik.db.MyJoinedEvents;

/**
 * 一个用户的 EventRoleMap：角色记在内存里，报名的活动同时写入 MyJoinedEvents。
 */
public final class SparseEventRoleMap extends EventRoleMap {

	/**
	 * Copied once from profile.a, so a later change to that profile's uid does not reach this map
	 * or the MyJoinedEvents rows it writes and reads.
	 */
	final long uid;
	private final SparseIntArray groupRoles = new SparseIntArray();
	private final SparseBooleanArray joinedEvents = new SparseBooleanArray();

	public SparseEventRoleMap(UserProfile profile) {
		this.uid = profile.a;
	}

	@Override
	public int getGroupRole(int groupId) {
		return groupRoles.get(groupId, GroupRoleType.STRANGER.value);
	}

	@Override
	public void setGroupRole(int groupId, int role) {
		groupRoles.put(groupId, role);
	}

	@Override
	public void addJoinedGroupEvent(int eventId) {
		joinedEvents.put(eventId, true);
		MyJoinedEvents.insertJoinedEvent(uid, eventId);
	}

	@Override
	public boolean isJoinedGroupEvent(int eventId, long... checkinUids) {
		for (long checkinUid : checkinUids) {
			if (checkinUid == uid)
				return true;
		}
		if (joinedEvents.get(eventId))
			return true;
		return MyJoinedEvents.findJoinedEvent(uid, eventId) != null;
	}
}

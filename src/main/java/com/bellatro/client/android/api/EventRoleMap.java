/*
 * Abstract record of the current user's role in each group and of the group events they joined.
 * Subclasses implement the four abstract methods; getRole, getRoleType and put are final and only
 * forward to getGroupRole and setGroupRole.
 */
package com.bellatro.client.android.api;

/**
 * 当前用户在各群组中的角色（GroupRoleType 的 value）和已报名的群活动。
 */
public abstract class EventRoleMap {

	/** 群组中的角色，没有记录时为陌生人 */
	public abstract int getGroupRole(int groupId);

	public abstract void setGroupRole(int groupId, int role);

	public abstract void addJoinedGroupEvent(int eventId);

	/** 已报名：记下过报名，或签到的用户中有当前用户 */
	public abstract boolean isJoinedGroupEvent(int eventId, long... checkinUids);

	public final int getRole(int groupId) {
		return getGroupRole(groupId);
	}

	public final int getRoleType(int groupId) {
		return getGroupRole(groupId);
	}

	public final void put(int groupId, int role) {
		setGroupRole(groupId, role);
	}
}

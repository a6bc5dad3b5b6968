/*
 * Maps the server role numbers 0 to 4 to named roles. The in method tests a raw value against any
 * of the roles given.
 */
package com.bellatro.client.android.pojos;

/**
 * 用户在群组中的角色，value 为服务器应答中 groupRole 的值<br>
 */
public enum GroupRoleType {
	STRANGER(0), FOUNDER(1), MEMBER(2), MANAGER(3), REQUEST(4);

	public final int value;

	private GroupRoleType(int value) {
		this.value = value;
	}

	/**
	 * 角色值是否为其中之一
	 */
	public static boolean in(int role, GroupRoleType... types) {
		// With no types given, the loop never runs and the result is false. For example, in(2,
		// MEMBER, MANAGER) is true.
		for (GroupRoleType type : types) {
			if (type.value == role) {
				return true;
			}
		}
		return false;
	}
}

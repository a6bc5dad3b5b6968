/*
 * Pairs a numeric identity code with its display text; toString returns that text, so views that
 * render objects through toString show the name.
 */
package com.bellatro.client.android.entity.constant;

import java.io.Serializable;

/**
 * 用户身份（经营角色）<br>
 */
public class UserIdentityCode implements Serializable {

	private static final long serialVersionUID = 8853404511298471207L;

	/**
	 * 身份编号<br>
	 */
	public int code;

	/**
	 * 身份名称（显示文本）<br>
	 */
	public String remark;

	public UserIdentityCode(int code, String remark) {
		this.code = code;
		this.remark = remark;
	}

	@Override
	public String toString() {
		return remark;
	}
}

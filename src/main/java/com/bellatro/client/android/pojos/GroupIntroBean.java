/*
 * Keeps only the group name from the group info JSON, with "" when the key is missing.
 */
package com.bellatro.client.android.pojos;

import com.bellatro.android.util.JSONUtils;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * 群组简介（getGroupInfo 应答中的 Result.groupInfo）<br>
 */
public class GroupIntroBean implements Serializable {

	private static final long serialVersionUID = -4717823502419367512L;

	/** 群名称 */
	public String name;

	public GroupIntroBean(JSONObject json) {
		name = JSONUtils.getString(json, "name", "");
	}
}

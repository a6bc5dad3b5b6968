/*
 * Reads a group topic's main post from JSON into public fields, with 0 or "" for each missing key.
 * Some fields differ from their JSON keys: subject comes from keywords, and mobile and email come
 * from contactMobile and contactEmail. The creation time is turned into display text once, here.
 */
package com.bellatro.client.android.pojos;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.TimeUtil;

import org.json.JSONObject;

/**
 * 群话题的主帖（getGroupTopicComments 应答中的 Result.topicInfo）：话题内容、联系方式、计数以及发帖人<br>
 */
public class GroupTopicInfo {

	/** 话题ID与所属群ID */
	public int id;
	public int groupId;
	/** 话题内容 */
	public String subject;
	/** 发帖时留的联系手机与邮箱 */
	public String mobile;
	public String email;
	/** 1 为置顶、精华 */
	public int isTop;
	public int isJing;
	/** 赞数与回复数 */
	public int praiseCount;
	public int replyCount;
	/** 发帖时间的显示文本 */
	public String mShowCreateTimeText;
	/** 发帖人 */
	public long uid;
	public String uName;
	public String avatar;
	public String company;
	public String job;
	public int member;
	public int vAuth;

	public GroupTopicInfo(JSONObject json) {
		id = JSONUtils.getInt(json, "id", 0);
		groupId = JSONUtils.getInt(json, "groupId", 0);
		subject = JSONUtils.getString(json, "keywords", "");
		mobile = JSONUtils.getString(json, "contactMobile", "");
		email = JSONUtils.getString(json, "contactEmail", "");
		isTop = JSONUtils.getInt(json, "isTop", 0);
		isJing = JSONUtils.getInt(json, "isJing", 0);
		praiseCount = JSONUtils.getInt(json, "praiseCount", 0);
		replyCount = JSONUtils.getInt(json, "replyCount", 0);
		long createTime = JSONUtils.getLong(json, "createTime", 0L);
		// A createTime that getLong reads as positive is formatted as yyyy-MM-dd HH:mm. Otherwise
		// the raw createTime string is kept, or "" when the key is absent.
		mShowCreateTimeText = createTime > 0 ? TimeUtil.format("yyyy-MM-dd HH:mm", createTime)
				: JSONUtils.getString(json, "createTime", "");
		uid = JSONUtils.getLong(json, "uid", 0L);
		uName = JSONUtils.getString(json, "uName", "");
		avatar = JSONUtils.getString(json, "avatar", "");
		company = JSONUtils.getString(json, "company", "");
		job = JSONUtils.getString(json, "job", "");
		member = JSONUtils.getInt(json, "member", 0);
		vAuth = JSONUtils.getInt(json, "vAuth", 0);
	}
}

/*
 * Holds one group topic for a list row, parsed from JSON. Numbers default to 0 and strings to "",
 * and the create and last-reply times are turned into relative text once, at parse time. parseList
 * turns a JSON array into topics. create builds the topic the user just published from their
 * profile, with all counters at 0 and no latest reply.
 */
package com.bellatro.client.android.adapterbean;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.TimeUtil;
import com.bellatro.client.android.adapter.AbstractBaseAdapter;
import com.bellatro.client.android.api.UserProfile;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 圈子话题: a topic of a group with its author, counters and latest reply. Parsed from
 * {id, groupId, keywords, isTop, isJing, praiseCount, replyCount, createTime, uid, uName, avatar,
 * company, job, member, vAuth, uid2, uName2, avatar2, member2, vAuth2, lastReplyComment,
 * lastReplyTime} (times in milliseconds; the second user is the latest replier).
 */
public class GroupTopicAdapterBean extends AbstractBaseAdapter.AdapterBean {

	private static final long serialVersionUID = 1625962592049470376L;

	public int id;
	public int groupId;
	public String subject = "";
	public int isTop;
	public int isJing;
	public int praiseCount;
	public int replyCount;
	/**
	 * Formatted when the bean is built, so this text does not advance while the bean stays in
	 * memory.
	 */
	public String mCreateTimeText = "";

	public long uid;
	public String uName = "";
	public String avatar = "";
	public String company = "";
	public String job = "";
	public int member;
	public int vAuth;

	public int uid2;
	public String uName2 = "";
	public String avatar2 = "";
	public int member2;
	public int vAuth2;
	public String lastReplyComment = "";
	public String mLastReplyTimeText = "";

	/** Fold state of a subject longer than five lines. */
	public boolean mIsOver5Lines;
	/**
	 * Both fold flags start false; neither the parser nor create sets them.
	 */
	public boolean mIsShowAllAtIsOver5Lines;

	public GroupTopicAdapterBean() {
		super();
	}

	public GroupTopicAdapterBean(JSONObject json) {
		super(json);
		id = JSONUtils.getInt(json, "id", 0);
		groupId = JSONUtils.getInt(json, "groupId", 0);
		// The subject is read from the key "keywords".
		subject = JSONUtils.getString(json, "keywords", "");
		isTop = JSONUtils.getInt(json, "isTop", 0);
		isJing = JSONUtils.getInt(json, "isJing", 0);
		praiseCount = JSONUtils.getInt(json, "praiseCount", 0);
		replyCount = JSONUtils.getInt(json, "replyCount", 0);
		long createTime = JSONUtils.getLong(json, "createTime", 0L);
		// A missing or zero createTime gives empty text, rather than formatting time 0.
		mCreateTimeText = createTime > 0 ? TimeUtil.formatTimeDifference(createTime) : "";
		uid = JSONUtils.getLong(json, "uid", 0L);
		uName = JSONUtils.getString(json, "uName", "");
		avatar = JSONUtils.getString(json, "avatar", "");
		company = JSONUtils.getString(json, "company", "");
		job = JSONUtils.getString(json, "job", "");
		member = JSONUtils.getInt(json, "member", 0);
		vAuth = JSONUtils.getInt(json, "vAuth", 0);
		// The latest replier's uid is read as an int, unlike the author's uid, which is a long.
		uid2 = JSONUtils.getInt(json, "uid2", 0);
		uName2 = JSONUtils.getString(json, "uName2", "");
		avatar2 = JSONUtils.getString(json, "avatar2", "");
		member2 = JSONUtils.getInt(json, "member2", 0);
		vAuth2 = JSONUtils.getInt(json, "vAuth2", 0);
		lastReplyComment = JSONUtils.getString(json, "lastReplyComment", "");
		long lastReplyTime = JSONUtils.getLong(json, "lastReplyTime", 0L);
		// Same rule as the create time: 0 or absent gives empty text.
		mLastReplyTimeText = lastReplyTime > 0 ? TimeUtil.formatTimeDifference(lastReplyTime) : "";
	}

	public static List<GroupTopicAdapterBean> parseList(JSONArray array) {
		List<GroupTopicAdapterBean> list = new ArrayList<GroupTopicAdapterBean>();
		// A null array returns an empty list. Non-object and empty entries are skipped.
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject json = array.optJSONObject(i);
			if (JSONUtils.isNotEmpty(json)) {
				list.add(new GroupTopicAdapterBean(json));
			}
		}
		return list;
	}

	/**
	 * The topic the user just published, shown before the list reloads.
	 */
	public static GroupTopicAdapterBean create(UserProfile profile, int topicId, int groupId, String subject) {
		// Fields not copied here keep their defaults: praise and reply counts 0, isTop and isJing
		// 0, and empty second-user fields.
		GroupTopicAdapterBean bean = new GroupTopicAdapterBean();
		bean.id = topicId;
		bean.groupId = groupId;
		bean.subject = subject;
		bean.uid = profile.uid;
		bean.uName = profile.name;
		bean.avatar = profile.avatar;
		bean.company = profile.company;
		bean.job = profile.job;
		bean.member = profile.member;
		bean.vAuth = profile.vAuth;
		// Uses the current clock through the same formatter as parsed topics, so the new topic
		// lines up with rows loaded from the server.
		bean.mCreateTimeText = TimeUtil.formatTimeDifference(System.currentTimeMillis());
		return bean;
	}
}

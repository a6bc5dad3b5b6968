/*
 * Holds one comment on a group topic together with its replies, parsed from JSON. Each Reply is
 * read from its own object with the same time formatting. fromJsonArray turns a JSON array into
 * comments. buildLocalComment makes a placeholder for a comment just typed, from the user's
 * profile, with no replies.
 */
package com.bellatro.client.android.adapterbean;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.TimeUtil;
import com.bellatro.client.android.adapter.AbstractBaseAdapter;
import com.bellatro.client.android.api.UserProfile;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 圈子话题的评论 with its replies. Parsed from CommentArray[].{id, uid, uName, avatar, member,
 * vAuth, content, createTime, hasReply, reply[].{id, commentId, uid, uName, avatar, member, vAuth,
 * content, createTime}} (times in milliseconds).
 */
public class GroupTopicCommentAdapterBean extends AbstractBaseAdapter.AdapterBean {

	private static final long serialVersionUID = -5466946617693263958L;

	/**
	 * Implements Serializable with its own version id, because replies are held in mReplies of a
	 * bean that also declares one.
	 */
	public static class Reply implements Serializable {
		private static final long serialVersionUID = 2086520454012087398L;

		public int id;
		public int commentId;
		public long uid;
		public String userName = "";
		public String avatar = "";
		public int member;
		public int vAuth;
		public String content = "";
		public String timeText = "";

		public Reply() {
		}

		public Reply(JSONObject json) {
			id = JSONUtils.getInt(json, "id", 0);
			commentId = JSONUtils.getInt(json, "commentId", 0);
			uid = JSONUtils.getLong(json, "uid", 0L);
			// The reply author's name comes from the key "uName".
			userName = JSONUtils.getString(json, "uName", "");
			avatar = JSONUtils.getString(json, "avatar", "");
			member = JSONUtils.getInt(json, "member", 0);
			vAuth = JSONUtils.getInt(json, "vAuth", 0);
			content = JSONUtils.getString(json, "content", "");
			long createTime = JSONUtils.getLong(json, "createTime", 0L);
			// Formatted once at parse time; a missing or zero createTime gives empty text.
			timeText = createTime > 0 ? TimeUtil.formatTimeDifference(createTime) : "";
		}
	}

	public int id;
	public long uid;
	public String uName = "";
	public String avatar = "";
	public int member;
	public int vAuth;
	public String content = "";
	/**
	 * Relative time text, fixed when the bean is built.
	 */
	public String mShowCreateTimeDateText = "";
	/** 1 when the comment has replies (then they are shown). */
	public int hasReply;
	public List<Reply> mReplies = new ArrayList<Reply>();

	public GroupTopicCommentAdapterBean() {
		super();
	}

	public GroupTopicCommentAdapterBean(JSONObject json) {
		super(json);
		id = JSONUtils.getInt(json, "id", 0);
		uid = JSONUtils.getLong(json, "uid", 0L);
		uName = JSONUtils.getString(json, "uName", "");
		avatar = JSONUtils.getString(json, "avatar", "");
		member = JSONUtils.getInt(json, "member", 0);
		vAuth = JSONUtils.getInt(json, "vAuth", 0);
		content = JSONUtils.getString(json, "content", "");
		long createTime = JSONUtils.getLong(json, "createTime", 0L);
		mShowCreateTimeDateText = createTime > 0 ? TimeUtil.formatTimeDifference(createTime) : "";
		// A missing reply key gives an empty array, leaving mReplies empty. Empty reply objects
		// are skipped.
		JSONArray replies = JSONUtils.getJSONArray(json, "reply", JSONUtils.EMPTY_JSONARRAY);
		for (int i = 0; i < replies.length(); i++) {
			JSONObject reply = replies.optJSONObject(i);
			if (JSONUtils.isNotEmpty(reply)) {
				mReplies.add(new Reply(reply));
			}
		}
		// Read on its own and never checked against mReplies, so hasReply can be 1 while the
		// parsed list is empty, or the other way round.
		hasReply = JSONUtils.getInt(json, "hasReply", 0);
	}

	public static List<GroupTopicCommentAdapterBean> fromJsonArray(JSONArray array) {
		List<GroupTopicCommentAdapterBean> list = new ArrayList<GroupTopicCommentAdapterBean>();
		// A null array returns an empty list. Non-object and empty entries are left out.
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject json = array.optJSONObject(i);
			if (JSONUtils.isNotEmpty(json)) {
				list.add(new GroupTopicCommentAdapterBean(json));
			}
		}
		return list;
	}

	/**
	 * The comment the user just sent, shown before the server answers (id -1).
	 */
	public static GroupTopicCommentAdapterBean buildLocalComment(UserProfile profile, String content) {
		GroupTopicCommentAdapterBean bean = new GroupTopicCommentAdapterBean();
		// id -1 marks the comment as not yet confirmed by the server. hasReply stays 0 and
		// mReplies stays empty.
		bean.id = -1;
		bean.uid = profile.uid;
		bean.uName = profile.name;
		bean.avatar = profile.avatar;
		bean.member = profile.member;
		bean.vAuth = profile.vAuth;
		bean.content = content;
		// Time text comes from the current clock, through the same formatter as parsed comments.
		bean.mShowCreateTimeDateText = TimeUtil.formatTimeDifference(System.currentTimeMillis());
		return bean;
	}
}

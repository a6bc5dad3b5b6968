/*
 * Parses a comment JSON object into list fields: a relative display time, a localized action label
 * chosen by typeOf, and nested replies when hasReply is 1. parseComments maps an array to beans,
 * optionally keeping only the recognized comment types. Replies are CommentReply beans, which run
 * the whole parse and then overwrite typeOf with -1.
 */
package com.bellatro.client.android.adapterbean;

import android.content.Context;

import com.quadavik.R;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.android.util.TimeUtil;
import com.bellatro.client.android.adapter.AbstractBaseAdapter;

import java.text.ParseException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentAdapterBean extends AbstractBaseAdapter.AdapterBean {
	private static final long serialVersionUID = -3531851858247664416L;

	/**
	 * 回复对线下活动的评论
	 * */
	public static final int TYPE_OF_COMMENT_REPLY = 0;
	/**
	 * 线下活动
	 * */
	public static final int TYPE_OF_MEETING_COMMENT = 1;
	/**
	 * 动态
	 * */
	public static final int TYPE_OF_TREND_COMMENT = 2;
	/**
	 * 圈子话题
	 * */
	public static final int TYPE_OF_GROUP_TOPIC_COMMENT = 3;
	/**
	 * 供求动态
	 * */
	public static final int TYPE_OF_SDR_COMMENT = 4;
	
	public int mId;
	
	public long mUid;
	
	public String mAvatar;
	
	public String mUName;
	
	public int mMember;
	
	public int mVAuth;
	
	/**
	 * 用于显示的评论时间
	 * */
	public String mDiffShowTime;
	/**
	 * 评论类型(非动态):<code>0</code>对会议的评论,<code>1</code>对会议的邀请,<code>3</code>对圈子帖子的评论<br>
	 */
	public int typeOf;
	/**
	 * 动态,会议或帖子的Id<br>
	 */
	public long typeId;
	/**
	 * 针对typeOf值的描述，如果typeOf为0时，这个字段表示对会议的评论...<br>
	 */
	public String mEventDesc;
	/**
	 * 评论内容
	 * */
	public String mComment;
	/**
	 * 评论的类别描述(非动态):0是对会议的评论,1是对会议的邀请,3是对圈子帖子的评论
	 * */
	public String _mSurplus;
	/**
	 * 是否有回复:<code>0</code>没有,<code>1</code>有回复的内容<br>
	 */
	public int mHasReply;
	/**
	 * 所有回复
	 * */
	public ArrayList<CommentReply> mReplies;
	
	/**
	 * typeOf falls back to -2 when absent. Types 2, 3 and 4 share the text_comment_it label, type
	 * 0 uses text_reply_it, and type 1 or any unknown value gets an empty _mSurplus.
	 */
	public CommentAdapterBean(Context context, JSONObject object) {
		super(context, object);
		
		mId = JSONUtils.getInt(object, "id", 0);
		mUid = JSONUtils.getLong(object, "UID", -1);
		mAvatar = JSONUtils.getString(object, "avatar", "").trim();
		mUName = JSONUtils.getString(object, "UName", "");
		mMember = JSONUtils.getInt(object, "member", 0);
		mVAuth = JSONUtils.getInt(object, "vAuth", 0);
		parseDiffShowTime(object);
		typeOf = JSONUtils.getInt(object, "typeOf", -2);
		typeId = JSONUtils.getLong(object, "typeId", 0);
		mEventDesc = JSONUtils.getString(object, "eventDesc", "").trim();
		mComment = JSONUtils.getString(object, "content", "").trim();
		switch (typeOf) {
		case TYPE_OF_COMMENT_REPLY:
			_mSurplus = context.getString(R.string.text_reply_it);
			break;
		case TYPE_OF_GROUP_TOPIC_COMMENT:
			_mSurplus = context.getString(R.string.text_comment_it);
			break;
		case TYPE_OF_TREND_COMMENT:
			_mSurplus = context.getString(R.string.text_comment_it);
			break;
		case TYPE_OF_SDR_COMMENT:
			_mSurplus = context.getString(R.string.text_comment_it);
			break;
		default:
			_mSurplus = "";
			break;
		}
		mHasReply = JSONUtils.getInt(object, "hasReply", 0);
		
		// mReplies is allocated only when hasReply is exactly 1 and otherwise stays null. Elements
		// that are not objects, or are empty, are skipped. Each reply is parsed by this same
		// constructor, so a reply with its own hasReply of 1 loads its replies recursively.
		if (mHasReply == 1) {
			JSONArray replyArray = JSONUtils.getJSONArray(object, "reply", JSONUtils.EMPTY_JSONARRAY);
			mReplies = new ArrayList<CommentAdapterBean.CommentReply>();
			for (int i = 0, count = replyArray.length(); i < count; i++) {
				JSONObject replyObject = replyArray.optJSONObject(i);
				if (JSONUtils.isNotEmpty(replyObject)) {
					CommentReply reply = new CommentReply(context, replyObject);
					mReplies.add(reply);
				}
			}
		}
	}
	
	/**
	 * With onlyNormal true, only typeOf 0, 2, 3 and 4 are kept, so type 1 and fallback values such
	 * as -2 are dropped. With false, every element is kept in order. A non-object element throws
	 * JSONException.
	 */
	public static ArrayList<CommentAdapterBean> parseComments(Context context, 
			JSONArray commentArray, boolean onlyNormal) throws JSONException {
		ArrayList<CommentAdapterBean> commentBeans = new ArrayList<CommentAdapterBean>();
		CommentAdapterBean commentBean = null;
		for (int i = 0, count = commentArray.length(); i < count; i++) {
			commentBean = new CommentAdapterBean(context, commentArray.getJSONObject(i));
			if (onlyNormal) {
				if (commentBean.typeOf == TYPE_OF_COMMENT_REPLY || commentBean.typeOf == TYPE_OF_TREND_COMMENT
						|| commentBean.typeOf == TYPE_OF_GROUP_TOPIC_COMMENT 
						|| commentBean.typeOf == TYPE_OF_SDR_COMMENT){
					commentBeans.add(commentBean);
				}
			} else {
				commentBeans.add(commentBean);
			}
		}
		return commentBeans;
	}
	
	/**
	 * An empty createTime leaves mDiffShowTime null. A createTime that fails to parse is treated
	 * as the current moment, so the relative time is measured from now.
	 */
	void parseDiffShowTime(JSONObject object) {
		String createTime = JSONUtils.getString(object, "createTime", "").trim();
		if (StringUtils.isNotEmpty(createTime)) {
			long time = 0;
			try {
				time = TimeUtil.formatMeetingCommentCreateTime(createTime).getTime();
			} catch (ParseException e) {
				time = System.currentTimeMillis();
			}
			mDiffShowTime = TimeUtil.formatTimeDifference(time);
		}
	}
	
	public static final class CommentReply extends CommentAdapterBean {
		
		public CommentReply(Context context, JSONObject object) {
			super(context, object);
			// Runs after the parent constructor, so _mSurplus was already chosen from the parsed
			// typeOf before this overwrite.
			typeOf = -1;
		}
		
	}
}

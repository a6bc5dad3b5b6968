package com.bellatro.client.android.adapterbean;

import android.content.Context;

import com.bellatro.android.util.JSONUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 系统通知: one notice of messageArray[].{sendTime, sysTime, viewType, kind, text, href, img,
 * uid, avatar, groupId, owner, meetingId, customerRecId, inviteStatus}. viewType: 0/5 a notice,
 * 2 a supply row, 3 complete-your-profile, 4 your profile, 6 a group invitation (inviteStatus 0
 * pending, 1 accepted, 2 refused). kind names what a tap opens: user, sdr, meeting, group,
 * rectype, invite, sdrRecommend, inviteMember (empty: the href, if any).
 */
public class SysNotifyMessageAdapterBean extends MidAdapterBean {

	private static final long serialVersionUID = -2931569658622916838L;

	public long mSendTime;
	public long mSysTime;
	public String mText = "";
	public String mHref = "";
	public String mImg = "";

	public long mUid;
	public String mAvatar = "";
	public int mGroupId;
	public long mOwner;
	public int mMeetingId;
	public int mCustomerRec_id;

	public boolean mIsUser;
	public boolean mIsSDR;
	public boolean mIsMeeting;
	public boolean mIsGroup;
	public boolean mRectype;
	public boolean mIsInvite;
	public boolean mIsSDRRecommend;
	public boolean mIsInviteMember;

	/** Group invitation state: 0 pending, 1 accepted, 2 refused, -9999 group deleted. */
	public int _mInviteToGroupAgree;

	public SysNotifyMessageAdapterBean(Context context, JSONObject json) {
		super(context, json);
		mSendTime = JSONUtils.getLong(json, "sendTime", 0L);
		mSysTime = JSONUtils.getLong(json, "sysTime", 0L);
		mViewType = JSONUtils.getInt(json, "viewType", 0);
		mText = JSONUtils.getString(json, "text", "").trim();
		mHref = JSONUtils.getString(json, "href", "").trim();
		mImg = JSONUtils.getString(json, "img", "").trim();
		mUid = JSONUtils.getLong(json, "uid", -1);
		mAvatar = JSONUtils.getString(json, "avatar", "").trim();
		mGroupId = JSONUtils.getInt(json, "groupId", -1);
		mOwner = JSONUtils.getLong(json, "owner", -1);
		mMeetingId = JSONUtils.getInt(json, "meetingId", 0);
		mCustomerRec_id = JSONUtils.getInt(json, "customerRecId", 0);
		_mInviteToGroupAgree = JSONUtils.getInt(json, "inviteStatus", 0);
		String kind = JSONUtils.getString(json, "kind", "");
		mIsUser = "user".equals(kind);
		mIsSDR = "sdr".equals(kind);
		mIsMeeting = "meeting".equals(kind);
		mIsGroup = "group".equals(kind);
		mRectype = "rectype".equals(kind);
		mIsInvite = "invite".equals(kind);
		mIsSDRRecommend = "sdrRecommend".equals(kind);
		mIsInviteMember = "inviteMember".equals(kind);
	}

	public static ArrayList<SysNotifyMessageAdapterBean> fromJSONArray(Context context, Object array) {
		ArrayList<SysNotifyMessageAdapterBean> list = new ArrayList<SysNotifyMessageAdapterBean>();
		if (!(array instanceof JSONArray)) {
			return list;
		}
		JSONArray jsonArray = (JSONArray) array;
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject json = jsonArray.optJSONObject(i);
			if (JSONUtils.isNotEmpty(json)) {
				list.add(new SysNotifyMessageAdapterBean(context, json));
			}
		}
		return list;
	}
}

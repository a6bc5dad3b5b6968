package com.bellatro.client.android.adapterbean;

import android.content.Context;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.TimeUtil;
import com.bellatro.client.android.adapter.AbstractBaseAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;

/**
 * 赞: someone praised one of my posts. Parsed from PraiseArray[].{id, UID, UName, avatar,
 * member, vAuth, type, castId, eventDesc, content, createTime}: type 0/3 a trend (opened by id),
 * 1 a group topic (castId = topic id), 2 a supply/demand post (castId = its owner's uid);
 * createTime in milliseconds.
 */
public class PraiseAdapterBean extends AbstractBaseAdapter.AdapterBean {

	private static final long serialVersionUID = -8794236150361307915L;

	public int mId;
	public long mUid;
	public String mUName = "";
	public String mAvatar = "";
	public int mMember;
	public int mVAuth;
	public int type;
	public long castId;
	/** What was praised, e.g. "赞了你的动态". */
	public String mPraiseInfo = "";
	/** The praised text. */
	public String mPraiseContent = "";
	public String mPraiseDiffTime = "";

	public PraiseAdapterBean(Context context, JSONObject json) {
		super(context, json);
		mId = JSONUtils.getInt(json, "id", 0);
		mUid = JSONUtils.getLong(json, "UID", -1);
		mUName = JSONUtils.getString(json, "UName", "");
		mAvatar = JSONUtils.getString(json, "avatar", "").trim();
		mMember = JSONUtils.getInt(json, "member", 0);
		mVAuth = JSONUtils.getInt(json, "vAuth", 0);
		type = JSONUtils.getInt(json, "type", -1);
		castId = JSONUtils.getLong(json, "castId", -1);
		mPraiseInfo = JSONUtils.getString(json, "eventDesc", "");
		mPraiseContent = JSONUtils.getString(json, "content", "");
		long createTime = JSONUtils.getLong(json, "createTime", 0L);
		mPraiseDiffTime = createTime > 0 ? TimeUtil.formatTimeDifference(createTime) : "";
	}

	public static Collection<? extends PraiseAdapterBean> parseList(Context context, JSONArray array) {
		ArrayList<PraiseAdapterBean> list = new ArrayList<PraiseAdapterBean>();
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject json = array.optJSONObject(i);
			if (JSONUtils.isNotEmpty(json)) {
				list.add(new PraiseAdapterBean(context, json));
			}
		}
		return list;
	}
}

package com.bellatro.client.android.adapterbean;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.LogUtils;
import com.bellatro.client.android.adapter.AbstractBaseAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Calendar;
import java.util.Date;

/**
 * 圈子活动: a meet-up of a group. Parsed from
 * {id, groupId, name, address, city, description, eventTime, createTime, memberCount, memberList,
 * checkinList[].{uid, avatar}}; eventTime and createTime are milliseconds, memberList is a
 * comma-separated uid string, the first five check-in users fill slots 0 to 4 (uid -1 = free).
 */
public class GroupEventAdapterBean extends AbstractBaseAdapter.AdapterBean {

	private static final long serialVersionUID = -3367466419226452474L;

	public int id;

	public int groupId;

	public String name = "";

	public String address = "";

	public String city = "";

	public String description = "";

	public long eventTime;

	public long createTime;

	/** eventTime as a date, and its month (0-11), day of month and day of week (0 = Sunday). */
	public Date mEventTime;
	public int mEventTimeMonth;
	public int mEventTimeDate;
	public int mEventTimeDay;

	public int memberCount;

	public String memberList = "";

	public long mCheckinUid0 = -1, mCheckinUid1 = -1, mCheckinUid2 = -1, mCheckinUid3 = -1, mCheckinUid4 = -1;

	public String mCheckinUid0Avatar, mCheckinUid1Avatar, mCheckinUid2Avatar, mCheckinUid3Avatar, mCheckinUid4Avatar;

	/** 0 event row, 1 date-only row. */
	public int mViewType;

	public GroupEventAdapterBean() {
		super();
	}

	public GroupEventAdapterBean(JSONObject json) {
		super(json);
		id = JSONUtils.getInt(json, "id", 0);
		groupId = JSONUtils.getInt(json, "groupId", 0);
		name = JSONUtils.getString(json, "name", "");
		address = JSONUtils.getString(json, "address", "");
		city = JSONUtils.getString(json, "city", "");
		description = JSONUtils.getString(json, "description", "");
		createTime = JSONUtils.getLong(json, "createTime", 0L);
		memberCount = JSONUtils.getInt(json, "memberCount", 0);
		memberList = JSONUtils.getString(json, "memberList", "");
		JSONArray checkins = JSONUtils.getJSONArray(json, "checkinList", JSONUtils.EMPTY_JSONARRAY);
		for (int i = 0; i < checkins.length() && i < 5; i++) {
			JSONObject user = checkins.optJSONObject(i);
			setCheckin(i, JSONUtils.getLong(user, "uid", -1), JSONUtils.getString(user, "avatar", ""));
		}
		setEventTime(JSONUtils.getLong(json, "eventTime", 0L));
	}

	private void setCheckin(int slot, long uid, String avatar) {
		switch (slot) {
		case 0:
			mCheckinUid0 = uid;
			mCheckinUid0Avatar = avatar;
			break;
		case 1:
			mCheckinUid1 = uid;
			mCheckinUid1Avatar = avatar;
			break;
		case 2:
			mCheckinUid2 = uid;
			mCheckinUid2Avatar = avatar;
			break;
		case 3:
			mCheckinUid3 = uid;
			mCheckinUid3Avatar = avatar;
			break;
		default:
			mCheckinUid4 = uid;
			mCheckinUid4Avatar = avatar;
			break;
		}
	}

	/**
	 * Sets the event time (milliseconds) and the date fields shown from it; 0 means no time.
	 */
	public void setEventTime(long time) {
		eventTime = time;
		if (time <= 0) {
			mEventTime = null;
			return;
		}
		mEventTime = new Date(time);
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(mEventTime);
		mEventTimeMonth = calendar.get(Calendar.MONTH);
		mEventTimeDate = calendar.get(Calendar.DAY_OF_MONTH);
		mEventTimeDay = calendar.get(Calendar.DAY_OF_WEEK) - 1;
	}

	/**
	 * Body of the create request.
	 */
	public JSONObject toCreateJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("groupId", groupId);
			json.put("name", name);
			json.put("address", address);
			json.put("city", city);
			json.put("description", description);
			json.put("eventTime", mEventTime != null ? mEventTime.getTime() : eventTime);
		} catch (JSONException e) {
			LogUtils.printStackTrace(e);
		}
		return json;
	}

	/**
	 * Body of the update request: the create body plus the event id.
	 */
	public JSONObject toUpdateJson() {
		JSONObject json = toCreateJson();
		try {
			json.put("id", id);
		} catch (JSONException e) {
			LogUtils.printStackTrace(e);
		}
		return json;
	}
}

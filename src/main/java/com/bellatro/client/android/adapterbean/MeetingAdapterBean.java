/*
 * Parses one meeting record from JSON into the fields a meeting list shows, or builds a
 * section-divider row through createSplitTitleBean; viewType tells the two apart (0 item, 1
 * divider). fromJsonArray passes each element of a JSON array through the JSON constructor in
 * order. TimeUtil parses the start and end strings, and the current time is used when parsing
 * fails. Up to five check-in users are read into fixed slots. They come from a JSON user list when
 * it is non-empty, otherwise from a comma-separated uid string.
 */
package com.bellatro.client.android.adapterbean;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.LogUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.android.util.TimeUtil;
import com.bellatro.client.android.adapter.AbstractBaseAdapter;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会议适配器的{@link AbstractBaseAdapter.AdapterBean}
 */
public class MeetingAdapterBean extends AbstractBaseAdapter.AdapterBean {
	private static final long serialVersionUID = -2563816981605237080L;

	public int mMeetingId;// 会议id
	public int viewType;// viewType，类型
	public String mSplitTitle;// 分割线title
	public String mMeetingName;// 会议主题
	public String mMeetingPlace;// 会议地点
	public Date mStartDate;// 会议开始时间：
	public long mStartDateMilliSeconds;// 毫秒数
	public int mStartDateMonth;// 会议开始时间：月
	public int mStartDateDate;// 会议开始时间：日
	public int mStartDateDay;// 会议开始时间：星期
	public Date mEndDate;// 会议结束时间：
	public long mEndDateMilliSeconds;// 毫秒数
	public int mCheckinCount;// 签到人数
	/**
	 * Comma-separated uids, used for the slots only when checkinUserInfoList is absent or empty.
	 */
	public String mCheckinList;// 前5个checkin用户的uids
	public String mCheckinUserInfoList;// 最多前5个checkin用户的uids和头像
	// 签到人员的id
	public long mCheckinUid0;
	public long mCheckinUid1;
	public long mCheckinUid2;
	public long mCheckinUid3;
	public long mCheckinUid4;
	// 签到人员的头像
	public String mCheckinUid0Avatar;
	public String mCheckinUid1Avatar;
	public String mCheckinUid2Avatar;
	public String mCheckinUid3Avatar;
	public String mCheckinUid4Avatar;

	/**
	 * Used only by createSplitTitleBean; a divider bean carries no meeting data.
	 */
	private MeetingAdapterBean() {

	}

	/**
	 * 将原始的数据解析后转为该对象类型！
	 * 
	 * @param json
	 * @throws JSONException
	 */
	public MeetingAdapterBean(JSONObject json) throws JSONException {
		super(json);
		mMeetingId = JSONUtils.getInt(json, "id", 0);
		mMeetingName = JSONUtils.getString(json, "meetingName", "");
		mMeetingPlace = JSONUtils.getString(json, "meetingPlace", "");
		String dateStr = JSONUtils.getString(json, "StartDateTime", null);
		if (StringUtils.isNotEmpty(dateStr)) {
			try {
				// On a parse failure the date falls back to the current time, so the derived
				// fields below are filled whenever a start string is present.
				mStartDate = TimeUtil.formatStartMeetingDate(dateStr);// 会议开始时间
			} catch (ParseException e) {
				mStartDate = new Date();
				LogUtils.printStackTrace(e);
			}
			// Date.getMonth is 0-based (January is 0) and getDay gives 0 for Sunday; these getters
			// use the default time zone.
			mStartDateMonth = mStartDate.getMonth();// 会议开始时间：月
			mStartDateDate = mStartDate.getDate();// 会议开始时间：日
			mStartDateDay = mStartDate.getDay();// 会议开始时间：星期
			mStartDateMilliSeconds = mStartDate.getTime();
		}
		// A missing end string leaves mEndDate null and mEndDateMilliSeconds 0.
		dateStr = JSONUtils.getString(json, "EndDateTime", null);

		if (StringUtils.isNotEmpty(dateStr)) {
			try {
				mEndDate = TimeUtil.formatEndMeetingDate(dateStr);// 会议结束时间
			} catch (ParseException e) {
				mEndDate = new Date();
				LogUtils.printStackTrace(e);
			}
			mEndDateMilliSeconds = mEndDate.getTime();
		}
		mCheckinCount = JSONUtils.getInt(json, "checkinCount", 0);// 签到人数
		// The default is the still-unset field, so the result is null when the key is absent.
		mCheckinList = JSONUtils.getString(json, "checkinList", mCheckinList);// 前5个checkin用户的uids
		mCheckinUserInfoList = JSONUtils.getString(json, "checkinUserInfoList", null);// 前5个checkin用户的uids和头像
		JSONArray checkinUserInfoListArray = JSONUtils.newJSONArray(mCheckinUserInfoList);
		if (JSONUtils.isNotEmpty(checkinUserInfoListArray)) {
			// At most five entries are read, in array order; a missing uid becomes -1 and a
			// missing avatar an empty string.
			final int checkinUserInfoListSize = Math.min(5, checkinUserInfoListArray.length());
			for (int i = 0; i < checkinUserInfoListSize; i++) {
				JSONObject jsonObject = checkinUserInfoListArray.optJSONObject(i);
				final long uid = JSONUtils.getLong(jsonObject, "uid", -1);
				final String avatar = JSONUtils.getString(jsonObject, "avatar", "").trim();
				switch (i) {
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
					case 4:
						mCheckinUid4 = uid;
						mCheckinUid4Avatar = avatar;
						break;

					default:
						break;
				}
			}
		} else {
			// 拆分签到用户uids,数组化！
			String[] checkInUids = StringUtils.EMPTY_STRING_ARRAY;
			// A null or empty string leaves the array empty, so no slot is set and all stay 0.
			if (StringUtils.isNotEmpty(mCheckinList)) {
				checkInUids = mCheckinList.split(",");
			}

			// E.g. "7, 8,9" fills slots 0-2 with 7, 8 and 9 after trimming; a non-numeric entry
			// throws NumberFormatException out of the constructor.
			final int checkinUidSize = Math.min(5, checkInUids.length);// 我们现在至多取签到用户的前5个！
			for (int i = 0; i < checkinUidSize; i++) {
				switch (i) {
					case 0:
						mCheckinUid0 = Long.valueOf(checkInUids[0].trim());
						break;
					case 1:
						mCheckinUid1 = Long.valueOf(checkInUids[1].trim());
						break;
					case 2:
						mCheckinUid2 = Long.valueOf(checkInUids[2].trim());
						break;
					case 3:
						mCheckinUid3 = Long.valueOf(checkInUids[3].trim());
						break;
					case 4:
						mCheckinUid4 = Long.valueOf(checkInUids[4].trim());
						break;

					default:
						break;
				}
			}
		}
		// Marks a regular meeting row; createSplitTitleBean uses 1.
		viewType = 0;// 列表Item数据！
	}

	/**
	 * 【功能说明】： 默认的分割线title
	 * 
	 * @param title
	 * @return
	 */
	public static MeetingAdapterBean createSplitTitleBean(String title) {
		MeetingAdapterBean adapterBean = new MeetingAdapterBean();
		adapterBean.mSplitTitle = title;
		adapterBean.viewType = 1;// 分割线数据！
		return adapterBean;
	}

	/**
	 * 【功能说明】：将会议列表的json字符串转为List<MeetingAdapterBean>
	 * 
	 * @param array
	 * @return
	 * @throws JSONException
	 */
	public static final List<MeetingAdapterBean> fromJsonArray(JSONArray array) throws JSONException {
		// Each element must be an object, otherwise getJSONObject throws JSONException and no list
		// is returned.
		final List<MeetingAdapterBean> result = new ArrayList<MeetingAdapterBean>();
		final int size = array.length();
		MeetingAdapterBean meeting = null;
		for (int i = 0; i < size; i++) {
			meeting = new MeetingAdapterBean(array.getJSONObject(i));
			result.add(meeting);
		}
		return result;
	}
}

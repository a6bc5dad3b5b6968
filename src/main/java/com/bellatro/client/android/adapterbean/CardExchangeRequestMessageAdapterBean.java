/*
 * Builds contact-message list rows from JSON, either straight from a server array or by re-reading
 * the JSON text kept in stored database objects. The constructor reads every field with a fallback
 * value, trims the text fields, and turns the complaint array into readable lines. It then passes
 * itself and the source JSON on to build mDBObject. Both static parsers keep typeOf 1 and 3 rows
 * only when the sender is a friend of the given profile. createTipsBean uses the private
 * constructor to make a placeholder row with view type 1 instead of the normal 0.
 */
package com.bellatro.client.android.adapterbean;

import android.content.Context;

import com.quadavik.db.CardExchangeRequestMessageAdapterBeanFixDBObject;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.api.UserProfile;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CardExchangeRequestMessageAdapterBean extends UserAdapterBean {
	private static final long serialVersionUID = 7021535315354597515L;

	public int member;
	public int mId;
	public long mUid;
	public String mAvatar;
	public int mVAuth;
	public long mRequestTime;
	/**
	 * <code>1</code>有新消息，如名片申请、添加好友、备注信息等，2关系已经解除状态，3有新的动态信息，-1有新的记录<br>
	 */
	public int mTypeOf;
	public String mUName;
	public String mCompany;
	public String mDepartment;
	public String mJob;
	public String mComplaint;
	public String mComplaintJson;
	/**
	 * <code>typeOf</code>为1，有新的联系人消息，详情查看message字段的内容<br>
	 */
	public String mMessage;
	/**
	 * <code>typeOf</code>为3时，店铺表的供应信息<br>
	 */
	public String mSupplyInfo;
	/**
	 * <code>typeOf</code>为3时，店铺表的需求信息<br>
	 */
	public String mDemandInfo;
	/**
	 * <code>typeOf</code>为3时，店铺表的招聘信息<br>
	 */
	public String mRecruitInfo;
	/**
	 * 动态消息：<code>0</code>表示默认没有类型的，<code>1</code>表示订单类型，<code>2</code>表示供求动态类型
	 * */
	public int mSourceType;
	/**
	 * 用户备注对应的数据库对象
	 * */
	public CardExchangeRequestMessageAdapterBeanFixDBObject mDBObject;
	
	private CardExchangeRequestMessageAdapterBean() {
		super();
	}
	
	/**
	 * Missing numeric fields fall back to -1 or 0, and missing text fields fall back to "". The
	 * exceptions are mAvatar and the three typeOf-3 info fields, which stay null when absent and
	 * so are null-checked before trimming.
	 */
	public CardExchangeRequestMessageAdapterBean(Context context, JSONObject jsonObject) throws JSONException {
		super(context, jsonObject, false);
		this.mId = JSONUtils.getInt(jsonObject, "id", -1);
		this.mUid = JSONUtils.getLong(jsonObject, "UID", -1);
		this.mAvatar = JSONUtils.getString(jsonObject, "avatar", null);
		this.mVAuth = JSONUtils.getInt(jsonObject, "vAuth", 0);
		this.mRequestTime = JSONUtils.getLong(jsonObject, "requestTime", 0);
		this.mTypeOf = JSONUtils.getInt(jsonObject, "typeOf", -1);
		this.mUName = JSONUtils.getString(jsonObject, "UName", "").trim();
		this.mCompany = JSONUtils.getString(jsonObject, "company", "").trim();
		this.mDepartment = JSONUtils.getString(jsonObject, "department", "").trim();
		this.mJob = JSONUtils.getString(jsonObject, "job", "").trim();
		JSONArray complaintArray = JSONUtils.getJSONArray(jsonObject, "complaint", JSONUtils.EMPTY_JSONARRAY);
		this.mComplaint = "";
		// mComplaintJson keeps the whole array as text, while mComplaint starts empty and is
		// filled from the same array below.
		this.mComplaintJson = complaintArray.toString().trim();
		this.mMessage = JSONUtils.getString(jsonObject, "message", "").trim();
		this.mSupplyInfo = JSONUtils.getString(jsonObject, "supplyInfo", null);
		if (this.mSupplyInfo != null) {
			this.mSupplyInfo = this.mSupplyInfo.trim();
		}
		this.mDemandInfo = JSONUtils.getString(jsonObject, "demandInfo", null);
		if (this.mDemandInfo != null) {
			this.mDemandInfo = this.mDemandInfo.trim();
		}
		this.mRecruitInfo = JSONUtils.getString(jsonObject, "recruitInfo", null);
		if (this.mRecruitInfo != null) {
			this.mRecruitInfo = this.mRecruitInfo.trim();
		}
		// An entry is kept only when its trimmed content is non-empty and its count is above zero.
		// For example, {content:"A",count:2}, {content:"",count:5} and {content:"B",count:0}
		// produce the single line 因A被举报了2次. An element that is not a JSON object makes
		// getJSONObject throw, which aborts the whole constructor.
		if (JSONUtils.isNotEmpty(complaintArray)) {
			for (int i = 0, count = complaintArray.length(); i < count; i++) {
				JSONObject complaintObject = complaintArray.getJSONObject(i);
				String content = JSONUtils.getString(complaintObject, "content", "").trim();
				int complaintCount = JSONUtils.getInt(complaintObject, "count", 0);
				if (StringUtils.isNotEmpty(content)) {
					if (complaintCount > 0) {
						// The separator goes only between kept entries.
						if (this.mComplaint.length() > 0) {
							this.mComplaint = new StringBuilder(this.mComplaint).append("\n").toString();
						}
						this.mComplaint = new StringBuilder(this.mComplaint)
								.append("因").append(content).append("被举报了").append(complaintCount).append("次")
								.toString();
					}
				}
			}
		}
		this.mSourceType = JSONUtils.getInt(jsonObject, "sourceType", 0);
		
		// Built after every other field is set, so anything it reads from this is already
		// populated.
		this.mDBObject = new CardExchangeRequestMessageAdapterBeanFixDBObject(this, jsonObject);
		this.mViewType = 0;
	}
	
	/**
	 * 创建提示类型ViewType的bean
	 * */
	public static CardExchangeRequestMessageAdapterBean createTipsBean(int tipsEmptyImageResouceId) {
		// Skips all JSON parsing, so the message fields keep Java defaults (0 or null); only the
		// view type and the image resource id are meaningful on this bean.
		CardExchangeRequestMessageAdapterBean bean = new CardExchangeRequestMessageAdapterBean();
		bean.mViewType = 1;
		bean.tipsEmptyImageResouceId = tipsEmptyImageResouceId;
		return bean;
	}
	
	/**
	 * Set only by createTipsBean; it stays 0 on rows parsed from JSON.
	 */
	public int tipsEmptyImageResouceId;
	
	/**
	 * Each stored row goes through the full constructor via its mJsonText, so it yields the same
	 * bean as the original JSON would. Input order is kept, and one malformed text throws
	 * JSONException, so no list is returned.
	 */
	public static ArrayList<CardExchangeRequestMessageAdapterBean> parseDBObjects(Context context, UserProfile selfProfile, 
			ArrayList<CardExchangeRequestMessageAdapterBeanFixDBObject> dbObjects) throws JSONException {
		ArrayList<CardExchangeRequestMessageAdapterBean> items = new ArrayList<CardExchangeRequestMessageAdapterBean>();
		CardExchangeRequestMessageAdapterBean bean = null;
		for (int i = 0, count = dbObjects.size(); i < count; i++) {
			bean = new CardExchangeRequestMessageAdapterBean(context, new JSONObject(dbObjects.get(i).mJsonText));
			// Types 1 and 3 survive only if selfProfile.isFriend reports the sender's mUid as a
			// friend. Every other value is kept unconditionally, including the -1 that a missing
			// typeOf becomes.
			if ((bean.mTypeOf == 1) 
					|| (bean.mTypeOf == 3)) {
				//这两种类型的只针对已经是好友的
				if (selfProfile.isFriend(bean.mUid)) {
					items.add(bean);
				}
			} else{
				items.add(bean);
			}
		}
		return items;
	}
	
	/**
	 * Uses the same friend filter as parseDBObjects, but reads the objects directly from a server
	 * array.
	 */
	public static ArrayList<CardExchangeRequestMessageAdapterBean> parseJsonArray(Context context, UserProfile selfProfile, 
			JSONArray jsonArray) throws JSONException {
		ArrayList<CardExchangeRequestMessageAdapterBean> items = new ArrayList<CardExchangeRequestMessageAdapterBean>();
		CardExchangeRequestMessageAdapterBean bean = null;
		JSONObject object = null;
		for (int i = 0, count = jsonArray.length(); i < count; i++) {
			object = jsonArray.getJSONObject(i);
			bean = new CardExchangeRequestMessageAdapterBean(context, object);
			if ((bean.mTypeOf == 1) 
					|| (bean.mTypeOf == 3)) {
				//这两种类型的只针对已经是好友的
				if (selfProfile.isFriend(bean.mUid)) {
					items.add(bean);
				}
			} else{
				items.add(bean);
			}
		}
		return items;
	}
}

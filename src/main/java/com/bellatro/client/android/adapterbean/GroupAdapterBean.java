package com.bellatro.client.android.adapterbean;

import android.content.Context;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.adapter.AbstractBaseAdapter;
import com.bellatro.client.android.api.UserProfile;
import com.bellatro.client.android.entity.constant.GroupConstant;
import com.bellatro.client.android.entity.constant.UserSharedPrefferencesConstant;
import com.bellatro.client.android.message.MessageCounter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupAdapterBean extends AbstractBaseAdapter.AdapterBean {
	private static final long serialVersionUID = -7989642620182880476L;

	public long mUid;
	
	public int mIconResouceId;
	
	public int mViewType;
	
	public int mGroupId;
	
	public int mMessageNumber;
	
	public String mGroupName;
	
	public int mMemberCount;
	
	public int mState;
	
	public int mType;
	
	public int mRecommend;
	
	/** 
	 * 圈子是否是新建的
	 * */
	public boolean mIsNew;
	
	public GroupAdapterBean() {
		super();
	}
	
	/**
	 * messageCounter must be non-null, because the unread count is read here for mGroupId.
	 */
	public GroupAdapterBean(MessageCounter messageCounter, int iconResouceId, int groupId, String groupName, int memberCount, int state, int type, int recommend, boolean isNew) {
		mIconResouceId = iconResouceId;
		mGroupId = groupId;
		mMessageNumber = messageCounter.getGroupMessageCount(mGroupId);
		mGroupName = groupName;
		mIsNew = false;
		mMemberCount = memberCount;
		mState = state;
		mType = type;
		mRecommend = recommend;
		mViewType = 0;
	}
	
	/**
	 * Header row, with view type 1 and only a name.
	 */
	public GroupAdapterBean(String groupName) {
		mGroupName = groupName;
		mViewType = 1;
	}
	
	public static final ArrayList<GroupAdapterBean> parseGroups(Context context, UserProfile selfUserProfile, MessageCounter messageCounter, 
			JSONArray jsonArray) throws JSONException {
		// Preferences are read once per call, before the loop, for the current user's uid.
		UserSharedPrefferencesConstant prefferencesConstant = UserSharedPrefferencesConstant.getCurrentConstant(context, selfUserProfile.uid);
		ArrayList<GroupAdapterBean> items  =new ArrayList<GroupAdapterBean>();
		// An empty array gives an empty list. Then nothing is written to GroupConstant.
		if (JSONUtils.isNotEmpty(jsonArray)) {
			for (int i = 0, count = jsonArray.length(); i < count; i++) {
				JSONObject groupObj = jsonArray.getJSONObject(i);
				
				int groupId = JSONUtils.getInt(groupObj, "id", -1);
				int type = JSONUtils.getInt(groupObj, "type", -1);
				String name = JSONUtils.getString(groupObj, "name", "").trim();
				int memberCount = JSONUtils.getInt(groupObj, "memberCount", 0);
				int state = JSONUtils.getInt(groupObj, "state", 0);
				int dbType = JSONUtils.getInt(groupObj, "type", -1);
				int recommend = JSONUtils.getInt(groupObj, "recommend", -1);
				
				// Every parsed group is stored in GroupConstant, including a missing id, which is
				// stored as -1.
				GroupConstant.putGroupTypes(groupId, type);
				GroupConstant.putGroupNames(groupId, name);
				int iconResouceId = GroupConstant.getGroupIconDrawableResouce(groupId);
				boolean isNew = false;
				// Only these six ids can be marked new, and only while their matching preference
				// flag is still false.
				if (groupId == 10031) {
					isNew = (prefferencesConstant.__m_group_10031_is_showned == false);
				} else if (groupId == 10032) {
					isNew = (prefferencesConstant.__m_group_10032_is_showned == false);
				} else if (groupId == 10033) {
					isNew = (prefferencesConstant.__m_group_10033_is_showned == false);
				} else if (groupId == 10034) {
					isNew = (prefferencesConstant.__m_group_10034_is_showned == false);
				} else if (groupId == 10035) {
					isNew = (prefferencesConstant.__m_group_10035_is_showned == false);
				} else if (groupId == 10036) {
					isNew = (prefferencesConstant.__m_group_10036_is_showned == false);
				}
				GroupAdapterBean group = new GroupAdapterBean(messageCounter, iconResouceId, groupId, name, 
						memberCount, state, dbType, recommend, isNew);
				// Set after construction, so a group without a uid field gets 0.
				group.mUid = JSONUtils.getLong(groupObj, "uid", 0);
				items.add(group);
			}
		}
		return items;
	}
}

/*
 * Turns address-book contacts into list rows and marks which ones are registered users or friends.
 * It does this by looking up each contact's server id in two maps of server id to user id.
 * buildContactList keeps input order and makes one row per contact. Section headers come from
 * createSectionHeader with view type 1 and only mSplitWord set. getLowerCasePinyin lazily caches
 * the pinyin of up to the first two name characters and sets the uppercase section letter, using
 * '#' for anything outside A to Z.
 */
package com.bellatro.client.android.adapterbean;

import android.content.Context;

import com.quadavik.db.LocalContact2;
import com.bellatro.android.util.PinyinUtil;
import com.bellatro.client.android.adapter.AbstractBaseAdapter;
import com.bellatro.client.android.api.UserProfile;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 通讯录联系人Adapter项数据<br>
 * <br>
 * */
public class ContactUserAdapterBean extends AbstractBaseAdapter.AdapterBean {
	private static final long serialVersionUID = 4436376068346893303L;

	public long mUid;
	public long mServerId;
	/**
	 * 联系人的名字
	 * */
	public String mName;
	/**
	 * 联系人的手机号
	 * */
	public String mMobile;
	/**
	 * 邀请状态，当联系人是用户时，才使用
	 * */
	public boolean mIsRMTUserInviteSent = false;
	public boolean mIsLocalUserInviteSent = false;
	
	public int mViewType;
	public boolean mIsRMTUser;
	public boolean mIsRMTFriend;
	/**
	 * 分割用的字符串
	 * */
	public String mSplitWord;
	/**
	 * 是否已经被选中<br>
	 * 当编辑模式时，<code>true</code>表示已经选中，否则为未选中<br>
	 */
	public boolean mIsSelected;
	/** <strong>全拼</strong> 联系人的小写拼音**/
	private String mUNameLowerCasePinyin;
	/** 联系人的大写拼音的第一个字符**/
	public String mUNameUpperCaseFirstChar;
	private boolean mUNameLowerCasePinyinIsDecoded = false;
	
	private ContactUserAdapterBean() {
		super();
	}
	
	/**
	 * Every row starts as a non-user, non-friend row with view type 0, carrying the local uid
	 * until buildContactList replaces it from the maps.
	 */
	public ContactUserAdapterBean(Context context, LocalContact2 localContact) {
		mServerId = localContact.serverId;
		mUid = localContact.uid;
		mName = localContact.chineseName;
		mMobile = localContact.mobilePhone;
		mIsRMTUser = false;
		mIsRMTFriend = false;
		mViewType = 0;
	}
	
	public static ContactUserAdapterBean createSectionHeader(String keyWord) {
		ContactUserAdapterBean item = new ContactUserAdapterBean();
		item.mViewType = 1;
		item.mSplitWord = keyWord;
		return item;
	}
	
	public static List<ContactUserAdapterBean> buildContactList(UserProfile selfUserProfile,
			Context context, List<LocalContact2> localContacts,
			Map<Long, Long> serverMobileUserIdMap, Map<Long, Long> serverFriendIdMap) {
		// A null or empty map skips its matching step entirely, leaving the matching flag false
		// for every row.
		boolean mapFilled = false;
		if ((serverMobileUserIdMap != null) && (serverMobileUserIdMap.isEmpty() == false)) {
			mapFilled = true;
		}
		boolean serverFriendsMapFilled = false;
		if ((serverFriendIdMap != null) && (serverFriendIdMap.isEmpty() == false)) {
			serverFriendsMapFilled = true;
		}
		ArrayList<ContactUserAdapterBean> adapterData = new ArrayList<ContactUserAdapterBean>();
		ContactUserAdapterBean adapterBean = null;
		LocalContact2 localContact2 = null;
		for (int i = 0, count = localContacts.size(); i < count; i++) {
			localContact2 = localContacts.get(i);
			adapterBean = new ContactUserAdapterBean(context, localContact2);
			if (mapFilled) {
				long serverUid = adapterBean.mServerId;
				// The key is the contact's server id and the value replaces mUid. For example,
				// server id 42 mapped to 9001 sets mUid to 9001, marks the row as a user, and asks
				// the profile whether a card was already sent to 9001.
				adapterBean.mIsRMTUser = serverMobileUserIdMap.containsKey(serverUid);
				if (adapterBean.mIsRMTUser) {
					adapterBean.mUid = serverMobileUserIdMap.get(serverUid);
					adapterBean.mIsRMTUserInviteSent = selfUserProfile.isCardSent(adapterBean.mUid);
				}
			}
			// Checked after the user map, so when both maps contain the server id, the friend
			// map's user id is the one left in mUid.
			if (serverFriendsMapFilled) {
				long serverUid = adapterBean.mServerId;
				adapterBean.mIsRMTFriend = serverFriendIdMap.containsKey(serverUid);
				if (adapterBean.mIsRMTFriend) {
					adapterBean.mUid = serverFriendIdMap.get(serverUid);
				}
			}
			adapterBean.mIsLocalUserInviteSent = false;
			adapterData.add(adapterBean);
		}
		return adapterData;
	}
	
	/**
	 * 获取联系人的小写拼音
	 * */
	public String getLowerCasePinyin() {
		if (mUNameLowerCasePinyinIsDecoded == false) {
			// A null mName throws here. A one-character name is handled by the min, so it converts
			// just that character.
			mUNameLowerCasePinyin = PinyinUtil.getPinyin(mName.substring(0, Math.min(2, mName.length()))).toLowerCase();
			char firstChar = 0;
			if (mUNameLowerCasePinyin.length() == 0) {
				firstChar = '#';
			} else {
				firstChar = Character.toUpperCase(mUNameLowerCasePinyin.charAt(0));
			}
			mUNameUpperCaseFirstChar = Character.toString(((firstChar >= 'A') && (firstChar <= 'Z')) ? firstChar : '#');
			mUNameLowerCasePinyinIsDecoded = true;
		}
		return mUNameLowerCasePinyin;
	}
}

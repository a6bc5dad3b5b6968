/*
 * Fills profile fields from server JSON, saves them to and restores them from per-user
 * SharedPreferences, and keeps friend, pending and card-sent user ids in in-memory sets. Saving
 * and restoring use reflection over the public, non-static, non-final fields declared in
 * UserProfile, keyed by field name, in a file named "u" plus the value of a. The value of a is
 * itself kept under "uid" in file "x", so it is written before the fields and read back before
 * them. Removing a friend also deletes that user's rows, and any emptied initial-letter header
 * row, from the friends database tables for the current a.
 */
package com.bellatro.client.android.api;

import android.content.Context;
import android.content.SharedPreferences;

import com.quadavik.db.DatabaseHelper;
import com.quadavik.db.MyFriendsSyncDb;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.LogUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.android.util.WordUtils;
import com.bellatro.client.android.adapterbean.UserAdapterBean;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONObject;

public final class UserProfile2 extends UserProfile {

	/**
	 * These sets live in memory only: they are declared here rather than in UserProfile, and are
	 * final and non-public, so the reflective save and restore never store them.
	 */
	final HashSet<Long> friendUids = new HashSet<Long>();
	final HashSet<Long> pendingUids = new HashSet<Long>();
	final HashSet<Long> starredUids = new HashSet<Long>();
	/**
	 * Built lazily by getEventRoles and replaced when its uid no longer matches a.
	 */
	private SparseEventRoleMap cachedInfo = null;

	/**
	 * Every SharedPreferences access in prepare and load goes through this context.
	 */
	private Context context;

	public UserProfile2(Context context) {
		super();
		this.context = context;
	}

	public void clearStarredUids() {
		if (null != starredUids)
			starredUids.clear();
	}

	/**
	 * Copies keys from userData and summaryData into the inherited fields, using an empty string,
	 * 0 or -1 when a key is absent, and stores the three arrays as JSON text. contactsData,
	 * communitiesData and eventsData must be non-null, since toString is called on each directly.
	 * After copying, several values are normalized in place.
	 */
	@Override
	public void fillJson(JSONObject summaryData, JSONObject userData,
			JSONArray contactsData, JSONArray communitiesData,
			JSONArray eventsData) {
		// 基本信息
		d = JSONUtils.getString(userData, "chineseName", "");
		e = JSONUtils.getString(userData, "englishName", "");
		ag = JSONUtils.getInt(userData, "vAuth", 0);
		ah = JSONUtils.getInt(userData, "vAuthState", 0);
		ai = JSONUtils.getInt(userData, "member", 0);
		aj = JSONUtils.getLong(userData, "memberExpipyTime", 0l);
		ak = JSONUtils.getInt(userData, "memRemainDay", 0);
		f = JSONUtils.getString(userData, "avatar", "");
		g = JSONUtils.getInt(userData, "sex", 0);
		h = JSONUtils.getInt(userData, "birthYear", 0);
		i = JSONUtils.getInt(userData, "birthMonth", 0);
		j = JSONUtils.getInt(userData, "birthDay", 0);
		k = JSONUtils.getString(userData, "job", "");
		l = JSONUtils.getString(userData, "department", "");
		m = JSONUtils.getString(userData, "company", "");
		n = JSONUtils.getString(userData, "companyAddress", "");// 公司地址
		o = JSONUtils.getString(userData, "city", "");
		p = JSONUtils.getString(userData, "province", "");
		q = JSONUtils.getString(userData, "country", "");
		r = JSONUtils.getString(userData, "homePage", "");
		s = JSONUtils.getString(userData, "mobilePhone", "");
		t = JSONUtils.getString(userData, "homePhone", "");
		u = JSONUtils.getString(userData, "officePhone", "");
		v = JSONUtils.getString(userData, "faxPhone", "");
		w = JSONUtils.getString(userData, "otherPhone1st", "");
		x = JSONUtils.getString(userData, "otherPhone2nd", "");
		y = JSONUtils.getString(userData, "otherPhone3rd", "");
		z = JSONUtils.getString(userData, "emailAddress", "");
		A = JSONUtils.getString(userData, "email2nd", "");
		B = JSONUtils.getString(userData, "email3rd", "");
		C = JSONUtils.getString(userData, "personIUCode", "");
		D = JSONUtils.getString(userData, "summary", "");
		E = JSONUtils.getLong(userData, "createTime", 0l);
		F = JSONUtils.getLong(userData, "modifyTime", 0l);
		G = JSONUtils.getLong(userData, "sinaWeiboId", 0l);
		H = JSONUtils.getString(userData, "imQq", "");
		K = JSONUtils.getString(userData, "weChat", "");// 微信号
		L = JSONUtils.getString(userData, "weChatOpenId", "");// 微信OPENID
		I = JSONUtils.getString(userData, "qqOpenId", "");

		J = JSONUtils.getString(userData, "linkedInId", "");

		// 供求说明
		M = JSONUtils.getString(userData, "supplyInfo", "");
		N = JSONUtils.getString(userData, "demandInfo", "");
		O = JSONUtils.getString(userData, "recruitInfo", "");

		P = JSONUtils.getInt(userData, "recruitType", 0);
		Q = JSONUtils.getInt(userData, "supplyType", 0);
		R = JSONUtils.getInt(userData, "demandType", 0);

		S = JSONUtils.getString(userData, "supplyKey", "");
		T = JSONUtils.getString(userData, "demandKey", "");
		// Defaulting to Y itself keeps the previous privacy setting when the key is missing,
		// whereas the other fields are reset to fixed defaults.
		Y = JSONUtils.getInt(userData, "privacySetting", Y);

		Z = JSONUtils.getString(userData, "signature", "");// 个性签名
		aa = JSONUtils.getString(userData, "signaturePic", "");// 签名图片

		U = contactsData.toString();
		V = communitiesData.toString();
		W = eventsData.toString();

		al = JSONUtils.getInt(userData, "companyId", 0);
		am = JSONUtils.getInt(userData, "authCode", 0);// 认证类型

		aE = JSONUtils.getInt(userData, "integral", 0);

		// 身份类型(个人用户标签)
		aQ = JSONUtils.getInt(userData, "identityType", -1);
		aR = JSONUtils.getString(userData, "upIndustry", "");
		aS = JSONUtils.getString(userData, "downIndustry", "");
		aT = JSONUtils.getString(userData, "upIdentityType", "");
		aU = JSONUtils.getString(userData, "downIdentityType", "");
		// 个人名片统计
		// 我的采购单个数
		aH = JSONUtils.getInt(summaryData, "purchaseCount", 0);
		// 我的竞标单个数
		aI = JSONUtils.getInt(summaryData, "bidCount", 0);
		// 我推荐过的产品数
		aJ = JSONUtils.getInt(summaryData, "recommendCount", 0);
		// 我发布的微收藏个数
		aK = JSONUtils.getInt(summaryData, "favoriteCount", 0);

		aV = JSONUtils.getInt(userData, "best", 0);
		// The userData value serves as the default here, so summaryData wins when both objects
		// carry "best".
		aV = JSONUtils.getInt(summaryData, "best", aV);

		aN = JSONUtils
				.getString(userData, "defaultPhone", "").trim();
		// 把QQ,IMQQ，中的一些不规范数据话
		if (H.length() <= 1)
			H = "";
		if (I.length() <= 1)
			I = "";

		// Negative counts from the summary are clamped, so -1 is stored as 0.
		if (aH < 0)
			aH = 0;
		if (aI < 0)
			aI = 0;

		// b fills s when it looks like a mobile number, or z when it looks like an email address,
		// but only if that field came back empty, so a value from userData is never overwritten.
		if (StringUtils.isNotEmpty(b)) {
			if (WordUtils.isMobile(b)) {
				if (StringUtils.isEmpty(s))
					s = b;
			} else if (WordUtils.isEmail(b)) {
				if (StringUtils.isEmpty(z))
					z = b;
			}
		}

		if (StringUtils.isNotEmpty(o)) {
			// replaceAll takes a regex, so the pipe removes either substring wherever it appears
			// in o.
			o = o.replaceAll("市辖区|自治区", "");
		}

		// 网络识别码
		aL = JSONUtils.getString(summaryData, "person2ProductCode", "").trim();
		// aM is set from aL only while it is empty, so a value it already holds survives later
		// calls.
		if (StringUtils.isEmpty(aM))
			aM = aL;

	}

	/**
	 * Both lookups use the in-memory sets only and do not consult the friends database.
	 */
	@Override
	public boolean isFriend(final long uid) {
		return friendUids.contains(uid);
	}

	@Override
	public boolean isCardSent(final long uid) {
		return starredUids.contains(uid);
	}

	/**
	 * Restores the profile: it reads a from file "x" and returns without touching other fields
	 * when a is -1. Otherwise it reads each qualifying UserProfile field by name from file "u" +
	 * a. A missing key yields "" for strings, -1 for numbers and false for booleans, so fields
	 * that were never saved are overwritten with these defaults. Each field has its own try, so a
	 * failing field is logged and the rest still load.
	 */
	@Override
	public void prepare() {

		SharedPreferences pre = context.getSharedPreferences("x",
				Context.MODE_PRIVATE);
		// "uid" may be stored as an int or as a long. getInt throws on a long entry and getLong
		// throws on an int entry, so whichever read matches the stored type wins and the other
		// failure is ignored. When the key is absent, both reads return -1.
		try {
			a = pre.getInt("uid", -1);
		} catch (Exception e1) {
			// XXX 兼容Long类型
		}
		try {
			a = pre.getLong("uid", -1);
		} catch (Exception e1) {
			// XXX 兼容Long类型
		}
		if (a == -1)
			return;

		pre = context.getSharedPreferences("u" + a, Context.MODE_PRIVATE);

		// Reflection targets UserProfile.class rather than getClass(), so fields declared in this
		// subclass never take part.
		for (Field field : UserProfile.class.getDeclaredFields()) {

			int mod = field.getModifiers();
			if (Modifier.isFinal(mod))
				continue;
			if (Modifier.isStatic(mod))
				continue;

			if (!Modifier.isPublic(mod))
				continue;

			try {
				Class<?> classType = field.getType();
				if (classType == String.class)
					field.set(this, pre.getString(field.getName(), ""));
				else if (classType == int.class || classType == Integer.class)
					field.set(this, pre.getInt(field.getName(), -1));
				else if (classType == float.class || classType == Float.class)
					field.set(this, pre.getFloat(field.getName(), -1));
				else if (classType == long.class || classType == Long.class)
					field.set(this, pre.getLong(field.getName(), -1));
				else if (classType == boolean.class
						|| classType == Boolean.class)
					field.set(this, pre.getBoolean(field.getName(), false));

			} catch (Exception e) {
				LogUtils.printStackTrace(e);
			}

		}

	}

	/**
	 * Returns true only when uid was not already in the set.
	 */
	@Override
	public final boolean markCardSent(long uid) {
		return starredUids.add(uid);
	}

	/**
	 * Counts only user rows (mViewType 0) in the friends table for a in myfriends.db, so header
	 * rows are excluded.
	 */
	@Override
	public final int countFriends() {
		return MyFriendsSyncDb
				.count("myfriends.db", MyFriendsSyncDb
						.getTableNameWithId(UserAdapterBean.class, a),
						"mViewType = ?", new String[] { String.valueOf(0) });
	}

	@Override
	public final boolean unmarkCardSent(long uid) {
		return starredUids.remove(uid);
	}

	/**
	 * The stored row is read first because its initial letter and industry are needed to find the
	 * header row and the industry table. In each table the user row is deleted, and the header row
	 * (mViewType 1) whose mSplitWord equals that initial is then deleted only if no user row with
	 * the same initial remains. Returns whether uid was in the in-memory set, whatever the
	 * database outcome.
	 */
	@Override
	public final boolean removeFriendUid(long uid) {

		long start = System.currentTimeMillis();

		String TABLE_BASE_NAME = DatabaseHelper
				.getTableNameWithId(UserAdapterBean.class, a);

		UserAdapterBean friend = DatabaseHelper.queryObjectWithTable(
				"myfriends.db", TABLE_BASE_NAME,
				UserAdapterBean.class, null, "mUid = ? and mViewType = ?",
				new String[] { String.valueOf(uid), String.valueOf(0) }, null,
				null, null);
		if (null != friend) {
			if (DatabaseHelper.deleteByTable("myfriends.db",
					TABLE_BASE_NAME, "mUid = ? and mViewType = ?",
					new String[] { String.valueOf(uid), String.valueOf(0) }) > 0) {
				if (DatabaseHelper.count("myfriends.db",
						TABLE_BASE_NAME,
						"mUNameUpperCaseFirstChar = ? and mViewType = ?",
						new String[] { friend.mUNameUpperCaseFirstChar,
								String.valueOf(0) }) <= 0) {
					// no user left under this initial: drop its section header row
					DatabaseHelper
							.deleteByTable("myfriends.db",
									TABLE_BASE_NAME,
									"mSplitWord = ? and mViewType = ?",
									new String[] {
											friend.mUNameUpperCaseFirstChar,
											String.valueOf(1) });
				}
			}
			// The industry table name is built from the base name, so industry 3 gives
			// TABLE_BASE_NAME + "_INDUSTRY_3". This runs whenever the row was found, even if the
			// main-table delete removed nothing.
			int industry = friend.mIndustry;
			String table = TABLE_BASE_NAME + "_INDUSTRY_" + industry;
			if (DatabaseHelper.deleteByTable("myfriends.db", table,
					"mUid = ? and mViewType = ?",
					new String[] { String.valueOf(uid), String.valueOf(0) }) > 0) {
				if (DatabaseHelper.count("myfriends.db",
						table,
						"mUNameUpperCaseFirstChar = ? and mViewType = ?",
						new String[] { friend.mUNameUpperCaseFirstChar,
								String.valueOf(0) }) <= 0) {
					DatabaseHelper
							.deleteByTable("myfriends.db",
									table,
									"mSplitWord = ? and mViewType = ?",
									new String[] {
											friend.mUNameUpperCaseFirstChar,
											String.valueOf(1) });
				}
			}

		}

		// The elapsed time of the database work goes to standard error.
		final long end = System.currentTimeMillis();
		System.err.println("removeFriendUid 耗时：" + (end - start) + "ms");

		return friendUids.remove(uid);
	}

	@Override
	public final boolean addFriendUid(long uid) {
		return friendUids.add(uid);
	}

	@Override
	public final boolean removePendingRequest(long uid) {
		return pendingUids.remove(uid);
	}

	/**
	 * Writes rather than reads: it stores a under "uid" in file "x" as a long, then, unless a is
	 * -1, writes each qualifying UserProfile field of type String, int, float, long or boolean to
	 * file "u" + a under its field name. One try covers the whole loop, so an exception skips the
	 * remaining fields, yet the values already put are still committed.
	 */
	@Override
	public final void load() {

		SharedPreferences.Editor editor = context.getSharedPreferences("x",
				Context.MODE_PRIVATE).edit();
		// The "uid" entry is committed even when a is -1, which makes a later prepare stop early.
		editor.putLong("uid", a);
		editor.commit();

		if (a == -1)
			return;

		editor = context.getSharedPreferences("u" + a, Context.MODE_PRIVATE)
				.edit();

		try {
			for (Field field : UserProfile.class.getDeclaredFields()) {

				int mod = field.getModifiers();
				if (Modifier.isFinal(mod))
					continue;
				if (Modifier.isStatic(mod))
					continue;
				if (!Modifier.isPublic(mod))
					continue;

				Class<?> classType = field.getType();
				if (classType == String.class)
					editor.putString(field.getName(), String.valueOf(field
							.get(this)));
				else if (classType == int.class)
					editor.putInt(field.getName(), Integer.valueOf(String
							.valueOf(field.get(this))));
				else if (classType == float.class)
					editor.putFloat(field.getName(), Float.valueOf(String
							.valueOf(field.get(this))));
				else if (classType == long.class)
					editor.putLong(field.getName(), Long.valueOf(String
							.valueOf(field.get(this))));
				else if (classType == boolean.class)
					editor.putBoolean(field.getName(), Boolean.valueOf(String
							.valueOf(field.get(this))));

			}
		} catch (Exception e) {
			LogUtils.printStackTrace(e);
		}

		editor.commit();
	}

	/**
	 * A new map is built when none exists or the cached one holds a different uid than a, so after
	 * a changes the roles returned match the current value.
	 */
	@Override
	public EventRoleMap getEventRoles() {
		if (null == cachedInfo || cachedInfo.uid != a) {
			cachedInfo = new SparseEventRoleMap(this);
			return cachedInfo;
		}
		return cachedInfo;
	}

}

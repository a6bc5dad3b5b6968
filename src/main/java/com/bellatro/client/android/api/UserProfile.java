/*
 * Holds the signed-in user's profile as public fields, where each group in SAME_VALUE names one
 * value under several aliases. The constructor records each public mutable field's starting value
 * for clear(), and the first alias of each group as that group's last merged text. syncNames()
 * runs from save() before load() and from toJson(). It copies to the whole group the first alias
 * whose text changed, then stores the merged texts in namesSynced, so values read back by
 * prepare() are compared with what was saved. Other methods are friend, card and invite helpers,
 * bit tests on Y, completeness counts and text formatting.
 */
package com.bellatro.client.android.api;

import com.bellatro.android.util.LogUtils;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.android.util.WordUtils;
import com.bellatro.client.android.entity.constant.IndustryUniteCode;
import com.bellatro.client.android.entity.constant.ProductIndustryConstant;
import com.bellatro.client.android.entity.constant.UserIndustryConstant;
import com.bellatro.client.android.message.MessageCounter;
import com.quadavik.db.Variable;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 当前登录用户的资料。UserProfile2 是它的实现：fillJson 从服务器的资料 JSON 填入字段，
 * load() 把公开字段写入 SharedPreferences（"x" 里的 uid，"u" + uid 里的各字段），prepare() 再读回来。
 * <br/>同一个值在调用处有多个名字（UserProfile2 写单字母名，界面读可读名），它们列在 SAME_VALUE 中，
 * save() 时合成一个值。
 */
public abstract class UserProfile {

	// ======== UserProfile2 填写的字段（名字见 fillJson 中的 JSON 键） ========
	/** uid */
	public long a = -1;
	/** 登录名（手机或邮箱） */
	public String b = "";
	/**
	 * syncNames merges d, e and f with chineseName, englishName and avatar and their other
	 * aliases.
	 */
	public String d = "", e = "", f = "";
	public int g, h, i, j;
	/**
	 * Merged in order with job, department, company, companyAddress, city, province, country and
	 * companyUrl.
	 */
	public String k = "", l = "", m = "", n = "", o = "", p = "", q = "", r = "";
	/**
	 * s to y are merged with mobilePhone, homePhone, officePhone, faxPhone and otherPhone1st to
	 * otherPhone3rd, and z with emailAddress.
	 */
	public String s = "", t = "", u = "", v = "", w = "", x = "", y = "", z = "";
	public String A = "", B = "", C = "", D = "";
	/**
	 * toJson writes E and F as createTime and modifyTime; G is merged with weiboUid and at.
	 */
	public long E, F, G;
	public String H = "", I = "", J = "", K = "", L = "";
	public String M = "", N = "", O = "";
	public int P, Q, R;
	/**
	 * U, V and W start as "[]", so getJobArray, getProducts and getEducationArray parse an empty
	 * array before anything is filled.
	 */
	public String S = "", T = "", U = "[]", V = "[]", W = "[]";
	/**
	 * Bit field read by isShowEmail, isShowPhone, getSoundSetting and isSlot3 to isSlot7, bits 0
	 * to 7; toJson writes it as privacySetting.
	 */
	public int Y;
	public String Z = "", aa = "";
	/**
	 * An ai above zero makes syncNames set isPrivilegedUser; ai is also merged with member,
	 * memberLevel, vipLevel and memberType.
	 */
	public int ag, ah, ai;
	/**
	 * toJson writes aj as memberExpipyTime; it belongs to no SAME_VALUE group, so no readable name
	 * carries it.
	 */
	public long aj;
	/**
	 * al, am, aE, aH, aI and aK are merged with companyId, verifyFlags, integral, purchaseCount,
	 * bidCount and favoritedProductCount; ak goes with vipDays, and aJ is in no group.
	 */
	public int ak, al, am, aE, aH, aI, aJ, aK;
	public String aL = "", aM = "", aN = "";
	public int aQ;
	public String aR = "", aS = "", aT = "", aU = "";
	public int aV;
	/** 新浪微博 uid */
	public long at;
	/** QQ openid, LinkedIn id, 微信 openid */
	public String au = "", av = "", ax = "";

	// ======== 账号与登录状态 ========
	public long uid = -1, id = -1, userId = -1, mAccountId = -1, mUid = -1;
	public String account = "", loginName = "", username = "", mMobileNumber = "";
	public String password = "", loginPassword = "", mPassword = "", nickname = "";
	/** 服务器会话令牌，登录应答中的 Result.token */
	public String token = "";
	/**
	 * isModified and its aliases need loggedIn true and uid above zero; syncNames merges loggedIn
	 * with signedIn and isLoggedIn.
	 */
	public boolean loggedIn, signedIn, isLoggedIn;
	/**
	 * Recomputed from ai by every syncNames call, so a value set here directly is overwritten at
	 * the next save() or toJson().
	 */
	public boolean isPrivilegedUser;
	public int loginCount;
	/**
	 * lastLoginTime and lastSeenTime share one SAME_VALUE group, so a markLastSeen call also moves
	 * lastLoginTime at the next sync; firstSeenTime is set once by markFirstSeen.
	 */
	public long lastLoginTime, lastSeenTime, firstSeenTime, logoutTime;

	// ======== 基本资料 ========
	public String chineseName = "", name = "", profileName = "", mRealName = "", userName = "", lastName = "",
			familyName = "";
	public String firstName = "", givenName = "";
	public String englishName = "", nameSuffix = "", mNickname = "";
	/** 个人简介 */
	public String description = "";
	public String avatar = "", avatarUrl = "", photoUrl = "", mUserIcon = "";
	public int gender, birthYear, birthMonth, birthDay;
	public String job = "", jobName = "", jobTitle = "";
	public String department = "";
	public String company = "", companyName = "", profileCompany = "";
	public String companyAddress = "", companyUrl = "";
	public int companyId;
	public String city = "", secondCity = "", province = "", firstCity = "", country = "";
	public String cityCode = "", provinceCode = "";
	public String locationCity = "", locationProvince = "";

	// ======== 电话与邮箱（位 0-2 邮箱，位 3 手机，位 4-6 其他电话，见 verifyFlags） ========
	public String mobilePhone = "", mobile = "", mobile1 = "", phone = "", phone1 = "";
	public String homePhone = "", phone2 = "";
	public String officePhone = "", officeTel = "", telephone = "", tel = "", phone3 = "";
	public String faxPhone = "", phone4 = "";
	public String otherPhone1st = "", otherPhone1 = "", mobile2 = "", mobilePhone2 = "", workMobile = "", phone5 = "";
	public String otherPhone2nd = "", otherPhone2 = "", mobile3 = "", mobilePhone3 = "", homeMobile = "", phone6 = "";
	public String otherPhone3rd = "", otherPhone3 = "", mobile4 = "", mobilePhone4 = "", backupMobile = "", phone7 = "";
	public String bindMobile = "", boundMobile = "", extension = "";
	public String defaultPhone = "";
	public String emailAddress = "", email = "", email1 = "", primaryEmail = "";
	public String email2nd = "", email2 = "", secondaryEmail = "";
	public String email3rd = "", email3 = "", otherEmail = "";
	/**
	 * All six are merged with am; markVerified ORs 8 into am for a mobile account and 1 for an
	 * email account, then copies am to verifyFlags.
	 */
	public int verifyFlags, authFlags, phoneValidateFlags, privacyFlags, emailAuthFlags, emailVerifiedFlags;
	public int contactVisibility;

	// ======== 第三方账号 ========
	public long weiboUid;
	public String qqNumber = "", qq = "";
	public String qqOpenId = "", bindQQOpenId = "";
	public String linkedInId = "", linkedinId = "", linkedin = "", bindLinkedInId = "";
	public String linkedinToken = "", remoteId = "";
	public boolean linkedinBound, linkedInPending, isBindLinkedInAccount;
	public String wechat = "", weChat = "", wechatAccount = "", wechatNumber = "";
	public String weChatOpenId = "", wechatOpenId = "", weixinOpenId = "";
	public long bindWeChatOpenId;
	public String bindWeChatUnionId = "";

	// ======== 认证与会员（只来自服务器的应答） ========
	public int vAuth, authState, verifyStatus;
	public int authReviewState, auditState, lockState;
	public int member, memberLevel, vipLevel, memberType;
	public int vipDays;
	public int integral;
	public int userMark;

	// ======== 行业与身份 ========
	public String industryUnionCode = "", industryCode = "", iuCode = "", industry = "", personIndustryCode = "",
			personIuCode = "", userIndustryCode = "", getIndustryIdText = "";
	/**
	 * Merged with aQ; countFilledDetails counts one item when aQ is above zero.
	 */
	public int identityType, identity, identityCode;
	public String upIndustry = "", upIndustryCode = "", downIndustry = "", downIndustryCode = "";
	public String upIdentityType = "", downIdentityType = "";
	public String upIndustryArea = "", downIndustryArea = "";
	public String parentIndustryCode = "";
	public String industryCodesText = "";
	public String productIuCode = "", productIndustryCode = "", productIndustryUnionCode = "",
			_myProductLastestIndustryUnionCode = "", selectedIuCode = "", tradeIndustryUnionCode = "",
			currentIndustryCode = "", industryIUCode = "";
	public String purchaseIndustryCode = "", subscribedIndustryCode = "";
	public String industryId = "", subIndustryId = "", tagId = "", regionId = "", categoryId = "";
	public String takeBusinessRegion = "";

	// ======== 供求 ========
	public String supplyInfo = "", supplyText = "", supplyTitle = "";
	public String demandInfo = "", demandText = "", demandTitle = "";
	public String recruitInfo = "", recruitText = "";
	public String supplyKeywords = "", demandKeywords = "";
	public int supplyType, demandType, recruitType;
	public long sdrUpdateTime, supplyUpdateTime, demandUpdateTime, recruitUpdateTime;
	public long lastPublishSdrTime, lastSdrRefreshTime;
	public String productListJson = "[]";
	public int purchaseCount, bidCount, favoritedProductCount, potentialCustomerCount, productCount;
	public String lastDailyDynamic = "";

	// ======== 其他本地状态 ========
	public String mainProfileInfo = "", extraProfileInfo = "";
	/**
	 * -1 marks a state not yet known, and clear() brings each field back to -1 through
	 * initialValues.
	 */
	public int businessCardState = -1, cardCompleteState = -1, perfectState = -1, workExperienceState = -1,
			insertCardTag = -1, profileState = -1, industryTipState = -1;
	/**
	 * Merged with businessCardState by syncNames, so both names end up holding one value.
	 */
	public int businessCardStatus = -1;
	public boolean needCompleteCard;
	public int profileTipsCount;
	public int profileScore;
	public int remainMessageCount;
	public long readVisitorTime;
	public long lastSysNotifyMessageTime;
	/**
	 * Starts true, and clear() restores true because the starting value was recorded.
	 */
	public boolean canSyncFriends = true, mNeedSync;
	public String actionFlag = "", snid = "", bannerKey = "", projectId = "";
	public String listFilterParam = "", productFilter = "", recommendParam = "", recommendKey = "";
	/** 这个用户的未读消息计数，ApiClient 建立资料时给出 */
	public MessageCounter messageCounter;

	/**
	 * 同一个值的各个名字：每组的最后一个是 UserProfile2 填写的单字母字段。
	 */
	private static final String[][] SAME_VALUE = {
			{ "uid", "id", "userId", "mAccountId", "mUid", "a" },
			{ "weiboUid", "at", "G" },
			{ "lastLoginTime", "lastSeenTime" },
			{ "loggedIn", "signedIn", "isLoggedIn" },
			{ "account", "loginName", "username", "mMobileNumber", "b" },
			{ "password", "loginPassword", "mPassword", "nickname" },
			{ "chineseName", "name", "profileName", "mRealName", "userName", "lastName", "familyName", "d" },
			{ "firstName", "givenName" },
			{ "englishName", "nameSuffix", "mNickname", "e" },
			{ "description", "D" },
			{ "avatar", "avatarUrl", "photoUrl", "mUserIcon", "f" },
			{ "gender", "g" },
			{ "birthYear", "h" },
			{ "birthMonth", "i" },
			{ "birthDay", "j" },
			{ "job", "jobName", "jobTitle", "k" },
			{ "department", "l" },
			{ "company", "companyName", "profileCompany", "m" },
			{ "companyAddress", "n" },
			{ "city", "secondCity", "o" },
			{ "province", "firstCity", "p" },
			{ "country", "q" },
			{ "companyUrl", "r" },
			{ "mobilePhone", "mobile", "mobile1", "phone", "phone1", "s" },
			{ "homePhone", "phone2", "t" },
			{ "officePhone", "officeTel", "telephone", "tel", "phone3", "u" },
			{ "faxPhone", "phone4", "v" },
			{ "otherPhone1st", "otherPhone1", "mobile2", "mobilePhone2", "workMobile", "phone5", "w" },
			{ "otherPhone2nd", "otherPhone2", "mobile3", "mobilePhone3", "homeMobile", "phone6", "x" },
			{ "otherPhone3rd", "otherPhone3", "mobile4", "mobilePhone4", "backupMobile", "phone7", "y" },
			{ "emailAddress", "email", "email1", "primaryEmail", "z" },
			{ "email2nd", "email2", "secondaryEmail", "A" },
			{ "email3rd", "email3", "otherEmail", "B" },
			{ "industryUnionCode", "industryCode", "iuCode", "industry", "personIndustryCode", "personIuCode",
					"userIndustryCode", "getIndustryIdText", "C" },
			{ "qqNumber", "qq", "H" },
			{ "qqOpenId", "bindQQOpenId", "au", "I" },
			{ "linkedInId", "linkedinId", "linkedin", "bindLinkedInId", "av", "J" },
			{ "wechat", "weChat", "wechatAccount", "wechatNumber", "K" },
			{ "weChatOpenId", "wechatOpenId", "weixinOpenId", "ax", "L" },
			{ "supplyInfo", "supplyText", "supplyTitle", "M" },
			{ "demandInfo", "demandText", "demandTitle", "N" },
			{ "recruitInfo", "recruitText", "O" },
			{ "recruitType", "P" },
			{ "supplyType", "Q" },
			{ "demandType", "R" },
			{ "supplyKeywords", "S" },
			{ "demandKeywords", "T" },
			{ "productListJson", "V" },
			{ "lastDailyDynamic", "Z" },
			{ "vAuth", "authState", "verifyStatus", "ag" },
			{ "authReviewState", "ah" },
			{ "memberLevel", "member", "vipLevel", "memberType", "ai" },
			{ "vipDays", "ak" },
			{ "companyId", "al" },
			{ "verifyFlags", "authFlags", "phoneValidateFlags", "privacyFlags", "emailAuthFlags",
					"emailVerifiedFlags", "am" },
			{ "integral", "aE" },
			{ "purchaseCount", "aH" },
			{ "bidCount", "aI" },
			{ "favoritedProductCount", "aK" },
			{ "defaultPhone", "aN" },
			{ "identityType", "identity", "identityCode", "aQ" },
			{ "upIndustry", "upIndustryCode", "aR" },
			{ "downIndustry", "downIndustryCode", "aS" },
			{ "upIdentityType", "aT" },
			{ "downIdentityType", "aU" },
			{ "businessCardState", "businessCardStatus" } };

	/** 每组上次合成的值（文本形式） */
	private final String[] sameValues = new String[SAME_VALUE.length];
	/** sameValues 的 JSON 文本，随资料一起保存，prepare() 读回后 syncNames() 据此知道哪个名字改过 */
	public String namesSynced = "";
	/** 上次写入 namesSynced 的文本 */
	private String namesWritten = "";
	/** 新建时各公开字段的值，clear() 用 */
	private final HashMap<String, Object> initialValues = new HashMap<String, Object>();
	/** 发出过邀请的联系人 */
	private final HashSet<Long> inviteSentUids = new HashSet<Long>();

	/**
	 * Only fields declared in UserProfile itself are recorded, not those added by a subclass.
	 * messageCounter is left out, so clear() keeps the counter already set.
	 */
	protected UserProfile() {
		try {
			for (Field field : UserProfile.class.getDeclaredFields()) {
				int mod = field.getModifiers();
				if (Modifier.isPublic(mod) && !Modifier.isStatic(mod) && !Modifier.isFinal(mod)
						&& field.getType() != MessageCounter.class)
					initialValues.put(field.getName(), field.get(this));
			}
			// Each group's first name gives its starting merged text, for example "-1" for the uid
			// group, so fields still at their defaults are not taken as changed at the first sync.
			for (int index = 0; index < SAME_VALUE.length; index++)
				sameValues[index] = String.valueOf(UserProfile.class.getField(SAME_VALUE[index][0]).get(this));
		} catch (Exception e) {
			// A reflection failure is only logged. Any sameValues entry not yet filled stays null,
			// and at the next sync the group's first alias then differs from it and is copied to
			// the group.
			LogUtils.printStackTrace(e);
		}
	}

	// ======== UserProfile2 实现 ========

	public abstract void fillJson(JSONObject summaryData, JSONObject userData, JSONArray contactsData,
			JSONArray communitiesData, JSONArray eventsData);

	/** 从 SharedPreferences 读回 */
	public abstract void prepare();

	/** 写入 SharedPreferences */
	public abstract void load();

	public abstract boolean isFriend(long uid);

	/** 已发出交换名片请求 */
	public abstract boolean isCardSent(long uid);

	/** 记下已发出交换名片请求 */
	public abstract boolean markCardSent(long uid);

	/** 去掉已发出交换名片请求 */
	public abstract boolean unmarkCardSent(long uid);

	/** 好友个数 */
	public abstract int countFriends();

	/** 删除好友 */
	public abstract boolean removeFriendUid(long uid);

	/** 加为好友 */
	public abstract boolean addFriendUid(long uid);

	/** 去掉待处理的请求 */
	public abstract boolean removePendingRequest(long uid);

	public abstract EventRoleMap getEventRoles();

	public abstract void clearStarredUids();

	// ======== 保存 ========

	/**
	 * 把同一个值的各个名字合成一个值：自上次合成后改过的那个名字（按 SAME_VALUE 中的顺序取第一个）的值给全组。
	 */
	public final void syncNames() {
		// The two texts differ only when namesSynced was replaced from outside, as when prepare()
		// reads it back. The saved merged texts then become the baseline, so fields read back
		// unchanged are not taken as edits.
		if (!namesSynced.equals(namesWritten)) {
			// prepare() 读回了上次保存时合成的值
			try {
				// Parsing stops at the shorter of the two lengths. An empty or malformed text
				// throws here, is logged, and the in-memory baseline is kept.
				JSONArray values = new JSONArray(namesSynced);
				for (int index = 0; index < SAME_VALUE.length && index < values.length(); index++)
					sameValues[index] = values.getString(index);
			} catch (JSONException e) {
				LogUtils.printStackTrace(e);
			}
		}
		try {
			// Example: baseline "-1" for the uid group and only a set to 42. uid through mUid
			// still read "-1" and a reads "42", so all six fields become 42 and the baseline
			// becomes "42". If two aliases changed, the one listed earlier wins.
			JSONArray values = new JSONArray();
			for (int index = 0; index < SAME_VALUE.length; index++) {
				for (String fieldName : SAME_VALUE[index]) {
					Object value = UserProfile.class.getField(fieldName).get(this);
					if (!String.valueOf(value).equals(sameValues[index])) {
						for (String sameName : SAME_VALUE[index])
							UserProfile.class.getField(sameName).set(this, value);
						// Moving the baseline to the new text makes the next sync react only to
						// later edits.
						sameValues[index] = String.valueOf(value);
						break;
					}
				}
				// Every group adds one entry, changed or not, so the array lines up index for
				// index with SAME_VALUE when it is read back.
				values.put(sameValues[index]);
			}
			// Making both texts equal marks this baseline as the one already in memory, so the
			// next sync does not reload it.
			namesSynced = namesWritten = values.toString();
		} catch (Exception e) {
			// A failing get or set ends the whole pass. Later groups stay unmerged and namesSynced
			// keeps its old text.
			LogUtils.printStackTrace(e);
		}
		// Runs even when the pass failed, so it uses whatever ai holds at that point.
		isPrivilegedUser = ai > 0;
	}

	/** 合成各名字后写入 SharedPreferences */
	public void save() {
		// Merging first makes load() write one value under every alias, together with the fresh
		// namesSynced.
		syncNames();
		load();
	}

	/** 回到新建时的资料（注册新账号前） */
	public void clear() {
		try {
			for (Field field : UserProfile.class.getDeclaredFields()) {
				// Only names recorded by the constructor are reset, so private state and
				// messageCounter keep their values here.
				if (initialValues.containsKey(field.getName()))
					field.set(this, initialValues.get(field.getName()));
			}
			// The baseline is taken afresh from each group's first name, as in the constructor.
			for (int index = 0; index < SAME_VALUE.length; index++)
				sameValues[index] = String.valueOf(UserProfile.class.getField(SAME_VALUE[index][0]).get(this));
		} catch (Exception e) {
			LogUtils.printStackTrace(e);
		}
		// The loop has already restored namesSynced to its starting text. Copying it to
		// namesWritten stops the next syncNames from reloading a baseline.
		namesWritten = namesSynced;
		// The invite set and the starred uids are not public fields, so the reset loop does not
		// reach them and they are emptied here.
		inviteSentUids.clear();
		clearStarredUids();
	}

	/** 服务器资料的 JSON 形式，键与 fillJson 读的相同 */
	public JSONObject toJson() {
		// Merging first makes the single-letter fields read below carry any edit made under a
		// readable name.
		syncNames();
		JSONObject json = new JSONObject();
		try {
			// Several fields go out under other keys, for example g as sex, r as homePage, C as
			// personIUCode, D as summary, G as sinaWeiboId, Y as privacySetting and am as
			// authCode.
			json.put("uid", a);
			json.put("chineseName", d);
			json.put("englishName", e);
			json.put("vAuth", ag);
			json.put("vAuthState", ah);
			json.put("member", ai);
			json.put("memberExpipyTime", aj);
			json.put("memRemainDay", ak);
			json.put("avatar", f);
			json.put("sex", g);
			json.put("birthYear", h);
			json.put("birthMonth", i);
			json.put("birthDay", j);
			json.put("job", k);
			json.put("department", l);
			json.put("company", m);
			json.put("companyAddress", n);
			json.put("city", o);
			json.put("province", p);
			json.put("country", q);
			json.put("homePage", r);
			json.put("mobilePhone", s);
			json.put("homePhone", t);
			json.put("officePhone", u);
			json.put("faxPhone", v);
			json.put("otherPhone1st", w);
			json.put("otherPhone2nd", x);
			json.put("otherPhone3rd", y);
			json.put("emailAddress", z);
			json.put("email2nd", A);
			json.put("email3rd", B);
			json.put("personIUCode", C);
			json.put("summary", D);
			json.put("createTime", E);
			json.put("modifyTime", F);
			json.put("sinaWeiboId", G);
			json.put("imQq", H);
			json.put("qqOpenId", I);
			json.put("linkedInId", J);
			json.put("weChat", K);
			json.put("weChatOpenId", L);
			json.put("supplyInfo", M);
			json.put("demandInfo", N);
			json.put("recruitInfo", O);
			json.put("recruitType", P);
			json.put("supplyType", Q);
			json.put("demandType", R);
			json.put("supplyKey", S);
			json.put("demandKey", T);
			json.put("privacySetting", Y);
			json.put("signature", Z);
			json.put("signaturePic", aa);
			json.put("companyId", al);
			json.put("authCode", am);
			json.put("integral", aE);
			json.put("identityType", aQ);
			json.put("upIndustry", aR);
			json.put("downIndustry", aS);
			json.put("upIdentityType", aT);
			json.put("downIdentityType", aU);
			json.put("best", aV);
			json.put("defaultPhone", aN);
		} catch (JSONException e) {
			// A failed put is logged and the object is returned with the keys written before it.
			LogUtils.printStackTrace(e);
		}
		return json;
	}

	// ======== 登录状态 ========

	/** 已登录 */
	public boolean isModified() {
		// uid is a readable alias, so a uid filled in only under a counts here only after
		// syncNames has merged it.
		return uid > 0 && loggedIn;
	}

	public boolean isRegistered() {
		// Registered needs only a positive uid, whatever loggedIn holds.
		return uid > 0;
	}

	public boolean isAutoLogin() {
		return isModified();
	}

	public UserProfile getLoginSettings() {
		return this;
	}

	public boolean isExtendLogin() {
		return isModified();
	}

	public long getUid() {
		return uid;
	}

	/** 第一次看到应用的时间（注册后几天的提醒由此算起） */
	public void markFirstSeen() {
		// Only the first call stores a time. clear() resets the field to 0, so the call after a
		// clear stores a new one.
		if (firstSeenTime <= 0)
			firstSeenTime = System.currentTimeMillis();
	}

	public void markLastSeen() {
		lastSeenTime = System.currentTimeMillis();
	}

	/** 注册时服务器已自动验证了账号：账号对应的验证位 */
	public void markVerified() {
		// For example, am 0 with a mobile account gives 8. An account that is neither mobile nor
		// email leaves am as it was, but it is still copied to verifyFlags.
		if (WordUtils.isMobile(account))
			am |= 8;
		else if (WordUtils.isEmail(account))
			am |= 1;
		verifyFlags = am;
	}

	/** 人脉同步时间戳，存在 MyFriendsSyncDb 读的变量里（键同 MyFriendsSyncDb.getSyncKey） */
	public void setFriendSyncTime(long timestamp) {
		// The key joins a fixed prefix, UserIndustryConstant.LATEST_DATA_LAST_TIME and the
		// readable uid, so each user gets a separate stored value.
		Variable.replaceValue("sync_my_friends_last_m_v10_" + UserIndustryConstant.LATEST_DATA_LAST_TIME + uid,
				String.valueOf(timestamp));
	}

	public void updateOperationTimestamp(long timestamp) {
		setFriendSyncTime(timestamp);
	}

	// ======== 好友与请求（UserProfile2 的集合） ========

	public boolean isContact(long uid) {
		return isFriend(uid);
	}

	public void markFriend(long uid) {
		addFriendUid(uid);
	}

	public void markAcceptedFriend(long uid) {
		addFriendUid(uid);
	}

	public void unmarkFriend(long uid) {
		removeFriendUid(uid);
	}

	public void removeUser(long uid) {
		removeFriendUid(uid);
	}

	public int getFriendCount() {
		return countFriends();
	}

	public int getFriendsCount() {
		return countFriends();
	}

	/**
	 * The friend-request, contact-request and card-exchanged checks below all read the same
	 * card-sent set as isCardSent.
	 */
	public boolean hasSentFriendRequest(long uid) {
		return isCardSent(uid);
	}

	public boolean hasSentContactRequest(long uid) {
		return isCardSent(uid);
	}

	public boolean hasCardExchanged(long uid) {
		return isCardSent(uid);
	}

	public boolean isCardExchanged(long uid) {
		return isCardSent(uid);
	}

	public void setCardExchanged(long uid) {
		markCardSent(uid);
	}

	/**
	 * A null Long is unboxed when passed to markCardSent and throws NullPointerException.
	 */
	public void addCardExchangedUid(Long uid) {
		markCardSent(uid);
	}

	public void clearPendingRequest(long uid) {
		removePendingRequest(uid);
	}

	/**
	 * inviteSentUids lives only in memory: as a private field it is neither written by load() nor
	 * reset by the clear() loop, which empties it separately.
	 */
	public void addInvitedUid(long uid) {
		inviteSentUids.add(uid);
	}

	public void addInvitedUser(long uid) {
		inviteSentUids.add(uid);
	}

	public void addInviteSentUid(long uid) {
		inviteSentUids.add(uid);
	}

	public void addSentInviteUid(long uid) {
		inviteSentUids.add(uid);
	}

	public void removeInvitedUid(long uid) {
		inviteSentUids.remove(uid);
	}

	public void removeInvitedUser(long uid) {
		inviteSentUids.remove(uid);
	}

	public void removeInviteSentUid(long uid) {
		inviteSentUids.remove(uid);
	}

	public void removeSentInviteUid(long uid) {
		inviteSentUids.remove(uid);
	}

	public EventRoleMap getGroupRoleManager() {
		return getEventRoles();
	}

	// ======== 设置（privacySetting 的位） ========

	public boolean isSlot3() {
		// Tests bit 3 of Y; for example Y 8 gives true and Y 7 gives false.
		return ((Y >> 3) & 1) == 1;
	}

	public boolean isSlot4() {
		return ((Y >> 4) & 1) == 1;
	}

	public boolean isSlot5() {
		return ((Y >> 5) & 1) == 1;
	}

	public boolean isSlot6() {
		return ((Y >> 6) & 1) == 1;
	}

	public boolean isSlot7() {
		return ((Y >> 7) & 1) == 1;
	}

	public boolean isShowEmail() {
		// Bits 0, 1 and 2 of Y give showing email, showing phone and sound; Y 5 shows email, hides
		// phone and turns sound on.
		return ((Y >> 0) & 1) == 1;
	}

	public boolean isShowPhone() {
		return ((Y >> 1) & 1) == 1;
	}

	public boolean getSoundSetting() {
		return ((Y >> 2) & 1) == 1;
	}

	public boolean getMessageNotifySetting() {
		// The message notify, vibrate, comment, feed and add-friend verify settings read bits 3 to
		// 7 in that order.
		return isSlot3();
	}

	public boolean getVibrateSetting() {
		return isSlot4();
	}

	public boolean getCommentNotifySetting() {
		return isSlot5();
	}

	public boolean getFeedNotifySetting() {
		return isSlot6();
	}

	public boolean getAddFriendVerifySetting() {
		return isSlot7();
	}

	// ======== 资料 ========

	/** 有常用电话 */
	public boolean hasPhone() {
		// aN is merged with defaultPhone and written by toJson as defaultPhone.
		return StringUtils.isNotEmpty(aN);
	}

	/** 名片的姓名、公司、职位不全 */
	public boolean isBusinessCardIncomplete() {
		// Reads d, m and k, which syncNames merges with chineseName, company and job, so an edit
		// under a readable name counts only after a sync.
		return StringUtils.isEmpty(d) || StringUtils.isEmpty(m) || StringUtils.isEmpty(k);
	}

	/** 没有填写行业 */
	public boolean shouldShowIndustryTip() {
		return StringUtils.isEmpty(C);
	}

	/** 已填写的个人资料项（共 10 项） */
	public int countFilledDetails() {
		int count = 0;
		// Nine text fields plus aQ make the ten items. For example, d, m and k filled with aQ 2
		// gives 4.
		for (String value : new String[] { d, f, m, k, C, o, s, z, n })
			if (StringUtils.isNotEmpty(value))
				count++;
		if (aQ > 0)
			count++;
		return count;
	}

	/** 已填写的上下游行业 */
	public int countFilledWork() {
		int count = 0;
		// The result ranges from 0 to 2.
		if (StringUtils.isNotEmpty(aR))
			count++;
		if (StringUtils.isNotEmpty(aS))
			count++;
		return count;
	}

	/** 已完成的资料部分（共 5 部分：名片、工作经历、教育经历、上下游行业、联系方式） */
	public int getProfileCompleteness() {
		int count = 0;
		if (!isBusinessCardIncomplete())
			count++;
		// getJobArray and getEducationArray never return null, so an unparsable U or W counts as
		// an empty part instead of failing.
		if (getJobArray().length() > 0)
			count++;
		if (getEducationArray().length() > 0)
			count++;
		if (countFilledWork() > 0)
			count++;
		// Either s or z, merged with mobilePhone and emailAddress, completes the contact part; the
		// total ranges from 0 to 5.
		if (StringUtils.isNotEmpty(s) || StringUtils.isNotEmpty(z))
			count++;
		return count;
	}

	public int getProfileCompletedCount() {
		return getProfileCompleteness();
	}

	/** 工作经历 */
	public JSONArray getJobArray() {
		return parseArray(U);
	}

	public JSONArray getFriendsJsonArray() {
		return getJobArray();
	}

	/** 教育经历 */
	public JSONArray getEducationArray() {
		return parseArray(W);
	}

	public JSONArray getEventsJsonArray() {
		return getEducationArray();
	}

	/** 产品 */
	public JSONArray getProducts() {
		return parseArray(V);
	}

	/** 主营行业 */
	public JSONArray getIndustryCodes() {
		return parseArray(industryCodesText);
	}

	private static JSONArray parseArray(String text) {
		// A null result becomes a new empty array, so callers can call length() on it directly.
		JSONArray array = JSONUtils.newJSONArray(text);
		return array != null ? array : new JSONArray();
	}

	public IndustryUniteCode getIndustryUniteCode() {
		// C is merged with industryUnionCode and its aliases, and toJson writes it as
		// personIUCode.
		return UserIndustryConstant.getIndustryUniteCode(C);
	}

	public IndustryUniteCode getUserIndustryUniteCode() {
		return getIndustryUniteCode();
	}

	public IndustryUniteCode getDefaultIndustry() {
		return getIndustryUniteCode();
	}

	public IndustryUniteCode getProductIndustry() {
		return ProductIndustryConstant.getIndustryUniteCode(productIuCode);
	}

	/** 用户所属一级行业的编号：行业编码的末两位（子行业编码 = 两位 + 上级编码） */
	public int getIndustryId() {
		try {
			// For example, C "0312" gives 12. A C shorter than two characters throws from
			// substring, a non-numeric tail throws from parseInt, and a null C throws too; each is
			// caught as -1.
			return Integer.parseInt(C.substring(C.length() - 2));
		} catch (RuntimeException e) {
			return -1;
		}
	}

	public int getUserIndustryId() {
		return getIndustryId();
	}

	/** 例如 "[上海,IT]"，没有城市时 "[IT]" */
	public String formatCityIndustry(String city, String iuCode) {
		// A null industry drops the industry part. With neither city nor industry the result is an
		// empty string, not "[]".
		IndustryUniteCode industryUniteCode = UserIndustryConstant.getIndustryUniteCode(iuCode);
		StringBuilder text = new StringBuilder();
		if (StringUtils.isNotEmpty(city))
			text.append(city);
		if (industryUniteCode != null) {
			if (text.length() > 0)
				text.append(",");
			text.append(industryUniteCode.name);
		}
		return text.length() > 0 ? "[" + text + "]" : "";
	}

	public String getCityIndustryText(String city, String iuCode) {
		return formatCityIndustry(city, iuCode);
	}

	public String getCityIndustryText(String iuCode) {
		// Uses o, which syncNames merges with city and secondCity.
		return formatCityIndustry(o, iuCode);
	}

	/** 例如 "公司 职位" */
	public String formatCompanyAndJob(String company, String job) {
		StringBuilder text = new StringBuilder();
		if (StringUtils.isNotEmpty(company))
			text.append(company.trim());
		if (StringUtils.isNotEmpty(job)) {
			if (text.length() > 0)
				text.append(" ");
			text.append(job.trim());
		}
		return text.toString();
	}

	public String getCompanyJobText(String company, String job) {
		return formatCompanyAndJob(company, job);
	}

	// ======== 工作与教育经历 ========

	/** 工作经历 */
	public static class DetailedProfile implements java.io.Serializable {
		public int id = -1;
		public String companyName = "";
		public String industry = "";
		public String title = "";
		public int startYear, startMonth, endYear, endMonth;

		public CharSequence formatTimeRange() {
			return formatPeriod(startYear, startMonth, endYear, endMonth);
		}
	}

	/** 教育经历 */
	public static class BasicProfile implements java.io.Serializable {
		public int id = -1;
		public String schoolName = "";
		public String degree = "";
		public int startYear, startMonth, endYear, endMonth;

		public CharSequence formatPeriod() {
			return UserProfile.formatPeriod(startYear, startMonth, endYear, endMonth);
		}
	}

	/** 例如 (2010, 3, 2012, 0) 得 "2010-3 - 2012"，没有结束年份时 "... - 至今" */
	static String formatPeriod(int startYear, int startMonth, int endYear, int endMonth) {
		StringBuilder text = new StringBuilder();
		// For example, (0, 0, 2012, 5) gives "2012-5" with no separator, and (2010, 0, 0, 0) gives
		// "2010 - 至今".
		if (startYear > 0)
			text.append(startYear);
		if (startMonth > 0)
			text.append("-").append(startMonth);
		if (text.length() > 0)
			text.append(" - ");
		if (endYear <= 0) {
			text.append("至今");
		} else {
			text.append(endYear);
			if (endMonth > 0)
				text.append("-").append(endMonth);
		}
		return text.toString();
	}

	// ======== 二维码 ========

	/** 名片二维码的内容：地址加上 "?AppId=10," 和 uid 的 3 倍（ScanQRCodeActivity 这样读） */
	public String buildQRCodeContent(String url) {
		// Uses the readable uid times three; with uid 100 and url "u" the content is
		// "u?AppId=10,300".
		return url + "?AppId=10," + (uid * 3);
	}

	public String withAppId(String url) {
		return buildQRCodeContent(url);
	}

	// ======== 会员颜色 ========

	/** 姓名颜色：会员（member > 0）用会员色，其余用默认色 */
	public static final class ProfileColors {
		public static final int DEFAULT_COLOR = 0xff0070d9;
		public static final int defaultColor = DEFAULT_COLOR;
		public static final int MEMBER_COLOR = 0xffff6600;
		static final String MEMBER_COLOR_CODE = "#ff6600";

		public static int getMemberColorOr(int member, int defaultColor) {
			// Any member above zero picks MEMBER_COLOR. Zero or below returns the color passed in,
			// so DEFAULT_COLOR applies only through the one-argument getters.
			return member > 0 ? MEMBER_COLOR : defaultColor;
		}

		public static int getMemberColorOrDefault(int member, int defaultColor) {
			return getMemberColorOr(member, defaultColor);
		}

		public static int colorOf(int member, int defaultColor) {
			return getMemberColorOr(member, defaultColor);
		}

		public static int colorForMember(int member, int defaultColor) {
			return getMemberColorOr(member, defaultColor);
		}

		public static int getMemberColor(int member, int defaultColor) {
			return getMemberColorOr(member, defaultColor);
		}

		public static int getMemberColor(int member) {
			return getMemberColorOr(member, DEFAULT_COLOR);
		}

		public static int getNameColor(int member) {
			return getMemberColor(member);
		}

		public static int getMemberNameColor(int member) {
			return getMemberColor(member);
		}

		/** "#rrggbb" 形式 */
		public static String getMemberColor(int member, String defaultColorCode) {
			// Same rule as the int getters, but returns MEMBER_COLOR_CODE as text for a member and
			// the given code for anyone else.
			return member > 0 ? MEMBER_COLOR_CODE : defaultColorCode;
		}

		public static String getColorCode(int member, String defaultColorCode) {
			return getMemberColor(member, defaultColorCode);
		}
	}
}

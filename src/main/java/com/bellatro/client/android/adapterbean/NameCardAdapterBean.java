/*
 * Models one row of the business-card contact list: a data row (mViewType 1) parsed from JSON, an
 * empty-state hint row (0) carrying a resource id, or a divider row (2) carrying its text.
 * parseFromJson fills the stored fields, then derives the display name, lowercase pinyin of name
 * and company, their A–Z index letters, the linked account and a lowercase search key. copyFrom
 * repeats those derivations from another bean's stored fields instead of JSON. toJson writes the
 * stored fields back under the same keys, leaving out the derived values and the linked account.
 */
package com.bellatro.client.android.adapterbean;

import android.content.Context;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.LogUtils;
import com.bellatro.android.util.PinyinUtil;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapter.AbstractBaseAdapter;

import java.io.Serializable;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 名片人脉库 适配器数据类
 */
public class NameCardAdapterBean extends AbstractBaseAdapter.AdapterBean implements Serializable {
	
	private static final long serialVersionUID = -7683298864315770497L;
	
	public int mId;//"id"
	public String mCardPic;//"cardPic"
	public String mChineseName;//"chineseName"
	public String mEnglishName;//"englishName"
	public String mUName;//中文名与英文名组合
	public String mCompany;//"company"
	public String mDepartment;//"department"
	public String mJob;//"job"
	public int mIsContacts;//"isContacts"
	public long mModifyTime;//"modifyTime"
    public long mCreateTime;//"createTime"
	public int mLocalState;//"localState"
	
	public String mMobilePhone;//"mobilePhone"
	public String mHomePhone;//"homePhone"
	public String mOfficePhone;//"officePhone"
	public String mFaxPhone;//"faxPhone"
	public String mOtherPhone1st;//"otherPhone1st"
	public String mOtherPhone2nd;//"otherPhone2nd"
	public String mOtherPhone3rd;//"otherPhone3rd"
	/**
	 * -1, with an empty mRelationshipAccount, when no entry of the accountUid array matches a
	 * phone or email of this card; set by findRelationship.
	 */
	public long mRelationshipUid;//账号对应的用户ID
	public String mRelationshipAccount;//相关对应用户的账号信息
	public String mEmailAddress;//"emailAddress"
	public String mEmail2nd;//"email2nd"
	public String mEmail3rd;//"email3rd"
	public String mQQ;//"imQq"
	public String mHomePage;//"homePage"
	public String mCountry;//"country"
	public String mCity;//"city"
	public String mCompanyAddress;//"companyAddress"
	public int mBirthYear;//"birthYear"
	public int mBirthMonth;//"birthMonth"
	public int mBirthDay;//"birthDay"

	/**界面特有属性**/
	public int mViewType = 1;//UI视图类型
	public int mEmptyImageTipsResouceId;//代表为空模式项业务提示资源ID
	/**
	 * Set only by the divider-row constructor.
	 */
	public String mSplitText;

    //为UI相关处理产生的特殊数据
    public String mUNamePinyin;//对应用户名称的拼音
    /**
     * Holds "#" when the pinyin does not start with a letter A–Z, which also covers the blank " "
     * placeholder.
     */
    public String mUNamePinyinFirstWord;//对应用户名称的拼音首字母大写
    public String mCompanyPinyin;//对应公司名称的拼音
    public String mCompanyPinyinFirstWord;//对应公司名称的拼音首字母大写
    /**
     * Name, company and both trimmed pinyins concatenated and lowercased with the default locale,
     * for substring search.
     */
    public String mSearchGlobalWord;//搜索用的关键词
    
	NameCardAdapterBean(){}

	public NameCardAdapterBean(Context context, int anEmptyImageTipsResouceId ){
		// Empty-state placeholder row: only the tip resource id is kept; the context is not
		// stored.
		this.mEmptyImageTipsResouceId = anEmptyImageTipsResouceId;
        this.mViewType = 0;
	}
	
	public NameCardAdapterBean(String mSplitText) {
		// Divider row whose text is mSplitText; no other field is set.
		super();
		this.mSplitText = mSplitText;
		this.mViewType = 2;//设置类型为分割行
	}

	public NameCardAdapterBean(JSONObject j) throws JSONException {
		// Data row: super receives the JSON first, then parseFromJson fills the stored fields and
		// every derived value.
		super(j);
		parseFromJson(j);
        this.mViewType = 1;
	}
	
	public void copyFrom(NameCardAdapterBean data) {
        // Copies every stored field of data, including the linked account, and recomputes mUName,
        // pinyins, index letters and search key from them. Unlike parseFromJson the joined name is
        // not trimmed, so an empty Chinese name with English name "Tom" gives " Tom" here but
        // "Tom" there. mViewType, mSplitText and the tip resource id are not copied.
        this.mId = data.mId;
        this.mCardPic = data.mCardPic;
        this.mChineseName = data.mChineseName;
        this.mEnglishName = data.mEnglishName;

        String uChineseName = StringUtils.isNotEmpty(mChineseName) ? mChineseName : "";
        String uEnglishName = StringUtils.isNotEmpty(mEnglishName) ? " " + mEnglishName : "";
        this.mUName = new StringBuilder(uChineseName).append(uEnglishName).toString();

        this.mCompany = data.mCompany;
        this.mDepartment = data.mDepartment;
        this.mJob = data.mJob;
        this.mIsContacts = data.mIsContacts;
        this.mLocalState = data.mLocalState;
        this.mCreateTime = data.mCreateTime;
        this.mModifyTime = data.mModifyTime;
        this.mMobilePhone = data.mMobilePhone;
        this.mHomePhone = data.mHomePhone;
        this.mOfficePhone = data.mOfficePhone;
        this.mFaxPhone = data.mFaxPhone;
        this.mOtherPhone1st = data.mOtherPhone1st;
        this.mOtherPhone2nd = data.mOtherPhone2nd;
        this.mOtherPhone3rd = data.mOtherPhone3rd;
        this.mRelationshipUid = data.mRelationshipUid;
        this.mRelationshipAccount = data.mRelationshipAccount;
        this.mEmailAddress = data.mEmailAddress;
        this.mEmail2nd = data.mEmail2nd;
        this.mEmail3rd = data.mEmail3rd;
        this.mQQ = data.mQQ;
        this.mHomePage = data.mHomePage;
        this.mCountry = data.mCountry;
        this.mCity = data.mCity;
        this.mCompanyAddress = data.mCompanyAddress;
        this.mBirthYear = data.mBirthYear;
        this.mBirthMonth = data.mBirthMonth;
        this.mBirthDay = data.mBirthDay;

        // An empty pinyin result is replaced by a single space, which trims to nothing in the
        // search key and maps to "#" in computeFirstLetters.
        this.mUNamePinyin = PinyinUtil.getPinyin(mUName);
        if(StringUtils.isNotEmpty(this.mUNamePinyin)){
            this.mUNamePinyin = this.mUNamePinyin.toLowerCase(Locale.getDefault());
        }else{
            this.mUNamePinyin = " ";
        }
        
        this.mCompanyPinyin = PinyinUtil.getPinyin(mCompany);
        if(StringUtils.isNotEmpty(this.mCompanyPinyin)){
            this.mCompanyPinyin = this.mCompanyPinyin.toLowerCase(Locale.getDefault());
        }else{
            this.mCompanyPinyin = " ";
        }

        computeFirstLetters();

        StringBuilder searchWord = new StringBuilder();
        searchWord.append(mUName);
        searchWord.append(mCompany);
        searchWord.append(mUNamePinyin.trim());
        searchWord.append(mCompanyPinyin.trim());
        this.mSearchGlobalWord = searchWord.toString().toLowerCase(Locale.getDefault());

    }

    /**
     * 从JSON反序列化名片对象
     *
     * @param j
     * @throws JSONException
     */
    public void parseFromJson(JSONObject j) throws JSONException {
        // Each key has a default when missing: isContacts -1, localState 1, other numbers 0,
        // strings empty. Names, company, phones, emails and QQ are trimmed, which matters because
        // findRelationship compares phones and emails by exact equality.
        this.mId = JSONUtils.getInt(j, "id", 0);
        this.mCardPic = JSONUtils.getString(j, "cardPic", "");
        this.mChineseName = JSONUtils.getString(j, "chineseName", "").trim();
        this.mEnglishName = JSONUtils.getString(j, "englishName", "").trim();

        String uChineseName = StringUtils.isNotEmpty(mChineseName) ? mChineseName : "";
        String uEnglishName = StringUtils.isNotEmpty(mEnglishName) ? " " + mEnglishName : "";
        // Chinese name, a space, then English name, trimmed: "Wang" and "Tom" give "Wang Tom", an
        // empty Chinese name gives "Tom", and both empty give "".
        this.mUName = new StringBuilder(uChineseName).append(uEnglishName).toString().trim();

        this.mCompany = JSONUtils.getString(j, "company", "").trim();
        this.mDepartment = JSONUtils.getString(j, "department", "");
        this.mJob = JSONUtils.getString(j, "job", "");
        this.mIsContacts = JSONUtils.getInt(j, "isContacts", -1);
        this.mLocalState = JSONUtils.getInt(j, "localState", 1);
        this.mCreateTime = JSONUtils.getLong(j, "createTime", 0);
        this.mModifyTime = JSONUtils.getLong(j, "modifyTime", 0);
        this.mMobilePhone = JSONUtils.getString(j, "mobilePhone", "").trim();
        this.mHomePhone = JSONUtils.getString(j, "homePhone", "").trim();
        this.mOfficePhone = JSONUtils.getString(j, "officePhone", "").trim();
        this.mFaxPhone = JSONUtils.getString(j, "faxPhone", "").trim();
        this.mOtherPhone1st = JSONUtils.getString(j, "otherPhone1st", "").trim();
        this.mOtherPhone2nd = JSONUtils.getString(j, "otherPhone2nd", "").trim();
        this.mOtherPhone3rd = JSONUtils.getString(j, "otherPhone3rd", "").trim();
        this.mEmailAddress = JSONUtils.getString(j, "emailAddress", "").trim();
        this.mEmail2nd = JSONUtils.getString(j, "email2nd", "").trim();
        this.mEmail3rd = JSONUtils.getString(j, "email3rd", "").trim();
        this.mQQ = JSONUtils.getString(j, "imQq", "").trim();
        this.mHomePage = JSONUtils.getString(j, "homePage", "");
        this.mCountry = JSONUtils.getString(j, "country", "");
        this.mCity = JSONUtils.getString(j, "city", "");
        this.mCompanyAddress = JSONUtils.getString(j, "companyAddress", "");
        this.mBirthYear = JSONUtils.getInt(j, "birthYear", 0);
        this.mBirthMonth = JSONUtils.getInt(j, "birthMonth", 0);
        this.mBirthDay = JSONUtils.getInt(j, "birthDay", 0);

        this.mUNamePinyin = PinyinUtil.getPinyin(mUName);
        if(StringUtils.isNotEmpty(this.mUNamePinyin)){
            this.mUNamePinyin = this.mUNamePinyin.toLowerCase(Locale.getDefault());
        }else{
            this.mUNamePinyin = " ";
        }

        this.mCompanyPinyin = PinyinUtil.getPinyin(mCompany);
        if(StringUtils.isNotEmpty(this.mCompanyPinyin)){
            this.mCompanyPinyin = this.mCompanyPinyin.toLowerCase(Locale.getDefault());
        }else{
            this.mCompanyPinyin = " ";
        }

        computeFirstLetters();

        // Must follow the phone and email reads above, since those are the values each account is
        // compared against.
        findRelationship(j);

        // Example: name "Wang Tom" and company "Acme" with blank pinyins give "wang tomacme".
        StringBuilder searchWord = new StringBuilder();
        searchWord.append(mUName);
        searchWord.append(mCompany);
        searchWord.append(mUNamePinyin.trim());
        searchWord.append(mCompanyPinyin.trim());
        this.mSearchGlobalWord = searchWord.toString().toLowerCase(Locale.getDefault());

    }
    
    /**
	 * 重新计算拼音首字母
	 */
	private void computeFirstLetters() {
		mUNamePinyinFirstWord = StringUtils.isEmpty(this.mUNamePinyin) ? "#" : String.valueOf(this.mUNamePinyin.charAt(0)).toUpperCase(Locale.getDefault());
	    
		mCompanyPinyinFirstWord = StringUtils.isEmpty(this.mCompanyPinyin) ? "#" : String.valueOf(this.mCompanyPinyin.charAt(0)).toUpperCase(Locale.getDefault());
	    
	    
	    // The final index letter is the uppercased first pinyin character only when it falls in
	    // A–Z; a digit, symbol or the blank " " placeholder yields "#". Example: "zhang" gives
	    // "Z", "3m" gives "#".
	    char C = StringUtils.isEmpty(this.mUNamePinyin) ? '#' : Character.toUpperCase(this.mUNamePinyin.charAt(0));
	    char C2 = StringUtils.isEmpty(this.mCompanyPinyin) ? '#' : Character.toUpperCase(this.mCompanyPinyin.charAt(0));
	    if('A' <= C && C <= 'Z') {
	    	this.mUNamePinyinFirstWord = Character.toString(C);
	    } else {
	    	this.mUNamePinyinFirstWord = "#";
	    }

	    if('A' <= C2 && C2 <= 'Z') {
	    	this.mCompanyPinyinFirstWord = Character.toString(C2);
	    } else {
	    	this.mCompanyPinyinFirstWord = "#";
	    }
	}
	    
    /**
     * Resets the link to -1 and "", then walks the accountUid array. Each entry with a non-empty
     * trimmed account is compared by exact equality against mobile, home, office, fax, the three
     * other phones, then the three emails; the first match wins. The scan stops after the first
     * entry whose uid is positive; a match whose uid is -1 or 0 is recorded, but a later entry may
     * replace it. Example: entry {account "x1", uid 5} with mOfficePhone "x1" gives uid 5 and
     * account "x1".
     */
    private void findRelationship(JSONObject j) throws JSONException{
    	this.mRelationshipUid = -1L;
    	this.mRelationshipAccount = "";
    	
    	JSONArray ja = JSONUtils.getJSONArray(j, "accountUid", JSONUtils.EMPTY_JSONARRAY);
    	
    	if (!JSONUtils.isNotEmpty(ja)) {
    		return;
    	}
    	
    	for (int i = 0; i < ja.length(); i++) {
    		// org.json throws JSONException for an element that is not an object, and that
    		// exception propagates out of parseFromJson and the JSON constructor.
    		JSONObject jsonObject = ja.getJSONObject(i);
    		if (!JSONUtils.isNotEmpty(jsonObject)) {
    			continue;
    		}
    		
    		String account = JSONUtils.getString(jsonObject, "account", "").trim();
    		long uid = JSONUtils.getLong(jsonObject, "uid", -1L);
    		
    		if (StringUtils.isEmpty(account)) {
    			continue;
    		}
    		
    		if (this.mRelationshipUid <= 0L) {
    			if (account.equals(this.mMobilePhone)) {
    				this.mRelationshipUid = uid;
    				this.mRelationshipAccount = account;
				}
    		}
    		
    		if (this.mRelationshipUid <= 0L) {
    			if (account.equals(this.mHomePhone)) {
    				this.mRelationshipUid = uid;
    				this.mRelationshipAccount = account;
				}
    		}
    		
    		if (this.mRelationshipUid <= 0L) {
    			if (account.equals(this.mOfficePhone)) {
    				this.mRelationshipUid = uid;
    				this.mRelationshipAccount = account;
				}
    		}
    		
    		if (this.mRelationshipUid <= 0L) {
    			if (account.equals(this.mFaxPhone)) {
    				this.mRelationshipUid = uid;
    				this.mRelationshipAccount = account;
				}
    		}
    		
    		if (this.mRelationshipUid <= 0L) {
    			if (account.equals(this.mOtherPhone1st)) {
    				this.mRelationshipUid = uid;
    				this.mRelationshipAccount = account;
				}
    		}
    		
    		if (this.mRelationshipUid <= 0L) {
    			if (account.equals(this.mOtherPhone2nd)) {
    				this.mRelationshipUid = uid;
    				this.mRelationshipAccount = account;
				}
    		}
    		
    		if (this.mRelationshipUid <= 0L) {
    			if (account.equals(this.mOtherPhone3rd)) {
    				this.mRelationshipUid = uid;
    				this.mRelationshipAccount = account;
				}
    		}
    		
    		if (this.mRelationshipUid <= 0L) {
    			if (account.equals(this.mEmailAddress)) {
    				this.mRelationshipUid = uid;
    				this.mRelationshipAccount = account;
				}
    		}
    		
    		if (this.mRelationshipUid <= 0L) {
    			if (account.equals(this.mEmail2nd)) {
    				this.mRelationshipUid = uid;
    				this.mRelationshipAccount = account;
				}
    		}
    		
    		if (this.mRelationshipUid <= 0L) {
    			if (account.equals(this.mEmail3rd)) {
    				this.mRelationshipUid = uid;
    				this.mRelationshipAccount = account;
				}
    		}
    		
    		if (this.mRelationshipUid>0L) {
				break;
			}
		}
    	
    }
    
    /**
     * Serialises the stored fields under the keys parseFromJson reads; a JSONException is logged
     * and the object built so far is returned. accountUid is not written, so a bean rebuilt from
     * this output gets mRelationshipUid -1.
     */
    public final JSONObject toJson() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("id", this.mId);
			jsonObject.put("cardPic", this.mCardPic);
			jsonObject.put("chineseName", this.mChineseName);
			jsonObject.put("englishName", this.mEnglishName);
			jsonObject.put("company", this.mCompany);
			jsonObject.put("department", this.mDepartment);
			jsonObject.put("job", this.mJob);
			jsonObject.put("isContacts", this.mIsContacts);
			jsonObject.put("localState", this.mLocalState);
			jsonObject.put("createTime", this.mCreateTime);
			jsonObject.put("modifyTime", this.mModifyTime);
			jsonObject.put("mobilePhone", this.mMobilePhone);
			jsonObject.put("homePhone", this.mHomePhone);
			jsonObject.put("officePhone", this.mOfficePhone);
			jsonObject.put("faxPhone", this.mFaxPhone);
			jsonObject.put("otherPhone1st", this.mOtherPhone1st);
			jsonObject.put("otherPhone2nd", this.mOtherPhone2nd);
			jsonObject.put("otherPhone3rd", this.mOtherPhone3rd);
			jsonObject.put("emailAddress", this.mEmailAddress);
			jsonObject.put("email2nd", this.mEmail2nd);
			jsonObject.put("email3rd", this.mEmail3rd);
			jsonObject.put("imQq", this.mQQ);
			jsonObject.put("homePage", this.mHomePage);
			jsonObject.put("country", this.mCountry);
			jsonObject.put("city", this.mCity);
			jsonObject.put("companyAddress", this.mCompanyAddress);
			jsonObject.put("birthYear", this.mBirthYear);
			jsonObject.put("birthMonth", this.mBirthMonth);
			jsonObject.put("birthDay", this.mBirthDay);
		} catch (JSONException e) {
			LogUtils.printStackTrace(e);
		}
		
		return jsonObject;
	}
}

/*
 * Holds one user's profile as parsed from a JSON object, plus display values derived from it: a
 * fallback name, a bracketed city and industry label, a distance label, a lower-case search string
 * and pinyin index letters. mViewType tells ordinary user rows (0) from separator rows (1) and
 * image-tip rows (2); the two factories build the latter two without JSON. Static helpers act on
 * whole lists: parsing while skipping empty entries, a repeatable per-user shuffle, uid
 * de-duplication within one view type, and checking contact-imported rows against local contacts.
 * The pinyin getters compute once and cache behind their *IsDecoded flags.
 */
package com.bellatro.client.android.adapterbean;

import android.content.ContentValues;
import android.content.Context;

import com.quadavik.R;
import com.quadavik.db.LocalContact2;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.LogUtils;
import com.bellatro.android.util.PinyinUtil;
import com.bellatro.android.util.StringUtils;
import com.bellatro.android.util.TimeUtil;
import com.bellatro.client.android.adapter.AbstractBaseAdapter;
import com.bellatro.client.android.api.UserProfile;
import com.bellatro.client.android.entity.constant.IndustryUniteCode;
import com.bellatro.client.android.entity.constant.UserIndustryConstant;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 用户数据Bean
 * <p/>
 */
public class UserAdapterBean extends AbstractBaseAdapter.AdapterBean {

    private static final long serialVersionUID = 7191983100230535129L;

    /** 用户sid */
    public long mUid;
    /** 用户id */
    public long mServerId;
    /** 会员类型 */
    public int mVAuth;
    public int mMember;
    /** 中文名 */
    public String mChineseName;
    /** 英文名 */
    public String mEnglishName;
    /** 拜访时间 */
    public long mVisitTime;
    /**
     * Formatted form of mVisitTime, left empty when the visit time is missing or not positive.
     */
    public String _mVisitTimeText;
    /** 新浪微博ID */
    public long mSinaWeiboId;
    /** 新浪微博加V */
    public boolean mSinaWeiboverified;
    /** 是否绑定了新浪微博 */
    public boolean mHasSinaWeibo;
    /** 领英ID */
    public String mLinkedInId;
    /** 领英是否绑定 */
    public boolean mLinkedInIsBinded;
    /** 微信号 */
    public String mWeChat;
    /** 腾讯的OpenID */
    public String imQq;
    /** 用户是否绑定了QQ号 */
    public boolean mHasBindTencentQQ;
    /** 手机号 */
    public String mPhone;
    /** 名字 */
    public String mUserName;
    /** 城市 */
    public String mCity;
    /** 城市+行业的信息 */
    public String mShowCityAndIndustryInfo;
    /** 行业 */
    public int mIndustry;
    /** 行业编码 */
    public String mPersonIUCode;
    /** 出生月（冗余字段，相当于生日） */
    public int mBirthMonth;
    /** 出生日（冗余字段，相当于生日） */
    public int mBirthDay;
    /** 公司 */
    public String mCompany;
    /** 职务 */
    public String mJob;
    /** 所属部门 */
    public String mDepartment;
    /** 头像URL */
    public String mAvatar;
    /** 是否是通讯录好友 */
    public int mIsContacts;
    /**
     * True only when isContacts is positive; the -1 default for a missing key gives false.
     */
    public boolean mIsContactsVal;
    /** 原因(0:未知，1:新浪微博，2:手机通讯录，3:手机微信，4:手机QQ，5:线上商客圈，6:线下商客圈) */
    public int mReasonNum;
    /** 供应信息 */
    public String mSupplyInfo;
    /** 需求信息 */
    public String mDemandInfo;
    /** 招聘信息 */
    public String mRecruitInfo;
    /** 招聘类型 */
    public int mRecruitType;
    /** 标记CODE:(0:未知，1:法人信息，2法定代表人，3:股东，4:主要人员) */
    public int mMarkCode;
    /** 与当前用户的米数距离 */
    public int mDistance;
    /** 与当前用户公里距离显示格式 */
    public String mKilometerDistanceText;
    /** 创建时间 */
    public long mCreateTime;
    /** 修改时间 */
    public long mModifyTime;
    /** 好友创建时间 */
    public long mFriendCreateTime;
    /** 是否显示原因 */
    public boolean mIsShowReason;
    /** 来源类型(0-其他;1-二维码;2-微信;3-平台用户导入;) */
    public int mSourceType;
    /** 来源类型名称 */
    public String mSourceNameOfSourceType;
    /** 1-普通用户；2-商客总经理；3-商客员工 */
    public int mIdentityCode;
    /** 全局搜索时关键字 */
    public String mSearchGlobalWord;
    /** 新浪微博关注表id */
    public long mWeiboUserLastUserStatusId;
    /** 视图类型 */
    public int mViewType;
    /** 图片提示的资源Id */
    public int mImageTipsResouceId;
    /** 分隔词 */
    public String mSplitWord;
    /** UName 小写拼音 */
    public String mUNameLowerCasePinyin;
    /** 公司 小写拼音 */
    public String mCompanyLowerCasePinyin;
    /** UName 大写拼音头字母 */
    public String mUNameUpperCaseFirstChar;
    /** 公司 大写拼音头字母 */
    public String mCompanyUpperCaseFirstChar;
    /** 名片夹同步成功通知Handler */
    public Runnable mCardExchangeSuccessfulRunnable = new Runnable() {

        @Override
        public void run() {
            // Set by the success callback and cleared by the failure callback below, so the flag
            // holds the result of whichever callback ran last.
            mIsCardExchage = true;
        }
    };
    /** 名片夹同步失败通知Handler */
    public Runnable mCardExchangeFailureRunnable = new Runnable() {

        @Override
        public void run() {
            mIsCardExchage = false;
        }
    };
    /**
     * 是否进行了名片交换
     *
     * @属性 true-名片交换成功；false-名片交换失败
     */
    public boolean mIsCardExchage;
    /**
     * 不才的 UName 小写拼音 是否解密
     *
     * @属性 true-是；false-否
     */
    public boolean mUNameLowerCasePinyinIsDecoded = false;
    /**
     * 不才的 公司 小写拼音 是否解密
     *
     * @属性 true-是；false-否
     */
    public boolean mCompanyLowerCasePinyinIsDecoded = false;
    /**
     * 是否是新浪微博、领英的来的用户数据
     *
     * @属性 true-是；false-否
     */
    public boolean mIsWeiboOrLinkedInUser = false;
    /**
     * 是否进行过名片交换
     *
     * @属性 true-名片交换已经处理；false-名片交换没有处理
     */
    public boolean mIsProcessCardExchange = false;
    /**
     * 是否已经选择了可编辑、可选中的用户列表中
     *
     * @属性 true-选择了用户列表中；false-没有
     */
    public boolean mIsChoosedAtEditableOrChooseable = false;

    /**
     * 入群申请ID
     */
    public int mApplyId;

    /**
     * 入群申请状态
     */
    public int mApplyStatus;

    /**
     * 选择模式下是否不可选
     */
    public boolean mIsDisableAtChooseMode = false;

    /**
     * 是否为推广广告中的用户
     */
    public boolean mIsPromoteAdV310 = false;

    /**
     * 创建分隔数据Bean
     *
     * @param splitWord
     * @return
     */
    public static UserAdapterBean createSplitWordBean(String splitWord) {
        // Separator rows use view type 1; the split word is also stored as the upper-case index
        // letter, so the row carries the same kind of key that getUserNamePinyin sets on user
        // rows.
        UserAdapterBean result = new UserAdapterBean();
        result.mViewType = 1;
        result.mSplitWord = splitWord;
        result.mUNameUpperCaseFirstChar = result.mSplitWord;
        return result;
    }

    /**
     * 解析用户列表，跳过空数据
     *
     * @param context
     * @param array
     * @param isShowReason
     * @return
     */
    public static ArrayList<UserAdapterBean> createList(Context context,
                                                   JSONArray array, boolean isShowReason) {
        ArrayList<UserAdapterBean> result = new ArrayList<UserAdapterBean>();
        int len = array.length();
        for (int i = 0; i < len; i++) {
            // optJSONObject yields null for elements that are not objects; those, and any object
            // JSONUtils.isNotEmpty rejects, are skipped instead of failing the parse.
            JSONObject object = array.optJSONObject(i);
            if (JSONUtils.isNotEmpty(object))
                result.add(new UserAdapterBean(context, object, isShowReason));
        }
        return result;
    }

    /**
     * 创建图片提示的数据Bean
     *
     * @param imageResouceId
     * @return
     */
    public static UserAdapterBean createImageTipsBean(int imageResouceId) {
        UserAdapterBean result = new UserAdapterBean();
        // Image-tip rows use view type 2 and carry only the resource id to show.
        result.mViewType = 2;
        result.mImageTipsResouceId = imageResouceId;
        return result;
    }

    /**
     * 获取人名的拼音
     *
     * @return
     */
    public String getUserNamePinyin() {
        // Runs once per bean: only the first two characters of the name are converted (fewer if
        // the name is shorter), and the index letter is set as a side effect. Later changes to
        // mUserName are not picked up while the flag stays true.
        if (!mUNameLowerCasePinyinIsDecoded) {
            // 获取前两个字符的拼音
            mUNameLowerCasePinyin = PinyinUtil.getPinyinWithWord(
                    mUserName.substring(0, Math.min(2, mUserName.length())), 0)
                    .toLowerCase(Locale.ENGLISH);

            char upperCaseCharacter;
            if (mUNameLowerCasePinyin.length() == 0)
                upperCaseCharacter = '#';
            else
                upperCaseCharacter = Character.toUpperCase(mUNameLowerCasePinyin
                        .charAt(0));
            // Anything outside A to Z becomes '#', so a name whose pinyin starts with a digit or
            // symbol, or yields no pinyin at all, is grouped under '#'.
            char charaterResult = upperCaseCharacter < 'A'
                    || upperCaseCharacter > 'Z' ? '#' : upperCaseCharacter;
            mUNameUpperCaseFirstChar = Character.toString(charaterResult);

            mUNameLowerCasePinyinIsDecoded = true;
        }

        return mUNameLowerCasePinyin;
    }

    /**
     * 创建显示的城市+行业的信息
     *
     * @param context
     * @return
     */
    public String buildCityAndIndustryInfo(Context context) {
        // Rebuilds and stores the label on each call. With city Beijing and a code that
        // UserIndustryConstant resolves, the result is 【Beijing•name】. With no city and an unknown
        // code it is 【, the text_other string, then 】.
        IndustryUniteCode iucode = UserIndustryConstant
                .getIndustryUniteCode(mPersonIUCode);
        mShowCityAndIndustryInfo = "【";
        if (StringUtils.isNotEmpty(mCity)) {
            mShowCityAndIndustryInfo += mCity;
            mShowCityAndIndustryInfo += "•";
        }
        if (iucode != null)
            mShowCityAndIndustryInfo += iucode.name;
        else
            mShowCityAndIndustryInfo += context.getString(R.string.text_other);
        mShowCityAndIndustryInfo += "】";
        return mShowCityAndIndustryInfo;
    }

    /**
     * 获取公司拼音
     *
     * @return
     */
    public String getCompanyPinyin() {
        // Same caching and '#' rule as getUserNamePinyin, but over the company name, using
        // PinyinUtil.getPinyin and filling mCompanyUpperCaseFirstChar.
        if (!mCompanyLowerCasePinyinIsDecoded) {
            // 获取前两个字符的拼音
            mCompanyLowerCasePinyin = PinyinUtil.getPinyin(
                    mCompany.substring(0, Math.min(2, mCompany.length())))
                    .toLowerCase(Locale.ENGLISH);

            char upperCaseCharacter;
            if (mCompanyLowerCasePinyin.length() == 0)
                upperCaseCharacter = '#';
            else
                upperCaseCharacter = Character.toUpperCase(mCompanyLowerCasePinyin
                        .charAt(0));
            char charaterResult = upperCaseCharacter < 'A'
                    || upperCaseCharacter > 'Z' ? '#' : upperCaseCharacter;
            mCompanyUpperCaseFirstChar = Character.toString(charaterResult);

            mCompanyLowerCasePinyinIsDecoded = true;
        }

        return mCompanyLowerCasePinyin;
    }

    /**
     * @构造
     */
    public UserAdapterBean() {

    }

    /**
     * Parses a user row, and the order of steps matters. The name fallback needs both name parts,
     * the city and industry label needs mCity and mPersonIUCode, and the search string needs name,
     * company, department and job.
     */
    public UserAdapterBean(Context context, JSONObject data,
                           boolean isShowReason) {
        super(context, data);
        // A missing or non-positive uid falls back to the UID key, keeping -1 when that is absent
        // too; mServerId below follows the same pattern with id and serverId.
        mUid = JSONUtils.getLong(data, "uid", -1);
        if (mUid <= 0)
            mUid = JSONUtils.getLong(data, "UID", mUid);
        mServerId = JSONUtils.getLong(data, "id", -1);
        if (mServerId <= 0)
            mServerId = JSONUtils.getLong(data, "serverId", mServerId);

        mVAuth = JSONUtils.getInt(data, "vAuth", 0);
        mMember = JSONUtils.getInt(data, "member", 0);
        mApplyId = JSONUtils.getInt(data, "applyId", -1);
        mApplyStatus = JSONUtils.getInt(data, "applyStatus", 0);
        mChineseName = JSONUtils.getString(data, "chineseName", "").trim();
        mEnglishName = JSONUtils.getString(data, "englishName", "").trim();

        mVisitTime = JSONUtils.getLong(data, "visitTime", -1);
        _mVisitTimeText = mVisitTime > 0 ? TimeUtil
                .formatMyVisitDateTime(mVisitTime) : "";

        mSinaWeiboId = JSONUtils.getLong(data, "sinaWeiboId", 0);
        // The sign of sinaWeiboId carries the verified mark: -123 gives verified true and id 123,
        // 123 gives false and 123, and 0 means no account is bound.
        mSinaWeiboverified = mSinaWeiboId < 0;
        mSinaWeiboId = Math.abs(mSinaWeiboId);
        mHasSinaWeibo = mSinaWeiboId != 0;

        mLinkedInId = JSONUtils.getString(data, "linkedInId", "").trim();
        mLinkedInIsBinded = StringUtils.isNotEmpty(mLinkedInId);

        mWeChat = JSONUtils.getString(data, "weChat", "").trim();
        imQq = JSONUtils.getString(data, "imQq", "").trim();
        // A QQ id counts as bound only when it is longer than one character.
        mHasBindTencentQQ = imQq.length() > 1;
        // 只取一个电话号码
        mPhone = JSONUtils.getString(data, "mobilePhone", "").trim();
        mUserName = JSONUtils.getString(data, "UName", "").trim();
        // 没有UName时用中英文名组合
        if (StringUtils.isEmpty(mUserName)) {
            // With chineseName A and englishName B the name becomes "A B"; either part alone is
            // used as is, and both empty leave the name empty.
            if (StringUtils.isNotEmpty(mChineseName))
                mUserName = mChineseName;
            if (StringUtils.isNotEmpty(mEnglishName)) {
                if (StringUtils.isEmpty(mUserName))
                    mUserName = mEnglishName;
                else
                    mUserName = mUserName + " " + mEnglishName;
            }
        }
        // Every occurrence of 市辖区 is removed from the city before trimming.
        mCity = JSONUtils.getString(data, "city", "").replaceAll("市辖区", "")
                .trim();

        // -1 marks an unparsed code. The last two characters are read as a number, so A0312 gives
        // 12. A one-character code makes substring throw and non-digits make valueOf throw; both
        // are caught and leave -1, which the check below turns into 0.
        mIndustry = -1;
        mPersonIUCode = JSONUtils.getString(data, "personIUCode", "").trim();
        // 行业取行业编码的后两位
        if (StringUtils.isNotEmpty(mPersonIUCode))
            try {
                mIndustry = Integer.valueOf(mPersonIUCode
                        .substring(mPersonIUCode.length() - 2));
            } catch (Exception ex) {
            }
        if (mIndustry <= 0)
            mIndustry = 0;
        // Called only after mCity and mPersonIUCode are set, because it reads both.
        buildCityAndIndustryInfo(context);
        mBirthMonth = JSONUtils.getInt(data, "birthMonth", 0);
        mBirthDay = JSONUtils.getInt(data, "birthDay", 0);
        mCompany = JSONUtils.getString(data, "company", "").trim();
        mJob = JSONUtils.getString(data, "job", "").trim();
        // Department is not read from JSON and stays empty, so it adds nothing to the search
        // string below.
        mDepartment = "";
        mAvatar = JSONUtils.getString(data, "avatar", null);
        if (mAvatar != null) mAvatar = mAvatar.trim();
        mIsContacts = JSONUtils.getInt(data, "isContacts", -1);
        mIsContactsVal = mIsContacts > 0;
        mReasonNum = JSONUtils.getInt(data, "reason", -1);
        // Unlike most strings here, supply, demand and recruitment text (and the avatar above)
        // stay null when the key is absent instead of becoming empty.
        mSupplyInfo = JSONUtils.getString(data, "supplyInfo", null);
        if (mSupplyInfo != null) mSupplyInfo = mSupplyInfo.trim();
        mDemandInfo = JSONUtils.getString(data, "demandInfo", null);
        if (mDemandInfo != null) mDemandInfo = mDemandInfo.trim();
        mRecruitInfo = JSONUtils.getString(data, "recruitInfo", null);
        if (mRecruitInfo != null) mRecruitInfo = mRecruitInfo.trim();
        mRecruitType = JSONUtils.getInt(data, "recruitType", 0);

        mMarkCode = JSONUtils.getInt(data, "markCode", 0);

        // -1 means no distance was sent, and mKilometerDistanceText then stays null. Up to 1000 m
        // gives the inside format with <1.0, and up to 2000 m gives it with <2.0. Any larger
        // value, such as 7000, gets the outside format with the argument 2.
        mDistance = JSONUtils.getInt(data, "distance", -1);
        if (mDistance != -1) {
            if (mDistance <= 1000) {
                mKilometerDistanceText = context.getString(
                        R.string.text_distance_kilometer_inside_1, "<1.0");
            } else if (mDistance <= 2000) {
                mKilometerDistanceText = context.getString(
                        R.string.text_distance_kilometer_inside_1, "<2.0");
            } else if (mDistance <= 5000) {
                mKilometerDistanceText = context.getString(
                        R.string.text_distance_kilometer_outside_1, "2");
            } else if (mDistance <= 10000) {
                mKilometerDistanceText = context.getString(
                        R.string.text_distance_kilometer_outside_1, "2");
            } else if (mDistance <= 20000) {
                mKilometerDistanceText = context.getString(
                        R.string.text_distance_kilometer_outside_1, "2");
            } else if (mDistance <= 50000) {
                mKilometerDistanceText = context.getString(
                        R.string.text_distance_kilometer_outside_1, "2");
            } else if (mDistance <= 100000) {
                mKilometerDistanceText = context.getString(
                        R.string.text_distance_kilometer_outside_1, "2");
            } else if (mDistance > 100000) {
                mKilometerDistanceText = context.getString(
                        R.string.text_distance_kilometer_outside_1, "2");
            } else {
                mKilometerDistanceText = "";
            }
        }
        mCreateTime = JSONUtils.getLong(data, "createTime", 0);
        mModifyTime = JSONUtils.getLong(data, "modifyTime", 0);
        mFriendCreateTime = JSONUtils.getLong(data, "friendCreateTime", 0);
        mIsShowReason = isShowReason;

        // 来源类型
        mSourceType = JSONUtils.getInt(data, "sourceType", 0);
        // 来源类型名称
        mSourceNameOfSourceType = JSONUtils.getString(data, "M_CName", "")
                .trim();
        // 身份类型
        mIdentityCode = JSONUtils.getInt(data, "identityType", 0);
        // 创建搜索字符串
        mSearchGlobalWord = new StringBuilder(mUserName).append(mCompany)
                .append(mDepartment).append(mJob.replace(mDepartment, ""))
                .toString().toLowerCase(Locale.ENGLISH).trim();

        // The lower-cased text of name, company, department and job (with the department text
        // removed from the job) is followed by its own pinyin, so a search can match either the
        // characters or their pinyin.
        mSearchGlobalWord = mSearchGlobalWord + PinyinUtil.getPinyin(mSearchGlobalWord);

        // 0 marks an ordinary user row, the type that updateSourceNamesFromContacts filters on.
        mViewType = 0;
    }

    /**
     * 为当前用户打乱推荐列表的顺序，同一用户每次得到相同的顺序
     */
    public static List<UserAdapterBean> arrangeForUser(UserProfile user, List<UserAdapterBean> beans) {
        // The input list is copied and left in its order. Seeding Random with the user's uid makes
        // the same uid and the same input order give the same shuffle every time; another uid
        // generally gives another order that is just as repeatable.
        ArrayList<UserAdapterBean> result = new ArrayList<UserAdapterBean>(beans);
        Collections.shuffle(result, new Random(user.uid));
        return result;
    }

    /**
     * 刷选出未存在的相同uid列表
     *
     * @param exsitBeans
     * @param originBeans
     * @return
     */
    public final static List<UserAdapterBean> removeDuplicatesByUid(
            List<UserAdapterBean> exsitBeans, List<UserAdapterBean> originBeans,
            int viewType) {
        // Changes originBeans in place and returns it. A null or empty list comes back untouched,
        // and only beans whose mViewType equals viewType are ever marked for removal.
        if (originBeans == null || originBeans.isEmpty()) return originBeans;

        long uid;
        UserAdapterBean currentUserAdapterBean;
        ArrayList<UserAdapterBean> tempRemoveBeans = new ArrayList<UserAdapterBean>();
        // 排除已经存在的列表数据Bean
        if (exsitBeans != null && !exsitBeans.isEmpty()) {
            // First pass: marks each bean of the given view type whose uid already appears among
            // existing beans of that view type.
            for (UserAdapterBean bean : originBeans) {
                if (viewType != bean.mViewType) continue;
                for (int i = 0, m = exsitBeans.size(); i < m; i++) {
                    if (viewType != exsitBeans.get(i).mViewType) continue;
                    if (bean.mUid == exsitBeans.get(i).mUid) {
                        tempRemoveBeans.add(bean);
                        break;
                    }
                }
            }
            // 进行移除相同的存在数据
            if (!tempRemoveBeans.isEmpty()) {
                originBeans.removeAll(tempRemoveBeans);
                tempRemoveBeans.clear();
            }
        }
        // 排除重复数据
        for (int j = originBeans.size() - 1; j >= 0; j--) {
            currentUserAdapterBean = originBeans.get(j);
            if (viewType != currentUserAdapterBean.mViewType) continue;
            uid = currentUserAdapterBean.mUid;
            for (int k = 0; k < j; k++) {
                if (viewType != originBeans.get(k).mViewType) continue;
                if (uid == originBeans.get(k).mUid)
                    tempRemoveBeans.add(currentUserAdapterBean);
            }
        }
        // 进行移除重复数据
        if (!tempRemoveBeans.isEmpty()) {
            originBeans.removeAll(tempRemoveBeans);
            tempRemoveBeans.clear();
        }
        return originBeans;
    }

    /**
     * Returns a filtered copy and leaves the list originalDatas unchanged, though the beans are
     * shared and may get a new source name. Beans with an empty user name are dropped first. Only
     * ordinary rows with source type 3 are then checked, by server id, against the local contacts
     * of userProfile.
     */
    public final static List<UserAdapterBean> updateSourceNamesFromContacts(UserProfile userProfile,List<UserAdapterBean> originalDatas) {
        ArrayList<Long> uids = new ArrayList<Long>();
        ArrayList<UserAdapterBean> copyOriginalDatas=new ArrayList<UserAdapterBean>(originalDatas);
        //查找所有通讯录好友的serveId
        Iterator<UserAdapterBean> it=copyOriginalDatas.iterator();
        while (it.hasNext()) {
            UserAdapterBean bean=it.next();
            if(StringUtils.isEmpty(bean.mUserName)){
                it.remove();
                continue;
            }
            if (bean != null && bean.mViewType == 0
                    && bean.mSourceType == 3) {
                uids.add(bean.mServerId);
            }
        }

        //无通讯录好友，直接返回
        if (uids.isEmpty()) {
            return copyOriginalDatas;
        }

        List<LocalContact2> localContact2s = LocalContact2.listByServerIds(uids, userProfile.uid);
        //没有可访问到的好友通讯录好友，删除所有包含通讯录好友的情况
        if (localContact2s == null || localContact2s.isEmpty()) {
            it=copyOriginalDatas.iterator();
            while (it.hasNext()) {
                UserAdapterBean bean=it.next();
                if (bean != null && bean.mViewType == 0
                        && bean.mSourceType == 3) {
                    it.remove();
                }
            }
            return copyOriginalDatas;
        }

        //存在可访问好友通讯录好友情况下更新来源
        it=copyOriginalDatas.iterator();
        while (it.hasNext()) {
            UserAdapterBean bean=it.next();
            if (bean != null && bean.mViewType == 0
                    && bean.mSourceType == 3) {
                // 查找对应的通讯录好友
                LocalContact2 localContact2 = null;
                for (LocalContact2 contact : localContact2s) {
                    // Each bean is matched by mServerId. A match replaces the source name with the
                    // contact's Chinese name unless that name is empty; a bean with no matching
                    // contact is removed. With contacts for server ids 10 and 11, a row with id 12
                    // is dropped.
                    if (bean.mServerId == contact.serverId) {
                        localContact2 = contact;
                        break;
                    }
                }

                if (localContact2 != null) {
                    bean.mSourceNameOfSourceType = StringUtils.isEmpty(localContact2.chineseName) ? bean.mSourceNameOfSourceType : localContact2.chineseName;
                } else {
                    //删除不存在的好友
                    it.remove();
                }
            }
        }

        return copyOriginalDatas;
    }

    /**
     * Copies every public field, inherited ones included, under its own name as a string, skipping
     * nulls; the Runnable fields go in through their toString. In a subclass that redeclares a
     * field, such as mAvatar in WeiboUserAdapterBean, both fields share one key, and whichever
     * getFields lists later wins. An exception stops the loop and is logged, and the values
     * gathered so far are returned.
     */
    @Override
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        try {
            Field[] fields = getClass().getFields();
            for (Field field : fields) {
                Object value = field.get(this);
                if (value == null)
                    continue;
                values.put(field.getName(), value.toString());
            }
        } catch (Exception e) {
            LogUtils.printStackTrace(e);
        }
        return values;
    }
}

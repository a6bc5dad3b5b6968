/*
 * Builds a row bean for one request to join a group from a JSON object. The constructor reads each
 * raw field with a default, trims the strings and marks the row as view type 1. It then calls
 * initDerivedFields, which builds the display text and flags from those raw fields, so it has to
 * run last. parseList makes one bean per element of the array, in order.
 */
package com.bellatro.client.android.adapterbean;

import android.content.Context;

import com.quadavik.R;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.entity.constant.IndustryUniteCode;
import com.bellatro.client.android.entity.constant.UserIndustryConstant;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * (申请加入群组)的数据封装类，作为adapter的数据容器
 *
 */
public class ApplyGroupMemberAdapterBean extends MidAdapterBean {

    private static final long serialVersionUID = -906794606964181296L;

    public int groupId;

    public long uid;

    public String avatar;

    public long time;

    public String uName;

    public String job;

    public int industry;

    public String company;
    /**
     * 联系人分类编码
     */
    public String personIUCode;

    public String city;

    /**
     * 绑定的领英ID
     */
    public String linkedInId;

    /**
     * 新浪微博UID，小于-1说明已经认证，否则未认证，绝对值为UID
     */
    public long sinaWeiboId;

    /**
     * 个人微信
     */
    public String weChat;

    /**
     * 个人QQ
     */
    public String imQq;
    
    /**
     * qq open id
     */
    public String qqOpenId;

    /**
     * 部门
     */
    public String department;

    /**
     * 供应信息
     */
    public String supplyInfo;

    /**
     * 需求信息
     */
    public String demandInfo;

    /**
     * 招聘信息
     */
    public String recruitInfo;

    public int markCode;

    /**
     * 认证， vAuth==1即是认证用户 显示认证标志 vAuth==0则不显示认证标志
     */
    public int vAuth;

    /**
     * 会员等级
     */
    public int member;

    /**
     * 群组名称
     */
    public String groupName;

    /**
     * 申请来源
     */
    public int mSourceType;
    
    /**
     * 用户的身份编码
     */
    public int mIdentityCode;
    
    /* 衍生字段 */
    /**
     * 带城市和行业的显示信息
     */
    public String mShowCityAndIndustryInfo;

    /**
     * 是否新浪微博已经认证,标记为特殊的用户
     */
    public boolean mSinaWeiboverified;

    /**
     * 否有微博
     */
    public boolean mHasSinaWeibo;

    /**
     * 否有腾讯QQ
     */
    public boolean mHasBindTencentQQ;

    /**
     * 是否有绑定领英
     */
    public boolean mLinkedInIsBinded;

    
    /**
     * 发送的提示理由
     */
    public String mReasonMessage;
    
    /**
     * 同意或拒绝
     */
    public boolean mIsAgreeOrDisAgress;
    
    /**
     * When a key is missing, ids and times become -1, counters become 0 and strings become ""
     * before being trimmed. Some JSON keys differ from the field names, such as UID, UName,
     * sourceType and identityType.
     */
    public ApplyGroupMemberAdapterBean(Context context, JSONObject jbr) throws JSONException {
        groupId = JSONUtils.getInt(jbr, "groupId", -1);
        uid = JSONUtils.getLong(jbr, "UID", -1);
        avatar = JSONUtils.getString(jbr, "avatar", "").trim();
        time = JSONUtils.getLong(jbr, "time", -1);
        uName = JSONUtils.getString(jbr, "UName", "").trim();
        job = JSONUtils.getString(jbr, "job", "").trim();
        industry = JSONUtils.getInt(jbr, "industry", -1);
        company = JSONUtils.getString(jbr, "company", "").trim();
        personIUCode = JSONUtils.getString(jbr, "personIUCode", "").trim();
        city = JSONUtils.getString(jbr, "city", "").trim();
        linkedInId = JSONUtils.getString(jbr, "linkedInId", "").trim();
        sinaWeiboId = JSONUtils.getLong(jbr, "sinaWeiboId", 0);
        weChat = JSONUtils.getString(jbr, "weChat", "").trim();
        imQq = JSONUtils.getString(jbr, "imQq", "").trim();
        qqOpenId = JSONUtils.getString(jbr, "qqOpenId", "").trim();
        department = JSONUtils.getString(jbr, "department", "").trim();
        supplyInfo = JSONUtils.getString(jbr, "supplyInfo", "").trim();
        demandInfo = JSONUtils.getString(jbr, "demandInfo", "").trim();
        recruitInfo = JSONUtils.getString(jbr, "recruitInfo", "").trim();
        markCode = JSONUtils.getInt(jbr, "markCode", 0);
        // The default of -1 is neither 0 nor 1, so a missing value matches neither auth state that
        // the field doc describes.
        vAuth = JSONUtils.getInt(jbr, "vAuth", -1);
        member = JSONUtils.getInt(jbr, "member", 0);
        groupName = JSONUtils.getString(jbr, "groupName", "").trim();
        mSourceType = JSONUtils.getInt(jbr, "sourceType", 0);
        mIdentityCode = JSONUtils.getInt(jbr, "identityType", 0);

        // Marks the bean as a normal item row, view type 1, for the adapter.
        mViewType = 1;

        initDerivedFields(context);
    }

    /**
     * 解析返回
     * 
     * @param context
     * @param resultForContacts
     * @return
     * @throws JSONException
     */
    public static final ArrayList<ApplyGroupMemberAdapterBean> parseList(Context context, JSONArray resultForContacts)
            throws JSONException {
        ArrayList<ApplyGroupMemberAdapterBean> applyGroupMemberList = new ArrayList<>();

        // An empty array gives an empty list. An element that is not an object makes getJSONObject
        // throw, so no list is returned at all.
        if (JSONUtils.isNotEmpty(resultForContacts)) {
            for (int i = 0; i < resultForContacts.length(); i++) {
                JSONObject jbr = resultForContacts.getJSONObject(i);
                ApplyGroupMemberAdapterBean bean = new ApplyGroupMemberAdapterBean(context,jbr);
                applyGroupMemberList.add(bean);
            }
        }
        return applyGroupMemberList;
    }

    /**
     * After the label it sets the flags. The Weibo account counts as verified when sinaWeiboId is
     * negative, and the id is then stored as its absolute value. QQ counts as bound only when imQq
     * is longer than one character. LinkedIn counts as bound when linkedInId is not empty. The
     * reason text is a string resource followed by groupName, and the agree flag starts as false.
     */
    private void initDerivedFields(Context context) {
    	// 分类编码
        IndustryUniteCode industryUniteCode = UserIndustryConstant.getIndustryUniteCode(personIUCode);

        // 展示信息
        mShowCityAndIndustryInfo = "[";
        // The label is built in brackets. City "Shanghai" with a code named "IT" gives
        // "[Shanghai,IT]". With no city and no matching code it gives "[" plus the text_other
        // string plus "]".
        if (StringUtils.isNotEmpty(city)) {
            mShowCityAndIndustryInfo += city;
            mShowCityAndIndustryInfo += ",";
        }
        // When personIUCode matches no code, the label uses the localized text_other string
        // instead.
        if (null != industryUniteCode) {
            mShowCityAndIndustryInfo += industryUniteCode.name;
        } else {
            mShowCityAndIndustryInfo += context.getString(R.string.text_other);
        }
        mShowCityAndIndustryInfo += "]";
        // 认证处理
        mSinaWeiboverified = sinaWeiboId < 0;
        // Must follow the verified test, which needs the sign. Example: -12345 is verified and
        // stored as 12345. 0 stays 0, meaning no Weibo.
        sinaWeiboId = Math.abs(sinaWeiboId);
        // 是否有微博
        mHasSinaWeibo = sinaWeiboId != 0;
        // 腾讯QQ绑定处理
        mHasBindTencentQQ = imQq.length() > 1;
        // 是否有绑定领英
        mLinkedInIsBinded = StringUtils.isNotEmpty(linkedInId);
        // 发送的提示理由
        mReasonMessage = context.getString(R.string.text_member_apply_group_in_system_message) + groupName;
        // 默认为false
        mIsAgreeOrDisAgress = false;
    }

}

/*
 * Turns purchase-request JSON into beans for list adapters and derives display text from them. The
 * constructor copies the fields, reading the poster's city, industry code and badges from a nested
 * "userInfo" object, and stores the view type and client timestamp given by the caller. parseList
 * keeps server order, while parseAndSortList groups items into in-progress, pending-review, draft
 * and offline groups and sorts all but the first group newest first. The address line and the
 * city/industry line are built on first request and cached in private fields, so later changes to
 * their source fields do not show up in them.
 */
package com.bellatro.client.android.adapterbean;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.NumberUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.android.util.TimeUtil;
import com.bellatro.client.android.adapter.AbstractBaseAdapter;
import com.bellatro.client.android.api.UserProfile;
import com.bellatro.client.android.entity.constant.IndustryUniteCode;
import com.bellatro.client.android.entity.constant.UserIndustryConstant;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 采购商数据实体对象
 */
public class PurchaseAdapterBean extends AbstractBaseAdapter.AdapterBean implements Serializable{
    private static final long serialVersionUID = -2465323343283235250L;
    
    /**
     * 采购者所在城市
     */
    public String mUserCity;

    /**
     * 采购者所属的IUCode（IndustryUnionCode)
     */
    public String mUserIndustryUnionCode;

    /**
     * 采购者是否是V认证
     */
    public int mVAuth;
    
    /**
     * 判断该账号是否会员
     */
    public int mMember;
    
    /**
     * 采购信息ID
     */
    public int mId;
    
    /**
     * 采购者uid
     */
    public long mUid;

    /**
     * 产品行业的IUCode(IUCode)
     */
    public String mProductIUCode;
    
    /**
     * 产品名称
     */
    public String mProductName;
    
    /**
     * 采购数量
     */
    public int mPurchaseCount;
    
    /**
     * 产品单位
     */
    public String mUnit;
    
    /**
     * 创建时间
     */
    public long mCreateTime;
    
    /**
     * 展示采购发布时间<br>
     * <li>yyyy-MM-dd</li>
     */
    public String mShowTime;
    
    /**
     * 审核状态<br>
     * -1=待完善；0=待审核；1=审核成功；2=审核失败<br>
     */
    public int mReviewStatus;
    
    /**
     * 商家报价次数
     */
    public int mNoticeCount;
    
    /**
     * 用户采购报价的次数
     */
    public int mBidCount;
    
    /**
     * 剩余采购天数
     */
    public int mSoldOutDays;
    
    /**
     * 采购结束时间
     */
    public long mSoldOutTime;
    /**
     * 处理后的显示时间
     */
    public String mSoldOutShowTime;
    
    /**
     * 采购下线时间
     */
    public long mOfflineTime;
    
    /**
     * 采购者电话
     */
    public String mTel;
    
    /**
     * 采购产品详情
     */
    public String mProductDesc;
    
    /**
     * 采购者姓名
     */
    public String mContact;
    
    /**
     * 有无样品<br>
     * 0=没有 1=有免费样品 2=有收费样品<br>
     */
    public int mSample;
    
    /**
     * 是否需要先付运费再报价<br>
     * 0=不需要, 1=需要<br>
     */
    public int mNeedPostFee;
    
    /**
     * 采购付款方式（权益）<br>
     * 1：货到付款 2：账期付款 4：款到回款 0：其它<br>
     * <b>可组合</b>，按照二进制的形式，如3则表示可以既货到付款也可以账期付款
     */
    public int mPurchaseType;
    
    /**
     * 采购要求
     */
    public String mSpecsParameter;
    
    /**
     * 省
     */
    public String mProvince;
    
    /**
     * 市
     */
    public String mCity;
    
    /**
     * 区
     */
    public String mArea;
    
    /**
     * 采购地址
     */
    public String mAddress;
    
    /**
     * 期望价格
     */
    public double mPriceCeiling;
    
    /**
     * 期望交货时间
     */
    public long mDeliveryTime;
    
    /**
     * 供应商报价个数, 默认为0
     */
    public int mVSupplierCount;
    
    /**
     * 采购ID
     */
    public int mPurchaseId;

    /**
     * 采购订单被报价次数
     */
    public int mBidSum;

    /**
     * 标记当前项的视图类型
     */
    public int mViewType;

    /**
     * 客户端当前时间
     */
    public long mCurrentTime;

    /**
     * 品牌
     */
    public String mBrand;

    /**
     * 产品图片
     */
    public String mPic;

    /**
     * 产品图片列表
     */
    public ArrayList<String> mPicList = new ArrayList<String>();

    /**
     * 采购状态, 1为已结束
     */
    public int mPurchaseState;

    /**
     * 接单的报价ID
     */
    public int mBidId;

    /**
     * 是否已评价
     */
    public boolean mEvaluatePurchase;
    
    /**
     * Cache for getAddressShowLine; null until the first call.
     */
    private String _mProviceCityAreaAddressShowLineInfo;
    
    /**
     * Cache for getCityAndIndustryShowLine; null until the first call, after which it may hold an
     * empty string.
     */
    private String _mCityAndIndustryShowLineInfo;

    /**
     * 解析采购列表并按照类型进行排序
     */
    public static final List<PurchaseAdapterBean> parseAndSortList(JSONArray jsonArray,int viewType) throws JSONException{
        // Every bean built here gets a client time of -1.
        List<PurchaseAdapterBean> allPos = new ArrayList<PurchaseAdapterBean>();
        if (JSONUtils.isNotEmpty(jsonArray)) {
            for (int i = 0, length = jsonArray.length(); i < length; i++) {
                PurchaseAdapterBean purchaseItem = new PurchaseAdapterBean(jsonArray.getJSONObject(i),viewType,-1);
                allPos.add(purchaseItem);
            }
        }
        // The returned list is onProgressPos with the pending, draft and offline groups appended
        // in that order; in-progress items keep the server's order.
        List<PurchaseAdapterBean> onProgressPos = new ArrayList<PurchaseAdapterBean>(); //正在进行中的采购
        List<PurchaseAdapterBean> offlinePos = new ArrayList<PurchaseAdapterBean>(); //已过期的采购
        List<PurchaseAdapterBean> auditPendingPos = new ArrayList<PurchaseAdapterBean>(); //待审核
        List<PurchaseAdapterBean> draftPos = new ArrayList<PurchaseAdapterBean>();//草稿单
        for(int i=0;i<allPos.size();i++){
            PurchaseAdapterBean tmpPo = allPos.get(i);
            // Offline takes precedence over review state. A missing "days" key becomes -1, so such
            // an item counts as offline, and a missing reviewStatus also defaults to -1 and lands
            // in drafts.
            if(tmpPo.mOfflineTime>0 || tmpPo.mSoldOutDays == -1){
                offlinePos.add(tmpPo);
            }else if(tmpPo.mReviewStatus == -1){//草稿单
                draftPos.add(tmpPo);
            }else if(tmpPo.mReviewStatus ==0){//待审核
                auditPendingPos.add(tmpPo);
            }else{
                onProgressPos.add(tmpPo);
            }
        }
        
        //按照创建时间逆序
        Collections.sort(offlinePos,new Comparator<PurchaseAdapterBean>(){
            @Override
            public int compare(PurchaseAdapterBean lhs,PurchaseAdapterBean rhs){
                // Compares explicitly rather than subtracting, so the long timestamps cannot
                // overflow an int result; a larger createTime sorts first.
                return lhs.mCreateTime>rhs.mCreateTime?-1:(lhs.mCreateTime<rhs.mCreateTime?1:0);
            }
        });
        //草稿单
        Collections.sort(draftPos, new Comparator<PurchaseAdapterBean>() {

            @Override
            public int compare(PurchaseAdapterBean lhs, PurchaseAdapterBean rhs) {
                // Same newest-first order as for offline items.
                return lhs.mCreateTime>rhs.mCreateTime?-1:(lhs.mCreateTime<rhs.mCreateTime?1:0);
            }
        });
        //待审核
        Collections.sort(auditPendingPos, new Comparator<PurchaseAdapterBean>() {

            @Override
            public int compare(PurchaseAdapterBean lhs, PurchaseAdapterBean rhs) {
                // Same newest-first order as for offline items.
                return lhs.mCreateTime>rhs.mCreateTime?-1:(lhs.mCreateTime<rhs.mCreateTime?1:0);
            }
        });
        
        //合并列表
        onProgressPos.addAll(auditPendingPos);
        onProgressPos.addAll(draftPos);
        onProgressPos.addAll(offlinePos);
        return onProgressPos;
    }

    /**
     * Unlike parseAndSortList, this keeps the server's order and passes the caller's clientCurTime
     * to each bean; an empty or missing array yields an empty list.
     */
    public static final List<PurchaseAdapterBean> parseList(JSONArray jsonArray,int viewType,long clientCurTime) throws JSONException{
        List<PurchaseAdapterBean> purchases = new ArrayList<PurchaseAdapterBean>();
        if (!JSONUtils.isNotEmpty(jsonArray)) {
            return purchases;
        }

        for (int i = 0, length = jsonArray.length(); i < length; i++) {
            PurchaseAdapterBean purchaseItem = new PurchaseAdapterBean(jsonArray.getJSONObject(i), viewType, clientCurTime);
            purchases.add(purchaseItem);
        }
        return purchases;
    }

    public PurchaseAdapterBean(JSONObject directJsonObject, int viewType, long clientCurTime) {
        super(directJsonObject);
        
        // A missing "userInfo" falls back to an empty object, so the four poster fields take their
        // defaults ("" or -1) instead of failing.
        JSONObject userInfoJsonObject = JSONUtils.getJSONObject(directJsonObject, "userInfo", JSONUtils.EMPTY_JSONOBJECT);
        mUserCity = JSONUtils.getString(userInfoJsonObject, "city", "").trim();
        mUserIndustryUnionCode = JSONUtils.getString(userInfoJsonObject, "personIUCode", "").trim();
        mVAuth = JSONUtils.getInt(userInfoJsonObject, "vAuth", -1);
        mMember = JSONUtils.getInt(userInfoJsonObject, "member", -1);
        
        mId = JSONUtils.getInt(directJsonObject, "id", -1);
        mUid = JSONUtils.getLong(directJsonObject, "uid", -1);
        mProductIUCode = JSONUtils.getString(directJsonObject, "industryUnionCode", "").trim();
        // "productIUCode" overrides "industryUnionCode" when both are sent; either key alone fills
        // the field.
        mProductIUCode = JSONUtils.getString(directJsonObject, "productIUCode", mProductIUCode).trim();
        mProductName = JSONUtils.getString(directJsonObject, "productName", "").trim();
        mPurchaseCount = JSONUtils.getInt(directJsonObject, "purchaseCount", 0);
        mUnit = JSONUtils.getString(directJsonObject, "unit", "").trim();
        mCreateTime = JSONUtils.getLong(directJsonObject, "createTime", -1);
        // Formatted as yyyy-MM-dd from createTime; mSoldOutShowTime below is derived the same way
        // from soldOutTime.
        mShowTime = TimeUtil.format("yyyy-MM-dd", mCreateTime);
        mReviewStatus = JSONUtils.getInt(directJsonObject, "reviewStatus", -1);
        mNoticeCount = JSONUtils.getInt(directJsonObject, "noticeCount", -1);
        mBidCount = JSONUtils.getInt(directJsonObject, "bidCount", 0);
        // These -1 defaults matter: parseAndSortList treats mSoldOutDays == -1 as offline, and
        // counts mOfflineTime as offline only when it is positive.
        mSoldOutDays = JSONUtils.getInt(directJsonObject, "days", -1);
        mSoldOutTime = JSONUtils.getLong(directJsonObject, "soldOutTime", -1);
        mSoldOutShowTime = TimeUtil.format("yyyy-MM-dd",mSoldOutTime);
        mOfflineTime = JSONUtils.getLong(directJsonObject, "offlineTime", -1);
        mTel = JSONUtils.getString(directJsonObject, "tel", "").trim();
        mProductDesc = JSONUtils.getString(directJsonObject, "productDesc", "").trim();
        mContact = JSONUtils.getString(directJsonObject, "contact", "").trim();
        mSample = JSONUtils.getInt(directJsonObject, "sample", -1);
        mNeedPostFee = JSONUtils.getInt(directJsonObject, "needPostFee", -1);
        mPurchaseType = JSONUtils.getInt(directJsonObject, "purchaseType", -1);
        mSpecsParameter = JSONUtils.getString(directJsonObject, "specsParameter", "").trim();
        mProvince = JSONUtils.getString(directJsonObject, "province", "").trim();
        mCity = JSONUtils.getString(directJsonObject, "city", "").trim();
        if (StringUtils.isNotEmpty(mCity)) {
            // Removes every occurrence of either form: "北京市市辖区" becomes "北京", because at the first
            // "市" the shorter alternative fails and the longer one matches.
            mCity = mCity.replaceAll("市辖区|市市辖区", "").trim();
        }
        mArea = JSONUtils.getString(directJsonObject, "area", "").trim();
        mAddress = JSONUtils.getString(directJsonObject, "address", "").trim();
        mPriceCeiling = JSONUtils.getDouble(directJsonObject, "priceCeiling", 0);
        mDeliveryTime = JSONUtils.getLong(directJsonObject, "deliveryTime", 0);
        mVSupplierCount = JSONUtils.getInt(directJsonObject, "vSupplierCount", 0);
        mPurchaseId = JSONUtils.getInt(directJsonObject, "purchaseId", 0);
        mBidSum = JSONUtils.getInt(directJsonObject, "bidSum", 0);

        mBrand = JSONUtils.getString(directJsonObject, "brand", "").trim();
        mPic = JSONUtils.getString(directJsonObject, "pic", "").trim();
        // Entries are trimmed and empty ones skipped, so mPicList holds only non-empty strings.
        JSONArray picArray = JSONUtils.getJSONArray(directJsonObject, "pics", JSONUtils.EMPTY_JSONARRAY);
        for (int i = 0, length = picArray.length(); i < length; i++) {
            String picUrl = picArray.optString(i, "").trim();
            if (StringUtils.isNotEmpty(picUrl)) {
                mPicList.add(picUrl);
            }
        }
        mPurchaseState = JSONUtils.getInt(directJsonObject, "state", 0);
        mBidId = JSONUtils.getInt(directJsonObject, "bidId", -1);

        // The view type and client time come from the caller, not from the JSON.
        mViewType = viewType;
        mCurrentTime = clientCurTime;
    }

    /**
     * The poster sees only mBidSum, while other users see mBidSum plus mVSupplierCount.
     * user must not be null.
     */
    public final int getBidSumForUser(final UserProfile user) {
        // mBidSum 3 and mVSupplierCount 2 show 3 to the poster and 5 to anyone else.
        return mUid == user.uid ? mBidSum : mBidSum + mVSupplierCount;
    }
    
    /**
     * Starts from the province and appends each lower level only if it differs, ignoring case,
     * from the higher levels; province P, city P, area A and address D give "PAD". It relies on
     * the four fields being non-null, as the constructor leaves them.
     */
    public final String getAddressShowLine(){
        if (_mProviceCityAreaAddressShowLineInfo == null) {
            StringBuilder addressBuilder = new StringBuilder();
            
            addressBuilder.append(mProvince);
    
            if (!mCity.equalsIgnoreCase(mProvince)) {
                addressBuilder.append(mCity);
            }
            
            // Area is checked against both city and province, and address against all three, so a
            // repeated name is printed once even when it skips a level.
            if (!mArea.equalsIgnoreCase(mCity) && !mArea.equalsIgnoreCase(mProvince)) {
                addressBuilder.append(mArea);
            }
            
            if (!mAddress.equalsIgnoreCase(mArea) && !mAddress.equalsIgnoreCase(mCity) && !mAddress.equalsIgnoreCase(mProvince)) {
                addressBuilder.append(mAddress);
            }
            
            _mProviceCityAreaAddressShowLineInfo = addressBuilder.toString();
        }
        
        return _mProviceCityAreaAddressShowLineInfo;
    }
    
    /**
     * Builds "[city•industry]", with the bullet only when a city was written; city C alone gives
     * "[C]", and with neither part the bare "[]" is cleared to an empty string, which is then
     * cached.
     */
    public final String getCityAndIndustryShowLine(){
        if (_mCityAndIndustryShowLineInfo == null) {
            final StringBuffer sb=new StringBuffer("[");
            if (StringUtils.isNotEmpty(mUserCity)) {
                sb.append(mUserCity);
            }
            
            // Both codes are resolved through the user industry table; the product code is tried
            // only when the poster's code has no match.
            IndustryUniteCode industryUniteCode = UserIndustryConstant.getIndustryUniteCode(mUserIndustryUnionCode);
    
            if (industryUniteCode == null) {
                industryUniteCode = UserIndustryConstant.getIndustryUniteCode(mProductIUCode);
            }
            
            if (industryUniteCode != null) {
                if (sb.length()>1) {
                    sb.append("•");
                }
                sb.append(industryUniteCode.name);
            }
            
            
            sb.append("]");
            if (sb.length()==2) {
                sb.delete(0, sb.length());
            }

            _mCityAndIndustryShowLineInfo = sb.toString();
        }
        
        return _mCityAndIndustryShowLineInfo;
    }
    
    /**
     * Empty unless both the expected unit price and the quantity are positive; 2.5 and 100 give
     * the formatted 250 followed by 元.
     */
    public final String getTotalPriceShowInfo() {
        final StringBuilder stringBuilder = new StringBuilder();
        
        if (mPriceCeiling > 0 && mPurchaseCount > 0) {
            stringBuilder.append(NumberUtils.toThousandSymbolString(mPriceCeiling * mPurchaseCount)).append("元");
        }
        
        return stringBuilder.toString();
    }
    
    /**
     * Has no positivity check and always produces the total, "元/", the count and the unit; 2.5,
     * 100 and unit U give the formatted 250 followed by "元/100U".
     */
    public final String getTotalPriceWithUnitShowInfo() {
        return new StringBuilder().append(NumberUtils.toThousandSymbolString(mPriceCeiling * mPurchaseCount)).append("元/").append(mPurchaseCount).append(mUnit).toString();
    }
}

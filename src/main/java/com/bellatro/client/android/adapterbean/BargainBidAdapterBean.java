/*
 * Wraps one bid-purchase record taken from JSON. The constructor passes the object to the base
 * bean and reads ids, quantity, price, state and times with defaults. It formats the creation time
 * for display and reads the product owner's phone and name from a nested productOwnerInfo when
 * that is present. parseListForUser keeps only records that matter to the given user: as the
 * bidder (mUid) only state 3, and as the product owner states 2 and 3. Every other record is
 * dropped.
 */
package com.bellatro.client.android.adapterbean;

import android.content.Context;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.android.util.TimeUtil;
import com.bellatro.client.android.adapter.AbstractBaseAdapter;
import com.bellatro.client.android.api.UserProfile;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 竞价采购
 *
 */
public class BargainBidAdapterBean extends AbstractBaseAdapter.AdapterBean {

    private static final long serialVersionUID = 284036780304830107L;

    /**
     * 竞价采购ID
     */
    public int mId;
    /**
     * 产品ID
     */
    public int mProductId;
    /**
     * 产品供应者UID
     */
    public long mProductOwner;
    /**
     * 更新后的报价uid
     */
    public long mUid;

    /**
     * 产品名称
     */
    public String mProductName;
    /**
     * 需求量
     */
    public String mPurchaseCount;
    /**
     * 需求量单位
     */
    public String mUnit;
    /**
     * 联系电话
     */
    public String mMobilePhone;
    /**
     * 产品标准描述
     */
    public String mProductDesc;
    /**
     * 发起竞价时间
     */
    public long mCreateTime;
    /**
     * 状态值
     */
    public int mState;
    /**
     * 出价
     */
    public String mPrice;
    /**
     * 供应量
     */
    public String mAmount;
    /**
     * 最新更新时间
     */
    public long mLastTime;
    
    /**
     * 展示用的报价时间
     */
    public String mShowTime;
    
    /**
     * 产品供应者的手机
     */
    public String mProductOwnerMobilePhone;
    
    /**
     * 产品供应者姓名
     */
    public String mProductOwnerName;

    public BargainBidAdapterBean(Context context, JSONObject jGoodsSupply) throws JSONException {
        super(jGoodsSupply);
        
        mId = JSONUtils.getInt(jGoodsSupply, "id", -1);
        
        mProductId = JSONUtils.getInt(jGoodsSupply, "productId", -1);
        
        mProductOwner = JSONUtils.getLong(jGoodsSupply, "productOwner", -1);
        
        mUid = JSONUtils.getLong(jGoodsSupply, "uid", -1);

        mProductName = JSONUtils.getString(jGoodsSupply, "productName", "").trim();
        
        // The quantity is read as a double, with 0.0 when missing, and turned into display text by
        // StringUtils.doubleTrans.
        mPurchaseCount = StringUtils.doubleTrans(JSONUtils.getDouble(jGoodsSupply, "purchaseCount", 0.0));
        
        mUnit = JSONUtils.getString(jGoodsSupply, "unit", "").trim();
        
        mMobilePhone = JSONUtils.getString(jGoodsSupply, "mobilePhone", "").trim();
        
        mProductDesc = JSONUtils.getString(jGoodsSupply, "productDesc", "").trim();
        
        mCreateTime = JSONUtils.getLong(jGoodsSupply, "createTime", -1);
        
        mState = JSONUtils.getInt(jGoodsSupply, "state", -1);
        
        // Price and amount are kept as strings without trimming, unlike the other text fields.
        mPrice = JSONUtils.getString(jGoodsSupply, "price", "");
        
        mAmount = JSONUtils.getString(jGoodsSupply, "amount", "");

        mLastTime = JSONUtils.getLong(jGoodsSupply, "lastTime", -1);
        
        // 展示的时间
        mShowTime = TimeUtil.format("yyyy-MM-dd HH:mm", mCreateTime);
    
        // A missing productOwnerInfo gives the empty object, which fails isNotEmpty, so the
        // owner's phone and name then stay null instead of "".
        JSONObject productOwner = JSONUtils.getJSONObject(jGoodsSupply, "productOwnerInfo", JSONUtils.EMPTY_JSONOBJECT);
        
        if(JSONUtils.isNotEmpty(productOwner)){
            mProductOwnerMobilePhone = JSONUtils.getString(productOwner, "mobilePhone", "").trim();
            mProductOwnerName = JSONUtils.getString(productOwner, "chineseName", "").trim();
        }
    }

    /**
     * 解析出一个带类型的列表
     * 
     * @param context
     * @param array
     * @param userInfo
     * @return
     * @throws JSONException
     */
    public static final List<BargainBidAdapterBean> parseListForUser(Context context, JSONArray array, UserProfile userInfo) throws JSONException {
        // userInfo is only read inside the loop, so it must be non-null whenever the array has
        // elements.
        List<BargainBidAdapterBean> nearList = new ArrayList<BargainBidAdapterBean>();

        if (JSONUtils.isNotEmpty(array)) {

            BargainBidAdapterBean bargainBidAdapterBean;
            
            int length = array.length();
            for (int i = 0; i < length; i++) {

                bargainBidAdapterBean = new BargainBidAdapterBean(context, array.getJSONObject(i));

                // The bidder check comes first. A record where the user is both bidder and owner
                // only goes through this branch, so with uid 7 as both and state 2 it is dropped.
                if (userInfo.uid == bargainBidAdapterBean.mUid) {
                    // 状态2忽略
                    if (bargainBidAdapterBean.mState != 2) {
                        // 只输出状态3
                        if (bargainBidAdapterBean.mState == 3) {
                        	nearList.add(bargainBidAdapterBean);
                        } 
                    }
                    
                } else  if (userInfo.uid == bargainBidAdapterBean.mProductOwner) {
                	// 状态2和状态3输出
                	
                	if(bargainBidAdapterBean.mState == 2){
                		// As the product owner, both state 2 and state 3 are kept. Other states
                		// are skipped.
                		nearList.add(bargainBidAdapterBean);
                	} else if(bargainBidAdapterBean.mState == 3){
                		nearList.add(bargainBidAdapterBean);
                	}
                }
            }

        }

        return nearList;
    }
}

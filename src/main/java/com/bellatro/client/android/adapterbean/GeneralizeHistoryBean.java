/*
 * Turns promotion-history JSON into adapter items. parseList walks an array and builds one bean
 * per non-empty object, and the constructor reads the outer "type" to choose between a pinned
 * promotion and a precise-push record. A pinned record's nested "item" is parsed by one
 * GeneralizeInfo subclass, chosen by the item's own "type", and generalizeType is set to a
 * view-type constant from 3 to 7. A push record becomes an AccuratePushHistoryBean. GeneralizeInfo
 * reads the fields every promotion kind shares, and each subclass adds its own fields, a category
 * label and an industry name.
 */
package com.bellatro.client.android.adapterbean;

import android.content.Context;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.adapter.AbstractBaseAdapter;
import com.bellatro.client.android.entity.constant.IndustryUniteCode;
import com.bellatro.client.android.entity.constant.ProductIndustryConstantNew;
import com.bellatro.client.android.entity.constant.UserIndustryConstant;
import com.bellatro.android.util.TimeUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GeneralizeHistoryBean extends AbstractBaseAdapter.AdapterBean {
    /**
     * 序列化版本UID
     */
    private static final long serialVersionUID = 746770085870853861L;

    /**是否置顶*/
    public static final int IS_TOP = 0;
    /**是否是精准推*/
    public static final int IS_PUSH = 1;
    /** 动态 **/
    public static final int ITEM_VIEW_TYPE_NEWSINFO_TOP = 3;
    /** 个人 **/
    public static final int ITEM_VIEW_TYPE_PERSON_TOP = 4;
    /** 供求信息 **/
    public static final int ITEM_VIEW_TYPE_GXP_TOP = 5;
    /** 商品 **/
    public static final int ITEM_VIEW_TYPE_PRODUCT_TOP = 6;
    /** 采购单 **/
    public static final int ITEM_VIEW_TYPE_PURCHASE_TOP = 7;
    /**
     * 推广类型
     */
    public int generalizeType;
    
    /**
     * Outer record kind read from the "type" key. IS_TOP and IS_PUSH each select a branch in the
     * constructor; any other value, including the -1 default, leaves every other field unset.
     */
    public int type;
    /**精准推的信息对象*/
    public AccuratePushHistoryBean accuratePushHistoryBean;

    /**
     * At most one of these five is set, matching generalizeType; the rest stay null.
     */
    public NewsInfo newsInfo;
    public ProductInfo productInfo;
    public PersonInfo personInfo;
    public GxpInfo gxpInfo;
    public PurchaseInfo purchaseInfo;

    /**
     * Returns a new list, which is empty when the array is empty. Entries that fail
     * JSONUtils.isNotEmpty are skipped, so the list can be shorter than the array.
     */
    public static ArrayList<GeneralizeHistoryBean> parseList(Context context, JSONArray array) {
        ArrayList<GeneralizeHistoryBean> list = new ArrayList<GeneralizeHistoryBean>();
        if (JSONUtils.isNotEmpty(array)) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject = array.optJSONObject(i);
                if(JSONUtils.isNotEmpty(jsonObject)){
                    list.add(new GeneralizeHistoryBean(context, jsonObject));
                }
            }
        }
        return list;
    }

    /**
     * The context is only passed on to AccuratePushHistoryBean. An empty jsonObject leaves type at
     * its default of 0 and every other field unset.
     */
    public GeneralizeHistoryBean(Context context, JSONObject jsonObject) {
        super();

        if (JSONUtils.isNotEmpty(jsonObject)) {
            type = JSONUtils.getInt(jsonObject,"type",-1);
            // A missing "item" falls back to EMPTY_JSONOBJECT, so the branches below never see
            // null.
            JSONObject object = JSONUtils.getJSONObject(jsonObject,"item",JSONUtils.EMPTY_JSONOBJECT);
            switch (type){
                case IS_TOP :
                    // Inner types 0 to 4 map to view types 3 to 7. For example,
                    // {"type":0,"item":{"type":3}} gives generalizeType 6 and fills productInfo.
                    // Any other inner value, including -1 from a missing key, leaves
                    // generalizeType at 0 and all info fields null.
                    int generalizeType = JSONUtils.getInt(object,"type",-1);
                    switch (generalizeType){
                        case 0 :
                            this.generalizeType = ITEM_VIEW_TYPE_NEWSINFO_TOP;
                            this.newsInfo = new NewsInfo(object);
                            break;
                        case 1 :
                            this.generalizeType  = ITEM_VIEW_TYPE_PERSON_TOP;
                            this.personInfo = new PersonInfo(object);
                            break;
                        case 2 :
                            this.generalizeType = ITEM_VIEW_TYPE_GXP_TOP;
                            this.gxpInfo = new GxpInfo(object);
                            break;
                        case 3 :
                            this.generalizeType = ITEM_VIEW_TYPE_PRODUCT_TOP;
                            this.productInfo = new ProductInfo(object);
                            break;
                        case 4 :
                            this.generalizeType = ITEM_VIEW_TYPE_PURCHASE_TOP;
                            this.purchaseInfo = new PurchaseInfo(object);
                            break;
                    }
                    break;
                case IS_PUSH :
                    /**精准推*/
                    if(JSONUtils.isNotEmpty(object)){
                        accuratePushHistoryBean = new AccuratePushHistoryBean(context,object);
                    }
                    break;
            }
        }
    }

    /**
     * Holds the fields common to every promotion record. Subclass constructors call this first and
     * then set categoryName and industryName, which stay "" here.
     */
    public static class GeneralizeInfo{
        public int infoId = -1;

        /**
         * 推广小时数。*
         */
        public int stickHour = -1;

        /**
         * 状态
         */
        public int status;

        /**
         * 审核状态
         */
        public int reviewStatus = -1;

        /**
         * 审核失败原因
         */
        public String rejectReason = "";

        /**
         * 推广类型
         * 0 动态， 1 个人， 2 供求信息, 3 商品, 4 采购单
         */
        public int infoType;

        /**
         * 展示次数。*
         */
        public String showCount = "";

        /**
         * 访客数。*
         */
        public String visitorCount = "";

        /**
         * 创建时间。*
         */
        public String createTime = "";

        /**
         * 过期时间。*
         */
        public String expireTime = "";

        /**
         * 创建日期。*
         */
        public String createDate = "";

        public String categoryName = "";

        public String industryName = "";

        /**
         * 剩余时间
         */
        public String remainingTime = "";
        /**
         * 当前位置
         */
        public int position = -1;

        public GeneralizeInfo(JSONObject jsonObject){
            infoId = JSONUtils.getInt(jsonObject, "id", -1);
            stickHour = JSONUtils.getInt(jsonObject, "stickHour", -1);
            infoType = JSONUtils.getInt(jsonObject, "type", -1);
            status = JSONUtils.getInt(jsonObject, "status", -1);
            reviewStatus = JSONUtils.getInt(jsonObject, "reviewStatus", -1);
            // Counts are stored as text, so a missing key becomes "-1" rather than "". For
            // example, showCount 12 becomes "12".
            showCount = "" + JSONUtils.getInt(jsonObject, "showCount", -1);
            visitorCount = "" + JSONUtils.getInt(jsonObject, "visitorCount", -1);
            createTime = TimeUtil.currentTimestamp(JSONUtils.getLong(jsonObject, "createTime", -1));
            expireTime = TimeUtil.currentTimestamp(JSONUtils.getLong(jsonObject, "expireTime", -1));
            // Formats the same createTime value with the pattern MM-dd. Its default is 0 instead
            // of the -1 used for createTime above.
            createDate = TimeUtil.format("MM-dd", JSONUtils.getLong(jsonObject, "createTime", 0));
            rejectReason = JSONUtils.getString(jsonObject,"rejectReason","");
            remainingTime = JSONUtils.getString(jsonObject,"remaingingTimeString","");
            position = JSONUtils.getInt(jsonObject,"position",-1);
        }
    }

    /**
     * A news promotion. The text and images come from the nested "newsInfo" object, while the
     * industry code is read from "personIUCode" on the outer item and resolved through the
     * user-industry table.
     */
    public static final class NewsInfo extends GeneralizeInfo{
        public String content;
        public String imageUrl = "";
        public ArrayList<String> imageUrls = new ArrayList<>();
        public int newsId;
        public String industryCode;

        public NewsInfo(JSONObject jsonObject){
            super(jsonObject);
            newsId = JSONUtils.getInt(jsonObject,"newsId",-1);
            industryCode = JSONUtils.getString(jsonObject,"personIUCode","全行业");
            JSONObject newInfoJsonObject = JSONUtils.getJSONObject(jsonObject,"newsInfo",JSONUtils.EMPTY_JSONOBJECT);
            categoryName = "动态";
            // When newsInfo is missing or empty, content stays null and the image fields keep
            // their empty defaults.
            if (JSONUtils.isNotEmpty(newInfoJsonObject)){
                content = JSONUtils.getString(newInfoJsonObject,"info","");
                JSONArray array = JSONUtils.getJSONArray(newInfoJsonObject,"imgs",JSONUtils.EMPTY_JSONARRAY);
                if(JSONUtils.isNotEmpty(array)){
                    for (int i = 0; i < array.length(); i ++){
                        imageUrls.add(array.optString(i));
                    }
                    // imageUrl repeats the first entry of imageUrls.
                    imageUrl = array.optString(0);
                }
            }
            // The "全行业" default, used when the code is absent, is shown as it stands. Any other
            // code is looked up, and industryName takes the name of the returned
            // IndustryUniteCode.
            if ("全行业".equals(industryCode)) {
                industryName = industryCode;
            } else {
                IndustryUniteCode industryCodeForUser = UserIndustryConstant.getIndustryUniteCode("" + industryCode);
                industryName = industryCodeForUser.name;
            }
        }
    }

    /**
     * A product promotion. The industry comes from "productIUCode" through the product-industry
     * names, and product details come from the nested "productInfo" object with strings trimmed.
     * Without that object, productId and price stay 0 and the string fields stay null.
     */
    public static final class ProductInfo extends GeneralizeInfo{

        public int productId;
        public String productName;
        public String picUrl;
        public double price;
        public String supportUnit;
        public String description;
        public String industryCode;

        public ProductInfo(JSONObject jsonObject){
            super(jsonObject);
            industryCode = JSONUtils.getString(jsonObject, "productIUCode", "全行业");
            if ("全行业".equals(industryCode)) {
                industryName = industryCode;
            } else {
                industryName = ProductIndustryConstantNew.getCodesName(industryCode);
            }
            JSONObject productInfoJsonObject = JSONUtils.getJSONObject(jsonObject,"productInfo",JSONUtils.EMPTY_JSONOBJECT);
            if(JSONUtils.isNotEmpty(productInfoJsonObject)){
                productId = JSONUtils.getInt(productInfoJsonObject,"id",-1);
                productName = JSONUtils.getString(productInfoJsonObject,"name","").trim();
                picUrl = JSONUtils.getString(productInfoJsonObject,"pic","").trim();
                price = JSONUtils.getDouble(productInfoJsonObject,"price",0);
                supportUnit = JSONUtils.getString(productInfoJsonObject,"supportUnit","").trim();
                description = JSONUtils.getString(productInfoJsonObject,"description","").trim();
            }
            categoryName = "商品";
        }

    }

    /**
     * A contact promotion that adds only a category label and a user-industry name resolved from
     * "personIUCode".
     */
    public static final class PersonInfo extends GeneralizeInfo{

        String industryCode;

        public PersonInfo(JSONObject jsonObject){
            super(jsonObject);
            categoryName = "人脉";
            industryCode = JSONUtils.getString(jsonObject, "personIUCode", "全行业");
            if ("全行业".equals(industryCode)) {
                industryName = industryCode;
            } else {
            	IndustryUniteCode industryCodeForUser = UserIndustryConstant.getIndustryUniteCode("" + industryCode);
                industryName = industryCodeForUser.name;
            }
        }

    }

    /**
     * Resolved the same way as PersonInfo. Its industryCode field is declared below the
     * constructor; because the field has no initializer, the value assigned here is kept.
     */
    public static final class GxpInfo extends GeneralizeInfo{

        public GxpInfo(JSONObject jsonObject){
            super(jsonObject);
            categoryName = "供求";
            industryCode = JSONUtils.getString(jsonObject, "personIUCode", "全行业");
            if ("全行业".equals(industryCode)) {
                industryName = industryCode;
            } else {
            	IndustryUniteCode industryCodeForUser = UserIndustryConstant.getIndustryUniteCode("" + industryCode);
                industryName = industryCodeForUser.name;
            }
        }

        String industryCode;

    }

    /**
     * Read directly from the item object rather than a nested one, so "id" fills both infoId and
     * purchaseId. Missing numbers default to -1, and most strings are trimmed.
     */
    public static final class PurchaseInfo extends GeneralizeInfo{

        public int purchaseId;
        public int userId;
        public String productName;
        public String description;
        public String picUrl;
        public String brand;
        public int purchaseCount;
        public String unit;

        public PurchaseInfo(JSONObject jsonObject){
            super(jsonObject);
            purchaseId = JSONUtils.getInt(jsonObject,"id",-1);
            userId = JSONUtils.getInt(jsonObject,"uid",-1);
            productName = JSONUtils.getString(jsonObject,"productName","").trim();
            picUrl = JSONUtils.getString(jsonObject,"pic","").trim();
            brand = JSONUtils.getString(jsonObject,"brand","");
            purchaseCount = JSONUtils.getInt(jsonObject,"purchaseCount",-1);
            unit = JSONUtils.getString(jsonObject,"unit","").trim();
            description = JSONUtils.getString(jsonObject,"description","").trim();
            categoryName = "采购";
        }
    }
}

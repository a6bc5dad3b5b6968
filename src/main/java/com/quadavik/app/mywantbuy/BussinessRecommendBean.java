/*
 * Turns business-recommendation feed entries from JSON into adapter beans. Each entry's "type"
 * string picks one of three payload classes, which is built from the entry's "item" object.
 * parseList applies that to every element of an array and collects the results. The payload
 * constructors read each key with a fallback (-1, "" or "0"). ProductInfo and PurchaseInfo also
 * nest a UserInfo when their "userInfo" object has content. UserInfo then blanks some of its
 * supply, demand and recruit text according to matchField.
 */
package com.quadavik.app.mywantbuy;

import android.content.Context;
import android.text.TextUtils;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.adapter.AbstractBaseAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 商机推荐
 */
public class BussinessRecommendBean extends AbstractBaseAdapter.AdapterBean {
	
	private static final long serialVersionUID = -642255800905947071L;
	
	// 相关人员
	public final static String TYPE_PERSON = "profile";
	// 产品
	public final static String TYPE_PRODUCT = "product";
	// 求购
	public final static String TYPE_PURCHASE = "purchase";
	
	/**
	 * Numeric codes for the three type strings, stored in type so callers can switch on an int. An
	 * unrecognized or missing type leaves type at its default 0, the same value as PERSON, while
	 * mUserInfo, mProductInfo and mPurchaseInfo all stay null.
	 */
	public final static int PERSON = 0;
	public final static int PRODUCT = 1;
	public final static int PURCHASE = 2;
	
	// 类型
	public int type;
	// 原始类型
	public String _type;
	
	// 用户id(标记是谁)
	public long mUid;
	// 用户信息
	public UserInfo mUserInfo;
	// 产品信息
	public ProductInfo mProductInfo;
	// 求购信息
	public PurchaseInfo mPurchaseInfo;

	/**
	 * Only the payload field that matches _type is filled; the other two stay null. When
	 * jsonObject fails the isNotEmpty check, nothing is assigned and _type stays null.
	 */
	public BussinessRecommendBean(Context context, JSONObject jsonObject) {
		if (JSONUtils.isNotEmpty(jsonObject)) {
			// Falling back to EMPTY_JSONOBJECT hands the payload constructors an object instead of
			// null when "item" is missing, so they just take their per-key defaults.
			JSONObject itemOjbect = JSONUtils.getJSONObject(jsonObject, "item", JSONUtils.EMPTY_JSONOBJECT);
			// The "" fallback matches none of the three constants, which gives the
			// unrecognized-type case described above.
			_type = JSONUtils.getString(jsonObject, "type", "");
			if (TYPE_PERSON.equals(_type)) {
				type = PERSON;
				mUserInfo = new UserInfo(itemOjbect);
			} else if (TYPE_PRODUCT.equals(_type)) {
				type = PRODUCT;
				mProductInfo = new ProductInfo(itemOjbect);
			} else if (TYPE_PURCHASE.equals(_type)) {
				type = PURCHASE;
				mPurchaseInfo = new PurchaseInfo(itemOjbect);
			}
		}
	}
	
	/**
	 * Always returns a new list. Element order is kept, and the list is empty when the array fails
	 * the isNotEmpty check.
	 */
	public static ArrayList<BussinessRecommendBean> parseList(Context context,
			JSONArray jsonArray) {
		ArrayList<BussinessRecommendBean> bussinessRecommends = new ArrayList<BussinessRecommendBean>();
		if (JSONUtils.isNotEmpty(jsonArray)) {
			JSONObject jsonObject = null;
			for (int i = 0; i < jsonArray.length(); i++) {
				// optJSONObject yields null instead of throwing for an element that is not a JSON
				// object; the isNotEmpty check below decides which elements become beans.
				jsonObject = jsonArray.optJSONObject(i);
				if (JSONUtils.isNotEmpty(jsonObject)) {
					bussinessRecommends.add(new BussinessRecommendBean(context,
							jsonObject));
				}
			}
		}
		return bussinessRecommends;
	}
	
	/**
	 * 商机推荐-用户信息
	 */
	public final static class UserInfo {

		public long uid;

		public int member;

		public int vAuth;

		public String province;

		public String city;

		public String company;

		public String job;

		public String avatar;

		public String chineseName;

		public String industry;

		public String supplyKey;

		public String demandKey;

		public String supplyInfo;

		public String demandInfo;

		public String personIUCode;

		public int recruitType;

		public String matchField;

		public String mobilePhone;

		public String recruitInfo;

		/**
		 * 是否上升贴
		 */
		public String isTopNews;
		/** 是否拥有匹配功能 */
		public boolean hasMachAuth;

        /**
         * Integer fields default to -1, strings to "" and isTopNews to "0". supplyInfo, demandInfo
         * and recruitInfo are trimmed before the matchField rule below may clear them.
         */
        public UserInfo(JSONObject itemOjbect) {
            uid = JSONUtils.getLong(itemOjbect, "uid", -1);
            member = JSONUtils.getInt(itemOjbect, "member", -1);
            vAuth = JSONUtils.getInt(itemOjbect, "vAuth", -1);
            province = JSONUtils.getString(itemOjbect, "province", "");
            city = JSONUtils.getString(itemOjbect, "city", "");
            company = JSONUtils.getString(itemOjbect, "company", "");
            job = JSONUtils.getString(itemOjbect, "job", "");
            avatar = JSONUtils.getString(itemOjbect, "avatar", "");
            chineseName = JSONUtils.getString(itemOjbect, "chineseName", "");
            industry = JSONUtils.getString(itemOjbect, "industry", "");
            supplyKey = JSONUtils.getString(itemOjbect, "supplyKey", "");
            demandKey = JSONUtils.getString(itemOjbect, "demandKey", "");
            supplyInfo = JSONUtils.getString(itemOjbect, "supplyInfo", "").trim();
            demandInfo = JSONUtils.getString(itemOjbect, "demandInfo", "").trim();
            personIUCode = JSONUtils.getString(itemOjbect, "personIUCode", "");
            recruitType = JSONUtils.getInt(itemOjbect, "recruitType", -1);
            matchField = JSONUtils.getString(itemOjbect, "matchField", "");
            mobilePhone = JSONUtils.getString(itemOjbect, "mobilePhone", "");
            recruitInfo = JSONUtils.getString(itemOjbect, "recruitInfo", "").trim();
            isTopNews = JSONUtils.getString(itemOjbect, "isTopNews", "0");
            // True whenever "machAuth" is present and not JSON null, unless its value is an
            // explicit false.
            hasMachAuth = itemOjbect.isNull("machAuth") ? false : itemOjbect.optBoolean("machAuth", true);
            // 根据匹配字段清空相应的信息
            if (!TextUtils.isEmpty(matchField)) {
                // Each named matchField keeps only one text: "demand" keeps supplyInfo, "supply"
                // keeps demandInfo and "recruit" keeps recruitInfo. An empty matchField keeps all
                // three.
                if ("demand".equals(matchField)) {
                    demandInfo = "";
                    recruitInfo = "";
                } else if ("supply".equals(matchField)) {
                    supplyInfo = "";
                    recruitInfo = "";
                } else if ("recruit".equals(matchField)) { // (3)recruit:
                    // 只显示招聘信息，找供应和找需求信息不显示。
                    demandInfo = "";
                    supplyInfo = "";
                } else {
                    demandInfo = "";
                    supplyInfo = "";
                    recruitInfo = "";
                }
            }
        }
	}
	
	public final static class ProductInfo {
		
		public int productId;

		public long uid;

		public String name;

		public String url;

		public double price;

		public String supportUnit;

		public String description;

		public int businessModel;

		/**
		 * 是否上升贴
		 */
		public String isTopNews;

		public UserInfo userInfo;

        /**
         * The JSON key "id" fills productId, and price falls back to 0. userInfo stays null unless
         * the nested "userInfo" object passes isNotEmpty.
         */
        public ProductInfo(JSONObject itemOjbect) {
            productId = JSONUtils.getInt(itemOjbect, "id", -1);
            uid = JSONUtils.getLong(itemOjbect, "uid", -1);
            name = JSONUtils.getString(itemOjbect, "name", "").trim();
            url = JSONUtils.getString(itemOjbect, "url", "").trim();
            price = JSONUtils.getDouble(itemOjbect, "price", 0);
            supportUnit = JSONUtils.getString(itemOjbect, "supportUnit", "").trim();
            description = JSONUtils.getString(itemOjbect, "description", "").trim();
            businessModel = JSONUtils.getInt(itemOjbect, "businessModel", -1);
            isTopNews = JSONUtils.getString(itemOjbect, "isTopNews", "0");
            JSONObject userInfoJsonObject = JSONUtils.getJSONObject(itemOjbect, "userInfo", JSONUtils.EMPTY_JSONOBJECT);
            if (JSONUtils.isNotEmpty(userInfoJsonObject)) {
                userInfo = new UserInfo(userInfoJsonObject);
            }
        }
	}
	
	public final static class PurchaseInfo {
		
		public int purchaseId;

		public long uid;

		public String productName;

		public String picUrl;

		public String brand;

		public int purchaseCount;

		public String unit;

		public String description;

		/**
		 * 是否上升贴
		 */
		public String isTopNews;

		public UserInfo userInfo;

        /**
         * The JSON key "id" fills purchaseId and "pic" fills picUrl. brand is the only string here
         * that is not trimmed. userInfo stays null unless the nested object passes isNotEmpty.
         */
        public PurchaseInfo(JSONObject itemOjbect) {
            purchaseId = JSONUtils.getInt(itemOjbect, "id", -1);
            uid = JSONUtils.getLong(itemOjbect, "uid", -1);
            productName = JSONUtils.getString(itemOjbect, "productName", "").trim();
            picUrl = JSONUtils.getString(itemOjbect, "pic", "").trim();
            brand = JSONUtils.getString(itemOjbect, "brand", "");
            purchaseCount = JSONUtils.getInt(itemOjbect, "purchaseCount", -1);
            unit = JSONUtils.getString(itemOjbect, "unit", "").trim();
            description = JSONUtils.getString(itemOjbect, "description", "").trim();
            isTopNews = JSONUtils.getString(itemOjbect, "isTopNews", "0");
            JSONObject userInfoJsonObject = JSONUtils.getJSONObject(itemOjbect, "userInfo", JSONUtils.EMPTY_JSONOBJECT);
            if (JSONUtils.isNotEmpty(userInfoJsonObject)) {
                userInfo = new UserInfo(userInfoJsonObject);
            }
        }
	}
}

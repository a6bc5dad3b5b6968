/*
 * Holds one offer parsed from JSON. Each string is trimmed and defaults to "", each id defaults to
 * -1, and the price defaults to 0. parseList turns a JSON array into offers, skipping empty
 * entries, and gives every offer the same view type from the caller.
 */
package com.bellatro.client.android.adapterbean;

import android.content.Context;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.adapter.AbstractBaseAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 报价: one offer on a purchase. Parsed from {id, purchaseId, productId, uid, UName, company,
 * contactTel, productName, brand, bidPrice, unit, city, description, supportType (0 spot,
 * 1 booking), picList[] (image urls)}.
 */
public class BidAdapterBean extends AbstractBaseAdapter.AdapterBean {

	private static final long serialVersionUID = -1416366108264733069L;

	public int mId;
	public int mPurchaseId;
	public int mProductId;
	public long mUID;
	public String mUName = "";
	public String mCompany = "";
	public String mContactTel = "";
	public String mProductName = "";
	public String mBrand = "";
	public double mBidPrice;
	public String mUnit = "";
	public String mCity = "";
	public String mDescription = "";
	public int mSupportType;
	public List<String> mPicList = new ArrayList<String>();
	/** The type given by the caller: -1 a single offer, 1 a row of the offer list. */
	public int mViewType;

	public BidAdapterBean(Context context, JSONObject json, int type) {
		super(context, json);
		mViewType = type;
		mId = JSONUtils.getInt(json, "id", -1);
		mPurchaseId = JSONUtils.getInt(json, "purchaseId", -1);
		mProductId = JSONUtils.getInt(json, "productId", -1);
		mUID = JSONUtils.getLong(json, "uid", -1);
		// The name is read from the key "UName", spelled with a capital U, unlike the other keys.
		mUName = JSONUtils.getString(json, "UName", "").trim();
		mCompany = JSONUtils.getString(json, "company", "").trim();
		mContactTel = JSONUtils.getString(json, "contactTel", "").trim();
		mProductName = JSONUtils.getString(json, "productName", "").trim();
		mBrand = JSONUtils.getString(json, "brand", "").trim();
		mBidPrice = JSONUtils.getDouble(json, "bidPrice", 0);
		mUnit = JSONUtils.getString(json, "unit", "").trim();
		mCity = JSONUtils.getString(json, "city", "").trim();
		mDescription = JSONUtils.getString(json, "description", "").trim();
		// Support type defaults to 0 when absent, not -1 like the ids.
		mSupportType = JSONUtils.getInt(json, "supportType", 0);
		// A missing picList gives an empty array, so the loop just runs zero times.
		JSONArray pics = JSONUtils.getJSONArray(json, "picList", JSONUtils.EMPTY_JSONARRAY);
		for (int i = 0; i < pics.length(); i++) {
			String url = pics.optString(i, "").trim();
			// Urls that trim to nothing are dropped, so mPicList holds only non-blank urls. For
			// example, [" a ", "", "  "] becomes [a].
			if (url.length() > 0) {
				mPicList.add(url);
			}
		}
	}

	public static List<BidAdapterBean> parseList(Context context, JSONArray array, int type) {
		List<BidAdapterBean> list = new ArrayList<BidAdapterBean>();
		// A null array ends the loop at once and returns an empty list, never null.
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject json = array.optJSONObject(i);
			// Entries that are not objects, or are empty objects, are skipped rather than parsed
			// into beans full of defaults.
			if (JSONUtils.isNotEmpty(json)) {
				list.add(new BidAdapterBean(context, json, type));
			}
		}
		return list;
	}
}

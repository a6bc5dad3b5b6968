/*
 * Parses one entry of the user's bidding list. The constructor reads the bidder's profile, the
 * product and the bid fields with defaults, and formats the creation time as a date only. It
 * collects the non-empty picture names from "pics" and builds a bracketed city and industry label
 * from the city and personIUCode. parseList makes one bean per element of the array, in order.
 */
package com.bellatro.client.android.adapterbean;

import android.content.Context;

import com.quadavik.R;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.android.util.TimeUtil;
import com.bellatro.client.android.adapter.AbstractBaseAdapter;
import com.bellatro.client.android.entity.constant.IndustryUniteCode;
import com.bellatro.client.android.entity.constant.UserIndustryConstant;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的竞价列表的数据封装类
 */
public class BiddingAdapterBean extends AbstractBaseAdapter.AdapterBean {

	private static final long serialVersionUID = 2587470800059094838L;

	/**
	 * ID
	 */
	public int mId;

	/**
	 * 创建时间
	 */
	public long mCreateTime;
	/**
	 * Holds only the date of mCreateTime, in yyyy-MM-dd form, with no time of day.
	 */
	public String mShowTime;

	/**
	 * 采购产品名称
	 */
	public String mProName;

	/**
	 * 认证
	 */
	public int mVAuth;

	/**
	 * 供应单位
	 */
	public String mSupportUnit;
	/**
	 * 公司
	 */
	public String mCompany;
	/**
	 * 职务
	 */
	public String mJob;
	/**
	 * 昵称
	 */
	public String mUName;
	/**
	 * 部门
	 */
	public String mDepartment;
	/**
	 * uid
	 */
	public int mUID;
	/**
	 * 供货最大量
	 */
	public int mSupportMax;
	/** 竞价采购 验证状态 */
	public int mReviewStatus;
	/** 联系人分类码 */
	public String mPersonIUCode;
	/**
	 * 产品ID
	 */
	public int mProductId;

	/* 衍生字段 */
	/**
	 * 城市，分类的描述
	 */
	public String mShowCityAndIndustryInfo;

	/**
	 * 供应图片
	 */
	public ArrayList<String> mPicList = new ArrayList<String>();

	/**
	 * 出价
	 */
	public String mbidPrice;
	/**
	 * 是否是VIP会员
	 */
	public int mMember;

	/**
	 * 产品地区
	 */
	public String mProductArea;
	/** 产品分类码 */
	public String mProductIUCode;
	/**
	 * 产品名称
	 */
	public String mProductName;

	public BiddingAdapterBean(Context context, JSONObject jGoodsSupply) throws JSONException {
		super(jGoodsSupply);

		mMember = JSONUtils.getInt(jGoodsSupply, "member", -1);

		mbidPrice = JSONUtils.getString(jGoodsSupply, "bidPrice", "").trim();
		mId = JSONUtils.getInt(jGoodsSupply, "id", -1);
		mCreateTime = JSONUtils.getLong(jGoodsSupply, "createTime", -1);
		mShowTime = TimeUtil.format("yyyy-MM-dd", mCreateTime);

		mProName = JSONUtils.getString(jGoodsSupply, "proName", "").trim();
		mVAuth = JSONUtils.getInt(jGoodsSupply, "vAuth", -1);
		mSupportUnit = JSONUtils.getString(jGoodsSupply, "supportUnit", "").trim();
		mCompany = JSONUtils.getString(jGoodsSupply, "company", "").trim();

		mJob = JSONUtils.getString(jGoodsSupply, "job", "").trim();
		mUName = JSONUtils.getString(jGoodsSupply, "UName", "").trim();
		mDepartment = JSONUtils.getString(jGoodsSupply, "department", "").trim();
		// UID is read as an int here.
		mUID = JSONUtils.getInt(jGoodsSupply, "UID", -1);

		mSupportMax = JSONUtils.getInt(jGoodsSupply, "supportMax", 0);

		mProductId = JSONUtils.getInt(jGoodsSupply, "productId", -1);

		// A missing "pics" gives an empty array, so the loop below adds nothing and mPicList stays
		// empty.
		JSONArray picArray = JSONUtils.getJSONArray(jGoodsSupply, "pics", JSONUtils.EMPTY_JSONARRAY);
		mProductArea = JSONUtils.getString(jGoodsSupply, "productArea", "").trim();

		mProductIUCode = JSONUtils.getString(jGoodsSupply, "productIUCode", "").trim();

		mProductName = JSONUtils.getString(jGoodsSupply, "productName", "").trim();
		mReviewStatus = JSONUtils.getInt(jGoodsSupply, "reviewStatus", -1);

		for (int i = 0; i < picArray.length(); i++) {
			String pic = picArray.getString(i);
			// Empty names are skipped, so ["a","","b"] gives [a, b], and the list can be shorter
			// than the array.
			if (StringUtils.isNotEmpty(pic)) {
				mPicList.add(pic);
			}
		}

		// The city is only used for the label below and is not kept in a field.
		String city = JSONUtils.getString(jGoodsSupply, "city", "").trim();
		mPersonIUCode = JSONUtils.getString(jGoodsSupply, "personIUCode", "").trim();

		// 分类
		IndustryUniteCode industryUniteCode = UserIndustryConstant.getIndustryUniteCode(mPersonIUCode);

		// 展示信息
		mShowCityAndIndustryInfo = "[";
		// City "Beijing" with a matching code gives "[Beijing,<name>]". With no city it gives
		// "[<name>]", and with no matching code it uses the text_other string.
		if (StringUtils.isNotEmpty(city)) {
			mShowCityAndIndustryInfo += city;
			mShowCityAndIndustryInfo += ",";
		}
		if (null != industryUniteCode) {
			mShowCityAndIndustryInfo += industryUniteCode.name;
		} else {
			mShowCityAndIndustryInfo += context.getString(R.string.text_other);
		}
		mShowCityAndIndustryInfo += "]";
	}

	/**
	 * 解析列表
	 * 
	 * @param context
	 * @param array
	 * @return
	 * @throws JSONException
	 */
	public static final List<BiddingAdapterBean> parseList(Context context, JSONArray array) throws JSONException {
		List<BiddingAdapterBean> nearList = new ArrayList<BiddingAdapterBean>();

		// An empty array gives an empty list. An element that is not an object throws, so no list
		// is returned.
		if (JSONUtils.isNotEmpty(array)) {

			int length = array.length();
			for (int i = 0; i < length; i++) {

				nearList.add(new BiddingAdapterBean(context, array.getJSONObject(i)));
			}

		}

		return nearList;
	}
}

/*
 * One VIP term price, read from JSON and passed on as a Parcelable. The JSON constructor defaults
 * every number to 0 and desc to "". The Parcel constructor reads the five fields back in the same
 * order writeToParcel writes them.
 */
package com.bellatro.client.android.pojos;

import android.os.Parcel;
import android.os.Parcelable;

import com.bellatro.android.util.JSONUtils;

import org.json.JSONObject;

/**
 * VIP会员的一个期限价格（getVipInfo 应答中的 Result.deadLinePrice.N）<br>
 */
public class DeadLinePriceBean implements Parcelable {

	/** 月数 */
	public int month;
	/** 实付价格（元） */
	public int price;
	/** 优惠金额（元），原价 = price + discount */
	public int discount;
	/** 1 为热卖 */
	public int hot;
	/** 说明 */
	public String desc;

	public DeadLinePriceBean(JSONObject json) {
		month = JSONUtils.getInt(json, "month", 0);
		price = JSONUtils.getInt(json, "price", 0);
		discount = JSONUtils.getInt(json, "discount", 0);
		hot = JSONUtils.getInt(json, "hot", 0);
		desc = JSONUtils.getString(json, "desc", "");
	}

	/**
	 * Must read in the order month, price, discount, hot, desc, exactly as writeToParcel writes. A
	 * new field has to go at the same position in both, or later values are read from the wrong
	 * slots.
	 */
	private DeadLinePriceBean(Parcel source) {
		month = source.readInt();
		price = source.readInt();
		discount = source.readInt();
		hot = source.readInt();
		desc = source.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(month);
		dest.writeInt(price);
		dest.writeInt(discount);
		dest.writeInt(hot);
		dest.writeString(desc);
	}

	public static final Creator<DeadLinePriceBean> CREATOR = new Creator<DeadLinePriceBean>() {

		@Override
		public DeadLinePriceBean createFromParcel(Parcel source) {
			return new DeadLinePriceBean(source);
		}

		@Override
		public DeadLinePriceBean[] newArray(int size) {
			return new DeadLinePriceBean[size];
		}
	};
}

/*
 * Industry code record that moves between Android components as a Parcelable, can also be
 * serialized, and reads as text through its name via CharSequence. The parcel holds only the seven
 * constructor fields, so clickCount, specialTopicCount, _flag_temp_sort_for_special_topic and
 * isCheck come back as 0 or false after unparcelling.
 */
package com.bellatro.client.android.entity.constant;

import android.os.Parcel;
import android.os.Parcelable;

import com.bellatro.client.android.db.IndustryUniteCodeBase;

import java.io.Serializable;

/**
 * 新的IUCODE存储数据<br>
 * 
 */
public class IndustryUniteCodeNew extends IndustryUniteCodeBase implements Parcelable, Serializable, CharSequence {

	/**
	 * 序列化号<br>
	 */
	private static final long serialVersionUID = 4165365763516471002L;

	/**
	 * Leaves the strings null and the counts at 0.
	 */
	public IndustryUniteCodeNew() {
		/**
		 * do nothing
		 */
	}

	/**
	 * IUCODE存储数据<br>
	 * 
	 * 
	 * @param id
	 *            iucode的ID编号
	 * @param name
	 *            iucode的名称
	 * @param iuCode
	 *            iucode的code
	 * @param orderNo
	 *            序号
	 * @param productCount
	 *            产品数
	 * @param purchaseCount
	 *            采购数
	 */
	public IndustryUniteCodeNew(int id, String name, String iuCode, String orderNo, int productCount,
			int purchaseCount) {
		// parentIUCode stays null with this constructor.
		super();
		this.id = id;
		this.name = name;
		this.iuCode = iuCode;
		this.orderNo = orderNo;
		this.productCount = productCount;
		this.purchaseCount = purchaseCount;
	}

	/**
	 * IUCODE存储数据<br>
	 * 
	 * @param parentIUCode
	 *            iucode的父ID编号
	 * @param id
	 *            iucode的ID编号
	 * @param name
	 *            iucode的名称
	 * @param iuCode
	 *            iucode的code
	 * @param orderNo
	 *            序号
	 * @param productCount
	 *            产品数
	 * @param purchaseCount
	 *            采购数
	 */
	public IndustryUniteCodeNew(String parentIUCode, int id, String name, String iuCode, String orderNo,
			int productCount, int purchaseCount) {
		super();
		this.parentIUCode = parentIUCode;
		this.id = id;
		this.name = name;
		this.iuCode = iuCode;
		this.orderNo = orderNo;
		this.productCount = productCount;
		this.purchaseCount = purchaseCount;
	}

	@Override
	public int describeContents() {
		// 0 means the parcel holds no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order (string, int, string, string, string, int, int) must match the read
		// order in createFromParcel and the parameter order of the seven-argument constructor.
		dest.writeString(parentIUCode);
		dest.writeInt(id);
		dest.writeString(name);
		dest.writeString(iuCode);
		dest.writeString(orderNo);
		dest.writeInt(productCount);
		dest.writeInt(purchaseCount);
	}

	public static final Creator<IndustryUniteCodeNew> CREATOR = new Creator<IndustryUniteCodeNew>() {

		@Override
		public IndustryUniteCodeNew[] newArray(int size) {
			return new IndustryUniteCodeNew[size];
		}

		@Override
		public IndustryUniteCodeNew createFromParcel(Parcel source) {
			// Java evaluates arguments left to right, so the reads happen in the same order as the
			// writes.
			return new IndustryUniteCodeNew(source.readString(), source.readInt(), source.readString(),
					source.readString(), source.readString(), source.readInt(), source.readInt());
		}

	};

	/**
	 * 产品数与采购数<br>
	 */
	public int productCount, purchaseCount;

	/**
	 * IUCODE点选次数<br>
	 */
	public int clickCount = 0, specialTopicCount = 0, _flag_temp_sort_for_special_topic = 0;

	/**
	 * 选择状态
	 */
	public boolean isCheck;

	public int id;

	public String name;

	public String iuCode;

	public String orderNo;

	/**
	 * 所属IUCODE 父级编号<br>
	 */
	public String parentIUCode;

	@Override
	public char charAt(int index) {
		// The CharSequence methods delegate to name and throw when name is null.
		return this.name.charAt(index);
	}

	@Override
	public int length() {
		return this.name.length();
	}

	@Override
	public CharSequence subSequence(int start, int end) {
		return this.name.subSequence(start, end);
	}

	@Override
	public String toString() {
		// Throws NullPointerException when name is null.
		return this.name.toString();
	}
}

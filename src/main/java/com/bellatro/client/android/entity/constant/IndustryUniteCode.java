package com.bellatro.client.android.entity.constant;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * IUCODE存储数据（用户行业与产品行业的节点）<br>
 */
public class IndustryUniteCode implements Parcelable, Serializable, CharSequence {

	/**
	 * 序列化号<br>
	 */
	private static final long serialVersionUID = -2268419936120360212L;

	/**
	 * IUCODE存储数据<br>
	 * 
	 * @param parentIUCode
	 *            所属IUCODE 父级编号
	 * @param name
	 *            iucode的名称
	 * @param iuCode
	 *            iucode的code
	 * @param orderNo
	 *            序号
	 */
	public IndustryUniteCode(String parentIUCode, String name, String iuCode, int orderNo) {
		this(parentIUCode, iuCode, name, null, orderNo);
	}

	/**
	 * IUCODE存储数据<br>
	 * 
	 * @param parentIUCode
	 *            所属IUCODE 父级编号
	 * @param iuCode
	 *            iucode的code
	 * @param name
	 *            iucode的名称
	 * @param icon
	 *            图标地址
	 * @param orderNo
	 *            序号
	 */
	public IndustryUniteCode(String parentIUCode, String iuCode, String name, String icon, int orderNo) {
		super();
		this.parentIUCode = parentIUCode;
		this.iuCode = iuCode;
		this.name = name;
		this.icon = icon;
		this.orderNo = orderNo;
	}

	/**
	 * iucode的code<br>
	 */
	public String iuCode;

	/**
	 * iucode的名称<br>
	 */
	public String name;

	/**
	 * 所属IUCODE 父级编号，第一级为空<br>
	 */
	public String parentIUCode;

	/**
	 * 图标地址<br>
	 */
	public String icon;

	/**
	 * 序号<br>
	 */
	public int orderNo;

	/**
	 * 行业相关数量（例如卖家数），未知时为0<br>
	 */
	public int industryRelatedCount;

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The write order must match the read order in CREATOR.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(parentIUCode);
		dest.writeString(iuCode);
		dest.writeString(name);
		dest.writeString(icon);
		dest.writeInt(orderNo);
		dest.writeInt(industryRelatedCount);
	}

	public static final Creator<IndustryUniteCode> CREATOR = new Creator<IndustryUniteCode>() {

		@Override
		public IndustryUniteCode[] newArray(int size) {
			return new IndustryUniteCode[size];
		}

		@Override
		public IndustryUniteCode createFromParcel(Parcel source) {
			IndustryUniteCode code = new IndustryUniteCode(source.readString(), source.readString(),
					source.readString(), source.readString(), source.readInt());
			code.industryRelatedCount = source.readInt();
			return code;
		}

	};

	/**
	 * charAt, length, subSequence and toString all delegate to name.
	 */
	@Override
	public char charAt(int index) {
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
		return this.name;
	}
}

/*
 * Row model for a click counter: mCount is the number of clicks on item mId within category mType,
 * as kept by IndustryClickService.
 */
package com.bellatro.client.android.news.service;

import com.quadavik.db.ModelBase;

@SuppressWarnings("serial")
public class IndustryClickCountBean extends ModelBase {
	
	/**
	 * id
	 */
	public int mId;
	
	/**
	 * 总次数
	 */
	public int mCount;
	
	/**
	 * 类型
	 */
	public int mType;

	public IndustryClickCountBean() {
		
	}
	
	public IndustryClickCountBean(int id,int count,int type) {
		super();
		this.mId = id;
		this.mCount = count;
		this.mType = type;
	}
}

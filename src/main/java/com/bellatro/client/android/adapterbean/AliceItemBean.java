package com.bellatro.client.android.adapterbean;

import com.bellatro.client.android.adapter.AbstractBaseAdapter;

/**
 * One menu row of an Alice list: icon, title, subtitle and a count badge.
 */
public class AliceItemBean extends AbstractBaseAdapter.AdapterBean {

	private static final long serialVersionUID = 2917760416346720581L;

	public int iconResId;

	public String title;

	public String subTitle;

	/** Badge count; 0 or less hides it. */
	public int count;

	/** 0 normal row, 1 special row. */
	public int viewType;

	public AliceItemBean() {
		super();
	}
}

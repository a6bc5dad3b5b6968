package com.bellatro.client.android.adapterbean;

import com.bellatro.client.android.adapter.AbstractBaseAdapter;

/**
 * Cell of the industry icon list: an industry (view type 0) or a split word title (view type 1).
 */
public class IndustryMiddleIconListAdapterBean extends AbstractBaseAdapter.AdapterBean {

	private static final long serialVersionUID = 5046395318011962754L;

	public int mId;

	public String mName;

	public String mSplitWord;

	public int mViewType;

	public IndustryMiddleIconListAdapterBean() {
		super();
	}
}

package com.bellatro.client.android.adapterbean;

import android.content.Context;

import com.bellatro.client.android.adapter.AbstractBaseAdapter;

import org.json.JSONObject;

/**
 * Base of the beans of mixed lists: each row carries its view type.
 */
public class MidAdapterBean extends AbstractBaseAdapter.AdapterBean {

	private static final long serialVersionUID = -2407541871853154107L;

	public int mViewType;

	public MidAdapterBean() {
		super();
	}

	public MidAdapterBean(Context context, JSONObject json) {
		super(context, json);
	}
}

/*
 * Holds the name and picture of one top article read from JSON, with "" for either key when it is
 * missing. The base AdapterBean receives the same JSON.
 */
package com.bellatro.client.android.news.adapterbean;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.adapter.AbstractBaseAdapter;

import org.json.JSONObject;

/**
 * A top article shown in the waterfall's news cell: title and picture.
 */
public class TopAticleGalleryAdapterBean extends AbstractBaseAdapter.AdapterBean {

	private static final long serialVersionUID = 3391827356260126631L;

	public String mArticleName;

	public String mPic;

	public TopAticleGalleryAdapterBean() {
		super();
	}

	public TopAticleGalleryAdapterBean(JSONObject json) {
		super(json);
		mArticleName = JSONUtils.getString(json, "articleName", "");
		mPic = JSONUtils.getString(json, "pic", "");
	}
}

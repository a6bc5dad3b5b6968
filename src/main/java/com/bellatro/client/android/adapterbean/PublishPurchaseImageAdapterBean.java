package com.bellatro.client.android.adapterbean;

import android.content.Context;

import com.bellatro.client.android.adapter.AbstractBaseAdapter;

/**
 * One picked image of the publish grid: the local path of the file, or the url of an image
 * already on the server.
 */
public class PublishPurchaseImageAdapterBean extends AbstractBaseAdapter.AdapterBean {

	private static final long serialVersionUID = -7730318460815377364L;

	public String mPath;

	public PublishPurchaseImageAdapterBean(Context context, String path) {
		super();
		mPath = path;
	}

	/** True when the image is on the server already (an http url). */
	public boolean isRemote() {
		return mPath != null && (mPath.startsWith("http://") || mPath.startsWith("https://"));
	}
}

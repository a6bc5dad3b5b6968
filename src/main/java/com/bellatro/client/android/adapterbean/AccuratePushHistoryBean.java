/*
 * Holds one push record parsed from JSON. The defaults passed for type, productId and purchaseId
 * are all -1, so -1 in any of them means the key gave no value.
 */
package com.bellatro.client.android.adapterbean;

import android.content.Context;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.adapter.AbstractBaseAdapter;

import org.json.JSONObject;

/**
 * 精准推送记录: what was pushed, from {type (1 product, 2 purchase), productId, purchaseId}.
 */
public class AccuratePushHistoryBean extends AbstractBaseAdapter.AdapterBean {

	private static final long serialVersionUID = 8617405357262418372L;

	public int type;
	public int productId;
	public int purchaseId;

	public AccuratePushHistoryBean(Context context, JSONObject json) {
		super(context, json);
		type = JSONUtils.getInt(json, "type", -1);
		productId = JSONUtils.getInt(json, "productId", -1);
		purchaseId = JSONUtils.getInt(json, "purchaseId", -1);
	}
}

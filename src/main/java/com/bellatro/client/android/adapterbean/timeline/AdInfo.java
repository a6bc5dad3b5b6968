package com.bellatro.client.android.adapterbean.timeline;

import com.bellatro.android.util.JSONUtils;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * 动态列表中的广告位: the text shown in place of a timeline entry this list does not show
 * itself. Read from Result.adInfo.{htmlText, plainText} of a timeline answer.
 */
public class AdInfo implements Serializable {

	private static final long serialVersionUID = 6150785419651338212L;

	public String htmlText;

	public String plainText;

	public AdInfo(JSONObject result) {
		JSONObject adInfo = JSONUtils.getJSONObject(result, "adInfo", JSONUtils.EMPTY_JSONOBJECT);
		htmlText = JSONUtils.getString(adInfo, "htmlText", "");
		plainText = JSONUtils.getString(adInfo, "plainText", "");
	}
}

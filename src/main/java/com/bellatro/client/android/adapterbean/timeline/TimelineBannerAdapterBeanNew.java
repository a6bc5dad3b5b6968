/*
 * Parses banner sets from JSON. parseList builds one set per non-empty object of the array. Each
 * set's constructor reads its position and pixel size and builds one BannerItem per non-empty
 * object of its items array, keeping their order. A missing imageUrl or linkUrl reads as an empty
 * string, never null.
 */
package com.bellatro.client.android.adapterbean.timeline;

import com.bellatro.android.util.JSONUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A banner set (several images shown as a carousel) at one position of a screen. Parsed from
 * bannerInfo[].{position, width, height, items[].{imageUrl, linkUrl}}.
 */
public class TimelineBannerAdapterBeanNew implements Serializable {

	private static final long serialVersionUID = -8022870287069862398L;

	public static class BannerItem implements Serializable {
		private static final long serialVersionUID = 4718154398937010215L;

		public String imageUrl;

		public String linkUrl;

		public BannerItem(JSONObject json) {
			imageUrl = JSONUtils.getString(json, "imageUrl", "");
			linkUrl = JSONUtils.getString(json, "linkUrl", "");
		}
	}

	public int mPosition;

	public int mWidth;

	public int mHeight;

	public List<BannerItem> mItems = new ArrayList<BannerItem>();

	public TimelineBannerAdapterBeanNew(JSONObject json) {
		// A missing position, width or height reads as 0.
		mPosition = JSONUtils.getInt(json, "position", 0);
		mWidth = JSONUtils.getInt(json, "width", 0);
		mHeight = JSONUtils.getInt(json, "height", 0);
		// A missing items key falls back to an empty array, so the set still builds, with no
		// items, instead of failing.
		JSONArray items = JSONUtils.getJSONArray(json, "items", JSONUtils.EMPTY_JSONARRAY);
		for (int i = 0; i < items.length(); i++) {
			JSONObject item = items.optJSONObject(i);
			if (JSONUtils.isNotEmpty(item)) {
				mItems.add(new BannerItem(item));
			}
		}
	}

	/**
	 * A null array gives an empty list. Entries that are not objects, or are empty objects, are
	 * skipped, so the list can be shorter than the array. For example, [{...}, null, {}] yields
	 * one set.
	 */
	public static List<TimelineBannerAdapterBeanNew> parseList(JSONArray array) {
		List<TimelineBannerAdapterBeanNew> list = new ArrayList<TimelineBannerAdapterBeanNew>();
		if (array == null) {
			return list;
		}
		for (int i = 0; i < array.length(); i++) {
			JSONObject json = array.optJSONObject(i);
			if (JSONUtils.isNotEmpty(json)) {
				list.add(new TimelineBannerAdapterBeanNew(json));
			}
		}
		return list;
	}
}

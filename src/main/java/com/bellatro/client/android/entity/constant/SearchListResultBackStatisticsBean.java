/*
 * Carries the search id and search keyword id from a search result list to the detail screen as a
 * Parcelable.
 */
package com.bellatro.client.android.entity.constant;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 搜索结果的统计标记：从搜索列表进入详情时随 Intent 传递，详情请求时回传给服务器<br>
 */
public class SearchListResultBackStatisticsBean implements Parcelable {

	/**
	 * 搜索ID（searchId）<br>
	 */
	public final String searchId;

	/**
	 * 搜索关键词ID（searchkeyid）<br>
	 */
	public final String searchKeyId;

	public SearchListResultBackStatisticsBean(String searchId, String searchKeyId) {
		this.searchId = searchId;
		this.searchKeyId = searchKeyId;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(searchId);
		dest.writeString(searchKeyId);
	}

	public static final Creator<SearchListResultBackStatisticsBean> CREATOR = new Creator<SearchListResultBackStatisticsBean>() {

		@Override
		public SearchListResultBackStatisticsBean createFromParcel(Parcel source) {
			// Java evaluates arguments left to right, so the first readString fills searchId,
			// matching the write order in writeToParcel; changing the order on either side swaps
			// the two values.
			return new SearchListResultBackStatisticsBean(source.readString(), source.readString());
		}

		@Override
		public SearchListResultBackStatisticsBean[] newArray(int size) {
			return new SearchListResultBackStatisticsBean[size];
		}
	};
}

package com.bellatro.client.android.news.service;

import android.util.SparseArray;

import com.bellatro.android.util.JSONUtils;

import java.util.Map;

import org.json.JSONObject;

/**
 * Keeps, per industry, the count of news of the last five days that the server last reported, and
 * sends it back with the next article request of that industry.
 */
public final class NewsFiveDaysNumberService {

	private static final SparseArray<String> numbers = new SparseArray<String>();

	public static void addNewsFiveDaysNumber(int industryId, Map<String, String> params) {
		synchronized (numbers) {
			String number = numbers.get(industryId);
			if (number != null) {
				params.put("fiveDaysNumber", number);
			}
		}
	}

	public static void putNewsFiveDaysNumber(int industryId, JSONObject result) {
		String number = JSONUtils.getString(result, "fiveDaysNumber", null);
		if (number != null) {
			synchronized (numbers) {
				numbers.put(industryId, number);
			}
		}
	}
}

package com.bellatro.client.android.network;

import com.bellatro.client.android.api.ApiClient;
import com.bellatro.client.android.api.ApiRequest;
import com.bellatro.client.android.api.UserProfile;

import org.json.JSONObject;

/**
 * The app's client under another name: it hands every call on to the current {@link ApiClient}.
 */
public class ApiManager {

	private static final ApiManager instance = new ApiManager();

	public static ApiManager getInstance() {
		return instance;
	}

	public UserProfile getCurrentUser() {
		return ApiClient.getCurrent().getProfile();
	}

	/** A page of the buy feed, as {@link ApiClient#getProductList(int, int, String, String, Object, boolean, String, com.bellatro.client.android.api.LoadCallback)}. */
	public void loadProductList(int pageSize, int page, String iuCode, String cityName, Object filter,
			boolean refresh, String keyword, ApiRequest<JSONObject> callback) {
		ApiClient.getCurrent().loadProductList(pageSize, page, iuCode, cityName, filter, refresh, keyword, callback);
	}
}

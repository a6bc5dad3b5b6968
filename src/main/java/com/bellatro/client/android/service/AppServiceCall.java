package com.bellatro.client.android.service;

import com.bellatro.client.android.api.LoadCallback;

/**
 * A request made for a {@link ResponseListener}.
 */
public class AppServiceCall {

	/** What came with the answer of a call. */
	public static class ServiceResponse {
		public final String url;
		public final LoadCallback.LoadState state;

		public ServiceResponse(String url, LoadCallback.LoadState state) {
			this.url = url;
			this.state = state;
		}
	}
}

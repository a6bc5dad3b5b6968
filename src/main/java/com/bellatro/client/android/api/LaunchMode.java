package com.bellatro.client.android.api;

/**
 * How {@link BaseApi} uses its cache for a request; the cache key is
 * {@link BaseApi#getHash(String, com.bellatro.android.http.HttpMethod, java.util.Map)}.
 */
public enum LaunchMode {
	/** Always asks the server; nothing is cached. */
	LAUNCH_NEW_DATA,
	/** Serves the last cached answer through onCache first, then asks the server and caches its answer. */
	LAUNCH_DATA_IN_LAST_CACHE,
	/**
	 * Asks the server with If-Modified-Since of the cached answer; a 304 serves the cached answer
	 * through onFinish, a new answer is cached with its Last-Modified.
	 */
	LAUNCH_DATA_WITH_LAST_MODIFIED
}

package com.bellatro.client.android.api;

import com.bellatro.android.util.MD5;

/**
 * Cache names (for {@link CacheBase#getCache(String)} and putCache) of the data kept per user, and
 * of downloaded files (extended by the image loaders' CacheFileNames).
 */
public class CacheKeys {

	protected CacheKeys() {
	}

	/** A name made from any text (a URL). */
	public static String cacheKey(String text) {
		return MD5.getMD5(String.valueOf(text).getBytes(java.nio.charset.StandardCharsets.UTF_8));
	}

	/** Name of the file downloaded from a URL. */
	public static String urlKey(String url) {
		return "/.url/" + cacheKey(url);
	}

	/** Name of the ETag kept beside a file. */
	public static String etagKey(String name) {
		return name + ".etag";
	}

	/** Name of the Last-Modified kept beside a file. */
	public static String lastModifiedKey(String name) {
		return name + ".lm";
	}

	/** Name of the middle-sized copy of an icon. */
	public static String middleIconPath(String path) {
		return path + "_m";
	}

	/** Name of the small copy of an icon. */
	public static String smallIconPath(String path) {
		return path + "_s";
	}

	public static String profilePath(long uid, long profileUid) {
		return "/" + uid + "/profile/" + profileUid;
	}

	public static String listPath(long uid, String key) {
		return "/" + uid + "/list/" + key;
	}

	public static String productProfilePath(long uid, long productId) {
		return "/" + uid + "/product/" + productId;
	}

	public static String productInfoKey(long uid, long productId) {
		return "/" + uid + "/product_info/" + productId;
	}

	public static String groupPagePath(long uid, long groupId) {
		return "/" + uid + "/group/" + groupId;
	}

	public static String identityUserDataPath() {
		return "/data/identity_user";
	}

	public static String industryUserDataPath() {
		return "/data/industry_user";
	}

	public static String industryProductDataPath() {
		return "/data/industry_product";
	}

	public static String thirdDataPath() {
		return "/data/third";
	}

	public static String filterWordDataPath() {
		return "/data/filter_word";
	}
}

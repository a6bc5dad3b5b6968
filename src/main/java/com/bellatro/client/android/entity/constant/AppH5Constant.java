package com.bellatro.client.android.entity.constant;

/**
 * 应用内H5页面地址<br>
 */
public final class AppH5Constant {

	/**
	 * H5页面所在的站点<br>
	 */
	public static final String H5_SITE = "http://s1.site.example/h5";

	/**
	 * 产品详情H5页面
	 * 
	 * @param productId 产品ID
	 * @param uid 当前用户ID
	 * @param from 来源：0 我要买，1 私信中的产品
	 */
	public static final String getDetailProductH5Url(int productId, long uid, int from) {
		return new StringBuilder(H5_SITE).append("/product/detail.html?productId=").append(productId).append("&uid=")
				.append(uid).append("&from=").append(from).toString();
	}
}

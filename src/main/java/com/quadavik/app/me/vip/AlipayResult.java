package com.quadavik.app.me.vip;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The result string that the Alipay SDK hands back, e.g. "resultStatus={9000};memo={...};result={...}".
 */
public final class AlipayResult {

	public static final class Event {

		private final String resultStatus;

		public Event(String raw) {
			Matcher matcher = Pattern.compile("resultStatus=\\{([^}]*)\\}").matcher(raw == null ? "" : raw);
			resultStatus = matcher.find() ? matcher.group(1) : "";
		}

		/** The status text of the result code; only 9000 reads "操作成功". */
		public String getStatus() {
			if ("9000".equals(resultStatus)) {
				return "操作成功";
			} else if ("8000".equals(resultStatus)) {
				return "正在处理中";
			} else if ("6001".equals(resultStatus)) {
				return "用户中途取消";
			} else if ("6002".equals(resultStatus)) {
				return "网络连接出错";
			}
			return "订单支付失败";
		}
	}
}

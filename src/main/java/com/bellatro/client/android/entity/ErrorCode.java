/*
 * Maps numeric server message codes to prompt text through a static table filled once when the
 * class loads; a lookup of any code not in the table falls back to the default message.
 */
package com.bellatro.client.android.entity;

import android.util.SparseArray;

/**
 * 服务器应答中的错误码（Result.messageCode）及其提示文本<br>
 */
public final class ErrorCode {

	/**
	 * 没有对应提示文本时显示的内容<br>
	 */
	static final String DEFAULT_MESSAGE = "操作失败，请稍后重试";

	private static final SparseArray<String> MESSAGES = new SparseArray<String>();

	static {
		MESSAGES.put(1010001, "帐号格式不正确，请重新输入");
		MESSAGES.put(1010002, "该帐号已被绑定，请重新输入");
		MESSAGES.put(1010003, "验证码不正确");
		MESSAGES.put(1080100, "请填写产品名称");
		MESSAGES.put(1090001, "群不存在");
		MESSAGES.put(1090002, "只有群成员或群主可以进行此操作");
		MESSAGES.put(1090003, "请填写群名称");
		MESSAGES.put(1090004, "该入群申请已处理");
		MESSAGES.put(1090005, "你没有收到该群的邀请");
		MESSAGES.put(1090008, "你已经是该群成员");
		MESSAGES.put(1100005, "你的公司认证正在审核中，请耐心等待");
	}

	/**
	 * @return 错误码对应的提示文本；未知的错误码为通用提示
	 */
	public static final String getMessage(int code) {
		// SparseArray.get with a default returns DEFAULT_MESSAGE for a missing key, so 1090006,
		// which lies between two filled codes, still gets the generic prompt.
		return MESSAGES.get(code, DEFAULT_MESSAGE);
	}
}

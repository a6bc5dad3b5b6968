/*
 * Loads the identity list from a code|name raw file into ALL_IDENTITY and answers lookups by code
 * or by name with linear scans in file order. Callers need initRawIdentity first; until then every
 * lookup returns null or an empty result.
 */
package com.bellatro.client.android.entity.constant;

import android.content.Context;

import com.bellatro.android.util.NumberUtils;
import com.quadavik.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户身份常量配置：数据来自 res/raw/identity，每行 "编号|名称"<br>
 */
public final class UserIdentityConstant {

	/**
	 * 全部身份（文件顺序）<br>
	 */
	public static final List<UserIdentityCode> ALL_IDENTITY = new ArrayList<UserIdentityCode>();

	/**
	 * 解码身份数据：列表为空或 reload 时读取数据文件<br>
	 */
	public static final void initRawIdentity(Context context, boolean reload) {
		if (ALL_IDENTITY.isEmpty() || reload) {
			List<UserIdentityCode> items = new ArrayList<UserIdentityCode>();
			for (String[] fields : RawDataReader.readLines(context, R.raw.identity)) {
				// Non-numeric codes parse to -1, so rows with a bad or negative code, or with an
				// empty name, are skipped.
				int code = NumberUtils.getInt(RawDataReader.field(fields, 0), -1);
				String remark = RawDataReader.field(fields, 1);
				if (code >= 0 && remark.length() > 0) {
					items.add(new UserIdentityCode(code, remark));
				}
			}
			// The new list is built separately and swapped in under a lock on the list; an empty
			// result from the read still clears the old entries.
			synchronized (ALL_IDENTITY) {
				ALL_IDENTITY.clear();
				ALL_IDENTITY.addAll(items);
			}
		}
	}

	/**
	 * @return 编号对应的身份，没有时为 null
	 */
	public static final UserIdentityCode getIdentityCode(int code) {
		// With duplicate codes, the first row in file order wins.
		for (UserIdentityCode item : ALL_IDENTITY) {
			if (item.code == code) {
				return item;
			}
		}
		return null;
	}

	/**
	 * @param remarkOrCode 身份名称（选择器返回的文本），或编号的文本
	 * @return 对应的身份，没有时为 null
	 */
	public static final UserIdentityCode getIdentityCode(String remarkOrCode) {
		if (remarkOrCode == null) {
			return null;
		}
		for (UserIdentityCode item : ALL_IDENTITY) {
			if (remarkOrCode.equals(item.remark)) {
				return item;
			}
		}
		// Name matching comes first: the text "3" returns an identity named "3" if one exists, and
		// only otherwise the identity with code 3.
		int code = NumberUtils.getInt(remarkOrCode.trim(), -1);
		return code >= 0 ? getIdentityCode(code) : null;
	}

	/**
	 * @return 编号对应的身份名称，没有时为空字符串
	 */
	public static final String getIdentityCodeTextRemark(Integer code) {
		UserIdentityCode item = code != null ? getIdentityCode(code.intValue()) : null;
		return item != null ? item.remark : "";
	}

	/**
	 * @return 全部身份名称（选择器使用）
	 */
	public static final ArrayList<String> getIdentityStringArrays() {
		ArrayList<String> result = new ArrayList<String>();
		for (UserIdentityCode item : ALL_IDENTITY) {
			result.add(item.remark);
		}
		return result;
	}

	/**
	 * @return 全部身份名称（对话框多选列表使用）
	 */
	public static final String[] getIdentityStrings() {
		ArrayList<String> remarks = getIdentityStringArrays();
		return remarks.toArray(new String[remarks.size()]);
	}
}

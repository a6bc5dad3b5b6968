/*
 * Wraps an IndustryTree loaded from a raw file and exposes first-level, child and single-code
 * lookups on it. initRawIndustry must run before the lookups return data; with reload true it
 * calls TREE.load again on the same tree.
 */
package com.bellatro.client.android.entity.constant;

import android.content.Context;

import com.quadavik.R;

import java.util.List;

/**
 * 用户（人脉）行业常量配置：行业树来自 res/raw/subindustry<br>
 */
public final class UserIndustryConstant {

	/**
	 * 所附行业数据的版本。行业数据改变时要修改此值，好友同步的记录以此区分（MyFriendsSyncDb）。
	 */
	public static final String LATEST_DATA_LAST_TIME = "20150601";

	private static final IndustryTree TREE = new IndustryTree();

	/**
	 * 解码行业数据：列表为空或 reload 时读取数据文件<br>
	 */
	public static final void initRawIndustry(Context context, boolean reload) {
		// Without reload, the file is read only while the tree reports itself empty, so repeat
		// calls after a successful load skip the read.
		if (TREE.isEmpty() || reload) {
			TREE.load(RawDataReader.readLines(context, R.raw.subindustry));
		}
	}

	/**
	 * @return 编码对应的行业，没有时为 null
	 */
	public static final IndustryUniteCode getIndustryUniteCode(String iuCode) {
		return TREE.get(iuCode);
	}

	/**
	 * @return 第一级行业
	 */
	public static final List<IndustryUniteCode> getFirstIndustryCollection() {
		return TREE.children("");
	}

	/**
	 * @return 第一个第一级行业，没有数据时为 null
	 */
	public static final IndustryUniteCode getFirstIndustryUniteCode() {
		List<IndustryUniteCode> first = getFirstIndustryCollection();
		// Takes the first entry in the order children returns for the empty parent code.
		return first.isEmpty() ? null : first.get(0);
	}

	/**
	 * @return 下级行业
	 */
	public static final List<IndustryUniteCode> getIndustryCollection(String parentIUCode) {
		return TREE.children(parentIUCode);
	}

	/**
	 * @return 下级行业
	 */
	public static final IndustryUniteCode[] list(String parentIUCode) {
		List<IndustryUniteCode> children = TREE.children(parentIUCode);
		return children.toArray(new IndustryUniteCode[children.size()]);
	}
}

/*
 * Builds an industry code tree from parsed data-file rows and answers lookups on it. load builds a
 * fresh list and code map and then swaps both in, so a reader already holding the old list keeps a
 * consistent snapshot. count walks each product code up through its parents to tally totals for
 * each node, children filters the flat list by parent code, and level climbs the parent links.
 */
package com.bellatro.client.android.entity.constant;

import com.bellatro.android.util.NumberUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.image.IndustryIconLoader;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 行业树：数据文件的每一行为 "行业编码|上级编码|名称"，第一级的上级编码为空；文件顺序即显示顺序。
 */
final class IndustryTree {

	/**
	 * 全部节点（文件顺序），载入后不再修改
	 */
	private volatile List<IndustryUniteCode> all = Collections.emptyList();

	/**
	 * Keyed by iuCode over the same nodes as all; load assigns it just before all.
	 */
	private volatile Map<String, IndustryUniteCode> byCode = Collections.emptyMap();

	boolean isEmpty() {
		return all.isEmpty();
	}

	/**
	 * 用数据文件的行重建行业树（整体替换，读取中的列表不受影响）
	 */
	void load(List<String[]> lines) {
		List<IndustryUniteCode> items = new ArrayList<IndustryUniteCode>();
		Map<String, IndustryUniteCode> codes = new HashMap<String, IndustryUniteCode>();
		Map<String, Integer> orders = new HashMap<String, Integer>();
		for (String[] fields : lines) {
			String iuCode = RawDataReader.field(fields, 0);
			String parentIUCode = RawDataReader.field(fields, 1);
			String name = RawDataReader.field(fields, 2);
			// Rows with an empty code or name are skipped, and for a repeated code only the first
			// row is kept.
			if (StringUtils.isEmpty(iuCode) || StringUtils.isEmpty(name) || codes.containsKey(iuCode)) {
				continue;
			}
			// orderNo counts siblings in file order for each parent: the first child of parent
			// "10" gets 0, the next gets 1, and first-level rows share the counter of the empty
			// parent code.
			Integer order = orders.get(parentIUCode);
			order = order == null ? 0 : order + 1;
			orders.put(parentIUCode, order);
			IndustryUniteCode item = new IndustryUniteCode(parentIUCode, iuCode, name,
					IndustryIconLoader.industryIconUrl(NumberUtils.getInt(iuCode, 0)), order);
			items.add(item);
			codes.put(iuCode, item);
		}
		// The map is written before the list. A reader that sees the new volatile list therefore
		// also sees the new map, and isEmpty, which reads only the list, never reports data while
		// the map is still empty.
		byCode = codes;
		all = items;
	}

	/**
	 * 各节点的 industryRelatedCount：产品行业编码（每个产品一个）落在该节点或其下级的个数
	 */
	void count(Collection<String> productIUCodes) {
		for (IndustryUniteCode item : all) {
			// Counts are reset first so they reflect only the collection passed now, not earlier
			// calls.
			item.industryRelatedCount = 0;
		}
		for (String iuCode : productIUCodes) {
			// Each product adds one to its own node and to every ancestor: a product at 010203,
			// with parent 0102 and grandparent 01, raises all three by one. Unknown codes add
			// nothing.
			for (IndustryUniteCode item = get(iuCode); item != null; item = get(item.parentIUCode)) {
				item.industryRelatedCount++;
			}
		}
	}

	/**
	 * @return 编码对应的节点，没有时为 null
	 */
	IndustryUniteCode get(String iuCode) {
		return iuCode == null ? null : byCode.get(iuCode);
	}

	/**
	 * @return 直接下级（文件顺序）；parentIUCode 为空时为第一级
	 */
	List<IndustryUniteCode> children(String parentIUCode) {
		// A null or an empty parent code both select the first level; each call scans every node
		// once.
		String parent = parentIUCode == null ? "" : parentIUCode;
		List<IndustryUniteCode> result = new ArrayList<IndustryUniteCode>();
		for (IndustryUniteCode item : all) {
			if (parent.equals(item.parentIUCode)) {
				result.add(item);
			}
		}
		return result;
	}

	/**
	 * @return 所在层级：第一级为1；编码不存在时为0
	 */
	int level(String iuCode) {
		int level = 0;
		IndustryUniteCode item = get(iuCode);
		// The cap of 10 ends the climb even if parent links form a cycle. A third-level code
		// returns 3.
		while (item != null && level < 10) {
			level++;
			item = get(item.parentIUCode);
		}
		return level;
	}
}

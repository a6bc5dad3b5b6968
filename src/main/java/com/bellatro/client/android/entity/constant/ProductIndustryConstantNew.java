/*
 * Holds the product industry tree and the optional ingredient and craft entries of each category.
 * load rebuilds everything from pre-split data rows, and static lookups read the result. load
 * sorts rows into three lists, a code index and a code-to-tag map, then publishes each through a
 * volatile field once the pass ends. Tree queries filter the all list by parent code, while tag
 * checks and first-level lookups climb parent codes through byCode, capped at ten steps. Until
 * load has run, every collection is empty, so lookups return null, false, zero or empty results.
 */
package com.bellatro.client.android.entity.constant;

import com.bellatro.android.util.StringUtils;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 新的产品行业常量配置（IndustryUniteCodeNew），与 ProductIndustryConstant 同一份数据
 * （res/raw/productindustry，由 ProductIndustryConstant.initRawIndustry 载入）。<br>
 * 数据行 "行业编码|上级编码|名称|标记"，标记：fabric 面料类分支，material 原材料分支（属于面料类），
 * ingredient / craft 为上级面料分类可选的成分 / 工艺（无编码，不属于行业树）。
 */
public final class ProductIndustryConstantNew {

	static final String TAG_FABRIC = "fabric";
	static final String TAG_MATERIAL = "material";
	static final String TAG_INGREDIENT = "ingredient";
	static final String TAG_CRAFT = "craft";

	/**
	 * Tree rows in file order: every row with a non-empty code that is not tagged ingredient or
	 * craft, keeping only the first row for each code.
	 */
	private static volatile List<IndustryUniteCodeNew> all = Collections.emptyList();
	private static volatile Map<String, IndustryUniteCodeNew> byCode = Collections.emptyMap();
	/**
	 * Maps a code to its tag, only for tree rows whose tag field is non-empty; hasTag reads it.
	 */
	private static volatile Map<String, String> tags = Collections.emptyMap();
	private static volatile List<IndustryUniteCodeNew> ingredients = Collections.emptyList();
	private static volatile List<IndustryUniteCodeNew> crafts = Collections.emptyList();

	/**
	 * 用数据文件的行重建（整体替换）
	 */
	static void load(List<String[]> lines) {
		List<IndustryUniteCodeNew> items = new ArrayList<IndustryUniteCodeNew>();
		List<IndustryUniteCodeNew> ingredientItems = new ArrayList<IndustryUniteCodeNew>();
		List<IndustryUniteCodeNew> craftItems = new ArrayList<IndustryUniteCodeNew>();
		Map<String, IndustryUniteCodeNew> codes = new HashMap<String, IndustryUniteCodeNew>();
		Map<String, String> codeTags = new HashMap<String, String>();
		Map<String, Integer> orders = new HashMap<String, Integer>();
		int id = 0;
		for (String[] fields : lines) {
			String iuCode = RawDataReader.field(fields, 0);
			String parentIUCode = RawDataReader.field(fields, 1);
			String name = RawDataReader.field(fields, 2);
			String tag = RawDataReader.field(fields, 3);
			if (StringUtils.isEmpty(name)) {
				continue;
			}
			// Ordinal counter per tag and parent pair, starting at 0. Two untagged rows under
			// parent A get "0" and "1", while an ingredient row under A gets "0" because its key
			// "ingredient/A" differs from "/A". The counter advances before the duplicate-code
			// check, so a dropped duplicate still uses up an ordinal.
			String orderKey = tag + "/" + parentIUCode;
			Integer order = orders.get(orderKey);
			order = order == null ? 0 : order + 1;
			orders.put(orderKey, order);
			// The id increments for every named row, including ingredient, craft and dropped
			// duplicate rows, so ids within all can have gaps.
			IndustryUniteCodeNew item = new IndustryUniteCodeNew(parentIUCode, ++id, name, iuCode,
					String.valueOf(order), 0, 0);
			if (TAG_INGREDIENT.equals(tag)) {
				ingredientItems.add(item);
			} else if (TAG_CRAFT.equals(tag)) {
				craftItems.add(item);
			} else if (StringUtils.isNotEmpty(iuCode) && !codes.containsKey(iuCode)) {
				items.add(item);
				codes.put(iuCode, item);
				if (StringUtils.isNotEmpty(tag)) {
					codeTags.put(iuCode, tag);
				}
			}
		}
		// The new collections replace the old ones field by field; lists already returned by
		// children are separate copies and keep their old contents.
		byCode = codes;
		tags = codeTags;
		ingredients = ingredientItems;
		crafts = craftItems;
		all = items;
	}

	/**
	 * @return 编码对应的行业，没有时为 null
	 */
	public static final IndustryUniteCodeNew getIndustryUniteCode(String iuCode) {
		// A null code returns null without touching the map; an empty code also returns null
		// because load never indexes empty codes.
		return iuCode == null ? null : byCode.get(iuCode);
	}

	/**
	 * @return 第一级行业
	 */
	public static final IndustryUniteCodeNew[] getFirstIndustryCollection() {
		// First-level rows are those whose parent field is empty.
		return list("");
	}

	/**
	 * @return 下级行业；parentIUCode 为空时为第一级
	 */
	public static final IndustryUniteCodeNew[] list(String parentIUCode) {
		return children(all, parentIUCode).toArray(new IndustryUniteCodeNew[0]);
	}

	/**
	 * @return 面料分类可选的成分
	 */
	public static final List<IndustryUniteCodeNew> listIngredient(String parentIUCode) {
		return children(ingredients, parentIUCode);
	}

	/**
	 * @return 面料分类可选的工艺
	 */
	public static final List<IndustryUniteCodeNew> listCraft(String parentIUCode) {
		return children(crafts, parentIUCode);
	}

	private static List<IndustryUniteCodeNew> children(List<IndustryUniteCodeNew> items, String parentIUCode) {
		// A null parent is treated as empty, so list(null) also returns the first level; each call
		// scans the whole list and builds a fresh result.
		String parent = parentIUCode == null ? "" : parentIUCode;
		List<IndustryUniteCodeNew> result = new ArrayList<IndustryUniteCodeNew>();
		for (IndustryUniteCodeNew item : items) {
			if (parent.equals(item.parentIUCode)) {
				result.add(item);
			}
		}
		return result;
	}

	/**
	 * @return 编码对应的行业列表（找不到的编码略过）
	 */
	public static final ArrayList<IndustryUniteCodeNew> getIndustryUniteCodeNews(JSONArray iuCodes) {
		ArrayList<IndustryUniteCodeNew> result = new ArrayList<IndustryUniteCodeNew>();
		if (iuCodes != null) {
			for (int i = 0; i < iuCodes.length(); i++) {
				// optString with a null fallback yields null for a missing entry, which
				// getIndustryUniteCode turns into a skipped item.
				IndustryUniteCodeNew item = getIndustryUniteCode(iuCodes.optString(i, null));
				if (item != null) {
					result.add(item);
				}
			}
		}
		return result;
	}

	/**
	 * @return 各编码的行业名称，以 "、" 连接（找不到的编码略过）
	 */
	public static final String getCodesName(JSONArray iuCodes) {
		StringBuilder builder = new StringBuilder();
		for (IndustryUniteCodeNew item : getIndustryUniteCodeNews(iuCodes)) {
			if (builder.length() > 0) {
				builder.append("、");
			}
			builder.append(item.name);
		}
		return builder.toString();
	}

	/**
	 * @param iuCodes 以 "," 分隔的编码
	 * @return 各编码的行业名称，以 "、" 连接（找不到的编码略过）
	 */
	public static final String getCodesName(String iuCodes) {
		JSONArray array = new JSONArray();
		if (iuCodes != null) {
			// Each piece is trimmed, so "A, B" looks up A and B; an empty input splits into one
			// empty code that finds nothing, giving an empty string.
			for (String code : iuCodes.split(",")) {
				array.put(code.trim());
			}
		}
		return getCodesName(array);
	}

	/**
	 * @return 编码对应行业的产品数
	 */
	public static final int getProductCount(String iuCode) {
		IndustryUniteCodeNew item = getIndustryUniteCode(iuCode);
		return item != null ? item.productCount : 0;
	}

	/**
	 * @return 编码对应行业的采购数
	 */
	public static final int getPurchaseCount(String iuCode) {
		IndustryUniteCodeNew item = getIndustryUniteCode(iuCode);
		return item != null ? item.purchaseCount : 0;
	}

	/**
	 * 编码自身或其上级是否带有标记
	 */
	private static boolean hasTag(String iuCode, String tag) {
		IndustryUniteCodeNew item = getIndustryUniteCode(iuCode);
		// Checks the code itself, then each ancestor, for at most ten levels. A row tagged
		// material whose parent is tagged fabric counts as fabric; an unknown code, or a chain
		// longer than ten, gives false.
		for (int depth = 0; item != null && depth < 10; depth++) {
			if (tag.equals(tags.get(item.iuCode))) {
				return true;
			}
			item = getIndustryUniteCode(item.parentIUCode);
		}
		return false;
	}

	/**
	 * 是否面料类（含原材料）行业
	 */
	public static final boolean isFabricIndustry(String iuCode) {
		return hasTag(iuCode, TAG_FABRIC);
	}

	/**
	 * 两个编码是否同属一个面料分类（同一上级）
	 */
	public static final boolean isFabricIndustry(String iuCode, String otherIUCode) {
		// True only when both codes resolve to fabric rows and share the same parent code.
		return isFabricIndustry(iuCode) && isFabricIndustry(otherIUCode) && isSimilarIndustry(iuCode, otherIUCode);
	}

	/**
	 * 是否原材料行业
	 */
	public static final boolean isMaterialIndustry(String iuCode) {
		return hasTag(iuCode, TAG_MATERIAL);
	}

	/**
	 * 两个编码是否同类：上级相同
	 */
	public static final boolean isSimilarIndustry(String iuCode, String otherIUCode) {
		IndustryUniteCodeNew item = getIndustryUniteCode(iuCode);
		IndustryUniteCodeNew other = getIndustryUniteCode(otherIUCode);
		// Unknown codes give false; two first-level codes count as similar because both parent
		// fields are empty.
		return item != null && other != null && StringUtils.isEquals(item.parentIUCode, other.parentIUCode);
	}

	/**
	 * 两个编码是否属于同一个第一级行业
	 */
	public static final boolean isSimilarOneIndustry(String iuCode, String otherIUCode) {
		String first = firstLevelCode(iuCode);
		return first != null && first.equals(firstLevelCode(otherIUCode));
	}

	private static String firstLevelCode(String iuCode) {
		IndustryUniteCodeNew item = getIndustryUniteCode(iuCode);
		// Climbs until the parent code is not in byCode. For a first-level row this always
		// happens, since empty codes are never indexed. A code whose parent is missing from the
		// data counts as its own first level, and a chain deeper than ten yields null, which makes
		// isSimilarOneIndustry false.
		for (int depth = 0; item != null && depth < 10; depth++) {
			IndustryUniteCodeNew parent = getIndustryUniteCode(item.parentIUCode);
			if (parent == null) {
				return item.iuCode;
			}
			item = parent;
		}
		return null;
	}
}

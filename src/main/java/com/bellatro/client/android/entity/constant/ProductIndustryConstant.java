/*
 * Serves the product industry tree and keeps each node's product count current. initRawIndustry
 * loads the raw rows into the shared IndustryTree, recounts from the products recorded so far, and
 * passes the same rows to ProductIndustryConstantNew. countProducts records each product's
 * industry code by id and then recounts the whole tree. The reload-and-count block and
 * countProducts hold the same class lock, so a count never interleaves with a reload.
 */
package com.bellatro.client.android.entity.constant;

import android.content.Context;

import com.quadavik.R;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 产品行业常量配置：三级行业树来自 res/raw/productindustry，各行业的产品数由应用收到的产品列表算出<br>
 */
public final class ProductIndustryConstant {

	private static final IndustryTree TREE = new IndustryTree();

	/**
	 * 应用收到的产品：产品 id → 产品行业编码
	 */
	private static final Map<Integer, String> PRODUCTS = new ConcurrentHashMap<Integer, String>();

	/**
	 * 解码产品行业数据：列表为空或 reload 时读取数据文件，同时更新 ProductIndustryConstantNew<br>
	 */
	public static final void initRawIndustry(Context context, boolean reload) {
		if (TREE.isEmpty() || reload) {
			// The file is read outside the lock; only the tree swap and the recount are
			// serialized.
			List<String[]> lines = RawDataReader.readLines(context, R.raw.productindustry);
			synchronized (ProductIndustryConstant.class) {
				TREE.load(lines);
				TREE.count(PRODUCTS.values());
			}
			ProductIndustryConstantNew.load(lines);
		}
	}

	/**
	 * 记下产品列表中的产品（productId、productIUCode）：各行业的 industryRelatedCount 是其中属于该行业（含下级）的产品数
	 */
	public static final synchronized void countProducts(JSONArray products) {
		for (int i = 0; products != null && i < products.length(); i++) {
			JSONObject product = products.optJSONObject(i);
			// Entries without a positive productId are skipped, and a repeated id replaces its
			// earlier code, so each product is counted once.
			if (product != null && product.optInt("productId") > 0) {
				PRODUCTS.put(product.optInt("productId"), product.optString("productIUCode"));
			}
		}
		// Recounts from every product recorded so far, not just from this batch.
		TREE.count(PRODUCTS.values());
	}

	/**
	 * @return 编码对应的产品行业，没有时为 null
	 */
	public static final IndustryUniteCode getIndustryUniteCode(String iuCode) {
		return TREE.get(iuCode);
	}

	/**
	 * @return 第一级产品行业
	 */
	public static final List<IndustryUniteCode> getFirstIndustryCollection() {
		return TREE.children("");
	}

	/**
	 * @return 第一个第一级产品行业的编码，没有数据时为 null
	 */
	public static final String getFirstStringUniteCode() {
		List<IndustryUniteCode> first = getFirstIndustryCollection();
		// First-level order follows the data file, so this is the first root in the file.
		return first.isEmpty() ? null : first.get(0).iuCode;
	}

	/**
	 * @return 下级产品行业
	 */
	public static final List<IndustryUniteCode> getIndustryCollection(String parentIUCode) {
		return TREE.children(parentIUCode);
	}

	/**
	 * @return 下级产品行业
	 */
	public static final IndustryUniteCode[] list(String parentIUCode) {
		List<IndustryUniteCode> children = TREE.children(parentIUCode);
		return children.toArray(new IndustryUniteCode[children.size()]);
	}

	/**
	 * 编码是否处于有第三级的分支中：它本身是第三级，或者是有下级的第二级
	 */
	public static final boolean isHasThreeIndustry(String iuCode) {
		int level = TREE.level(iuCode);
		// Level 3 or deeper qualifies, and so does a level-2 node with children. A level-2 leaf
		// returns false, as does an unknown code, whose level is 0.
		return level >= 3 || (level == 2 && !TREE.children(iuCode).isEmpty());
	}
}

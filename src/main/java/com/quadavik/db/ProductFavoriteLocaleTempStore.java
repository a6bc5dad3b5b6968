/*
 * Keeps a local copy of a user's favorite products, one row per uid and productId, together with a
 * static flag that records whether the table changed. addFavorites and removeFavorites set the
 * flag only when at least one row was inserted or deleted. consumeUpdatedFlag returns the flag and
 * clears it, so a change is reported once to the first caller that asks.
 */
package com.quadavik.db;

/**
 * 产品收藏临时本地存储
 */
public class ProductFavoriteLocaleTempStore extends ModelBase {

	public long myUid;

	public int productId;

	public ProductFavoriteLocaleTempStore() {
		super();
	}

	public ProductFavoriteLocaleTempStore(long myUid, int productId) {
		super();
		this.myUid = myUid;
		this.productId = productId;
	}

	/**
	 * Shared by the whole class and not synchronized; set by the add and remove methods and
	 * cleared only by consumeUpdatedFlag.
	 */
	private static boolean m_temp_local_product_favorite_db_is_updated = false;

	public static void deleteAll(){
		DatabaseHelper.createTable("bellatro.db", ProductFavoriteLocaleTempStore.class);
	}
	
	/**
	 * 判断产品是否被收藏
	 * 
	 * @param myUid
	 * @param productId
	 */
	public static final boolean isFavorite(long myUid, int productId) {

		Class<ProductFavoriteLocaleTempStore> clazz = ProductFavoriteLocaleTempStore.class;
		ProductFavoriteLocaleTempStore r = DatabaseHelper.queryObject(
				"bellatro.db", clazz, null,
				"myUid = ? AND productId = ?",
				new String[] { String.valueOf(myUid),
						String.valueOf(productId) }, null, null, null);

		return (r != null);
	}

	/**
	 * 添加产品收藏
	 * 
	 * @param myUid
	 * @param productIds
	 */
	public static final void addFavorites(long myUid, int... productIds) {
		// A uid below 1, or a null or empty product list, returns early and leaves the flag
		// unchanged.
		if (myUid < 1 || productIds == null || productIds.length < 1)
			return;
		
		boolean isInsert = false;

		Class<ProductFavoriteLocaleTempStore> clazz = ProductFavoriteLocaleTempStore.class;
		ProductFavoriteLocaleTempStore r;
		for (int productId : productIds) {
			r = DatabaseHelper.queryObject("bellatro.db",
					clazz, null, "myUid = ? AND productId = ?",
					new String[] { String.valueOf(myUid),
							String.valueOf(productId) }, null, null, null);
			// Stored favorites are skipped, so adding 3 and 7 when 3 is already stored inserts
			// only 7 and still sets the flag.
			if (r == null) {

				long rowId = DatabaseHelper
						.insertByClass(
								"bellatro.db",
								ProductFavoriteLocaleTempStore.class,
								new ProductFavoriteLocaleTempStore(myUid,
										productId).toContentValues());
				if (rowId > 0) {
					isInsert = true;
				}
			}

		}// end for (int productId : productIds) {

		if (isInsert) {
			m_temp_local_product_favorite_db_is_updated = true;
		}
	}

	/**
	 * 删除产品收藏
	 * 
	 * @param myUid
	 * @param productIds
	 */
	public static final void removeFavorites(long myUid, int... productIds) {
		if (myUid < 1 || productIds == null || productIds.length < 1)
			return;
		boolean isUpdated = false;

		Class<ProductFavoriteLocaleTempStore> clazz = ProductFavoriteLocaleTempStore.class;
		for (int productId : productIds) {
			int rowId = DatabaseHelper.deleteByClass(
					"bellatro.db", clazz,
					"myUid = ? AND productId = ?",
					new String[] { String.valueOf(myUid),
							String.valueOf(productId) });

			// The delete count is held in rowId; any count above zero marks the table as changed.
			if (rowId > 0) {
				isUpdated = true;
			}

		}// end for (int productId : productIds)

		if (isUpdated) {
			m_temp_local_product_favorite_db_is_updated = true;
		}
	}

	/**
	 * 本地数据库是否已经发生修改，并消耗这个标记
	 */
	public static final boolean consumeUpdatedFlag() {
		boolean flag = m_temp_local_product_favorite_db_is_updated;
		m_temp_local_product_favorite_db_is_updated = false;
		return flag;
	}
}

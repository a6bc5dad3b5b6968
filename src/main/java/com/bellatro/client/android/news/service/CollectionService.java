/*
 * Keeps the user's favourite articles in the CollectionBean table of the sqt_db database, matched
 * by mContentId. The constructor creates the table, and getServiceInstance hands out one shared
 * instance, building it on the first call. addFav looks a row up before inserting, so through this
 * class each content id is stored at most once. delFav and queryOne match on that same column.
 */
package com.bellatro.client.android.news.service;

import android.content.Context;

import com.quadavik.db.DatabaseHelper;

import java.util.List;

/**
 * 新闻收藏相关
 */
public class CollectionService {


	private static CollectionService instance;
	
	public CollectionService(Context context) {
		DatabaseHelper.createTable("sqt_db", CollectionBean.class);	
	}
	
	public static final CollectionService getServiceInstance(Context context){
		if (instance == null) {
			instance = new CollectionService(context);
		}
		return instance;
	}
	
	/**
	 * A bean whose mContentId is already stored is dropped, even if its other fields differ; the
	 * stored row is left unchanged.
	 */
	public void addFav(CollectionBean bean) {
		CollectionBean exist_bean = DatabaseHelper.queryObjectWithTable("sqt_db", "CollectionBean",
                CollectionBean.class, null, 
                "mContentId=?",
                new String[] { String.valueOf(bean.mContentId)}, // where args
                null, // columns to group by
                null, // having
                null);// order by
		if (exist_bean == null) {
			DatabaseHelper.insertByClass("sqt_db", CollectionBean.class, bean.toContentValues());
		}
	}
	
	/**
	 * Removes all rows whose mContentId equals the given id.
	 */
	public void delFav(int content_id) {
		DatabaseHelper.deleteByClass("sqt_db", CollectionBean.class, "mContentId=?", new String[]{String.valueOf(content_id)});
	}
	
	public List<CollectionBean> queryAll() {
		return DatabaseHelper.queryListWithTable("sqt_db", "CollectionBean", CollectionBean.class, null, null, null, null, null, null);
	}
	
	/**
	 * Counts every row in the table; no where clause is applied.
	 */
	public int queryNumber() {
		return DatabaseHelper.count("sqt_db", "CollectionBean", null, null);
	}
	
	public CollectionBean queryOne(int contentId) {
		return DatabaseHelper.queryObjectWithTable("sqt_db", "CollectionBean",
				CollectionBean.class, null, 
				"mContentId=?", 
				new String[] { new StringBuilder().append(contentId).toString() }, 
				null, // columns to group by
                null, // having
                null);// order by
	}
}

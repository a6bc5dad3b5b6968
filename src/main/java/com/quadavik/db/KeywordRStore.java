/*
 * Keeps search keywords per user and per type in one shared table. saveIfAbsent checks for an
 * identical user, type and keyword row before inserting, so each keyword is stored once per user
 * and type, and listKeywords returns them newest first.
 */
package com.quadavik.db;

import java.util.ArrayList;
import java.util.List;

public class KeywordRStore extends ModelBase {

	public long myUid;
	public int type;
	public String searchKeyword;
	
	public KeywordRStore(){
		
	}

	public KeywordRStore(long myUid, int type, String searchKeyword) {
		super();
		this.myUid = myUid;
		this.type = type;
		this.searchKeyword = searchKeyword;
	}
	
	public static List<String> listKeywords(long myUid,int type){
		List<String> keywordList = new ArrayList<String>();
		
		// Sorting by _id DESC puts the latest insert first, so saving a and then b lists as b, a.
		List<KeywordRStore> objectList = DatabaseHelper.queryList("bellatro.db", 
				KeywordRStore.class, 
				null, 
				"myUid = ? AND type = ?", 
				new String[]{String.valueOf(myUid),String.valueOf(type)}, 
				null, null, "_id DESC");
		
		for(KeywordRStore model : objectList){
			keywordList.add(model.searchKeyword);
		}
		
		return keywordList;
	}
	
	/**
	 * Takes no uid or type, so it covers the table for all users, unlike deleteByUserAndType.
	 */
	public static void deleteAll(){
	    DatabaseHelper.createTable("bellatro.db", KeywordRStore.class);
	}
	
	public static void saveIfAbsent(long myUid, int type, String searchKeyword){
		Class<KeywordRStore> clazz = KeywordRStore.class;
		KeywordRStore r = DatabaseHelper.queryObject(
				"bellatro.db", clazz, 
				null, 
				"myUid = ? AND type = ? AND searchKeyword = ?", 
				new String[]{String.valueOf(myUid),String.valueOf(type),searchKeyword}, 
				null, null, null);
		
		if(r == null){
			DatabaseHelper.insertByClass(
					"bellatro.db", 
					clazz, 
					new KeywordRStore(myUid, type, searchKeyword).toContentValues());
		}
	}
	
	public static void deleteByUserAndType(long myUid,int type){
		DatabaseHelper.deleteByClass("bellatro.db", 
				KeywordRStore.class, 
				"myUid = ? AND type = ? ", 
				new String[]{String.valueOf(myUid),String.valueOf(type)});
	}
}

/*
 * Remembers, per user, whether a timeline post or group topic was praised or spread, keyed by uid,
 * dynamicId and one of the three TYPE_ constants. savePraiseOrSpread upserts the flag by querying
 * that key and then inserting or updating, and isPraisedOrSpread reads it back.
 */
package com.quadavik.db;

import android.content.ContentValues;

public class PraiseOrSpreadStore extends ModelBase {

	/**
	 * 赞动态的类型
	 */
	public static final int TYPE_TIMELINE_PRAISE = 0;
	
	/**
	 * 赞扩散而转发动态的类型
	 */
	public static final int TYPE_TIMELINE_SPREAD = 1;
	
	/**
	 * 赞群动态的Type
	 */
	public static final int TYPE_GROUP_TOPIC_PRAISE = 2;
	
	public long myUid;
	public int dynamicId;
	public int type;
	/**
	 * Saving false keeps the row and overwrites this flag; nothing here deletes the row.
	 */
	public boolean isPraiseOrSpread;
	
	public PraiseOrSpreadStore(){
		
	}
	
	public PraiseOrSpreadStore(long myUid, int dynamicId, int type,
			boolean isPraiseOrSpread) {
		super();
		this.myUid = myUid;
		this.dynamicId = dynamicId;
		this.type = type;
		this.isPraiseOrSpread = isPraiseOrSpread;
	}

	public static void deleteAll(){
	    DatabaseHelper.createTable("bellatro.db", PraiseOrSpreadStore.class);
	}

	public static void savePraiseOrSpread(long myUid, int dynamicId, int type, boolean isPraiseOrSpread){
		// The same three arguments serve both the lookup and the WHERE clause of the update, so
		// the row updated is the one that was found.
		String[] selectionArgs = new String[]{String.valueOf(myUid),String.valueOf(dynamicId),String.valueOf(type)};
		
		ContentValues contentValues = new PraiseOrSpreadStore(myUid, dynamicId, type, isPraiseOrSpread).toContentValues();
		
		PraiseOrSpreadStore r = DatabaseHelper.queryObject(
				"bellatro.db",PraiseOrSpreadStore.class, 
				null, "myUid = ? AND dynamicId = ? AND type = ?",
				selectionArgs, null, null, null);
		
		if(r == null){
			DatabaseHelper.insertByClass("bellatro.db", PraiseOrSpreadStore.class, contentValues);
		}else{
			DatabaseHelper.updateByClass("bellatro.db", PraiseOrSpreadStore.class, contentValues, "myUid = ? AND dynamicId = ? AND type = ?", selectionArgs);
		}
	}
	
	public static boolean isPraisedOrSpread(long myUid, int dynamicId, int type){
		PraiseOrSpreadStore r = DatabaseHelper.queryObject(
				"bellatro.db",PraiseOrSpreadStore.class, 
				null, "myUid = ? AND dynamicId = ? AND type = ?",
				new String[]{String.valueOf(myUid),String.valueOf(dynamicId),String.valueOf(type)}, 
				null, null, null);
		
		// A missing row counts as false, so an item never saved reads the same as one saved with
		// false.
		if(r != null) return r.isPraiseOrSpread;
		
		return false;
	}
	
}

/*
 * Stores a card exchange request in a per-user table, with its id and request time as columns and
 * the whole request kept as JSON text. Every lookup and write gets its table name from the uid
 * through getTableName, so each user's rows stay apart. updateTypeOf rewrites the JSON, then
 * saveOrUpdate looks the row up by mId to choose between update and insert.
 */
package com.quadavik.db;

import com.bellatro.client.android.adapterbean.CardExchangeRequestMessageAdapterBean;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CardExchangeRequestMessageAdapterBeanFixDBObject extends ModelBase{

	public int mId;
	public long mRequestTime;
	
	/**
	 * Full JSON of the request; updateTypeOf parses it, so it must hold a valid JSON object before
	 * that call or a JSONException is thrown.
	 */
	public String mJsonText;
	
	public CardExchangeRequestMessageAdapterBeanFixDBObject(){
		
	}
	
	public CardExchangeRequestMessageAdapterBeanFixDBObject(CardExchangeRequestMessageAdapterBean bean,JSONObject json){
		mId = bean.mId;
		mRequestTime = bean.mRequestTime;
		mJsonText = json.toString();
	}
	
	public static CardExchangeRequestMessageAdapterBeanFixDBObject findById(long myUid,long id){
		return DatabaseHelper.queryObjectWithTable("bellatro.db",
				getTableName(myUid), CardExchangeRequestMessageAdapterBeanFixDBObject.class, 
				null, "mId = ?",new String[]{String.valueOf(id)}, null, null, null);
	}
	
	/**
	 * Both bounds are inclusive and rows come newest first, so start 100 and end 200 return times
	 * 200, 150, 100 in that order.
	 */
	public static ArrayList<CardExchangeRequestMessageAdapterBeanFixDBObject> listByRequestTimeRange(long myUid,long startTime,long endTime){
		return DatabaseHelper.queryListWithTable("bellatro.db",
				getTableName(myUid), CardExchangeRequestMessageAdapterBeanFixDBObject.class, 
				null, "mRequestTime >= ? AND mRequestTime <= ?",
				new String[]{String.valueOf(startTime),String.valueOf(endTime)}, null, null, "mRequestTime DESC");
	}
	
	public static void deleteByUid(long myUid) {
		DatabaseHelper.createTableWithId("bellatro.db",
				CardExchangeRequestMessageAdapterBeanFixDBObject.class,
				myUid);
	}
	
	private static String getTableName(long myUid){
		return DatabaseHelper.getTableNameWithId(CardExchangeRequestMessageAdapterBeanFixDBObject.class, myUid);
	}
	
	private void saveOrUpdate(long myUid){
		CardExchangeRequestMessageAdapterBeanFixDBObject object = findById(myUid, mId);
		
		String tableName = getTableName(myUid);
		if(object != null){
			
			DatabaseHelper.updateByTable("bellatro.db", 
					tableName, 
					toContentValues(), 
					"mId = ?", 
					new String[]{String.valueOf(mId)});
			
		}else{
			DatabaseHelper.insertByTable("bellatro.db", tableName, toContentValues());
		}
	}
	
	/**
	 * 修改typeOf标记
	 * @throws JSONException 
	 */
	public void updateTypeOf(long myUid,int typeOf) throws JSONException{
		JSONObject jsonObject = new JSONObject(mJsonText);
		jsonObject.put("typeOf", typeOf);
		
		mJsonText = jsonObject.toString();
		
		saveOrUpdate(myUid);
	}
}

/*
 * Stores the user's phone contacts, one row per clientId and owner uid, each with an optional
 * server id. saveIfAbsent inserts only when findByClientId finds no row with the same clientId and
 * uid, so repeated saves keep the first copy. The list methods filter by owner and by server id.
 */
package com.quadavik.db;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地通讯录
 */
public class LocalContact2 extends ModelBase {

	/**
	 * 本地记录中的ID，用来唯一标识一个联系人
	 */
	public String clientId;

	/**
	 * 联系人服务端Id
	 */
	public long serverId;

	/**
	 * 所属用户
	 */
	public long uid;
	
	/**
	 * 联系人姓名
	 */
	public String chineseName;

	/**
	 * 手机号
	 */
	public String mobilePhone;
	
	/** 是否存在于通迅录中
	 */
	public int isContacts;

	public LocalContact2() {
		super();
	}

	public static LocalContact2 findByClientId(String clientId, long uid) {
		LocalContact2 model = DatabaseHelper.queryObject("bellatro.db",
				LocalContact2.class, null,
				"clientId = ? and uid = ?",
				new String[] { clientId, String.valueOf(uid) }, null,
				null, null);
		
		return model;
	}

	public static List<LocalContact2> listByUid(long uid) {
		// Rows with serverId -1 are left out, so only contacts that have a server id are listed.
		return DatabaseHelper.queryList("bellatro.db", LocalContact2.class,
				null, "uid = ? and serverId != -1", 
				new String[]{String.valueOf(uid)}, null, null, null);
	}
	
	/**
	 * Returns null, not an empty list, for a null or empty id list.
	 */
	public static List<LocalContact2> listByServerIds(ArrayList<Long> ids, long uid){
		 if (ids == null || ids.isEmpty()){
             return null;
         }
		 
		 // Builds the IN list inline from the Long values, so ids 5, 8, 13 give (5,8,13); only uid
		 // is bound as a parameter.
		 StringBuilder sbInClause = new StringBuilder("(")
		 .append(ids.get(0));
		 
         for (int i = 1; i < ids.size(); i++){
             sbInClause.append(",").append(ids.get(i));
         }
        
         sbInClause.append(")");
         
         return DatabaseHelper.queryList("bellatro.db",
        		 LocalContact2.class, 
        		 null,
        		 "serverId in " + sbInClause.toString() + " and uid = ?", 
        		 new String[]{String.valueOf(uid)}, null, null, null);
	}
	
	public static final void deleteAll() {
	    DatabaseHelper.createTable("bellatro.db",LocalContact2.class);
	}

	public void saveIfAbsent() {
		LocalContact2 persist = findByClientId(this.clientId, this.uid);

		if (persist == null) {
			DatabaseHelper.insertByClass("bellatro.db", LocalContact2.class, this.toContentValues());
		}
	}
}

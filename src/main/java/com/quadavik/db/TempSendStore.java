/*
 * Records, per user, which uids a send went to, one row per myUid and invitedUid pair. saveSend
 * inserts only when that pair is missing, so repeated sends to the same uid keep a single row, and
 * listInvitedUids returns all of them for a user.
 */
package com.quadavik.db;

import java.util.ArrayList;

public class TempSendStore extends ModelBase {
	
	public long myUid;
	public long invitedUid;
	
	public TempSendStore(){
		
	}

	public TempSendStore(long myUid, long invitedUid) {
		super();
		this.myUid = myUid;
		this.invitedUid = invitedUid;
	}
	
	public static ArrayList<Long> listInvitedUids(long myUid){
		ArrayList<Long> uids = new ArrayList<Long>();
		// No order is given, so callers should not rely on the order of the list.
		for(TempSendStore model : DatabaseHelper.queryList("bellatro.db", 
				TempSendStore.class, 
				null, 
				"myUid = ?", 
				new String[]{String.valueOf(myUid)}, 
				null, null, null)){
			uids.add(model.invitedUid);
		}
		
		return uids;
	}
	
	public static void deleteAll(){
	    DatabaseHelper.createTable("bellatro.db",TempSendStore.class);
	}
	
	public static void saveSend(long myUid,long invitedUid){
		Class<TempSendStore> clazz = TempSendStore.class;
		TempSendStore r = DatabaseHelper.queryObject(
				"bellatro.db", clazz, 
				null, 
				"myUid = ? and invitedUid = ?", 
				new String[]{String.valueOf(myUid),String.valueOf(invitedUid)}, 
				null, null, null);
		
		if(r == null){
			DatabaseHelper.insertByClass(
					"bellatro.db", 
					clazz, 
					new TempSendStore(myUid, invitedUid).toContentValues());
		}
	}

}

/*
 * Tracks which local contacts a user has invited to a given group, one row per uid, groupId and
 * invitedId. saveInvite inserts only when that triple is absent, and listInvitedIds reads the ids
 * back for one user and group.
 */
package com.quadavik.db;

import java.util.ArrayList;

public class TempInviteMyLocalContactsToMyGroupStore extends ModelBase {
	
	public long myUid;
	public int groupId;
	public long invitedId;
	
	public TempInviteMyLocalContactsToMyGroupStore(){
		
	}
	
	
	
	public TempInviteMyLocalContactsToMyGroupStore(long myUid, int groupId,
			long invitedId) {
		super();
		this.myUid = myUid;
		this.groupId = groupId;
		this.invitedId = invitedId;
	}



	public static ArrayList<Long> listInvitedIds(long myUid,int groupId){
		ArrayList<Long> ids = new ArrayList<Long>();
		// Only the invitedId column is requested, which is the one field this loop reads.
		for(TempInviteMyLocalContactsToMyGroupStore store : DatabaseHelper.queryList("bellatro.db", 
				TempInviteMyLocalContactsToMyGroupStore.class, new String[]{"invitedId"}, 
				"myUid = ? and groupId = ?", new String[]{String.valueOf(myUid),String.valueOf(groupId)}
				, null, null, null)){
			ids.add(store.invitedId);
		}
		return ids;
	}
	
	/**
	 * Passes no uid or group, so it covers the invites of every user in this table.
	 */
	public static void deleteAll(){
		DatabaseHelper.createTable("bellatro.db", TempInviteMyLocalContactsToMyGroupStore.class);
	}
	
	public static void saveInvite(long myUid,int groupId,long invitedId){
		Class<TempInviteMyLocalContactsToMyGroupStore> clazz = TempInviteMyLocalContactsToMyGroupStore.class;
		TempInviteMyLocalContactsToMyGroupStore r = DatabaseHelper.queryObject("bellatro.db", 
				clazz, null, 
				"myUid = ? and groupId = ? and invitedId = ?",
				new String[]{String.valueOf(myUid),String.valueOf(groupId),String.valueOf(invitedId)}, 
						null, null, null);
		
		if(r == null){
			DatabaseHelper.insertByClass("bellatro.db", 
					clazz, 
					new TempInviteMyLocalContactsToMyGroupStore(myUid, groupId, invitedId).toContentValues());
		}
		
	}

}

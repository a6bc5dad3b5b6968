/*
 * Tracks which friends a user has invited to a given group, one row per uid, groupId and
 * invitedUid. saveInvite inserts only when that triple is not yet stored, saveInvites repeats it
 * for a list, and listInvitedUids reads the invited uids back for one user and group.
 */
package com.quadavik.db;

import java.util.ArrayList;
import java.util.List;

public class TempInviteMyFriendsToMyGroupStore extends ModelBase {

	public long myUid;
	public int groupId;
	public long invitedUid;
	
	public TempInviteMyFriendsToMyGroupStore(){
		
	}

	public TempInviteMyFriendsToMyGroupStore(long myUid, int groupId,
			long invitedUid) {
		super();
		this.myUid = myUid;
		this.groupId = groupId;
		this.invitedUid = invitedUid;
	}

	public static ArrayList<Long> listInvitedUids(long myUid,int groupId){
		ArrayList<Long> uids = new ArrayList<Long>();
		// No sort order is passed, so the order of the returned ids is whatever the query yields.
		for(TempInviteMyFriendsToMyGroupStore model : DatabaseHelper.queryList("bellatro.db", 
				TempInviteMyFriendsToMyGroupStore.class, 
				null, 
				"myUid = ? and groupId = ?", 
				new String[]{String.valueOf(myUid),String.valueOf(groupId)}, 
				null, null, null)){
			uids.add(model.invitedUid);
		}
		
		return uids;
	}
	
	public static void deleteAll(){
	    DatabaseHelper.createTable("bellatro.db",TempInviteMyFriendsToMyGroupStore.class);
	}
	
	public static void saveInvite(long myUid,int groupId,long invitedUid){
		Class<TempInviteMyFriendsToMyGroupStore> clazz = TempInviteMyFriendsToMyGroupStore.class;
		TempInviteMyFriendsToMyGroupStore r = DatabaseHelper.queryObject(
				"bellatro.db", clazz, 
				null, 
				"myUid = ? and groupId = ? and invitedUid = ?", 
				new String[]{String.valueOf(myUid),String.valueOf(groupId),String.valueOf(invitedUid)}, 
				null, null, null);
		
		if(r == null){
			DatabaseHelper.insertByClass(
					"bellatro.db", 
					clazz, 
					new TempInviteMyFriendsToMyGroupStore(myUid, groupId, invitedUid).toContentValues());
		}
	}
	
	public static void saveInvites(long myUid,int groupId,List<Long> invitedUids){
		// Each id goes through saveInvite, so duplicates in the list and ids already stored add no
		// second row; a null list or a null element throws.
		for(Long uid : invitedUids){
			saveInvite(myUid, groupId, uid.longValue());
		}
	}
	
	
}

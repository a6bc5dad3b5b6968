/*
 * Records which events a user has joined, one row per uid and eventId; insertJoinedEvent adds a
 * row and findJoinedEvent looks one up by both keys.
 */
package com.quadavik.db;

public class MyJoinedEvents extends ModelBase{

	public long uid;
	public int eventId;
	
	public MyJoinedEvents() {
	}
	
	public MyJoinedEvents(long uid,int eventId){
		this.uid = uid;
		this.eventId = eventId;
	}
	
	public static long insertJoinedEvent(long uid, int eventId) {
		MyJoinedEvents events = new MyJoinedEvents(uid, eventId);
	    // No lookup is made first, so duplicate uid and eventId pairs are not filtered out here.
	    return DatabaseHelper.insertByClass("bellatro.db", MyJoinedEvents.class,events.toContentValues());
	}
	
	public static void deleteAll(){
	    DatabaseHelper.createTable("bellatro.db",MyJoinedEvents.class);
	}
	
	public static MyJoinedEvents findJoinedEvent(long uid, int eventId) {
	    return DatabaseHelper.queryObject("bellatro.db",
	            MyJoinedEvents.class, null,
	            "uid = ? and eventId = ?",
	            new String[] { String.valueOf(uid), String.valueOf(eventId) }, null,
	            null, null);
	}
}

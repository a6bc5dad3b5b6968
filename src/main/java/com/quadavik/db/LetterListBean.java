package com.quadavik.db;

/**
 * Data holder without query helpers; each field is one stored value.
 */
public class LetterListBean extends ModelBase{
	// id, sendTime,sendUid, myUid, json, typeOf,count
	public int id;
	public long sendTime;
	public long sendUid;
	public long myUid;
	public String json;
	public int typeOf;
	public int count;
}

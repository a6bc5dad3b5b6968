/*
 * Remembers which content a user shared to which group, matching on uid, the exact content text
 * and group id. findShared looks a share up, while save inserts this object with no lookup,
 * leaving duplicate checks to the caller.
 */
package com.quadavik.db;

public class TempSqtNewsContentSharedStore extends ModelBase {

	/**
	 * 我的UID
	 */
	public long mMyUid;
	
	public String mContent;
	
	public int mGroupId;
	
	public TempSqtNewsContentSharedStore(){
		
	}

	public TempSqtNewsContentSharedStore(long myUid, String content,
			int groupId) {
		super();
		this.mMyUid = myUid;
		this.mContent = content;
		this.mGroupId = groupId;
	}

	/**
	 * 根据myUid、content和groupId查询是否分享过
	 * 
	 * @param myUid
	 * @param content
	 * @param groupId
	 */
	public synchronized static final TempSqtNewsContentSharedStore findShared(long myUid,
			String content, int groupId) {

		Class<TempSqtNewsContentSharedStore> clazz = TempSqtNewsContentSharedStore.class;
		return DatabaseHelper.queryObject("bellatro.db", clazz,
				null, "mMyUid=? AND mContent=? AND mGroupId=?",
				new String[] { String.valueOf(myUid), content, String.valueOf(groupId) }, null, null, null);
	}

	public static final void deleteAll() {
	    DatabaseHelper.createTable("bellatro.db",TempSqtNewsContentSharedStore.class);
	}

	public void save() {
		// getClass() gives the runtime class, which is this class unless a subclass calls save.
		DatabaseHelper.insertByClass("bellatro.db", getClass(), toContentValues());
	}
}

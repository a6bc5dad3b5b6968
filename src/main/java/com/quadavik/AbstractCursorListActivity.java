/*
 * List screen base that opens a SQLite database in onCreate, using the name the subclass returns,
 * and keeps a cursor field for subclasses to fill. onDestroy releases a CursorBaseAdapter if one
 * is installed, then closes the cursor and the database and clears both fields.
 */
package com.quadavik;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.bellatro.client.android.adapter.CursorBaseAdapter;

public abstract class AbstractCursorListActivity extends AbstractListActivity {

	/** 数据库句柄 */
	protected SQLiteDatabase database;
	/** 缓存数据游标 */
	protected Cursor cursor;
	
	/** 返回要打开的数据库名称 */
	public abstract String getDatabaseName();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		database = openOrCreateDatabase(getDatabaseName(),  Context.MODE_APPEND, null);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if(getListAdapter() != null && getListAdapter() instanceof CursorBaseAdapter) {
			((CursorBaseAdapter) getListAdapter()).release();
		}
		
		if(cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		cursor = null;
		
		if(database != null && database.isOpen()) {
			database.close();
		}
		database = null;
	}
}

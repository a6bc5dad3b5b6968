/*
 * Maps plain classes onto SQLite tables by reflection. A table is named after the class's simple
 * name, with an optional user-id suffix, and each public, non-static, non-final field becomes a
 * TEXT column. The static methods all go through one shared instance created by init. Each call
 * first points useDatabase at a file under the app's database directory, then runs a single
 * operation. Every operation opens the file lazily through getDatabase and closes both the last
 * cursor and the database in a finally block. Nothing stays open between calls, so cursor rows
 * must be read before the operation returns.
 */
package com.quadavik.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import com.bellatro.android.util.LogUtils;
import com.bellatro.android.util.StringUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * SQLiteDatabase操作帮助类
 */
public class DatabaseHelper {
	/**
	 * Shared helper that every static method calls into; it is null until init runs, so init must
	 * come before any static operation.
	 */
	private static DatabaseHelper instance;
	
	/**
	 * Set by init to the directory holding the app's database files; getDatabasePath puts it in
	 * front of every database name.
	 */
	private static String dbDirectory;  // db所在目录
	
	// This object is locked to coordinate the creation, querying, and closing of the cursor object.
	private Object lock = new Object();

	/**
	 * Last cursor handed out by rawQuery, kept so closeDatabase can close it together with the
	 * database.
	 */
	private Cursor cursor;

	/**
	 * Opened lazily by getDatabase and reset to null by closeDatabase, so each operation reopens
	 * the file at whatever dbPath holds at that moment.
	 */
	private SQLiteDatabase database;

	/**
	 * Absolute path of the file getDatabase opens; useDatabase rewrites it on the shared instance
	 * before each static call.
	 */
	private String dbPath;
	
	
	public DatabaseHelper(String path) {
		this.dbPath = getDatabasePath(path);
	}
	
	public DatabaseHelper() {
	}
	
	/**
	 * Targets the table named after the class's simple name; like the other static writes, it
	 * returns -1 when the underlying update throws.
	 */
	public static final synchronized int updateByClass(String dbName,Class<?> clazz,ContentValues contentValues,String whereClause, String[] whereArgs) {
		String tableName = getTableName(clazz);
		return instance.useDatabase(dbName).update(tableName, contentValues, whereClause, whereArgs);
	}
	
	public static final synchronized int deleteByClass(String dbName,Class<?> clazz,String whereClause, String[] whereArgs) {
		String tableName = getTableName(clazz);
		return instance.useDatabase(dbName).delete(tableName, whereClause, whereArgs);
	}
	
	public static final synchronized int updateByTable(String dbName,String tableName,ContentValues contentValues,String whereClause, String[] whereArgs) {
		return instance.useDatabase(dbName).update(tableName, contentValues, whereClause, whereArgs);
	}
	
	public static final synchronized int deleteByTable(String dbName,String tableName,String whereClause, String[] whereArgs) {
		return instance.useDatabase(dbName).delete(tableName, whereClause, whereArgs);
	}
	
	public static final synchronized long insertByClass(String dbName,Class<?> clazz,ContentValues contentValues) {
		String tableName = getTableName(clazz);
		return instance.useDatabase(dbName).insert(tableName, contentValues);
	}
	
	public static final synchronized long insertByTable(String dbName,String tableName,ContentValues contentValues) {
		return instance.useDatabase(dbName).insert(tableName, contentValues);
	}
	
	/**
	 * Builds the object with its no-argument constructor and fills it from the cursor's current
	 * row; the cast is unchecked because fillFromCursor returns Object.
	 */
	@SuppressWarnings("unchecked")
	public static final <T> T newInstanceFromCursor(Class<T> clazz ,Cursor cursor) throws InstantiationException, IllegalAccessException
	{
		return (T) fillFromCursor(clazz.newInstance(),cursor);
	}
	
	public static final Object fillFromCursor(Object object ,Cursor cursor)throws InstantiationException, IllegalAccessException
	{
		// Only fields declared by the object's own class are seen, not inherited ones; a field is
		// set only if it is public, non-static, non-final and the cursor has a column with exactly
		// its name.
		for (Field field : object.getClass().getDeclaredFields()) {
			try {
				int modifier = field.getModifiers();
				if(Modifier.isFinal(modifier) || Modifier.isStatic(modifier)){
					continue;
				}
				
				if(!Modifier.isPublic(modifier)){
					continue;
				}
				
				int columnIndex = cursor.getColumnIndex(field.getName());
				if(columnIndex == -1){
					continue;
				}
				

				Class<?> fieldClass = field.getType();
				if(fieldClass == String.class){
					field.set(object, cursor.getString(columnIndex));
				}else if(fieldClass == Integer.TYPE || fieldClass == Integer.class){
					field.set(object, cursor.getInt(columnIndex));
				}else if(fieldClass == Float.TYPE || fieldClass == Float.class){
					field.set(object, cursor.getFloat(columnIndex));
				}else if(fieldClass == Long.TYPE || fieldClass == Long.class){
					field.set(object, cursor.getLong(columnIndex));
				}else if(fieldClass == Double.TYPE || fieldClass == Double.class){
					field.set(object, cursor.getDouble(columnIndex));
				}else if(fieldClass == Short.TYPE || fieldClass == Short.class){
					field.set(object, cursor.getShort(columnIndex));
				}else if(fieldClass == new byte[0].getClass()){
					field.set(object, cursor.getBlob(columnIndex));
				}else if(fieldClass == Boolean.TYPE || fieldClass == Boolean.class){
					// Boolean.valueOf yields true only for the text "true" in any letter case, so
					// a stored "1" or a null column both give false.
					field.set(object, Boolean.valueOf(cursor.getString(columnIndex)));
				}
				
			} catch (Exception e) {
			}
		}
		// A field whose type matches no branch, or whose set call throws, keeps its previous
		// value; the exception is swallowed and the loop goes on to the next field.
		return object;
	}
	
	
	public static final synchronized <T> T queryObject(String dbName,Class<T> clazz , String[] columns, String selection,
			String[] selectionArgs, String groupBy, String having,
			String orderBy) {
		String tableName = getTableName(clazz);
		return queryObjectWithTable(dbName,tableName,clazz,columns,selection, selectionArgs, groupBy, having,orderBy);
	}
	
	public static final synchronized <T> T queryObjectWithTable(String dbName,String tableName,Class<T> clazz , String[] columns, String selection,
			String[] selectionArgs, String groupBy, String having,
			String orderBy) {
		// The limit "1" makes SQLite return at most one row, which queryFirst turns into an
		// object, or null when nothing matches.
		String query = SQLiteQueryBuilder.buildQueryString(false, tableName, columns, selection, groupBy, having, orderBy, "1");
		return queryFirst(dbName, clazz,query, selectionArgs);
	}
	
	/**
	 * 获取表名称
	 * @param clazz
	 * @return
	 */
	public static final String getTableName(Class<?> clazz){
		return clazz.getSimpleName();
	}
	
	public static final String getTableNameWithId(Class<?> clazz,long id){
		// Example: a class named Note with id 42 gives "Note_42"; an id of 0 or below, such as the
		// -1 that createTable passes, gives just "Note".
		return getTableName(clazz) + (id > 0 ? ("_" + id) : "");
	}
	
	/**
	 * 构建建表的sql语句 <br/>
	 * 表结构：字段 + _id（自增长）
	 * @param clazz
	 * @return
	 */
	public static final String buildCreateTableSql(Class<?> clazz,long userId,String tableName){
		StringBuffer sb = new StringBuffer();
		sb.append("CREATE TABLE IF NOT EXISTS ");
		// An explicit table name takes precedence; otherwise the name is derived from the class
		// and user id.
		if(StringUtils.isNotEmpty(tableName)){
			sb.append(tableName);
		}else{
			sb.append(getTableNameWithId(clazz,userId));
		}

		sb.append("(");
		Field[] fields = clazz.getDeclaredFields();
		// Example: public String title and public int size give "CREATE TABLE IF NOT EXISTS
		// Note(title TEXT default '', size TEXT default '', _id INTEGER PRIMARY KEY autoincrement
		// )". Every column is TEXT whatever the Java type, and the ", " after each field is always
		// followed by the _id column.
		for(Field field : fields){
			int modifier = field.getModifiers();
			
			if(Modifier.isFinal(modifier)){
				continue;
			}
			
			if(Modifier.isStatic(modifier)){
				continue;
			}
			
			if(!Modifier.isPublic(modifier)){
				continue;
			}
			sb.append(field.getName());
			sb.append(" TEXT default '', ");
		}
		sb.append("_id INTEGER PRIMARY KEY autoincrement )");
		return sb.toString();
	}

	/**
	 * 给定一个DB名称，获取其文件绝对路径
	 * @param dbName
	 * @return
	 */
	public static final String getDatabasePath(String dbName){
		// String.valueOf turns a null directory into the text "null", so the path only points into
		// the app's database directory after init has run.
		StringBuilder dbPath = new StringBuilder(String.valueOf(dbDirectory));
    	dbPath.append("/").append(dbName);
    	return dbPath.toString();
	}
	
	/**
	 * 构建对数据库表增加字段ALTER的sql语句 <br/>
	 * 根据当前Class结构对数据库表增加缺少的字段
	 * @param dbName 数据库名
	 * @param clazz 映射类型
	 * @param tableName 表名称
	 * @return
	 */
	public static final synchronized String buildAddColumnsSql(String dbName,Class<?> clazz,long userId,String tableName){
		StringBuffer sb = new StringBuffer();
		
		if(StringUtils.isEmpty(tableName)){
			tableName = getTableNameWithId(clazz, userId);
		}
		
		//构建已经存在的表字段Set
		HashSet<String> fieldsSet = new HashSet<String>();
		// If the table does not exist the query throws, the set stays empty, and an ALTER
		// statement is built for every mapped field.
		try {
			// WHERE 1=0 returns no rows but still gives the cursor the table's full column list.
			String selectSql = "SELECT * FROM " + tableName +" WHERE 1=0";
			// rawQuery stores this cursor on the shared instance, so the closeDatabase call in
			// finally closes it along with the database.
			Cursor cursor = instance.useDatabase(dbName).rawQuery(selectSql);
			
			String[] columnNames = cursor.getColumnNames();
			for(String columnName : columnNames){
				fieldsSet.add(columnName);
			}
		} catch (Exception e) {
		}	finally{
			instance.closeDatabase();
		}
		
		// 遍历新的字段 构建Alter语句
		for(Field field : clazz.getDeclaredFields()){
			int modifier = field.getModifiers();
			if(Modifier.isFinal(modifier) || Modifier.isStatic(modifier)){
				continue;
			}
			
			if(!Modifier.isPublic(modifier)){
				continue;
			}
			
			String fieldName = field.getName();
			// Matching is an exact, case-sensitive string comparison between field name and column
			// name.
			if(fieldsSet.contains(fieldName)){
				continue;
			}
			
			sb.append("ALTER TABLE ");
			sb.append(tableName);
			sb.append(" ADD COLUMN ");
			sb.append(fieldName);
			// Each statement ends in ";" so recreateTable can split them apart, e.g. "ALTER TABLE
			// Note ADD COLUMN size TEXT default ''; \n".
			sb.append(" TEXT default ''; ");
			sb.append(" \n");
		}
		
		return sb.toString();
	}

	
	public static final void init(Context context){
		// The parent of a database path for the name "temp" is the app's database directory;
		// mkdirs makes sure it exists before any file is opened there.
		File file =context.getDatabasePath("temp").getParentFile();
		file.mkdirs();
		dbDirectory  = file.getPath();
		// The instance starts on bellatro.db, the same file useDatabase falls back to when given a
		// null name.
		instance = new DatabaseHelper("bellatro.db");
		// Creates the Variable table if missing (the sync timestamps of friends and messages live there).
		Variable.deleteAll();
		// Creates the favourite products' table if missing; the product screens read it and ApiClient writes it.
		ProductFavoriteLocaleTempStore.deleteAll();
		// Creates the chat peers' cache table (temp_user_infos) if missing; the chat sessions read and write it.
		TempUserInfoDb.clearTempUsers();
		// Creates the tables of the friends and phone contacts invited to my groups if missing.
		TempInviteMyFriendsToMyGroupStore.deleteAll();
		TempInviteMyLocalContactsToMyGroupStore.deleteAll();
	}
	
	/**
	 * 通用创建表
	 * @param clazz  表类型
	 */
	public static final synchronized void createTable(String dbName,Class<?> clazz){
		// An id of -1 means the table name gets no id suffix.
		createTableWithId(dbName,clazz, -1L);
	}
	
	/**
	 * 通用创建表
	 * 
	 * @param clazz
	 *            表类型
	 */
	public static final synchronized void createTableWithId(String dbName,Class<?> clazz,long userId) {
		// A null table name makes recreateTable derive the name from the class and user id.
		recreateTable(dbName,clazz,userId,null);
	}
	
	/**
	 * 删除表
	 * @param tableName
	 */
	public static final synchronized void dropTable(String dbName,String tableName) {
		// The table name is concatenated into the SQL, not bound as an argument.
		String sql = "DROP TABLE IF EXISTS "+ tableName;
		instance.useDatabase(dbName).execSql(sql);
	}
	
	/**
	 * 获取表记录数目
	 * @param tableName 表名称
	 * @param whereClause where语句 ，可为null
	 * @param whereArgs where语句参数，可为null
	 * @return 
	 */
	public static final synchronized int count(String dbName,String tableName,String whereClause,String[] whereArgs) {
		StringBuilder sql = new StringBuilder(120);
		// COUNT(_id) relies on the _id column that buildCreateTableSql adds to every table.
		sql.append("SELECT COUNT(_id) FROM ").append(tableName);
		if (StringUtils.isNotEmpty(whereClause)) {
			sql.append(" WHERE ").append(whereClause);
		}
		
		// Stays -1 when the query throws or returns no row, so a failure can be told apart from an
		// empty table's 0.
		int result = -1;
		try {
			Cursor cursor = instance.useDatabase(dbName).rawQuery(sql.toString(), whereArgs);
			if (cursor.moveToFirst()) {
				result = cursor.getInt(0);
			}
		} catch (Exception e) {
			LogUtils.printStackTrace(e);
		} finally{
			instance.closeDatabase();
		}
		return result;
	}

	/**
	 * 查询结果中的第一条记录
	 * @param clazz 记录值映射对象
	 * @param whereClause 查询sql语句
	 * @param whereArgs sql语句参数，可为null
	 * @return
	 */
	public static final synchronized <T> T queryFirst(String dbName,Class<T> clazz,String whereClause,String[] whereArgs){
		T object = null;
		try {
			// whereClause here is a complete SELECT statement, such as the one
			// queryObjectWithTable builds, not just a WHERE condition.
			Cursor cursor = instance.useDatabase(dbName).rawQuery(whereClause, whereArgs);
			if(cursor.moveToFirst()){
				object = DatabaseHelper.newInstanceFromCursor(clazz, cursor);
			}
		} catch (Exception e) {
			LogUtils.printStackTrace(e);
		}finally{
			instance.closeDatabase();
		}
		return object;
	}
	
	/**
	 * 通用SELECT 
	 * @param columns 
	 * @return
	 */
	public static final synchronized <T> ArrayList<T> queryList(String dbName,Class<T> clazz , String[] columns, String selection,
			String[] selectionArgs, String groupBy, String having,
			String orderBy){
		String tableName = getTableName(clazz);
		return queryListWithTable(dbName,tableName,clazz,columns,selection, selectionArgs, groupBy, having,orderBy);
	}
	
	public static final synchronized <T> ArrayList<T> queryListWithTable(String dbName, String tableName, Class<T> clazz , String[] columns, String selection,
			String[] selectionArgs, String groupBy, String having,
			String orderBy) {
		// A null limit returns every matching row.
		String query = SQLiteQueryBuilder.buildQueryString(false, tableName, columns, selection, groupBy, having, orderBy, null);
		return queryAll(dbName, clazz, query, selectionArgs);
	}
	
	/**
	 * 游标转List
	 * @param clazz
	 * @param cursor
	 * @return
	 * @throws InstantiationException
	 * @throws IllegalAccessException
	 */
	public static final List cursorToList(Class<?> clazz , Cursor cursor) throws InstantiationException, IllegalAccessException{
		ArrayList result = new ArrayList();
		// moveToNext starts from the cursor's current position; a fresh cursor sits before the
		// first row, so all rows are read.
		while (cursor.moveToNext()) {
			result.add(DatabaseHelper.newInstanceFromCursor(clazz, cursor));
		}
		return result;
	}
	
	/**
	 * 创建表后增字段
	 */
	public static final synchronized void recreateTable(String dbName, Class<?> clazz,long userId,String tableName) {
		String sql ;
		// The create runs first so the ALTER step has a table to inspect; for an existing table it
		// does nothing, and the next step adds columns for fields added to the class since.
		sql = buildCreateTableSql(clazz,userId,tableName);
		instance.useDatabase(dbName).execSql(sql);
		
		sql = buildAddColumnsSql(dbName, clazz, userId, tableName);
		if (StringUtils.isNotEmpty(sql)) {
			// Splitting on ";" leaves a whitespace-only piece after the last statement, which the
			// trim check skips.
			for (String statement : sql.split(";")) {
				if (statement.trim().length() > 0) {
					instance.useDatabase(dbName).execSql(statement);
				}
			}
		}
	}
	
	/**
	 * 全表查询
	 * @param clazz
	 * @param whereClause 查询sql语句
	 * @param whereArgs
	 * @return
	 */
	public static final synchronized <T> ArrayList<T> queryAll(String dbName,Class<T> clazz,String whereClause,String[] whereArgs){
		// Starts empty, so callers get an empty list rather than null when there are no rows or
		// the query fails.
		ArrayList<T> result = new ArrayList<T>();
		try {
			Cursor cursor = instance.useDatabase(dbName).rawQuery(whereClause, whereArgs);
			while (cursor.moveToNext()) {
				result.add(DatabaseHelper.newInstanceFromCursor(clazz, cursor));
			}
		} catch (Exception e) {
			LogUtils.printStackTrace(e);
		}finally{
			instance.closeDatabase();
		}
		return result;
	}
	/**
	 * 更新数据
	 *
	 * @param table 表名
	 * @param values  ContentValues对象
	 * @param whereClause where语句 ，可为null
	 * @param whereArgs where语句参数，可为null
	 * @return  影响的记录数
	 */
	public int update(String table, ContentValues values,
			String whereClause, String[] whereArgs) {
		int result = -1;
		// Each instance operation holds lock for its whole open-use-close cycle; the static
		// callers additionally hold the class monitor.
		synchronized (lock) {
			try {
				result = getDatabase().update(table, values,
						whereClause, whereArgs);
			} catch (Exception e) {
				LogUtils.printStackTrace(e);
			} finally {
				closeDatabase();
			}
		}
		return result;
	}

	/**
	 * 删除数据
	 *
	 * @param table   表名
	 * @param whereClause where语句 ，可为null
	 * @param whereArgs where语句参数，可为null
	 * @return 影响的记录数
	 */
	public int delete(String table, String whereClause, String[] whereArgs) {
		int result = -1;
		synchronized (lock) {
			try {
				result = getDatabase().delete(table, whereClause,
						whereArgs);
			} catch (Exception e) {
				LogUtils.printStackTrace(e);
			} finally {
				closeDatabase();
			}
		}
		return result;
	}

	/**
	 * 插入数据
	 *
	 * @param table 表名
	 * @param values ContentValues对象
	 * @return 返回新的行_id，插入失败返回-1
	 */
	public long insert(String table, ContentValues values) {
		long result = -1;
		synchronized (lock) {
			try {
				// The empty string is passed as the null-column hack; the new row id, or -1 on
				// failure, comes back from SQLiteDatabase.insert.
				result = getDatabase().insert(table, "", values);
			} catch (Exception e) {
				LogUtils.printStackTrace(e);
			} finally {
				closeDatabase();
			}
		}
		
		return result;
	}
	/**
	 * Queries the database.
	 *
	 * @param  sql
	 * @param selectionArgs
	 * @return The cursor for the relevant select
	 */
	public Cursor rawQuery(String sql, String[] selectionArgs) {
		// The cursor stays usable only until the next closeDatabase, which every other operation
		// here calls in its finally block.
		cursor = getDatabase().rawQuery(sql, selectionArgs);

		return cursor;
	}

	/**
	 * 获取Database
	 *
	 * @return SQLiteDatabase对象
	 */
	public final SQLiteDatabase getDatabase() {
		if (database == null) {
			// CREATE_IF_NECESSARY creates the file the first time a path is opened.
			database = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.CREATE_IF_NECESSARY);
		}
		return database;
	}

	/**
	 * 查询结果中的第一条记录
	 * @param clazz 记录值映射对象
	 * @param whereClause 查询sql语句
	 * @param whereArgs sql语句参数，可为null
	 * @return
	 */
	protected <T> T queryFirst(Class<T> clazz, String whereClause, String[] whereArgs) {
		T result = null;
		synchronized (lock) {
			try {
				Cursor cursor = rawQuery(whereClause, whereArgs);
				if (cursor.moveToFirst()) {
					result = DatabaseHelper.newInstanceFromCursor(clazz,
							cursor);
				}
			} catch (Exception e) {
				LogUtils.printStackTrace(e);
			} finally {
				closeDatabase();
			}
		}
		return result;
	}

	/**
	 * Execute SQL.
	 *
	 * @param sql
	 * @param selectionArgs
	 */
	public void execSql(String sql,Object[] selectionArgs) {
		synchronized (lock) {
			try {
				getDatabase().execSQL(sql,selectionArgs);
			} catch (Exception e) {
				LogUtils.printStackTrace(e);
			} finally {
				closeDatabase();
			}
		}
	}

	/**
	 * 切换数据库
	 * @param dbName db名字
	 * @return
	 */
	public DatabaseHelper useDatabase(String dbName) {

		// Only the path changes; it takes effect the next time getDatabase opens a database.
		this.dbPath = DatabaseHelper.getDatabasePath(dbName==null ? "bellatro.db" :dbName);

		return this;
	}

	/**
	 * 查找多条数据
	 *
	 * @param clazz  映射的class
	 * @param whereClause 查询sql语句
	 * @param whereArgs sql语句参数，可为null
	 * @return  ArrayList对象
	 */
	protected List queryList(Class<?> clazz, String whereClause, String[] whereArgs) {
		synchronized (lock) {
			try {
				Cursor cursor = rawQuery(whereClause, whereArgs);
				return DatabaseHelper.cursorToList(clazz, cursor);
			} catch (Exception e) {
				LogUtils.printStackTrace(e);
			} finally {
				closeDatabase();
			}
		}
		// Reached only after an exception, so unlike queryAll this returns null rather than an
		// empty list on failure.
		return null;
	}


	/**
	 * 关闭数据库
	 */
	public final void closeDatabase(){
		// The cursor is closed before the database that produced it.
		if (cursor!=null && !cursor.isClosed()){
			cursor.close();
		}
		cursor=null;

		if (database!=null && database.isOpen()){
			database.close();
		}
		// Clearing the field makes the next getDatabase call reopen the file at the current
		// dbPath.
		database=null;
	}

	/**
	 * Execute SQL.
	 *
	 * @param sql
	 */
	public void execSql(String sql) {
		synchronized (lock) {
			try {
				getDatabase().execSQL(sql);
			} catch (Exception e) {
				LogUtils.printStackTrace(e);
			}finally{
				closeDatabase();
			}
		}
	}

	/**
	 * Queries the database.
	 *
	 * @param sql
	 * @return The cursor for the relevant select
	 */
	public Cursor rawQuery(String sql) {
		return rawQuery(sql, null);
	}
}

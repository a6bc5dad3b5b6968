/*
 * Keeps the current user's local friend table in step with the server on a background thread, then
 * builds per-industry copies of it for display. startSync sets the syncing flag and runs syncTask.
 * syncTask fetches the friend IDs changed since the stored timestamp and deletes local friends the
 * server no longer lists. It then downloads new and modified friends in batches of 200, stores the
 * new timestamp, and rebuilds the letter rows and the tips row. When anything changed, it
 * regenerates the industry tables. Rows are told apart by mViewType: 0 marks friends, 1 marks
 * letter rows and 2 marks the tips row.
 */
package com.quadavik.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import cn.jpush.im.android.eventbus.EventBus;

import com.quadavik.MyFriendListActivity;
import com.quadavik.R;
import com.quadavik.event.EmptyEvent;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.LogUtils;
import com.bellatro.client.android.adapterbean.UserAdapterBean;
import com.bellatro.client.android.api.ApiClient;
import com.bellatro.client.android.api.DelegatingCallback;
import com.bellatro.client.android.api.LoadCallback.LoadState;
import com.bellatro.client.android.api.UserProfile;
import com.bellatro.client.android.entity.constant.IndustryUniteCode;
import com.bellatro.client.android.entity.constant.UserIndustryConstant;
import com.bellatro.client.android.message.MyMessageDatabase;
import com.bellatro.client.android.widget.PinyinSideBar;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class MyFriendsSyncDb extends DatabaseHelper {
	
	/**
	 * Shared instance, created by the first getInstance call.
	 */
	private static MyFriendsSyncDb instance;
	/**
	 * Context from the first getInstance call, used for ApiClient lookups and for building beans
	 * in saveFriendBatches.
	 */
	private Context context;
	/**
	 * True from startSync until the download callback's onComplete, so a second sync cannot start
	 * meanwhile.
	 */
	private boolean syncing = false;
	/**
	 * One sync run, executed on a new thread by startSync.
	 */
	private final Runnable syncTask = new Runnable() {
		
		@Override
		public void run() {
			createTableWithId("myfriends.db", UserAdapterBean.class, getCurrentUser().uid);
			
			Variable syncVariable = getSyncVariable();
			// With no stored variable the timestamp is 0, which means a full sync from scratch;
			// otherwise the stored text is parsed as a long.
			long lastModifyTime = syncVariable != null ? Long.valueOf(syncVariable.value) : 0;
			
			final String tableName = getTableNameWithId(UserAdapterBean.class, getCurrentUser().uid);
			
			// On a full sync the table is dropped and recreated so no older rows survive, and the
			// industry copies are regenerated from the now empty table.
			if (0 == lastModifyTime) {
				// 没有同步时间戳时重建人脉表并拆表
				dropTable("myfriends.db", tableName);
				createTableWithId("myfriends.db", UserAdapterBean.class, getCurrentUser().uid);
				splitIndustryTables(tableName);
			}  
			
			LogUtils.i("sync_friends", "开始同步我的人脉，同步时间戳：" + lastModifyTime);
			// Starts the reference time that every getElapsedMillis call in this run measures
			// against.
			lastTickTime = System.currentTimeMillis();
			// 同步我的人脉
			getFriendApi().downloadFriendIds(lastModifyTime,
					new DelegatingCallback() {
				
						public void onSuccess(JSONObject json,
								LoadState loadState) throws Exception {
							JSONObject result = JSONUtils.getJSONObject(json, "Result",
									JSONUtils.EMPTY_JSONOBJECT);

							// friendIDS is the server's complete friend list, and modifyIDS lists
							// friends changed after lastModifyTime. lastM becomes the next
							// timestamp and falls back to the old one if it is absent.
							String m = JSONUtils.getString(result, "lastM", String.valueOf(lastModifyTime));
							JSONArray friendIds = JSONUtils.getJSONArray(result, "friendIDS",
									JSONUtils.EMPTY_JSONARRAY);
							JSONArray modifyIDS = JSONUtils.getJSONArray(result, "modifyIDS",
									JSONUtils.EMPTY_JSONARRAY);
							
							// 计算服务器端返回的朋友ID和修改ID
							final int fiCount = friendIds.length();
							final int miCount = modifyIDS.length();
							
							LogUtils.i("sync_friends",
									"同步得到我的人脉ID列表, " 
								   +"耗时 " + getElapsedMillis() + "ms, " 
								   +"我的好友ID数: (" + fiCount + "), "
								   +"时间戳之后的修改好友ID数 (" + miCount + ")."
									);
							
							// 新的我的人脉ID集合
							HashSet<Long> newFiIdSet = new HashSet<Long>();
							int i;
							for(i = 0; i < fiCount; i++) {
								// The set drops any ID the server repeats.
								newFiIdSet.add(friendIds.getLong(i));
							}
							
							// 读取已有我的人脉ID
							String sql = SQLiteQueryBuilder.buildQueryString(false, tableName,
									new String[] { "mUid", "mUNameUpperCaseFirstChar" },
									"mViewType = ?", null, null, null, null);
							// Only mUid and the first-letter column of friend rows are loaded,
							// which is enough to diff IDs.
							List<UserAdapterBean> myFriendList = queryList(UserAdapterBean.class,
									sql, new String[] { String.valueOf(0) });
							
							LogUtils.i("sync_friends",
									"读取本地数据库中我的人脉, "
								  + "耗时 " + getElapsedMillis() + "ms, "
								  + "总数： ("+myFriendList.size()+"), "
								  + "开始迭代本地人脉列表."
									);
							
							// 删除不在服务器端好友ID列表中的本地人脉
							int localFriendCount = myFriendList.size();
							// Removes stale friends from both the table and myFriendList, so
							// afterwards the list holds only surviving friends, while
							// localFriendCount keeps the size from before.
							deleteStaleFriends(myFriendList, newFiIdSet, tableName);
							
							// 找到已有的朋友ID
							HashSet<Long> fiIdSet = new HashSet<Long>(myFriendList.size());
							for (UserAdapterBean bean : myFriendList) {
								fiIdSet.add(bean.mUid);
							}
							// 第一步：找到所有需要增加的朋友
							HashSet<Long> fiIdSaveOperSet = new HashSet<Long>();
							// 第二步：遍历所有的
							for (Long newFriendId : newFiIdSet) {
								// 找到不在本地人脉列表里的
								if(!fiIdSet.contains(newFriendId)) {
									// 加入需要获取朋友信息的ID集合中
									fiIdSaveOperSet.add(newFriendId);
								}
							}
							fiIdSet.clear();
							
							// 计算出修改好友ID集
							for (i = 0; i < miCount; i++) {
								// Modified IDs join the same set, so a friend that is both new and
								// modified is fetched once. Example: local {1,2,3}, server
								// {2,3,4}, modified {3}: friend 1 was deleted above, and the set
								// becomes {4,3}, so both 3 and 4 are downloaded.
								fiIdSaveOperSet.add(modifyIDS.getLong(i));
							}
							
							// A change is counted when any batch wrote a row or when the list
							// shrank below localFriendCount. lastM is stored only after every
							// batch returned; if one throws, the next run starts again from the
							// old timestamp.
							LogUtils.i("sync_friends",
									"处理计算完毕, "
								  + "耗时 " + getElapsedMillis() + "ms, "
								  + "有 ("+fiIdSaveOperSet.size()+")个人脉数据将被增加或更新."
									);
							
							// 批量获得好友数据信息
							boolean hasRecordChange = saveFriendBatches(fiIdSaveOperSet, tableName)
									|| myFriendList.size() != localFriendCount;
							// 更新变量表时间戳
							Variable.replaceValue(getSyncKey(), String.valueOf(m));
							
							// The log only tells whether the timestamp variable existed before
							// this run.
							if(syncVariable != null) {
								LogUtils.i("sync_friends", "所有人脉记录更新完毕，数据库更新同步人脉时间戳：" + m);
							} else {
								LogUtils.i("sync_friends", "所有人脉记录更新完毕，数据库增加同步人脉时间戳：" + m);
							}
							
							// 插入所有的拼音字母
							insertInitialLetters(tableName);
							
							// 删除临时数据（如果mUid=-1）
							delete(tableName, "mUid = ? AND mViewType = ?", new String[] {
									"-1",
									String.valueOf(0)
								});
							
							// 没有我的人脉时显示tips，否则删除tips
							if(count("myfriends.db", tableName, "mViewType = ?", new String[] {String.valueOf(0)})==0) {
								// With no friend rows left the list must show the tips image: an
								// existing mViewType 2 row gets the image, otherwise a new tips
								// bean is inserted.
								String myFriendOtherSql = SQLiteQueryBuilder.buildQueryString(false, tableName, null,
										"mViewType = ?", null,
										null, null, null);
								UserAdapterBean myFriendOtherData = queryFirst(UserAdapterBean.class, myFriendOtherSql, new String[] { String.valueOf(2) });;
								// 存在“查找其他”朋友就更新成tips
								if (myFriendOtherData != null) {
									myFriendOtherData.mImageTipsResouceId = R.drawable.sy_tip;
									update(tableName,
											myFriendOtherData.toContentValues(),
											"mViewType = ?",
											new String[] { String.valueOf(2),});
								} else {
									insert(tableName, UserAdapterBean.createImageTipsBean(R.drawable.sy_tip).toContentValues());
								}
								// Tips row changes count as record changes so the industry copies
								// pick them up.
								hasRecordChange = true;
							} else {
								// With friends present, every mViewType 2 row is removed, and this
								// counts as a change only if such a row existed.
								if(count("myfriends.db", tableName, "mViewType = ?", new String[] {String.valueOf(2)}) > 0) {
									hasRecordChange = true;
								}
								delete(tableName, "mViewType = ?", new String[] {String.valueOf(2)});
							}
							
							LogUtils.i("sync_friends", "人脉同步完毕.");
							
							// 如果有更新，就进行拆表操作
							if(hasRecordChange) {
								LogUtils.i("sync_friends", "开始按行业拆表...");
								// The industry tables are copies of the full table, so they are
								// rebuilt only when rows were written or deleted.
								splitIndustryTables(tableName);
								LogUtils.i("sync_friends", "人脉同步完毕， 按行业拆表完毕.");
							}
						}

						@Override
						public void onError(Exception e) {
							LogUtils.e("sync_friends", "同步我的人脉失败，发生异常", e);
						}
				
						@Override
						public void onFinish(Object json, LoadState loadState)
								throws Exception {
							// Reuses the onSuccess handling; the payload must be a JSONObject or
							// the cast throws.
							onSuccess((JSONObject)json, loadState);
						}
				
						@Override
						public void onComplete() {
							// The flag is cleared before EmptyEvent is posted, so subscribers
							// already see isSyncing as false.
							syncing = false;
							EventBus.getDefault().post(new EmptyEvent());
							
							super.onComplete();
							
							MyMessageDatabase.getInstance().onReset();
						}
			});
			
		}
		
	};
	
	/**
	 * Time of the last getElapsedMillis call or of the sync start.
	 */
	private long lastTickTime = 0;
	
	private MyFriendsSyncDb(Context context) {
		// Every inherited helper call on this instance works on the myfriends.db file.
		super("myfriends.db");
		this.context = context;
	}

	
	/**
	 * Returns an open cursor for the caller to close. It holds every row except letter rows
	 * (mViewType 1), newest mCreateTime first. Industry -1 reads the full table; any other value
	 * reads the copy made by splitIndustryTables, e.g. 0 reads "<table>_INDUSTRY_0".
	 */
	public static final Cursor queryFriendCursor(SQLiteDatabase db, String tableName, int industry) {
		long st = System.currentTimeMillis();
		
		String selection = "mViewType != ?";
		String[] selectionArgs = { String.valueOf(1)};
		String orderBy = "mCreateTime DESC";
		
		Cursor c;
		
		if (industry == -1) {
			// 查询全部行业
			c = db.query(tableName, null, selection,
					selectionArgs, null,
					null, orderBy);
		} else {
			// 查询单个行业
			c = db.query(tableName+"_INDUSTRY_"+industry, null, selection,
					selectionArgs, null,
					null, orderBy);
		}
		LogUtils.i(MyFriendListActivity.TAG, "new query my friend cursor, use time: " + (System.currentTimeMillis() - st)+ "ms, industryId="+industry);
		
		return c;
	}
	
	public static final UserAdapterBean queryFriend(long uidOwner, long uid){
		return queryFriend(uidOwner,uid, null);
	}
	
	public static final UserAdapterBean queryFriend(long uidOwner, long uid, String[] columns){
		// Only mViewType 0 rows match, so letter and tips rows are never returned; a null columns
		// array selects every column.
		UserAdapterBean result = queryObjectWithTable("myfriends.db", DatabaseHelper.getTableNameWithId(UserAdapterBean.class, uidOwner), UserAdapterBean.class, columns, "mUid = ? AND mViewType = ?", new String[] {
				String.valueOf(uid),
				String.valueOf(0) }, null, null, null);
		return result;
	}
	
	/**
	 * 删除不在新好友ID集合中的本地好友数据
	 * 
	 * @param friendList 本地好友列表，被删除的好友会从中移除
	 * @param newFiIdSet 服务器端返回的好友ID集合
	 * @param tableName 表名
	 */
	private void deleteStaleFriends(List<UserAdapterBean> friendList,
			HashSet<Long> newFiIdSet, String tableName) {
		// All deletes share one transaction, and it.remove keeps the caller's list in step with
		// the table.
		SQLiteDatabase db = getDatabase();
		db.beginTransaction();
		try {
			Iterator<UserAdapterBean> it = friendList.iterator();
			while (it.hasNext()) {
				UserAdapterBean fi = it.next();

				// 如果不包含在内则将其删除
				if (!newFiIdSet.contains(fi.mUid)) {
					LogUtils.i("sync_friends", "删除人脉, UID=" + fi.mUid);
					
					// The filter is mUid alone, so rows of any view type with that uid are
					// removed.
					db.delete(tableName, "mUid = ?", new String[] {
							String.valueOf(fi.mUid) });

					it.remove();
				}
			}
			
			LogUtils.i("sync_friends",
					"本地数据库中我的人脉迭代处理完毕, "
				  + "耗时 " + getElapsedMillis() + "ms, "
				  + "剩余总数： ("+friendList.size()+")."
					);
			
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			closeDatabase();
		}
		
		LogUtils.i("sync_friends",
				"本地数据库中我的人脉迭代处理完毕, "
			  + "耗时 " + getElapsedMillis() + "ms"
				);
	}

	/**
	 * 获取好友数据。
	 * @param fiIdSaveOperSet  好友ID集合
	 * @param tableName 表名
	 * @return 是否有写入操作 true是代表有数据更改。
	 * @throws Exception 分批发送网络请求时可能出现Exception
	 */
	private boolean saveFriendBatches(HashSet<Long> fiIdSaveOperSet, String tableName) throws Exception {
		boolean result = false;
		
		// The set is copied to an array so batches can be cut by index.
		Long[] newFriendIds = fiIdSaveOperSet
				.toArray(new Long[0]);
		
		int friendIdLength  = newFriendIds.length;
		
		// Example with 450 IDs: a new JSONArray starts whenever i is a multiple of 200 and is sent
		// when i ends in 199 or is the last index, giving batches 0–199, 200–399 and 400–449. An
		// empty set sends nothing and returns false.
		final int perBatchSize = 200;
		JSONArray array = null;
		
		// 分批获取修改或者新增的好友信息
		for (int i = 0; i < friendIdLength; i++) {
			
			if (i % perBatchSize == 0) {
				array = new JSONArray();
			}
			
			array.put(newFriendIds[i]);
			
			// 读取完每批数据
			if (i % perBatchSize == (perBatchSize - 1)
					|| i == (friendIdLength - 1)) {
				if (array.length() > 0) {

					/*
					 * 获取好友数据并保存
					 */
					StringBuilder stack = new StringBuilder();
					stack.append("开始分批分量获取好友信息 ("+array.length()+") 条");
					// A blocking network call on the sync thread; its exceptions leave this method
					// and end the whole save loop.
					JSONObject modifyOfFriendsObj = getFriendApi()
							.getBatchFriends(array);

					stack.append("; 从服务器端得到所有人脉记录信息，耗时 " + getElapsedMillis() + "ms");
					
					
					JSONObject modifyOfFriendsResult = JSONUtils.getJSONObject(
							modifyOfFriendsObj, "Result",
							JSONUtils.EMPTY_JSONOBJECT);
					
					JSONArray modifyOfFriendsArray = JSONUtils
							.getJSONArray(modifyOfFriendsResult,
									"FriendsArray",
									JSONUtils.EMPTY_JSONARRAY);
					
					// The parsed count can differ from the number requested; both counts are
					// logged.
					List<UserAdapterBean> friendList = UserAdapterBean
							.createList(context,
									modifyOfFriendsArray, false);
					stack.append("; 返回 FriendsArray "+modifyOfFriendsArray.length()+"条, 解析 "+friendList.size()+"条");
					
					
					/*
					 * 每一批数据进行保存到本地数据库，使用事务
					 */
					int friendCnt = 0;
					
					SQLiteDatabase db = getDatabase();

					db.beginTransaction();
					try {
						// Beans with mUid of 0 or less are skipped. Each saved friend replaces its
						// old friend row by delete-then-insert.
						for (UserAdapterBean bean : friendList) {
							/*
							 * 初始化好友的一些未序列化的数据
							 */
							bean.getUserNamePinyin();

							// The runnable fields are cleared before the bean is turned into
							// ContentValues.
							bean.mCardExchangeFailureRunnable = null;
							bean.mCardExchangeSuccessfulRunnable = null;

							/*
							 * 保存
							 */
							if (bean.mUid > 0) {
								// 先删除以前的数据
								db.delete(tableName, "mUid = ? AND mViewType = ?", new String[] { String.valueOf(bean.mUid), String.valueOf(0) });
								// 再插入最新数据
								db.insert(tableName, "", bean.toContentValues());
								
								// Becomes true as soon as one row is written, and is never reset.
								result = true;
								
								friendCnt++;
							}
						}

						db.setTransactionSuccessful();
					} finally {
						db.endTransaction();
						// Each batch commits in its own transaction, so earlier batches stay saved
						// if a later request throws.
						closeDatabase();
					}
					
					stack.append(
							"; 本地插入、删除或者更新 " + friendCnt + "条, " 
						   + "耗时 " + getElapsedMillis()
						   + "ms, (" + array.length()+") 条: ");
					LogUtils.i("sync_friends", stack.toString());
				}
			}
		}
		
		return result;
	}

	/**
	 * 获取同步单例
	 * @param context
	 */
	public static MyFriendsSyncDb getInstance(Context context) {
		if(instance == null) {
			instance = new MyFriendsSyncDb(context);
		}
		
		return instance;
	}
	
	/**
	 * 拆表
	 * @param tableName
	 */
	private void splitIndustryTables(String tableName) {
		// 全部分类
		String industryId;
		String splitTable;
		String sql;
		
		// Industry "0" is built first, then one table per first-level industry code. Each copy
		// holds the tips row, the friends whose mIndustry equals the ID, and letter rows only for
		// first letters that such friends have. Rows are ordered by letter, then pinyin, then
		// mViewType descending, so a letter row (1) precedes that letter's friends (0).
		industryId = "0";
		splitTable = tableName + "_INDUSTRY_" + industryId;
		// Dropping first lets CREATE TABLE AS succeed on every rebuild.
		execSql("DROP TABLE IF EXISTS " + splitTable);
		sql = "SELECT * FROM " + tableName;
		sql += " WHERE "
				+ "( mViewType = 2 ) "
				+ "OR "
				+ "( mViewType = 0 and mIndustry = '"+industryId+"' ) ";
		
		sql+="OR ( mViewType = 1 AND mUNameUpperCaseFirstChar IN(SELECT DISTINCT(mUNameUpperCaseFirstChar) FROM "+tableName+" WHERE mViewType = 0 AND mIndustry = '"+industryId+"') )";				
		sql+=" ORDER BY mUNameUpperCaseFirstChar ASC, mUNameLowerCasePinyin ASC, mViewType DESC";
		execSql("CREATE TABLE " + splitTable + " AS " + sql);
		LogUtils.i("sync_friends", "行业（0）拆表耗时，" + getElapsedMillis() + "ms");
		
		// 剩下的一级行业分类
		for(IndustryUniteCode code : UserIndustryConstant.getFirstIndustryCollection()) {
			// The code is parsed as an integer and printed back, so "05" would name the table
			// suffix "5"; a non-numeric code throws NumberFormatException.
			int iIndustryId = Integer.valueOf(code.iuCode);
			industryId = String.valueOf(iIndustryId);
			
			splitTable = tableName + "_INDUSTRY_" + industryId;
			execSql("DROP TABLE IF EXISTS " + splitTable);
			sql = "SELECT * FROM " + tableName;
			sql += " WHERE "
					+ "( mViewType = 2 ) "
					+ "OR "
					+ "( mViewType = 0 and mIndustry = '"+industryId+"' ) ";
			
			sql+="OR ( mViewType = 1 AND mUNameUpperCaseFirstChar IN(SELECT DISTINCT(mUNameUpperCaseFirstChar) FROM "+tableName+" WHERE mViewType = 0 AND mIndustry = '"+industryId+"') )";				
			sql+=" ORDER BY mUNameUpperCaseFirstChar ASC, mUNameLowerCasePinyin ASC, mViewType DESC";
			execSql("CREATE TABLE " + splitTable + " AS " + sql);
			
			LogUtils.i("sync_friends", "行业（"+iIndustryId+"）拆表耗时，" + getElapsedMillis() + "ms");
		}
		
		LogUtils.i("sync_friends", "行业拆表耗时，" + getElapsedMillis() + "ms");
	}
	
	/**
	 * 获取用于保存当前用户人脉同步时间戳的key值
	 */
	private final String getSyncKey() {
		// The uid keeps one timestamp per user, and a different LATEST_DATA_LAST_TIME makes
		// earlier keys unreachable, which forces a full sync.
		return "sync_my_friends_last_m_v10_" + UserIndustryConstant.LATEST_DATA_LAST_TIME + getCurrentUser().uid;
	}
	
	/**
	 * 插入所有的拼音字母
	 * @param tableName
	 */
	private void insertInitialLetters(String tableName) {
		// 批量插入拼音首字母
		HashSet<String> initLetterSet = new HashSet<String>();
		// Collects the distinct first letters of the friend rows.
		String sql = SQLiteQueryBuilder.buildQueryString(false,
				tableName,
				new String[] { "mUNameUpperCaseFirstChar" },
				"mViewType = ?", null, null,
				null, null);
		
		List<UserAdapterBean> mydatas = queryList(UserAdapterBean.class,sql,
				new String[] { String.valueOf(0) });
		
		for(UserAdapterBean data : mydatas) {
			initLetterSet.add(data.mUNameUpperCaseFirstChar);
		}
		
		SQLiteDatabase db = getDatabase();
		db.beginTransaction();
		try {
			// For each letter in PinyinSideBar.WORDS the old letter row is deleted and reinserted
			// only if some friend has that letter; first letters outside WORDS get no row.
			for(String letter : PinyinSideBar.WORDS) {
				db.delete(tableName, "mViewType = ? AND mSplitWord = ?", new String[] { String.valueOf(1), letter } );

				if (initLetterSet.contains(letter)) {
					db.insert(tableName, "",
							UserAdapterBean.createSplitWordBean(letter)
									.toContentValues());
				}
			}
			
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			closeDatabase();
		}
		
		LogUtils.i("sync_friends", "计算插入拼音首字母, 耗时 " + getElapsedMillis() + "ms, 共" + initLetterSet.size()+"个.\n");
	}
	
	/**
	 * 获取用于保存当前用户人脉同步时间戳的变量
	 */
	private Variable getSyncVariable() {
		return Variable.findByName(getSyncKey());
	}
	
	/**
	 * 获取朋友API接口
	 */
	private ApiClient getFriendApi() {
		return ApiClient.getInstance(context);
	}
	
	/**
	 * 获取当前用户
	 */
	private UserProfile getCurrentUser() {
		return getFriendApi().getProfile();
	}
	
	/**
	 * 获取距上次计时的耗时
	 * @return 单位毫秒
	 */
	private long getElapsedMillis() {
		// Returns the milliseconds since the previous call and resets the reference, e.g. calls at
		// 1000 and 1350 return 350 for the second.
		long st = System.currentTimeMillis();
		// 时间间隔
		long elapsed = st - lastTickTime;
		lastTickTime = st;
		return elapsed;
	}
	
	/**
	 * 是否正在同步中
	 */
	public boolean isSyncing() {
		return syncing;
	}
	
	/**
	 * 获得最后同步时间
	 */
	public long getLastSyncTime() {
		Variable syncVariable = getSyncVariable();
		
		// Returns 0 when no timestamp is stored.
		return syncVariable != null ? Long.valueOf(syncVariable.value) : 0;
	}
	
	/**
	 * 开始同步人脉记录到本地数据库
	 */
	public void startSync() {
		// 仅在未开始同步、已经登录并且当前用户允许同步人脉时
		if(syncing == false && getCurrentUser().uid > 0 && getCurrentUser().canSyncFriends) {
			// The flag is set before the thread starts, so a repeated call right after is
			// rejected.
			syncing = true;
			
			// Each sync runs on a fresh thread.
			new Thread(syncTask).start();
		}
	}
}

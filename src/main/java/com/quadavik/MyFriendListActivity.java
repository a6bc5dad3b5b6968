/*
 * Shows the current user's friends from a per-user SQLite table that a background sync fills,
 * beside a side list of industry categories that filters it. onCreate reads the intent flags,
 * creates the table and may open the friend cursor. It then wires UserListAdapter2 and builds
 * IndustryAdapter, whose constructor counts friends per industry at once. The event handlers and
 * category clicks go through refreshList and invalidateCursor. These replace or requery the shared
 * cursor field and keep industryId and the highlighted category row in step. Titles show
 * industryAdapter.totalCount, so they are only correct after the counts have been reloaded.
 */
package com.quadavik;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quadavik.db.DatabaseHelper;
import com.quadavik.db.MyFriendsSyncDb;
import com.quadavik.event.EmptyEvent;
import com.quadavik.event.FlaggedIdEvent;
import com.quadavik.event2.DefaultEvent;
import com.quadavik.app.msg.MessageCentreActivityV2;
import com.quadavik.ui.DialogButtonListeners;
import com.bellatro.android.util.LogUtils;
import com.bellatro.android.util.MobclickAgentUtils;
import com.bellatro.client.android.adapter.UserListAdapter2;
import com.bellatro.client.android.adapterbean.UserAdapterBean;
import com.bellatro.client.android.entity.UpgradeInfos;
import com.bellatro.client.android.entity.constant.IndustryUniteCode;
import com.bellatro.client.android.entity.constant.UserIndustryConstant;
import com.bellatro.client.android.widget.PinyinSideBar;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

public class MyFriendListActivity extends AbstractCursorListActivity {
	public static final String TAG = MyFriendListActivity.class.getName();
	
	@ViewInject(R.id.top_head_views)
	private View topHeadView;
	
	@ViewInject(R.id.item_head_view_at_my_friends_is_apply)
	private View applyHeadView;
	
	@ViewInject(R.id.exchange_number)
	private TextView exchangeNumber;
	
	/**
	 * Hidden as soon as the view is found; its listener still maps a touched letter to a list
	 * position.
	 */
	private PinyinSideBar sideBar;
	protected UserListAdapter2 friendAdapter;
	IndustryAdapter industryAdapter;
	
	private String parentActivityClassName;
	private boolean fromTab2;
	private boolean outsideActivity = false;
	/**
	 * Value of the last loadData call, handed back to notifyLaunchDataCompleted when an EmptyEvent
	 * arrives.
	 */
	private boolean loading;
	
	private MyFriendsSyncDb dataSource;
	private String tableName;
	/**
	 * Current filter: -1 means all friends, 0 means no category, and a positive value is an
	 * industry code. invalidateCursor compares against it to choose between a requery and a new
	 * query.
	 */
	private int industryId = -1;
	
	/**
	 * True only when the parent activity class name equals MessageCentreActivityV2. It selects the
	 * layout, shows the apply header and stops the contact-count titles from being written.
	 */
	private boolean fromMessageCentre = false;
	
	@Override
	public String getDatabaseName() {
		return "myfriends.db";
	}
	
	@Override
	protected int getActivityFinishAminationAction() {
		return ACTIVITY_FINISH_WAY_IS_SLIDE_RIGHT_OUT;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The extras are read before setContentView because fromTab2 and fromMessageCentre decide
		// which layout is inflated.
		parentActivityClassName = getIntent().getStringExtra(EXTRA_PARENT_ACTIVITY_CLASS_NAME);
		fromTab2 = getIntent().getBooleanExtra("extra_includeInTab2", false);
		outsideActivity = getIntent().getBooleanExtra("extra_activityOutSide", outsideActivity);
		fromMessageCentre = MessageCentreActivityV2.class.getName().equals(this.parentActivityClassName);

		tableName = DatabaseHelper.getTableNameWithId(UserAdapterBean.class, getCurrentUser().uid);
		dataSource = MyFriendsSyncDb.getInstance(getMainActivity());
		
		super.setContentView((fromTab2||fromMessageCentre) ? R.layout.myfriends : R.layout.myfriends_outside);
		super.onCreate(savedInstanceState);
		
		sideBar = ((PinyinSideBar)findViewById(R.id.side_bar));
		sideBar.setVisibility(View.GONE);
		
		// The friends table (the sync, which loadData starts, fills it) before the cursor and the industry counts read it.
		DatabaseHelper.createTableWithId("myfriends.db", UserAdapterBean.class, getCurrentUser().uid);
		// The cursor stays null while a sync runs or when the user has more than 5000 friends,
		// e.g. 6000. The adapter then starts empty, and the first invalidateCursor call runs the
		// first query.
		if(!dataSource.isSyncing() && getCurrentUser().getFriendCount()<=5000){
			cursor = MyFriendsSyncDb.queryFriendCursor(database, tableName, industryId);
		}
		
		friendAdapter = new UserListAdapter2(this, cursor, true);
		friendAdapter.rightPaddingDp = 15;
		friendAdapter.cardExchangeClickListener = getActivityHelper().dynamicItemClickListener;
		friendAdapter.sendMessageClickListener = getActivityHelper().privateMessageClickListener;
		friendAdapter.emptyTipsClickListener = getActivityHelper().addFriendListener;
		
		setupPinnedHeader();
				
		setListAdapter(friendAdapter);
		getListView().setOnItemClickListener(getActivityHelper().userItemClickListener);
		getListView().setOnItemLongClickListener(getActivityHelper().itemLongClickListener);
		
		initSearchAndSideBar();
		
		// Built last because its constructor reloads the counts and sets
		// friendAdapter.verticalLayout, so friendAdapter, tableName and database must already be
		// set.
		industryAdapter = new IndustryAdapter();
	}
	
	@Override
	protected boolean isNeedEmptyViewIfAdapterDataIsEmpty() {
		return false;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		if(!fromMessageCentre) {
			if(getNavigationBarHelper().titleLabel != null) {
				// The count suffix appears only when totalCount is above zero, e.g. 42 gives
				// "Contacts(42)" while 0 gives the bare title.
				getNavigationBarHelper().titleLabel.setText(getString(R.string.text_contacts) + (industryAdapter.totalCount>0 ? "("+industryAdapter.totalCount+")" : ""));
			}
			if(getNavigationBarHelper().navLeft != null){
				if(outsideActivity)
					getNavigationBarHelper().showBackButton();
				else
					getNavigationBarHelper().navLeft.setVisibility(View.INVISIBLE);
			}
			if(getNavigationBarHelper().navRight != null)getNavigationBarHelper().showAddContactsButton();
		}
		
		// When opened in tab 2 this overwrites the title just set with the tab-2 text.
		postNavControlsInvalidate();
		
		if (industryAdapter != null) {
			industryAdapter.updateListVisibility();
		}
		
		refreshMessageCount();
		
	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(friendAdapter != null)
			friendAdapter.clearAvatarCache();
		// Closes the grouped count cursor that IndustryAdapter keeps open so it can requery it.
		if(industryAdapter != null && industryAdapter.cursor != null && !industryAdapter.cursor.isClosed())
			industryAdapter.cursor.close();
	}
	
	public void onEventMainThread(DefaultEvent event) {
		if (event != null) {
			refreshMessageCount();
		}
	}

	public void onEventMainThread(FlaggedIdEvent event) {
		if ((event != null) && (event.flag)) {
			// A timestamp of 0 or -1 is not stored as the sync time.
			if (event.timestamp != 0 && event.timestamp != -1) {
				// 保存同步时间
				getCurrentUser().setFriendSyncTime(event.timestamp);
			}
			if (event.count != -1) {
				// event.count is used as an industry code key. If that industry held more than one
				// friend, the current filter is kept and recounted. Otherwise the list resets to
				// All (-1), and an empty total triggers postRefresh. Example: industry 12 counted
				// 1 gives reset to All.
				int oldCount = industryAdapter.industryCounts.get(event.count, 0);
				if (oldCount > 1) {
					refreshList();
				} else {
					invalidateCursor(-1);
					industryAdapter.refreshIndustryList();
					if (industryAdapter.totalCount == 0) {
						postRefresh();
					}
				}
			} else {
				refreshList();
			}
		}
	}
	
	public void onEventMainThread(EmptyEvent event) {
		// Ignored once the activity is finishing, so nothing is requeried or retitled after that
		// point.
		if (event == null || isFinishing())return;
		refreshList();
		
		if(!fromMessageCentre && getNavigationBarHelper().titleLabel!=null)
			getNavigationBarHelper().titleLabel.setText(getString(R.string.text_contacts) + (industryAdapter.totalCount>0 ? "("+industryAdapter.totalCount+")" : ""));
		postNavControlsInvalidate();
		
		// Reports completion with the loading flag saved by loadData, so it pairs with its
		// prepareForLaunchData call.
		notifyLaunchDataCompleted(loading, true);
	}

	@Override
	protected void onPause() {
		super.onPause();
		postNavControlsInvalidate();
	}
	
	/**
	 * 刷新列表：重新查询当前行业分类的列表，并重新计数行业分类
	 */
	public final void refreshList(){
		// Passing the current industryId makes invalidateCursor requery the existing cursor rather
		// than open a new one.
		invalidateCursor(industryId);
		industryAdapter.refreshIndustryList();
	}
	

	/**
	 * 更新导航栏标题中的好友总数
	 */
	public final void postNavControlsInvalidate() {
		// Acts only in tab 2 outside the message centre, and also clears any click listener on the
		// title.
		if(fromTab2 && !fromMessageCentre) {
			if(getNavigationBarHelper().titleLabel!=null) {
				getNavigationBarHelper().titleLabel.setText(getString(R.string.text_tab_view_2_text_friends) + (industryAdapter.totalCount>0 ? "("+industryAdapter.totalCount+")" : ""));
				getNavigationBarHelper().titleLabel.setOnClickListener(null);
			}
		}
	}
	
	/**
	 * 初始化搜索和侧边栏
	 */
	private void initSearchAndSideBar() {
		View searchLayout = findViewById(R.id.search_layout);
		TextView searchHintText = (TextView) searchLayout.findViewById(R.id.search_layout_hint_text);
		searchHintText.setText(R.string.hint_search_of_my_friends);
		searchLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Search stays closed while loading or syncing, because it would read a table
				// still being filled.
				if(isLoading() || dataSource.isSyncing()) {
					Toast.makeText(getMainActivity(), R.string.text_wait_for_data_load_complete, Toast.LENGTH_SHORT).show();
					return;
				}
				final Intent intent = new Intent(getMainActivity(), MyFriendSearchListActivity.class);
				startFadeActivity(intent);
			}
		});
		
		// The letter index is built from whatever cursor the adapter holds at this moment, which
		// may be null.
		friendAdapter.buildLetterIndex();
		
		sideBar.setOnTouchingLetterChangedListener(new PinyinSideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				int position = friendAdapter.getLetterPosition(s);
				// ListView positions count header views, so they are added. Example: letter at
				// adapter position 10 with 2 headers selects position 12.
				getListView().setSelection(position + getListView().getHeaderViewsCount());
			}
		});
		
		if(fromTab2) {
			this.findViewById(R.id.item_search_layout_head_view).setVisibility(View.GONE);
		}
		
		if(fromMessageCentre) {
			searchHintText.setText(R.string.hint_search_of_my_friends_in_message_centre_tab);
		}
		
	}
	
	/**
	 * 初始化交換名片记录的监听者
	 */
	@SuppressWarnings("deprecation")
	private final void setupPinnedHeader() {
		// If either view is absent from the inflated layout, no header click and no scroll
		// listener are installed.
		if(applyHeadView == null || exchangeNumber == null)return;
		
		applyHeadView.setVisibility(View.GONE);
		
		if(fromMessageCentre) {
			applyHeadView.setVisibility(View.VISIBLE);
			applyHeadView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					MobclickAgentUtils.onEvent(getMainActivity(), "Click_xiaoxi_renmaiqingqiu", "消息内添加人脉请求点击");
					MobclickAgentUtils.onEvent(getMainActivity(), "HP_MessageCenter_AddRequest_v1635", "首页_消息中心_查看加人请求");

					// When this returns true the click ends here, and the request list opens only
					// through the Runnable passed in. When it returns false, the list opens
					// directly below.
					if(UpgradeInfos.checkUpgradeInPushCardExchangeMessage(getMainActivity(), new Runnable() {

						@Override
						public void run() {
							MobclickAgentUtils.onEvent(getMainActivity(), "TabbarDeckFunc", "消息内交换名片点击");
							startActivity(new Intent(getMainActivity(), CardExchangeReqeustMessageListActivity.class));
						}
					}))return ;					
					
					MobclickAgentUtils.onEvent(getMainActivity(), "TabbarDeckFunc", "消息内交换名片点击");
					startActivity(new Intent(getMainActivity(), CardExchangeReqeustMessageListActivity.class));
				}
			});
			
			// Decides from the first visible row at the start of a touch scroll whether a
			// following fling moved down or up.
			this.setOnScrollListener(new AbsListView.OnScrollListener() {
				boolean recordPending = false;
				int lastFirstVisible;
				int firstVisible;
				
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
						int totalItemCount) {
					// The first onScroll after a touch begins becomes the baseline for the
					// comparison at fling time.
					if(recordPending){
						lastFirstVisible = firstVisibleItem;
						recordPending = false;
					}
					firstVisible = firstVisibleItem;
				}
				
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
						// 滚动开始
						recordPending = true;
						// Resetting both to 0 means that a fling with no onScroll in between
						// compares 0 with 0 and shows the header.
						firstVisible = 0;
						lastFirstVisible = 0;
					}else if(scrollState == SCROLL_STATE_FLING){
						// 快速滑动：向下翻页时隐藏顶部，否则显示
						if (firstVisible > lastFirstVisible) {
							// Example: baseline 3 and fling at row 8 hides the header; baseline 8
							// and fling at row 3 shows it. The visibility checks stop the
							// animation from replaying.
							if(topHeadView.getVisibility() != View.GONE){
								topHeadView.startAnimation(AnimationUtils.loadAnimation(getMainActivity(), android.R.anim.fade_out));
								topHeadView.setVisibility(View.GONE);
							}
						}else{
							if(topHeadView.getVisibility() != View.VISIBLE){
								topHeadView.startAnimation(AnimationUtils.loadAnimation(getMainActivity(), android.R.anim.fade_in));
								topHeadView.setVisibility(View.VISIBLE);
							}
						}
					}
				}
			});
		}
	}
	
	private final void refreshMessageCount() {
		if(exchangeNumber == null)return;
		// A count of 0 hides the badge; any positive count shows the number.
		final int messageCount = getMessageCentre().getCardExchangeRequestCount();
		exchangeNumber.setText(String.valueOf(messageCount));
		exchangeNumber.setVisibility(messageCount>0 ? View.VISIBLE : View.GONE);
	}

	@Override
	public void loadData(boolean loading) {
		this.loading = loading;
		
		if(this.loading){
			// The header is shown through mHandler rather than being changed directly in this
			// method.
			mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					if(topHeadView.getVisibility() != View.VISIBLE){
						topHeadView.startAnimation(AnimationUtils.loadAnimation(getMainActivity(), android.R.anim.fade_in));
						topHeadView.setVisibility(View.VISIBLE);
					}
				}
			});
		}
		
		prepareForLaunchData(this.loading);
		
		dataSource.startSync();
		
		// Changes the pull header text only on a first load, when the last sync time is 0, and
		// only for users with at least 500 friends.
		if(dataSource.getLastSyncTime() == 0 && getCurrentUser().getFriendCount()>=500 && mPtrFrameLayout!=null){
			// 第一次从服务器加载
			TextView headerTextView = (TextView) mPtrFrameLayout.getHeader().findViewById(R.id.ptr_classic_header_rotate_view_header_title);
			if(headerTextView!=null)
				headerTextView.setText(R.string.text_loading_my_friends_wait);
		}
		
	}

	/**
	 * Row 0 is "All", rows 1..n are the industries present in the counts, and an optional last row
	 * is "No category". Clicks on a row set the friend list filter.
	 */
	class IndustryAdapter extends BaseAdapter implements AdapterView.OnItemClickListener{
		/**
		 * Maps each positive industry code to its number of friends; codes 0 and below are never
		 * stored here.
		 */
		public final SparseIntArray industryCounts = new SparseIntArray();
		public int totalCount = 0;
		public int noCategoryCount = 0;
		final ArrayList<IndustryUniteCode> industries = new ArrayList<IndustryUniteCode>();
		Cursor cursor;
		ListView industryListView;
		/**
		 * Industry rows plus the "All" row; getCount adds one more when noCategoryCount is
		 * positive.
		 */
		int itemCount;
		int selectedPosition=0;
		
		IndustryAdapter() {
			super();
			industryListView = (ListView) findViewById(R.id.industry_list);
			industryListView.setAdapter(this);
			industryListView.setOnItemClickListener(this);
			
			refreshIndustryList();
		}
		
		/**
		 * Keeps the order of getFirstIndustryCollection but drops codes without counts, so it must
		 * run after reloadCounts. Each iuCode string is parsed with Integer.valueOf.
		 */
		private void loadIndustries() {
			industries.clear();
			for (IndustryUniteCode industryUniteCode : UserIndustryConstant.getFirstIndustryCollection()) {
				int iuCode = Integer.valueOf(industryUniteCode.iuCode);
				if(industryCounts.indexOfKey(iuCode)>=0) {
					industries.add(industryUniteCode);
				}
			}
			
			itemCount = (1 + industries.size());
		}
		
		/**
		 * 根据位置获取行业
		 * @param position
		 */
		public IndustryUniteCode getIndustryAt(int position) {
			// Row 0 is "All", so the offset is shifted by one. The no-category row maps to offset
			// industries.size() and returns null.
			int offset = position - 1;
			if(offset >= 0 && offset < industries.size()) {
				return industries.get(offset);
			}
			return null;
		}
		
		/**
		 * 重新计数各行业分类的朋友
		 */
		public void reloadCounts(){
			// The grouped query is built once and later only requeried. It counts rows whose
			// mViewType is 0.
			if(cursor==null)
			{
				String sql = "SELECT mIndustry, COUNT(*) FROM " 
			+ tableName + " WHERE mViewType = 0 GROUP BY mIndustry";

				cursor = MyFriendListActivity.this.database.rawQuery(sql, null);
			}else
				cursor.requery();
			
			industryCounts.clear();
			noCategoryCount = 0;
			totalCount = getCurrentUser().getFriendCount();
			
			while(cursor.moveToNext()) {
				int iuCode = cursor.getInt(0);
				int count = cursor.getInt(1);
				
				// Code 0 fills noCategoryCount and positive codes fill industryCounts; negative
				// codes are left out of both.
				if(iuCode == 0) {
					noCategoryCount = count;
				}
				
				if(iuCode > 0) {
					industryCounts.put(iuCode, count);
				}
			}
			
			// Example: counts {12:30, 15:5} with noCategoryCount 4 give 39.
			totalCount = getTotalCount();
		}
		
		/**
		 * 根据位置获取行业代码，-1表示所有，0表示没有行业分类
		 * @param position
		 */
		public int getIuCodeAt(int position) {
			// Any position without an industry returns 0, which includes the no-category row.
			// Example: with 3 industries, position 4 maps to offset 3, then null, then 0.
			int iuCode = 0;
			if(position == 0) {
				iuCode = -1;
			}else {
				IndustryUniteCode industry = getIndustryAt(position);
				if(industry != null) {
					iuCode = Integer.valueOf(industry.iuCode);
				}
			}
			
			return iuCode;
		}
		
		/**
		 * 重新刷新行业分类列表，总人数不超过100时，如果不是会员或者总人数为0，则隐藏列表
		 */
		public void refreshIndustryList(){
			reloadCounts();
			loadIndustries();
			
			// The list shows when the total is above 100, or when a member has any friends.
			// Example: a non-member with 80 friends sees it hidden, while a member with 80 sees it
			// shown.
			boolean hasMore = (getCurrentUser().memberLevel >0 && totalCount>0);
			industryListView.setVisibility(totalCount>100 || hasMore ? View.VISIBLE : View.GONE);
			industryListView.invalidateViews();
			
			// 行业分类显示了，改变布局
			friendAdapter.verticalLayout = industryListView.getVisibility() == View.VISIBLE;
		}
		
		/**
		 * 刷新行业分类的显示条件
		 */
		public void updateListVisibility() {
			// Applies the same rule as refreshIndustryList to the last computed totalCount without
			// querying. It then redraws the friend list, since verticalLayout may have changed.
			boolean hasMore = (getCurrentUser().memberLevel >0 && totalCount>0);
			industryListView.setVisibility(totalCount>100 || hasMore ? View.VISIBLE : View.GONE);
			
			// 行业分类显示了，改变布局
			friendAdapter.verticalLayout = industryListView.getVisibility() == View.VISIBLE;
			getListView().invalidateViews();
			
		}
		
		/**
		 * 返回总数量
		 */
		public final int getTotalCount() {
			int totalCount = 0;
			for (int i = 0; i < industryCounts.size(); i++) {
				totalCount += industryCounts.valueAt(i);
			}
			return totalCount + noCategoryCount;
		}
		
		@Override
		public int getCount() {
			// Example: 3 industries and noCategoryCount 4 give itemCount 4 plus 1, so 5 rows.
			return noCategoryCount>0 ? itemCount+1 : itemCount;
		}

		@Override
		public Object getItem(int position) {
			return getIndustryAt(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if(convertView == null) {
				viewHolder =  new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.item_product_yellow_page_list3, null);
				viewHolder.topLine = (ImageView) convertView.findViewById(R.id.top_line);
				viewHolder.textView = (TextView) convertView.findViewById(R.id.text);
				viewHolder.bottomLine = (ImageView) convertView.findViewById(R.id.bottom_line);
				convertView.setTag(viewHolder);
			}else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			// Recycled rows may have been hidden by an earlier call, so visibility is restored
			// first.
			convertView.setVisibility(View.VISIBLE);
			
			if(position == 0) {
				viewHolder.textView.setText(getString(R.string.text_all) + "(" + totalCount + ")");
			}else if(noCategoryCount>0 && position == (getCount()-1)){
				viewHolder.textView.setText(getString(R.string.text_no_category) + "(" + noCategoryCount + ")");
			}else {
				IndustryUniteCode industry = getIndustryAt(position);
				if(industry != null) {
					viewHolder.textView.setText(industry.name + "(" + industryCounts.get(Integer.valueOf(industry.iuCode)) + ")");
				}else {
					viewHolder.textView.setText(R.string.text_loading);
					convertView.setVisibility(View.GONE);
				}
			}
			
			// 列表选中处理
			viewHolder.textView.setTextColor(selectedPosition == position ? getResources().getColor(R.color.trend_name_color) : Color.rgb(80, 80, 80));
			convertView.setBackgroundResource(selectedPosition == position ? R.color.white : R.drawable.item_product_yellow_page_list3_background);
			viewHolder.topLine.setBackgroundColor(Color.TRANSPARENT);
			viewHolder.bottomLine.setBackgroundColor(Color.TRANSPARENT);
			
			if(selectedPosition == position)
			{
				int lineColor = Color.rgb(199, 199, 199);
				viewHolder.topLine.setBackgroundColor(lineColor);
				viewHolder.bottomLine.setBackgroundColor(lineColor);
			}
			
			return convertView;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, final View view,
				final int position, long id) {
			// Non-members get the membership dialog for any row, including "All". Members only
			// switch when the code differs from industryId, so clicking "All" while already
			// unfiltered does nothing.
			final int iuCode = getIuCodeAt(position);
			
			if(iuCode>0){
				MobclickAgentUtils.onEvent(getMainActivity(), "industryMemberClick", "行业分类总得点击数");
				MobclickAgentUtils.onEvent(getMainActivity(), "SC_MyContacts_IndustryClick_v1635", "搜人脉_我的人脉_点击行业切换");
			}
			
			if(getCurrentUser().memberLevel > 0) {
				if(iuCode>0){
					MobclickAgentUtils.onEvent(getMainActivity(), "memberClickIndustrymember", "会员点击行业分类数");
				}
				if(industryId != iuCode) {
					// 列表选中处理
					this.selectedPosition = position;
					industryListView.invalidateViews();
					
					invalidateCursor(iuCode);
				}
				
			}else {
				if(iuCode>0){
					MobclickAgentUtils.onEvent(getMainActivity(), "noMemberClickIndustrymemberno", "非会员点击行业分类数");
				}
				
				// The dialog can be closed only by its buttons; the positive button opens the VIP
				// information.
				new AlertDialog.Builder(getMainActivity())
				.setMessage(getString(R.string.tips_friend_group_is_member_action))
				.setPositiveButton(R.string.text_open_vip_member_now, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 开通会员
						getActivityHelper().openVipInfo();
					}
				})
				.setNegativeButton(R.string.text_cancel, DialogButtonListeners.dismissListener)
				.setCancelable(false)
				.show().setCanceledOnTouchOutside(false);
			}
		}

		private class ViewHolder {
			ImageView topLine;
			TextView textView;
			ImageView bottomLine;
		}
	}

	/**
	 * 重新填充cursor
	 * @param iuCode
	 */
	public final void invalidateCursor(int iuCode) {
		// A reset to All also moves the highlight back to row 0, so resets from the event handlers
		// keep the side list consistent.
		if(iuCode == -1
				&& industryAdapter.selectedPosition != 0){
			industryAdapter.selectedPosition = 0;
			industryAdapter.industryListView.invalidateViews();
		}
		
		long startTime = System.currentTimeMillis();
		
		// Happens when onCreate skipped the query because a sync was running or the user had more
		// than 5000 friends.
		if(cursor == null) {
			// 第一次查询
			cursor = MyFriendsSyncDb.queryFriendCursor(database, tableName, iuCode);
			friendAdapter.changeCursor(cursor);
			LogUtils.i(TAG, "invalidateCursor, new cursor, change cursor use time: " + (System.currentTimeMillis()-startTime) + "ms, industryId=" + iuCode);
		} else {
			// 不是第一次
			if (industryId == iuCode) {
				// 相同行业分类
				cursor.requery();
				LogUtils.i(TAG, "invalidateCursor, cursor requery use time: " + (System.currentTimeMillis()-startTime) + "ms, industryId=" + iuCode);
			} else {
				// 不同行业分类
				Cursor oldCursor = cursor;
				cursor = MyFriendsSyncDb.queryFriendCursor(database, tableName, iuCode);
				friendAdapter.changeCursor(cursor);
				if (oldCursor != null && !oldCursor.isClosed()) {
					oldCursor.close();
				}
				LogUtils.i(TAG, "invalidateCursor, change cursor use time: " + (System.currentTimeMillis()-startTime) + "ms, industryId=" + iuCode);
			}
		}
		
		// Updated after the comparison above, so industryId always records the filter now shown.
		industryId = iuCode;

		// 重新绘制整个listview
		friendAdapter.notifyDataSetChanged();
		
		LogUtils.i(TAG, "invalidateCursor, notifyDataSetChanged use time: " + (System.currentTimeMillis()-startTime) + "ms, industryId=" + iuCode);
		
		LogUtils.i(TAG, "invalidateCursor, total use time: " + (System.currentTimeMillis()-startTime) + "ms, industryId=" + iuCode);
		
	}

	@Override
	protected boolean isNeedLoadMore() {
		return false;
	}

	@Override
	protected Activity getMainActivity() {
		// Climbs at most two parent levels, e.g. inside a tab host that sits in another activity
		// it returns the outer one. With no parent it returns this. The result is the Context for
		// toasts, dialogs, intents and the sync database.
		Activity activity = getParent();
		if(activity != null) {
			Activity nextActivity = activity.getParent();
			if(nextActivity != null) activity = nextActivity;
		}else {
			activity = this;
		}
		return activity;
	}

	public String getTableName() {
		return tableName;
	}
}

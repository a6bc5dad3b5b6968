/*
 * Shows a feed of friends' posts in a list, mixing in section headers, friend-recommendation cards
 * and product or purchase items that the server places at set positions, with a bottom tab bar and
 * three closable top banners. loadData starts a request; newsCallback parses the response into
 * timelineItems and then posts refreshRunnable. That runnable either rebuilds the TimelineAdapter,
 * when refreshing is true, or appends to it. Three FriendRecommendLoader instances each hold a
 * header plus one card of up to five users, and they also run refreshRunnable on the UI thread
 * when they complete. The refreshing, dataLoaded and promoInserted flags are shared by the
 * callbacks and the runnable, and banner dismissal is kept in per-user preferences.
 */
package com.quadavik;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.quadavik.app.msg.MessageCentreActivityV2;
import com.quadavik.ui.DialogButtonListeners;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.MobclickAgentUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapter.TimelineAdapter;
import com.bellatro.client.android.adapterbean.PurchaseAdapterBean;
import com.bellatro.client.android.adapterbean.UserAdapterBean;
import com.bellatro.client.android.adapterbean.timeline.AdInfo;
import com.bellatro.client.android.adapterbean.timeline.ProductTimelineBean;
import com.bellatro.client.android.adapterbean.timeline.RecommendFriendsBean;
import com.bellatro.client.android.adapterbean.timeline.TimelineAdapterBean;
import com.bellatro.client.android.api.DelegatingCallback;
import com.bellatro.client.android.api.LoadCallback;
import com.bellatro.client.android.entity.constant.UserSharedPrefferencesConstant;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 关注动态List
 */
public final class FriendTrendsListActivity extends AbstractListActivity {

	/**
	 * The bar is hidden or shown by showTabs, by initTabs and by tabHandler messages 0 and 1.
	 */
	private View tabBar;
	private View publishDynamicTab;
	private View searchTab;
	private View publishProductTab;
	
	private View banner1;
	private View banner2;
	private View banner3;
	
	private TimelineAdapter adapter;
	
	/**
	 * This one header instance may be added to the adapter at more than one position during a
	 * single refresh pass.
	 */
	private TimelineAdapterBean trendsPromoBean;
	
	/**
	 * Each loader is told apart by the header bean it holds; that bean sets the recommendType of
	 * the card it builds.
	 */
	public FriendRecommendLoader recommendLoader;
	public FriendRecommendLoader industryRecommendLoader;
	public FriendRecommendLoader cityRecommendLoader;
	
	/**
	 * Set by loadData. When true, the next result replaces the list; when false, it is appended to
	 * what is already shown.
	 */
	private boolean refreshing;
	
	private TimelineAdapterBean recommendPromoBean;
	
	private TimelineAdapterBean industryPromoBean;

	
	private TimelineAdapterBean cityPromoBean;

	
	/**
	 * Set by newsCallback.onComplete. It gates banner1 and the launch-completed notification in
	 * refreshRunnable, so results from the recommendation loaders alone never end the loading
	 * state.
	 */
	private boolean dataLoaded = false;
	private boolean recommendLoaded = false;
	private boolean industryLoaded = false;
	private boolean cityLoaded = false;
	/**
	 * Records whether a trends header was already placed since the last refresh, so an appended
	 * page does not add another.
	 */
	private boolean promoInserted = false;
	
	/**
	 * Per-user stored preferences. They hold the time banner1 was last clicked or closed and
	 * whether banner2 has been closed.
	 */
	private UserSharedPrefferencesConstant prefs;
	
	/**
	 * Created in onCreate, which runs on the main thread. What 0 hides the tab bar and what 1
	 * shows it.
	 */
	private Handler tabHandler = null;

	@Override
	protected Activity getMainActivity() {
		// Nothing hosts this old home feed in a tab any more: started by its intent, it is its own main activity.
		return getParent() == null ? this : getParent();
	}

	/**
	 * 显示底部的TABS
	 */
	public void showTabs() {
		tabBar.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 初始化底部TABS
	 */
	private void initTabs() {
		// The lookups need the layout that onCreate sets before calling initTabs.
		tabBar = findViewById(R.id.lain_main_tab);
		publishDynamicTab = findViewById(R.id.lain_main_tab1);
		searchTab = findViewById(R.id.lain_main_tab2);
		publishProductTab = findViewById(R.id.lain_main_tab3);
		
		publishDynamicTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgentUtils.onEvent(FriendTrendsListActivity.this, "ActionTimelineUGC", "\u53d1\u5e03\u52a8\u6001");
				MobclickAgentUtils.onEvent(FriendTrendsListActivity.this, "PublishedUGC", "\u9996\u9875\u53d1\u5e03\u52a8\u6001");
				Intent intent = new Intent();
				intent.setClass(FriendTrendsListActivity.this, PublishDailyDynamicActivity.class);
				// FLAG_ACTIVITY_CLEAR_TOP reuses an existing PublishDailyDynamicActivity in the
				// task and closes the activities above it, instead of stacking a second copy.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startSlideUpActivity(intent);
			}
		});
		
		searchTab.setOnClickListener(getActivityHelper().industryFilterListener);
		publishProductTab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MobclickAgentUtils.onEvent(FriendTrendsListActivity.this, "ActionTimelineUGC", "\u53d1\u5e03\u4ea7\u54c1");
				MobclickAgentUtils.onEvent(FriendTrendsListActivity.this, "PublishedUGC", "\u9996\u9875\u53d1\u5e03\u4ea7\u54c1");
				Intent intent = new Intent(FriendTrendsListActivity.this, MyProductsListActivity.class);
				intent.putExtra("extra_quickToOpenAddProduct", true);
				// Request code 221 is matched in onActivityResult, which refreshes the feed when
				// the screen returns RESULT_OK.
				startActivityForResult(intent, 221);
			}
		});
		
		tabBar.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 初始化顶部Banner
	 */
	protected void initBanners() {
		
		banner1 = findViewById(R.id.top_banner_1);
		banner2 = findViewById(R.id.top_banner_2);
		banner3 = findViewById(R.id.top_banner_3);
		
		// An alpha of 200 out of 255 makes each banner background partly see-through.
		banner1.getBackground().setAlpha(200);
		banner2.getBackground().setAlpha(200);
		banner3.getBackground().setAlpha(200);
		
		banner1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MobclickAgentUtils.onEvent(getMainActivity(), "TabbarDeckFunc", "\u9996\u9875banner\u70b9\u51fb");
				Intent intent = new Intent(getMainActivity(), TabView2Activity.class);
	    		intent.putExtra("extra_tabbarIndex", 2);
	    		startActivity(intent);
	    		
	    		//记录当前显示时间
	    		prefs.mFriendTrendsTopBanner1ShownedTime = System.currentTimeMillis();
	    		// This timestamp makes refreshRunnable keep banner1 hidden for ten minutes after a
	    		// click.
	    		prefs.saveInstance(getMainActivity(), getCurrentUser().mUid);
			}
		});
		
		banner2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getMainActivity(), MessagePushSettingActivity.class);
				startActivity(intent);
			    MobclickAgentUtils.onEvent(getMainActivity(), "NewMessageBanner", "\u9996\u9875\u70b9\u51fb\u8bbe\u7f6e\u65b0\u6d88\u606f\u901a\u77e5Banner");
			}
		});
		
		banner3.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Activity parent = getParent();
				// Tab 4 is selected only when this activity is hosted by a MainActivity; otherwise
				// the tap does nothing.
				if (parent != null && parent instanceof MainActivity) {
					((MainActivity) parent).selectTab(4, false);
				}
			}
		});
		
		//关闭Banner1
		banner1.findViewById(R.id.ic_close).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				banner1.setVisibility(View.GONE);
				
				//记录当前显示时间
				prefs.mFriendTrendsTopBanner1ShownedTime = System.currentTimeMillis();
				prefs.saveInstance(getMainActivity(), getCurrentUser().mUid);
			}
		});
		
		//关闭Banner2
		banner2.findViewById(R.id.ic_close).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				banner2.setVisibility(View.GONE);
				
				// The flag is never reset in this class, so once banner2 is closed,
				// refreshRunnable does not show it again for this user.
				prefs.mFriendTrensTopBanner2IsShowned = true;
				prefs.saveInstance(getMainActivity(), getCurrentUser().mUid);
			}
		});
		
		//关闭Banner3
		banner3.findViewById(R.id.ic_close).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				banner3.setVisibility(View.GONE);
			}
		});
		
		// All banners start hidden; refreshRunnable decides which ones to show after each refresh.
		banner1.setVisibility(View.GONE);
		banner2.setVisibility(View.GONE);
		banner3.setVisibility(View.GONE);
	}
	
	/**
	 * 从服务端获取最新动态
	 */
	private void loadFirstPage() {
		// Acts only on a refresh. The buffer is cleared off the UI thread, the adapter is replaced
		// on the UI thread, and only then does the network load start, so any placeholder is shown
		// while the first page loads.
		if (refreshing) {
			getAppService().runOnBackstageThread(new Runnable() {
				
				@Override
				public void run() {
	        		timelineItems.clear();
	        		
	        		//如果用户资料不完整，显示一个空的Cell
	        		boolean incompleteProfile = StringUtils.isEmpty(getCurrentUser().mMobileNumber) || StringUtils.isEmpty(getCurrentUser().mPassword);
	            	// The list was just cleared, so the placeholder depends only on a missing
	            	// mobile number or password.
	            	if (timelineItems.isEmpty() && incompleteProfile) {
	            		timelineItems.add(TimelineAdapterBean.emptyPlaceholder());
	            	}
	        		
		    		runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
				    		adapter.clearItems();
				    		adapter.addItems(timelineItems);
				    		// Cleared once the items are copied into the adapter, so that
				    		// newsCallback starts from an empty buffer.
				    		timelineItems.clear();
				    		
				    		adapter.notifyDataSetChanged();
				    		
				    		// 后台加载数据
				    		getAppService().loadFriendTrends(getPage(refreshing), 1, newsCallback);
						}
					});
				}
			});
		}
	}
	
    final void refreshMessageBadge() {
    	// The badge is the sum of seven message-centre counters. For example, 3 unread messages
    	// plus 2 new comments, with all other counters at 0, gives 5.
    	int badgeNumber = getMessageCentre().getUnreadMessageCount() 
    			+ getMessageCentre().getNewFriendCount() 
    			+ getMessageCentre().getNewCommentCount()
    			+ getMessageCentre().getNewPraiseCount()
    			+ getMessageCentre().getNewVisitorCount()
    			+ getMessageCentre().getNewNoticeCount()
    			+ getMessageCentre().getNewRequestCount();
    	
    	// navLeftPointer may be absent, so it is checked before use; navLeftVisitorRed is hidden
    	// either way.
    	if (getNavigationBarHelper().navLeftPointer != null) {
    		getNavigationBarHelper().navLeftPointer.setText(DialogButtonListeners.intToString(badgeNumber));
    		getNavigationBarHelper().navLeftPointer.setVisibility(badgeNumber > 0 ? View.VISIBLE : View.GONE);
    	}
    	
    	getNavigationBarHelper().navLeftVisitorRed.setVisibility(View.GONE);
    }
    
    /**
     * Used by the right-hand navigation button set in onResume, and called directly in onCreate to
     * open the message centre.
     */
    private final View.OnClickListener messageClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			MobclickAgentUtils.onEvent(getMainActivity(), "TabbarDeckFunc", "\u6d88\u606f\u70b9\u51fb\u6570");
			Intent intent = new Intent(getMainActivity(), MessageCentreActivityV2.class);
			startActivity(intent);
		}
	};
	
	/**
	 * Runs on the UI thread through mHandler.post or runOnUiThread, and is synchronized on itself.
	 * Its three HasItems fields keep their values between runs, so a later append pass still uses
	 * what the last refresh found in the loaders.
	 */
	final Runnable refreshRunnable = new Runnable() {
		
		boolean recommendHasItems = false;
		boolean industryHasItems = false;
		boolean cityHasItems = false;
		
		@Override
		public synchronized void run() {
			if (refreshing) {
				
				recommendHasItems = false;
				industryHasItems = false;
				cityHasItems = false;
				promoInserted = false;
				
				adapter.clearItems();
				
				// The copy is consumed with remove(0) so that the shared timelineItems buffer is
				// left unchanged.
				ArrayList<TimelineAdapterBean> items = new ArrayList<TimelineAdapterBean>(timelineItems);
				
				boolean incompleteProfile = StringUtils.isNotEmpty(getCurrentUser().mMobileNumber, getCurrentUser().mPassword);
				// An item of view type 17 at the front, which onResume also treats as a list that
				// needs a refresh, does not count as a trend.
				boolean hasFirstTrend = !items.isEmpty() && items.get(0).mViewType != 17;
				boolean shouldUpdateTrends = hasFirstTrend;
				
				// 加入动态推广
				if (hasFirstTrend) {
					adapter.addItem(trendsPromoBean);
					adapter.addItem(items.remove(0));
					
					shouldUpdateTrends = !items.isEmpty() && items.get(0).mViewType != 17;
				}
				
				if (shouldUpdateTrends) {
					adapter.addItem(items.remove(0));
					
					shouldUpdateTrends = !items.isEmpty() && items.get(0).mViewType != 17;
				}
				
				// When there is no leading trend and this condition is false, the items are added
				// as they are, for example a lone placeholder.
				if (hasFirstTrend || incompleteProfile) {
					
					industryHasItems = !industryRecommendLoader.getBeans().isEmpty();
					if (industryHasItems) {
						adapter.addItems(industryRecommendLoader.getBeans());
					}
					
					cityHasItems = !cityRecommendLoader.getBeans().isEmpty();
					if (cityHasItems ) {
						adapter.addItems(cityRecommendLoader.getBeans());
					}

					recommendHasItems = !recommendLoader.getBeans().isEmpty();
					if (recommendHasItems ) {
						adapter.addItems(recommendLoader.getBeans());
					}
					
					if ((recommendHasItems || industryHasItems || cityHasItems) && shouldUpdateTrends) {
						promoInserted = true;
						adapter.addItem(trendsPromoBean);
					}

					// insert other dynamic
					if (shouldUpdateTrends) {
						adapter.addItems(items);
					}
				} else {
					adapter.addItems(items);
				}
	    		adapter.notifyDataSetChanged();
	    		
	    		// Banner1 is offered while the user has fewer than 5 friends, then hidden again if
	    		// it was clicked or closed within the last 600000 ms, which is 10 minutes.
	    		banner1.setVisibility(dataLoaded && getCurrentUser().getFriendCount() < 5? View.VISIBLE : View.GONE);
	    		
				if (System.currentTimeMillis() - prefs.mFriendTrendsTopBanner1ShownedTime <= 10 * 60 * 1000) {
					banner1.setVisibility(View.GONE);
	            }
	    		
				banner2.setVisibility(View.GONE);
	    		
				banner3.setVisibility(StringUtils.isEmpty(getCurrentUser().mRealName, getCurrentUser().mNickname, getCurrentUser().mUserIcon) ? View.VISIBLE : View.GONE);
				
				// banner2 was set to GONE just above and appears only when banner1 is hidden and
				// banner2 has not been closed, so the two are never shown together.
				if (banner1.getVisibility() == View.GONE && !prefs.mFriendTrensTopBanner2IsShowned) {
					banner2.setVisibility(View.VISIBLE);
				}
			} else {
				
				// Append path: once the friend count reaches 5, banner1 is hidden even though the
				// list is not rebuilt.
				if (dataLoaded && getCurrentUser().getFriendCount() >= 5) {
					banner1.setVisibility(View.GONE);
				}
				
				//记录需要滚动的位置
				int selectIndex = -1;
				
	    		// Example: with 850 rows, 400 are removed from the front, leaving 450. selectIndex
	    		// is then 450, the first row of the page about to be appended, and the list
	    		// scrolls there afterwards.
	    		if (adapter.getCount() > 800) {
	    			//列表过长时移除最前面的400条
	    			for (int i = 0; i < 400; i++) {
	    				adapter.removeItem(0);
	    			}
	    			
	    			selectIndex = adapter.getCount();
	    		}
	    		
	    		// A header goes before an appended page only if the last refresh found
	    		// recommendations, no header has been placed since, and the page is not empty.
	    		if ((recommendHasItems || industryHasItems || cityHasItems) && !promoInserted && !timelineItems.isEmpty()) {
	    			adapter.addItem(trendsPromoBean);
	    			promoInserted = true;
	    		}
				
	    		adapter.addItems(timelineItems);
				adapter.notifyDataSetChanged();
	    		
	    		// Only true after trimming, and only when new rows followed, since the index must
	    		// point inside the list.
	    		if (selectIndex > 0 && selectIndex < adapter.getCount()) {
	    			getListView().setSelection(selectIndex);
	    		}
			}
			
			// Recommendation loaders also run this runnable, but dataLoaded makes sure only a
			// finished news load ends the loading state.
			if (dataLoaded && isLoading()) {
        		notifyLaunchDataCompleted(refreshing, !emptyResult);
        	}
		}
	};
	
	
	/**
	 * Activity跳转
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 221 is the request sent by the publish-product tab.
		if (requestCode == 221 && resultCode == RESULT_OK) {
			refresh();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		//加载布局文件
		super.setContentView(R.layout.friend_trends_listview);
		super.onCreate(savedInstanceState);
		
		// Loaded before initBanners, whose click listeners write to prefs.
		prefs = UserSharedPrefferencesConstant.getCurrentConstant(getMainActivity(), getCurrentUser().mUid);
		
		initTabs();
		
		tabHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0: {
					tabBar.setVisibility(View.GONE);
					break;
				}
				case 1: {
					tabBar.setVisibility(View.VISIBLE);
					break;
				}
				}
			}

		};
		
		initBanners();
		// The four headers share view type 18 and differ only in text. The loaders compare these
		// exact instances by reference to set recommendType.
		trendsPromoBean = new TimelineAdapterBean();
		trendsPromoBean.mViewType = 18;
		trendsPromoBean.mPromoText = getString(R.string.text_index_friend_trends);

		recommendPromoBean = new TimelineAdapterBean();
		recommendPromoBean.mViewType = 18;
		recommendPromoBean.mPromoText = getString(R.string.text_index_friend_recommend);

		industryPromoBean = new TimelineAdapterBean();
		industryPromoBean.mViewType = 18;
		industryPromoBean.mPromoText = getString(R.string.text_index_friend_industry_recommend);
		
		cityPromoBean = new TimelineAdapterBean();
		cityPromoBean.mViewType = 18;
		cityPromoBean.mPromoText = getString(R.string.text_index_friend_city_recommend);
		
		adapter = new TimelineAdapter(this, getListView());
		setListAdapter(adapter);
		
		getListView().setOnItemClickListener(getActivityHelper().timelineItemAvatarClickListener);
		adapter.userIconClickListener = getActivityHelper().profileClickListener;
		adapter.perfectClickListener = getActivityHelper().meProfileListener;
		
		// When MessageCentreService.notifiedKind is not -1, the message centre opens right away,
		// as if the message button had been tapped.
		if (MessageCentreService.notifiedKind != -1) {
			messageClickListener.onClick(getNavigationBarHelper().navLeftText);
		}
		
		// Each loader's callback sets its loaded flag, then refreshRunnable repaints the list with
		// its beans.
		recommendLoader = new FriendRecommendLoader(new Runnable() {
			
			@Override
			public void run() {
				recommendLoaded = true;
			}
		}, recommendPromoBean);
		
	    industryRecommendLoader = new FriendRecommendLoader(new Runnable() {
			
			@Override
			public void run() {
				industryLoaded = true;
			}
		}, industryPromoBean);
	    
	    cityRecommendLoader = new FriendRecommendLoader(new Runnable() {
			
			@Override
			public void run() {
				cityLoaded = true;
			}
		}, cityPromoBean);
	    
	    getNavigationBarHelper().navLayout.findViewById(R.id.search_layout).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
        		MobclickAgentUtils.onEvent(getMainActivity(), "SearchInHomepage", "\u9996\u9875\u641c\u7d22\u680f\u70b9\u51fb");
        		Intent intent = new Intent(getMainActivity(), IndexSearchAllActivity.class);
    			startFadeActivity(intent);
			}
		});
	    
	}

	@Override
	protected void onResume() {
		super.onResume();

		getNavigationBarHelper().titleLabel.setText(R.string.v2_text_index_page);
		getNavigationBarHelper().navLeftLayout.setVisibility(View.VISIBLE);
		getNavigationBarHelper().navLeft.setVisibility(View.VISIBLE);
		getNavigationBarHelper().navLeft.setImageResource(R.drawable.nav_control_message_centre);
		getNavigationBarHelper().navLeft.setOnClickListener(messageClickListener);
		getNavigationBarHelper().navLeftText.setVisibility(View.GONE);
		
		// The left-side setup above is overridden here: the title and left layout end up hidden,
		// and the message button ends up on the right.
		getNavigationBarHelper().navRightLayout.setVisibility(View.INVISIBLE);
		getNavigationBarHelper().titleLabel.setVisibility(View.GONE);
		getNavigationBarHelper().navLeftLayout.setVisibility(View.GONE);
		
		getNavigationBarHelper().navRightLayout.setVisibility(View.VISIBLE);
		getNavigationBarHelper().navRight.setVisibility(View.VISIBLE);
		getNavigationBarHelper().navRight.setImageResource(R.drawable.nav_control_message_centre);
		getNavigationBarHelper().navRight.setOnClickListener(messageClickListener);
		getNavigationBarHelper().navRightText.setVisibility(View.GONE);

		// The user sync runs on a background thread and only when mNeedSync is set.
		if (getCurrentUser().mNeedSync) {
    		getAppService().runOnBackstageThread(new Runnable() {
			
				@Override
				public void run() {
					getActivityHelper().syncCurrentUser(false);
				}
			});
		}
		
		showTabs();
		
		// An automatic refresh happens only when no load is running and the list is empty or
		// begins with a view type 17 item.
		if (!isLoading()) {
			if (adapter.isEmpty() || adapter.getItemViewType(0) == 17) {
				refresh();
			}
		}
        
		// Registered here and removed in onPause, so badge updates arrive only while this screen
		// is in the foreground.
		getMessageCentreCallback().addCallback(messageCentreCallback);
		refreshMessageBadge();
	}

	/**
	 * Buffer for the latest page. newsCallback fills it off the UI thread, and refreshRunnable
	 * reads it on the UI thread.
	 */
	private final ArrayList<TimelineAdapterBean> timelineItems = new ArrayList<TimelineAdapterBean>();
	
	/**
	 * 好友圈的最新动态
	 */
	@Override
	public void loadData(boolean refresh) {
		this.refreshing = refresh;
		prepareForLaunchData(refreshing);
		
		//刷新的时候进行遍历的重新加载
		if (refreshing) {
			// On a refresh, dataLoaded is reset so that banner1 and the completion notice wait for
			// the new news result.
			recommendLoaded = false;
			industryLoaded = false;
			cityLoaded = false;
			dataLoaded = false;
			
			recommendLoaded = true;
			industryLoaded = true;
			cityLoaded = true;
		}
		
		// A refresh with an empty adapter goes through loadFirstPage, so the placeholder can show
		// first; every other case requests the page directly.
		if (refreshing && adapter.isEmpty()) {
			loadFirstPage();
		} else {
			getAppService().loadFriendTrends(getPage(refreshing), 1, newsCallback);
		}
	}

	@Override
	protected boolean isNeedEmptyViewIfAdapterDataIsEmpty() {
		return false;
	}

	@Override
	protected boolean isDefaultLoadMore() {
		return true;
	}
	
	private boolean emptyResult = false;
	
	/**
	 * onStart resets the state, onFinish stores the parsed page and caches the first page, onError
	 * flags the failure, and onComplete marks the data as loaded and posts refreshRunnable.
	 */
	private final LoadCallback<JSONObject> newsCallback = new DelegatingCallback() {
		
		private boolean hasItems;
		
		@Override
		public void onStart() {
			hasItems = false;
			emptyResult = false;
			timelineItems.clear();
		}
		
		final void storeNews(JSONObject json) throws JSONException {
			timelineItems.clear();
			timelineItems.addAll(parseNewsList(json));
			
			emptyResult = !timelineItems.isEmpty();
			
        	// The placeholder and the duplicate removal are done while holding the timelineItems
        	// lock.
        	synchronized (timelineItems) {
        		hasItems = !timelineItems.isEmpty();
            	//如果用户资料不完整，显示一个空的Cell
            	if (refreshing && !hasItems && (StringUtils.isEmpty(getCurrentUser().mMobileNumber) || StringUtils.isEmpty(getCurrentUser().mPassword))) {
            		timelineItems.add(TimelineAdapterBean.emptyPlaceholder());
            	}
            	// On a refresh there is nothing to compare against, so null is passed. On an
            	// append, new items are checked against the adapter's rows so repeated posts are
            	// dropped.
            	TimelineAdapterBean.removeDuplicates(refreshing ? null : adapter.getItems(), timelineItems, 7);
        	}
		}

        public void storeNewsAndCache(JSONObject json, LoadCallback.LoadState state) throws Exception {
        	storeNews(json);
        	
        	// 缓存第一页数据
        	if (refreshing && state.hasData) {
        		getFileDiskCacheHelper().saveBytesByKey(".friendTrendsList", state.data);
        	}
        }

		@Override
		public void onFinish(Object o, LoadCallback.LoadState state) throws Exception {
			storeNewsAndCache((JSONObject) o, state);
		}

		@Override
		public void onError(Exception ex) {
			emptyResult = true;
    		notifyLaunchDataFail(ex);
		}
		
		@Override
		public void onComplete() {
			dataLoaded = true;
			// Posted through mHandler so the adapter is changed on that handler's thread, after
			// the page has been stored.
			mHandler.post(refreshRunnable);
		}
	};
	
	/**
	 * Holds the recommendation beans for one kind of recommendation: general, industry or city.
	 */
	public final class FriendRecommendLoader {
		
		/**
		 * The last raw response handled by storeResult.
		 */
		public JSONObject result;

		private Runnable onLoaded;
		private TimelineAdapterBean promoBean;
		
		/**
		 * Either empty, or a header followed by one view type 19 card. It is replaced only when a
		 * response yields users, so an empty response keeps the previous beans.
		 */
		private final ArrayList<TimelineAdapterBean> beans = new ArrayList<TimelineAdapterBean>();
		private final LoadCallback<JSONObject> callback = new DelegatingCallback() {
			
			private final ArrayList<UserAdapterBean> users = new ArrayList<UserAdapterBean>();
			
			public void storeResult(JSONObject json, LoadCallback.LoadState state) throws Exception {
				result = json;
				// Missing "Result" or "userArray" keys fall back to empty values, which leave the
				// user list empty.
				JSONArray userArray = JSONUtils.getJSONArray(JSONUtils.getJSONObject(json, "Result", JSONUtils.EMPTY_JSONOBJECT), "userArray", JSONUtils.EMPTY_JSONARRAY);
			
				users.clear();
				users.addAll(UserAdapterBean.createList(FriendTrendsListActivity.this, userArray, false));
				
				// Users come back with source names updated from contacts, then duplicates by uid
				// are removed before the list is trimmed.
				List<UserAdapterBean> finalNotifyContacts = UserAdapterBean.updateSourceNamesFromContacts(getCurrentUser(), users);
				users.clear();
				users.addAll(finalNotifyContacts);
				
				UserAdapterBean.removeDuplicatesByUid(null, users, 0);

				// 随机保留最多5个用户
				synchronized (beans) {
					Random random = new Random();
					// Example: with 8 users, 3 removals at random indexes leave 5, in their
					// original relative order.
					while (users.size() > 5) {
						users.remove(random.nextInt(users.size()));
					}
					
					if (!users.isEmpty()) {
						beans.clear();
						// The header goes first, so refreshRunnable's addItems puts it above the
						// card.
						beans.add(0, promoBean);
			        	TimelineAdapterBean bean = new TimelineAdapterBean();
			        	bean.mViewType = 19;
			        	bean.mRecommendFriendsObject = new RecommendFriendsBean();
			        	// Slots are filled in order from the front of the list. With 3 users,
			        	// slots 4 and 5 stay unset.
			        	if (users.size() > 0) {
			        		UserAdapterBean userBean = users.remove(0);
			        		bean.mRecommendFriendsObject.uid1 = userBean.mUid;
			        		bean.mRecommendFriendsObject.vAuth1 = userBean.mVAuth;
	                        bean.mRecommendFriendsObject.member1 = userBean.mMember;
	                        bean.mRecommendFriendsObject.name1 = userBean.mChineseName;
			        	}
			        	if (users.size() > 0) {
			        		UserAdapterBean userBean = users.remove(0);
			        		bean.mRecommendFriendsObject.uid2 = userBean.mUid;
			        		bean.mRecommendFriendsObject.vAuth2 = userBean.mVAuth;
	                        bean.mRecommendFriendsObject.member2 = userBean.mMember;
	                        bean.mRecommendFriendsObject.name2 = userBean.mChineseName;
			        	}
			        	if (users.size() > 0) {
			        		UserAdapterBean userBean = users.remove(0);
			        		bean.mRecommendFriendsObject.uid3 = userBean.mUid;
			        		bean.mRecommendFriendsObject.vAuth3 = userBean.mVAuth;
	                        bean.mRecommendFriendsObject.member3 = userBean.mMember;
	                        bean.mRecommendFriendsObject.name3 = userBean.mChineseName;
			        	}
			        	if (users.size() > 0) {
			        		UserAdapterBean userBean = users.remove(0);
			        		bean.mRecommendFriendsObject.uid4 = userBean.mUid;
			        		bean.mRecommendFriendsObject.vAuth4 = userBean.mVAuth;
	                        bean.mRecommendFriendsObject.member4 = userBean.mMember;
	                        bean.mRecommendFriendsObject.name4 = userBean.mChineseName;
			        	}
			        	if (users.size() > 0) {
			        		UserAdapterBean userBean = users.remove(0);
			        		bean.mRecommendFriendsObject.uid5 = userBean.mUid;
			        		bean.mRecommendFriendsObject.vAuth5 = userBean.mVAuth;
			        		bean.mRecommendFriendsObject.member5 = userBean.mMember;
	                        bean.mRecommendFriendsObject.name5 = userBean.mChineseName;
			        	}
			        	
			        	// The type is chosen by which header instance this loader holds: 0 for
			        	// general, 1 for industry and 2 for city.
			        	if (promoBean == recommendPromoBean) {
			        		bean.mRecommendFriendsObject.recommendType = 0;
			        	} else if (promoBean == industryPromoBean) {
			        		bean.mRecommendFriendsObject.recommendType = 1;
			        	} else if (promoBean == cityPromoBean) {
			        		bean.mRecommendFriendsObject.recommendType = 2;
			        	}

		        		beans.add(bean);
		        		
		        		users.clear();
					}
				}
			}

			@Override
			public void onFinish(Object o, LoadCallback.LoadState state) throws Exception {
				storeResult((JSONObject) o, state);
			}
			
			@Override
			public void onComplete() {
				// The loaded flag is set before the list is rebuilt, and refreshRunnable then runs
				// using the current value of refreshing.
				if (onLoaded != null) {
					onLoaded.run();
				}

				runOnUiThread(refreshRunnable);
			}
		};
		
		public FriendRecommendLoader(Runnable onLoaded, TimelineAdapterBean promoBean) {
			this.onLoaded = onLoaded;
			this.promoBean = promoBean;
		}
		
		public ArrayList<TimelineAdapterBean> getBeans() {
			return beans;
		}
	}
	
	/**
	 * Parses the news array into beans, then inserts each recommended product (type 1, view type
	 * 35) or purchase (type 2, view type 34). Example: with 10 beans, insertPosition 3 goes to
	 * index 3, while 0 or 15 goes to the front. Each insertion shifts the items placed earlier.
	 */
	final Collection<? extends TimelineAdapterBean> parseNewsList(
			JSONObject resp) throws JSONException {
		JSONObject result = JSONUtils.getJSONObject(resp, "Result", JSONUtils.EMPTY_JSONOBJECT);

		JSONArray userArray = JSONUtils.getJSONArray(result, "UserNewsArray", JSONUtils.EMPTY_JSONARRAY);
		JSONArray recommendArray = JSONUtils.getJSONArray(result, "RecommendNewsArray", JSONUtils.EMPTY_JSONARRAY);

		AdInfo adInfo = new AdInfo(result);
		ArrayList<TimelineAdapterBean> beans = new ArrayList<TimelineAdapterBean>(TimelineAdapterBean.parseBeans(getMainActivity(), userArray, adInfo, true));
		if (JSONUtils.isNotEmpty(recommendArray)) {
			for (int i = 0; i < recommendArray.length(); i++) {
				JSONObject json = recommendArray.getJSONObject(i);
				int promoteType = JSONUtils.getInt(json, "promoteType", 0);
				int insertPosition = JSONUtils.getInt(json, "insertPosition", 0);
				switch (promoteType) {

				// 产品推荐
				case 0x01: {
					TimelineAdapterBean bean = new TimelineAdapterBean();
					bean.releaseProductDynamic = ProductTimelineBean.create(bean, getMainActivity(), json);
					bean.mViewType = 35;
					//插入到固定位置 
					if (insertPosition > 0 && insertPosition <= beans.size()) {
						beans.add(insertPosition, bean);
					} else {
						beans.add(0, bean);	
					}
					break;
				}
				
				// 采购推荐
				case 0x02: {
					TimelineAdapterBean bean = new TimelineAdapterBean();
					bean.mPurchaseAdapterBean = new PurchaseAdapterBean(json, 0, System.currentTimeMillis()) ;
					bean.mViewType = 34;
					//插入到固定位置 
					if (insertPosition > 0 && insertPosition <= beans.size()) {
						beans.add(insertPosition, bean);
					} else {
						beans.add(0, bean);	
					}
					break;
				}

				// Promotion types other than 1 and 2 are ignored.
				default:
					break;
				}
			}
		}

		return beans;
	}
	
	/**
	 * 消息中心更新后刷新角标
	 */
	private final LoadCallback<Object> messageCentreCallback = new DelegatingCallback<Object>() {
		
		@Override
		public void onFinish(Object resp, LoadCallback.LoadState state) throws Exception {
			// refreshMessageBadge changes views, so it is posted through mHandler rather than run
			// on the callback's thread.
			mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					refreshMessageBadge();
				}
			});
		}
	};
	
	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with addCallback in onResume, so the callback stops firing once the screen is
		// paused.
		getMessageCentreCallback().removeCallback(messageCentreCallback);
	}
}

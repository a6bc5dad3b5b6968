/*
 * Shows users either of a chosen city or near the device, paging them into the list that the base
 * class manages. onCreate builds the layout and starts the application's shared location client.
 * loadData then fills the first page from JSON passed in the intent, or calls requestPage, which
 * asks the server for nearby users when cityName is empty and for city users otherwise.
 * dataListener passes each response to updateUserList and uses infoCode, set by parseUsers, to
 * decide whether more pages exist. In tab mode, tapping the title opens a city picker, and its
 * result flows through setCityName into a refresh. LocationReceiver stores the located city on the
 * current user, sends the coordinates to the server, and refreshes an empty list.
 */
package com.quadavik;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.quadavik.ui.NavBarHelper;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.MobclickAgentUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapterbean.UserAdapterBean;
import com.bellatro.client.android.api.DelegatingCallback;
import com.bellatro.client.android.api.LoadCallback;

import java.util.Collection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 城市用户列表activity
 */
public final class CityUserListActivity extends AbstractUserListActivity {
	
	/**
	 * 地图定位
	 */
	public LocationClient locationClient;
	
	/**
	 * The receiver is registered on the shared client in onCreate and unregistered in onDestroy,
	 * so it only gets fixes while this activity exists.
	 */
	public BDLocationListener locationListener = new LocationReceiver();

    private ViewGroup rootLayout;
    /**
     * Read once from the intent. It picks the pull-to-refresh layout, enables the title updates in
     * postNavControlsInvalidate, and changes which activity getMainActivity returns.
     */
    private boolean includeInTab2;
    public RMTApplication app;
	
	/** 当前城市 */
	private String cityName;
	/**
	 * Written by every loadData call and read later by callbacks on other threads, so a new load
	 * changes what a pending response sees.
	 */
	private boolean refreshing;
	/**
	 * True when the intent has the first-city key at all, even with an empty value; the first
	 * loadData clears it.
	 */
	private boolean firstCityPending;
	
	/**
	 * Set by parseUsers from Result.info, defaulting to 0; dataListener reads it after
	 * updateUserList returns.
	 */
	private int infoCode;

	/**
	 * A wrapper for the search header, added to the list as its header view; its top position
	 * decides which flag the scroll listener passes to switchContainer.
	 */
	private RelativeLayout headerLayout;
	private View searchHeadView;
	
	private TextView locationText;
	
	/**
	 * Only picks which analytics label is sent for city picking and people search.
	 */
	private boolean isOutSide = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		includeInTab2 = getIntent().getBooleanExtra("extra_includeInTab2", false);
		isOutSide = getIntent().getBooleanExtra("mIsOutSide", false);
        // Only the key's presence is tested here, so an empty value still counts as pending;
        // loadData then falls back to a network request.
        firstCityPending = getIntent().getExtras().containsKey("extra_firstCityResponseJson");
        if (firstCityPending) {
            // A non-empty JSON means the first page is already supplied; cityName becomes "",
            // which selects nearby mode.
            if (StringUtils.isNotEmpty(getIntent().getStringExtra("extra_firstCityResponseJson"))) {
                /* 首次进入，使用本地定位的城市 */
                cityName = "";
            }
        }

        // The root is built in code and the list layout is inflated into it. The pull-to-refresh
        // variant is used only inside the tab.
        rootLayout = new RelativeLayout(this);
        rootLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        rootLayout.addView(getLayoutInflater().inflate((includeInTab2 ? R.layout.pull_to_refresh_listview : R.layout.listview),
                rootLayout, false));
        super.setContentView(rootLayout);

        super.onCreate(savedInstanceState);
        
        this.app = (RMTApplication) this.getApplication();
		// The client belongs to the application, not to this activity. It is started only when it
		// is not already running; onPause stops it, and loadData may start it again.
		this.app.initLocation();
		this.locationClient = this.app.locationClient;
		this.locationClient.registerLocationListener(locationListener);
		if(locationClient != null && !locationClient.isStarted()){
			this.locationClient.start();
			this.locationClient.requestLocation();
		}
        /*
         * 统计：城市用户
         */
        MobclickAgentUtils.onEvent(this, "OpenCityUsers");


        // The title is set only when the label exists; the showBackButton and navRight calls below
        // do not check for null.
        if (getNavigationBarHelper().titleLabel != null) {
            getNavigationBarHelper().titleLabel.setText(R.string.text_city_contacts);
        }
        getNavigationBarHelper().showBackButton();
        getNavigationBarHelper().navRight.setVisibility(View.INVISIBLE);
        // The listener hides the search header on a downward fling and shows it again on an upward
        // one.
        setOnScrollListener(scrollListener);

	}		

	/**
	 * 刷新导航条控件状态
	 */
	public final void postNavControlsInvalidate() {
		// Outside the tab the navigation bar is left as onCreate set it. Inside the tab, the title
		// shows the city name, or the vicinity string when cityName is empty, and tapping it opens
		// the city picker.
		if(!includeInTab2){
			return;
		}else{
			if (getNavigationBarHelper().titleLabel != null) {
				getNavigationBarHelper().titleLabel.setText(R.string.text_city_contacts);
				if (StringUtils.isNotEmpty(cityName)) {
					NavBarHelper.setArrowText(getNavigationBarHelper().titleLabel, cityName);
				} else {
					NavBarHelper.setArrowText(getNavigationBarHelper().titleLabel, getString(R.string.text_vicinity));
				}
				getNavigationBarHelper().titleLabel.setOnClickListener(cityClickListener);
			}
			getNavigationBarHelper().navRight.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		postNavControlsInvalidate();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Locating stops while the activity is paused; loadData starts it again on a refresh in
		// nearby mode.
		if (locationClient != null && locationClient.isStarted())
			locationClient.stop();
	}

	@Override
	protected void onDestroy() {
		if (locationClient != null)
			locationClient.unRegisterLocationListener(locationListener);
		super.onDestroy();
	}

	@Override
	protected int getActivityFinishAminationAction() {
		return ACTIVITY_FINISH_WAY_IS_SLIDE_RIGHT_OUT;
	}

	@Override
	protected Activity getMainActivity() {
		// In tab mode it climbs up to two levels: the grandparent if one exists, else the parent,
		// which may be null. Outside the tab it returns this activity, which then runs the
		// transitions and receives the analytics events.
		if (includeInTab2) {
			Activity parent = getParent();
			if (parent != null) {
				Activity grandParent = parent.getParent();
				if (grandParent != null) {
					return grandParent;
				} else {
					return parent;
				}
			} else {
				return getParent();
			}
		} else {
			return this;
		}
	}

	/**
	 * 设置当前显示城市的名称
	 * 
	 * @param cityName 当为null或空串时，说明显示本地城市
	 */
	public final void setCityName(String cityName) {
		// Null becomes "", so null and "" both mean local. Only a real change updates the title
		// and reloads. For example, a current "" followed by null does nothing.
		if(cityName==null) cityName="";
		if (!cityName.equals(this.cityName)) {
			this.cityName = cityName;
			/* 刷新TAB导航条 */
			postNavControlsInvalidate();
			postRefresh();
		}
	}

    @Override
    protected View getDefaultEmptyView() {
        // A full-size image on an opaque background, shown while the list has no users.
        ImageView nofriends = new ImageView(this);
        nofriends.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        nofriends.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        nofriends.setBackgroundColor(0xFFFEFEFE);
        nofriends.setImageResource(R.drawable.image_city_user_empty);
        return nofriends;
    }

    @Override
	public void loadData(boolean isRefresh) {
		// The flag is stored before anything else, because the background runnable and
		// dataListener read the field and not the argument.
		this.refreshing = isRefresh;
		// Restarts locating on a refresh in nearby mode when the client has stopped, for example
		// after onPause.
		if(StringUtils.isEmpty(cityName) && this.refreshing && locationClient != null && !locationClient.isStarted()){
			this.locationClient.start();
			this.locationClient.requestLocation();
		}
        prepareForLaunchData(refreshing);
        
        // A refresh posts a switchContainer call with true to the handler, so it runs after the
        // current work on that thread.
        if(isRefresh){
        	mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					getActivityHelper().switchContainer(headerLayout, rootLayout, searchHeadView, true);
				}
			});
        }

		// The flag is cleared before the background task is queued, so every later load goes
		// straight to requestPage.
		if (firstCityPending) {
			firstCityPending = false;
			getAppService().runOnBackstageThread(new Runnable() {

				@Override
				public void run() {

					// Runs off the UI thread. The passed JSON is fed to updateUserList as if it
					// were a server response, and getPage is called just as requestPage would call
					// it, with its result unused.
					String firstCityResponseJson = getIntent().getStringExtra("extra_firstCityResponseJson");

					if (StringUtils.isNotEmpty(firstCityResponseJson)) {			
						try {
							/* 首次进入，直接使用传递过来的json串 */
							updateUserList(refreshing, new JSONObject(firstCityResponseJson));
	                        getPage(refreshing);
	                        notifyLaunchDataCompleted(refreshing, false);
						} catch (Exception e) {
							notifyLaunchDataFail(e);								
						}
					} else {
						// The key was present but empty, so the page is fetched from the server as
						// usual.
						requestPage(refreshing);
					}
				}
			});
		} else {
			requestPage(isRefresh);
		}
	}

	/**
	 * An empty cityName selects the nearby-users call. Otherwise the city-users call gets the city
	 * name and empty strings for its other text arguments. Both calls take their page from getPage
	 * with the refreshing field and report to dataListener.
	 */
	public void requestPage(boolean isRefresh) {
		
		if(StringUtils.isEmpty(cityName)){
			getAppService().getNearbyUsers(getPage(this.refreshing), 0,dataListener);
		}else{
			getAppService().getCityUsers("",cityName,"", getPage(this.refreshing), 0, "", dataListener);
		}
	}

	/**
	 * A touch starts a measurement and a fling ends it. If the first visible row moved down the
	 * list in between, the search header is hidden; otherwise it is shown.
	 */
	final private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

		boolean pendingScrollUpdate = false;
		int currentFirstVisibleItem;
		int lastFirstVisibleItem;

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
				int totalItemCount) {
			// The first onScroll after a touch records the starting row; later calls update only
			// the current row.
			if (pendingScrollUpdate) {
				lastFirstVisibleItem = firstVisibleItem;
				pendingScrollUpdate = false;
			}
			currentFirstVisibleItem = firstVisibleItem;
			
			// A header whose top has not scrolled above the list's top passes true to
			// switchContainer; one scrolled off passes false.
			if(headerLayout.getTop()>=0){
				getActivityHelper().switchContainer(headerLayout, rootLayout, searchHeadView, true);
			}else{
				getActivityHelper().switchContainer(headerLayout, rootLayout, searchHeadView, false);
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// When a touch scroll starts, both positions reset and the next onScroll takes the
			// baseline.
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
				pendingScrollUpdate = true;
				currentFirstVisibleItem = 0;
				lastFirstVisibleItem = 0;

			} else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
				// Example: the touch starts at row 3, and the fling begins with row 7 first, so 7
				// > 3 hides the header. Row 1, or an unchanged row 3, shows it.
				if (currentFirstVisibleItem > lastFirstVisibleItem) {	
					if (searchHeadView.getVisibility() != View.GONE)
						searchHeadView.setVisibility(View.GONE);
				} else {
					if (searchHeadView.getVisibility() != View.VISIBLE)
						searchHeadView.setVisibility(View.VISIBLE);
				}		
			}
		}

	};

	/**
	 * Opens the picker with the current city, choose type 1, and a hot-city list that holds only
	 * the vicinity label. The result arrives in onActivityResult under request code 213, and the
	 * slide-in animation runs on the main activity.
	 */
	private final View.OnClickListener cityClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {	
			Intent intent = new Intent(CityUserListActivity.this, CityAndIndustryFilterSearchActivity.class);
			intent.putExtra("extra_cityName", cityName);
			intent.putExtra("extra_chooseType",1);
			intent.putExtra("extra_optionTopHotCityArray", new String[] {getString(R.string.text_vicinity) });
			startActivityForResult(intent, 213);
			getMainActivity().overridePendingTransition(R.anim.in_from_bottom, R.anim.no_anim); 
			
			if(isOutSide){
				 MobclickAgentUtils.onEvent(getMainActivity(), "CityChoosecity", "发现人脉中城市人脉筛选城市");
			}else{
				 MobclickAgentUtils.onEvent(getMainActivity(), "CityChoosecity", "人脉中城市人脉筛选城市");
			}
			
		}
	};

	@Override
	protected void initAdapterOptions() {

		// Inflated with no parent, then wrapped in headerLayout with AbsListView layout
		// parameters, which list header views need. Tapping it opens the advanced search with a
		// fade and sends three analytics events.
		searchHeadView = getLayoutInflater().inflate(R.layout.item_search_layout_head_view, null);
		searchHeadView.findViewById(R.id.search_layout).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startFadeActivity(new Intent(getMainActivity(),
								AdvancedPeopleOrGroupSearchActivity.class));
						
						/* 统计：人脉搜索 */
						MobclickAgentUtils.onEvent(getMainActivity(), "ContactsSearch");
						
						if(isOutSide){
							MobclickAgentUtils.onEvent(getMainActivity(),  "LeftSearchPeopleClick", "发现人脉中人脉搜索按钮点击数");
						}else{
							MobclickAgentUtils.onEvent(getMainActivity(),  "LeftSearchPeopleClick", "人脉页中人脉搜索按钮点击数");
						}
						
						/* 统计：搜人脉——>人脉搜索 */
						MobclickAgentUtils.onEvent(getMainActivity(), "SC_SearchClick_v1635",
								"搜人脉_点击人脉搜索");
					}
				});

		TextView homeEditText = (TextView) searchHeadView.findViewById(R.id.search_layout_hint_text);
		homeEditText.setText(R.string.hint_input_a_name_or_company_name);
		
		headerLayout = new RelativeLayout(this);
		headerLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT));
		headerLayout.addView(searchHeadView, AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT);
		
		// The header is added here and not in onCreate; this method builds both searchHeadView and
		// headerLayout, which the scroll listener and loadData use.
		getListView().addHeaderView(headerLayout);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only an OK result from the picker changes the city. setCityName ignores an unchanged
		// name and turns a null extra into "".
		if (requestCode == 213) {
			if (resultCode == Activity.RESULT_OK) {
				/* 切换城市 */
				setCityName(data.getStringExtra("result_cityName"));
			}
		}
	}

	@Override
	public Collection<? extends UserAdapterBean> parseUsers(JSONObject joResponse)
			throws JSONException {
		// A missing Result, info or userArray falls back to an empty object, 0 or an empty array,
		// so a bare response parses to no users and infoCode 0.
		JSONObject mJoResult = JSONUtils.getJSONObject(joResponse, "Result", JSONUtils.EMPTY_JSONOBJECT);
		infoCode = JSONUtils.getInt(mJoResult, "info", 0);
		return UserAdapterBean.createList(this, JSONUtils.getJSONArray(mJoResult, "userArray", JSONUtils.EMPTY_JSONARRAY), false);
	}

	private final LoadCallback<JSONObject> dataListener = new DelegatingCallback() {

		public void handleData(JSONObject jo, LoadCallback.LoadState loadState) throws Exception {
			
			// In nearby mode, more rows exist only when infoCode is 2 and users came back. In city
			// mode, any non-empty page means more rows, whatever infoCode says. Example: 20 users
			// with info 0 end paging nearby, but keep paging in a city.
			int count = updateUserList(refreshing, jo);
			
			boolean noMoreRows = true;
			if(infoCode == 2 && count != 0){
				noMoreRows = false;
			}
			
			if(StringUtils.isNotEmpty(cityName)){
				if(count == 0){
					noMoreRows = true;
				}else{
					noMoreRows = false;
				}
			}
			
			notifyLaunchDataCompleted(refreshing, noMoreRows);
		}

		@Override
		public void onError(Exception error) {
			// Server and network failures go to the base class's failure path, the same one used
			// for a bad first-page JSON.
			notifyLaunchDataFail(error);
		}

		@Override
		public void onFinish(Object data, LoadCallback.LoadState loadState) throws Exception {
			// The result is cast to a JSONObject before it is handled.
			handleData((JSONObject) data, loadState);
		}
	};	
	
	public class LocationReceiver implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Only GPS and network fixes update the user and the server; other fixes, and null,
			// skip to the location-text block below.
			if (location != null && (location.getLocType() == BDLocation.TypeGpsLocation
					|| location.getLocType() == BDLocation.TypeNetWorkLocation)) {
				getCurrentUser().province = location.getProvince();
				getCurrentUser().city = location.getCity();			
				final String longitude = String.valueOf(location.getLongitude());
				final String latitude = String.valueOf(location.getLatitude());										
				// After the server accepts the coordinates, the list refreshes only when it is
				// empty, so loaded results are not reset.
				getAppService().updateLocation(longitude, latitude,new DelegatingCallback() {
					
					@Override
					public void onFinish(Object data, LoadCallback.LoadState loadState) throws Exception {
						handleData((JSONObject)data, loadState);
					}

					public void handleData(JSONObject retobj, LoadCallback.LoadState loadState)
							throws Exception {
						if(adapter.isEmpty()){
							refresh();
						}
					}
				});
				
				// One accepted fix is enough, so locating stops until loadData or onCreate starts
				// it again.
				if(locationClient!=null){
					if(locationClient.isStarted()){
						locationClient.stop();
					}
				}
				
			}
			
			if(locationText!=null){
				if(location!=null && StringUtils.isNotEmpty(location.getCity())){
					// A reload is posted only while the text still shows the getting-location
					// string, that is, on the first fix that has a city name.
					if(getString(R.string.text_get_location).equals(locationText.getText())){
						postRefresh();
					}
					locationText.setText(location.getCity());
				}else{
					locationText.setText(R.string.text_can_not_get_locat_city_info);
				}
			}
			
		}
	}
}

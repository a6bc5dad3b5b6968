/*
 * Shows a pageable list of users filtered by industry and city, with a search header that hides or
 * shows as the list scrolls. The nav title opens an industry chooser and the right nav text opens
 * a city chooser. Their results come back through onActivityResult to setIndustry or setCityName,
 * which refresh the title and post a refresh. loadData stores the refresh flag in a shared field,
 * because parseUsers and the response callbacks read it later. It then uses JSON passed in the
 * intent once, or calls requestUsers, which picks the nearby or the industry endpoint. A location
 * client is started in onCreate, stopped after the first GPS or network fix or on pause, and the
 * filters are saved to preferences in onDestroy.
 */
package com.quadavik;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.quadavik.ui.NavBarHelper;
import com.bellatro.android.util.DisplayUtil;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.LogUtils;
import com.bellatro.android.util.MobclickAgentUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapterbean.UserAdapterBean;
import com.bellatro.client.android.api.DelegatingCallback;
import com.bellatro.client.android.api.LoadCallback;
import com.bellatro.client.android.entity.constant.IndustryUniteCode;
import com.bellatro.client.android.entity.constant.UserIndustryConstant;

import java.util.Collection;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 人脉中行业人脉列表界面<br>
 *
 */
public final class IndustryUserListActivity extends AbstractIndustryAndCityNavHeadFilterListAndUserListActivity{

	/**
	 * Read from Result.hasActive of each parsed page, defaulting to "", and sent back with the
	 * next loadIndustryUsers call.
	 */
	private String hasActive;
	/**标识是否来自于tab2*/
	private boolean includeInTab2 = false;
	/**
	 * Set in onCreate to true when there is no parent activity; it selects analytics labels, lets
	 * setCityName enable the filter and controls whether onCreate syncs the industry filter view.
	 */
	private boolean isTopLevel = false;

	/**
	 * Pixel width of the nav side buttons, computed in onCreate from 78dp (for example 156 px at
	 * density 2.0) and also applied to the city text in postNavControlsInvalidate.
	 */
	private int buttonWidth;

	/**
	 * True when the intent carries extra_firstIndustryResponseJson; the first loadData clears it
	 * so that only that one load uses the intent data.
	 */
	private boolean hasFirstIndustryResponse;
	/**
	 * Holds the flag of the latest loadData call; callbacks read this field when the response
	 * arrives, not the value at request time.
	 */
	private boolean refreshing;
	private LinearLayout container;
	private View headView;

	/**
	 * 0 means no up/down filter, 1 upstream, 2 downstream; any other nonzero value shows the
	 * generic up/down title.
	 */
	public  int industryUpDownVal;


	/**
	 * Ignores taps while a load is running, then opens the chooser in industry mode (type 2) with
	 * the current code and up/down value.
	 */
	private final View.OnClickListener industryClickListener = new View.OnClickListener() {

		@Override
        public void onClick(View v) {
	        //如果列表在加载中就不参与点击事件
			if(isLoading()) return ;

			Intent intent = new Intent(IndustryUserListActivity.this, CityAndIndustryFilterSearchActivity.class);
			intent.putExtra("extra_chooseType", 2);
			intent.putExtra("extra_industryUnionCode", selectedIndustry != null ? selectedIndustry.iuCode : "");
			intent.putExtra("extra_isIncludeUpDownIndustrySelect", true);
			intent.putExtra("extra_upDownIndustryVal", industryUpDownVal);
			intent.putExtra("extra_optionIsUseAllIndustry", true);

			// Request code 212 is matched in onActivityResult, which passes the chosen code and
			// mode to setIndustry.
			startActivityForResult(intent, 212);
			getMainActivity().overridePendingTransition(R.anim.in_from_bottom, R.anim.no_anim);

			if (isTopLevel) {
				// The same event name gets a different label depending on whether this screen is
				// top-level.
				com.bellatro.android.util.MobclickAgentUtils.onEvent(getMainActivity(), "IndustryChooseIndustry", "发现人脉中行业人脉筛选行业");
			} else {
				com.bellatro.android.util.MobclickAgentUtils.onEvent(getMainActivity(), "IndustryChooseIndustry", "人脉中行业人脉筛选行业");
			}
        }

	};

	/**
	 * Opens the same chooser in city mode (type 1) with the current city; its result arrives under
	 * request code 213 and goes to setCityName.
	 */
	private final View.OnClickListener cityClickListener = new View.OnClickListener() {

		@Override
        public void onClick(View v) {
	        //如果列表在加载中就不参与点击事件
			if(isLoading()) return ;

			Intent intent = new Intent(IndustryUserListActivity.this, CityAndIndustryFilterSearchActivity.class);
			intent.putExtra("extra_chooseType", 1);
			intent.putExtra("extra_cityName", cityName);
			// The all-city string is the only hot-city option offered, so the user can pick "all"
			// and clear the city filter.
			intent.putExtra("extra_optionTopHotCityArray", new String[] {getString(R.string.text_all_city)});
			startActivityForResult(intent, 213);
			getMainActivity().overridePendingTransition(R.anim.in_from_bottom, R.anim.no_anim);

			if (isTopLevel) {
				com.bellatro.android.util.MobclickAgentUtils.onEvent(getMainActivity(), "IndustryChooseCity", "发现人脉中行业人脉筛选城市");
			} else {
				com.bellatro.android.util.MobclickAgentUtils.onEvent(getMainActivity(), "IndustryChooseCity", "人脉中行业人脉筛选城市");
			}
		}

	};

	/**
	 * Unlike the two filter listeners, this one has no isLoading guard, so the search screen opens
	 * even during a load.
	 */
	private final View.OnClickListener searchClickListener = new View.OnClickListener() {

		@Override
        public void onClick(View v) {
			//点击搜索栏进入人脉搜索界面
			startFadeActivity(new Intent(getMainActivity(),AdvancedPeopleOrGroupSearchActivity.class));

			com.bellatro.android.util.MobclickAgentUtils.onEvent(getMainActivity(),"ContactsSearch");
			if (isTopLevel) {
				com.bellatro.android.util.MobclickAgentUtils.onEvent(getMainActivity(), "LeftSearchPeopleClick", "发现人脉中人脉搜索按钮点击数");
			} else {
				com.bellatro.android.util.MobclickAgentUtils.onEvent(getMainActivity(), "LeftSearchPeopleClick", "人脉页中人脉搜索按钮点击数");
			}
        }
	};

	/**
	 * Decides header visibility by comparing the last visible row with the one recorded at the
	 * previous scroll-state change.
	 */
	private final AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

		// Last visible position saved at touch-scroll or fling; it is not updated on idle.
		int lastPosition = 0;  

		@Override

		public void onScroll(AbsListView view, int firstVisibleItem,

				int visibleItemCount, int totalItemCount) {  
			
		}

		@Override

		public void onScrollStateChanged(AbsListView view, int scrollState) {  

			switch (scrollState) {  

			//在屏幕显示列表项 
			case SCROLL_STATE_IDLE:  
			//触摸滚动  
			case SCROLL_STATE_TOUCH_SCROLL:  
			//拖动快速滚动  
			case SCROLL_STATE_FLING:  
				//根据滚动方向决定搜索栏是否显示
				int lastIndex = view.getLastVisiblePosition();

				// Example: lastPosition 10 is saved when a fling starts, then idle arrives with
				// last visible 7, so the list moved up and the header shows; with 15 it hides. A
				// value of 1 or less keeps the header shown near the top.
				if(lastIndex < lastPosition || lastIndex <= 1){

					//View设置显示

					if(headView.getVisibility() != View.VISIBLE){

						headView.setVisibility(View.VISIBLE); 

					}

				}else{

					//View设置不显示

					if(headView.getVisibility() != View.GONE){

						headView.setVisibility(View.GONE);

					}

				}

				break;  

			default:  

				break;  

			}

			// Runs after the visibility decision so that the check above compares against the
			// previous position; updating first would compare the value with itself.
			switch (scrollState) {  

			case SCROLL_STATE_IDLE:  

				break;  

			case SCROLL_STATE_TOUCH_SCROLL:  

			case SCROLL_STATE_FLING:  

				lastPosition = view.getLastVisiblePosition();   

				break;  

			default:  

				break;  

			}
		}

	};

	/**移除特殊列表对象*/
	private void removeTipBean(){
		// Returns early only when industryTipState is negative and the list is loading or the tip
		// should still show. Example: not loading, tip not due, state -1 means the tip row is
		// removed.
		if((isLoading() || getCurrentUser().shouldShowIndustryTip()) && getCurrentUser().industryTipState < 0) return;

		try {
			UserAdapterBean tipBean = null;
			@SuppressWarnings("unchecked")
			List<UserAdapterBean> items = (List<UserAdapterBean>) (List) userAdapter.getItems();
			// Keeps the last row with view type 3, so at most one tip row is removed per call.
			for (UserAdapterBean tmpBean : items) {
				if(tmpBean.mViewType == 3){
					tipBean = tmpBean;
				}
			}
			if (tipBean != null) {
				userAdapter.removeItem(tipBean);
				userAdapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			LogUtils.printStackTrace(e);
		}

	}
	
	/**百度地图定位类*/
	public  LocationClient mLocationClient;
	/**
	 * Registered with the location client in onCreate and unregistered in onDestroy.
	 */
	public  BDLocationListener myListener = new LocationReceiver();
	public  RMTApplication app;

	public class LocationReceiver implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null) return;
			
			// Only GPS and network fixes are used; other result types are ignored and the client
			// keeps running.
			if(location.getLocType() == BDLocation.TypeGpsLocation||location.getLocType()==BDLocation.TypeNetWorkLocation){
				getCurrentUser().locationProvince = location.getProvince();
				getCurrentUser().locationCity = location.getCity();

				String longitude = String.valueOf(location.getLongitude());
				String latitude = String.valueOf(location.getLatitude());

				// Uploads the coordinates as strings; when the upload finishes and the adapter
				// holds no rows, the list is refreshed.
				getAppService().uploadLocation(longitude, latitude, new DelegatingCallback() {
					
					public void handleResponse(JSONObject data,LoadCallback.LoadState loadState) throws Exception {
						if(userAdapter.isEmpty()){
							refresh();
						}
					}

					@Override
					public void onFinish(Object result, LoadCallback.LoadState loadState)
							throws Exception {
						handleResponse((JSONObject)result, loadState);
					}
				});
				
				// Stops the client after the first accepted fix; a nearby refresh in requestUsers
				// can start it again.
				if(mLocationClient!=null&&mLocationClient.isStarted()){
					mLocationClient.stop();
				}
			}
		}
	}

	/**
	 * Inside tab2 this climbs to the grandparent activity when one exists, otherwise it uses the
	 * parent; standalone, it returns this activity.
	 */
	@Override
	protected  Activity getMainActivity() {
		//包含在tab2中时使用最外层的父Activity
		Activity mainActivity = includeInTab2? this.getParent(): this;
		if(includeInTab2 && mainActivity != null){
			Activity parentActivity = mainActivity.getParent();
			if(parentActivity != null)
			mainActivity = parentActivity;
		}

		return mainActivity;
	}

	@Override
	protected  int getActivityFinishAminationAction() {
		return ACTIVITY_FINISH_WAY_IS_SLIDE_RIGHT_OUT;
	}

	@Override
	@SuppressWarnings("unchecked")
	public  Collection<? extends UserAdapterBean> parseUsers(JSONObject response)
			throws JSONException {
		// A missing Result or userArray falls back to an empty object or array, so the page parses
		// to an empty list instead of failing.
		JSONObject resultObject = JSONUtils
				.getJSONObject(response, "Result",JSONUtils.EMPTY_JSONOBJECT);
		JSONArray userArray = JSONUtils.getJSONArray(resultObject, "userArray",
				JSONUtils.EMPTY_JSONARRAY);
		hasActive = JSONUtils.getString(resultObject, "hasActive", "");
		final List<UserAdapterBean> mUsers = UserAdapterBean.createList(this, userArray, false);

		// The current adapter items are passed only when appending a page; on refresh null is
		// passed because the list is being replaced.
		UserAdapterBean.removeDuplicatesByUid(refreshing?null : (List) userAdapter.getItems(), mUsers,0);


		if (getCurrentUser().shouldShowIndustryTip() && refreshing) {
			//添加行业用户提示列表bean
			if(getCurrentUser().industryTipState==-1) {
				final UserAdapterBean tipBean = new UserAdapterBean();
				tipBean.mViewType = 3;
				Random mRandom = new Random(System.currentTimeMillis());
				// Position 1 to 4, clamped to the list size. Example: 2 users and a draw of 4 give
				// index 2, so the tip goes last; with 0 users it becomes the only row.
				int index = 1 + mRandom.nextInt(4);
				if(index > mUsers.size()){
					index=mUsers.size();
				}
				mUsers.add(index, tipBean);
			}
		}

		return mUsers;
	}

	/**设置搜索的行业结果
	 * @param industry 行业
	 * @param upDownVal 上下游行业值val*/
	public final void setIndustry(IndustryUniteCode industry,int upDownVal){
		// No equality check here, unlike setCityName, so picking the same industry still
		// refreshes.
		selectedIndustry = industry;
		industryUpDownVal = upDownVal;

		postNavControlsInvalidate();
		postRefresh();
	}
	
	/**设置搜索城市值
	 * @param cityName*/
	public final void setCityName(String cityName){
		// Null or empty maps to the all-city text; the comparison below then skips the refresh
		// when the city did not change.
		if(StringUtils.isEmpty(cityName)) cityName = getString(R.string.text_all_city);
		if(!cityName.equals(this.cityName)){
			if (!isTopLevel) setFilterEnabled(true);

			this.cityName = cityName;
			
			postNavControlsInvalidate();
			postRefresh();
		}
	}

	/**加载人脉用户列表
	 * @param isRefresh 是否刷新*/
	public  void requestUsers(boolean isRefresh) {
		String city = cityName;

		// "All" and "all cities" are both sent to the server as an empty city.
		if(getString(R.string.text_all).equals(city) || getString(R.string.text_all_city).equals(city)) {
			//全部/全部城市定义为空
			city = "";
		}

		String categoryCode = "";
		String area = "";
		boolean isParseArea = false;

		// A concrete industry takes precedence; only without one does the up/down value pick the
		// user's upstream or downstream code and area.
		if(selectedIndustry != null){
			categoryCode = selectedIndustry.iuCode;
		}else if(industryUpDownVal==1){
			//查询上游
			categoryCode = getCurrentUser().upIndustryCode;
			area = getCurrentUser().upIndustryArea;
		}else if(industryUpDownVal==2){
			//查询下游
			categoryCode = getCurrentUser().downIndustryCode;
			area = getCurrentUser().downIndustryArea;
		}
		// A city text containing the vicinity word switches to nearby mode: the industry filter is
		// cleared, location starts only on a refresh, and loadNearbyUsers is called without a city
		// or industry.
		if(StringUtils.isNotEmpty(city) && city.contains(getString(R.string.text_vicinity))) {
			//附近的定义
			
			//清空行业
			selectedIndustry = null;
			industryUpDownVal = 0;
			if(refreshing && mLocationClient!=null){
				//非定位状态开始定位
				if(!mLocationClient.isStarted()) {
					mLocationClient.start();
					//发出定位请求
					mLocationClient.requestLocation();
				}
			}

			city = "";
			isParseArea = true;
		}else{
			isParseArea = false;
		}

		final DelegatingCallback callback = new DelegatingCallback() {

			@Override
			public void onFinish(Object result, LoadCallback.LoadState loadState)
					throws Exception {
				handleResponse((JSONObject)result, loadState);
			}

			@Override
			public void onError(Exception e) {
				notifyLaunchDataFail(e);
			}

			public void handleResponse(JSONObject result, LoadCallback.LoadState loadState)
					throws Exception {
				// A return of 0 from applyUserPage is passed on as true in the completion notice.
				int ret = applyUserPage(refreshing, result);
				notifyLaunchDataCompleted(refreshing, ret == 0);
			}

		};

		if(isParseArea){
			getAppService().loadNearbyUsers(getPage(refreshing),0, callback);
		}else{
			getAppService().loadIndustryUsers(categoryCode, city, area, getPage(refreshing), 0, hasActive,callback);
		}

	}


	@Override
	public  void loadData(boolean refresh) {
		// Stored before anything else because requestUsers, parseUsers and the callbacks read the
		// field and not the parameter.
		refreshing = refresh;
		if(refreshing){
			// Posted to the handler so that a refresh always brings the search header back, even
			// if scrolling had hidden it.
			mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					if(headView.getVisibility() != View.VISIBLE){
						headView.setVisibility(View.VISIBLE); 
					}
				}
			});
		}
		prepareForLaunchData(refreshing);

		if(hasFirstIndustryResponse){
			//首次加载使用Intent中传入的行业响应数据
			hasFirstIndustryResponse = false;   //仅此一次使用
			// The intent JSON is parsed off the main thread; if the extra is empty, the code falls
			// back to a normal network request on that thread.
			getAppService().runOnBackstageThread(new Runnable() {

				@Override
				public void run() {
					String firstIndustryResponseJson = getIntent().getStringExtra("extra_firstIndustryResponseJson");
					if(StringUtils.isNotEmpty(firstIndustryResponseJson)){
						try {
							applyUserPage(refreshing,new JSONObject(firstIndustryResponseJson));
							getPage(refreshing);
							// Unlike the network path, this always reports false as the second
							// argument.
							notifyLaunchDataCompleted(refreshing, false);
						} catch (Exception e) {
							notifyLaunchDataFail(e);
						}
					}else{
						requestUsers(refreshing);
					}
				}
			});
		}else{
			requestUsers(refreshing);
		}
	}

	@Override
	protected  void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case 212:
				//updateMode: 1:上游, 2:下游
				if (resultCode == Activity.RESULT_OK) {
					// The returned code is resolved to an industry object; a missing mode defaults
					// to 0, meaning no up/down filter.
					String categoryCode = data.getStringExtra("result_industryUnionCode");
					int updateMode = data.getIntExtra("result_upDownIndustryVal",0);
					setIndustry(UserIndustryConstant.getIndustryUniteCode(categoryCode), updateMode);

				}
				break;
			case 213:
				if (resultCode == Activity.RESULT_OK) {
					String city = data.getStringExtra("result_cityName");
					setCityName(city);
				}
				break;
	
			default:
				break;
		}
		
	}

	@Override
	protected  void onCreate(Bundle savedInstanceState) {
		// Computed before super.onCreate so that the layout and listeners below already see the
		// right mode.
		isTopLevel=getParent()==null;
		includeInTab2 = getIntent().getBooleanExtra("extra_includeInTab2", false);
		hasFirstIndustryResponse=getIntent().getExtras().containsKey("extra_firstIndustryResponseJson");
		// The starting industry comes from the current user's profile code; it is null when that
		// code does not resolve.
		selectedIndustry = UserIndustryConstant.getIndustryUniteCode(getCurrentUser().industryUnionCode);

		// These extras are written before super.onCreate, which runs further down in this method.
		getIntent().putExtra("extra_city", cityName);
		getIntent().putExtra("extra_industryUnionCode", selectedIndustry != null ? selectedIndustry.iuCode : "");
		container = new LinearLayout(this);
		container.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		container.setOrientation(LinearLayout.VERTICAL);

		headView = getLayoutInflater().inflate(R.layout.item_search_layout_head_view, container, false);

		// In tab2 the header sits above the filter list layout; standalone, the order is nav bar,
		// header, then plain list.
		if(includeInTab2){
			container.addView(headView);
			container.addView(getLayoutInflater()
					.inflate(R.layout.pull_to_refresh_listview_with_industry_city_filter_head,
							container, false));
		}else{
			container.addView(getLayoutInflater().inflate(R.layout.include_nav,
					container, false));
			container.addView(headView);
			container.addView(getLayoutInflater().inflate(R.layout.pull_to_refresh_listview, container, false));
		}

		//先设置内容视图，再调用父类onCreate
		super.setContentView(container);

		super.onCreate(savedInstanceState);

		TextView searchLayoutHintText = (TextView) headView.findViewById(R.id.search_layout_hint_text);
		if(searchLayoutHintText != null) {
			searchLayoutHintText.setText(R .string.hint_input_a_name_or_company_name);
		}

		View searchLayout = (View) headView.findViewById(R.id.search_layout);
		if(searchLayout != null) {
			searchLayout.setOnClickListener(searchClickListener);
		}

		//开始定位
		app = (RMTApplication) getApplication();
		// The application sets up its shared location client, and this screen registers its
		// listener before starting a request.
		app.initLocation();
		mLocationClient = app.locationClient;
		mLocationClient.registerLocationListener(myListener);
		if(mLocationClient!=null){
			if(!mLocationClient.isStarted()) {
				mLocationClient.start();
				//发出定位请求
				mLocationClient.requestLocation();
			}
		}
		//非顶级页面时同步行业筛选控件
		if (!isTopLevel) {
			// Only non-top-level screens push the starting industry into the filter view and
			// listener, or label it with the up/down text.
			if (selectedIndustry != null) {
				industryFilterListener.onIndustryChanged(selectedIndustry.iuCode,selectedIndustry.name);
				industryFilterView.setIndustryPosition(selectedIndustry);
			} else if (industryUpDownVal == 1) {
				setIndustryLabel(getString(R.string.text_interest_up_industry));
			} else if (industryUpDownVal == 2) {
				setIndustryLabel(getString(R.string.text_interest_down_industry));
			}
		}
		
		//重设导航条左右控件
		getNavigationBarHelper().showBackButton();
		// Side widths are shrunk only outside tab2 and only when both nav layouts exist.
		if (!includeInTab2 && getNavigationBarHelper().navLeftLayout != null && getNavigationBarHelper().navRightLayout != null) {
			
			// 左右导航按钮的宽度
			buttonWidth = com.bellatro.android.util.DisplayUtil.dip2px(78,
					getResources().getDisplayMetrics().density);
			// 右箭头缩小，避免太长的父布局被挤没
			ViewGroup.LayoutParams rightLayout = getNavigationBarHelper().navRightLayout.getLayoutParams();
			rightLayout.width = buttonWidth;
			getNavigationBarHelper().navRightLayout.setLayoutParams(rightLayout);
			
			// 左箭头缩小，避免太长的父布局被挤没
			ViewGroup.LayoutParams leftLayout = getNavigationBarHelper().navLeftLayout.getLayoutParams();
			leftLayout.width = buttonWidth;
			getNavigationBarHelper().navLeftLayout.setLayoutParams(leftLayout);
		} 
		setOnScrollListener(scrollListener);
	}
	
	@Override
	protected  void onDestroy() {
		// The industry mode, code and city are saved under fixed keys when the screen is
		// destroyed.
		SharedPreferences.Editor editor = getSharedPreferences(
				"_____tab2_users_industry_and_city_val", MODE_PRIVATE).edit();
		editor.putInt("mIndustryUpDownVal", industryUpDownVal);
		editor.putString("mIndustryUnionCode", selectedIndustry != null ? selectedIndustry.iuCode : "");
		editor.putString("mCityName", cityName);
		editor.commit();

		if(mLocationClient!=null){
			mLocationClient.unRegisterLocationListener(myListener);
		}
		super.onDestroy();
	}

	@Override
	protected  void onPause() {
		super.onPause();
		//不用定位则关闭，节省电能
		if(mLocationClient!=null){
			if(mLocationClient.isStarted()){
				mLocationClient.stop();
			}
		}
	}


	@Override
	protected  void onResume() {
		// Per-user preferences; when the change flag is set, the industry is reloaded from the
		// user's profile, the filter view is synced and the flag is reset, all before
		// super.onResume.
		SharedPreferences preferences = getMainActivity().getSharedPreferences(
				"com_industry_android_" + getCurrentUser().uid,
				MODE_APPEND);
		if (preferences.getBoolean("industryuserlistactivity_is_industry_change", false)) {
			selectedIndustry = UserIndustryConstant.getIndustryUniteCode(getCurrentUser().industryUnionCode);
            if (selectedIndustry != null) {
                industryFilterListener.onIndustryChanged(selectedIndustry.iuCode,selectedIndustry.name);
                industryFilterView.setIndustryPosition(selectedIndustry);
            }
            //重置行业变更标记
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("industryuserlistactivity_is_industry_change", false);
            editor.commit();
		}
		super.onResume();
		
		postNavControlsInvalidate();
		//移除列表中的提示项
		removeTipBean();
	}


	/**
	 * Does nothing without a title label. Title precedence: selected industry, then upstream,
	 * downstream, any other nonzero up/down value, and finally all industries.
	 */
	public final void postNavControlsInvalidate() {
		//设置左右导航条文字
		if(getNavigationBarHelper().titleLabel != null ){
			//设置标题
			if(selectedIndustry != null){
				NavBarHelper.setArrowText(getNavigationBarHelper().titleLabel,selectedIndustry.name);
			}else if(industryUpDownVal==1) {
				NavBarHelper.setArrowText( getNavigationBarHelper().titleLabel,getString(R.string.text_interest_up_industry));
			}else if(industryUpDownVal==2){
				NavBarHelper.setArrowText( getNavigationBarHelper().titleLabel,getString(R.string.text_interest_down_industry));
			}else if(industryUpDownVal!=0) {
				NavBarHelper.setArrowText( getNavigationBarHelper().titleLabel,getString(R.string.text_industry_up_down));
			} else {
				NavBarHelper.setArrowText( getNavigationBarHelper().titleLabel,getString(R.string.text_all_industry));
			}
			getNavigationBarHelper().titleLabel.setOnClickListener(industryClickListener);

			//城市按钮,收窄父布局，避免压挤父布局
			ViewGroup.LayoutParams rightTextLayout = getNavigationBarHelper().navRightText.getLayoutParams();
			rightTextLayout.width = buttonWidth;
			getNavigationBarHelper().navRightText.setLayoutParams(rightTextLayout);

			getNavigationBarHelper().navRightLayout.setVisibility(View.VISIBLE);
			getNavigationBarHelper().navRight.setVisibility(View.GONE);
			getNavigationBarHelper().navRightText.setVisibility(View.VISIBLE);
			//城市按钮设置
			if(StringUtils.isEmpty(cityName)){
				NavBarHelper.setArrowText(getNavigationBarHelper().navRightText,getString(R.string.text_select_city));
			}else{
				NavBarHelper.setArrowText(getNavigationBarHelper().navRightText,cityName);
			}
			getNavigationBarHelper().navRightText.setOnClickListener(cityClickListener);
		}

	}
}

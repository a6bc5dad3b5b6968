/*
 * Shows a paged list of hot meetings. loadData either shows a disk-cached response first (on a
 * refresh while the list is empty) or calls the hot-meeting service directly, and both paths end
 * in the shared loadCallback. The callback fills the list through updateMeetingList, tells the
 * base list activity whether the page was empty, and on refreshes saves the raw response under the
 * same cache key that the cache read uses. The refreshing field carries the mode of the latest
 * loadData call into the background task and the callback.
 */
package com.quadavik;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.LogUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapterbean.MeetingAdapterBean;
import com.bellatro.client.android.api.DelegatingCallback;
import com.bellatro.client.android.api.LoadCallback;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 热点展会界面
 * 
 * 
 */
public final class HotMeetingListActivity extends AbstractMeetingListActivity {
	
	/**
	 * refreshing is written by loadData and read later by the asynchronous callback, so it
	 * reflects the most recent request; quickOpenCheckIn comes from the launching intent.
	 */
	private boolean refreshing,quickOpenCheckIn;

	@Override
	Collection<? extends MeetingAdapterBean> parseMeetings(JSONObject response) throws JSONException {
		// A missing "Result" object or "MeetingArray" falls back to an empty default, so such a
		// response parses to an empty collection instead of failing the lookup.
		return MeetingAdapterBean.fromJsonArray(JSONUtils.getJSONArray(JSONUtils.getJSONObject(response, "Result", JSONUtils.EMPTY_JSONOBJECT), "MeetingArray", JSONUtils.EMPTY_JSONARRAY));
	}
	
	@Override
	protected int getActivityFinishAminationAction() {
		return ACTIVITY_FINISH_WAY_IS_SLIDE_RIGHT_OUT;
	}
	
	@Override
	public void loadData(boolean refreshing) {
		this.refreshing = refreshing;
		prepareForLaunchData(refreshing);

		// 列表为空时先从缓存中加载热点展会，然后再走接口调用
		if (refreshing && adapter.isEmpty()){
			// The cache is only consulted on a refresh of an empty list; loading a later page, or
			// refreshing a list that already has items, goes straight to the service.
			loadCachedMeetings();
		}else{
			getAppService().getHotMeetings(getPage(refreshing), loadCallback);
		}
	}

	private void loadCachedMeetings() {
		// The cached file is read and parsed off the UI thread, and only the adapter update is
		// posted back to it.
		if(refreshing){
			getAppService().runOnBackstageThread(new Runnable() {
				
				@Override
				public void run() {
					// Each run fills its own list, so overlapping loads never share items.
					final List<MeetingAdapterBean> meetingList = new ArrayList<MeetingAdapterBean>();
					
					JSONObject cachedObjeTemp=getFileDiskCacheHelper().readCachedByKey(".hotMeetingList");
					// A missing or empty cache entry, or a parse error (which is logged), leaves
					// the list empty, and the service call below still runs.
					if(JSONUtils.isNotEmpty(cachedObjeTemp)){
						try{
							meetingList.addAll(parseMeetings(cachedObjeTemp));
						}catch (Exception e) {
							LogUtils.printStackTrace(e);
						}
					}
					
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							// Cached items replace whatever the adapter held before they are
							// shown.
							adapter.clearItems();
							adapter.addItems(meetingList);
							adapter.notifyDataSetChanged();

							// 清理临时列表
							meetingList.clear();
							
							// 从接口加载数据
							getAppService().getHotMeetings(getPage(refreshing), loadCallback);
						}
					});
					
				}
			});
		}
	}
	
	private LoadCallback<JSONObject> loadCallback = new DelegatingCallback(){

		public void onSuccess(JSONObject response, LoadCallback.LoadState state)throws Exception {
			// size counts the meetings parsed from this response; zero tells the base class that
			// no more data came back.
			int size = updateMeetingList(refreshing, response);
			notifyLaunchDataCompleted(refreshing, size == 0);
			
			// 缓存热点展会数据
			if (refreshing && state.hasData) {
				getFileDiskCacheHelper().saveBytesByKey(".hotMeetingList", state.data);
			}
		}
		
		@Override
		public void onError(Exception e) {
			notifyLaunchDataFail(e);
		}

		@Override
		public void onFinish(Object respnse, LoadCallback.LoadState state)throws Exception {
			// Routing onFinish into onSuccess makes both entry points update the list and the
			// cache in the same way.
			onSuccess((JSONObject) respnse, state);
		}
		
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.setContentView(R.layout.listview);
		super.onCreate(savedInstanceState);
		
		// 参数
		String labelTitle = getIntent().getStringExtra("extra_labelTitle");
		// The extra defaults to false, so item taps open the check-in user list only when the
		// caller asks for it.
		quickOpenCheckIn = getIntent().getBooleanExtra("extra_quickOpenCheckInUserList", false);
		
		// 快速跳转到签到用户列表
		if(quickOpenCheckIn){
			getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The tapped meeting's id is passed on, and the check-in screen is told to
					// hide its right navigation control.
					MeetingAdapterBean meeting = (MeetingAdapterBean)parent.getItemAtPosition(position);
					startActivity(new Intent(getMainActivity(), MeetingCheckinUserListActivity.class)
					.putExtra("extra_meetingId", meeting.mMeetingId)
					.putExtra("extra_hideNavRightControl", true));
				}
			});
		}
		
		// 控制器
		getNavigationBarHelper().titleLabel.setText(StringUtils.isEmpty(labelTitle) ? getString(R.string.text_hot_exhibition) : labelTitle);
		getNavigationBarHelper().showBackButton();
		// INVISIBLE rather than GONE keeps the right area's space, so the title does not shift.
		getNavigationBarHelper().navRightLayout.setVisibility(View.INVISIBLE);
	}
}

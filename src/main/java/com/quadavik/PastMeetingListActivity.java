/*
 * Shows a paged meeting list for meeting type 1, sort order 1 and filter mode 0, with the cache
 * key chosen by meeting type. `loadData` records the refresh flag. On a refresh with an empty
 * adapter, it first shows cached meetings read on a background thread, then requests the server
 * from the UI thread; otherwise it requests the server directly. `dataCallback` passes each
 * response to `updateMeetingList` and, on refresh only, saves the raw response under the cache
 * key. `refreshing` is shared between `loadData` and the callback, so the callback sees the value
 * from the latest call.
 */
package com.quadavik;

import android.os.Bundle;
import android.view.View;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.LogUtils;
import com.bellatro.client.android.adapterbean.MeetingAdapterBean;
import com.bellatro.client.android.api.DelegatingCallback;
import com.bellatro.client.android.api.LoadCallback;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 历史会议列表
 */
public class PastMeetingListActivity extends AbstractMeetingListActivity {

	/** 是否正在刷新 */
	private boolean refreshing;

	private int meetingIndustryId;

	protected int getSortOrder() {
		return 1;
	}

	protected int getFilterMode() {
		return 0;
	}

	/**
	 * Type 1 maps to `.pastMeetingList`, 0 to `.recentMeetingList` and 2 to `.allMeetingList`; any
	 * other type yields null. The result follows `getMeetingType`, which subclasses can override.
	 */
	String getCacheFileName() {
		String cacheFileName = null;
		switch(getMeetingType()) {
		case 1:
			cacheFileName = ".pastMeetingList";
			break;
		case 0:
			cacheFileName = ".recentMeetingList";
			break;
		case 2:
			cacheFileName = ".allMeetingList";
			break;
		}
		return cacheFileName;
	}

	protected int getMeetingType() {
		return 1;
	}

	private LoadCallback<JSONObject> dataCallback = new DelegatingCallback() {
		
		public void handleResult(final JSONObject data, final LoadCallback.LoadState state) throws Exception {
			
			// A result of 0 is reported as success to `notifyLaunchDataCompleted`.
			int result = updateMeetingList(refreshing, data);

			notifyLaunchDataCompleted(refreshing, result == 0);

			// Only refresh responses are cached, so appended pages never overwrite the cached
			// data.
			if (refreshing && state.hasData) {
				getFileDiskCacheHelper().saveBytesByKey(getCacheFileName(), state.data);
			}

		};

		@Override
		public void onError(Exception e) {
			notifyLaunchDataFail(e);
		}

		@Override
		public void onFinish(Object result, LoadCallback.LoadState state)
				throws Exception {
			handleResult((JSONObject) result, state);
		}

	};

	/**
	 * 加载已缓存的数据
	 */
	private void loadCachedMeetings() {
		// Does nothing unless refreshing. `loadData` calls it only for a refresh with an empty
		// adapter.
		if (refreshing) {
			getAppService().runOnBackstageThread(new Runnable() {
				@Override
				public void run() {

					// Cached items are parsed into a list owned by this load, which the UI thread
					// copies into the adapter. The network request starts only after the cached
					// items are shown.
					final List<MeetingAdapterBean> cachedMeetings = new ArrayList<MeetingAdapterBean>();

					final JSONObject data = getFileDiskCacheHelper().readCachedByKey(getCacheFileName());

					if(JSONUtils.isNotEmpty(data)) {
						try {
							// A parse failure is only logged. An empty list is then shown, and the
							// server request still goes out.
							cachedMeetings.addAll(parseMeetings(data));
						} catch (Exception e) {
							LogUtils.printStackTrace(e);
						}
					}

					runOnUiThread(new Runnable() {
						@Override
						public void run() {

							// The cached items are shown before the server request is issued, so
							// they appear first and the response then updates the list.
							adapter.clearItems();
							adapter.addItems(cachedMeetings);
							adapter.notifyDataSetChanged();

							// `refreshing` is read when this runnable runs, not when `loadData`
							// was called.
							getAppService().getMeetingList(getPage(refreshing),
									getSortOrder(), getFilterMode(), meetingIndustryId,
									getMeetingType(), dataCallback);

						}
					});
				}
			});
		}
	}

	@Override
	Collection<? extends MeetingAdapterBean> parseMeetings(JSONObject data)
			throws JSONException {
		
		// Reads `Result.MeetingArray`; missing keys give an empty array and so no meetings.
		final JSONObject rootResult = JSONUtils.getJSONObject(data, "Result", JSONUtils.EMPTY_JSONOBJECT);
		final JSONArray itemArray = JSONUtils.getJSONArray(rootResult, "MeetingArray", JSONUtils.EMPTY_JSONARRAY);
		return MeetingAdapterBean.fromJsonArray(itemArray);
	}

	@Override
	protected int getActivityFinishAminationAction() {
		return ACTIVITY_FINISH_WAY_IS_SLIDE_RIGHT_OUT;
	}

	@Override
	public void loadData(final boolean isNewest) {
		this.refreshing = isNewest;
		prepareForLaunchData(refreshing);

		// The cache is used only for a refresh with nothing on screen. Loading further pages, or
		// refreshing a populated list, goes straight to the server.
		if (refreshing && adapter.isEmpty()) {
			loadCachedMeetings();
		} else {

			getAppService().getMeetingList(getPage(refreshing), getSortOrder(), 
					getFilterMode(), meetingIndustryId, getMeetingType(), dataCallback);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.setContentView(R.layout.listview);

		super.onCreate(savedInstanceState);

		// The industry comes from the intent, defaulting to the current user's industry id.
		this.meetingIndustryId = getIntent().getIntExtra("extra_intMeetingIndustryId", getCurrentUser().getIndustryId());

		// Only types 0 and 1 set a title; any other type keeps the existing title.
		switch(getMeetingType()) {
		case 1:
			getNavigationBarHelper().titleLabel.setText(R.string.text_past_activity);
			break;
		case 0:
			getNavigationBarHelper().titleLabel.setText(R.string.text_exhibition_forum);
			break;
		}

		getNavigationBarHelper().showBackButton();
		getNavigationBarHelper().navRightLayout.setVisibility(View.INVISIBLE);

		// 会议筛选按钮
		getNavigationBarHelper().navRight.setImageResource(R.drawable.nav_control_meeting_filter);
		// The filter button's listener is chosen by meeting type.
		getNavigationBarHelper().navRight.setOnClickListener(getCountryClickListener(getMeetingType()));
	}
}

/*
 * Lists the timeline of one user, whose uid comes from the intent, with a title from the intent or
 * a default. Each load creates a TimelineLoadCallback that parses the "UserNewsArray" of the
 * response, together with its ad info, into timeline beans. The callback then posts itself to
 * mHandler, which applies the beans to the adapter.
 */
package com.quadavik.app.timeline;

import android.os.Bundle;
import android.view.View;

import com.quadavik.AbstractListActivity;
import com.quadavik.R;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapter.TimelineAdapter;
import com.bellatro.client.android.adapterbean.timeline.AdInfo;
import com.bellatro.client.android.adapterbean.timeline.TimelineAdapterBean;
import com.bellatro.client.android.api.DelegatingCallback;
import com.bellatro.client.android.api.LoadCallback;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户的业务时间线列表
 */
public class UserTimelineListActivity extends AbstractListActivity {

	/** 所查看用户的 UID */
	public long friendUid;

	public TimelineAdapter timelineAdapter;
	
	private String labelTitle;

	@Override
	protected int getActivityFinishAminationAction() {
		return ACTIVITY_FINISH_WAY_IS_SLIDE_RIGHT_OUT;
	}

	@Override
	public void loadData(boolean isRefresh) {
		prepareForLaunchData(isRefresh);
		// Each page request gets its own callback, carrying that call's refresh flag.
		getAppService().getUserTimeline(friendUid, getPage(isRefresh),
				new TimelineLoadCallback(isRefresh));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.setContentView(R.layout.listview);
		super.onCreate(savedInstanceState);

		// The uid defaults to -1 when the extra is missing.
		friendUid = getIntent().getLongExtra("extra_friendUid", -1);
		labelTitle = getIntent().getStringExtra("extra_lableTitleText");
		
		timelineAdapter = new TimelineAdapter(this, getListView());
		timelineAdapter.userIconClickListener =  getActivityHelper().profileClickListener;
		setListAdapter(timelineAdapter);
		getListView().setOnItemClickListener(
				getActivityHelper().timelineItemAvatarClickListener);
		
		// An empty or absent title from the intent falls back to the friend-trend label.
		if (StringUtils.isEmpty(labelTitle)) {
			labelTitle = getString(R.string.text_friend_trend);
		}
		getNavigationBarHelper().titleLabel.setText(labelTitle);
		getNavigationBarHelper().showBackButton();
		getNavigationBarHelper().navRight.setVisibility(View.INVISIBLE);
	}

	/**
	 * Serves as both the response callback and the Runnable that applies a parsed page. newsList
	 * is filled on the callback side and read in run once posted.
	 */
	public class TimelineLoadCallback extends DelegatingCallback implements Runnable {
		boolean isRefresh;
		final List<TimelineAdapterBean> newsList = new ArrayList<TimelineAdapterBean>();
		boolean isEnd = false;
		
		public TimelineLoadCallback(boolean isRefresh) {
			this.isRefresh = isRefresh;
		}
		
		public void handleResult(JSONObject response, LoadCallback.LoadState loadState)
				throws Exception {
			applyNewsPage(response);
			// isEnd is set during parsing; it is true when the page's array is empty.
			notifyLaunchDataCompleted(isRefresh, isEnd);
		}
		
		/**
		 * 加载某页的新闻
		 */
		private int applyNewsPage(JSONObject response) throws JSONException {
			// Cleared so that a repeated result replaces the page instead of adding to it.
			this.newsList.clear();
			// 解析用户业务圈的资讯
			this.newsList.addAll(parseNewsItems(response));
			int itemSize = this.newsList.size();
			// The adapter update is posted rather than run here, so it executes on mHandler's
			// thread.
			mHandler.post(this);

			return itemSize;
		}
		
		/**
		 * 将新闻数据映射成本地对象
		 */
		final Collection<? extends TimelineAdapterBean> parseNewsItems(
				JSONObject response) throws JSONException {
			JSONObject result = JSONUtils.getJSONObject(response, "Result", JSONUtils.EMPTY_JSONOBJECT);

			JSONArray dataJsonArray = JSONUtils.getJSONArray(result, "UserNewsArray", JSONUtils.EMPTY_JSONARRAY);
			AdInfo adInfo = new AdInfo(result);

			List<TimelineAdapterBean> beans = TimelineAdapterBean.parseBeans(UserTimelineListActivity.this, dataJsonArray, adInfo, false);
			// An empty "UserNewsArray" marks the end, whatever parseBeans returned.
			isEnd = dataJsonArray.length() <= 0;

			for (TimelineAdapterBean bean : beans) {
				// Beans with mNewsId of -1 or 0 take mId as their news id. For example, mNewsId 0
				// with mId 42 ends with mNewsId 42.
				if (bean.mNewsId == -1 || bean.mNewsId == 0) {
					bean.mNewsId = bean.mId;
				}
			}
			return beans;
		}

		@Override
		public void onError(Exception error) {
			notifyLaunchDataFail(error);
		}

		@Override
		public void onFinish(Object response, LoadCallback.LoadState loadState) throws Exception {
			handleResult((JSONObject) response, loadState);
		}

		@Override
		public void run() {
			// A refresh replaces the adapter contents; any other load appends newsList.
			if (isRefresh) {
				timelineAdapter.clearItems();
			}
			timelineAdapter.addItems(newsList);
			timelineAdapter.notifyDataSetChanged();
		}
	}
}

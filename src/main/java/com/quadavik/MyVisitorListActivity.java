/*
 * Shows the current user's visitor list below a chart header whose title gives the total of recent
 * visit counts. loadData requests pages of 20 users through loadMyVisitors and, on a refresh, also
 * calls loadChartData, which takes the chart JSON from a cache or the network on a background
 * thread. Both chart paths feed chartView and applyVisitorCountTitle, and view changes are posted
 * to mHandler. initAdapterOptions must run before any load, because the callbacks show, hide and
 * remove the two header views it creates. The shared refreshing flag tells the list callback
 * whether a page replaces the list or extends it.
 */
package com.quadavik;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.TextView;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.MobclickAgentUtils;
import com.bellatro.client.android.adapterbean.UserAdapterBean;
import com.bellatro.client.android.api.DelegatingCallback;
import com.bellatro.client.android.api.LoadCallback;
import com.bellatro.client.android.widget.ChartView;

import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 我的访客列表 */
public class MyVisitorListActivity extends AbstractUserListActivity {

	/** 图表支持对象 */
	private final ChartView.Support chartSupport = new ChartView.Support();
	/** 图表容器 */
	private View chartContainer;
	private TextView chartTitleView;
	private ChartView chartView;
	/** 空表列表提示视图 */
	private View emptyTipsView;

	/** 表明当前是刷新 */
	private boolean refreshing;

	/**
	 * 应用访客数到标题
	 */
	private void applyVisitorCountTitle(final TextView titleView, final int stringResId, final JSONObject source) {
		// 15天被人看过名片的人数=
		try {
			// Adds up vCount over every element of Result.data. A missing Result or data gives an
			// empty array and a total of 0. For example, data [{vCount:3},{vCount:4}] gives "7".
			final JSONObject result = JSONUtils.getJSONObject(source, "Result", JSONUtils.EMPTY_JSONOBJECT);
			final JSONArray dataArray = JSONUtils.getJSONArray(result, "data", JSONUtils.EMPTY_JSONARRAY);
			int toatalVisitorCount = 0;
			for (int i = 0; i < dataArray.length(); i++) {
				final JSONObject velem = dataArray.getJSONObject(i);
				toatalVisitorCount += JSONUtils.getInt(velem, "vCount", 0);
			}
			final String countText = String.valueOf(toatalVisitorCount);
			final String text = getString(stringResId, countText);
			// lastIndexOf finds the last place the number appears in the formatted text, and the
			// three spans cover that range. If the text does not contain the number, start is -1,
			// setSpan throws, and the empty catch leaves the title unchanged.
			final int start = text.lastIndexOf(countText);
			final int end = start + countText.length();
			final SpannableString spannable = new SpannableString(text);
			spannable.setSpan(new RelativeSizeSpan(1.4f), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			final UnderlineSpan underlineSpan = new UnderlineSpan();
			spannable.setSpan(underlineSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.trend_name_color)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			// The spannable is built on the calling thread, which is the background thread in the
			// cached path of loadChartData, so only setText is posted.
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					titleView.setText(spannable);
				}
			});
		} catch (final Exception ignored) {
		}
	}

	/** 没有最近被人看过名片时的操作 */
	private final View.OnClickListener publishClickListener = new View.OnClickListener() {

		@Override
		public void onClick(final View v) {
			// Logs the click to analytics before opening MySupplyDemandActivity.
			MobclickAgentUtils.onEvent(getMainActivity(), "NoRecentVisitorPublishedUGC", "没有最近来访发布供求点击数");
			final Intent intent = new Intent(getMainActivity(), MySupplyDemandActivity.class);
			intent.putExtra("extra_openWithSlideFromBottom", false);
			startActivity(intent);
		}
	};

	@Override
	public Collection<? extends UserAdapterBean> parseUsers(final JSONObject source) throws JSONException {
		final JSONObject jsonObject = JSONUtils.getJSONObject(source, "Result", JSONUtils.EMPTY_JSONOBJECT);
		final JSONArray userArray = JSONUtils.getJSONArray(jsonObject, "UserArray", JSONUtils.EMPTY_JSONARRAY);
		// 更新上次查看访客的时间
		getCurrentUser().readVisitorTime = JSONUtils.getLong(jsonObject, "ReadVisitorTime", getCurrentUser().readVisitorTime);
		return UserAdapterBean.createList(this, userArray, false);
	}

	@Override
	protected void initAdapterOptions() {
		// 初始化图表视图
		chartContainer = getLayoutInflater().inflate(R.layout.item_chart_view_container, null);
		chartTitleView = (TextView) chartContainer.findViewById(R.id.text);
		chartView = (ChartView) chartContainer.findViewById(R.id.chartView);
		chartTitleView.setText(R.string.text_loading);
		chartContainer.setVisibility(View.VISIBLE);
		// Both headers are added only in this method, so once a callback removes one it stays gone
		// while this list exists. The chart header starts visible with the loading text, and the
		// empty-tips header starts hidden.
		getListView().addHeaderView(chartContainer);

		// 初始化空列表提示视图
		emptyTipsView = getLayoutInflater().inflate(R.layout.empty_tips_no_my_visitor, null);
		emptyTipsView.findViewById(R.id.publish_sdr_button).setOnClickListener(publishClickListener);
		emptyTipsView.setVisibility(View.GONE);
		getListView().addHeaderView(emptyTipsView);
	}

	/**
	 * 加载图表数据
	 */
	public void loadChartData() {
		// The cache lookup and the request both start on the background thread. A non-empty cached
		// chart returns early and skips the network.
		getAppService().runOnBackstageThread(new Runnable() {

			@Override
			public void run() {
				final JSONObject cachedData = chartSupport.getReportChartDataJsonCache("visitorChartData");
				if (JSONUtils.isNotEmpty(cachedData)) {
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							// Posted because this block runs on the background thread.
							chartView.SetInfo(cachedData);
						}
					});
					applyVisitorCountTitle(chartTitleView, R.string.text_15_days_people_read_my_profile, cachedData);
					return;
				}
				getAppService().loadVisitorChartData(new DelegatingCallback() {

					public void handleResult(final JSONObject parsed, final LoadCallback.LoadState loadState) throws Exception {
						// SetInfo runs on whatever thread delivers the callback. If it throws, the
						// response is never cached, while applyVisitorCountTitle swallows its own
						// errors.
						chartView.SetInfo(parsed);
						applyVisitorCountTitle(chartTitleView, R.string.text_15_days_people_read_my_profile, parsed);
						chartSupport.putReportChartDataJsonCache("visitorChartData", parsed);
					}

					@Override
					public void onError(final Exception error) {
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								// When the chart fails to load, its header is removed from the
								// list and the error goes to handleError.
								getListView().removeHeaderView(chartContainer);
							}
						});
						getActivityHelper().handleError(error);
					}

					@Override
					public void onFinish(final Object result, final LoadCallback.LoadState loadState) throws Exception {
						// Casts the untyped result and delegates, so a result that is not a
						// JSONObject throws ClassCastException.
						handleResult((JSONObject) result, loadState);
					}

				});
			}
		});
	}

	@Override
	protected int getActivityFinishAminationAction() {
		return ACTIVITY_FINISH_WAY_IS_SLIDE_RIGHT_OUT;
	}

	@Override
	protected boolean isNeedEmptyViewIfAdapterDataIsEmpty() {
		// Returns false, because the empty state here is the emptyTipsView header that loadData
		// toggles.
		return false;
	}

	@Override
	public void loadData(final boolean isRefresh) {
		// The callbacks read this field when they run, not the value at call time, so a later
		// loadData changes what a still-pending callback sees.
		refreshing = isRefresh;
		prepareForLaunchData(refreshing);
		if (refreshing) {
			// 加载图表
			loadChartData();
		}

		// 加载用户列表
		getAppService().loadMyVisitors(getPage(refreshing), 20, new DelegatingCallback() {

			/** 更新用户列表的结果 */
			int result = -1;

			// updateUserList's return is kept in the callback field so the posted runnable can
			// read it. 0 means an empty list, and a positive value means users came back.
			public void handleResult(final JSONObject parsed, final LoadCallback.LoadState loadState) throws Exception {
				result = updateUserList(refreshing, parsed);

				mHandler.post(new Runnable() {

					@Override
					public void run() {
						// On a refresh, result 0 shows the tips and removes the chart header,
						// while result 5 hides the tips and removes the tips header. A load-more
						// page only toggles the tips' visibility.
						emptyTipsView.setVisibility(result == 0 ? View.VISIBLE : View.GONE);
						if (refreshing) {
							if (result == 0) {
								// 删除图表视图
								getListView().removeHeaderView(chartContainer);
							}
							if (result > 0) {
								// 删除空白提示视图
								getListView().removeHeaderView(emptyTipsView);
							}
						}

						// Reports the refresh flag and whether this page came back empty.
						notifyLaunchDataCompleted(refreshing, result == 0);
					}
				});
			}

			// Resets the shared MainActivity.visitorNum counter once this load completes.
			@Override
			public void onComplete() {
				// 清空访客数
				MainActivity.visitorNum = 0;
			}

			@Override
			public void onError(final Exception error) {
				notifyLaunchDataFail(error);
			}

			@Override
			public void onFinish(final Object data, final LoadCallback.LoadState loadState) throws Exception {
				handleResult((JSONObject) data, loadState);
			}

		});
	}

	/**
	 * 初始化对象
	 */
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.setContentView(R.layout.listview);
		// The layout is set before super.onCreate, so the base-class setup runs with the list
		// layout already attached.
		super.onCreate(savedInstanceState);

		getNavigationBarHelper().titleLabel.setText(R.string.v2_text_visitor);
		getNavigationBarHelper().showBackButton();
		getNavigationBarHelper().navRightLayout.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Calls load on the current user after super.onDestroy; parseUsers writes readVisitorTime
		// onto that same object while the list is open.
		getCurrentUser().load();
	}

}

/*
 * Lists the news links of one site, chosen by industry id and site id taken from the intent, with
 * the site name as the title. Each load asks the news service for one page and parses the "links"
 * array into beans. The adapter is updated on mHandler, clearing old rows first on a refresh.
 */
package com.quadavik.app.timeline;

import android.os.Bundle;
import android.view.View;

import com.quadavik.AbstractListActivity;
import com.quadavik.R;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.adapter.IndustryNewsAdapter;
import com.bellatro.client.android.adapterbean.IndustryNewsAdapterBean;
import com.bellatro.client.android.api.DelegatingCallback;
import com.bellatro.client.android.api.LoadCallback;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 指定站点的资讯列表
 * 
 */
public class SiteNewsTimeLineActivity extends AbstractListActivity {

	/** 当前站点所属行业 */
	private int industryId;
	
	/** 当前站点ID */
	private int siteId;
	
	/** 当前站点名称 */
	private String siteName;

	/**
	 * Filled on the main thread through mHandler, appending a page, or replacing the rows when
	 * refreshRequest is true.
	 */
	public IndustryNewsAdapter newsAdapter;
	
	/** 是否为刷新动作 */
	private boolean isRefresh;

	@Override
	protected int getActivityFinishAminationAction() {
		return ACTIVITY_FINISH_WAY_IS_SLIDE_RIGHT_OUT;
	}

	@Override
	protected String getStringOfEmptyViewIfAdapterDataIsEmpty() {
		return getString(R.string.text__no_have_data);
	}

	@Override
	public void loadData(boolean isRefresh) {
		this.isRefresh = isRefresh;
		// The callback reads this final copy, so it is not affected by a later write to the
		// isRefresh field.
		final boolean refreshRequest = isRefresh;
		prepareForLaunchData(this.isRefresh);
		int page = getPage(this.isRefresh);

		getNewsAppService().doGetSiteNews(industryId, siteId, 0, page, new DelegatingCallback() {
			final ArrayList<IndustryNewsAdapterBean> newsBeans = new ArrayList<IndustryNewsAdapterBean>();

			public void handleResult(JSONObject response, LoadCallback.LoadState loadState) throws Exception {
				JSONObject result = JSONUtils.getJSONObject(response,"Result", JSONUtils.EMPTY_JSONOBJECT);
				// INDUSTRY_ID is static, so the response's industryId, or 0 when it is absent, is
				// shared by every IndustryNewsAdapterBean.
				IndustryNewsAdapterBean.INDUSTRY_ID = JSONUtils.getInt(result, "industryId", 0);
				JSONArray dataJsonArray = JSONUtils.getJSONArray(result,
						"links", JSONUtils.EMPTY_JSONARRAY);
				// Cleared so that a second result on the same callback replaces its beans instead
				// of appending to them.
				newsBeans.clear();
				newsBeans.addAll(IndustryNewsAdapterBean.parseList(dataJsonArray));
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (refreshRequest) {
							newsAdapter.clearItems();
						}
						newsAdapter.addItems(newsBeans);
						newsAdapter.notifyDataSetChanged();
						notifyLaunchDataCompleted(refreshRequest, newsBeans.isEmpty());
					}
				});
			}

			@Override
			public void onError(Exception error) {
				notifyLaunchDataFail(error);
			}

			@Override
			public void onFinish(Object response, LoadCallback.LoadState loadState) throws Exception {
				handleResult((JSONObject) response, loadState);
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.setContentView(R.layout.listview);
		super.onCreate(savedInstanceState);
		
		// With no extras given, industryId is -1 and siteId is 1.
		industryId = getIntent().getIntExtra("extra_industryId", -1);
		siteId = getIntent().getIntExtra("extra_siteId", 1);
		siteName = getIntent().getStringExtra("extra_site_name");
		
		getNavigationBarHelper().titleLabel.setText(siteName);
		getNavigationBarHelper().showBackButton();
		getNavigationBarHelper().navRightText.setVisibility(View.GONE);
		newsAdapter = new IndustryNewsAdapter(this, getListView());
		setListAdapter(newsAdapter);
		getListView().setOnItemClickListener(getActivityHelper().newsItemClickListener);
	}
}

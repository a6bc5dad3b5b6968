/*
 * Tab page listing recommended supply-and-demand entries for the recType passed in by its host.
 * loadData asks the app service for recommendations. loadCallback parses Result.SDRList, then on
 * mHandler replaces or appends adapter items and switches between the list and the empty layout.
 * The supply and demand rows show titles from the user profile, refreshed on every resume or by
 * the host, and each opens the publishing screen for its kind.
 */
package com.quadavik;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.adapter.SdrListAdapter;
import com.bellatro.client.android.adapterbean.UserAdapterBean;
import com.bellatro.client.android.api.DelegatingCallback;
import com.bellatro.client.android.api.LoadCallback;
import com.bellatro.client.android.entity.SDRMethod;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecommendBuyListActivity extends AbstractListActivity {

	TextView supplyText;
	TextView demandText;
	View emptyView;
	View listLayout;
	View supplyLayout;
	View demandLayout;
	SdrListAdapter adapter;

	int recType;

	boolean isRefreshing;

	/**
	 * Hosted inside an activity group, so this returns the parent, and the adapter is built with
	 * it.
	 */
	@Override
	protected Activity getMainActivity() {
		return getParent();
	}
	
	@Override
	protected boolean isNeedEmptyViewIfAdapterDataIsEmpty() {
		return false;
	}

	@Override
	protected boolean isNeedLoadMore() {
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate so it is in place while the base class is
		// created.
		super.setContentView(R.layout.supply_sell_recommend_list);
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		// Defaults to 0 when the host passes no recType_value.
		recType = intent.getIntExtra("recType_value", 0);
		supplyText = (TextView) findViewById(R.id.text_supply);
		demandText = (TextView) findViewById(R.id.text_demand);
		emptyView = findViewById(R.id.apply_layout);
		listLayout = findViewById(R.id.rel_list_layout);
		supplyLayout = findViewById(R.id.supply_layout);
		demandLayout = findViewById(R.id.demand_layout);

		supplyLayout.setOnClickListener(clickListener);
		demandLayout.setOnClickListener(clickListener);

		adapter = new SdrListAdapter(getMainActivity(), getListView());
		adapter.userAvatarClickListener = getActivityHelper().profileClickListener;
		adapter.userNameClickListener = getActivityHelper().profileClickListener;
		adapter.userActionClickListener = getActivityHelper().privateMessageClickListener;
		setListAdapter(adapter);
		getListView().setOnItemClickListener(this.getActivityHelper().sdrItemClickListener);

		// Starts with the list showing; loadCallback later decides whether the empty layout
		// replaces it.
		listLayout.setVisibility(View.VISIBLE);
		emptyView.setVisibility(View.GONE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshTitles();
	}

	public final void refreshTitles() {
		supplyText.setText(getCurrentUser().supplyTitle);
		demandText.setText(getCurrentUser().demandTitle);
	}

	@Override
	public void loadData(boolean isRefreshing) {
		// Stored in the field because the posted runnable reads it later to choose between
		// replacing and appending items.
		this.isRefreshing = isRefreshing;
		prepareForLaunchData(this.isRefreshing);
		getAppService().recommendDemand(loadCallback, recType);
	}

	final LoadCallback<JSONObject> loadCallback = new DelegatingCallback() {

		// Reused for every response: handleResult clears and refills it, and the posted runnable
		// reads it.
		final ArrayList<UserAdapterBean> beans = new ArrayList<UserAdapterBean>();

		public void handleResult(final JSONObject content, LoadState loadState) throws Exception {
			// A missing Result or SDRList falls back to empty JSON, giving an empty list instead
			// of an exception.
			JSONObject result = JSONUtils.getJSONObject(content, "Result", JSONUtils.EMPTY_JSONOBJECT);
			JSONArray array = JSONUtils.getJSONArray(result, "SDRList", JSONUtils.EMPTY_JSONARRAY);
			beans.clear();
			beans.addAll(UserAdapterBean.createList(RecommendBuyListActivity.this, array, false));
			// The adapter and views are changed only inside this runnable on mHandler.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// A refresh clears the old items first; otherwise the new ones are appended.
					if (isRefreshing) {
						adapter.clearItems();
					}

					adapter.addItems(beans);
					adapter.notifyDataSetChanged();

					// With no items, the whole list layout is hidden and the empty layout is shown
					// instead.
					if (adapter.isEmpty()) {
						listLayout.setVisibility(View.GONE);
						emptyView.setVisibility(View.VISIBLE);
					} else {
						listLayout.setVisibility(View.VISIBLE);
						emptyView.setVisibility(View.GONE);
					}
					notifyLaunchDataCompleted(isRefreshing, true);
				}
			});
		}

		@Override
		public void onError(Exception exception) {
			notifyLaunchDataFail(exception);
		}

		@Override
		public void onFinish(Object content, LoadState loadState) throws Exception {
			handleResult((JSONObject) content, loadState);
		}
	};

	final View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int viewId = v.getId();
			// Both rows open PublishSDRInfoActivity, and the extra carries the enum name, SUPPLY
			// or DEMAND.
			if (viewId == R.id.supply_layout) {
				Intent intent = new Intent(RecommendBuyListActivity.this, PublishSDRInfoActivity.class);
				intent.putExtra("extra_infoType", SDRMethod.SUPPLY.name());
				startActivity(intent);
			} else if (viewId == R.id.demand_layout) {
				Intent intent = new Intent(RecommendBuyListActivity.this, PublishSDRInfoActivity.class);
				intent.putExtra("extra_infoType", SDRMethod.DEMAND.name());
				startActivity(intent);
			}
		}
	};

}

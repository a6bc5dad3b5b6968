/*
 * Shows the signed-in user's own bids in a list and, when that list is empty, falls back to the
 * purchase list for the user's industry code in the same adapter. loadData stores the refresh flag
 * and requests a bid page. bidListCallback parses "BidInfoArray" into beans of view type 1; if the
 * adapter is still empty afterwards, loadPurchaseList appends "PurchaseArray" beans of view type
 * 2. Tapping a type 2 row opens purchase detail; any other row opens bid detail for a result, and
 * a RESULT_OK reply triggers postRefresh. messageCallback is registered in onResume and removed in
 * onDestroy, and it redraws rows when a message arrives.
 */
package com.quadavik.app.purchase.bid;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.quadavik.AbstractListActivity;
import com.quadavik.R;
import com.quadavik.app.purchase.PurchaseDetailActivity;
import com.quadavik.event2.DefaultEvent;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.MobclickAgentUtils;
import com.bellatro.client.android.adapter.AbstractBaseAdapter;
import com.bellatro.client.android.adapter.PurchaseListAdapter;
import com.bellatro.client.android.adapterbean.PurchaseAdapterBean;
import com.bellatro.client.android.api.DelegatingCallback;
import com.bellatro.client.android.api.LoadCallback;
import com.bellatro.client.android.entity.constant.IndustryUniteCode;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MySendBidListActivity extends AbstractListActivity {
	
	private PurchaseListAdapter adapter;
	private IndustryUniteCode industry;
	private View headerView;
	/**
	 * Set in loadData and read later by both response callbacks, which clear the adapter before
	 * adding items only when it is true.
	 */
	private boolean refreshing;
	/**
	 * Header count recorded when the empty-state header was last made visible; starts at 0, so the
	 * first empty refresh, with the header attached and a count of 1, shows it.
	 */
	private int headerViewCount;

	@Override
	protected boolean isNeedLoadMore() {
		// Load-more is turned off, so this screen only fetches through loadData.
		return false;
	}
	
	@Override
	protected boolean isNeedEmptyViewIfAdapterDataIsEmpty() {
		return false;
	}

	@Override
	public void loadData(boolean isDown) {
		
		// Stored before the request so that the callbacks, including the purchase fallback, know
		// whether this load replaces the list or appends to it.
		this.refreshing = isDown;
		
		prepareForLaunchData(isDown);
		
		getAppService().getMySendBidList(getPage(isDown), bidListCallback);
	}
	
	@Override
	protected int getActivityFinishAminationAction() {
		return ACTIVITY_FINISH_WAY_IS_SLIDE_RIGHT_OUT;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so the base class's onCreate runs with this
		// content view already in place.
		super.setContentView(R.layout.listview);
		super.onCreate(savedInstanceState);
		
		getNavigationBarHelper().titleLabel.setText(R.string.text_my_bid_title);
		getNavigationBarHelper().showBackButton();
		
		getNavigationBarHelper().navRight.setVisibility(View.GONE);
		
		this.industry = getCurrentUser().getIndustryUniteCode();
		
		this.adapter = new PurchaseListAdapter(this, getListView());
		
		getListView().setOnItemClickListener(itemClickListener);
		
		this.adapter.clickListener = getActivityHelper().purchaseDetailClickListener;
		
		// text2 in the header stays hidden until the purchase fallback returns at least one item
		// during a refresh.
		this.headerView = getLayoutInflater().inflate(R.layout.bid_headerview, null);
		
		this.headerView.findViewById(R.id.text2).setVisibility(View.GONE);
		
		// The header is attached but hidden; it is only shown when a refresh returns no bids.
		getListView().addHeaderView(this.headerView);
		this.headerView.setVisibility(View.GONE);
		
		setListAdapter(adapter);
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		getMessageCentreCallback().removeCallback(messageCallback);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		getMessageCentreCallback().addCallback(messageCallback);
		
		// Redraws the existing rows on every resume without fetching again.
		refreshAdapter();
	}
	
	public void onEventMainThread(DefaultEvent event) {
		if (event != null) {
			refreshAdapter();
		}
	}
	
	private final void refreshAdapter() {
		this.adapter.notifyDataSetChanged();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// 0xE2 is the request code used when bid detail is opened from a row tap, so only returns
		// from that screen refresh the list.
		if (requestCode == 0xE2 && resultCode == RESULT_OK) {
			postRefresh();
		}
	}
	
	public final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
			PurchaseAdapterBean purchaseAdapterBean = (PurchaseAdapterBean) adapterView.getItemAtPosition(position);
			if (purchaseAdapterBean == null) {
				return;
			}
			// Type 2 marks purchase beans from loadPurchaseList; bid rows are parsed with type 1
			// and go to the else branch.
			if (purchaseAdapterBean.mViewType == 2) {
				// Rows without a positive id open nothing.
				if (purchaseAdapterBean.mId > 0) {
					Intent intent = new Intent(getMainActivity(), PurchaseDetailActivity.class);
					intent.putExtra("extra_purchaseId", purchaseAdapterBean.mId);
					intent.putExtra(EXTRA_PARENT_SEARCH_LIST_RESULT_BACK_STATISTICS_BEAN, purchaseAdapterBean.mSearchListResultBackStatisticsBean);
					startActivity(intent);
				}
			} else {
				MobclickAgentUtils.onEvent(getMainActivity(),
						"Sell_MyBid_Detail_v1635", // 我要卖_我的竞标_查看竞标详情
						"我要卖_我的竞标_查看竞标详情");
				Intent intent = new Intent(MySendBidListActivity.this, MySendBidDetailActivity.class);
				intent.putExtra("extra_bidId", purchaseAdapterBean.mId);
				intent.putExtra("extra_purchaseId", purchaseAdapterBean.mPurchaseId);
				
				startActivityForResult(intent, 0xE2);
			}
		}
	};
	
	/**
	 * The bean list is reused for every response: it is cleared, refilled, and then read by the
	 * posted runnable.
	 */
	private final LoadCallback<JSONObject> bidListCallback = new DelegatingCallback() {
		final ArrayList<PurchaseAdapterBean> beans = new ArrayList<PurchaseAdapterBean>();

		public void handleResult(JSONObject jsonObject, LoadCallback.LoadState loadState) throws Exception {

			JSONObject rawJsonObject = JSONUtils.getJSONObject(jsonObject, "Result", JSONUtils.EMPTY_JSONOBJECT);
			
			JSONArray infoJsonArray = JSONUtils.getJSONArray(rawJsonObject, "BidInfoArray", JSONUtils.EMPTY_JSONARRAY);
			
			this.beans.clear();
			
			// An absent "BidInfoArray" falls back to an empty array, leaving beans empty.
			if (JSONUtils.isNotEmpty(infoJsonArray)) {
				this.beans.addAll(PurchaseAdapterBean.parseList(infoJsonArray, 1, -1L));
			}
			
			// The adapter and list view are only changed inside this runnable on mHandler.
			MySendBidListActivity.this.mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					
					// 如果是刷新数据，首先清空adapter
					if (refreshing) {
						adapter.clearItems();
						
						// 没有数据的时候，在顶部显示没有数据提示
						if (beans.isEmpty()) {
							// The header is made visible only when the current header count
							// differs from the stored one, and the new count is stored.
							if (getListView().getHeaderViewsCount() != headerViewCount) {
								headerViewCount = getListView().getHeaderViewsCount();
								headerView.setVisibility(View.VISIBLE);
							}
						} else {
							// Once a refresh returns bids, the empty-state header is detached from
							// the list.
							getListView().removeHeaderView(headerView);
						}
					}
					
					// 增加数据项
					adapter.addItems(beans);
					adapter.notifyDataSetChanged();

					// 通知数据加载完成
					notifyLaunchDataCompleted(refreshing, beans.isEmpty());

					// 没有竞标数据时加载采购列表
					if (adapter.isEmpty()) {
						// An adapter still empty after the bids were added means no bids at all,
						// so purchases are loaded to fill the screen.
						loadPurchaseList();
					}
					
				}
			});
			
		}

		@Override
		public void onError(Exception ex) {
			notifyLaunchDataFail(ex);
		}

		@Override
		public void onFinish(Object result, LoadCallback.LoadState loadState) throws Exception {
			handleResult((JSONObject) result, loadState);
		}

	};
	
	public void loadPurchaseList() {
		
		// Users without an industry code send an empty code; the remaining arguments are fixed
		// values.
		getAppService().getPurchaseList(0L, "", industry == null ? "" : industry.iuCode, "", 0, new DelegatingCallback() {
			final ArrayList<PurchaseAdapterBean> beans = new ArrayList<PurchaseAdapterBean>();

			public void handleResult(JSONObject jsonObject, LoadCallback.LoadState loadState) throws Exception {

				JSONObject rawJsonObject = JSONUtils.getJSONObject(jsonObject, "Result", JSONUtils.EMPTY_JSONOBJECT);
				
				JSONArray infoJsonArray = JSONUtils.getJSONArray(rawJsonObject, "PurchaseArray", JSONUtils.EMPTY_JSONARRAY);
				
				this.beans.clear();
				
				// Unlike the bid callback, this parses without an emptiness check.
				this.beans.addAll(PurchaseAdapterBean.parseList(infoJsonArray, 2, -1L));
				
				MySendBidListActivity.this.mHandler.post(new Runnable() {
					@Override
					public void run() {
						// 如果是刷新数据，首先清空adapter
						if (refreshing) {
							adapter.clearItems();		
							
							if (!beans.isEmpty()) {
								// Shows the second header line only when a refresh actually
								// produced purchases to list beneath it.
								headerView.findViewById(R.id.text2).setVisibility(View.VISIBLE);
							}
						}
						
						// 增加数据项
						adapter.addItems(beans);
						adapter.notifyDataSetChanged();
						
						// 通知数据加载完成
						notifyLaunchDataCompleted(refreshing, beans.isEmpty());
					}
				});
				
			}

			@Override
			public void onError(Exception ex) {
				notifyLaunchDataFail(ex);
			}

			@Override
			public void onFinish(Object result, LoadCallback.LoadState loadState) throws Exception {
				handleResult((JSONObject) result, loadState);
			}
		});
		
	}
	
	/**
	 * Only type 10 messages change data: the first adapter item whose mId equals the message id
	 * gets mReviewStatus 1. Every message, whatever its type, still posts a redraw.
	 */
	private final LoadCallback<JSONObject> messageCallback = new DelegatingCallback() {

		public void handleResult(JSONObject joJsonObject, LoadCallback.LoadState loadState) throws Exception {
			
			// Missing "type" or "id" keys default to 0.
			final int type = JSONUtils.getInt(joJsonObject, "type", 0);
			int id = JSONUtils.getInt(joJsonObject, "id", 0);
			
			if (type == 10) {  // 审核消息
                
				for (AbstractBaseAdapter.AdapterBean item : adapter.getItems()) {
					PurchaseAdapterBean bean = (PurchaseAdapterBean)item;
					if (bean != null && bean.mId == id) {
						bean.mReviewStatus = 1;
						break;
					}
				}
            }
			
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					
					// 重新刷新数据项
					adapter.notifyDataSetChanged();
					
				}
			});
			
		}

		@Override
		public void onFinish(Object result, LoadCallback.LoadState loadState) throws Exception {
			handleResult((JSONObject) result, loadState);
		}
		
	};
	
}

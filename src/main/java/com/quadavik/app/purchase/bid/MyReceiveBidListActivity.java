/*
 * Lists the bids received on one purchase through BidReceiveAdapter, with no paging. loadData,
 * called through the base list class, requests getToMeBidList; the callback parses
 * ToMeBidInfoArray into beans and posts the adapter update, clearing the old items first on a
 * refresh. Tapping a bid opens MyReceiveBidDetailActivity with request code 251, and a RESULT_OK
 * reply triggers postRefresh.
 */
package com.quadavik.app.purchase.bid;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.quadavik.AbstractListActivity;
import com.quadavik.R;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.MobclickAgentUtils;
import com.bellatro.client.android.adapter.BidReceiveAdapter;
import com.bellatro.client.android.adapterbean.BiddingAdapterBean;
import com.bellatro.client.android.api.DelegatingCallback;
import com.bellatro.client.android.api.LoadCallback;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyReceiveBidListActivity extends AbstractListActivity {

	int purchaseId;

	private boolean isPurchaseClosed;

	private BidReceiveAdapter adapter;

	private boolean isRefreshing;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.listview);

		super.onCreate(savedInstanceState);

		getNavigationBarHelper().titleLabel.setText(getResources().getString(R.string.text_my_bid_receive_title));	
		getNavigationBarHelper().showBackButton();

		// 不显示添加按钮
		getNavigationBarHelper().navRight.setVisibility(View.INVISIBLE);

		// The purchase id defaults to -1 when the extra is absent; it keys both the list request
		// and the new-bid counter.
		purchaseId = getIntent().getIntExtra("extr_purchase_id", -1);
		isPurchaseClosed = getIntent().getBooleanExtra("extra_purchase_is_close", false);

		adapter = new BidReceiveAdapter(MyReceiveBidListActivity.this, getListView());

		// 绑定适配器
		setListAdapter(adapter);

		// 绑定监听器
		getListView().setOnItemClickListener(itemClickListener);
	}

	public final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			BiddingAdapterBean item = (BiddingAdapterBean) parent.getItemAtPosition(position);

			if (item != null) {
				// 进入报价详情
				Intent intent = new Intent(getMainActivity(), MyReceiveBidDetailActivity.class);
				intent.putExtra("extra_purchaseId", purchaseId);
				intent.putExtra("extra_bidId", item.mId);
				intent.putExtra("extra_purchase_is_close", isPurchaseClosed);
				// Request code 251 is matched in onActivityResult, so an interest change made on
				// the detail screen reloads this list.
				startActivityForResult(intent, 251);

				MobclickAgentUtils.onEvent(getMainActivity(), "Buy_BidMe_Detail_v1635", "我要买_给我竞标_查看竞标详情");
			}
		}

	};

	@Override
	protected int getActivityFinishAminationAction() {
		return ACTIVITY_FINISH_WAY_IS_SLIDE_RIGHT_OUT;
	}

	/** 是否加载更多 **/
	@Override
	protected boolean isNeedLoadMore() {
		// 不支持
		return false;
	}

	/** 数据为空时是否显示空视图 **/
	@Override
	protected boolean isNeedEmptyViewIfAdapterDataIsEmpty() {
		// 支持
		return true;
	}

	/**
	 * 得到数据为空时界面显示的字符串
	 * 
	 * @return
	 */
	@Override
	protected String getStringOfEmptyViewIfAdapterDataIsEmpty() {
		return getString(R.string.text_tips_empty_no_people_bid_for_you);
	}

	/**
	 * 加载数据
	 * 
	 * @param isRefresh
	 */
	@Override
	public void loadData(boolean isRefresh) {
		// 刷新
		this.isRefreshing = isRefresh;

		// 准备
		prepareForLaunchData(isRefresh);

		// The refresh flag is kept in a field because the posted runnable reads it only after the
		// reply arrives.
		getAppService().getToMeBidList(purchaseId, dataCallback);
	}

	private final LoadCallback<JSONObject> dataCallback = new DelegatingCallback() {

		@Override
		public void onFinish(Object result, LoadCallback.LoadState state) throws Exception {
			JSONObject rs = (JSONObject) result;

			JSONObject dataObject = JSONUtils.getJSONObject(rs, "Result", JSONUtils.EMPTY_JSONOBJECT);
			JSONArray bidArray = JSONUtils.getJSONArray(dataObject, "ToMeBidInfoArray", JSONUtils.EMPTY_JSONARRAY);

			// Each result is parsed into its own list, which the posted runnable then reads.
			final ArrayList<BiddingAdapterBean> bidBeans = new ArrayList<BiddingAdapterBean>();

			// A missing or empty array leaves bidBeans empty, so the completion call reports no
			// data and the empty view can show.
			if (JSONUtils.isNotEmpty(bidArray)) {
				bidBeans.addAll(BiddingAdapterBean.parseList(getMainActivity(), bidArray));
			}

			// 重新绑定数据
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (isRefreshing) {
						adapter.clearItems();
					}

					adapter.addItems(bidBeans);
					adapter.notifyDataSetChanged();

					notifyLaunchDataCompleted(isRefreshing, bidBeans.isEmpty());

					// Each successful load resets this purchase's new-bid count to 0.
					getMessageCentre().setNewBidCount(purchaseId, 0);

				}
			});

		}

		@Override
		public void onError(Exception e) {
			notifyLaunchDataFail(e);
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		// 查看报价详情
		case 251: {
			// Only RESULT_OK reloads; the detail screen sets it only after a successful interest
			// update.
			if (resultCode == RESULT_OK) {
				// 重新加载数据
				postRefresh();
			}
			break;
		}
		}
	}
}

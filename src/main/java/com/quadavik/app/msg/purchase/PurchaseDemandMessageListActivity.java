/*
 * Lists purchases that match the current user's industry codes, one page at a time, using a time
 * value as the paging cursor. loadData resets the cursor on refresh and asks the service for a
 * page. The callback parses the page in onFinish and then posts itself to mHandler, where run
 * fills the adapter. A refresh that completes also zeroes both new-purchase counters in the
 * message centre and posts a ChatListRefreshEvent.
 */
package com.quadavik.app.msg.purchase;

import android.os.Bundle;
import android.view.View;

import cn.jpush.im.android.eventbus.EventBus;

import com.quadavik.AbstractListActivity;
import com.quadavik.R;
import com.quadavik.event.chat.ChatListRefreshEvent;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.adapter.PurchaseAdapter;
import com.bellatro.client.android.adapterbean.PurchaseAdapterBean;
import com.bellatro.client.android.api.ApiCallback;
import com.bellatro.client.android.api.ApiRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 消息中的“采购需求”：与我的主营行业相符的采购，分页列出，点击进入采购详情报价。
 * 刷新后清零新采购的提醒。
 */
public class PurchaseDemandMessageListActivity extends AbstractListActivity {

	/** 分页用的时间，刷新时为 0 */
	private long currentTime;
	/**
	 * Set by each loadData call and read again in run to choose between replacing the list and
	 * appending to it.
	 */
	private boolean isRefresh;

	private PurchaseAdapter adapter;

	@Override
	public void loadData(boolean refresh) {
		isRefresh = refresh;
		prepareForLaunchData(isRefresh);
		if (isRefresh) {
			currentTime = 0;
		}
		// Missing industry codes are sent as an empty array rather than null.
		JSONArray codes = getCurrentUser().getIndustryCodes();
		if (codes == null) {
			codes = new JSONArray();
		}
		getAppService().getPurchaseList(codes, currentTime, new ApiCallback() {

			// Carries one page from onFinish to run and is cleared at both ends.
			final ArrayList<PurchaseAdapterBean> purchaseBeans = new ArrayList<PurchaseAdapterBean>();

			@Override
			public void onFinish(Object obj, ApiRequest.RequestInfo requestInfo) throws Exception {
				JSONObject json = JSONUtils.getJSONObject((JSONObject) obj, "Result", JSONUtils.EMPTY_JSONOBJECT);
				json = JSONUtils.getJSONObject(json, "data", JSONUtils.EMPTY_JSONOBJECT);
				JSONArray purchase = JSONUtils.getJSONArray(json, "purchaseList", JSONUtils.EMPTY_JSONARRAY);
				// The next cursor is taken from the response's currentTime, or 0 when that field
				// is absent.
				currentTime = JSONUtils.getLong(json, "currentTime", 0);
				purchaseBeans.clear();
				purchaseBeans.addAll(PurchaseAdapterBean.parseList(purchase, 2, System.currentTimeMillis()));
				// Without a currentTime the last item's creation time is the next page's cursor.
				if (currentTime == 0 && purchaseBeans.size() > 0) {
					// For example, a page whose last item has mCreateTime 1500 makes 1500 the
					// cursor for the next request.
					currentTime = purchaseBeans.get(purchaseBeans.size() - 1).mCreateTime;
				}
				// The callback is also the Runnable, so the adapter is changed only from
				// mHandler's thread.
				mHandler.post(this);
			}

			@Override
			public void onError(Exception ex) {
				notifyLaunchDataFail(ex);
			}

			@Override
			public void run() {
				if (isRefresh) {
					// A refresh replaces the list, while any later page is appended.
					adapter.clearItems();
				}
				adapter.addItems(purchaseBeans);
				adapter.notifyDataSetChanged();
				notifyLaunchDataCompleted(isRefresh, purchaseBeans.isEmpty());
				purchaseBeans.clear();

				// 已看过新的采购需求
				if (isRefresh) {
					// The counters are cleared only after a refresh completes, never after a later
					// page or an error.
					getMessageCentre().setNewPurchaseCount(0);
					getMessageCentre().setNewPurchaseTipCount(0);
					EventBus.getDefault().post(new ChatListRefreshEvent());
				}
			}
		});
	}

	@Override
	protected int getActivityFinishAminationAction() {
		return ACTIVITY_FINISH_WAY_IS_SLIDE_RIGHT_OUT;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.setContentView(R.layout.listview);
		super.onCreate(savedInstanceState);

		adapter = new PurchaseAdapter(this, getListView());
		setListAdapter(adapter);
		getListView().setOnItemClickListener(getActivityHelper().purchaseItemClickListener);

		getNavigationBarHelper().titleLabel.setText(R.string.text_purchase_demand_message);
		getNavigationBarHelper().showBackButton();
		getNavigationBarHelper().navRightLayout.setVisibility(View.INVISIBLE);
	}
}

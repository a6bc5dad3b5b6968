/*
 * Lists the current user's purchase requests and opens the detail screen for a tapped row.
 * loadData requests a page, and the shared callback parses "PurchaseArray" and sorts it. Through
 * mHandler, that callback then either replaces or appends the adapter's rows, depending on the
 * refreshing flag. A message-centre callback is registered in onResume and unregistered in
 * onDestroy; a type-9 message bumps one row's bid sum. Child screens that return RESULT_OK trigger
 * postRefresh. The empty view offers a publish button and a count that changes at most once a day.
 */
package com.quadavik.app.purchase;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.quadavik.AbstractListActivity;
import com.quadavik.R;
import com.quadavik.event2.DefaultEvent;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.MobclickAgentUtils;
import com.bellatro.client.android.adapter.AbstractBaseAdapter;
import com.bellatro.client.android.adapter.PurchaseListAdapter;
import com.bellatro.client.android.adapterbean.PurchaseAdapterBean;
import com.bellatro.client.android.api.DelegatingCallback;
import com.bellatro.client.android.api.LoadCallback;

import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我要买->我的采购
 *
 */
@SuppressWarnings("deprecation")
public class MyPurchaseListActivity extends AbstractListActivity {

	private View emptyView;
	/**
	 * Written by loadData and read later by loadDataCallback to decide whether the old rows are
	 * cleared.
	 */
	private boolean refreshing;
	private PurchaseListAdapter listAdapter;
	
	/**
	 * Opens the detail screen with request 250, so a close or edit there makes this list refresh.
	 */
	public final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			PurchaseAdapterBean purchase = (PurchaseAdapterBean)parent.getItemAtPosition(position);
			if(purchase != null) {
				Intent intent = new Intent(MyPurchaseListActivity.this, MyPurchaseDetailActivity.class);
				intent.putExtra("extra_purchaseId", purchase.mId);
				startActivityForResult(intent, 250);
				
				MobclickAgentUtils.onEvent(getMainActivity(), "Buy_MyPurchase_Detail_v1635", "我要买_我的采购_查看采购详情");
			}
		}
	};

	private final LoadCallback<JSONObject> loadDataCallback = new DelegatingCallback() {
		// A single list reused by every load: each onData clears it and refills it, and the posted
		// Runnable then reads it.
		final ArrayList<PurchaseAdapterBean> purchases = new ArrayList<PurchaseAdapterBean>();

		public void onData(JSONObject rootObject, LoadCallback.LoadState loadState) throws Exception {
			final JSONObject resultObject = JSONUtils.getJSONObject(rootObject, "Result", JSONUtils.EMPTY_JSONOBJECT);
			final JSONArray purchaseArray = JSONUtils.getJSONArray(resultObject, "PurchaseArray", JSONUtils.EMPTY_JSONARRAY);
			purchases.clear();
			purchases.addAll(PurchaseAdapterBean.parseAndSortList(purchaseArray, 0));
			mHandler.post(new Runnable() {
				@Override
				public void run() {

					// A refresh replaces the rows; any other load appends the new rows after the
					// existing ones.
					if (refreshing) {
						listAdapter.clearItems();
					}
					listAdapter.addItems(purchases);
					listAdapter.notifyDataSetChanged();
					notifyLaunchDataCompleted(refreshing, purchases.isEmpty());
				}
			});
		}

		@Override
		public void onError(Exception errorEvent) {
			notifyLaunchDataFail(errorEvent);
		}

		@Override
		public void onFinish(Object o, LoadCallback.LoadState loadState) throws Exception {
			onData((JSONObject) o, loadState);
		}
	};
	
	/**
	 * A message of type 9 adds one to the bid sum of the first row whose id matches. Missing
	 * "type" or "id" default to 0, which matches nothing. The adapter is notified for every
	 * message, whatever its type.
	 */
	private final LoadCallback<JSONObject> messageCallback = new DelegatingCallback() {
		public void onMessage(JSONObject message, LoadCallback.LoadState loadState) throws Exception {
			int noticeType = JSONUtils.getInt(message, "type", 0);
			int purchaseId = JSONUtils.getInt(message, "id", 0);
			if (noticeType == 9) {
				for(AbstractBaseAdapter.AdapterBean bean : listAdapter.getItems()) {
					PurchaseAdapterBean purchase = (PurchaseAdapterBean) bean;
					if(purchase != null && purchase.mId == purchaseId) {
						purchase.mBidSum++;
						break;
					}
				}
			}
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					listAdapter.notifyDataSetChanged();
				}
			});
		}

		@Override
		public void onFinish(Object o, LoadCallback.LoadState loadState) throws Exception {
			onMessage((JSONObject) o, loadState);
		}
	};
	
	
	
	private final void refreshAdapter() {
		listAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Reads a count from a preferences file per class and user, under keys per recommendKey. A new
	 * random count from 100 to 199 is drawn when the stored count is 0 or less, or when a full day
	 * has passed since it was drawn. For example, 150 stored 5 hours ago is returned again
	 * unchanged. At 25 hours old it is replaced and the timestamp resets. Both values are written
	 * back on every call.
	 */
	public final int getDailyRandomCount() {
		SharedPreferences sp = getSharedPreferences("________temp_" + getClass().getName() + "_" + getCurrentUser().uid, Context.MODE_PRIVATE);

		int count = sp.getInt("_rn_" + getCurrentUser().recommendKey, 0);
		
		long updated = sp.getLong("_rn_time_" + getCurrentUser().recommendKey, 0);

		if (count <= 0 || System.currentTimeMillis() - updated >= DateUtils.DAY_IN_MILLIS) {
			Random random = new Random();
			// 随机生成100-199之间的数字
			count = 100 + random.nextInt(100);
			updated = System.currentTimeMillis();
		}

		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("_rn_" + getCurrentUser().recommendKey, count);
		editor.putLong("_rn_time_" + getCurrentUser().recommendKey, updated);
		editor.commit();

		return count;
	}

	@Override
	protected View getDefaultEmptyView() {
		// Inflated once and then cached, so the random count is fetched only when the view is
		// first built.
		if (emptyView == null) {
			emptyView = getLayoutInflater().inflate(R.layout.empty_my_purchasing, null);
			emptyView.findViewById(R.id.bt_my_purchasing).setOnClickListener(getActivityHelper().publishPurchaseClickListener);
			((TextView) emptyView.findViewById(R.id.tx_my_purchasing_recomment_count)).setText(String.valueOf(getDailyRandomCount()));
		}
		return emptyView;
	}

	@Override
	public void loadData(boolean isClearDatas) {
		this.refreshing = isClearDatas;
		prepareForLaunchData(refreshing);
		getAppService().getMyPurchaseList(getPage(refreshing), loadDataCallback);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.setContentView(R.layout.purchase_my_list);
		super.onCreate(savedInstanceState);

		getNavigationBarHelper().titleLabel.setText(R.string.text_my_purchasing_title);
		getNavigationBarHelper().showBackButton();
		getNavigationBarHelper().navRight.setVisibility(View.VISIBLE);
		getNavigationBarHelper().navRightText.setVisibility(View.VISIBLE);
		getNavigationBarHelper().navRightText.setText(getString(R.string.text_my_purchasing_title_right));
		getNavigationBarHelper().navRight.setOnClickListener(getActivityHelper().publishPurchaseClickListener);

		listAdapter = new PurchaseListAdapter(this, getListView());
		setListAdapter(listAdapter);
		getListView().setOnItemClickListener(itemClickListener);
	}

	@Override
	protected int getActivityFinishAminationAction() {
		return ACTIVITY_FINISH_WAY_IS_SLIDE_RIGHT_OUT;
	}
	
	/**
	 * Returning false turns off load-more for this list.
	 */
	@Override
	protected boolean isNeedLoadMore() {
		return false;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the callback that onResume registers, so the message centre keeps no
		// reference to this screen after it is destroyed.
		getMessageCentreCallback().unregister(messageCallback);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		getMessageCentreCallback().register(messageCallback);
		refreshAdapter();
	}

	public void onEventMainThread(DefaultEvent event) {
		if(event!=null) {
			refreshAdapter();
		}
	}
	
	/**
	 * For codes 225, 228, 230 and 250, RESULT_OK triggers postRefresh. For 228 only, the result
	 * code 123455 is passed on to this screen's caller and the screen closes instead.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 225:
			if (resultCode == RESULT_OK) {
				postRefresh();
			}
			break;
		case 228:
			if(resultCode == 123455) {
				setResult(123455);
				finish();
			}else if (resultCode == RESULT_OK) {
				postRefresh();
			}
			break;
		case 230:
			if (resultCode == RESULT_OK) {
				postRefresh();
			}
			break;
		case 250:
			if (resultCode == RESULT_OK) {
				postRefresh();
			}
			break;
		}
	}
}

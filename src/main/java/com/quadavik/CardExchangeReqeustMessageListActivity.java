/*
 * Shows incoming card-exchange requests, paged 50 at a time by a request-time cursor. loadData
 * sends the cursor to the app service, and dataCallback parses the server's ContactsArray. It
 * merges in locally stored fix records whose request times fall in that page's range, sorts
 * everything with the adapter's comparator and posts it to the adapter through mHandler. A refresh
 * resets the cursor and clears the adapter first, and an empty refresh shows a single tips item. A
 * result from request code 206 patches one list item in place and writes its new state to that
 * item's DB object.
 */
package com.quadavik;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.quadavik.db.CardExchangeRequestMessageAdapterBeanFixDBObject;
import com.quadavik.db.MyFriendsSyncDb;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.LogUtils;
import com.bellatro.android.util.MobclickAgentUtils;
import com.bellatro.client.android.adapter.CardExchangeRequestAdapter;
import com.bellatro.client.android.adapterbean.CardExchangeRequestMessageAdapterBean;
import com.bellatro.client.android.api.DelegatingCallback;
import com.bellatro.client.android.api.LoadCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 交换名片（更多新人）列表。
 * 
 */
public class CardExchangeReqeustMessageListActivity extends AbstractListActivity {

	/**
	 * Created in onCreate; items are added only from the runnable that dataCallback posts.
	 */
	private CardExchangeRequestAdapter adapter;
	/**
	 * Written by each loadData call and read later by dataCallback, so it always describes the
	 * most recently started load.
	 */
	protected boolean isRefresh;

	// 增量加载使用的游标值，0表示没有游标
	private long cursorTime = 0L;

	private View pushSettingTips;

	/**
	 * Binds the tips view so that a tap opens MessagePushSettingActivity and records an analytics
	 * event.
	 */
	private void setupPushSettingTips() {
		pushSettingTips = findViewById(R.id.item_namecard_exchange_push_setting_tips);
		pushSettingTips.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getMainActivity(), MessagePushSettingActivity.class));
				MobclickAgentUtils.onEvent(getMainActivity(), "HP_AddRequest_Disturb_v1635", "首页_加人请求_点击免打扰设置");
			}
		});
	}

	@Override
	protected int getActivityFinishAminationAction() {
		return ACTIVITY_FINISH_WAY_IS_SLIDE_RIGHT_OUT;
	}

	@Override
	protected boolean isNeedEmptyViewIfAdapterDataIsEmpty() {
		// 使用自定义布局
		return false;
	}

	/**
	 * A refresh restarts paging from 0; any other load sends the cursor left by the last handled
	 * result, so it continues from the oldest request already shown.
	 */
	@Override
	public void loadData(boolean refresh) {
		isRefresh = refresh;
		if (isRefresh) {
			cursorTime = 0;
		}
		prepareForLaunchData(isRefresh);
		getAppService().loadCardExchangeRequests(cursorTime, 50, dataCallback);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 206) {
			if (resultCode == Activity.RESULT_OK) {
				// The -1 default makes a missing position skip the update below.
				int deletePosition = data.getIntExtra("result_deletePosition", -1);
				boolean agree = data.getBooleanExtra("result_cardExchangeAgreeType", false);
				// An out-of-range position makes getRequestBean throw; that exception is swallowed
				// and requestBean stays null, so nothing changes.
				if (!(deletePosition < 0 || adapter.isEmpty())) {
					CardExchangeRequestMessageAdapterBean requestBean = null;
					try {
						requestBean = adapter.getRequestBean(deletePosition);
					} catch (Exception ignored) {
					}
					if (requestBean != null) {
						// 3 records an agreed request and 4 any other outcome; the same value is
						// written to the bean's DB object below.
						requestBean.mTypeOf = agree ? 3 : 4;
						// 更新为最新交换情况
						requestBean.mIsCardExchage = getCurrentUser().isCardExchanged(requestBean.mUid);
						getMessageCentre().updateCardExchangeRequestCount(1);
						// 仅刷新列表项
						getListView().invalidateViews();
						try {
							// If this write fails it is only logged, and the in-memory bean keeps
							// its new state.
							requestBean.mDBObject.updateTypeOf(getCurrentUser().uid, requestBean.mTypeOf);
						} catch (Exception e) {
							LogUtils.printStackTrace(e);
						}
					}
				}
			} else {
				//仅刷新
				getListView().invalidateViews();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so the base class's onCreate runs with these
		// views already in place.
		super.setContentView(R.layout.card_exchange_request_message_listview);
		super.onCreate(savedInstanceState);

		setupPushSettingTips();

		adapter = new CardExchangeRequestAdapter(this, getListView());
		adapter.memberCheckClickListener = getActivityHelper().profileClickListener;

		setListAdapter(adapter);

		getListView().setOnItemClickListener(getActivityHelper().cardExchangeItemClickListener);

		getNavigationBarHelper().titleLabel.setText(R.string.text_new_peoples);
		getNavigationBarHelper().showBackButton();
		getNavigationBarHelper().navRightLayout.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void onDestroy() {
		//加新人请求记录页面，退出前确保数据联系人数据已更新以便展现数据，请求查看远程最新数据。
		if (adapter != null && !adapter.isEmpty() && adapter.getItemViewType(0) != 1) {
			// Runs only when the list holds data whose first item has a view type other than 1.
			MyFriendsSyncDb.getInstance(getMainActivity()).startSync();
		}
		super.onDestroy();
	}

	private final LoadCallback<JSONObject> dataCallback = new DelegatingCallback() {

		// Reused for every load and cleared at the start of each result, so it holds one page at a
		// time.
		List<CardExchangeRequestMessageAdapterBean> requestBeans = new ArrayList<CardExchangeRequestMessageAdapterBean>();

		int resultCount;

		// 首次加载时，清除数据
		boolean isFirstStart = true;

		public void handleResult(JSONObject jsonData, LoadCallback.LoadState loadState) throws Exception {
			JSONObject result = JSONUtils.getJSONObject(jsonData, "Result", JSONUtils.EMPTY_JSONOBJECT);
			JSONArray array = JSONUtils.getJSONArray(result, "ContactsArray", JSONUtils.EMPTY_JSONARRAY);
			// Counts only server entries, not the merged local records, so an empty server page
			// reports no more data even when local records were added.
			resultCount = array.length();

			requestBeans.clear();
			requestBeans.addAll(CardExchangeRequestMessageAdapterBean.parseJsonArray(CardExchangeReqeustMessageListActivity.this, getCurrentUser(), array));

			int count = 0;
			for (CardExchangeRequestMessageAdapterBean requestBean : requestBeans) {
				//仅统计新的请求
				if (requestBean.mTypeOf == 1) {
					count++;
				}
			}
			//显示新请求底标
			getMessageCentre().updateCardExchangeRequestCount(count);
			//修正游标
			if (cursorTime <= 0) {
				cursorTime = Long.MAX_VALUE;
			}
			long fixRequestTimeStart = Long.MAX_VALUE;
			long fixRequestTimeEnd = isRefresh ? Long.MAX_VALUE : 0;
			for (CardExchangeRequestMessageAdapterBean bean : requestBeans) {
				cursorTime = Math.min(cursorTime, bean.mRequestTime);

				fixRequestTimeStart = Math.min(fixRequestTimeStart, bean.mRequestTime);
				fixRequestTimeEnd = Math.max(fixRequestTimeEnd, bean.mRequestTime);
			}
			// With no server entries the start falls back to 0, so the range opens down to 0.
			fixRequestTimeStart = (fixRequestTimeStart == Long.MAX_VALUE ? 0 : fixRequestTimeStart);

			ArrayList<CardExchangeRequestMessageAdapterBeanFixDBObject> fixBeans = CardExchangeRequestMessageAdapterBeanFixDBObject.listByRequestTimeRange(getCurrentUser().uid, fixRequestTimeStart,
					fixRequestTimeEnd);

			requestBeans.addAll(CardExchangeRequestMessageAdapterBean.parseDBObjects(CardExchangeReqeustMessageListActivity.this, getCurrentUser(), fixBeans));
			// Sorting after the merge interleaves the local records with server entries by request
			// time.
			Collections.sort(requestBeans, CardExchangeRequestAdapter.requestTimeComparator);

			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// Runs on the handler, where only refreshes clear old items; paged loads
					// append.
					if (isRefresh) {
						adapter.clearItems();
					}
					adapter.addItems(requestBeans);
					if (isRefresh && adapter.isEmpty()) {
						adapter.addItem(CardExchangeRequestMessageAdapterBean.createTipsBean(R.drawable.tz_tip));
						// Only an empty refresh adds the tips item, so an empty later page leaves
						// the list as it was.
						getMessageCentre().updateNewPeopleCount(0);
					}
					adapter.notifyDataSetChanged();

					notifyLaunchDataCompleted(isRefresh, resultCount == 0);

					if (isRefresh) {
						//清楚我的好友和交换名片数量。
						getMessageCentre().updateNewPeopleCount(0);
					}
				}
			});
		}

		@Override
		public void onError(Exception e) {
			notifyLaunchDataFail(e);
		}

		@Override
		public void onFinish(Object data, LoadCallback.LoadState loadState) throws Exception {
			handleResult((JSONObject) data, loadState);
		}

		@Override
		public void onStart() {
			// Deletes the user's stored fix records once, on the first load this callback serves;
			// later loads keep them.
			if (isFirstStart) {
				CardExchangeRequestMessageAdapterBeanFixDBObject.deleteByUid(getCurrentUser().uid);
				isFirstStart = !isFirstStart;
			}
		}
	};
}

/*
 * Shows the bargain (ask-price) list, 20 rows per request. A refresh with an empty adapter first
 * fills the list from the disk cache on a background thread, then always asks the server.
 * launchDataListener parses each response and posts an adapter update to mHandler. A refresh
 * replaces the rows and saves the raw response to the cache; other loads append. Tapping a row
 * clears its unread count and opens ProductBidActivity. An OK result from it, or unread bargains
 * found on resume, triggers postRefresh.
 */
package com.quadavik.app.product.askprice;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.quadavik.AbstractListActivity;
import com.quadavik.R;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.LogUtils;
import com.bellatro.client.android.adapter.BargainBidAdapter;
import com.bellatro.client.android.adapterbean.BargainBidAdapterBean;
import com.bellatro.client.android.api.DelegatingCallback;
import com.bellatro.client.android.api.LoadCallback;
import com.bellatro.client.android.api.LoadCallback.LoadState;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <i>询价主页</i>
 *
 */
public class BargainListActivity extends AbstractListActivity {

	/****************************************************************
	 * 其他域(Other fields)
	 ****************************************************************/

	private boolean refreshing;
	/**
	 * Scratch list for the page being loaded. It is filled from the server response, then
	 * cleared after the UI thread has handed it to the adapter.
	 */
	private final List<BargainBidAdapterBean> bargainBids = new ArrayList<BargainBidAdapterBean>();
	/**
	 * Created in onCreate; loadData calls adapter.isEmpty(), so loading before onCreate would
	 * throw a NullPointerException.
	 */
	private BargainBidAdapter adapter;

	/*********************************************************************
	 * 其他事件响应区
	 *********************************************************************/

	/**
	 * 数据加载完成事件监听器
	 */
	@SuppressWarnings("serial")
	private final LoadCallback<JSONObject> launchDataListener = new DelegatingCallback() {
		// Fills the shared scratch list on the callback's thread, but touches the adapter only
		// inside the runnable posted to mHandler.
		final void populate(JSONObject data) throws JSONException {
			//赋值数据
			bargainBids.clear();
			bargainBids.addAll(parseBids(data));

			mHandler.post(new Runnable() {

				@Override
				public void run() {

					// Reads the field at run time, so it reflects the most recent loadData call,
					// not the call that started this request.
					if (refreshing) {
						adapter.clearItems();
						adapter.addItems(bargainBids);
						adapter.notifyDataSetChanged();
						// Skips past list headers: with one header view, position 1 is the first
						// data row.
						getListView().setSelection(getListView().getHeaderViewsCount());
					} else {
						adapter.addItems(bargainBids);
						adapter.notifyDataSetChanged();
					}

					// 通知数据加载完成
					notifyLaunchDataCompleted(refreshing,
							bargainBids.isEmpty());
					
					// 清空临时列表
					bargainBids.clear();
				}
			});
		}

		public void handleResult(JSONObject data, LoadState loadState)
				throws Exception {
			populate(data);
			// Only refresh responses carrying raw bytes are cached, so the cache holds the latest
			// refreshed page and never an appended one.
			if (refreshing && loadState.hasData) {
				getFileDiskCacheHelper().saveBytesByKey(".quotationorbidLists", loadState.data);
			}
		}

		@Override
		public void onError(Exception e) {
			// 通知数据加载失败
			notifyLaunchDataFail(e);
		}

		@Override
		public void onFinish(Object result, LoadState loadState) throws Exception {
			handleResult((JSONObject) result, loadState);
		}

	};

	/**
	 * 
	 * 方法描述：解析询价列表
	 * @param jsonData
	 * @return
	 * @throws JSONException 
	 */
	final Collection<? extends BargainBidAdapterBean> parseBids(JSONObject jsonData) throws JSONException {
		// A missing "Result" object or "result" array falls back to an empty value, so the lookups
		// themselves do not throw on an incomplete response.
		jsonData = JSONUtils.getJSONObject(jsonData, "Result", JSONUtils.EMPTY_JSONOBJECT);
		final JSONArray bidJsonArray = JSONUtils.getJSONArray(jsonData, "result", JSONUtils.EMPTY_JSONARRAY);
		
		return BargainBidAdapterBean.parseListForUser(this, bidJsonArray, getCurrentUser());
	}

	
	/**
	 * 加载询价列表
	 */
	@Override
	public void loadData(boolean refreshing) {
		this.refreshing = refreshing;
		
		prepareForLaunchData(refreshing);
		// Only the first refresh, while nothing is shown yet, goes through the cache; later
		// refreshes and paging call the server directly.
		if(refreshing
				&& adapter.isEmpty()){
			loadFromCache();
		}else{
			getAppService().getBargainList(
					getPage(refreshing), 
					20,
					launchDataListener);
		}
	}
	
	private void loadFromCache() {
		if(refreshing){
			getAppService().runOnBackstageThread(new Runnable() {
				
				@Override
				public void run() {
					
					final List<BargainBidAdapterBean> cachedBids = new ArrayList<BargainBidAdapterBean>();
					// Runs off the calling thread because it reads and parses a file.
					JSONObject cacheData = getFileDiskCacheHelper().readCachedByKey(".quotationorbidLists");
					if(JSONUtils.isNotEmpty(cacheData)){
						try {
							cachedBids.addAll(parseBids(cacheData));
						} catch (JSONException e) {
							// A cache that fails to parse is logged and treated as empty, so
							// loading still goes on to the network.
							LogUtils.printStackTrace(e);
						}
					}
					
					// Cached rows are pushed only when there are some; an empty cache leaves the
					// list alone until the server replies.
					if(!cachedBids.isEmpty()){
						mHandler.post(new Runnable() {
							
							@Override
							public void run() {
								adapter.clearItems();
								adapter.addItems(cachedBids);
								adapter.notifyDataSetChanged();
							}
						});

					}
					
					
					// The network request is made whether or not the cache hit; cached rows only
					// cover the wait and are cleared by the refresh.
					getAppService().getBargainList(getPage(refreshing), 20, launchDataListener);
				}
			});
		}
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	// UI配置
	    super.setContentView(R.layout.listview);

	super.onCreate(savedInstanceState);

	// UI配置
	adapter = new BargainBidAdapter(getMainActivity(), getListView());
	setListAdapter(adapter);

	// 注册事件监听器
	getListView().setOnItemClickListener(this.itemClickListener);
	
	getNavigationBarHelper().titleLabel.setText(R.string.text_ask_price);
	getNavigationBarHelper().showBackButton();
	getNavigationBarHelper().navLeft.setVisibility(View.INVISIBLE);
    }

    @Override
    protected View getDefaultEmptyView() {
        return getLayoutInflater().inflate(R.layout.empty_tips_no_bargains, null);
    }

    /**
     * 列表项点击事件监听器
     */
    public final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	    // The null check skips positions that have no item behind them.
	    final BargainBidAdapterBean bargainBidBean = (BargainBidAdapterBean) parent.getItemAtPosition(position);
	    if(bargainBidBean != null){
	    	
	    	//清空提醒
	    	getMessageCentre().setBargainUnreadCount(bargainBidBean.mId, 0);
	    	
	    	//转向询价详情Activity
	        final Intent intent = new Intent(getMainActivity(), ProductBidActivity.class);
	        intent.putExtra("extra_bargainId", bargainBidBean.mId);
	        // Request code 229 is the one onActivityResult checks to decide whether to refresh.
	        startActivityForResult(intent, 229);
	        getMainActivity().overridePendingTransition(R.anim.in_from_bottom, R.anim.no_anim);
	    }
	}
    };
    
    @Override
    protected int getActivityFinishAminationAction() {
        return ACTIVITY_FINISH_WAY_IS_SLIDE_RIGHT_OUT;
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    
	    switch (requestCode) {
		case 229:
		    if (resultCode == RESULT_OK) {
			postRefresh();
		    }
		    break;
	    }
	}
	
	@Override
	protected void onResume() {
	    super.onResume();
	    // Resume refreshes only a list that already has rows and only when unread bargains exist;
	    // an empty list is left to its first load.
	    if(adapter != null && !adapter.isEmpty()){
	    	if (getMessageCentre().getBargainUnreadCount() > 0) {
	    		postRefresh();
	    	}
	    }
	    
	}
}

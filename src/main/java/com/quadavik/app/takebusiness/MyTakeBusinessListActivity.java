/*
 * Shows the user's taken purchase orders in a list, fetched from the app service and drawn by a
 * PurchaseAdapter. loadData sends the request; its callback parses the reply into the shared
 * purchases list, then posts a task that hands that list to the adapter and reports completion.
 * Tapping a row opens the detail screen, the call button opens the dialer, and the evaluate button
 * remembers the tapped item and opens the evaluation screen. A later EvaluatePurchaseEvent marks
 * that remembered item as evaluated, so it relies on an evaluate tap having come first.
 */
package com.quadavik.app.takebusiness;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.quadavik.AbstractListActivity;
import com.quadavik.R;
import com.quadavik.event.EvaluatePurchaseEvent;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.MobclickAgentUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapter.PurchaseAdapter;
import com.bellatro.client.android.adapterbean.PurchaseAdapterBean;
import com.bellatro.client.android.api.ApiCallback;
import com.bellatro.client.android.api.ApiRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的抢单列表
 *
 */
public class MyTakeBusinessListActivity extends AbstractListActivity {

    private PurchaseAdapter adapter;

    /**
     * Set by the evaluate button and read by onEventMainThread to find the entry to mark; null
     * until an evaluate button is tapped.
     */
    private PurchaseAdapterBean selectedPurchase;

    /**
     * Refilled on each response and given to the adapter; it is also the list searched when an
     * evaluation event arrives.
     */
    final ArrayList<PurchaseAdapterBean> purchases = new ArrayList<PurchaseAdapterBean>();
    
    /**
     * Kept in a field so the posted task reads the mode of the latest loadData call, not a
     * captured copy.
     */
    private boolean isRefreshing;

    public final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The tapped item comes from the adapter, and a null item does nothing.
            PurchaseAdapterBean purchase = (PurchaseAdapterBean) parent.getItemAtPosition(position);
            if (purchase != null) {
                Intent intent = new Intent();
                intent.setClass(MyTakeBusinessListActivity.this, TakeBusinessDetailActivity.class);
                intent.putExtra("extra_purchaseId", purchase.mId);
                MyTakeBusinessListActivity.this.startActivity(intent);
                MobclickAgentUtils.onEvent(MyTakeBusinessListActivity.this.getMainActivity(), "Sell_PurchaseList_MyOfferList_MyOfferDetails_v170", "\u5356_\u62a2\u5355\u62a5\u4ef7_\u6211\u7684\u62a5\u4ef7_\u6211\u7684\u62a5\u4ef7\u8be6\u60c5");
            }
        }
    };

	View.OnClickListener callClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The number is read from the clicked view's tag; when it is empty a toast is shown
			// instead of dialing.
			String phoneNumber = (String) v.getTag();
			if (StringUtils.isEmpty(phoneNumber)) {
				Toast.makeText(getMainActivity(), getResources().getString(R.string.text_my_bid_detail_info6), Toast.LENGTH_SHORT).show();
			} else {// 打电话
				// ACTION_DIAL opens the dialer with the number filled in but does not place the
				// call.
				startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber)));
				MobclickAgentUtils.onEvent(getMainActivity(), "Sell_PurchaseList_MyOfferList_Call_v170", "\u5356_\u62a2\u5355\u62a5\u4ef7_\u6211\u7684\u62a5\u4ef7_\u6253\u7535\u8bdd");
			}
		}
		
	};
	
	View.OnClickListener evaluateClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
			// The tag holds the whole bean, and it is stored so the later evaluation event can
			// find this entry.
			selectedPurchase = (PurchaseAdapterBean) v.getTag();
			
			Intent intent = new Intent();
			intent.setClass(getMainActivity(), EvaluationPurActivity.class);
			intent.putExtra("extra_purchase_obj", selectedPurchase);
			// With CLEAR_TOP, an existing evaluation screen in the task is brought forward and
			// screens above it are closed, instead of a second copy being stacked.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			MobclickAgentUtils.onEvent(getMainActivity(), "Sell_PurchaseList_MyOfferList_Evaluate_v170", "\u5356_\u62a2\u5355\u62a5\u4ef7_\u6211\u7684\u62a5\u4ef7_\u8bc4\u4ef7");
		}
	};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.take_business_my_list);
        super.onCreate(savedInstanceState);
        
        getNavigationBarHelper().titleLabel.setText(R.string.text_take_business_title);
		getNavigationBarHelper().showBackButton();
        getNavigationBarHelper().navRight.setVisibility(View.INVISIBLE);
        getNavigationBarHelper().navRight2.setVisibility(View.INVISIBLE);
        
        // The click listeners are handed to the adapter before it is installed on the list.
        adapter = new PurchaseAdapter(this, getListView());
        adapter.onCallClickListener = callClickListener;
    	adapter.onEvaluateClickListener = evaluateClickListener;
        setListAdapter(adapter);

        getListView().setOnItemClickListener(itemClickListener);

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }
    @Override
    protected int getActivityFinishAminationAction() {
    	return ACTIVITY_FINISH_WAY_IS_SLIDE_RIGHT_OUT;
    }

    @Override
    protected void onDestroy() {
    	super.onDestroy();
    }

    /**
     * 如果Adapter的数据为空，显示的字符串资源值
     */
    @Override
    protected String getStringOfEmptyViewIfAdapterDataIsEmpty() {
        return getString(R.string.text_my_take_business_list_empty);
    }

    @Override
    public void loadData(final boolean isRefreshing) {
    	this.isRefreshing = isRefreshing;
    	
        prepareForLaunchData(isRefreshing);

        ApiCallback callback = new ApiCallback() {
            
            
            public void handleResponse(final JSONObject json, ApiRequest.RequestInfo requestInfo) throws Exception {
                // A missing "Result" or "data" falls back to an empty object or array, so such a
                // reply yields an empty list.
                JSONObject resultObj = JSONUtils.getJSONObject(json, "Result", JSONUtils.EMPTY_JSONOBJECT);

				JSONArray  purchaseArray = JSONUtils.getJSONArray(resultObj, "data", JSONUtils.EMPTY_JSONARRAY);
        		
        		// The list is replaced rather than appended, matching the single-page loading set
        		// by isNeedLoadMore.
        		purchases.clear();
				purchases.addAll(PurchaseAdapterBean.parseList(purchaseArray, 1, System.currentTimeMillis()));
				 
				// The shared list is already filled before this task runs, and the adapter is only
				// touched inside it.
				mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						// On a refresh the adapter's old rows are cleared before the new data is
						// set.
						if (MyTakeBusinessListActivity.this.isRefreshing) {
							adapter.clear();
						}
						
						adapter.setData(purchases);
						adapter.notifyDataSetChanged();
	                    // Completion is reported together with whether the reply held no
	                    // purchases.
	                    notifyLaunchDataCompleted(MyTakeBusinessListActivity.this.isRefreshing, purchases.isEmpty());
					}
				});
            }

            @Override
            public void onError(final Exception e) {
                notifyLaunchDataFail(e);
            }

			@Override
			public void onFinish(Object responseJson,
					ApiRequest.RequestInfo requestInfo) throws Exception {
				// The raw response is cast to a JSONObject and handled like any other reply.
				handleResponse((JSONObject) responseJson, requestInfo);
			}

        };

        getAppService().getMyTakeBusinessList(getPage(isRefreshing), callback);
    }

    @Override
    protected boolean isNeedLoadMore() {
        // Returning false turns off loading of further pages.
        return false;
    }
    
    public void onEventMainThread(EvaluatePurchaseEvent event) {
    	if (event != null) {
    		// indexOf finds the remembered entry by equals, and the flag is set on the list's copy
    		// before the rows are redrawn.
    		purchases.get(purchases.indexOf(selectedPurchase)).mEvaluatePurchase = true;
			adapter.notifyDataSetChanged();
		}
    }
    
}

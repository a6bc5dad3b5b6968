/*
 * Shows purchases fetched in one request for the string passed as "extra_data", with paging and
 * the empty view turned off. loadData records whether the load is a refresh and calls
 * getPurchaseBatchList with the shared purchaseListCallback. That callback parses
 * "Result"/"PurchaseInfoArray" into beans, then posts a runnable to mHandler. The runnable clears
 * the adapter on refresh, appends the beans and reports completion. Row clicks go to the activity
 * helper's purchase click listener.
 */
package com.quadavik.app.purchase;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.quadavik.AbstractListActivity;
import com.quadavik.R;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.adapter.PurchaseListAdapter;
import com.bellatro.client.android.adapterbean.PurchaseAdapterBean;
import com.bellatro.client.android.api.DelegatingCallback;
import com.bellatro.client.android.api.LoadCallback;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 批量采购视图
 */
public class PurchaseBatchListActivity extends AbstractListActivity {

    /**
     * Passed to the service unchanged; null if the launching intent had no "extra_data".
     */
    private String extraData;
    /**
     * Read later inside the runnable the callback posts, not at request time.
     */
    private boolean isRefresh;
    private PurchaseListAdapter adapter;

    @Override
    protected int getActivityFinishAminationAction() {
        return ACTIVITY_FINISH_WAY_IS_SLIDE_RIGHT_OUT;
    }

    @Override
    protected boolean isNeedEmptyViewIfAdapterDataIsEmpty() {
        return false;
    }

    @Override
    protected boolean isNeedLoadMore() {
        // With load-more off, the whole list comes from the single getPurchaseBatchList request.
        return false;
    }

    @Override
    public void loadData(boolean isRefresh) {
        this.isRefresh = isRefresh;
        getAppService().getPurchaseBatchList(extraData, purchaseListCallback);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.listview);

        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        extraData = intent.getStringExtra("extra_data");

        // title
        getNavigationBarHelper().titleLabel.setText(R.string.text_purchase_recommend);
        getNavigationBarHelper().showBackButton();
        getNavigationBarHelper().navRight.setVisibility(View.GONE);

        // The adapter is built after super.onCreate, so getListView() already returns the inflated
        // list.
        adapter = new PurchaseListAdapter(this, getListView());
        getListView().setOnItemClickListener(getActivityHelper().purchaseItemClickListener);
        setListAdapter(adapter);

    }

    private final LoadCallback<JSONObject> purchaseListCallback = new DelegatingCallback() {

        // One buffer reused by every response handled by this callback instance.
        final ArrayList<PurchaseAdapterBean> purchaseBeans = new ArrayList<PurchaseAdapterBean>();

        public void handleResponse(JSONObject response, LoadCallback.LoadState loadState) throws Exception {
            JSONObject resultJSON = JSONUtils.getJSONObject(response, "Result", JSONUtils.EMPTY_JSONOBJECT);
            JSONArray purchaseArray = JSONUtils.getJSONArray(resultJSON, "PurchaseInfoArray", JSONUtils.EMPTY_JSONARRAY);

            // Cleared first so each response replaces the previous batch instead of adding to it.
            purchaseBeans.clear();
            if (JSONUtils.isNotEmpty(purchaseArray)) {
                purchaseBeans.addAll(PurchaseAdapterBean.parseList(purchaseArray, 2, -1L));
            }

            // Adapter changes and the completion notice run on mHandler's thread, not in the
            // network callback.
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    // A refresh replaces the shown items; otherwise the batch is appended.
                    if (isRefresh) {
                        adapter.clearItems();
                    }
                    adapter.addItems(purchaseBeans);

                    adapter.notifyDataSetChanged();

                    // The second argument is true when this response held no purchases.
                    notifyLaunchDataCompleted(isRefresh, purchaseBeans.isEmpty());
                }
            });
        }

        @Override
        public void onError(Exception ex) {
            notifyLaunchDataFail(ex);
        }

        @Override
        public void onFinish(Object o, LoadCallback.LoadState loadState) throws Exception {
            handleResponse((JSONObject) o, loadState);
        }
    };

}

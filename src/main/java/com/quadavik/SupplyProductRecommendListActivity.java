/*
 * Product variant of the recommendation list. It inherits the layout, publish entries, titles and
 * recType from SupplyBuyRecommendListActivity. After super.onCreate, it replaces the inherited SDR
 * adapter with a ProductAdapter and its item click. loadData calls loadRecommendProductList with
 * recType, and productCallback parses Result.productsArray, then posts the adapter update and the
 * list/apply-layout switch.
 */
package com.quadavik;

import android.os.Bundle;
import android.view.View;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.adapter.ProductAdapter;
import com.bellatro.client.android.adapterbean.ProductAdapterBean;
import com.bellatro.client.android.api.DelegatingCallback;
import com.bellatro.client.android.api.LoadCallback;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SupplyProductRecommendListActivity extends SupplyBuyRecommendListActivity {

    ProductAdapter productAdapter;

    @Override
    public void loadData(boolean needRefresh) {
        // Mirrors the parent's loadData but requests products, so the parent's sdrCallback is
        // never used here.
        isRefresh = needRefresh;

        //1.通知界面刷新
        prepareForLaunchData(isRefresh);
        getAppService().loadRecommendProductList(productCallback, recType);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // super.onCreate reads recType and binds the SDR adapter; both lines below then override
        // the adapter and the click handler.
        super.onCreate(savedInstanceState);

        productAdapter = new ProductAdapter(getMainActivity(), getListView());
        setListAdapter(productAdapter);

        getListView().setOnItemClickListener(getActivityHelper().productItemClickListener);
    }

    final LoadCallback<JSONObject> productCallback = new DelegatingCallback() {

        final ArrayList<ProductAdapterBean> products = new ArrayList<ProductAdapterBean>();

        public void handleResult(JSONObject result, LoadCallback.LoadState loadState) throws Exception {
            // Reads the array at Result.productsArray, with an empty object and an empty array as
            // fallbacks.
            JSONArray jsa = JSONUtils.getJSONArray(JSONUtils.getJSONObject(result, "Result", JSONUtils.EMPTY_JSONOBJECT), "productsArray", JSONUtils.EMPTY_JSONARRAY);

            final ArrayList<ProductAdapterBean> loaded;
            // The buffer is refilled under its own lock, and the Runnable gets a separate copy
            // that later responses cannot change.
            synchronized (products) {
                products.clear();
                products.addAll(ProductAdapterBean.parseList(getMainActivity(), -1L, jsa));
                loaded = new ArrayList<ProductAdapterBean>(products);
            }
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Clears only on refresh; otherwise the products are appended.
                    if (isRefresh)
                        productAdapter.clearItems();

                    productAdapter.addItems(loaded);
                    productAdapter.notifyDataSetChanged();

                    //刷新之后的数据完成
                    if (productAdapter.isEmpty()) {
                        listLayout.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        listLayout.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.GONE);
                    }
                    // As in the parent, the second argument is always true.
                    notifyLaunchDataCompleted(isRefresh, true);
                }
            });
        }

        @Override
        public void onError(Exception e) {
            //通知刷新错误
            notifyLaunchDataFail(e);
        }

        @Override
        public void onFinish(Object result, LoadCallback.LoadState loadState) throws Exception {
            handleResult((JSONObject) result, loadState);
        }
    };


}

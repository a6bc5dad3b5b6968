/*
 * Turns the parent's search list into a product list that pages with a cursor. loadData resets the
 * cursor lastProductId on refresh and sends keyword, cursor, page, city and industry to the
 * product search. productListCallback parses "productsArray", stores the last item's id as the
 * next cursor and posts the adapter update through mHandler. When the running class is exactly
 * this one, the title label opens an industry chooser; its result updates the title and reloads
 * from the start.
 */
package com.quadavik;

import android.content.Intent;
import android.view.View;

import com.quadavik.app.mywantbuy.IndustryChooseActivity;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.MobclickAgentUtils;
import com.bellatro.client.android.adapter.ProductAdapter;
import com.bellatro.client.android.adapterbean.ProductAdapterBean;
import com.bellatro.client.android.api.DelegatingCallback;
import com.bellatro.client.android.api.LoadCallback;
import com.bellatro.client.android.entity.constant.ProductIndustryConstant;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 搜索—产品列表Activity
 */
public class SearchProductInnerListActivity extends SearchSupplyInnerListActivity {

    protected ProductAdapter productAdapter;
    /**
     * The id of the last product in the latest non-empty page, sent with the next request. For
     * example, a page ending with id 57 makes the next load-more send 57. A refresh resets it to
     * 0.
     */
    protected long lastProductId = 0;

    @Override
    void initListAdapter() {
        productAdapter = new ProductAdapter(getMainActivity(), getListView());
        setListAdapter(productAdapter);

        getListView().setOnItemClickListener(getActivityHelper().productItemClickListener);
    }

    /**
     * Shared by every request, so products is cleared at the start of each success.
     */
    final LoadCallback<JSONObject> productListCallback = new DelegatingCallback() {

        final ArrayList<ProductAdapterBean> products = new ArrayList<ProductAdapterBean>();

        public void onSuccess(JSONObject json, LoadCallback.LoadState loadState) throws Exception {

            final JSONObject resultObject = JSONUtils.getJSONObject(json, "Result", JSONUtils.EMPTY_JSONOBJECT);
            final JSONArray productsArray = JSONUtils.getJSONArray(resultObject, "productsArray", JSONUtils.EMPTY_JSONARRAY);
            
            products.clear();
            // An empty page leaves lastProductId unchanged, so a later load-more sends the earlier
            // cursor again.
            if (JSONUtils.isNotEmpty(productsArray)) {
                // 转成业务对象集合
                final List<ProductAdapterBean> beans = ProductAdapterBean.parseList(getMainActivity(), -1L, productsArray);
                products.addAll(beans);
                
                // 记录最后一个成功数据的标识
                final JSONObject lastProductJson = productsArray.getJSONObject(productsArray.length() - 1);
                // Read as an int with 0 when "id" is missing, then stored in the long field.
                lastProductId = JSONUtils.getInt(lastProductJson, "id", 0);
            }

            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    // needRefresh is read when the runnable runs and reflects the latest loadData
                    // call.
                    if (needRefresh) {
                        productAdapter.clearItems();
                    }
                    productAdapter.addItems(products);

                    productAdapter.notifyDataSetChanged();

                    notifyLaunchDataCompleted(needRefresh, products.isEmpty());
                }
            });
        }

        @Override
        public void onError(Exception ex) {
            notifyLaunchDataFail(ex);
        }

        @Override
        public void onFinish(Object result, LoadCallback.LoadState loadState) throws Exception {
            onSuccess((JSONObject) result, loadState);
        }
    };

    @Override
    public void loadData(boolean refresh) {
        needRefresh = refresh;
        // The cursor is reset before the request is built, so a refresh always starts without one.
        if (needRefresh) {
            lastProductId = 0;
        }

        String cityName = optionCity;
        if (getString(R.string.text_all).equals(cityName) || getString(R.string.text_all_city).equals(cityName)) {
            cityName = "";
        }

        // Called after the city is mapped and before the search request is sent.
        prepareForLaunchData(needRefresh);
        getAppService().searchProducts(keyword, lastProductId, getPage(needRefresh), 20,
                cityName, optionIndustry != null ? optionIndustry.iuCode : "", productListCallback);
    }

    final View.OnClickListener industryChooseClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Taps are ignored while a load is running, so the filter cannot change in the middle
            // of a request.
            if (!isLoading()) {
                Intent intent = new Intent(SearchProductInnerListActivity.this, IndustryChooseActivity.class);
                // Request code 254 is matched in onActivityResult.
                startActivityForResult(intent, 254);
                // Logs an analytics event with a fixed id and label.
                MobclickAgentUtils.onEvent(getMainActivity(), "HP_Search_IndustryClick_v1635",
                        "\u9996\u9875_\u7efc\u5408\u641c\u7d22_\u70b9\u51fb\u884c\u4e1a\u5207\u6362");
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        // Cancelled or other results leave the filter and list untouched.
        if (requestCode == 254 && resultCode == RESULT_OK) {
            optionIndustry = ProductIndustryConstant.getIndustryUniteCode(data.getStringExtra("result_iu_code"));
            
            // A null lookup means no single industry, so the title shows the "all industries"
            // text.
            if (optionIndustry == null) {
                getNavigationBarHelper().titleLabel.setText(getString(R.string.text_all_industry));
            } else {
                getNavigationBarHelper().titleLabel.setText(optionIndustry.name);
            }
            
            // Reloads from the first page with the new industry, which also resets lastProductId.
            loadData(true);
        }
    }

    @Override
    public void postNavControlsInvalidate() {
        super.postNavControlsInvalidate();

        View industryView = getNavigationBarHelper().titleLabel;

        // Compares exact class names, so subclasses of this activity do not get the industry
        // chooser on their title.
        if (getClass().getName().equals(SearchProductInnerListActivity.class.getName())) {
            industryView.setOnClickListener(industryChooseClickListener);
        }
    }
}

/*
 * Shows product search results for a keyword passed in the intent, with industry and city tabs
 * above the list. loadData sends keyword, cursor lastProductId, page, city and industry, and
 * resets the cursor on refresh. productListCallback parses "productsArray", keeps the last item's
 * id as the next cursor and posts the adapter update. Each tab opens a chooser only while no load
 * is running; onActivityResult matches request codes 254 and 213, updates the tab labels and
 * reloads from the first page.
 */
package com.quadavik;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.quadavik.app.mywantbuy.IndustryChooseActivity;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.MobclickAgentUtils;
import com.bellatro.android.util.StringUtils;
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
public class SearchProductListActivity extends AbstractIndustryAndCityNavHeadFilterListActivity {
    
    /**
     * Read from "extra_searchKeyWord" in onCreate; it is used both as the title and as the search
     * text.
     */
    private String searchKeyword;
    protected ProductAdapter productAdapter;
    /**
     * Set in loadData and read by the posted runnable, so a second loadData before a response is
     * shown changes how that response is applied.
     */
    private boolean refreshing;
    
    /**
     * Cursor sent with each request; it holds the id of the last product in the latest non-empty
     * page, or 0 after a refresh.
     */
    private long lastProductId = 0;
    /**
     * Shared by every response: each success clears it and then refills it before posting the
     * adapter update.
     */
    protected ArrayList<ProductAdapterBean> products = new ArrayList<ProductAdapterBean>();
    final LoadCallback<JSONObject> productListCallback = new DelegatingCallback() {
        
        public void onSuccess(JSONObject json, LoadCallback.LoadState loadState) throws Exception {
            
            final JSONObject resultObject = JSONUtils.getJSONObject(json, "Result", JSONUtils.EMPTY_JSONOBJECT);
            final JSONArray productsArray = JSONUtils.getJSONArray(resultObject, "productsArray", JSONUtils.EMPTY_JSONARRAY);
            
            products.clear();
            // An empty page leaves lastProductId as it was and posts an empty update.
            if (JSONUtils.isNotEmpty(productsArray)) {
                // 转成业务对象集合
                final List<ProductAdapterBean> beans = ProductAdapterBean.parseList(SearchProductListActivity.this, -1L, productsArray);
                products.addAll(beans);
                
                // 记录最后一个成功数据的标识
                final JSONObject lastProductJson = productsArray.getJSONObject(productsArray.length() - 1);
                // Read as an int that defaults to 0 when "id" is missing.
                lastProductId = JSONUtils.getInt(lastProductJson, "id", 0);
            }
            
            mHandler.post(new Runnable() {
                
                @Override
                public void run() {
                    if (refreshing) {
                        productAdapter.clearItems();
                    }
                    productAdapter.addItems(products);

                    productAdapter.notifyDataSetChanged();

                    // The empty flag refers to this page alone, not to the whole list.
                    notifyLaunchDataCompleted(refreshing, products.isEmpty());
                }
            });
        }
        
        @Override
        public void onError(Exception ex) {
            SearchProductListActivity.this.notifyLaunchDataFail(ex);
        }

        @Override
        public void onFinish(Object result, LoadCallback.LoadState loadState) throws Exception {
            onSuccess((JSONObject) result, loadState);
        }
    };

    @Override
    protected int getActivityFinishAminationAction() {
        return ACTIVITY_FINISH_WAY_IS_SLIDE_RIGHT_OUT;
    }

    @Override
    protected String getStringOfEmptyViewIfAdapterDataIsEmpty() {
        // Text shown in the empty view when the adapter has no data.
        return getString(R.string.text_product_not_found);
    }
    
    @Override
    public void loadData(boolean refresh) {
        refreshing = refresh;
        // The cursor is reset only on refresh; load-more keeps the id from the last page.
        if (refreshing) {
            lastProductId = 0;
        }

        prepareForLaunchData(refreshing);
        // cityName is sent as it stands, with no mapping of the "all" labels, and a null industry
        // is sent as an empty code.
        getAppService().searchProducts(searchKeyword, lastProductId, getPage(refreshing), 20,
                cityName, selectedIndustry!=null?selectedIndustry.iuCode:"", productListCallback);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        // 254 comes from the industry tab; a cancelled chooser changes nothing.
        if (requestCode == 254) {
            
            if (resultCode == RESULT_OK) {
                
                // A null lookup result labels the tab with the "all industries" text; either way
                // the list reloads.
                selectedIndustry = ProductIndustryConstant.getIndustryUniteCode(data.getStringExtra("result_iu_code"));
                if (selectedIndustry != null) {
                    tabTextViews[0].setText(selectedIndustry.name);
                } else {
                    tabTextViews[0].setText(getString(R.string.text_all_industry));
                }
                
                loadData(true);
            }
        } else if (requestCode == 213 && resultCode == RESULT_OK) {
            
            // 213 comes from the city tab. An empty name keeps the old labels, but the list still
            // reloads with the new value.
            cityName = data.getStringExtra("result_cityName");
            if (StringUtils.isNotEmpty(cityName)) {
                // 切换标题
                tabTextViews[1].setText(cityName);
                // 同步更新城市筛选视图
                cityFilterView.cityTextView.setText(cityName);
            }
            
            loadData(true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        
        // The layout is installed before the base onCreate runs, and the tabs and list are used
        // only after both calls.
        super.setContentView(R.layout.search_head_listview);
        super.onCreate(savedInstanceState);
        
        searchKeyword = getIntent().getStringExtra("extra_searchKeyWord");
        
        productAdapter = new ProductAdapter(getMainActivity(), getListView());
        setListAdapter(productAdapter);
        getListView().setOnItemClickListener(getActivityHelper().productItemClickListener);
        
        getNavigationBarHelper().titleLabel.setText(searchKeyword);
        getNavigationBarHelper().showBackButton();
        // INVISIBLE hides the right-hand control but keeps its space in the bar.
        getNavigationBarHelper().navRight.setVisibility(View.INVISIBLE);
        
        final View.OnClickListener industryClickListener = new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Ignored during a load, so the filter cannot change while a request is running.
                if (!isLoading()) {
                    Intent intent = new Intent(SearchProductListActivity.this, IndustryChooseActivity.class);
                    startActivityForResult(intent, 254);
                    
                    // Logs an analytics event with a fixed id and label.
                    MobclickAgentUtils.onEvent(getMainActivity(), "Buy_Search_IndustryClick_v1635",
                            "\u6211\u8981\u4e70_\u5546\u54c1\u641c\u7d22_\u70b9\u51fb\u884c\u4e1a\u5207\u6362");
                }
            }
        };
        
        industryTab.setOnClickListener(industryClickListener);
        
        cityTab.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if (!isLoading()) {
                    Intent intent = new Intent(SearchProductListActivity.this, CityAndIndustryFilterSearchActivity.class);
                    // Opens the chooser in city mode with the current city and a one-entry
                    // hot-city list holding the "all national" text; the result comes back under
                    // 213.
                    intent.putExtra("extra_chooseType", 1);
                    intent.putExtra("extra_cityName", cityName);
                    intent.putExtra("extra_optionTopHotCityArray", new String[]{getString(R.string.text_all_national)});
                    startActivityForResult(intent, 213);
                    // Slides the chooser in from the bottom while the current screen stays in
                    // place.
                    getMainActivity().overridePendingTransition(R.anim.in_from_bottom, R.anim.no_anim);
                    
                    MobclickAgentUtils.onEvent(getMainActivity(), "Buy_Search_CityClick_v1635",
                            "\u6211\u8981\u4e70_\u5546\u54c1\u641c\u7d22_\u70b9\u51fb\u57ce\u5e02\u5207\u6362");
                }
            }
        });
    }
    
}

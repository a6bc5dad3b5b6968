/*
 * Shows the purchases that match a keyword received from the search screen, filtered further by
 * the chosen industry and city. onCreate reads the keyword from the "extra_keyword" extra, shows
 * it as the title and attaches the list adapter. Each loadData call either restarts from the first
 * page or continues after the last item received, using that item's create time as the cursor. The
 * callback parses the page, moves the cursor and posts the adapter update through mHandler. Unlike
 * the plaza list, the industry-changed flag is always 0 and the chosen industry is not saved on
 * the user.
 */
package com.quadavik.app.purchase;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.quadavik.AbstractIndustryAndCityNavHeadFilterListActivity;
import com.quadavik.R;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.adapter.PurchaseListAdapter;
import com.bellatro.client.android.adapterbean.PurchaseAdapterBean;
import com.bellatro.client.android.api.DelegatingCallback;
import com.bellatro.client.android.api.LoadCallback;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/** 采购搜索结果。 **/

public class PurchaseSearchResultListActivity extends AbstractIndustryAndCityNavHeadFilterListActivity {
    private PurchaseListAdapter adapter;
    /**
     * Set once in onCreate and sent with every page request.
     */
    private String keyword;

    private boolean isRefresh;
    /**
     * Paging cursor: 0 on refresh, else the mCreateTime of the last bean of the latest non-empty
     * page.
     */
    private long lastCreateTime;

    @Override
    protected boolean isUserIndustryMode() {
        return false;
    }

    @Override
    protected int getActivityFinishAminationAction() {
        return ACTIVITY_FINISH_WAY_IS_SLIDE_RIGHT_OUT;
    }

    @Override
    protected String getStringOfEmptyViewIfAdapterDataIsEmpty() {
        return getString(R.string.text_purchase_list_empty);
    }

    @Override
    public void loadData(boolean emptyBackground) {
        isRefresh = emptyBackground;

        if(isRefresh){
            lastCreateTime = 0;
        }

        String cityName = this.cityName;
        // Both "all" labels are sent as an empty city name.
        if(getString(R.string.text_all).equals(cityName) || getString(R.string.text_all_city).equals(cityName)){
            cityName = "";
        }

        prepareForLaunchData(isRefresh);

        String industry = selectedIndustry != null ? selectedIndustry.iuCode : "";
        // The industry-changed argument is fixed at 0 here.
        getAppService().getPurchaseList(lastCreateTime, keyword, industry, cityName, 0, new DelegatingCallback(){

            final ArrayList<PurchaseAdapterBean> beans = new ArrayList<PurchaseAdapterBean>();

            public void handleResult(JSONObject jsonObject, LoadCallback.LoadState loadState) throws Exception {

                jsonObject = JSONUtils.getJSONObject(jsonObject, "Result", JSONUtils.EMPTY_JSONOBJECT);
                JSONArray array = JSONUtils.getJSONArray(jsonObject, "PurchaseArray", JSONUtils.EMPTY_JSONARRAY);
                beans.clear();
                // No server time is read here; -1 is passed to parseList instead.
                beans.addAll(PurchaseAdapterBean.parseList(array, 2, -1L));
                if (!beans.isEmpty())
                {
                    lastCreateTime = beans.get(beans.size() - 1).mCreateTime;
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A refresh replaces the list; a further page is appended.
                        if (isRefresh) {
                            adapter.clearItems();
                        }
                        adapter.addItems(beans);    // 更新数据
                        adapter.notifyDataSetChanged();
                        notifyLaunchDataCompleted(isRefresh, beans.isEmpty());
                    }
                });

            }

            @Override
            public void onFinish(Object result, LoadCallback.LoadState loadState) throws Exception {

                // The result is cast to JSONObject; any other type throws ClassCastException.
                handleResult((JSONObject) result, loadState);

            }

            @Override
            public void onError(Exception error) {

                notifyLaunchDataFail(error);

            }

        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.search_head_listview);
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();

        // getStringExtra returns null when the extra is absent; that null is then used as the
        // title and as the keyword in loadData.
        keyword = intent.getStringExtra("extra_keyword");

        adapter = new PurchaseListAdapter(this, getListView());
        setListAdapter(adapter);
        getListView().setOnItemClickListener(getActivityHelper().purchaseItemClickListener);

        // 设置title；

        getNavigationBarHelper().titleLabel.setText(keyword);

        getNavigationBarHelper().showBackButton();
        getNavigationBarHelper().navRight.setVisibility(View.INVISIBLE);
    }

}

/*
 * Shows a paged list of purchases filtered by the chosen industry and city, and opens the purchase
 * search screen from the navigation bar. onCreate sets up the navigation bar, preselects the
 * user's subscribed industry and attaches the list adapter. Each loadData call either restarts
 * from the first page or continues after the last item received, using the create time of that
 * item as the cursor. The request callback parses the response, moves the cursor, and posts the
 * adapter update through mHandler. An industry that differs from the last one sent is saved on the
 * current user and flagged to the service.
 */
package com.quadavik.app.purchase;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quadavik.AbstractIndustryAndCityNavHeadFilterListActivity;
import com.quadavik.R;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.MobclickAgentUtils;
import com.bellatro.client.android.adapter.PurchaseListAdapter;
import com.bellatro.client.android.adapterbean.PurchaseAdapterBean;
import com.bellatro.client.android.api.DelegatingCallback;
import com.bellatro.client.android.api.LoadCallback;
import com.bellatro.client.android.entity.constant.ProductIndustryConstant;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/** 采购广场。 **/

public class PurchasePlazaActivity extends AbstractIndustryAndCityNavHeadFilterListActivity {

    /**
     * Created in onCreate; the callback's posted Runnable dereferences it to clear and add items.
     */
    private PurchaseListAdapter adapter;

    /**
     * Read by the posted Runnable when it runs, not captured when the request was made.
     */
    private boolean isRefresh;
    /**
     * Paging cursor: 0 on refresh, otherwise the mCreateTime of the last bean of the latest
     * non-empty page; an empty page leaves it unchanged.
     */
    private long lastCreateTime;
    /**
     * Industry code sent with the previous request, compared in loadData to detect a change.
     */
    public String iuCode;
    /**
     * Sent to getPurchaseList as 1 when the industry differs from iuCode at this load, else 0.
     */
    int industryChanged;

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
        prepareForLaunchData(isRefresh);

        // Zeroing the cursor makes a refresh request the first page instead of continuing after
        // old items.
        if (isRefresh) {
            lastCreateTime = 0;
        }

        String cityName = this.cityName;
        // Both "all" labels are sent as an empty city name.
        if (getString(R.string.text_all).equals(cityName) || getString(R.string.text_all_city).equals(cityName)) {
            cityName = "";
        }

        String uniteIndustryName = selectedIndustry != null ? selectedIndustry.iuCode : "";
        // Because onCreate sets iuCode from the subscribed industry, a first load with that same
        // industry sends 0; picking another industry sends 1 once, then 0 on later pages.
        if (!uniteIndustryName.equals(this.iuCode)) {
            industryChanged = 1;
            getCurrentUser().purchaseIndustryCode = uniteIndustryName;
            getCurrentUser().save();
            this.iuCode = uniteIndustryName;
        } else {
            industryChanged = 0;
        }
        getPage(isRefresh);
        // The plaza always sends an empty keyword; only the search result screen sends one.
        getAppService().getPurchaseList(lastCreateTime, "",  uniteIndustryName, cityName , industryChanged,new DelegatingCallback() {

            final ArrayList<PurchaseAdapterBean> beans = new ArrayList<PurchaseAdapterBean>();

            public void handleResult(JSONObject jsonObject, LoadCallback.LoadState loadState) throws Exception {

                jsonObject = JSONUtils.getJSONObject(jsonObject, "Result", JSONUtils.EMPTY_JSONOBJECT);
                JSONArray array = JSONUtils.getJSONArray(jsonObject, "PurchaseArray", JSONUtils.EMPTY_JSONARRAY);
                // Passed to parseList as the server time, -1 when the response has no CurrentTime.
                long currentTime = JSONUtils.getLong(jsonObject, "CurrentTime", -1L);
                // Each loadData creates a new callback, so this list holds only the latest parsed
                // page.
                beans.clear();
                beans.addAll(PurchaseAdapterBean.parseList(array, 2, currentTime));
                if (!beans.isEmpty()) {
                    // The cursor moves in the callback itself, before the UI update is posted.
                    lastCreateTime = beans.get(beans.size() - 1).mCreateTime;
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A refresh replaces the list; a further page is appended to what is
                        // shown.
                        if (isRefresh) {
                            adapter.clearItems();
                        }
                        adapter.addItems(beans);
                        adapter.notifyDataSetChanged();
                        notifyLaunchDataCompleted(isRefresh, beans.isEmpty());
                        // Each successfully loaded page resets the new-purchase count to 0.
                        getMessageCentre().setNewPurchaseCount(0);
                    }
                });

            }

            @Override
            public void onFinish(Object result, LoadCallback.LoadState loadState) throws Exception {

                // The result is cast to JSONObject; any other type throws ClassCastException from
                // here.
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
        // The layout is set before super.onCreate, so the base class starts with this view tree in
        // place.
        super.setContentView(R.layout.purchase_plaza);
        super.onCreate(savedInstanceState);

        getNavigationBarHelper().showBackButton();
        getNavigationBarHelper().navRight.setVisibility(View.GONE);
        getNavigationBarHelper().titleLabel.setVisibility(View.GONE);

        ((TextView) getNavigationBarHelper().navLayout.findViewById(R.id.search_layout_hint_text)).setText(getString(R.string.hint_search_all_purchases));
        getNavigationBarHelper().navLayout.findViewById(R.id.search_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 采购机会搜索框点击
                MobclickAgentUtils.onEvent(getMainActivity(), "Clickthesearchboxprocurementopportunities", "采购机会搜索框点击");

                MobclickAgentUtils.onEvent(getMainActivity(), "Sell_BuyList_Search_v1635", "我要卖_采购机会_点击采购搜索");

                Intent intent = new Intent(getMainActivity(), PurchaseSearchActivity.class);
                startFadeActivity(intent);
            }
        });

        // 设置选择的订阅行业

        selectedIndustry = ProductIndustryConstant.getIndustryUniteCode(getCurrentUser().subscribedIndustryCode);
        // When the subscribed code maps to no industry, nothing is preselected and iuCode stays
        // unset, so the first load flags a change.
        if (selectedIndustry != null)
        {
            iuCode = selectedIndustry.iuCode;
            industryFilterListener.onIndustrySelected(iuCode, selectedIndustry.name);
            industryFilterView.setIndustryPosition(selectedIndustry);
        }


        // 设置数据列表
        adapter = new PurchaseListAdapter(this, getListView());
        setListAdapter(adapter);
        getListView().setOnItemClickListener(getActivityHelper().purchaseItemClickListener);

    }
}

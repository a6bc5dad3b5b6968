/*
 * Deprecated list of recommended supply/demand users for the recType passed in the intent.
 * onCreate binds two publish entries that open PublishSDRInfoActivity, plus the list adapter and
 * its item click. loadData requests loadRecommendSDRList with recType, and sdrCallback parses
 * Result.SDRList, posts the adapter update, and switches between the list layout and the apply
 * layout. onResume reloads the two entry titles from the current user.
 */
package com.quadavik;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.adapter.SearchResultListAdapter;
import com.bellatro.client.android.adapterbean.SDRUserAdapterBean;
import com.bellatro.client.android.api.DelegatingCallback;
import com.bellatro.client.android.api.LoadCallback;
import com.bellatro.client.android.entity.SDRMethod;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

@Deprecated
public class SupplyBuyRecommendListActivity extends AbstractListActivity {

    SearchResultListAdapter sdrAdapter;

    TextView supplyText, demandText;
    View supplyLayout, demandLayout;
    View emptyView, listLayout;

    /**
     * Set by loadData and read by the callback to decide whether to clear before adding.
     */
    boolean isRefresh;

    /**
     * Read from the "recType_value" extra at the end of onCreate, default 0, and passed with every
     * load.
     */
    int recType;

    @Override
    public void loadData(boolean needRefresh) {
        isRefresh = needRefresh;

        //1.通知界面刷新
        prepareForLaunchData(isRefresh);
        getAppService().loadRecommendSDRList(sdrCallback, recType);
    }

    /**
     * Called from onResume and from SupplyMainActivity when its tab already exists; titles come
     * from the current user.
     */
    public final void refreshTitles() {
        supplyText.setText(getCurrentUser().supplyTitle);
        demandText.setText(getCurrentUser().demandTitle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.supply_sell_recommend_list);
        super.onCreate(savedInstanceState);

        supplyText = (TextView) findViewById(R.id.text_supply);
        demandText = (TextView) findViewById(R.id.text_demand);
        emptyView = findViewById(R.id.apply_layout);
        listLayout = findViewById(R.id.rel_list_layout);
        supplyLayout = findViewById(R.id.supply_layout);
        demandLayout = findViewById(R.id.demand_layout);
        supplyLayout.setOnClickListener(typeClickListener);
        demandLayout.setOnClickListener(typeClickListener);

        // Uses the parent activity as the adapter's context.
        sdrAdapter = new SearchResultListAdapter(getMainActivity(), getListView(), 1);
        setListAdapter(sdrAdapter);

        getListView().setOnItemClickListener(getActivityHelper().sdrItemClickListener);


        // The list starts visible; the callback switches to the apply layout once a load leaves
        // the adapter empty.
        listLayout.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        recType = getIntent().getIntExtra("recType_value", 0);
    }

    final View.OnClickListener typeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each entry opens PublishSDRInfoActivity with the matching SDRMethod name as
            // extra_infoType.
            switch (v.getId()) {
                case R.id.supply_layout:
                    Intent supplyIntent = new Intent(SupplyBuyRecommendListActivity.this, PublishSDRInfoActivity.class);
                    supplyIntent.putExtra("extra_infoType", SDRMethod.SUPPLY.name());
                    startActivity(supplyIntent);
                    break;
                case R.id.demand_layout:
                    Intent demandIntent = new Intent(SupplyBuyRecommendListActivity.this, PublishSDRInfoActivity.class);
                    demandIntent.putExtra("extra_infoType", SDRMethod.DEMAND.name());
                    startActivity(demandIntent);
                    break;
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        refreshTitles();
    }

    final LoadCallback<JSONObject> sdrCallback = new DelegatingCallback() {

        // Reused buffer, cleared and refilled for each response before the posted update reads it.
        final ArrayList<SDRUserAdapterBean> users = new ArrayList<SDRUserAdapterBean>();

        public void handleResult(JSONObject result, LoadCallback.LoadState loadState) throws Exception {
            // Reads the array at Result.SDRList, with an empty object and an empty array as
            // fallbacks.
            JSONArray jsa = JSONUtils.getJSONArray(JSONUtils.getJSONObject(result, "Result", JSONUtils.EMPTY_JSONOBJECT), "SDRList", JSONUtils.EMPTY_JSONARRAY);

            users.clear();
            users.addAll(SDRUserAdapterBean.createList(SupplyBuyRecommendListActivity.this, jsa));
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (isRefresh)
                        sdrAdapter.clearItems();

                    sdrAdapter.addItems(users);
                    sdrAdapter.notifyDataSetChanged();

                    //刷新之后的数据完成
                    if (sdrAdapter.isEmpty()) {
                        // The check uses the whole adapter after the update, not just this
                        // response.
                        listLayout.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        listLayout.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.GONE);
                    }
                    // The second argument is always true here, whatever this response contained.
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

    @Override
    protected Activity getMainActivity() {
        return getParent();
    }

    /**
     * Both overrides return false; the callback's own list/apply-layout switch covers the empty
     * state.
     */
    @Override
    protected boolean isNeedLoadMore() {
        return false;
    }

    @Override
    protected boolean isNeedEmptyViewIfAdapterDataIsEmpty() {
        return false;
    }

}

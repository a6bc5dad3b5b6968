/*
 * Loads pages of supply-and-demand records for the chosen city and industry, turns them into list
 * beans, drops duplicates, and puts them in the list adapter on the UI thread. onCreate picks the
 * starting industry and an empty city before the base class builds the screen, then wires the
 * search bar, adapter and click handlers. loadData records the refresh flag, and its callback
 * shares the adapter and lastRefreshTime with onResume. onResume uses lastRefreshTime to start a
 * new refresh once more than ten minutes have passed since the last successful response.
 */
package com.quadavik;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapter.SearchResultListAdapter;
import com.bellatro.client.android.adapterbean.SDRUserAdapterBean;
import com.bellatro.client.android.adapterbean.timeline.TimelineAdapterBean;
import com.bellatro.client.android.api.DelegatingCallback;
import com.bellatro.client.android.api.LoadCallback;
import com.bellatro.client.android.entity.constant.UserIndustryConstant;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * SDR广场
 */
public final class SDRPlazaActivity extends AbstractIndustryAndCityNavFilterListActivity {

    /**
     * Owns the shown items: the load callback reads them for duplicate checks and then clears or
     * extends them.
     */
    private SearchResultListAdapter sdrAdapter;
    /**
     * Milliseconds of the last successful response. It stays 0 until the first one arrives, which
     * keeps onResume from auto-refreshing before any data exists.
     */
    private long lastRefreshTime;
    private boolean refreshing;

    /**
     * Each view lookup is null-checked, so a layout without a search bar or hint text is left as
     * it is.
     */
    private void setupSearchLayout() {
        View searchLayout = findViewById(R.id.search_layout);
        if (searchLayout != null) {
            TextView hintTextView = (TextView) searchLayout.findViewById(R.id.search_layout_hint_text);
            if (hintTextView != null) {
                hintTextView.setText(R.string.hint_search_all_supply);
            }

            searchLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getMainActivity(), ProductOrSDRFilterSearchActivity.class);
                    // Opens the filter search with type 1 through the base class's fade
                    // transition.
                    intent.putExtra("extra_type", 1);
                    startFadeActivity(intent);
                }
            });
        }
    }

    @Override
    protected int getActivityFinishAminationAction() {
        return ACTIVITY_FINISH_WAY_IS_SLIDE_RIGHT_OUT;
    }

    @Override
    public void loadData(boolean refresh) {

        // Stored in a field as well. The callback and the UI runnable read a local copy, so each
        // response sees the flag of its own loadData call.
        this.refreshing = refresh;
        final boolean refreshing = refresh;
        // A local copy, so the field keeps its label. The "all" and "all city" labels are sent to
        // the service as an empty string.
        String cityName = this.cityName;
        if (getString(R.string.text_all).equals(cityName) || getString(R.string.text_all_city).equals(cityName)) {
            cityName = "";
        }

        prepareForLaunchData(refreshing);

        // The three nulls fill the slots where SearchSDRListActivity passes its supply, demand and
        // recruit keywords. getPage(refreshing) picks the page from the flag.
        getAppService().getSDRList(getPage(refreshing), null, null, null, cityName, selectedIndustry.iuCode, new DelegatingCallback() {

            // A new callback, and so a new list and empty flag, is made on each loadData call, so
            // responses to different calls do not share them.
            final ArrayList<TimelineAdapterBean> beans = new ArrayList<TimelineAdapterBean>();
            boolean empty = false;

            public void onSuccess(JSONObject json, LoadCallback.LoadState loadState) throws Exception {

                // A missing "Result" object or "SDRList" array falls back to an empty one, so the
                // page just parses to zero beans.
                final JSONArray sdrListJsonArray = JSONUtils.getJSONArray(JSONUtils.getJSONObject(json, "Result", JSONUtils.EMPTY_JSONOBJECT), "SDRList", JSONUtils.EMPTY_JSONARRAY);
                // 转成业务对象集合
                beans.clear();
                beans.addAll(SDRUserAdapterBean.createList(SDRPlazaActivity.this, sdrListJsonArray));
                // Measured on the raw array before duplicates are dropped, so a page whose items
                // were all duplicates still counts as not empty.
                empty = sdrListJsonArray.length() <= 0;
                
                // 过滤重复数据
                if(refreshing) {
                    // When the adapter is about to be cleared (refresh), duplicates are removed
                    // only within the new batch. Otherwise they are also checked against the items
                    // already shown.
                    TimelineAdapterBean.removeDuplicates(null, beans, 7);
                } else {
                    // The raw List cast lets the adapter's item list be passed as the collection
                    // to check against.
                    TimelineAdapterBean.removeDuplicates((List) sdrAdapter.getItems(), beans, 7);
                }
                // Adapter changes are posted to the UI thread; the runnable reads this callback's
                // own beans and flags.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        if(refreshing) {
                            sdrAdapter.clearItems();
                        }

                        sdrAdapter.addItems(beans);
                        sdrAdapter.notifyDataSetChanged();

                        notifyLaunchDataCompleted(refreshing, empty);
                    }
                });

                // Set on every successful page, load-more included, so the ten-minute timer in
                // onResume restarts from the latest response.
                lastRefreshTime = System.currentTimeMillis();
            }

            @Override
            public void onError(Exception ex) {
                SDRPlazaActivity.this.notifyLaunchDataFail(ex);
            }

            @Override
            public void onFinish(Object result, LoadCallback.LoadState loadState) throws Exception {
                // onFinish casts the result to JSONObject and runs the same handling as onSuccess.
                onSuccess((JSONObject) result, loadState);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Starts from the industry matching the current user's code and falls back to the first
        // known industry when that lookup is empty.
        selectedIndustry = UserIndustryConstant.getIndustryUniteCode(getCurrentUser().industryCode);
        if (StringUtils.isEmpty(selectedIndustry)) {
            selectedIndustry = UserIndustryConstant.getFirstIndustryUniteCode();
        }

        // Both values are set before super.onCreate, so the state is ready before the base class
        // setup runs.
        lastRefreshTime = 0;
        cityName = "";

        // The layout is installed before the base onCreate runs; the search bar and list are
        // looked up only after both calls.
        super.setContentView(R.layout.sdr_plaza);
        super.onCreate(savedInstanceState);

        setupSearchLayout();

        // Built with mode 0; SearchSDRListActivity builds the same adapter with 1.
        sdrAdapter = new SearchResultListAdapter(getMainActivity(), getListView(), 0);
        setListAdapter(sdrAdapter);
        getListView().setOnItemClickListener(getActivityHelper().sdrItemClickListener);
        sdrAdapter.sdrActionListener = getActivityHelper().privateMessageClickListener;
    }

    @Override
    protected void onResume() {
        super.onResume();
        
        // 超过10分钟自动刷新
        if (lastRefreshTime > 0 && System.currentTimeMillis() > lastRefreshTime + 600000L) {
            postRefresh();
        }
    }
}

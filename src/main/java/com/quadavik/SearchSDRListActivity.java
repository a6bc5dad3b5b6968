/*
 * Shows supply, demand and recruit search results for keywords passed in the intent, with industry
 * and city filters from the base class. loadData sends page, all three keywords, city and industry
 * to the record service. Its callback parses through parseSdrList into the shared sdrItems list,
 * then on the UI thread either resets the adapter and scrolls to the first row or appends. Item
 * taps open the user's own profile or the tapped user's profile. The title is the first non-empty
 * keyword and is applied on each resume.
 */
package com.quadavik;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.quadavik.app.me.MeProfileActivity;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapter.SearchResultListAdapter;
import com.bellatro.client.android.adapterbean.SDRUserAdapterBean;
import com.bellatro.client.android.adapterbean.timeline.TimelineAdapterBean;
import com.bellatro.client.android.api.DelegatingCallback;
import com.bellatro.client.android.api.LoadCallback;

import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索-供求关键字列表
 */
public class SearchSDRListActivity extends AbstractIndustryAndCityNavHeadFilterListActivity {

    private String supplyKeyword;
    private String demandKeyword;
    private String recruitKeyword;
    /**
     * Remains null when all three keywords are empty.
     */
    private String title;

    private SearchResultListAdapter sdrAdapter;
    private boolean refreshing;

    /**
     * Shared by every response: each success clears and refills it before the UI runnable reads
     * it.
     */
    private final ArrayList<TimelineAdapterBean> sdrItems = new ArrayList<TimelineAdapterBean>();

    /**
     * A missing "Result" or "SDRList" gives an empty array, so the result is an empty collection
     * rather than an error.
     */
    Collection<? extends SDRUserAdapterBean> parseSdrList(final JSONObject json) throws JSONException {

        final JSONObject resultJsonObject = JSONUtils.getJSONObject(json, "Result", JSONUtils.EMPTY_JSONOBJECT);
        // JSON 数据转换为list数据
        final JSONArray jsonArray = JSONUtils.getJSONArray(resultJsonObject, "SDRList", JSONUtils.EMPTY_JSONARRAY);
        // 转成业务对象集合
        final Collection<? extends SDRUserAdapterBean> users = SDRUserAdapterBean.createList(SearchSDRListActivity.this, jsonArray);
        
        return users;
    }
    
    @Override
    protected int getActivityFinishAminationAction() {
        return ACTIVITY_FINISH_WAY_IS_SLIDE_RIGHT_OUT;
    }

    @Override
    protected String getStringOfEmptyViewIfAdapterDataIsEmpty() {
        return getString(R.string.text_sdr_not_found);
    }
    
    @Override
    public void loadData(boolean refresh) {
        // Stored in a field and read by the UI runnable when it runs, so it reflects the latest
        // loadData call.
        refreshing = refresh;

        prepareForLaunchData(refreshing);
        
        // Any keyword extra that was absent is sent as null, and a missing industry is sent as an
        // empty code.
        getAppService().getSDRList(getPage(refreshing), 
                supplyKeyword, 
                demandKeyword, 
                recruitKeyword, 
                cityName, 
                selectedIndustry!=null?selectedIndustry.iuCode:"", 
                new DelegatingCallback() {
                    
                    public void onSuccess(final JSONObject json, LoadCallback.LoadState loadState) throws Exception {
                        sdrItems.clear();
                        sdrItems.addAll(parseSdrList(json));

                        runOnUiThread(new Runnable() {
                            
                            @Override
                            public void run() {

                                // On a refresh the adapter is reset to this page alone.
                                // Other pages are appended.
                                if (refreshing) {

                                    sdrAdapter.clearItems();
                                    sdrAdapter.addItems(sdrItems);
                                    sdrAdapter.notifyDataSetChanged();

                                    // Selects the first data row, just past any header views, so a
                                    // refreshed list starts at its top result.
                                    getListView().setSelection(getListView().getHeaderViewsCount());
                                } else {
                                    sdrAdapter.addItems(sdrItems);
                                    sdrAdapter.notifyDataSetChanged();
                                }

                                // The empty flag covers only this page's parsed items.
                                notifyLaunchDataCompleted(refreshing, sdrItems.isEmpty());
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
                });
    }

    private final void updateTitle() {

        getNavigationBarHelper().titleLabel.setText(title);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        
        super.setContentView(R.layout.search_head_listview);
        super.onCreate(savedInstanceState);
        
        supplyKeyword = getIntent().getStringExtra("extra_supplyKeyword");
        demandKeyword = getIntent().getStringExtra("extra_demandKeyword");
        recruitKeyword = getIntent().getStringExtra("extra_recruitKeyword");

        if (StringUtils.isNotEmpty(supplyKeyword)) {
            title = supplyKeyword;
        } else if (StringUtils.isNotEmpty(demandKeyword)) {
            title = demandKeyword;
        } else if (StringUtils.isNotEmpty(recruitKeyword)) {
            title = recruitKeyword;
        }
        
        // Built with mode 1; SDRPlazaActivity builds the same adapter with 0.
        sdrAdapter = new SearchResultListAdapter(this, getListView(), 1);
        setListAdapter(sdrAdapter);
        // Uses this activity's own item listener, which sends search statistics on to the profile
        // screen.
        getListView().setOnItemClickListener(itemClickListener);
        sdrAdapter.sdrActionListener = getActivityHelper().privateMessageClickListener;
        
        getNavigationBarHelper().showBackButton();
        getNavigationBarHelper().navRight.setVisibility(View.INVISIBLE);
    }
    
    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The tapped item is cast to SDRUserAdapterBean; a null item is ignored.
            SDRUserAdapterBean adapterBean = (SDRUserAdapterBean) parent.getItemAtPosition(position);
            if(adapterBean != null) {
                
                // A match with the signed-in account's uid opens the user's own profile page
                // instead of the public one.
                if (adapterBean.getDynamicInfo().uid == getAppService().getAccount().uid) {
                    // 跳转到我的资料页
                    startActivity(new Intent(getMainActivity(), MeProfileActivity.class));
                } else {
                    // 跳转到用户资料页
                    Intent intent = new Intent(getMainActivity(), UserProfileActivity.class);
                    intent.putExtra("extra_uid", adapterBean.getDynamicInfo().uid);
                    // Passes the item's search statistics bean on to the profile screen.
                    intent.putExtra(EXTRA_PARENT_SEARCH_LIST_RESULT_BACK_STATISTICS_BEAN, adapterBean.mSearchListResultBackStatisticsBean);
                    getMainActivity().startActivity(intent);
                }
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();

        // The title is set again on every resume, so it shows the keyword chosen in onCreate.
        updateTitle();
    }
}

/*
 * Loads pages of industry news into a list screen. onCreate takes the news type from the current
 * user's industry code, builds the adapter, calls the empty setupAdapter hook, and wires item
 * clicks. loadData requests one page through the app service. Its callback parses Result.links
 * into beans, then posts to mHandler, where the adapter is updated; on a refresh in list mode 1,
 * an extra bean is also inserted. notifyLaunchDataCompleted or notifyLaunchDataFail reports the
 * outcome to the base list activity.
 */
package com.quadavik.app.timeline;

import android.os.Bundle;

import com.quadavik.AbstractListActivity;
import com.quadavik.R;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.adapter.IndustryNewsAdapter;
import com.bellatro.client.android.adapterbean.IndustryNewsAdapterBean;
import com.bellatro.client.android.api.DelegatingCallback;
import com.bellatro.client.android.api.LoadCallback;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AbstractIndustryNewsTimeLineActivity extends AbstractListActivity {

    /**
     * 适配器
     */
    public IndustryNewsAdapter adapter;
    /**
     * Sent with every page request; onCreate sets it from the current user.
     */
    public String newsType;

    /**
     * Empty hook, run after the adapter is built but before it is attached to the list.
     */
    void setupAdapter() {

    }

    @Override
    protected int getActivityFinishAminationAction() {
        return ACTIVITY_FINISH_WAY_IS_SLIDE_RIGHT_OUT;
    }

    @Override
    protected String getStringOfEmptyViewIfAdapterDataIsEmpty() {
        return getString(R.string.text_industry_no_have_data);
    }

    /**
     * Sent with the request, and also decides whether a refresh inserts the extra bean; 1 enables
     * it.
     */
    public int getListMode() {
        return 1;
    }

    @Override
    public void loadData(boolean manual) {
        // Copied into a final local so the anonymous callback and the posted runnable can read it.
        final boolean refreshing = manual;

        prepareForLaunchData(refreshing);
        getAppService().loadIndustryNews(getPage(refreshing), newsType, getListMode(), new DelegatingCallback() {

            // This list belongs to one callback instance and is cleared before each fill, so a
            // repeated reply replaces it rather than appending to it.
            final ArrayList<IndustryNewsAdapterBean> items = new ArrayList<IndustryNewsAdapterBean>();

            public void handleResponse(JSONObject result, LoadCallback.LoadState loadState) throws Exception {
                JSONObject Result = JSONUtils.getJSONObject(result, "Result", JSONUtils.EMPTY_JSONOBJECT);

                // A static field, so every bean shares the latest industry id; it defaults to 0
                // when the key is missing.
                IndustryNewsAdapterBean.INDUSTRY_ID = JSONUtils.getInt(Result, "industryId", 0);

                JSONArray topics = JSONUtils.getJSONArray(Result, "links", JSONUtils.EMPTY_JSONARRAY);

                items.clear();
                items.addAll(IndustryNewsAdapterBean.parseList(topics));

                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (refreshing) {
                            adapter.clearItems();
                        }

                        adapter.addItems(items);

                        if (refreshing && getListMode() == 1) {
                            // The check runs after addItems. Example: with a non-empty page the
                            // bean goes to position 1, after the first item; with an empty adapter
                            // it goes to position 0.
                            boolean first = adapter.isEmpty() ? false : true;
                            IndustryNewsAdapterBean brick = new IndustryNewsAdapterBean(1);
                            try {
                                adapter.insertItem(first ? 1 : 0, brick);
                            } catch (Exception e) {
                                // If the insert throws, the bean is removed in case it was partly
                                // added, then appended at the end.
                                adapter.removeItem(brick);
                                adapter.addItem(brick);
                            }
                        }
                        adapter.notifyDataSetChanged();

                        // items.isEmpty() tells the base class whether this page brought no data.
                        notifyLaunchDataCompleted(refreshing, items.isEmpty());
                    }

                });

            }

            @Override
            public void onError(Exception ex) {
                // Reports the failure so the base class can end the loading state.
                notifyLaunchDataFail(ex);
            }

            @Override
            public void onFinish(Object result, LoadCallback.LoadState loadState) throws Exception {
                handleResponse((JSONObject) result, loadState);
            }

        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        newsType = getCurrentUser().personIndustryCode;
        adapter = new IndustryNewsAdapter(this, getListView());
        setupAdapter();
        setListAdapter(adapter);
        // Item taps are handled by the helper's shared news click listener.
        getListView().setOnItemClickListener(getActivityHelper().newsItemClickListener);
    }

}

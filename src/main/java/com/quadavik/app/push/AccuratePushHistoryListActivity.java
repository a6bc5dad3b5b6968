/*
 * Lists pages of the user's accurate push records and opens the pushed product or purchase on tap.
 * loadData requests a page through requestHistory, turns the JSON array into beans with
 * parseHistory, and posts to mHandler to clear the adapter (on refresh) and append to it.
 * requestHistory, parseHistory and setUpList are package-private hooks.
 * GeneralizeHistoryListActivity overrides them to reuse this paging flow with another endpoint,
 * bean type, adapter and click listener.
 */
package com.quadavik.app.push;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.quadavik.AbstractListActivity;
import com.quadavik.R;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.adapter.AbstractBaseAdapter;
import com.bellatro.client.android.adapter.AbstractBaseAdapter.AdapterBean;
import com.bellatro.client.android.adapterbean.AccuratePushHistoryBean;
import com.bellatro.client.android.api.DelegatingCallback;
import com.bellatro.client.android.api.LoadCallback;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 精准推送记录：分页列出我做过的精准推送，点击进入所推的产品或采购。
 */
public class AccuratePushHistoryListActivity extends AbstractListActivity {

    /**
     * Package-private so the subclass's setUpList can assign its own adapter. It is assigned in
     * setUpList, which onCreate calls.
     */
    AbstractBaseAdapter adapter;

    /**
     * Kept in a field rather than captured, so the posted runnable reads it when it runs to decide
     * whether to clear existing rows.
     */
    private boolean refreshing;

    /**
     * 推送记录的一行：推的是产品还是采购
     */
    static class HistoryAdapter extends AbstractBaseAdapter {

        HistoryAdapter(Context context, ListView listView) {
            super(context, listView);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled: inflation happens only when no view is passed in.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_push_history, parent, false);
            }
            AccuratePushHistoryBean bean = (AccuratePushHistoryBean) getBean(position);
            ((TextView) convertView.findViewById(R.id.text_name)).setText(pushText(mContext, bean));
            return convertView;
        }
    }

    /** 推送的内容：产品或采购及其编号 */
    static String pushText(Context context, AccuratePushHistoryBean bean) {
        // Example: type 1 with productId 5 formats the product string with 5. Any type other than
        // 1 or 2 gives an empty title.
        if (bean.type == 1) {
            return context.getString(R.string.text_push_history_product, bean.productId);
        } else if (bean.type == 2) {
            return context.getString(R.string.text_push_history_purchase, bean.purchaseId);
        }
        return "";
    }

    @Override
    public void loadData(boolean refresh) {
        refreshing = refresh;
        prepareForLaunchData(refresh);
        requestHistory(getPage(refresh), new DelegatingCallback() {

            @Override
            public void onError(Exception e) {
                notifyLaunchDataFail(e);
            }

            @Override
            public void onFinish(Object result, LoadCallback.LoadState state) throws Exception {
                JSONObject resultObject = JSONUtils.getJSONObject((JSONObject) result, "Result", JSONUtils.EMPTY_JSONOBJECT);
                // A missing historyList falls back to an empty array, giving an empty page.
                final ArrayList<? extends AdapterBean> items = parseHistory(
                        JSONUtils.getJSONArray(resultObject, "historyList", JSONUtils.EMPTY_JSONARRAY));
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (refreshing) {
                            adapter.clearItems();
                        }
                        adapter.addItems(items);
                        adapter.notifyDataSetChanged();
                        // Reports whether this page came back empty, together with the refresh
                        // flag.
                        notifyLaunchDataCompleted(refreshing, items.isEmpty());
                    }
                });
            }
        });
    }

    /** 取一页记录；推广记录取自另一个接口 */
    void requestHistory(int page, DelegatingCallback callback) {
        getAppService().getAccuratePushHistory(page, callback);
    }

    /**
     * The wildcard return type lets the subclass's override return a list of its own bean type.
     */
    ArrayList<? extends AdapterBean> parseHistory(JSONArray array) {
        ArrayList<AccuratePushHistoryBean> items = new ArrayList<AccuratePushHistoryBean>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            // Entries rejected by the isNotEmpty check are dropped, so the list can be shorter
            // than the array.
            if (JSONUtils.isNotEmpty(item)) {
                items.add(new AccuratePushHistoryBean(getMainActivity(), item));
            }
        }
        return items;
    }

    @Override
    protected boolean isNeedEmptyViewIfAdapterDataIsEmpty() {
        return true;
    }

    @Override
    protected int getActivityFinishAminationAction() {
        return ACTIVITY_FINISH_WAY_IS_SLIDE_RIGHT_OUT;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.listview);
        super.onCreate(savedInstanceState);

        // Hook call: in the subclass its override runs here and installs its own adapter, listener
        // and title.
        setUpList();
        getNavigationBarHelper().showBackButton();
        getNavigationBarHelper().navRightLayout.setVisibility(View.INVISIBLE);
    }

    /** 列表的行、点击和标题；推广记录用它自己的 */
    void setUpList() {
        adapter = new HistoryAdapter(this, getListView());
        setListAdapter(adapter);
        getListView().setOnItemClickListener(new AccuratePushHistoryItemClickListener(this));

        getNavigationBarHelper().titleLabel.setText(R.string.text_accurate_push_history);
    }
}

/*
 * Shows a paged list of praise entries, loaded through a single loadCallback. On a refresh with an
 * empty adapter, cached JSON is parsed on a background thread and shown first, and the network
 * request is then sent from that thread; otherwise the request goes out directly. The callback
 * resets the unread praise counters, replaces the shared praises list, copies it into a page for
 * the UI thread and, on a refresh, writes the raw response to the disk cache. onResume starts a
 * refresh when the list has items and unread counts are positive.
 */
package com.quadavik;

import android.app.Activity;
import android.os.Bundle;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.LogUtils;
import com.bellatro.client.android.adapter.PraiseAdapter;
import com.bellatro.client.android.adapterbean.PraiseAdapterBean;
import com.bellatro.client.android.api.DelegatingCallback;
import com.bellatro.client.android.api.LoadCallback;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 赞过的列表
 * 
 */
public class PraiseListActivity extends AbstractListActivity {

    /** 是否是刷新 */
    private boolean isRefresh;

    /** 赞过的adapter */
    private PraiseAdapter adapter;

    /** 赞过的bean集合 */
    private final List<PraiseAdapterBean> praises = new ArrayList<PraiseAdapterBean>();

    @Override
    protected Activity getMainActivity() {
        return getParent();
    }

    /**
     * 加载数据
     */
    @Override
    public void loadData(boolean isRefresh) {
        this.isRefresh = isRefresh;

        prepareForLaunchData(this.isRefresh);

        // Only the first refresh, while the adapter is empty, shows cached data before the
        // network; later refreshes go straight to the network.
        if (this.isRefresh && adapter.isEmpty()) {
            loadCachedData();
        } else {
            getAppService().getPraiseList(getPage(this.isRefresh), loadCallback);
        }
    }

    /**
     * 赞过的callback回调接口
     */
    private final LoadCallback<JSONObject> loadCallback = new DelegatingCallback() {
        final void applyResult(JSONObject result) throws JSONException {
            // praises is scratch space shared with the cache loader, so it is replaced and then
            // copied into page before the UI runnable uses it.
            praises.clear();
            praises.addAll(parsePraises(result));
            final List<PraiseAdapterBean> page = new ArrayList<PraiseAdapterBean>(praises);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A refresh replaces the items and scrolls to the first row below the headers,
                    // while later pages are appended; both cases report whether the page was
                    // empty.
                    if (isRefresh) {
                        adapter.clearItems();
                        adapter.addItems(page);
                        adapter.notifyDataSetChanged();
                        getListView().setSelection(getListView().getHeaderViewsCount());
                    } else {
                        adapter.addItems(page);
                        adapter.notifyDataSetChanged();
                    }
                    notifyLaunchDataCompleted(isRefresh, page.isEmpty());
                }
            });
        }


        @Override
        public void onError(Exception e) {
            notifyLaunchDataFail(e);
        }

        public void onSuccess(JSONObject result, LoadCallback.LoadState snapshot) throws Exception {
            // Both unread praise counters drop to zero on every successful load, whether it is a
            // refresh or a later page.
            getMessageCentre().setUnreadPraiseNoticeCount(0);
            getMessageCentre().setUnreadPraiseCount(0);
            
            applyResult(result);

            // Only refresh responses with data are cached under ".praiseLists", the key
            // loadCachedData reads, so the cache holds the first page.
            if (isRefresh && snapshot.hasData) {
                // 新的数据，写缓存
                getFileDiskCacheHelper().saveBytesByKey(".praiseLists", snapshot.data);
            }
        }

        @Override
        public void onFinish(Object o, LoadCallback.LoadState snapshot) throws Exception {
            onSuccess((JSONObject) o, snapshot);
        }
    };

    /**
     * 加载缓存
     */
    private void loadCachedData() {
        if (isRefresh) {
            getAppService().runOnBackstageThread(new Runnable() {
                @Override
                public void run() {
                    praises.clear();

                    // 尝试读取缓存
                    JSONObject cached = getFileDiskCacheHelper().readCachedByKey(".praiseLists");
                    // An empty or missing cache entry, or one that fails to parse, shows nothing,
                    // and the request still goes out afterwards.
                    if (JSONUtils.isNotEmpty(cached)) {
                        try {
                            praises.addAll(parsePraises(cached));
                        } catch (JSONException e) {
                            LogUtils.printStackTrace(e);
                        }
                    }
                    if (!praises.isEmpty()) {
                        // The copy lets the UI thread add items while praises is cleared and
                        // refilled by the network callback.
                        final List<PraiseAdapterBean> cachedPraises = new ArrayList<PraiseAdapterBean>(praises);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                adapter.clearItems();
                                adapter.addItems(cachedPraises);
                                adapter.notifyDataSetChanged();
                            }
                        });
                    }

                    // The network request runs after the cache step on the background thread, so
                    // cached rows appear first and are then replaced through applyResult.
                    getAppService().getPraiseList(getPage(isRefresh),
                            loadCallback);
                }
            });

        }
    }

    /**
     * 解析赞过的json串
     */
    final Collection<? extends PraiseAdapterBean> parsePraises(JSONObject result) throws JSONException {
        // Missing Result or PraiseArray keys fall back to an empty array, which gives an empty
        // page.
        JSONObject root = JSONUtils.getJSONObject(result, "Result", JSONUtils.EMPTY_JSONOBJECT);
        JSONArray praiseArray = JSONUtils.getJSONArray(root, "PraiseArray", JSONUtils.EMPTY_JSONARRAY);

        return PraiseAdapterBean.parseList(getMainActivity(), praiseArray);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.pull_to_refresh_listview);
        super.onCreate(savedInstanceState);
        adapter = new PraiseAdapter(getMainActivity(), getListView());
        adapter.mOnAvatarClickListener = getActivityHelper().profileClickListener;
        
        setListAdapter(adapter);
        
        getListView().setOnItemClickListener(getActivityHelper().praiseItemClickListener);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A refresh runs only when items are already shown and the unread praise and notice counts
        // sum above 0, for example 1 + 0; an empty list is not refreshed here.
        if (adapter != null && !adapter.isEmpty()
                && getMessageCentre().getUnreadPraiseCount() + getMessageCentre().getUnreadPraiseNoticeCount() > 0) {
            refresh();
        }
    }

}

/*
 * Shows the current user's favorite meetings, filtered by a type taken from the intent ("all" when
 * none is given). On a refresh with an empty adapter, the last saved response is read from disk on
 * a background thread. Its rows are then shown on the UI thread, and the server request follows.
 * Every other load requests the server directly. launchCallback updates the list and reports
 * success only for error code 0. After a refresh it stores the raw response under the same cache
 * key that is read at startup.
 */
package com.quadavik;

import android.os.Bundle;
import android.view.View;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.LogUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapterbean.MeetingAdapterBean;
import com.bellatro.client.android.api.DelegatingCallback;
import com.bellatro.client.android.api.LoadCallback;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyFavoriteMeetingListActivity extends AbstractMeetingListActivity {

    /**
     * Sent with every request; onCreate sets it to "all" when the intent gives none.
     */
    protected String filterType;
    private boolean refresh;

    @Override
    public void loadData(boolean refresh) {
        this.refresh = refresh;

        prepareForLaunchData(this.refresh);

        // The cache is used only for a refresh while the list is still empty, such as the first
        // open; a refresh of a filled list goes straight to the server.
        if (this.refresh && adapter.isEmpty()) {
            loadCachedData();
        } else {
            getAppService().getMyFavoriteMeetingList(getPage(this.refresh), filterType, launchCallback);
        }
    }

    private void loadCachedData() {
        if (refresh) {
            getAppService().runOnBackstageThread(new Runnable() {
                @Override
                public void run() {

                    // Each run fills its own list, so overlapping loads never share items.
                    final List<MeetingAdapterBean> meetings = new ArrayList<MeetingAdapterBean>();

                    // 读取缓存的会议列表
                    final JSONObject meetingListCache =
                        getFileDiskCacheHelper().readCachedByKey(".myFavoriteMeetingList");

                    // With no cache, or a cache that fails to parse, meetings stays empty; the
                    // adapter is still cleared and the server request still runs.
                    if (JSONUtils.isNotEmpty(meetingListCache)) {
                        try {
                            meetings.addAll(parseMeetings(meetingListCache));
                        } catch (Exception e) {
                            LogUtils.printStackTrace(e);
                        }
                    }

                    // The adapter is changed only on the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Clearing before adding makes the cached rows replace the list
                            // instead of appending to it.
                            adapter.clearItems();
                            adapter.addItems(meetings);
                            adapter.notifyDataSetChanged();

                            // 清空到这里即可
                            meetings.clear();

                            // The server request starts only after the cached rows are on screen,
                            // so fresh data arrives after them; the refresh field is read at this
                            // moment.
                            getAppService().getMyFavoriteMeetingList(getPage(refresh), filterType, launchCallback);
                        }
                    });
                }
            });
        }
    }

    @Override
    Collection<? extends MeetingAdapterBean> parseMeetings(JSONObject response) throws JSONException {
        JSONObject jsonResult = JSONUtils.getJSONObject(response, "Result", JSONUtils.EMPTY_JSONOBJECT);
        // A missing "myFavoriteList" becomes an empty array, giving an empty collection.
        JSONArray myFavoriteList = JSONUtils.getJSONArray(jsonResult, "myFavoriteList", JSONUtils.EMPTY_JSONARRAY);
        return MeetingAdapterBean.fromJsonArray(myFavoriteList);
    }

    /**
     * 会议列表数据回调
     */
    private LoadCallback<JSONObject> launchCallback = new DelegatingCallback() {
        public void handleResult(JSONObject response, LoadCallback.LoadState loadState) throws Exception {
            // The error code from updateMeetingList decides success: only 0 is reported as
            // success.
            int errorCode = updateMeetingList(refresh, response);

            // 结束加载数据
            notifyLaunchDataCompleted(refresh, errorCode == 0);

            // Only refresh responses are saved, so the cache holds a first page; the raw bytes go
            // under the key that loadCachedData reads.
            if (refresh && loadState.hasData) {
                getFileDiskCacheHelper().saveBytesByKey(".myFavoriteMeetingList", loadState.data);
            }
        }

        @Override
        public void onError(Exception e) {
            notifyLaunchDataFail(e);
        }

        @Override
        public void onFinish(Object result, LoadCallback.LoadState loadState) throws Exception {
            // Casts the raw result to JSONObject and hands it to handleResult.
            handleResult((JSONObject) result, loadState);
        }
    };

    @Override
    protected int getActivityFinishAminationAction() {
        return ACTIVITY_FINISH_WAY_IS_SLIDE_RIGHT_OUT;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.listview);
        super.onCreate(savedInstanceState);

        filterType = getIntent().getStringExtra("extra_Type");
        // A null or empty extra falls back to "all".
        if (StringUtils.isEmpty(filterType))
            filterType = "all";

        getNavigationBarHelper().titleLabel.setText(R.string.text_my_activity);
        getNavigationBarHelper().showBackButton();
        getNavigationBarHelper().navRightLayout.setVisibility(View.VISIBLE);
        getNavigationBarHelper().navRight.setImageResource(R.drawable.nav_control_meeting_filter);
        // The right-hand button shows the filter icon and opens the inherited favorite-filter
        // handler.
        getNavigationBarHelper().navRight.setOnClickListener(getFavoriteFilterClickListener());
    }

}

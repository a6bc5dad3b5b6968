/*
 * Searches groups locally. Each load fetches the whole group index in one request and parses its
 * five sections in a fixed order. It keeps groups whose name contains the keyword or whose id
 * equals it, and drops repeats by id. The result replaces the adapter's rows on every load.
 * onCreate reads and trims the keyword, wires group clicks to the shared listener, and titles the
 * screen with the keyword, or with a generic groups label when the keyword is empty.
 */
package com.quadavik;

import java.util.ArrayList;

import android.os.Bundle;
import android.view.View;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapter.GroupListAdapter;
import com.bellatro.client.android.adapterbean.GroupAdapterBean;
import com.bellatro.client.android.api.DelegatingCallback;
import com.bellatro.client.android.api.LoadCallback;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 群组搜索结果：群组首页（requestGroupIndex）中名称或群号含有关键字（extra_keyword）的群
 */
public class GroupsSearchListActivity extends AbstractListActivity {

    private GroupListAdapter adapter;

    private String keyword;

    @Override
    protected boolean isNeedLoadMore() {
        // The group index arrives in one request, so there is no paging.
        return false;
    }

    @Override
    protected boolean isDefaultLoadMore() {
        return false;
    }

    @Override
    protected boolean isNeedEmptyViewIfAdapterDataIsEmpty() {
        return true;
    }

    @Override
    protected int getActivityFinishAminationAction() {
        return ACTIVITY_FINISH_WAY_IS_SLIDE_RIGHT_OUT;
    }

    /** 名称或群号含有关键字的群 */
    private boolean matches(GroupAdapterBean group) {
        if (group.mGroupId <= 0) {
            return false;
        }
        // The name test is a case-sensitive substring match and the id test an exact string match.
        // Keyword "12" matches group 12 and any group whose name contains "12", but does not match
        // group 123 by id. An empty keyword is contained in every name, so every group with a
        // positive id and a non-null name matches.
        return (group.mGroupName != null && group.mGroupName.contains(keyword))
                || String.valueOf(group.mGroupId).equals(keyword);
    }

    @Override
    public void loadData(final boolean refresh) {
        prepareForLaunchData(refresh);
        getAppService().requestGroupIndex(new DelegatingCallback() {

            @Override
            public void onError(Exception ex) {
                notifyLaunchDataFail(ex);
            }

            @Override
            public void onFinish(Object t, LoadCallback.LoadState loadState) throws Exception {
                JSONObject result = JSONUtils.getJSONObject((JSONObject) t, "Result", JSONUtils.EMPTY_JSONOBJECT);
                // The same sections GroupsListActivity shows; a group listed in two sections is
                // kept once.
                String[] sections = { "joined", "official", "industry", "area", "meeting" };
                final ArrayList<GroupAdapterBean> found = new ArrayList<GroupAdapterBean>();
                ArrayList<Integer> ids = new ArrayList<Integer>();
                for (String section : sections) {
                    JSONArray groups = JSONUtils.getJSONArray(result, section, JSONUtils.EMPTY_JSONARRAY);
                    if (JSONUtils.isNotEmpty(groups)) {
                        for (GroupAdapterBean group : GroupAdapterBean.parseGroups(getMainActivity(), getCurrentUser(),
                                getMessageCentre(), groups)) {
                            // A group seen in an earlier section blocks its later copies through
                            // ids, so it stays at the position of the first section it appears in.
                            if (matches(group) && !ids.contains(group.mGroupId)) {
                                ids.add(group.mGroupId);
                                found.add(group);
                            }
                        }
                    }
                }
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        // Cleared on every load, refresh or not, because each response holds the
                        // whole result.
                        adapter.clearItems();
                        adapter.addItems(found);
                        adapter.notifyDataSetChanged();
                        notifyLaunchDataCompleted(true, true);
                    }
                });
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.pull_to_refresh_listview);
        super.onCreate(savedInstanceState);

        keyword = getIntent().getStringExtra("extra_keyword");
        // A missing keyword becomes empty so that the trim call and the contains test in matches
        // have a string to work on.
        if (keyword == null) {
            keyword = "";
        }
        keyword = keyword.trim();

        adapter = new GroupListAdapter(this, getListView());
        setListAdapter(adapter);
        getListView().setOnItemClickListener(getActivityHelper().groupItemClickListener);

        getNavigationBarHelper().titleLabel.setText(StringUtils.isNotEmpty(keyword) ? keyword : getString(R.string.v2_text_groups));
        getNavigationBarHelper().showBackButton();
        getNavigationBarHelper().navRightLayout.setVisibility(View.INVISIBLE);
    }
}

/*
 * Hot group list that loads recommended groups and the user's own groups in one request and shows
 * them as a single flat list, with a title row before each section that is not empty. loadData
 * records the refresh mode in a field, the callback collects beans into its own list in
 * onResponse, and run() fills the adapter through mHandler and, on a refresh, clears the new hot
 * group counter. Tapping a group the user has joined opens its chat; any other group opens its
 * intro page. EventBus handlers reload the list when a listed group is removed and redraw rows
 * when a listed group is updated.
 */
package com.bellatro.client.android.jmessage.chat.app.group;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cn.jpush.im.android.eventbus.EventBus;

import com.quadavik.AbstractListActivity;
import com.quadavik.R;
import com.quadavik.event.chat.HotGroupCountChangedEvent;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.api.ApiRequest;
import com.bellatro.client.android.api.ApiCallback;
import com.bellatro.client.android.jmessage.chat.adapter.HotGroupsAdapter;
import com.bellatro.client.android.jmessage.chat.adapter.bean.ImGroupBean;
import com.bellatro.client.android.jmessage.chat.app.MessageListActivity;
import com.bellatro.client.android.jmessage.chat.event.GroupRemovedEvent;
import com.bellatro.client.android.jmessage.chat.event.GroupUpdateEvent;
import com.bellatro.client.android.jmessage.chat.api.ApiResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 热门群聊List
 */
public class HotGroupsListActivity extends AbstractListActivity {

    private HotGroupsAdapter adapter;

    /**
     * run() reads this field rather than the loadData argument, so a later loadData call changes
     * how an earlier response is applied.
     */
    private boolean isRefresh;

    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            ImGroupBean imGroupBean = (ImGroupBean) parent.getItemAtPosition(position);
            if (imGroupBean != null) {
                // A joined group opens the chat with its id and name; any other group opens the
                // intro page with the id under "extra_intGroupId" plus the whole bean.
                if (imGroupBean.mIsJoined) {
                    Intent intent = new Intent(HotGroupsListActivity.this, MessageListActivity.class);
                    intent.putExtra("extra_longGroupId", imGroupBean.mGroupId);
                    intent.putExtra("extra_stringGroupName", imGroupBean.mGroupName);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(HotGroupsListActivity.this, GroupIntroInfoActivity.class);
                    intent.putExtra("extra_intGroupId", imGroupBean.mGroupId);
                    intent.putExtra("extra_beanGroupInfo", imGroupBean);
                    startActivity(intent);
                }
            }
        }
    };

    /**
     * Paging is off; the single request asks for Integer.MAX_VALUE items, so one page holds the
     * whole list.
     */
    @Override
    protected boolean isNeedLoadMore() {
        return false;
    }

    @Override
    protected boolean isDefaultLoadMore() {
        return false;
    }

    @Override
    protected int getActivityFinishAminationAction() {
        return ACTIVITY_FINISH_WAY_IS_SLIDE_RIGHT_OUT;
    }

    @Override
    public void loadData(boolean isRefresh) {
        this.isRefresh = isRefresh;

        prepareForLaunchData(isRefresh);
        getAppService().getHotGroups(getPage(isRefresh), Integer.MAX_VALUE, new ApiCallback() {

            // Owned by this callback and emptied in onStart, so each request starts from an empty
            // list.
            final ArrayList<ImGroupBean> groupList = new ArrayList<ImGroupBean>();

            @Override
            public void onStart() {
                groupList.clear();
            }

            @Override
            public void run() {
                if (HotGroupsListActivity.this.isRefresh) {
                    // A refresh replaces the rows; a non-refresh load appends to them.
                    adapter.clear();
                }

                adapter.addAll(groupList);
                adapter.notifyDataSetChanged();

                // The empty flag comes from the parsed list, which counts title rows, so a
                // response with any non-empty section is not treated as empty.
                notifyLaunchDataCompleted(HotGroupsListActivity.this.isRefresh, groupList.isEmpty());

                if (HotGroupsListActivity.this.isRefresh) {
                    // The counter is read and reset to 0 on every refresh; for example 3 becomes 0
                    // and an event is posted, while 0 stays 0 and nothing is posted.
                    int newGroupCount = getMessageCentre().getNewHotGroupCount();
                    getMessageCentre().setNewHotGroupCount(0);
                    if (newGroupCount > 0) {
                        EventBus.getDefault().post(new HotGroupCountChangedEvent());
                    }
                }
            }

            @Override
            public void onError(Exception e) {
                notifyLaunchDataFail(e);
            }

            @Override
            public void onFinish(Object responseObj, ApiRequest.RequestInfo requestInfo) throws Exception {
                onResponse((ApiResponse) responseObj, requestInfo);
            }

            public void onResponse(ApiResponse response, ApiRequest.RequestInfo requestInfo) throws Exception {
                if (response.isSuccess()) {

                    // 推荐群
                    JSONArray recommendedArray = JSONUtils.getJSONArray(response.resultJson, "recommendedList", null);
                    // 我的群
                    JSONArray myGroupArray = JSONUtils.getJSONArray(response.resultJson, "myGroupList", null);

                    if (JSONUtils.isNotEmpty(recommendedArray)) {
                        // A title row is built from a text and a color; recommended groups are
                        // parsed with false and the user's own groups with true.
                        groupList.add(new ImGroupBean(getString(R.string.jmessage_chat_text_hot_groups_recommend_special_title), getResources().getColor(
                                R.color.jmessage_chat_app_theme_color)));
                        groupList.addAll(ImGroupBean.parseList(recommendedArray, false));
                    }
                    if (JSONUtils.isNotEmpty(myGroupArray)) {
                        groupList.add(new ImGroupBean(getString(R.string.jmessage_chat_text_hot_groups_my_special_title), getResources().getColor(R.color.gray)));
                        groupList.addAll(ImGroupBean.parseList(myGroupArray, true));
                    }


                    // 推荐群
                    JSONObject recommendedObject = JSONUtils.getJSONObject(response.resultJson, "recommendedList", null);
                    // 我的群
                    JSONObject myGroupObject = JSONUtils.getJSONObject(response.resultJson, "myGroupList", null);
                    if (JSONUtils.isNotEmpty(recommendedObject)) {
                        groupList.add(new ImGroupBean(getString(R.string.jmessage_chat_text_hot_groups_recommend_special_title), getResources().getColor(
                                R.color.jmessage_chat_app_theme_color)));
                        groupList.addAll(ImGroupBean.parseObject(recommendedObject, false));
                    }
                    if (JSONUtils.isNotEmpty(myGroupObject)) {
                        groupList.add(new ImGroupBean(getString(R.string.jmessage_chat_text_hot_groups_my_special_title), getResources().getColor(R.color.gray)));
                        groupList.addAll(ImGroupBean.parseObject(myGroupObject, true));
                    }
                }

                // Posted even on failure, so run() still completes the load with whatever the list
                // holds.
                mHandler.post(this);
            }

            @Override
            public void onComplete() {
                super.onComplete();
                // Runs after the request completes and covers every bean in the list, title rows
                // included.
                for (ImGroupBean imGroupBean : groupList) {
                    imGroupBean.prepareAvatar(getApplicationContext());
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.listview);

        super.onCreate(savedInstanceState);

        // The adapter is given the list view and becomes its list adapter before the click
        // listener is attached.
        adapter = new HotGroupsAdapter(this, getListView());

        setListAdapter(adapter);
        getListView().setOnItemClickListener(itemClickListener);

        getNavigationBarHelper().titleLabel.setText(R.string.jmessage_chat_text_hot_groups);
        getNavigationBarHelper().showBackButton();
        getNavigationBarHelper().navRight.setVisibility(View.INVISIBLE);
    }

    public void onEventMainThread(GroupRemovedEvent event) {
        // Ids 0 and -1 are ignored; the list reloads only when the removed group is among the
        // current rows.
        if (event != null && event.groupId != 0 && event.groupId != -1) {
            for (ImGroupBean group : adapter.getList()) {
                if (group != null && group.mGroupId == event.groupId) {
                    postRefresh();
                    break;
                }
            }
        }
    }

    public void onEventMainThread(GroupUpdateEvent event) {
        if (event != null && event.groupId != 0 && event.groupId != -1) {
            for (ImGroupBean group : adapter.getList()) {
                if (group != null && group.mGroupId == event.groupId) {
                    // An update only redraws the visible rows from the existing beans; nothing is
                    // fetched again.
                    getListView().invalidateViews();
                    break;
                }
            }
        }
    }
}

package com.quadavik;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.MobclickAgentUtils;
import com.bellatro.client.android.adapterbean.GroupEventAdapterBean;
import com.bellatro.client.android.api.CacheKeys;
import com.bellatro.client.android.api.DelegatingCallback;
import com.bellatro.client.android.api.LoadCallback;
import com.bellatro.client.android.pojos.GroupIntroBean;
import com.bellatro.client.android.pojos.GroupRoleType;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupMainActivity extends AbstractViewPagerV4StyleTabViewActivityGroup {
    private int groupId;
    private GroupIntroBean groupIntro;
    private GroupEventAdapterBean groupEvent;
    private boolean loaded = false;

    /**
     * Fills groupIntro and the title from this user's cached group detail so the page has content
     * before the network reply. A missing or empty cache is skipped, and any decode or parse
     * failure is swallowed. loaded stays false either way, so onResume still requests fresh data.
     */
    private void loadCachedGroup() {
        byte[] groupInfoData = getAppService().getCache(getCacheKey());
        if (groupInfoData != null && groupInfoData.length > 0) {
            try {
                parseGroupInfo(new JSONObject(new String(groupInfoData, "utf-8")));
                getNavigationBarHelper().titleLabel.setText(groupIntro.name);
            } catch (Exception ex) {
            }
        }
    }

    @Override
    protected Intent createTopicTabIntent(boolean refresh) {
        // If the topic tab activity already exists, it is reloaded and given the current
        // groupEvent, because addTab is skipped for a tab that was already added. groupEvent is
        // null until a detail with eventInfo has been parsed.
        final Intent intent = new Intent(this, GroupInnerTopicListActivity.class);
        String bname = intent.getComponent().getClassName();
        Activity activity = getLocalActivityManager().getActivity(bname);
        if (activity != null && activity instanceof GroupInnerTopicListActivity) {
            ((GroupInnerTopicListActivity) activity).reload();
            ((GroupInnerTopicListActivity) activity).setGroupEvent(groupEvent);
        }
        intent.putExtra("extra_groupId", groupId);
        if (!isTabAdded(intent)) {
            addTab(intent);
        }
        postNavControlsInvalidate();
        MobclickAgentUtils.onEvent(getMainActivity(),
                "SC_GroupDetail_GroupDynamic_v1635",
                "\u641c\u4eba\u8109_\u7fa4\u8be6\u60c5_\u70b9\u51fb\u7fa4\u52a8\u6001tab");
        return intent;
    }

    void requestGroupInfo(boolean rev, LoadCallback<JSONObject> execCallback) {
        // The loading dialog is shown only when nothing is on screen yet. A cached intro
        // suppresses it.
        if (groupIntro == null) {
            getActivityHelper().setStatusFromResId(R.string.text_loading);
        }
        getAppService().requestGroupDetail(groupId,
                new DelegatingCallback() {
                    // This runs for both onSuccess and onFinish. UI work goes through mHandler,
                    // while parsing and caching happen in the callback itself.
                    public void onSuccess(JSONObject resp, LoadCallback.LoadState loadState) throws Exception {
                        parseGroupInfo(resp);
                        loaded = true;
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                getActivityHelper().hideLoading();
                                getNavigationBarHelper().titleLabel.setText(groupIntro.name);
                                // Rebuilds the current tab so it sees the new groupIntro and
                                // groupEvent. The intro tab can only be added once groupIntro
                                // exists.
                                setTab(currentTab, false);
                            }
                        });
                        // The raw response bytes are cached, in the same shape that
                        // loadCachedGroup parses on the next open.
                        getAppService().putCache(getCacheKey(), loadState.data);
                    }

                    @Override
                    public void onFinish(Object resp, LoadCallback.LoadState loadState) throws Exception {
                        onSuccess((JSONObject) resp, loadState);
                    }

                    @Override
                    public void onError(Exception ex) {
                        getActivityHelper().handleError(ex);
                    }
                }.setCallback(execCallback));
    }

    /**
     * Missing Result or groupInfo fall back to empty objects, so GroupIntroBean is built from {}
     * rather than failing. An empty eventInfo clears groupEvent so an earlier event is not kept. A
     * missing groupRole counts as a stranger.
     */
    GroupIntroBean parseGroupInfo(JSONObject resp) throws JSONException {
        JSONObject result = JSONUtils.getJSONObject(resp, "Result", JSONUtils.EMPTY_JSONOBJECT);
        JSONObject info = JSONUtils.getJSONObject(result, "groupInfo", JSONUtils.EMPTY_JSONOBJECT);
        JSONObject groupEventInfo = JSONUtils.getJSONObject(result, "eventInfo", null);
        if (!JSONUtils.isEmpty(groupEventInfo)) {
            groupEvent = new GroupEventAdapterBean(groupEventInfo);
        } else {
            groupEvent = null;
        }
        this.groupIntro = new GroupIntroBean(info);
        int groupRoleValue = JSONUtils.getInt(result, "groupRole", GroupRoleType.STRANGER.value);
        // 更新用户群组身份，以便后面判断操作权限
        getGroupInterface().setGroupRole(groupId, groupRoleValue);

        return groupIntro;
    }

    @Override
    protected Intent createMemberTabIntent(boolean refresh) {
        final Intent intent = new Intent(this, GroupInnerMemberListActivity.class);
        String bname = intent.getComponent().getClassName();
        Activity activity = getLocalActivityManager().getActivity(bname);
        if (activity != null && activity instanceof GroupInnerMemberListActivity) {
            ((GroupInnerMemberListActivity) activity).pageState.loaded = false;
            ((GroupInnerMemberListActivity) activity).reload();
        }
        intent.putExtra("extra_groupId", groupId);
        if (!isTabAdded(intent)) {
            addTab(intent);
        }

        postNavControlsInvalidate();
        MobclickAgentUtils.onEvent(getMainActivity(),
                "SC_GroupDetail_Member_v1635",
                "\u641c\u4eba\u8109_\u7fa4\u8be6\u60c5_\u70b9\u51fb\u7fa4\u6210\u5458tab");
        return intent;
    }

    @Override
    protected Intent createIntroTabIntent(boolean refresh) {
        final Intent intent = new Intent(this, GroupInnerIntroActivity.class);
        String bname = intent.getComponent().getClassName();
        Activity activity = getLocalActivityManager().getActivity(bname);
        if (activity != null && activity instanceof GroupInnerIntroActivity) {
            ((GroupInnerIntroActivity) activity).loaded = false;
            ((GroupInnerIntroActivity) activity).reload();
        }
        // The intro tab's intent carries the bean, so the tab is added only after groupIntro is
        // known. Before that, the intent is returned without a tab.
        if (groupIntro != null) {
            intent.putExtra("extra_groupIntroInfo", groupIntro);
            if (!isTabAdded(intent)) {
                addTab(intent);
            }
        }
        postNavControlsInvalidate();
        MobclickAgentUtils.onEvent(getMainActivity(),
                "SC_GroupDetail_Data_v1635",
                "\u641c\u4eba\u8109_\u7fa4\u8be6\u60c5_\u70b9\u51fb\u7fa4\u8d44\u6599tab");
        return intent;
    }

    @Override
    protected Activity getMainActivity() {
        return this;
    }

    @Override
    protected int getTabCount() {
        return 3;
    }

    public final String getCacheKey() {
        // The key is per user and per group, so different accounts never read each other's cached
        // detail.
        return CacheKeys.groupPagePath(getCurrentUser().uid, groupId);
    }

    @Override
    protected int getActivityFinishAminationAction() {
        return ACTIVITY_FINISH_WAY_IS_SLIDE_RIGHT_OUT;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.main_group_ios_style);
        super.onCreate(savedInstanceState);

        // The id is -1 when the extra is absent. It is still used for the count reset and the
        // request.
        groupId = getIntent().getIntExtra("extra_groupId", -1);
        // 进入群房间后清空消息计数
        getMessageCentre().setGroupMessageCount(groupId, 0);

        topicTab = findViewById(R.id.tab1);
        memberTab = findViewById(R.id.tab2);
        introTab = findViewById(R.id.tab3);
        initTabs();

        getNavigationBarHelper().titleLabel.setText(null);
        getNavigationBarHelper().showBackButton();
        getNavigationBarHelper().navRightLayout.setVisibility(View.INVISIBLE);

        loadCachedGroup();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Requests whenever no network result has arrived yet, even if the cache filled
        // groupIntro. After one successful load, resuming does not refetch.
        if (groupIntro == null || (groupIntro != null && !loaded)) {
            requestGroupInfo(true, null);
        }
    }

    public final void postNavControlsInvalidate() {
        getNavigationBarHelper().showBackButton();
    }
}

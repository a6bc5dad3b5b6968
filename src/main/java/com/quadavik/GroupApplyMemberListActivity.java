/*
 * Pages through join requests using the message list, adapter and refresh flag inherited from
 * SysNotifyMessageListActivity. Each loadData stores the refresh flag and requests 20 entries per
 * page. On success it replaces messages with just that page, then posts the adapter update, which
 * clears old rows only on a refresh.
 */
package com.quadavik;

import android.os.Bundle;
import android.view.View;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.adapterbean.ApplyGroupMemberAdapterBean;
import com.bellatro.client.android.api.DelegatingCallback;
import com.bellatro.client.android.api.LoadCallback;

import org.json.JSONObject;

/**
 * 入群申请：分页列出申请加入我的群的用户，同意或拒绝同系统消息中的入群申请。
 */
public class GroupApplyMemberListActivity extends SysNotifyMessageListActivity {

    @Override
    public void loadData(boolean isFresh) {
        refreshing = isFresh;
        prepareForLaunchData(refreshing);
        getAppService().getGroupApplyList(getPage(isFresh), 20, new DelegatingCallback() {

            @Override
            public void onError(Exception e) {
                notifyLaunchDataFail(e);
            }

            @Override
            public void onFinish(Object result, LoadCallback.LoadState state) throws Exception {
                JSONObject resultObject = JSONUtils.getJSONObject((JSONObject) result, "Result", JSONUtils.EMPTY_JSONOBJECT);
                // messages holds only the latest page; rows from earlier pages stay in the
                // adapter.
                messages.clear();
                messages.addAll(ApplyGroupMemberAdapterBean.parseList(getMainActivity(),
                        JSONUtils.getJSONArray(resultObject, "applyList", JSONUtils.EMPTY_JSONARRAY)));
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (refreshing) {
                            adapter.clearItems();
                        }
                        adapter.addItems(messages);
                        adapter.notifyDataSetChanged();
                        notifyLaunchDataCompleted(refreshing, messages.isEmpty());
                    }
                });
            }
        });
    }

    @Override
    protected boolean isNeedEmptyViewIfAdapterDataIsEmpty() {
        // Shows the empty view when no request rows are loaded.
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getNavigationBarHelper().titleLabel.setText(R.string.text_member_apply_group);
        // INVISIBLE rather than GONE keeps the button's space in the bar while hiding it.
        getNavigationBarHelper().navRight.setVisibility(View.INVISIBLE);
    }
}

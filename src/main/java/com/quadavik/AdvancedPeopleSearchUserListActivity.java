/*
 * Shows the people matching a keyword passed in "extra_keyword", optionally narrowed by
 * "extra_keywordTagId" and by the city and industry filters of the base list activity. loadData
 * sends one searchUsers request per page of 30. It hands the response to applyUserPage and to the
 * base class's notify methods.
 */
package com.quadavik;

import android.os.Bundle;
import android.view.View;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.adapterbean.UserAdapterBean;
import com.bellatro.client.android.api.DelegatingCallback;
import com.bellatro.client.android.api.LoadCallback;

import java.util.Collection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 人脉搜索结果列表页面
 */
public class AdvancedPeopleSearchUserListActivity extends AbstractIndustryAndCityNavHeadFilterListAndUserListActivity {

    /**
     * 是否正在加载更多，用于标志是否是加载更多
     */
    private boolean loadingMore;

    private String keyword;

    /**
     * 0 when the extra is absent, which is the case for typed searches.
     */
    private int keywordTagId;

    @Override
    public Collection<? extends UserAdapterBean> parseUsers(JSONObject jsonObject) throws JSONException {
        // Users come from Result.userArray; a missing object or array gives an empty array.
        return UserAdapterBean.createList(this, JSONUtils.getJSONArray(JSONUtils.getJSONObject(jsonObject, "Result", JSONUtils.EMPTY_JSONOBJECT), "userArray", JSONUtils.EMPTY_JSONARRAY),
                false);
    }

    @Override
    protected int getActivityFinishAminationAction() {
        return ACTIVITY_FINISH_WAY_IS_SLIDE_RIGHT_OUT;
    }

    @Override
    public void loadData(final boolean loadMore) {
        // The callback reads the parameter, not this field, so a later loadData call does not change
        // how an earlier response is applied.
        loadingMore = loadMore;
        prepareForLaunchData(loadingMore);
        // An unset industry filter is sent as an empty string, and getPage supplies the page
        // number for a first load or a load-more.
        getAppService().searchUsers(keyword, cityName, keywordTagId, selectedIndustry != null ? selectedIndustry.iuCode : "",  getPage(loadingMore), 30,
                new DelegatingCallback() {

                    public void handleResult(JSONObject jsonObject, LoadCallback.LoadState loadState) throws Exception {
                        // A result of 0 from applyUserPage is passed on as true to
                        // notifyLaunchDataCompleted.
                        int result = applyUserPage(loadMore, jsonObject);
                        notifyLaunchDataCompleted(loadMore, (result == 0));
                    }

                    @Override
                    public void onError(Exception e) {
                        notifyLaunchDataFail(e);
                    }

                    @Override
                    public void onFinish(Object result, LoadCallback.LoadState loadState) throws Exception {
                        handleResult((JSONObject) result, loadState);
                    }

                });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The extras are read before the base onCreate, so keyword and keywordTagId are already
        // set if that call loads data.
        keyword = getIntent().getStringExtra("extra_keyword");
        keywordTagId = getIntent().getIntExtra("extra_keywordTagId", 0);

        super.setContentView(R.layout.search_head_listview);
        super.onCreate(savedInstanceState);

        getNavigationBarHelper().titleLabel.setText(keyword);

        getNavigationBarHelper().showBackButton();
        getNavigationBarHelper().navRight.setVisibility(View.INVISIBLE);

    }

    @Override
    protected void onResume() {
        super.onResume();

    }
}

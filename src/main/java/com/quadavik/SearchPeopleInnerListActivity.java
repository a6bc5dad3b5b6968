/*
 * Turns the parent's search list into a user list. initListAdapter installs a UserListAdapter with
 * the helper's click listeners, and loadData runs a user search for the keyword, city and
 * industry. userListCallback parses "userArray" and posts the adapter update through mHandler.
 * loadData writes the shared needRefresh field, and the posted runnable reads it to decide whether
 * the old rows are cleared first.
 */
package com.quadavik;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.adapter.UserListAdapter;
import com.bellatro.client.android.adapterbean.UserAdapterBean;
import com.bellatro.client.android.api.DelegatingCallback;
import com.bellatro.client.android.api.LoadCallback;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 搜索—人列表
 */
public class SearchPeopleInnerListActivity extends SearchSupplyInnerListActivity {

    protected UserListAdapter userAdapter;

    @Override
    void initListAdapter() {
        // Overrides the parent's adapter setup, so the list shows users with card-exchange,
        // message and member-check actions.
        userAdapter = new UserListAdapter(this, getListView());

        userAdapter.cardExchangeClickListener = getActivityHelper().dynamicItemClickListener;
        userAdapter.messageClickListener = getActivityHelper().privateMessageClickListener;
        userAdapter.memberCheckClickListener = getActivityHelper().memberCheckClickListener;
        setListAdapter(userAdapter);

        getListView().setOnItemClickListener(getActivityHelper().userItemClickListener);
    }

    /**
     * One callback instance, with one users list, serves every request; each success clears and
     * refills the list before the runnable reads it.
     */
    final LoadCallback<JSONObject> userListCallback = new DelegatingCallback() {

        final ArrayList<UserAdapterBean> users = new ArrayList<UserAdapterBean>();

        public void onSuccess(final JSONObject json, LoadCallback.LoadState loadState) throws Exception {

            final JSONObject resultObject = JSONUtils.getJSONObject(json, "Result", JSONUtils.EMPTY_JSONOBJECT);
            // A missing "Result" or "userArray" gives an empty array, which leads to an empty page
            // rather than an error.
            final JSONArray userArray = JSONUtils.getJSONArray(resultObject, "userArray", JSONUtils.EMPTY_JSONARRAY);

            users.clear();
            // 转成业务对象集合
            users.addAll(UserAdapterBean.createList(SearchPeopleInnerListActivity.this, userArray, false));

            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    // needRefresh is read when the runnable runs, so it holds the value from the
                    // latest loadData call, not necessarily the one that made this request.
                    if (needRefresh) {
                        userAdapter.clearItems();
                    }
                    userAdapter.addItems(users);

                    userAdapter.notifyDataSetChanged();

                    // The empty flag comes from the parsed users of this page only.
                    notifyLaunchDataCompleted(needRefresh, users.isEmpty());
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
    };

    @Override
    public void loadData(boolean refresh) {
        needRefresh = refresh;
        prepareForLaunchData(needRefresh);

        String cityName = optionCity;
        if (getString(R.string.text_all).equals(cityName) || getString(R.string.text_all_city).equals(cityName)) {
            cityName = "";
        }
        
        // The "all" city labels have already become an empty string, and an unset optionIndustry
        // sends an empty industry code.
        getAppService().searchUsers(keyword, cityName, 0, optionIndustry!=null?optionIndustry.iuCode:"", getPage(needRefresh), 20, userListCallback);
    }
}

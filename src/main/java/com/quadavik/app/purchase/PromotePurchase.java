/*
 * Shows a multi-select list of users found by searching on a purchase's name and description, and
 * sends the chosen user ids with the purchase id to the promotion service. onCreate reads the
 * purchase extras, turns on multi-select and wires the listeners. loadData fetches pages through
 * searchPromoteUsers, and parseUsers turns each response into list beans. The right-hand
 * navigation text calls publishPurchase, which sets RESULT_OK and finishes only when the server
 * answers res 1. The hardware back key is consumed.
 */
package com.quadavik.app.purchase;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.quadavik.AbstractUserListActivity;
import com.quadavik.R;
import com.quadavik.app.product.spread.ExplanationWebViewActivity;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.MobclickAgentUtils;
import com.bellatro.client.android.adapterbean.UserAdapterBean;
import com.bellatro.client.android.api.DelegatingCallback;
import com.bellatro.client.android.api.LoadCallback;

import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推广采购点
 */
public class PromotePurchase extends AbstractUserListActivity implements View.OnClickListener {

    /**
     * Header inflated in initAdapterOptions; initHowToDoView dereferences it, so the header must
     * exist before onCreate calls initHowToDoView.
     */
    View headerView;
    private LinearLayout howToDoLayout;
    private int purchaseId;
    private String purchaseName;
    private String purchaseDescribe;
    /**
     * Kept in a field so the asynchronous callback created in loadData can read the flag for the
     * request it belongs to.
     */
    private boolean isRefreshing;

    @Override
    public Collection<? extends UserAdapterBean> parseUsers(JSONObject json) throws JSONException {
        // Both lookups fall back to the supplied empty JSON defaults, so a response without
        // "Result" or "result" yields an empty list instead of a lookup failure.
        JSONObject resultJSON = JSONUtils.getJSONObject(json, "Result", JSONUtils.EMPTY_JSONOBJECT);
        JSONArray resultArray = JSONUtils.getJSONArray(resultJSON, "result", JSONUtils.EMPTY_JSONARRAY);
        return UserAdapterBean.createList(this, resultArray, false);
    }

    @Override
    protected void initAdapterOptions() {
        // The header occupies list position 0, which shifts every user row down by one.
        headerView = getLayoutInflater().inflate(R.layout.purchase_promote_headerview, null);
        getListView().addHeaderView(headerView);
    }

    public void initHowToDoView() {
        howToDoLayout = (LinearLayout) headerView.findViewById(R.id.ln_promote_how_todo);
        howToDoLayout.setOnClickListener(this);
    }

    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // getItemAtPosition accounts for the header, and the instanceof test filters out the
            // header row, which carries no UserAdapterBean.
            Object obj = parent.getItemAtPosition(position);
            // item点击
            if (obj instanceof UserAdapterBean && ((UserAdapterBean) obj).mViewType == 0) {
                // Flips the row's chosen state, but the current user's own row is forced back to
                // false, so it can never be selected.
                UserAdapterBean item = (UserAdapterBean) obj;
                item.mIsChoosedAtEditableOrChooseable = !item.mIsChoosedAtEditableOrChooseable;
                if (item.mUid == getCurrentUser().uid) {
                    item.mIsChoosedAtEditableOrChooseable = false;
                }
                // Redraws the visible rows so the new check state shows without changing the
                // adapter data.
                getListView().invalidateViews();
            }
        }
    };

    private final android.view.View.OnClickListener finishClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            publishPurchase();

            MobclickAgentUtils.onEvent(getMainActivity(), "Promotionofprocurementdone",
                    "推广采购中完成点击");
        }
    };

    public void publishPurchase() {
        // Collects the uid of every chosen user; an empty selection still sends an empty array.
        JSONArray jArray = new JSONArray();
        for (UserAdapterBean item : adapter.getChoosedUsers()) {
            jArray.put(item.mUid);
        }
        DelegatingCallback loadCallback = new DelegatingCallback() {

            // Written by parseResult and read right after in handleResponse; it is -1 when "res"
            // is missing.
            int resultCode;

            final void parseResult(JSONObject json) throws JSONException {
                JSONObject resultJSON = JSONUtils.getJSONObject(json, "Result", JSONUtils.EMPTY_JSONOBJECT);
                resultCode = JSONUtils.getInt(resultJSON, "res", -1);
            }

            public void handleResponse(JSONObject response, LoadCallback.LoadState loadState) throws Exception {
                // The loading indicator is hidden before parsing, so it is cleared even if parsing
                // throws.
                getActivityHelper().hideLoading();
                parseResult(response);
                // Only res 1 counts as success; any other value leaves the screen open without a
                // message.
                if (resultCode == 1) {
                    showToast(getString(R.string.text_publish_successful), Toast.LENGTH_SHORT);
                    setResult(RESULT_OK);
                    finish();
                }
            }

            @Override
            public void onError(Exception ex) {
                getActivityHelper().handleError(ex);
            }

            @Override
            public void onFinish(Object o, LoadCallback.LoadState loadState) throws Exception {
                handleResponse((JSONObject) o, loadState);
            }

            @Override
            public void onStart() {
                getActivityHelper().setStatusFromResId(R.string.text_publishing);
            }
        };
        // purchaseId is -1 when the launching intent carried no "extra_purchase_id".
        getAppService().promotePurchase(purchaseId, jArray, loadCallback);

    }

    @Override
    protected boolean isNeedEmptyViewIfAdapterDataIsEmpty() {
        return false;
    }

    @Override
    public void loadData(boolean isRefresh) {
        isRefreshing = isRefresh;
        prepareForLaunchData(isRefreshing);
        int startIndex = getPage(isRefreshing);
        DelegatingCallback callback = new DelegatingCallback() {


            public void handleResponse(JSONObject response, LoadCallback.LoadState loadState) throws Exception {
                // updateUserList returns the number of users in this page; for example, 0 users
                // passes true as the second argument below, and 5 users passes false.
                int currentCount = updateUserList(isRefreshing, response);

                notifyLaunchDataCompleted(isRefreshing, currentCount > 0 ? false : true);
            }

            @Override
            public void onError(Exception ex) {
                notifyLaunchDataFail(ex);
            }

            @Override
            public void onFinish(Object o, LoadCallback.LoadState loadState) throws Exception {
                handleResponse((JSONObject) o, loadState);
            }

        };
        // Query is name and description joined by a comma, e.g. "Steel" and "pipes" give
        // "Steel,pipes"; a missing extra is concatenated as the text "null".
        getAppService().searchPromoteUsers(startIndex, purchaseName + "," + purchaseDescribe, callback);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.ln_promote_how_todo:
                Intent toPromotInfo = new Intent(getMainActivity(), ExplanationWebViewActivity.class);
                // The type 2 extra selects which explanation the web view activity shows.
                toPromotInfo.putExtra("extra_type", 2);
                startActivity(toPromotInfo);

                MobclickAgentUtils.onEvent(getMainActivity(), "Howtopromotemypurchaseclick",
                        "如何推广我的采购点击");
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate so the inherited setup runs against this
        // screen's views; adapter is used only after super.onCreate.
        setContentView(R.layout.purchase_promote);

        super.onCreate(savedInstanceState);

        // 多选
        adapter.editable = true;

        getNavigationBarHelper().titleLabel.setText(R.string.text_purchase_promote_title);

        // Left nav icon is hidden while its layout stays visible; the right side shows a text
        // button that publishes the selection.
        getNavigationBarHelper().navLeft.setVisibility(View.INVISIBLE);
        getNavigationBarHelper().navLeftLayout.setVisibility(View.VISIBLE);
        getNavigationBarHelper().navRight.setVisibility(View.GONE);
        getNavigationBarHelper().navRightText.setVisibility(View.VISIBLE);
        getNavigationBarHelper().navRightText.setText(R.string.text_successful);
        getNavigationBarHelper().navRightText.setOnClickListener(finishClickListener);

        // 获得参数
        Intent intent = getIntent();
        // Defaults to -1 when the extra is absent; name and description become null in that case.
        purchaseId = intent.getIntExtra("extra_purchase_id", -1);
        purchaseName = intent.getStringExtra("extra_purchase_name");
        purchaseDescribe = intent.getStringExtra("extra_purchase_describe");

        getListView().setOnItemClickListener(itemClickListener);
        initHowToDoView();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Returning true consumes the back key, so it never reaches the default handling
                // that would close the screen.
                return true;
        }

        return super.onKeyDown(keyCode, event);
    }

}

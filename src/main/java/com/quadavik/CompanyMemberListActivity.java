/*
 * Shows a company's members page by page, asking for 20 per request. loadData stores the refresh
 * flag and requests the page given by getPage for the company id taken from the intent. The
 * callback passes the JSON result to updateUserList and reports completion. parseUsers turns the
 * "members" array under "Result" into user beans.
 */
package com.quadavik;

import android.os.Bundle;
import android.view.View;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.adapterbean.UserAdapterBean;
import com.bellatro.client.android.api.DelegatingCallback;
import com.bellatro.client.android.api.LoadCallback.LoadState;

import java.util.Collection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公司成员列表Activity
 * 
 */
public class CompanyMemberListActivity extends AbstractUserListActivity {

    private int companyId;

    private boolean refreshing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // 设置布局资源
        super.setContentView(R.layout.listview);

        // 调用父类函数
        super.onCreate(savedInstanceState);

        // -1 when the "extra_companyId" extra is missing.
        this.companyId = getIntent().getIntExtra("extra_companyId", -1);
        getNavigationBarHelper().titleLabel.setText(R.string.text_company_member);
        getNavigationBarHelper().showBackButton();
        // INVISIBLE hides the right-hand controls but keeps their space in the bar.
        getNavigationBarHelper().navRightLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    protected int getActivityFinishAminationAction() {
        return ACTIVITY_FINISH_WAY_IS_SLIDE_RIGHT_OUT;
    }

    @Override
    public void loadData(boolean isRefresh) {
        // Stored so the callback uses the same flag that chose the page.
        this.refreshing = isRefresh;
        prepareForLaunchData(this.refreshing);
        getAppService().getCompanyMembers(this.companyId, getPage(this.refreshing),
                20, new DelegatingCallback() {

                    @Override
                    public void onFinish(final Object result, LoadState loadFrom) throws Exception {
                        onLoaded((JSONObject) result, loadFrom);
                    }

                    public void onLoaded(JSONObject result, LoadState loadFrom) throws Exception {
                        // 提示加载完成
                        notifyLaunchDataCompleted(refreshing,
                                updateUserList(refreshing, result) == 0);
                    };

                    @Override
                    public void onError(Exception ex) {
                        // 提示加载错误
                        notifyLaunchDataFail(ex);
                    }
                });
    }

    @Override
    public Collection<? extends UserAdapterBean> parseUsers(JSONObject jo) throws JSONException {
        // A missing "Result" object or "members" array falls back to an empty default, giving an
        // empty list rather than an exception.
        return UserAdapterBean.createList(this, JSONUtils.getJSONArray(JSONUtils.getJSONObject(jo,
                "Result", JSONUtils.EMPTY_JSONOBJECT), "members",
                JSONUtils.EMPTY_JSONARRAY), false);
    }
}

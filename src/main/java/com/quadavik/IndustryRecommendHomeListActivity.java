/*
 * Shows users recommended for the current user's industry, 20 per page. loadData resets
 * recommendCount and requests a page. The callback hands the response to updateUserList and then
 * reports completion using recommendCount, which parseUsers sets to the raw array length before
 * removing duplicates. The static currentInstance points at the live activity between onCreate and
 * onDestroy, and the footer button leaves for MainActivity.
 */
package com.quadavik;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.MobclickAgentUtils;
import com.bellatro.client.android.adapterbean.UserAdapterBean;
import com.bellatro.client.android.api.DelegatingCallback;
import com.bellatro.client.android.api.LoadCallback;

import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 行业推荐好友列表界面
 * 
 * 
 */
public class IndustryRecommendHomeListActivity extends AbstractUserListActivity {
	
	/**
	 * Set in onCreate and cleared in onDestroy, so it is null whenever no instance is alive.
	 */
	public static AbstractBaseActivity currentInstance;
	private Button footerButton;
	private int recommendCount;
	private boolean refreshing;
	
	@Override
	public Collection<? extends UserAdapterBean> parseUsers(JSONObject response) throws JSONException {
		JSONArray userArray = JSONUtils.getJSONArray(JSONUtils.getJSONObject(response, "Result", JSONUtils.EMPTY_JSONOBJECT), "userArray", JSONUtils.EMPTY_JSONARRAY);
		// The count is taken before duplicates are removed, so a page of 20 users that were all
		// already shown still counts as 20 and does not end paging.
		recommendCount = userArray.length();
		
		List<UserAdapterBean> userAdapterBeans = UserAdapterBean.createList(this, userArray,false);
		userAdapterBeans = UserAdapterBean.updateSourceNamesFromContacts(getCurrentUser(), userAdapterBeans);
		
		// 去重
		List<UserAdapterBean> originDatas = refreshing ? null : (List) adapter.getItems();
		UserAdapterBean.removeDuplicatesByUid(originDatas, userAdapterBeans, 0);
		return userAdapterBeans;
	}
	
	@Override
	protected int getActivityFinishAminationAction() {
		return ACTIVITY_FINISH_WAY_IS_SLIDE_RIGHT_OUT;
	}

	@Override
	protected boolean isNeedEmptyViewIfAdapterDataIsEmpty() {
		// Returning false means an empty result shows no empty-state view.
		return false;
	}

	@Override
	public void loadData(boolean refreshing) {
		this.refreshing = refreshing;
		// Resetting the count means a response that never reaches parseUsers reports zero users.
		recommendCount = 0;
		prepareForLaunchData(refreshing);
		getAppService().getIndustryRecommendUsers(getCurrentUser().industryCode, getPage(refreshing), 20, 0, new DelegatingCallback() {
			
			public void onSuccess(JSONObject response, LoadCallback.LoadState state)throws Exception {
				updateUserList(IndustryRecommendHomeListActivity.this.refreshing, response);
				
				// A zero raw count is reported as the end of the data.
				notifyLaunchDataCompleted(IndustryRecommendHomeListActivity.this.refreshing, recommendCount == 0);
			}

			@Override
			public void onError(Exception e) {
				notifyLaunchDataFail(e);
			}

			@Override
			public void onFinish(Object respnse, LoadCallback.LoadState state)throws Exception {
				// onFinish takes the same path as onSuccess, so both update the list and the
				// end-of-data flag.
				onSuccess((JSONObject) respnse, state);
			}
			
		});
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
		// 内容视图
		super.setContentView(R.layout.home_listview);
        super.onCreate(savedInstanceState);
		
		currentInstance = this;
		
		// 控制器
		getNavigationBarHelper().titleLabel.setText(R.string.text_index_friend_recommend);
		getNavigationBarHelper().showBackButton();
		getNavigationBarHelper().navRightLayout.setVisibility(View.INVISIBLE);
		
		footerButton = ((Button)findViewById(R.id.home_list_button));
		footerButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MobclickAgentUtils.onEvent(IndustryRecommendHomeListActivity.this,"FinishRegistration");
				Intent intent = new Intent(IndustryRecommendHomeListActivity.this,MainActivity.class);
				// FLAG_ACTIVITY_CLEAR_TOP closes any activities above an existing MainActivity in
				// the task instead of stacking a new one on top.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startFadeActivity(intent);
			}
		});
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	
    	currentInstance = null;
    }
}

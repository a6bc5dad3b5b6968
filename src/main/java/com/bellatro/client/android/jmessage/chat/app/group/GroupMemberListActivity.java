/*
 * Lists a group's members page by page, 20 at a time. onCreate reads the group id from
 * extra_longGroupId and titles the screen with the locally cached member count. loadData requests
 * pages through the app service, and parseUsers turns each response into UserAdapterBean rows for
 * the base list class. A successful GroupMemberChangedEvent refreshes the list when the current
 * user is among the loaded rows.
 */
package com.bellatro.client.android.jmessage.chat.app.group;

import android.os.Bundle;
import android.view.View;

import com.quadavik.AbstractUserListActivity;
import com.quadavik.R;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.adapterbean.UserAdapterBean;
import com.bellatro.client.android.api.ApiCallback;
import com.bellatro.client.android.api.ApiRequest;
import com.bellatro.client.android.jmessage.chat.adapter.bean.ImGroupBean;
import com.bellatro.client.android.jmessage.chat.api.ApiResponse;
import com.bellatro.client.android.jmessage.chat.db.ImGroupDao;
import com.bellatro.client.android.jmessage.chat.event.GroupMemberChangedEvent;

import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupMemberListActivity extends AbstractUserListActivity {

	/**
	 * Group whose members are requested; 0 when the extra is missing.
	 */
	public long groupId;
	
	/**
	 * Mode of the latest loadData call. The callback reads it when the response arrives, not when
	 * the request was sent.
	 */
	private boolean refreshing;

	@Override
	public Collection<? extends UserAdapterBean> parseUsers(JSONObject response) throws JSONException {
		// A missing "Result" object or "data" array falls back to empty JSON, so the result is an
		// empty list rather than an exception.
		JSONObject resultJson = JSONUtils.getJSONObject(response, "Result", JSONUtils.EMPTY_JSONOBJECT);
		JSONArray userArray = JSONUtils.getJSONArray(resultJson, "data", JSONUtils.EMPTY_JSONARRAY);
		return UserAdapterBean.createList(this, userArray, false);
	}

	/**
	 * Layout passed to setContentView in onCreate, before the base class's own onCreate runs.
	 */
	public int getContentLayoutId() {
		return R.layout.listview;
	}
	
	@Override
	public void loadData(boolean isPullDownToRefreshAction) {
		refreshing = isPullDownToRefreshAction;

		prepareForLaunchData(refreshing);

	    getAppService().getGroupMembers(
		        groupId, getPage(refreshing), 20,
		        new ApiCallback() {
		            public void onResponse(ApiResponse response, ApiRequest.RequestInfo reqInfo) throws Exception {
		                int totalSize = updateUserList(refreshing,response.json);
		                // updateUserList merges or replaces rows according to the same refreshing
		                // flag, and a returned total of zero passes true as the second argument.
		                notifyLaunchDataCompleted(refreshing,(totalSize == 0));
		            }

		            @Override
		            public void onError(Exception e) {

		                notifyLaunchDataFail(e);
		            }

		            @Override
		            public void onFinish(Object o, ApiRequest.RequestInfo reqInfo) throws Exception {
		                onResponse((ApiResponse) o, reqInfo);
		            }
		        }
		    );
	}

	@Override
	protected int getActivityFinishAminationAction() {
		return ACTIVITY_FINISH_WAY_IS_SLIDE_RIGHT_OUT;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.setContentView(getContentLayoutId());
		super.onCreate(savedInstanceState);
		
		groupId = this.getIntent().getLongExtra("extra_longGroupId", 0);
		
		getNavigationBarHelper().showBackButton();
		getNavigationBarHelper().titleLabel.setText(R.string.text_group_member);
		getNavigationBarHelper().navRight.setVisibility(View.INVISIBLE);
		
		// The count comes from the local cache, not the loaded pages. A cached count of 12 gives
		// the member label followed by (12人); with no cached group the plain label stays.
		ImGroupBean group = ImGroupDao.getGroup(groupId);
		if(group != null){
			getNavigationBarHelper().titleLabel.setText(getString(R.string.text_group_member)+"("+group.mMemberCount+"人)");
		}
	}
	
	public void onEventMainThread(GroupMemberChangedEvent event){
		if (event != null && event.success) {
			// Scans only the rows loaded so far and refreshes at most once per event, on the first
			// row whose uid matches the current user. Failed events and users not yet paged in
			// cause no refresh.
			Collection<? extends UserAdapterBean> data = adapter.getItems();
			for (UserAdapterBean bean : data) {
				if (bean.mUid == getCurrentUser().uid) {
					postRefresh();
					break;
				}
			}
		}
	}

}

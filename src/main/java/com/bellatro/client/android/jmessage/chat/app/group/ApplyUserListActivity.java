/*
 * Shows the paged list of join-group applications. loadData fetches 20 users per page through the
 * app service, parseUsers turns each response into UserAdapterBean items, and the base list class
 * merges them and drives pull-to-refresh and load-more. The list refreshes when the title is
 * tapped, or when a new application arrives while the user is near the top. A status change for an
 * application is applied in place to the matching loaded row, and leaving the screen resets the
 * group-apply notice.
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
import com.bellatro.client.android.jmessage.chat.api.ApiResponse;
import com.bellatro.client.android.jmessage.chat.event.GroupApplyStatusEvent;
import com.bellatro.client.android.jmessage.chat.event.NewGroupApplyEvent;

import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 入群申请的申请列表<br/>
 */
public class ApplyUserListActivity extends AbstractUserListActivity {

	/**
	 * Mode of the latest loadData call. The callback reads this field when the response arrives,
	 * so it reflects whichever load started last, not the load that sent the request.
	 */
	private boolean refreshing;

	@Override
	protected boolean isNeedRefreshHeaderView() {
		return true;
	}

	@Override
	protected boolean isNeedLoadMore() {
		return true;
	}

	@Override
	public Collection<? extends UserAdapterBean> parseUsers(JSONObject response) throws JSONException {
		// A missing "Result" object or "data" array falls back to an empty one, so a malformed
		// response yields an empty list instead of an exception.
		JSONObject resultJson = JSONUtils.getJSONObject(response, "Result", JSONUtils.EMPTY_JSONOBJECT);
		JSONArray userArray = JSONUtils.getJSONArray(resultJson, "data", JSONUtils.EMPTY_JSONARRAY);
		return UserAdapterBean.createList(this, userArray, false);
	}

	@Override
	public void loadData(boolean isPullDownToRefreshAction) {
		refreshing = isPullDownToRefreshAction;

		prepareForLaunchData(refreshing);

		getAppService().getGroupApplyUsers(getPage(refreshing), 20, new ApiCallback() {

			public void onResponse(ApiResponse response, ApiRequest.RequestInfo reqInfo) throws Exception {
				// updateUserList gets the same refreshing flag that prepareForLaunchData and
				// getPage used, and its returned total sets the second argument: a total of zero
				// passes true.
				int totalSize = updateUserList(refreshing, response.json);
				notifyLaunchDataCompleted(refreshing, totalSize == 0);
			}

			@Override
			public void onError(Exception e) {
				notifyLaunchDataFail(e);
			}

			@Override
			public void onFinish(Object o, ApiRequest.RequestInfo reqInfo) throws Exception {
				onResponse((ApiResponse) o, reqInfo);
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so the base class's setup runs with this list
		// layout already in place.
		super.setContentView(R.layout.listview);
		super.onCreate(savedInstanceState);

		getNavigationBarHelper().titleLabel.setText(R.string.jmessage_chat_text_group_apply_title);
		getNavigationBarHelper().titleLabel.setOnClickListener(titleClickListener);
		getNavigationBarHelper().showBackButton();
		getNavigationBarHelper().navRight.setVisibility(View.INVISIBLE);
	}

	@Override
	protected int getActivityFinishAminationAction() {
		return ACTIVITY_FINISH_WAY_IS_SLIDE_RIGHT_OUT;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		getAppService().resetGroupApplyNotice(null);
	}

	private final View.OnClickListener titleClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (!isLoading()) {
				postRefresh();
			}
		}
	};

	public void onEventMainThread(NewGroupApplyEvent event) {
		if (event != null) {
			// Refreshes only when the first visible position is 0 or 1 and no load is running. If
			// the user has scrolled to position 5, for example, a toast announces the new
			// application and the list is left as it is.
			if (getListView().getFirstVisiblePosition() <= 1 && !isLoading()) {
				postRefresh();
			} else {
				getActivityHelper().showToast(R.string.jmessage_chat_tips_new_apply_group_in_coming);
			}
		}
	}

	public void onEventMainThread(GroupApplyStatusEvent event) {
		// An applyId of 0 is ignored. Otherwise only the first loaded row with that id gets the
		// new status and a redraw, and rows not yet paged in are untouched.
		if (event != null && event.applyId != 0) {
			Collection<? extends UserAdapterBean> data = adapter.getItems();
			for (UserAdapterBean bean : data) {
				if (bean.mApplyId == event.applyId) {
					bean.mApplyStatus = event.applyStatus;
					getListView().invalidateViews();
					return;
				}
			}
		}
	}

}

/*
 * Lists users for a given uid, either common contacts (flag 1) or that user's contact list (flag
 * 2), with the uid and flag taken from intent extras. loadData picks the service call by flag and
 * returns the reply through the inherited list methods. parseUsers takes the contact array from
 * the reply and records the total count, which the callback uses to decide whether more pages
 * exist.
 */
package com.quadavik;

import android.os.Bundle;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.adapterbean.UserAdapterBean;
import com.bellatro.client.android.api.DelegatingCallback;
import com.bellatro.client.android.api.LoadCallback;

import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 联系人信息列表界面
 */
public class UserFriendsListActivity extends AbstractUserListActivity {

	private long friendUid;

	private boolean loadingMore;

	private int friendsFlag;

	private int contactCount;

	@Override
	public Collection<? extends UserAdapterBean> parseUsers(JSONObject response) throws JSONException {
		JSONObject jsonVip;
		JSONArray friendArray;

		jsonVip = JSONUtils.getJSONObject(response, "Result", JSONUtils.EMPTY_JSONOBJECT);
		// A missing ContactCount gives -1. A count of zero or less skips the array and returns an
		// empty list.
		contactCount = JSONUtils.getInt(jsonVip, "ContactCount", -1);
		friendArray = contactCount > 0 ? JSONUtils.getJSONArray(jsonVip, "ContactArray", JSONUtils.EMPTY_JSONARRAY) : JSONUtils.EMPTY_JSONARRAY;
		return UserAdapterBean.createList(this, friendArray, false);
	}

	@Override
	protected boolean isNeedLoadMore() {
		// Only the contact list pages; common contacts load once.
		return friendsFlag == 2;
	}

	@Override
	public void loadData(final boolean loadingMore) {
		// The callback reads this field, not the parameter.
		this.loadingMore = loadingMore;

		prepareForLaunchData(this.loadingMore);

		DelegatingCallback callback = new DelegatingCallback<JSONObject>() {

			@Override
			public void onError(Exception ex) {
				notifyLaunchDataFail(ex);
			}

			@Override
			public void onFinish(JSONObject response, LoadCallback.LoadState state) throws Exception {
				int loadedUserCount = updateUserList(UserFriendsListActivity.this.loadingMore, response);
				// Paging stops when the loaded count equals the total last stored by parseUsers,
				// or when nothing was loaded. For example, a total of 20 with 20 loaded ends
				// paging.
				boolean noMore = (loadedUserCount == contactCount || loadedUserCount == 0);
				notifyLaunchDataCompleted(UserFriendsListActivity.this.loadingMore, noMore);
			}
		};

		// 1: 共同联系人, 2: 联系人列表
		switch (friendsFlag) {
			case 1:
				getAppService().listCommonFriends(getPage(loadingMore), friendUid, callback);
				break;
			case 2:
				getAppService().getUsersFriends(getPage(loadingMore), friendUid, callback);
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.listview);
		super.onCreate(savedInstanceState);

		friendUid = getIntent().getLongExtra("extra_friendUid", -1L);
		// A missing flag defaults to the contact list. Any flag other than 1 or 2 leaves the title
		// unset, and loadData then sends no request.
		friendsFlag = getIntent().getIntExtra("extra_friends_flag", 2);

		if (friendsFlag == 2) {
			getNavigationBarHelper().titleLabel.setText(R.string.text_concats_list);
		} else if (friendsFlag == 1) {
			getNavigationBarHelper().titleLabel.setText(R.string.text_profile_common_users);
		}
		getNavigationBarHelper().showBackButton();
		getNavigationBarHelper().navRight.setVisibility(android.view.View.INVISIBLE);
	}

	@Override
	protected int getActivityFinishAminationAction() {
		return ACTIVITY_FINISH_WAY_IS_SLIDE_RIGHT_OUT;
	}

}

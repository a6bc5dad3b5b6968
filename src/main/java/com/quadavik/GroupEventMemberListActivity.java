/*
 * Pages through a group event's participants, 20 per request. loadData stores the refresh flag and
 * asks requestMembers for the page. On success it merges the parsed users through updateUserList,
 * calls onMembersLoaded, then reports completion, marking the page empty when it had no users.
 * requestMembers, onMembersLoaded and initNavigationBar are hooks that
 * GroupInnerMemberListActivity overrides to list a group's members instead.
 */
package com.quadavik;

import android.os.Bundle;
import android.view.View;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.adapterbean.UserAdapterBean;
import com.bellatro.client.android.api.DelegatingCallback;
import com.bellatro.client.android.api.LoadCallback;

import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 群活动的参加者：分页列出参加群活动（extra_groupEventId）的成员。
 */
public class GroupEventMemberListActivity extends AbstractUserListActivity {

	private int groupEventId;

	private boolean refreshing;

	@Override
	public Collection<? extends UserAdapterBean> parseUsers(JSONObject result) throws JSONException {
		// A missing Result or members array falls back to empty JSON rather than throwing.
		JSONObject temp = JSONUtils.getJSONObject(result, "Result", JSONUtils.EMPTY_JSONOBJECT);
		JSONArray memberList = JSONUtils.getJSONArray(temp, "members", JSONUtils.EMPTY_JSONARRAY);
		return UserAdapterBean.createList(getMainActivity(), memberList, false);
	}

	@Override
	public void loadData(boolean refresh) {
		refreshing = refresh;
		prepareForLaunchData(refresh);
		requestMembers(getPage(refresh), new DelegatingCallback() {

			@Override
			public void onError(Exception e) {
				notifyLaunchDataFail(e);
			}

			@Override
			public void onFinish(Object result, LoadCallback.LoadState state) throws Exception {
				int size = updateUserList(refreshing, (JSONObject) result);
				// Runs only after a successful parse; on error the hook is not called, so a
				// subclass's loaded state stays as it was.
				onMembersLoaded();
				notifyLaunchDataCompleted(refreshing, size == 0);
			}
		});
	}

	/** 取一页参加者；群房间的成员tab取的是群成员 */
	void requestMembers(int page, DelegatingCallback callback) {
		getAppService().getGroupEventMembers(groupEventId, page, 20, callback);
	}

	void onMembersLoaded() {
	}

	@Override
	protected int getActivityFinishAminationAction() {
		return ACTIVITY_FINISH_WAY_IS_SLIDE_RIGHT_OUT;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.setContentView(R.layout.listview);
		super.onCreate(savedInstanceState);

		// A missing extra leaves -1, which is still passed to the service.
		groupEventId = getIntent().getIntExtra("extra_groupEventId", -1);
		initNavigationBar();
	}

	/** 群房间的成员tab没有自己的导航栏 */
	void initNavigationBar() {
		getNavigationBarHelper().titleLabel.setText(R.string.text_group_event_members);
		getNavigationBarHelper().showBackButton();
		getNavigationBarHelper().navRightLayout.setVisibility(View.INVISIBLE);
	}
}

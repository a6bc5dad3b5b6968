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
 * 群房间的成员tab：分页列出群（extra_groupId）的成员。
 */
public class GroupInnerMemberListActivity extends AbstractUserListActivity {

	/** 页面的加载状态：loaded 为 false 时 reload 重新加载 */
	public static class PageState {
		public boolean loaded;
	}

	public final PageState pageState = new PageState();

	private int groupId;

	private boolean refreshing;

	@Override
	public Collection<? extends UserAdapterBean> parseUsers(JSONObject result) throws JSONException {
		JSONObject temp = JSONUtils.getJSONObject(result, "Result", JSONUtils.EMPTY_JSONOBJECT);
		JSONArray memberList = JSONUtils.getJSONArray(temp, "members", JSONUtils.EMPTY_JSONARRAY);
		return UserAdapterBean.createList(getMainActivity(), memberList, false);
	}

	@Override
	public void loadData(boolean refresh) {
		refreshing = refresh;
		prepareForLaunchData(refresh);
		getAppService().getGroupMembers(getPage(refresh), 20, groupId, new DelegatingCallback() {

			@Override
			public void onError(Exception e) {
				notifyLaunchDataFail(e);
			}

			@Override
			public void onFinish(Object result, LoadCallback.LoadState state) throws Exception {
				int size = updateUserList(refreshing, (JSONObject) result);
				pageState.loaded = true;
				notifyLaunchDataCompleted(refreshing, size == 0);
			}
		});
	}

	/** 未加载过或需重新加载时刷新成员列表 */
	public final void reload() {
		if (!pageState.loaded) {
			postRefresh();
		}
	}

	@Override
	protected int getActivityFinishAminationAction() {
		return 2;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.setContentView(R.layout.listview);
		super.onCreate(savedInstanceState);
		groupId = getIntent().getIntExtra("extra_groupId", -1);
	}
}

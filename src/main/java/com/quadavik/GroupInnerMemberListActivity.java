/*
 * Reuses the event participant list for a group's members by overriding its hooks. Requests go to
 * getGroupMembers, a successful load sets pageState.loaded, and no navigation bar is set up.
 */
package com.quadavik;

import android.os.Bundle;

import com.bellatro.client.android.api.DelegatingCallback;

/**
 * 群房间的成员tab：分页列出群（extra_groupId）的成员。
 */
public class GroupInnerMemberListActivity extends GroupEventMemberListActivity {

	/** 页面的加载状态：loaded 为 false 时 reload 重新加载 */
	public static class PageState {
		public boolean loaded;
	}

	public final PageState pageState = new PageState();

	private int groupId;

	@Override
	void requestMembers(int page, DelegatingCallback callback) {
		// The argument order differs from getGroupEventMembers: page and page size come before the
		// group id.
		getAppService().getGroupMembers(page, 20, groupId, callback);
	}

	@Override
	void onMembersLoaded() {
		pageState.loaded = true;
	}

	@Override
	void initNavigationBar() {
	}

	/** 未加载过或需重新加载时刷新成员列表 */
	public final void reload() {
		if (!pageState.loaded) {
			postRefresh();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		groupId = getIntent().getIntExtra("extra_groupId", -1);
	}
}

package com.quadavik.app.timeline;

import android.app.Activity;

/**
 * 当前登录用户所属行业时间线列表
 */
public class IndustryTimelineActivity extends FriendTimelineListActivity {

	@Override
	protected int getTimelineType() {
		// Type 2 is the only difference from the base friend timeline list.
		return 2;
	}

	@Override
	protected Activity getMainActivity() {
		// Nothing hosts this screen in a tab group: started by its intent, it is its own main activity.
		return getParent() == null ? this : super.getMainActivity();
	}
	
}

package com.quadavik.app.timeline;

/**
 * 当前登录用户所属行业时间线列表
 */
public class IndustryTimelineActivity extends FriendTimelineListActivity {

	@Override
	protected int getTimelineType() {
		// Type 2 is the only difference from the base friend timeline list.
		return 2;
	}
	
}

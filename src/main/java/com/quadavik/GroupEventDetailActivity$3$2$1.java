package com.quadavik;

/**
 * Runs on the UI thread after a new event was created: a toast confirms it and the screen
 * returns to view mode. The group's event list hears of it when the screen is left.
 */
class GroupEventDetailActivity$3$2$1 extends GroupEventDetailActivity$3$1$1 {

	GroupEventDetailActivity$3$2$1(GroupEventDetailActivity$3$2 callback) {
		super(callback.owner);
	}
}

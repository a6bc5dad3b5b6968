package com.quadavik;

/**
 * Runs on the UI thread after a new event was created: a toast confirms it and the screen
 * returns to view mode. The group's event list hears of it when the screen is left.
 */
class GroupEventCreatedRunnable extends GroupEventSavedRunnable {

	GroupEventCreatedRunnable(GroupEventCreateCallback callback) {
		super(callback.owner);
	}
}

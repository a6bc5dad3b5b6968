package com.quadavik;

import android.widget.Toast;

/**
 * Runs on the UI thread after a new event was created: a toast confirms it and the screen
 * returns to view mode. The group's event list hears of it when the screen is left.
 */
class GroupEventDetailActivity$3$2$1 implements Runnable {

	final GroupEventDetailActivity$3$2 owner;

	GroupEventDetailActivity$3$2$1(GroupEventDetailActivity$3$2 callback) {
		owner = callback;
	}

	@Override
	public void run() {
		GroupEventDetailActivity activity = owner.owner.outer;
		Toast.makeText(activity.getMainActivity(), R.string.text_save_successfully, Toast.LENGTH_SHORT).show();
		owner.owner.toggleEditMode();
	}
}

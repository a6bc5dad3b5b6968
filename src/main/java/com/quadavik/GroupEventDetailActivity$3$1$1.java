package com.quadavik;

import android.widget.Toast;

/**
 * Runs on the UI thread after an existing event was saved: a toast confirms it and the
 * screen returns to view mode.
 */
class GroupEventDetailActivity$3$1$1 implements Runnable {

	/** The click listener whose save this reports; GroupEventDetailActivity$3$2$1 reports the create. */
	final GroupEventDetailActivity$3 owner;

	GroupEventDetailActivity$3$1$1(GroupEventDetailActivity$3$1 callback) {
		this(callback.owner);
	}

	GroupEventDetailActivity$3$1$1(GroupEventDetailActivity$3 listener) {
		owner = listener;
	}

	@Override
	public void run() {
		GroupEventDetailActivity activity = owner.outer;
		Toast.makeText(activity.getMainActivity(), R.string.text_save_successfully, Toast.LENGTH_SHORT).show();
		owner.toggleEditMode();
	}
}

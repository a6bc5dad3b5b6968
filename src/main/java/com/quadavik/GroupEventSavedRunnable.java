package com.quadavik;

import android.widget.Toast;

/**
 * Runs on the UI thread after an existing event was saved: a toast confirms it and the
 * screen returns to view mode.
 */
class GroupEventSavedRunnable implements Runnable {

	/** The click listener whose save this reports; GroupEventCreatedRunnable reports the create. */
	final GroupEventEditSaveClickListener owner;

	GroupEventSavedRunnable(GroupEventUpdateCallback callback) {
		this(callback.owner);
	}

	GroupEventSavedRunnable(GroupEventEditSaveClickListener listener) {
		owner = listener;
	}

	@Override
	public void run() {
		GroupEventDetailActivity activity = owner.outer;
		Toast.makeText(activity.getMainActivity(), R.string.text_save_successfully, Toast.LENGTH_SHORT).show();
		owner.toggleEditMode();
	}
}

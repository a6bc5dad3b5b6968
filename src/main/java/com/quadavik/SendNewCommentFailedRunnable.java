package com.quadavik;

/**
 * Posted when sending a new comment failed: the loading dialog closes and the sent text goes back
 * into the input so it can be sent again.
 */
class SendNewCommentFailedRunnable implements Runnable {

	final SendNewCommentCallback callback;

	SendNewCommentFailedRunnable(SendNewCommentCallback pCallback) {
		callback = pCallback;
	}

	@Override
	public void run() {
		callback.owner.activity.getActivityHelper().hideLoading();
		callback.owner.activity.commentInput.setText(callback.owner.content);
	}
}

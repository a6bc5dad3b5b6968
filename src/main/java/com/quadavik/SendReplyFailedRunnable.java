package com.quadavik;

/**
 * Posted when sending a reply failed: the loading dialog closes and the sent text goes back into
 * the input. The reply target is kept, so the reply can be sent again to the same comment.
 */
class SendReplyFailedRunnable implements Runnable {

	final SendReplyCallback callback;

	SendReplyFailedRunnable(SendReplyCallback pCallback) {
		callback = pCallback;
	}

	@Override
	public void run() {
		callback.owner.activity.getActivityHelper().hideLoading();
		callback.owner.activity.commentInput.setText(callback.owner.content);
	}
}

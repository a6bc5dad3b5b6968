package com.quadavik;

/**
 * Posted when sending a new comment failed: the loading dialog closes and the sent text goes back
 * into the input so it can be sent again.
 */
class SendNewCommentFailedRunnable implements Runnable {

	final SendClickListener owner;

	SendNewCommentFailedRunnable(SendNewCommentCallback pCallback) {
		this(pCallback.owner);
	}

	SendNewCommentFailedRunnable(SendClickListener pOwner) {
		owner = pOwner;
	}

	@Override
	public void run() {
		owner.activity.getActivityHelper().hideLoading();
		owner.activity.commentInput.setText(owner.content);
	}
}

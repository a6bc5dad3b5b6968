package com.quadavik;

/**
 * Posted when sending a reply failed: the loading dialog closes and the sent text goes back into
 * the input. The reply target is kept, so the reply can be sent again to the same comment.
 */
class SendReplyFailedRunnable extends SendNewCommentFailedRunnable {

	SendReplyFailedRunnable(SendReplyCallback pCallback) {
		super(pCallback.owner);
	}
}

/*
 * Runs on the activity's handler after a trend comment send, and branches on the callback's
 * resultId.
 */
package com.quadavik;

import android.widget.Toast;

import com.bellatro.client.android.adapterbean.timeline.CommentObject;

class SendCastCommentCompletionTask implements Runnable {
	
	final SendCastCommentCallback callback;
	
	SendCastCommentCompletionTask(SendCastCommentCallback pCallback) {
		callback = pCallback;
	}
	
	@Override
	public void run() {
		// Any id of 0 or below, including the initial -1, counts as a failure: a toast shows and
		// the sent text goes back into the input.
		if (callback.resultId > 0) {
			if(callback.owner.activity.trendBean != null){
				CommentObject newItem = new CommentObject(
						callback.owner.activity.getCurrentUser().uid, 
						callback.owner.activity.getCurrentUser().chineseName, 
						callback.owner.content);
				newItem.commentId = callback.resultId;
				callback.owner.activity.trendBean.getDynamicInfo().commentCount++;
				callback.owner.activity.trendBean.getDynamicInfo().comments.add(0, newItem);
				// Rebinds the header trend view at adapter position 0 so the new comment and the
				// raised count appear.
				callback.owner.activity.timelineAdapter.getView(0, callback.owner.activity.trendItemView, null);
			}
		}else {
			Toast.makeText(callback.owner.activity.getMainActivity(), R.string.text_publish_failure, Toast.LENGTH_SHORT).show();
			callback.owner.activity.commentInput.setText(callback.owner.content);
		}
	}
}

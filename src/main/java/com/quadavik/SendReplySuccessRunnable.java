/*
 * Adds a just-sent reply to the comment being replied to, redraws the list and leaves reply mode.
 * The reply is built locally from the current user's profile and the sent text. A replyId that is
 * not positive shows a failure toast and puts the text back.
 */
package com.quadavik;

import android.widget.Toast;

import com.bellatro.android.util.TimeUtil;
import com.bellatro.client.android.adapterbean.CommentAdapterBean;

import java.util.ArrayList;

import org.json.JSONObject;

class SendReplySuccessRunnable implements Runnable {
	
	final SendReplyCallback callback;
	
	SendReplySuccessRunnable(SendReplyCallback pCallback){
		callback = pCallback;
	}
	
	@Override
	public void run() {
    	// Only a positive replyId counts; the -1 default means the response carried none.
    	if (callback.replyId > 0) {
    		try {
    			JSONObject jsonObject = new JSONObject();
    			jsonObject.put("member", callback.owner.activity.getCurrentUser().memberLevel);
    			jsonObject.put("content", callback.owner.content);
    			jsonObject.put("id", callback.replyId);
    			jsonObject.put("createTime", TimeUtil.format("yyyyMMdd-HH:mm:ss", System.currentTimeMillis()));
    			jsonObject.put("vAuth", callback.owner.activity.getCurrentUser().vAuth);
    			jsonObject.put("UID", callback.owner.activity.getCurrentUser().uid);
    			jsonObject.put("company", callback.owner.activity.getCurrentUser().company);
    			jsonObject.put("job", callback.owner.activity.getCurrentUser().job);
    			jsonObject.put("UName", callback.owner.activity.getCurrentUser().chineseName);
    			CommentAdapterBean.CommentReply newReplayItem = new CommentAdapterBean.CommentReply(callback.owner.activity.getMainActivity(), jsonObject);
    			// Reads replyTargetComment as it is when this runs. An exception while building
    			// the reply shows the failure toast and puts the text back, as a failed send does.
    			callback.owner.activity.replyTargetComment.mHasReply++;
    			// mReplies may still be null, so a list is created before the new reply is put at
    			// index 0.
    			if (callback.owner.activity.replyTargetComment.mReplies == null) {
    				callback.owner.activity.replyTargetComment.mReplies = new ArrayList<>();
    			}
    			callback.owner.activity.replyTargetComment.mReplies.add(0, newReplayItem);
    			// invalidateViews redraws the visible rows, so the comment shows its new reply and
    			// count without the adapter being rebuilt.
    			callback.owner.activity.getListView().invalidateViews();
			} catch (Exception e) {
				Toast.makeText(callback.owner.activity.getMainActivity(), R.string.text_publish_failure, Toast.LENGTH_SHORT).show();
				callback.owner.activity.commentInput.setText(callback.owner.content);
				return;
			}
			// Reply mode ends only after a successful insert; on the failure paths the target and
			// hint stay as they were.
			callback.owner.activity.replyTargetComment = null;
			callback.owner.activity.replyTargetReply = null;
			callback.owner.activity.commentInput.setHint(R.string.hint_a_comment);
			callback.owner.activity.getActivityHelper().hideKeyboard(callback.owner.activity.commentInput);
		}else {
			Toast.makeText(callback.owner.activity.getMainActivity(), R.string.text_publish_failure, Toast.LENGTH_SHORT).show();
			callback.owner.activity.commentInput.setText(callback.owner.content);
		}
	}
}

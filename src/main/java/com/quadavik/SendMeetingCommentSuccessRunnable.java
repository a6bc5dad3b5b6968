/*
 * Puts a just-sent meeting comment at the top of the list when the send succeeds, or restores the
 * input when it fails. The row is built locally from the current user's profile and the sent text.
 */
package com.quadavik;

import android.widget.Toast;

import com.bellatro.android.util.TimeUtil;
import com.bellatro.client.android.adapterbean.CommentAdapterBean;

import org.json.JSONObject;

class SendMeetingCommentSuccessRunnable implements Runnable {
	
	final SendMeetingCommentCallback callback;
	
	SendMeetingCommentSuccessRunnable(SendMeetingCommentCallback pCallback) {
		callback = pCallback;
	}
	
	@Override
	public void run() {
		// Only positive ids count; the -1 default from a response without resultId also takes the
		// failure branch.
		if (callback.resultId > 0) {
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("member", callback.owner.activity.getCurrentUser().memberLevel);
				jsonObject.put("content", callback.owner.content);
				jsonObject.put("id", callback.resultId);
				jsonObject.put("createTime", TimeUtil.format("yyyyMMdd-HH:mm:ss", System.currentTimeMillis()));
				jsonObject.put("vAuth", callback.owner.activity.getCurrentUser().vAuth);
				jsonObject.put("UID", callback.owner.activity.getCurrentUser().uid);
				jsonObject.put("company", callback.owner.activity.getCurrentUser().company);
				jsonObject.put("job", callback.owner.activity.getCurrentUser().job);
				jsonObject.put("UName", callback.owner.activity.getCurrentUser().chineseName);
				// A new comment starts with no replies.
				jsonObject.put("hasReply", 0);
				CommentAdapterBean newItem = new CommentAdapterBean(callback.owner.activity.getMainActivity(), jsonObject);
				callback.owner.activity.commentListAdapter.insertItem(0, newItem);
				callback.owner.activity.commentListAdapter.notifyDataSetChanged();
				// Scrolls to the first row after the list headers, which is where the new item was
				// inserted.
				callback.owner.activity.getListView().setSelection(callback.owner.activity.getListView().getHeaderViewsCount() + 0);
			} catch (Exception e){
				Toast.makeText(callback.owner.activity.getMainActivity(), R.string.text_publish_failure, Toast.LENGTH_SHORT).show();
				callback.owner.activity.commentInput.setText(callback.owner.content);
				return;
			}
			// The reply target and hint are reset once the row is shown.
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

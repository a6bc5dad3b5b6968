/*
 * Handles the send button on the comment screen. It trims the input, rejects empty text, clears
 * the box, and sends a new comment, a reply or a meeting comment, depending on the activity's mode
 * and reply target. Each send shows a sending status and passes a callback that owns this
 * listener, so the result runnables can read content to build the new row or to restore the text
 * after a failure.
 */
package com.quadavik;

import android.view.View;
import android.widget.Toast;

import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapterbean.timeline.TimelineAdapterBean;
import com.bellatro.client.android.api.LoadCallback;

import org.json.JSONObject;

class SendClickListener implements View.OnClickListener {
	
	final TrendCommentDetailActivity activity;
	
	// 评论内容
	String content;
	
	SendClickListener(TrendCommentDetailActivity pActivity) {
		activity = pActivity;
	}
	
	/**
	 * 发送回复
	 */
	void sendReply() {
		// Only called with replyTargetComment set; the reply goes under that comment even when a
		// nested reply was tapped.
		int targetCommentId = activity.replyTargetComment.mId;
		long targetUid = activity.replyTargetComment.mUid;
		if (activity.replyTargetReply != null) {
			targetUid = activity.replyTargetReply.mUid;
		}
		// Replying to yourself sends 0 as the target: with a current uid of 42 and a target uid of
		// 42, targetUid becomes 0.
		targetUid = targetUid == activity.getCurrentUser().uid ? 0 : targetUid;
		
		int newsId = 0;
	      
    	if (activity.isMeetingComments){
    		
    	}else if (activity.isSdrComments) {
    		newsId = activity.trendBean != null ? activity.trendBean.mId : 0;
    	}else{
    		newsId = activity.trendBean != null ? activity.trendBean.mId : 0;
    	}
    	
		String newsText = TimelineAdapterBean.getCommentNewsText(activity.getMainActivity(), activity.replyTargetComment.mComment);
		
		activity.getActivityHelper().setStatusFromResId(R.string.text_sending);
		activity.getAppService().sendReply(targetCommentId, newsId, newsText, content, targetUid, new SendReplyCallback(this));
	}
	
	/**
	 * 发送新的评论
	 */
	void sendNewComment() {
		int newsId = activity.trendBean.mId;
		
		// 新评论
		long toUid = activity.trendBean.getDynamicInfo().uid;
		String newsText = activity.trendBean.buildDisplayText(activity.getMainActivity(), activity.getCurrentUser());
		// Trend view type 9 is sent as source 1; every other type is sent as 0.
		int newFrom = activity.trendBean.mViewType == 9 ? 1 : 0;
		
		new SendNewCommentCallback(this);
		final LoadCallback<JSONObject> sendTrendCommentCallback = new SendCastCommentCallback(this);
		
		activity.getActivityHelper().setStatusFromResId(R.string.text_sending);
		// Work-circle comments pass the author uid where cast comments pass the news id.
		if (activity.isSdrComments) {
			activity.getAppService().sendComment(toUid, newsText, content, toUid, newFrom, sendTrendCommentCallback);
		}else{
			activity.getAppService().sendComment(newsId, newsText, content, toUid, newFrom, sendTrendCommentCallback);
		}
	}
	
	/**
	 * 发送会议评论
	 */
	void sendMeetingComment() {
    	// extraId holds the meeting id in meeting mode.
    	int meetingId = activity.extraId;
		activity.getActivityHelper().setStatusFromResId(R.string.text_sending);
		activity.getAppService().sendMeetingComment(meetingId, content, new SendMeetingCommentCallback(this));
	}
	
	@Override
	public void onClick(View v) {
		content = activity.commentInput.getText().toString().trim();
		
		if (StringUtils.isEmpty(content)) {
			Toast.makeText(activity.getMainActivity(), R.string.text_input_can_not_be_empty, Toast.LENGTH_SHORT).show();
		}else{
			// With no trend loaded and meeting mode off, nothing is sent and the text stays, but
			// the keyboard is still hidden.
			if (activity.trendBean != null) {
				/// 清空输入框
				activity.commentInput.setText("");
				if (activity.replyTargetComment == null) {
					sendNewComment();
				}else{
					sendReply();
				}
			}else if (activity.isMeetingComments) {
				/// 清空输入框
				activity.commentInput.setText("");
				if (activity.replyTargetComment == null) {
					sendMeetingComment();
				}else {
					sendReply();
				}
			}
			
			activity.getActivityHelper().hideKeyboard(activity.commentInput);
		}
	}
}

/*
 * Handles the server's answer to a new trend comment. It stores Result.resultId and hides the
 * loading state. onComplete then posts a task that either shows the comment on the trend or puts
 * the text back in the input.
 */
package com.quadavik;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.api.DelegatingCallback;

import org.json.JSONObject;

class SendCastCommentCallback extends DelegatingCallback {
	
	final SendClickListener owner;
	/**
	 * Stays -1 when the response has no resultId, and the completion task treats that as a failed
	 * send.
	 */
	int resultId = -1;
	Runnable completionTask = new SendCastCommentCompletionTask(this);
	
	SendCastCommentCallback(SendClickListener pOwner) {
		owner = pOwner;
	}
	
	public void onSuccess(JSONObject response, LoadState loadState) throws Exception {
		JSONObject result = JSONUtils.getJSONObject(response, "Result",
				JSONUtils.EMPTY_JSONOBJECT);
	    	
		resultId = JSONUtils.getInt(result, "resultId", resultId);
    	
		owner.activity.getActivityHelper().hideLoading();
	}
	
	@Override
	public void onComplete() {
		owner.activity.mHandler.post(completionTask);
	}
	
	@Override
	public void onError(Exception e) {
		owner.activity.getActivityHelper().handleError(e);
	}
	
	@Override
	public void onFinish(Object content, LoadState loadState) throws Exception {
		onSuccess((JSONObject) content, loadState);
	}
}

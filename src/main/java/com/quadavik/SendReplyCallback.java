/*
 * Handles the answer to a reply. It reads Result.replyId, keeping -1 when the key is absent, hides
 * loading and posts the success runnable. An error is reported and the failed runnable is posted.
 */
package com.quadavik;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.api.DelegatingCallback;

import org.json.JSONObject;

class SendReplyCallback extends DelegatingCallback {
	
	final SendClickListener owner;
	
	/**
	 * Starts at -1 so that a missing replyId sends the success runnable into its failure branch.
	 */
	int replyId = -1;
	
	SendReplyCallback(SendClickListener pOwner){
		owner = pOwner;
	}
	
	public void onSuccess(JSONObject response, LoadState loadState) throws Exception {
    	JSONObject result = JSONUtils.getJSONObject(response, "Result",
				JSONUtils.EMPTY_JSONOBJECT);
    	replyId = JSONUtils.getInt(result, "replyId", replyId);
    	
		owner.activity.getActivityHelper().hideLoading();
		
        owner.activity.mHandler.post(new SendReplySuccessRunnable(this));
	}

	@Override
	public void onError(Exception e) {
		owner.activity.getActivityHelper().handleError(e);
		owner.activity.mHandler.post(new SendReplyFailedRunnable(this));
	}

	@Override
	public void onFinish(Object content, LoadState loadState) throws Exception {
		onSuccess((JSONObject) content, loadState);
	}
}

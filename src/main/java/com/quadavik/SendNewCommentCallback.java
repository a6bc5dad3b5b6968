/*
 * Handles the answer to a new comment. It stores resultId, keeping -1 when the key is absent,
 * hides loading and posts the success runnable. An error is reported and the failed runnable is
 * posted instead.
 */
package com.quadavik;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.api.DelegatingCallback;

import org.json.JSONObject;

class SendNewCommentCallback extends DelegatingCallback {
	
	final SendClickListener owner;
	int resultId = -1;
	
	SendNewCommentCallback(SendClickListener pOwner) {
		owner = pOwner;
	}
	
	public void onSuccess(JSONObject response, LoadState loadState) throws Exception {
    	JSONObject result = JSONUtils.getJSONObject(response, "Result",
				JSONUtils.EMPTY_JSONOBJECT);
    	resultId = JSONUtils.getInt(result, "resultId", resultId);
    	
		owner.activity.getActivityHelper().hideLoading();
		
        // The success runnable still checks resultId, so a response without an id ends in the
        // failure toast.
        owner.activity.mHandler.post(new SendNewCommentSuccessRunnable(this));
	}

	@Override
	public void onError(Exception e) {
		owner.activity.getActivityHelper().handleError(e);
        owner.activity.mHandler.post(new SendNewCommentFailedRunnable(this));
	}

	@Override
	public void onFinish(Object content, LoadState loadState) throws Exception {
		onSuccess((JSONObject) content, loadState);
	}
}

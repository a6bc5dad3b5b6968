package com.quadavik;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.api.DelegatingCallback;

import org.json.JSONObject;

/**
 * resultId is overwritten on every response, with -1 when the key is missing.
 */
class SendMeetingCommentCallback extends DelegatingCallback {
	
	final SendClickListener owner;
	int resultId;
	
	SendMeetingCommentCallback(SendClickListener pOwner) {
		owner = pOwner;
	}
	
	public void onSuccess(JSONObject response, LoadState loadState) throws Exception {
		// The dialog is dismissed before parsing. On error, the same runnable is posted with
		// resultId still 0, so it shows the failure and puts the text back.
		owner.activity.getActivityHelper().hideLoading();
		
		JSONObject result = JSONUtils.getJSONObject(response, "Result",
				JSONUtils.EMPTY_JSONOBJECT);
	    resultId = JSONUtils.getInt(result, "resultId", -1);
    	
        owner.activity.mHandler.post(new SendMeetingCommentSuccessRunnable(this));
	}

	@Override
	public void onError(Exception e) {
		owner.activity.getActivityHelper().handleError(e);
		owner.activity.mHandler.post(new SendMeetingCommentSuccessRunnable(this));
	}

	@Override
	public void onFinish(Object content, LoadState loadState) throws Exception {
		onSuccess((JSONObject) content, loadState);
	}
}

/*
 * Handles the server reply to an event update. It closes the loading indicator, then either posts
 * the saved-state runnable to the UI thread or shows an error dialog for the returned code.
 * Request failures go to the activity helper's error handling.
 */
package com.quadavik;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.api.DelegatingCallback;
import com.bellatro.client.android.api.LoadCallback.LoadState;

import org.json.JSONObject;

/**
 * Callback for saving an existing event. Only messageCode 2 runs GroupEventSavedRunnable on
 * the UI thread; a missing "Result" gives -1 and shows an error.
 */
class GroupEventUpdateCallback extends DelegatingCallback {

	final GroupEventEditSaveClickListener owner;

	GroupEventUpdateCallback(GroupEventEditSaveClickListener listener) {
		owner = listener;
	}

	public void handleUpdateResult(JSONObject result, LoadState loadState) throws Exception {
	    JSONObject retJson = JSONUtils.getJSONObject(result, "Result", JSONUtils.EMPTY_JSONOBJECT);
	    int messageCode = JSONUtils.getInt(retJson, "messageCode", -1);
	    // Hidden before the branch so the indicator closes on success and for every error code.
	    owner.outer.getActivityHelper().hideLoading();
	    if (messageCode == 2) {
	        //保存活动详情成功
	    	owner.outer.runOnUiThread(new GroupEventSavedRunnable(this));
	    } else {
	    	owner.outer.getActivityHelper().showErrorDialog(messageCode);
	    }
	
	}

	@Override
	public void onError(Exception error) {
		owner.outer.getActivityHelper().handleError(error);
	}

	@Override
	public void onFinish(Object result, LoadState loadState) throws Exception {
		handleUpdateResult((JSONObject)result, loadState);
	}
}

/*
 * Handles the server reply to an event-create request sent by GroupEventEditSaveClickListener.
 * onFinish casts the result to JSON and passes it to handleCreateResult. That method reads the
 * nested Result object, stores the returned eventId on the activity's groupEvent and hides the
 * loading indicator before acting on messageCode.
 */
package com.quadavik;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.api.DelegatingCallback;
import com.bellatro.client.android.api.LoadCallback.LoadState;

import org.json.JSONObject;

/**
 * Callback for creating an event. Only messageCode 2 runs GroupEventCreatedRunnable on the UI
 * thread; other codes show an error.
 */
class GroupEventCreateCallback extends DelegatingCallback {

	final GroupEventEditSaveClickListener owner;

	GroupEventCreateCallback(GroupEventEditSaveClickListener listener) {
		owner = listener;
	}

	public void handleCreateResult(JSONObject result, LoadState loadState) throws Exception {
	    JSONObject retJson = JSONUtils.getJSONObject(result, "Result", JSONUtils.EMPTY_JSONOBJECT);
	    int messageCode = JSONUtils.getInt(retJson, "messageCode", -1);
	    int newTopicId = JSONUtils.getInt(retJson, "eventId", -1);
	    // The id is stored even when messageCode is not 2. A reply without eventId gives -1, which
	    // the activity treats as an unsaved event (id <= 0).
	    owner.outer.groupEvent.id = newTopicId;
	    owner.outer.getActivityHelper().hideLoading();
	    if (messageCode == 2) {
	        //添加主题活动成功
	    	owner.outer.runOnUiThread(new GroupEventCreatedRunnable(this));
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
		handleCreateResult((JSONObject)result, loadState);
	}
}

package com.quadavik.app.reg;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.api.DelegatingCallback;
import com.bellatro.client.android.api.LoadCallback;

import org.json.JSONArray;
import org.json.JSONObject;

class SendFriendRequestsCallback extends DelegatingCallback {
    String resultMessage;
    final RecommendUserListActivity this$0;
    private final JSONArray firstArray;
    private final JSONArray secondArray;

    SendFriendRequestsCallback(final RecommendUserListActivity o, final JSONArray array, final JSONArray array1){
    super();
    this.this$0 = o;
    this.firstArray = array;
    this.secondArray = array1;
    }

    public void handleResponse(final JSONObject response, final LoadCallback.LoadState loadState)
	throws Exception {
	// Dismissed first, so the dialog closes whatever the response holds.
	this.this$0.getActivityHelper().hideLoading();

	// 提示信息
	final String message = JSONUtils.getString(response, "Message", null);
	final org.json.JSONObject resultJsonObject = JSONUtils.getJSONObject(response, "Result",
		JSONUtils.EMPTY_JSONOBJECT);
	// Defaults to an empty string, which suppresses the error toast.
	this.resultMessage = JSONUtils.getString(resultJsonObject, "Result", "");

	// The outcome handling is posted to mHandler instead of running inside this callback.
	this.this$0.mHandler.post(new FriendRequestsResultRunnable(this, message, this.firstArray, this.secondArray));
	}

    @Override
    public void onError(final Exception error) {
	this.this$0.getActivityHelper().handleError(error);
	}

    @Override
    public void onFinish(final Object result, final LoadCallback.LoadState loadState) throws Exception {
	// The result must be a JSONObject, or the cast throws ClassCastException.
	handleResponse((JSONObject) result, loadState);
	}
}

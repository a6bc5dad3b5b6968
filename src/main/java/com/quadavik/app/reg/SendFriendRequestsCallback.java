/*
 * Receives the server's reply to a batch of friend requests for RecommendUserListActivity: it
 * hides the loading indicator, takes the top-level Message and the nested Result string, and posts
 * a FriendRequestsResultRunnable with the original phone numbers and user ids to the activity's
 * handler. Errors go to the activity helper, and onFinish sends its result down the same path as
 * handleResponse.
 */
package com.quadavik.app.reg;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.api.DelegatingCallback;
import com.bellatro.client.android.api.LoadCallback;

import org.json.JSONArray;
import org.json.JSONObject;

class SendFriendRequestsCallback extends DelegatingCallback {
    /**
     * Set from Result.Result in handleResponse, or empty when that value is absent.
     */
    String resultMessage;
    final RecommendUserListActivity activity;
    private final JSONArray phoneNumbers;
    private final JSONArray userIds;

    SendFriendRequestsCallback(final RecommendUserListActivity activity, final JSONArray phoneNumbers, final JSONArray userIds){
    super();
    this.activity = activity;
    this.phoneNumbers = phoneNumbers;
    this.userIds = userIds;
    }

    public void handleResponse(final JSONObject response, final LoadCallback.LoadState loadState)
	throws Exception {
	// The loading state is cleared first, before the reply is parsed.
	this.activity.getActivityHelper().hideLoading();

	// 提示信息
	final String message = JSONUtils.getString(response, "Message", null);
	final org.json.JSONObject resultJsonObject = JSONUtils.getJSONObject(response, "Result",
		JSONUtils.EMPTY_JSONOBJECT);
	// A missing nested Result falls back to an empty object, so this value becomes the empty
	// string.
	this.resultMessage = JSONUtils.getString(resultJsonObject, "Result", "");

	// Passes this callback to the runnable, so the runnable can read resultMessage after the post.
	this.activity.mHandler.post(new FriendRequestsResultRunnable(this, message, this.phoneNumbers, this.userIds));
	}

    @Override
    public void onError(final Exception error) {
	this.activity.getActivityHelper().handleError(error);
	}

    @Override
    public void onFinish(final Object result, final LoadCallback.LoadState loadState) throws Exception {
	// The result is assumed to be a JSONObject; another type throws a ClassCastException here.
	handleResponse((JSONObject) result, loadState);
	}
}

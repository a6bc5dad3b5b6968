/*
 * Handles the server reply to a create-group request. It hides the loading indicator, stores the
 * new group id on the submit listener and posts the message code to the activity's handler. There
 * a CreateGroupResultRunnable chooses the dialog or toast.
 */
package com.quadavik;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.api.DelegatingCallback;
import com.bellatro.client.android.api.LoadCallback;

import org.json.JSONObject;

		class CreateGroupCallback extends DelegatingCallback {
			final  CreateGroupSubmitClickListener outer;
			CreateGroupCallback(CreateGroupSubmitClickListener listener){
				outer = listener;
			}

			public void handleResponse(JSONObject response,
					LoadCallback.LoadState loadState) throws Exception {
				outer.activity.getActivityHelper().hideLoading();
				// A missing "Result" object gives an empty one, so both groupId and messageCode
				// fall back to -1.
				JSONObject result = JSONUtils.getJSONObject(response, "Result", JSONUtils.EMPTY_JSONOBJECT);
				outer.groupId = JSONUtils.getInt(result, "groupId", -1);
				final int messageCode = JSONUtils.getInt(result, "messageCode", -1);

				// groupId is stored before the post, so the invite dialog built later by the
				// runnable reads the new id.
				outer.activity.mHandler.post(new CreateGroupResultRunnable(this, messageCode));
			}

			@Override
			public void onError(Exception error) {
				outer.activity.getActivityHelper().handleError(error);
			}

			@Override
			public void onFinish(Object response, LoadCallback.LoadState loadState) throws Exception {
				handleResponse((JSONObject) response, loadState);
			}

		}

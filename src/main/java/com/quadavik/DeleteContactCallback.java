/*
 * Receives the result of the contact delete request. Errors go to the activity helper; a finished
 * reply hides the loading indicator and posts its Message text to the activity's handler.
 */
package com.quadavik;

import com.bellatro.client.android.api.DelegatingCallback;
import com.bellatro.client.android.api.LoadCallback;

import org.json.JSONObject;

class DeleteContactCallback extends DelegatingCallback<JSONObject> {
    final ConfirmDeleteClickListener listener;

    DeleteContactCallback(ConfirmDeleteClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onError(Exception ex) {
        listener.owner.activity.getActivityHelper().handleError(ex);
    }

    @Override
    public void onFinish(JSONObject response, LoadCallback.LoadState state) throws Exception {
        listener.owner.activity.getActivityHelper().hideLoading();

        // A JSON null or an absent Message both become null, which the result runnable treats as
        // not successful.
        String message = response.isNull("Message") ? null : response.getString("Message");

        listener.owner.activity.mHandler.post(new ShowDeleteResultRunnable(this, message));
    }
}

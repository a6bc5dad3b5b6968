/*
 * Handles the outcome of one card-exchange request that CardExchangeClickListener started, keeping
 * the click's settings for later use. onStart shows a loading status when dialogs are enabled.
 * onFinish casts the response to JSONObject and passes it to handleResponse, which clears the
 * loading status or shows server tips, extracts an error text, and posts a
 * CardExchangeResultRunnable to the listener's mainHandler. onError reports the exception, updates
 * the sent-card record when flagged, and posts the failure runnable wrapped in PostedRunnable.
 */
package com.quadavik.ui;

import android.view.View;

import com.quadavik.R;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.api.DelegatingCallback;
import com.bellatro.client.android.api.LoadCallback.LoadState;

import org.json.JSONObject;

/**
 * “交换名片”  - 回调处理
*/
class CardExchangeCallback extends DelegatingCallback{

	/**
	 * Route to the shared DialogButtonListeners, whose activity, handler and current user every
	 * step here and in the result runnable reads.
	 */
	final CardExchangeClickListener outer;
	
    private final boolean showDialog;
    private final boolean removeContact;
    private final long uid;
    private final long serverId;
    private final Runnable failureCallback;
    private final View view;
    private final Runnable successCallback;
    CardExchangeCallback(CardExchangeClickListener outer, boolean showDialog,
			boolean removeContact, long uid, long serverId,
			Runnable failureCallback, View view, Runnable successCallback) {
		super();
		this.outer = outer;
		this.showDialog = showDialog;
		this.removeContact = removeContact;
		this.uid = uid;
		this.serverId = serverId;
		this.failureCallback = failureCallback;
		this.view = view;
		this.successCallback = successCallback;
	}

	public void handleResponse(final JSONObject message, final LoadState state) throws Exception {
		if (showDialog) {
			outer.dialogListeners.hideLoading();
		} else {
			// In silent mode there is no loading status to clear, so the server's "Message"
			// object, when present and non-empty, is shown as tips instead.
			JSONObject retMessage = JSONUtils.getJSONObject(message, "Message", JSONUtils.EMPTY_JSONOBJECT);
			if (JSONUtils.isNotEmpty(retMessage)) {
				outer.dialogListeners.showTips(retMessage);
			}
		}

		Object retMessage = JSONUtils.getObject(message, "Message", "");
		// "Message" may be a plain string, used as is, or an object whose "Tips" field is taken. A
		// missing key yields the "" default and so an empty text. Any other type gives null.
		final String errorMessage = (retMessage instanceof String) ? String.valueOf(retMessage) : (retMessage instanceof JSONObject) ? JSONUtils.getString(
				(JSONObject) retMessage, "Tips", null) : null;

		// Nothing is posted when the activity is gone or finishing, so neither the result dialogs
		// nor the success and failure runnables run in that case.
		if (outer.dialogListeners.getContextActivity() != null && !outer.dialogListeners.getContextActivity().isFinishing()) {
			outer.dialogListeners.mainHandler.post(new CardExchangeResultRunnable(this, state, message, removeContact, uid, serverId,
					failureCallback, showDialog, view, successCallback, errorMessage));
		}
	}
	
	@Override
	public void onError(Exception ex) {
		outer.dialogListeners.handleError(ex);
		if (removeContact) {
			// Falls back to serverId when uid is the -1 value the click listener uses for an
			// absent id.
			outer.dialogListeners.getCurrentUser().markCardSent(uid != -1 ? uid : serverId);
		}
		if (failureCallback != null) {
			outer.dialogListeners.mainHandler.post(new PostedRunnable(this, this.failureCallback));
		}
	}

	@Override
	public void onFinish(Object response, LoadState state) throws Exception {
		handleResponse((JSONObject) response, state);
	}

	@Override
	public void onStart() {
		if (showDialog) {
			outer.dialogListeners.setStatusFromResId(R.string.text_loading_card_exchange);
		}
	}

}

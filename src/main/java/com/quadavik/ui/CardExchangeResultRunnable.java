/*
 * Applies the outcome of a card exchange after CardExchangeCallback posts it, using the values
 * captured at click time. An accepted response records the add source, then either prompts for
 * membership or reports success and runs the success runnable. A rejected response shows the error
 * text when dialogs are on, marks the card sent when flagged, and runs the failure runnable. In
 * every case the host's list view is invalidated at the end.
 */
package com.quadavik.ui;

import android.app.AlertDialog;
import android.view.View;

import com.quadavik.AbstractListActivity;
import com.quadavik.R;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.api.LoadCallback.LoadState;

import org.json.JSONObject;

/**
 * 在主线程中处理“交换名片”的结果
*/
class CardExchangeResultRunnable implements Runnable {

	/**
	 * Links back to the click listener through callback.outer, the path to dialogListeners for
	 * every UI step here.
	 */
	final CardExchangeCallback callback;

	private final LoadState state;
	private final JSONObject result;
	private final boolean removeContact;
	private final long uid;
	private final long serverId;
	private final Runnable failureCallback;
	private final boolean showDialog;
	private final View view;
	private final Runnable successCallback;
	private final String errorMessage;

	CardExchangeResultRunnable(CardExchangeCallback callback, LoadState state,
			JSONObject result, boolean removeContact, long uid, long serverId,
			Runnable failureCallback, boolean showDialog, View view,
			Runnable successCallback, String errorMessage) {
		super();
		this.callback = callback;
		this.state = state;
		this.result = result;
		this.removeContact = removeContact;
		this.uid = uid;
		this.serverId = serverId;
		this.failureCallback = failureCallback;
		this.showDialog = showDialog;
		this.view = view;
		this.successCallback = successCallback;
		this.errorMessage = errorMessage;
	}

	@Override
	public void run() {
		if (state.accepted) {
			// Source tracking happens only for accepted responses, before the TagCode check, so it
			// is recorded even when the membership prompt follows.
			callback.outer.returnToParent();
			JSONObject response = JSONUtils.getJSONObject(result, "Result", JSONUtils.EMPTY_JSONOBJECT);
			// "Tag" is trimmed and defaults to "", so a missing or blank tag makes the dialog fall
			// back to the generic failure text.
			String tag = JSONUtils.getString(response, "Tag", "").trim();
			// A missing TagCode reads as 0 and therefore takes the success branch.
			int tagCode = JSONUtils.getInt(response, "TagCode", 0);

			// TagCode 为 100 时提示开通会员
			if (tagCode == 100) {
				AlertDialog.Builder builder = new AlertDialog.Builder(callback.outer.dialogListeners.getContextActivity());
				builder.setMessage(!StringUtils.isNotEmpty(tag) ? callback.outer.dialogListeners.getContextActivity().getString(
						R.string.card_exchange_sent_failure) : tag);
				builder.setPositiveButton(R.string.text_open_vip_member_now, new VipPromptClickListener(this));
				builder.setNegativeButton(R.string.text_cancel, DialogButtonListeners.dismissListener);
				builder.setCancelable(false);
				builder.show().setCanceledOnTouchOutside(false);

				// Even on an accepted response, TagCode 100 is handled like a failure: the card is
				// marked sent when flagged and the failure runnable runs, not the success
				// runnable.
				if (removeContact) {
					callback.outer.dialogListeners.getCurrentUser().markCardSent(uid != -1 ? uid : serverId);
				}
				if (this.failureCallback != null) {
					this.failureCallback.run();
				}
			} else {
				if (showDialog) {
					// The clicked view is hidden only in dialog mode. INVISIBLE keeps its layout
					// space. Silent mode leaves the view as it was.
					view.setVisibility(View.INVISIBLE);
					new AlertDialog.Builder(callback.outer.dialogListeners.getContextActivity())
							.setMessage(R.string.card_exchange_sent_ok)
							.setPositiveButton(R.string.text_ok, DialogButtonListeners.dismissListener).show().setCanceledOnTouchOutside(false);
				}
				if (successCallback!= null) {
					successCallback.run();
				}
			}
		} else {
			if (showDialog) {
				AlertDialog.Builder builder = new AlertDialog.Builder(callback.outer.dialogListeners.getContextActivity());
				builder.setMessage(!StringUtils.isNotEmpty(errorMessage) ? callback.outer.dialogListeners.getContextActivity()
						.getString(R.string.card_exchange_sent_failure) : errorMessage);
				// A failure text containing both "开通" and "会员" gets a button that opens the VIP
				// page. Any other failure gets only an OK button.
				if (StringUtils.isNotEmpty(this.errorMessage) && this.errorMessage.contains("开通") && this.errorMessage.contains("会员")) {
					builder.setPositiveButton(R.string.text_open_vip_member_now, new RetryPromptClickListener(CardExchangeResultRunnable.this));
					builder.setNegativeButton(R.string.text_cancel, DialogButtonListeners.dismissListener);
				} else {
					builder.setNegativeButton(R.string.text_ok, DialogButtonListeners.dismissListener);
				}
				builder.setCancelable(false);
				builder.show().setCanceledOnTouchOutside(false);
			}
			
			// Marking and the failure runnable happen even when dialogs are off. The runnable runs
			// right after the dialog is shown, not when it is dismissed.
			if (removeContact) {
				callback.outer.dialogListeners.getCurrentUser().markCardSent(uid != -1 ? uid : serverId);
			}
			if (failureCallback != null) {
				this.failureCallback.run();
			}
		}

		// The host activity is checked before the context activity, so at most one list view is
		// invalidated.
		if (callback.outer.dialogListeners.activity instanceof AbstractListActivity) {
			((AbstractListActivity) callback.outer.dialogListeners.activity).getListView().invalidateViews();
		} else if (callback.outer.dialogListeners.contextActivity instanceof AbstractListActivity) {
			((AbstractListActivity) callback.outer.dialogListeners.contextActivity).getListView().invalidateViews();
		}
	}
}

/*
 * Shows the contact-action strip for one chat user. It offers a card-exchange entry to non-friends
 * and the phone_exchange and wechat_exchange entries to friends. refreshActions first draws from
 * the current user's cached friend state. Once per controller it then asks the app service for the
 * server's friend state, updates that cache, and runs refreshActions again on the activity's
 * handler.
 */
package com.quadavik.app.msg.controller;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.quadavik.R;
import com.quadavik.app.msg.MessageActivityV2;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.api.DelegatingCallback;
import com.bellatro.client.android.api.LoadCallback;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import org.json.JSONObject;

/***
 * 联系人操作控制器
 * 
 */
public final class ContactActionController {

	@ViewInject(R.id.action_layout)
	public View actionLayout;

	@ViewInject(value = R.id.card_exchange, parentId = R.id.action_layout)
	public View cardExchangeView;

	@ViewInject(value = R.id.text_card_exchange, parentId = R.id.action_layout)
	public TextView cardExchangeText;

	@ViewInject(value = R.id.phone_exchange, parentId = R.id.action_layout)
	public View phoneExchangeView;

	@ViewInject(value = R.id.wechat_exchange, parentId = R.id.action_layout)
	public View wechatExchangeView;

	private MessageActivityV2 activity;

	private long userId;

	/**
	 * Set before the request so the redraw from refreshRunnable does not start another request;
	 * onError clears it so a later refresh can retry.
	 */
	private boolean requestSent = false;

	public ContactActionController(MessageActivityV2 activity, long userId) {
		this.activity = activity;
		this.userId = userId;

		ViewUtils.inject(this, activity);
	}

	/**
	 * 刷新联系人操作状态
	 */
	public void refreshActions() {

		// The strip is hidden for user id 2228595.
		actionLayout.setVisibility(userId == 2228595L ? View.GONE : View.VISIBLE);

		boolean isFriend = activity.getCurrentUser().isFriend(userId);

		cardExchangeView.setVisibility(isFriend ? View.GONE : View.VISIBLE);
		phoneExchangeView.setVisibility(isFriend ? View.VISIBLE : View.GONE);
		wechatExchangeView.setVisibility(isFriend ? View.VISIBLE : View.GONE);

		if (!isFriend) {
			boolean isSent = activity.getCurrentUser().hasSentFriendRequest(userId);
			// An already sent request shows a disabled label with no icon; otherwise the add label
			// with its icon stays tappable.
			if (isSent) {
				cardExchangeText.setText(R.string.text_already_sent_add_to_contact_request);
				cardExchangeText.setCompoundDrawables(null, null, null, null);
				cardExchangeText.setEnabled(false);
			} else {
				cardExchangeText.setText(R.string.text_add_to_contact);
				Drawable drawable = activity.getResources().getDrawable(R.drawable.chat_head_add_friend_icon);
				// setCompoundDrawables draws using the drawable's own bounds, so they must be set
				// here or the icon has no size.
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				cardExchangeText.setCompoundDrawables(drawable, null, null, null);
				cardExchangeText.setEnabled(true);
			}
		}

		if (!requestSent) {
			requestSent = true;

			activity.getAppService().requestFriendState(userId, new DelegatingCallback() {

				public void parseResult(JSONObject jsonObject, LoadCallback.LoadState loadState) throws Exception {
					final JSONObject result = JSONUtils.getJSONObject(jsonObject, "Result", JSONUtils.EMPTY_JSONOBJECT);
					if (JSONUtils.getBoolean(result, "isFriend", false) == true) {
						activity.getCurrentUser().markFriend(userId);
					} else {
						activity.getCurrentUser().unmarkFriend(userId);
					}
					// The redraw runs on the handler, and because requestSent is already true it
					// does not send another request.
					activity.mHandler.post(refreshRunnable);
				}

				@Override
				public void onError(Exception e) {
					requestSent = false;
				}

				@Override
				public void onFinish(Object result, LoadCallback.LoadState loadState) throws Exception {
					parseResult((JSONObject) result, loadState);
				}

				final Runnable refreshRunnable = new Runnable() {

					@Override
					public void run() {
						refreshActions();
					}
				};

			}, null);
		}
	}
}

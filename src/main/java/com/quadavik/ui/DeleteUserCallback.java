/*
 * Receives the result of deleting a contact. parseResult hides the loading indicator, stores the
 * trimmed Message and posts this object to the main handler. There, run either removes the user
 * locally, broadcasts a FlaggedIdEvent and toasts success, or toasts failure. Request errors go to
 * owner.handleError instead.
 */
package com.quadavik.ui;

import android.widget.Toast;

import cn.jpush.im.android.eventbus.EventBus;

import com.quadavik.R;
import com.quadavik.event.FlaggedIdEvent;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapterbean.UserAdapterBean;
import com.bellatro.client.android.api.DelegatingCallback;
import com.bellatro.client.android.api.LoadCallback;

import org.json.JSONObject;

/**
 * 删除名片
 */
class DeleteUserCallback extends DelegatingCallback
{
	/**
	 * Written on the callback thread and read in run after the post. It is null when the server
	 * sends no Message.
	 */
	String message;
	final UserItemLongClickListener listener;

	DeleteUserCallback(UserItemLongClickListener listener)
	{
		super();

		this.listener = listener;
	}

	public void parseResult(JSONObject resp, LoadCallback.LoadState loadState) throws Exception
	{
		listener.owner.hideLoading();
		message = (resp.isNull("Message") ? null : resp.getString("Message").trim());
		listener.owner.mainHandler.post(this);
	}
	
	@Override
	public void onError(final Exception e)
	{
		listener.owner.handleError(e);
	}

	@Override
	public void onFinish(Object result, LoadCallback.LoadState loadState) throws Exception
	{
		parseResult((JSONObject) result, loadState);
	}

	@Override
	public void run()
	{
		// Only a message equal to success, ignoring case, counts: "Success" passes, while "ok" or
		// null fails.
		if (StringUtils.isNotEmpty(message) && "success".equalsIgnoreCase(message))
		{
			// selectedUser is read when run executes, not when the request was sent.
			listener.owner.getCurrentUser().removeUser(((UserAdapterBean) listener.selectedUser).mUid);
			EventBus.getDefault().post(new FlaggedIdEvent( ((UserAdapterBean) listener.selectedUser).mUid, listener.selectedUser.mIndustry, true));
			Toast.makeText(listener.owner.getContextActivity(), R.string.text_delete_ok, Toast.LENGTH_SHORT).show();
		}
		else
		{
			Toast.makeText(listener.owner.getContextActivity(), R.string.text_delete_fail, Toast.LENGTH_SHORT).show();
		}
	}
}

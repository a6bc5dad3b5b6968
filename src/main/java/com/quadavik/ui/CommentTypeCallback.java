/*
 * Receives the server's answer to the reply-target lookup started by
 * CommentItemClickListener.loadCommentTarget. It copies Result.typeId and Result.typeOf into
 * fields, then posts updateRunnable to the owner's main handler so the follow-up runs on the UI
 * thread.
 */
package com.quadavik.ui;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.api.DelegatingCallback;
import com.bellatro.client.android.api.LoadCallback;

import org.json.JSONObject;

/**
 * 评论类型回调
 */
class CommentTypeCallback extends DelegatingCallback {
	final Runnable updateRunnable;
    /**
     * Both fields start at -1 and keep their current value when the response lacks the key, so a
     * missing field reads as -1 on first use.
     */
    int commentTypeId = -1;
    int commentTypeOf = -1;
	/** 回调 */
	final CommentItemClickListener listener;
	/**实例化*/
	CommentTypeCallback(final CommentItemClickListener listener) {
		super();

		this.listener = listener;
		updateRunnable = new DelayedActionRunnable(this);
	}

	public void parseResult(final JSONObject resp, final LoadCallback.LoadState loadState) throws Exception {
		final JSONObject resultJson = JSONUtils.getJSONObject(resp, "Result", JSONUtils.EMPTY_JSONOBJECT);
		commentTypeId = JSONUtils.getInt(resultJson, "typeId", commentTypeId);
		commentTypeOf = JSONUtils.getInt(resultJson, "typeOf", commentTypeOf);

		listener.owner.mainHandler.post(updateRunnable);
	}

	@Override
	public void onFinish(final Object result, final LoadCallback.LoadState loadState) throws Exception {
		parseResult((JSONObject) result, loadState);
	}
}

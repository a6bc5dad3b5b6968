/*
 * Rolls back a comment that was shown before the server confirmed it, when the callback's replyId
 * is not positive. It lowers the comment count, removes the comment from the row, redraws the
 * list, runs any refresh task and shows a failure toast.
 */
package com.bellatro.client.android.adapter;

import android.widget.ListView;
import android.widget.Toast;

import com.quadavik.R;

class CommentCallbackFailureRunnable implements Runnable {
    CommentCallbackFailureRunnable(CommentClickListener.CommentCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        // Only a non-positive replyId counts as failure. Unlike ReplyCallbackResultRunnable, success does not
        // copy an id onto the comment.
        if (callback.replyId <= 0) {
            callback.bean.getDynamicInfo().commentCount -= 1;
            callback.bean.getDynamicInfo().comments.remove(callback.comment);
            ((ListView) callback.listener.adapter.mParent).invalidateViews();
            if (callback.listener.adapter.refreshTask != null) {
                callback.listener.adapter.refreshTask.run();
            }
            Toast.makeText(callback.listener.adapter.mContext, R.string.text_publish_failure, Toast.LENGTH_SHORT).show();
            // The unsent text goes back into the input box so the user can resend it without
            // retyping.
            callback.listener.inputEdit.setText(callback.content);
        }
    }

    final CommentClickListener.CommentCallback callback;
}

/*
 * Applies the server's answer to a reply that was shown before it was confirmed. A positive
 * resultId becomes the comment's id; otherwise the reply is removed and the count lowered, the
 * list redrawn and refreshed, a failure toast shown and the typed text restored.
 */
package com.bellatro.client.android.adapter;

import android.widget.ListView;
import android.widget.Toast;

import com.quadavik.R;

class ReplyCallbackResultRunnable implements Runnable {
    ReplyCallbackResultRunnable(CommentClickListener.ReplyCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        if (callback.resultId > 0) {
            callback.comment.commentId = callback.resultId;
        } else {
            callback.bean.getDynamicInfo().commentCount -= 1;
            callback.bean.getDynamicInfo().comments.remove(callback.comment);
            ((ListView) callback.listener.adapter.mParent).invalidateViews();
            if (callback.listener.adapter.refreshTask != null) {
                callback.listener.adapter.refreshTask.run();
            }
            Toast.makeText(callback.listener.adapter.mContext, R.string.text_publish_failure, Toast.LENGTH_SHORT).show();
            callback.listener.inputEdit.setText(callback.content);
        }
    }

    final CommentClickListener.ReplyCallback callback;
}

/*
 * Repeats a click on the stored view through the comment listener, setting that listener's
 * allowClick to false before the call.
 */
package com.bellatro.client.android.adapter;

import android.view.View;

class CommentClickRetryRunnable implements Runnable {
    CommentClickRetryRunnable(CommentClickListener listener, View view) {
        this.listener = listener;
        this.view = view;
    }

    @Override
    public void run() {
        this.listener.allowClick = false;
        this.listener.onClick(this.view);
    }

    final CommentClickListener listener;
    private final View view;
}

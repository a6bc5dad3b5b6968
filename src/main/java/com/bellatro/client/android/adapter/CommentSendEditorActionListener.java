/*
 * Turns the keyboard's send action into a click on the comment listener's send button. It returns
 * true only for IME_ACTION_SEND, so any other action is left to the default handling.
 */
package com.bellatro.client.android.adapter;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class CommentSendEditorActionListener implements TextView.OnEditorActionListener {
    CommentSendEditorActionListener(CommentClickListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        boolean isConsumed = false;
        if (actionId == EditorInfo.IME_ACTION_SEND) {
            this.listener.onClick(this.listener.sendButton);
            isConsumed = true;
        }
        return isConsumed;
    }

    final CommentClickListener listener;
}

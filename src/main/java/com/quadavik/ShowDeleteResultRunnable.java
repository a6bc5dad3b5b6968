/*
 * Runs on the activity's handler after a delete reply. It acts only when the server message equals
 * success, ignoring case.
 */
package com.quadavik;

import cn.jpush.im.android.eventbus.EventBus;

import com.quadavik.event.FlaggedIdEvent;

import java.util.Locale;

class ShowDeleteResultRunnable implements Runnable {
    final DeleteContactCallback callback;

    private final String message;

    ShowDeleteResultRunnable(DeleteContactCallback callback, String message) {
        this.callback = callback;
        this.message = message;
    }

    @Override
    public void run() {
        // On success it removes the uid from the current user's friends, posts a flagged event
        // with the uid and industry code, then shows the success notice. Any other message, or
        // null, changes nothing.
        if (message != null && "success".equals(message.toLowerCase(Locale.getDefault()))) {
            callback.listener.owner.activity.getCurrentUser().removeFriendUid(callback.listener.owner.activity.uid);
            EventBus.getDefault()
                    .post(new FlaggedIdEvent(callback.listener.owner.activity.uid, callback.listener.owner.activity.industryCode,
                            true));
            callback.listener.owner.confirmDeleteContact();
        }
    }
}

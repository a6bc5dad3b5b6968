package com.bellatro.client.android.jmessage.chat.event;

/**
 * A group join request (applyId) got a new status.
 */
public class GroupApplyStatusEvent {
    public final int applyId;
    public final int applyStatus;

    public GroupApplyStatusEvent(int applyId, int applyStatus) {
        this.applyId = applyId;
        this.applyStatus = applyStatus;
    }

}

/*
 * Event pairing an int position with a GroupEventAdapterBean item; the bean reference is stored as
 * passed, not copied.
 */
package com.quadavik.event;

import com.bellatro.client.android.adapterbean.GroupEventAdapterBean;

public class GroupEventItemEvent extends Event {
    public final int position;
    public final GroupEventAdapterBean item;

    public GroupEventItemEvent(int position, GroupEventAdapterBean item) {
        this.position = position;
        this.item = item;
    }
}

/*
 * Position and item are public non-final fields with no constructor, so callers set them after
 * creation.
 */
package com.quadavik.event;

import com.bellatro.client.android.adapterbean.GroupEventAdapterBean;

public class GroupEventStateEvent extends Event {

    public int position;
    public GroupEventAdapterBean item;

}

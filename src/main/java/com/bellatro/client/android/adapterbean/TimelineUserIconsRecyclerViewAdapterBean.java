/*
 * Holds one user's id and avatar string as an adapter item. The no-argument constructor leaves
 * mUid at 0 and mAvatar null.
 */
package com.bellatro.client.android.adapterbean;

import com.bellatro.client.android.adapter.AbstractBaseAdapter;

public class TimelineUserIconsRecyclerViewAdapterBean extends AbstractBaseAdapter.AdapterBean {

    public long mUid;
    public String mAvatar;

    public TimelineUserIconsRecyclerViewAdapterBean() {
    }

    public TimelineUserIconsRecyclerViewAdapterBean(long uid, String avatar) {
        mUid = uid;
        mAvatar = avatar;
    }
}

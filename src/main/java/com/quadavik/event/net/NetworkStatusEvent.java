package com.quadavik.event.net;

import com.quadavik.event.Event;

/**
 * The network (IM connection) status changed to status.
 */
public class NetworkStatusEvent extends Event {
    public final int status;

    public NetworkStatusEvent(int status) {
        this.status = status;
    }

}

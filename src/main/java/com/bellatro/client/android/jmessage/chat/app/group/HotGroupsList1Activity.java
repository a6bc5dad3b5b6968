/*
 * Holds a screen variant that reuses HotGroupsList0Activity and changes only the list type it
 * reports, 0 here. Its chat event handlers just hand off to the parent. Each lifecycle hook first
 * reports to the NBS monitoring agent and then runs the parent's version.
 */
package com.bellatro.client.android.jmessage.chat.app.group;

import android.os.Bundle;

import com.bellatro.client.android.jmessage.chat.events.ChatEvent;
import com.bellatro.client.android.jmessage.chat.events.ChatNoticeEvent;
import com.networkbench.agent.impl.api.v2.TraceFieldInterface;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
public class HotGroupsList1Activity extends HotGroupsList0Activity implements TraceFieldInterface {

    public HotGroupsList1Activity() {
        super();
    }

    @Override
    public int getListType() {
        // Sibling variants return 2, 3 and -2. This value is all that sets this subclass apart.
        return 0;
    }

    @Override
    public void onEventMainThread(ChatEvent event) {
        super.onEventMainThread(event);
    }

    @Override
    public void onEventMainThread(ChatNoticeEvent event) {
        super.onEventMainThread(event);
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        // The runtime class name is passed, so the agent records this subclass by its own name.
        // The report comes before the parent's work.
        NBSEventTraceEngine.onPostCreateEvent(getClass().getName());
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public void onPostResume() {
        NBSEventTraceEngine.onPostResumeEvent(getClass().getName());
        super.onPostResume();
    }

    @Override
    public void onStart() {
        // The monitor is told about the start before the parent's onStart, and about the stop
        // before the parent's onStop.
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }

}

/*
 * Submit-button click handler that passes the activity's attrs to its helper's submit, then closes
 * the activity.
 */
package com.quadavik.app.product;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
class CustomAttrSubmitClickListener implements View.OnClickListener {

    final AddProductCustomAttrActivity activity;

    CustomAttrSubmitClickListener(AddProductCustomAttrActivity outer) {
        activity = outer;
    }

    @Override
    public void onClick(View view) {
        // The enter and exit calls bracket the handler so the trace engine records the whole
        // click.
        NBSEventTraceEngine.onClickEventEnter(view, this);

        activity.getActivityHelper().submit(activity.attrs);
        // Runs after submit, so the attrs are handed off first.
        activity.finish();

        NBSEventTraceEngine.onClickEventExit();
    }
}

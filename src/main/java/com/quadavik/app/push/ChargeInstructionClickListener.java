/*
 * On click, shows the charge-instruction dialog built from the activity's charge item id, charge
 * type and actual price, each turned into a string by concatenation with "". It then records a
 * "click_accpush_price" analytics event, and the NBSEventTraceEngine enter and exit calls wrap the
 * handler for tracing.
 */
package com.quadavik.app.push;

import android.view.View;

import com.bellatro.client.android.dialog.ChargeInstructionDialog;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
class ChargeInstructionClickListener implements android.view.View.OnClickListener {
    final AccuratePushServiceActivity activity;

    ChargeInstructionClickListener(AccuratePushServiceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        new ChargeInstructionDialog(activity, "" + activity.charge_itemId, "" + activity.charge_type, "" + activity.actualPrice).show();
        activity.getAppService().trackEvent("click_accpush_price", "精准营销推送页面-收费说明点击", null);
        NBSEventTraceEngine.onClickEventExit();
    }
}

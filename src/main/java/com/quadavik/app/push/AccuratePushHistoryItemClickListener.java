/*
 * Opens a detail screen for a tapped push-history row, based on the row bean's type. Type 1 goes
 * to the product detail screen with the product id and the current user's uid. Type 2 goes to the
 * purchase detail screen with the purchase id. Any other type does nothing. The
 * NBSEventTraceEngine enter and exit calls wrap the handler for event tracing.
 */
package com.quadavik.app.push;

import android.view.View;
import android.widget.AdapterView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
class AccuratePushHistoryItemClickListener implements AdapterView.OnItemClickListener {
    final AccuratePushHistoryListActivity activity;

    AccuratePushHistoryItemClickListener(AccuratePushHistoryListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v,
                            int position, long id) {
        NBSEventTraceEngine.onItemClickEnter(v, position, this);
        // The cast requires the adapter's items to be AccuratePushHistoryBean instances; any other
        // item type throws ClassCastException.
        com.bellatro.client.android.adapterbean.AccuratePushHistoryBean itemBean = (com.bellatro.client.android.adapterbean.AccuratePushHistoryBean) parent
                .getItemAtPosition(position);
        if (itemBean.type == 1) {
            android.content.Intent productIntent = new android.content.Intent(
                    activity, com.quadavik.app.product.ProductDetailActivity.class);
            productIntent.putExtra("extra_productId", itemBean.productId);
            productIntent.putExtra("extra_friendUid", activity.getCurrentUser().getUid());
            activity.startActivity(productIntent);
        } else if (itemBean.type == 2) {
            android.content.Intent purchaseIntent = new android.content.Intent(
                    activity,
                    com.quadavik.app.purchase.MyPurchaseDetailActivity.class);
            purchaseIntent.putExtra("extra_purchaseId", itemBean.purchaseId);
            activity.startActivity(purchaseIntent);
        }
        NBSEventTraceEngine.onItemClickExit();
    }
}

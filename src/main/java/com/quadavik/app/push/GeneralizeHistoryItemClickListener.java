/*
 * Opens a detail screen for a tapped promotion-history row, but only when generalizeType lies
 * outside 3 to 7. In that case the row's nested AccuratePushHistoryBean decides the target. Type 1
 * goes to the product detail screen with the product id and the current user's uid. Type 2 goes to
 * the purchase detail screen with the purchase id. Any other type does nothing. The
 * NBSEventTraceEngine enter and exit calls wrap the handler for tracing.
 */
package com.quadavik.app.push;

import android.view.View;
import android.widget.AdapterView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
class GeneralizeHistoryItemClickListener implements AdapterView.OnItemClickListener {
    final GeneralizeHistoryListActivity activity;

    GeneralizeHistoryItemClickListener(GeneralizeHistoryListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v,
                            int position, long id) {
        NBSEventTraceEngine.onItemClickEnter(v, position, this);
        // The cast requires the adapter's items to be GeneralizeHistoryBean instances.
        com.bellatro.client.android.adapterbean.GeneralizeHistoryBean itemBean = (com.bellatro.client.android.adapterbean.GeneralizeHistoryBean) parent
                .getItemAtPosition(position);
        // 推广类型 3 到 7 不跳转详情
        if (itemBean.generalizeType > 7 || itemBean.generalizeType < 3) {
            // For the navigating generalizeType values, accuratePushHistoryBean must be non-null,
            // since its type is read right away.
            com.bellatro.client.android.adapterbean.AccuratePushHistoryBean accuratePushHistoryBean = itemBean.accuratePushHistoryBean;
            if (accuratePushHistoryBean.type == 1) {
                android.content.Intent productIntent = new android.content.Intent(
                        activity, com.quadavik.app.product.ProductDetailActivity.class);
                productIntent.putExtra("extra_productId", accuratePushHistoryBean.productId);
                productIntent.putExtra("extra_friendUid", activity.getCurrentUser().getUid());
                activity.startActivity(productIntent);
            } else if (accuratePushHistoryBean.type == 2) {
                android.content.Intent purchaseIntent = new android.content.Intent(
                        activity,
                        com.quadavik.app.purchase.MyPurchaseDetailActivity.class);
                purchaseIntent.putExtra("extra_purchaseId", accuratePushHistoryBean.purchaseId);
                activity.startActivity(purchaseIntent);
            }
        }
        NBSEventTraceEngine.onItemClickExit();
    }
}

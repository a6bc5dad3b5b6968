/*
 * Deprecated three-tab host for buyer, seller and product recommendations. Each createXTabIntent
 * logs an analytics event and builds its child intent through createTabIntent, carrying recType.
 * An intent is registered only on first use. On a repeat, a running SupplyBuyRecommendListActivity
 * child, or a subclass such as the product list, has its titles refreshed. onCreate binds the
 * three tab views, calls initTabs, then reads recType and sets up the nav bar.
 */
package com.quadavik;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bellatro.android.util.MobclickAgentUtils;

@Deprecated
public class SupplyMainActivity extends AbstractViewPagerV4StyleTabViewActivityGroup {

    private Intent createTabIntent(Class<?> clazz, boolean resetStyle) {
        Intent intent = new Intent(this, clazz);
        intent.putExtra("recType_value", recType);
        // The first call adds the intent; later calls reuse it and only refresh the running child.
        if (!containsTabIntent(intent)) {
            addTabIntent(intent);
        } else {//已有

            final String className = intent.getComponent().getClassName();
            // Looks up the running child under its class name and casts it to
            // AbstractListActivity.
            AbstractListActivity activity = (AbstractListActivity) getLocalActivityManager().getActivity(className);
            // The product tab also matches, since SupplyProductRecommendListActivity extends
            // SupplyBuyRecommendListActivity.
            if (activity != null && activity instanceof SupplyBuyRecommendListActivity) {//刷新
                ((SupplyBuyRecommendListActivity) activity).refreshTitles();
            }
        }
        return intent;
    }

    /**
     * Copied into every tab intent as "recType_value"; set in onCreate from the host's own intent,
     * default 0.
     */
    private int recType;

    @Override
    protected Intent createFirstTabIntent(boolean resetStyle) {
        MobclickAgentUtils.onEvent(getMainActivity(), "SupplyDemandPushBack", "在买家推荐页面点击详情数");
        return createTabIntent(SupplyBuyRecommendListActivity.class, resetStyle);
    }

    @Override
    protected Intent createSecondTabIntent(boolean resetStyle) {
        MobclickAgentUtils.onEvent(getMainActivity(), "SupplyDemandPushBack", "在卖家推荐页面点击详情数");
        return createTabIntent(SupplySellRecommendListActivity.class, resetStyle);
    }

    @Override
    protected Intent createThirdTabIntent(boolean resetStyle) {
        MobclickAgentUtils.onEvent(getMainActivity(), "SupplyDemandPushBack", "在产品推荐页面点击详情数");
        return createTabIntent(SupplyProductRecommendListActivity.class, resetStyle);
    }

    @Override
    protected int getActivityFinishAminationAction() {
        return ACTIVITY_FINISH_WAY_IS_SLIDE_RIGHT_OUT;
    }

    @Override
    protected int getTabCount() {
        // Must match the three createXTabIntent methods and the tab1 to tab3 views bound in
        // onCreate.
        return 3;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.main_sys_notify_supply_demand_product_ios_style);

        super.onCreate(savedInstanceState);

        // The tab views are assigned before initTabs runs.
        firstTab = findViewById(R.id.tab1);
        secondTab = findViewById(R.id.tab2);
        thirdTab = findViewById(R.id.tab3);
        initTabs();

        //recType 默认为0
        recType = getIntent().getIntExtra("recType_value", 0);

        //导航条
        getNavigationBarHelper().titleLabel.setText(getString(R.string.text_supply_sys));
        getNavigationBarHelper().showBackButton();
        // INVISIBLE keeps the right slot's space while hiding it.
        getNavigationBarHelper().navRightLayout.setVisibility(View.INVISIBLE);

    }
}

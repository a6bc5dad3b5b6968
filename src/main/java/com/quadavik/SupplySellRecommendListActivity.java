/*
 * Reuses the buyer recommendation list but loads seller recommendations; loadData keeps the
 * inherited refresh flow and swaps only the service call.
 */
package com.quadavik;

/**
 * SupplyMainActivity 的卖家推荐tab：推荐的卖家供求信息（recType 同其他tab）。
 * 布局、列表和空白提示同 SupplyBuyRecommendListActivity，只是取的是卖家推荐。
 */
@Deprecated
public class SupplySellRecommendListActivity extends SupplyBuyRecommendListActivity {

    @Override
    public void loadData(boolean needRefresh) {
        isRefresh = needRefresh;
        prepareForLaunchData(isRefresh);
        getAppService().loadRecommendSellerList(sdrCallback, recType);
    }
}

/*
 * Shows supply recommendations in the list inherited from the buy tab. onCreate marks the shared
 * adapter as a supply list, and loadData asks for supply recommendations using the same callback
 * and recType.
 */
package com.quadavik;

/**
 * RecommentMainActivity 的“提供”tab：推荐的供应信息（recType 同“寻求”tab）。
 * 布局、列表和空白提示同 RecommendBuyListActivity，只是取的是供应推荐。
 */
public class RecommendSellListActivity extends RecommendBuyListActivity {

	@Override
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		adapter.supplyList = true;
	}

	@Override
	public void loadData(boolean isRefreshing) {
		this.isRefreshing = isRefreshing;
		prepareForLaunchData(this.isRefreshing);
		getAppService().recommendSupply(loadCallback, recType);
	}
}

/*
 * Two-tab host for recommendations. The left tab shows RecommendBuyListActivity and the right tab
 * RecommendSellListActivity, each given the recType read from extra_data. onCreate picks the
 * default tab from extra_type before the base group is created, then builds the tabs.
 */
package com.quadavik;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class RecommentMainActivity extends AbstractViewPagerIOSWhiteStyleInLableTitleTabViewActivityGroup {

	int tabType;
	int recType;
	
	/**
	 * A tab activity that does not exist yet is prepared from the intent. An existing one is found
	 * by class name, and only RecommendBuyListActivity gets its titles refreshed.
	 */
	private Intent createTabIntent(Class<?> cls, boolean isLeftTab) {
		Intent intent = new Intent(this, cls);
		intent.putExtra("recType_value", recType);
		if (!isActivityCreated(intent)) {
			prepareTabActivity(intent);
		} else {
			String id = intent.getComponent().getClassName();
			AbstractListActivity activity = (AbstractListActivity) getLocalActivityManager().getActivity(id);
			if (activity != null) {
				if (activity instanceof RecommendBuyListActivity) {
					RecommendBuyListActivity rbla = (RecommendBuyListActivity) activity;
					rbla.refreshTitles();
				}
			}
		}
		return intent;
	}
	
	/**
	 *创建“寻求”Tab
	 */
	@Override
	protected Intent createLeftTabIntent(boolean isLeftTab) {
		return createTabIntent(RecommendBuyListActivity.class, isLeftTab);
	}

	/**
	 *创建“提供”Tab
	 */
	@Override
	protected Intent createRightTabIntent(boolean isLeftTab) {
		return createTabIntent(RecommendSellListActivity.class, isLeftTab);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		tabType = getIntent().getIntExtra("extra_type", 0);
		recType = getIntent().getIntExtra("extra_data", 0);
		// extra_type 0 selects tab 1, and any other value, such as 1, selects tab 2. It must be in
		// the intent before super.onCreate.
		getIntent().putExtra("extra_tabbarIndex", tabType == 0 ? 1 : 2);// 决定哪个TAB将被默认选中
		super.setContentView(R.layout.tab_view_recomment_main_ios_white_style_in_lable_title);
		super.onCreate(savedInstanceState);
		tab1View = findViewById(R.id.tab1);
		tab2View = findViewById(R.id.tab2);
		initTabs();
		getNavigationBarHelper().showBackButton();
		getNavigationBarHelper().navRightLayout.setVisibility(View.INVISIBLE);
	}
	
	@Override
	protected int getActivityFinishAminationAction() {
		return ACTIVITY_FINISH_WAY_IS_SLIDE_RIGHT_OUT;
	}
	
	@Override
	protected int getTabCount() {
		return 2;
	}

}

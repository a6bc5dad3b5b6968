/*
 * Hosts a two-page tab group on the seller side: the take-business list on the first page and the
 * want-to-sell product list on the second. Both page intents go through createPageIntent, which
 * registers each page once and then redraws the nav bar. The right-hand text in the bar depends on
 * the tab index: on 1 it opens the user's quote list, and on 2 it opens the product editor. A
 * first-tab badge shows the take-business count and uses a red dot only when there is no number.
 * The badge is refreshed on resume and on chat-list refresh events.
 */
package com.quadavik;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quadavik.event.chat.ChatListRefreshEvent;
import com.quadavik.app.product.MyWantSaleActivity;
import com.quadavik.app.product.ProductEditActivity;
import com.quadavik.app.takebusiness.MyTakeBusinessListActivity;
import com.quadavik.app.takebusiness.TakeBusinessListActivity;
import com.bellatro.android.util.MobclickAgentUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class TabView4Activity extends AbstractViewPagerIOSWhiteStyleInLableTitleTabViewActivityGroup {

	@Override
	protected int getTabCount() {
		
		return 2;
	}
	
	/**
	 * Registers the page only if hasPage reports it missing, so repeated calls are harmless. The
	 * nav bar is redrawn on every call.
	 */
	private Intent createPageIntent(Class<?> pageClass, boolean islauncherPage) {

		final Intent intent = new Intent(this, pageClass);

		// 标记是否是tab view模块下的子页面
		intent.putExtra("extra_is_show_title", false);

		if (!hasPage(intent)) {
			addPage(intent);
		}
		postNavControlsInvalidate();

		return intent;
	}
	
	@Override
	protected Intent createPrimaryIntent(boolean islauncherPage) {
		
		return createPageIntent(TakeBusinessListActivity.class, islauncherPage);
	}
	
	@Override
	public void onTabChanged(int tabIndex, boolean isCreate) {
		
		super.onTabChanged(tabIndex, isCreate);
	}
	
	@Override
	protected Intent createSecondaryIntent(boolean islauncherPage) {
		
		return createPageIntent(MyWantSaleActivity.class, islauncherPage);
	}

	
	/**
	 * These are the red dot and number views on the first tab, bound through xUtils view
	 * injection. refreshMessageBadge writes to both of them.
	 */
	@ViewInject(R.id.red_point_1)
	private View redPointView;
	
	@ViewInject(R.id.tab1_number)
	private TextView tab1NumberView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.setContentView(R.layout.tab_view_4_ios_white_style_in_lable_title);
		super.onCreate(savedInstanceState);
		
		tabView1 = findViewById(R.id.tab1);
		tabView2 = findViewById(R.id.tab2);

		initTabs();
	}
	
	@Override
	protected Activity getMainActivity() {
		
		return getParent();
	}
	
	/**
	 * 刷新信息数
	 */
	public final void refreshMessageBadge() {

		// The take-business count drives the number view: a count of 2 shows the text "2", and a
		// count of 0 hides the view with GONE.
		final int messageCount = getMessageCentre().getTakeBusinessCount();
		tab1NumberView.setText(String.valueOf(messageCount));
		tab1NumberView.setVisibility(messageCount > 0 ? View.VISIBLE
				: View.GONE);

		// 没有数字角标时才显示红点
		boolean shouldShowRedPointView = messageCount > 0 ? false:getMessageCentre().getRedPointCount() > 0;
		// The number and the dot never show together. The dot appears only when the count is 0 and
		// getRedPointCount() is above 0, so a count of 2 hides it whatever the red point count is.
		redPointView.setVisibility(shouldShowRedPointView ? View.VISIBLE : View.GONE);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Results are passed on only when the shown page is the take-business list. The other
		// tab's page gets nothing from here.
		final Activity activity = getCurrentActivity();
		if (activity instanceof TakeBusinessListActivity) {
			((TakeBusinessListActivity) activity).onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onResume() {

		super.onResume();
		
		// The badge is refreshed first and the nav bar second, so both reflect any state that
		// changed while this screen was away.
		refreshMessageBadge();
		postNavControlsInvalidate();
	}
	
	@Override
	protected void onPause() {
		
		super.onPause();
	}
	
	/**
	 * 设置nav更多菜单导航
	 */
	public final void postNavControlsInvalidate() {

		// The left area is hidden but keeps its space. Tab index 1 points the right text at the
		// user's quote list, and index 2 points it at publishing a product. Any other index leaves
		// the right side untouched, so the text and listener set last stay in place.
		getNavigationBarHelper().navLeftLayout.setVisibility(View.INVISIBLE);
		switch (currentTabIndex) {
		case 1:
			getNavigationBarHelper().navRightLayout.setVisibility(View.VISIBLE);
			getNavigationBarHelper().navRight.setVisibility(View.GONE);
			getNavigationBarHelper().navRightText.setVisibility(View.VISIBLE);
			getNavigationBarHelper().navRightText.setText(R.string.text_take_business_title);
			getNavigationBarHelper().navRightText.setOnClickListener(myOfferClickListener);
			
			break;
		case 2:
			getNavigationBarHelper().navRightLayout.setVisibility(View.VISIBLE);
			getNavigationBarHelper().navRight.setVisibility(View.GONE);
			getNavigationBarHelper().navRightText.setVisibility(View.VISIBLE);
			getNavigationBarHelper().navRightText.setText(R.string.text_publish_product);
			getNavigationBarHelper().navRightText.setOnClickListener(publishProductClickListener);
			
			break;
		default:
			break;
		}
	}
	
	private final View.OnClickListener myOfferClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			// Starts the quote list from the parent activity's context, then logs one analytics
			// event after launching.
			final Intent intent = new Intent(getMainActivity(), MyTakeBusinessListActivity.class);
			startActivity(intent);

			// 【我的报价点击】统计应用中的各项数据：
			MobclickAgentUtils.onEvent(getMainActivity(), "Sell_PurchaseList_MyOfferList_v170","卖_抢单报价_我的报价");
		}
	};
	
	/**
	 * 【点击事件】[发布新产品]
	 */
	private final View.OnClickListener publishProductClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			// Opens ProductEditActivity with no extras, then logs one analytics event.
			Intent intent = new Intent(getMainActivity(), ProductEditActivity.class);
			startActivity(intent);

			// 【发布商品】统计应用中的各项数据：
			MobclickAgentUtils.onEvent(getMainActivity(), "Sell_MyCommodityList_PublishCommodity_v170", "卖_我的商品_发布商品");
		}
	};
	
	/**
	 * EventBus calls this on the main thread for chat-list refresh events by naming convention. It
	 * refreshes both badges and ignores a null event.
	 */
	public void onEventMainThread(ChatListRefreshEvent event) {
		
		if(event != null) {
			
			// 刷新信息数
			refreshMessageBadge();
		}
	}
}

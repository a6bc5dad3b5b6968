/*
 * Hosts a two-page tab group on the buyer side: the first page publishes purchase requests and the
 * second lists the user's product lines. Both page-creating overrides go through createPageIntent,
 * which registers a page once and then redraws the navigation bar. For tab index 1 or 2, the bar's
 * right text opens the user's purchase list. The left pointer shows the unread message count and
 * is refreshed on resume and on chat-list refresh events. Activity results received here are
 * passed on to whichever page is currently shown.
 */
package com.quadavik;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.jpush.im.android.eventbus.EventBus;

import com.quadavik.event.PurchaseRefreshEvent;
import com.quadavik.event.chat.ChatListRefreshEvent;
import com.quadavik.app.mywantbuy.ProductLineNewActivity;
import com.quadavik.app.purchase.MyPurchaseListActivity;
import com.quadavik.app.purchase.PublishPurchaseActivity;
import com.quadavik.app.timeline.FriendTimelineListActivity;
import com.quadavik.app.timeline.IndustryNewsTimeLineActivity;
import com.bellatro.android.util.MobclickAgentUtils;

/**
 * 采购商-供应商-TabView-3(Buy_Purchase)
 * 
 */
public class TabView3Activity extends
		AbstractViewPagerIOSWhiteStyleInLableTitleTabViewActivityGroup {

	@Override
	protected int getTabCount() {

		return 2;
	}

	/**
	 * Builds the intent for an embedded page and registers it with the group only when hasPage
	 * reports it absent, so repeated calls do not add duplicates. The nav bar is redrawn on every
	 * call, whether or not a page was added.
	 */
	private Intent createPageIntent(Class<?> pageClass, boolean islauncherPage) {

		Intent intent = new Intent(this, pageClass);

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
		// 采购发布页面
		EventBus.getDefault().post(new PurchaseRefreshEvent());

		return createPageIntent(PublishPurchaseActivity.class, islauncherPage);
	}

	@Override
	public void onTabChanged(int tabIndex, boolean isCreate) {
		
		super.onTabChanged(tabIndex, isCreate);

		currentTab = tabIndex;
	}

	@Override
	public Intent createSecondaryIntent(boolean islauncherPage) {

		// 我的产品线页面
		return createPageIntent(ProductLineNewActivity.class, islauncherPage);
	}

	@Override
	protected Activity getMainActivity() {

		return getParent();
	}

	private int currentTab;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.setContentView(R.layout.tab_view_3_ios_white_style_in_lable_title);
		super.onCreate(savedInstanceState);

		tabView1 = findViewById(R.id.tab1);
		tabView2 = findViewById(R.id.tab2);

		initTabs();
	}

	/**
	 * 刷新信息数
	 */
	public final void refreshMessageBadge() {

		// The pointer view may be absent, and then nothing is updated. A count of 0 hides it with
		// GONE, and a count of 3 shows the text "3".
		if (getNavigationBarHelper().navLeftPointer != null) {
			final int messagecount = getMessageCentre().getUnreadMessageCount();
			getNavigationBarHelper().navLeftPointer
					.setText(String.valueOf(messagecount));
			getNavigationBarHelper().navLeftPointer
					.setVisibility(messagecount > 0 ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// After the base handling, a result with request code 212 and RESULT_OK hands the returned
		// industry code to the current page, but only when that page is one of the two timeline
		// pages.
		super.onActivityResult(requestCode, resultCode, data);

		// 【行业变更】
		if (requestCode == 212
				&& resultCode == RESULT_OK) {

			// 结果，朋友圈行业Code
			String industryUnionCode = data.getStringExtra("result_industryUnionCode");

			final Activity activity = getCurrentActivity();
			if (activity instanceof FriendTimelineListActivity) {
				((FriendTimelineListActivity) activity)
						.setIndustryCode(industryUnionCode);

			} else if (activity instanceof IndustryNewsTimeLineActivity) {
				((IndustryNewsTimeLineActivity) activity)
						.setIndustryCode(industryUnionCode);
			}
		}

		// Independently of the 212 branch, every result is then passed on to the current page when
		// it is the publish page or the product-line page. Any other page type receives nothing
		// from here.
		final Activity activity = getCurrentActivity();
		if (activity instanceof PublishPurchaseActivity) {
			((PublishPurchaseActivity) activity).onActivityResult(requestCode,
					resultCode, data);

		} else if (activity instanceof ProductLineNewActivity) {
			((ProductLineNewActivity) activity).onActivityResult(requestCode,
					resultCode, data);
		}
	}

	@Override
	protected void onResume() {

		super.onResume();

		// The nav bar is redrawn first and the badge second. Both are rebuilt from current state,
		// so returning to this screen picks up counts that changed elsewhere.
		postNavControlsInvalidate();

		refreshMessageBadge();
	}

	@Override
	protected void onPause() {

		super.onPause();
	}

	/**
	 * 设置nav更多菜单导航
	 */
	public final void postNavControlsInvalidate() {

		// INVISIBLE hides the left area but keeps its space in the layout. Only index values 1 and
		// 2 configure the right side, and both install the same purchase-list text and listener,
		// with the icon hidden in favor of the text. Any other value leaves the right side as it
		// was.
		getNavigationBarHelper().navLeftLayout.setVisibility(View.INVISIBLE);
		switch (currentTabIndex) {
		case 1: //采购发布页面
			getNavigationBarHelper().navRightLayout.setVisibility(View.VISIBLE);
			getNavigationBarHelper().navRight.setVisibility(View.GONE);
			getNavigationBarHelper().navRightText.setVisibility(View.VISIBLE);
			getNavigationBarHelper().navRightText.setText(R.string.text_my_purchasing_title);
			getNavigationBarHelper().navRightText.setOnClickListener(myPurchaseClickListener);
			
			break;
		case 2: //我的产品线页面
			getNavigationBarHelper().navRightLayout.setVisibility(View.VISIBLE);
			getNavigationBarHelper().navRight.setVisibility(View.GONE);
			getNavigationBarHelper().navRightText.setVisibility(View.VISIBLE);
			getNavigationBarHelper().navRightText.setText(R.string.text_my_purchasing_title);
			getNavigationBarHelper().navRightText.setOnClickListener(myPurchaseClickListener);
			
			break;
		default:
			break;
		}
	}

	private final View.OnClickListener myPurchaseClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			// The intent is built from getMainActivity(), which returns the parent activity. Both
			// analytics events are logged after the start call.
			final Intent intent = new Intent(getMainActivity(), MyPurchaseListActivity.class);
			startActivity(intent);

			// 统计应用中的各项数据：我的采购点击
			MobclickAgentUtils.onEvent(getMainActivity(), "Mypurchaseclick", "我的采购点击");
			// v170 Buy_MyPurchaseList_v170
			MobclickAgentUtils.onEvent(getMainActivity(), "Buy_MyPurchaseList_v170", "买_我的采购列表");
		}
	};

	/**
	 * EventBus delivers ChatListRefreshEvent here on the main thread by method-name convention, so
	 * the badge can touch views directly. A null event is ignored.
	 */
	public void onEventMainThread(ChatListRefreshEvent event) {

		if (event != null) {

			// 刷新信息数
			refreshMessageBadge();
		}
	}

}

/*
 * Hosts up to five tabs, each tied to a child activity whose window view is shown in one page of a
 * ViewPager. Subclasses assign tab views under any of several field names and override intent
 * factories; getTabView and createTabIntent resolve each position to its first non-null candidate.
 * initTabs binds clicks, builds one FrameLayout page per counted tab and selects the starting tab.
 * Every later selection, from a click, a swipe or setTab, goes through onTabSelected, which syncs
 * tab1..tab5 and tabText1..tabText5, restyles, hands the tab's intent to startInPage when
 * isTabAdded holds, and moves the pager. Tab views must be assigned before initTabs, since
 * counting, listeners and pages all depend on them.
 */
package com.quadavik;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * @Title: AbstractViewPagerTabViewActivityGroup
 * @Description: 带有滑动tab的页面的父类Activity。每个tab对应一个子Activity，子Activity的界面作为ViewPager的一页。
 *               子类在initTabs()之前给tab视图赋值（tab1/tab1View/tabView1/firstTab...，同一位置的几个名字任取其一），
 *               并提供每个tab的intent（createFirstTabIntent/createSecondTabIntent...或其别名）。
 */
public abstract class AbstractViewPagerTabViewActivityGroup extends AbstractBaseActivity {

	/** 最多5个tab，同一位置的几个名字由子类任选其一赋值 */
	protected View tab1;
	protected View tab2;
	protected View tab3;
	protected View tab4;
	protected View tab5;

	/**
	 * Alternate names for positions 1 to 4. getTabView prefers tabViewN, then tabNView, then
	 * firstTab/secondTab/thirdTab, then topicTab/memberTab/introTab, and tabN last.
	 */
	protected View tab1View;
	protected View tab2View;
	protected View tab3View;
	protected View tab4View;

	protected View tabView1;
	protected View tabView2;
	protected View tabView3;
	protected View tabView4;

	protected View firstTab;
	protected View secondTab;
	protected View thirdTab;

	/** 群房间的三个tab：话题、成员、资料 */
	protected View topicTab;
	protected View memberTab;
	protected View introTab;

	/** tab的文字 */
	protected TextView tabText1;
	protected TextView tabText2;
	protected TextView tabText3;
	protected TextView tabText4;
	protected TextView tabText5;

	/** 选中tab下方的指示条 */
	protected View tabIndicator1;
	protected View tabIndicator2;
	protected View tabIndicator3;
	protected View tabIndicator4;

	/** tab所在的容器 */
	protected ViewGroup tabContainer;

	/** 当前选中的tab，从1开始 */
	protected int selectedTabIndex = -1;
	/**
	 * onTabSelected writes all three index fields together, so they always match; -1 means no tab
	 * has been selected yet.
	 */
	protected int currentTabIndex = -1;
	protected int currentTab = -1;

	/**
	 * Looked up from R.id.tab_view_pager on the first initPager call; it stays null if the layout
	 * lacks that id, and every use checks for null.
	 */
	private ViewPager viewPager;
	/** 每个tab一页，子Activity的界面放入对应页中 */
	private final List<FrameLayout> pages = new ArrayList<FrameLayout>();

	/**
	 * Ids tried in this order inside a tab view by findTabText before it falls back to a
	 * depth-first search for any TextView.
	 */
	private static final int[] TAB_TEXT_IDS = { R.id.tab1_text, R.id.tab2_text };

	// ---------------------------------------------------------------- tab intents (各位置的intent)

	protected Intent createFirstTabIntent(boolean refresh) {
		// Every factory returns null by default. If all names for a position return null, no child
		// activity is shown for that tab. The refresh argument receives the clicked flag from
		// onTabSelected.
		return null;
	}

	protected Intent createSecondTabIntent(boolean refresh) {
		return null;
	}

	protected Intent createThirdTabIntent(boolean refresh) {
		return null;
	}

	protected Intent createFourthTabIntent(boolean refresh) {
		return null;
	}

	protected Intent createFifthTabIntent(boolean refresh) {
		return null;
	}

	/** 第1个tab的其他名字 */
	protected Intent createCurrentTabIntent(boolean refresh) {
		return null;
	}

	protected Intent createTopicTabIntent(boolean refresh) {
		return null;
	}

	protected Intent getFriendTimelineIntent(boolean refresh) {
		return null;
	}

	protected Intent createLocalContactsIntent(boolean refresh) {
		return null;
	}

	protected Intent getIndustryTabIntent(boolean refresh) {
		return null;
	}

	protected Intent createPrimaryIntent(boolean refresh) {
		return null;
	}

	protected Intent createLeftTabIntent(boolean refresh) {
		return null;
	}

	/** 第2个tab的其他名字 */
	protected Intent createMemberTabIntent(boolean refresh) {
		return null;
	}

	protected Intent getPurchaseTimelineIntent(boolean refresh) {
		return null;
	}

	protected Intent createFriendsIntent(boolean refresh) {
		return null;
	}

	protected Intent createWeiboContactsIntent(boolean refresh) {
		return null;
	}

	protected Intent getNearbyTabIntent(boolean refresh) {
		return null;
	}

	protected Intent createSecondaryIntent(boolean refresh) {
		return null;
	}

	protected Intent createRightTabIntent(boolean refresh) {
		return null;
	}

	/** 第3个tab的其他名字 */
	protected Intent createIntroTabIntent(boolean refresh) {
		return null;
	}

	protected Intent getNewsTimelineIntent(boolean refresh) {
		return null;
	}

	protected Intent getDynamicTabIntent(boolean refresh) {
		return null;
	}

	/** 取第index个tab的intent：依次问该位置的各个名字，第一个非空的为准 */
	private Intent createTabIntent(int index, boolean refresh) {
		// Positions 4 and 5 have only one name each; any other index, such as 0 or 6, returns
		// null.
		Intent intent = null;
		switch (index) {
		case 1:
			intent = createFirstTabIntent(refresh);
			if (intent == null) intent = createCurrentTabIntent(refresh);
			if (intent == null) intent = createTopicTabIntent(refresh);
			if (intent == null) intent = getFriendTimelineIntent(refresh);
			if (intent == null) intent = createLocalContactsIntent(refresh);
			if (intent == null) intent = getIndustryTabIntent(refresh);
			if (intent == null) intent = createPrimaryIntent(refresh);
			if (intent == null) intent = createLeftTabIntent(refresh);
			break;
		case 2:
			intent = createSecondTabIntent(refresh);
			if (intent == null) intent = createMemberTabIntent(refresh);
			if (intent == null) intent = getPurchaseTimelineIntent(refresh);
			if (intent == null) intent = createFriendsIntent(refresh);
			if (intent == null) intent = createWeiboContactsIntent(refresh);
			if (intent == null) intent = getNearbyTabIntent(refresh);
			if (intent == null) intent = createSecondaryIntent(refresh);
			if (intent == null) intent = createRightTabIntent(refresh);
			break;
		case 3:
			intent = createThirdTabIntent(refresh);
			if (intent == null) intent = createIntroTabIntent(refresh);
			if (intent == null) intent = getNewsTimelineIntent(refresh);
			if (intent == null) intent = getDynamicTabIntent(refresh);
			break;
		case 4:
			intent = createFourthTabIntent(refresh);
			break;
		case 5:
			intent = createFifthTabIntent(refresh);
			break;
		}
		return intent;
	}

	// ---------------------------------------------------------------- tab count / default tab

	/** tab个数，默认是已赋值的tab视图个数 */
	protected int getTabCount() {
		// Counts up to the highest position that has a view, not the number of views. With views
		// only at 1 and 3, count becomes 1 and then 3, so an empty page is also built for position
		// 2.
		int count = 0;
		for (int i = 1; i <= 5; i++) {
			if (getTabView(i) != null) {
				count = i;
			}
		}
		return count;
	}

	/** 默认选中的tab（从1开始），extra_tabbarIndex优先 */
	protected int getDefaultTab() {
		// Subclasses can override either this or getTabIndex; both default to the first tab.
		return getTabIndex();
	}

	protected int getTabIndex() {
		return 1;
	}

	/** tab的样式编号，子类可区分不同外观 */
	protected int getTabStyle() {
		return 1;
	}

	/** 第index个tab的视图 */
	protected View getTabView(int index) {
		// Position 5 has only tab5. Any index outside 1 to 5 yields null, and callers treat null
		// as no tab.
		switch (index) {
		case 1:
			return first(tabView1, tab1View, firstTab, topicTab, tab1);
		case 2:
			return first(tabView2, tab2View, secondTab, memberTab, tab2);
		case 3:
			return first(tabView3, tab3View, thirdTab, introTab, tab3);
		case 4:
			return first(tabView4, tab4View, tab4);
		case 5:
			return tab5;
		}
		return null;
	}

	private static View first(View... views) {
		for (View v : views) {
			if (v != null) {
				return v;
			}
		}
		return null;
	}

	/** 把当前各位置的tab视图同步到tab1..tab5和tabText1..tabText5上，供样式方法使用 */
	private void syncTabFields() {
		// tabN is the last candidate for positions 1 to 4, so writing the resolved view back into
		// it never changes what getTabView returns later.
		View[] views = new View[5];
		TextView[] texts = new TextView[5];
		for (int i = 0; i < 5; i++) {
			views[i] = getTabView(i + 1);
			texts[i] = findTabText(views[i]);
		}
		tab1 = views[0];
		tab2 = views[1];
		tab3 = views[2];
		tab4 = views[3];
		tab5 = views[4];
		tabText1 = texts[0];
		tabText2 = texts[1];
		tabText3 = texts[2];
		tabText4 = texts[3];
		tabText5 = texts[4];
	}

	private static TextView findTabText(View tab) {
		if (tab == null) {
			return null;
		}
		// A tab that is itself a TextView is used directly.
		if (tab instanceof TextView) {
			return (TextView) tab;
		}
		for (int id : TAB_TEXT_IDS) {
			View v = tab.findViewById(id);
			if (v instanceof TextView) {
				return (TextView) v;
			}
		}
		return findFirstTextView(tab);
	}

	/**
	 * Pre-order, depth-first search in child order; nested groups are searched fully before later
	 * siblings.
	 */
	private static TextView findFirstTextView(View view) {
		if (view instanceof TextView) {
			return (TextView) view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				TextView tv = findFirstTextView(group.getChildAt(i));
				if (tv != null) {
					return tv;
				}
			}
		}
		return null;
	}

	// ---------------------------------------------------------------- styles

	/** 重置全部tab为未选中状态 */
	protected void resetTabStyles() {
		// Only the selected state is cleared here, which drives selector drawables. Subclasses
		// that recolor text call super first.
		for (int i = 1; i <= 5; i++) {
			View tab = getTabView(i);
			if (tab != null) {
				tab.setSelected(false);
			}
		}
	}

	/** 高亮显示选中的tab */
	protected void setTabTextColor(int index) {
		// Marks only the selected state; an index with no view changes nothing.
		View tab = getTabView(index);
		if (tab != null) {
			tab.setSelected(true);
		}
	}

	private void updateIndicators(int index) {
		// There are only four indicators, so selecting tab 5 hides all of them. Indicators missing
		// from the layout stay null and are skipped.
		View[] indicators = { tabIndicator1, tabIndicator2, tabIndicator3, tabIndicator4 };
		for (int i = 0; i < indicators.length; i++) {
			if (indicators[i] != null) {
				indicators[i].setVisibility(i + 1 == index ? View.VISIBLE : View.INVISIBLE);
			}
		}
	}

	// ---------------------------------------------------------------- tabs

	/** 点击tab */
	private final View.OnClickListener tabClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// A click is matched by identity against each resolved tab view and passes clicked
			// true. A view that matches no tab is ignored.
			for (int i = 1; i <= 5; i++) {
				if (v != null && v == getTabView(i)) {
					onTabChanged(i, true);
					return;
				}
			}
		}
	};

	/** 初始化tab：绑定点击、建立页面并选中默认tab。子类须先给tab视图赋值 */
	protected void initTabs() {
		// Indicators are looked up again on every call, so rebuildTab picks up layout changes.
		tabIndicator1 = findViewById(R.id.tab1_indicator);
		tabIndicator2 = findViewById(R.id.tab2_indicator);
		tabIndicator3 = findViewById(R.id.tab3_indicator);
		tabIndicator4 = findViewById(R.id.tab4_indicator);
		for (int i = 1; i <= 5; i++) {
			View tab = getTabView(i);
			if (tab != null) {
				tab.setOnClickListener(tabClickListener);
			}
		}
		initPager();
		// Starts from the int extra if present, else getDefaultTab, and falls back to 1 when out
		// of range. For example, extra 4 with three tabs gives 1. With no tab views the count is
		// 0, so 1 is chosen anyway.
		int tab = getIntent().getIntExtra("extra_tabbarIndex", getDefaultTab());
		if (tab < 1 || tab > getTabCount()) {
			tab = 1;
		}
		// Initial selection passes clicked false, so the intent factories get refresh false.
		onTabChanged(tab, false);
	}

	/** 重新建立tab，同initTabs */
	protected void rebuildTab() {
		// New empty pages replace the old ones. The selected tab's view lands in its new page only
		// through onTabSelected's isTabAdded path.
		initTabs();
	}

	private void initPager() {
		if (viewPager == null) {
			viewPager = (ViewPager) findViewById(R.id.tab_view_pager);
		}
		// Cleared first so a rebuild does not append pages after the old ones.
		pages.clear();
		int count = getTabCount();
		for (int i = 0; i < count; i++) {
			pages.add(new FrameLayout(this));
		}
		if (viewPager != null) {
			// A limit of count minus 1 keeps every page alive while swiping, e.g. 2 for three
			// tabs; the minimum is 1 so one tab or none still gives a valid value.
			viewPager.setOffscreenPageLimit(Math.max(1, count - 1));
			viewPager.setAdapter(pagerAdapter);
			// The adapter is set again on each rebuild so the pager rereads the new page list.
			viewPager.setOnPageChangeListener(pageChangeListener);
		}
	}

	/**
	 * Each page is a fixed FrameLayout that serves as both the view and the key object.
	 */
	private final PagerAdapter pagerAdapter = new PagerAdapter() {

		@Override
		public int getCount() {
			return pages.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View page = pages.get(position);
			// A view that already has a parent cannot be added again, so an attached page is
			// returned as is.
			if (page.getParent() == null) {
				container.addView(page);
			}
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The page stays in pages with its children, so instantiateItem can add it back later
			// unchanged.
			container.removeView((View) object);
		}
	};

	private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			// 滑动到某页时选中对应的tab
			if (position + 1 != selectedTabIndex) {
				// Prevents a loop: onTabSelected calls setCurrentItem, which fires this listener,
				// but by then selectedTabIndex already equals position plus 1.
				onTabChanged(position + 1, false);
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};

	/** 选中第index个tab，clicked表示是否由点击触发 */
	public void onTabChanged(int index, boolean clicked) {
		// Public entry for clicks, swipes and setTab; everything funnels into onTabSelected.
		onTabSelected(index, clicked);
	}

	/** 选中第index个tab：更新样式，取得tab的intent，显示其页面 */
	protected void onTabSelected(int index, boolean clicked) {
		// Set before the pager moves so the page listener's guard sees the new index.
		selectedTabIndex = index;
		currentTabIndex = index;
		currentTab = index;
		// Synced before styling because subclass styles read the tabText fields.
		syncTabFields();
		resetTabStyles();
		setTabTextColor(index);
		updateIndicators(index);
		Intent intent = createTabIntent(index, clicked);
		// startInPage runs only when the local activity manager already holds an activity for this
		// intent's component. Otherwise the page keeps whatever it already contains.
		if (intent != null && isTabAdded(intent)) {
			// 已启动的tab成为当前Activity
			startInPage(index, intent);
		}
		// The pager moves only if a page exists for the index and it is not already current; for
		// example, index 3 with two pages leaves the pager where it is.
		if (viewPager != null && index - 1 < pages.size() && viewPager.getCurrentItem() != index - 1) {
			viewPager.setCurrentItem(index - 1);
		}
	}

	/** 选中第index个tab，同onTabChanged */
	protected void setTab(int index, boolean clicked) {
		// Alias for onTabChanged.
		onTabChanged(index, clicked);
	}

	/** 启动intent对应的子Activity，其界面放入第index个tab的页中 */
	private void startInPage(int index, Intent intent) {
		// The extra is added only if absent, so a caller's value is kept.
		if (intent.getStringExtra(EXTRA_PARENT_ACTIVITY_CLASS_NAME) == null) {
			intent.putExtra(EXTRA_PARENT_ACTIVITY_CLASS_NAME, getClass().getName());
		}
		// The component class name serves as the local activity id, which is the same key
		// isTabAdded looks up.
		String className = intent.getComponent().getClassName();
		Window window = getLocalActivityManager().startActivity(className, intent);
		// For an index without a page, the activity is still started but its view is not placed
		// anywhere.
		if (index >= 1 && index <= pages.size()) {
			View decor = window.getDecorView();
			FrameLayout page = pages.get(index - 1);
			// A view can have only one parent, so the decor view is detached from its old parent,
			// and the page is emptied so it holds just this one view.
			if (decor.getParent() != page) {
				if (decor.getParent() instanceof ViewGroup) {
					((ViewGroup) decor.getParent()).removeView(decor);
				}
				page.removeAllViews();
				page.addView(decor, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
						FrameLayout.LayoutParams.MATCH_PARENT));
			}
		}
	}

	/** 把intent对应的Activity加为当前选中tab的页面（已加过则不再启动） */
	protected void addTab(Intent intent) {
		// Targets the selected tab, or tab 1 before any selection.
		int index = selectedTabIndex > 0 ? selectedTabIndex : 1;
		startInPage(index, intent);
	}

	/**
	 * This and the following methods are aliases that all delegate to addTab.
	 */
	public void addTabIntent(Intent intent) {
		addTab(intent);
	}

	protected void addTabActivity(Intent intent) {
		addTab(intent);
	}

	protected void addPage(Intent intent) {
		addTab(intent);
	}

	protected void startTabActivity(Intent intent) {
		addTab(intent);
	}

	protected void prepareTabActivity(Intent intent) {
		addTab(intent);
	}

	public void applyTabIntent(Intent intent) {
		addTab(intent);
	}

	protected void setupTabIntent(Intent intent) {
		addTab(intent);
	}

	protected void prepareTabIntent(Intent intent) {
		addTab(intent);
	}

	/** intent对应的Activity是否已作为tab启动 */
	protected boolean isTabAdded(Intent intent) {
		// A null intent or null component gives false instead of a lookup.
		return intent != null && intent.getComponent() != null
				&& getLocalActivityManager().getActivity(intent.getComponent().getClassName()) != null;
	}

	/**
	 * This and the following methods are aliases of isTabAdded.
	 */
	protected boolean containsTabIntent(Intent intent) {
		return isTabAdded(intent);
	}

	protected boolean hasTabActivity(Intent intent) {
		return isTabAdded(intent);
	}

	protected boolean hasPage(Intent intent) {
		return isTabAdded(intent);
	}

	protected boolean isActivityCreated(Intent intent) {
		return isTabAdded(intent);
	}

	protected boolean isActivityStarted(Intent intent) {
		return isTabAdded(intent);
	}

	protected boolean isTabActivityStarted(Intent intent) {
		return isTabAdded(intent);
	}

	protected boolean isTabIntentApplied(Intent intent) {
		return isTabAdded(intent);
	}

	@Override
	protected Activity getMainActivity() {
		// The group itself serves as the main activity for dialogs, toasts and intents.
		return this;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The container is found after super.onCreate, so the layout must already be set by then.
		// Subclasses that restyle the tab bar rely on this field.
		super.onCreate(savedInstanceState);
		// tab所在的容器：第一个tab的父视图
		View tab = findViewById(R.id.tab1);
		// tabContainer stays null when R.id.tab1 is missing or its parent is not a ViewGroup.
		if (tab != null && tab.getParent() instanceof ViewGroup) {
			tabContainer = (ViewGroup) tab.getParent();
		}
	}
}

/*
 * Hosts up to five tab views and embeds child activities inside its own layout through the
 * LocalActivityManager. selectTab restyles the tabs, asks the matching createXTabIntent hook for
 * an intent, and records that intent's class name once per tab, but it never shows the intent
 * itself. showActivityInGroup swaps a container's content for the decor view of a started child,
 * and destroyOtherActivities uses the recorded names to finish every tab but one. Subclasses
 * assign the tab views before onResume, which makes the first selection and attaches the tab click
 * listener.
 */
package com.quadavik;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.bellatro.android.util.StringUtils;

/**
 * @Title: AbstractTabViewActivityGroup
 * @Description: 带有tab的页面的父类Activity
 */
public abstract class AbstractTabViewActivityGroup extends AbstractBaseActivity {

	/** 各SubTab对应的ClassName */
	private String firstTabClassName;
	private String secondTabClassName;
	private String thirdTabClassName;
	private String fourthTabClassName;
	private String fifthTabClassName;

	/** tabbar的5个tab */
	protected View firstTab;
	protected View secondTab;
	protected View thirdTab;
	protected View fourthTab;
	protected View fifthTab;

	/** 默认选上的index */
	private int initialTab = 1;
	/** 当前选中的index */
	protected int selectedTab = -1;

	/** 内容布局 */
	private ViewGroup contentLayout;
	/** subnav布局 */
	public ViewGroup subNavLayout;

	/**
	 * 显示在内容contentLayout中去
	 * 
	 * @param intent
	 */
	public void showInContent(Intent intent) {
		showActivityInGroup(intent, contentLayout);
	}

	/**
	 * ActivityGroup中启动子Activity
	 * 
	 * @param intent
	 * @param container
	 */
	public void showActivityInGroup(Intent intent, ViewGroup container) {
		// A null intent is ignored. The intent needs an explicit component, because its class name
		// serves as the child's id in the LocalActivityManager, which gives each class a single
		// slot.
		if (intent != null) {
			// 检测intent中是否有Base_Extra_ParentActivityClassName标识
			if (intent.getStringExtra(EXTRA_PARENT_ACTIVITY_CLASS_NAME) == null) {
				intent.putExtra(EXTRA_PARENT_ACTIVITY_CLASS_NAME, getClass().getName());
			}

			String classToBeStart = intent.getComponent().getClassName();

			// 如果当前已是该activity，则忽略
			String classPrevious = this.getLocalActivityManager().getCurrentId();
			// The container is emptied first, so it only ever holds one child's decor view.
			if (classPrevious == null || !classToBeStart.equals(classPrevious)) {
				container.removeAllViews();
				Window w = getLocalActivityManager().startActivity(classToBeStart, intent);
				container.addView(w.getDecorView());
			}
		}
	}

	/** tab未选中时的背景 */
	protected int getTabBackground() {
		return R.drawable.nav_sub_tab_background;
	}

	/** tab选中时的背景 */
	protected int getTabFocusedBackground() {
		return R.drawable.nav_sub_title_focused_background;
	}

	/** 重置全部tab为未点击状态 */
	protected void resetTabBackgrounds() {
		if (firstTab != null) {
			firstTab.setBackgroundResource(getTabBackground());
		}
		if (secondTab != null) {
			secondTab.setBackgroundResource(getTabBackground());
		}
		if (thirdTab != null) {
			thirdTab.setBackgroundResource(getTabBackground());
		}
		if (fourthTab != null) {
			fourthTab.setBackgroundResource(getTabBackground());
		}
		if (fifthTab != null) {
			fifthTab.setBackgroundResource(getTabBackground());
		}
	}

	/** 高亮显示当前选中的tab */
	protected void highlightTab(int tabIndex) {
		switch (tabIndex) {
			case 1:
				if (firstTab != null) {
					firstTab.setBackgroundResource(getTabFocusedBackground());
				}
				break;
			case 2:
				if (secondTab != null) {
					secondTab.setBackgroundResource(getTabFocusedBackground());
				}
				break;
			case 3:
				if (thirdTab != null) {
					thirdTab.setBackgroundResource(getTabFocusedBackground());
				}
				break;
			case 4:
				if (fourthTab != null) {
					fourthTab.setBackgroundResource(getTabFocusedBackground());
				}
				break;
			case 5:
				if (fifthTab != null) {
					fifthTab.setBackgroundResource(getTabFocusedBackground());
				}
				break;
		}
	}

	/**
	 * Hooks for subclasses; the default null means the tab has no screen, and no class name is
	 * recorded for it.
	 */
	protected Intent createFirstTabIntent(boolean refresh) {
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

	/** 点击tab选择 */
	private final View.OnClickListener tabClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v != null) {
				// Tabs are matched by view id from first to fifth, so the first tab with the
				// clicked id wins. A null view selects tab 1 without refresh.
				if (firstTab != null && v.getId() == firstTab.getId()) {
					selectTab(1, true);
				} else if (secondTab != null && v.getId() == secondTab.getId()) {
					selectTab(2, true);
				} else if (thirdTab != null && v.getId() == thirdTab.getId()) {
					selectTab(3, true);
				} else if (fourthTab != null && v.getId() == fourthTab.getId()) {
					selectTab(4, true);
				} else if (fifthTab != null && v.getId() == fifthTab.getId()) {
					selectTab(5, true);
				}
			} else {
				selectTab(1, false);
			}
		}
	};

	protected void selectTab(int tabIndex, boolean needToRefresh) {
		resetTabBackgrounds();
		highlightTab(tabIndex);
		// initialTab follows the selection, so onResume, which compares it with selectedTab, does
		// not reselect on later resumes.
		initialTab = tabIndex;
		selectedTab = tabIndex;
		switch (tabIndex) {
			case 1:
				Intent firstTabIntent = createFirstTabIntent(needToRefresh);
				// The class name is kept only the first time, so a later intent for the same tab
				// with another class does not replace it.
				if (StringUtils.isEmpty(firstTabClassName) && firstTabIntent != null) {
					firstTabClassName = firstTabIntent.getComponent().getClassName();
				}
				break;
			case 2:
				Intent secondTabIntent = createSecondTabIntent(needToRefresh);
				if (StringUtils.isEmpty(secondTabClassName) && secondTabIntent != null) {
					secondTabClassName = secondTabIntent.getComponent().getClassName();
				}
				break;
			case 3:
				Intent thirdTabIntent = createThirdTabIntent(needToRefresh);
				if (StringUtils.isEmpty(thirdTabClassName) && thirdTabIntent != null) {
					thirdTabClassName = thirdTabIntent.getComponent().getClassName();
				}
				break;
			case 4:
				Intent fourthTabIntent = createFourthTabIntent(needToRefresh);
				if (StringUtils.isEmpty(fourthTabClassName) && fourthTabIntent != null) {
					fourthTabClassName = fourthTabIntent.getComponent().getClassName();
				}
				break;
			case 5:
				Intent fifthTabIntent = createFifthTabIntent(needToRefresh);
				if (StringUtils.isEmpty(fifthTabClassName) && fifthTabIntent != null) {
					fifthTabClassName = fifthTabIntent.getComponent().getClassName();
				}
				break;
		}
	}

	/** 销毁destoryClassName之外的全部Tab对应的Activity */
	public void destroyOtherActivities(Intent destoryClassName) {
		// Tabs with no recorded class name are skipped, and names compare ignoring case. Example:
		// if tabs 1 and 2 are recorded and an intent for tab 2's class is passed, only tab 1's
		// activity is destroyed; with a null intent both are.
		String[] activityNames = { firstTabClassName, secondTabClassName, thirdTabClassName, fourthTabClassName, fifthTabClassName };
		String exceptActivityClassName = null;
		if (destoryClassName != null) {
			exceptActivityClassName = destoryClassName.getComponent().getClassName();
		}
		for (int i = 0; i < activityNames.length; i++) {
			String activityName = activityNames[i];
			if (StringUtils.isNotEmpty(activityName) && (StringUtils.isEmpty(exceptActivityClassName) || !exceptActivityClassName.equalsIgnoreCase(activityName))) {
				getLocalActivityManager().destroyActivity(activityName, true);
			}
		}
	}

	@Override
	public void startActivity(Intent intent) {
		// Every start from this group slides the new screen in from the right, applied on the main
		// activity.
		super.startActivity(intent);
		getMainActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		getMainActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	@Override
	protected Activity getMainActivity() {
		return this;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// contentLayout stays null when the layout has no content_layout view; subNavLayout is
		// looked up without such a check.
		if (findViewById(R.id.content_layout) != null) {
			contentLayout = (ViewGroup) findViewById(R.id.content_layout);
		}
		subNavLayout = (ViewGroup) findViewById(R.id.subnav_layout);
		// The tab to open first comes from the launching intent and defaults to 1.
		initialTab = getIntent().getIntExtra("extra_tabbarIndex", 1);
	}

	@Override
	protected void onResume() {
		// selectedTab starts at -1, so on the first resume this branch runs for any tab index from
		// 1 to 5. It selects the starting tab without refresh and attaches the click listener to
		// each tab view already assigned.
		if (selectedTab != initialTab) {
			selectedTab = initialTab;
			selectTab(selectedTab, false);
			if (firstTab != null) {
				firstTab.setOnClickListener(tabClickListener);
			}
			if (secondTab != null) {
				secondTab.setOnClickListener(tabClickListener);
			}
			if (thirdTab != null) {
				thirdTab.setOnClickListener(tabClickListener);
			}
			if (fourthTab != null) {
				fourthTab.setOnClickListener(tabClickListener);
			}
			if (fifthTab != null) {
				fifthTab.setOnClickListener(tabClickListener);
			}
		}
		super.onResume();
	}
}

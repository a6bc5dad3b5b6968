package com.quadavik;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.quadavik.app.msg.MessageCentreActivityV2;
import com.quadavik.app.product.ProductEditActivity;
import com.quadavik.app.timeline.FriendTimelineListActivity;
import com.quadavik.app.timeline.IndustryNewsTimeLineActivity;
import com.quadavik.app.timeline.IndustryPurchaseTimeLineActivity;
import com.quadavik.event2.DefaultEvent;
import com.quadavik.ui.DialogButtonListeners;
import com.bellatro.android.util.MobclickAgentUtils;
import com.bellatro.client.android.entity.UpgradeInfos;
import com.bellatro.client.android.entity.constant.UserSharedPrefferencesConstant;

/**
 * 首页<br>
 * 
 */
public class TabView1Activity extends AbstractViewPagerV4StyleTabViewActivityGroup {
    
    private UserSharedPrefferencesConstant userSharedPrefs;
    
    private View topBanner1;
    
    private View topBanner2;
    
    private View topBanner3;
    
    private View redPoint3;

    /** 最近一次选中的tab索引 */
    private int currentTab;

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected Intent getFriendTimelineIntent(boolean needToResetOnTimeline) {
		MobclickAgentUtils.onEvent(getMainActivity(), "Clickonanetworkofdynamic", "人脉动态点击"); // 人脉动态 点击
		if (needToResetOnTimeline) {
			MobclickAgentUtils.onEvent(getMainActivity(),
					"Click_renmaidongtai", "首页内人脉动态点击");
			
			MobclickAgentUtils.onEvent(getMainActivity(), "HP_DynamicListClick_v1635", "首页_点击人脉动态tab");
		}
		return buildTabIntent(FriendTimelineListActivity.class, needToResetOnTimeline);
	}

	@Override
	public void onTabChanged(int tabIndex, boolean clicked) {
		super.onTabChanged(tabIndex, clicked);
		// This is set after super, so the base switch still sees the previous tab. buildTabIntent
		// compares it with selectedTabIndex to spot a repeat selection of the same tab.
		this.currentTab = tabIndex;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected Intent getPurchaseTimelineIntent(boolean needToResetOnTimeline) {
		if (needToResetOnTimeline) {
			MobclickAgentUtils.onEvent(getMainActivity(), 
					"Click_shouye_caigoujihui", "首页内采购机会点击");
			
			MobclickAgentUtils.onEvent(getMainActivity(), "HP_BuyListClick_v1635", "首页_点击采购机会tab");
		}
		return buildTabIntent(IndustryPurchaseTimeLineActivity.class, needToResetOnTimeline);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected Intent getNewsTimelineIntent(boolean needToResetOnTimeline) {
		// The red point is cleared the first time the news tab is opened, and false is stored so
		// it stays cleared.
		if (redPoint3.getVisibility() == View.VISIBLE) {
			redPoint3.setVisibility(View.GONE);
			userSharedPrefs.setBoolean("KEYNAMEOFREDPOINT3", false);
		}
		if (needToResetOnTimeline) {
			MobclickAgentUtils.onEvent(getMainActivity(), 
					"Click_shouye_hangyezixun", "首页内行业资讯点击");
			
			MobclickAgentUtils.onEvent(getMainActivity(), "HP_NewsListClick_v1635", "首页_点击行业资讯tab");
		}
		return buildTabIntent(IndustryNewsTimeLineActivity.class, needToResetOnTimeline);
	}
	
	/**
	 * The first request starts the tab activity. Later requests reuse it and refresh the list only
	 * when a reset is asked for on the tab that is already current.
	 */
	private Intent buildTabIntent(Class<?> timelineClass, boolean needToResetOnTimeline) {
		Intent intent = new Intent(this, timelineClass);
		if (!isTabActivityStarted(intent) ) {
			startTabActivity(intent);
		} else {
			final String timelineClassName = intent.getComponent().getClassName();
			Activity activity = getLocalActivityManager().getActivity(timelineClassName);
			// 再次点击当前tab时刷新列表
			if (needToResetOnTimeline && currentTab == selectedTabIndex &&  activity instanceof AbstractListActivity) {
				((AbstractListActivity)activity).postRefresh();
			}
		}
	
		postNavControlsInvalidate();
		updateMessageBadge();
		
		return intent;
	}

    /**
    * 更新消息提示
    */
	public final void updateMessageBadge() {
		// The badge count is the sum of five counters. For example, 3 chats, 2 new friends, 0
		// notices, 1 comment and 0 praises give 6.
		int count = getMessageCentre().getUnreadChatCount() + getMessageCentre().getNewFriendCount()
				+ getMessageCentre().getUnreadNoticeCount() + getMessageCentre().getNewCommentCount() +
				getMessageCentre().getNewPraiseCount();
		
		// messageCountView may be null, but noticeDotView is used without a check. The dot is
		// always hidden here.
		if(getNavigationBarHelper().navLeftPointer != null){
			getNavigationBarHelper().navLeftPointer.setText(DialogButtonListeners.intToString(count));
			getNavigationBarHelper().navLeftPointer.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
		}
		
		getNavigationBarHelper().navLeftVisitorRed.setVisibility(View.GONE);
	}
    
    /**
     * 隐藏所有顶部banner
     */
    public final void hideTopBanners(boolean isEnablePopup){
        // The parameter is not used here, so all three banners are always hidden.
        topBanner1.setVisibility(View.GONE);
        topBanner2.setVisibility(View.GONE);
        topBanner3.setVisibility(View.GONE);
    }

	@Override
	protected Activity getMainActivity() {
		// Analytics and activity launches use the hosting parent as their context.
		return getParent();
	}

	@Override
	protected int getTabIndex() {
		return 3;
	}
	
	protected void initTopBanners() {
		topBanner1 = findViewById(R.id.top_banner_1);
		topBanner2 = findViewById(R.id.top_banner_2);
		topBanner3 = findViewById(R.id.top_banner_3);
		
		// An alpha of 200 out of 255 leaves each banner background about 78% opaque.
		topBanner1.getBackground().setAlpha(200);
		topBanner2.getBackground().setAlpha(200);
		topBanner3.getBackground().setAlpha(200);

		topBanner1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				MobclickAgentUtils.onEvent(getMainActivity(), "TodiscovernewcontactsClick", "去发现新的人脉点击");
				Intent intent = new Intent(getMainActivity(), TabView2Activity.class);
				// This opens TabView2Activity on tab index 2.
				intent.putExtra("extra_tabbarIndex", 2);
				startActivity(intent);
				
				// 记录banner1显示时间
                userSharedPrefs.mFriendTrendsTopBanner1ShownedTime = System.currentTimeMillis();
                // Clicking the banner and closing it both store the current time, saved per user
                // uid.
                userSharedPrefs.saveInstance(getMainActivity(), getCurrentUser().uid);
			}
		});
		
		topBanner2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getMainActivity(), MessagePushSettingActivity.class);
				startActivity(intent);
				
				MobclickAgentUtils.onEvent(getMainActivity(), "NewMessageBanner", "首页点击设置新消息通知Banner");
			}
		});
		
		topBanner3.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getMainActivity(),MySupplyDemandActivity.class);
				intent.putExtra("extra_openWithSlideFromBottom", true);
				startSlideUpActivity(intent);
			}
		});
		
		topBanner1.findViewById(R.id.ic_close).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				topBanner1.setVisibility(View.GONE);
				// 记录banner1显示时间
                userSharedPrefs.mFriendTrendsTopBanner1ShownedTime = System.currentTimeMillis();
                userSharedPrefs.saveInstance(getMainActivity(), getCurrentUser().uid);
			}
		});
		
		topBanner2.findViewById(R.id.ic_close).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				topBanner2.setVisibility(View.GONE);
				// Closing banner 2 is stored for this user, while closing banner 3 only hides it
				// for the life of this view.
				userSharedPrefs.mFriendTrensTopBanner2IsShowned = true;
                userSharedPrefs.saveInstance(getMainActivity(), getCurrentUser().uid);
			}
		});
		
		topBanner3.findViewById(R.id.ic_close).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				topBanner3.setVisibility(View.GONE);
			}
		});
		
		// 默认隐藏banner
		topBanner1.setVisibility(View.GONE);
		topBanner2.setVisibility(View.GONE);
		topBanner3.setVisibility(View.GONE);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// For request 212, only the two timeline types take the chosen industry code. Any other
		// current activity ignores it. data is read without a null check.
		if(requestCode == 212 
				&& resultCode == Activity.RESULT_OK){
			final String selectedIndustryCode = data.getStringExtra("result_industryUnionCode");
			final Activity currentActivity = getCurrentActivity();
			
			if(currentActivity instanceof FriendTimelineListActivity){
				((FriendTimelineListActivity)currentActivity).setIndustryCode(selectedIndustryCode);
			}else if(currentActivity instanceof IndustryNewsTimeLineActivity){
				((IndustryNewsTimeLineActivity)currentActivity).setIndustryCode(selectedIndustryCode);
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so the findViewById calls below and any view
		// lookup during the base setup can find their views.
		super.setContentView(R.layout.tab_view_1_ios_style);
		
		super.onCreate(savedInstanceState);
		
        // getNewsTimelineIntent reads both userSharedPrefs and redPoint3, so they are set before
        // initTabs.
        userSharedPrefs = UserSharedPrefferencesConstant.getCurrentConstant(getMainActivity(), getCurrentUser().uid);
		redPoint3 = findViewById(R.id.red_point_3);
		// The red point is shown on every create, whatever the stored KEYNAMEOFREDPOINT3 flag
		// says.
		redPoint3.setVisibility(View.VISIBLE);
		
		tab1View = findViewById(R.id.tab1);
		tab2View = findViewById(R.id.tab2);
		tab3View = findViewById(R.id.tab3);
        
		initTabs();
		
		// Any value other than -1 opens the message centre at once. The listener is a field
		// initialised at construction, so it is already set here, and it ignores the view passed
		// in.
		boolean needToResetOnTimeline = MessageCentreService.notifiedKind != -1;
		if (needToResetOnTimeline) {
			messageCentreClickListener.onClick(getNavigationBarHelper().navLeft);
		}
		
		initTopBanners();
		
		setupPublishButton();
	}
	
	/**
	 * 设置“发布”点击按钮
	 */
	private final void setupPublishButton() {
		findViewById(R.id.publish).setOnClickListener(new OnClickListener() {
			
			// One listener serves the publish button and every popup item, and it tells them apart
			// by view id. The popup is built on the first click and reused after that.
			private PopupWindow popupWindow;
			
			@Override
			public void onClick(View v) {
				int id = v.getId();
				if (id == R.id.publish_timeline) {
					MobclickAgentUtils.onEvent(TabView1Activity.this,
							"ActionTimelineUGC", "发布动态");
					MobclickAgentUtils.onEvent(TabView1Activity.this,"PublishedUGC", "首页发布动态");
					MobclickAgentUtils.onEvent(TabView1Activity.this,"Publisheddynamicclick", "发布动态点击");
					
					MobclickAgentUtils.onEvent(TabView1Activity.this,"HP_DynamicList_PublishDynamic_v1635",
							"首页_人脉动态_点击发布动态");

					Intent intent = new Intent(TabView1Activity.this,
							PublishDailyDynamicActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startSlideUpActivity(intent);
					
					if (popupWindow != null) {
						popupWindow.dismiss();
					}
				} else if (id == R.id.publish_product) {
					MobclickAgentUtils.onEvent(TabView1Activity.this,
							"ActionTimelineUGC", "发布产品");
					MobclickAgentUtils.onEvent(TabView1Activity.this,"PublishedUGC", "首页发布产品");
					
					MobclickAgentUtils.onEvent(TabView1Activity.this,"HP_DynamicList_PublishGood_v1635",
							"首页_人脉动态_点击发布商品");

					Intent intent = new Intent(getMainActivity(),
							ProductEditActivity.class);
					intent.putExtra("extra_openWithSlideFromBottom",
							true);
					// This class handles request 220 only through super.onActivityResult.
					startActivityForResult(intent,
							220);
					
					// 显示从下往上滑动画效果
					getMainActivity().overridePendingTransition(
							R.anim.in_from_bottom, R.anim.no_anim);

					if (popupWindow != null) {
						popupWindow.dismiss();
					}
				} else if (id == R.id.publish_purchase) {
					MobclickAgentUtils.onEvent(TabView1Activity.this,
							"ActionTimelineUGC", "发布采购");
					MobclickAgentUtils.onEvent(TabView1Activity.this,"PublishedUGC", "首页发布采购");
					MobclickAgentUtils.onEvent(TabView1Activity.this,"Click_fabu_caigou", "首页内发布按钮发布采购点击");
					MobclickAgentUtils.onEvent(TabView1Activity.this,"HP_DynamicList_PublishBuyList_v1635",
							"首页_人脉动态_点击发布采购");

					// Purchase publishing is handed to the shared listener in the activity helper.
					getActivityHelper().publishPurchaseClickListener.onClick(v);
					if (popupWindow != null) {
						popupWindow.dismiss();
					}
				} else if (id == R.id.icon_close) {
					if (popupWindow != null) {
						popupWindow.dismiss();
					}
				} else if (id == R.id.publish) {
					if (popupWindow == null) {
						popupWindow = new PopupWindow(getLayoutInflater()
								.inflate(R.layout.popup_view_publish_timeline_product_purchase, null),
								ViewGroup.LayoutParams.MATCH_PARENT,
								ViewGroup.LayoutParams.MATCH_PARENT);
						popupWindow.getContentView().findViewById(R.id.publish_timeline).setOnClickListener(this);
						popupWindow.getContentView().findViewById(R.id.publish_product).setOnClickListener(this);
						popupWindow.getContentView().findViewById(R.id.publish_purchase).setOnClickListener(this);
						popupWindow.getContentView().findViewById(R.id.icon_close).setOnClickListener(this);
						popupWindow.setFocusable(true);
						popupWindow.setOutsideTouchable(true);
						
						// The popup needs a background for outside touches to dismiss it. It is
						// replaced with transparent_white before every show.
						popupWindow.setBackgroundDrawable(new BitmapDrawable());
					}
					
					View container = getMainActivity().getWindow().getDecorView();
					popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent_white));
					popupWindow.showAtLocation(container, Gravity.CENTER, 0, 0);
					
					MobclickAgentUtils.onEvent(TabView1Activity.this,"HP_DynamicList_PublishClick_v1635",
							"首页_人脉动态_点击发布按钮");
					
				}
			}
		});
	}
	
	/**
	 * Every non-null DefaultEvent refreshes the badge, whatever kind of event it is.
	 */
	public void onEventMainThread(DefaultEvent defaultEvent) {
		if (defaultEvent != null) {
			updateMessageBadge();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		
		postNavControlsInvalidate();
		
		// 在后台线程中执行
		if(getCurrentUser().isPrivilegedUser){
			getAppService().runOnBackstageThread(new Runnable() {
				@Override
				public void run() {
					getActivityHelper().syncCurrentUser(false);
				}
			});
		}
		
		updateMessageBadge();
	}
	
	@SuppressWarnings("deprecation")
	public final void postNavControlsInvalidate() {
		// The whole navigation bar is rewritten on each call, and each call sets a new search
		// listener.
		getNavigationBarHelper().titleLabel.setVisibility(View.VISIBLE);
		getNavigationBarHelper().titleLabel.setText(R.string.app_name_trim);
		
		getNavigationBarHelper().navLeftLayout.setVisibility(View.VISIBLE);
		getNavigationBarHelper().navLeft.setVisibility(View.GONE);
		
		getNavigationBarHelper().navLeft.setVisibility(View.VISIBLE);
		getNavigationBarHelper().navLeft.setImageResource(R.drawable.nav_control_search_2);
		getNavigationBarHelper().navLeft.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MobclickAgentUtils.onEvent(getMainActivity(), "SearchInHomepage", "首页搜索栏点击");
				MobclickAgentUtils.onEvent(getMainActivity(), "Click_shouye_sousuo", "首页内搜索点击");
				MobclickAgentUtils.onEvent(getMainActivity(), "HP_SearchClick_v1635", "首页_点击综合搜索");
				
				// 跳转到搜索页面
				startFadeActivity(new Intent(getMainActivity(), IndexSearchAllActivity.class));
			}
		});
		
		getNavigationBarHelper().navRightLayout.setVisibility(View.VISIBLE);
		getNavigationBarHelper().navRight.setVisibility(View.VISIBLE);
		getNavigationBarHelper().navRight.setImageResource(R.drawable.nav_control_message_centre);
		getNavigationBarHelper().navRight.setOnClickListener(messageCentreClickListener);
		
		getNavigationBarHelper().navRight.setVisibility(View.GONE);
	}
	
	/**
	 * 消息中心按钮点击
	 */
	private final View.OnClickListener messageCentreClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// When an upgrade dialog is showing, the message centre opens only through the
			// runnable. The steps below copy it for the case with no dialog, so the two copies
			// must stay in step.
			boolean isShowingUpgradeDlg = UpgradeInfos.checkUpgradeInMessageCentre(getMainActivity(), new Runnable(){

				@Override
				public void run() {
					MobclickAgentUtils.onEvent(getMainActivity(), "TabbarDeckFunc", "消息点击数");
					MobclickAgentUtils.onEvent(getMainActivity(), "Click_shouye_xiaoxi", "消息点击");
					MobclickAgentUtils.onEvent(getMainActivity(), "HP_MessageCenterClick_v1635", "首页_点击消息中心");
					Intent intent = new Intent(getMainActivity(), MessageCentreActivityV2.class);
					startActivity(intent);
				}});
			if(!isShowingUpgradeDlg){
				MobclickAgentUtils.onEvent(getMainActivity(), "TabbarDeckFunc", "消息点击数");
				MobclickAgentUtils.onEvent(getMainActivity(), "Click_shouye_xiaoxi", "消息点击");
				MobclickAgentUtils.onEvent(getMainActivity(), "HP_MessageCenterClick_v1635", "首页_点击消息中心");
				Intent intent = new Intent(getMainActivity(), MessageCentreActivityV2.class);
				startActivity(intent);
			}
		}
	};
	
}

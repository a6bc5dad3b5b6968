/*
 * Hosts the contact list, nearby list, friend timeline and group list as embedded tab activities,
 * and drives the shared navigation bar, search bar and publish/add menu around them. onCreate sets
 * the layout, prepares the back button and then builds the tabs. Each tab is built through
 * createTabIntent, which either adds the hosted activity or refreshes the one already there, and
 * then resets the navigation bar through postNavControlsInvalidate. That method rewires the search
 * bar and nav icons for the current selectedTabIndex. Clicks on every menu entry go to one
 * listener, and onActivityResult sends each returned result to the visible hosted activity
 * according to its request code.
 */
package com.quadavik;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.quadavik.app.product.ProductEditActivity;
import com.quadavik.app.timeline.FriendTimelineListActivity;
import com.quadavik.db.MyFriendsSyncDb;
import com.bellatro.android.util.DisplayUtil;
import com.bellatro.android.util.LogUtils;
import com.bellatro.android.util.MobclickAgentUtils;
import com.bellatro.client.android.entity.constant.IndustryUniteCode;
import com.bellatro.client.android.entity.constant.UserIndustryConstant;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * Tab group that can run either inside a parent activity or on its own; isOutSide records which,
 * and getMainActivity and the back button depend on it.
 */
public class TabView2Activity extends AbstractViewPagerIOSWhiteStyleInLableTitleTabViewActivityGroup {
    /**
     * Back button, only attached to the left nav area when this activity has no parent; it is
     * created once in initNavBackView.
     */
    private ImageView navBackView;

    @ViewInject(R.id.red_point_3)
    public TextView redPointView;
    
    @ViewInject(R.id.search_layout)
    private View searchLayout;
    @ViewInject(R.id.search_layout_hint_text)
    private TextView searchHintText;
    //搜索按钮点击事件,进入搜索人脉
    private final OnClickListener peopleSearchClickListener;
    //点击群组搜索事件
    private final OnClickListener groupSearchClickListener;
    /**
     * Search listener for the local friends tab; it is refused while the friend list is still
     * syncing.
     */
    private final OnClickListener myFriendSearchClickListener;
    /**
     * True when there is no parent activity. It is set at the start of onCreate, passed to every
     * tab as the "mIsOutSide" extra and used to choose the analytics label for people search.
     */
    private boolean isOutSide = false;
    
    @ViewInject(R.id.publish)
    private View publishView;
    @ViewInject(R.id.publish_text)
    private TextView publishText;
    //添加按钮点击事件,弹出菜单
    private final OnClickListener addMenuClickListener;
    
    /**
     * Last index passed to onTabChanged. onTabChanged assigns it only after super returns, so if
     * super builds a tab inside that call, this still holds the previous index. In that case the
     * check in createTabIntent matches only when the user selects the tab that is already shown.
     */
    private int currentTab;
    /**
     * The listeners are final fields created here, so they capture this instance; getMainActivity
     * is resolved at click time, not at construction time.
     */
    public TabView2Activity() {
        groupSearchClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getMainActivity(), AdvancedPeopleOrGroupSearchActivity.class);
                // Type 1 opens the shared search screen in group mode; the people search below
                // sends no type extra.
                intent.putExtra("extra_type_search", 1);
                startFadeActivity(intent);
                MobclickAgentUtils.onEvent(getMainActivity(), "SC_GroupSearchClick_v1635", "搜人脉_点击群组搜素");
            }
        };
        peopleSearchClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                startFadeActivity(new Intent(getMainActivity(), AdvancedPeopleOrGroupSearchActivity.class));
                
                MobclickAgentUtils.onEvent(getMainActivity(), "ContactsSearch");
                // Gives the same click a different analytics label depending on whether the group
                // is standalone or embedded.
                if (isOutSide) {
                	MobclickAgentUtils.onEvent(getMainActivity(), "LeftSearchPeopleClick", "发现人脉中人脉搜索按钮点击数");
                }
                else {
                	MobclickAgentUtils.onEvent(getMainActivity(), "LeftSearchPeopleClick", "人脉页中人脉搜索按钮点击数");
                }

                MobclickAgentUtils.onEvent(getMainActivity(), "SC_SearchClick_v1635", "搜人脉_点击人脉搜索");
            }
        };
        
        myFriendSearchClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the local search while a sync is running would show partial data, so the
                // user gets a toast until the sync finishes.
                if (!MyFriendsSyncDb.getInstance(getMainActivity()).isSyncing()) {
                    startFadeActivity(new Intent(getMainActivity(), MyFriendSearchListActivity.class));
                    
                    MobclickAgentUtils.onEvent(getMainActivity(), "SC_MyContacts_Search_v1635", "搜人脉_我的人脉_点击本地搜索");
                }
                else {
                    Toast.makeText(getMainActivity(), R.string.text_wait_for_data_load_complete, Toast.LENGTH_SHORT).show();
                }
            }
        };
        
        // Single dispatcher for the publish button, both nav icons and every cell inside the popup
        // menus; each case is chosen by the clicked view's id.
        addMenuClickListener = new OnClickListener() {
            // Created lazily and kept until an explicit dismissal sets it to null. A popup closed
            // by an outside touch stays non-null and is shown again on the next click.
            PopupWindow popupWindow;
            
            void addFriend(){
            	MobclickAgentUtils.onEvent(getMainActivity(), "Click_haoyoutianjia","添加好友点击");
            	MobclickAgentUtils.onEvent(getMainActivity(), "SC_AddOthersClick_v1635", "搜人脉_点击添加人脉");
                getMainActivity().startActivity(new Intent(getMainActivity(), AddContacts2Activity.class));
                getMainActivity().overridePendingTransition(R.anim.in_from_bottom, R.anim.no_anim);
            }
            
            void scanCard(){
                Intent intent = new Intent(getMainActivity(),NameCardListActivity.class);
                intent.putExtra("extra_takePhoto", true);
                startActivity(intent);

                MobclickAgentUtils.onEvent(getMainActivity(), "SC_ScanningClick_v1635", "搜人脉_点击扫描名片");
            }
            
            
            void createGroup(){
            	MobclickAgentUtils.onEvent(getMainActivity(),"Click_qunzu","建立群组点击");
                Intent intent = new Intent(getMainActivity(),CreateGroupInfoActivity.class);
                // Request code 222 is handled in onActivityResult, which refreshes the group list
                // only on RESULT_OK.
                startActivityForResult(intent, 222);
                getMainActivity().overridePendingTransition(R.anim.in_from_bottom, R.anim.no_anim);
            }
            
            void publishDynamic() {
				MobclickAgentUtils.onEvent(TabView2Activity.this, "ActionTimelineUGC", "发布动态");
				MobclickAgentUtils.onEvent(TabView2Activity.this, "PublishedUGC", "首页发布动态");
				MobclickAgentUtils.onEvent(TabView2Activity.this, "Publisheddynamicclick", "发布动态点击");
				MobclickAgentUtils.onEvent(TabView2Activity.this, "HP_DynamicList_PublishDynamic_v1635", "首页_人脉动态_点击发布动态");
                Intent intent = new Intent(TabView2Activity.this, PublishDailyDynamicActivity.class);
                // Clears anything above an existing publish screen, so at most one instance sits
                // on top of the task.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);//单个activity
                startSlideUpActivity(intent);
            }
            
            void publishProduct() {
				MobclickAgentUtils.onEvent(TabView2Activity.this, "ActionTimelineUGC", "发布产品");
				MobclickAgentUtils.onEvent(TabView2Activity.this, "PublishedUGC", "首页发布产品");
				MobclickAgentUtils.onEvent(TabView2Activity.this, "HP_DynamicList_PublishGood_v1635", "首页_人脉动态_点击发布商品");
                // 发布产品
                Intent intent = new Intent(getMainActivity(), ProductEditActivity.class);
                intent.putExtra("extra_openWithSlideFromBottom", true);
                startActivityForResult(intent,220);
                getMainActivity().overridePendingTransition(R.anim.in_from_bottom, R.anim.no_anim);
            }
            
            void publishPurchase() {
				MobclickAgentUtils.onEvent(TabView2Activity.this, "ActionTimelineUGC", "发布采购");
				MobclickAgentUtils.onEvent(TabView2Activity.this, "PublishedUGC", "首页发布采购");
				MobclickAgentUtils.onEvent(TabView2Activity.this, "Click_fabu_caigou", "首页内发布按钮发布采购点击");
				MobclickAgentUtils.onEvent(TabView2Activity.this, "HP_DynamicList_PublishBuyList_v1635", "首页_人脉动态_点击发布采购");
                // Hands off to the shared helper's purchase listener; the null view means that
                // listener must not rely on its argument.
                getActivityHelper().publishPurchaseClickListener.onClick(null);
            }
           
            @SuppressLint("InflateParams") 
			@Override
            public void onClick(View v) {
                // Every click first closes a visible menu, so choosing a cell both runs its action
                // and dismisses the popup.
                if(popupWindow!=null && popupWindow.isShowing()){
                    popupWindow.dismiss();
                    popupWindow = null;
                }
                
                final int viewId = v.getId();
                switch (viewId) {
                    case R.id.cell_add_friend:
                    // The right nav icon and the popup's add-friend cell share one action, as do
                    // the left nav icon and the scan-card cell below.
                    case R.id.nav_right:
                    	addFriend();
                        break;
                    case R.id.cell_scan_card:
                    case R.id.nav_left:
                        // The preference file is per user id, so each account sees the first-time
                        // camera prompt once.
                        SharedPreferences pre = getSharedPreferences("tabview2_activity_sss" + getCurrentUser().id, Context.MODE_PRIVATE);
                        if (pre.getBoolean("isCameraClick", false)) {
                        	scanCard();
                        } else {
                        	new AlertDialog.Builder(getMainActivity()).setMessage("拍摄名片,进行识别").setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    scanCard();
                                }
                            }).show();
                        	// The flag is written as soon as the dialog opens, not on confirm, so
                        	// dismissing the prompt also skips it next time.
                        	SharedPreferences.Editor editor = pre.edit();
                        	editor.putBoolean("isCameraClick", true);
                        	editor.commit();
                        }
                        break;
                    case R.id.cell_create_group:
                    	createGroup();
                		break;
                	case R.id.publish_timeline:
                		publishDynamic();
                		break;
                	case R.id.publish_product:
                		publishProduct();
                		break;
                	case R.id.publish_purchase:
                		publishPurchase();
                		break;
                	case R.id.icon_close:
                		// Nothing to do here; the dismissal at the top of onClick has already
                		// closed the menu.
                		break;
                	default:
                		// On tab 3 the publish button goes straight to posting a timeline entry;
                		// on other tabs it opens the add menu.
                		if (selectedTabIndex == 3) {
                			publishDynamic();
                		} 
                		else {
	                		if (popupWindow == null) {
	                			// 初始化PopupWindow
	                			if (selectedTabIndex == 3) {
	                				popupWindow = new PopupWindow(getLayoutInflater().inflate(R.layout.popup_view_publish_timeline_product_purchase, null), LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
	                				popupWindow.getContentView().findViewById(R.id.publish_timeline).setOnClickListener(this);
	                				popupWindow.getContentView().findViewById(R.id.publish_product).setOnClickListener(this);
	                				popupWindow.getContentView().findViewById(R.id.publish_purchase).setOnClickListener(this);
	                				popupWindow.getContentView().findViewById(R.id.icon_close).setOnClickListener(this);
	                			} else {
									// Full-screen menu with add friend, scan card, create group
									// and close; its tab3 section is hidden. Each cell reports
									// back to this same listener.
									popupWindow = new PopupWindow(getLayoutInflater().inflate(R.layout.pop_view_in_tab_view2_2, null), LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
									popupWindow.getContentView().findViewById(R.id.cell_add_friend).setOnClickListener(this);
									popupWindow.getContentView().findViewById(R.id.cell_scan_card).setOnClickListener(this);
									popupWindow.getContentView().findViewById(R.id.cell_create_group).setOnClickListener(this);
									popupWindow.getContentView().findViewById(R.id.icon_close).setOnClickListener(this);
									popupWindow.getContentView().findViewById(R.id.tab3_layout).setVisibility(View.GONE);
								}
	                        }
	                        // 设置PopupWindow外部区域是否可触摸
	                        popupWindow.setFocusable(true); //设置PopupWindow可获得焦点
	                        // PopupWindow only dismisses on an outside touch when it has a
	                        // background drawable; the second background call below replaces the
	                        // empty one set here.
	                        popupWindow.setOutsideTouchable(true);
	                        popupWindow.setBackgroundDrawable(new BitmapDrawable());
	                        View parent = getMainActivity().getWindow().getDecorView();
	                        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent_white));
	                        // Anchored to the main activity's decor view, so the popup covers the
	                        // whole top-level window even when this group is embedded.
	                        popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
                		}
                        break;
                }
            }
        };
    }

    /**
     * 构建tab的intent,已存在则刷新对应界面
     */
    private Intent createTabIntent(Class<?> activityClass, boolean refresh) {
        // Creates the intent for a tab the first time; on later calls it updates the hosted
        // activity that already exists. Startup JSON payloads from this activity's own intent are
        // forwarded so each tab can render without a first request.
        Intent intent = new Intent(this, activityClass);
        intent.putExtra("extra_includeInTab2", true);
        intent.putExtra("extra_includeInTab2", true);
        intent.putExtra("extra_includeInTab2", true);
        intent.putExtra("extra_includeInTab2", true);
        intent.putExtra("extra_includeInTab2", true);
        intent.putExtra("mIsOutSide", isOutSide);
        intent.putExtra("extra_firstIndustryResponseJson",
                getIntent().getStringExtra("extra_firstIndustryResponseJson"));
        intent.putExtra("extra_firstCityResponseJson", getIntent().getStringExtra("extra_firstCityResponseJson"));
        intent.putExtra("extra_firstRecommendResponseJson",
                getIntent().getStringExtra("extra_firstRecommendResponseJson"));
        if (!hasTabActivity(intent)) {
            addTabActivity(intent);
        } else {
            // The hosted activity is looked up by its class name, so each activity class can
            // occupy at most one tab.
            String className = intent.getComponent().getClassName();
            Activity activity = getLocalActivityManager().getActivity(className);
            if (activity != null) {
                try {
                    // Uses reflection so that any hosted class with a public no-arg
                    // postNavControlsInvalidate can redraw its controls. A class without one
                    // throws, and the exception is only logged.
                    activityClass.getMethod("postNavControlsInvalidate", (Class<?>[]) null).invoke(activity, (Object[]) null);
                } catch (Exception e) {
                    LogUtils.printStackTrace(e);
                }
                // Refresh runs only when it was requested, the tab is the current one and the
                // activity is a list.
                if (refresh && currentTab == selectedTabIndex && activity instanceof AbstractListActivity) {
                    ((AbstractListActivity) activity).postRefresh();
                }
            }
        }
        // Runs after the hosted tab, so this group's nav bar settings are applied last.
        postNavControlsInvalidate();
        return intent;
    }
    
    /**
     * 构建行业tab
     */
    @Override
    protected Intent getIndustryTabIntent(boolean refresh){
    	MobclickAgentUtils.onEvent(this, "ContactsTabPV1255", "人脉tab展现");
		MobclickAgentUtils.onEvent(this, "Clickcontacts", "人脉点击");
		MobclickAgentUtils.onEvent(this, "SC_TradeContactsClick_v1635", "搜人脉_点击行业人脉tab");
        return createTabIntent(IndustryUserListActivity.class,refresh);
    }

    @Override
	public void onTabChanged(int index, boolean refresh) {
		super.onTabChanged(index, refresh);
		this.currentTab = index;
	}

    /**
     * 构建附近的tab
     */
    @Override
    protected Intent getNearbyTabIntent(boolean refresh) {
        MobclickAgentUtils.onEvent(this, "SC_NearbyClick_v1635", "搜人脉_点击附近人脉tab");
        return createTabIntent(CityUserListActivity.class,refresh);
    }

    /**
     * 构建人脉动态tab
     */
    @Override
    protected Intent getDynamicTabIntent(boolean refresh) {
        // The base click event is always sent; the two home-page events are sent only when the tab
        // build asks for a refresh.
        MobclickAgentUtils.onEvent(getMainActivity(), "Clickonanetworkofdynamic", "人脉动态点击");
        if(refresh){
            MobclickAgentUtils.onEvent(getMainActivity(), "Click_renmaidongtai", "首页内人脉动态点击");
            MobclickAgentUtils.onEvent(getMainActivity(), "HP_DynamicListClick_v1635", "首页_点击人脉动态tab");
        }

        return createTabIntent(FriendTimelineListActivity.class,refresh);
    }

    /**
     * 构建群组tab（tab4View；onActivityResult 222/224 刷新的就是它）
     */
    @Override
    protected Intent createFourthTabIntent(boolean refresh) {
        return createTabIntent(GroupsListActivity.class,refresh);
    }

    @Override
    protected int getActivityFinishAminationAction() {
        return ACTIVITY_FINISH_WAY_IS_SLIDE_RIGHT_OUT;
    }

    @Override
    protected Activity getMainActivity() {
        // When embedded, launches, transitions and analytics go through the parent so they act on
        // the visible window.
        return !isOutSide ? getParent() : this;
    }

    @Override
    protected int getDefaultTab() {
        return 3;
    }

    public final void initNavBackView(){
        // Inflated with no root; postNavControlsInvalidate attaches it later and only when
        // standalone.
        navBackView = (ImageView) getLayoutInflater().inflate(R.layout.fix_tab2_new_left_nav_back, null);
        navBackView.setOnClickListener(getActivityHelper().finishClickListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Each branch acts only when the visible hosted activity has the expected type, so a
        // result that arrives after a tab switch is dropped.
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 212) {// 行业

            if (resultCode == Activity.RESULT_OK ) {
                String industryUnionCode = intent.getStringExtra("result_industryUnionCode");
                // Defaults to 0 when the picker returns no direction value.
                int upDownIndustryVal = intent.getIntExtra("result_upDownIndustryVal", 0);
                IndustryUniteCode industryUniteCode = UserIndustryConstant.getIndustryUniteCode(industryUnionCode);
                
               if (getCurrentActivity() instanceof IndustryUserListActivity) {
                   ((IndustryUserListActivity)getCurrentActivity()).setIndustry(industryUniteCode, upDownIndustryVal);
                }
            }
        }
        else if (requestCode == 213) {
        	
        	if (resultCode == Activity.RESULT_OK) {
        		String cityName = intent.getStringExtra("result_cityName");
                if (getCurrentActivity() instanceof CityUserListActivity) {
                    ((CityUserListActivity)getCurrentActivity()).setCityName(cityName);
                }
                else if (getCurrentActivity() instanceof IndustryUserListActivity) {
                    ((IndustryUserListActivity)getCurrentActivity()).setCityName(cityName);
                }
                
        	}
        }
        else if (requestCode == 222) {
            if (getCurrentActivity() instanceof GroupsListActivity) {
              GroupsListActivity groupsListActivity = (GroupsListActivity) getCurrentActivity();
             if(resultCode == Activity.RESULT_OK ){
                groupsListActivity.postRefresh();
             }
            }
        }
        else if (requestCode == 224) {
            // Group changes signal through the custom result code 987 rather than RESULT_OK.
            if(resultCode==987&&getCurrentActivity() instanceof GroupsListActivity){
            	((GroupsListActivity)getCurrentActivity()).postRefresh();
            }
        }
        else if (requestCode == 200) {

            if (getCurrentActivity() instanceof IndustryRecommendUserListActivity) {
                IndustryRecommendUserListActivity recommendUserList = (IndustryRecommendUserListActivity)getCurrentActivity();
                // Counts every return from request 200, whatever the result code.
                recommendUserList.resultCount++;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Computed before anything else so that getMainActivity and the calls below already see
        // the standalone or embedded mode.
        isOutSide = getParent() == null;
    	// Layout is set before super.onCreate so the views it uses exist during the base setup.
    	super.setContentView(R.layout.tab_view_2_ios_white_style_in_lable_title);
        super.onCreate(savedInstanceState);

        tab1View = findViewById(R.id.tab1);
        tab2View = findViewById(R.id.tab2);
        tab3View = findViewById(R.id.tab3);
        tab4View = findViewById(R.id.tab4);
        publishView = findViewById(R.id.publish);

        // before initTabs: its first tab's nav refresh re-attaches the back view when standalone
        initNavBackView();
        // initNavBackView must run before this, because building the first tab re-attaches
        // navBackView when standalone.
        initTabs();
        
        // Default clicks in addMenuClickListener come from this view and lead to the direct
        // publish or the popup menu.
        publishView.setOnClickListener(addMenuClickListener);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Reapplies the current tab without refreshing, which restores the nav bar and search
        // wiring after returning from another screen.
        onTabChanged(selectedTabIndex, false);
    }

    /**
     * Resets this group's navigation bar for the current tab; createTabIntent calls it after every
     * tab build, and hosted tabs may have their own method with the same name.
     */
    public final void postNavControlsInvalidate() {
        getNavigationBarHelper().navLeftLayout.setVisibility(View.VISIBLE);
        if(getParent()==null){
            // addView fails if the view already has a parent, so removing it first lets this
            // method run any number of times.
            getNavigationBarHelper().navLeftLayout.removeView(navBackView);
            getNavigationBarHelper().navLeftLayout.addView(navBackView);
            
            LayoutParams layoutParams = (LayoutParams) getNavigationBarHelper().navLeft.getLayoutParams();
            // Standalone mode moves the left icon 50dp right to make room for the back button,
            // widens the left area to 100dp and sets the right area to 50dp.
            layoutParams.leftMargin = DisplayUtil.dip2px(50, getResources().getDisplayMetrics().density);
            getNavigationBarHelper().navLeft.setLayoutParams(layoutParams);
            
            layoutParams = (LayoutParams) getNavigationBarHelper().navLeftLayout.getLayoutParams();
            layoutParams.width = DisplayUtil.dip2px(100, getResources().getDisplayMetrics().density);
            getNavigationBarHelper().navLeftLayout.setLayoutParams(layoutParams);
            
            layoutParams = (LayoutParams) getNavigationBarHelper().navRightLayout.getLayoutParams();
            layoutParams.width = DisplayUtil.dip2px(50, getResources().getDisplayMetrics().density);
            getNavigationBarHelper().navRightLayout.setLayoutParams(layoutParams);
        }

        //set left nav bar protperties
        getNavigationBarHelper().navLeftLayout.setVisibility(View.VISIBLE);
        getNavigationBarHelper().navLeftText.setVisibility(View.GONE);
        getNavigationBarHelper().navLeft.setVisibility(View.VISIBLE);
        getNavigationBarHelper().navLeft.setImageResource(R.drawable.nav_control_card_4);
        getNavigationBarHelper().navLeft.setOnClickListener(addMenuClickListener);
        
        //set search hint msg and switch button click method
        if (searchLayout != null && searchHintText != null) {
            // Tabs 2 and 3 share people search; an index with no case keeps whatever listener and
            // hint were set before.
            switch (selectedTabIndex) {
            case 2:
            case 3:
            	searchLayout.setOnClickListener(peopleSearchClickListener);
            	searchHintText.setText(R.string.hint_input_a_name_or_company_name);
            	break;
			case 1:
				searchLayout.setOnClickListener(myFriendSearchClickListener);
				searchHintText.setText(R.string.hint_search_of_my_friends);
				break;	
			case 4:
                searchLayout.setOnClickListener(groupSearchClickListener);
				searchHintText.setText(R.string.hint_input_group_name_or_group_no);
				break;
            }
		}
        
        //set right nav icon properties
        getNavigationBarHelper().navRightLayout.setVisibility(View.VISIBLE);
        getNavigationBarHelper().navRightText.setVisibility(View.GONE);
        getNavigationBarHelper().navRight.setVisibility(View.VISIBLE);
        getNavigationBarHelper().navRight.setImageResource(R.drawable.nav_control_add_people_new_2);
        getNavigationBarHelper().navRight.setOnClickListener(addMenuClickListener);
        
        //如果是在动态tab下
        if (selectedTabIndex == 3) {
        	getNavigationBarHelper().navLeftLayout.setVisibility(View.INVISIBLE);
        	getNavigationBarHelper().navRightLayout.setVisibility(View.INVISIBLE);
            publishText.setText(R.string.text_publish_dailydynamic);
		} else {
			publishText.setText(R.string.text_add);
		}
    }
}

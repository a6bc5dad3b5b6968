/*
 * Hosts the five-tab home screen. onCreate reads launch extras and push payloads, then, for a
 * logged-in user, starts location, the message service, upgrade and profile checks, counters and
 * session setup; for anyone else it opens LoginActivity and finishes. Each createXTabIntent logs
 * analytics, shows its activity through showInContent and hides the tips layout, while
 * highlightTab and resetTabBackgrounds recolor the tab bar. refreshBadges redraws badge counts
 * from the message centre and the static visitorNum on resume, on each DefaultEvent and after the
 * visitor count loads. Server callbacks hand UI work back through mHandler or runOnUiThread.
 */
package com.quadavik;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.quadavik.app.me.ImproveTheProfileSelectIndustryAndIdentityActivity;
import com.quadavik.app.me.MeActivity;
import com.quadavik.app.me.MePersonalInformationActivity;
import com.quadavik.app.me.MeProfileActivity;
import com.quadavik.app.msg.MessageCentreActivityV2;
import com.quadavik.app.mywantbuy.ProductLineActivity;
import com.quadavik.app.product.MyWantSaleActivity;
import com.quadavik.app.purchase.MyPurchaseListActivity;
import com.quadavik.app.purchase.bid.MySendBidListActivity;
import com.quadavik.app.reg.LoginActivity;
import com.quadavik.app.reg.RecommendUserListActivity;
import com.quadavik.db.MyFriendsSyncDb;
import com.quadavik.event2.DefaultEvent;
import com.quadavik.ui.DialogButtonListeners;
import com.bellatro.android.util.IOUtils;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.LogUtils;
import com.bellatro.android.util.MobclickAgentUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.android.util.TimeUtil;
import com.bellatro.client.android.api.ApiClient;
import com.bellatro.client.android.api.DelegatingCallback;
import com.bellatro.client.android.api.LoadCallback.LoadState;
import com.bellatro.client.android.entity.ProgramNotice;
import com.bellatro.client.android.entity.constant.UserSharedPrefferencesConstant;
import com.bellatro.client.android.message.JMessageSessions;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.xiaomi.market.sdk.XiaomiUpdateAgent;

import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class MainActivity extends  AbstractTabViewActivityGroup {
	
	/**
	 * Number of ticks the business card dialog counts down from; businessCardCountdown is reset to
	 * this each time the dialog opens.
	 */
	private static final int sBusinessCardCountdown = 5;
	
	/**
	 * Holds the running instance from onCreate until onDestroy sets it back to null.
	 */
	public static AbstractBaseActivity mainActivity;
	
	/** 访客数 */
	public static int visitorNum;
	
	/**
	 * Set from extra_is_register in onCreate; when true, checkProfileAndRecommend skips the daily
	 * recommendation and profile prompts.
	 */
	private boolean isRegister = false;
	
	/**
	 * Assigned only in onCreate's logged-in branch, so it stays null otherwise and every later use
	 * checks for null first.
	 */
	public LocationClient locationClient;

	public BDLocationListener locationListener = new LocationReceiver();
	
	/**
	 * Hidden by every tab intent method after the tab's activity is shown.
	 */
	private ViewGroup tipsLayout;

	private ImageView tabbar1Image, tabbar2Image, tabbar3Image, tabbar4Image, tabbar5Image;
	private TextView tabbar1Text, tabbar2Text, tabbar3Text, tabbar4Text, tabbar5Text;
	private TextView tab1Number, tab2Number;
	private TextView purchaseNumber, purchaseBidNumber;
	private View redPoint1, redPoint2;
	@ViewInject(R.id.red_point_5)
	private View redPoint5;
	/**
	 * Set in onCreate from IOUtils.getTotalMemory; when true, the tab intent methods skip
	 * destroyOtherActivities before showing the new tab.
	 */
	private boolean isLowMemory = false;
	/**
	 * Class name returned by getPACN in onCreate; RecommendUserListActivity here selects tab 5,
	 * opens the profile quickly and suppresses the daily recommendation flow.
	 */
	private String previousClassName;
	
	/**
	 * Counts down once every 1500 ms while the business card dialog is up; see the runnable in
	 * showBusinessCardDialog.
	 */
	private int businessCardCountdown = sBusinessCardCountdown;
	/**
	 * Loaded in onCreate before checkBusinessCardDialog runs; its _mBusinessCardIsOpenDialog flag
	 * must be 1 for the dialog to show and is set to 0 and saved when the dialog is closed or
	 * times out.
	 */
	UserSharedPrefferencesConstant userPrefs;
	
	/**
	 * 获取访客数
	 */
	private final void loadVisitorNum() {
		getAppService().getVisitorNum(getCurrentUser().projectId, new DelegatingCallback() {
			public void onResult(JSONObject rootObject, LoadState loadState)
					throws Exception {
				JSONObject result = JSONUtils.getJSONObject(rootObject, "Result", JSONUtils.EMPTY_JSONOBJECT);
				int _visitorNum = JSONUtils.getInt(result, "VisitorNum", 0);
				// Only a non-positive count is replaced, so a value already held by the static
				// field wins; onDestroy resets it to 0 so the next instance fetches again.
				if (visitorNum <= 0) {
					visitorNum = _visitorNum;
					
				}
				
				// refreshBadges touches views, so it is posted to mHandler rather than called from
				// inside the network callback.
				mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						// 改变访客数显示
						refreshBadges();	
					}
				});
			}

			// onFinish just forwards to onResult; a result that is not a JSONObject fails the cast
			// with ClassCastException.
			@Override
			public void onFinish(Object result, LoadState loadState) throws Exception {
				onResult((JSONObject) result, loadState);
			}
		});
	}
	
	/**
	 * Fetches the business card state and, when the call completes, posts showBusinessCardDialog
	 * to mHandler, which decides from the current user and userPrefs whether anything appears.
	 */
	private final void checkBusinessCardDialog() {
		getAppService().getBusinessCardState(new DelegatingCallback<JSONObject>() {
			@Override
			public void onComplete() {
				mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						showBusinessCardDialog();
					}
				});
			}
		});
	}
	
	/**
	 * 初始化底部按钮
	 */
	private void initTabbarViews() {
		// The five tab roots are base-class fields; highlightTab checks each for null before
		// recoloring its image and text.
		firstTab = findViewById(R.id.tabbar1);
		secondTab = findViewById(R.id.tabbar2);
		thirdTab = findViewById(R.id.tabbar3);
		fourthTab = findViewById(R.id.tabbar4);
		fifthTab = findViewById(R.id.tabbar5);
		
		tabbar1Image = ((ImageView) findViewById(R.id.tabbar1_image));
		tabbar2Image = ((ImageView) findViewById(R.id.tabbar2_image));
		tabbar3Image = ((ImageView) findViewById(R.id.tabbar3_image));
		tabbar4Image = ((ImageView) findViewById(R.id.tabbar4_image));
		tabbar5Image = ((ImageView) findViewById(R.id.tabbar5_image));
		
		tabbar1Text = ((TextView) findViewById(R.id.tabbar1_text));
		tabbar2Text = ((TextView) findViewById(R.id.tabbar2_text));
		tabbar3Text = ((TextView) findViewById(R.id.tabbar3_text));
		tabbar4Text = ((TextView) findViewById(R.id.tabbar4_text));
		tabbar5Text = ((TextView) findViewById(R.id.tabbar5_text));
	}
	
	/**
	 * Recounts NameCardListActivity.cardTotal on the background thread from two disk caches:
	 * contacts under .nameCards and failed scans under .expandFailScanCardFileName.
	 */
	private void loadNameCardTotal() {
		getAppService().runOnBackstageThread(new Runnable() {
			@Override
			public void run() {
				try {
					// Zeroed first so a missing or unreadable cache never leaves a stale total
					// from an earlier run.
					NameCardListActivity.cardTotal = 0;
					JSONObject json = getFileDiskCacheHelper().readCachedByKey(".nameCards");
					json = JSONUtils.getJSONObject(json, "Result", JSONUtils.EMPTY_JSONOBJECT);
					//原名片
					JSONArray contacts = JSONUtils.getJSONArray(json, "ContactArray", JSONUtils.EMPTY_JSONARRAY);
					NameCardListActivity.cardTotal = contacts.length();
					//扫描名片
					JSONObject scanCard = getFileDiskCacheHelper().readCachedByKey(".expandFailScanCardFileName");
					// Missing arrays count as empty; for example, 12 cached contacts plus 3 scan
					// entries give a total of 15.
					NameCardListActivity.cardTotal += JSONUtils.getJSONArray(scanCard, "datas", JSONUtils.EMPTY_JSONARRAY).length();
				} catch (Exception e) {
					LogUtils.printStackTrace(e);
				}
			}
		});
	}
	
	/**
	 * 自动登录：开启了自动登录、有账号和密码，且距上次登录超过 24*60*1000 毫秒
	 */
	private final void autoLogin() {
		// Login passes a null callback, so its result is not handled here.
		if (getCurrentUser().isAutoLogin()) {
			
			//自动登录
			if (StringUtils.isNotEmpty(getCurrentUser().loginName) && StringUtils.isNotEmpty(getCurrentUser().loginPassword) &&
					System.currentTimeMillis() - getCurrentUser().lastLoginTime > 24*60*1000) {
				if (!((getCurrentUser().loginName == null) || 
						(getCurrentUser().loginPassword == null))
						)
					getAppService().login(
							getCurrentUser().loginName, 
							getCurrentUser().loginPassword,
							null);
			}
		}
	}
	
	/**
	 * 保存版本号
	 */
	private final void saveAppVersion() {
		String versionName = getString(R.string.app_version);
		
		// Per-uid preferences file, shared with checkProfileAndRecommend, which stores daily
		// recommendation counts in it under date keys; the version goes under the key v.
		SharedPreferences pfs = getSharedPreferences("__local_app_version_" + getCurrentUser().uid, Context.MODE_PRIVATE);
		pfs.edit().putString("v", versionName).commit();
	}
	
	private void showBusinessCardDialog() {
		// 提示完善名片，倒数结束后自动关闭
		if (getCurrentUser().isBusinessCardIncomplete() && getCurrentUser().businessCardState == -1 && userPrefs._mBusinessCardIsOpenDialog ==1) {
			businessCardCountdown = sBusinessCardCountdown;
			final Dialog dialog = new Dialog(this, R.style.BussinessCardActivityDialog);
			dialog.setContentView(R.layout.business_card_dialog);
			final TextView businessCardText = (TextView) dialog.findViewById(R.id.business_card_dialog_textview);
			dialog.findViewById(R.id.ic_close).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					// Closing by the icon saves the flag as 0 so the prompt does not return.
					userPrefs._mBusinessCardIsOpenDialog = 0;
					userPrefs.saveInstance(getMainActivity(), getCurrentUser().uid);
				}
			});
			businessCardText.setText(getString(R.string.text_business_card_info21, businessCardCountdown));
			businessCardText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opening the editor dismisses the dialog but does not stop the countdown
					// runnable, which still clears and saves the flag when it reaches 0.
					startSlideUpActivity(new Intent(getMainActivity(), BusinessCardEditActivity.class));
					dialog.dismiss();
				}
			});
			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(true);
			dialog.show();
			// Trace from 5: each tick shows the current value, reposts itself and decrements, so
			// ticks show 5, 5, 4, 3, 2, 1; the sixth tick sees 0, dismisses, saves the flag, stops
			// reposting and leaves the counter at -1, roughly 9 seconds after the dialog opened.
			final Runnable updateBusinessCardText = new Runnable() {
				@Override
				public void run() {
					if (businessCardCountdown > 0) {
						businessCardText.setText(getString(R.string.text_business_card_info21, businessCardCountdown));
						mHandler.postDelayed(this, 1500);
					}
					if (businessCardCountdown == 0) {
						if (dialog.isShowing()) {
							dialog.dismiss();
						}
						userPrefs._mBusinessCardIsOpenDialog = 0;
						userPrefs.saveInstance(getMainActivity(), getCurrentUser().uid);
					}
					businessCardCountdown --;
				}
			};
			mHandler.postDelayed(updateBusinessCardText, 1500);
		}
	}
	
	private final void handlePushMessage() {
		// Runs before super.onCreate, so any extra_tabbarIndex written here is already on the
		// intent when the base class starts up.
		String pushEMessageContent = getIntent().getStringExtra("extra_pushEMessageContent");
		if (!StringUtils.isEmpty(pushEMessageContent)) {
			try {
				JSONObject jsonObject = new JSONObject(pushEMessageContent);
				int type = JSONUtils.getInt(jsonObject, "type", 0);
				int id = JSONUtils.getInt(jsonObject, "id", 0);
				String title = JSONUtils.getString(jsonObject, "title", "").trim();
				String content = JSONUtils.getString(jsonObject, "content", "").trim();
				
				Intent intent = null;
				// Type 9 selects tab 3 and opens the purchase list, type 10 selects tab 4 and
				// opens the sent-bid list; any other type and a payload that fails to parse change
				// nothing.
				switch (type) {
				case 9:
					getIntent().putExtra("extra_tabbarIndex", 3);
					intent = new Intent(this, MyPurchaseListActivity.class);
					startActivity(intent);
					break;
				case 10:
					getIntent().putExtra("extra_tabbarIndex", 4);
					intent = new Intent(this, MySendBidListActivity.class);
					startActivity(intent);
					break;
				}
			} catch (Exception e) {
				LogUtils.printStackTrace(e);
			}			
		}
	}
	
    @Override
	protected Intent createFirstTabIntent(boolean changeChildActivityFocus) {
    	MobclickAgentUtils.onEvent(this, "PeopleTabPV1255", "搜人脉tab展现");
    	MobclickAgentUtils.onEvent(this, "Clicktosearchcontacts", "搜人脉点击");
    	MobclickAgentUtils.onEvent(this, "SearchContactsClick_v1635", "搜人脉tab点击");
		Intent intent = new Intent(this, TabView2Activity.class);
		intent.putExtra("extra_tabbarIndex", 1);
		
		//刷新已经是当前Activity
		Activity currentActivity = getLocalActivityManager().getCurrentActivity();
		// When the current child is itself a tab group, its own current child is refreshed if it
		// is a list, so tapping the tab also reloads the visible list.
		if (currentActivity != null && currentActivity instanceof AbstractTabViewActivityGroup) {
			currentActivity = ((AbstractTabViewActivityGroup) currentActivity).getCurrentActivity();
			if (currentActivity != null && currentActivity instanceof AbstractListActivity) {
				((AbstractListActivity)currentActivity).postRefresh();
			}
		}
		
		// Without a body block only destroyOtherActivities depends on isLowMemory; showInContent
		// and hiding the tips always run.
		if (!isLowMemory)
		destroyOtherActivities(intent);
		
		showInContent(intent);
		
		// 隐藏提示View
		tipsLayout.setVisibility(View.GONE);
		
		return intent;
	}
    
    @Override
    protected void highlightTab(int changeTabIndex) {
    	// Only the chosen tab gets the highlight icon and color; the others keep whatever
    	// resetTabBackgrounds last set.
    	int textColor = getResources().getColor(R.color.trend_name_color);
    	switch (changeTabIndex) {
		case 1:
			if (firstTab != null) {
				tabbar1Image.setImageResource(R.drawable.tabbar_click_icon1_2x);
				tabbar1Text.setTextColor(textColor);
			}
			break;
		case 2:
			if (secondTab != null) {
				tabbar2Image.setImageResource(R.drawable.tabbar_click_icon2_2x);
				tabbar2Text.setTextColor(textColor);
			}
			break;
		case 3:
			if (thirdTab != null) {
				tabbar3Image.setImageResource(R.drawable.tabbar_click_icon3_2x);
				tabbar3Text.setTextColor(textColor);
			}
			break;
		case 4:
			if (fourthTab != null) {
				tabbar4Image.setImageResource(R.drawable.tabbar_click_icon4_2x);
				tabbar4Text.setTextColor(textColor);
			}
			break;
		case 5:
			if (fifthTab != null) {
				tabbar5Image.setImageResource(R.drawable.tabbar_click_icon5_2x);
				tabbar5Text.setTextColor(textColor);
			}
			break;
		default:
			break;
		}
		
		// Entering tab 3 starts the timed stay event and any other tab ends it, so the duration
		// covers only time spent on tab 3.
		if (changeTabIndex == 3) {
			MobclickAgentUtils.onEventBegin(getMainActivity(), "OpportunityResidenceTime", "找商机页面停留时间");
		} else {
			MobclickAgentUtils.onEventEnd(getMainActivity(), "OpportunityResidenceTime", "找商机页面停留时间");
		}
    }
    
    @Override
    protected Intent createSecondTabIntent(boolean changeChildActivityFocus) {
    	MobclickAgentUtils.onEvent(this, "TabbarDeckFunc", "聊天点击数");
    	MobclickAgentUtils.onEvent(this, "HomepageClick_v1635", "聊天tab展现");
    	MobclickAgentUtils.onEvent(this, "HomepageClick_v1635", "聊天tab点击");
    	MobclickAgentUtils.onEvent(getMainActivity(), "HomeClick", "聊天点击");
    	
		Intent intent = new Intent(this, MessageCentreActivityV2.class);
		// The chat tab's inner index comes from extra_intItemIndexAtNavTabbar2 on this activity's
		// intent and defaults to 1.
		intent.putExtra("extra_tabbarIndex",
				getIntent().getIntExtra("extra_intItemIndexAtNavTabbar2", 1));
		//刷新已经是当前Activity
		Activity currentActivity = getLocalActivityManager().getCurrentActivity();
		if (currentActivity != null && currentActivity instanceof AbstractTabViewActivityGroup) {
			currentActivity = ((AbstractTabViewActivityGroup) currentActivity).getCurrentActivity();
			if (currentActivity != null && currentActivity instanceof AbstractListActivity) {
				((AbstractListActivity)currentActivity).postRefresh();
			}
		}
		
		if (!isLowMemory)
		destroyOtherActivities(intent);
		
		showInContent(intent);
		
		// 隐藏提示View
		tipsLayout.setVisibility(View.GONE);
		
		return intent;
	}
    
    @Override
    protected Intent createThirdTabIntent(boolean changeChildActivityFocus) {
    	MobclickAgentUtils.onEvent(this, "IwanttobuyClick", "我要买点击");
    	MobclickAgentUtils.onEvent(this, "BuyClick_v1635", "我要买tab点击");
		// Unlike tabs 1 and 2, this tab does not refresh the current list before switching.
		Intent intent = new Intent(this, ProductLineActivity.class);
		
		if (!isLowMemory)
		destroyOtherActivities(intent);

		showInContent(intent);
		
		// 隐藏提示View
		tipsLayout.setVisibility(View.GONE);
		
		return intent;
	}
    
	@Override
	protected void resetTabBackgrounds() {
		// Restores every tab to its plain icon and dark text.
		tabbar1Image.setImageResource(R.drawable.tabbar_icon1_2x);
		tabbar2Image.setImageResource(R.drawable.tabbar_icon2_2x);
		tabbar3Image.setImageResource(R.drawable.tabbar_icon3_2x);
		tabbar4Image.setImageResource(R.drawable.tabbar_icon4_2x);
		tabbar5Image.setImageResource(R.drawable.tabbar_icon5_2x);
		
		int textColor = getResources().getColor(R.color.text_dark_color);
		tabbar1Text.setTextColor(textColor);
		tabbar2Text.setTextColor(textColor);
		tabbar3Text.setTextColor(textColor);
		tabbar4Text.setTextColor(textColor);
		tabbar5Text.setTextColor(textColor);
	}
	
	@Override
	protected Intent createFourthTabIntent(boolean changeChildActivityFocus) {
		MobclickAgentUtils.onEvent(this, "Clicktoopenmicroshop", "开微店点击");
		MobclickAgentUtils.onEvent(this, "SellClick_v1635", "我要卖tab点击");
		Intent intent = new Intent(this, MyWantSaleActivity.class);
		
		if (!isLowMemory)
		destroyOtherActivities(intent);
		showInContent(intent);
		
		// 隐藏提示View
		tipsLayout.setVisibility(View.GONE);
		
		return intent;
	}
	
	final void refreshBadges() {
		// The first tab's red point and number and the second tab's red point are always hidden
		// here; only the badges below can become visible.
		redPoint1.setVisibility(View.GONE);
		redPoint2.setVisibility(View.GONE);
		tab1Number.setVisibility(View.GONE);
		int sum = 0;
		// 消息数目显示
		sum = getMessageCentre().getMessageCount();
		// The chat badge sums five counts; for example 2 messages, 1 notice, 3 chats, 0 new
		// friends and 0 opportunities give 6, formatted by intToString.
		sum = sum + getMessageCentre().getNoticeCount();
		sum = sum + getMessageCentre().getChatCount();
		//最新好友数，一起加起来显示
		sum = sum + getMessageCentre().getNewFriendCount();
		//最新商机数，一起加起来显示
		sum = sum + getMessageCentre().getNewOpportunityCount();
		//聊天
		String tabbarText2 = DialogButtonListeners.intToString(sum);
		tab2Number.setText(tabbarText2);
		tab2Number.setVisibility(sum > 0 ? View.VISIBLE : View.GONE);
		//采购新招标
		sum = getMessageCentre().getNewBidCount() + getMessageCentre().getNewTenderCount();
		if (sum > 0) {
			purchaseBidNumber.setVisibility(View.VISIBLE);
			purchaseBidNumber.setText(String.valueOf(sum));
		} else {
			purchaseBidNumber.setVisibility(View.GONE);
		}
		sum = getMessageCentre().getNewProposalCount();
		//采购新提案数量
		if (sum > 0) {
			purchaseNumber.setVisibility(View.VISIBLE);
			purchaseNumber.setText(String.valueOf(sum));
		} else {
			purchaseNumber.setVisibility(View.GONE);
		}
		// 是否显示红点
		redPoint5.setVisibility(visitorNum  > 0 ? View.VISIBLE : View.GONE);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		//拦截返回键，弹出退出确认框
		boolean isBackKey = event != null && event.getKeyCode() == KeyEvent.KEYCODE_BACK;
		boolean consumed;
		if (isBackKey && event.getAction() == KeyEvent.ACTION_DOWN) {
			showLogoutDialog();
			consumed = true;
		} else {
			consumed = super.dispatchKeyEvent(event);
		}
		return consumed;
	}
	
    @Override
	protected Intent createFifthTabIntent(boolean changeChildActivityFocus) {
    	MobclickAgentUtils.onEvent(this, "TabbarDeckFunc", "我点击数");
		Intent intent = new Intent(this, MeActivity.class);
		
		// Arriving from RecommendUserListActivity asks MeActivity to open the profile straight
		// away.
		if (RecommendUserListActivity.class.getName().equals(previousClassName))
			intent.putExtra("extra_quickOpenMyProfile", true);
		
		if (!isLowMemory)
		destroyOtherActivities(intent);
		
		showInContent(intent);
		
		// 隐藏提示View
		tipsLayout.setVisibility(View.GONE);
		
		MobclickAgentUtils.onEvent(this, "MeTabPV1255", "我tab展现");
    	MobclickAgentUtils.onEvent(getMainActivity(), "Iclicked", "我点击");
    	MobclickAgentUtils.onEvent(getMainActivity(), "MeClick_v1635", "我tab点击");
    	
    	// The visitor count is fetched again only while it is still 0 or less.
    	if (visitorNum <= 0) {
    		loadVisitorNum();
    	}
    	
		return intent;
	}
	
	/**
	 * 退出弹框确认
	 */
	void showLogoutDialog() {
		// Confirming sends the user to the home screen and finishes this activity with a fade
		// rather than returning to an earlier screen.
		new AlertDialog.Builder(this)
		.setMessage(R.string.confrim_logout)
		.setNegativeButton(R.string.text_cancel, DialogButtonListeners.cancelListener)
		.setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				
				//退回到手机桌面
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_HOME);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				MainActivity.this.finish();
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			}
		})
		.show();
	}
	
	public void checkUpgrade() {
		// On this channel the XiaomiUpdateAgent calls replace the server check. The early return is reached only
		// if they succeed. An exception falls through to the server check below.
		if ("xiaomi".equals(getString(R.string.umeng_channel))) {
			try {
				XiaomiUpdateAgent.setCheckUpdateOnlyWifi(true);
				XiaomiUpdateAgent.update(MainActivity.this);
				return;
			} catch (Exception e) {
				LogUtils.printStackTrace(e);
			}
		}
		DelegatingCallback finishCallback = new DelegatingCallback() {
			
			void showUpgradeDialog(final String _d,
					final String _t,
					final String _v) {
				
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						boolean _hasNewVersion = false;
						try {
							// Versions are compared as doubles, so "2.5" against "2.4" shows the
							// dialog; an unparsable value leaves the flag false and nothing is
							// shown.
							_hasNewVersion = (Double.valueOf(_v) > Double.valueOf(ApiClient.appVersion));
						} catch (Exception e) {
						}
						if (_hasNewVersion) {
							new AlertDialog.Builder(MainActivity.this)
							.setMessage(_t)
							.setNegativeButton(R.string.text_till_the_next_time, 
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											// Saves the time of the postponement; onResult waits
											// 24 hours from it before offering the upgrade again.
											getSharedPreferences("_upgrade_next_time", MODE_APPEND)
											.edit()
											.putLong("next_time", System.currentTimeMillis())
											.commit();
											dialog.dismiss();
										}
									}
									)
							.setPositiveButton(R.string.text_update_now_more, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									try {
										// _d is opened as a link with ACTION_VIEW; if no app can
										// handle it the exception is swallowed and the dialog
										// stays.
										startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(_d)));
									} catch (Exception e) {
										//忽略无法打开网页的错误
									}
								}
							})
							.show()
							.setCanceledOnTouchOutside(false);
						}
					}
				});
			}

			public void onResult(JSONObject rootObject, LoadState loadState)
					throws Exception {
				// Ignored unless the load has data and was accepted, and all of d, t and v are
				// non-empty after trimming.
				if (loadState.hasData && loadState.accepted) {
					JSONObject jsonData = rootObject;
					String _d = JSONUtils.getString(jsonData, "d", "").trim();
					String _t = JSONUtils.getString(jsonData, "t", "").trim();
					String _v = JSONUtils.getString(jsonData, "v", "").trim();
					if (StringUtils.isNotEmpty(_t) && StringUtils.isNotEmpty(_d) && StringUtils.isNotEmpty(_v)) {
						SharedPreferences _props = getSharedPreferences("_upgrade_next_time", MODE_APPEND);
						long lastNextTime = _props.getLong("next_time", 0);
						// 24 * 60 * 60 * 1000 is 86,400,000 ms, one day; with no saved time the
						// default of 0 always passes.
						if (System.currentTimeMillis() - lastNextTime >= 24 * 60 * 60 * 1000) {
							showUpgradeDialog(_d, _t, _v);
						}
					}
				}
			}

			@Override
			public void onFinish(Object result, LoadState loadState) throws Exception {
				onResult((JSONObject) result, loadState);
			}
		};
		getAppService().checkNewVersion(true, finishCallback);
	}
	
	/**
	 * Fetches the profile, then either forces industry and identity selection or runs the daily
	 * prompts and starts location.
	 */
	void checkProfileAndRecommend() {
		getAppService().getMyProfile(new DelegatingCallback() {
			
			void showProfileTips() {
				// The reminder shows when profileTipsCount is a multiple of 3 and company or job
				// title is empty; the counter is raised and saved only after the dialog is shown,
				// 1250 ms later.
				if (getCurrentUser().profileTipsCount % 3 == 0 &&
						(StringUtils.isEmpty(getCurrentUser().company) ||
								StringUtils.isEmpty(getCurrentUser().jobTitle))) {
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							new AlertDialog.Builder(getMainActivity())
							.setMessage(R.string.text_login_profile_not_perfect_tips)
							.setPositiveButton(R.string.text_perfect_my_profile, new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									startActivity(new Intent(getMainActivity(), MeProfileActivity.class));
								}
							}).setNegativeButton(R.string.text_a_later_date, DialogButtonListeners.cancelListener)
							.show()
							.setCanceledOnTouchOutside(false);
							
							getCurrentUser().profileTipsCount += 1;
							getCurrentUser().save();
						}
					}, 1250);
				}
			}

			public void onResult(JSONObject rootObject, LoadState loadState)
					throws Exception {

				// 行业和角色不能为空
				boolean hasIndustryAndIdentity = false;
				// Both fields must be present and the industry string at least 4 characters long;
				// anything less sends the user to the selection screen and skips location.
				if (StringUtils.isNotEmpty(getCurrentUser().industry) && getCurrentUser().identity > 0) {
					hasIndustryAndIdentity = false;
					try {
						hasIndustryAndIdentity = getCurrentUser().industry.length() >= 4;
					} catch (Exception e) {
						
					}
				}
				
				// ======== 行业与角色选择 ========//
				if (!hasIndustryAndIdentity) {
					mHandler.post(new Runnable() {
						
						@Override
						public void run() {
							startActivity(new Intent(getMainActivity(),
									ImproveTheProfileSelectIndustryAndIdentityActivity.class));
							overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
						}
					});
				} else {
					// Skipped after coming from RecommendUserListActivity or right after
					// registering; location still starts below either way.
					if (!RecommendUserListActivity.class.getName().equals(previousClassName) &&
							!isRegister) {
						
						// ======== 每日推荐人列表 ========//
						final SharedPreferences sharedPreferences = getSharedPreferences("__local_app_version_" + getCurrentUser().uid, Context.MODE_PRIVATE);
						// The key is today's formatted date, so shownCount counts prompts per day
						// in the per-uid version preferences.
						final String dateKey = TimeUtil.formatProductDateTime(new Date(System.currentTimeMillis()));
						final int shownCount = sharedPreferences.getInt(dateKey, 0);
						
						Intent directToIntent = new Intent();
						// First check of the day fetches recommendations; the count is raised only
						// when the list is actually shown.
						if (shownCount == 0) {
							
							getAppService().getDailyRecommendUsers(new DelegatingCallback() {
								
								String recommendData;
								final Runnable showRecommend = new Runnable() {
									@Override
									public void run() {
										// Raising the count to 1 here makes the next check the
										// same day go to the personal information branch instead.
										sharedPreferences.edit().putInt(dateKey, shownCount + 1).commit();
										
										Intent intent = new Intent(getMainActivity(), DailyRecommendUserListActivity.class);
										if (StringUtils.isNotEmpty(recommendData)) {
											intent.putExtra("extra_stringData", recommendData);
										}
										startSlideUpActivity(intent);
									}
								};

								public void onResult(JSONObject rootObject,
										LoadState loadState) throws Exception {
									if (JSONUtils.isNotEmpty(rootObject)) {
										JSONObject result = JSONUtils.getJSONObject(rootObject, "Result", JSONUtils.EMPTY_JSONOBJECT);
										// A missing switch defaults to 1, so recommendations are
										// shown unless the server sends another value.
										int switchV = JSONUtils.getInt(result, "switch", 1);
										if (switchV == 1) {
											recommendData = rootObject.toString();
											mHandler.post(showRecommend);
										}
									}
								}

								@Override
								public void onFinish(Object result, LoadState loadState) throws Exception {
									onResult((JSONObject) result, loadState);
								}
							});
						} else if (shownCount == 1 && getCurrentUser().workExperienceState == -1) {
							// ======== 引导完善个人信息 ========//
							sharedPreferences.edit().putInt(dateKey, shownCount + 1).commit();
							
							// Reached on the second check of the day when workExperienceState is
							// -1; the count was already raised to 2, so later checks that day fall
							// through to showProfileTips.
							Intent intent = new Intent(getMainActivity(), MePersonalInformationActivity.class);
							intent.putExtra("extra_is_recommend_user_list", true);
							startActivity(intent);
						} else {
							// ======== 完善资料提示 ========//
							showProfileTips();
						}
					}
					// ======== 开始定位 ======== //
					mHandler.post(new Runnable() {
						
						@Override
						public void run() {
							// Starts and requests a fix only if the client exists and is not
							// running; the listener stops it again after a usable fix.
							if(locationClient != null)
								if (!locationClient.isStarted()) {
									locationClient.start();
									locationClient.requestLocation();
								}
						}
					});
				}
			}

			@Override
			public void onFinish(Object result, LoadState loadState) throws Exception {
				onResult((JSONObject) result, loadState);
			}
		});
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Computed before anything else so the tab intent methods see it.
		isLowMemory =  IOUtils.getTotalMemory(this)/1014.0/1024.0/1024.0 >= 1.5;
		
		previousClassName = getPACN();
		if (RecommendUserListActivity.class.getName().equals(previousClassName)) {
			// Coming from RecommendUserListActivity preselects the fifth tab through the intent
			// extra.
			getIntent().putExtra("extra_tabbarIndex", 5);
		}
		isRegister = getIntent().getBooleanExtra("extra_is_register", false);

		// Handled before setContentView and super.onCreate, so its tab index and started activity
		// come first.
		handlePushMessage();

		// The layout is set before super.onCreate, and the views found below come from it.
		super.setContentView(R.layout.main);
		super.onCreate(savedInstanceState);
		
		mainActivity = this;
		
		getActivityHelper().checkDefaultConversation();
		
		tipsLayout = (ViewGroup) findViewById(R.id.tips_layout);
		// Loaded here because showBusinessCardDialog reads it after checkBusinessCardDialog at the
		// end of onCreate.
		userPrefs = UserSharedPrefferencesConstant.getCurrentConstant(this,  getCurrentUser().uid);
		recycleLoginStep();
		
		// Any previous activity name resets the service's notifiedKind to -1.
		if (!StringUtils.isEmpty(previousClassName))
			MessageCentreService.notifiedKind = -1;

		tab1Number = (TextView) findViewById(R.id.tab1_number);
		tab2Number = (TextView) findViewById(R.id.tab2_number);
		redPoint1 = findViewById(R.id.red_point_1);
		redPoint2 = findViewById(R.id.red_point_2);
		purchaseNumber = (TextView) findViewById(R.id.purchase_number);
		purchaseBidNumber = (TextView) findViewById(R.id.purchase_bid_number);
		
		// ======== 开启百度定位 ==================================
		getRmtApplication().initLocation();
		
		// Everything in this branch needs a signed-in user; otherwise the login screen opens and
		// this activity finishes.
		if(getCurrentUser().loggedIn) {
			getRmtApplication().locationClient.start();
			locationClient = getRmtApplication().locationClient;
			locationClient.registerLocationListener(locationListener);
			
			// The signed-in user's local message tables (chat sessions too) exist before a tab reads them.
			getMessageCentreCallback().initLocalTables();
			
			// 开启后台消息服务 
			startService(new Intent(this, MessageCentreService.class));
			
			// Counts are refreshed, then the upgrade check, profile check, auto login, card count
			// and visitor count follow.
			getAppService().refreshCounts();
			
			// 检查是否有升级包
			checkUpgrade();
			
			// ======== 检测个人资料 ======== //
			checkProfileAndRecommend();	
			
			// ======== 自动登录 ================== //
			autoLogin();
			
			//获取当前用户名片数量
			loadNameCardTotal();
			
			if (getCurrentUser().getLoginSettings().isExtendLogin())
			getAppService().extendLogin(null);
			
			new ProgramNotice().view(MainActivity.this);
			
			saveAppVersion();//版本
			
			// 最近访客数
			if (visitorNum <= 0) {
				loadVisitorNum();
			}
			
			// Enables the app service before the session is prepared if needed and friend sync
			// starts.
			getAppService().enabled = true;
			
			if (!getAppService().isSessionReady()) {
				getAppService().prepareSession(false, null);
			}

			MyFriendsSyncDb.getInstance(getMainActivity()).startSync();

			getActivityHelper().cancelLoading();

			JMessageSessions.syncNickname(this);
		} else {
			startActivity(new Intent(this, LoginActivity.class));
			finish();
		}
		
		// 初始化选项卡控件
		initTabbarViews();
		
		// Runs in both branches, after the tab views are bound.
		checkBusinessCardDialog();
		
	}
	
	@Override
	protected void onDestroy() {
		// Unregisters the listener and resets both statics so a new instance starts with a fresh
		// visitor count.
		super.onDestroy();
		if (locationClient != null) {
			locationClient.unRegisterLocationListener(locationListener);
		}
		visitorNum = 0;
		mainActivity = null;
	}

	/**
	 * Any non-null DefaultEvent redraws all badges.
	 */
	public void onEventMainThread(DefaultEvent defaultEvent) {
		if (defaultEvent != null) {
			refreshBadges();
		}		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// The client is stopped on pause, and onResume does not restart it.
		if (locationClient != null && locationClient.isStarted()) {
			locationClient.stop();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Redraws badges each time the activity returns to the foreground.
		refreshBadges();
	}
	
	/**
	 * Handles location fixes for the client registered in onCreate and stops it after the first
	 * accepted one.
	 */
	public class LocationReceiver implements BDLocationListener {
		/**
		 * 定位成功后调用stop停止定位
		 */
		@Override
		public void onReceiveLocation(final BDLocation location) {
			// Only GPS and network fixes are used; other location types are ignored and the client
			// keeps running.
			if (location != null  &&
					(location.getLocType() == BDLocation.TypeGpsLocation || location.getLocType() == BDLocation.TypeNetWorkLocation)) {
				
				getCurrentUser().locationProvince = location.getProvince();
				getCurrentUser().locationCity = location.getCity();
				
				//默认地址不存在时
				if (StringUtils.isEmpty(getCurrentUser().country, getCurrentUser().city)) {
					// The fix's province and city become the user's default address, and the
					// country is filled from reverse geocoding before the coordinates are saved
					// with saveGps2.
					getCurrentUser().province = location.getProvince();
					getCurrentUser().city = location.getCity();
					getAppService().runOnBackstageThread(new Runnable() {
						@Override
						public void run() {
							try {
								Geocoder gc = new Geocoder(MainActivity.this);  
								// Asks for a single address for the fix's coordinates; an empty
								// result or an exception leaves country unchanged, and saveGps2
								// still runs.
								List<Address> result = gc.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
								if (result != null && !result.isEmpty()) {
									Address address = result.get(0);
									if (address != null)
									getCurrentUser().country = address.getCountryName();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							
							getAppService().saveGps2(String.valueOf(location.getLongitude()), String.valueOf(location.getLatitude()), null);
						}
					});
				} else {
					// With an address already set, only the coordinates are saved through saveGps.
					getAppService().saveGps(String.valueOf(location.getLongitude()), String.valueOf(location.getLatitude()), null);
				}
				
				// Stopping after one accepted fix means each start yields one saved location.
				if (locationClient != null && locationClient.isStarted()) {
					locationClient.stop();
				}
			}
		}
	}
}

/*
 * Launch screen that sets up analytics, then waits before initialising data and routing the user.
 * onCreate posts loadDataTask to mHandler after one second. That task starts a worker thread that
 * loads industry data, preloads app data, warms up the pinyin converter, loads icons and updates
 * the push alias, then posts startNextTask a second later. startNextTask loads the constant
 * tables, picks the next screen from the login state and a stored version, starts it and finishes
 * this activity.
 */
package com.quadavik;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.quadavik.app.reg.Index2Activity;
import com.bellatro.android.util.MobclickAgentUtils;
import com.bellatro.android.util.PinyinUtil;
import com.bellatro.client.android.entity.constant.JMessageSensitiveFilterWordConstant;
import com.bellatro.client.android.entity.constant.ProductIndustryConstant;
import com.bellatro.client.android.entity.constant.SysConfigThirdAppKeySecretRedirectUrlConstant;
import com.bellatro.client.android.entity.constant.UserIdentityConstant;
import com.bellatro.client.android.entity.constant.UserIndustryConstant;
import com.networkbench.agent.impl.NBSAppAgent;
import com.tencent.stat.StatConfig;
import com.tencent.stat.StatService;

/*
 * 应用程序的欢迎页面
 */
public final class WelcomeActivity extends AbstractBaseActivity {
	/**
	 * Set in onCreate unless the welcome is skipped, and cleared in onDestroy.
	 */
	public static AbstractBaseActivity currentActivity;
	final Runnable loadDataTask = new Runnable() {
		@Override
		public void run() {
			getAppService();
			getNewsAppService();
			// A uid of zero or below counts as a new user and is reported as a NewUser event.
			final boolean coldStart = (getCurrentUser().uid<=0);
			
			if ( coldStart ) {
				MobclickAgentUtils.onEvent(getMainActivity(), "NewUser");
			}
			
			//启动独立线程进行必要资源初始化
			new Thread(new Runnable() {
				@Override
				public void run() {
					getNewsAppService().doGetIndustryTree(null);
					getAppService().preloadData();
					// 运行一次中文转拼音的初始化
					PinyinUtil.getPinyin("测试");
					getNewsAppService().initIndustryIcons(WelcomeActivity.this);
					getRmtApplication().updateJPushAlias();
					
					// This is posted only after every step above returns, so routing never begins
					// before initialisation ends.
					mHandler.postDelayed(startNextTask, 1000L);
				}
			}).start();
		}
	};
	
	final Runnable startNextTask = new Runnable() {
		@Override
		public void run() {	
			UserIndustryConstant.initRawIndustry(WelcomeActivity.this, true);
			ProductIndustryConstant.initRawIndustry(WelcomeActivity.this, true);
			UserIdentityConstant.initRawIdentity(WelcomeActivity.this, true);
			SysConfigThirdAppKeySecretRedirectUrlConstant.initRawData(WelcomeActivity.this, true);
			JMessageSensitiveFilterWordConstant.initRawData(WelcomeActivity.this, true);
			
			Intent intent;
			boolean shouldUpgradeUser = false;
			
			if ( getCurrentUser().uid > 0 && getCurrentUser().loggedIn ) {	// 登录用户
				// 判断是否显示新特性
				String appVersion = getString(R.string.app_version);
				// The version is stored per uid, so each account sees the upgrade guide once per
				// app version. The default of -1 makes the first check differ, and commit writes
				// synchronously before the next screen starts.
				SharedPreferences settings = getSharedPreferences("__local_app_version_" + getCurrentUser().uid, Context.MODE_PRIVATE);
				if (  appVersion.equals(settings.getString("v", "-1")) ) {
					shouldUpgradeUser = false;
				} else {
					shouldUpgradeUser = true;
					settings.edit().putString("v", appVersion).commit();
				} 
			}
			
			// Only a logged-in user whose stored version changed sees the upgrade guide. Other
			// logged-in users go to MainActivity and everyone else goes to Index2Activity.
			if ( shouldUpgradeUser ) {
				intent = new Intent(WelcomeActivity.this, WelcomeOldUserUpgradeGuideActivity.class);
			} else {
				if (getCurrentUser().uid>0 && getCurrentUser().loggedIn) {
					// 启动APP首页
					intent = new Intent(WelcomeActivity.this, MainActivity.class);
				} else {
					// 进入登录界面
					intent = new Intent(WelcomeActivity.this, Index2Activity.class);
				}
			}
			startFadeActivity(intent);
			finish();
		}
	};
	
	private final boolean shouldSkipWelcome() {
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.setContentView(R.layout.welcome_20151026);
		super.onCreate(savedInstanceState);
		getActivityHelper().initWindow();

		if ( shouldSkipWelcome() ) return;
		currentActivity = this;

		String channel = getString(R.string.umeng_channel);
		// The statistics service runs only for the qq channel; every other channel turns it off.
		if("qq".equals(channel)){
			StatConfig.setAppKey("YOUR_MTA_APP_KEY");
			StatConfig.setInstallChannel(channel);
			StatConfig.setDebugEnable(false);//生产环境设置为false

			StatConfig.setEnableStatService(true);
			StatService.trackCustomEvent(this, "onCreate", "");
		}else{
			StatConfig.setEnableStatService(false);
		}

		NBSAppAgent.setLicenseKey("YOUR_NBS_LICENSE_KEY").start(this);

		// The thread only posts loadDataTask with a one-second delay; the task itself runs on
		// mHandler's thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				mHandler.postDelayed(loadDataTask, 1000L);
			}
		}).start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		currentActivity = null;
	}

}

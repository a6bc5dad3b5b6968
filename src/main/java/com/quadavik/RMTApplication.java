/*
 * Application subclass that sets up process-wide services at start and reacts to JMessage chat
 * events. onCreate stores the static context and instance, creates the location client,
 * initializes Fresco and gives JMessageSessions the ApiClient. It then starts JMessageClient,
 * registers this object for its events and refreshes a local session for every stored
 * conversation. The onEvent methods keep those sessions current as conversations change or
 * messages arrive, post a DefaultEvent so subscribers can reload, and open the chat screen when a
 * notification is tapped. updateJPushAlias keeps the push alias in step with the user and caches
 * the last accepted alias in private preferences.
 */
package com.quadavik;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;
import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.event.ConversationRefreshEvent;
import cn.jpush.im.android.api.event.MessageEvent;
import cn.jpush.im.android.api.event.NotificationClickEvent;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.eventbus.EventBus;

import com.alipay.android.app.util.LogUtils;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.quadavik.app.msg.MessageActivityV2;
import com.quadavik.event2.DefaultEvent;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.api.ApiClient;
import com.bellatro.client.android.api.UserProfile;
import com.bellatro.client.android.message.JMessageSessions;
import com.xiaomi.mipush.sdk.Logger;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class RMTApplication extends Application {
	
	/**
	 * Created in onCreate and null until then, so initLocation must not run before onCreate.
	 */
	public LocationClient locationClient = null;
	/**
	 * Set to this object in onCreate; being static, it lets other code reach the application
	 * without a Context.
	 */
	public static RMTApplication instance = null;
	public static Context appContext;
	
	/**
	 * True only when a running process has this process's pid and is named exactly the package
	 * name. A process with a suffixed name, such as package:remote, gets false, and so does any
	 * process not found in the list.
	 */
	private boolean isMainProcess(){
        ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }
	
	/**
	 * Builds a location request that repeats every 2500 ms, with address and GPS. It applies the
	 * request to locationClient, which must already exist.
	 */
	public void initLocation(){
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);//设置定位模式
		option.setCoorType("gcj02");//设置返回的坐标类型为gcj02
		option.setScanSpan(2500);//设置发起定位请求的间隔时间为2500ms
		option.setIsNeedAddress(true);//返回的定位结果包含地址信息
		option.setOpenGps(true);//设置是否需要GPS
		option.setLocationNotify(true); //设置是否当GPS有效时输出GPS结果
		option.setIgnoreKillProcess(true);//设置定位SDK不会在（Service）stop的时候杀死进程
		locationClient.setLocOption(option);
	}
	
	/**
	 * Looks up the ApiClient through getInstance with the application context on each call.
	 * getCurrentUser reads the profile from it.
	 */
	public final ApiClient getAppHelper() {
		return ApiClient.getInstance(getApplicationContext());
	}
	
	public final UserProfile getCurrentUser() {
		return getAppHelper().getProfile();
	}
	
	/** 当前推送Alias的重试次数 */
	int aliasRetryCount = 0;
	/** 更新 JPush Alias */
	public final void updateJPushAlias() {
		// The preferences file is named after this class, which keeps the cached alias apart from
		// other preference files.
		final String prefsName = RMTApplication.class.getName();
		// The alias is the user's uid only when the profile reports isModified; otherwise it is
		// the empty string.
		final String newAlias = (getCurrentUser().isModified() ? String.valueOf(getCurrentUser().uid) : "");
		final HashSet<String> newTags = new HashSet<String>();
		SharedPreferences preferences = getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		// '_none_' means no alias saved. A numeric uid string never equals it, so the first run
		// with a modified profile always calls JPush.
		final String oldAlias = preferences.getString("alias", "_none_");
		if (!oldAlias.equals(newAlias)) {
			// Counted before each request, so the retries stop at 4. The first call makes the
			// count 1, and code 6002 triggers further calls at counts 2, 3 and 4; after that,
			// another 6002 is only logged.
			aliasRetryCount++;
			JPushInterface.setAliasAndTags(getApplicationContext(), newAlias, newTags, new TagAliasCallback() {
				@SuppressLint("NewApi")
				@Override
				public void gotResult(int code, String alias, Set<String> tags) {
					if (code == 0) {
						SharedPreferences.Editor editor = getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
						// An empty accepted alias is stored as '_none_', the same value used as
						// the default when reading above.
						editor.putString("alias", StringUtils.isEmpty(alias) ? "_none_" : alias);
						// putStringSet exists only from API 11, so older devices store just the
						// alias.
						if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
							editor.putStringSet("tags", tags);
						}
						editor.commit();
						// Success resets the counter, so a later alias change gets its own four
						// attempts.
						aliasRetryCount = 0;
					} else if (code == 6002 && aliasRetryCount < 4) {
						updateJPushAlias();
					} else {
						LogUtils.i("设置 JPush Alias 和 Tags 失败，返回错误: " + code);
					}
				}
			});
		}
	}
	
	/**
	 * appContext, locationClient and instance are assigned before super.onCreate. JMessageSessions
	 * gets the ApiClient before any session is refreshed below.
	 */
	@Override
	public void onCreate() {
		//APP's main context
		appContext = this;
		
		//百度定位客户端
		locationClient = new LocationClient(getApplicationContext());
		instance = this;
		
		super.onCreate();
		// Fresco must be initialized before any drawee view is inflated, which is why it runs at
		// application start.
		Fresco.initialize(appContext);
		
		// 为本地会话管理设置 ApiClient
		JMessageSessions.setAppSession(getAppHelper());

        JMessageClient.init(getApplicationContext());
        JMessageClient.setNotificationMode(1);
        // Registering this object sends ConversationRefreshEvent, MessageEvent and
        // NotificationClickEvent to the matching onEvent overloads below.
        JMessageClient.registerEventReceiver(this);
        // Rebuilds the local session for every stored conversation and skips null entries, so the
        // sessions match JMessage before any event arrives.
        List<Conversation> conversations = JMessageClient.getConversationList();
        for(Conversation cv : conversations){
    		if(cv != null){
    		    JMessageSessions.refreshSession(getApplicationContext(), cv);
    		}
        }
        
        // Xiaomi push is set up only for builds whose umeng_channel string is 'xiaomi'.
        // Registration is limited to the main process because Application.onCreate runs once in
        // each app process.
        if("xiaomi".equals(getString(R.string.umeng_channel))){
      	  	if(isMainProcess()) {
      	        com.xiaomi.mipush.sdk.MiPushClient.registerPush(this, "YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY");
      	    }
        	
            // Installs a logger whose methods do nothing, so MiPush log output is discarded.
            Logger.setLogger(this, new com.xiaomi.channel.commonutils.logger.LoggerInterface() {
              @Override
              public void log(String s) {

              }

              @Override
              public void log(String s, Throwable throwable) {

              }
            });
        	
        }
	}
	
	/**
	 * Refreshes the stored session for the changed conversation, then posts a DefaultEvent on
	 * JMessage's EventBus. Events without a conversation do nothing.
	 */
	public void onEvent(ConversationRefreshEvent event) {
		if(event != null && event.getConversation() != null){
			Conversation conversation = event.getConversation();
			if(conversation != null){
				JMessageSessions.refreshSession(getApplicationContext(), conversation);
			}
		    EventBus.getDefault().post(new DefaultEvent());
		}
    }
	
	public void onEvent(MessageEvent event) {
		if(event != null && event.getMessage() != null){
			Message msg = event.getMessage();
			// Only one-to-one messages update sessions. The conversation is looked up by the
			// message's target ID and refreshed if found, and markExchangeRequestsDone gets the
			// message even when no conversation exists. Group messages change nothing here, but
			// every message that reaches this point still posts a DefaultEvent.
			if(msg.getTargetType() == ConversationType.single){// 单聊
				Conversation cv = JMessageClient.getSingleConversation(msg.getTargetID());
				if(cv != null){
					JMessageSessions.refreshSession(getApplicationContext(), cv);
				}
				JMessageSessions.markExchangeRequestsDone(getApplicationContext(), msg);
			}else if(msg.getTargetType() == ConversationType.group){// 群聊
		    	
		    }
		    EventBus.getDefault().post(new DefaultEvent());
		}
    }
	
	public void onEvent(NotificationClickEvent event) {
		if(event == null || event.getMessage() == null){ return; }
		String targetId = event.getMessage().getFromID();
		// Only senders whose ID is all digits open a chat.
		if(!TextUtils.isDigitsOnly(targetId)){ return; }
		ConversationType conversationType = event.getMessage().getTargetType();
		if(conversationType == ConversationType.single){
			// The chat screen gets the sender ID divided by 3 with integer division: '300' gives
			// uid 100, and so does '301'.
			long uid = Long.valueOf(targetId) / 3;
			
			Intent intent = new Intent(appContext, MessageActivityV2.class);
			intent.putExtra("extra_uid", uid);
			// NEW_TASK is needed because startActivity is called on the Application, not on an
			// Activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			
		}
    }
	
}

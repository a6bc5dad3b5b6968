package com.quadavik;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;

import cn.jpush.im.android.eventbus.EventBus;

import com.quadavik.event2.CodedTextEvent;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.LogUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapterbean.MessageAdapterBean;
import com.bellatro.client.android.api.ApiClient;
import com.bellatro.client.android.api.DelegatingCallback;
import com.bellatro.client.android.api.LoadCallback;
import com.bellatro.client.android.api.UserProfile;
import com.bellatro.client.android.message.MessageCounter;
import com.bellatro.client.android.message.MyMessageDatabase;

import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;

/**
 * 消息中心服务，按照用户的设置来决定接收和处理消息推送<br>
 * 服务销毁时会再次启动此服务<br>
 */
public final class MessageCentreService extends Service {

    // 缓存用户信息和消息数量 
    private UserProfile userProfile;
    private MessageCounter messageCentre;

	// 上一次处理时的各类未读数
	public static int lastChatCount = 0;
	public static int lastNoticeCount = 0;
	public static int quietHourNoticeCount = 0;
	public static int lastOtherCount = 0;
	public static int lastTotalCount = 0;
	int chatCount;
	int noticeCount;
	int otherCount;
	int totalCount;
	/** 上一次通知的类型 */
	public static int notifiedKind = -1; // 1=chatCount, 2=noticeCount, 3=otherCount

	
    private NotificationManager notificationManager;
	// 当前新消息的通知id
	public int notificationId = 8888;
    
	public final Handler handler = new Handler();

	Random random = new Random();
	
	public boolean enabled = false;
	
	public long reminderIntervalMillis = 300000L;
	// 分别是注册7天、注册3天的提醒，以及未完善资料的提醒
	public int welcomeNotifyId = 10000001;
	public int followUpNotifyId = 10000002;
	public int profileNotifyId = 10000003;
    
    final LoadCallback<Object> messageFinishCallback = new DelegatingCallback<Object>() {
    	
    	// Returns the first message of the first session whose messageCount is positive and whose
    	// list is non-empty. Any other result shape gives null.
    	MessageAdapterBean findFirstUnreadMessage(Object result) {
    		if (result != null && result instanceof Object[]) {
    			Object[] results = (Object[]) result;
    			if (results == null || results.length <= 0 || !(results[0] instanceof MyMessageDatabase.SyncResult)) {
    				return null;
    			}
    			MyMessageDatabase.SyncResult syncResult = (MyMessageDatabase.SyncResult) results[0];
    			if (syncResult != null) {
    				for (MyMessageDatabase.SessionSyncResult sessionResult : syncResult.sessions) {
    					if (sessionResult.messageCount > 0 && !sessionResult.messages.isEmpty()) {
    						Iterator<MessageAdapterBean> iterator = sessionResult.messages.iterator();
    						if (iterator.hasNext()) {
    							return iterator.next();
    						}
    					}
    				}
    			}
    		}
    		return null;
        }
        
    	@Override
    	public void onFinish(Object result, LoadCallback.LoadState state) throws Exception {
			MessageAdapterBean firstUnreadMessage = findFirstUnreadMessage(result);
    		Calendar calendar = Calendar.getInstance();
    		calendar.setTimeInMillis(System.currentTimeMillis());
			chatCount = messageCentre.getSingleUnreadCount(); // 单独的chatCount
			noticeCount = messageCentre.getApplyCount();
			otherCount = messageCentre.getCommentCount() + messageCentre.getPraiseCount()
					+ messageCentre.getSpreadCount();
			
			totalCount = chatCount + otherCount;
			
			int hour = calendar.get(Calendar.HOUR_OF_DAY);
			int minute = calendar.get(Calendar.MINUTE);
			// 未开启集中推送时总是计入通知数，否则只在早9点、中12点或晚9点计入
			boolean isQuiteHours = !userProfile.isSlot3() || (userProfile.isSlot3() && (hour == 9 || hour == 12 || hour == 21) && (minute == 0 || minute == 1 || minute == 2) );
			if (isQuiteHours) {
				quietHourNoticeCount = noticeCount;
			}
			
			// Notices reach the total only through quietHourNoticeCount, so between those windows
			// a new notice changes neither the total nor the notification.
			totalCount += quietHourNoticeCount;
            
        	// In the foreground nothing is shown, but the counts are still recorded, so after
        	// leaving the app only a later change notifies.
        	if (isAppInForeground()) {
        		// 当前在前台运行时不弹出通知栏消息
        		notifiedKind = -1;
        		
        		lastChatCount = chatCount;
        		lastNoticeCount = noticeCount;
        		lastOtherCount = otherCount;
				lastTotalCount = totalCount;
				
				cancelAllNotifications();
				return;
        	}
        	
			boolean shouldPlaySound = false;
			
			// A single category is named only when it alone makes up the total; any mixed total
			// gives -1.
			if (totalCount <= 0) {
				notifiedKind = -1;
			} else if (chatCount == totalCount) {
				notifiedKind = 1;
			} else if (noticeCount == totalCount) {
				notifiedKind = 2; 
			} else if (otherCount == totalCount) {
				notifiedKind = 3;
			} else {
				notifiedKind = -1;
			}
			
        	// 如果有消息更新，则发出通知
        	if (totalCount > 0) {
        		// 消息未读数变化时才提示
        		if (lastTotalCount != totalCount) {
        			// A synced message takes precedence over the count summary and uses its own id
        			// 7777, so it and the 5555 summary can both be visible. This branch also
        			// forces notifiedKind to 1.
        			if (firstUnreadMessage != null) {
        				String content = firstUnreadMessage.mContent.replace("采购小秘书为你推荐采购信息", "").trim();
        				if (!content.startsWith("采购")) {
        					content = "采购：" + content;
        				}
        				notifiedKind = 1;
            			notificationManager.notify(7777, createNotification("采购小秘书为你推荐采购信息", content));
        			} else {
						notificationManager.notify(5555, createNotification(getString(R.string.app_name_trim),
								"你有" + totalCount + "个消息"));
        			}
        			lastTotalCount = totalCount;
        			shouldPlaySound = true;
        		}
			} else { // 如果没有消息则清除通知
				// Only the summary id 5555 is cleared; a 7777 notification remains.
				notificationManager.cancel(5555);
				lastTotalCount = 0;
				shouldPlaySound = false;
			}
        	
			if (shouldPlaySound) {
				if (!isInQuietHours() && userProfile.getSoundSetting()) { // 允许播放聲音
					playNotificationSound();
				}
			}
			
        }
        
    };
    

    final LoadCallback<JSONObject> pushMessageCallback = new DelegatingCallback<JSONObject>() {
		public void handlePushMessage(JSONObject result, LoadCallback.LoadState state) throws Exception {
			// 当前在前台运行时不弹出通知栏消息
    		if (isAppInForeground()) {
    			cancelAllNotifications();
        		return;
        	}
    		
    		int type = JSONUtils.getInt(result, "type", 0); // 通告类型
    		int id = JSONUtils.getInt(result, "id", 0);
    		String title = JSONUtils.getString(result, "title", "").trim();
    		String content = JSONUtils.getString(result, "content", "").trim();
    		
			// For type 9, the real count from getPurchaseMessageCount(id) is tried in this order: "1条", then
			// the number after "收到", then the first "%d".
			if (type == 9) {
				// 将内容里的数量换成实际的推荐数
				if (content.indexOf("1条") > 0) {
					content = content.replace("1条",
							messageCentre.getPurchaseMessageCount(id) + "条");
				} else if (content.contains("收到")) {
					content = content.replaceFirst("收到[\\d]+", "收到"
							+ messageCentre.getPurchaseMessageCount(id));
				} else {
					content = content.replaceFirst("%d", String
							.valueOf(messageCentre.getPurchaseMessageCount(id)));
				}
				
			}
    		
    		boolean shouldPlaySound;
    		Notification noti = createNotificationWithExtra(title, content, result != null ? result.toString() : "");
    		// Type 7 and unknown types build a notification but never post it.
    		switch (type) {
    			case 7:
    				shouldPlaySound = false;
	    			break;
	    			
				case 9:
					// Ids are int products, so id 3 gives 300000 here and 3000000 for type 10. Ids
					// above 21474 here, or above 2147 for type 10, wrap around, and id 0 gives
					// notification id 0 for both types.
					notificationManager.notify(100000 * id, noti);// 以100000作为基数
					shouldPlaySound = true;
					break;
				case 10:
					notificationManager.notify(1000000 * id, noti);// 以1000000作为基数
					shouldPlaySound = true;
					break;
					
				default:
					shouldPlaySound = false;
					break;
				
			}
			
    		if (shouldPlaySound) {
    			if (!isInQuietHours() && userProfile.getSoundSetting()) { // 允许播放聲音
    				playNotificationSound();
    			}
    		}
    		
		}
		
		@Override
		public void onFinish(JSONObject result, LoadCallback.LoadState state) throws Exception {
			handlePushMessage(result, state);
		}
    };
	
	private Notification createNotification (String title, String content) {
		return createNotificationWithExtra(title, content, null);
	}

	private Notification createNotificationWithExtra (String title, String content, String extraContent) {
		Notification noti = new Notification(R.drawable.ic_launcher_2,
				content, System.currentTimeMillis());
		
		Intent intent = new Intent(getApplicationContext(), MainActivity.class);
		// A profile not marked modified opens WelcomeActivity instead of MainActivity.
		if (!userProfile.isModified()) {
			intent = new Intent(getApplicationContext(), WelcomeActivity.class);
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("extra_pushEMessageContent", extraContent); // 推送消息的原始内容
		
		// Request code 0 with FLAG_UPDATE_CURRENT means notifications for the same activity share
		// one PendingIntent, so the newest extra also replaces the one behind older notifications.
		PendingIntent displayIntent = PendingIntent.getActivity(this, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		noti.setLatestEventInfo(getApplicationContext(), title, content, displayIntent);
		return noti;
	}	
	
	private void checkPushReminders() {
		
		/*
		 * 推送：
		 *  1.注册7天后
		 *  2.注册3天后
		 *  3.资料未完善时，上次登录或注册3天后
		 */
		if (userProfile.firstSeenTime <= 0) return;
		
		String tableName = "________temp_fakeTheCodeOnStart_on_MessageCentreService";
		// Flags in this store let each reminder fire at most once. commit writes them
		// synchronously, before the next start reads them.
		final SharedPreferences localSharedStore = 
				getSharedPreferences(tableName, MODE_PRIVATE);
		long elapsedTime = System.currentTimeMillis() - userProfile.firstSeenTime;
		String title = getString(R.string.app_name_trim);
		boolean notifyBefore;
		boolean activated;
		
		// 1. 7天后提醒
		notifyBefore = localSharedStore.getBoolean("_push1_3", false);
		// 7 days is 604,800,000 ms; the 1000L keeps the product in long arithmetic.
		activated = elapsedTime >= 1000L*60*60*24*7;
		if (!notifyBefore && activated) {
			notificationManager.notify(welcomeNotifyId, createNotification(title,
					"500位行业人脉精选5位，只推荐给你"));
			localSharedStore.edit().putBoolean("_push1_3", true).commit();
		}
				
		// 2. 3天后提醒
		notifyBefore = localSharedStore.getBoolean("_push1_7", false);
		// 3 days is 259,200,000 ms. Both checks run on every start, so a first start after 7 days
		// posts both reminders.
		activated = elapsedTime >= 1000L*60*60*24*3;
		if (!notifyBefore && activated) {
			notificationManager.notify(followUpNotifyId, createNotification(title,
					"亲爱的老板，今天没有做生意啊？"));
			localSharedStore.edit().putBoolean("_push1_7", true).commit();
		}
		
		// The profile counts as complete only when all four fields are non-empty and identityType
		// is above 0.
		boolean modified = StringUtils.isNotEmpty(userProfile.chineseName, userProfile.company,
				userProfile.job, userProfile.personIndustryCode) && userProfile.identityType > 0; 
		// 3天后未完善个人资料
		notifyBefore = localSharedStore.getBoolean("_push2_3", false);
		activated = !modified;
		if (!notifyBefore && activated ) {
			// The last-seen time is checked first; if it is unset or under 3 days old, the
			// first-seen time decides.
			if (userProfile.lastSeenTime > 0 && (System.currentTimeMillis() - userProfile.lastSeenTime) >= (1000L*60*60*24*3) ) {
				notificationManager.notify(profileNotifyId, createNotification(title,
						"听说完善资料后加好友，通过率将提升80%哦，快来完善你的信息！"));
				localSharedStore.edit().putBoolean("_push2_3", true).commit();
			} else if (elapsedTime >= (1000L*60*60*24*3)) {
				notificationManager.notify(profileNotifyId, createNotification(title,
						"听说完善资料后加好友，通过率将提升80%哦，快来完善你的信息！"));
				localSharedStore.edit().putBoolean("_push2_3", true).commit();
			}
		}
		
	}
    
    /**
     * 检查是否是安静时间（开启勿扰模式时的0点到7点）
     */
    private final boolean isInQuietHours() {
    	Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		boolean quietTime = userProfile.isSlot4();
		if (quietTime) {
			int hour = calendar.get(Calendar.HOUR_OF_DAY);
			// Hours 0 through 7 inclusive, so quiet time lasts until 7:59.
			if (hour >= 0 && hour <= 7) {

			} else {
				quietTime = false;
			}
    	}
		return quietTime;
    }

	public void cancelAllNotifications() {
		notificationManager.cancelAll();
	}
	
	/**  
     *    播放通知声音  
     **/    
    public void playNotificationSound() {
    	
        String strRingtonePath = Settings.System.getString(this.getContentResolver(), Settings.System.NOTIFICATION_SOUND);    
        MediaPlayer mMediaPlayer = new MediaPlayer();    
        try {    
            mMediaPlayer.setDataSource(strRingtonePath);    
            mMediaPlayer.prepare();    
        } catch (Exception e) {    
            e.printStackTrace();    
        }    
        mMediaPlayer.start();    
        
        
    } 
	
	@Override
	public IBinder onBind(Intent intent) {
		LogUtils.i("com.quadavik.MessageCentreService", "IBinder intent = " + intent);
		return null;
	}
	
	@Override
	public void onCreate() {
		LogUtils.i("com.quadavik.MessageCentreService", "onCreate");
		
		EventBus.getDefault().register(this);
	    notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	}
	
	@Override
	public void onDestroy() {
		LogUtils.i("com.quadavik.MessageCentreService", "onDestroy");
		EventBus.getDefault().unregister(this);
		
		// 服务被销毁时重新启动
		Intent intent = new Intent();
		intent.setClass(this, MessageCentreService.class);
		this.startService(intent);
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		LogUtils.i("com.quadavik.MessageCentreService", "onStart");
        // Profile and counter are read again on each start. Callbacks and the socket are set up
        // only for a logged-in user with a positive uid and a counter.
        userProfile = ApiClient.getInstance(this.getApplicationContext()).getProfile();
        messageCentre = userProfile.messageCounter;
        
        if (userProfile.uid > 0 && userProfile.loggedIn && messageCentre != null) {
    		messageCentre.getDispatcher().addMessageCallback(messageFinishCallback);
    		messageCentre.getDispatcher().addPushCallback(pushMessageCallback);
    		
    		if (!messageCentre.getSocketClient().isConnected()) {
				messageCentre.getSocketClient().connect();
			}
        }
		super.onStart(intent, startId);
		
		// This runs whether or not the user is logged in.
		checkPushReminders();
	}
	
	public void onEventMainThread(CodedTextEvent event) {
		// 12：显示通知
		if (event != null && event.code == 12) {
			// Pre-increment: the first id is 8889, and each event gets a new id so earlier
			// notifications stay.
			notificationManager.notify(++notificationId, createNotification(event.note, event.text));
		}
	}
	
	@Override
	public int onStartCommand(Intent intent ,int flags ,int startId){
		LogUtils.i("com.quadavik.MessageCentreService", "onStartCommand");
		// The base implementation calls onStart, so registration and reminders run on every start
		// command.
		return super.onStartCommand(intent, Service.START_STICKY, startId);
	}
    
	protected boolean isAppInForeground() {
		ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();
		String packageName = getPackageName();
		if (appProcesses != null) {
			// Only a process whose name equals the package name and whose importance is
			// IMPORTANCE_FOREGROUND counts.
			for (RunningAppProcessInfo appProcess : appProcesses) {
				if (appProcess.processName.equals(packageName)
						&& appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					return true;
				}
			}
		}
		return false;
	}
}

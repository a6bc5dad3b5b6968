/*
 * Receives JPush broadcasts and acts on two kinds of them: custom messages and opened
 * notifications. For a custom message, handleCustomMessage unwraps the JSON in the push extra. It
 * then either updates the friend list and schedules chat messages one second later through a
 * Handler, or forwards an event on the EventBus. For an opened notification, onReceive sends the
 * user to WelcomeActivity when the profile is not modified, and otherwise to MainActivity with tab
 * extras chosen by the extra's type.
 */
package com.quadavik.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.im.android.eventbus.EventBus;

import com.quadavik.MainActivity;
import com.quadavik.WelcomeActivity;
import com.quadavik.db.MyFriendsSyncDb;
import com.quadavik.event.IdEvent;
import com.quadavik.event2.IdTimeEvent;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.LogUtils;
import com.bellatro.client.android.api.ApiClient;
import com.bellatro.client.android.api.UserProfile;
import com.bellatro.client.android.message.JMessageSessions;

import java.util.Calendar;

import org.json.JSONObject;

/**
 * 极光推送
 * 
 */
public class MyJPushReceiver extends BroadcastReceiver {
	
	private static final String logTag = MyJPushReceiver.class.getName();
	
	/**
	 * Bound to the looper of the thread that constructs the receiver; the postDelayed call below
	 * runs its Runnable there.
	 */
	private final Handler handler = new Handler();
	
	public MyJPushReceiver(){}
	
	private ApiClient getAccountManager(Context context) {
		return ApiClient.getInstance(context);
	}

	/**
	 * The extra is JSON whose "content" field is itself a JSON string; for example
	 * {"content":"{\"type\":15,\"uid\":42}"} posts IdTimeEvent(15, 42). A missing type or uid
	 * reads as 0, and types without their own work, including 13, do nothing.
	 */
	private void handleCustomMessage(final Context context, String s) {
		JSONObject json = JSONUtils.newJSONObject(s);
		String content = JSONUtils.getString(json, "content", "").trim();
		json = JSONUtils.newJSONObject(content);
		final int type = JSONUtils.getInt(json, "type", 0);
		final long uid = JSONUtils.getLong(json, "uid", 0);
		
		switch (type) {
		case 13: {
			break;
		}
		case 14: {
			final UserProfile profile = getAccountManager(context).getProfile();
			// Skipped when the uid in the message is the current user's own.
			if (uid != profile.uid) {
				final long autoAcceptUid = JSONUtils.getLong(json, "autoAcceptUid", 0);
				final long processTime = JSONUtils.getLong(json, "processTime", 0);
				
				profile.addFriendUid(uid);
				MyFriendsSyncDb.getInstance(context).startSync();
				EventBus.getDefault().post(new IdEvent(uid));
				
				//异步发消息给其他用户
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						// Calendar fields use the default time zone, so a processTime from
						// yesterday at 23:59 fails the same-day test and only the name card goes
						// out.
						if (autoAcceptUid == profile.uid) {
							// 处理时间为当天时才发送
							Calendar processCalendar = Calendar.getInstance();
							processCalendar.setTimeInMillis(processTime);
							Calendar curCalendar = Calendar.getInstance();
							if (processCalendar.get(Calendar.YEAR) == curCalendar.get(Calendar.YEAR)
									&& processCalendar.get(Calendar.MONTH) == curCalendar.get(Calendar.MONTH)
									&& processCalendar.get(Calendar.DAY_OF_MONTH) == curCalendar.get(Calendar.DAY_OF_MONTH)) {
								JMessageSessions.sendFriendAcceptedMessage(null, profile, uid);
							}
						}
						JMessageSessions.sendNameCard(null, profile, uid);
					}
				}, 1000);
			}
			break;
		}
		case 15: {
			EventBus.getDefault().post(new IdTimeEvent(type, uid));
			break;
		}
		case 16: {
			EventBus.getDefault().post(new IdTimeEvent(type, uid));
			break;
		}
		default:
			break;
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		LogUtils.d(logTag, "onReceive - " + intent.getAction());

		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
			handleCustomMessage(context, extras);
			
		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			Intent i = null;
			//判断用户是否有修改资料
			UserProfile profile = getAccountManager(context).getProfile();
			if (!profile.isModified()) {
				i = new Intent(context, WelcomeActivity.class);
				// Starting an activity from a receiver's context needs FLAG_ACTIVITY_NEW_TASK,
				// hence the flag on every intent started here.
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(i);
				return;
			}
			
			// 自定义定义打开通知的界面
			JSONObject jsonObject = JSONUtils.newJSONObject(bundle.getString(JPushInterface.EXTRA_EXTRA));
			// A missing type reads as -1 and, like any type other than 13, falls through to the
			// default branch, which opens MainActivity without tab extras.
			int extraType = JSONUtils.getInt(jsonObject, "type", -1);
			switch (extraType) {
			case 13: {
				i = new Intent(context, MainActivity.class);
				i.putExtra("extra_tabbarIndex", 2);
				i.putExtra("extra_intItemIndexAtNavTabbar2", 2);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(i);
				break;
			}
			case -1: {
				
			}
			default: {
				i = new Intent(context, MainActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(i);
				break;
			}
			}
		} else {
			LogUtils.d(logTag, "Unhandled intent - " + intent.getAction());
		}
	}

}

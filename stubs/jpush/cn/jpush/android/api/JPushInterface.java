// Stand-in for the JPush SDK's entry point (cn.jpush.android.api.JPushInterface), which is not served.
// The broadcast actions and extra name are the ones the app's receiver switches on (a test sends such
// intents to it). Push is never stopped; setting alias and tags answers 0 on the main looper; clearing notifications cancels the app's notifications.
package cn.jpush.android.api;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Set;

public class JPushInterface {

  public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
  public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
  public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
  public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
  public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

  public static void setAliasAndTags(Context context, final String newAlias, final Set<String> newTags,
      final TagAliasCallback callback) {
    if (callback != null) {
      new Handler(Looper.getMainLooper()).post(new Runnable() {
        @Override
        public void run() {
          callback.gotResult(0, newAlias, newTags);
        }
      });
    }
  }

  public static void clearAllNotifications(Context context) {
    NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    if (manager != null) {
      manager.cancelAll();
    }
  }

  public static boolean isPushStopped(Context context) {
    return false;
  }
}

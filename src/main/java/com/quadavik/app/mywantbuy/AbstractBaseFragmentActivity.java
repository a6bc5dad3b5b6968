package com.quadavik.app.mywantbuy;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.quadavik.AbstractBaseActivity;
import com.quadavik.MessageCentreService;
import com.quadavik.R;
import com.quadavik.TrendCommentDetailActivity;
import com.quadavik.ui.DialogButtonListeners;
import com.quadavik.ui.NavBarHelper;
import com.bellatro.android.util.DisplayUtil;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.LogUtils;
import com.bellatro.android.util.MobclickAgentUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.api.ApiClient;
import com.bellatro.client.android.api.DelegatingCallback;
import com.bellatro.client.android.api.LoadCallback;
import com.bellatro.client.android.api.UserProfile;
import com.bellatro.client.android.image.AvatarLoader;
import com.bellatro.client.android.image.BaseImageLoader;
import com.bellatro.client.android.image.PhotoImageLoader;
import com.bellatro.client.android.image.PictureLoader;
import com.bellatro.client.android.message.MessageCounter;
import com.bellatro.client.android.message.MessageDispatcher;
import com.bellatro.client.android.entity.connect.WeiboConnect;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.sso.SsoHandler;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Base for the app's screens. It keeps a shared static list of top-level activities, creates the
 * shared image loaders once, and keeps the unread counts in MessageCentreService in step with the
 * data store.
 */
public abstract class AbstractBaseFragmentActivity extends FragmentActivity {

  /**
   * Static and shared by every subclass. Entries are added in onCreate only when the activity has
   * no parent and the profile is not modified.
   */
  public static final ArrayList<Activity> activities = new ArrayList<Activity>();
  private NavBarHelper bizHelper;
  private DialogButtonListeners notifyHelper;
  public SsoHandler ssoHandler;
  public WeiboAuth weiboAuth;
  /**
   * These four loaders are static and shared. The first activity created builds them, with itself
   * passed as the context.
   */
  public static AvatarLoader userPhotoNotifier;
  public static BaseImageLoader transparentNotifier;
  public static PhotoImageLoader namecardNotifier;
  public static PictureLoader cppBgNotifier;

  public final Handler handler = new Handler();

  /**
   * The total counts chat, other and quiet-hour notices. The apply count enters only through the
   * quiet-hour count, which is capped at applyCount. Example: chat 3, comment 2 + praise 1 +
   * spread 0 = 3, apply 4, quiet-hour 6 capped to 4, total 3 + 3 + 4 = 10.
   */
  private final void updateMessageCount() {
    final int chatUnreadCount = getMessageCentre().getSingleUnreadCount();
    final int applyCount = getMessageCentre().getApplyCount();
    final int otherCount = getMessageCentre().getCommentCount() + getMessageCentre().getPraiseCount() + getMessageCentre().getSpreadCount();
    // 更新当前消息总数
    MessageCentreService.lastChatCount = chatUnreadCount;
    MessageCentreService.lastNoticeCount = applyCount;
    MessageCentreService.lastOtherCount = otherCount;
    MessageCentreService.lastTotalCount = chatUnreadCount + otherCount;
    if (MessageCentreService.quietHourNoticeCount > applyCount) {
      MessageCentreService.quietHourNoticeCount = applyCount;
    }
    MessageCentreService.lastTotalCount += MessageCentreService.quietHourNoticeCount;
    // Only an activity with no parent notifies, so a hosted child does not fire the dispatcher.
    // Passing null here replaces the integralListener set in onResume.
    if (getParent() == null) {
      getNotifyCentre().notifyJsonListener(null);
    }
  }

  /**
   * Runs on every resume. It clears all of the app's notifications, then reconnects the socket
   * only for a logged-in user with a positive uid.
   */
  private final void refreshNotifications() {
    final NotificationManager mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    mNM.cancelAll();

    if (getAppSettings().loggedIn && getAppSettings().uid > 0L) {
      if (!getMessageCentre().getSocketClient().isConnected()) {
        getMessageCentre().getSocketClient().connect();
      }
      if (getParent() == null) {
        // Registers integralListener so an integral response shows the points toast while this
        // screen is in front.
        getNotifyCentre().notifyJsonListener(integralListener);
      }
    }
  }

  /**
   * Created on first use and cached. The permission scope string stays the same for every call.
   */
  public final WeiboAuth getWeiboAuth() {
    if (weiboAuth == null) {
      weiboAuth = new WeiboAuth(getActivity(), WeiboConnect.WEIBO_KEY,
          WeiboConnect.WEIBO_REDIRECTURL,
          "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
    }
    return weiboAuth;
  }

  public NavBarHelper getBizHelper() {
    return bizHelper;
  }

  public DialogButtonListeners getNotifyHelper() {
    return notifyHelper;
  }

  protected Activity getActivity() {
    return this;
  }

  /**
   * Subclasses override this to pick the finish animation: 0 keeps the default, 1 fades, 2 slides
   * out to the right, 3 slides down.
   */
  protected int getTransitionType() {
    return 0;
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Forwarded only when a Weibo SSO login is in progress and requestCode is positive. Exceptions
    // are swallowed so a failed callback cannot crash result delivery.
    if(ssoHandler != null && requestCode > 0) {
      try {
        ssoHandler.authorizeCallBack(requestCode, resultCode, data);
      } catch (Exception e) {
        // ignore any exception
      }
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    MobclickAgentUtils.onError(this);

    final UserProfile profile = getAppSettings();
    if (!profile.isModified() && getParent() == null) {
      activities.add(this);
    }

    bizHelper = new NavBarHelper(this, getActivity());
    notifyHelper = new DialogButtonListeners(this, getActivity());
    // Only transparentNotifier is checked, but all four loaders are assigned together, so this one
    // check covers them all.
    if (this.transparentNotifier == null) {
      this.userPhotoNotifier = new AvatarLoader(this, 5, R.drawable.user_photo);
      this.transparentNotifier = new BaseImageLoader(this, 2, R.drawable.transparent);
      this.namecardNotifier = new PhotoImageLoader(this, 1, R.drawable.namecard);
      this.cppBgNotifier = new PictureLoader(this, 3, R.drawable.cpp_bg);
    }
  }

  @Override
  protected void onDestroy() {
    // The helper's view is detached before super.onDestroy.
    getNotifyHelper().hideLoading();
    super.onDestroy();
    System.gc();
    // markFirstSeen runs in both onStop and onDestroy.
    getAppSettings().markFirstSeen();
  }

  @Override
  protected void onPause() {
    super.onPause();

    MobclickAgentUtils.onPageEnd(getClass().getName());
    MobclickAgentUtils.onPause(this);

    // 更新当前消息总数
    updateMessageCount();
  }

  public final ApiClient getBellatroApp() {
    return ApiClient.getInstance(getApplicationContext());
  }

  public final UserProfile getAppSettings() {
    return getBellatroApp().getProfile();
  }

  public final MessageCounter getMessageCentre() {
    return getAppSettings().messageCounter;
  }

  public final MessageDispatcher getNotifyCentre() {
    return getMessageCentre().getDispatcher();
  }

  @Override
  protected void onResume() {
    super.onResume();

    MobclickAgentUtils.onPageStart(getClass().getName());
    MobclickAgentUtils.onResume(this);

    refreshNotifications();
  }

  @Override
  protected void onStop() {
    super.onStop();
    getAppSettings().markFirstSeen();
  }

  public void startActivityFromBottom(Intent intent) {
    startActivity(intent);
    getActivity().overridePendingTransition(R.anim.in_from_bottom, R.anim.no_anim);
  }

  public void startActivityFromRight(Intent intent) {
    startActivity(intent);
    getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
  }

  public void startActivityWithFade(Intent intent) {
    startActivity(intent);
    getActivity().overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
  }

  @Override
  public void startActivity(Intent intent) {
    // Every launch carries the launching class name under this extra. startActivityForResult adds
    // it as well.
    intent.putExtra(AbstractBaseActivity.EXTRA_PARENT_ACTIVITY_CLASS_NAME, getClass().getName());
    final String activityName = intent != null && intent.getComponent() != null ? intent.getComponent().getClassName() : null;
    if(activityName != null) {
      // This screen is started for result with request code 255, so its result comes back to
      // onActivityResult.
      if(activityName.equals(TrendCommentDetailActivity.class.getName())) {
        startActivityForResult(intent, 255);
        return;
      } else if(activityName.equals(TrendCommentDetailActivity.class.getName())) {
        startActivityForResult(intent, 255);
        return;
      }
    }
    super.startActivity(intent);
  }

  @Override
  public void startActivityForResult(Intent intent, int requestCode) {
    intent.putExtra(AbstractBaseActivity.EXTRA_PARENT_ACTIVITY_CLASS_NAME, getClass().getName());
    // When this activity is nested two levels deep, the launch goes through its direct parent
    // instead of this activity.
    final Activity parentActivity = getParent();
    final Object grandParentActivity = parentActivity != null ? parentActivity.getParent() : null;
    
    if(grandParentActivity == null) {
      super.startActivityForResult(intent, requestCode);
    } else {
      parentActivity.startActivityForResult(intent, requestCode);
    }
    // Every for-result launch slides in from the right, including the one redirected from
    // startActivity.
    getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
  }

  @Override
  public void finish() {
    super.finish();

    switch (getTransitionType()) {
      case 0:
        break;
      case 3:
        overridePendingTransition(R.anim.no_anim, R.anim.out_to_bottom);
        break;
      case 2:
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
        break;
      case 1:
        overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
        break;
      default:
        break;
    }
  }

  public final LoadCallback<JSONObject> integralListener = new DelegatingCallback() {

    @Override
    public void onError(Exception ex) {
      LogUtils.printStackTrace(ex);
    }

    @Override
    public void onFinish(Object response,
        LoadCallback.LoadState loadState) throws Exception {
      handleIntegralResponse((JSONObject) response, loadState);
    }

    public void handleIntegralResponse(
        final JSONObject response, LoadCallback.LoadState loadState) throws Exception {
      // Missing fields default to 0 and "". The toast appears only for a positive integral with a
      // non-blank description.
      integral = JSONUtils.getInt(response, "integral", 0);
      description = JSONUtils.getString(response, "description", "").trim();
      if(integral > 0 && StringUtils.isNotEmpty(description)) {
        // Posted to handler so the window work runs on the thread that created the activity.
        handler.post(new Runnable() {

          @Override
          public void run() {
            final String text = description + ", +" + integral + "积分";
            // 显示文字
            showIntegralToast(text);
            // 延时关闭消息提醒
            handler.postDelayed(new Runnable() {

              @Override
              public void run() {
                // Fires 2800 ms later. viewDismissed and isFinishing stop a second removal, or a
                // removal while the activity is finishing.
                if(!viewDismissed && !isFinishing()) {
                  try {
                    getWindowManager().removeView(integralView);
                  } catch (Exception e) {
                    LogUtils.printStackTrace(e);
                  }
                }
                viewDismissed = true;
              }
            }, 2800L);
          }
        });
      }
    }

    TextView integralView;
    int integral = 0;
    String description = null;
    boolean viewDismissed = false;

    @SuppressWarnings("deprecation")
    public final void showIntegralToast(String description) {
      // The view is inflated once and then reused. If it is still attached, it is removed first,
      // because the window manager will not add the same view twice.
      if(integralView == null) {
        integralView = (TextView) getLayoutInflater().inflate(
            R.layout.item_integral_message_notify, null);
      } else {
        if(!viewDismissed && !isFinishing()) {
          try {
            getWindowManager().removeView(integralView);
          } catch (Exception e) {
            LogUtils.printStackTrace(e);
          }
        }
        viewDismissed = true;
      }
      integralView.setText(description);
      // 悬浮窗布局参数
      final WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams(
          WindowManager.LayoutParams.FILL_PARENT,
          WindowManager.LayoutParams.WRAP_CONTENT,
          5,
          WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
          PixelFormat.TRANSPARENT);
      // 显示在顶部
      wmParams.gravity = Gravity.TOP;
      // The toast sits just below the nav bar. If that bar is missing or not yet measured, it
      // falls back to 44 dp, about 88 px at density 2.0.
      if(getBizHelper().navLayout!=null) {
        wmParams.y = getBizHelper().navLayout.getMeasuredHeight();
      }
      if(wmParams.y<=0) {
        wmParams.y = DisplayUtil.dip2px(44.0F, getResources().getDisplayMetrics().density);
      }
      try {
        getWindowManager().addView(integralView, wmParams);
      } catch (Exception e) {
        // 不显示
      }
      viewDismissed = false;
    }

  };

}

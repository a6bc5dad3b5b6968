/*
 * Builds the settings screen. Each menu row shares one click listener that dispatches by view id
 * to privacy or message settings, an update check, password change, sign out or feedback. The
 * update check stores three fields of the server reply in its callback, then runs a UI-thread
 * runnable that compares versions and shows either an update dialog or a toast. A confirmed sign
 * out clears third-party connections, the session, unread counts and the shared preference
 * instance. It then opens the login screen and finishes both this screen and the main activity.
 * onCreate also shows the installed version name and sets up the customer service call prompt.
 */
package com.quadavik;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.quadavik.app.reg.Index2Activity;
import com.quadavik.ui.DialogButtonListeners;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.LogUtils;
import com.bellatro.android.util.MobclickAgentUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.api.ApiClient;
import com.bellatro.client.android.api.DelegatingCallback;
import com.bellatro.client.android.api.LoadCallback;
import com.bellatro.client.android.api.UserProfile;
import com.bellatro.client.android.entity.connect.LinkedInConnect;
import com.bellatro.client.android.entity.connect.TencentQQConnect;
import com.bellatro.client.android.entity.connect.WeiboConnect;
import com.bellatro.client.android.entity.constant.UserSharedPrefferencesConstant;

import org.json.JSONObject;

/**
 * 设置更多界面
 */
public final class TabView5Activity extends AbstractBaseActivity {

    private View feedbackView;
    private View changePasswordView;
    private View logoutView;
    private View messageSettingView;
    private View privateSettingView;
    private View checkUpdateView;
    private TextView versionText;

    /**
     * onCreate sets its tel tag to the customer service number resource.
     */
    private View customerServicePhoneLayout;

    /**
     * Shared by all six menu rows; an id with no matching case does nothing.
     */
    private View.OnClickListener menuClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.private_setting:
                    openPrivacySettings();
                    break;
                case R.id.message_setting:
                    openMessageSettings();
                    break;
                case R.id.check_update:
                    checkForUpdates();
                    break;
                case R.id.change_password:
                    openChangePassword();
                    break;
                case R.id.logout:
                    signOut();
                    break;
                case R.id.feedback:
                    // Feedback is forwarded to the helper's shared listener, with the feedback row
                    // as its view.
                    getActivityHelper().feedbackClickListener.onClick(feedbackView);
                    break;
            }
        }

        void openPrivacySettings() {

            MobclickAgentUtils.onEvent(getMainActivity(), "Me_Setup_Privacy_v1635", "我_设置_点击隐私设置");

            Intent intent = new Intent(getMainActivity(), PrivacySettingActivity.class);
            startActivity(intent);
        }

        void openMessageSettings() {

            MobclickAgentUtils.onEvent(getMainActivity(), "Me_Setup_NewNotice_v1635", "我_设置_点击新消息通知");

            Intent intent = new Intent(getMainActivity(), MessagePushSettingActivity.class);
            startActivity(intent);
        }

        void checkForUpdates() {

            MobclickAgentUtils.onEvent(TabView5Activity.this, "CheckForUpdates");

            // Starts the rotating animation on the update icon before the request is sent.
            findViewById(R.id.ic_check_update).startAnimation(
                    AnimationUtils.loadAnimation(TabView5Activity.this, R.anim.circle_rotate));

            getAppService().checkAppUpdate(true, new DelegatingCallback<JSONObject>(){

                // onFinish writes these three fields before it queues the runnable, so the
                // runnable reads them only after they are set.
                String downloadUrl;

                String message;

                String latestVersion;

                /**
                 * 显示版本检测结果
                 */
                final Runnable showResultRunnable = new Runnable() {

                    @Override
                    public void run() {
                        // Stays false unless every field is non-empty and the server version is
                        // larger, so every other case ends in the toast.
                        boolean resultShowed = false;
                        if(StringUtils.isNotEmpty(message)
                                && StringUtils.isNotEmpty(downloadUrl)
                                && StringUtils.isNotEmpty(latestVersion)) {
                            // Both versions are read as decimal numbers. A latest 2.1 against an
                            // installed 2.0 shows the dialog; equal values, or text that fails to
                            // parse, leave the flag false.
                            try {
                                // 检测是否有新版本
                                resultShowed = Double.valueOf(latestVersion) > Double.valueOf(ApiClient.appVersion);
                            } catch (Exception e) {}
                            if(resultShowed) {
                                // The dialog cannot be cancelled by back or by an outside touch,
                                // so the user must pick later or update now.
                                new AlertDialog.Builder(getMainActivity())
                                        .setMessage(message)
                                        .setNegativeButton(R.string.text_till_the_next_time, DialogButtonListeners.cancelListener)
                                        .setPositiveButton(R.string.text_update_now_more, new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Opens the download URL in whatever app handles it.
                                                // If no app does, the exception is caught and the
                                                // tap has no effect.
                                                try {
                                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl)));
                                                } catch(ActivityNotFoundException e) {}
                                            }
                                        })
                                        .setCancelable(false)
                                        .show()
                                        .setCanceledOnTouchOutside(false);
                            }
                        }

                        if(!resultShowed) {
                            // 当前版本一样
                            Toast.makeText(getMainActivity(), R.string.text_cureent_app_is_lastest_version, Toast.LENGTH_SHORT).show();
                        }
                    }
                };

                @Override
                public void onError(Exception ex) {
                    getActivityHelper().handleError(ex);
                }

                @Override
                public void onFinish(JSONObject responseObject, LoadCallback.LoadState state) throws Exception {
                    // Missing d, t or v keys become empty strings and every value is trimmed, so
                    // blank or absent values fall through to the toast.
                    this.downloadUrl = JSONUtils.getString(responseObject, "d", "").trim();
                    this.message = JSONUtils.getString(responseObject, "t", "").trim();
                    this.latestVersion = JSONUtils.getString(responseObject, "v", "").trim();

                    // runOnUiThread makes sure the dialog or toast is shown on the UI thread,
                    // whichever thread delivers the reply.
                    runOnUiThread(showResultRunnable);
                }
            });
        }

        void openChangePassword() {

            // Two onEvent calls record the same tap under different event ids.
            MobclickAgentUtils.onEvent(TabView5Activity.this, "ChangePassword");

            MobclickAgentUtils.onEvent(getMainActivity(), "Me_Setup_ChangePassword_v1635", "我_设置_点击修改密码");

            Intent intent = new Intent(getMainActivity(), ChangePasswordActivity.class);
            startActivity(intent);
        }

        void signOut() {

            MobclickAgentUtils.onEvent(getMainActivity(), "Me_Setup_Signout_v1635", "我_设置_点击退出登录");

            // Nothing is cleared until the user confirms; cancel only closes the dialog.
            new AlertDialog.Builder(getMainActivity())
                    .setMessage(R.string.comfirm_are_you_sure_logout)
                    .setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // Removes the saved Weibo, LinkedIn and QQ connection data for the
                            // current uid.
                            WeiboConnect.clear(getMainActivity(), getCurrentUser().uid);
                            LinkedInConnect.clear(getMainActivity(), getCurrentUser().uid);
                            TencentQQConnect.clear(getMainActivity(), getCurrentUser().uid);

                            UserProfile currentUser = getCurrentUser();
                            // Records the logout time and marks the profile logged out before load
                            // is called on it.
                            currentUser.logoutTime = System.currentTimeMillis();
                            currentUser.loggedIn = false;
                            currentUser.load();

                            // Clears the session token held by the app service by setting it to
                            // null.
                            getAppService().updateSessionToken(null);

                            // 清空未读消息条数
                            getMessageCentre().setUnreadMessageCount(0);
                            getMessageCentre().setUnreadNoticeCount(0);
                            // Stored notifications are emptied along with both counters.
                            getMessageCentre().getNotificationStore().clear();

                            UserSharedPrefferencesConstant.cleanInstanct();

                            // The push alias is updated after the profile is marked logged out and
                            // the preference instance is reset.
                            getRmtApplication().updateJPushAlias();

                            MobclickAgentUtils.onEvent(TabView5Activity.this, "SignOut");

                            // 转向到登录注册界面
                            Intent intent = new Intent(getMainActivity(), Index2Activity.class);
                            startActivity(intent);

                            // The main activity is finished only if it exists and is not already
                            // finishing. The static reference is cleared either way.
                            if(MainActivity.mainActivity != null
                                    && !MainActivity.mainActivity.isFinishing()) {
                                MainActivity.mainActivity.finish();
                            }
                            MainActivity.mainActivity = null;

                            // This screen is finished last, which leaves the login screen started
                            // above as the visible one.
                            finish();
                        }

                    })
                    .setNegativeButton(R.string.text_cancel, DialogButtonListeners.cancelListener)
                    .show();
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so the base class's onCreate runs with these
        // views already in the window.
        setContentView(R.layout.tab_view_5);
        super.onCreate(savedInstanceState);

        feedbackView = findViewById(R.id.feedback);
        changePasswordView = findViewById(R.id.change_password);
        checkUpdateView = findViewById(R.id.check_update);
        messageSettingView = findViewById(R.id.message_setting);
        privateSettingView = findViewById(R.id.private_setting);
        logoutView = findViewById(R.id.logout);
        customerServicePhoneLayout = findViewById(R.id.customer_service_phone_layout);
        versionText = (TextView) findViewById(R.id.text_version);
        // 显示版本号
        try {
            // Reads the installed versionName. If the package lookup fails, the error is logged
            // and the version text keeps its layout value.
            PackageInfo pkgInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_CONFIGURATIONS);
            versionText.setText(getString(R.string.text_version_name, pkgInfo.versionName));
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.printStackTrace(e);
        }

        feedbackView.setOnClickListener(menuClickListener);
        changePasswordView.setOnClickListener(menuClickListener);
        checkUpdateView.setOnClickListener(menuClickListener);
        messageSettingView.setOnClickListener(menuClickListener);
        privateSettingView.setOnClickListener(menuClickListener);
        logoutView.setOnClickListener(menuClickListener);

        // The number string is attached to the row as its tel tag, and the dialog's OK hands this
        // same row to the helper's callListener.
        customerServicePhoneLayout.setTag(R.id.tag_tel, getString(R.string.text_customer_service_phone_number));
        customerServicePhoneLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View telView) {
                // Shows a prompt with the working hours first; the helper's callListener runs only
                // from OK.
                final AlertDialog.Builder builder = new AlertDialog.Builder(getMainActivity())
                        .setTitle("呼叫400-000-0000")
                        .setMessage("工作日  9:30-18:30")
                        .setPositiveButton(getString(R.string.text_ok), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                getActivityHelper().callListener.onClick(telView);
                            }
                        }).setNegativeButton(getString(R.string.text_cancel), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });

                builder.create().show();
            }
        });

        // The right navigation control is made invisible rather than gone, so it still takes up
        // its space.
        getNavigationBarHelper().titleLabel.setText(R.string.text_setting);
        getNavigationBarHelper().showBackButton();
        getNavigationBarHelper().navRight.setVisibility(View.INVISIBLE);
    }

    @Override
    protected int getActivityFinishAminationAction() {
        // Selects the slide-right exit animation from the base class constants.
        return ACTIVITY_FINISH_WAY_IS_SLIDE_RIGHT_OUT;
    }
}

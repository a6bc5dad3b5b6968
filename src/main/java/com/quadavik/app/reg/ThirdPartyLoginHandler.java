/*
 * Handles the reply to a login through an external account platform, chosen by an integer code
 * given at construction. onStart shows a logging-in status, and onFinish passes the reply to
 * handleResponse. handleResponse hides the loading indicator, stores the Message.Tips text, and
 * posts either the success runnable or the registration runnable to the activity's mHandler,
 * depending on whether the load state was accepted. Both runnables log analytics events keyed by
 * the platform code, then open the main screen or the user account screen. The cache, progress and
 * completion callbacks do nothing.
 */
package com.quadavik.app.reg;

import android.content.Intent;
import android.widget.Toast;

import com.quadavik.AbstractBaseActivity;
import com.quadavik.MainActivity;
import com.quadavik.R;
import com.quadavik.ui.DialogButtonListeners;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.MobclickAgentUtils;
import com.bellatro.client.android.api.LoadCallback;
import com.bellatro.client.android.api.UserProfile;
import com.bellatro.client.android.entity.connect.WeiboConnect;

import org.json.JSONException;
import org.json.JSONObject;

public class ThirdPartyLoginHandler implements LoadCallback {
    private AbstractBaseActivity activity;

    public DialogButtonListeners getActivityHelper() {
        return activity.getActivityHelper();
    }

    /**
     * Codes 0 to 3 each log their own analytics label; any other value logs only the
     * platform-independent events.
     */
    int platform;

    final Runnable loginSuccessRunnable = new Runnable() {

        @Override
        public void run() {
            // message comes from parseTips and may be an empty string when the reply has no tip.
            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();

            MobclickAgentUtils.onEvent(activity, "LoginSuccess");
            switch (platform) {
                case 0:
                    MobclickAgentUtils.onEvent(activity, "SignIn", "使用QQ登录");
                    break;
                case 1:
                    MobclickAgentUtils.onEvent(activity, "SignIn", "使用微博登录");
                    break;
                case 2:
                    MobclickAgentUtils.onEvent(activity, "SignIn", "使用LinkedIn登录");
                    break;
                case 3:
                    MobclickAgentUtils.onEvent(activity, "SignIn", "使用微信登录");
                    break;
                default:
                    break;
            }

            // The access token is kept for the current user's uid whatever the platform code is.
            WeiboConnect.keepAccessToken(activity, getCurrentUser().uid);

            getCurrentUser().loginCount++;
            Intent intent = new Intent(activity, MainActivity.class);
            // CLEAR_TOP reuses an existing MainActivity and finishes the activities stacked above
            // it.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startFadeActivity(intent);

        }
    };

    final Runnable registerRunnable = new Runnable() {
        @Override
        public void run() {
            switch (platform) {
                case 0:
                    MobclickAgentUtils.onEvent(activity, "BeginRegisterViaTencent");
                    MobclickAgentUtils.onEvent(activity, "Registration", "使用QQ注册");
                    break;
                case 1:
                    MobclickAgentUtils.onEvent(activity, "BeginRegisterViaWeibo");
                    MobclickAgentUtils.onEvent(activity, "Registration", "使用微博注册");
                    break;
                case 2:
                    MobclickAgentUtils.onEvent(activity, "BeginRegisterViaLinkedIn");
                    MobclickAgentUtils.onEvent(activity, "Registration", "使用LinkedIn注册");
                    break;
                case 3:
                    // Code 3 logs only the Registration event, with no separate begin-registration
                    // event.
                    MobclickAgentUtils.onEvent(activity, "Registration", "使用WeChat注册");
                    break;
                default:
                    break;
            }
            // Every code, including unknown ones, continues to the user account screen to finish
            // registering.
            activity.startActivity(new Intent(activity, UserAccountActivity.class));
        }
    };


    public ThirdPartyLoginHandler(AbstractBaseActivity activity, int platform) {
        this.activity = activity;
        this.platform = platform;
    }

    String message;

    final void parseTips(JSONObject result) throws JSONException {
        JSONObject Message = JSONUtils.getJSONObject(result, "Message", JSONUtils.EMPTY_JSONOBJECT);
        // A missing Message object or Tips key gives an empty string after the trim.
        message = JSONUtils.getString(Message, "Tips", "").trim();
    }

    /**
     * The progress dialog is dismissed before parsing, so it closes even if parsing throws. An
     * accepted load state goes to login success and any other to registration. Both run later
     * through the activity's mHandler.
     */
    public void handleResponse(JSONObject jsonObject, LoadCallback.LoadState loadState) throws Exception {
        getActivityHelper().hideLoading();

        parseTips(jsonObject);
        activity.mHandler.post(loadState.accepted ? loginSuccessRunnable : registerRunnable);
    }

    public UserProfile getCurrentUser() {
        return activity.getCurrentUser();
    }

    /**
     * Cached replies are delivered here through onCache and are ignored.
     */
    public void handleCache(JSONObject jsonObject, LoadCallback.LoadState apiResponseState)
            throws Exception {
    }

    @Override
    public void onCache(Object cache, LoadCallback.LoadState apiResponseState)
            throws Exception {
        handleCache((JSONObject) cache, apiResponseState);
    }

    @Override
    public void onComplete() {
    }

    @Override
    public void onError(Exception ex) {
        // Errors go to the activity helper; neither runnable is posted.
        getActivityHelper().handleError(ex);
    }

    @Override
    public void onFinish(Object result, LoadCallback.LoadState loadState)
            throws Exception {
        handleResponse((JSONObject) result, loadState);
    }

    @Override
    public void onProgress(int fileSize, int offerSize) {
    }

    @Override
    public void onStart() {
        getActivityHelper().setStatusFromResId(R.string.text_logining);
    }
}

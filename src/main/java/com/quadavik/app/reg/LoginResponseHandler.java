/*
 * Handles the reply to an account-and-password login request. onStart shows a logging-in status,
 * then onFinish passes the JSON reply to handleResponse. handleResponse parses the Message.Tips
 * text and the Result.ban flag into fields, then runs one of two runnables on the UI thread. The
 * accepted path either shows a ban dialog or greets the user and opens the main screen. The
 * rejected path matches the tip text against known phrases to send the user to registration,
 * activation or profile screens, and failCount escalates repeated unmatched failures from a toast
 * to a forgot-password dialog.
 */
package com.quadavik.app.reg;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Gravity;
import android.widget.Toast;

import com.quadavik.AbstractBaseActivity;
import com.quadavik.MainActivity;
import com.quadavik.R;
import com.quadavik.ui.DialogButtonListeners;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.MobclickAgentUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.android.util.WordUtils;
import com.bellatro.client.android.api.DelegatingCallback;
import com.bellatro.client.android.api.LoadCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录请求。
 */
class LoginResponseHandler extends DelegatingCallback {
    /**
     * Credentials from the login form; account also decides the email or phone route and pre-fills
     * registration.
     */
    String account, password;
    AbstractBaseActivity activity;
    /**
     * Counts only rejections whose tip matched none of the known phrases; nothing here resets it,
     * so it accumulates while the same handler instance is reused.
     */
    int failCount = 0;

    LoginResponseHandler(AbstractBaseActivity activity, String account, String password) {
        this.activity = activity;
        this.account = account;
        this.password = password;
    }

    /**
     * Both fields are written by parseResult and read by the runnables, so parsing must finish
     * before either runnable is posted.
     */
    String message;
    boolean banned;

    final void parseResult(JSONObject result) throws JSONException {
        // Missing objects fall back to an empty JSON object, so absent keys yield the defaults
        // below instead of throwing.
        JSONObject Result = JSONUtils.getJSONObject(result, "Result", JSONUtils.EMPTY_JSONOBJECT);
        JSONObject Message = JSONUtils.getJSONObject(result, "Message", JSONUtils.EMPTY_JSONOBJECT);
        message = JSONUtils.getString(Message, "Tips","").trim();
        banned = JSONUtils.getBoolean(Result, "ban", false);
    }

    Runnable loginSuccessRunnable = new Runnable() {
        @Override
        public void run() {
            // A banned account takes this branch even though the load was accepted, so the user
            // stays on the current screen.
            if (banned) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
                dialog.setMessage(R.string.error_user_login_forbidden);
                dialog.setPositiveButton(R.string.text_ok, DialogButtonListeners.dismissListener);
                // The dialog ignores touches outside it, so only the OK button closes it.
                dialog.show().setCanceledOnTouchOutside(false);
            } else {
                Toast toast = Toast.makeText(activity, message, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

                MobclickAgentUtils.onEvent(activity, "LoginSuccess");
                MobclickAgentUtils.onEvent(activity, "SignIn", "使用帐号登录");
                activity.getCurrentUser().loginCount++;

                Intent intent = new Intent(activity, MainActivity.class);
                // With CLEAR_TOP, an existing MainActivity in the back stack is reused and the
                // activities above it are finished.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startFadeActivity(intent);
            }
        }
    };

    Runnable accountErrorRunnable = new Runnable() {
        @Override
        public void run() {
            // Routing branches leave this true so only the new screen appears; setting it false
            // shows the tip text below instead.
            boolean hideDialog = true;
            // Phrases are matched by substring containment against string resources, and the first
            // matching branch wins, so the order of these checks matters.
            if (message.contains(activity.getString(R.string.code_judgment_account_no_register))) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
                dialog.setMessage(activity.getString(R.string.text_reg_account_no_register_please_register));
                dialog.setPositiveButton(R.string.text_reg_quick_go_to_register, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(activity, RegisterActivity.class);
                        // Pre-fills the registration form with the account the user just typed.
                        intent.putExtra("extra_defaultInputAccount", account);
                        activity.startActivity(intent);
                    }
                });
                dialog.setNegativeButton(R.string.text_reg_input_error, DialogButtonListeners.dismissListener);
                dialog.show().setCanceledOnTouchOutside(false);
            } else if (message.contains(activity.getString(R.string.code_judgment_account_no_activate))) {
                // Any account that is not an email address is treated as a phone account and sent
                // to the code-verification step.
                if (!WordUtils.isEmail(account)) {
                    Intent it = new Intent(activity, ImproveRegistPhoneUserInfoStep1Activity.class);
                    it.putExtra("extra_useValidateCode", true);
                    activity.startActivity(it);
                } else if (!(activity instanceof ActiveEmailAcountActivity)) {
                    activity.startActivity(new Intent(activity, ActiveEmailAcountActivity.class));
                } else {
                    hideDialog = false;
                }
            } else if (message.contains(activity.getString(R.string.code_judgment_account_no_profile))) {
                // Marks the user as last seen before opening profile completion.
                activity.getCurrentUser().markLastSeen();
                Intent it = new Intent(activity, ImproveRegistUserInfoActivity.class);
                activity.startActivity(it);
            } else if (message.contains(activity.getString(R.string.code_judgment_account_no_industry))) {
                if (WordUtils.isEmail(account)) {
                    Intent it = new Intent(activity, ImproveRegistUserInfoActivity.class);
                    activity.startActivity(it);
                } else {
                    Intent it = new Intent(activity, ImproveRegistPhoneUserInfoStep2Activity.class);
                    activity.startActivity(it);
                }
            } else {
                // Example: the first unmatched rejection raises failCount to 1 and shows a toast;
                // the second raises it to 2 and shows the forgot-password dialog.
                failCount++;
                hideDialog = false;
            }

            if (!hideDialog) {
                if (failCount >= 2) {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
                    dialog.setMessage(message);
                    // Try again only cancels the dialog so the user can edit the form.
                    dialog.setNegativeButton(R.string.text_try_again, DialogButtonListeners.cancelListener);
                    dialog.setPositiveButton(R.string.text_forget_password, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            MobclickAgentUtils.onEvent(activity, "ForgetPassword");
                            activity.startActivity(new Intent(activity, ForgetPasswordActivity.class));

                        }
                    });
                    dialog.show().setCanceledOnTouchOutside(false);

                } else {
                    Toast toast = Toast.makeText(activity, message, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
        }
    };

    public void handleResponse(JSONObject jsonObject, LoadCallback.LoadState loadState) throws Exception {
        parseResult(jsonObject);

        // An accepted load state takes the success path. Parsing runs first so that banned and
        // message are set before either runnable reads them.
        if (loadState.accepted) {
            activity.runOnUiThread(loginSuccessRunnable);
        }
        else {
            // A rejection with an empty tip shows nothing, but the loading indicator is still
            // hidden below.
            if (StringUtils.isNotEmpty(message)) {
                // The entered values are copied onto the current user and loaded before the
                // UI-thread routing runs.
                activity.getCurrentUser().loginName = account;
                activity.getCurrentUser().nickname = password;
                activity.getCurrentUser().load();

                activity.runOnUiThread(accountErrorRunnable);
            }
        }

        // This runs on the callback's thread for both outcomes, but it is skipped if parseResult
        // throws.
        activity.getActivityHelper().hideLoading();
    }

    @Override
    public void onError(Exception ex) {
        activity.getActivityHelper().handleError(ex);
    }

    @Override
    public void onFinish(Object result, LoadCallback.LoadState loadState)
            throws Exception {
        handleResponse((JSONObject) result, loadState);
    }

    @Override
    public void onStart() {
        // Shown when the request starts, before any reply arrives.
        activity.getActivityHelper().setStatusFromResId(R.string.text_logining);
    }
}

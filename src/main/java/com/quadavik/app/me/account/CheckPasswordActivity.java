/*
 * Asks the signed-in user to re-enter their password before changing the account's email address
 * or phone number. The OK button is enabled only while the input holds at least one character.
 * Pressing it sends the password to the app service, whose callback reads Result.result as a
 * boolean and posts resultRunnable to mHandler. On success the runnable opens the email or phone
 * change screen, chosen by whether the current account looks like an email address; on failure it
 * shows a dialog that offers the forgotten-password screen. When the change screen returns
 * RESULT_OK for request 236, this screen returns RESULT_OK to its own caller and finishes.
 */
package com.quadavik.app.me.account;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadavik.AbstractBaseActivity;
import com.quadavik.R;
import com.quadavik.app.reg.ForgetPasswordActivity;
import com.quadavik.ui.DialogButtonListeners;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.WordUtils;
import com.bellatro.client.android.api.DelegatingCallback;
import com.bellatro.client.android.api.LoadCallback;

import org.json.JSONObject;

/**
 * 修改账号－修改邮箱/修改手机号码-检验密码界面
 */
public class CheckPasswordActivity extends AbstractBaseActivity {

    private TextView       tipsText;                    ///<显示文本
    private ImageView      passwordIcon;                    ///<密码标志
    private EditText       passwordInput;                    ///<密码输入框
    private ImageView      passwordShowIcon;                ///<密码显示标志
    private Button         okButton;                        ///<确定按钮

    /**
     * Shows a verifying status and starts the check; all later work, including hiding the status,
     * happens in the callback below.
     */
    private void verifyPassword(String password) {
        getActivityHelper().setStatusFromResId(R.string.text_verifying);
        getAppService().checkPassword(password, new DelegatingCallback() {
            /**
             * 是否校验成功
             */
            boolean verified = false;

            // On a failed request resultRunnable is never posted, so neither the next screen nor
            // the retry dialog appears; the shared error handler takes over.
            @Override
            public void onError(Exception e) {
                getActivityHelper().handleError(e);
            }

            /**
             * 处理返回结果
             */
            public void handleResult(JSONObject result, LoadCallback.LoadState loaderState) throws Exception {
                // 根据返回的结果，判断跳转的界面，如果是邮箱修改邮箱页面，如果是手机号码则跳转修改手机号码页面
                verified = JSONUtils.getBoolean(JSONUtils.getJSONObject(result, "Result", JSONUtils.EMPTY_JSONOBJECT),"result",false);

                getActivityHelper().hideLoading();
                // verified is set before the post, so the runnable reads the value just parsed. A
                // missing Result object or result key falls back to false, so such a reply is
                // treated like a wrong password.
                mHandler.post(resultRunnable);
            }

            // A completed request arrives here; the result is cast to JSONObject and handed to
            // handleResult.
            @Override
            public void onFinish(Object result, LoadCallback.LoadState loaderState) throws Exception {
                handleResult((JSONObject)result, loaderState);
            }
            //执行事件处理在界面线程中
            final Runnable resultRunnable = new Runnable() {

                @Override
                public void run() {

                    // Runs on the thread of mHandler, so the activity and dialog calls below stay
                    // off the callback's thread.
                    if(verified){

                        // 检验成功跳转到修改/绑定页面
                        Intent intent;
                        // This is the same email test onCreate uses to pick the tips text, so the
                        // shown tip and the opened screen agree.
                        if(WordUtils.isEmail(getCurrentUser().account))
                            intent =  new Intent(getMainActivity(), ChangeEmailAccountActivity.class);
                        else
                            intent =  new Intent(getMainActivity(), ChangePhoneAccountActivity.class);

                        // Request code 236 is the one onActivityResult checks before passing
                        // success back to this screen's caller.
                        startActivityForResult(intent, 236);

                    }else{
                        AlertDialog.Builder builder = new AlertDialog.Builder(getMainActivity());
                        builder.setMessage(R.string.text_me_change_account_login_password_is_miss);
                        // The forgotten-password screen is started with plain startActivity, so
                        // its outcome never comes back to onActivityResult.
                        builder.setNegativeButton(R.string.text_get_lost_password, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // 忘记密码跳转到忘记密码
                                Intent intent = new Intent(getMainActivity(), ForgetPasswordActivity.class);
                                startActivity(intent);
                            }
                        });
                        // The positive button only dismisses the dialog, leaving the user on this
                        // screen to type again.
                        builder.setPositiveButton(R.string.text_i_am_try, DialogButtonListeners.cancelListener);

                        builder.show();
                    }
                }
            };

        });
    }

    private final View.OnClickListener okClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The text is sent as typed, with no trimming; an empty value cannot arrive here
            // because the button is disabled while the field is empty.
            verifyPassword(passwordInput.getText().toString());
        }
    };

    private final TextWatcher passwordWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Re-evaluated on every edit: typing "a" gives length 1 and enables the button, and
            // deleting back to "" disables it again.
            okButton.setEnabled(s.toString().length() > 0);
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    @Override
    protected int getActivityFinishAminationAction() {
        return ACTIVITY_FINISH_WAY_IS_SLIDE_RIGHT_OUT;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the change screen closes this one; a cancel there leaves
        // the user here.
        if(requestCode == 236 && resultCode == RESULT_OK){
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.me_change_account_check_password);
        super.onCreate(savedInstanceState);

        tipsText = (TextView) findViewById(R.id.text_tips);

        passwordIcon = (ImageView) findViewById(R.id.icon_password);
        passwordInput = (EditText) findViewById(R.id.input_password);
        passwordShowIcon = (ImageView) findViewById(R.id.icon_password_show);

        okButton = (Button) findViewById(R.id.button_ok);
        okButton.setOnClickListener(okClickListener);

        DialogButtonListeners.bindPasswordToggle(passwordInput, passwordShowIcon, R.drawable.reg_pwd_gone, R.drawable.reg_pwd_visible);

        DialogButtonListeners.bindStateIcon(passwordInput, passwordIcon,
                R.drawable.reg_pwd_no_enter, R.drawable.reg_pwd_enter,
                R.drawable.reg_pwd_finish);

        passwordInput.addTextChangedListener(passwordWatcher);

        // The watcher fires only on edits, so the starting state for the empty field has to be set
        // here.
        okButton.setEnabled(false);

        if(WordUtils.isEmail(getCurrentUser().account)){
            tipsText.setText(R.string.text_me_change_account_top_email_tips);
        }else{
            tipsText.setText(R.string.text_me_change_account_top_phone_tips);
        }

        getNavigationBarHelper().titleLabel.setText(R.string.text_me_change_account_password_check);
        getNavigationBarHelper().showBackButton();
        // INVISIBLE rather than GONE keeps the right item's layout space while hiding it.
        getNavigationBarHelper().navRight.setVisibility(View.INVISIBLE);

    }
}

/*
 * Lets the user replace the account phone number using an SMS code. The get-code button validates
 * the number and asks the server to send a code. A "success" reply starts a 30-second countdown
 * held in countdownSeconds, which the phone text watcher reads to keep that button disabled. While
 * the activity lives, a ContentObserver on the SMS provider reads the newest inbox message; when
 * it contains two marker strings, its first run of four or more digits is copied into the code
 * field. The validate button submits phone and code, and a result of 2 saves the number as both
 * account and mobile, then finishes with RESULT_OK.
 */
package com.quadavik.app.me.account;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.quadavik.AbstractBaseActivity;
import com.quadavik.R;
import com.quadavik.ui.DialogButtonListeners;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.android.util.WordUtils;
import com.bellatro.client.android.api.DelegatingCallback;
import com.bellatro.client.android.api.LoadCallback;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 理由:修改注册手机号
 * 
 */
public class ChangePhoneAccountActivity extends AbstractBaseActivity {

    /**
     * Runs on any change under the SMS provider and fills codeInput from the first inbox row,
     * using the outer activity's content resolver and code field.
     */
    private class SmsCodeObserver extends ContentObserver {

        public SmsCodeObserver(Handler handler, Context activity) {
            // The handler passed to super decides which thread onChange is delivered on; here it
            // is mHandler.
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            // Stays null if the query fails or the inbox is empty, and the isNotEmpty check below
            // then turns the call into a no-op.
            String content = null;
            super.onChange(selfChange);
            ContentResolver cr = getContentResolver();
            // 读取收件箱中的第一条短信
            synchronized (this) {
                Cursor cur = null;
                try {
                    // No selection or sort order is given, so "first" means whatever row the
                    // provider returns first.
                    cur = cr.query(Uri.parse("content://sms/inbox"), null, null, new String[] {}, null);
                    if (cur.moveToFirst()) {
                        int index_Body = cur.getColumnIndex("body");
                        content = cur.getString(index_Body);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        // Closed in finally so the cursor is released even when reading the body
                        // throws.
                        if (cur != null && !cur.isClosed()) {
                            cur.close();
                        }
                    } catch (Exception e) {
                    }
                }
            }

            // Only messages containing both marker strings are treated as code messages; all
            // others are ignored.
            if (StringUtils.isNotEmpty(content) && content.contains("示例应用") && content.contains("验证码")) {

                // Takes the first run of four or more digits; example: "code 48213, valid 5
                // minutes" yields 48213, because the single digit 5 never matches.
                Pattern pattern = Pattern.compile("\\d{4,}");
                Matcher matcher = pattern.matcher(content);
                if (matcher.find()) {
                    content = matcher.group();
                    if (StringUtils.isNotEmpty(content)) {
                        // Setting the text fires codeTextWatcher, which can enable the validate
                        // button.
                        codeInput.setText(content);
                    }
                }
            }
        }

    }

    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    private SmsCodeObserver smsObserver;
    /**
     * Seconds left in the get-code lockout; 0 means no countdown is running, so phoneTextWatcher
     * may enable the button.
     */
    private int countdownSeconds = 0;
    private ImageView phoneIcon, codeIcon, codeClearIcon;
    /**
     * Both watchers read these fields and SmsCodeObserver writes codeInput.
     */
    EditText phoneInput, codeInput;
    private Button getCodeButton, validateButton;
    private final TextWatcher phoneTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Example: mid-countdown at 12, typing keeps the button disabled; once
            // countdownSeconds drops to 0 text can enable it.
            getCodeButton.setEnabled(s.length() > 0 && countdownSeconds <= 0);
            // Validate needs both fields non-empty; codeTextWatcher checks the same pair from the
            // code side.
            validateButton.setEnabled(s.length() > 0 && codeInput.getText().length() > 0);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };
    private final TextWatcher codeTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            validateButton.setEnabled(s.length() > 0 && phoneInput.getText().length() > 0);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };
    private final View.OnClickListener validateClickListener = new View.OnClickListener() {

        // Shared across clicks: the callback writes it and resultRunnable reads it after being
        // posted.
        int resultCode;
        final Runnable resultRunnable = new Runnable() {

            @Override
            public void run() {
                // 2 means success; 1 and 1010001 show the wrong-code toast, 1010002 the
                // already-bound toast, and any other value, including the default 0, shows
                // nothing.
                if (resultCode == 2) {
                    Toast.makeText(getMainActivity(), R.string.text_me_change_account_completed, Toast.LENGTH_SHORT).show();
                    setResult(RESULT_OK);
                    finish();
                } else if (resultCode == 1010001 || resultCode == 1) {
                    Toast.makeText(getMainActivity(), R.string.text_me_change_account_validate_code_is_error, Toast.LENGTH_SHORT)
                            .show();
                } else if (resultCode == 1010002) {
                    Toast.makeText(getMainActivity(), R.string.text_me_change_account_phone_number_is_bind_rmt_account,
                            Toast.LENGTH_SHORT).show();
                }
            }
        };

        // Sends phone and code to the server; the callback updates the local user only when the
        // result is 2, and does so before posting the UI runnable.
        void submitValidateCode(final String phone, String code) {
            getActivityHelper().setStatusFromResId(R.string.text_validating);
            getAppService().validatePhoneAccount(phone, code, new DelegatingCallback() {

                public void handleValidateResult(JSONObject jsonResponse, LoadCallback.LoadState loadState) throws Exception {
                    JSONObject jsonResult = JSONUtils.getJSONObject(jsonResponse, "Result",
                            JSONUtils.EMPTY_JSONOBJECT);
                    // A missing Result or result yields 0, which matches no branch in
                    // resultRunnable.
                    resultCode = JSONUtils.getInt(jsonResult, "result", 0);
                    if (resultCode == 2) {
                        getCurrentUser().account = phone;
                        getCurrentUser().mobile = phone;
                        getCurrentUser().save();
                    }
                    getActivityHelper().hideLoading();
                    mHandler.post(resultRunnable);
                }

                @Override
                public void onError(Exception e) {
                    // On error only the loading status is hidden; no toast is shown and
                    // handleError is not called here.
                    getActivityHelper().hideLoading();
                }

                @Override
                public void onFinish(Object response, LoadCallback.LoadState loadState) throws Exception {
                    handleValidateResult((JSONObject) response, loadState);
                }
            });
        }

        // Checks phone emptiness, phone format and code emptiness in that order and shows the
        // first failure; it does not compare the number against the current account.
        @Override
        public void onClick(View v) {
            String phone = phoneInput.getText().toString().trim();
            String code = codeInput.getText().toString().trim();
            if (StringUtils.isEmpty(phone)) {
                Toast.makeText(getMainActivity(), R.string.text_me_change_account_please_input_a_phone_number,
                        Toast.LENGTH_SHORT).show();
            } else if (!WordUtils.isMobile(phone)) {
                Toast.makeText(getMainActivity(), R.string.text_me_change_account_please_input_correct_phone_number,
                        Toast.LENGTH_SHORT).show();
            } else if (StringUtils.isEmpty(code)) {
                Toast.makeText(getMainActivity(), R.string.text_me_change_account_please_input_a_validate_code,
                        Toast.LENGTH_SHORT).show();
            } else {
                submitValidateCode(phone, code);
            }
        }
    };
    private final View.OnClickListener getCodeClickListener = new View.OnClickListener() {

        // Requests an SMS code for phone; the reply string is handled like the email link request,
        // and only "success" starts the countdown.
        void requestCode(String phone) {
            getActivityHelper().setStatusFromResId(R.string.text_geting);
            getAppService().sendAccountValidation(phone, new DelegatingCallback() {

                String result;
                final Runnable resultTask = new Runnable() {

                    @Override
                    public void run() {
                        if ("error".equalsIgnoreCase(result)) {
                            Toast.makeText(getMainActivity(),
                                    R.string.text_me_change_account_please_input_correct_phone_number,
                                    Toast.LENGTH_SHORT).show();
                        } else if ("identical".equalsIgnoreCase(result)) {
                            Toast.makeText(getMainActivity(),
                                    R.string.text_me_change_account_phone_number_is_same_with_rmt_account,
                                    Toast.LENGTH_SHORT).show();
                        } else if ("checked".equalsIgnoreCase(result)) {
                            Toast.makeText(getMainActivity(),
                                    R.string.text_me_change_account_phone_number_is_bind_rmt_account,
                                    Toast.LENGTH_SHORT).show();
                        } else if ("success".equalsIgnoreCase(result)) {
                            startCountdown();
                        }
                    }
                };

                public void handleResult(JSONObject jsonResponse, LoadCallback.LoadState loadState) throws Exception {
                    JSONObject jsonResult = JSONUtils.getJSONObject(jsonResponse, "Result",
                            JSONUtils.EMPTY_JSONOBJECT);
                    // Missing fields fall back to an empty string, which matches no branch in
                    // resultTask.
                    result = JSONUtils.getString(jsonResult, "result", "").trim();
                    getActivityHelper().hideLoading();
                    // Posted so the toasts and countdown run on the handler's thread.
                    mHandler.post(resultTask);
                }

                @Override
                public void onError(Exception e) {
                    getActivityHelper().handleError(e);
                }

                @Override
                public void onFinish(Object response, LoadCallback.LoadState loadState) throws Exception {
                    handleResult((JSONObject) response, loadState);
                }
            });
        }

        @Override
        public void onClick(View v) {
            String phone = phoneInput.getText().toString().trim();
            if (StringUtils.isEmpty(phone)) {
                Toast.makeText(getMainActivity(), R.string.text_me_change_account_please_input_a_new_phone,
                        Toast.LENGTH_SHORT).show();
            } else if (!WordUtils.isMobile(phone)) {
                Toast.makeText(getMainActivity(), R.string.text_me_change_account_please_input_correct_phone_number,
                        Toast.LENGTH_SHORT).show();
            } else if (phone.equals(getCurrentUser().account)) {
                Toast.makeText(getMainActivity(), R.string.text_me_change_account_phone_number_is_same_with_rmt_account,
                        Toast.LENGTH_SHORT).show();
            } else {
                requestCode(phone);
            }
        }
    };

    /**
     * Sets a 30-second lockout: the first tick runs after 1.5 s, then one per second, and each
     * tick decrements countdownSeconds.
     */
    private void startCountdown() {
        countdownSeconds = 30;
        getCodeButton.setEnabled(false);
        getCodeButton.setText(getString(R.string.text_me_change_account_reget_with_seconds, countdownSeconds));
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                countdownSeconds--;
                // While the activity is finishing, no further tick is posted.
                if (countdownSeconds > 0 && !isFinishing()) {
                    // Disabled again on every tick; phoneTextWatcher leaves it disabled while
                    // the countdown runs.
                    getCodeButton.setEnabled(false);
                    getCodeButton.setText(getString(R.string.text_me_change_account_reget_with_seconds, countdownSeconds));
                    mHandler.postDelayed(this, 1000);
                }
                // Example: the tick that takes 1 to 0 skips rescheduling and re-enables the button
                // with its get-code label.
                if (countdownSeconds <= 0) {
                    getCodeButton.setEnabled(true);
                    getCodeButton.setText(R.string.text_get_validate_code);
                }
            }
        }, 1500);
    }

    @Override
    protected int getActivityFinishAminationAction() {
        return ACTIVITY_FINISH_WAY_IS_SLIDE_RIGHT_OUT;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The content view is set before super.onCreate, so the views already exist when the base
        // setup runs.
        super.setContentView(R.layout.me_change_account_input_phone);
        super.onCreate(savedInstanceState);

        phoneIcon = (ImageView) findViewById(R.id.icon_phone);
        codeIcon = (ImageView) findViewById(R.id.icon_code);
        codeClearIcon = (ImageView) findViewById(R.id.icon_code_clear);
        phoneInput = (EditText) findViewById(R.id.input_phone);
        codeInput = (EditText) findViewById(R.id.input_code);
        getCodeButton = (Button) findViewById(R.id.button_getcode);
        validateButton = (Button) findViewById(R.id.button_validate);

        getNavigationBarHelper().titleLabel.setText(R.string.text_me_change_phone_account);
        getNavigationBarHelper().showBackButton();
        getNavigationBarHelper().navRight.setVisibility(View.INVISIBLE);
        DialogButtonListeners.bindStateIcon(phoneInput, phoneIcon, R.drawable.icon_input_gray_phone,
                R.drawable.icon_input_blue_phone, R.drawable.icon_input_black_phone);
        DialogButtonListeners.bindStateIcon(codeInput, codeIcon, R.drawable.reg_yzm_no_enter,
                R.drawable.reg_yzm_enter, R.drawable.reg_yzm_finish);
        DialogButtonListeners.bindClearIcon(codeInput, codeClearIcon);
        // Only validate is disabled here; getCodeButton is left as the layout defines it until
        // phoneTextWatcher first runs.
        validateButton.setEnabled(false);
        phoneInput.addTextChangedListener(phoneTextWatcher);
        codeInput.addTextChangedListener(codeTextWatcher);

        getCodeButton.setOnClickListener(getCodeClickListener);
        validateButton.setOnClickListener(validateClickListener);
        // 注册短信监听器
        smsObserver = new SmsCodeObserver(mHandler, this);
        // notifyForDescendants is true, so changes under any sms URI, the inbox included, trigger
        // onChange.
        getContentResolver()
                .registerContentObserver(Uri.parse("content://sms/"), true, smsObserver);
    }

    @Override
    protected void onDestroy() {
        // Unregistering stops onChange from writing into codeInput after the screen is gone.
        super.onDestroy();
        // 取消短信监听器
        getContentResolver().unregisterContentObserver(smsObserver);
    }

}

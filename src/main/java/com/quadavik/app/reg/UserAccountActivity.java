/*
 * Collects a mobile number or email address and a password and registers them through the app
 * service, with no agreement toggle and no password character filter. Both text fields feed
 * updateNextButton, which sets the next button from StringUtils.isNotEmpty over the two trimmed
 * values. The button runs checkInput, which validates the input and then calls register. The
 * shared account and password fields are rewritten on each check and read by the register callback
 * when it runs. A success result saves the credentials on the current user and opens the phone
 * info step; any other result shows the server's tips as a toast.
 */
package com.quadavik.app.reg;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.quadavik.AbstractBaseActivity;
import com.quadavik.R;
import com.quadavik.ui.DialogButtonListeners;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.MobclickAgentUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.android.util.WordUtils;
import com.bellatro.client.android.api.DelegatingCallback;
import com.bellatro.client.android.api.LoadCallback;

import org.json.JSONObject;

public class UserAccountActivity extends AbstractBaseActivity {

    /** 用户账户(手机号码或邮箱地址) */
	private AutoCompleteTextView accountInput;
	private EditText pwdInput;
	private Button nextButton;
	
	private ImageView userIcon;
	private ImageView pwdIcon;
	private ImageView clearIcon;
	private ImageView showPwdIcon;
	
	/**
	 * Flipped by each tap on the show icon; false means the password field is masked.
	 */
	private boolean showPassword = false;
	
	/**
	 * Rewritten from the trimmed inputs on every text change and on every next tap, then read
	 * inside the register callback. The saved credentials are therefore the values held when that
	 * callback runs.
	 */
	private String account;
	private String password;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.reg_user_account);
        super.onCreate(savedInstanceState);
        
        //ActionBar
        getNavigationBarHelper().navLayout.setBackgroundResource(R.color.white);
        getNavigationBarHelper().titleLabel.setText(R.string.text_setting_you_account);
        getNavigationBarHelper().titleLabel.setTextColor(getResources().getColor(R.color.trend_name_color));
        // The left navigation button is hidden, leaving the bar with only the title.
        getNavigationBarHelper().navLeft.setVisibility(View.INVISIBLE);
        
        getNavigationBarHelper().refresh();
        
        //views
        userIcon = (ImageView) findViewById(R.id.reg_icon_user);
        pwdIcon = (ImageView) findViewById(R.id.reg_icon_pwd);
        accountInput =(AutoCompleteTextView)findViewById(R.id.reg_input_account);
        pwdInput =(EditText)findViewById(R.id.reg_input_pwd);
        nextButton =(Button)findViewById(R.id.reg_next_step);
        
        clearIcon = (ImageView) findViewById(R.id.reg_icon_clear);
        showPwdIcon = (ImageView) findViewById(R.id.reg_icon_show);
        
        //listener
        showPwdIcon.setOnClickListener(clickListener);
        nextButton.setOnClickListener(clickListener);
        
        //TextWatcher
        accountInput.addTextChangedListener(inputWatcher);
        pwdInput.addTextChangedListener(inputWatcher);
        
        getActivityHelper().setupEmailSuffixes(accountInput);
        
        DialogButtonListeners.bindClearIcon(accountInput, clearIcon);
        DialogButtonListeners.bindStateIcon(accountInput, userIcon, R.drawable.reg_user_no_enter, R.drawable.reg_user_enter, R.drawable.reg_user_finish);
        DialogButtonListeners.bindStateIcon(pwdInput, pwdIcon, R.drawable.reg_pwd_no_enter, R.drawable.reg_pwd_enter, R.drawable.reg_pwd_finish);
        // Stays disabled until the first text change runs updateNextButton.
        nextButton.setEnabled(false);
    }
    
    @Override
    protected int getActivityFinishAminationAction() {
    	return ACTIVITY_FINISH_WAY_IS_SLIDE_RIGHT_OUT;
    }
    
    /**
     * Only onTextChanged acts, so every edit in either field re-evaluates the next button.
     */
    public TextWatcher inputWatcher = new TextWatcher() {

        public void afterTextChanged(Editable s) {
        }
        
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            updateNextButton();
        }
    };
    
    /**
     * Only the next button and the show icon are wired to this listener, which dispatches on the
     * view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        
        public void onClick(View v) {
            final int viewId = v.getId();
            
            if(viewId == R.id.reg_next_step) {
                checkInput();
            } else if(viewId == R.id.reg_icon_show) {
                // Plain toggle. The input type then switches between visible text and masked
                // password, with the icon changed to match.
                showPassword = !showPassword ? true : false;
                if(showPassword) {
                    showPwdIcon.setImageResource(R.drawable.reg_pwd_visible);
                    pwdInput.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    showPwdIcon.setImageResource(R.drawable.reg_pwd_gone);
                    pwdInput.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);

                }

                // The caret is moved after the input type swap, and only while the field has
                // focus.
                if(pwdInput.hasFocus()){
                    //光标定位到EditView末尾
                    pwdInput.setSelection(pwdInput.getText().toString().length());
                } 
            }
        }
    };
    
    /**
     * The checks run in order and the first failure shows a centered toast and stops. First, a
     * non-empty account must pass WordUtils.isMobile or WordUtils.isEmail. Second, a non-empty
     * password must be at least 6 trimmed characters. For example, an account "abc" that is
     * neither a mobile number nor an email is rejected before the password is looked at. An empty
     * value skips its check.
     */
    private void checkInput() {

        account = accountInput.getText().toString().trim();
        password = pwdInput.getText().toString().trim();
        

        if(StringUtils.isNotEmpty(account) && (!WordUtils.isMobile(account)) && (!WordUtils.isEmail(account))) {
            Toast toast = Toast.makeText(getMainActivity(), R.string.text_reg_account_is_miss, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } else if(StringUtils.isNotEmpty(password) && password.length() < 6) {
            Toast toast = Toast.makeText(getMainActivity(), R.string.text_reg_password_is_miss, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } else {
            register();
        }
    }

    /**
     * Submits the shared account and password. onFinish forwards the result to onResult, which
     * parses the Message object and picks the next screen.
     */
    private void register() {

        // Shows the sending status; onResult hides it before looking at the response.
        getActivityHelper().setStatusFromResId(R.string.text_sending);
        
        
        getAppService().register(account, password, new DelegatingCallback(){
            
            // Fields rather than locals, so the Runnable below can read the values parsed in
            // onResult.
            private String level;
            private String tips;
            
            public void onResult(JSONObject resultObj, LoadCallback.LoadState loadState) throws Exception {
                getActivityHelper().hideLoading();
                // Level and Tips default to empty strings when missing. An empty level then fails
                // the success test, and empty tips show no toast.
                JSONObject msg = JSONUtils.getJSONObject(resultObj, "Message", null);
                level = JSONUtils.getString(msg,"Level", "");
                tips = JSONUtils.getString(msg,"Tips","");
                
                // runOnUiThread runs the block on the UI thread, immediately if already there,
                // because it changes views and starts activities.
                runOnUiThread(new Runnable() {
                    
                    @Override
                    public void run() {
                        // Lowercasing with the default locale lets "Success" or "SUCCESS" match.
                        if ("success".equals(level.toLowerCase())) {
                            getCurrentUser().account = account;
                            getCurrentUser().password = password;
                            getCurrentUser().save();
                            
                            // Auto-verified accounts open the phone info step with no
                            // extra_useValidateCode extra at all. The login and register
                            // activities are then closed.
                            if("autoverifysuccess".equalsIgnoreCase(tips.toLowerCase())){
                                Intent intent = new Intent(UserAccountActivity.this, ImproveRegistPhoneUserInfoStep1Activity.class);
                                startActivity(intent);
                                
                                MobclickAgentUtils.onEvent(UserAccountActivity.this, "AutoActivateAccount");
                                
                                getActivityHelper().finishLoginActivities();
                                getActivityHelper().finishRegisterActivities();
                            } else {
                                // Email accounts open the phone info step with
                                // extra_useValidateCode false. Every other account gets true, so
                                // the next step asks for a validation code.
                                if (WordUtils.isEmail(account)){
                                    
                                    Intent intent = new Intent(UserAccountActivity.this, ImproveRegistPhoneUserInfoStep1Activity.class);
                                    intent.putExtra("extra_useValidateCode", false);
                                    startActivity(intent);
                                } else {
        
                                    Intent intent = new Intent(UserAccountActivity.this, ImproveRegistPhoneUserInfoStep1Activity.class);
                                    intent.putExtra("extra_useValidateCode", true);
                                    startActivity(intent);
                                }
                            }
                        } else if(StringUtils.isNotEmpty(tips)) {
                            Toast.makeText(getMainActivity(), tips, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }

            @Override
            public void onError(Exception e) {
                getActivityHelper().handleError(e);
            }

            @Override
            public void onFinish(Object result, LoadCallback.LoadState loadState) throws Exception {
                // Casts the result to JSONObject and delegates to onResult; any other result type
                // throws ClassCastException here.
                onResult((JSONObject) result, loadState);
            }
        });
        
    }

    
    /**
     * Refreshes the shared fields from the trimmed inputs before judging them, so an account of
     * only spaces counts as empty text. No agreement condition applies on this screen.
     */
    private void updateNextButton() {
        account = accountInput.getText().toString().trim();
        password = pwdInput.getText().toString().trim();
        nextButton.setEnabled(StringUtils.isNotEmpty(account,password));
    }
}

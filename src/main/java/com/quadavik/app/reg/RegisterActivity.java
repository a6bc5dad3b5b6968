/*
 * Collects a mobile number or email address and a password for a new account, behind an agreement
 * toggle, and submits them to the app service. Both text watchers and the agreement toggle call
 * updateNextButton. That method enables the next button from StringUtils.isNotEmpty over both
 * trimmed fields, combined with the agreed flag. Tapping the button runs checkInput, which
 * validates format and length before calling register. The account and password fields are shared
 * state: every check rewrites them, and the register callback reads them later. A success result
 * saves the credentials and routes to a phone info step or an email activation screen, and an OK
 * result from the activation screen finishes this one too.
 */
package com.quadavik.app.reg;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.LoginFilter;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quadavik.AbstractBaseActivity;
import com.quadavik.R;
import com.quadavik.WebContentActivity;
import com.quadavik.ui.DialogButtonListeners;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.MobclickAgentUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.android.util.WordUtils;
import com.bellatro.client.android.api.DelegatingCallback;
import com.bellatro.client.android.api.LoadCallback;

import java.util.Locale;

import org.json.JSONObject;

public class RegisterActivity extends AbstractBaseActivity {

    /** 用户账户(手机号码或邮箱地址) */
	private AutoCompleteTextView accountInput;
	private EditText pwdInput;
	private ImageView userIcon;
	private ImageView pwdIcon;
	private Button nextButton;
	private ImageView agreeIcon;
    /**
     * agreeLabel1 and agreeLabel2 are the plain agreement text, drawn black or gray with the
     * agreed state. privacyLink (text2) and serviceLink (text4) are clickable labels that open web
     * pages.
     */
    private TextView agreeLabel1;
    private TextView privacyLink;
    private TextView agreeLabel2;
    private TextView serviceLink;
	
	private ImageView clearIcon;
	private ImageView showPwdIcon;
	
	/**
	 * Flipped by each tap on the show icon; false means the password field is masked.
	 */
	private boolean showPassword = false;
	/**
	 * Declared false, but onCreate toggles it once, so the screen opens with the agreement
	 * checked.
	 */
	private boolean agreed = false;
	
	/**
	 * Written by updateNextButton on every keystroke and by checkInput. The register callback
	 * reads them when its Runnable runs, so the saved credentials are whatever these fields hold
	 * at that moment.
	 */
	private String account;
	private String password;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.reg_register);
        super.onCreate(savedInstanceState);
        
        //ActionBar
        getNavigationBarHelper().navLayout.setBackgroundResource(R.color.white);
        getNavigationBarHelper().titleLabel.setText(R.string.text_reg_new_user_register);
        getNavigationBarHelper().titleLabel.setTextColor(getResources().getColor(R.color.trend_name_color));
        getNavigationBarHelper().navLeft.setVisibility(View.INVISIBLE);
        
        getNavigationBarHelper().refresh();
        
        //views
        userIcon = (ImageView) findViewById(R.id.reg_icon_user);
        pwdIcon = (ImageView) findViewById(R.id.reg_icon_pwd);
        accountInput =(AutoCompleteTextView)findViewById(R.id.reg_input_account);
        pwdInput =(EditText)findViewById(R.id.reg_input_pwd);
        nextButton =(Button)findViewById(R.id.reg_next_step);
        agreeIcon =(ImageView)findViewById(R.id.reg_agree);
        agreeLabel1 = (TextView)findViewById(R.id.text1);
        privacyLink = (TextView)findViewById(R.id.text2);
        agreeLabel2 = (TextView)findViewById(R.id.text3);
        serviceLink =(TextView)findViewById(R.id.text4);
        // setFlags replaces every paint flag, so anti-aliasing is passed along with the underline
        // to keep it.
        privacyLink.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG); 
        serviceLink.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG); 
        
        clearIcon = (ImageView) findViewById(R.id.reg_icon_clear);
        showPwdIcon = (ImageView) findViewById(R.id.reg_icon_show);
        
        //listener
        showPwdIcon.setOnClickListener(clickListener);
        agreeIcon.setOnClickListener(clickListener);
        findViewById(R.id.reg_agree_layout).setOnClickListener(clickListener);
        privacyLink.setOnClickListener(clickListener);
        serviceLink.setOnClickListener(clickListener);
        nextButton.setOnClickListener(clickListener);
        // The launch extra is set before the watchers are attached, so it does not trigger
        // updateNextButton. A missing extra gives null, which setText shows as empty text.
        accountInput.setText(getIntent().getStringExtra("extra_defaultInputAccount"));
        
        //TextWatcher
        accountInput.addTextChangedListener(inputWatcher);
        pwdInput.addTextChangedListener(inputWatcher);
        
        getActivityHelper().setupEmailSuffixes(accountInput);
        
        DialogButtonListeners.bindClearIcon(accountInput, clearIcon);
        DialogButtonListeners.bindStateIcon(accountInput, userIcon, R.drawable.reg_user_no_enter, R.drawable.reg_user_enter, R.drawable.reg_user_finish);
        DialogButtonListeners.bindStateIcon(pwdInput, pwdIcon, R.drawable.reg_pwd_no_enter, R.drawable.reg_pwd_enter, R.drawable.reg_pwd_finish);
        // Starts disabled; the simulated tap on the next line re-evaluates it.
        nextButton.setEnabled(false);
        // Simulates a tap on the agreement icon. agreed flips from false to true, the labels turn
        // black, and updateNextButton runs. A prefilled account with an empty password therefore
        // still leaves the button state to StringUtils.isNotEmpty.
        clickListener.onClick(agreeIcon);
        
        // The filter is created here but attached to the password field only inside the show-icon
        // branch of onClick, and it is re-set on every tap there.
        pwdFilters[0] = new PasswordCharFilter(getString(R.string.digits_password));
    }
    
    @Override
    protected int getActivityFinishAminationAction() {
    	// Picks the base class's slide-right exit animation for when this screen finishes.
    	return ACTIVITY_FINISH_WAY_IS_SLIDE_RIGHT_OUT;
    }
    
    /**
     * Only onTextChanged acts, so every edit in either field re-runs updateNextButton.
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
     * One listener serves every clickable view on the screen and dispatches on the view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        
        public void onClick(View v) {
            int viewId = v.getId();
            
            // text2 is privacyLink and text4 is serviceLink. Each opens WebContentActivity with a
            // page URL and a title string as extras.
            if(viewId == R.id.text2) {
                Intent intent = new Intent(getMainActivity(), WebContentActivity.class);
                
                intent.putExtra("extra_url", "http://s1.site.example/assets/rmt/privacy.html");
                intent.putExtra("extra_labelTitle", getString(R.string.text_resign_rmt));
                startActivity(intent);
            } else if(viewId == R.id.text4) {
                Intent intent = new Intent(getMainActivity(), WebContentActivity.class);
                
                intent.putExtra("extra_url", "http://s1.site.example/assets/rmt/serviceAgreement.html");
                intent.putExtra("extra_labelTitle", getString(R.string.text_resign_rmt2));
                startActivity(intent);
            } else if(viewId == R.id.reg_next_step) {
                checkInput();
            } else if(viewId == R.id.reg_agree 
                    || viewId == R.id.reg_agree_layout) {
                // Plain toggle of agreed. updateNextButton runs in both branches, so unchecking
                // the agreement disables the next button at once.
                agreed = !agreed ? true : false;
                if(agreed) {
                    agreeLabel1.setTextColor(Color.BLACK);
                    agreeLabel2.setTextColor(Color.BLACK);
                    agreeIcon.setImageResource(R.drawable.reg_radio_select);
                    updateNextButton(); 
                } else {
                    agreeLabel1.setTextColor(Color.GRAY);
                    agreeLabel2.setTextColor(Color.GRAY);
                    updateNextButton(); 
                    agreeIcon.setImageResource(R.drawable.reg_radio_no_select);
                }
            } else if(viewId == R.id.reg_icon_show) {
                // Installs the one-element filter array. PasswordCharFilter drops any typed or
                // pasted character not found in R.string.digits_password.
                pwdInput.setFilters(pwdFilters);
                
                showPassword = !showPassword ? true : false;
                if(showPassword) {
                    showPwdIcon.setImageResource(R.drawable.reg_pwd_visible);
                    // VISIBLE_PASSWORD shows plain text; switching back to TEXT_VARIATION_PASSWORD
                    // masks the field again.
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
     * Holds exactly one filter, assigned at the end of onCreate; this array is what setFilters
     * receives.
     */
    InputFilter[] pwdFilters = new InputFilter[1];
    
    /**
     * The checks run in order and the first failure shows a centered toast and stops. First, a
     * non-empty account must pass WordUtils.isMobile or WordUtils.isEmail. Second, a non-empty
     * password must be at least 6 characters after trimming. For example, " abc12 " trims to 5
     * characters and is rejected. An empty value skips its check.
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
     * Refreshes the shared account and password fields from the trimmed inputs, then sets the
     * button state from StringUtils.isNotEmpty over both values, combined with agreed.
     */
    private void updateNextButton() {
        account = accountInput.getText().toString().trim();
        password = pwdInput.getText().toString().trim();
        nextButton.setEnabled(StringUtils.isNotEmpty(account,password) && agreed);
    }

    /**
     * Sends the shared account and password to the app service. onFinish forwards to onResult,
     * which decides the next screen or shows the server tips.
     */
    public void register() {
        
        // Shows the waiting status that onResult hides first thing.
        getActivityHelper().setStatusFromResId(R.string.text_register_and_please_wait);
        
        getAppService().register(account, password, new DelegatingCallback(){
            
            // Kept as fields, not locals, so the posted Runnable can read the values parsed in
            // onResult.
            private String level;
            private String tips;
            
            public void onResult(JSONObject resultObj, LoadCallback.LoadState loadState) throws Exception {
                getActivityHelper().hideLoading();
                
                // Level and Tips fall back to empty strings when absent. An empty level fails the
                // success test, and empty tips suppress the failure toast.
                JSONObject msg = JSONUtils.getJSONObject(resultObj, "Message", null);
                level = JSONUtils.getString(msg,"Level", "");
                tips = JSONUtils.getString(msg,"Tips","");
                
                // The outcome is handled in a Runnable posted to mHandler, because it touches
                // views and starts activities.
                mHandler.post(new Runnable() {
                    
                    @Override
                    public void run() {
                        // level is lowercased with the default locale before comparing, so
                        // "Success" or "SUCCESS" both count as success.
                        if ("success".equals(level.toLowerCase(Locale.getDefault()))) {
                            getCurrentUser().account = account;
                            getCurrentUser().password = password;
                            getCurrentUser().save();

                            // A tips value of autoverifysuccess, in any case, marks the user
                            // verified. It then opens the phone info step with
                            // extra_useValidateCode false and closes the login and register
                            // activities.
                            if("autoverifysuccess".equalsIgnoreCase(tips.toLowerCase(Locale.getDefault()))){
                                getCurrentUser().markVerified();
                                
                                Intent intent = new Intent(RegisterActivity.this, ImproveRegistPhoneUserInfoStep1Activity.class);
                                intent.putExtra("extra_useValidateCode", false);
                                startActivity(intent);
                                MobclickAgentUtils.onEvent(RegisterActivity.this, "AutoActivateAccount");
                                
                                getActivityHelper().finishLoginActivities();
                                getActivityHelper().finishRegisterActivities();
                            } else {
                                MobclickAgentUtils.onEvent(RegisterActivity.this, "BeginRegist");
                                // Email accounts open ActiveEmailAcountActivity for a result under
                                // request code 242, which onActivityResult checks. Every other
                                // account opens the phone info step and asks for a validation
                                // code.
                                if (WordUtils.isEmail(account)){
                                    MobclickAgentUtils.onEvent(RegisterActivity.this, "BeginRegisterViaEmail");
                                    Intent intent = new Intent(RegisterActivity.this, ActiveEmailAcountActivity.class);
                                    startActivityForResult(intent, 242);
                                } else {
                                    
                                    MobclickAgentUtils.onEvent(RegisterActivity.this, "BeginRegisterViaMobilePhone");
                                    MobclickAgentUtils.onEvent(RegisterActivity.this, "Registration", "使用手机号注册");
                                    
                                    
                                    Intent intent = new Intent(RegisterActivity.this, ImproveRegistPhoneUserInfoStep1Activity.class);
                                    intent.putExtra("extra_useValidateCode", true);
                                    startActivity(intent);
                                }
                            }
                        } else if(StringUtils.isNotEmpty(tips)) {
                        	Toast toast = Toast.makeText(getMainActivity(), tips, Toast.LENGTH_SHORT);
                         	toast.setGravity(Gravity.CENTER, 0, 0);
                         	toast.show();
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
                // Casts the result to JSONObject and hands it to onResult; any other result type
                // throws ClassCastException here.
                onResult((JSONObject) result, loadState);
            }
        });
        
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        // Only the email activation launch uses 242. When that screen returns RESULT_OK, this
        // register screen finishes as well.
        if (requestCode == 242 && resultCode == Activity.RESULT_OK) {
            finish();
        }
    }
    /**
     * LoginFilter calls isAllowed once per character and drops those that fail, so allowedChars
     * works as a whitelist for the password field.
     */
    public class PasswordCharFilter extends LoginFilter.UsernameFilterGeneric {
        private String allowedChars;

        public PasswordCharFilter(String allowedChars){
            this.allowedChars = allowedChars;
        }
        
        @Override
        public boolean isAllowed(char c) {
            // indexOf returns -1 when c is absent. With allowedChars "abc", for example, 'b'
            // passes and 'z' is dropped.
            return allowedChars.indexOf(c)!=-1;
        }
    };
}

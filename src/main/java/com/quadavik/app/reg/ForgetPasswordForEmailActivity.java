/*
 * Recovers a password by email: the user enters an address, which is trimmed, checked with
 * WordUtils.isEmail and sent through getAppService().sendVerifyCode. A TextWatcher keeps the next
 * button enabled only while the trimmed address is non-empty. The request's callback maps the
 * server's "back" code to a message shown on the UI thread. On code 1 it saves the sent address on
 * the current user and opens ForgetPasswordForEmailSuccessActivity under request code 237. When
 * that screen returns RESULT_OK, this one sets RESULT_OK and finishes, which also lets
 * ForgetPasswordActivity close.
 */
package com.quadavik.app.reg;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通过邮箱<br>
 * 
 * 
 */
public class ForgetPasswordForEmailActivity extends AbstractBaseActivity {

	/**
	 * Its image follows the input state through bindStateIcon; clearIcon is bound to the same
	 * field through bindClearIcon.
	 */
	private ImageView emailIcon;
	private ImageView clearIcon;
	/**
	 * An AutoCompleteTextView, so onCreate can hand it to the activity helper's
	 * setupEmailSuffixes.
	 */
	private AutoCompleteTextView emailInput;
	
	private Button nextButton;
	
	/**
	 * Holds the trimmed email input and is rewritten by updateSubmitState on every edit. The
	 * success handler uses the value captured when the request was sent.
	 */
	private String email;
	
	/* (non-Javadoc)
	 * @see com.quadavik.AbstractBaseActivity#getActivityFinishAminationAction()
	 */
	@Override
	protected int getActivityFinishAminationAction() {
		return ACTIVITY_FINISH_WAY_IS_SLIDE_RIGHT_OUT;
	}

	/* (non-Javadoc)
	 * @see com.quadavik.AbstractBaseActivity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 237 is the request code for the success screen; its RESULT_OK is passed up to this
		// screen's caller before closing.
		if (requestCode == 237 && resultCode == RESULT_OK){
			setResult(RESULT_OK);
			finish();
		}
	}

	/**
	 * 下一步按钮事件<br>
	 * 
	 */
	private OnClickListener nextClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// All validation happens in requestVerifyCode, so an enabled button does not mean the
			// address is valid.
			requestVerifyCode();
		}
	};

	/**
	 * 输入变化事件
	 */
	private final TextWatcher inputWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			updateSubmitState();
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	/**
	 * Only emptiness is checked here. The email format is checked when the request is sent.
	 */
	private void updateSubmitState() {
		
		email = emailInput.getText().toString().trim();
		nextButton.setEnabled(StringUtils.isNotEmpty(email));
		
	}
	
	private final void requestVerifyCode(){
		//获取邮箱输入
    	email = emailInput.getText().toString().trim();
    	// Writes the trimmed address back so the field shows exactly what is sent.
    	emailInput.setText(email);
    	
        // Empty input shows the field hint, while a malformed address shows a fixed error string
        // instead.
        if (StringUtils.isEmpty(email)) {
        	Toast toast = Toast.makeText(this, emailInput.getHint(), Toast.LENGTH_SHORT);
    		toast.setGravity(Gravity.CENTER, 0, 0);
    		toast.show();
        } else if (!WordUtils.isEmail(email)) {
        	Toast toast = Toast.makeText(this, getString(R.string.text_reg_email_input_fail), Toast.LENGTH_SHORT);
    		toast.setGravity(Gravity.CENTER, 0, 0);
    		toast.show();
        } else {
            DelegatingCallback callback = new DelegatingCallback() {
            	
            	int resultCode;
            	String message;
            	// A field initializer, so it is read once when the callback is created, before
            	// sendVerifyCode is called.
            	final String sentEmail = email;
            	
            	final Runnable showMessageRunnable = new Runnable() {
					@Override
					public void run() {
						Toast toast = Toast.makeText(ForgetPasswordForEmailActivity.this, message, Toast.LENGTH_SHORT);
			    		toast.setGravity(Gravity.CENTER, 0, 0);
			    		toast.show();
			    		
			    		// Only code 1 stores the address on the current user, saves it and opens
			    		// the success screen. Other codes only show the toast.
			    		if (resultCode == 1) {
			    			getCurrentUser().email = sentEmail;
							getCurrentUser().save();
							
			    			//发送成功，跳转到下一页面
			    			Intent intent = new Intent(ForgetPasswordForEmailActivity.this, ForgetPasswordForEmailSuccessActivity.class);
			    			startActivityForResult(intent, 237);
						} 
					}
				};
            	
            	final void parseResult(JSONObject response) throws JSONException {
            		JSONObject jsonResult = JSONUtils.getJSONObject(response, "Result", JSONUtils.EMPTY_JSONOBJECT);
            		// If "Result" is missing, an empty object is used. If "back" is missing, the
            		// value is -10, which matches no case, so no toast is shown.
            		resultCode = JSONUtils.getInt(jsonResult, "back", -10);
				}
				
				public void handleResponse(JSONObject response, LoadCallback.LoadState loadStatus)
				throws Exception {
					// Loading is hidden before the load state is checked, so rejected responses
					// also clear it.
					getActivityHelper().hideLoading();
					if (loadStatus.hasData && loadStatus.accepted) {
						//已加载到数据
						parseResult(response);
						
						// Same four codes as the phone send-code callback, but code 1 picks an
						// email-specific message.
						switch (resultCode) {
						case 1:
							message = getString(R.string.text_get_sent_ok_and_check_you_email);
							
							break;
						case 0:
							message = getString(R.string.text_get_code_fail);
							break;
						case -1:
							message = getString(R.string.text_reg_account_no_register);
							break;
						case 2:
							message = getString(R.string.text_get_code_once_a_day_2);
							break;
						default:
							break;
						}
						
						if (StringUtils.isNotEmpty(message)) {
							runOnUiThread(showMessageRunnable);
						}
					}
				}
				
				/* (non-Javadoc)
				 * @see com.bellatro.client.android.api.DelegatingCallback#onError(java.lang.Exception)
				 */
				@Override
				public void onError(Exception e) {
					// Errors are reported through the activity helper. No toast is shown and no
					// navigation happens.
					ForgetPasswordForEmailActivity.this.getActivityHelper().handleError(e);
				}
				
				/* (non-Javadoc)
				 * @see com.bellatro.client.android.api.DelegatingCallback#onFinish(java.lang.Object, com.bellatro.client.android.api.LoadCallback.LoadState)
				 */
				@Override
				public void onFinish(Object result, LoadCallback.LoadState loadStatus) throws Exception {
					handleResponse((JSONObject)result, loadStatus);
				}
				
				/* (non-Javadoc)
				 * @see com.bellatro.client.android.api.DelegatingCallback#onStart()
				 */
				@Override
				public void onStart() {
					getActivityHelper().setStatusFromResId(R.string.text_sending);
				}
			};
			
			// Uses the same event name as the phone code request.
			MobclickAgentUtils.onEvent(this, "GetVerificationCode");
			
			//发送获取验证码请求
			getAppService().sendVerifyCode(email, callback);
		}
	}
	
	/* (non-Javadoc)
	 * @see com.quadavik.AbstractBaseActivity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.reg_forget_password_for_email);
		super.onCreate(savedInstanceState);
		
		getNavigationBarHelper().navLayout.setBackgroundResource(R.color.white);
		
		getNavigationBarHelper().titleLabel.setText(R.string.text_get_lost_password);
		getNavigationBarHelper().titleLabel.setTextColor(getResources().getColor(R.color.trend_name_color));
		
		getNavigationBarHelper().navRight.setVisibility(View.INVISIBLE);
		
		getNavigationBarHelper().showBackButton();
		getNavigationBarHelper().navLeft.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back returns RESULT_OK, so ForgetPasswordActivity, which started this screen
				// with 237, closes as well.
				setResult(RESULT_OK);
				finish();
			}
		});
        
        emailIcon = (ImageView) findViewById(R.id.reg_icon_email);
        clearIcon = (ImageView) findViewById(R.id.reg_icon_clear);
        
        emailInput = (AutoCompleteTextView) findViewById(R.id.reg_input_email);
        nextButton = (Button) findViewById(R.id.button_next);
        
        emailInput.addTextChangedListener(inputWatcher);
        
        DialogButtonListeners.bindStateIcon(emailInput, emailIcon, R.drawable.reg_email_no_enter, R.drawable.reg_email_enter, R.drawable.reg_email_finish);
        
        // Suffix suggestions are set up before the clear icon is bound to the same field.
        getActivityHelper().setupEmailSuffixes(emailInput);
        DialogButtonListeners.bindClearIcon(emailInput, clearIcon);
        
        nextButton.setOnClickListener(nextClickListener);
        
        // Stays disabled until the first edit runs updateSubmitState.
        nextButton.setEnabled(false);
	}
}

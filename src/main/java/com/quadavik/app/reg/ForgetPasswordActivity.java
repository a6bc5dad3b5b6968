/*
 * Resets a forgotten password by phone: the user enters a phone number, requests an SMS
 * verification code, types the code and a new password, and submits all three to the app service.
 * One shared TextWatcher sends every edit to updateSubmitState, which enables the next button only
 * while all three trimmed values are non-empty. requestVerifyCode and resetPassword each build
 * their own DelegatingCallback, which turns the server's "back" code into a message and shows it
 * on the UI thread. An SMS content observer, registered in onCreate and unregistered in onDestroy,
 * copies a four-digit code from a matching inbox message into the code field.
 */
package com.quadavik.app.reg;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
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

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 忘记密码
 */
public class ForgetPasswordActivity extends AbstractBaseActivity {
	
	
	/**
	 * Field icons whose images change with input state, as bound by
	 * DialogButtonListeners.bindStateIcon in onCreate.
	 */
	private ImageView phoneIcon;
	private ImageView codeIcon;
	private ImageView pwdIcon;
	/**
	 * Bound to the code field only, through bindClearIcon; showPwdIcon below toggles password
	 * visibility.
	 */
	private ImageView clearIcon;
	private ImageView showPwdIcon;
	
	private EditText phoneInput;
	private EditText codeInput;
	private EditText pwdInput;
	
	private Button getCodeButton;
	private Button nextButton;
	
	private ViewGroup contactServiceView;
	private ViewGroup forgetByEmailView;
	
	/**
	 * Number of code requests that passed validation and were handed to the service; once it
	 * reaches 2, the get-code button shows the customer service dialog instead of sending again.
	 */
	private int sendCount = 0;
	/**
	 * Seconds left before the get-code button is enabled again; startCountdown resets it to 30 and
	 * each tick lowers it by one.
	 */
	private int countdownSeconds = 30;
	
	/**
	 * True while the password field shows plain text; flipped on each tap of showPwdIcon.
	 */
	private boolean pwdVisible = false;
	
	
	/**
	 * Trimmed copies of the three inputs, refreshed on every edit by updateSubmitState and again
	 * just before a request is sent.
	 */
	private String phoneText;
	private String codeText;
	private String pwdText;
	
	/**
	 * Kept so onDestroy can unregister the same instance that onCreate registered.
	 */
	private SmsCodeObserver smsObserver;
	
	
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
		// 237 is the request code used to start ForgetPasswordForEmailActivity; when that flow
		// ends with RESULT_OK, this screen passes RESULT_OK to its own caller and closes, so the
		// whole recovery chain unwinds.
		if (requestCode == 237 && resultCode == RESULT_OK){
			setResult(RESULT_OK);
			finish();
		}
	}

	private OnClickListener getCodeClickListener = new OnClickListener() {
		
		private void showCallDialog(){
			// Invalid phone numbers are not counted, so the first two valid taps send codes and
			// every later tap shows the dialog; for example, with sendCount at 2 no request goes
			// out.
			if (sendCount >= 2) {
				//访问2次以上后提示电话客服
				AlertDialog.Builder builder = new AlertDialog.Builder(ForgetPasswordActivity.this);
				builder.setMessage(getString(R.string.text_reg_un_get_validate_code_call_customer_service));
				builder.setPositiveButton(R.string.text_reg_call, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						getActivityHelper().dialPhone(getString(R.string.text_customer_service_phone_number));
					}
				});
				
				builder.setNegativeButton(R.string.text_cancel, DialogButtonListeners.dismissListener);
				AlertDialog alert = builder.show();
				// An outside tap does not dismiss the dialog, so the user has to pick call or
				// cancel.
				alert.setCanceledOnTouchOutside(false);
			} else {
				//发送获取验证码请求
				requestVerifyCode();
			}
		}

		@Override
		public void onClick(View v) {
			showCallDialog();
			
		}

	};
	
	/**
	 * 下一步按钮事件，重置密码<br>
	 * 
	 */
	private OnClickListener nextClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			resetPassword();
		}
	};
	
	private OnClickListener togglePwdClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The input type switches between the visible-password and password variations, and
			// that switch shows or hides the characters.
			pwdVisible = !pwdVisible;
			if (pwdVisible) {
				showPwdIcon.setImageResource(R.drawable.reg_pwd_visible);
				pwdInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			} else {
				showPwdIcon.setImageResource(R.drawable.reg_pwd_gone);
				pwdInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			}
			
			// Puts the cursor back at the end of the text after the input type change, but only
			// while the field has focus.
			if (pwdInput.hasFocus()) {
				pwdInput.setSelection(pwdInput.getText().toString().length());
			}
		}
	};

	/**
	 * 联系客服与邮箱找回点击事件<br>
	 * 
	 */
	private OnClickListener contactClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The contact-service and email-recovery views share this listener, and the id of the
			// tapped view picks the branch.
			switch (v.getId()) {
			case R.id.reg_contact_service:
				// Same dialog as the one in the get-code handler, but shown here whatever the
				// value of sendCount.
				AlertDialog.Builder builder = new AlertDialog.Builder(ForgetPasswordActivity.this);
				builder.setMessage(getString(R.string.text_reg_un_get_validate_code_call_customer_service));
				builder.setPositiveButton(R.string.text_reg_call, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						getActivityHelper().dialPhone(getString(R.string.text_customer_service_phone_number));
					}
				});
				
				builder.setNegativeButton(R.string.text_cancel, DialogButtonListeners.dismissListener);
				AlertDialog alert = builder.show();
				alert.setCanceledOnTouchOutside(false);
				break;
			case R.id.reg_forget_pwd_for_email:
				//邮箱找回
				Intent intent = new Intent(ForgetPasswordActivity.this, ForgetPasswordForEmailActivity.class);
				// onActivityResult checks for this request code and closes this screen when the
				// email flow returns RESULT_OK.
				startActivityForResult(intent, 237);
				break;

			default:
				break;
			}
		}
	};

	/**
	 * 输入变化事件
	 */
	private final TextWatcher inputWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// An edit to any of the three fields re-evaluates the next button.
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
	 * Only emptiness is checked, after trimming, so whitespace-only input keeps the button
	 * disabled. The format and length checks happen in resetPassword.
	 */
	private void updateSubmitState() {
		codeText = codeInput.getText().toString().trim();
		phoneText = phoneInput.getText().toString().trim();
		pwdText = pwdInput.getText().toString().trim();
		
		nextButton.setEnabled(StringUtils.isNotEmpty(codeText, phoneText, pwdText));
		
	}
	
	/**
	 * Shows the remaining seconds on the disabled get-code button, then counts down through
	 * mHandler.
	 */
	private void startCountdown(){
		countdownSeconds = 30;
		getCodeButton.setEnabled(false);
		getCodeButton.setText(getString(R.string.text_reg_get_active_code_with_seconds,countdownSeconds));
		getCodeButton.setTextColor(getResources().getColor(R.color.gray));
		
		// The first tick comes after 1500 ms and later ticks every 1000 ms. The button shows 30
		// for 1.5 s, then 29 down to 1 one second apart, and the tick that reaches 0 enables it
		// again, about 30.5 s in total.
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				countdownSeconds--;
				
				// Rescheduling stops once the activity is finishing. The re-enable check below
				// runs on its own.
				if (countdownSeconds > 0 && !ForgetPasswordActivity.this.isFinishing()) {
					getCodeButton.setEnabled(false);
					getCodeButton.setText(getString(R.string.text_reg_get_active_code_with_seconds,countdownSeconds));
					getCodeButton.setTextColor(getResources().getColor(R.color.gray));
					mHandler.postDelayed(this, 1000);
				}
				
				if (countdownSeconds <= 0) {
					getCodeButton.setEnabled(true);
					getCodeButton.setText(R.string.text_get_validate_code);
					getCodeButton.setTextColor(getResources().getColor(R.color.trend_name_color));
				}
				
			}
		}, 1500);
	}
	
	/**
	 * Validates the phone number, then sends the code request with a callback made for this
	 * request alone.
	 */
	private final void requestVerifyCode(){
		//获取电话号码输入
    	phoneText = phoneInput.getText().toString().trim();
    	// Writes the trimmed value back so the field shows exactly what is sent.
    	phoneInput.setText(phoneText);
    	
        // Both empty and non-mobile input show the field's hint as the toast text.
        if (StringUtils.isEmpty(phoneText)) {
        	Toast toast = Toast.makeText(this, phoneInput.getHint(), Toast.LENGTH_SHORT);
    		toast.setGravity(Gravity.CENTER, 0, 0);
    		toast.show();
        } else if (!WordUtils.isMobile(phoneText)) {
        	Toast toast = Toast.makeText(this, phoneInput.getHint(), Toast.LENGTH_SHORT);
    		toast.setGravity(Gravity.CENTER, 0, 0);
    		toast.show();
        } else {
            // Each request gets its own callback holding its own resultCode and message, so
            // responses to different requests do not share state.
            DelegatingCallback callback = new DelegatingCallback() {
            	
            	int resultCode;
            	String message;
            	
            	// The countdown starts only when the server answers with one of the four handled
            	// codes, not when the request is sent. A failure code such as 0 also starts it.
            	final Runnable showMessageRunnable = new Runnable() {
					@Override
					public void run() {
						startCountdown();
						
						Toast toast = Toast.makeText(ForgetPasswordActivity.this, message, Toast.LENGTH_SHORT);
			    		toast.setGravity(Gravity.CENTER, 0, 0);
			    		toast.show();
					}
				};
            	
            	final void parseResult(JSONObject response) throws JSONException {
            		// If "Result" is missing, an empty object is used. If "back" is missing, the
            		// value is -10, which matches no case below, so message stays null and nothing
            		// is shown.
            		JSONObject jsonResult = JSONUtils.getJSONObject(response, "Result", JSONUtils.EMPTY_JSONOBJECT);
            		resultCode = JSONUtils.getInt(jsonResult, "back", -10);
				}
				
				public void handleResponse(JSONObject response, LoadCallback.LoadState loadStatus)
				throws Exception {
					// Loading is hidden before the state is checked, so responses that are ignored
					// also clear it.
					getActivityHelper().hideLoading();
					// Responses without data, or not accepted, end here after the loading
					// indicator is hidden.
					if (loadStatus.hasData && loadStatus.accepted) {
						//已加载到数据
						parseResult(response);
						
						// Codes 1, 0, -1 and 2 each pick a string resource. Any other value leaves
						// message null.
						switch (resultCode) {
						case 1:
							message = getString(R.string.text_reg_sent_ok_and_check_you_message);
							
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
					// Errors go to the activity helper. No toast is shown and the countdown does
					// not start.
					ForgetPasswordActivity.this.getActivityHelper().handleError(e);
				}
				
				/* (non-Javadoc)
				 * @see com.bellatro.client.android.api.DelegatingCallback#onFinish(java.lang.Object, com.bellatro.client.android.api.LoadCallback.LoadState)
				 */
				@Override
				public void onFinish(Object result, LoadCallback.LoadState loadStatus) throws Exception {
					// The result is cast to JSONObject, so this callback expects the service to
					// deliver a JSON object.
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
			
			// The analytics event is recorded before the request is sent, whatever the outcome.
			MobclickAgentUtils.onEvent(this, "GetVerificationCode");
			
			//发送获取验证码请求
			getAppService().sendVerifyCode(phoneText, callback);
			
			// Counted as soon as the request is handed to the service, whether or not it succeeds.
			sendCount++;
		}
	}
	
	/**
	 * Checks run in this order: phone empty, code empty, password empty, then password shorter
	 * than 6. The first failure shows that field's hint. The request is sent only when all checks
	 * pass.
	 */
	private final void resetPassword(){
		//获取电话号码输入
    	phoneText = phoneInput.getText().toString().trim();
    	// Each trimmed value is written back into its field, so what the user sees matches what is
    	// submitted.
    	phoneInput.setText(phoneText);
    	
    	codeText = codeInput.getText().toString().trim();
    	codeInput.setText(codeText);
    	
    	pwdText = pwdInput.getText().toString().trim();
    	pwdInput.setText(pwdText);
    	
        if (StringUtils.isEmpty(phoneText)) {
        	Toast toast = Toast.makeText(this, phoneInput.getHint(), Toast.LENGTH_SHORT);
    		toast.setGravity(Gravity.CENTER, 0, 0);
    		toast.show();
        } else {
        	
        	if (StringUtils.isEmpty(codeText)) {
            	Toast toast = Toast.makeText(this, codeInput.getHint(), Toast.LENGTH_SHORT);
        		toast.setGravity(Gravity.CENTER, 0, 0);
        		toast.show();
            } else if(StringUtils.isEmpty(pwdText)) {
            	Toast toast = Toast.makeText(this, pwdInput.getHint(), Toast.LENGTH_SHORT);
        		toast.setGravity(Gravity.CENTER, 0, 0);
        		toast.show();
            } else if(pwdText.length() < 6) {
            	Toast toast = Toast.makeText(this, pwdInput.getHint(), Toast.LENGTH_SHORT);
        		toast.setGravity(Gravity.CENTER, 0, 0);
        		toast.show();
            } else {
    		
				// A fresh callback per submission, holding its own resultCode and message.
				DelegatingCallback callback = new DelegatingCallback() {
					int resultCode;
	            	String message;
	            	
	            	// Only code 1 closes the screen after the toast. Other codes leave the form
	            	// open for another try.
	            	final Runnable showMessageRunnable = new Runnable() {
						
						@Override
						public void run() {
							Toast toast = Toast.makeText(ForgetPasswordActivity.this, message, Toast.LENGTH_SHORT);
				    		toast.setGravity(Gravity.CENTER, 0, 0);
				    		toast.show();
				    		//修改密码成功
				    		if (resultCode == 1) {
				    			//退出页面
								finish();
							}
				    		
						}
					};
	            	
	            	final void parseResult(JSONObject response) throws JSONException {
	            		JSONObject jsonResult = JSONUtils.getJSONObject(response, "Result", JSONUtils.EMPTY_JSONOBJECT);
	            		// As in the send-code callback, a missing "back" gives -10 and nothing is
	            		// shown.
	            		resultCode = JSONUtils.getInt(jsonResult, "back", -10);
					}
					
					public void handleResponse(JSONObject response, LoadCallback.LoadState loadStatus)
					throws Exception {
						getActivityHelper().hideLoading();
						if (loadStatus.hasData && loadStatus.accepted) {
							//已加载到数据
							parseResult(response);
							
							// Handles codes 1, 0, 3, 2 and -1. Code 3 is handled only here, and
							// code 2 picks a different string than in the send-code callback.
							switch (resultCode) {
							case 1:
								message = getString(R.string.text_reg_pwd_update_success);
								break;
							case 0:
								message = getString(R.string.text_reset_password_fail);
								break;
							case 3:
								message = getString(R.string.text_check_validate_code_upper_limit);
								break;
							case 2:
								message = getString(R.string.text_reg_verify_code_input_miss);
								break;
							case -1:
								message = getString(R.string.text_reg_account_no_register);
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
						// Errors are reported through the activity helper and the form stays as it
						// is.
						ForgetPasswordActivity.this.getActivityHelper().handleError(e);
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
				
				// Records the analytics event before the reset request is sent.
				MobclickAgentUtils.onEvent(this, "RetrievePassword");
				
				//发送重置密码请求
				getAppService().resetPassword(codeText, phoneText, pwdText, callback);
			}
        }
	}
	
	/**
	 * 短信自动填充观察者
	 * 
	 * 
	 */
	class SmsCodeObserver extends ContentObserver{
		
		/**
		 * The context argument is not stored; onChange uses the enclosing activity's content
		 * resolver and fields.
		 */
		public SmsCodeObserver(Handler handler, Context context) {
			super(handler);
		}
		
		

		@Override
		public void onChange(boolean selfChange) {
			
			String smsBody = null;
			super.onChange(selfChange);
			ContentResolver cr = getContentResolver();
			// Synchronizing on the observer keeps overlapping change notifications from querying
			// at the same time.
			synchronized (this) {
				Cursor cursor = null;
				try {
					// No projection, selection or sort order is given, so "first row" is whatever
					// order the provider returns.
					cursor = cr.query(Uri.parse("content://sms/inbox"), null, null, new String[] {}, null);
				    if (cursor.moveToFirst()) {
				    	smsBody = cursor.getString(cursor.getColumnIndex("body"));
				    }
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					try {
						if(cursor != null && !cursor.isClosed()){
							cursor.close();
						}
					} catch (Exception e2) {
					}
				}
			}
			
			// The body must contain both fixed marker strings before any digits are taken.
			if (StringUtils.isNotEmpty(smsBody) && smsBody.contains("示例商联") && smsBody.contains("验证码")) {
				// \d{4} takes the first four consecutive digits. A body with "4821" fills 4821,
				// and one with "123456" fills 1234.
				Pattern p = Pattern.compile("\\d{4}"); 
				Matcher m = p.matcher(smsBody); 
				if (m.find()) {
					String code = m.group();
					if (StringUtils.isNotEmpty(code)) {
						// setText fires inputWatcher, so the next button updates as if the code
						// had been typed.
						codeInput.setText(code);
					}
				}
			}
		}
	}
	
	/* (non-Javadoc)
	 * @see com.quadavik.AbstractBaseActivity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.reg_forget_password);
		super.onCreate(savedInstanceState);
		
		getNavigationBarHelper().navLayout.setBackgroundResource(R.color.white);
		
		getNavigationBarHelper().titleLabel.setText(R.string.text_get_lost_password);
		getNavigationBarHelper().titleLabel.setTextColor(getResources().getColor(R.color.trend_name_color));
		
		getNavigationBarHelper().navRight.setVisibility(View.INVISIBLE);
		
		getNavigationBarHelper().showBackButton();
		getNavigationBarHelper().navLeft.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back also returns RESULT_OK, the same result the email flow sends back on
				// success.
				setResult(RESULT_OK);
				finish();
			}
		});
        
        phoneIcon = (ImageView) findViewById(R.id.reg_icon_phone);
        codeIcon = (ImageView) findViewById(R.id.reg_yzm_img);
        pwdIcon = (ImageView) findViewById(R.id.reg_icon_pwd);
        clearIcon = (ImageView) findViewById(R.id.reg_icon_clear);
        showPwdIcon = (ImageView) findViewById(R.id.reg_icon_show);
        
        phoneInput = (EditText) findViewById(R.id.input_phone);
        codeInput = (EditText) findViewById(R.id.input_code);
        pwdInput = (EditText) findViewById(R.id.reg_input_pwd);
        
        getCodeButton = (Button) findViewById(R.id.button_getcode);
        nextButton = (Button) findViewById(R.id.button_next);
        
        contactServiceView = (ViewGroup) findViewById(R.id.reg_contact_service);
        forgetByEmailView = (ViewGroup) findViewById(R.id.reg_forget_pwd_for_email);
        
        nextButton.setOnClickListener(nextClickListener);
        getCodeButton.setOnClickListener(getCodeClickListener);
        showPwdIcon.setOnClickListener(togglePwdClickListener);
        contactServiceView.setOnClickListener(contactClickListener);
        forgetByEmailView.setOnClickListener(contactClickListener);
        
        phoneInput.addTextChangedListener(inputWatcher);
        codeInput.addTextChangedListener(inputWatcher);
        pwdInput.addTextChangedListener(inputWatcher);
        
        // Each field gets three drawables for its input states. The clear icon is bound to the
        // code field only.
        DialogButtonListeners.bindStateIcon(codeInput, codeIcon, R.drawable.reg_yzm_no_enter, R.drawable.reg_yzm_enter, R.drawable.reg_yzm_finish);
        DialogButtonListeners.bindStateIcon(phoneInput, phoneIcon, R.drawable.reg_phone_no_enter, R.drawable.reg_phone_enter, R.drawable.reg_phone_finish);
        DialogButtonListeners.bindStateIcon(pwdInput, pwdIcon, R.drawable.reg_pwd_no_enter, R.drawable.reg_pwd_enter, R.drawable.reg_pwd_finish);
        DialogButtonListeners.bindClearIcon(codeInput, clearIcon);
        
        smsObserver = new SmsCodeObserver(mHandler, this);
        getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, smsObserver);
        
        // Starts disabled. The first edits decide its state through updateSubmitState.
        nextButton.setEnabled(false);
	}
	
	/* (non-Javadoc)
	 * @see com.quadavik.AbstractBaseActivity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Unregisters the observer registered in onCreate, so it no longer fires after this
		// activity is destroyed.
		getContentResolver().unregisterContentObserver(smsObserver);
	}
}

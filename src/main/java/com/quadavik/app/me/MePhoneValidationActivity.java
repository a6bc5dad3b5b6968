/*
 * Lets the user bind the mobile number passed in the launching intent by entering an SMS code.
 * Opening the screen posts countdownRunnable at once, which shows a centred toast and locks the
 * get-code button for a 30-second countdown before offering a resend. Tapping get-code calls
 * requestValidationCode, which resets countdownSeconds and restarts the same countdown once the
 * server answers messageCode 2; from the third tap onward a customer-service call dialog is shown
 * instead. The OK button sends mobile and the entered code through bindMobile and finishes with
 * RESULT_OK after the server reports messageCode 2.
 */
package com.quadavik.app.me;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.quadavik.AbstractBaseActivity;
import com.quadavik.R;
import com.quadavik.ui.DialogButtonListeners;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.android.util.WordUtils;
import com.bellatro.client.android.api.DelegatingCallback;
import com.bellatro.client.android.api.LoadCallback;

import org.json.JSONObject;

/**
 * 手机短信验证码接收页面.
 */
public class MePhoneValidationActivity extends AbstractBaseActivity implements
		OnClickListener {
	/** 获取验证码 */
	private Button buttonGetCode;
	/**确定*/
	private Button buttonOk;
	/** 用户输入的验证码 */
	private EditText inputCode;
	/**手机号码*/
	private String mobile;
	/**已经点击过多少次获取验证码*/
	private int clickCount=0;
	/*** 重新获取验证码等待时间 */
	int countdownSeconds = 30;


	
	
	/**
	 * 按钮点击事件.
	 */
	private final OnClickListener buttonClickListener = new OnClickListener() {

		// Both buttons share this listener and are told apart by view id; initViews attaches it to
		// button_ok and button_getcode.
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.button_ok:
				// 确定
				verifyCode();
				break;
			case R.id.button_getcode:
				// 获取验证码
				if (clickCount>=2) {
					Builder builder = new AlertDialog.Builder(
							getMainActivity());
					builder.setMessage(getString(R.string.text_reg_un_get_validate_code_call_customer_service));

					builder.setPositiveButton(R.string.text_reg_call,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									getActivityHelper()
											.dialPhone(getString(R.string.text_customer_service_phone_number));
								}
							});
					builder.setNegativeButton(R.string.text_cancel,
							DialogButtonListeners.dismissListener);

					// Touching outside does not close this dialog, so the user must pick call or
					// cancel.
					builder.show().setCanceledOnTouchOutside(false);
				} else {
					requestValidationCode();
				}
				// Incremented after the branch, so the check above always sees the number of
				// earlier taps.
				clickCount++;
				break;
			}
		}
	};

	/**
	 * 确认验证码
	 */
	private final void verifyCode() {

		// Surrounding whitespace is trimmed, so a code of only spaces counts as empty and shows
		// the prompt dialog instead of calling the server.
		String code = inputCode.getText().toString().trim();
		if (StringUtils.isEmpty(code)) {
			Builder builder = new AlertDialog.Builder(getMainActivity());
			builder.setMessage(R.string.text_bind_send_fail_pass);
			builder.setPositiveButton(R.string.text_ok,
					DialogButtonListeners.dismissListener);
			builder.show();
		} else {

			DelegatingCallback loadCallback = new DelegatingCallback() {

				public void handleResult(JSONObject data, LoadCallback.LoadState loadState) throws Exception {
					// A missing Result object falls back to an empty one and a missing messageCode
					// to -1, so a malformed reply takes the failure branch below.
					JSONObject result = JSONUtils.getJSONObject(data, "Result",JSONUtils.EMPTY_JSONOBJECT);
					int messageCode=JSONUtils.getInt(result, "messageCode",-1);
					getActivityHelper().hideLoading();
					// Only messageCode 2 counts as a successful bind; every other value shows the
					// failure dialog.
					if (messageCode==2) {
						// Refreshes the current user with no callback, so nothing here waits for
						// or reacts to that reload.
						getAppService().loadCurrentUser((LoadCallback) null);
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								Builder builder = new AlertDialog.Builder(
										getMainActivity());
								builder.setMessage(R.string.text_bind_successful);
								builder.setPositiveButton(R.string.text_ok,
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog,
													int whichButton) {
												
												setResult(RESULT_OK);
												finish();
												
											}
										});
								// The success dialog cannot be dismissed by back or an outside
								// touch, so the only way out is OK, which sets RESULT_OK and
								// finishes.
								builder.setCancelable(false);
								builder.show().setCanceledOnTouchOutside(false);
								
							}
						});
						
					}else{
						mHandler.post(new Runnable() {
							
							@Override
							public void run() {
								Builder builder = new AlertDialog.Builder(getMainActivity());
								builder.setMessage(R.string.text_bind_failure);
								builder.setPositiveButton(R.string.text_ok,
										DialogButtonListeners.dismissListener);
								builder.show();
								
							}
						});
					}

				}

				@Override
				public void onFinish(Object data, LoadCallback.LoadState loadState) throws Exception {
					handleResult((JSONObject) data, loadState);
				}

				@Override
				public void onStart() {
					getActivityHelper().setStatusFromResId(R.string.text_activating);
				}

				@Override
				public void onError(Exception error) {
					getActivityHelper().handleError(error);
				}

			};

			// The number sent here is the one from the launching intent; it is not checked with
			// WordUtils.isMobile on this path.
			getAppService().bindMobile(mobile, code, loadCallback);
		}
	}
	/**
	 * The navigation back button also reports RESULT_OK whether or not binding succeeded;
	 * onKeyDown does the same for the hardware back key.
	 */
	public final OnClickListener backClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			setResult(RESULT_OK);
			finish();
		}
	};
	@Override
	protected int getActivityFinishAminationAction() {
		return ACTIVITY_FINISH_WAY_IS_SLIDE_RIGHT_OUT;
	}
	String toastMessage;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent returnIntent){
		super.onActivityResult(requestCode, resultCode, returnIntent);
	};
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		default:
			break;
		}
	}
	/**
	 * 发送验证码
	 */
	private void requestValidationCode() {
		// An empty number or one rejected by WordUtils.isMobile stops here with an error dialog,
		// before the loading indicator is shown.
		if (StringUtils.isEmpty(mobile) || !WordUtils.isMobile(mobile)) {
			Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.error_must_enter_the_correct_mobile).setPositiveButton(R.string.text_ok, DialogButtonListeners.dismissListener).show();
			return;
		}
		
		getActivityHelper().showLoading();
		
		// Reset before the request so a countdown that has run down to 0 starts again from 30 when
		// the server confirms.
		countdownSeconds = 30;
		
		getAppService().sendValidationCode(1, mobile, "1", 3, new DelegatingCallback() {

			public void handleResult(JSONObject data, LoadCallback.LoadState loadState)throws Exception {
				final JSONObject result=JSONUtils.getJSONObject(data, "Result",JSONUtils.EMPTY_JSONOBJECT);
				int messageCode=JSONUtils.getInt(result, "messageCode",-1);
				getActivityHelper().hideLoading();
				if (messageCode==2) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							// Posting countdownRunnable again shows the toast and starts a fresh
							// chain of one-second ticks from the reset countdownSeconds.
							mHandler.post(countdownRunnable);
							
						}
					});
					
				} else {
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							new AlertDialog.Builder(getMainActivity()).setMessage(R.string.text_bind_send_fail).setPositiveButton(R.string.text_ok, DialogButtonListeners.dismissListener).show();
						}
					});

				}
			}

			@Override
			public void onError(Exception e) {
				getActivityHelper().handleError(e);
			}

			@Override
			public void onFinish(Object data, LoadCallback.LoadState loadState) throws Exception {
				handleResult((JSONObject) data, loadState);
			}

		});
	}
	
	Runnable countdownRunnable = new Runnable() {
		
		@Override
		public void run() {
			// toastMessage is set in onCreate before the first post; while it is empty this
			// runnable does nothing and the button stays as it is.
			if (StringUtils.isNotEmpty(toastMessage)) {
				Toast toast = Toast.makeText(getMainActivity(), toastMessage, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				
				buttonGetCode.setEnabled(false);
				// The first label shows the full count, for example 30, before any tick has run.
				buttonGetCode.setText(getString(R.string.text_validation_phone_get_active_code_with_seconds, countdownSeconds));
				buttonGetCode.setTextColor(getResources().getColor(R.color.gray));
				mHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						// Each tick decrements first and then redraws, so starting from 30 the
						// labels read 29, 28 and so on; the 30th tick reaches 0 and replaces the
						// label with the resend text and re-enables the button.
						--countdownSeconds;
						buttonGetCode.setEnabled(false);
						buttonGetCode.setText(getString(R.string.text_validation_phone_get_active_code_with_seconds, countdownSeconds));
						buttonGetCode.setTextColor(getResources().getColor(R.color.gray));
						
						if (countdownSeconds <= 0) {
							buttonGetCode.setEnabled(true);
							buttonGetCode.setText(R.string.text_reg_resent);
							buttonGetCode.setTextColor(getResources().getColor(R.color.text_dark_color));
						}
						// The chain stops at 0 or once the activity is finishing, so no further
						// ticks touch the button after finish.
						if (countdownSeconds > 0 && !isFinishing()) {
							mHandler.postDelayed(this, 1000L);
						}
					}
				}, 1000L);
			}
		}
	};


	@Override
	protected void onCreate(Bundle savedInstanceState){
		// The layout is set before super.onCreate so the views exist when initViews looks them up
		// by id.
		super.setContentView(R.layout.me_phone_validation_activity);
		super.onCreate(savedInstanceState);
		
		// The number to bind comes from the extra_Content intent extra and is null when that extra
		// is absent.
		this.mobile = getIntent().getStringExtra("extra_Content");
		
		initViews();
		
		
		toastMessage =getString(R.string.text_checkyou_mobile_to_active_you_account) ; 
		// Starts the countdown straight away, without requesting a code from this screen first.
		mHandler.post(countdownRunnable);
		
		
		
	}
	
	public void initViews() {
		getNavigationBarHelper().titleLabel.setText(R.string.text_validation_phone_title);
		getNavigationBarHelper().showBackButton();
		getNavigationBarHelper().navLeft.setOnClickListener(backClickListener);
		getNavigationBarHelper().navLeftLayout.setVisibility(View.VISIBLE);
		getNavigationBarHelper().navRightLayout.setVisibility(View.GONE);
		
		buttonOk = (Button) findViewById(R.id.button_ok);
		buttonGetCode = (Button) findViewById(R.id.button_getcode);
		inputCode = (EditText) findViewById(R.id.input_code);
		buttonOk.setOnClickListener(buttonClickListener);
		buttonGetCode.setOnClickListener(buttonClickListener);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Hardware back finishes with RESULT_OK, matching backClickListener, and consumes the
		// event.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			setResult(RESULT_OK);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}

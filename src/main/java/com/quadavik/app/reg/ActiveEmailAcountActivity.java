/*
 * Drives the email activation screen after registration, using the current user's account as the
 * email shown in the tips text. The OK button retries a login with that email and the stored
 * password through LoginResponseHandler. The resend button asks the service to send the activation
 * mail. On success it shows a toast and disables the button for a 30-second countdown. From the
 * third press onward it instead offers a dialog to call customer service. The static instance is
 * set in onCreate and cleared in onDestroy.
 */
package com.quadavik.app.reg;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.quadavik.AbstractBaseActivity;
import com.quadavik.R;
import com.quadavik.ui.DialogButtonListeners;
import com.bellatro.android.util.MobclickAgentUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.api.DelegatingCallback;
import com.bellatro.client.android.api.LoadCallback;

import org.json.JSONObject;

/**
 * 激活账号
 * 
 */
public final class ActiveEmailAcountActivity extends AbstractBaseActivity {
	/**
	 * 当前实例，销毁时置空
	 */
	public static AbstractBaseActivity instance;
	
	/**
	 * 完成按钮<br>
	 */
	private Button okButton;

	/**
	 * 重新发送激活邮件按钮<br>
	 */
	private Button resendButton;

	/**
	 * 打开邮箱按钮<br>
	 */
	private Button openMailButton;

	/**
	 * 提示信息显示文本控件<br>
	 */
	private TextView tipsText;
	
	/**
	 * 需要激活的邮箱地址
	 */
	private String email;
	
	/**
	 * resendCount 重发激活邮件的次数
	 */
	private int resendCount = 0;
	
	/**
	 * 激活账号
	 */
	private final void submitActivation() {
		// Activation is checked by logging in again with the account's email and saved password;
		// LoginResponseHandler receives both to handle the response.
		getAppService().login(email, getCurrentUser().password, new LoginResponseHandler(this, email, getCurrentUser().password));
	}
	
	/**
	 * 重新发送注册激活邮件
	 */
	private final void resendActiveEmail() {
		
		// 重发激活邮件回调
		DelegatingCallback resendEmailCallback = new DelegatingCallback() {
			
			// Each resend creates a new callback, so every successful send restarts the countdown
			// at 30.
			int seconds = 30;
			
			String message;
			
			// Shows the toast and the disabled button with 30, then ticks every 1000 ms. The first
			// tick shows 29, and at 0 the button is re-enabled with the resend label and no
			// further tick is scheduled. Ticks also stop once the activity is finishing.
			Runnable showCountdown = new Runnable() {
				@Override
				public void run() {
					// message is only assigned in handleResult, so the runnable does nothing
					// before a successful send.
					if (StringUtils.isNotEmpty(message)) {
						Toast toast = Toast.makeText(getMainActivity(), message, Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
						
						resendButton.setEnabled(false);
						resendButton.setText(getString(R.string.text_reg_get_active_mail_with_seconds, seconds));
						resendButton.setTextColor(getResources().getColor(R.color.gray));
						
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								seconds--;
								resendButton.setEnabled(false);
								resendButton.setText(getString(R.string.text_reg_get_active_mail_with_seconds, seconds));
								resendButton.setTextColor(getResources().getColor(R.color.gray));
								
								if (seconds <= 0) {
									resendButton.setEnabled(true);
									resendButton.setText(R.string.text_reg_resent);
									resendButton.setTextColor(getResources().getColor(R.color.text_dark_color));
								}
								
								if (seconds > 0 && !isFinishing()) {
									mHandler.postDelayed(this, 1000);
								}
							}
						}, 1000);
					}
				}
			};
			
			public void handleResult(JSONObject jsonObject, LoadCallback.LoadState loadState)
					throws Exception {
				
				// Clears the loading status before the toast and countdown are posted.
				getActivityHelper().hideLoading();
				
				message = getString(R.string.text_checkyou_email_to_active_you_account);
				
				mHandler.post(showCountdown);
			}

			@Override
			public void onError(Exception ex) {
				getActivityHelper().handleError(ex);
			}

			@Override
			public void onFinish(Object result, LoadCallback.LoadState loadState) throws Exception {
				handleResult((JSONObject) result, loadState);
			}

		};
		
		// 显示正在发送提示
		getActivityHelper().setStatusFromResId(R.string.text_sending);
		
		// 重发激活邮件
		getAppService().sendActiveEmail(email, resendEmailCallback);
		
	}
	
	/**
	 * 控件点击事件
	 */
	private final View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.nav_left_text:
				// 结束当前活动
				setResult(RESULT_OK);
				finish();
				break;

			case R.id.button_ok:
				submitActivation();
				break;
				
			case R.id.button_resent:
				// Counted on every press: presses one and two (count 0 and 1) send mail, and press
				// three and later open the call dialog. While a countdown runs the button is
				// disabled, so those taps do not count.
				if (resendCount >= 2) {

					AlertDialog.Builder builder = new AlertDialog.Builder(ActiveEmailAcountActivity.this);
					builder.setMessage(getString(R.string.text_reg_un_get_validate_code_call_customer_service));
					builder.setPositiveButton(R.string.text_reg_call, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							getActivityHelper().dialPhone(getString(R.string.text_customer_service_phone_number));
						}
					});
					builder.setNegativeButton(R.string.text_cancel, DialogButtonListeners.dismissListener);
					// The dialog can only be closed with its buttons, not by touching outside.
					builder.show().setCanceledOnTouchOutside(false);
				} else {
					resendActiveEmail();
				}
				resendCount++;
				break;
				
			case R.id.button_open_mail:
				getActivityHelper().openEmailWebsite(email);
				break;
			}
		}

	};
	
	@Override
	protected int getActivityFinishAminationAction() {
		return ACTIVITY_FINISH_WAY_IS_SLIDE_RIGHT_OUT;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so the base class's onCreate runs with this
		// content view already in place.
		super.setContentView(R.layout.reg_active_email_account);
		super.onCreate(savedInstanceState);

		// The static field lets other classes reach this activity while it exists.
		instance = this;

		// -------------------------------------------------------------
		// 初始化控件
		// 完成按钮
		okButton = (Button) findViewById(R.id.button_ok);
		// 重新发送激活邮件
		resendButton = (Button) findViewById(R.id.button_resent);
		openMailButton = (Button) findViewById(R.id.button_open_mail);
		// 提示文本
		tipsText = (TextView) findViewById(R.id.text_tips);

		// -------------------------------------------------------------
		// 注册对控件事件的监听
		okButton.setOnClickListener(clickListener);

		resendButton.setOnClickListener(clickListener);

		openMailButton.setOnClickListener(clickListener);
		
		// The account just registered (RegisterActivity and LoginResponseHandler store it as the
		// account) is used for the login check, the resend, and opening the mail app.
		email = getCurrentUser().account;

		// The tips text is filled with the account email.
		tipsText.setText(getString(R.string.text_reg_active_you_account_email_check, email));
		
		// -------------------------------------------------------------
		// 开始激活用户

		MobclickAgentUtils.onEvent(ActiveEmailAcountActivity.this, "BeginActive");

		// 初始化导航栏
		getNavigationBarHelper().navLayout.setBackgroundResource(R.color.white); // 标题栏父控件背景设置为白色
		getNavigationBarHelper().titleLabel.setText(R.string.text_reg_validate_and_register);
		getNavigationBarHelper().titleLabel.setTextColor(getResources().getColor(R.color.trend_name_color));

		// 隐藏左侧按钮
		getNavigationBarHelper().navLeft.setVisibility(View.INVISIBLE);

		// The hidden back button is replaced by a left text, which gets the shared click listener.
		getNavigationBarHelper().showLeftText();
		// 注册监听事件
		getNavigationBarHelper().navLeftText.setOnClickListener(clickListener);
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Cleared so the static field does not keep pointing at a destroyed activity.
		ActiveEmailAcountActivity.instance = null;
	}

}

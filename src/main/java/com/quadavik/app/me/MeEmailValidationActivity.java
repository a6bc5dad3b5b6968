/*
 * Screen where the user confirms an email address they are binding; the address and its slot
 * position come from the intent. On creation it shows a tip and starts a 30-second countdown that
 * disables the resend button. Resend calls bindEmail again and restarts the countdown when the
 * server returns messageCode 2; from the third press on, it offers a call to customer service
 * instead. OK reloads the current user and checks whether the address sits in one of three slots
 * whose bit is set in emailAuthFlags. Each UI update from a callback is posted through mHandler.
 */
package com.quadavik.app.me;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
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

public class MeEmailValidationActivity extends AbstractBaseActivity implements View.OnClickListener {

	private TextView tipsTextView;
	private Button okButton;
	private Button resentButton;
	private Button openMailButton;
	private String email;
	/**
	 * Counts every resend press, including presses that only show the call dialog: values 0 and 1
	 * send an email, 2 and above show the dialog.
	 */
	private int resendCount = 0;
	int emailPosition;
	/**
	 * Shared by sendValidationEmail, which resets it to 30, and the ticker in
	 * startCountdownRunnable, which decrements it once per second.
	 */
	int countdownSeconds = 30;
	/**
	 * startCountdownRunnable does nothing while this is empty, so it has to be set before the
	 * countdown is first posted.
	 */
	String sentTipMessage;
	private final View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.button_ok:
				verifyEmailBinding();
				break;

			case R.id.button_open_mail:
				getActivityHelper().openEmailWebsite(email);
				break;

			case R.id.button_resent:

				// With presses counted from zero, the first two presses send mail and the third
				// press and later ones show the dialog, because resendCount is incremented after
				// each branch.
				if (resendCount >= 2) {
					AlertDialog.Builder builder = new AlertDialog.Builder(getMainActivity());
					builder.setMessage(getString(R.string.text_reg_un_get_validate_code_call_customer_service));

					builder.setPositiveButton(R.string.text_reg_call, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							getActivityHelper().dialPhone(getString(R.string.text_customer_service_phone_number));
						}
					});

					builder.setNegativeButton(R.string.text_cancel, DialogButtonListeners.dismissListener);
					final AlertDialog dialog = builder.show();

					// Only the Call or Cancel buttons close this dialog.
					dialog.setCanceledOnTouchOutside(false);

				} else {
					sendValidationEmail();
				}
				resendCount++;

				break;
			}
		}
	};

	public final View.OnClickListener finishClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			setResult(RESULT_OK);
			MeEmailValidationActivity.this.finish();
		}
	};

	/**
	 * Binding is confirmed by reloading the current user and checking the local copy of its email
	 * slots, not by a dedicated request.
	 */
	private final void verifyEmailBinding() {

		DelegatingCallback callback = new DelegatingCallback() {

			@Override
			public void onStart() {
				getActivityHelper().setStatusFromResId(R.string.text_activating);
			}

			@Override
			public void onError(Exception e) {
				getActivityHelper().handleError(e);
			}

			@Override
			public void onFinish(Object o, LoadCallback.LoadState loadState) throws Exception {
				handleResponse((JSONObject) o, loadState);
			}

			public void handleResponse(JSONObject response, LoadCallback.LoadState loadState) throws Exception {

				getActivityHelper().hideLoading();
				// Bit i of emailAuthFlags marks slot i+1 as authenticated, and (flags >> i) % 2 ==
				// 1 tests that bit; for example, flags 5 (binary 101) passes email1 and email3 but
				// not email2.
				boolean isEmail1Authenticated = false;
				boolean isEmail2Authenticated = false;
				boolean isEmail3Authenticated = false;

				// 判断当前要绑定的邮箱是否已绑定，并且是已认证状态
				isEmail1Authenticated = email.equalsIgnoreCase(getCurrentUser().email1) && ((getCurrentUser().emailAuthFlags >> 0) % 2 == 1);

				// A later slot is checked only when every earlier one failed, and each address
				// comparison ignores case.
				if (!isEmail1Authenticated) {
					isEmail2Authenticated = email.equalsIgnoreCase(getCurrentUser().email2) && ((getCurrentUser().emailAuthFlags >> 1) % 2 == 1);
				}

				if (!isEmail1Authenticated && !isEmail2Authenticated) {
					isEmail3Authenticated = email.equalsIgnoreCase(getCurrentUser().email3) && ((getCurrentUser().emailAuthFlags >> 2) % 2 == 1);
				}

				if (isEmail1Authenticated || isEmail2Authenticated || isEmail3Authenticated) {

					// The success dialog cannot be cancelled, so the screen closes with RESULT_OK
					// only through its OK button.
					mHandler.post(new Runnable() {

						@Override
						public void run() {

							AlertDialog.Builder builder = new AlertDialog.Builder(getMainActivity());
							builder.setMessage(R.string.text_bind_successful);
							builder.setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									setResult(RESULT_OK);
									MeEmailValidationActivity.this.finish();
								}
							});

							builder.setCancelable(false);
							final AlertDialog dialog = builder.show();

							dialog.setCanceledOnTouchOutside(false);

						}
					});

				} else {

					// Any address that is not in an authenticated slot gets this prompt, and the
					// screen stays open.
					mHandler.post(new Runnable() {

						@Override
						public void run() {

							AlertDialog.Builder builder = new AlertDialog.Builder(getMainActivity());
							builder.setMessage(R.string.text_please_goto_check_auth_your_email);
							builder.setPositiveButton(R.string.text_ok, DialogButtonListeners.dismissListener);
							builder.show();
						}
					});
				}

			}
		};

		getAppService().loadCurrentUser(callback);
	}

	/**
	 * 发送验证邮件
	 */
	private void sendValidationEmail() {

		// An empty or malformed address shows an error dialog and sends no request; the caller
		// still increments resendCount.
		if (!StringUtils.isEmpty(email) && WordUtils.isEmail(email)) {

			// Resetting before the request makes a restarted countdown begin again at 30 seconds.
			countdownSeconds = 30;
			// 绑定邮箱
			getAppService().bindEmail(1, email, "1", emailPosition, new DelegatingCallback() {

				@Override
				public void onStart() {
					getActivityHelper().showLoading();
				}

				@Override
				public void onError(Exception e) {
					getActivityHelper().handleError(e);
				}

				@Override
				public void onFinish(Object o, LoadCallback.LoadState loadState) throws Exception {
					handleResponse((JSONObject) o, loadState);
				}

				public void handleResponse(JSONObject response, LoadCallback.LoadState loadState) throws Exception {
					getActivityHelper().hideLoading();

					// A response with no Result object, or with no messageCode, reads as -1 and so
					// ends in the failure toast.
					int messageCode = JSONUtils.getInt(JSONUtils.getJSONObject(response, "Result", JSONUtils.EMPTY_JSONOBJECT), "messageCode", -1);

					getActivityHelper().hideLoading();

					// Only code 2 counts as sent; every other code shows the failure toast, and
					// the resend button stays enabled.
					if (messageCode == 2) {
						mHandler.post(new Runnable() {

							@Override
							public void run() {

								mHandler.post(startCountdownRunnable);

							}
						});
					} else {
						mHandler.post(new Runnable() {

							@Override
							public void run() {

								Toast.makeText(getMainActivity(), getString(R.string.text_bind_send_fail), Toast.LENGTH_SHORT).show();
							}
						});
					}
				}
			});

		} else {

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.error_must_enter_the_correct_mailbox);
			builder.setPositiveButton(R.string.text_ok, DialogButtonListeners.dismissListener);
			builder.show();
		}

	}

	public void initViews() {

		getNavigationBarHelper().titleLabel.setText(R.string.text_validation_mail_title);
		getNavigationBarHelper().showBackButton();
		// Leaving through the nav bar reports RESULT_OK, the same as the back key.
		getNavigationBarHelper().navLeft.setOnClickListener(finishClickListener);
		getNavigationBarHelper().navRight.setVisibility(View.VISIBLE);
		getNavigationBarHelper().navRightLayout2.setVisibility(View.GONE);

		okButton = (Button) findViewById(R.id.button_ok);
		resentButton = (Button) findViewById(R.id.button_resent);
		openMailButton = (Button) findViewById(R.id.button_open_mail);
		tipsTextView = (TextView) findViewById(R.id.text_tips);

		okButton.setOnClickListener(clickListener);
		resentButton.setOnClickListener(clickListener);
		openMailButton.setOnClickListener(clickListener);

		// The tip text is formatted with the address taken from the intent extra.
		tipsTextView.setText(getString(R.string.text_reg_active_you_account_email_check, email));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Has no cases; the buttons use clickListener instead.
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		default:
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.setContentView(R.layout.me_email_validation_activity);
		super.onCreate(savedInstanceState);

		// These are null and -1 when the extras are absent, and emailPosition is passed to
		// bindEmail unchanged.
		email = getIntent().getStringExtra("extra_Content");
		emailPosition = getIntent().getIntExtra("extra_email_position", -1);
		// 初始化
		initViews();

		// Set after initViews and before the countdown is posted, so the first run of
		// startCountdownRunnable finds a message.
		sentTipMessage = getString(R.string.text_checkyou_email_to_active_you_account);
		// 开始倒计时
		mHandler.post(startCountdownRunnable);
	}

	/**
	 * Shows the sent toast, disables the resend button with the remaining seconds, then schedules
	 * a ticker that reposts itself every 1000 ms; from 30 the first tick shows 29, and after 30
	 * ticks the button is re-enabled with the resend label.
	 */
	Runnable startCountdownRunnable = new Runnable() {

		@Override
		public void run() {

			// 提示邮件已发送
			if (StringUtils.isNotEmpty(sentTipMessage)) {
				Toast toast = Toast.makeText(getMainActivity(), sentTipMessage, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();

				// 开始倒计时，倒计时结束前不允许重复发邮件
				resentButton.setEnabled(false);
				resentButton.setText(getString(R.string.text_validation_mail_get_active_mail_with_seconds, countdownSeconds));
				resentButton.setTextColor(getResources().getColor(R.color.gray));

				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						countdownSeconds--;

						resentButton.setEnabled(false);
						resentButton.setText(getString(R.string.text_validation_mail_get_active_mail_with_seconds, countdownSeconds));
						resentButton.setTextColor(getResources().getColor(R.color.gray));

						// At zero the countdown text just set is replaced right away by the resend
						// label, and the button is enabled again.
						if (countdownSeconds <= 0) {
							resentButton.setEnabled(true);
							resentButton.setText(R.string.text_reg_resent);
							resentButton.setTextColor(getResources().getColor(R.color.text_dark_color));
						}

						// 倒计时未结束且页面未关闭时，每秒继续
						if (countdownSeconds > 0 && !isFinishing()) {
							mHandler.postDelayed(this, 1000);
						}
					}
				}, 1000);
			}

		}
	};

	@Override
	protected int getActivityFinishAminationAction() {
		// Makes the base class finish this screen with a slide-right-out animation.
		return ACTIVITY_FINISH_WAY_IS_SLIDE_RIGHT_OUT;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back reports RESULT_OK whether or not the address was verified, and consumes the key so
		// the base handling is skipped.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {

			setResult(RESULT_OK);
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}

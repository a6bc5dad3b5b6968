/*
 * Collects an email address or phone number to bind and checks its format locally. It then asks
 * the app service to send a verification, and on a success code opens
 * BindAccountGetIpad_CheckActivity with the address and a check type. The mode comes from the
 * intent extra extra_Type, read in onCreate. A value of 0 selects email, which adds email suffix
 * suggestions and the email hint and title; any other value sets a phone input type, hint and
 * title. onClick dispatches on that stored mode to one of the two send methods. Both use the same
 * callback shape: hide the loading indicator, branch on the response's messageCode, and post any
 * error dialog through mHandler.
 */
package com.quadavik;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.android.util.WordUtils;
import com.bellatro.client.android.api.DelegatingCallback;
import com.bellatro.client.android.api.LoadCallback;
import com.bellatro.client.android.entity.ErrorCode;
import com.quadavik.ui.DialogButtonListeners;

import org.json.JSONObject;

/**
 * 
 * @description 绑定邮箱/手机：获取邮箱或者手机
 */
public class BindAccountGetIpad_BindEmailOrPhoneActivity extends
		AbstractBaseActivity implements View.OnClickListener {
	/**
	 * Each onCreate overwrites this with the newest instance. onDestroy clears it if it still
	 * points at the instance being destroyed.
	 */
	static BindAccountGetIpad_BindEmailOrPhoneActivity current;

	private AutoCompleteTextView emailOrPhoneInput;
	private Button submitButton;
	private int type;

	/**
	 * 发送邮箱验证
	 */
	private void sendEmailVerification() {

		// Trimmed before the emptiness and format checks and before it is passed on, so
		// surrounding spaces never reach the server or the next screen.
		final String email = emailOrPhoneInput.getText().toString().trim();

		// Both checks must pass. An empty or malformed address skips the request and shows the
		// local error dialog in the else branch instead.
		if (!StringUtils.isEmpty(email) && WordUtils.isEmail(email)) {

			getActivityHelper().showLoading();
			getAppService().sendEmailValidation(
					1,
					email, "1",
					0,
					new DelegatingCallback() {
						// Written by onSuccess and read later by showMessageRunnable, so the
						// posted runnable sees the value assigned just before it was posted.
						String message;

						final Runnable showMessageRunnable = new Runnable() {
							@Override
							public void run() {
								// If the message is empty, no dialog is shown at all.
								if (StringUtils.isNotEmpty(message)) {
									new AlertDialog.Builder(
											BindAccountGetIpad_BindEmailOrPhoneActivity.this
													.getMainActivity())
											.setMessage(message)
											.setPositiveButton(
													R.string.text_ok,
													DialogButtonListeners.dismissListener)
											.show();
								}
							}
						};

						public void onSuccess(JSONObject result,
								LoadCallback.LoadState loadState) throws Exception {

							// A missing Result object falls back to an empty object, and a missing
							// messageCode to -1, so a malformed response takes the error branch
							// rather than throwing here.
							JSONObject resultJSON = JSONUtils.getJSONObject(
									result, "Result", JSONUtils.EMPTY_JSONOBJECT);
							int messageCode = JSONUtils.getInt(resultJSON,
									"messageCode", -1);

							getActivityHelper().hideLoading();
							// Only code 2 moves on to the check screen; every other code,
							// including the -1 default, becomes a dialog.
							if (messageCode == 2) {

								Intent intent = new Intent();
								intent.putExtra("extra_Content", email);
								// Check type 0 makes BindAccountGetIpad_CheckActivity show the
								// email layout and route its OK and resend buttons to the email
								// paths.
								intent.putExtra("extra_CheckType", 0);
								intent.setClass(
										BindAccountGetIpad_BindEmailOrPhoneActivity.this,
										BindAccountGetIpad_CheckActivity.class);
								startActivity(intent);

							} else {
								message = ErrorCode.getMessage(messageCode);
								// Code 1010002 gets a fixed already-bound message in place of the
								// text from ErrorCode.getMessage.
								if (messageCode == 1010002) {
									message = "你的邮箱已被绑定，请重新输入。";
								}
								// The dialog is built inside a runnable posted to mHandler rather
								// than directly in the callback.
								mHandler.post(showMessageRunnable);
							}
						}

						@Override
						public void onError(Exception e) {
							getActivityHelper().handleError(e);
						}

						@Override
						public void onFinish(Object o,
								LoadCallback.LoadState loadState) throws Exception {
							// onFinish routes its result through onSuccess, so the object must be
							// a JSONObject or the cast throws.
							onSuccess((JSONObject) o, loadState);
						}

					});
		} else {

			new AlertDialog.Builder(this)
					.setMessage(R.string.error_must_enter_the_correct_mailbox)
					.setPositiveButton(R.string.text_ok,
							DialogButtonListeners.dismissListener).show();

		}

	}

	/**
	 * 发送手机验证
	 */
	private void sendMobileVerification() {
		final String mobile = emailOrPhoneInput.getText().toString().trim();

		if (!StringUtils.isEmpty(mobile) && WordUtils.isMobile(mobile)) {

			getActivityHelper().showLoading();
			getAppService().sendValidationCode(
					1,
					mobile, "1",
					3,
					new DelegatingCallback() {

						String message;

						final Runnable showMessageRunnable = new Runnable() {
							@Override
							public void run() {
								if (StringUtils.isNotEmpty(message)) {
									new AlertDialog.Builder(
											BindAccountGetIpad_BindEmailOrPhoneActivity.this
													.getMainActivity())
											.setMessage(message)
											.setPositiveButton(
													R.string.text_ok,
													DialogButtonListeners.dismissListener)
											.show();
								}
							}
						};

						public void onSuccess(JSONObject result,
								LoadCallback.LoadState loadState) throws Exception {

							JSONObject resultJSON = JSONUtils.getJSONObject(
									result, "Result", JSONUtils.EMPTY_JSONOBJECT);
							int messageCode = JSONUtils.getInt(resultJSON,
									"messageCode", -1);

							getActivityHelper().hideLoading();
							if (messageCode == 2) {

								Intent intent = new Intent();
								intent.putExtra("extra_Content", mobile);
								// Check type 1 selects the SMS code layout on the next screen,
								// where the OK button calls bindMobile with this number.
								intent.putExtra("extra_CheckType", 1);
								intent.setClass(
										BindAccountGetIpad_BindEmailOrPhoneActivity.this,
										BindAccountGetIpad_CheckActivity.class);
								startActivity(intent);

							} else {
								message = ErrorCode.getMessage(messageCode);
								if (messageCode == 1010002) {
									message = "你的手机已被绑定，请重新输入。";
								}
								mHandler.post(showMessageRunnable);
							}
						}

						@Override
						public void onError(Exception e) {
							getActivityHelper().handleError(e);
						}

						@Override
						public void onFinish(Object o,
								LoadCallback.LoadState loadState) throws Exception {
							onSuccess((JSONObject) o, loadState);
						}
					});

		} else {
			new AlertDialog.Builder(this)
					.setMessage(R.string.error_must_enter_the_correct_mobile)
					.setPositiveButton(R.string.text_ok,
							DialogButtonListeners.dismissListener).show();
		}
	}

	@Override
	protected int getActivityFinishAminationAction() {
		return ACTIVITY_FINISH_WAY_IS_SLIDE_RIGHT_OUT;
	}

	@Override
	public void onClick(View v) {
		// Only 0 and 1 act here. Any other extra_Type value gets the phone layout from onCreate,
		// but a click then does nothing.
		switch (type) {
		case 0:
			sendEmailVerification();
			break;
		case 1:
			sendMobileVerification();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.setContentView(R.layout.bind_account_get_ipad_bind_email);
		super.onCreate(savedInstanceState);

		current = this;
		// Defaults to 0, so an intent without extra_Type opens in email mode.
		type = getIntent().getIntExtra("extra_Type", 0);

		emailOrPhoneInput = (AutoCompleteTextView) findViewById(R.id.input);
		submitButton = (Button) findViewById(R.id.button);

		submitButton.setOnClickListener(this);

		if (type == 0) {

			getActivityHelper().setupEmailSuffixes(emailOrPhoneInput);
			emailOrPhoneInput.setHint(getString(R.string.hint_input_a_email_to_bind));
			getNavigationBarHelper().titleLabel.setText(R.string.text_bind_email);

		} else {

			emailOrPhoneInput.setInputType(InputType.TYPE_CLASS_PHONE);
			emailOrPhoneInput.setHint(getString(R.string.hint_input_a_phone_to_bind));
			getNavigationBarHelper().titleLabel.setText(R.string.text_bind_mobile);
			
		}

		getNavigationBarHelper().showBackButton();
		getNavigationBarHelper().navRightLayout.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void onDestroy() {
		if (current == this) {
			current = null;
		}
		super.onDestroy();
	}

}

/*
 * Second step of binding an email or phone. It shows instructions for the address passed in
 * extra_Content and lets the user confirm, resend, or open a mail site, with behaviour chosen by
 * extra_CheckType (0 email, 1 SMS). For SMS, confirming sends the typed code through bindMobile
 * and reports success on messageCode 2. For email, confirming reloads the current user and checks
 * whether the address now appears among its flagged contacts. Resending calls the same send
 * methods the previous screen uses. All dialogs are built in runnables posted to mHandler, and the
 * success dialog, the back key and the nav-left button all end the screen with RESULT_OK.
 */
package com.quadavik;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.android.util.WordUtils;
import com.bellatro.client.android.api.DelegatingCallback;
import com.bellatro.client.android.api.LoadCallback;
import com.quadavik.ui.DialogButtonListeners;

import org.json.JSONObject;

/**
 * 
 * @description 查收邮箱或激活页面,绑定邮箱/手机时在这里输入验证码或者提示已发邮件
 */
public final class BindAccountGetIpad_CheckActivity extends AbstractBaseActivity {

	/**
	 * 自定义的button监听事件
	 */
	private final View.OnClickListener buttonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Buttons are told apart by view id. With a checkType other than 0 or 1, the OK and
			// resend buttons do nothing.
			switch (v.getId()) {
			case R.id.phone_button_ok:
				if (checkType == 1) {
					// 短信确认
					verifyCode();
				} else if (checkType == 0) {
					// 邮箱绑定重新激活状态
					activateAccount();
				}
				break;
			case R.id.phone_button_resent:
				if (checkType == 1) {
					// 重发短信
					resendSms();
				} else if (checkType == 0) {
					// 重发邮件
					resendEmail();
				}
				break;
			case R.id.phone_button_open_mail:
				// Passes the stored contact; onCreate makes this button visible only in email
				// mode.
				getActivityHelper().openEmailWebsite(BindAccountGetIpad_CheckActivity.this.contact);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 激活账号
	 */
	private final void activateAccount() {
		// No activation request is sent here. The callback is given to loadCurrentUser, and
		// binding counts as done if the refreshed user lists the contact.
		final DelegatingCallback callback = new DelegatingCallback() {

			@Override
			public void onStart() {
				getActivityHelper().setStatusFromResId(R.string.text_activating);
			}

			public void onSuccess(JSONObject result, LoadCallback.LoadState loadState)
					throws Exception {

				getActivityHelper().hideLoading();

				// The contact must equal one of the getCurrentUser() fields z, A or B, ignoring
				// case, while the bit of am paired with that field (bit 0, 1 or 2) is set. For
				// example, with am = 5 (binary 101), (5 >> 0) % 2 = 1 and (5 >> 2) % 2 = 1 pass,
				// but (5 >> 1) % 2 = 0 fails. So a contact that only equals A is reported as not
				// bound.
				boolean isBand = false;

				// 判断当前联系方式是否已绑定(按标志位逐项检查)
				if (contact.equalsIgnoreCase(getCurrentUser().z)
						&& ((getCurrentUser().am >> 0) % 2) == 1) {
					isBand = true;
				}
				// Each later check runs only while no earlier field matched, so the first match
				// ends the search.
				if (!isBand
						&& contact.equalsIgnoreCase(getCurrentUser().A)
						&& ((getCurrentUser().am >> 1) % 2) == 1) {
					isBand = true;
				}
				if (!isBand
						&& contact.equalsIgnoreCase(getCurrentUser().B)
						&& ((getCurrentUser().am >> 2) % 2) == 1) {
					isBand = true;
				}

				final boolean isSuccess = isBand;

				// 显示成功或失败提示
				if (isSuccess) {

					mHandler.post(new Runnable() {

						@Override
						public void run() {

							// 绑定成功提示,确认后关闭页面
							AlertDialog.Builder builder = new AlertDialog.Builder(
									getMainActivity());

							builder.setMessage(R.string.text_bind_successful);
							builder.setPositiveButton(
									R.string.text_ok,
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {

											setResult(RESULT_OK);
											BindAccountGetIpad_CheckActivity.this
													.finish();
										}
									});
							// Cancel and outside taps are disabled, so the OK button is the only
							// way out of this dialog. It always sets RESULT_OK before finishing.
							builder.setCancelable(false);
							AlertDialog alertDialog = builder.show();
							alertDialog.setCanceledOnTouchOutside(false);
						}
					});

				} else {

					// A failed check only shows a dismissable dialog and leaves the screen open,
					// so the user can resend or confirm again.
					mHandler.post(new Runnable() {

						@Override
						public void run() {

							AlertDialog.Builder builder = new AlertDialog.Builder(
									getMainActivity());

							builder.setMessage(R.string.text_bind_failure);
							builder.setPositiveButton(R.string.text_ok,
									DialogButtonListeners.dismissListener);
							builder.show();
						}
					});

				}
			}

			@Override
			public void onError(Exception e) {
				getActivityHelper().handleError(e);
			}

			@Override
			public void onFinish(Object o, LoadCallback.LoadState loadState)
					throws Exception {
				// onFinish feeds its result into onSuccess; the object must be a JSONObject or the
				// cast throws.
				onSuccess((JSONObject) o, loadState);
			}

		};

		getAppService().loadCurrentUser(callback);
	}

	/**
	 * 验证短信验证码
	 */
	private final void verifyCode() {
		// 校验验证码有效性
		final String code = codeInput.getText().toString().trim();
		// An empty code is rejected locally and no request is made; the code's format is not
		// checked here.
		if (StringUtils.isEmpty(code)) {

			AlertDialog.Builder builder = new AlertDialog.Builder(
					getMainActivity());
			builder.setMessage(R.string.text_bind_send_fail_pass);
			builder.setPositiveButton(R.string.text_ok,
					DialogButtonListeners.dismissListener);
			builder.show();

		} else {
			// 创建回调
			DelegatingCallback callback = new DelegatingCallback() {

				@Override
				public void onStart() {
					getActivityHelper().setStatusFromResId(R.string.text_activating);
				}

				public void onSuccess(JSONObject result, LoadCallback.LoadState loadState)
						throws Exception {

					JSONObject resultJSON = JSONUtils.getJSONObject(result,
							"Result", JSONUtils.EMPTY_JSONOBJECT);
					int messageCode = JSONUtils.getInt(resultJSON,
							"messageCode", -1);

					getActivityHelper().hideLoading();
					// Only messageCode 2 counts as bound. A missing Result or messageCode defaults
					// to -1 and shows the failure dialog.
					if (messageCode == 2) {

						// The current user is reloaded with a null callback, so nothing here waits
						// for or reads that reload before showing the success dialog.
						getAppService().loadCurrentUser(null);

						mHandler.post(new Runnable() {

							@Override
							public void run() {

								// 绑定成功提示,确认后关闭页面
								AlertDialog.Builder builder = new AlertDialog.Builder(
										getMainActivity());

								builder.setMessage(R.string.text_bind_successful);
								builder.setPositiveButton(
										R.string.text_ok,
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {

												setResult(RESULT_OK);
												BindAccountGetIpad_CheckActivity.this
														.finish();
											}
										});
								builder.setCancelable(false);
								AlertDialog alertDialog = builder.show();
								alertDialog.setCanceledOnTouchOutside(false);
							}
						});

					} else {

						mHandler.post(new Runnable() {

							@Override
							public void run() {

								AlertDialog.Builder builder = new AlertDialog.Builder(
										getMainActivity());

								builder.setMessage(R.string.text_bind_failure);
								builder.setPositiveButton(R.string.text_ok,
										DialogButtonListeners.dismissListener);
								builder.show();

							}
						});

					}

				}

				@Override
				public void onError(Exception e) {
					getActivityHelper().handleError(e);
				}

				@Override
				public void onFinish(Object o, LoadCallback.LoadState loadState)
						throws Exception {
					onSuccess((JSONObject) o, loadState);
				}
			};

			// 发起请求
			getAppService().bindMobile(contact, code, callback);
		}

	}

	/**
	 * 重发邮件
	 */
	private void resendEmail() {
		// The contact is checked again because it comes straight from the intent extra. A contact
		// that fails the email check shows the mailbox error instead of sending.
		if (!StringUtils.isEmpty(contact) && WordUtils.isEmail(contact)) { // 邮箱验证

			getActivityHelper().showLoading();
			// 调用重新发送验证邮件请求
			getAppService().sendEmailValidation(
					1,
					contact, "1",
					0,
					new DelegatingCallback() {
						public void onSuccess(JSONObject result,
								LoadCallback.LoadState loadState) throws Exception {

							JSONObject resultJSON = JSONUtils.getJSONObject(
									result, "Result", JSONUtils.EMPTY_JSONOBJECT);
							int messageCode = JSONUtils.getInt(resultJSON,
									"messageCode", -1);

							// Any code other than 2, including the -1 default, shows the generic
							// send-failure dialog. Unlike the first screen, no ErrorCode text is
							// used.
							getActivityHelper().hideLoading();
							// 成功显示发送邮件成功
							if (messageCode == 2) {

								mHandler.post(new Runnable() {

									@Override
									public void run() {

										new AlertDialog.Builder(
												getMainActivity())
												.setMessage(
														R.string.text_bind_send_successful)
												.setPositiveButton(
														R.string.text_ok,
														DialogButtonListeners.dismissListener)
												.show();
									}
								});

							} else {

								mHandler.post(new Runnable() {

									@Override
									public void run() {

										new AlertDialog.Builder(
												getMainActivity())
												.setMessage(
														R.string.text_bind_send_fail)
												.setPositiveButton(
														R.string.text_ok,
														DialogButtonListeners.dismissListener)
												.show();

									}
								});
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
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.error_must_enter_the_correct_mailbox);
			builder.setPositiveButton(R.string.text_ok,
					DialogButtonListeners.dismissListener);
			builder.show();
		}
	}

	/**
	 * 重发短信验证码
	 */
	private void resendSms() {
		// 重新发送短信
		if (!StringUtils.isEmpty(contact) && WordUtils.isMobile(contact)) {
			getActivityHelper().showLoading();

			// 调用重新发送短信接口
			getAppService().sendValidationCode(
					1,
					contact, "3",
					1,
					new DelegatingCallback() {
						public void onSuccess(JSONObject result,
								LoadCallback.LoadState loadState) throws Exception {

							JSONObject resultJSON = JSONUtils.getJSONObject(
									result, "Result", JSONUtils.EMPTY_JSONOBJECT);
							int messageCode = JSONUtils.getInt(resultJSON,
									"messageCode", -1);

							// Same response handling as resendEmail: code 2 shows the sent dialog,
							// and anything else shows the generic failure dialog.
							getActivityHelper().hideLoading();
							// 成功显示发送短信成功
							if (messageCode == 2) {

								mHandler.post(new Runnable() {

									@Override
									public void run() {

										new AlertDialog.Builder(
												getMainActivity())
												.setMessage(
														R.string.text_bind_send_successful)
												.setPositiveButton(
														R.string.text_ok,
														DialogButtonListeners.dismissListener)
												.show();
									}
								});

							} else {

								mHandler.post(new Runnable() {

									@Override
									public void run() {

										new AlertDialog.Builder(
												getMainActivity())
												.setMessage(
														R.string.text_bind_send_fail)
												.setPositiveButton(
														R.string.text_ok,
														DialogButtonListeners.dismissListener)
												.show();
									}
								});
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
	protected void onCreate(Bundle savedInstanceState) {

		// The layout is set before super.onCreate, as on the first screen; the views looked up
		// below come from it.
		super.setContentView(R.layout.active_phone_account);
		super.onCreate(savedInstanceState);

		// Both extras come from the first screen. A missing extra_CheckType defaults to 0, so the
		// screen opens in email mode.
		contact = getIntent().getStringExtra("extra_Content");
		checkType = getIntent().getIntExtra("extra_CheckType", 0);
		okButton = (Button) findViewById(R.id.phone_button_ok);
		resendButton = (Button) findViewById(R.id.phone_button_resent);
		openMailButton = (Button) findViewById(R.id.phone_button_open_mail);
		tipsText = (TextView) findViewById(R.id.text_tips);
		codeInput = (EditText) findViewById(R.id.phone_editText_tips);

		okButton.setOnClickListener(this.buttonListener);
		resendButton.setOnClickListener(this.buttonListener);
		openMailButton.setOnClickListener(this.buttonListener);

		// Email mode hides the code input and shows the open-mail button, and SMS mode does the
		// reverse. Any other checkType leaves the layout's own visibility and title untouched.
		if (checkType == 0) {
			// 查收邮箱
			tipsText.setText(getString(R.string.text_active_your_bind_email_tips, contact));

			getNavigationBarHelper().titleLabel.setText(R.string.text_bind_email);
			openMailButton.setVisibility(View.VISIBLE);
			codeInput.setVisibility(View.GONE);
		} else if (checkType == 1) {
			// 短信提示
			tipsText.setText(getString(R.string.text_active_your_bind_phone_tips, contact));

			getNavigationBarHelper().titleLabel.setText(R.string.text_bind_mobile);
			openMailButton.setVisibility(View.GONE);
			codeInput.setVisibility(View.VISIBLE);
		}

		getNavigationBarHelper().showBackButton();
		// setOnClickListener replaces any earlier listener on navLeft, so setting it after
		// showBackButton makes finishListener the one that runs.
		getNavigationBarHelper().navLeft.setOnClickListener(this.finishListener);
		getNavigationBarHelper().navRightLayout.setVisibility(View.INVISIBLE);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;

		// Back is handled on ACTION_DOWN and finishes with RESULT_OK whether or not a bind
		// succeeded; other keys go to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			setResult(RESULT_OK);
			finish();
		} else {
			handled = super.onKeyDown(keyCode, event);
		}

		return handled;
	}

	/**
	 * 自定义的完成按钮监听
	 */
	public final View.OnClickListener finishListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			// Same outcome as the back key: RESULT_OK and finish, regardless of whether the bind
			// went through.
			setResult(RESULT_OK);
			finish();
		}
	};

	/**
	 * 绑定的联系方式
	 */
	private String contact;

	/**
	 * 查收类型:0(邮箱),1(短信)
	 */
	private int checkType;
	/**
	 * 完成按钮
	 */
	private Button okButton;
	/**
	 * 重发按钮
	 */
	private Button resendButton;
	/**
	 * 打开邮箱APP按钮
	 */
	private Button openMailButton;
	/**
	 * 提示文字
	 */
	private TextView tipsText;
	/**
	 * 短信验证码输入框
	 */
	private EditText codeInput;
}

/*
 * Runs the step of phone registration where the user enters a real name and, when the launching
 * intent asks for it, an SMS verification code, then registers the account. Both inputs share one
 * text watcher that enables the next button. The code and chineseName fields hold the latest
 * trimmed input, and registerUser sends those values. Resending the code starts a 30-second
 * countdown that disables the get-code button. After two resends, the button offers a call to
 * customer service instead. An SMS content observer, registered in onCreate and unregistered in
 * onDestroy, fills in a 4-digit code from matching incoming messages. On success the current user
 * is reset and the next registration step is started.
 */
package com.quadavik.app.reg;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.quadavik.AbstractBaseActivity;
import com.quadavik.R;
import com.quadavik.sms.SmsInboxObserver;
import com.quadavik.ui.DialogButtonListeners;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.MobclickAgentUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.android.util.WordUtils;
import com.bellatro.client.android.api.DelegatingCallback;
import com.bellatro.client.android.api.LoadCallback;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 手机注册用户完善信息第一步
 * 
 * 
 */
public class ImproveRegistPhoneUserInfoStep1Activity extends AbstractBaseActivity {

	private ImageView yzmImage;
	private ImageView chineseNameImage;
	private EditText codeInput;
	private EditText chineseNameInput;
	private Button getCodeButton;
	private Button nextButton;

	/**
	 * resendCount is checked before it is incremented, so the first two clicks (counts 0 and 1)
	 * send a code and every click after that opens the dialog. The count rises as soon as a
	 * request is sent, whatever the server answers.
	 */
	private View.OnClickListener getCodeClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (resendCount >= 2) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						ImproveRegistPhoneUserInfoStep1Activity.this);
				builder.setMessage(getString(R.string.text_reg_un_get_validate_code_call_customer_service));
				builder.setPositiveButton(R.string.text_reg_call,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								getActivityHelper()
										.dialPhone(getString(R.string.text_customer_service_phone_number));
							}
						});
				builder.setNegativeButton(R.string.text_cancel,
						DialogButtonListeners.dismissListener);

				// The dialog cannot be dismissed by touching outside it, so the user has to choose
				// call or cancel.
				builder.show().setCanceledOnTouchOutside(false);
			} else {
				// 增加友盟统计
				MobclickAgentUtils.onEvent(
						ImproveRegistPhoneUserInfoStep1Activity.this,
						"ResendActivation");

				getActivityHelper().setStatusFromResId(R.string.text_sending);
				getAppService().resendActivationCode(
						getCurrentUser().account,
						new DelegatingCallback() {
							String resultMessage;

							public void handleResponse(JSONObject jo,
									LoadCallback.LoadState flag) throws Exception {

								getActivityHelper().hideLoading();

								JSONObject resultObject = JSONUtils
										.getJSONObject(jo, "Result",
												JSONUtils.EMPTY_JSONOBJECT);

								// A missing Result object or result key becomes an empty string,
								// which counts as a failure in the toast below.
								resultMessage = JSONUtils
										.getString(resultObject, "result", "")
										.trim();

								mHandler.post(new Runnable() {

									@Override
									public void run() {
										Toast toast = Toast
												.makeText(
														ImproveRegistPhoneUserInfoStep1Activity.this,
														"success"
																.equalsIgnoreCase(resultMessage) ? R.string.text_checkyou_mobile_to_active_you_account
																: R.string.text_sent_failure,
														Toast.LENGTH_SHORT);
										toast.setGravity(Gravity.CENTER, 0, 0);
										toast.show();

										// The countdown restarts after both success and failure,
										// because it sits outside the success test.
										startCountdown();
									}
								});
							}

							@Override
							public void onError(Exception ex) {
								getActivityHelper().handleError(ex);
							}

							@Override
							public void onFinish(Object responseBody,
									LoadCallback.LoadState flag) throws Exception {
								handleResponse((JSONObject) responseBody, flag);
							}
						});
				resendCount++;
			}
		}
	};

	/**
	 * This is read from the intent in onCreate and controls whether the code input is shown and
	 * required.
	 */
	private boolean useValidateCode = false;
	private int resendCount = 0;
	/**
	 * This counter is shared between startCountdown and its runnable and is reset to 30 at each
	 * start.
	 */
	private int countdownSeconds = 30;

	/**
	 * This holds the launching activity's fully qualified class name and decides whether a
	 * countdown starts on create.
	 */
	private String parentClassName;

	private SmsInboxObserver smsObserver;

	/**
	 * This holds the latest trimmed code input, refreshed by updateNextButtonState and
	 * validateChineseName, and sent by registerUser.
	 */
	private String code;

	private String chineseName;

	private final TextWatcher inputWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			updateNextButtonState();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	/** 按钮点击事件监听器 */
	private final View.OnClickListener nextClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.button_next:
				if (validateChineseName()) {
					onNextStep();
				}
				break;
			}
		}
	};

	private void onNextStep() {
		registerUser();
	}

	/**
	 * 倒记时
	 */
	private void startCountdown() {
		countdownSeconds = 30;

		getCodeButton.setEnabled(false);
		getCodeButton
				.setText(getString(R.string.text_reg_get_active_code_with_seconds,
						countdownSeconds));
		getCodeButton.setTextColor(getResources().getColor(R.color.gray));

		// 延时后每秒更新一次倒计时
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				--countdownSeconds;

				if (countdownSeconds > 0 && !isFinishing()) {
					getCodeButton.setEnabled(false);
					getCodeButton
							.setText(getString(
									R.string.text_reg_get_active_code_with_seconds,
									countdownSeconds));
					getCodeButton.setTextColor(getResources().getColor(
							R.color.gray));

					mHandler.postDelayed(this, 1000);
				}

				if (countdownSeconds <= 0) {
					getCodeButton.setEnabled(true);
					getCodeButton.setText(R.string.text_get_validate_code);
					getCodeButton.setTextColor(getResources().getColor(
							R.color.trend_name_color));
				}
			}
		}, 1500);

	}

	/**
	 * 更新下一步按钮可用状态
	 * 
	 */
	private void updateNextButtonState() {
		// 读取输入的验证码和姓名
		code = codeInput.getText().toString().trim();
		chineseName = chineseNameInput.getText().toString().trim();

		// When the code field is hidden, only a non-empty name is needed; otherwise both the name
		// and the code must be non-empty.
		if (!useValidateCode) {
			nextButton.setEnabled(StringUtils.isNotEmpty(chineseName));
		} else {
			nextButton.setEnabled(StringUtils.isNotEmpty(code, chineseName));
		}
	}

	/**
	 * The illegal-word check runs only when the name passes the format check, so at most one toast
	 * is shown and false means the name was rejected.
	 */
	private boolean validateChineseName() {
		boolean result = true;

		// 读取输入的验证码和姓名
		code = codeInput.getText().toString().trim();
		chineseName = chineseNameInput.getText().toString().trim();

		// 检查输入姓名
		if (!WordUtils.checkChineseNameValidate(chineseName)) {
			result = false;
			Toast toast = Toast.makeText(this,
					R.string.text_reg_please_input_2_5_chinese_name,
					Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		} else {
			// 姓名中不能包含非法词语
			if (WordUtils.hasIllegalChineseNameString(chineseName)) {
				result = false;

				Toast toast = Toast.makeText(this,
						R.string.text_reg_chinse_name_contains_illegal_word,
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		}

		return result;
	}
	
	/** 注册 */
	public void registerUser() {

		getActivityHelper().setStatusFromResId(R.string.text_register_and_please_wait);
		// 提交注册
		getAppService()
				.registerPhoneUser(getCurrentUser().account, chineseName, code,
						getCurrentUser().password,
						new DelegatingCallback() {

							private String tips;
							private String result;

							public void handleResponse(JSONObject jo,
									LoadCallback.LoadState flag) throws Exception {
								getActivityHelper().hideLoading();

								JSONObject MessageObject = JSONUtils
										.getJSONObject(jo, "Message", null);
								tips = JSONUtils.getString(MessageObject,
										"Tips", "");

								JSONObject resultObject = JSONUtils
										.getJSONObject(jo, "Result",
												JSONUtils.EMPTY_JSONOBJECT);
								result = JSONUtils
										.getString(resultObject, "result", "")
										.trim();
								mHandler.post(new Runnable() {

									@Override
									public void run() {
										if ("success".equalsIgnoreCase(result)) {

											// 注册成功，为当前用户赋值
											String account = getCurrentUser().account, password = getCurrentUser().password;
											// Clearing the current user drops every other field,
											// so account and password are saved beforehand and put
											// back with the new name before save().
											getCurrentUser().clear();
											getCurrentUser().account = account;
											getCurrentUser().password = password;
											getCurrentUser().name = chineseName;

											getCurrentUser().save();

											getActivityHelper().reportBindingEvents();

											getActivityHelper().bindAccounts();

											Intent intent = new Intent(
													ImproveRegistPhoneUserInfoStep1Activity.this,
													ImproveRegistPhoneUserInfoStep2Activity.class);
											startActivity(intent);
										} else if (StringUtils
												.isNotEmpty(tips)) {
											Toast toast = Toast.makeText(
													getMainActivity(), tips,
													Toast.LENGTH_SHORT);
											toast.setGravity(Gravity.CENTER, 0,
													0);
											toast.show();
										}
									}
								});
							}

							@Override
							public void onError(Exception ex) {
								getActivityHelper().handleError(ex);
							}

							@Override
							public void onFinish(Object responseBody,
									LoadCallback.LoadState flag) throws Exception {
								handleResponse((JSONObject) responseBody, flag);
							}
						});
	}
	
	@Override
	protected int getActivityFinishAminationAction() {
		return ACTIVITY_FINISH_WAY_IS_SLIDE_RIGHT_OUT;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.reg_improve_regist_phone_user_info_step_1);
		super.onCreate(savedInstanceState);

		parentClassName = getIntent().getStringExtra(
				EXTRA_PARENT_ACTIVITY_CLASS_NAME);
		// The code input defaults to hidden when the intent carries no extra_useValidateCode flag.
		useValidateCode = getIntent().getBooleanExtra("extra_useValidateCode",
				useValidateCode);

		getNavigationBarHelper().navLayout.setBackgroundResource(R.color.white);
		getNavigationBarHelper().titleLabel
				.setText(R.string.text_reg_validate_and_register);
		getNavigationBarHelper().titleLabel.setTextColor(getResources().getColor(
				R.color.trend_name_color));
		getNavigationBarHelper().navLeft.setVisibility(View.INVISIBLE);
		getNavigationBarHelper().showBackButton();

		yzmImage = (ImageView) findViewById(R.id.reg_yzm_img);
		chineseNameImage = (ImageView) findViewById(R.id.reg_chinese_name_img);
		codeInput = (EditText) findViewById(R.id.input_code);
		chineseNameInput = (EditText) findViewById(R.id.input_chinese_name);
		getCodeButton = (Button) findViewById(R.id.button_getcode);
		nextButton = (Button) findViewById(R.id.button_next);

		// Hiding the code layout here matches updateNextButtonState, which then ignores the code.
		findViewById(R.id.input_code_layout).setVisibility(
				useValidateCode ? View.VISIBLE : View.GONE);

		codeInput.addTextChangedListener(inputWatcher);
		chineseNameInput.addTextChangedListener(inputWatcher);

		nextButton.setOnClickListener(nextClickListener);
		getCodeButton.setOnClickListener(getCodeClickListener);

		// 从短信中读取验证码
		smsObserver = new SmsInboxObserver(mHandler,
				ImproveRegistPhoneUserInfoStep1Activity.this,
				new SmsInboxObserver.OnSmsBodyListener() {

					@Override
					public void onBodyReceived(String smsBody) {
						if (StringUtils.isNotEmpty(smsBody)
								&& smsBody.contains("示例平台")
								&& smsBody.contains("验证码")) {
							Matcher matcher = null;
							Pattern p = Pattern.compile("\\d{4}");
							matcher = p.matcher(smsBody);
							if (matcher.find()) {
								String number = matcher.group();
								if (StringUtils.isNotEmpty(number)) {
									codeInput.setText(number);
								}
							}
						}
					}
				});
		getContentResolver().registerContentObserver(
				Uri.parse("content://sms/"), true, smsObserver);

		DialogButtonListeners.bindStateIcon(codeInput, yzmImage,
				R.drawable.reg_yzm_no_enter, R.drawable.reg_yzm_enter,
				R.drawable.reg_yzm_finish);
		DialogButtonListeners.bindStateIcon(chineseNameInput,
				chineseNameImage, R.drawable.reg_user_no_enter,
				R.drawable.reg_user_enter, R.drawable.reg_user_finish);

		// 注册或提交手机号时开始倒记时
		if (UserAccountActivity.class.getName().equals(parentClassName)
				|| RegisterActivity.class.getName().equals(parentClassName)) {
			startCountdown();
		}

		// 增加友盟统计
		MobclickAgentUtils.onEvent(this, "BeginInputRealName");

		// 设置下一步按钮可用状态
		nextButton.setEnabled(false);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		getContentResolver().unregisterContentObserver(smsObserver);
	}
}

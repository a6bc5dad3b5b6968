/*
 * Collects a real name, an industry and a user identity, submits them as a profile update, and on
 * success logs in and opens the contact-matching screen. Text changes, the identity picker and
 * onActivityResult each refresh shared fields and call updateNextButtonState, which enables next
 * only when all three values are present. Pressing next runs validateInput, whose checks must all
 * pass before submitRegistration sends the data. That request's success handler saves the values
 * on the current user, reports analytics and binding events, and then calls autoLogin. Each server
 * reply is handled on mHandler.
 */
package com.quadavik.app.reg;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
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
import com.bellatro.client.android.api.ApiRequest;
import com.bellatro.client.android.api.LoadCallback;
import com.bellatro.client.android.dialog.ScrollerPickerDialog;
import com.bellatro.client.android.entity.constant.IndustryUniteCode;
import com.bellatro.client.android.entity.constant.UserIdentityCode;
import com.bellatro.client.android.entity.constant.UserIdentityConstant;
import com.bellatro.client.android.entity.constant.UserIndustryConstant;

import org.json.JSONException;
import org.json.JSONObject;

public class ImproveRegistUserInfoActivity extends AbstractBaseActivity {

	/**
	 * Trimmed text from the name field, refreshed on every edit and again by validateInput;
	 * submitRegistration and its success handler read it from here.
	 */
	private String chineseName;
	/**
	 * Assigned only in onActivityResult; submitRegistration reads both parentIUCode and iuCode
	 * from it without a null check.
	 */
	private IndustryUniteCode industryCode;
	/**
	 * Set by the identity picker, and reset to null when the confirmed text maps to no code.
	 */
	private UserIdentityCode identityCode;

	// Views
	private ImageView chineseNameImage;
	private EditText chineseNameInput;
	private Button industryButton;
	private Button identityButton;
	private Button nextButton;

	private void updateNextButtonState() {
		// Refreshing chineseName here keeps the field in step with the input even when no
		// submission happens.
		chineseName = chineseNameInput.getText().toString().trim();
		// Because the name is trimmed first, input made only of spaces counts as empty and keeps
		// next disabled.
		nextButton.setEnabled(StringUtils.isNotEmpty(chineseName) && industryCode != null && identityCode != null);
	}

	/**
	 * Runs three checks in order and stops at the first failure, showing that failure's own
	 * centered toast: the name format via WordUtils.checkChineseNameValidate, then illegal words,
	 * then both codes. It returns true only when all three pass.
	 */
	private boolean validateInput() {
		boolean valid = false;
		this.chineseName = chineseNameInput.getText().toString().trim();

		if (!WordUtils.checkChineseNameValidate(chineseName)) {
			Toast toast = Toast.makeText(this, R.string.text_reg_please_input_2_5_chinese_name, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		} else if (WordUtils.hasIllegalChineseNameString(chineseName)) {
			Toast toast = Toast.makeText(this, R.string.text_reg_chinse_name_contains_illegal_word, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		} else if (industryCode != null && identityCode != null) {
			valid = true;
		} else {
			Toast toast = Toast.makeText(this, R.string.text_reg_please_choose_industry_and_identity,
					Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();

		}
		return valid;
	}
	
	/**
	 * Only onTextChanged acts; it re-evaluates the next button on each edit.
	 */
	private final TextWatcher nameTextWatcher = new TextWatcher() {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			updateNextButtonState();
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	private final View.OnClickListener nextClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int viewId = v.getId();
			// Only the next button's id triggers submission; any other view id is ignored.
			if (viewId == R.id.button_next) {
				if (validateInput()) {
					submitRegistration();
				}
			}
		}
	};

	private final View.OnClickListener identityClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			showIdentityDialog();
		}
	};

	/**
	 * Logs in with the current user's stored username and password after the profile update
	 * succeeds.
	 */
	private final void autoLogin() {
		LoadCallback callback = new LoadCallback() {
			String tips;

			final void parseTips(JSONObject result) throws JSONException {
				// A missing Message falls back to an empty object, so tips becomes an empty string
				// instead of failing.
				JSONObject message = JSONUtils.getJSONObject(result, "Message", JSONUtils.EMPTY_JSONOBJECT);
				tips = JSONUtils.getString(message, "Tips", "").trim();
			}

			Runnable successRunnable = new Runnable() {

				@Override
				public void run() {
					// Here success only toasts and navigates; the binding calls already ran in
					// submitRegistration before login began.
					Toast.makeText(ImproveRegistUserInfoActivity.this, tips, Toast.LENGTH_SHORT).show();

					Intent intent = new Intent(ImproveRegistUserInfoActivity.this,
							UploadMatchContactsViewActivity.class);
					// With CLEAR_TOP, an existing instance of the target in the task has the
					// activities above it finished instead of getting a new copy.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startFadeActivity(intent);
				}
			};

			Runnable failureRunnable = new Runnable() {

				@Override
				public void run() {
					Toast.makeText(ImproveRegistUserInfoActivity.this, tips, Toast.LENGTH_SHORT).show();
				}
			};

			// Hides the loading state, then acts only on a response with data. Accepted replies
			// navigate; rejected replies toast only non-empty tips; anything else shows nothing.
			public void handleResult(JSONObject result, LoadCallback.LoadState loadState) throws Exception {
				getActivityHelper().hideLoading();
				if (loadState.hasData) {
					parseTips(result);

					if (loadState.accepted) {
						mHandler.post(successRunnable);
					} else if (StringUtils.isNotEmpty(tips)) {
						// error with tips
						mHandler.post(failureRunnable);
					}

				}
			}

			@Override
			public void onStart() {
				getActivityHelper().setStatusFromResId(R.string.text_logining);
			}

			@Override
			public void onError(Exception ex) {
				getActivityHelper().handleError(ex);
			}

			@Override
			public void onFinish(Object returnObject, LoadCallback.LoadState loadState) throws Exception {
				handleResult((JSONObject) returnObject, loadState);
			}

		};
		String username;
		String password;
		username = getCurrentUser().username;
		password = getCurrentUser().password;

		getAppService().login(username, password, callback);
	}

	/**
	 * The confirmed text is mapped back to a UserIdentityCode. The label updates only on a match,
	 * while the button state is recomputed either way.
	 */
	public void showIdentityDialog() {
		ScrollerPickerDialog dialog = new ScrollerPickerDialog(this);
		dialog.setFirstData(UserIdentityConstant.getIdentityStringArrays(), 1, null);
		dialog.setOnConfirmListener(new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				ScrollerPickerDialog scrollerPickerDialog = (ScrollerPickerDialog) dialog;
				String oKValue = scrollerPickerDialog.getFirstPicker().getSelectedText();
				identityCode = UserIdentityConstant.getIdentityCode(oKValue);
				if(identityCode!=null)
					identityButton.setText(identityCode.remark);
				updateNextButtonState();
			}
		});

		dialog.show();
	}

	/**
	 * Sends the username, chineseName, the industry's parent and own codes, the identity code, a
	 * fixed "0" argument and the stored password. It requires non-null codes and a name that
	 * passed validateInput, as the next listener ensures.
	 */
	public void submitRegistration() {
		getActivityHelper().setStatusFromResId(R.string.text_register_and_please_wait);
		getAppService().improveUserInfo(getCurrentUser().username, chineseName,
				industryCode.parentIUCode, industryCode.iuCode,
				identityCode.code, "0", getCurrentUser().password,
				new LoadCallback() {
					private String message;
					private String result;

					public void handleResult(JSONObject returnObject, LoadCallback.LoadState loadState) throws Exception {
						getActivityHelper().hideLoading();

						// The Message object falls back to null here; the resulting tips text is
						// used only in the failure toast, and only when non-empty.
						message = JSONUtils.getString(
								JSONUtils.getJSONObject(returnObject, "Message", null), "Tips", "");

						result = JSONUtils.getString(
								JSONUtils.getJSONObject(returnObject, "Result", JSONUtils.EMPTY_JSONOBJECT), "result",
								"");

						mHandler.post(new Runnable() {

							@Override
							public void run() {
								// With the literal first, a missing or null result simply takes
								// the failure branch.
								if ("success".equals(result)) {
									getCurrentUser().username = getCurrentUser().username;
									getCurrentUser().password = getCurrentUser().password;
									// Name and codes are saved on the current user before login,
									// so autoLogin uses the updated record.
									getCurrentUser().name = chineseName;
									getCurrentUser().iuCode = industryCode.iuCode;
									getCurrentUser().identityCode = identityCode.code;
									getCurrentUser().save();

									// 注册成功
									MobclickAgentUtils.onEvent(ImproveRegistUserInfoActivity.this,
											"RegistSuccess");
									// 完善资料
									if (!perfectInfoEventSent) {
										MobclickAgentUtils.onEvent(ImproveRegistUserInfoActivity.this,
												"PerfectRegisterInformation");
										// Keeps this event to one send per activity instance.
										perfectInfoEventSent = true;
									}

									getActivityHelper().reportBindingEvents();
									getActivityHelper().bindAccounts();

									// Starts only after the save and event reporting; the login
									// callback handles navigation.
									autoLogin();
								} else {
									if (StringUtils.isNotEmpty(message)) {
										Toast toast = Toast
												.makeText(getMainActivity(), message, Toast.LENGTH_SHORT);
										toast.setGravity(Gravity.CENTER, 0, 0);
										toast.show();
									}
								}

							}
						});

					}

					@Override
					public void onError(Exception ex) {
						getActivityHelper().handleError(ex);
					}

					@Override
					public void onFinish(Object returnObject, LoadCallback.LoadState loadState) throws Exception {
						handleResult((JSONObject) returnObject, loadState);
					}

				});
	}

	/**
	 * Lives only in memory, so a recreated activity starts with it false.
	 */
	private boolean perfectInfoEventSent;

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// The down half of a back press is consumed and never reaches the superclass; other keys
		// and the up half pass to super.
		if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	protected int getActivityFinishAminationAction() {
		return ACTIVITY_FINISH_WAY_IS_SLIDE_RIGHT_OUT;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 212 with RESULT_OK is handled, and data is read without a null check.
		if (requestCode == 212 && resultCode == RESULT_OK) {
			final String selectCode = data.getStringExtra("result_industryUnionCode");
			IndustryUniteCode iuCode = UserIndustryConstant.getIndustryUniteCode(selectCode);
			// An unknown code keeps the previous industry choice and its label.
			if (iuCode != null) {
				industryCode = iuCode;
				industryButton.setText(iuCode.name);
				industryButton.setTextColor(Color.BLACK);
				updateNextButtonState();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.reg_improve_regist_user_info);
		super.onCreate(savedInstanceState);

		getNavigationBarHelper().navLayout.setBackgroundResource(R.color.white);
		getNavigationBarHelper().titleLabel.setText(R.string.text_reg_improve_user_info);
		getNavigationBarHelper().titleLabel.setTextColor(getResources().getColor(R.color.trend_name_color));
		getNavigationBarHelper().navRight.setVisibility(View.INVISIBLE);
		getNavigationBarHelper().navLeft.setVisibility(View.INVISIBLE);

		chineseNameImage = (ImageView) findViewById(R.id.reg_chinese_name_img);
		chineseNameInput = (EditText) findViewById(R.id.input_chinese_name);
		industryButton = (Button) findViewById(R.id.button_industry);
		identityButton = (Button) findViewById(R.id.button_type);
		nextButton = (Button) findViewById(R.id.button_next);

		// Listeners
		chineseNameInput.addTextChangedListener(nameTextWatcher);
		nextButton.setOnClickListener(nextClickListener);
		// Industry clicks go to the activity helper's shared listener, while industryCode itself
		// is set only in onActivityResult.
		industryButton.setOnClickListener(getActivityHelper().industryFilterListener);
		identityButton.setOnClickListener(identityClickListener);

		// switches the name icon between empty, typing and finished states
		DialogButtonListeners.bindStateIcon(chineseNameInput, chineseNameImage, R.drawable.reg_user_no_enter,
				R.drawable.reg_user_enter, R.drawable.reg_user_finish);

		// This event is sent every time onCreate runs, including when the activity is recreated.
		MobclickAgentUtils.onEvent(this, "BeginInputRealName");
		// Disabled at start because the name, industry and identity are all still missing.
		nextButton.setEnabled(false);
	}

}

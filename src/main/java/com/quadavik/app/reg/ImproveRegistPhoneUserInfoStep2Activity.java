/*
 * Collects an industry and a user identity after phone registration and sends them to the server.
 * On success it logs the user in and opens the contact-matching screen. The industry arrives
 * through onActivityResult and the identity through a picker dialog; both write the shared
 * industryCode and identityCode fields, and updateNextButtonState enables next only while both are
 * set. Pressing next runs validateSelection, then submitRegistration, whose success path saves the
 * codes on the current user, records analytics events and calls autoLogin. Each server reply is
 * handled by posting a runnable to mHandler.
 */
package com.quadavik.app.reg;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.quadavik.AbstractBaseActivity;
import com.quadavik.R;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.MobclickAgentUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.api.ApiRequest;
import com.bellatro.client.android.api.LoadCallback;
import com.bellatro.client.android.dialog.ScrollerPickerDialog;
import com.bellatro.client.android.entity.constant.IndustryUniteCode;
import com.bellatro.client.android.entity.constant.UserIdentityCode;
import com.bellatro.client.android.entity.constant.UserIdentityConstant;
import com.bellatro.client.android.entity.constant.UserIndustryConstant;

import org.json.JSONException;
import org.json.JSONObject;

public class ImproveRegistPhoneUserInfoStep2Activity extends AbstractBaseActivity {

	/**
	 * Null until a valid result reaches onActivityResult, the only place it is assigned;
	 * submitRegistration reads iuCode from it without a null check.
	 */
	private IndustryUniteCode industryCode;
	/**
	 * Set from the identity picker; confirmed text that maps to no code sets it back to null,
	 * which disables next again.
	 */
	private UserIdentityCode identityCode;

	private Button industryButton;
	private Button typeButton;
	private Button nextButton;
	private TextView feedbackText;

	private void updateNextButtonState() {
		// Called after every selection change so the button follows both fields; onCreate starts
		// it disabled.
		nextButton.setEnabled(industryCode != null && identityCode != null);
	}

	/**
	 * A second guard behind the button state: it returns true only when both codes are set,
	 * otherwise it shows a centered toast and returns false, which keeps submitRegistration from
	 * dereferencing a null code.
	 */
	private boolean validateSelection() {
		boolean valid = false;
		if (industryCode != null && identityCode != null) {
			valid = true;
		} else {
			Toast toast = Toast.makeText(this, R.string.text_reg_please_choose_industry_and_identity,
					Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();

		}
		return valid;
	}

	private final View.OnClickListener nextClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int viewId = v.getId();
			// Only the next button's id triggers submission, so attaching this listener to another
			// view has no effect.
			if (viewId == R.id.button_next) {
				if (validateSelection()) {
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
	 * Logs in with the username and password already held on the current user; it is called from
	 * submitRegistration's success branch once the record is saved.
	 */
	private final void autoLogin() {
		LoadCallback callback = new LoadCallback() {
			// Filled by parseTips before either runnable is posted; both runnables read it later
			// on the handler.
			String tips;

			final void parseTips(JSONObject result) throws JSONException {
				// A missing Message object falls back to an empty object, so tips ends up as an
				// empty string rather than causing a failure.
				JSONObject message = JSONUtils.getJSONObject(result, "Message", JSONUtils.EMPTY_JSONOBJECT);
				tips = JSONUtils.getString(message, "Tips", "").trim();
			}

			Runnable successRunnable = new Runnable() {

				@Override
				public void run() {
					Toast.makeText(ImproveRegistPhoneUserInfoStep2Activity.this, tips, Toast.LENGTH_SHORT).show();
					// submitRegistration's success branch makes these same two calls just before
					// autoLogin, so after a successful login each has run twice.
					getActivityHelper().reportBindingEvents();
					getActivityHelper().bindAccounts();

					Intent intent = new Intent(ImproveRegistPhoneUserInfoStep2Activity.this,
							UploadMatchContactsViewActivity.class);
					// With FLAG_ACTIVITY_CLEAR_TOP, if the target activity already exists in the
					// task, the activities above it are finished instead of a second copy being
					// stacked.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startFadeActivity(intent);
				}
			};

			Runnable failureRunnable = new Runnable() {

				@Override
				public void run() {
					Toast.makeText(ImproveRegistPhoneUserInfoStep2Activity.this, tips, Toast.LENGTH_SHORT).show();
				}
			};

			// Hides the loading state first, then acts only when the response carries data. An
			// accepted reply takes the success path; a rejected reply shows its tips only when
			// they are non-empty; a reply without data, or rejected with empty tips, shows
			// nothing.
			public void handleResult(JSONObject result, LoadCallback.LoadState loadState) throws Exception {
				getActivityHelper().hideLoading();
				if (loadState.hasData) {
					parseTips(result);

					if (loadState.accepted) {
						// Posting to mHandler moves the toast and navigation out of the network
						// callback onto the handler's thread.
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
	 * Confirming the picker maps the chosen text back to a UserIdentityCode. The button label
	 * changes only when that mapping succeeds, but updateNextButtonState runs either way.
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
					typeButton.setText(identityCode.remark);
				updateNextButtonState();
			}
		});

		dialog.show();
	}

	/**
	 * Both codes must be non-null, which the next listener guarantees through validateSelection.
	 * The user record is updated only when the reply's Result.result equals "success".
	 */
	public void submitRegistration() {
		getActivityHelper().setStatusFromResId(R.string.text_register_and_please_wait);
		getAppService().updateIndustryAndIdentity(getCurrentUser().username, industryCode.iuCode,
				identityCode.code, new LoadCallback() {
					private String message;
					private String result;

					public void handleResult(JSONObject returnObject, LoadCallback.LoadState loadState) throws Exception {
						getActivityHelper().hideLoading();

						// Kept for the failure branch, where it is shown only if non-empty.
						message = JSONUtils.getString(
								JSONUtils.getJSONObject(returnObject, "Message", null), "Tips", "");

						result = JSONUtils.getString(
								JSONUtils.getJSONObject(returnObject, "Result", JSONUtils.EMPTY_JSONOBJECT), "result",
								"");

						mHandler.post(new Runnable() {

							@Override
							public void run() {
								// Putting the constant first means an absent or null result takes
								// the failure branch instead of throwing.
								if ("success".equals(result)) {
									getCurrentUser().username = getCurrentUser().username;
									getCurrentUser().password = getCurrentUser().password;
									getCurrentUser().iuCode = industryCode.iuCode;
									getCurrentUser().identityCode = identityCode.code;
									// The chosen codes are persisted before autoLogin starts, so
									// the login uses the saved user record.
									getCurrentUser().save();

									// 注册成功
									MobclickAgentUtils.onEvent(ImproveRegistPhoneUserInfoStep2Activity.this,
											"RegistSuccess");
									// 完善资料
									if (!perfectInfoEventSent) {
										MobclickAgentUtils.onEvent(ImproveRegistPhoneUserInfoStep2Activity.this,
												"PerfectRegisterInformation");
										// Limits this event to one send per activity instance,
										// even if registration succeeds more than once.
										perfectInfoEventSent = true;
									}

									getActivityHelper().reportBindingEvents();
									getActivityHelper().bindAccounts();

									// Login starts only after the save and event reporting; its
									// own callback handles the toast and navigation.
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
	 * Held only in memory and never saved, so a recreated activity starts with it false.
	 */
	private boolean perfectInfoEventSent;

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Consumes the down half of a back press so it never reaches the superclass; other keys,
		// and the up half, go to super unchanged.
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
		// Only request code 212 with RESULT_OK is handled; data is read without a null check, so
		// such a result must carry an intent.
		if (requestCode == 212 && resultCode == RESULT_OK) {
			final String selectCode = data.getStringExtra("result_industryUnionCode");
			IndustryUniteCode iuCode = UserIndustryConstant.getIndustryUniteCode(selectCode);
			// An unrecognised code leaves the previous industry choice and its button text
			// unchanged.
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
		setContentView(R.layout.reg_improve_regist_phone_user_info_step_2);
		super.onCreate(savedInstanceState);

		getNavigationBarHelper().navLayout.setBackgroundResource(R.color.white);
		getNavigationBarHelper().titleLabel.setText(R.string.text_reg_improve_user_info);
		getNavigationBarHelper().titleLabel.setTextColor(getResources().getColor(R.color.trend_name_color));
		getNavigationBarHelper().navRight.setVisibility(View.INVISIBLE);
		getNavigationBarHelper().navLeft.setVisibility(View.INVISIBLE);

		industryButton = (Button) findViewById(R.id.button_industry);
		typeButton = (Button) findViewById(R.id.button_type);
		nextButton = (Button) findViewById(R.id.button_next);
		feedbackText = (TextView) findViewById(R.id.text_feedback);

		// Listeners
		nextButton.setOnClickListener(nextClickListener);
		// Industry clicks go to the activity helper's shared listener; this class sets
		// industryCode only in onActivityResult.
		industryButton.setOnClickListener(getActivityHelper().industryFilterListener);
		typeButton.setOnClickListener(identityClickListener);
		feedbackText.setOnClickListener(getActivityHelper().feedbackClickListener);

		// Paint.setFlags replaces every existing flag on the feedback text with just underline and
		// anti-alias.
		feedbackText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		// Disabled at start because neither code has been chosen yet.
		nextButton.setEnabled(false);
	}

}

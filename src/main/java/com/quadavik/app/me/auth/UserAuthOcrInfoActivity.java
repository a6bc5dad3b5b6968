/*
 * Shows a name-card image and the name, company, job and mobile passed in as intent extras, lets
 * the user edit them, and uploads the card once they pass validation. The mobile must count as
 * verified: either it matches the account, a mobile already validated in this screen, or a
 * registered mobile whose bit is set in authFlags. Otherwise the user asks the server for a
 * validation code and types it into a dialog. The fields mobile, verified and validatedMobile are
 * shared between the text watcher, the validation callbacks and the submit handler, and
 * refreshVerifiedState must run before updateValidateButton whenever mobile changes. Server
 * callbacks post their UI work to the UI thread.
 */
package com.quadavik.app.me.auth;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.quadavik.AbstractBaseActivity;
import com.quadavik.ui.DialogButtonListeners;
import com.quadavik.R;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.MobclickAgentUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.android.util.WordUtils;
import com.bellatro.client.android.api.DelegatingCallback;
import com.bellatro.client.android.api.LoadCallback;
import com.bellatro.client.android.entity.ErrorCode;

import java.lang.reflect.Field;

import org.json.JSONObject;

/**
 * 名片信息上传审核界面
 */
public class UserAuthOcrInfoActivity extends AbstractBaseActivity {

	// sub views
	private ImageView cardImage;
	private EditText chineseNameInput;
	private EditText companyInput;
	private EditText jobInput;
	private EditText mobileInput;
	private Button mobileValidateButton;
	private Button submitButton;

	private String chineseName;
	private String company;
	private String job;
	private String mobile;

	/**
	 * Raw image bytes from the extra_cardData extra, used both to draw the preview and as the
	 * upload payload.
	 */
	private byte[] cardImageData;

	/**
	 * Set only after checkValidateCode succeeds, and never cleared, so switching the input away
	 * and back to this number restores the verified state.
	 */
	private String validatedMobile;
	/**
	 * Recomputed by refreshVerifiedState; submit refuses to upload while it is false.
	 */
	private boolean verified = false;

	final View.OnClickListener mobileValidateClickListener = new View.OnClickListener() {

		// Builds the code-entry dialog; it is started through runOnUiThread from the send-code
		// callback, so the dialog is built on the UI thread.
		final Runnable showInputDialog = new Runnable() {

			@Override
			public void run() {
				// codeInput is assigned inside setView, so the positive button reads the field
				// inflated for this particular dialog.
				new AlertDialog.Builder(getMainActivity())
						.setTitle(R.string.text_input_your_validate_code)
						.setView(codeInput = (EditText) getLayoutInflater().inflate(R.layout.input, null))
						.setPositiveButton(R.string.text_validate, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								String code = codeInput.getText().toString().trim();

								// HACK, cheating the dialog
								try {
									// Reflection sets the private mShowing field declared on the
									// dialog's superclass to false; if the lookup fails, the
									// exception is only printed and the click carries on.
									Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
									field.setAccessible(true);
									field.set(dialog, false);
								} catch (Exception e) {
									e.printStackTrace();
								}

								// With an empty code the field is left false and no request is
								// sent; with a code, the check is sent and the field is set back
								// to true.
								if (StringUtils.isNotEmpty(code)) {
									// start to validate the code from user
									getActivityHelper().setStatusFromResId(R.string.text_validating);

									validateCode(code);

									// HACK, recover the dialog
									try {
										Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
										field.setAccessible(true);
										field.set(dialog, true);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						}).setNegativeButton(R.string.text_cancel, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// HACK, cheating the dialog
								try {
									// Cancel sets the same mShowing field to true.
									Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
									field.setAccessible(true);
									field.set(dialog, true);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}).show();
			}
		};

		EditText codeInput;

		// Written by the send-code callback just before showMessageDialog is posted, which then
		// reads it.
		String message;

		final Runnable showMessageDialog = new Runnable() {

			@Override
			public void run() {
				if (StringUtils.isNotEmpty(message)) {
					new AlertDialog.Builder(getMainActivity()).setMessage(message)
							.setPositiveButton(R.string.text_ok, DialogButtonListeners.dismissListener).show();
				}
			}
		};

		/**
		 * Request to send a validate code.
		 */
		void requestValidateCode() {
			// A messageCode of 2 in Result opens the code dialog; any other value, including the
			// default of -1 when it is absent, shows the matching ErrorCode message instead.
			getAppService().sendValidateCode(1, mobile, new DelegatingCallback() {
				public void onResult(JSONObject jsonObject, LoadCallback.LoadState loadState) throws Exception {
					JSONObject resultObject = JSONUtils.getJSONObject(jsonObject, "Result", JSONUtils.EMPTY_JSONOBJECT);
					int messageCode = JSONUtils.getInt(resultObject, "messageCode", -1);

					getActivityHelper().hideLoading();

					if (messageCode == 2) {
						runOnUiThread(showInputDialog);
					} else {
						message = ErrorCode.getMessage(messageCode);
						// This one code gets a local error string in place of the ErrorCode text.
						if (messageCode == 1010001) {
							message = getString(R.string.error_must_enter_the_correct_mobile);
						}
						runOnUiThread(showMessageDialog);
					}
				}

				@Override
				public void onError(Exception ex) {
					getActivityHelper().handleError(ex);
				}

				@Override
				public void onFinish(Object result, LoadCallback.LoadState loadState) throws Exception {
					onResult((JSONObject) result, loadState);
				}
			});
		}

		/**
		 * Request to validate the specified code.
		 * 
		 * @param code validate code
		 */
		void validateCode(final String code) {
			getAppService().checkValidateCode(code, mobile, new DelegatingCallback() {
				public void onResult(JSONObject jsonObject, LoadCallback.LoadState loadState) throws Exception {
					JSONObject resultObject = JSONUtils.getJSONObject(jsonObject, "Result", JSONUtils.EMPTY_JSONOBJECT);
					int messageCode = JSONUtils.getInt(resultObject, "messageCode", -1);

					getActivityHelper().hideLoading();

					// On messageCode 2 the mobile being checked becomes validatedMobile, then the
					// verified state and the button are refreshed on the UI thread.
					if (messageCode == 2) {

						// success
						validatedMobile = mobile;

						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								refreshVerifiedState();

								updateValidateButton();
							}
						});
					} else {
						// failure
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								Toast.makeText(getMainActivity(), R.string.text_validate_failure_please_try_again,
										Toast.LENGTH_SHORT).show();
							}
						});
					}
				}

				@Override
				public void onError(Exception ex) {
					getActivityHelper().handleError(ex);
				}

				@Override
				public void onFinish(Object result, LoadCallback.LoadState loadState) throws Exception {
					onResult((JSONObject) result, loadState);
				}
			});
		}

		@Override
		public void onClick(View v) {

			// start to validate the mobile
			getActivityHelper().setStatusFromResId(R.string.text_sending_validate_code);

			requestValidateCode();

		}
	};

	final View.OnClickListener submitClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Fields are re-read and trimmed on every submit, so edits made since onCreate are
			// what get checked and uploaded.
			chineseName = chineseNameInput.getText().toString().trim();
			company = companyInput.getText().toString().trim();
			job = jobInput.getText().toString().trim();
			mobile = mobileInput.getText().toString().trim();

			// sync with user
			chineseNameInput.setText(chineseName);
			companyInput.setText(company);
			jobInput.setText(job);
			// Writing the trimmed mobile back fires the text watcher, which recomputes verified
			// before the check below reads it.
			mobileInput.setText(mobile);

			// check if is valid or not
			String message = null;
			if (StringUtils.isEmpty(chineseName)) {
				message = getString(R.string.error_please_input_chinese_name_and_identical);
			} else if (!chineseName.matches("[\u4e00-\u9fa5]{" + 2 + ",}")) {
				message = getString(R.string.error_chinese_name_do_not_input_any_other_words_2);
			} else if (WordUtils.hasIllegalChineseNameString(chineseName)) {
				message = getString(R.string.error_chinese_name_has_illegal_word_please_check_it);
			} else if (!verified) {
				message = getString(R.string.error_validate_your_application_v_user_info);
			} else if (StringUtils.isEmpty(company)) {
				message = getString(R.string.error_please_input_company_and_identical);
			} else if (StringUtils.isEmpty(job)) {
				message = getString(R.string.error_please_input_job_and_identical);
			} else {
				// UMENG事件统计
				MobclickAgentUtils.onEvent(UserAuthOcrInfoActivity.this, "OCRFinishForVIP");

				// ok start to upload the card data
				getActivityHelper().setStatusFromResId(R.string.text_uploading_a_name_card);

				// Only this branch uploads; it leaves message null, so the dialog at the end of
				// onClick is not shown.
				getAppService().uploadNameCard(chineseName, company, job, cardImageData, new DelegatingCallback() {
					public void onResult(JSONObject jsonObject, LoadCallback.LoadState loadState) throws Exception {
						getActivityHelper().hideLoading();

						// Result may be null here; messageCode then reads as 0. Only 1 counts as
						// success; any other code shows its error message.
						JSONObject resultObject = JSONUtils.getJSONObject(jsonObject, "Result", null);

						int messageCode = JSONUtils.getInt(resultObject, "messageCode", 0);
						if (messageCode == 1) {
							// ok
							mHandler.post(new Runnable() {

								@Override
								public void run() {
									// check status
									if (getMainActivity() == null || getMainActivity().isFinishing()) {
										return;
									}

									new AlertDialog.Builder(getMainActivity())
											.setMessage(R.string.text_auth_v_upload_photo_ok)
											.setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {

												@Override
												public void onClick(DialogInterface dialog, int which) {
													// RESULT_OK is returned to the caller only after the
													// user confirms the success dialog.
													setResult(RESULT_OK);
													finish();
												}
											}).show();
								}
							});
						} else {
							final String errorMessage = ErrorCode.getMessage(messageCode);
							mHandler.post(new Runnable() {

								@Override
								public void run() {
									if (getMainActivity() == null || getMainActivity().isFinishing()) {
										return;
									}

									new AlertDialog.Builder(getMainActivity()).setMessage(errorMessage)
											.setPositiveButton(R.string.text_ok, DialogButtonListeners.dismissListener)
											.show();
								}
							});
						}
					}

					public void onError(java.lang.Exception ex) {
						getActivityHelper().handleError(ex);
					};

					@Override
					public void onFinish(Object result, LoadCallback.LoadState loadState) throws Exception {
						onResult((JSONObject) result, loadState);
					}
				});
			}

			// Shows the first failed validation rule, if any.
			if (StringUtils.isNotEmpty(message)) {
				new AlertDialog.Builder(getMainActivity()).setMessage(message)
						.setPositiveButton(R.string.text_ok, DialogButtonListeners.dismissListener).show();
			}
		}
	};

	private final View.OnClickListener cancelClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// UMENG事件统计
			MobclickAgentUtils.onEvent(UserAuthOcrInfoActivity.this, "OCRCancelForVIP");

			finish();
		}
	};

	/**
	 * Refresh the verified state
	 */
	private void refreshVerifiedState() {
		// Any one match is enough: the account, the validated mobile, or mobile1 to mobile4 with
		// authFlags bits 3 to 6. For example, authFlags = 8 gives (8 >> 3) % 2 = 1, so a number
		// equal to mobile1 counts as verified, while (8 >> 4) % 2 = 0 rejects mobile2.
		verified = mobile.equals(getCurrentUser().account)
				|| mobile.equals(validatedMobile);
		if (!verified) {
			if (mobile.equals(getCurrentUser().mobile1) && (((getCurrentUser().authFlags >> 3) % 2) == 1)) {
				// 手机1已（通过）认证
				verified = true;
			} else if (mobile.equals(getCurrentUser().mobile2) && (((getCurrentUser().authFlags >> 4) % 2) == 1)) {
				// 手机2已（通过）认证
				verified = true;
			} else if (mobile.equals(getCurrentUser().mobile3) && (((getCurrentUser().authFlags >> 5) % 2) == 1)) {
				// 手机3已（通过）认证
				verified = true;
			} else if (mobile.equals(getCurrentUser().mobile4) && (((getCurrentUser().authFlags >> 6) % 2) == 1)) {
				// 手机4已（通过）认证
				verified = true;
			}
		}
	}

	/**
	 * Update the validate button
	 */
	private void updateValidateButton() {
		// refresh the validate button state
		if (verified) {
			// A verified number shows a disabled, transparent button with the already-validated
			// text.
			mobileValidateButton.setVisibility(View.VISIBLE);
			mobileValidateButton.setEnabled(false);
			mobileValidateButton.setBackgroundResource(R.color.transparent);
			mobileValidateButton.setText(R.string.text_already_validate);
		} else {
			// INVISIBLE rather than GONE keeps the button's space in the layout while no mobile is
			// entered.
			mobileValidateButton.setVisibility(StringUtils.isNotEmpty(mobile) ? View.VISIBLE : View.INVISIBLE);
			mobileValidateButton.setEnabled(true);
			mobileValidateButton.setBackgroundResource(R.drawable.silver_button_3_background);
			mobileValidateButton.setText(R.string.text_validate);
		}
	}

	/**
	 * Load card bitmap
	 */
	private Bitmap loadCardBitmap() {
		// Decodes the stored bytes; a null result skips both steps below and returns null.
		Bitmap b = BitmapFactory.decodeByteArray(cardImageData, 0, cardImageData.length);

		// 将图片旋转270度
		if (b != null && b.getHeight() > b.getWidth()) {
			Matrix mat = new Matrix();
			try {
				// A portrait image is turned 270 degrees around its centre; the source is recycled
				// only after the rotated copy exists, so on failure the original bitmap is kept.
				mat.setRotate(270, (b.getWidth()) / 2, (b.getHeight()) / 2);
				Bitmap destBitmap = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), mat, true);
				b.recycle();
				b = destBitmap;
			} catch (Exception e) {
				System.out.print("创建图片失败！" + e);
			}
		}

		// 按照宽带缩放图片
		if (b != null) {
			// Scales to the screen width with the aspect ratio kept; for a 2160x1440 image on a
			// 1080-pixel-wide screen, ratio is 0.5, giving 1080x720.
			float ratio = getResources().getDisplayMetrics().widthPixels * 1.0f / b.getWidth();

			Bitmap destBitmap = Bitmap.createScaledBitmap(b, (int) (b.getWidth() * ratio),
					(int) (b.getHeight() * ratio), true);

			// unused bitmap
			if (destBitmap != b) {
				b.recycle();

				b = destBitmap;
			}
		}
		return b;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		// A back-key release logs the cancel event, and the event is still passed on so normal
		// back handling runs.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
			// UMENG事件统计
			MobclickAgentUtils.onEvent(this, "OCRCancelForVIP");
		}

		return super.dispatchKeyEvent(event);
	};

	@Override
	protected int getActivityFinishAminationAction() {
		return ACTIVITY_FINISH_WAY_IS_SLIDE_RIGHT_OUT;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, as in the other activities.
		setContentView(R.layout.me_auth_user_auth_ocr_info);
		super.onCreate(savedInstanceState);

		cardImage = (ImageView) findViewById(R.id.card_image);
		chineseNameInput = (EditText) findViewById(R.id.input_chinese_name);
		companyInput = (EditText) findViewById(R.id.input_company);
		jobInput = (EditText) findViewById(R.id.input_job);
		mobileInput = (EditText) findViewById(R.id.input_mobile);
		submitButton = (Button) findViewById(R.id.button_submit);
		mobileValidateButton = (Button) findViewById(R.id.button_mobile_validate);
		
		// The extras fill both the fields and the inputs, so an unedited form submits the
		// passed-in values.
		chineseName = getIntent().getStringExtra("extra_chineseName");
		company = getIntent().getStringExtra("extra_company");
		job = getIntent().getStringExtra("extra_job");
		mobile = getIntent().getStringExtra("extra_mobile");
		cardImageData = getIntent().getByteArrayExtra("extra_cardData");

		cardImage.setImageBitmap(loadCardBitmap());

		chineseNameInput.setText(chineseName);
		companyInput.setText(company);
		jobInput.setText(job);
		mobileInput.setText(mobile);

		submitButton.setOnClickListener(submitClickListener);
		mobileValidateButton.setOnClickListener(mobileValidateClickListener);

		// Sets the initial verified state and button from the passed-in mobile before the text
		// watcher is attached.
		refreshVerifiedState();

		updateValidateButton();

		mobileInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Every edit re-derives verified, so changing the number away from a verified one
				// hides the verified state at once.
				mobile = s.toString().trim();

				refreshVerifiedState();

				updateValidateButton();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		getNavigationBarHelper().titleLabel.setText(R.string.text_request_ocr_info_auth);
		getNavigationBarHelper().showBackButton();

		// The back arrow uses cancelClickListener so it logs the same cancel event as the back
		// key.
		getNavigationBarHelper().navLeft.setOnClickListener(cancelClickListener);

		getNavigationBarHelper().navRightLayout.setVisibility(View.INVISIBLE);
	}
}

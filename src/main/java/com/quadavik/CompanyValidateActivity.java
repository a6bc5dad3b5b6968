/*
 * Collects the company name, industry and email for a company verification request and shows an
 * optional card image passed in the launching intent. onCreate fills the fields from intent extras
 * or the current user and decodes the card image. The next button checks the input, then sends the
 * request with the chosen industry code and card URL. The server's message code decides whether to
 * open the email-step screen, look up the pending application's state, or show an error. Dialogs
 * and navigation from callbacks are posted to mHandler, and a RESULT_OK from request codes 509 or
 * 218 closes this screen with RESULT_OK.
 */
package com.quadavik;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.quadavik.ui.DialogButtonListeners;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.MobclickAgentUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.android.util.WordUtils;
import com.bellatro.client.android.api.LoadCallback.LoadState;
import com.bellatro.client.android.api.AsyncCallback;
import com.bellatro.client.android.entity.ErrorCode;
import com.bellatro.client.android.entity.constant.IndustryUniteCode;
import com.bellatro.client.android.entity.constant.UserIndustryConstant;

import org.json.JSONObject;

/**
 * 企业认证页面Activity
 */
public class CompanyValidateActivity extends AbstractBaseActivity {

	EditText companyNameInput;
	private Button industryButton;
	EditText emailInput;
	private Button nextButton;
	private ImageView cardImageView;

	String inputEmail;
	String inputCompanyName;
	/**
	 * Industry code sent with the request; it stays null unless the current user's or a picked
	 * industry union code resolves to an IndustryUniteCode.
	 */
	String industryCode;

	private byte[] cardData;
	private Bitmap cardBitmap;
	/**
	 * Card URL from the launching intent, passed unchanged to requestCompanyValidate.
	 */
	String cardUrl;
	private String defaultEmail;

	final View.OnClickListener sendClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Both inputs are trimmed and stored in fields, so the callbacks below use the values
			// that were checked.
			inputCompanyName = companyNameInput.getText().toString().trim();
			inputEmail = emailInput.getText().toString().trim();
			// The name is checked before the email, so only the first failing check shows a dialog
			// and no request is sent.
			if (StringUtils.isEmpty(inputCompanyName)) {
				new AlertDialog.Builder(getMainActivity()).setMessage(R.string.error_must_enter_the_company_name).setPositiveButton(R.string.text_ok, DialogButtonListeners.dismissListener).show();
			} else if (!WordUtils.isEmail(inputEmail)) {
				new AlertDialog.Builder(getMainActivity()).setMessage(R.string.error_must_enter_the_correct_mailbox).setPositiveButton(R.string.text_ok, DialogButtonListeners.dismissListener).show();
			} else {

				getActivityHelper().setStatusFromResId(R.string.text_sending);

				// The status text set just above is cleared by hideLoading in handleResult once a
				// response arrives.
				getAppService().requestCompanyValidate(inputEmail, inputCompanyName, industryCode, cardUrl, new AsyncCallback() {
					// Stays -1 when the response has no Result.messageCode, which sends control to
					// the error-message branch.
					private int errorCode = -1;

					// Shared by message code 2 and by application state 1, so both open the email
					// step with request code 509.
					final Runnable openMailRunnable = new Runnable() {
						@Override
						public void run() {

							Intent intent = new Intent(getMainActivity(), CompanyValidateEmailActivity.class);
							intent.putExtra("extra_email", inputEmail);
							startActivityForResult(intent, 509);

							MobclickAgentUtils.onEvent(CompanyValidateActivity.this, "CertifiedMail");
						}
					};

					public void handleResult(JSONObject jsonResponse, final LoadState loadState) throws Exception {
						JSONObject jsonResult = JSONUtils.getJSONObject(jsonResponse, "Result", JSONUtils.EMPTY_JSONOBJECT);
						errorCode = JSONUtils.getInt(jsonResult, "messageCode", errorCode);

						getActivityHelper().hideLoading();

						// Code 2 opens the email step; 1100005 and 1100003 trigger an
						// application-state lookup; any other code shows its ErrorCode message.
						if (errorCode == 2) {
							mHandler.post(openMailRunnable);
						} else if (errorCode == 1100005 || errorCode == 1100003) {

							// 查询认证申请的状态
							getAppService().getCompanyApplyInfo(new AsyncCallback() {
								// An empty or missing applyInfo leaves the screen unchanged with
								// no dialog, and the same holds for any verified value other than
								// 0 to 3.
								public void handleApplyInfo(JSONObject jsonResponse, LoadState loadState) throws Exception {

									JSONObject jsonResult = JSONUtils.getJSONObject(jsonResponse, "Result", JSONUtils.EMPTY_JSONOBJECT);
									JSONObject jsonApplyInfo = JSONUtils.getJSONObject(jsonResult, "applyInfo", JSONUtils.EMPTY_JSONOBJECT);
									if (JSONUtils.isNotEmpty(jsonApplyInfo)) {
										final int applyId = JSONUtils.getInt(jsonApplyInfo, "id", -1);
										final int verified = JSONUtils.getInt(jsonApplyInfo, "verified", -1);

										if (!isFinishing()) {

											switch (verified) {

											// State 0 shows the text ErrorCode holds for 1100005,
											// whichever of the two codes started this lookup.
											case 0:
												mHandler.post(new Runnable() {
													@Override
													public void run() {
														final String message = ErrorCode.getMessage(1100005);

														new AlertDialog.Builder(getMainActivity()).setMessage(message).setPositiveButton(R.string.text_ok, DialogButtonListeners.dismissListener).show().setCanceledOnTouchOutside(false);
													}
												});
												break;
											case 1:
												mHandler.post(openMailRunnable);
												break;
											// State 2 opens the contacts list with the application
											// id; its RESULT_OK finishes this screen in
											// onActivityResult.
											case 2:
												mHandler.post(new Runnable() {
													@Override
													public void run() {
														Intent intent = new Intent(getMainActivity(), CompanyLocalContactsListActivity.class);
														intent.putExtra("extra_applyId", applyId);
														startActivityForResult(intent, 218);
													}
												});
												break;
											// State 3 needs the user to confirm before this screen
											// returns RESULT_OK, and the dialog cannot be
											// dismissed by touching outside it.
											case 3:
												// 返回前面一页
												mHandler.post(new Runnable() {
													@Override
													public void run() {

														new AlertDialog.Builder(getMainActivity()).setMessage(R.string.text_company_validate_completed_and_thanks).setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {
															@Override
															public void onClick(DialogInterface dialog, int which) {
																setResult(RESULT_OK);
																finish();
															}
														}).show().setCanceledOnTouchOutside(false);
													}
												});
												break;
											default:
												break;
											}

										}
									}
								}

								@Override
								public void onFinish(Object result, LoadState loadState) throws Exception {
									handleApplyInfo((JSONObject) result, loadState);
								}
							});

						} else {
							// 显示错误信息
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									String message = ErrorCode.getMessage(errorCode);
									// If ErrorCode has no text for the code, nothing is shown.
									if (!isFinishing() && StringUtils.isNotEmpty(message)) {
										new AlertDialog.Builder(getMainActivity()).setMessage(message).setPositiveButton(R.string.text_ok, DialogButtonListeners.dismissListener).show();
									}
								}
							});
						}
					}

					@Override
					public void onError(Exception e) {
						// show request failed message
						getActivityHelper().handleError(e);

					}

					@Override
					public void onFinish(Object result, LoadState loadState) throws Exception {
						handleResult((JSONObject) result, loadState);
					}
				});

			}
		}
	};

	/**
	 * Decodes cardData into a bitmap that fits the screen width, or returns null on any failure so
	 * onCreate hides the image view. A null cardData throws inside the try and also yields null.
	 */
	private Bitmap loadCardBitmap() {
		Bitmap tmpCardBitmap = null;
		try {
			tmpCardBitmap = BitmapFactory.decodeByteArray(cardData, 0, cardData.length);

			// A taller-than-wide image is rotated 270 degrees about its centre so it is stored in
			// landscape.
			if (tmpCardBitmap != null && tmpCardBitmap.getHeight() > tmpCardBitmap.getWidth()) { // 翻转图片,如果高度大于宽度。

				Matrix matrix = new Matrix();
				Bitmap tmpB = tmpCardBitmap;

				try {
					matrix.setRotate(270, tmpCardBitmap.getWidth() / 2, tmpCardBitmap.getHeight() / 2);
					// The source is recycled only after the rotated copy is built; if creation
					// throws, the unrotated source is kept.
					tmpCardBitmap = Bitmap.createBitmap(tmpB, 0, 0, tmpCardBitmap.getWidth(), tmpCardBitmap.getHeight(), matrix, true);
					tmpB.recycle();
				} catch (Exception e) {
					System.out.print("创建图片失败！" + e);
					tmpCardBitmap = tmpB;
				}
			}

			// 按屏幕宽度缩放图片
			if (tmpCardBitmap != null) {
				// Scale makes the width equal the screen width: a 540 by 300 bitmap on a
				// 1080-pixel-wide screen gets scale 2.0 and becomes 1080 by 600.
				float scale = getResources().getDisplayMetrics().widthPixels * 1.0f / tmpCardBitmap.getWidth();
				Bitmap tmpC = Bitmap.createScaledBitmap(tmpCardBitmap, (int) (tmpCardBitmap.getWidth() * scale), (int) (tmpCardBitmap.getHeight() * scale), true);
				// createScaledBitmap may return its input when the size is unchanged, so the old
				// bitmap is recycled only when a new one was made.
				if (tmpC != tmpCardBitmap) {
					tmpCardBitmap.recycle();
					tmpCardBitmap = tmpC;
				}
			}

		} catch (Exception e) {
			tmpCardBitmap = null;
		} catch (OutOfMemoryError e) {
			tmpCardBitmap = null;
		}

		return tmpCardBitmap;
	}

	/**
	 * Records the cancel event, then finishes without setting a result.
	 */
	private final View.OnClickListener cancelClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			MobclickAgentUtils.onEvent(CompanyValidateActivity.this, "CertificationOCRCancel");
			finish();
		}
	};

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		// Only the key-up of Back is logged, so one press logs once; the event is still passed on
		// for normal back handling.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
			MobclickAgentUtils.onEvent(this, "CertificationOCRCancel");
		}

		return super.dispatchKeyEvent(event);
	};

	@Override
	protected int getActivityFinishAminationAction() {
		return ACTIVITY_FINISH_WAY_IS_SLIDE_RIGHT_OUT;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request 212 returns an industry union code; an unknown code leaves the current industry
		// choice unchanged.
		if (requestCode == 212) {
			if (resultCode == RESULT_OK) {
				String indunionCode = data.getStringExtra("result_industryUnionCode");
				IndustryUniteCode industryUniteCode = UserIndustryConstant.getIndustryUniteCode(indunionCode);
				if (industryUniteCode != null) {
					industryCode = industryUniteCode.iuCode;
					industryButton.setText(industryUniteCode.name);
				}
			}
		} else if (requestCode == 509) {
			// A completed email step or contacts step ends this screen with RESULT_OK as well.
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK);
				finish();
			}
		} else if (requestCode == 218) {
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK);
				finish();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.setContentView(R.layout.company_request_validate);

		super.onCreate(savedInstanceState);

		cardUrl = getIntent().getStringExtra("extra_cardUrl");
		cardData = getIntent().getByteArrayExtra("extra_cardData");

		// The first non-empty of the intent extra, primary, secondary and other email of the
		// current user is used.
		defaultEmail = getIntent().getStringExtra("extra_email");
		if (StringUtils.isEmpty(defaultEmail)) {
			defaultEmail = getCurrentUser().primaryEmail;
		}
		if (StringUtils.isEmpty(defaultEmail)) {
			defaultEmail = getCurrentUser().secondaryEmail;
		}
		if (StringUtils.isEmpty(defaultEmail)) {
			defaultEmail = getCurrentUser().otherEmail;
		}

		cardImageView = (ImageView) findViewById(R.id.card_image);

		companyNameInput = (EditText) findViewById(R.id.input_company_name);
		industryButton = (Button) findViewById(R.id.button_select_industry);

		emailInput = (EditText) findViewById(R.id.input_company_email);
		nextButton = (Button) findViewById(R.id.button_next);

		companyNameInput.setText(getCurrentUser().companyName);

		// The decoded bitmap is kept in a field so onDestroy can recycle it.
		cardBitmap = loadCardBitmap();
		if (cardBitmap != null) {
			cardImageView.setImageBitmap(cardBitmap);
		} else {
			cardImageView.setVisibility(View.GONE);

		}

		IndustryUniteCode industryUniteCode = UserIndustryConstant.getIndustryUniteCode(getCurrentUser().industryUnionCode);
		if (industryUniteCode != null) {
			industryCode = industryUniteCode.iuCode;
			industryButton.setText(industryUniteCode.name);
		}

		emailInput.setText(defaultEmail);

		// The industry picker comes from the activity helper; its result arrives in
		// onActivityResult.
		industryButton.setOnClickListener(getActivityHelper().industryFilterListener);
		nextButton.setOnClickListener(sendClickListener);

		getNavigationBarHelper().titleLabel.setText(R.string.text_company_validate);
		getNavigationBarHelper().showBackButton();

		getNavigationBarHelper().navLeft.setOnClickListener(cancelClickListener);

		getNavigationBarHelper().navRight.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// The isRecycled check keeps a second recycle from running on an already freed bitmap.
		if (cardBitmap != null && !cardBitmap.isRecycled()) {
			cardBitmap.recycle();
		}

	}

}

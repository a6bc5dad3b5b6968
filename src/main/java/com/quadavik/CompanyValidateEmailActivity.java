/*
 * Shows the email step of company verification: a tip naming the address passed in extra_email, a
 * button that opens that address's webmail in an in-app browser, and a next button that asks the
 * server for the application's state. The verified value in the reply picks a reminder dialog, a
 * completion dialog that ends with RESULT_OK, or the contacts list screen launched with request
 * code 218. A RESULT_OK from that screen closes this one with RESULT_OK too. Dialogs and
 * navigation from callbacks are posted to mHandler.
 */
package com.quadavik;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quadavik.ui.DialogButtonListeners;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.MobclickAgentUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.api.LoadCallback.LoadState;
import com.bellatro.client.android.api.AsyncCallback;

import org.json.JSONObject;

/**
 * 企业认证,得到验证邮件之后,跳转到此页面
 */
public class CompanyValidateEmailActivity extends AbstractBaseActivity {

	private TextView tipsText;
	private Button openMailButton;
	private Button nextButton;

	/**
	 * Address from the launching intent; it drives both the tip text and the webmail URL.
	 */
	private String email;

	final View.OnClickListener openMailClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// With no address the button does nothing.
			if (StringUtils.isNotEmpty(email)) {
				// The URL joins an http scheme and a mail. prefix to the text after the last '@';
				// an address with no '@' gives lastIndexOf -1, so the whole string is used. Two
				// specific suffixes are then replaced by fixed URLs.
				String mailUrl = "http://mail." + email.substring(email.lastIndexOf('@') + 1);
				if (email.endsWith("@gmail.com")) {
					mailUrl = "http://mail.google.com";
				}
				if (email.endsWith("@hotmail.com")) {
					mailUrl = "http://www.hotmail.com";
				}
				Intent intent = new Intent(getMainActivity(), WebContentHasAddressBarActivity.class);
				intent.putExtra("extra_labelTitle", getString(R.string.text_email_validate));
				// The page opens with zoom allowed and titled as the email validation step.
				intent.putExtra("extra_support_zoom", Boolean.TRUE);
				intent.putExtra("extra_url", mailUrl);
				startActivity(intent);
			}
		}
	};

	final View.OnClickListener sendClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The loading indicator is hidden at the start of handleApplyInfo, before any branch,
			// so it is cleared even when applyInfo is empty.
			getActivityHelper().showLoading();

			getAppService().getCompanyApplyInfo(new AsyncCallback() {
				public void handleApplyInfo(JSONObject jsonResponse, LoadState loadState) throws Exception {
					getActivityHelper().hideLoading();

					JSONObject jsonResult = JSONUtils.getJSONObject(jsonResponse, "Result", JSONUtils.EMPTY_JSONOBJECT);
					JSONObject jsonApplyInfo = JSONUtils.getJSONObject(jsonResult, "applyInfo", JSONUtils.EMPTY_JSONOBJECT);
					// A missing or empty applyInfo, or a verified value outside 0 to 3, leaves the
					// screen with no dialog and no navigation.
					if (JSONUtils.isNotEmpty(jsonApplyInfo)) {
						final int applyId = JSONUtils.getInt(jsonApplyInfo, "id", -1);
						final int verified = JSONUtils.getInt(jsonApplyInfo, "verified", -1);

						if (!isFinishing()) {

							switch (verified) {

							// State 0 means the email is not yet confirmed; the dialog only
							// informs, and this screen stays open.
							case 0:
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										new AlertDialog.Builder(getMainActivity()).setMessage(R.string.text_company_email_unvalidate_please_check_it).setPositiveButton(R.string.text_ok, DialogButtonListeners.dismissListener).show().setCanceledOnTouchOutside(false);
									}
								});
								break;
							// Here states 1 and 3 both count as completed and end with RESULT_OK
							// once the user confirms.
							case 1:
							case 3:
							{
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
							}
							// State 2 passes the application id so the contacts screen continues
							// the same application.
							case 2://未完成,继续上传本地通讯录
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										Intent intent = new Intent(getMainActivity(), CompanyLocalContactsListActivity.class);
										intent.putExtra("extra_applyId", applyId);
										startActivityForResult(intent, 218);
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
				public void onError(Exception e) {
					// Request failures go to the shared error handler of the activity helper.
					getActivityHelper().handleError(e);

				}

				@Override
				public void onFinish(Object result, LoadState loadState) throws Exception {
					handleApplyInfo((JSONObject) result, loadState);
				}
			});
		}
	};

	/**
	 * Records the cancel event, then finishes without setting a result.
	 */
	private final View.OnClickListener cancelClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			MobclickAgentUtils.onEvent(CompanyValidateEmailActivity.this, "CertificationMailCancel");
			finish();
		}
	};

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		// Only the key-up of Back is logged, so one press logs once, and the event still reaches
		// the normal back handling.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
			MobclickAgentUtils.onEvent(this, "CertificationMailCancel");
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

		// Only the contacts screen's RESULT_OK propagates; other results leave this screen open.
		if (requestCode == 218) {
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK);
				finish();
			}
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.setContentView(R.layout.company_request_validate_email);

		super.onCreate(savedInstanceState);

		tipsText = (TextView) findViewById(R.id.text_tips);

		openMailButton = (Button) findViewById(R.id.button_open_mail);
		nextButton = (Button) findViewById(R.id.button_next);

		email = getIntent().getStringExtra("extra_email");

		// The address is formatted into the tip string resource, and a null extra is passed in as
		// is.
		tipsText.setText(getString(R.string.text_request_my_company_validate_email_tips, email));

		openMailButton.setOnClickListener(openMailClickListener);
		nextButton.setOnClickListener(sendClickListener);

		getNavigationBarHelper().titleLabel.setText(R.string.text_email_validate);
		getNavigationBarHelper().showBackButton();

		getNavigationBarHelper().navLeft.setOnClickListener(cancelClickListener);

		getNavigationBarHelper().navRight.setVisibility(View.INVISIBLE);
	}

}

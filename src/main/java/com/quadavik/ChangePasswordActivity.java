/*
 * Lets the user change the password: the Save text in the navigation bar checks both inputs, asks
 * for confirmation, then sends old and new passwords to the app service. The callback shows a
 * sending status when it starts and hides it on the result. It reads Result.back, then shows a
 * success or failure dialog on the UI thread. The screen closes only after the user dismisses a
 * success dialog.
 */
package com.quadavik;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.quadavik.ui.DialogButtonListeners;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.api.DelegatingCallback;
import com.bellatro.client.android.api.LoadCallback;

import org.json.JSONObject;

/**
 * 修改密码界面。
 */
public final class ChangePasswordActivity extends AbstractBaseActivity {

	private EditText oldPasswordInput,newPasswordInput;

	private ImageButton oldPasswordClear, newPasswordClear;

	@Override
	protected int getActivityFinishAminationAction() {
		return ACTIVITY_FINISH_WAY_IS_SLIDE_RIGHT_OUT;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate so the base class sees these views when it
		// initialises.
		super.setContentView(R.layout.change_password);
		super.onCreate(savedInstanceState);

		oldPasswordInput = (EditText)findViewById(R.id.input_old_password);
		newPasswordInput = (EditText)findViewById(R.id.input_new_password);
		oldPasswordClear = (ImageButton)findViewById(R.id.old_password_clear);
		newPasswordClear = (ImageButton)findViewById(R.id.new_password_clear);

		// Each input is paired with its own clear button.
		DialogButtonListeners.bindClearIcon(newPasswordInput, newPasswordClear);
		DialogButtonListeners.bindClearIcon(oldPasswordInput, oldPasswordClear);

		getNavigationBarHelper().titleLabel.setText(R.string.text_modify_password);
		getNavigationBarHelper().showBackButton();
		getNavigationBarHelper().navRightLayout.setVisibility(View.VISIBLE);
		getNavigationBarHelper().navRight.setVisibility(View.GONE);
		getNavigationBarHelper().navRightText.setVisibility(View.VISIBLE);
		getNavigationBarHelper().navRightText.setText(R.string.text_save);
		// The navigation bar's right icon is hidden and its text slot becomes the Save action.
		getNavigationBarHelper().navRightText.setOnClickListener(saveClickListener);
	}

	private final View.OnClickListener saveClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			final String oldPassword = oldPasswordInput.getText().toString();
			final String newPassword = newPasswordInput.getText().toString();

			// Emptiness is checked first, so an empty field gets its own message and never reaches
			// the length check.
			if(StringUtils.isEmpty(oldPassword)||StringUtils.isEmpty(newPassword)){
				Toast.makeText(getMainActivity(), getString(R.string.text_input_can_not_be_empty), Toast.LENGTH_SHORT).show();
				return;
			}
			// Both passwords need at least 6 characters; for example, a 5-character old password
			// stops here even when the new one is valid.
			if(oldPassword.length()<6||newPassword.length()<6){
				Toast.makeText(getMainActivity(), getString(R.string.text_password_input_length_less_than_6), Toast.LENGTH_SHORT).show();
				return;
			}

			// Nothing is sent until the user taps OK; cancel just dismisses the dialog.
			new AlertDialog.Builder(getMainActivity())
			.setMessage(R.string.confirm_sent_change_password)
			.setNegativeButton(R.string.text_cancel, DialogButtonListeners.cancelListener)
			.setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					getAppService().changePassword(oldPassword, newPassword, new DelegatingCallback() {
						public void handleResult(JSONObject data,  LoadCallback.LoadState state) throws Exception {
							getActivityHelper().hideLoading();

							JSONObject result = JSONUtils.getJSONObject(data, "Result", JSONUtils.EMPTY_JSONOBJECT);
							// A missing back value defaults to -1 and, like any value other than
							// 1, counts as failure.
							final int back = JSONUtils.getInt(result, "back", -1);
							// The result dialog is built inside runOnUiThread, since an
							// AlertDialog must be created on the UI thread.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									new AlertDialog.Builder(getMainActivity())
									.setMessage(back == 1?R.string.text_change_password_successful:R.string.text_change_password_failure)
									.setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											// Only success finishes the activity; after a failure
											// the screen stays open with the input intact.
											if(back == 1){
												finish();
											}
										}
									}).show();
								}
							});
						}

						@Override
						public void onError(Exception e) {
							// Errors go to the activity helper instead of the result dialog.
							getActivityHelper().handleError(e);
						}

						@Override
						public void onFinish(Object data, LoadCallback.LoadState state) throws Exception {
							handleResult((JSONObject) data, state);
						}

						@Override
						public void onStart() {
							// Shows the sending status when the request starts; handleResult hides
							// it again.
							getActivityHelper().setStatusFromResId(R.string.text_sending);
						}
					});
				}
			}).show();
		}
	};
}

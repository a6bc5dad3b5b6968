/*
 * Lets the user edit up to three email addresses, a primary one and two extras, and returns the
 * edited values to the calling screen as result extras instead of sending them anywhere itself.
 * onCreate reads the addresses and a focus position from the launching intent. initViews then
 * binds the views and locks any non-empty address whose verified bit is set, and updateViews fills
 * the fields and shows or hides rows. A locked field unlocks only after a confirmation dialog that
 * is asked once per screen. Saving checks format and duplicates before finishing with RESULT_OK,
 * while the change-account flow goes through a password-check screen and, on return, replaces the
 * primary address, which both back paths then report.
 */
package com.quadavik.app.me;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quadavik.AbstractBaseActivity;
import com.quadavik.R;
import com.quadavik.app.me.account.CheckPasswordActivity;
import com.quadavik.ui.DialogButtonListeners;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.MobclickAgentUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.android.util.WordUtils;
import com.bellatro.client.android.api.DelegatingCallback;
import com.bellatro.client.android.api.LoadCallback;
import com.bellatro.client.android.api.UserProfile;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 编辑我的邮箱页面
 */
public class MeEditorMyEmailActivity extends AbstractBaseActivity implements
		OnClickListener {
	
	/**
	 * Fetched once in onCreate; its emailVerifiedFlags decide which fields start locked, and its
	 * loginName decides whether the primary field shows the change-account row.
	 */
	private UserProfile currentUser;
	
	/**
	 * Read from the extra_email_position extra and -1 when absent; in initViews, 3 focuses the
	 * second field and 4 focuses the third.
	 */
	int emailPosition; //邮件位置
	
	/**
	 * 新增邮箱
	 */
	private LinearLayout addEmailLayout;
	/**
	 * 找回或登录邮箱帐号
	 */
	private LinearLayout emailAddressLayout;
	/**
	 * 第二邮箱
	 */
	private LinearLayout email2ndLayout;
	
	/**
	 * 第三邮箱
	 */
	private LinearLayout email3rdLayout;
	
	/**
	 * 找回或登录邮箱帐号
	 */
	private EditText emailAddressEdit;
	/**
	 * 第二邮箱
	 */
	private EditText email2ndEdit;
	/**
	 * 第三邮箱
	 */
	private EditText email3rdEdit;
	/**
	 * 清除邮箱帐号
	 */
	private ImageView emailAddressClearIcon;
	/**
	 * 清除第二邮箱
	 */
	private ImageView email2ndClearIcon;
	/**
	 * 清除第三邮箱
	 */
	private ImageView email3rdClearIcon;
	/**
	 * 更换帐号
	 */
	private LinearLayout changeAccountLayout;
	/**
	 * 更换帐号的按钮
	 */
	private TextView changeAccountText;
	
	/**
	 * 是否确认编辑
	 */
	private boolean hasConfirmedEdit;
	/**
	 * 用户是否更换帐号
	 */
	private boolean accountChanged;
	
	/**
	 * 邮箱地址
	 */
	private String emailAddress;
	/**
	 * 邮箱地址2
	 */
	private String email2nd;
	/**
	 * 邮箱地址3
	 */
	private String email3rd;
	/**
	 * 结果意图
	 */
	private final Intent resultIntent = new Intent();

	/**
	 * The text button on the right of the navigation bar, bound in initViews, saves through this
	 * listener.
	 */
	private final OnClickListener saveClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			saveEmails();
		}
	};
	
	/**
	 * Reveals one hidden extra row per tap, second before third, and hides the add row once both
	 * are visible. From two hidden rows: the first tap shows the second row and the add row stays,
	 * and the second tap shows the third row and removes the add row.
	 */
	private final OnClickListener addEmailClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			
			if (email2ndLayout.getVisibility() == View.GONE) {
				email2ndLayout.setVisibility(View.VISIBLE);
			} else if (email3rdLayout.getVisibility() == View.GONE) {
				email3rdLayout.setVisibility(View.VISIBLE);
			}
			
			if (email2ndLayout.getVisibility() == View.GONE || email3rdLayout.getVisibility() == View.GONE) {
				addEmailLayout.setVisibility(View.VISIBLE);
			} else {
				addEmailLayout.setVisibility(View.GONE);
			}
			
			// 添加新的电子邮箱点击
			MobclickAgentUtils.onEvent(getMainActivity(), "Clicktoaddanewe_mail",
					"\u6dfb\u52a0\u65b0\u7684\u7535\u5b50\u90ae\u7bb1\u70b9\u51fb");
		}
	};
	
	/**
	 * Asks for confirmation first, then opens the password check with request code 236, which
	 * onActivityResult matches to take the new primary address.
	 */
	private final OnClickListener changeAccountClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			
			final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getMainActivity());
			alertDialogBuilder.setMessage(R.string.text_me_change_email_account_dialog_tips);
			alertDialogBuilder.setNegativeButton(R.string.text_i_know_less, DialogButtonListeners.cancelListener);
			alertDialogBuilder.setPositiveButton(R.string.text_me_change_email_account, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					Intent intent = new Intent(MeEditorMyEmailActivity.this, CheckPasswordActivity.class);
					startActivityForResult(intent, 236);
				}
			});
			// The dialog can't be dismissed by touching outside it, so the user must pick one of
			// the two buttons.
			alertDialogBuilder.show().setCanceledOnTouchOutside(false);
			
			// 更改邮箱帐号点击
			MobclickAgentUtils.onEvent(getMainActivity(), "ClickChangeAccountEmail",
					"\u66f4\u6539\u90ae\u7bb1\u5e10\u53f7\u70b9\u51fb");
		}
	};

	/**
	 * 返回的点击事件
	 */
	public final OnClickListener backClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Mirrors the hardware back handling in onKeyDown, so both exits return the same
			// result.
			getActivityHelper().hideKeyboard(getWindow().getDecorView());
			// Only a completed account change is reported; otherwise the screen finishes without
			// setting a result here, and edits made in the fields are not returned.
			if (accountChanged) {
				resultIntent.putExtra("emailaddress", emailAddress);
				setResult(RESULT_OK, resultIntent);
			}
			finish();
		}
	};

	/**
	 * Reads the reply's Result object and its back code, which defaults to -2 when missing, so
	 * only an explicit 0 counts as success.
	 */
	final LoadCallback<JSONObject> saveCallback = new DelegatingCallback() {

		public void handleResult(JSONObject object, LoadCallback.LoadState loadState) throws Exception {
			JSONObject result = JSONUtils.getJSONObject(object, "Result", JSONUtils.EMPTY_JSONOBJECT);
			int back = JSONUtils.getInt(result, "back", -2);
			JSONObject errorMessageJsonObject = JSONUtils.getJSONObject(object, "Message", null);

			getActivityHelper().hideLoading();
			// A top-level Message takes precedence, and Result.Message is used only when the top
			// level has none.
			if (errorMessageJsonObject == null) {
				errorMessageJsonObject = JSONUtils.getJSONObject(result, "Message", null);
			}
			if (JSONUtils.isNotEmpty(errorMessageJsonObject)) {
				getActivityHelper().showTips(errorMessageJsonObject);
			}
			
			// Posted with runOnUiThread so the view refresh runs on the UI thread, whichever
			// thread delivers the result.
			runOnUiThread(new Runnable(){
				@Override
				public void run() {
					updateViews();
				}});
			
			if (back == 0) {
				showToast(getString(R.string.text_me_activity_profile_toast_info1), Toast.LENGTH_SHORT);
				// On success, finishes with RESULT_OK but without the result intent, so no address
				// extras are attached.
				setResult(RESULT_OK);
				finish();
			} else {
				showToast(getString(R.string.text_me_activity_profile_toast_info2), Toast.LENGTH_SHORT);
			}
		}

		@Override
		public void onError(Exception e) {
			getActivityHelper().handleError(e);
		}

		@Override
		public void onFinish(Object object, LoadCallback.LoadState loadState) throws Exception {
			handleResult((JSONObject) object, loadState);
		}

		@Override
		public void onStart() {
			getActivityHelper().setStatusFromResId(R.string.text_me_activity_profile_toast_info3);
		}
	};
	
	/**
	 * EditText点击会弹出修改提醒对话框
	 */
	private final OnClickListener editTextClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Uses the length of the stored address, not the field's current text, as the cursor
			// position; any other view id leaves it at 0.
			int email = 0;
			switch (v.getId()) {
			case R.id.ed_emailaddress:
				email = emailAddress.length();
				break;
			case R.id.ed_email2nd:
				email = email2nd.length();
				break;
			case R.id.ed_email3rd:
				email = email3rd.length();
				break;
			default:
				break;
			}
			EditText et = (EditText) v;
			showEditWarning(et, email);
		}
	};

	/**
	 * Must run after the intent extras are read in onCreate, because the lock checks below use
	 * emailAddress, email2nd and email3rd.
	 */
	public void initViews() {
		getNavigationBarHelper().titleLabel.setText(R.string.text_add_new_email);
		getNavigationBarHelper().showBackButton();
		getNavigationBarHelper().navLeft.setOnClickListener(backClickListener);
		// The right side of the navigation bar shows the save text and hides its icon.
		getNavigationBarHelper().navRightLayout.setVisibility(View.VISIBLE);
		getNavigationBarHelper().navRight.setVisibility(View.GONE);
		getNavigationBarHelper().navRightText.setVisibility(View.VISIBLE);
		getNavigationBarHelper().navRightText.setText(R.string.text_save);
		getNavigationBarHelper().navRightText.setOnClickListener(saveClickListener);
		
		addEmailLayout = (LinearLayout) findViewById(R.id.ln_add_email);
		emailAddressLayout = (LinearLayout) findViewById(R.id.ln_emailaddress);
		email2ndLayout = (LinearLayout) findViewById(R.id.ln_email2nd);
		email3rdLayout = (LinearLayout) findViewById(R.id.ln_email3rd);
				
		emailAddressEdit = (EditText) findViewById(R.id.ed_emailaddress);
		email2ndEdit = (EditText) findViewById(R.id.ed_email2nd);
		email3rdEdit = (EditText) findViewById(R.id.ed_email3rd);
		
		emailAddressClearIcon = (ImageView) findViewById(R.id.emailaddress_icon_clear);
		email2ndClearIcon = (ImageView) findViewById(R.id.email2nd_icon_clear);
		email3rdClearIcon = (ImageView) findViewById(R.id.email3rd_icon_clear);
		
		changeAccountLayout = (LinearLayout) findViewById(R.id.ln_change_account);
		changeAccountText = (TextView) findViewById(R.id.tx_change_account);
		changeAccountText.setOnClickListener(changeAccountClickListener);
		
		addEmailLayout.setOnClickListener(addEmailClickListener);
		
		// Only the two extra fields get clear icons here; updateViews binds the primary field's
		// icon, and only when that address is not the login name.
		DialogButtonListeners.bindClearIcon(email2ndEdit, email2ndClearIcon);
		DialogButtonListeners.bindClearIcon(email3rdEdit, email3rdClearIcon);
		
		// Suffix completion is set up only when the layout actually inflates AutoCompleteTextView
		// instances.
		if (emailAddressEdit instanceof AutoCompleteTextView) {
			getActivityHelper().setupEmailSuffixes((AutoCompleteTextView) emailAddressEdit);
		}
		if (email2ndEdit instanceof AutoCompleteTextView) {
			getActivityHelper().setupEmailSuffixes((AutoCompleteTextView) email2ndEdit);
		}
		if (email3rdEdit instanceof AutoCompleteTextView) {
			getActivityHelper().setupEmailSuffixes((AutoCompleteTextView) email3rdEdit);
		}
		
		//验证邮箱修改
		if (StringUtils.isNotEmpty(emailAddress) && (currentUser.emailVerifiedFlags >> 0) % 2 == 1) {
			emailAddressEdit.setFocusableInTouchMode(false);
			emailAddressEdit.setTag(emailAddress.length());
			emailAddressEdit.setOnClickListener(editTextClickListener);
		} else {
			emailAddressEdit.setFocusableInTouchMode(true);
		}
		if (StringUtils.isNotEmpty(email2nd) && (currentUser.emailVerifiedFlags >> 1) % 2 == 1) {
			email2ndEdit.setFocusableInTouchMode(false);
			email2ndEdit.setTag(email2nd.length());
			email2ndEdit.setOnClickListener(editTextClickListener);
		} else {
			email2ndEdit.setFocusableInTouchMode(true);
		}
		if (StringUtils.isNotEmpty(email3rd) && (currentUser.emailVerifiedFlags >> 2) % 2 == 1) {
			email3rdEdit.setFocusableInTouchMode(false);
			email3rdEdit.setTag(email3rd.length());
			email3rdEdit.setOnClickListener(editTextClickListener);
		} else {
			email3rdEdit.setFocusableInTouchMode(true);
		}
		
		
		// Runs after the locking above, so the requested field becomes editable and focused even
		// if its address is verified.
		switch (emailPosition) {
		case 3:
			email2ndEdit.setFocusableInTouchMode(true);
			email2ndEdit.setFocusable(true);
			email2ndEdit.requestFocus();
			break;
		case 4:
			email3rdEdit.setFocusableInTouchMode(true);
			email3rdEdit.setFocusable(true);
			email3rdEdit.requestFocus();
			break;
		default:
			break;
		}
	}

	/**
	 * 显示修改提醒，并设置光标到输入内容后且可以编辑
	 */
	public void showEditWarning(final EditText et, final int selection) {
		// The warning is asked once per screen. After hasConfirmedEdit is set, later clicks on a
		// locked field show no dialog and unlock it directly.
		if (!hasConfirmedEdit) {
			// Cancel leaves the field locked. Continue sets hasConfirmedEdit, unlocks the field,
			// puts the cursor at the given position (the end of the stored address) and opens the
			// keyboard.
			new AlertDialog.Builder(getMainActivity()).setMessage(
					R.string.text_me_activity_profile_dialog_info3).setNegativeButton(R.string.text_cancel,
					new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog,
						int which) {
					dialog.dismiss();
				}
			}).setPositiveButton(R.string.text_continue, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog,
						int which) {
					hasConfirmedEdit = true;
					dialog.dismiss();
					et.setFocusableInTouchMode(true);
					et.setFocusable(true);
					et.requestFocus();
					et.setSelection(selection);
					getActivityHelper().showKeyboard(et);
				}
			}).show();
		} else {
			et.setFocusableInTouchMode(true);
			et.setFocusable(true);
			et.requestFocus();
			et.setSelection(selection);
			getActivityHelper().showKeyboard(et);
		}
	}

	/**
	 * Called from onCreate and after a server result; it reads only the stored strings, so text
	 * the user has typed since is overwritten.
	 */
	public void updateViews() {
		if (StringUtils.isNotEmpty(emailAddress)) {
			emailAddressEdit.setText(emailAddress);
			emailAddressEdit.setSelection(emailAddress.length());
		}
		
		// When the primary address is the login name, it can't be focused or cleared here and can
		// only be replaced through the change-account row.
		if (currentUser.loginName != null && currentUser.loginName.equals(emailAddress)) {
			changeAccountLayout.setVisibility(View.VISIBLE);
			emailAddressEdit.setFocusable(false);
			emailAddressClearIcon.setVisibility(View.GONE);
		} else {
			changeAccountLayout.setVisibility(View.GONE);
			DialogButtonListeners.bindClearIcon(emailAddressEdit, emailAddressClearIcon);
		}
		
		// An empty extra address hides its row, and the add row below then stays visible so the
		// user can reveal it again.
		email2ndLayout.setVisibility(StringUtils.isNotEmpty(email2nd) ? View.VISIBLE : View.GONE);
		email2ndEdit.setText(email2nd);
		if (StringUtils.isNotEmpty(email2nd)) {
			email2ndEdit.setSelection(email2nd.length());
		}
		
		email3rdLayout.setVisibility(StringUtils.isNotEmpty(email3rd) ? View.VISIBLE : View.GONE);
		email3rdEdit.setText(email3rd);
		if (StringUtils.isNotEmpty(email3rd)) {
			email3rdEdit.setSelection(email3rd.length());
		}
		
		if (emailAddressLayout.getVisibility() == View.GONE || email2ndLayout.getVisibility() == View.GONE || email3rdLayout.getVisibility() == View.GONE) {
			addEmailLayout.setVisibility(View.VISIBLE);
		} else {
			addEmailLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Commits the field texts to the stored strings before checking them, so a failed check still
	 * leaves the stored values changed.
	 */
	public void saveEmails() {
		
		emailAddress = emailAddressEdit.getText().toString();
		email2nd = email2ndEdit.getText().toString();
		email3rd = email3rdEdit.getText().toString();
				
		// Because && binds tighter than ||, each field fails only if it is non-empty and not an
		// email; empty fields always pass.
		if (StringUtils.isNotEmpty(emailAddress) && !WordUtils.isEmail(emailAddress) || (StringUtils.isNotEmpty(email2nd) && !WordUtils.isEmail(email2nd)) || (StringUtils.isNotEmpty(email3rd) && !WordUtils.isEmail(email3rd))) {
			final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getMainActivity());
			alertDialogBuilder.setMessage(R.string.error_must_enter_the_correct_mailbox);
			alertDialogBuilder.setPositiveButton(R.string.text_ok, DialogButtonListeners.dismissListener);
			alertDialogBuilder.show();
			return;
		}
		//判断是否有相同邮箱地址
		List<String> emailAddressList = new ArrayList<String>();
		emailAddressList.add(emailAddress);
		emailAddressList.add(email2nd);
		emailAddressList.add(email3rd);
		for(int i = 0; i < emailAddressList.size();i++) {
			String emailInfo = emailAddressList.get(i);
			for(int j = emailAddressList.size() - 1; j > i;j--) {
				String emailTemp = emailAddressList.get(j);
				if(StringUtils.isNotEmpty(emailInfo,emailTemp) && emailTemp.equals(emailInfo)) {
					Toast.makeText(getMainActivity(), R.string.error_add_or_edit_my_email_repeat, Toast.LENGTH_SHORT).show();
					return;
				}
			}
		}
		// Extras are added only for fields whose EditText itself is visible, not for fields whose
		// row is visible.
		if (emailAddressEdit.getVisibility() == View.VISIBLE) {
			resultIntent.putExtra("emailaddress", emailAddress);
		}
		if (email2ndEdit.getVisibility() == View.VISIBLE) {
			resultIntent.putExtra("email2nd", email2nd);
		}
		if (email3rdEdit.getVisibility() == View.VISIBLE) {
			resultIntent.putExtra("email3rd", email3rd);
		}
		
		getActivityHelper().hideKeyboard(getWindow().getDecorView());
		setResult(RESULT_OK, resultIntent);
		
		finish();
	}
	
	@Override
	protected int getActivityFinishAminationAction() {
		return ACTIVITY_FINISH_WAY_IS_SLIDE_RIGHT_OUT;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// The new primary address is copied from currentUser. accountChanged then makes both back
		// paths return it.
		if (requestCode == 236 && resultCode == RESULT_OK) {
			accountChanged = true;
			emailAddress = currentUser.emailAddress;
			emailAddressEdit.setText(emailAddress);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			default:
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The content view is set before super.onCreate runs.
		super.setContentView(R.layout.me_editor_myemail);
		
		super.onCreate(savedInstanceState);
		
		currentUser = getCurrentUser();
		
		Intent intent = getIntent();
		emailPosition = intent.getIntExtra("extra_email_position", -1);
		emailAddress = intent.getStringExtra("emailaddress");
		email2nd = intent.getStringExtra("email2nd");
		email3rd = intent.getStringExtra("email3rd");
		
		initViews();
		// Runs after initViews because it uses the views and layouts that initViews looks up.
		updateViews();
	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Handles only the key-down of back and returns true to consume it; every other key goes
		// to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {//关闭键盘
			getActivityHelper().hideKeyboard(getWindow().getDecorView());
			if (accountChanged) {
				resultIntent.putExtra("emailaddress", emailAddress);
				setResult(RESULT_OK, resultIntent);
			}
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
}

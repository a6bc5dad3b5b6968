/*
 * Drives the login screen: two text fields feed a watcher that keeps the login button enabled only
 * while both hold text, and a tap on the button validates the account and password before handing
 * them to the app service with a LoginResponseHandler. The account and password fields are shared
 * state, rewritten from the inputs by both the watcher and the validation step before doLogin
 * reads them. One click listener serves the forgot-password link, the login button and the
 * password-visibility icon. Tapping the title rapidly also opens a dialog that rewrites the static
 * ApiClient.baseUrl.
 */
package com.quadavik.app.reg;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quadavik.AbstractBaseActivity;
import com.quadavik.R;
import com.quadavik.ui.DialogButtonListeners;
import com.bellatro.android.util.MobclickAgentUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.android.util.WordUtils;
import com.bellatro.client.android.api.ApiClient;

import java.util.ArrayList;
import java.util.List;

/**
 * 登录界面
 */
public class LoginActivity extends AbstractBaseActivity {

	private ImageView userIcon;

	private ImageView pwdIcon;

	private AutoCompleteTextView accountInput;

	private EditText pwdInput;

	private Button loginButton;

	private TextView forgetPasswordText;

	private ImageView clearIcon;

	private ImageView showPwdIcon;

	/**
	 * Holds the trimmed account text; the watcher and checkInputAndLogin both overwrite it, and
	 * doLogin sends its latest value.
	 */
	private String account;

	private String password;

	/**
	 * Flipped on each tap of the eye icon; true selects the visible-password input type, false the
	 * masked one.
	 */
	private boolean passwordVisible = false;

	/**
	 * Registered on both inputs, so an edit in either field recomputes both values and the button
	 * state.
	 */
	public TextWatcher inputWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			account = accountInput.getText().toString().trim();
			password = pwdInput.getText().toString().trim();
			// The button is enabled only when StringUtils.isNotEmpty accepts both trimmed values,
			// so a field holding only spaces keeps it disabled.
			loginButton.setEnabled(StringUtils.isNotEmpty(account, password));
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};
	private android.view.View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.text_forget_password:
				MobclickAgentUtils.onEvent(LoginActivity.this, "ForgetPassword");
				Intent intent = new Intent(LoginActivity.this, ForgetPasswordActivity.class);
				// Opens the forgot-password screen for a result under request code 237.
				startActivityForResult(intent, 237);
				break;
			case R.id.button_login:
				MobclickAgentUtils.onEvent(LoginActivity.this, "BtnLoginClick");
				checkInputAndLogin();
				break;
			case R.id.reg_icon_show:
				// The flag is flipped before the branch, so the branch applies the new state
				// rather than the old one.
				passwordVisible = !passwordVisible;
				if (passwordVisible) {
					// 显示密码
					showPwdIcon.setImageResource(R.drawable.reg_pwd_visible);
					pwdInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				} else {
					// 隐藏密码
					showPwdIcon.setImageResource(R.drawable.reg_pwd_gone);
					pwdInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
				// 设置编辑框光标
				if (pwdInput.hasFocus()) {
					// Changing the input type can move the cursor, so while the field is focused
					// it is put back at the end of the text.
					pwdInput.setSelection((pwdInput.getText().toString()).length());
				}
				break;
			}
		}
	};

	/**
	 * Re-reads both inputs so validation sees the current text even if no watcher event has fired,
	 * then either shows one centered error toast or logs in.
	 */
	private void checkInputAndLogin() {
		account = accountInput.getText().toString().trim();
		password = pwdInput.getText().toString().trim();

		// A non-empty account must pass WordUtils as a mobile number or an email; for example
		// "abc" fails both and shows the account error. The password check is only reached after
		// the account check passes.
		if (StringUtils.isNotEmpty(account) && !WordUtils.isMobile(account) && !WordUtils.isEmail(account)) {
			{
				Toast errorToast = Toast.makeText(getMainActivity(), R.string.text_reg_account_is_miss,
						Toast.LENGTH_SHORT);
				errorToast.setGravity(Gravity.CENTER, 0, 0);
				errorToast.show();
			}
		} else if (StringUtils.isNotEmpty(password) && password.length() < 6) {
			// Reached when the trimmed password has 1 to 5 characters; for example "12345" shows
			// this toast and no request is made.
			Toast errorToast = Toast.makeText(getMainActivity(), R.string.text_reg_password_is_miss, Toast.LENGTH_SHORT);
			errorToast.setGravity(Gravity.CENTER, 0, 0);
			errorToast.show();
		} else {
			// An empty account or password also reaches this branch, because both checks skip
			// empty values.
			doLogin();
		}
	}
	/**
	 * 设置IP切换器
	 */
	private final void setupIpSwitcher() {
		// IP地址切换器监听
		if (getNavigationBarHelper().titleLabel != null) {
			// The listener's own fields keep the tap count, the time of the last tap, and the
			// dialog and input, which are created once and reused.
			getNavigationBarHelper().titleLabel.setOnClickListener(new View.OnClickListener() {
				int clickCount = 0;
				/**
				 * ip输入
				 */
				AutoCompleteTextView ipInput;
				/**
				 * ip地址切换弹出框
				 */
				AlertDialog ipDialog;
				long lastClickTime = 0;
				@Override
				public void onClick(View v) {

					// A zero time means no tap is being tracked yet, so the current tap starts a
					// new run and the difference below is 0.
					if (lastClickTime <= 0) {
						lastClickTime = System.currentTimeMillis();
					}

					// Each tap within 2000 ms of the previous one adds to the count; for example
					// 30 taps each 1 s apart reach the threshold.
					if (System.currentTimeMillis() - lastClickTime <= 2000) {
						// 指定时间内
						clickCount++;
						lastClickTime = System.currentTimeMillis();
					} else {
						// 超过指定时间，则将相关计数变量置回初始化值
						clickCount = 0;
						// A tap after a longer gap resets both values and is not itself counted,
						// so the next tap starts again from a count of 1.
						lastClickTime = 0;
					}
					// The count is not reset after the dialog opens, so each further quick tap
					// shows the dialog again.
					if (clickCount >= 30) {
						// 连续点击30次后弹出IP切换器
						if (ipInput == null) {
							// The input is built only on the first opening, so text edited but not
							// confirmed stays in it on later openings.
							ipInput = new AutoCompleteTextView(LoginActivity.this);
							ipInput.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
									ViewGroup.LayoutParams.WRAP_CONTENT));
							// Prefills the current base URL and puts the cursor after it.
							ipInput.setText(ApiClient.baseUrl);
							ipInput.setSelection(ApiClient.baseUrl.length());

							List<String> ipList = new ArrayList<String>();
							ipList.add("http://api.example");
                            ipList.add("http://203.0.113.1:18057");
							ipList.add("http://203.0.113.2");
                            ipList.add("http://192.168.254.202:8080/RMT");
                            ipList.add("http://192.168.254.120:80");
							ipList.add("http://api2.example:18057");
							ipList.add("http://203.0.113.3:8887");
							ipList.add("http://192.168.254.218:8080");
							ipList.add("http://192.168.254.54:80");
                            ipList.add("http://203.0.113.4:18057");
							ipList.add("http://192.168.254.52:8080");

							ArrayAdapter<String> adapter = new ArrayAdapter<String>(LoginActivity.this, android.R.layout.simple_dropdown_item_1line, ipList);
							ipInput.setAdapter(adapter);
						}
						// Built once around the same ipInput view, so the dialog and the input
						// always belong together.
						if (ipDialog == null) {
							AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
							builder.setTitle("切换应用IP地址");
							builder.setView(ipInput);
							builder.setNegativeButton(R.string.text_cancel, DialogButtonListeners.cancelListener);
							builder.setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Writes the trimmed text into the static ApiClient.baseUrl
									// field, so the change outlives this activity; only the OK
									// button changes it.
									ApiClient.baseUrl = ipInput.getText().toString().trim();
									Toast.makeText(LoginActivity.this, "切换地址成功！你现在可以登录测试了~", Toast.LENGTH_SHORT).show();
								}
							});
							// Cancelling is turned off on the builder and the dialog, including
							// outside touches, so it closes only through its two buttons.
							builder.setCancelable(false);
							ipDialog = builder.create();
							ipDialog.setCancelable(false);
							ipDialog.setCanceledOnTouchOutside(false);
						}
						ipDialog.show();
					}
				}
			});
		}
	}
	
	public void doLogin() {
		// Sends the account and password last stored in the fields, passing them to the handler as
		// well.
		getAppService().login(account, password, new LoginResponseHandler(this, account, password));
	}

	@Override
	protected int getActivityFinishAminationAction() {
		return ACTIVITY_FINISH_WAY_IS_SLIDE_RIGHT_OUT;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.reg_login);
		// The layout is set before super.onCreate, so it already exists while the base class's
		// onCreate runs.
		super.onCreate(savedInstanceState);
		getNavigationBarHelper().navLayout.setBackgroundResource(R.color.white);
		getNavigationBarHelper().titleLabel.setText(R.string.text_reg_login);
		getNavigationBarHelper().titleLabel.setTextColor(getResources().getColor(R.color.trend_name_color));
		getNavigationBarHelper().navRight.setVisibility(View.INVISIBLE);
		getNavigationBarHelper().refresh();

		userIcon = (ImageView) findViewById(R.id.reg_icon_user);
		pwdIcon = (ImageView) findViewById(R.id.reg_icon_pwd);
		accountInput = (AutoCompleteTextView) findViewById(R.id.reg_input_account);
		pwdInput = (EditText) findViewById(R.id.reg_input_pwd);
		loginButton = (Button) findViewById(R.id.button_login);
		forgetPasswordText = (TextView) findViewById(R.id.text_forget_password);
		clearIcon = (ImageView) findViewById(R.id.reg_icon_clear);
		showPwdIcon = (ImageView) findViewById(R.id.reg_icon_show);
		showPwdIcon.setOnClickListener(clickListener);
		loginButton.setOnClickListener(clickListener);
		forgetPasswordText.setOnClickListener(clickListener);

		// One watcher instance watches both fields, since it reads both inputs on every change.
		accountInput.addTextChangedListener(inputWatcher);
		pwdInput.addTextChangedListener(inputWatcher);

		getActivityHelper().setupEmailSuffixes(accountInput);
		DialogButtonListeners.bindClearIcon(accountInput, clearIcon);
		DialogButtonListeners.bindStateIcon(accountInput, userIcon, R.drawable.reg_user_no_enter, R.drawable.reg_user_enter,
				R.drawable.reg_user_finish);
		DialogButtonListeners.bindStateIcon(pwdInput, pwdIcon, R.drawable.reg_pwd_no_enter, R.drawable.reg_pwd_enter,
				R.drawable.reg_pwd_finish);
		// The button starts disabled and is enabled only by the watcher once both fields have
		// text.
		loginButton.setEnabled(false);
		/**设置IP切换器*/
		setupIpSwitcher();

	}
}

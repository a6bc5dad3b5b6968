/*
 * Sends a name-card exchange request for an account number or email address that the user types,
 * together with a message. The OK button and the navigation bar's right button share a listener
 * that calls submitExchangeRequest. That method validates the account, falls back to a default
 * message built from the current user's profile, and sends through exchangeNameCardByAccount or
 * exchangeNameCardByUid. Every request uses sendListener, which hides the loading state, records
 * success and any server message, and shows a result dialog on the UI thread; confirming the
 * success dialog finishes the activity. A counter under the message shows 50 minus the typed
 * length.
 */
package com.quadavik;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.quadavik.ui.DialogButtonListeners;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.MobclickAgentUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.api.DelegatingCallback;
import com.bellatro.client.android.api.LoadCallback;
import com.bellatro.client.android.api.UserProfile;

import org.json.JSONObject;

/**
 * 名片交换。通过账号或邮箱进行添加
 */
public final class NameCardExchangeActivity extends AbstractBaseActivity {

	/** 输入的交换账号 */
	private EditText accountInput;
	/** 输入的交换留言 */
	private EditText messageInput;
	/** 剩余字数提示文本 */
	private TextView countView;
	/** 清除文本输入操作 */
	private ImageButton clearButton;
	/** 发送交换请求的按钮 */
	private Button okButton;

	/** 默认留言 */
	private String defaultMessage;

	/** 交换账号文本 */
	private String account;
	/** 交换留言文本 */
	private String message;

	/** 点击确定操作监听 */
	private View.OnClickListener okClickListener = new View.OnClickListener() {

		@Override
		public void onClick(final View v) {
			submitExchangeRequest();
		}

	};

	/** 发送交换请求的回调对象 */
	private LoadCallback<JSONObject> sendListener = new DelegatingCallback() {

		// handleResult sets these and showResult reads them, so they hold only the latest
		// response.
		boolean sentOk;
		String failureMessage;

		/** 事件完成后在界面显示 */
		final Runnable showResult = new Runnable() {

			@Override
			public void run() {
				// The analytics event fires for every response, successful or not.
				MobclickAgentUtils.onEvent(NameCardExchangeActivity.this, "AddPeople", "帐号搜索添加人脉");
				if (sentOk) {
					new AlertDialog.Builder(NameCardExchangeActivity.this).setMessage(getString(R.string.card_exchange_who_name_card_sent_ok, account))
							.setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(final DialogInterface dialog, final int which) {
									finish();
								}
							}).show();
				} else {
					// A non-empty server message is shown; an empty or null one falls back to the
					// generic failure text.
					new AlertDialog.Builder(NameCardExchangeActivity.this).setMessage(StringUtils.isNotEmpty(failureMessage) ? failureMessage : getString(R.string.card_exchange_sent_failure))
							.setPositiveButton(R.string.text_ok, DialogButtonListeners.dismissListener).show();
				}
			}
		};

		public void handleResult(final JSONObject parsed, final LoadCallback.LoadState loadState) throws Exception {
			// 取消等待进度框
			getActivityHelper().hideLoading();

			// 是否发送成功
			sentOk = loadState.accepted;

			// Message may be a plain string or an object with a Tips field. A missing key gives
			// "", which leads to the generic text. Any other type leaves failureMessage from the
			// previous response.
			final Object messageObject = JSONUtils.getObject(parsed, "Message", "");
			if (messageObject instanceof String) {
				failureMessage = String.valueOf(messageObject);
			} else if (messageObject instanceof JSONObject) {
				failureMessage = JSONUtils.getString((JSONObject) messageObject, "Tips", null);
			}

			// Dialogs need the UI thread, so showResult goes through runOnUiThread.
			runOnUiThread(showResult);
		}

		@Override
		public void onError(final Exception error) {
			getActivityHelper().handleError(error);
		}

		@Override
		public void onFinish(final Object data, final LoadCallback.LoadState loadState) throws Exception {
			handleResult((JSONObject) data, loadState);
		}

		@Override
		public void onStart() {
			// Sets the loading status text when the request starts.
			getActivityHelper().setStatusFromResId(R.string.text_loading_card_exchange);
		}
	};

	/** 设置输入操作监听 */
	private void setupInputListeners() {
		// The key listener returns false, so keys still reach the EditText. The text watcher below
		// also catches changes that have no key event.
		messageInput.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(final View v, final int keyCode, final KeyEvent event) {
				updateCountText();
				return false;
			}
		});
		messageInput.addTextChangedListener(new TextWatcher() {

			/*
			 * (non-Javadoc)
			 *
			 * @see android.text.TextWatcher#afterTextChanged(android.text.Editable)
			 */
			@Override
			public void afterTextChanged(final Editable s) {
				updateCountText();
			}

			/*
			 * (non-Javadoc)
			 *
			 * @see android.text.TextWatcher#beforeTextChanged(java.lang.CharSequence, int, int, int)
			 */
			@Override
			public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
			}

			/*
			 * (non-Javadoc)
			 *
			 * @see android.text.TextWatcher#onTextChanged(java.lang.CharSequence, int, int, int)
			 */
			@Override
			public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
			}
		});

		updateCountText();
	}

	private void updateCountText() {
		// The count is not clamped, so a 53-character message shows -3.
		countView.setText(getString(R.string.text_leave_message_input_length_less_thah_50, 50 - messageInput.getText().length()));
	}

	/**
	 * 提交交换请求到服务器
	 */
	private void submitExchangeRequest() {
		account = accountInput.getText().toString();
		message = messageInput.getText().toString();
		// When showDelayedDialog returns true, nothing is validated or sent.
		if (getActivityHelper().showDelayedDialog(getString(R.string.text_cannel_user_date))) {
			return;
		}

		if (StringUtils.isEmpty(account)) {
			Toast.makeText(getMainActivity(), R.string.text_input_can_not_be_empty, Toast.LENGTH_SHORT).show();
		} else if (account.matches("\\d+|.*@.*\\..+")) {
			if (StringUtils.isEmpty(message)) {
				message = defaultMessage;
			}
			long id = -1;
			try {
				// Only digit strings that fit in an int parse. Emails and larger numbers leave id
				// at -1.
				id = Integer.parseInt(account);
			} catch (final Exception ignored) {
			}
			// Emails, unparsable numbers and any account of 11 or more characters are sent by
			// account exactly as typed.
			if (account.length() >= 11 || id == -1) {
				getAppService().exchangeNameCardByAccount(account, message, -1, -1, sendListener);
			} else {

				// Shorter numeric input is divided by 3 in integer arithmetic and is sent as a uid
				// only if the quotient reaches 100000. For example, "300003" gives 100001 and is
				// sent, while "299999" gives 99999 and shows the invalid-id dialog.
				final long realId = id / 3;
				if (realId < 100000) {
					new AlertDialog.Builder(getMainActivity()).setMessage(R.string.text_sorry_id_is_invalid).setPositiveButton(R.string.text_ok, DialogButtonListeners.dismissListener).show();
				} else {
					getAppService().exchangeNameCardByUid(realId, message, -1, -1, sendListener);
				}
			}
		} else {
			Toast.makeText(getMainActivity(), R.string.error_input_name_card_exchange_account, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected int getActivityFinishAminationAction() {
		return ACTIVITY_FINISH_WAY_IS_SLIDE_RIGHT_OUT;
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.setContentView(R.layout.namecard_exchange);
		super.onCreate(savedInstanceState);

		accountInput = (EditText) findViewById(R.id.input_account);
		messageInput = (EditText) findViewById(R.id.input_message);
		countView = (TextView) findViewById(R.id.text_over);
		clearButton = (ImageButton) findViewById(R.id.account_clear);
		okButton = (Button) findViewById(R.id.button_ok);

		// Called once on entry too; its return value is ignored here.
		getActivityHelper().showDelayedDialog(getString(R.string.text_cannel_user_date));

		final UserProfile currentUser = getCurrentUser();
		String companyName = "";
		String name = "";
		if (StringUtils.isNotEmpty(currentUser.company)) {
			companyName = currentUser.company;
		}
		if (StringUtils.isNotEmpty(currentUser.chineseName)) {
			name = currentUser.chineseName;
		}
		// Empty profile fields stay "", so the format never receives null. englishName is appended
		// right after chineseName with no separator.
		defaultMessage = getString(R.string.text_leave_my_message, companyName, StringUtils.isNotEmpty(currentUser.englishName) ? name + currentUser.englishName : name);
		// The default is set as both the text and the hint. If the field is left empty on submit,
		// submitExchangeRequest still sends it.
		messageInput.setText(defaultMessage);
		messageInput.setHint(defaultMessage);

		okButton.setOnClickListener(okClickListener);
		// This shows 50 before the default text is counted. setupInputListeners, called at the
		// end, recomputes the counter from the actual text.
		countView.setText(getString(R.string.text_leave_message_input_length_less_thah_50, 50));

		DialogButtonListeners.bindClearIcon(accountInput, clearButton);

		getNavigationBarHelper().titleLabel.setText(R.string.text_add_to_contact);
		getNavigationBarHelper().showBackButton();
		getNavigationBarHelper().navRightLayout.setVisibility(View.VISIBLE);
		getNavigationBarHelper().navRight.setImageResource(R.drawable.nav_control_letter);
		// Reuses okClickListener, so the navigation button sends the request exactly as the OK
		// button does.
		getNavigationBarHelper().navRight.setOnClickListener(okClickListener);
		setupInputListeners();

	}

}

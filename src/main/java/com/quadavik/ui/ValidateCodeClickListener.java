/*
 * Drives verification of a typed mobile number or email. A click copies the input into
 * mobileOrEmail and requests a code. The send and verify callbacks read that field and set
 * errorMessage, and the two prebuilt runnables show the code dialog or the error. One instance is
 * shared by every task in the flow, so its fields carry the state between steps.
 */
package com.quadavik.ui;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.quadavik.R;
import com.bellatro.android.util.WordUtils;

/**
 * 获取验证码点击监听
 */
class ValidateCodeClickListener implements View.OnClickListener {
	final DialogButtonListeners owner;
	/** 接收的手机号码或者邮箱 */
	String mobileOrEmail;
	/**布局中输入手机号码或者邮箱的输入框*/
	private final EditText accountInput;
	/** 发送验证码的按钮 */
	final private Button sendCodeButton;
	/** 错误消息 */
	String errorMessage;
	/** 显示验证码对话框的任务 */
	final Runnable showValidateDialog;
	/** 显示错误消息 */
	final Runnable showErrorDialog;
	/** 验证码 */
	EditText validateInput;

	/**实例化*/
	ValidateCodeClickListener(final DialogButtonListeners owner, final EditText accountInput, final Button sendCodeButton) {
		this.owner = owner;
		this.accountInput = accountInput;
		this.sendCodeButton = sendCodeButton;
		showValidateDialog = new ShowValidateDialogTask(this);
		showErrorDialog = new ShowErrorMessageTask(this);
	}

	/**
	 * 发送验证码
	 */
	void sendValidateCode() {
		owner.setStatusFromResId(R.string.text_sending_validate_code);
		// Type 2 is sent for anything isMobile accepts, and 1 for everything else, including empty
		// input, which is not checked here.
		int type = 2;
		if (WordUtils.isMobile(mobileOrEmail)) {
			type = 2;
		}
		else {
			type = 1;
		}

		owner.getDataManager().applySysVerify(type, mobileOrEmail, new SendCodeCallback(this, sendCodeButton));
	}

	/**
	 * 提交验证码
	 * 
	 * @param verifyCode
	 *            注册码
	 */
	void submitValidateCode(final String verifyCode) {
		owner.getDataManager().verifyRegCode(verifyCode, mobileOrEmail, new ValidateCodeCallback(this, sendCodeButton));
	}

	@Override
	public void onClick(final View v) {
		mobileOrEmail = accountInput.getText().toString();
		sendValidateCode();
	}
}

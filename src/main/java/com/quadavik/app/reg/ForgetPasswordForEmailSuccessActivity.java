/*
 * Shows the confirmation screen after a password-reset email is sent, and lets the user resend
 * that email or open their mailbox. The resend button calls resendVerificationCode, which asks the
 * app service to send the email again. A one-shot callback turns the server's numeric reply into a
 * centered toast. The OK button and the navigation-bar close button both end the screen with
 * RESULT_OK, and the OK button first opens the email site for the address.
 */
package com.quadavik.app.reg;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.quadavik.AbstractBaseActivity;
import com.quadavik.R;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.MobclickAgentUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.api.DelegatingCallback;
import com.bellatro.client.android.api.LoadCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 邮箱找回密码成功Activity
 *
 */
public class ForgetPasswordForEmailSuccessActivity extends AbstractBaseActivity{

	private Button resentButton;
	private Button okButton;
	private TextView tipsText;
	private String email;
	
	/** 按钮点击事件监听器 */
    private final View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch(v.getId()) {
            case R.id.button_resent:
            	resendVerificationCode();
            	break;
            case R.id.button_ok:
            	getActivityHelper().openEmailWebsite(email);
            	setResult(RESULT_OK);
				finish();
            	break;
            }
        }
    };
	
    private final void resendVerificationCode(){
    	// A new callback is built for each resend, so its message starts as null on every request
    	// rather than carrying over from an earlier one.
    	DelegatingCallback loadCallback = new DelegatingCallback() {
			int result;
			String message;
			
			final void parseResult(JSONObject jo) throws JSONException {
				JSONObject Result = JSONUtils.getJSONObject(jo, "Result", JSONUtils.EMPTY_JSONOBJECT);
				// A missing Result object or back key yields -10, which matches no case below.
				result = JSONUtils.getInt(Result,"back",-10);
			}
			final Runnable showMessage = new Runnable() {
				
				@Override
				public void run() {
					Toast toast = Toast.makeText(ForgetPasswordForEmailSuccessActivity.this, message, Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			};
			
			@Override
			public void onStart() {
				getActivityHelper().setStatusFromResId(R.string.text_sending);
			}

			@Override
			public void onError(Exception ex) {
				getActivityHelper().handleError(ex);
			}

			@Override
			public void onFinish(Object responseBody, LoadCallback.LoadState flag)
					throws Exception {
				JSONObject jo = (JSONObject)responseBody;
				handleResponse(jo, flag);
			}
			
			public void handleResponse(JSONObject jo, LoadCallback.LoadState flag)
					throws Exception {
				getActivityHelper().hideLoading();
				// A toast appears only when the response has data and was accepted; otherwise the
				// loading indicator is hidden and nothing is shown.
				if(flag.hasData&&flag.accepted){
					parseResult(jo);
					// Only the codes -1, 0, 1 and 2 set a message. For example, back = 3 or the
					// default -10 leaves message null, so the isNotEmpty check skips the toast.
					switch (result) {
					case -1:
						message = getString(R.string.text_reg_account_no_register);
						break;
					case 0:
						message = getString(R.string.text_get_code_fail);
						break;
					case 1:
						message = getString(R.string.text_get_sent_ok_and_check_you_email);
						break;
					case 2:
						message = getString(R.string.text_get_code_once_a_day_2);
						break;
					}
					
					if(StringUtils.isNotEmpty(message)){
						// runOnUiThread makes sure the toast is shown on the main thread,
						// whichever thread delivers the response.
						runOnUiThread(showMessage);
					}
				}
			}
		};
		MobclickAgentUtils.onEvent(this, "GetVerificationCode");
		getAppService().sendForgetPasswordEmail(email, loadCallback);
    }
    
	@Override
	protected int getActivityFinishAminationAction() {
		return ACTIVITY_FINISH_WAY_IS_SLIDE_RIGHT_OUT;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.reg_forget_password_for_email_success);
		super.onCreate(savedInstanceState);
		
		getNavigationBarHelper().navLayout.setBackgroundResource(R.color.white);
		getNavigationBarHelper().titleLabel.setText(R.string.text_get_lost_password);
		getNavigationBarHelper().titleLabel.setTextColor(getResources().getColor(R.color.trend_name_color));
		// With the left navigation item hidden, the close button set up next is the only way out
		// in the navigation bar.
		getNavigationBarHelper().navLeft.setVisibility(View.INVISIBLE);
		getNavigationBarHelper().showRightCloseButton();
		getNavigationBarHelper().navRightText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setResult(RESULT_OK);
				finish();
			}
		});
		
		resentButton = (Button)findViewById(R.id.button_resent);
		okButton = (Button)findViewById(R.id.button_ok);
		tipsText = (TextView)findViewById(R.id.text_tips);
		// The address that is shown and resent to is the one ForgetPasswordForEmailActivity stored
		// as the current user's email, not a value from the Intent.
		email = getCurrentUser().email;
		tipsText.setText(getString(R.string.text_reg_active_you_account_email_check, email));
		
		resentButton.setOnClickListener(buttonClickListener);
		okButton.setOnClickListener(buttonClickListener);
	}
}

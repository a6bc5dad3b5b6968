/*
 * Lets the current user pick an industry and an identity, then submits both to the profile. The
 * industry arrives through onActivityResult and the identity through a scroller picker dialog.
 * Each path stores its code in a field and enables the done button only when identityCode is above
 * 0 and industryCode is non-empty. Done copies both fields onto getCurrentUser() and calls
 * submitUserProfile. The callback reads the response's back code and posts a runnable to mHandler,
 * which toasts and finishes on 0 or toasts a failure otherwise.
 */
package com.quadavik.app.me;

import android.content.DialogInterface;
import android.content.Intent;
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
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.api.DelegatingCallback;
import com.bellatro.client.android.api.LoadCallback;
import com.bellatro.client.android.dialog.ScrollerPickerDialog;
import com.bellatro.client.android.entity.constant.IndustryUniteCode;
import com.bellatro.client.android.entity.constant.UserIdentityCode;
import com.bellatro.client.android.entity.constant.UserIdentityConstant;
import com.bellatro.client.android.entity.constant.UserIndustryConstant;

import org.json.JSONObject;

/**
 * 完善我的主页:<选择我的行业和身份>
 * 
 */
public final class ImproveTheProfileSelectIndustryAndIdentityActivity extends
		AbstractBaseActivity {

	/**
	 * 编辑完成
	 */
	private Button doneButton;
	/**
	 * 行业单位
	 */
	private Button industryButton;
	/**
	 * 现在身份
	 */
	private Button identityButton; 
	/**
	 * 反馈信息
	 */
	private TextView feedbackText;
	/**
	 * 行业ID
	 */
	private String industryCode;
	/**
	 * 身份标识
	 */
	private int identityCode;

	/**
	 * One listener serves both the done and identity buttons and dispatches by view id. As a field
	 * initializer it already exists when onCreate attaches it.
	 */
	final View.OnClickListener clickListener = new View.OnClickListener() {

		// The two codes are written onto the user object before the request is sent, whatever the
		// request's outcome.
		void save() {
			getCurrentUser().iuCode = industryCode;
			getCurrentUser().identityCode = identityCode;

			getActivityHelper().setStatusFromResId(R.string.text_saving);

			getAppService().submitUserProfile(false, new DelegatingCallback() {

				// Only 0 counts as success. -2 is both the starting value and the default when
				// "back" is absent, so a response without Result.back shows the failure toast.
				int backCode = -2;

				// Reads backCode as left by handleResponse. It shows the success toast and
				// finishes the activity on 0, and shows the failure toast otherwise.
				final Runnable resultRunnable = new Runnable() {

					@Override
					public void run() {

						if (backCode == 0) {
							// 全部完成

							Toast toast = Toast.makeText(
									ImproveTheProfileSelectIndustryAndIdentityActivity.this,
									R.string.text_save_successfully,
									Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();

							ImproveTheProfileSelectIndustryAndIdentityActivity.this
									.finish();

						} else {

							Toast toast = Toast.makeText(
									ImproveTheProfileSelectIndustryAndIdentityActivity.this,
									R.string.text_save_failure,
									Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						}
					}
				};

				// Errors go only to the helper and resultRunnable is not posted, so no save toast
				// appears and the activity stays open.
				@Override
				public void onError(Exception e) {
					getActivityHelper().handleError(e);
				}

				@Override
				public void onStart() {

					// Resets to the failure default so that only a parsed "back" of 0 can mark
					// success.
					backCode = -2;
				}

				@Override
				public void onFinish(Object result, LoadCallback.LoadState state)
						throws Exception {

					// The result is cast to JSONObject; any other type throws ClassCastException
					// out of onFinish.
					handleResponse((JSONObject) result, state);
				}

				public void handleResponse(JSONObject result, LoadCallback.LoadState state)
						throws Exception {

					// A missing "Result" falls back to an empty object. For example,
					// {"Result":{"back":0}} gives backCode 0 and finishes the screen, while {}
					// gives -2 and a failure toast.
					JSONObject resultObject = JSONUtils.getJSONObject(result,
							"Result", JSONUtils.EMPTY_JSONOBJECT);

					backCode = JSONUtils.getInt(resultObject, "back", -2);

					// "Message" is looked up at the top level first, then inside Result, and tips
					// appear only when it is non-empty.
					JSONObject messageObject = JSONUtils.getJSONObject(result,
							"Message", null);
					if (messageObject == null) {
						messageObject = JSONUtils.getJSONObject(resultObject,
								"Message", null);
					}
					if (JSONUtils.isNotEmpty(messageObject)) {
						getActivityHelper().showTips(messageObject);
					}

					// The toast and finish run through mHandler rather than directly inside this
					// callback.
					mHandler.post(resultRunnable);
				}
			});
		}

		// Builds a picker from the identity string array. On confirm, the selected text is mapped
		// back to a UserIdentityCode, and a null mapping leaves all state unchanged.
		void selectIdentity() {

			ScrollerPickerDialog idTypeDialog = new ScrollerPickerDialog(
					getMainActivity());
			idTypeDialog.setFirstData(
					UserIdentityConstant.getIdentityStringArrays(), 1, null);
			idTypeDialog.setOnConfirmListener(new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

					ScrollerPickerDialog pickerDialog = (ScrollerPickerDialog) dialog;

					String identityString = pickerDialog.getFirstPicker()
							.getSelectedText();

					// 获取身份
					UserIdentityCode identityCode = UserIdentityConstant
							.getIdentityCode(identityString);

					if (null != identityCode) {

						// The field must be qualified because the local identityCode shadows it.
						// The done button then re-checks both conditions with the new value.
						ImproveTheProfileSelectIndustryAndIdentityActivity.this.identityCode = identityCode.code;

						identityButton.setText(identityCode.remark);

						// 完成按钮可用状态
						doneButton
								.setEnabled(ImproveTheProfileSelectIndustryAndIdentityActivity.this.identityCode > 0
										&& StringUtils
												.isNotEmpty(ImproveTheProfileSelectIndustryAndIdentityActivity.this.industryCode));
					}
				}
			});
			idTypeDialog.show();
		}

		// Only done and identity are routed here; the industry button uses the helper's listener
		// instead.
		@Override
		public void onClick(View v) {

			int id = v.getId();
			if (id == R.id.button_done) {

				save();

			} else if (id == R.id.button_identity) {

				selectIdentity();
			}
		}
	};

	/**
	 * Returning true for the back key consumes it, so Back cannot leave the screen; all other keys
	 * go through normal dispatch.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK){

			return true;
		} else {

			return super.dispatchKeyEvent(event);
		}
	}

	/**
	 * Acts only on request code 212 with RESULT_OK. If the returned code maps to no
	 * IndustryUniteCode, the field, label and button all stay unchanged.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 212
				&& resultCode == RESULT_OK) {

			String industryUnionCode = data
					.getStringExtra("result_industryUnionCode");
			IndustryUniteCode industryUniteCode = UserIndustryConstant
					.getIndustryUniteCode(industryUnionCode);

			if (industryUniteCode != null) {

				// 行业链编码
				industryCode = industryUniteCode.iuCode;

				// After storing the code and label, the same done-button rule used for identity is
				// applied.
				industryButton.setText(industryUniteCode.name);

				// 完成按钮可用状态
				doneButton.setEnabled(identityCode > 0
						&& StringUtils.isNotEmpty(industryCode));
			}
		}
	}

	@Override
	protected int getActivityFinishAminationAction() {

		return ACTIVITY_FINISH_WAY_IS_FADE_OUT;
	}

	/**
	 * The layout is set before super.onCreate, so the base class's setup already finds the content
	 * view in place.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		setContentView(R.layout.me_improve_the_profile_select_industry_and_identity);

		super.onCreate(savedInstanceState);

		// 完成按钮
		doneButton = (Button) findViewById(R.id.button_done);
		// 行业单位
		industryButton = (Button) findViewById(R.id.button_industry);
		// 现在身份
		identityButton = (Button) findViewById(R.id.button_identity);
		// 反馈信息
		feedbackText = (TextView) findViewById(R.id.text_feedback);

		// 初始化行业
		industryCode = getCurrentUser().iuCode;

		// An unknown stored code shows a blank label, while industryCode still keeps the user's
		// value.
		IndustryUniteCode industryUniteCode = UserIndustryConstant
				.getIndustryUniteCode(getCurrentUser().iuCode);
		industryButton
				.setText(industryUniteCode != null ? industryUniteCode.name
						: "");

		doneButton.setOnClickListener(clickListener);
		industryButton.setOnClickListener(getActivityHelper().industryFilterListener);
		identityButton.setOnClickListener(clickListener);
		feedbackText.setOnClickListener(getActivityHelper().feedbackClickListener);
		// setFlags replaces the paint's existing flags, so underline and antialiasing are the only
		// ones left.
		feedbackText.getPaint().setFlags(
				Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

		getNavigationBarHelper().navLayout
				.setBackgroundResource(R.color.white);
		getNavigationBarHelper().titleLabel
				.setText(R.string.text_me_rmt_secretary_perfect_segments_industry_and_identity); 
		getNavigationBarHelper().titleLabel
				.setTextColor(getResources().getColor(R.color.trend_name_color));
		// INVISIBLE hides both navigation buttons but keeps their layout space.
		getNavigationBarHelper().navRight
				.setVisibility(View.INVISIBLE);
		getNavigationBarHelper().navLeft
				.setVisibility(View.INVISIBLE);

		// Starts disabled because identityCode always starts at 0, even when an industry is
		// already stored.
		doneButton.setEnabled(false);
	}

}

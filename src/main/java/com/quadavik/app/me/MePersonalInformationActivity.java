/*
 * Lets a signed-in user edit their name, company, job, industry and identity, then saves the
 * profile to the server. onCreate loads the current user, and initViews wires the views and locks
 * audited fields behind a confirm dialog. fillViews then fills in the stored values. Industry
 * comes back from a picker activity through onActivityResult, and identity comes from a scroller
 * dialog. saveProfile checks the input, writes it into the shared UserProfile and sends it, and
 * saveCallback decides whether to close the screen.
 */
package com.quadavik.app.me;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quadavik.AbstractBaseActivity;
import com.quadavik.CityAndIndustryFilterSearchActivity;
import com.quadavik.MainActivity;
import com.quadavik.R;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.android.util.WordUtils;
import com.bellatro.client.android.api.DelegatingCallback;
import com.bellatro.client.android.api.LoadCallback;
import com.bellatro.client.android.api.UserProfile;
import com.bellatro.client.android.dialog.ScrollerPickerDialog;
import com.bellatro.client.android.entity.constant.IndustryUniteCode;
import com.bellatro.client.android.entity.constant.UserIdentityCode;
import com.bellatro.client.android.entity.constant.UserIdentityConstant;
import com.bellatro.client.android.entity.constant.UserImproveCityConstant;
import com.bellatro.client.android.entity.constant.UserIndustryConstant;

import java.util.ArrayList;

import org.json.JSONObject;

/** 
 * <p>个人信息-编辑Item.</p>
 */
public class MePersonalInformationActivity extends AbstractBaseActivity implements View.OnClickListener {

	/** 是否从推荐人列表进来 */
	private boolean fromRecommendList = false;
	/** 是否注册 */
	private boolean isRegister = false;
	
	private ViewGroup tipsLayout;
	private View guideView;

	/**
	 * The profile object shared with the base activity; saveProfile writes edits straight into it
	 * before the update is sent.
	 */
	private UserProfile currentUser;

	private TextView identityText;
	private EditText chineseNameEdit;
	private EditText companyNameEdit;
	private EditText jobNameEdit;
	private TextView industryText;
	private TextView profileMessageText;
	
	/**
	 * Filled in onCreate from the first-level city list, with entries matching the all-country
	 * label removed.
	 */
	ArrayList<String> cityList;

	/**
	 * Copied from the user in initViews and written back in saveProfile only when both are
	 * non-empty.
	 */
	private String provinceCode, cityCode;
	public String industryCode;
	private UserIdentityCode selectedIdentityCode;
	/**
	 * Starts as the user's stored identity and is replaced when the identity picker confirms a
	 * known label.
	 */
	private int identityCode;
	/**
	 * Set in saveProfile only when a non-empty industry differs from the stored one, and read by
	 * saveCallback after a successful save.
	 */
	boolean industryChanged;

	/** 用户是否已确认修改姓名、公司、职位 */
	private boolean nameEdited;
	private boolean companyEdited;
	private boolean jobEdited;

	/**
	 * 保存资料
	 * */
	private final View.OnClickListener saveClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			saveProfile();
		}
	};

	final LoadCallback<JSONObject> saveCallback = new DelegatingCallback() {

		@Override
		public void onStart() {
			getActivityHelper().setStatusFromResId(R.string.text_me_activity_profile_toast_info3);
		}

		// A missing "back" value defaults to -2, so only an explicit 0 counts as success.
		// "Message" is looked up at the top level first, then inside "Result".
		public void handleResult(JSONObject json, LoadCallback.LoadState state) throws Exception {
			JSONObject jbResult = JSONUtils.getJSONObject(json, "Result", JSONUtils.EMPTY_JSONOBJECT);
			int back = JSONUtils.getInt(jbResult, "back", -2);
			JSONObject joMessage = JSONUtils.getJSONObject(json, "Message", null);
			getActivityHelper().hideLoading();
			if (joMessage == null) {
				joMessage = JSONUtils.getJSONObject(jbResult, "Message", null);
			}
			if (JSONUtils.isNotEmpty(joMessage)) {
				getActivityHelper().showTips(joMessage);
			}

			if (back == 0) {// 保存成功
				// Only signals that industry data must be reread when saveProfile saw the industry
				// actually change.
				if (industryChanged) {
					getActivityHelper().markIndustryChanged();// 重读
				}

				// In register mode no toast or result is set. The overridden finish() then opens
				// the main screen instead.
				if (!isRegister) {
					showToast(getString(R.string.text_me_activity_profile_toast_info1), Toast.LENGTH_SHORT);
					MePersonalInformationActivity.this.setResult(RESULT_OK);
				}

				// 关闭当前Activity
				MePersonalInformationActivity.this.finish();

			} else {
				showToast(getString(R.string.text_me_activity_profile_toast_info2), Toast.LENGTH_SHORT);
				// On a failed save the screen stays open so the user can retry, unless it was
				// opened from the recommend list.
				if (fromRecommendList) {
					MePersonalInformationActivity.this.finish();
				}
			}
		}

		@Override
		public void onError(Exception e) {
			getActivityHelper().handleError(e);
		}

		@Override
		public void onFinish(Object json, LoadCallback.LoadState state) throws Exception {
			// Every finished load is routed through handleResult, so the response is expected to
			// be a JSONObject.
			handleResult((JSONObject) json, state);
		}

	};

	/** 修改资料Field点击Listener */
	private final View.OnClickListener editFieldClickListener = new View.OnClickListener() {

		@Override
		public void onClick(final View v) {// Tag 对应 ： 1:姓名 /2:公司/ 3:职位
			String message = null;
			// The tag is set in initViews only on fields locked by audit: 1 is the name, 2 the
			// company, 3 the job.
			final int type = (Integer) v.getTag();
			switch (type) {
			case 1:

				message = getString(R.string.text_me_activity_profile_dialog_change_user_name);
				break;

			case 2:
				message = getString(R.string.text_me_activity_profile_dialog_change_company_name);
				break;

			case 3:
				message = getString(R.string.text_me_activity_profile_dialog_change_job_name);
				break;
			}

			// The warning appears only until the user has confirmed one field. After that, all
			// three fields are touch-focusable and clicks pass through without a dialog.
			if (!nameEdited && !companyEdited && !jobEdited) {
				new AlertDialog.Builder(getMainActivity()).setMessage(message)
						.setNegativeButton(R.string.text_cancel, new DialogInterface.OnClickListener() {// 取消

									@Override
									public void onClick(DialogInterface dialog, int which) {

										dialog.dismiss();
									}
								})
						.setPositiveButton(R.string.text_continue, new DialogInterface.OnClickListener() {// 继续

									@Override
									public void onClick(DialogInterface dialog, int which) {

										switch (type) {

										case 1:
											nameEdited = true;
											break;

										case 2:
											companyEdited = true;
											break;
										case 3:
											jobEdited = true;
											break;
										}

										dialog.dismiss();

										// Confirming any one field unlocks all three fields for
										// touch focus. Focus and the keyboard then move to the
										// tapped field.
										chineseNameEdit.setFocusableInTouchMode(true);
										companyNameEdit.setFocusableInTouchMode(true);
										jobNameEdit.setFocusableInTouchMode(true);
										v.setFocusableInTouchMode(true);
										v.setFocusable(true);
										v.requestFocus();

										getActivityHelper().showKeyboard(v);
									}
								}).show();
			}
		}
	};

	@Override
	protected int getActivityFinishAminationAction() {
		return ACTIVITY_FINISH_WAY_IS_SLIDE_RIGHT_OUT;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The code 212 matches the request started in onClick for the industry picker. Unknown
		// union codes leave the current industry untouched.
		if (requestCode == 212 && resultCode == RESULT_OK) {

			IndustryUniteCode iuCode = UserIndustryConstant.getIndustryUniteCode(data.getStringExtra("result_industryUnionCode"));
			if (iuCode != null) {
				industryCode = iuCode.iuCode;
				industryText.setText(iuCode.name);
				industryText.setTextColor(Color.BLACK);
			}
		}
	}

	private ScrollerPickerDialog identityPicker;
	
	private final void showIdentityDialog() {

		// The picker is built once and reused, so its initial position reflects the identity at
		// first open only.
		if (identityPicker == null) {
			identityPicker = new ScrollerPickerDialog(this);
			UserIdentityCode identityCode = UserIdentityConstant.getIdentityCode(getCurrentUser().identity);
			ArrayList<String> identityData = UserIdentityConstant.getIdentityStringArrays();
			// Defaults to index 1 when the user has no known identity. If the remark appears more
			// than once, the last matching index wins.
			int position = 1;
			if (identityCode != null) {
				for (int i = 0; i < identityData.size(); i++) {
					if (identityCode.remark.equals(identityData.get(i))) {
						position = i;
					}
				}
			}

			identityPicker.setFirstData(identityData, position, null);

			identityPicker.setOnConfirmListener(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					String identityLabel = ((ScrollerPickerDialog) dialog).getFirstPicker().getSelectedText();

					// The selected label is mapped back to a code. An unmatched label leaves
					// identityCode and the text unchanged.
					selectedIdentityCode = UserIdentityConstant.getIdentityCode(identityLabel);
					if (selectedIdentityCode != null) {
						MePersonalInformationActivity.this.identityCode = selectedIdentityCode.code;
						identityText.setText(selectedIdentityCode.remark);
						identityText.setTextColor(Color.BLACK);
					}
				}
			});

		}
		identityPicker.show();

	}	
	
	public void initViews() {

		getNavigationBarHelper().titleLabel.setText(R.string.text_perfect_person);
		getNavigationBarHelper().showBackButton();
		getNavigationBarHelper().navLeft.setVisibility(View.VISIBLE);
		getNavigationBarHelper().navRight.setVisibility(View.GONE);// 隐藏
		getNavigationBarHelper().navRightText.setVisibility(View.VISIBLE);

		getNavigationBarHelper().navRightText.setText(R.string.text_save);

		getNavigationBarHelper().navRightText.setOnClickListener(saveClickListener);

		// Both flags come from the launching intent and change how saveCallback and finish() close
		// the screen.
		fromRecommendList = getIntent().getBooleanExtra("extra_is_recommend_user_list", false);
		isRegister = getIntent().getBooleanExtra("extra_is_register", false);
		tipsLayout = (ViewGroup) findViewById(R.id.tips_layout);
		
		chineseNameEdit = ((EditText) findViewById(R.id.ed_chinese_name));
		companyNameEdit = ((EditText) findViewById(R.id.ed_company_name));
		jobNameEdit = ((EditText) findViewById(R.id.ed_job_name));

		industryText = (TextView) findViewById(R.id.tx_industry);
		identityText = (TextView) findViewById(R.id.tx_identity);
		profileMessageText = (TextView)findViewById(R.id.profile_mes);
		
		industryText.setOnClickListener(this);
		identityText.setOnClickListener(this);
		// Working copies that the pickers modify. They reach currentUser only in saveProfile.
		identityCode = currentUser.identity;
		industryCode = currentUser.industryCode;
		provinceCode = currentUser.provinceCode;
		cityCode = currentUser.cityCode;

		// An audited user (auditState 1) gets a locked name field. Inside this branch the
		// expression yields false, so editing needs the confirm dialog.
		if (currentUser.auditState == 1) {
			// 是否已经开放修改权限
			chineseNameEdit.setFocusableInTouchMode((currentUser.auditState == 1)?false:true);
			chineseNameEdit.setTag(Integer.valueOf(1));
			chineseNameEdit.setOnClickListener(editFieldClickListener);
		} else {
			chineseNameEdit.setFocusableInTouchMode(true);
		}

		// Company and job are locked only when audited and already non-empty. An empty field stays
		// freely editable even for an audited user.
		if (StringUtils.isNotEmpty(currentUser.company) && currentUser.auditState == 1) {
			companyNameEdit.setFocusableInTouchMode((currentUser.auditState == 1)? false:true);
			companyNameEdit.setTag(Integer.valueOf(2));
			companyNameEdit.setOnClickListener(editFieldClickListener);
		} else {
			companyNameEdit.setFocusableInTouchMode(true);
		}

		if (StringUtils.isNotEmpty(currentUser.job) && currentUser.auditState == 1) {
			jobNameEdit.setFocusableInTouchMode((currentUser.auditState == 1)?false:true);
			jobNameEdit.setTag(Integer.valueOf(3));
			jobNameEdit.setOnClickListener(editFieldClickListener);
		} else {
			jobNameEdit.setFocusableInTouchMode(true);
		}
		
		//根据完美程度来确定动态在主页显示的提示
		if(!StringUtils.isEmpty(currentUser.company) && !StringUtils.isEmpty(currentUser.job)){
			
			if(getCurrentUser().perfectState == -1){
				profileMessageText.setVisibility(View.VISIBLE);
				profileMessageText.setText(R.string.text_product_perfect_profile_mes1);
			}else{
				profileMessageText.setVisibility(View.GONE);
			}
		}else{
			profileMessageText.setVisibility(View.VISIBLE);
			profileMessageText.setText(R.string.text_product_perfect_profile_mes);
		}

		if(isRegister){
			
			// The guide overlay is inflated once. Tapping it clears the tips layout and drops the
			// view, so a later initViews call would inflate a new one.
			if(guideView == null){
				guideView = getLayoutInflater().inflate(R.layout.tips_layer_guide_me, null);
				guideView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						tipsLayout.removeAllViews();
						guideView = null;
						tipsLayout.setVisibility(View.GONE);
					}
				});
			}
			
			tipsLayout.removeAllViews();
			tipsLayout.addView(guideView);
			tipsLayout.setVisibility(View.VISIBLE);
		}else{
			
			tipsLayout.setVisibility(View.GONE);
		}
	}

	public void fillViews() {

		// Setting the text is deferred through mHandler, so it happens after onCreate has finished
		// wiring the views.
		mHandler.post(new Runnable() {

			@Override
			public void run() {

				chineseNameEdit.setText(currentUser.name);
				companyNameEdit.setText(currentUser.company);
				jobNameEdit.setText(currentUser.job);

				IndustryUniteCode industryCode = UserIndustryConstant.getIndustryUniteCode(getCurrentUser().industryCode);
				if (industryCode != null) {
					industryText.setText(industryCode.name);
					industryText.setTextColor(Color.BLACK);
				}

				// Identities of 0 or below are treated as unset and keep the placeholder text.
				if (getCurrentUser().identity > 0) {

					identityText.setText(UserIdentityConstant.getIdentityCode(getCurrentUser().identity).remark);
					identityText.setTextColor(Color.BLACK);

				}

			}
		});
	}

	/**
	 * 保存资料
	 * */
	public void saveProfile() {

		 String companyName = companyNameEdit.getText().toString();
         String jobName = jobNameEdit.getText().toString();
         String chineseName = chineseNameEdit.getText().toString();
         // Checks run in order and stop at the first failure: empty name, invalid name characters,
         // illegal words, then company and job validity.
         if(StringUtils.isEmpty(chineseName)){
         	
         	 Toast.makeText(getMainActivity(), R.string.hint_input_chinese_name, Toast.LENGTH_SHORT).show();
         }
         else if(!WordUtils.checkChineseNameValidate(chineseName)) {
         	Toast.makeText(getMainActivity(), R.string.error_chinese_name_do_not_input_any_other_words_2, Toast.LENGTH_SHORT).show();
         }
         else if(WordUtils.hasIllegalChineseNameString(chineseName)) {
         	Toast.makeText(getMainActivity(), R.string.error_chinese_name_has_illegal_word_please_check_it, Toast.LENGTH_SHORT).show();
         }
         else {
         	if(WordUtils.checkUserCompanyAndJobInputValidate(companyName)
         			&& WordUtils.checkUserCompanyAndJobInputValidate(jobName)){
					boolean modifyCompanyAndJobName = false;
					// True if any of name, company or job differs. For example, an unchanged name
					// with company "A" changed to "B" yields true and resets auditState to 0
					// below.
					if (!(chineseName.equals(currentUser.name)
							&& companyName.equals(currentUser.company) && jobName
							.equals(currentUser.job))) {

						modifyCompanyAndJobName = true;
					}
			
					// 姓名、公司名称或工作名称修改，则标记为未审核
					if (modifyCompanyAndJobName) {
						currentUser.auditState = 0;
					}
					currentUser.name = chineseName;
					currentUser.company = companyName;
					currentUser.job = jobName;
					if (StringUtils.isNotEmpty(provinceCode)
							&& StringUtils.isNotEmpty(cityCode)) {
						currentUser.provinceCode = provinceCode;
						currentUser.cityCode = cityCode;
					}

					if (StringUtils.isNotEmpty(industryCode)&& !industryCode.equals(currentUser.industryCode)) {
						industryChanged =  true;
					}
					// Assigned even when empty, so a cleared industry overwrites the stored one
					// without marking industryChanged.
					currentUser.industryCode = industryCode;
					if (StringUtils.isNotEmpty(Integer.valueOf(identityCode))) {
						currentUser.identity = identityCode;
					}

					currentUser.load();

					// The modify flag tells the server whether audited fields changed.
					// saveCallback handles the reply and closing.
					getAppService().updateProfile(modifyCompanyAndJobName,saveCallback);
			}
			else {
				Toast.makeText(this, R.string.error_company_or_job_input_validate_please_try_again, Toast.LENGTH_SHORT).show();
			}
         }
	}

	/**
	 * 监听响应事件处理
	 * 
	 * @see View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(final View v) {
		switch (v.getId()) {

		case R.id.tx_industry:
			
			Intent intent = new Intent(getMainActivity(), CityAndIndustryFilterSearchActivity.class);
			intent.putExtra("extra_chooseType", 2);
			intent.putExtra("extra_industryUnionCode", industryCode);
			// Request code 212 is what onActivityResult checks for. The current code is passed so
			// the picker can preselect it.
			startActivityForResult(intent, 212);
			getMainActivity().overridePendingTransition(R.anim.in_from_bottom, R.anim.no_anim);
			break;

		case R.id.tx_identity:

			showIdentityDialog();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// The layout is set before super.onCreate, and currentUser is loaded before initViews,
		// which reads it and finds views from this layout.
		super.setContentView(R.layout.me_personalinformation_activity);
		super.onCreate(savedInstanceState);
		currentUser = getCurrentUser();

		cityList = UserImproveCityConstant.getFirstCities(getMainActivity());
		for (int i = 0; i < cityList.size(); i++) {
			if (cityList.get(i).equals(getString(R.string.text_region_all_country))) {
				cityList.remove(i);
			}
		}

		initViews();

		// 从本地中获取用户信息
		fillViews();

	}

	@Override
	public void finish() {
		// In register mode, closing this screen, whether on a successful save or by going back,
		// opens the main screen on tab index 5 and clears the activities above it.
		super.finish();
		if (isRegister) {
			// 启动主界面
			Intent intent = new Intent(this, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("extra_tabbarIndex", 5);
			intent.putExtra("extra_is_register", true);
			startFadeActivity(intent);
		}
	}

}

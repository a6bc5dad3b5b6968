/*
 * An Android screen for viewing and editing the current user's profile: names, gender, birthday,
 * phone numbers, emails, QQ/WeChat/Weibo/LinkedIn bindings and work details. onCreate takes the
 * profile from getCurrentUser() and copies its phones, emails, industry, identity and region into
 * activity fields. It wires the views and fills them through refreshUserInfo, refreshPhoneViews,
 * refreshEmailViews and refreshWorkInfoViews, so edits live only in widgets and fields at first.
 * Phone and email lists are edited in child activities whose results arrive in onActivityResult,
 * and verification goes through server requests followed by validation screens. The save button
 * runs saveProfile, which validates input, writes everything into the profile, stores it locally
 * and sends it to the server, with saveCallback closing the screen on success.
 */
package com.quadavik.app.me;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quadavik.AbstractBaseActivity;
import com.quadavik.CityAndIndustryFilterSearchActivity;
import com.quadavik.R;
import com.quadavik.ui.DialogButtonListeners;
import com.quadavik.wxapi.WXEntryActivity;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.LogUtils;
import com.bellatro.android.util.MobclickAgentUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.android.util.WordUtils;
import com.bellatro.client.android.api.DelegatingCallback;
import com.bellatro.client.android.api.LoadCallback;
import com.bellatro.client.android.api.UserProfile;
import com.bellatro.client.android.dialog.ScrollerPickerDialog;
import com.bellatro.client.android.dialog.SimpleItemsDialog;
import com.bellatro.client.android.entity.ErrorCode;
import com.bellatro.client.android.entity.connect.LinkedInConnect;
import com.bellatro.client.android.entity.connect.TencentQQConnect;
import com.bellatro.client.android.entity.connect.WeiXin;
import com.bellatro.client.android.entity.connect.WeiboConnect;
import com.bellatro.client.android.entity.constant.IndustryUniteCode;
import com.bellatro.client.android.entity.constant.UserIdentityCode;
import com.bellatro.client.android.entity.constant.UserIdentityConstant;
import com.bellatro.client.android.entity.constant.UserImproveCityConstant;
import com.bellatro.client.android.entity.constant.UserIndustryConstant;
import com.bellatro.client.android.view.ScrollerNumberPicker;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

/**
 * 用户基本信息界面
 */
public class MeBasicInformationActivity extends AbstractBaseActivity implements View.OnClickListener{

	/** 个人用户基本信息类 */
	private UserProfile userProfile;

	/** 中文姓名输入框 */
	private EditText chineseNameEdit;

	/** 英文姓名输入框 */
	private EditText englishNameEdit;

	/** 性别显示和选择控件 */
	private TextView genderText;

	/** 性别布尔值,false为女,true为男 */
	private boolean isMale = false;

	/** 出生日期控件 */
	private TextView birthdayText;

	/** 手机号码布局 */
	private LinearLayout inputPhoneLayout, mobilePhoneLayout, homePhoneLayout, officePhoneLayout, faxPhoneLayout, otherPhone1Layout, otherPhone2Layout, otherPhone3Layout;

	/** 邮箱布局 */
	private LinearLayout inputEmailLayout, emailAddressLayout, email2ndLayout, email3rdLayout;

	/** 手机+号码控件 */
	private TextView inputPhoneText, mobilePhoneText, homePhoneText, officePhoneText, faxPhoneText, otherPhone1Text, otherPhone3Text, otherPhone2Text;

	/** 邮箱+号码控件 */
	private TextView inputEmailText, emailAddressText, email2ndText, email3rdText;

	/** 手机认证图标 */
	private ImageView mobilePhoneBindIcon;

	/** 邮箱认证图标 */
	private ImageView emailAddressBindIcon, email2ndBindIcon, email3rdBindIcon;

	/** 手机注册账号 */
	private TextView phoneRegisterAccountText;

	/** 邮箱注册账号 */
	private TextView emailRegisterAccountText;

	/** linkedIn绑定 */
	private TextView linkedInText;

	/** qq绑定 */
	private ImageView qqIcon;

	/** QQ号码输入框 */
	private EditText qqEdit;

	/**
	 * Icon whose background reflects whether a WeChat open id is stored; tapping it starts WeChat
	 * authorization through wechatBindClickListener once an account has been typed.
	 */
	private ImageView wechatIcon;

	/** 微信账号输入框 */
	private EditText wechatEdit;

	/** 新浪微薄绑定 */
	private TextView sinaWeiboText;

	/** 输入的中文姓名 */
	private String chineseName;

	/** 输入的英文姓名 */
	private String englishName;

	/** 出生日期 年月日 */
	private int birthYear, birthMonth, birthDay;

	/** qq号码 */
	private String qqNumber;

	/** wechat account */
	private String wechatAccount;

	/** 已确认修改中文姓名 */
	private boolean userNameEditConfirmed;

	/** 已确认修改公司名称 */
	private boolean companyNameEditConfirmed;

	/** 已确认修改职位名称 */
	private boolean jobNameEditConfirmed;

	// #BEGIN 手机号码
	private String mobilePhone, homePhone, officePhone, faxPhone, otherPhone1, otherPhone2, otherPhone3;

	// #END

	// #BEGIN 邮箱
	private String emailAddress, email2nd, email3rd;

	// #END

	/** 输入的工作相关信息 */
	private EditText companyNameEdit, jobNameEdit, companyAddressEdit, companyUrlEdit;

	/**
	 * Built lazily on the first showIdentityPicker call and reused afterwards, so its list and
	 * starting position come from the identity type at that first call.
	 */
	private ScrollerPickerDialog identityPickerDialog;

	/** 行业统一码 */
	public String industryUnionCode;

	/** 身份 */
	private UserIdentityCode selectedIdentity;

	/** 身份类型 */
	private int identityType;

	/** 行业textview控件 */
	private TextView industryText;

	/** 身份textview控件 */
	private TextView identityText;

	/** 地区textview控件 */
	private TextView regionText;

	/** 一级地区 */
	private String firstCity;

	/** 二级地区 */
	private String secondCity;

	/** 行业是否已更改 */
	boolean industryChanged;

	/** 一级城市 */
	ArrayList<String> firstCities;

	/** 用户手机验证请求码 */
	private static final int REQUEST_PHONE_VALIDATION = 244;

	/** 用户邮箱验证请求码 */
	private static final int REQUEST_EMAIL_VALIDATION = 243;

	/** 用户手机列表界面 */
	private static final int ACTIVITY_REQUEST_CODE_EDIT_MY_PHONE = 231;

	/** 用户邮箱列表界面 */
	private static final int ACTIVITY_REQUEST_CODE_EDIT_MY_EMAIL = 232;

	/** 行业列表界面 */
	private static final int ACTIVITY_REQUEST_CODE_INDUSTRY = 212;

	/** 刷新界面的Runnable */
	private final Runnable refreshViewsRunnable = new Runnable() {
		// Copies profile values into the basic-info widgets; refreshUserInfo posts it to mHandler
		// so the widget updates happen in a handler task rather than inside the caller.
		@Override
		public void run() {

			// the current user's chinese name
			if (StringUtils.isNotEmpty(userProfile.chineseName)) {
				// Only non-empty names overwrite the field, so an empty stored name leaves the
				// layout's hint or any typed text untouched.
				chineseNameEdit.setText(userProfile.chineseName);
				// Moves the cursor to the end of the loaded name so further typing appends to it.
				chineseNameEdit.setSelection(userProfile.chineseName.length());
			}
			// the current user's english name
			if (StringUtils.isNotEmpty(userProfile.englishName)) {
				englishNameEdit.setText(userProfile.englishName);
			}
			// isMale is read when this runnable executes, not when it is posted, so the gender
			// assignment that follows the post in refreshUserInfo is seen as long as the runnable
			// runs after that method returns.
			genderText.setText(isMale ? "男" : "女");
			genderText.setTextColor(Color.BLACK);
			// the current user's birthday
			if ((userProfile.birthYear + userProfile.birthMonth + userProfile.birthDay) > 0) {
				// A birthday is shown only when year, month and day sum above zero; for 1990, 5
				// and 3 the text is "1990-5-3", with no zero padding.
				birthdayText.setText(userProfile.birthYear + "-" + userProfile.birthMonth + "-" + userProfile.birthDay);
				birthdayText.setTextColor(Color.BLACK);
			}
			// the current user's QQ
			if (StringUtils.isNotEmpty(userProfile.qqNumber)) {
				// The typed QQ number and the bound state are separate: the number fills the edit
				// box, while the icon below depends only on whether an open id is stored.
				qqEdit.setText(userProfile.qqNumber);
			}
			// A non-empty qqOpenId means QQ authorization has been bound to this account, so the
			// bound icon is chosen.
			qqIcon.setBackgroundResource(StringUtils.isNotEmpty(userProfile.qqOpenId) ? R.drawable.me_ic_bind_qq : R.drawable.me_ic_unbind_qq);

			// the current user's WeChat account
			if (StringUtils.isNotEmpty(userProfile.wechatAccount)) {
				wechatEdit.setText(userProfile.wechatAccount);
			}
			// Same rule as QQ: the WeChat icon shows bound only when weChatOpenId is non-empty.
			wechatIcon.setBackgroundResource(StringUtils.isNotEmpty(userProfile.weChatOpenId) ? R.drawable.me_ic_bind_wechat : R.drawable.me_ic_unbind_wechat);

			// the current user's sinaweibo
			if (userProfile.weiboUid > 0) {
				sinaWeiboText.setText(getString(R.string.text_binded));
				sinaWeiboText.setTextColor(Color.BLACK);
			}
			// the current user's linkedin
			if (StringUtils.isNotEmpty(userProfile.linkedInId)) {
				linkedInText.setText(getString(R.string.text_binded));
				linkedInText.setTextColor(Color.BLACK);
			}

		}
	};

	/**
	 * 基本信息界面保存按钮单击事件
	 */
	private final View.OnClickListener saveClickListener = new View.OnClickListener() {
		// Tapping the navigation bar's "save" text runs the whole validate-and-upload sequence in
		// saveProfile.
		@Override
		public void onClick(View v) {
			// 开始保存个人用户基本数据
			saveProfile();
		}
	};

	/**
	 * 保存用户个人联系信息成功回调函数
	 */
	final LoadCallback<JSONObject> saveCallback = new DelegatingCallback() {

		// Shows a status message while the profile upload is in progress; handleResult hides it
		// again.
		@Override
		public void onStart() {
			getActivityHelper().setStatusFromResId(R.string.text_me_activity_profile_toast_info3);
		}

		@Override
		public void onFinish(Object result, LoadCallback.LoadState loadState) throws Exception {
			// The server reply is treated as a JSON object and handed to handleResult.
			handleResult((JSONObject) result, loadState);
		}

		public void handleResult(JSONObject jo, LoadCallback.LoadState loadState) throws Exception {

			// A missing "Result" falls back to an empty object so the lookups below do not fail,
			// and a missing "back" reads as -2, which the branch below treats as a failure.
			JSONObject result = JSONUtils.getJSONObject(jo, "Result", JSONUtils.EMPTY_JSONOBJECT);
			int back = JSONUtils.getInt(result, "back", -2);
			// An error message may sit at the top level of the reply or inside "Result"; the top
			// level is checked first and "Result" only when that is absent.
			JSONObject message = JSONUtils.getJSONObject(jo, "Message", null);

			// 关闭等待框
			getActivityHelper().hideLoading();
			if (message == null) {
				message = JSONUtils.getJSONObject(result, "Message", null);
			}
			if (JSONUtils.isNotEmpty(message)) {
				// show error message
				getActivityHelper().showTips(message);
			}

			// 刷新界面上的用户信息
			runOnUiThread(new Runnable() {

				@Override
				public void run() {


					// 更新全局用户信息
					refreshUserInfo();

				}

			});

			// back equal to 0 is the only success value: the industry change is reported if
			// saveProfile detected one, RESULT_OK is set for the caller and the screen closes.
			if (back == 0) {
				
				if (industryChanged) {
					getActivityHelper().markIndustryChanged();
					
				}
				showToast(getString(R.string.text_me_activity_profile_toast_info1), Toast.LENGTH_SHORT);
				setResult(Activity.RESULT_OK);
				finish();
			} else {
				// On any other back value the screen stays open with the typed values still
				// present, so the user can retry.
				showToast(getString(R.string.text_me_activity_profile_toast_info2), Toast.LENGTH_SHORT);
			}
		}

		@Override
		public void onError(Exception e) {
			getActivityHelper().handleError(e);
		}
	};

	/**
	 * 初始化界面元素
	 */
	public void initBasicInfoViews() {
		// 导航栏
		getNavigationBarHelper().titleLabel.setText(R.string.text_base_information);
		// The right side of the navigation bar swaps its icon for a "save" text button wired to
		// saveClickListener.
		getNavigationBarHelper().showBackButton();
		getNavigationBarHelper().navLeft.setVisibility(View.VISIBLE);
		getNavigationBarHelper().navRight.setVisibility(View.GONE);
		getNavigationBarHelper().navRightText.setVisibility(View.VISIBLE);
		getNavigationBarHelper().navRightText.setText(R.string.text_save);
		getNavigationBarHelper().navRightText.setOnClickListener(saveClickListener);

		// Every findViewById below must run before any refresh method, since those methods write
		// to these fields without null checks.
		chineseNameEdit = (EditText) findViewById(R.id.ed_chinese_name);
		englishNameEdit = (EditText) findViewById(R.id.ed_englishName);
		genderText = (TextView) findViewById(R.id.tx_gender);
		birthdayText = (TextView) findViewById(R.id.tx_birthday);
		// 手机
		inputPhoneLayout = (LinearLayout) findViewById(R.id.ln_input_phone);
		mobilePhoneLayout = (LinearLayout) findViewById(R.id.ln_mobilephone);
		homePhoneLayout = (LinearLayout) findViewById(R.id.ln_homephone);
		officePhoneLayout = (LinearLayout) findViewById(R.id.ln_officephone);
		faxPhoneLayout = (LinearLayout) findViewById(R.id.ln_faxphone);
		otherPhone1Layout = (LinearLayout) findViewById(R.id.ln_otherphone1);
		otherPhone2Layout = (LinearLayout) findViewById(R.id.ln_otherphone2);
		otherPhone3Layout = (LinearLayout) findViewById(R.id.ln_otherphone3);
		inputPhoneText = (TextView) findViewById(R.id.tx_input_phone);
		mobilePhoneText = (TextView) findViewById(R.id.tx_mobilephone);
		homePhoneText = (TextView) findViewById(R.id.tx_homephone);
		officePhoneText = (TextView) findViewById(R.id.tx_officephone);
		faxPhoneText = (TextView) findViewById(R.id.tx_faxphone);
		otherPhone1Text = (TextView) findViewById(R.id.tx_otherphone1);
		otherPhone3Text = (TextView) findViewById(R.id.tx_otherphone3);
		otherPhone2Text = (TextView) findViewById(R.id.tx_otherphone2);
		phoneRegisterAccountText = (TextView) findViewById(R.id.tx_phone_register_account);
		mobilePhoneBindIcon = (ImageView) findViewById(R.id.img_mobilephone);
		// 邮箱
		inputEmailLayout = (LinearLayout) findViewById(R.id.ln_input_email);
		emailAddressLayout = (LinearLayout) findViewById(R.id.ln_emailaddress);
		email2ndLayout = (LinearLayout) findViewById(R.id.ln_email2nd);
		email3rdLayout = (LinearLayout) findViewById(R.id.ln_email3rd);
		inputEmailText = (TextView) findViewById(R.id.tx_input_email);
		emailAddressText = (TextView) findViewById(R.id.tx_emailaddress);
		email2ndText = (TextView) findViewById(R.id.tx_email2nd);
		email3rdText = (TextView) findViewById(R.id.tx_email3rd);
		emailRegisterAccountText = (TextView) findViewById(R.id.tx_email_register_account);
		emailAddressBindIcon = (ImageView) findViewById(R.id.img_emailaddress);
		email2ndBindIcon = (ImageView) findViewById(R.id.img_email2nd);
		email3rdBindIcon = (ImageView) findViewById(R.id.img_email3rd);
		qqEdit = (EditText) findViewById(R.id.ed_qq);
		qqIcon = (ImageView) findViewById(R.id.img_qq);
		wechatEdit = (EditText) findViewById(R.id.ed_wechat);
		wechatIcon = (ImageView) findViewById(R.id.img_wechat);
		sinaWeiboText = (TextView) findViewById(R.id.tx_sinaweibo);
		linkedInText = (TextView) findViewById(R.id.tx_linkedin);
		// mobileLayout and emailLayout are declared near the end of the class but must be found
		// here before their tags and listeners are set.
		mobileLayout = (LinearLayout) findViewById(R.id.ln_mobile);
		emailLayout = (LinearLayout) findViewById(R.id.ln_email);

		// 各个社交账号
		qqIcon.setOnClickListener(qqBindClickListener);
		wechatIcon.setOnClickListener(wechatBindClickListener);

		// 绑定点击事件
		mobilePhoneBindIcon.setOnClickListener(this);
		emailAddressBindIcon.setOnClickListener(this);
		email2ndBindIcon.setOnClickListener(this);
		email3rdBindIcon.setOnClickListener(this);
		genderText.setOnClickListener(this);
		birthdayText.setOnClickListener(this);

		// 微薄
		sinaWeiboText.setOnClickListener(weiboClickListener);

		// linkedin 绑定
		linkedInText.setOnClickListener(linkedInClickListener);

		// 手机
		inputPhoneText.setTag(Integer.valueOf(1));// 1
		inputPhoneText.setOnClickListener(phoneClickListener);
		mobilePhoneText.setTag(Integer.valueOf(2));// 2
		mobilePhoneText.setOnClickListener(phoneClickListener);
		// The whole mobile row uses tag 2 as well, so tapping anywhere on it opens the editor at
		// the mobile position, like tapping the number text.
		mobileLayout.setTag(Integer.valueOf(2));
		mobileLayout.setOnClickListener(phoneClickListener);
		homePhoneText.setTag(Integer.valueOf(3));// 3
		homePhoneText.setOnClickListener(phoneClickListener);
		officePhoneText.setTag(Integer.valueOf(4));// 4
		officePhoneText.setOnClickListener(phoneClickListener);
		faxPhoneText.setTag(Integer.valueOf(5));// 5
		faxPhoneText.setOnClickListener(phoneClickListener);
		otherPhone1Text.setTag(Integer.valueOf(6));// 6
		otherPhone1Text.setOnClickListener(phoneClickListener);
		// otherPhone3Text is given tag 7 and otherPhone2Text tag 8, the order used by the editor's
		// position extra.
		otherPhone3Text.setTag(Integer.valueOf(7));// 7
		otherPhone3Text.setOnClickListener(phoneClickListener);
		otherPhone2Text.setTag(Integer.valueOf(8));// 8
		otherPhone2Text.setOnClickListener(phoneClickListener);

		// 邮箱
		inputEmailText.setTag(Integer.valueOf(1));// 01
		inputEmailText.setOnClickListener(emailClickListener);
		emailAddressText.setTag(Integer.valueOf(2));// 02
		emailAddressText.setOnClickListener(emailClickListener);
		emailLayout.setTag(Integer.valueOf(2));// 02
		emailLayout.setOnClickListener(emailClickListener);
		email2ndText.setTag(Integer.valueOf(3));// 03
		email2ndText.setOnClickListener(emailClickListener);
		email3rdText.setTag(Integer.valueOf(4));// 04
		email3rdText.setOnClickListener(emailClickListener);

		// With lockState 1 the Chinese name cannot be focused by touch; taps go to
		// lockedFieldClickListener with tag 1, which selects the name message and the
		// userNameEditConfirmed flag there.
		if (userProfile.lockState == 1) {
			chineseNameEdit.setFocusableInTouchMode(false);// 不可输入
			chineseNameEdit.setTag(Integer.valueOf(1));// 01
			chineseNameEdit.setOnClickListener(lockedFieldClickListener);
		} else {
			chineseNameEdit.setFocusableInTouchMode(true);// 可输入
		}
	}

	/** 初始化工作信息界面元素 */
	public void initWorkInfoViews() {
		// 工作信息
		companyNameEdit = (EditText) findViewById(R.id.ed_company_name);
		jobNameEdit = (EditText) findViewById(R.id.ed_job_name);

		industryText = (TextView) findViewById(R.id.tx_industry);
		identityText = (TextView) findViewById(R.id.tx_identity);
		regionText = (TextView) findViewById(R.id.tx_region);
		companyAddressEdit = (EditText) findViewById(R.id.ed_company_address);
		companyUrlEdit = (EditText) findViewById(R.id.ed_company_url);
		industryText.setOnClickListener(this);
		regionText.setOnClickListener(this);
		identityText.setOnClickListener(this);
		// 保存取出来最新的数据--办理更新
		identityType = userProfile.identityType;
		industryUnionCode = userProfile.industryUnionCode;
		firstCity = userProfile.firstCity;
		secondCity = userProfile.secondCity;
		// 公司名称
		if (StringUtils.isNotEmpty(userProfile.companyName) && userProfile.lockState == 1) {
			companyNameEdit.setFocusableInTouchMode(false);// 不可输入
			companyNameEdit.setTag(Integer.valueOf(2));// 02
			companyNameEdit.setOnClickListener(lockedFieldClickListener);
		} else {
			companyNameEdit.setFocusableInTouchMode(true);// 可输入
		}
		// 职位
		if (StringUtils.isNotEmpty(userProfile.jobName) && userProfile.lockState == 1) {
			jobNameEdit.setFocusableInTouchMode(false);// 不可输入
			jobNameEdit.setTag(Integer.valueOf(3));// 03
			jobNameEdit.setOnClickListener(lockedFieldClickListener);
		} else {
			jobNameEdit.setFocusableInTouchMode(true);// 可输入
		}

	}

	/**
	 * 更新UI控件里面用户的基本信息
	 */
	public void refreshUserInfo() { // 调用UI线程，更新界面
		// The widget refresh is posted first, but the fields assigned below are not used by that
		// runnable except isMale, which it reads at run time.
		mHandler.post(refreshViewsRunnable);
		// Gender 1 means male and 0 female; any other stored value leaves isMale as it was, false
		// by default.
		if (userProfile.gender == 1) {
			isMale = true;
		} else if (userProfile.gender == 0) {
			isMale = false;
		}
	
		// Phones and emails are copied into working fields; the phone and email views display
		// these, the child editors replace them, and saveProfile compares them with the profile to
		// decide which verification bits to clear.
		mobilePhone = userProfile.mobilePhone;
		homePhone = userProfile.homePhone;
		officePhone = userProfile.officePhone;
		faxPhone = userProfile.faxPhone;
		otherPhone1 = userProfile.otherPhone1;
		otherPhone2 = userProfile.otherPhone2;
		otherPhone3 = userProfile.otherPhone3;
		emailAddress = userProfile.emailAddress;
		email2nd = userProfile.email2nd;
		email3rd = userProfile.email3rd;
	}

	/**
	 * 刷新UI控件手机信息
	 */
	public void refreshPhoneViews() {

		// Each phone row is shown only when its number is non-empty.
		mobilePhoneLayout.setVisibility(StringUtils.isNotEmpty(mobilePhone) ? View.VISIBLE : View.GONE);
		// When the login account equals the mobile number, the verify icon is replaced by the
		// "registered account" label, since that number is the account itself.
		if (userProfile.account != null && userProfile.account.equals(mobilePhone)) {
			mobilePhoneBindIcon.setVisibility(View.GONE);
			phoneRegisterAccountText.setVisibility(View.VISIBLE);
		} else {
			phoneRegisterAccountText.setVisibility(View.GONE);
			// The verified icon needs both an unchanged number and bit 3 of verifyFlags; with
			// verifyFlags 9, (9 >> 3) % 2 is 1 so the icon shows bound, while a number just
			// changed in the editor always shows unbound until saved and verified.
			if (mobilePhone.equals(userProfile.mobilePhone)) {
				// verifyFlags 第3位为手机验证标识
				mobilePhoneBindIcon.setBackgroundResource(((userProfile.verifyFlags >> 3) % 2 == 1) ? R.drawable.me_ic_bindphone : R.drawable.me_ic_unbindphone);
			} else {
				mobilePhoneBindIcon.setBackgroundResource(R.drawable.me_ic_unbindphone);

			}
		}
		// The mobile text is set even when the row is hidden, so the view always holds the current
		// working value.
		mobilePhoneText.setText(mobilePhone);

		// 家庭
		homePhoneLayout.setVisibility(StringUtils.isNotEmpty(homePhone) ? View.VISIBLE : View.GONE);
		homePhoneText.setText(homePhone);
		// 办公室
		officePhoneLayout.setVisibility(StringUtils.isNotEmpty(officePhone) ? View.VISIBLE : View.GONE);
		officePhoneText.setText(officePhone);
		// 公司传真
		faxPhoneLayout.setVisibility(StringUtils.isNotEmpty(faxPhone) ? View.VISIBLE : View.GONE);
		faxPhoneText.setText(faxPhone);
		// 其他1
		otherPhone1Layout.setVisibility(StringUtils.isNotEmpty(otherPhone1) ? View.VISIBLE : View.GONE);
		otherPhone1Text.setText(otherPhone1);
		// 其他2
		otherPhone2Layout.setVisibility(StringUtils.isNotEmpty(otherPhone2) ? View.VISIBLE : View.GONE);
		otherPhone3Text.setText(otherPhone2);
		// 其他3
		otherPhone3Layout.setVisibility(StringUtils.isNotEmpty(otherPhone3) ? View.VISIBLE : View.GONE);
		otherPhone2Text.setText(otherPhone3);

		// The "add a phone" input row appears only when all seven numbers are empty, and
		// disappears once any one is filled.
		if (StringUtils.isEmpty(mobilePhone) && StringUtils.isEmpty(homePhone) && StringUtils.isEmpty(officePhone) && StringUtils.isEmpty(faxPhone) && StringUtils.isEmpty(otherPhone1) && StringUtils.isEmpty(otherPhone2)
				&& StringUtils.isEmpty(otherPhone3)) {
			inputPhoneLayout.setVisibility(View.VISIBLE);
		} else {
			inputPhoneLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * 刷新UI控件邮箱信息
	 */
	public void refreshEmailViews() {

		// Like the mobile row, the primary email becomes the "registered account" label when it
		// equals the login account.
		emailAddressLayout.setVisibility(StringUtils.isNotEmpty(emailAddress) ? View.VISIBLE : View.GONE);
		if (userProfile.account != null && userProfile.account.equals(emailAddress)) {
			emailAddressBindIcon.setVisibility(View.GONE);
			emailRegisterAccountText.setVisibility(View.VISIBLE);
		} else {
			emailRegisterAccountText.setVisibility(View.GONE);
			if (emailAddress.equals(userProfile.emailAddress)) {
				// verifyFlags 第0位为主邮箱验证标识
				if (((userProfile.verifyFlags >> 0) % 2 == 1)) {
					emailAddressBindIcon.setBackgroundResource(R.drawable.me_ic_bindemail);
				} else {
					emailAddressBindIcon.setBackgroundResource(R.drawable.me_ic_unbindemail);
				}
			} else {
				emailAddressBindIcon.setBackgroundResource(R.drawable.me_ic_unbindemail);
			}
		}
		emailAddressText.setText(emailAddress);

		// The second email shows verified only if it still equals the stored value and bit 1 is
		// set; an unsaved change always shows unbound.
		if (email2nd.equals(userProfile.email2nd)) {
			// verifyFlags 第1位为第二邮箱验证标识
			if (((userProfile.verifyFlags >> 1) % 2 == 1)) {
				email2ndBindIcon.setBackgroundResource(R.drawable.me_ic_bindemail);
			} else {
				email2ndBindIcon.setBackgroundResource(R.drawable.me_ic_unbindemail);
			}
		} else {
			email2ndBindIcon.setBackgroundResource(R.drawable.me_ic_unbindemail);
		}
		email2ndLayout.setVisibility(StringUtils.isNotEmpty(email2nd) ? View.VISIBLE : View.GONE);
		email2ndText.setText(email2nd);

		// Same rule for the third email with bit 2.
		if (email3rd.equals(userProfile.email3rd)) {
			// verifyFlags 第2位为第三邮箱验证标识
			if (((userProfile.verifyFlags >> 2) % 2 == 1)) {
				email3rdBindIcon.setBackgroundResource(R.drawable.me_ic_bindemail);
			} else {
				email3rdBindIcon.setBackgroundResource(R.drawable.me_ic_unbindemail);
			}
		} else {
			email3rdBindIcon.setBackgroundResource(R.drawable.me_ic_unbindemail);
		}
		email3rdLayout.setVisibility(StringUtils.isNotEmpty(email3rd) ? View.VISIBLE : View.GONE);
		email3rdText.setText(email3rd);
		
		// At most one email verify icon stays visible after this chain: the first verified one in
		// primary, second, third order. For verifyFlags 6 bit 0 is clear and bit 1 is set, so only
		// the second email's icon remains. With none of bits 0 to 2 set, the visibility set
		// earlier is kept.
		if (((userProfile.verifyFlags >> 0) % 2 == 1)) {
			emailAddressBindIcon.setVisibility(View.VISIBLE);
			email2ndBindIcon.setVisibility(View.GONE);
			email3rdBindIcon.setVisibility(View.GONE);
		} else if (((userProfile.verifyFlags >> 1) % 2 == 1)) {
			email2ndBindIcon.setVisibility(View.VISIBLE);
			emailAddressBindIcon.setVisibility(View.GONE);
			email3rdBindIcon.setVisibility(View.GONE);
		} else if (((userProfile.verifyFlags >> 2) % 2 == 1)) {
			email3rdBindIcon.setVisibility(View.VISIBLE);
			emailAddressBindIcon.setVisibility(View.GONE);
			email2ndBindIcon.setVisibility(View.GONE);
		}
		
		// The "add an email" row shows only when all three addresses are empty.
		if (StringUtils.isEmpty(emailAddress) && StringUtils.isEmpty(email2nd) && StringUtils.isEmpty(email3rd)) {
			inputEmailLayout.setVisibility(View.VISIBLE);
		} else {
			inputEmailLayout.setVisibility(View.GONE);
		}
	}

	/**
	 *设置工作信息控件对应的属性值
	 */
	public void refreshWorkInfoViews() {
		// Posts all work-field updates as one task; the industry, identity and region checks read
		// getCurrentUser(), while the displayed texts come from userProfile.
		mHandler.post(new Runnable() {
			public void run() { // 调用UI线程，更新界面

				companyNameEdit.setText(userProfile.companyName);
				jobNameEdit.setText(userProfile.jobName);
				// 行业
				IndustryUniteCode industryUniteCode = UserIndustryConstant.getIndustryUniteCode(getCurrentUser().industryUnionCode);
				if (industryUniteCode != null) {
					industryText.setText(industryUniteCode.name);
					industryText.setTextColor(Color.BLACK);
				}
				// 身份
				if (getCurrentUser().identityType > 0)
				{
					identityText.setText(UserIdentityConstant.getIdentityCode(getCurrentUser().identityType).remark);
					identityText.setTextColor(Color.BLACK);
				}
				// 公司区域
				if (StringUtils.isNotEmpty(getCurrentUser().firstCity) && StringUtils.isNotEmpty(getCurrentUser().secondCity)) {
					// 地区为全国
					if (userProfile.secondCity.equals(getString(R.string.text_region_all)) || userProfile.secondCity.equals(userProfile.firstCity)) {
						regionText.setText(userProfile.firstCity);
					} else {
						regionText.setText(userProfile.firstCity + "," + userProfile.secondCity);
					}
					regionText.setTextColor(Color.BLACK);

				}
				// 公司地址
				companyAddressEdit.setText(userProfile.companyAddress);
				companyUrlEdit.setText(userProfile.companyUrl);
			}
		});

	}

	/**
	 * 选择性别
	 */
	public void showGenderDialog() {
		// Item 0 is male and item 1 female; the dialog preselects the item matching isMale.
		final String[] gender = { "男", "女" };
		// 设置默认选中的选项：男为第0项，女为第1项
		int index = 0;
		if (!isMale) {
			index = 1;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(MeBasicInformationActivity.this);
		builder.setTitle(getString(R.string.hint_input_me_activity_profile_info1));
		// 第2步:设置一个列表选择的显示,要显示的列表数据，默认选项，监听事件
		builder.setSingleChoiceItems(gender, index, new DialogInterface.OnClickListener() {
			// A choice updates isMale and the label at once and closes the dialog; the profile's
			// gender changes only when saveProfile runs.
			public void onClick(DialogInterface dialog, int which) {
				Toast.makeText(MeBasicInformationActivity.this.getApplicationContext(), gender[which], Toast.LENGTH_SHORT).show();
				if (which == 0) {
					isMale = true;
				} else {
					isMale = false;
				}
				genderText.setText(gender[which]);
				genderText.setTextColor(Color.BLACK);
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	@Override
	protected int getActivityFinishAminationAction() {
		// Tells the base activity to slide this screen out to the right when it finishes.
		return ACTIVITY_FINISH_WAY_IS_SLIDE_RIGHT_OUT;
	}

	/**
	 * 设置生日
	 */
	@SuppressLint("NewApi")
	public void showBirthdayPicker() {
		// The picker dialog belongs to getMainActivity(), and its listener writes the chosen date
		// into the birth fields that saveProfile copies into the profile.
		DatePickerDialog dataPicker = new DatePickerDialog(getMainActivity(), new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				birthYear = year;
				// DatePicker months are zero-based, so one is added before storing; choosing March
				// gives monthOfYear 2 and stores 3.
				birthMonth = monthOfYear + 1;
				birthDay = dayOfMonth;
				StringBuilder s = new StringBuilder();
				// Zero parts fall back to 2000, 1 and 1 in the label; the stored fields keep the
				// picker's values.
				s.append(birthYear > 0 ? birthYear : 2000).append("-").append(birthMonth > 0 ? birthMonth : 1).append("-").append(birthDay > 0 ? birthDay : 1);
				birthdayText.setText(s.toString());
				birthdayText.setTextColor(Color.BLACK);
			}
		}, birthYear > 0 ? birthYear : 2000, birthMonth > 0 ? birthMonth - 1 : 1, birthDay > 0 ? birthDay : 1);
		dataPicker.show();
		// 设置DatePickerDialog最大日期为当前系统时间
		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.HONEYCOMB) {
			dataPicker.getDatePicker().setMaxDate(new Date().getTime());
		}
	}

	/**
	 * 验证各个控件输入的值，并提交数据到api服务器保存
	 */
	public void saveProfile() {
		// Names, QQ and WeChat are read as typed, while the four work fields are trimmed before
		// comparison and saving.
		chineseName = chineseNameEdit.getText().toString();
		englishName = englishNameEdit.getText().toString();
		qqNumber = qqEdit.getText().toString();// 获取qq
		wechatAccount = wechatEdit.getText().toString();
		String companyName = companyNameEdit.getText().toString().trim();// 获取公司名称
		String jobName = jobNameEdit.getText().toString().trim();// 获取职位名称
		String companyAddress = companyAddressEdit.getText().toString().trim();// 获取公司地址
		String url = companyUrlEdit.getText().toString().trim();// 获取公司URL

		// Validation runs before any profile field is touched; each failing check shows a toast
		// and returns, leaving the profile unchanged.
		if (StringUtils.isEmpty(chineseName)) {
			Toast.makeText(getMainActivity(), R.string.hint_input_chinese_name, Toast.LENGTH_SHORT).show();
			return;
		}

		// validate chinese name
		if (!WordUtils.checkChineseNameValidate(chineseName)) {
			Toast.makeText(getMainActivity(), R.string.error_chinese_name_do_not_input_any_other_words_2, Toast.LENGTH_SHORT).show();
			return;
		} else if (WordUtils.hasIllegalChineseNameString(chineseName)) {
			Toast.makeText(getMainActivity(), R.string.error_chinese_name_has_illegal_word_please_check_it, Toast.LENGTH_SHORT).show();
			return;
		}

		// 校验公司和职位输入
		if (!(WordUtils.checkUserCompanyAndJobInputValidate(companyName) && WordUtils.checkUserCompanyAndJobInputValidate(jobName))) {
			Toast.makeText(MeBasicInformationActivity.this, R.string.error_company_or_job_input_validate_please_try_again, Toast.LENGTH_SHORT).show();
			return;
		}

		// 判断英文姓名是否合法
		if (StringUtils.isNotEmpty(englishName) && !WordUtils.checkEnglishNameValidate(englishName)) {
			Toast.makeText(MeBasicInformationActivity.this, R.string.text_business_card_info23, Toast.LENGTH_SHORT).show();
			return;
		}

		// 中文名、公司或职位有改变时重置锁定状态
		boolean isNameOrJobChanged = !chineseName.equals(userProfile.chineseName);
		if (isNameOrJobChanged)
			userProfile.lockState = 0;

		userProfile.chineseName = chineseName;// 中文名
		userProfile.englishName = englishName;// 英文名

		// 用户姓别
		if (isMale) {
			userProfile.gender = 1;
		} else {
			userProfile.gender = 0;
		}

		// 生日
		if (birthYear + birthMonth + birthDay > 0) {
			userProfile.birthYear = birthYear;
			userProfile.birthMonth = birthMonth;
			userProfile.birthDay = birthDay;
		}

		userProfile.qqNumber = qqNumber;// 填入QQ到UserProfile
		userProfile.wechatAccount = wechatAccount;// weixin 到user profile

		// 是否绑定微博或者LinkedIn
		if (StringUtils.isNotEmpty(userProfile.weiboUid) || StringUtils.isNotEmpty(userProfile.linkedInId)) {
		}

		// 如果没有填写任何手机号码
		if (!(StringUtils.isNotEmpty(mobilePhone) || StringUtils.isNotEmpty(homePhone) || StringUtils.isNotEmpty(officePhone) || StringUtils.isNotEmpty(faxPhone) || StringUtils.isNotEmpty(otherPhone1)
				|| StringUtils.isNotEmpty(otherPhone2) || StringUtils.isNotEmpty(otherPhone3))) {
		}
		// 如果没有填写任何邮箱
		if (!(StringUtils.isNotEmpty(emailAddress) || StringUtils.isNotEmpty(email2nd) || StringUtils.isNotEmpty(email3rd))) {
		}

		// #BEGIN 手机常用
		if (!mobilePhone.equals(userProfile.mobilePhone)) {
			userProfile.verifyFlags = userProfile.verifyFlags & ~8;
		}
		// Home, office and fax numbers have no verification bit, so they are copied without
		// touching verifyFlags.
		userProfile.mobilePhone = mobilePhone;
		userProfile.homePhone = homePhone;
		userProfile.officePhone = officePhone;
		userProfile.faxPhone = faxPhone;
		if (!otherPhone1.equals(userProfile.otherPhone1)) {
			userProfile.verifyFlags = userProfile.verifyFlags & ~16;
		}
		userProfile.otherPhone1 = otherPhone1;
		if (!otherPhone2.equals(userProfile.otherPhone2)) {
			userProfile.verifyFlags = userProfile.verifyFlags & ~32;
		}
		userProfile.otherPhone2 = otherPhone2;
		if (!otherPhone3.equals(userProfile.otherPhone3)) {
			userProfile.verifyFlags = userProfile.verifyFlags & ~64;
		}
		userProfile.otherPhone3 = otherPhone3;

		// #END

		// #BEGIN 邮箱常用
		if (!emailAddress.equals(userProfile.emailAddress)) {
			userProfile.verifyFlags = userProfile.verifyFlags & ~1;
		}
		userProfile.emailAddress = emailAddress;

		if (!email2nd.equals(userProfile.email2nd)) {
			userProfile.verifyFlags = userProfile.verifyFlags & ~2;
		}
		userProfile.email2nd = email2nd;

		if (!email3rd.equals(userProfile.email3rd)) {
			userProfile.verifyFlags = userProfile.verifyFlags & ~4;
		}
		userProfile.email3rd = email3rd;
		// #END

		// 公司或者职位改变时重置锁定状态
		if (!companyName.equals(userProfile.companyName) || !jobName.equals(userProfile.jobName)) {
			isNameOrJobChanged = true;
		}
		if (isNameOrJobChanged) {
			userProfile.lockState = 0;
		}

		userProfile.companyName = companyName;// 设置公司名称
		userProfile.jobName = jobName;// 设置职位名称
		userProfile.companyUrl = url;// 公司URL
		userProfile.companyAddress = companyAddress;// 公司地址
		// 公司区域
		if (StringUtils.isNotEmpty(firstCity) && StringUtils.isNotEmpty(secondCity)) {
			userProfile.firstCity = firstCity;// 一级工作城市
			userProfile.secondCity = secondCity;// 二级工作城市
		}
		// 判断行业是否更改,以便更新数据
		if (StringUtils.isNotEmpty(industryUnionCode) && !userProfile.industryUnionCode.equals(industryUnionCode)) {
			industryChanged = true;
		}
		userProfile.industryUnionCode = industryUnionCode;// 行业
		// 身份
		if (StringUtils.isNotEmpty(identityType)) {
			userProfile.identityType = identityType;
		}

		// The profile is stored locally first, then uploaded with the name-or-job flag;
		// saveCallback handles the reply.
		userProfile.save();

		// 保存
		getAppService().saveUserProfile(isNameOrJobChanged, saveCallback);

	}

	/**
	 * 通过QQ获取的access_token和openid向服务器端发送请求更新个人信息
	 */
	void bindTencentQQ() {
		// Uses the open id that the QQ login callback put in TencentQQConnect; an id equal to the
		// one already stored skips the server bind and only saves the QQ number.
		getActivityHelper().setStatusFromResId(R.string.text_binding_tencent_qq);
		if (TencentQQConnect.mOpenId.equals(getCurrentUser().qqOpenId)) {
			getCurrentUser().qqNumber = qqNumber;
			getCurrentUser().qqOpenId = TencentQQConnect.mOpenId;
			refreshQQAccount();
		} else {
			getAppService().bindTencentQQ(TencentQQConnect.mOpenId, new DelegatingCallback() {

				// Shared between handleResult and failureRunnable; it starts at -1, and -2 selects
				// the "QQ account already bound" message.
				int resultCode = -1;

				final Runnable successRunnable = new Runnable() {

					@Override
					public void run() {
						qqIcon.setBackgroundResource(R.drawable.me_ic_bind_qq);
						Toast.makeText(getMainActivity(), R.string.text_bind_successful, Toast.LENGTH_SHORT).show();
					}

				};

				final Runnable failureRunnable = new Runnable() {

					@Override
					public void run() {
						String message = resultCode == -2 ? getString(R.string.error_qq_account_is_binded) : getString(R.string.text_bind_failure);
						Toast.makeText(getMainActivity(), message, Toast.LENGTH_SHORT).show();
					}

				};

				@Override
				public void onFinish(Object result, LoadCallback.LoadState loadState) throws Exception {
					handleResult((JSONObject) result, loadState);
				}

				public void handleResult(JSONObject jo, LoadCallback.LoadState loadState) throws Exception {
					getActivityHelper().hideLoading();

					resultCode = JSONUtils.getInt(JSONUtils.getJSONObject(jo, "Result", JSONUtils.EMPTY_JSONOBJECT), "back", -1);
					// A back value of 1 means the bind succeeded: the open id is stored on the
					// user, the icon and toast update on the UI thread, and the profile is saved
					// so the QQ number is uploaded.
					if (resultCode == 1) {
						getCurrentUser().qqOpenId = TencentQQConnect.mOpenId;
						runOnUiThread(successRunnable);
						refreshQQAccount();
					} else {
						runOnUiThread(failureRunnable);
					}
				}

				@Override
				public void onError(Exception e) {
					getActivityHelper().handleError(e);
				}
			});
		}
	}

	/**
	 * 刷新账号QQ信息
	 */
	void refreshQQAccount() {
		// Uploads the profile with the name-or-job flag off; the reply's status is not checked,
		// and the QQ number is set and the share prompt scheduled in every case that reaches
		// handleResult.
		getAppService().saveUserProfile(Boolean.FALSE, new DelegatingCallback() {

			@Override
			public void onFinish(Object result, LoadCallback.LoadState loadState) throws Exception {
				handleResult((JSONObject) result, loadState);

			}

			public void handleResult(JSONObject jo, LoadCallback.LoadState loadState) throws Exception {
				getCurrentUser().qqNumber = qqNumber;
				// The share dialog is posted 150 ms later through mHandler rather than shown
				// directly from the callback.
				mHandler.postDelayed(reloadRunnable, 150);
			}

			@Override
			public void onError(Exception e) {
				getActivityHelper().handleError(e);
			}

			final Runnable reloadRunnable = new Runnable() {

				@Override
				public void run() {
					showShareDialog();
				}

			};

		});
	}

	/**
	 * 提示将应用分享到QQ
	 */
	void showShareDialog() {
		// Clears the loading indicator left from binding; both buttons end by finishing the
		// activity, so binding QQ always leads out of this screen.
		getActivityHelper().hideLoading();
		new AlertDialog.Builder(getMainActivity()).setMessage(R.string.text_share_this_app).setPositiveButton(R.string.text_share, new DialogInterface.OnClickListener() { // 分享
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Records an analytics event for the share before handing off to the QQ
						// share tool.
						MobclickAgentUtils.onEvent(getMainActivity(), "ShareBizbook", "分享人脉通到QQ");
						getThirdPartShareTools().shareUserToQQ("mebasicinfo", new IUiListener() {

							final Runnable finishRunnable = new Runnable() {

								@Override
								public void run() {
									finish();
								}

							};

							@Override
							public void onComplete(Object response) {
								// Completion, error and cancel all finish the screen 150 ms later,
								// so the outcome of the share does not change where the user ends
								// up.
								mHandler.postDelayed(finishRunnable, 150);
							}

							@Override
							public void onError(UiError e) {
								mHandler.postDelayed(finishRunnable, 150);
							}

							@Override
							public void onCancel() {
								mHandler.postDelayed(finishRunnable, 150);

							}
						});
					}

				}).setNegativeButton(R.string.text_cancel, new DialogInterface.OnClickListener() { // 取消

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finish();
					}

				}).show();

	}

	/**
	 * 在 onResume 中处理微信授权返回的 auth code
	 */
	public void handleWechatAuthCode() {
		// Reads the auth code left in the static WXEntryActivity.lastAuthCode and clears it right
		// away, so each code is exchanged only once even if onResume runs again.
		if (StringUtils.isNotEmpty(WXEntryActivity.lastAuthCode)) {
			final String authCode = WXEntryActivity.lastAuthCode;
			WXEntryActivity.lastAuthCode = null;
			WeiXin.getInstance(this).doGetAccessToken(authCode, new DelegatingCallback() {
				@Override
				public void onFinish(Object result, LoadCallback.LoadState loadState) throws Exception {
					handleResult((JSONObject) result, loadState);
				}

				public void handleResult(JSONObject jo, LoadCallback.LoadState loadState) throws Exception {
					// The open id is read from the token reply, defaulting to an empty string and
					// trimmed.
					final String openId = JSONUtils.getString(jo, "openid", "").trim();

					// 绑定的是已经绑定过的同一个号码
					if (StringUtils.isNotEmpty(openId) && openId.equals(getCurrentUser().weChatOpenId)) {
						showWechatBound();
					} else {
						// 提交到服务端保存绑定
						getActivityHelper().setStatusFromResId(R.string.text_binding_wechat);
						getAppService().bindWeChat(openId, new DelegatingCallback() {

							@Override
							public void onFinish(Object result, LoadCallback.LoadState loadState) throws Exception {
								handleResult((JSONObject) result, loadState);

							}

							public void handleResult(JSONObject jo, LoadCallback.LoadState loadState) throws Exception {
								getActivityHelper().hideLoading();
								// A back value of 1 is success; a missing Result or back reads as
								// -1 and counts as a failure.
								final int back = JSONUtils.getInt(JSONUtils.getJSONObject(jo, "Result", JSONUtils.EMPTY_JSONOBJECT), "back", -1);
								// The toast and the open-id update are posted to mHandler so they
								// run as a handler task, not inside the network callback.
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										String message = back == 1 ? getString(R.string.text_bind_successful) : getString(R.string.text_bind_failure);
										Toast.makeText(getMainActivity(), message, Toast.LENGTH_SHORT).show();
										if (back == 1) {
											getCurrentUser().weChatOpenId = openId;
											showWechatBound();

										}
									}
								});

							}

							@Override
							public void onError(Exception e) {
								getActivityHelper().handleError(e);
							}
						});
					}
				}

				@Override
				public void onError(Exception e) {
					getActivityHelper().handleError(e);
				}
			});
		}
	}

	/**
	 * 选择公司所在地区
	 */
	public void showRegionPicker() {
		// The first column lists firstCities starting at position 1, and the second column is
		// filled from firstCities.get(1), so the list needs at least two entries.
		final ScrollerPickerDialog picker = new ScrollerPickerDialog(getMainActivity());
		picker.setFirstData(firstCities, 1, new ScrollerNumberPicker.OnSelectListener() {
			@Override
			public void onSelecting(int selectedPosition, String content) {
			}

			@Override
			public void onSelected(int selectedPosition, String content) {
				// Each new first-level choice reloads the second column for that city and resets
				// it to position 0.
				picker.setSecondData(UserImproveCityConstant.getSecondCities(getMainActivity(), content), 0, null);
			}
		});
		picker.setSecondData(UserImproveCityConstant.getSecondCities(getMainActivity(), firstCities.get(1)), 0, null);
		picker.setOnConfirmListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Confirming copies both selections into the working fields; saveProfile writes
				// them to the profile only if both are non-empty.
				firstCity = picker.getFirstPicker().getSelectedText();
				secondCity = picker.getSecondPicker().getSelectedText();
				if (StringUtils.isNotEmpty(firstCity) && StringUtils.isNotEmpty(secondCity)) {
					// A second level equal to the first is shown once instead of as a pair.
					if (secondCity.equals(firstCity)) {
						regionText.setText(firstCity);
					} else {
						regionText.setText(firstCity + "," + secondCity);
					}
					regionText.setTextColor(Color.BLACK);
				}
			}
		});
		picker.show();
	}

	/**
	 * 微薄认证按钮单击事件
	 */
	final View.OnClickListener weiboClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// An account with no Weibo uid goes straight to authorization; a bound one gets a menu
			// whose items 0, 1 and 2 are rebind, share and cancel.
			if (userProfile.weiboUid <= 0) {
				authorizeWeibo();
			} else {
				new AlertDialog.Builder(getMainActivity()).setTitle(R.string.text_sinaweibo).setItems(new String[] { getString(R.string.text_take_rebind), getString(R.string.text_share_to_friends), getString(R.string.text_cancel) }, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							authorizeWeibo();
							break;
						case 1:
							shareWeibo();
							break;
						case 2:
							dialog.dismiss();
							break;

						default:
							break;
						}

					}
				}).show();
			}

		}

		/**
		 * 开始获取新浪授权码
		 */
		void authorizeWeibo() {
			// The SSO handler is kept in mSsoHandler, a field the shown code assigns but does not
			// declare, and authorization starts right away.
			mSsoHandler = new com.sina.weibo.sdk.auth.sso.SsoHandler(MeBasicInformationActivity.this, getWeiboAuth());
			mSsoHandler.authorize(new WeiboAuthListener() {

				@Override
				public void onWeiboException(com.sina.weibo.sdk.exception.WeiboException e) {
					Toast.makeText(getMainActivity(), R.string.error_sina_weibo_login_fail_please_try_again, Toast.LENGTH_SHORT).show();
					LogUtils.printStackTrace(e);
				}

				@Override
				public void onComplete(Bundle values) {

					// 从微薄中获取access_token,expires_in , uid
					String token = values.containsKey("access_token") ? values.getString("access_token") : null;
					String expires_in = values.containsKey("expires_in") ? values.getString("expires_in") : null;
					long uid = Long.valueOf(values.containsKey("uid") ? values.getString("uid") : "0");

					// 缓存当前的Access Token
					WeiboConnect.mAccessToken = token;
					WeiboConnect.mWeiboUid = uid;
					WeiboConnect.setExpiresIn(expires_in);

					// Binding goes ahead only with a non-empty token and a positive uid; the token
					// is then kept for the current user's uid.
					if (StringUtils.isNotEmpty(WeiboConnect.mAccessToken) && uid > 0) {
						WeiboConnect.keepAccessToken(getApplicationContext(), getCurrentUser().uid);
						// A new uid is stored on the profile and sent to the server through
						// weiboBindCallback; the same uid again just refreshes the widgets and
						// offers sharing.
						if (userProfile.weiboUid != uid) {
							userProfile.weiboUid = uid;
							getAppService().bindSinaWeibo(userProfile.weiboUid, weiboBindCallback);
						} else {
							refreshUserInfo();
							Toast.makeText(getMainActivity(), R.string.text_bind_successful, Toast.LENGTH_SHORT).show();
							getActivityHelper().shareToWeibo("user", "sina");
						}
						// Weibo profile details are fetched on every successful authorization,
						// whether or not the uid changed.
						getActivityHelper().fetchWeiboInfo((Runnable) null);
					}

				}

				@Override
				public void onCancel() {
				}
			});
		}

		/**
		 * 新浪微薄认证，选择分享菜单
		 */
		void shareWeibo() {
			getActivityHelper().shareToWeibo("user", "sina");
		}
	};

	/**
	 * 绑定微薄UID成功之后回调函数
	 */
	final LoadCallback<JSONObject> weiboBindCallback = new DelegatingCallback() {

		// Written by handleResult and onStart and read by resultRunnable once it runs on the UI
		// thread.
		int resultCode;
		boolean bound;

		// Success (1) refreshes the widgets and, for a bind, offers sharing to Weibo; on failure
		// -2 on a bind selects the "already bound" message, and other codes the generic failure.
		private Runnable resultRunnable = new Runnable() {

			@Override
			public void run() {
				if (resultCode == 1) {
					refreshUserInfo();
					Toast.makeText(getMainActivity(), bound ? R.string.text_bind_successful : R.string.text_un_bind_successful, Toast.LENGTH_SHORT).show();
					if (bound)
						getActivityHelper().shareToWeibo("user", "sina");
				} else {
					Toast.makeText(getMainActivity(), bound ? (resultCode == -2 ? R.string.error_weibo_account_is_binded : R.string.text_bind_failure)
							: R.string.text_un_bind_failure, Toast.LENGTH_SHORT).show();
				}

			}
		};

		@Override
		public void onStart() {
			// bound is decided at the start of the request from weiboUid; authorizeWeibo sets a
			// positive uid before calling bind, so that path shows the binding status.
			bound = userProfile.weiboUid > 0;
			if (bound)
				getActivityHelper().setStatusFromResId(R.string.text_binding_sinaweibo);
			else
				getActivityHelper().setStatusFromResId(R.string.text_un_binding_sinaweibo);
		}

		@Override
		public void onFinish(Object result, LoadCallback.LoadState loadState) throws Exception {
			handleResult((JSONObject) result, loadState);
		}

		public void handleResult(JSONObject jo, LoadCallback.LoadState loadState) throws Exception {
			getActivityHelper().hideLoading();

			// A missing Result or back reads as -1, which resultRunnable treats as a failure.
			resultCode = JSONUtils.getInt(JSONUtils.getJSONObject(jo, "Result", JSONUtils.EMPTY_JSONOBJECT), "back", -1);
			runOnUiThread(resultRunnable);
		}

		@Override
		public void onError(Exception e) {
			getActivityHelper().handleError(e);
		}

	};

	/**
	 * 领英—linkedin绑定
	 */
	private final View.OnClickListener linkedInClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// With no LinkedIn id the login starts directly; otherwise a two-item menu offers
			// rebinding (item 0) or sharing (item 1).
			if (StringUtils.isEmpty(getCurrentUser().linkedInId)) {
				startLinkedInLogin();
			} else {
				// 显示绑定，分享等菜单
				final String[] options = { getString(R.string.text_take_rebind), getString(R.string.text_share_to_linkedin) };
				SimpleItemsDialog s = new SimpleItemsDialog(getMainActivity());
				s.setTitle(R.string.text_linkedin);
				s.setItems(options, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							startLinkedInLogin();
							break;
						case 1:
							shareToLinkedIn();
							break;
						case 2:
							dialog.dismiss();
							break;

						default:
							break;
						}

					}

				});
				s.show();
			}
		}

		void startLinkedInLogin() {
			// Request code 207 is the value onActivityResult checks to update the LinkedIn label
			// after login.
			LinkedInConnect.startLinkedInLogin(getMainActivity(), 207);
		}

		void shareToLinkedIn() {
			// Sharing happens only with a valid LinkedIn token; otherwise the tap does nothing.
			if (getThirdPartShareTools().isLinkedInTokenValid()) {
				getThirdPartShareTools().shareBizbookToLinkedIn("mebasicinfo", "srmt", "lin");
			}
		}
	};

	/**
	 * 手机修改按钮事件
	 */
	private final View.OnClickListener phoneClickListener = new View.OnClickListener() {

		// The tapped view's tag tells the phone editor which entry to focus, and all seven working
		// numbers go with it; the edited list returns through onActivityResult under
		// ACTIVITY_REQUEST_CODE_EDIT_MY_PHONE.
		public void onClick(View v) {
			Intent intent;
			int position = (Integer) v.getTag();
			intent = new Intent(getMainActivity(), MeEditorMyPhoneActivity.class);
			intent.putExtra("extra_phone_position", position);
			intent.putExtra("mobilephone", mobilePhone);
			intent.putExtra("homephone", homePhone);
			intent.putExtra("officephone", officePhone);
			intent.putExtra("faxphone", faxPhone);
			intent.putExtra("otherphone1", otherPhone1);
			intent.putExtra("otherphone2", otherPhone2);
			intent.putExtra("otherphone3", otherPhone3);
			startActivityForResult(intent, ACTIVITY_REQUEST_CODE_EDIT_MY_PHONE);
		}
	};

	/**
	 * 邮箱跳转修改按钮事件
	 */
	private final View.OnClickListener emailClickListener = new View.OnClickListener() {
		// Same pattern for emails: the tag is the position, the three working addresses are
		// passed, and the result returns under ACTIVITY_REQUEST_CODE_EDIT_MY_EMAIL.
		public void onClick(View v) {
			Intent intent;

			int position = (Integer) v.getTag();
			intent = new Intent(getMainActivity(), MeEditorMyEmailActivity.class);
			intent.putExtra("extra_email_position", position);
			intent.putExtra("emailaddress", emailAddress);
			intent.putExtra("email2nd", email2nd);
			intent.putExtra("email3rd", email3rd);
			startActivityForResult(intent, ACTIVITY_REQUEST_CODE_EDIT_MY_EMAIL);
		}
	};

	/**
	 * 锁定的表单控件点击事件
	 */
	private final View.OnClickListener lockedFieldClickListener = new View.OnClickListener() {
		public void onClick(final View v) {
			// Tag 1 is the Chinese name, 2 the company and 3 the job, set in the init methods; it
			// picks both the warning text and the confirmation flag.
			final int type = (Integer) v.getTag();
			String messageContent = null;
			switch (type) {
			case 1: {
				messageContent = (getString(R.string.text_me_activity_profile_dialog_change_user_name));
				break;
			}
			case 2: {
				messageContent = (getString(R.string.text_me_activity_profile_dialog_change_company_name));
				break;
			}
			case 3: {
				messageContent = (getString(R.string.text_me_activity_profile_dialog_change_job_name));
				break;
			}

			default:
				break;

			}
			// 尚未确认过修改时弹出确认框
			boolean fieldConfirmed = type == 1 ? userNameEditConfirmed : type == 2 ? companyNameEditConfirmed : jobNameEditConfirmed;
			if (!fieldConfirmed) {
				// The dialog appears only while the tapped field has not been confirmed. After its
				// confirmation, further taps on that field show nothing.
				new AlertDialog.Builder(getMainActivity()).setMessage(messageContent).setNegativeButton(R.string.text_cancel, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}

				}).setPositiveButton(R.string.text_continue, new DialogInterface.OnClickListener() { // 确认后允许修改

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Confirming records the flag for that field and makes the view editable,
						// focused and shown with the keyboard; the flags live only on this
						// activity instance.
						switch (type) {
						case 1:
							userNameEditConfirmed = true;
							break;
						case 2:
							companyNameEditConfirmed = true;
							break;
						case 3:
							jobNameEditConfirmed = true;
							break;

						default:
							break;
						}
						dialog.dismiss();
						v.setFocusableInTouchMode(true);
						v.setFocusable(true);
						v.requestFocus();
						getActivityHelper().showKeyboard(v);
					}
				}).show();
			}
		}
	};

	/**
	 * QQ绑定按钮设置点击事件
	 */
	private final View.OnClickListener qqBindClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// A QQ number must be typed before login, and the trimmed value kept in qqNumber is
			// what bindTencentQQ and refreshQQAccount later store.
			qqNumber = qqEdit.getText().toString().trim();
			if (StringUtils.isEmpty(qqNumber)) {
				Toast.makeText(getMainActivity(), R.string.tips_me_please_input_qq_number_first, Toast.LENGTH_SHORT).show();
			} else {
				getActivityHelper().setStatusFromResId(R.string.text_loading);
				// 参数依次为activity，授权范围，和登录回调实例
				getTencent().login(getMainActivity(), "get_user_info,add_share,add_topic,add_one_blog,list_album,upload_pic,list_photo,add_album,check_page_fans", new IUiListener() {

					@Override
					public void onError(UiError e) {
						Toast.makeText(getMainActivity(), e.errorMessage, Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onComplete(Object response) {
						getActivityHelper().hideLoading();
						try {
							// The login reply is parsed for token, open id and expiry, which are
							// kept in static TencentQQConnect fields and committed for the current
							// uid before binding; any parse failure is logged and no binding is
							// attempted.
							JSONObject jsonObject = new JSONObject(response.toString());
							TencentQQConnect.mAccessToken = jsonObject.getString("access_token");
							TencentQQConnect.mOpenId = jsonObject.getString("openid");
							TencentQQConnect.setExpiresIn(jsonObject.getString("expires_in"));

							TencentQQConnect.commit(getMainActivity(), getCurrentUser().uid);
							bindTencentQQ();
						} catch (Exception e) {
							LogUtils.printStackTrace(e);
						}

					}

					@Override
					public void onCancel() {
						getActivityHelper().hideLoading();
					}
				});
			}
		}
	};

	/**
	 * 设置微信账号绑定
	 **/
	private final View.OnClickListener wechatBindClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The typed account is trimmed and stored in wechatAccount; an empty value only shows
			// a prompt, so authorization needs an account first.
			wechatAccount = wechatEdit.getText().toString().trim();
			if (StringUtils.isEmpty(wechatAccount)) {// 如果为空，提示输入微信账号
				Toast.makeText(getMainActivity(), R.string.tips_me_please_input_wechat_number_first, Toast.LENGTH_SHORT).show();
			} else {// 否则跳转到绑定地方
				requestWechatAuth();
			}
		}
	};

	/**
	 * 微信绑定成功之后修改图标
	 */
	private void showWechatBound() {
		// Posted to mHandler because it is called from network callbacks as well as from the UI.
		mHandler.post(new Runnable() {
			public void run() { // 调用UI线程，更新界面
				wechatIcon.setBackgroundResource(R.drawable.me_ic_bind_wechat);
			}
		});

	}

	/**
	 * 绑定微信
	 */
	private final void requestWechatAuth() {
		IWXAPI api = WeiXin.getInstance(getMainActivity()).iwxapi;
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		// The state string gets a timestamp and is also stored in WeiXin.StateConstant.BIND_STATE,
		// so the same value is sent with the request and kept statically.
		req.state = WeiXin.StateConstant.BIND_STATE = "bind_state_" + System.currentTimeMillis();
		// sendReq returning false is taken to mean the WeChat app is not installed, and a toast
		// says so; the result is logged either way.
		boolean result = api.sendReq(req);
		if (!result) {
			Toast.makeText(getMainActivity(), "未安装该应用", Toast.LENGTH_SHORT).show();
		}
		LogUtils.v("rmt_weixin", "微信注册登录调用：sendReq = " + result);

	}

	/**
	 * 手机验证
	 */
	private void bindMobilePhone(final String phone) {
		// The number must be non-empty and pass the mobile format check before any request;
		// otherwise a dialog explains and nothing is sent.
		if (StringUtils.isEmpty(phone) || !WordUtils.isMobile(phone)) {
			new AlertDialog.Builder(this).setMessage(R.string.error_must_enter_the_correct_mobile).setPositiveButton(R.string.text_ok, DialogButtonListeners.dismissListener).show();
			return;
		}
		getActivityHelper().showLoading();
		// Requests a verification message for the number; the reply's messageCode 2 means it was
		// sent.
		getAppService().sendMobileValidation(1, phone, "1", 3, new DelegatingCallback() {
			String message;

			final Runnable showMessageRunnable = new Runnable() {
				@Override
				public void run() {
					if (StringUtils.isNotEmpty(message)) {
						new AlertDialog.Builder(getMainActivity()).setMessage(message).setPositiveButton(R.string.text_ok, DialogButtonListeners.dismissListener).show();
					}
				}
			};

			@Override
			public void onFinish(Object result, LoadCallback.LoadState loadState) throws Exception {
				handleResult((JSONObject) result, loadState);
			}

			public void handleResult(JSONObject jo, LoadCallback.LoadState loadState) throws Exception {
				JSONObject result = JSONUtils.getJSONObject(jo, "Result", JSONUtils.EMPTY_JSONOBJECT);
				int messageCode = JSONUtils.getInt(result, "messageCode", -1);
				getActivityHelper().hideLoading();
				if (messageCode == 2) {
					// A number different from the stored one is first saved locally and on the
					// server, and the validation screen opens only if that save returns back 0; an
					// unchanged number opens the validation screen at once.
					if (!phone.equals(userProfile.mobilePhone)) {
						// 发送到服务端成功,先保存新手机号到服务端
						userProfile.mobilePhone = phone;
						userProfile.save();
						getAppService().saveUserProfile(false, new DelegatingCallback() {

							public void handleResult(JSONObject jo, LoadCallback.LoadState loadState) throws Exception {
								JSONObject result = JSONUtils.getJSONObject(jo, "Result", JSONUtils.EMPTY_JSONOBJECT);
								int back = JSONUtils.getInt(result, "back", -2);
								JSONObject message = JSONUtils.getJSONObject(jo, "Message", null);

								// 关闭等待框
								getActivityHelper().hideLoading();
								if (message == null) {
									message = JSONUtils.getJSONObject(result, "Message", null);
								}
								if (JSONUtils.isNotEmpty(message)) {
									// show error message
									getActivityHelper().showTips(message);
								}

								// 保存到服务端成功
								if (back == 0) {
									Intent intent = new Intent();
									intent.putExtra("extra_Content", phone);
									intent.setClass(getMainActivity(), MePhoneValidationActivity.class);
									startFadeActivityForResult(intent, REQUEST_PHONE_VALIDATION);
								} else {
									showToast(getString(R.string.text_me_activity_profile_toast_info2), Toast.LENGTH_SHORT);
								}
							}

							@Override
							public void onFinish(Object result, LoadCallback.LoadState loadState) throws Exception {
								handleResult((JSONObject) result, loadState);
							}

							@Override
							public void onError(Exception e) {
								getActivityHelper().handleError(e);
							}
						});
					} else {
						// 发送到服务端成功,不改服务端
						Intent intent = new Intent();
						intent.putExtra("extra_Content", phone);
						intent.setClass(getMainActivity(), MePhoneValidationActivity.class);
						startFadeActivityForResult(intent, REQUEST_PHONE_VALIDATION);
					}

				} else {
					// Other codes get a message from ErrorCode, with a fixed message for 1010002
					// (phone already bound by someone else), shown through mHandler.
					message = ErrorCode.getMessage(messageCode);
					if (messageCode == 1010002) {// 手机已经被他人绑定
						message = "你的手机已被绑定，请重新输入。";
					}
					mHandler.post(showMessageRunnable);
				}
			}

			@Override
			public void onError(Exception e) {
				getActivityHelper().handleError(e);
			}
		});
	}

	/**
	 * 邮箱验证
	 */
	private void bindEmail(final String email, final int type) {
		// type 0 is the primary email, 1 the second and 2 the third, matching the values onClick
		// passes for the three verify icons.
		if (StringUtils.isEmpty(email) || !WordUtils.isEmail(email)) {
			new AlertDialog.Builder(this).setMessage(R.string.error_must_enter_the_correct_mailbox).setPositiveButton(R.string.text_ok, DialogButtonListeners.dismissListener).show();
			return;
		}
		getActivityHelper().showLoading();
		getAppService().sendEmailValidation(1, email, "1", type, new DelegatingCallback() {
			String message;

			final Runnable showMessageRunnable = new Runnable() {
				@Override
				public void run() {
					if (StringUtils.isNotEmpty(message)) {
						new AlertDialog.Builder(getMainActivity()).setMessage(message).setPositiveButton(R.string.text_ok, DialogButtonListeners.dismissListener).show();
					}
				}
			};

			@Override
			public void onFinish(Object result, LoadCallback.LoadState loadState) throws Exception {
				handleResult((JSONObject) result, loadState);
			}

			public void handleResult(JSONObject jo, LoadCallback.LoadState loadState) throws Exception {
				JSONObject result = JSONUtils.getJSONObject(jo, "Result", JSONUtils.EMPTY_JSONOBJECT);
				int messageCode = JSONUtils.getInt(result, "messageCode", -1);
				getActivityHelper().hideLoading();
				if (messageCode == 2) {
					// Picks the stored address for the same slot, so a freshly edited address is
					// saved to the server before verification starts.
					String storedEmail = type == 1 ? userProfile.email2nd : type == 2 ? userProfile.email3rd : userProfile.emailAddress;
					if (!email.equals(storedEmail)) {
						// 发送到服务端成功,先保存新邮箱到服务端
						if (type == 1) {
							userProfile.email2nd = email;
						} else if (type == 2) {
							userProfile.email3rd = email;
						} else {
							userProfile.emailAddress = email;
						}
						userProfile.save();
						getAppService().saveUserProfile(false, new DelegatingCallback() {

							public void handleResult(JSONObject jo, LoadCallback.LoadState loadState) throws Exception {
								JSONObject result = JSONUtils.getJSONObject(jo, "Result", JSONUtils.EMPTY_JSONOBJECT);
								int back = JSONUtils.getInt(result, "back", -2);
								JSONObject message = JSONUtils.getJSONObject(jo, "Message", null);

								// 关闭等待框
								getActivityHelper().hideLoading();
								if (message == null) {
									message = JSONUtils.getJSONObject(result, "Message", null);
								}
								if (JSONUtils.isNotEmpty(message)) {
									// show error message
									getActivityHelper().showTips(message);
								}

								// 保存到服务端成功
								if (back == 0) {
									Intent intent = new Intent();
									intent.putExtra("extra_Content", email);
									intent.putExtra("extra_email_position", type);
									intent.setClass(getMainActivity(), MeEmailValidationActivity.class);
									startFadeActivityForResult(intent, REQUEST_EMAIL_VALIDATION);
								} else {
									showToast(getString(R.string.text_me_activity_profile_toast_info2), Toast.LENGTH_SHORT);
								}
							}

							@Override
							public void onFinish(Object result, LoadCallback.LoadState loadState) throws Exception {
								handleResult((JSONObject) result, loadState);
							}

							@Override
							public void onError(Exception e) {
								getActivityHelper().handleError(e);
							}
						});
					} else {
						// 发送到服务端成功,不改服务端
						Intent intent = new Intent();
						intent.putExtra("extra_Content", email);
						intent.setClass(getMainActivity(), MeEmailValidationActivity.class);
						startFadeActivityForResult(intent, REQUEST_EMAIL_VALIDATION);
					}

				} else {
					// Failures show the ErrorCode text, with a fixed message for 1010002 (email
					// already bound by someone else).
					message = ErrorCode.getMessage(messageCode);
					if (messageCode == 1010002) {// 邮箱已经被他人绑定
						message = "你的邮箱已被绑定，请重新输入。";
					}
					mHandler.post(showMessageRunnable);
				}
			}

			@Override
			public void onError(Exception e) {
				getActivityHelper().handleError(e);
			}
		});
	}

	/**
	 * Rows wrapping the mobile number and the primary email; initBasicInfoViews gives both tag 2
	 * so the whole row opens the matching editor.
	 */
	private LinearLayout mobileLayout, emailLayout;

	/**
	 * 选择身份
	 */
	private void showIdentityPicker() {
		// The dialog and its starting position are built only once per activity instance.
		if (identityPickerDialog == null) {
			identityPickerDialog = new ScrollerPickerDialog(this);
			UserIdentityCode identityCode = UserIdentityConstant.getIdentityCode(getCurrentUser().identityType);
			ArrayList<String> identityArray = UserIdentityConstant.getIdentityStringArrays();
			// 身份当前位置
			int identityPosition = 1;
			if (identityCode != null) {
				for (int i = 0; i < identityArray.size(); i++) {
					String identity = identityArray.get(i);
					if (identityCode.remark.equals(identity)) {
						identityPosition = i;
					}
				}
			}
			identityPickerDialog.setFirstData(identityArray, identityPosition, null);
			identityPickerDialog.setOnConfirmListener(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The selected text is mapped back to an identity code; an unknown text leaves
					// identityType and the label unchanged, and saveProfile copies identityType
					// into the profile.
					final String selectedContent = ((ScrollerPickerDialog) dialog).getFirstPicker().getSelectedText();

					selectedIdentity = UserIdentityConstant.getIdentityCode(selectedContent);
					if (selectedIdentity != null) {
						// 更新UI数据
						identityType = selectedIdentity.code;

						identityText.setText(selectedIdentity.remark);
						identityText.setTextColor(Color.BLACK);
					}
				}
			});
		}

		identityPickerDialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Child results only replace working fields and refresh views; nothing here is saved until
		// the user taps save.
		super.onActivityResult(requestCode, resultCode, intent);
		if (requestCode == ACTIVITY_REQUEST_CODE_EDIT_MY_PHONE) {// 手机列表
			if (resultCode == Activity.RESULT_OK) {
				// 手机
				mobilePhone = intent.getStringExtra("mobilephone");
				homePhone = intent.getStringExtra("homephone");
				officePhone = intent.getStringExtra("officephone");
				faxPhone = intent.getStringExtra("faxphone");
				otherPhone1 = intent.getStringExtra("otherphone1");
				otherPhone2 = intent.getStringExtra("otherphone2");
				otherPhone3 = intent.getStringExtra("otherphone3");
				// 刷新UI
				refreshPhoneViews();
			}
		} else if (requestCode == ACTIVITY_REQUEST_CODE_EDIT_MY_EMAIL) {// 邮箱列表
			if (resultCode == Activity.RESULT_OK) {
				// 邮箱
				emailAddress = intent.getStringExtra("emailaddress");
				email2nd = intent.getStringExtra("email2nd");
				email3rd = intent.getStringExtra("email3rd");
				// 刷新UI
				refreshEmailViews();
			}
		} else if (requestCode == REQUEST_PHONE_VALIDATION) { // 手机
			// A finished validation just redraws the rows from the current fields and profile
			// flags.
			if (resultCode == Activity.RESULT_OK) {
				// 修改界面数据
				refreshPhoneViews();
			}
		} else if (requestCode == REQUEST_EMAIL_VALIDATION) { // 邮箱
			if (resultCode == Activity.RESULT_OK) {
				// 修改界面数据
				refreshEmailViews();
			}
		}

		else if (requestCode == ACTIVITY_REQUEST_CODE_INDUSTRY) {
			if (resultCode == RESULT_OK) {
				// The returned industry code is checked through the lookup; an unknown code leaves
				// the current choice and label unchanged.
				IndustryUniteCode industryUniteCode = UserIndustryConstant.getIndustryUniteCode(intent.getStringExtra("result_industryUnionCode"));
				if (industryUniteCode != null) {
					// 行业唯一码
					industryUnionCode = industryUniteCode.iuCode;
					industryText.setText(industryUniteCode.name);
					industryText.setTextColor(Color.BLACK);
				}
			}
		}
		else if (requestCode == 207) {
			// linkedin绑定点击的事件
			if (resultCode == Activity.RESULT_OK && StringUtils.isNotEmpty(userProfile.linkedInId)) {
				linkedInText.setText(getString(R.string.text_binded));
				linkedInText.setTextColor(Color.BLACK);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Dispatches clicks for the views registered with this activity as listener; ids not
		// listed are ignored.
		switch (v.getId()) {
		case R.id.tx_identity: { // 设置用户身份
			showIdentityPicker();
			break;
		}

		case R.id.tx_gender:
			showGenderDialog();
			break;
		case R.id.tx_birthday:
			showBirthdayPicker();
			break;
		case R.id.tx_industry: {// 进入行业列表
			// chooseType 2 opens the shared city/industry search in industry mode, preselecting
			// the current working code.
			Intent intent = new Intent(getMainActivity(), CityAndIndustryFilterSearchActivity.class);
			intent.putExtra("extra_chooseType", 2);
			intent.putExtra("extra_industryUnionCode", industryUnionCode);
			startActivityForResult(intent, ACTIVITY_REQUEST_CODE_INDUSTRY);
			getMainActivity().overridePendingTransition(R.anim.in_from_bottom, R.anim.no_anim);
			break;
		}
		case R.id.tx_region: {
			showRegionPicker();
			break;
		}
		// 鉴定邮箱中的第一个email
		case R.id.img_emailaddress: {
			// Verification starts only when the email's bit is clear; the analytics event is
			// logged on every tap, verified or not.
			if (!((userProfile.verifyFlags >> 0) % 2 == 1)) {
				// 用户没有验证
				bindEmail(emailAddress, 0);
			}
			MobclickAgentUtils.onEvent(getMainActivity(),"ClickEmailBind","邮箱绑定图标点击");
			break;
		}
		// 鉴定邮箱中的第二个email
		case R.id.img_email2nd: {
			if (!((userProfile.verifyFlags >> 1) % 2 == 1)) {
				// 用户没有验证
				bindEmail(email2nd, 1);
			}
			MobclickAgentUtils.onEvent(getMainActivity(),"ClickEmailBind","邮箱绑定图标点击");
			break;
		}
		// 鉴定邮箱中的第三个email
		case R.id.img_email3rd: {
			if (!((userProfile.verifyFlags >> 2) % 2 == 1)) {
				// 用户没有验证
				bindEmail(email3rd, 2);
			}
			MobclickAgentUtils.onEvent(getMainActivity(),"ClickEmailBind","邮箱绑定图标点击");
			break;
		}
		case R.id.img_mobilephone: { // 手机验证
			// The mobile icon uses bit 3, the same bit refreshPhoneViews and saveProfile use for
			// the mobile number.
			if (!((userProfile.verifyFlags >> 3) % 2 == 1)) {
				// 用户没有验证
				bindMobilePhone(mobilePhone);
			}
			MobclickAgentUtils.onEvent(getMainActivity(),"ClickPhoneBind","手机绑定图标点击");
			break;

		}

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 用户基本信息窗口布局
		super.setContentView(R.layout.me_basicinformation_activity);
		super.onCreate(savedInstanceState);

		// Every later edit is written into this profile object.
		userProfile = getCurrentUser();
		firstCities = UserImproveCityConstant.getFirstCities(getMainActivity());
		// 去除"所有国家"
		for (int i = 0; i < firstCities.size(); i++) {
			String firstCityName = firstCities.get(i);
			if (firstCityName.equals(getString(R.string.text_region_all_country))) {
				firstCities.remove(i);
			}
		}
		// 初始化各个界面控件
		initBasicInfoViews(); // 基本信息界面
		initWorkInfoViews(); // 工作信息界面
		refreshUserInfo(); // 更新UI控件里面用户的基本信息
		refreshPhoneViews(); // 更新UI手机信息
		refreshEmailViews(); // 更新UI邮箱信息
		refreshWorkInfoViews(); // 设置工作信息控件对应的属性值

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Picks up a WeChat auth code when the user returns from WeChat authorization to this
		// screen.
		handleWechatAuthCode();

	}

}

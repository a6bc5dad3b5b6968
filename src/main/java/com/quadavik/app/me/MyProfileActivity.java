/*
 * Shows the signed-in user's profile: avatar, name, identity, contact methods, company details,
 * education and work history, all read from getCurrentUser(). onResume redraws everything at once
 * through refreshAll, then again after the app service finishes refreshing the current user. Each
 * list-building bind method clears its container and backing list before rebuilding, so repeated
 * refreshes do not pile up rows. onCreate sets up the navigation bar, whose edit text opens
 * MeProfileActivity, and prompts for missing company or job details. When the screen opened from
 * that prompt finishes with RESULT_OK, the header is rebound.
 */
package com.quadavik.app.me;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadavik.AbstractBaseActivity;
import com.quadavik.R;
import com.quadavik.ui.DialogButtonListeners;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.LogUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapter.IdentityTextHelper;
import com.bellatro.client.android.api.ApiCallback;
import com.bellatro.client.android.network.ResumeInfo;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的资料页面
 */
public class MyProfileActivity extends AbstractBaseActivity {

	@ViewInject(R.id.user_icon)
	private ImageView userIconView;
	@ViewInject(R.id.text_user_name)
	private TextView userNameView;
	@ViewInject(R.id.text_user_company_job)
	private TextView jobView;
	@ViewInject(R.id.ic_member_vip)
	private ImageView vipIconView;
	@ViewInject(R.id.tx_identity)
	private TextView identityView;
	@ViewInject(R.id.text_user_city_industry)
	private TextView cityIndustryView;
	@ViewInject(R.id.img_profile_v)
	private ImageView profileVerifiedView;

	@ViewInject(R.id.ln_phone)
	private LinearLayout phoneContainer;
	@ViewInject(R.id.ln_email)
	private LinearLayout emailContainer;

	@ViewInject(R.id.img_phone)
	private ImageView phoneIconView;
	@ViewInject(R.id.img_email)
	private ImageView emailIconView;
	@ViewInject(R.id.img_qq)
	private ImageView qqIconView;
	@ViewInject(R.id.img_weibo)
	private ImageView weiboIconView;
	@ViewInject(R.id.img_wechat)
	private ImageView wechatIconView;
	@ViewInject(R.id.img_linkedin)
	private ImageView linkedinIconView;

	@ViewInject(R.id.tx_company_name)
	private TextView companyNameView;
	@ViewInject(R.id.tx_company_url)
	private TextView companyUrlView;
	@ViewInject(R.id.tx_company_area)
	private TextView companyAreaView;
	@ViewInject(R.id.tx_company_address)
	private TextView companyAddressView;

	@ViewInject(R.id.ln_education_group)
	private LinearLayout educationContainer;
	@ViewInject(R.id.ln_job_experience_group)
	private LinearLayout jobContainer;

	/**
	 * Rebuilt by bindPhones on every refresh; bindContactIcons reads its size, so it must be
	 * filled first.
	 */
	private List<String> phoneNumbers = new ArrayList<String>();// 电话列表
	private List<String> emails = new ArrayList<String>();// 邮箱列表

	/**
	 * Parsed again from the user's JSON arrays on each refresh and used to build the rows.
	 */
	List<ResumeInfo.EducationItem> educationItems = new ArrayList<ResumeInfo.EducationItem>();
	List<ResumeInfo.JobItem> jobItems = new ArrayList<ResumeInfo.JobItem>();

	@Override
	protected Activity getMainActivity() {
		return this;
	}

	@Override
	protected int getActivityFinishAminationAction() {
		return ACTIVITY_FINISH_WAY_IS_SLIDE_RIGHT_OUT;
	}

	/**
	 * 检查信息是否完善
	 */
	public final void checkProfileComplete() {
		// Either field being empty is enough to show the prompt; when both are present nothing
		// happens.
		if(StringUtils.isEmpty( getCurrentUser().company)
				|| StringUtils.isEmpty(getCurrentUser().job)) {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getMainActivity());
			alertDialogBuilder.setMessage(R.string.text_tips_rmt_is_what);
			alertDialogBuilder.setPositiveButton(R.string.text_perfect_profile, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(MyProfileActivity.this, MePersonalInformationActivity.class);
					// Request code 252 is matched in onActivityResult, which rebinds the header
					// once the profile screen returns RESULT_OK.
					startActivityForResult(intent, 252);
				}
			});
			alertDialogBuilder.setNegativeButton(R.string.text_later_on_say, DialogButtonListeners.dismissListener);
			alertDialogBuilder.show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 252
                && resultCode == Activity.RESULT_OK) {
            bindUserInfo();
        }
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.setContentView(R.layout.my_profile);
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);

		getNavigationBarHelper().titleLabel.setText(R.string.v3_text_me);
		getNavigationBarHelper().showBackButton();
		getNavigationBarHelper().navLeft.setVisibility(View.VISIBLE);
		getNavigationBarHelper().navRight.setVisibility(View.GONE);
		getNavigationBarHelper().navRightText.setVisibility(View.VISIBLE);
		getNavigationBarHelper().navRightText.setText(R.string.text_edit);
		getNavigationBarHelper().navRightText.setOnClickListener(avatarClickListener);

		checkProfileComplete();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Draws the cached user straight away, so the screen has content while the refresh request
		// runs.
		refreshAll();
		
		getAppService().refreshCurrentUser(new ApiCallback<JSONObject>() {
			@Override
			public void onComplete() {
				// The callback also implements run(), so onComplete posts the callback itself to
				// mHandler, and refreshAll runs from there once the refresh completes.
				mHandler.post(this);
			}
			
			@Override
			public void run() {
				refreshAll();
			}
		});
		
	}

	/**
	 * bindPhones and bindEmails must run before bindContactIcons, which reads the lists they fill.
	 */
	private final void refreshAll() {
		bindUserInfo();
		bindPhones();
		bindEmails();
		bindContactIcons();
		bindCompanyInfo();
		bindEducation();
		bindJobs();
	}
	
	/**
	 * 刷新用户信息
	 */
	public void bindUserInfo() {
		mUserIconImageLoader.showAvatarDefaultRefresh(userIconView,
				getCurrentUser().uid, getCurrentUser().avatar,true);
		userNameView.setText(getCurrentUser().firstName + " "
				+ getCurrentUser().lastName);

		// Any vipLevel above zero selects the bright badge; zero or below selects the dark one.
		vipIconView.setBackgroundResource(getCurrentUser().vipLevel > 0
				? R.drawable.ic_profile_vip_2 : R.drawable.ic_profile_vip_2_dark);

		IdentityTextHelper.setIdentityText(identityView, getCurrentUser().identity, -1);
		// The hint names both missing company and job, and it shows only when the text set below
		// is empty, that is, when both fields are empty. With company set and job empty, the text
		// is the company followed by a trailing space.
		String hint = getResources().getString(R.string.hint_lack_company_info) + " " + getResources().getString(R.string.hint_lack_job_info);
		jobView.setHint(hint);
		jobView.setText((StringUtils.isEmpty(getCurrentUser().company) ? "" : getCurrentUser().company + " ")
				+ (StringUtils.isEmpty(getCurrentUser().job) ? "" : getCurrentUser().job));
		cityIndustryView.setText(getCurrentUser().getCityIndustryText(getCurrentUser().industryCode));
		// Only verifyStatus 1 shows the verified mark; every other value hides it.
		profileVerifiedView.setVisibility(getCurrentUser().verifyStatus == 1
				? View.VISIBLE : View.GONE);

		// The avatar becomes tappable only when an avatar URI exists; the URI is stored on the
		// view under tag_uri before the activity helper's image listener is attached.
		if(StringUtils.isNotEmpty(getCurrentUser().avatar)) {
			userIconView.setTag(R.id.tag_uri, getCurrentUser().avatar);
			userIconView.setOnClickListener(getActivityHelper().imageListener);
		}
	}

	// 绑定电话
	public void bindPhones() {
		// Clearing both the views and the list first keeps repeated refreshes from stacking rows.
		phoneContainer.removeAllViews();
		phoneNumbers.clear();
		// Non-empty fields from phone1 to phone7 are kept in that order.
		if(StringUtils.isNotEmpty(getCurrentUser().phone1)){
			phoneNumbers.add(getCurrentUser().phone1);
		}
		if(StringUtils.isNotEmpty(getCurrentUser().phone2)){
			phoneNumbers.add(getCurrentUser().phone2);
		}
		if(StringUtils.isNotEmpty(getCurrentUser().phone3)){
			phoneNumbers.add(getCurrentUser().phone3);
		}
		if(StringUtils.isNotEmpty(getCurrentUser().phone4)){
			phoneNumbers.add(getCurrentUser().phone4);
		}
		if(StringUtils.isNotEmpty(getCurrentUser().phone5)){
			phoneNumbers.add(getCurrentUser().phone5);
		}
		if(StringUtils.isNotEmpty(getCurrentUser().phone6)){
			phoneNumbers.add(getCurrentUser().phone6);
		}
		if(StringUtils.isNotEmpty(getCurrentUser().phone7)){
			phoneNumbers.add(getCurrentUser().phone7);
		}

		// 最多显示三个号码
		for(int i = 0; i < phoneNumbers.size() && i <= 2; i++) {
			String phone = phoneNumbers.get(i);
			LinearLayout ll = (LinearLayout)getLayoutInflater()
					.inflate(R.layout.me_item_phone, null);
			TextView phoneView = (TextView)ll.findViewById(R.id.tx_phone);
			phoneView.setText(phone);
			phoneContainer.addView(ll);
		}
	}

	// 绑定邮箱
	public void bindEmails() {
		emailContainer.removeAllViews();
		emails.clear();
		if(StringUtils.isNotEmpty(getCurrentUser().email1)){
			emails.add(getCurrentUser().email1);
		}
		if(StringUtils.isNotEmpty(getCurrentUser().email2)){
			emails.add(getCurrentUser().email2);
		}
		if(StringUtils.isNotEmpty(getCurrentUser().email3)){
			emails.add(getCurrentUser().email3);
		}

		// Unlike phones, every non-empty email of the three gets a row.
		for(int i = 0; i < emails.size(); i++) {
			String email = emails.get(i);
			LinearLayout ll = (LinearLayout)getLayoutInflater()
					.inflate(R.layout.me_item_email, null);
			TextView emailView = (TextView)ll.findViewById(R.id.tx_email);
			emailView.setText(email);
			emailContainer.addView(ll);
		}
	}

	// 绑定联系方式
	public void bindContactIcons() {
		// These icons are shown when the matching list is empty and hidden once at least one row
		// exists.
		phoneIconView.setVisibility(phoneNumbers.size() == 0 ? View.VISIBLE : View.GONE);
		emailIconView.setVisibility(emails.size() == 0 ? View.VISIBLE : View.GONE);

		// Each social icon uses the active drawable when its account field is set and the _normal
		// one otherwise; weibo counts as set when weiboUid is positive.
		qqIconView.setImageResource(StringUtils.isNotEmpty(getCurrentUser().qq)
				? R.drawable.me_ic_qq : R.drawable.me_ic_qq_normal);
		weiboIconView.setImageResource(getCurrentUser().weiboUid > 0
				? R.drawable.me_ic_weibo : R.drawable.me_ic_weibo_normal);
		wechatIconView.setImageResource(StringUtils.isNotEmpty(getCurrentUser().wechat)
				? R.drawable.me_ic_wechat : R.drawable.me_ic_wechat_normal);
		linkedinIconView.setImageResource(StringUtils.isNotEmpty(getCurrentUser().linkedin)
				? R.drawable.me_ic_linkedin : R.drawable.me_ic_linkedin_normal);
	}

	// 公司信息
	public void bindCompanyInfo() {
		// Each of these views is hidden when its field is empty; the area view's visibility is
		// decided below.
		companyNameView.setVisibility(StringUtils.isEmpty( getCurrentUser().company) ? View.GONE : View.VISIBLE);
		companyAddressView.setVisibility(StringUtils.isEmpty(getCurrentUser().companyAddress) ? View.GONE : View.VISIBLE);
		companyUrlView.setVisibility(StringUtils.isEmpty(getCurrentUser().companyUrl) ? View.GONE : View.VISIBLE);

		companyNameView.setText(getCurrentUser().company);

		// The area needs both province and city, and it is hidden if either one is empty.
		if(StringUtils.isNotEmpty(getCurrentUser().province)
				&&StringUtils.isNotEmpty(getCurrentUser().city)){
			companyAreaView.setVisibility(View.VISIBLE);
			// The city is dropped when it equals the region-all label or repeats the province.
			// Province P with city P shows "P", while P with city C shows "P,C".
			if (getCurrentUser().city.equals(getString(R.string.text_region_all))
					|| (getCurrentUser().city.equals(getCurrentUser().province))) {
				companyAreaView.setText(getCurrentUser().province);
			} else {
				companyAreaView.setText(getCurrentUser().province + "," + getCurrentUser().city);
			}
		}else{
			companyAreaView.setVisibility(View.GONE);
		}

		companyAddressView.setText(getCurrentUser().companyAddress);
		companyUrlView.setText(getCurrentUser().companyUrl);
	}

	// 教育经历
	public void bindEducation() {
		educationContainer.removeAllViews();
		educationItems.clear();

		// An empty array shows a single placeholder row and skips parsing.
		if(getCurrentUser().getEducationArray().length() == 0) {
			LinearLayout ll = (LinearLayout)getLayoutInflater()
					.inflate(R.layout.me_item_not_perfect, null);
			educationContainer.addView(ll);
			return;
		}

		// On a JSONException, entries parsed before the bad one stay in educationItems and are
		// still drawn below; the rest are skipped after logging.
		try {
			JSONArray json = getCurrentUser().getEducationArray();
			int size = json.length();
			JSONObject jo;
			ResumeInfo.EducationItem item;
			for(int i = 0; i < size; i++){
				jo=json.getJSONObject(i);
				item=new ResumeInfo.EducationItem();
				// Missing keys fall back to id -1, empty strings, and zero for years and months.
				item.id = JSONUtils.getInt(jo, "id", -1);
				item.schoolName = JSONUtils.getString(jo, "schoolName", "");
				item.degree = JSONUtils.getString(jo, "degree", "");
				item.startYear = JSONUtils.getInt(jo, "startYear", 0);
				item.endYear = JSONUtils.getInt(jo, "endYear", 0);
				item.startMonth = JSONUtils.getInt(jo, "startMonth", 0);
				item.endMonth = JSONUtils.getInt(jo, "endMonth", 0);
				educationItems.add(item);
			}
		} catch (JSONException e) {
			LogUtils.printStackTrace(e);
		}

		for(ResumeInfo.EducationItem item : educationItems) {
			LinearLayout ll = (LinearLayout)getLayoutInflater()
					.inflate(R.layout.me_item_job_and_education_view, null);
			TextView tvJoinName = (TextView) ll.findViewById(R.id.item_job_name);
			TextView tvJoinTime = (TextView) ll.findViewById(R.id.item_job_time);
			((ImageView) ll.findViewById(R.id.img_arraw)).setVisibility(View.GONE);
			tvJoinName.setText(item.schoolName);
			// The subtitle is the degree, a space, then the item's time text.
			tvJoinTime.setText(item.degree + " " + item.getTimeText());
			educationContainer.addView(ll);
		}
	}

	// 工作经验
	public void bindJobs() {
		jobContainer.removeAllViews();
		jobItems.clear();

		// Jobs follow the same placeholder rule as education: an empty array gives one placeholder
		// row.
		if(getCurrentUser().getJobArray().length() == 0) {
			LinearLayout ll = (LinearLayout)getLayoutInflater()
					.inflate(R.layout.me_item_not_perfect, null);
			jobContainer.addView(ll);
			return;
		}

		try {
			JSONArray json=getCurrentUser().getJobArray();
			int size=json.length();
			if(size > 0){
				JSONObject jo;
				ResumeInfo.JobItem item;
				for(int i = 0; i < size; i++){
					jo=json.getJSONObject(i);
					item=new ResumeInfo.JobItem();
					item.id = JSONUtils.getInt(jo, "id", -1);
					// Job strings are trimmed after reading, whereas education strings are used as
					// read.
					item.companyName = JSONUtils.getString(jo, "companyName", "").trim();
					item.title = JSONUtils.getString(jo, "title", "").trim();
					item.startYear = JSONUtils.getInt(jo, "startYear", 0);
					item.startMonth = JSONUtils.getInt(jo, "startMonth", 0);
					item.endYear = JSONUtils.getInt(jo, "endYear", 0);
					item.endMonth = JSONUtils.getInt(jo, "endMonth", 0);
					item.industry = JSONUtils.getString(jo, "industry", "").trim();
					jobItems.add(item);
				}
			}
		} catch (JSONException e) {
			LogUtils.printStackTrace(e);
		}

		for(ResumeInfo.JobItem item : jobItems) {
			LinearLayout ll = (LinearLayout)getLayoutInflater().inflate(R.layout.me_item_job_and_education_view, null);
			TextView tvJoinName = (TextView) ll.findViewById(R.id.item_job_name);
			TextView tvJoinTime = (TextView) ll.findViewById(R.id.item_job_time);
			((ImageView) ll.findViewById(R.id.img_arraw)).setVisibility(View.GONE);
			tvJoinName.setText(item.companyName);
			tvJoinTime.setText(item.title + " " + item.getTimeText());
			jobContainer.addView(ll);
		}
	}

	/**
	 * Despite its name, this listener is attached to the navigation bar's edit text, not the
	 * avatar, and it opens MeProfileActivity.
	 */
	private final View.OnClickListener avatarClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getMainActivity(), MeProfileActivity.class);
			startActivity(intent);
		}
	};

}

/*
 * Shows the signed-in user's profile summary and routes each section tap to its editor screen.
 * onCreate fills the views from the cached current user through updateUiRunnable, then
 * loadCurrentUser is called and the same runnable is posted again when it answers. Editors opened
 * with startActivityForResult return through onActivityResult, where the request code picks how
 * much is redrawn: 239 reloads everything, 240 only the avatar, 241 and 245 only their section's
 * status text. Screens started with plain startActivity, buy/sell and up/down industry, return no
 * result and trigger no redraw.
 */
package com.quadavik.app.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadavik.AbstractBaseActivity;
import com.quadavik.MySupplyDemandActivity;
import com.quadavik.R;
import com.bellatro.android.util.MobclickAgentUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapter.UserViewFactory;
import com.bellatro.client.android.api.DelegatingCallback;
import com.bellatro.client.android.api.LoadCallback;
import com.bellatro.client.android.api.UserProfile;

import org.json.JSONObject;

/**
 * 我-个人资料主页面.
 *
 */
public class MeProfileActivity extends AbstractBaseActivity implements OnClickListener {

    private LinearLayout profileInfoLayout, buySellLayout, jobInfoLayout,industryLayout,educationLayout;
    RelativeLayout baseInfoLayout;
    private ImageView userIcon;
    private TextView userNameText,companyText,jobText,identityText,cityIndustryText,profilePercentageText,jobPercentageText,industryPercentageText,educationPercentageText;
    
    private UserProfile currentUser;
    
    /**
     * Redraws every view from the currentUser field captured in onCreate; it must run after
     * initViews because it writes straight into the view fields.
     */
    private final Runnable updateUiRunnable = new Runnable() {
        @Override
        public void run() {
        	mUserIconImageLoader.showAvatarDefaultRefresh(userIcon, currentUser.uid, currentUser.avatarUrl, true);
        	userNameText.setText(currentUser.name);
        	UserViewFactory.setIdentityText(identityText, 
					currentUser.identity, -1);
        	// Hints are set only when company or job is empty and cleared otherwise, so the
        	// empty-state text never sits behind real content.
        	companyText.setHint(StringUtils.isEmpty(currentUser.company) ? getString(R.string.hint_lack_company_info):"");
        	jobText.setHint(StringUtils.isEmpty(currentUser.job) ? getString(R.string.hint_lack_job_info):"");
        	companyText.setText(currentUser.company);
        	jobText.setText(currentUser.job);
        	// The city/industry label is built by the object getCurrentUser returns, fed with the
        	// city and industry of currentUser.
        	cityIndustryText.setText(getCurrentUser().getCityIndustryText(
									currentUser.city, currentUser.industry));
        	
        	// Although the strings say job, this status is decided by the friends array: any entry
        	// gives the have-written text. Request code 241 repeats the same check.
        	if(currentUser.getFriendsJsonArray().length() > 0){
        		jobPercentageText.setText(getString(R.string.text_me_activity_job_have_write));
        	}else{
        		jobPercentageText.setText(getString(R.string.text_me_activity_job_not_write));
        	}
        	
        	// countFilledDetails is scaled by 10 and passed to the format string, with % appended
        	// afterwards; for example 7 filled details gives 70 followed by %.
        	profilePercentageText.setText(getString(R.string.text_me_activity_profile_complete_degree, currentUser.countFilledDetails() * 10)+"%");
         	// The industry status depends only on whether countFilledWork is non-zero.
         	if(currentUser.countFilledWork()!=0){
         		industryPercentageText.setText(getString(R.string.text_me_activity_job_have_write));
        	}else{
        		industryPercentageText.setText(getString(R.string.text_me_activity_job_not_write));
        	}
        	
        	// The education status is decided by the events array being non-empty, the same test
        	// request code 245 uses.
        	if(currentUser.getEventsJsonArray().length() > 0){
        		educationPercentageText.setText(getString(R.string.text_me_activity_job_have_write));
        	}else{
        		educationPercentageText.setText(getString(R.string.text_me_activity_job_not_write));
        	}
        	
        	
        }
    };

    /**
     * Must run after setContentView, since it looks up every view by id; the title and back button
     * go through the navigation bar helper and its right side is hidden.
     */
    public void initViews() {
    	getNavigationBarHelper().titleLabel.setText(R.string.v3_text_people_info);
    	getNavigationBarHelper().showBackButton();
    	getNavigationBarHelper().navLeftLayout.setVisibility(View.VISIBLE);
    	getNavigationBarHelper().navRightLayout.setVisibility(View.GONE);
    	
        baseInfoLayout = (RelativeLayout) findViewById(R.id.re_baseinfo_layout);
        userIcon = (ImageView) findViewById(R.id.user_icon);
        userNameText = (TextView) findViewById(R.id.text_user_name);
        companyText = (TextView) findViewById(R.id.text_user_company);
        jobText = (TextView) findViewById(R.id.text_user_job);
        identityText = (TextView) findViewById(R.id.tx_identity);
        cityIndustryText = (TextView) findViewById(R.id.text_user_city_industry);
        profileInfoLayout = (LinearLayout) findViewById(R.id.ln_myprofile_info);
        buySellLayout = (LinearLayout) findViewById(R.id.ln_buy_sell_info);
        jobInfoLayout = (LinearLayout) findViewById(R.id.ln_job_info);
        industryLayout  = (LinearLayout) findViewById(R.id.ln_up_down_industry);
        educationLayout  = (LinearLayout) findViewById(R.id.ln_education_info);
        profilePercentageText  = (TextView) findViewById(R.id.profile_percentage);
        jobPercentageText  = (TextView) findViewById(R.id.job_percentage);
        industryPercentageText  = (TextView) findViewById(R.id.up_down_industry_percentage);
        educationPercentageText  = (TextView) findViewById(R.id.education_percentage);
        // Every tappable area, the avatar included, is routed to this activity's onClick.
        baseInfoLayout.setOnClickListener(this);
        userIcon.setOnClickListener(this);
        profileInfoLayout.setOnClickListener(this);
        buySellLayout.setOnClickListener(this);
        jobInfoLayout.setOnClickListener(this);
        industryLayout.setOnClickListener(this);
        educationLayout.setOnClickListener(this);
    }
    
    /**
     * 加载当前用户信息.
     */
    public void loadUserInfo() {
		DelegatingCallback loadCallback = new DelegatingCallback() {
			
			// The data received is ignored and currentUser is not reassigned; this only hides the
			// loading indicator and reposts updateUiRunnable, which re-reads the currentUser
			// field.
			public void handleResult(JSONObject data, LoadCallback.LoadState loadState) throws Exception {
				getActivityHelper().hideLoading();
				mHandler.post(updateUiRunnable);
			}
			
			@Override
			public void onFinish(Object data, LoadCallback.LoadState loadState) throws Exception {
				handleResult((JSONObject) data, loadState);
			}
			
			@Override
			public void onStart() {
				getActivityHelper().setStatusFromResId(R.string.text_loading);
			}
			
			@Override
			public void onError(Exception error) {
				getActivityHelper().handleError(error);
			}
		};
		// onStart shows the loading status; errors go to handleError and updateUiRunnable is not
		// posted for them.
		getAppService().loadCurrentUser(loadCallback);
    }
    
    @Override
    protected int getActivityFinishAminationAction() {
    	return ACTIVITY_FINISH_WAY_IS_SLIDE_RIGHT_OUT;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent returnIntent) {
        // Each request code below redraws only on RESULT_OK; a cancelled editor leaves the views
        // untouched.
        super.onActivityResult(requestCode, resultCode, returnIntent);
        // 更改基本信息 ,更改头像,更改工作经历
        if (requestCode == 239) {
            // 239 comes from the personal-information and basic-information editors and from the
            // quick-open path in onCreate, and triggers a full reload through loadUserInfo.
            if (resultCode == RESULT_OK) {
            	loadUserInfo();
            }
        } else if (requestCode == 240) {
            if (resultCode == RESULT_OK) {
            	// 240 redraws only the avatar from the locally held currentUser, with no reload.
            	mUserIconImageLoader.showAvatarDefaultRefresh(userIcon, currentUser.uid, currentUser.avatarUrl, true);
            }
        }else if (requestCode == 241) {
            if (resultCode == RESULT_OK) {
            	// 241 re-checks the friends array on the locally held currentUser, with no reload,
            	// to update the job status text.
            	if(currentUser.getFriendsJsonArray().length() > 0){
            		jobPercentageText.setText(getString(R.string.text_me_activity_job_have_write));
            	}else{
            		jobPercentageText.setText(getString(R.string.text_me_activity_job_not_write));
            	}
            }
        }else if (requestCode == 245) {
            if (resultCode == RESULT_OK) {
            	// 245 likewise re-checks the events array on currentUser to update the education
            	// status text.
            	if(currentUser.getEventsJsonArray().length() > 0){
            		educationPercentageText.setText(getString(R.string.text_me_activity_job_have_write));
            	}else{
            		educationPercentageText.setText(getString(R.string.text_me_activity_job_not_write));
            	}
            }
        }
    }

    @Override
    public void onClick(View buttonView) {
        // Each case opens an editor and logs analytics events through MobclickAgentUtils; the
        // request code chosen here decides the refresh done in onActivityResult.
        switch (buttonView.getId()) {
            case R.id.user_icon:// 选择头像
                startActivityForResult(new Intent(getMainActivity(), MeEditorMyPhotoActivity.class),
                        240);
                MobclickAgentUtils.onEvent(getMainActivity(), "Me_PersonalData_Picture_v1635", "我_个人资料_编辑我的头像");
                break;
            case R.id.re_baseinfo_layout://个人信息
                startActivityForResult(new Intent(getMainActivity(), MePersonalInformationActivity.class),
                        239);
                MobclickAgentUtils.onEvent(getMainActivity(), "Personalinformationclick", "个人信息点击");
                MobclickAgentUtils.onEvent(getMainActivity(), "Me_PersonalData_Information_v1635", "我_个人资料_编辑个人信息");
                break;
            case R.id.ln_myprofile_info:// 基本资料
                startActivityForResult(new Intent(getMainActivity(), MeBasicInformationActivity.class),
                        239);
                MobclickAgentUtils.onEvent(getMainActivity(), "Basicinformationclick", "基本信息点击");
                MobclickAgentUtils.onEvent(getMainActivity(), "Me_PersonalData_BasicData_v1635", "我_个人资料_编辑基本资料");
                break;
            case R.id.ln_buy_sell_info:// 买卖需求
            	// The buy/sell screen is told not to slide in from the bottom and is started
            	// without a request code, so returning from it does not refresh this page.
            	final Intent mySupplyDemandIntent = new Intent(getMainActivity(), MySupplyDemandActivity.class);
            	mySupplyDemandIntent.putExtra("extra_openWithSlideFromBottom", false);
                startActivity(mySupplyDemandIntent);
                MobclickAgentUtils.onEvent(getMainActivity(), "Clicksaledemand", "买卖需求点击");
                MobclickAgentUtils.onEvent(getMainActivity(), "Me_PersonalData_Deal_v1635", "我_个人资料_编辑买卖需求");
                break;
                
            case R.id.ln_up_down_industry:// 上下游行业
                // Also started without a request code, so the industry status text changes only on
                // a later full redraw.
                startActivity(new Intent(getMainActivity(), MeUpDownIndustryActivity.class));
                MobclickAgentUtils.onEvent(getMainActivity(), "Clickinterestedcontacts", "感兴趣的人脉点击");
                MobclickAgentUtils.onEvent(getMainActivity(), "Me_PersonalData_Interest_v1635", "我_个人资料_编辑感兴趣的人脉");
                break;
            case R.id.ln_job_info:// 工作经历
                startActivityForResult(new Intent(getMainActivity(), MeJobInformationActivity.class),
                        241);
                MobclickAgentUtils.onEvent(getMainActivity(), "WorkExperienceClick", "工作经历点击");
                MobclickAgentUtils.onEvent(getMainActivity(), "Me_PersonalData_WorkExperience_v1635", "我_个人资料_编辑工作经历");
                break;
            case R.id.ln_education_info:// 教育经历
                startActivityForResult(new Intent(getMainActivity(), MeEducationInformationActivity.class),
                        245);
                MobclickAgentUtils.onEvent(getMainActivity(), "Clickeducationalexperience", "教育经历点击");
                MobclickAgentUtils.onEvent(getMainActivity(), "Me_PersonalData_Educational_v1635", "我_个人资料_编辑教育背景");
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        // Content is set before super.onCreate so initViews can find the views.
        super.setContentView(R.layout.me_profile);
        super.onCreate(savedInstanceState);
        
        // currentUser is read once here and reused by updateUiRunnable and onActivityResult.
        currentUser=getCurrentUser();
        initViews();
        // Run directly rather than posted, so the cached data is on screen before loadUserInfo's
        // request answers.
        updateUiRunnable.run();
        loadUserInfo();
        
        // With extra_quickOpenMyProfileEdit true, the personal-information editor opens at once
        // under request code 239, so saving there triggers the same full reload as a manual tap.
        boolean quickOpenMyProfileEdit = getIntent().getBooleanExtra("extra_quickOpenMyProfileEdit", false);
        if (quickOpenMyProfileEdit) {
        	startActivityForResult(new Intent(getMainActivity(), MePersonalInformationActivity.class), 239);
		}
    }
}

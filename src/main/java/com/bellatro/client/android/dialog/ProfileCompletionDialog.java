/*
 * Shows a centred dialog where the user enters company and job, checks the input, and on success
 * writes the values onto the UserProfile returned by ApiClient and starts a profile upload. show()
 * builds the window, wires the buttons and field listeners, and pre-fills the fields from that
 * profile. The listeners set through setOkListener and setCancelListener are read only when a
 * button is pressed, so they may be set before or after show(). Empty input keeps the dialog open
 * with a red placeholder, and invalid input raises an error alert. Each accepted submit records an
 * analytics event chosen from the hosting activity, and a successful upload reloads the profile.
 */
package com.bellatro.client.android.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.quadavik.AbstractBaseActivity;
import com.quadavik.AbstractListActivity;
import com.quadavik.AdvancedPeopleSearchUserListActivity;
import com.quadavik.CityUserListActivity;
import com.quadavik.FriendTrendsListActivity;
import com.quadavik.IndustryRecommendHomeListActivity;
import com.quadavik.IndustryRecommendUserListActivity;
import com.quadavik.IndustryUserListActivity;
import com.quadavik.JoinCastListActivity;
import com.quadavik.R;
import com.quadavik.TrendCommentDetailActivity;
import com.quadavik.ui.DialogButtonListeners;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.MobclickAgentUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.android.util.WordUtils;
import com.bellatro.client.android.api.ApiClient;
import com.bellatro.client.android.api.DelegatingCallback;
import com.bellatro.client.android.api.LoadCallback;
import com.bellatro.client.android.api.UserProfile;

import org.json.JSONObject;

/**
 * Asks for company, department and job, writes them into the profile that ApiClient holds, then
 * uploads it. Call show() once per instance, because the buttons and fields are looked up there.
 */
public class ProfileCompletionDialog {
	
	/**
	 * Created by show(); profileCallback null-checks it because the callback field exists before
	 * show() runs.
	 */
	private AlertDialog dialog;
	private Button okButton;
	private Button cancelButton;
	private EditText companyEdit;
	private EditText departmentEdit;
	private EditText jobEdit;
	/**
	 * Trimmed copies of the field text, captured on each OK press and used for both validation and
	 * saving.
	 */
	private String companyName;
	private String departmentName;
	private String jobName;
	private TextView titleView;
	private Activity activity;
	private String title;
	
	public ProfileCompletionDialog(Activity activity,String title){
		this.activity=activity;
		this.title=title;
	}
	
	/**
	 * Returns this so calls can be chained; calling it again builds a second dialog and rebinds
	 * every view field to it.
	 */
	public ProfileCompletionDialog show() {
		LayoutInflater inflater = LayoutInflater.from(this.activity);

		View dialogView = inflater.inflate(R.layout.user_data_dialog, null);

		AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);

		builder.setTitle(null);
		builder.setView(dialogView);

		dialog = builder.create();
		dialog.show();

		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// The window content is replaced by a fresh inflation of the same layout, so every view
		// below is looked up through dialog.findViewById rather than from dialogView.
		dialog.getWindow().setContentView(R.layout.user_data_dialog);

		titleView = (TextView) dialog.findViewById(R.id.user_info_dialog_title);
		titleView.setText(this.title);
		
		okButton = (Button) dialog.findViewById(R.id.button_ok);
		okButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				companyName = companyEdit.getText().toString().trim();
				departmentName = departmentEdit.getText().toString().trim();
				jobName = jobEdit.getText().toString().trim();
				
				// Focus is dropped from all three fields on each press, and the touch listeners
				// below restore it when a field is tapped.
				companyEdit.setFocusableInTouchMode(false);
				companyEdit.setFocusable(false);
				departmentEdit.setFocusableInTouchMode(false);
				departmentEdit.setFocusable(false);
				jobEdit.setFocusableInTouchMode(false);
				jobEdit.setFocusable(false);
				
				// Company and job are required, and a field still showing its placeholder text
				// counts as empty; department is only checked by the later validation branch.
				if (StringUtils.isEmpty(companyName)|| StringUtils.isEmpty(jobName)||companyName.equals(activity.getString(R.string.dialog_comp_text)) || jobName.equals(activity.getString(R.string.dialog_job_text))) {
					if (StringUtils.isEmpty(companyName) && !companyName.equals(activity.getString(R.string.dialog_comp_text))) {
						// setText triggers companyWatcher, which turns the text black, so the red
						// colour has to be applied after it to stick.
						companyEdit.setText(activity.getString(R.string.dialog_comp_text));
						companyEdit.setTextColor(Color.rgb(255, 0, 0));
					}

					if (StringUtils.isEmpty(jobName) && !jobName.equals(activity.getString(R.string.dialog_job_text))){
						jobEdit.setText(activity.getString(R.string.dialog_job_text));
						jobEdit.setTextColor(Color.rgb(255, 0, 0));
					}
				}else if(WordUtils.companyNameHasThreeNumber(companyName)){
					(new AlertDialog.Builder(activity)).setMessage(R.string.error_company_input_validate_please_try_again)
					.setPositiveButton(R.string.text_ok, DialogButtonListeners.dismissListener).show();
				}else if(!WordUtils.checkUserCompanyAndJobInputValidate(departmentName)||!WordUtils.checkUserCompanyAndJobInputValidate(jobName)){
					(new AlertDialog.Builder(activity)).setMessage(R.string.error_department_or_job_input_validate_please_try_again)
					.setPositiveButton(R.string.text_ok, DialogButtonListeners.dismissListener).show();
				}else {
					getUserData().company = companyName;// 保存用户数据
					getUserData().department = departmentName;
					getUserData().job = jobName;
					// Order here is dismiss, then the caller's OK listener with which 0, then the
					// analytics event, then the upload whose response arrives in profileCallback.
					dialog.dismiss();
					if(okListener!=null){
						okListener.onClick(ProfileCompletionDialog.this.dialog, 0);
					}
					
					trackSourcePage();
					ApiClient.getInstance(activity).updateUserProfile(false, profileCallback);

				}
			}
		});
		
		cancelButton = (Button) dialog.findViewById(R.id.button_cannel);
		cancelButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Cancel leaves the profile untouched; the listener, if any, is called with which
				// 0 after the dialog is dismissed.
				dialog.dismiss();
				if(cancelListener!=null){
					cancelListener.onClick(ProfileCompletionDialog.this.dialog, 0);
				}
			}
		});
		
		companyEdit = (EditText) dialog.findViewById(R.id.profile_company_edit);
		companyEdit.addTextChangedListener(companyWatcher);
		companyEdit.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Focus is re-enabled and a placeholder left by a failed OK press is cleared so
				// the user types into an empty field; returning false lets the EditText still
				// handle the touch itself.
				companyEdit.setFocusableInTouchMode(true);
				companyEdit.requestFocus();
				if (companyEdit.getText().toString().equals(activity.getString(R.string.dialog_comp_text))) {
					companyEdit.setText("");
				}
				return false;
			}
		});
		
		departmentEdit = (EditText) dialog.findViewById(R.id.profile_department_edit);
		departmentEdit.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Department has no placeholder handling, only the focus restore that undoes the
				// OK press.
				departmentEdit.setFocusableInTouchMode(true);
				departmentEdit.requestFocus();
				return false;
			}
		});
		
		jobEdit = (EditText) dialog.findViewById(R.id.profile_jobs_edit);
		jobEdit.addTextChangedListener(jobWatcher);
		jobEdit.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				jobEdit.setFocusableInTouchMode(true);
				jobEdit.requestFocus();
				if (jobEdit.getText().toString().equals(activity.getString(R.string.dialog_job_text))) {
					jobEdit.setText("");
				}
				return false;
			}
		});
		
		// Pre-filling runs after the watchers are attached, so each setText also resets that
		// field's colour to black; an empty profile value leaves the layout's default text.
		String cDepartment = getUserData().department;
		String cCompany = getUserData().company;
		String cJob = getUserData().job;
		if(StringUtils.isNotEmpty(cCompany)){
			companyEdit.setText(cCompany);
		}	

		if(StringUtils.isNotEmpty(cDepartment)){
			departmentEdit.setText(cDepartment);
		}
		
		if(StringUtils.isNotEmpty(cJob)){
			jobEdit.setText(cJob);
		}
		
		// The department row is hidden, yet departmentEdit is still read and validated on OK, so a
		// department pre-filled from the profile is kept and saved again.
		dialog.findViewById(R.id.profile_department_edit_layout).setVisibility(View.GONE);
		
		return this;
	}
	
	/**
	 * Only a Result.back of 0 counts as success; a missing Result or back yields -2 and nothing
	 * happens. On success the profile is reloaded and the dialog is closed if it is still showing.
	 */
	final LoadCallback<JSONObject> profileCallback=new DelegatingCallback(){
		public void onSaved(JSONObject response, LoadCallback.LoadState loadState) throws Exception {
			JSONObject result = JSONUtils.getJSONObject(response, "Result", JSONUtils.EMPTY_JSONOBJECT);
			int back = JSONUtils.getInt(result, "back", -2);
			if(back==0){
				ApiClient.getInstance(activity).loadProfile(null);
				if(dialog!=null&&dialog.isShowing()){
					dialog.dismiss();
				}
			}
		}

		@Override
		public void onFinish(Object response, LoadCallback.LoadState loadState) throws Exception {
			// The response is cast to JSONObject, so a response of any other type throws
			// ClassCastException out of onFinish.
			onSaved((JSONObject) response, loadState);
		}
	};
	
	/**
	 * Optional; when null, an accepted OK press only saves, tracks and uploads.
	 */
	private DialogInterface.OnClickListener okListener;
	public ProfileCompletionDialog setOkListener(DialogInterface.OnClickListener buttonListener){
		this.okListener = buttonListener;
		return this;
	}
	
	private DialogInterface.OnClickListener cancelListener;
	public ProfileCompletionDialog setCancelListener(DialogInterface.OnClickListener buttonListener){
		this.cancelListener = buttonListener;
		return this;
	}
	
	/**个人资料填写框文字改变监听器*/
	TextWatcher companyWatcher =new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Any edit, including a setText from code, resets the red colour that a failed OK
			// press set.
			companyEdit.setTextColor(Color.BLACK);
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			
		}
	};
	
	TextWatcher jobWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			jobEdit.setTextColor(Color.BLACK);
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			
		}
	};
	
	/**
	 * Looked up again on every call rather than cached, so reads and writes go to whatever profile
	 * ApiClient returns at that moment.
	 */
	UserProfile getUserData(){
		return ApiClient.getInstance(activity).getProfile();
	}
	
	/**
	 * List activities are identified by their own class name, other base activities by the parent
	 * class name carried in their intent extra; any other Activity records nothing.
	 */
	final void trackSourcePage(){
		if(activity instanceof AbstractListActivity){
			trackFinishEvent(activity.getClass().getName());
		}else if(activity instanceof AbstractBaseActivity){
			trackFinishEvent(((AbstractBaseActivity) activity).getIntent().getStringExtra(AbstractBaseActivity.EXTRA_PARENT_ACTIVITY_CLASS_NAME));
		}
	}
	
	/**
	 * Compares the name with known activity classes, each mapped to its own label; a null or empty
	 * name records nothing, and an unmatched name records the generic label in the final branch.
	 */
	final void trackFinishEvent(String activityName) {
		if(StringUtils.isEmpty(activityName)){
			return;
		}
		if (activityName.equals(IndustryRecommendHomeListActivity.class.getName())) {
			MobclickAgentUtils.onEvent(activity, "FinishProfile","注册推荐页面完善profile");
		} else if (activityName.equals(FriendTrendsListActivity.class.getName())) {
			MobclickAgentUtils.onEvent(activity, "FinishProfile","首页点击完善profile");
		} else if (activityName.equals(CityUserListActivity.class.getName())) {
			MobclickAgentUtils.onEvent(activity, "FinishProfile","附近人脉中完善profile");
		} else if (activityName.equals(JoinCastListActivity.class.getName())) {
			MobclickAgentUtils.onEvent(activity, "FinishProfile","最新加入中完善profile");
		} else if (activityName.equals(IndustryUserListActivity.class.getName())) {
			MobclickAgentUtils.onEvent(activity, "FinishProfile","行业人脉中完善profile");
		} else if (activityName.equals(AdvancedPeopleSearchUserListActivity.class.getName())) {
			MobclickAgentUtils.onEvent(activity, "FinishProfile","搜索结果中完善profile");
		} else if (activityName.equals(IndustryRecommendUserListActivity.class.getName())) {
			MobclickAgentUtils.onEvent(activity, "FinishProfile","首页的推荐人脉中完善profile");
		} else if (activityName.equals(TrendCommentDetailActivity.class.getName())) {
			MobclickAgentUtils.onEvent(activity, "FinishProfile","首页的供求推荐中完善profile");
		} else if (activityName.equals(TrendCommentDetailActivity.class.getName())) {
			MobclickAgentUtils.onEvent(activity, "FinishProfile","系统消息中完善profile");
		}else{
			MobclickAgentUtils.onEvent(activity, "FinishProfile","其他页面完善profile");
		}
	}
}

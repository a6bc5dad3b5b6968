/*
 * Lets the user add a new work-experience entry or edit an existing one, depending on the integer
 * type extra read in onCreate (0 adds, anything else edits). onCreate reads the extras before
 * initViews() wires the bar and fields and initJobData() fills the model and labels. The two date
 * pickers and the industry chooser then update the shared year, month and industryCode fields as
 * the user picks. saveJob() validates the inputs, copies them into job, puts that single entry as
 * JSON into addedJobs or editedJobs and sends the lists through updateJobs. On a back code of 0 it
 * refreshes the current user and finishes with RESULT_OK.
 */
package com.quadavik.app.me;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quadavik.AbstractBaseActivity;
import com.quadavik.CityAndIndustryFilterSearchActivity;
import com.quadavik.R;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.api.DelegatingCallback;
import com.bellatro.client.android.api.LoadCallback;
import com.bellatro.client.android.api.UserProfile;
import com.bellatro.client.android.entity.constant.IndustryUniteCode;
import com.bellatro.client.android.entity.constant.UserIndustryConstant;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的资料：工作信息-添加、编辑
 */
public class MeJobAddOrEditorActivity extends AbstractBaseActivity implements View.OnClickListener
{
	/**
	 * startYear/startMonth and endYear/endMonth are the values sent to the server, with 1 to 12
	 * months once a picker or a loaded job has set them; the temp fields keep the same dates in
	 * Calendar's 0-based months to seed the picker dialogs.
	 */
	int startYear;
	int startMonth;
	int tempStartYear;
	int tempStartMonth;
	int endYear;
	int endMonth;
	int tempEndYear;
	int tempEndMonth;
	/**
	 * Each picker callback sets its flag to true and then clears it on a failed check; only a true
	 * flag copies the pick into the fields.
	 */
	boolean startDateValid;
	boolean endDateValid;
	/**
	 * Set only by a valid start pick; saveJob() refuses to save a new entry until it is true,
	 * while an edit skips that check.
	 */
	boolean startDateSelected;

	/*****现行编辑数据*****/
	public String industryCode;

	/**
	 * A fresh object in add mode or the deserialized extra in edit mode; saveJob() overwrites its
	 * fields before building the JSON.
	 */
	UserProfile.DetailedProfile job;

	DatePickerDialog startDatePicker, endDatePicker;

	public JSONArray addedJobs;
	public JSONArray editedJobs;
	/**
	 * Nothing is put into this list on this screen, but it is still passed to updateJobs as the
	 * third list.
	 */
	public JSONArray deletedJobs;

	private UserProfile currentUser;

	// 可以判断是添加0还是编辑1
	private int jobType;
	/**
	 * Stays 0 for a new entry; an edited entry keeps its own id, which saveJob() sends as the JSON
	 * "id".
	 */
	private int jobId;

	private TextView startTimeView,endTimeView;
	private EditText companyNameView;
	private EditText jobTitleView;
	private TextView industryView;

	private String companyName;
	/**
	 * Only read for today's year and month; each picker call replaces them with a calendar for
	 * now.
	 */
	private Calendar startCalendar = null;
	private Calendar endCalendar = null;

	private final Intent resultIntent = new Intent();

	/*****************************************************************
	 * 保存数据
	 */
	private final View.OnClickListener saveClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			saveJob();
		}
	};

	/*****************************************************************
	 * 初始化主页面
	 */
	public void initViews()
	{
		// A non-empty company name extra shows the edit title even when jobType is 0, as when the
		// list screen's placeholder row opens this screen.
		if(StringUtils.isNotEmpty(companyName)){
			getNavigationBarHelper().titleLabel.setText(R.string.text_me_activity_editor_job_title);
		}else{
			getNavigationBarHelper().titleLabel.setText(this.jobType == 0 ? R.string.text_me_activity_add_job_title : R.string.text_me_activity_editor_job_title);
		}
		getNavigationBarHelper().showBackButton();
		getNavigationBarHelper().navLeft.setVisibility(View.VISIBLE);
		// The right control is swapped for a text Save button that triggers saveJob().
		getNavigationBarHelper().navRight.setVisibility(View.GONE);
		getNavigationBarHelper().navRightText.setVisibility(View.VISIBLE);
		getNavigationBarHelper().navRightText.setText(R.string.text_save);
		getNavigationBarHelper().navRightText.setOnClickListener(this.saveClickListener);

		startTimeView=(TextView) findViewById(R.id.company_start_time);
		endTimeView=(TextView) findViewById(R.id.company_end_time);
		companyNameView=(EditText) findViewById(R.id.ed_company_name);
		jobTitleView=(EditText) findViewById(R.id.ed_job);
		industryView=(TextView) findViewById(R.id.tx_industry);

		startTimeView.setOnClickListener(this);
		endTimeView.setOnClickListener(this);
		industryView.setOnClickListener(this);

		// This screen only fills addedJobs or editedJobs, so one save sends the single entry built
		// in saveJob().
		this.addedJobs = new JSONArray();
		this.editedJobs = new JSONArray();
		this.deletedJobs = new JSONArray();
	}

	/*****************************************************************
	 * 初始化要编辑的数据
	 */
	public void initJobData()
	{
		// Add mode: a blank job with id 0, and both dates default to the current year and month.
		if (this.jobType == 0)
		{
			this.job = new UserProfile.DetailedProfile();
			this.jobId = 0;
			this.startCalendar = Calendar.getInstance();
			this.startCalendar.setTime(new java.util.Date());

			this.startYear = this.startCalendar.get(Calendar.YEAR);
			// startMonth takes Calendar's 0-based month here, unlike the values a picker stores.
			this.startMonth = this.startCalendar.get(Calendar.MONTH);

			this.tempStartYear = this.startCalendar.get(Calendar.YEAR);
			this.tempStartMonth = this.startCalendar.get(Calendar.MONTH);

			this.endCalendar = Calendar.getInstance();
			this.endCalendar.setTime(new java.util.Date());

			this.endYear = this.endCalendar.get(Calendar.YEAR);
			// endMonth adds one while tempEndMonth does not: in the fourth month endMonth is 4 and
			// tempEndMonth is 3, the index the picker expects.
			this.endMonth = this.endCalendar.get(Calendar.MONTH) + 1;

			this.tempEndYear = this.endCalendar.get(Calendar.YEAR);
			this.tempEndMonth = this.endCalendar.get(Calendar.MONTH);

			// A new entry starts with the user's own industry; the label is only set when that
			// code maps to a known industry.
			this.industryCode = this.currentUser.personIndustryCode;

			IndustryUniteCode iu = UserIndustryConstant.getIndustryUniteCode(getCurrentUser().personIndustryCode);
			if (iu != null)
			{
				industryView.setText(iu.name);
				industryView.setTextColor(Color.BLACK);	
			}	

			// Prefills the company passed from the list screen's placeholder row.
			if(StringUtils.isNotEmpty(companyName)){
				companyNameView.setText(companyName);
			}
		}
		else
		{
			// Edit mode copies dates, names and industry from the passed job; the temp months
			// subtract one, so a stored endMonth of 7 opens the picker on index 6.
			if (this.job != null)
			{
				this.jobId = this.job.id;
				this.startYear = this.job.startYear;
				this.startMonth = this.job.startMonth;
				this.endYear = this.job.endYear;
				this.endMonth = this.job.endMonth;

				this.tempStartYear = this.job.startYear;
				this.tempStartMonth = this.job.startMonth-1;
				this.tempEndYear = this.job.endYear;
				this.tempEndMonth = this.job.endMonth-1;

				// The label is year, a dash and the unpadded month, so month 3 prints as "-3"
				// after the year.
				startTimeView.setText(new StringBuilder().append(startYear).append("-").append(startMonth).toString());
				startTimeView.setTextColor(Color.BLACK);
				endTimeView.setText( new StringBuilder().append(endYear).append("-").append(endMonth).toString() );
				companyNameView.setText(this.job.companyName);
				jobTitleView.setText(this.job.title);

				this.industryCode = this.job.industry;

				// An entry without an industry falls back to the user's own code; a code with no
				// match shows an empty label.
				if(StringUtils.isNotEmpty(this.industryCode)){
					IndustryUniteCode iu = UserIndustryConstant.getIndustryUniteCode(this.industryCode);
					industryView.setText(iu != null ? iu.name : "");
					industryView.setTextColor(Color.BLACK);	

				}else{
					this.industryCode = this.currentUser.personIndustryCode;
					IndustryUniteCode iu = UserIndustryConstant.getIndustryUniteCode(this.industryCode);
					industryView.setText(iu != null ? iu.name : "");
					industryView.setTextColor(Color.BLACK);	
				}
			}
		}
	}

	/*****************************************************************
	 * 保存、关闭页面 管理数据
	 */
	public void saveJob()
	{
		// Fields are read at save time, so any typing since loading is included.
		final String companyName=companyNameView.getText().toString();
		String jobTitle=jobTitleView.getText().toString();

		// Only a new entry needs a start date picked in this session; an edit keeps its loaded
		// start date.
		if (this.startDateSelected == false && jobType==0) { 
			Toast.makeText(getMainActivity(),getString(R.string.hint_input_me_activity_add_job_start_time),
					Toast.LENGTH_SHORT).show(); return;
		}
		if(StringUtils.isEmpty(companyName)){
			Toast.makeText(getMainActivity(),getString(R.string.hint_input_me_activity_company_info1),
					Toast.LENGTH_SHORT).show(); return;
		}
		if(StringUtils.isEmpty(jobTitle)){
			Toast.makeText(getMainActivity(),getString(R.string.hint_input_me_activity_company_info2),
					Toast.LENGTH_SHORT).show(); return;
		}

		// Copies the screen state into job so the model and the JSON sent below match.
		this.job.id = this.jobId;
		this.job.title = jobTitle;
		this.job.companyName = companyName;
		this.job.startYear = this.startYear;
		this.job.startMonth = this.startMonth;
		this.job.endYear = this.endYear;
		this.job.endMonth = this.endMonth;
		this.job.industry = this.industryCode;

		JSONObject js = new JSONObject();
		try 
		{
			js.put("id", this.job.id);
			js.put("UID", this.currentUser.uid);
			js.put("title", this.job.title);
			js.put("companyName", this.job.companyName);
			js.put("startYear", this.job.startYear);
			js.put("startMonth", this.job.startMonth);
			js.put("endYear", this.job.endYear);
			js.put("endMonth", this.job.endMonth);
			// location and description are sent as empty strings on every save.
			js.put("location", "");
			js.put("description", "");
			js.put("industry", this.job.industry);

			// Fresh lists on every save mean a retry after a failed save still sends one entry,
			// not a duplicate.
			this.addedJobs = new JSONArray();
			this.editedJobs = new JSONArray();
			if (this.jobType == 0) {
				this.addedJobs.put(js);
			}else {
				this.editedJobs.put(js);
			}
		}
		catch (JSONException e) {
			e.printStackTrace();
		}

		// onStart shows the saving status, onFinish checks the server's back code and onError
		// hands the exception to the activity helper.
		getAppService().updateJobs(this.addedJobs, this.editedJobs, this.deletedJobs,
				new DelegatingCallback() {
			int backCode;
			// Reads Result.back; a missing Result object or back key yields -1, which counts as
			// failure.
			final void parseResult(JSONObject json) throws JSONException {
				JSONObject result = JSONUtils.getJSONObject(json, "Result", JSONUtils.EMPTY_JSONOBJECT);
				this.backCode = JSONUtils.getInt(result,"back", -1);
			}

			@Override
			public void onFinish(Object result, LoadCallback.LoadState loadState) throws Exception
			{
				parseResult((JSONObject) result);
				// On success the current user is refreshed before finishing, because the list
				// screen rebuilds its rows from the current user when it gets RESULT_OK.
				if(backCode == 0)
				{	
					getAppService().refreshCurrentUser(new DelegatingCallback<JSONObject>(){

						@Override
						public void onComplete()
						{
							getActivityHelper().hideLoading();

							// The toast, the OK result and finish() are posted through mHandler
							// after the loading indicator is hidden.
							mHandler.post(new Runnable()
							{
								@Override
								public void run()
								{
									Toast.makeText(getMainActivity(), getString(R.string.text_save_successfully),Toast.LENGTH_SHORT).show();
									setResult(Activity.RESULT_OK);	

									MeJobAddOrEditorActivity.this.finish();
								}
							});
						}
					});
				}
				else
				{
					// On failure the screen stays open with its input, so the user can save again.
					getActivityHelper().hideLoading();
					Toast.makeText(getMainActivity(), R.string.text_save_failure, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onStart()
			{
				// 显示loading提示框
				getActivityHelper().setStatusFromResId(R.string.text_saving);
			}

			@Override
			public void onError(Exception error)
			{ 
				getActivityHelper().handleError(error);
			}
		});

	}

	@SuppressLint("NewApi")
	public void showStartDatePicker()
	{
		// A new dialog is built unless one is already showing, so repeated taps don't stack
		// dialogs.
		if ((this.startDatePicker == null) || (!this.startDatePicker.isShowing()))
		{
			this.startCalendar = Calendar.getInstance();
			this.startCalendar.setTime(new java.util.Date());

			// The start must fall in an earlier month than the end: a later year or later month is
			// rejected, and the same month gets its own message. Example: end year Y with endMonth
			// 5; picking Y with picker month 4 gives month+1 = 5, the same-month toast, and no
			// change. The dialog opens on the temp start year and month, day 1.
			this.startDatePicker = new DatePickerDialog(getMainActivity(), new DatePickerDialog.OnDateSetListener()
			{
				public void onDateSet(DatePicker datePicker, int year, int month, int day)
				{
					MeJobAddOrEditorActivity.this.startDateValid = true;
					//开始日期小于结束日期
					if (MeJobAddOrEditorActivity.this.endYear < year)
					{
						Toast.makeText(getMainActivity(),R.string.tips_start_time_must_be_lte_end_time,Toast.LENGTH_SHORT).show();
						MeJobAddOrEditorActivity.this.startDateValid = false;
					}
					else if ((MeJobAddOrEditorActivity.this.endYear == year) && (MeJobAddOrEditorActivity.this.endMonth < month+1))
					{
						Toast.makeText(getMainActivity(),R.string.tips_start_time_must_be_lte_end_time,Toast.LENGTH_SHORT).show();
						MeJobAddOrEditorActivity.this.startDateValid = false;
					}

					if ((MeJobAddOrEditorActivity.this.endYear == year) && (MeJobAddOrEditorActivity.this.endMonth == month+1))
					{
						Toast.makeText(getMainActivity(), R.string.tips_start_time_must_be_of_month,Toast.LENGTH_SHORT).show();
						MeJobAddOrEditorActivity.this.startDateValid = false;
					}

					// Only a valid pick is stored: startMonth as 1 to 12 and tempStartMonth
					// 0-based for reopening the dialog.
					if (MeJobAddOrEditorActivity.this.startDateValid)
					{
						MeJobAddOrEditorActivity.this.startDateSelected = true;
						MeJobAddOrEditorActivity.this.startYear = year;
						MeJobAddOrEditorActivity.this.startMonth = (month + 1);
						MeJobAddOrEditorActivity.this.tempStartYear = year;
						MeJobAddOrEditorActivity.this.tempStartMonth = month;

						startTimeView.setText(new StringBuilder().append(startYear).append("-").append(startMonth).toString());
						startTimeView.setTextColor(Color.BLACK);
					}
				}
			}, this.tempStartYear, this.tempStartMonth, 1);

			//现在
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
				// On API levels above Honeycomb the latest selectable start is one month before
				// now, e.g. in month 8 the picker stops at month 7.
				Calendar cal = Calendar.getInstance();
				cal.setTime(new java.util.Date());
				cal.add(Calendar.MONTH, -1);
				startDatePicker.getDatePicker().setMaxDate(cal.getTimeInMillis());
			}
			this.startDatePicker.show();
		}
	}

	/**
	 * Mirrors the start picker with the comparison reversed: the end must fall in a later month
	 * than the start, no upper bound is set, and a valid pick does not touch startDateSelected.
	 */
	public void showEndDatePicker() {
		if ((this.endDatePicker == null) || (!this.endDatePicker.isShowing())) {
			this.endCalendar = Calendar.getInstance();
			this.endCalendar.setTime(new java.util.Date());

			this.endDatePicker = new DatePickerDialog(getMainActivity(), new DatePickerDialog.OnDateSetListener() {
				public void onDateSet(DatePicker datePicker, int year, int month, int day) {
					MeJobAddOrEditorActivity.this.endDateValid = true;

					if (MeJobAddOrEditorActivity.this.startYear > year) {
						Toast.makeText(getMainActivity(),
								R.string.tips_start_time_must_be_gte_end_time,
								Toast.LENGTH_SHORT).show();
						MeJobAddOrEditorActivity.this.endDateValid = false;
					}else if ((MeJobAddOrEditorActivity.this.startYear == year) && (MeJobAddOrEditorActivity.this.startMonth > month+1)) {
						Toast.makeText(getMainActivity(), R.string.tips_start_time_must_be_gte_end_time,Toast.LENGTH_SHORT).show();
						MeJobAddOrEditorActivity.this.endDateValid = false;
					}
					if ((MeJobAddOrEditorActivity.this.startYear == year) && (MeJobAddOrEditorActivity.this.startMonth == month+1)) {
						Toast.makeText(getMainActivity(),
								R.string.tips_start_time_must_be_of_month,
								Toast.LENGTH_SHORT).show();
						MeJobAddOrEditorActivity.this.endDateValid = false;
					}

					// Stores endMonth 1-based and tempEndMonth 0-based, as the start picker does.
					if (MeJobAddOrEditorActivity.this.endDateValid) {
						MeJobAddOrEditorActivity.this.endYear = year;
						MeJobAddOrEditorActivity.this.endMonth = month+1;
						MeJobAddOrEditorActivity.this.tempEndYear = year;
						MeJobAddOrEditorActivity.this.tempEndMonth = month;
						endTimeView.setText(new StringBuilder().append(endYear).append("-").append(endMonth).toString());
					}
				}
			},
			this.tempEndYear, this.tempEndMonth, 1);
			this.endDatePicker.show();
		}
	}	

	/*****************************************************************
	 * 结束动画
	 */
	@Override
	protected int getActivityFinishAminationAction()
	{
		return ACTIVITY_FINISH_WAY_IS_SLIDE_RIGHT_OUT;
	}


	/*****************************************************************
	 * 返回结果：选择的行业
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) 
		{
		// 212 is the request code onClick uses for the industry chooser; a code with no matching
		// industry leaves industryCode and the label unchanged.
		case 212:
			if (resultCode == Activity.RESULT_OK)
			{
				IndustryUniteCode newIndustry = UserIndustryConstant.getIndustryUniteCode(data.getStringExtra("result_industryUnionCode"));
				if (newIndustry != null)
				{
					this.industryCode=newIndustry.iuCode;
					industryView.setText(newIndustry.name);
					industryView.setTextColor(Color.BLACK);		
				}

			}
			break;

		default:
			break;
		}
	}

	/*****************************************************************
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.tx_industry) {
			// The chooser opens with type 2 and the user's own industry preselected, not the one
			// chosen for this entry.
			Intent i = new Intent(getMainActivity(), CityAndIndustryFilterSearchActivity.class);
			i.putExtra("extra_chooseType", 2);
			i.putExtra("extra_industryUnionCode", getCurrentUser().personIndustryCode);
			startActivityForResult(i, 212);

			//页面跳转动画
			getMainActivity().overridePendingTransition(R.anim.in_from_bottom, R.anim.no_anim);
		} 
		else if (id == R.id.company_start_time) {
			showStartDatePicker();
		}
		else if (id == R.id.company_end_time) {
			showEndDatePicker();
		}
	}

	/*****************************************************************
	 * init
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.setContentView(R.layout.me_job_addoreditor_activity);
		super.onCreate(savedInstanceState);

		// The extras must be read before initViews() and initJobData(). initViews() picks the title
		// from jobType and companyName, and initJobData() needs job and currentUser.
		this.jobType = getIntent().getIntExtra("extra_mejobtype", -1);
		this.job = (UserProfile.DetailedProfile) getIntent().getSerializableExtra("extra_job_obj");
		this.companyName=getIntent().getStringExtra("extra_mejob_companyname");

		this.currentUser = getCurrentUser();

		// 初始化UI
		initViews(); 
		// 初始化数据
		initJobData();
	}


}

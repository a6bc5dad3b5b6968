/*
 * Shows a form for one education entry: empty with default dates when the intent's
 * "extra_mejobtype" is 0, or filled from the serialized entry in "extra_job_obj" in any other mode
 * when that entry is present. onCreate reads both extras, then initViews binds the views and
 * fillFormFields sets the year and month fields. Each date picker checks the chosen month against
 * the other bound before storing it. saveEducation validates the text fields and sends the entry
 * as one JSON object through updateEducations. On success it reloads the current user and finishes
 * with RESULT_OK.
 */
package com.quadavik.app.me;

import android.app.DatePickerDialog;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quadavik.AbstractBaseActivity;
import com.quadavik.R;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.api.DelegatingCallback;
import com.bellatro.client.android.api.LoadCallback;
import com.bellatro.client.android.api.UserProfile;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MeEducationAddOrEditorActivity extends AbstractBaseActivity implements OnClickListener {
	
	private int mode;//添加还是编辑:0-添加,1-编辑
	private int educationId;
	private TextView startTimeText;
	private TextView endTimeText;
	private EditText schoolNameInput;
	private EditText degreeInput;
	
	private Calendar startCalendar=null;
	private Calendar endCalendar=null;
    /**
     * startMonth and endMonth hold months 1 to 12 as shown and saved, while the picker fields hold
     * the 0-based month that DatePickerDialog expects; each place that sets one also sets the
     * other from the same value, e.g. monthOfYear 8 gives startMonth 9 and pickerStartMonth 8.
     */
    int startYear;
    int startMonth;
    int pickerStartYear;
    int pickerStartMonth;
    int endYear;
    int endMonth;
    int pickerEndYear;
    int pickerEndMonth;
    /**
     * startDateSelected becomes true only after a start date is accepted in the picker, and it is
     * what lets an add-mode save pass its first check.
     */
    boolean startDateValid;
    boolean endDateValid;
    boolean startDateSelected;
	UserProfile.BasicProfile educationItem;
	DatePickerDialog startDatePicker;
	DatePickerDialog endDatePicker;
	
    public JSONArray addedEducations;
    public JSONArray editedEducations;
    public JSONArray deletedEducations;
	
	
	/**
	 * 保存按钮
	 */
	private final OnClickListener saveClickListener = new OnClickListener() {
		
		public void onClick(View v) {
			saveEducation();
		}
	};
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.setContentView(R.layout.me_education_addoreditor_activity);
		super.onCreate(savedInstanceState);
		// A missing extra gives -1; 0 takes the add path everywhere, and any other value takes the
		// edit path.
		mode=getIntent().getIntExtra("extra_mejobtype", -1);
		// Only used in edit mode; add mode replaces it with a new BasicProfile in fillFormFields.
		educationItem = (UserProfile.BasicProfile)getIntent().getSerializableExtra("extra_job_obj");
		
		addedEducations = new JSONArray();
		editedEducations = new JSONArray();
		deletedEducations = new JSONArray();
		
		// initViews must run first because fillFormFields writes into the text views that
		// initViews looks up.
		initViews();
		fillFormFields();
	}
	
	@Override
	protected int getActivityFinishAminationAction() {
		return ACTIVITY_FINISH_WAY_IS_SLIDE_RIGHT_OUT;
	}
	
	/**
	 * 初始化UI组件
	 */
	public void initViews(){
		getNavigationBarHelper().titleLabel.setText((mode==0)?R.string.text_me_activity_add_education_title:R.string.text_me_activity_editor_education_title);
		getNavigationBarHelper().showBackButton();
		getNavigationBarHelper().navLeft.setVisibility(View.VISIBLE);
		getNavigationBarHelper().navRight.setVisibility(View.GONE);
		getNavigationBarHelper().navRightText.setVisibility(View.VISIBLE);
		getNavigationBarHelper().navRightText.setText(R.string.text_save);
		// Saving is triggered by the text item on the right of the navigation bar, while the right
		// icon is hidden.
		getNavigationBarHelper().navRightText.setOnClickListener(saveClickListener);
		startTimeText=(TextView) findViewById(R.id.company_start_time);
		endTimeText=(TextView) findViewById(R.id.company_end_time);
		schoolNameInput=(EditText) findViewById(R.id.ed_company_name);
		degreeInput=(EditText) findViewById(R.id.ed_job);
		
		startTimeText.setOnClickListener(this);
		endTimeText.setOnClickListener(this);
	}
	
	
	public void fillFormFields(){
		// In add mode, Calendar.MONTH values 8 and 5 make the start September of last year and the
		// end June of this year. For current year Y this gives startYear Y-1, startMonth 9,
		// endYear Y, endMonth 6. The text views are not filled, so the user still has to pick a
		// start date.
		if(mode==0){//添加默认开始时间和结束时间
			educationItem = new UserProfile.BasicProfile();
			educationId = 0;
			
			startCalendar=Calendar.getInstance();
			startCalendar.setTime(new Date());
			startCalendar.add(Calendar.YEAR, -1);
			startCalendar.set(Calendar.MONTH, 8);
			startYear=startCalendar.get(Calendar.YEAR);
			startMonth=startCalendar.get(Calendar.MONTH)+1;
			pickerStartYear=startCalendar.get(Calendar.YEAR);
			pickerStartMonth=startCalendar.get(Calendar.MONTH);
			
			endCalendar=Calendar.getInstance();
			endCalendar.setTime(new Date());
			endCalendar.set(Calendar.MONTH, 5);
			endYear=endCalendar.get(Calendar.YEAR);
			endMonth=endCalendar.get(Calendar.MONTH)+1;
			pickerEndYear=endCalendar.get(Calendar.YEAR);
			pickerEndMonth=endCalendar.get(Calendar.MONTH);
		}else if(educationItem!=null){
			educationId=educationItem.id;
			startYear=educationItem.startYear;
			// A stored month of 0 counts as unset and becomes June for the start and September for
			// the end; the picker fields below use the matching 0-based values 5 and 8.
			startMonth=(educationItem.startMonth==0)?6:educationItem.startMonth;
			endYear=educationItem.endYear;
			endMonth=(educationItem.endMonth==0)?9:educationItem.endMonth;
			
			pickerStartYear=educationItem.startYear;
			pickerStartMonth=(educationItem.startMonth==0)?5:(educationItem.startMonth-1);
			pickerEndYear=educationItem.endYear;
			pickerEndMonth=(educationItem.endMonth==0)?8:(educationItem.endMonth-1);
			
			// Shown as year-month without zero padding, e.g. 2019-6.
			startTimeText.setText(new StringBuilder().append(startYear).append("-").append(startMonth));
			startTimeText.setTextColor(Color.BLACK);
			endTimeText.setText(new StringBuilder().append(endYear).append("-").append(endMonth));
			schoolNameInput.setText(educationItem.schoolName);
			degreeInput.setText(educationItem.degree);
		}
	}


	/**
	 * 保存学校信息
	 */
	public void saveEducation() {
		String schoolName = schoolNameInput.getText().toString();
		String degree = degreeInput.getText().toString();
		
		// Checks run in order and stop at the first failure with a toast. In edit mode the start
		// date already comes from the stored entry, so only add mode needs a picked start date.
		if(!startDateSelected&&mode==0){
			Toast.makeText(getMainActivity(), getString(R.string.hint_input_me_activity_add_education_start_time), Toast.LENGTH_SHORT).show();
		}else if(StringUtils.isEmpty(schoolName)){
			Toast.makeText(getMainActivity(), getString(R.string.hint_input_me_activity_add_education_schoolname), Toast.LENGTH_SHORT).show();
		}else if(StringUtils.isEmpty(degree)){
			Toast.makeText(getMainActivity(), getString(R.string.hint_input_me_activity_add_education_degreename), Toast.LENGTH_SHORT).show();
		}else{
			// Form values go into educationItem and then into a JSON object that uses the same
			// keys the list screen reads back.
			educationItem.id = educationId;
			educationItem.degree = degree;
			educationItem.schoolName = schoolName;

			educationItem.startYear = startYear;
			educationItem.startMonth = startMonth;
			educationItem.endYear = endYear;
			educationItem.endMonth = endMonth;
			
			JSONObject educationObject = new JSONObject();
			try {
				educationObject.put("id", educationId);
				educationObject.put("schoolName", educationItem.schoolName);
				educationObject.put("degree", educationItem.degree);
				educationObject.put("startYear", educationItem.startYear);
				educationObject.put("endYear", educationItem.endYear);
				educationObject.put("startMonth", educationItem.startMonth);
				educationObject.put("endMonth", educationItem.endMonth);
				
				// These arrays are created in onCreate and refilled here. Each save sends only
				// the current object, and the whole of each array is sent.
				addedEducations = new JSONArray();
				editedEducations = new JSONArray();
				// Add mode puts the object in the added array and any other mode in the edited
				// array; deletedEducations stays as created in onCreate, because nothing in this
				// class adds to it.
				if(mode==0){
					addedEducations.put(educationObject);
				}else{
					editedEducations.put(educationObject);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// 发送保存或修改请求
			getAppService().updateEducations(addedEducations,editedEducations,deletedEducations, 
					new DelegatingCallback(){
						
						int backCode;
								
					    // Reads result.Result.back; a missing Result object or back key gives -1,
					    // which counts as failure.
					    final void readBackCode(JSONObject result) throws JSONException {
			                backCode = JSONUtils.getInt(JSONUtils.getJSONObject(result,"Result",JSONUtils.EMPTY_JSONOBJECT), "back", -1);
					    }

						public void onError(Exception ex) {
							getActivityHelper().handleError(ex);
						}
						
						public void onFinish(Object data, LoadCallback.LoadState loadState) throws Exception {
							handleResult((JSONObject)data, loadState);
						}

						public void handleResult(JSONObject result, LoadCallback.LoadState loadState) throws Exception {
							// Only back code 0 counts as success. On success, the loading
							// indicator is hidden only after the user reload completes.
							readBackCode(result);
							// 如果保存成功，返回成功信息给前一Activity
							if (backCode == 0) {
								
								// 重新获取用户信息
								getAppService().reloadCurrentUser(new DelegatingCallback<JSONObject>(){

									@Override
									public void onComplete() {
										getActivityHelper().hideLoading();
										// The toast, RESULT_OK and finish run through mHandler;
										// RESULT_OK is what makes the list screen reload its
										// entries for request code 238.
										mHandler.post(new Runnable() {
											
											public void run() {
												Toast.makeText(getMainActivity(), getString(R.string.text_save_successfully), Toast.LENGTH_SHORT).show();
												setResult(RESULT_OK);
												finish();
											}
										});
									}
									
								});
							} else {
								// On failure the form stays open with its values, so the user can
								// save again.
								getActivityHelper().hideLoading();
								Toast.makeText(getMainActivity(), R.string.text_save_failure, Toast.LENGTH_SHORT).show();
							}
						}

						@Override
						public void onStart() {
							getActivityHelper().setStatusFromResId(R.string.text_saving);
						}
						
					});
		}
	}

	/*显示开始时间的日历控件*/
	public void showStartDatePicker() {
		// A new dialog is built on each call unless the previous one is still showing, so repeated
		// taps do not stack dialogs. It opens at the stored picker year and 0-based month, with
		// day 1, and the chosen day is ignored.
		if(startDatePicker==null||!startDatePicker.isShowing()){
			startCalendar=Calendar.getInstance();
			startCalendar.setTime(new Date());
		    startDatePicker=new DatePickerDialog(getMainActivity(),new DatePickerDialog.OnDateSetListener() {
		        public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) {
		        	startDateValid=true;
		        	// The start must fall strictly before the end month. A later year, a later
		        	// month in the same year, or the same month rejects the choice with a toast
		        	// and leaves every field unchanged. E.g. with end 2020-6, choosing 2020 with
		        	// monthOfYear 5 hits the same-month branch.
		        	if(endYear<year){
		        		Toast.makeText(getMainActivity(), R.string.tips_start_time_must_be_lte_end_time, Toast.LENGTH_SHORT).show();
		        		startDateValid=false;
		        	}else if(endYear==year&&endMonth<(monthOfYear+1)){
		        		Toast.makeText(getMainActivity(), R.string.tips_start_time_must_be_lte_end_time, Toast.LENGTH_SHORT).show();
		        		startDateValid=false;
		        	}else if(endYear==year&&endMonth==(monthOfYear+1)){
		        		Toast.makeText(getMainActivity(), R.string.tips_start_time_must_be_of_month, Toast.LENGTH_SHORT).show();
		        		startDateValid=false;
		        		}
		        	if(startDateValid){
		        		startDateSelected=true;
		            startYear = year;
		            startMonth = monthOfYear + 1;
		            pickerStartYear = year;
				    pickerStartMonth=monthOfYear;
				    startTimeText.setText(new StringBuilder().append(startYear).append("-").append(startMonth));
				    startTimeText.setTextColor(Color.BLACK);
		        	}
		        }
		    }, pickerStartYear, pickerStartMonth, 1);
		    
		    // Above API level Honeycomb the picker cannot go past one month before today, so the
		    // latest start it offers is last month.
		    if(Build.VERSION.SDK_INT>Build.VERSION_CODES.HONEYCOMB){
				Calendar calendar=Calendar.getInstance();
				calendar.setTime(new Date());
				calendar.add(Calendar.MONTH, -1);
				startDatePicker.getDatePicker().setMaxDate(calendar.getTimeInMillis());
			}
		    
		    startDatePicker.show();
		}
	}

	/*显示结束时间的日历控件*/
	public void showEndDatePicker() {
		// As with the start picker, a showing dialog is reused, and the dialog opens at the stored
		// end year and 0-based month; this picker sets no maximum date.
		if(endDatePicker==null||!endDatePicker.isShowing()){
	        endCalendar=Calendar.getInstance();
	        endCalendar.setTime(new Date());
	        endDatePicker=new DatePickerDialog(getMainActivity(),new DatePickerDialog.OnDateSetListener() {
	            public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) {
	            	endDateValid=true;
	                // This mirrors the start check: the end must fall strictly after the start
	                // month. E.g. with start 2019-9, any end in 2019 up to and including September
	                // is rejected.
	                if(startYear>year){
	                	Toast.makeText(getMainActivity(), R.string.tips_start_time_must_be_gte_end_time, Toast.LENGTH_SHORT).show();
	                	endDateValid=false;
	                }else if(startYear==year&&startMonth>(monthOfYear+1)){
	                	Toast.makeText(getMainActivity(), R.string.tips_start_time_must_be_gte_end_time, Toast.LENGTH_SHORT).show();
	                	endDateValid=false;
	                }else if(startYear==year&&startMonth==(monthOfYear+1)){
	                	Toast.makeText(getMainActivity(), R.string.tips_start_time_must_be_of_month, Toast.LENGTH_SHORT).show();
	                	endDateValid=false;
	                	}
	                if(endDateValid){
	                endYear = year;
	                endMonth = monthOfYear + 1;
	                pickerEndYear = year;
	    	        pickerEndMonth=monthOfYear;
	    	        endTimeText.setText(new StringBuilder().append(endYear).append("-").append(endMonth));
	                }
	            }
	        }, pickerEndYear, pickerEndMonth, 1);
	        endDatePicker.show();
		}
	}
	@Override
	public void onClick(View v) {
		// Only taps on the two date text views are routed here; initViews registers this activity
		// as their listener.
		switch (v.getId()) {
		case R.id.company_start_time:
			showStartDatePicker();
			break;
		case R.id.company_end_time:
			showEndDatePicker();
			break;
		}		
	}

}

/*
 * Lists the current user's education entries and lets the user add, edit or delete them. onCreate
 * parses the entries from the current user's profile JSON into educations and then rebuilds the
 * rows through mHandler. Tapping a row or the add area opens MeEducationAddOrEditorActivity with
 * request code 238, in edit or add mode, and a RESULT_OK reply reloads the list. A long press
 * confirms a delete, sends the id through updateEducations, then reloads the current user and
 * rebuilds the list.
 */
package com.quadavik.app.me;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quadavik.AbstractBaseActivity;
import com.quadavik.R;
import com.quadavik.ui.DialogButtonListeners;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.LogUtils;
import com.bellatro.client.android.api.DelegatingCallback;
import com.bellatro.client.android.api.LoadCallback;
import com.bellatro.client.android.api.UserProfile;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MeEducationInformationActivity extends AbstractBaseActivity implements OnClickListener {

	private LinearLayout addEducationLayout;
	private LinearLayout educationListLayout;
	private LayoutInflater inflater;
	   private UserProfile currentUser;
	/**
	 * Rebuilt from scratch by loadEducations, in the same order as the JSON array, and rendered
	 * row by row in that order.
	 */
	List<UserProfile.BasicProfile> educations = new ArrayList<UserProfile.BasicProfile>();
	
    public JSONArray addedEducations;
    public JSONArray editedEducations;
    public JSONArray deletedEducations;
    private final OnClickListener itemClickListener = new OnClickListener() {
		
		public void onClick(View v) {
			// The row's default tag holds its BasicProfile, which is passed whole as the
			// serializable extra; mode 1 makes the editor fill its form from it.
			UserProfile.BasicProfile education = (UserProfile.BasicProfile) v.getTag();
			Intent meJobOper = new Intent(getMainActivity(), MeEducationAddOrEditorActivity.class);
			meJobOper.putExtra("extra_mejobtype", 1);
			meJobOper.putExtra("extra_job_obj", education);
			// Add and edit share request code 238, so onActivityResult reloads the list in the
			// same way after either.
			startActivityForResult(meJobOper, 238);
		}
	};
    
    private final OnClickListener addClickListener = new OnClickListener() {
		
		public void onClick(View v) {
			Intent meJobOper = new Intent(getMainActivity(), MeEducationAddOrEditorActivity.class);
			meJobOper.putExtra("extra_mejobtype", 0);
			startActivityForResult(meJobOper, 238);
		}
	};
    
	private final OnLongClickListener itemLongClickListener = new OnLongClickListener() {

		@Override
		public boolean onLongClick(View v) {
			// The id comes from the tag_id tag set in renderEducationList; an entry parsed without
			// an id carries -1 here.
			int educationId=((Integer) v.getTag(R.id.tag_id)).intValue();
			showDeleteDialog(v,educationId);
            return true;
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.setContentView(R.layout.me_educationinformation_activity);
		super.onCreate(savedInstanceState);
		inflater = LayoutInflater.from(this);
		 // Fetched once here; loadEducations reads entries from this field on every later reload.
		 currentUser = getCurrentUser();
		
		addedEducations = new JSONArray();
		editedEducations = new JSONArray();
		deletedEducations = new JSONArray();
		
		initViews();
		
		// loadEducations fills the list synchronously before refreshList posts the rendering, so
		// the rows reflect the parsed entries.
		loadEducations();
		refreshList();
	}
	
	@Override
	protected int getActivityFinishAminationAction() {
		return ACTIVITY_FINISH_WAY_IS_SLIDE_RIGHT_OUT;
	}

	@Override
	public void onClick(View v) {
	    switch (v.getId()) {
	    }
	}


	/**
	 * 初始化UI组件
	 */
	public void initViews(){
		getNavigationBarHelper().titleLabel.setText(R.string.text_education_experience);
		getNavigationBarHelper().showBackButton();
		getNavigationBarHelper().navLeft.setVisibility(View.INVISIBLE);
		addEducationLayout = (LinearLayout) findViewById(R.id.ln_add_education);
	    educationListLayout = (LinearLayout) findViewById(R.id.ln_education);
	    addEducationLayout.setOnClickListener(addClickListener);
	}
	
	 private void renderEducationList() {
		    // Rows are removed first so that repeated refreshes do not duplicate them.
		    educationListLayout.removeAllViews();
		    TextView educationNameText, educationTime;
		    for (final UserProfile.BasicProfile education : educations) {
		      LinearLayout educationLayout = (LinearLayout) inflater.inflate(
		          R.layout.me_item_job_and_education_view, null, false);
		      educationNameText = (TextView) educationLayout
		          .findViewById(R.id.item_job_name);
		      educationTime = (TextView) educationLayout
		          .findViewById(R.id.item_job_time);
		      educationNameText.setText(education.schoolName);
		      educationTime.setText(education.formatPeriod());
		      educationLayout.setTag(education);
		      // Two tags per row: the default tag carries the whole entry for a tap, and tag_id
		      // carries only the id for a long press.
		      educationLayout.setTag(R.id.tag_id, education.id);
		      educationLayout.setOnClickListener(itemClickListener);
		      educationLayout.setOnLongClickListener(itemLongClickListener);
		      educationListLayout.addView(educationLayout);
		    }
		  }
	    
	public void showDeleteDialog(View view,final int educationId){
		new AlertDialog.Builder(getMainActivity())
				.setMessage(R.string.text_me_activity_delete_education_title)
				.setNegativeButton(R.string.text_cancel, DialogButtonListeners.cancelListener)
				.setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Each delete sends only its own id. The added and edited arrays stay
						// empty in this class.
						deletedEducations = new JSONArray();
						deletedEducations.put(educationId);
						deleteEducation();
					}
				}).show();
	}
	  public void loadEducations() {
		    educations.clear();
		    try {
		      // Missing keys give id -1, empty names and 0 for years and months; the editor treats
		      // a month of 0 as unset. A JSONException stops the loop and keeps the entries parsed
		      // so far.
		      JSONArray educationJsonArray = currentUser.getEventsJsonArray();
		      for (int i = 0, length = educationJsonArray.length(); i < length; i++) {
		    	  JSONObject object = educationJsonArray.getJSONObject(i);
		          UserProfile.BasicProfile info = new UserProfile.BasicProfile();
		    	  info.id = JSONUtils.getInt(object, "id", -1);
		          info.schoolName = JSONUtils.getString(object, "schoolName", "");
		          info.degree = JSONUtils.getString(object, "degree", "");
		    	  info.startYear = JSONUtils.getInt(object, "startYear", 0);
		    	  info.endYear = JSONUtils.getInt(object, "endYear", 0);
			      info.startMonth = JSONUtils.getInt(object, "startMonth", 0);
		    	  info.endMonth = JSONUtils.getInt(object, "endMonth", 0);
		          educations.add(info);
		      }
		    } catch (JSONException e) {
		    	LogUtils.printStackTrace(e);
		    }
		  }
		  
		  public void refreshList() {
		    // Rendering is posted to mHandler, so the row views are rebuilt on the handler's
		    // thread whichever thread calls refreshList.
		    mHandler.post(new Runnable() {
		      @Override
		      public void run() {
		        renderEducationList();
			}
		    });
		  }
		  public void deleteEducation(){
		    	// The finished response is not inspected. handleResult hides the loading indicator
		    	// and posts the delete toast and a user reload, and that reload's result reparses
		    	// and rebuilds the list.
		    	getAppService().updateEducations(addedEducations,editedEducations,deletedEducations, 
						new DelegatingCallback(){
							   public void handleResult(JSONObject result, LoadCallback.LoadState loadState) throws Exception {
							        getActivityHelper().hideLoading();
									mHandler.post(new Runnable() {
										
										public void run() {
											Toast.makeText(getMainActivity(), getString(R.string.text_delete_ok), Toast.LENGTH_SHORT).show();
											getAppService().reloadCurrentUser(new DelegatingCallback(){
												public void handleResult(JSONObject result, LoadCallback.LoadState loadState) throws Exception{
												    
												 loadEducations();
												 refreshList();
												}
												public void onFinish(Object data, LoadCallback.LoadState loadState) throws Exception {
													handleResult((JSONObject)data, loadState);
												}
											});
										}
									});
								}
							public void onFinish(Object data, LoadCallback.LoadState loadState) throws Exception {
								handleResult((JSONObject)data, loadState);
							}
								public void onError(Exception ex) {
									getActivityHelper().handleError(ex);
								}
								public void onStart() {
								    	getActivityHelper().setStatusFromResId(R.string.text_saving);
								}
					});
		    }
		  @Override
		  public void finish(){
			// Every call to finish reports RESULT_OK to whatever started this screen.
			setResult(RESULT_OK);
			super.finish();
		  }
		@Override
		protected void onActivityResult(int requestCode, int resultCode,Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			
			// Only replies to request 238 with RESULT_OK reload; other results leave the list as
			// it is.
			if (requestCode == 238 && resultCode == RESULT_OK) {
				loadEducations();
				refreshList();
			}
		}
}

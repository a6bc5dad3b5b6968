/*
 * Lists the user's work-experience entries and lets the user add, edit or delete them. loadJobs()
 * rebuilds jobs from the current user's JSON array, possibly putting a placeholder for the
 * profile's company first, and refreshJobViews() posts fillJobViews() to inflate one row per
 * entry. Taps open MeJobAddOrEditorActivity with request code 238, whose RESULT_OK triggers a
 * reload. A long press confirms a delete, which hides the placeholder through a per-user
 * preference flag or queues a real id in deletedJobs, then submitJobs() sends the lists and
 * reloads once the current user is refreshed.
 */
package com.quadavik.app.me;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quadavik.AbstractBaseActivity;
import com.quadavik.ui.DialogButtonListeners;
import com.quadavik.R;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.LogUtils;
import com.bellatro.android.util.MobclickAgentUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.api.DelegatingCallback;
import com.bellatro.client.android.api.LoadCallback;
import com.bellatro.client.android.api.UserProfile;
import com.bellatro.client.android.api.UserProfile.DetailedProfile;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的资料：工作信息
 */
public class MeJobInformationActivity extends AbstractBaseActivity implements View.OnClickListener
{
	private UserProfile currentUser;
	private LinearLayout addJobButton, jobContainer;
	private LayoutInflater inflater;
	/**
	 * Rebuilt by loadJobs(). When present, the placeholder for the profile's company (id -2) comes first.
	 */
	List<UserProfile.DetailedProfile> jobs = new ArrayList<UserProfile.DetailedProfile>();

	/**
	 * Only deletedJobs is ever filled here; the other two stay empty but are passed to updateJobs
	 * with it.
	 */
	public JSONArray addJobs;
	public JSONArray editJobs;
	public JSONArray deletedJobs;

	// 点击本地保存工作经历
	private final View.OnClickListener editJobClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// The tag is the row's DetailedProfile set in fillJobViews(); it goes to the editor as
			// a serializable extra with type 1 for edit mode.
			DetailedProfile job = (DetailedProfile)v.getTag();
			Intent newIntent = new Intent(getMainActivity(), MeJobAddOrEditorActivity.class);
			newIntent.putExtra("extra_mejobtype", 1);
			newIntent.putExtra("extra_job_obj", job);
			startActivityForResult(newIntent, 238);
		}
	};

	private final View.OnClickListener addJobClickListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			// On a placeholder row the tag is the profile company, which the editor prefills and
			// which makes it show the edit title.
			String cn = (String) v.getTag();
			Intent newIntent = new Intent(getMainActivity(), MeJobAddOrEditorActivity.class);
			newIntent.putExtra("extra_mejobtype", 0);
			newIntent.putExtra("extra_mejob_companyname", cn);
			startActivityForResult(newIntent, 238);
			MobclickAgentUtils.onEvent(getMainActivity(), "Clicktoaddanewworkexperience", "添加新的工作经历点击");
		}
	};

	private final View.OnLongClickListener jobLongClickListener = new View.OnLongClickListener()
	{
		@Override
		public boolean onLongClick(View v)
		{
			// Every row stores its job id under tag_id, so the placeholder arrives here as -2.
			int id =  (Integer)v.getTag(R.id.tag_id);
			showDeleteJobDialog(v, id);
			return true;
		}
	};

	public void initViews()
	{
		getNavigationBarHelper().titleLabel.setText(R.string.text_jobs_experience);
		getNavigationBarHelper().showBackButton();
		getNavigationBarHelper().navLeft.setVisibility(View.INVISIBLE);

		// 控件
		this.addJobButton = ((LinearLayout) findViewById(R.id.ln_add_job));
		this.jobContainer = ((LinearLayout) findViewById(R.id.ln_job));

		// 点击事件
		this.addJobButton.setOnClickListener(this.addJobClickListener);

		this.addJobs = new JSONArray();
		this.editJobs = new JSONArray();
		this.deletedJobs = new JSONArray();
	}

	/*****************************************************************
	 * 长按删除，弹出框提示
	 */
	public void showDeleteJobDialog(final View item,final int jobId)
	{
		new AlertDialog.Builder(getMainActivity()).setMessage(R.string.text_me_activity_delete_job_title).
		setNegativeButton(R.string.text_cancel, DialogButtonListeners.cancelListener).
		setPositiveButton(R.string.text_ok, new android.content.DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				// A negative id is the placeholder, which has no server record: it is hidden
				// through the per-user flag and its row removed at once, while a real id is queued
				// for the server.
				if(jobId<0){		
					setPlaceholderDeleted(currentUser, true);
					jobContainer.removeView(item);
					jobContainer.invalidate();
				}else{
					deletedJobs.put(jobId);
				}
				
				// Runs in both branches, so removing the placeholder also sends a request with
				// whatever deletedJobs holds.
				submitJobs();
			}
		}).show();
	}

	/*****************************************************************
	 * 缓存数据：记录默认公司是否已删除
	 */
	public void setPlaceholderDeleted(UserProfile user, boolean deleted)
	{
		// One preferences file per uid keeps each account's flag apart; commit() writes it
		// synchronously.
		String prefsName="__jobdelete_"+user.uid;
		SharedPreferences storage=getMainActivity().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		storage.edit().putBoolean("isdelete",deleted).commit();
	}

	/*****************************************************************
	 * 缓存数据，是否已经删除
	 */
	public boolean isPlaceholderDeleted(UserProfile user){
		String prefsName="__jobdelete_"+user.uid;
		SharedPreferences storage=getMainActivity().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		// Defaults to false, so the placeholder can show until the user deletes it.
		return storage.getBoolean("isdelete", false);
	}

	/*****************************************************************
	 * 把数据读取到列表中
	 */
	public void loadJobs()
	{
		// Cleared first; an empty array leaves the list empty, and a JSON error stops filling at
		// the failing entry.
		jobs.clear();
		try
		{
			JSONArray jsonArray = this.currentUser.getFriendsJsonArray();
			int count = jsonArray.length();

			if (count > 0)
			{
				String jname="";
				// The placeholder is added only when its flag is unset, the profile has a company,
				// and that company differs from the last entry's name; e.g. profile company "A"
				// with last entry "A" adds none.
				JSONObject js=jsonArray.getJSONObject(count-1);
				jname=JSONUtils.getString(js, "companyName", "");

				if(!isPlaceholderDeleted(this.currentUser) && StringUtils.isNotEmpty(this.currentUser.company) && !this.currentUser.company.equals(jname)){
					DetailedProfile placeholder = new DetailedProfile();
					placeholder.companyName=this.currentUser.company;
					// -2 marks the placeholder. fillJobViews() and the long-press delete check for it.
					placeholder.id=-2;
					jobs.add(placeholder);
				}
				for (int i = 0; i < count; i++)
				{
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					DetailedProfile job = new DetailedProfile();
					// Missing fields default to id -1, trimmed empty strings and zero years and
					// months.
					job.id = JSONUtils.getInt(jsonObject, "id",-1);
					job.companyName = JSONUtils.getString(jsonObject, "companyName", "").trim();
					job.title = JSONUtils.getString(jsonObject, "title", "").trim();
					job.startYear = JSONUtils.getInt(jsonObject, "startYear", 0);
					job.startMonth = JSONUtils.getInt(jsonObject, "startMonth", 0);
					job.endYear = JSONUtils.getInt(jsonObject, "endYear", 0);
					job.endMonth = JSONUtils.getInt(jsonObject, "endMonth", 0);
					job.industry = JSONUtils.getString(jsonObject, "industry", "").trim();
					jobs.add(job);
				}
			}
		}
		catch (JSONException e1)
		{
			LogUtils.printStackTrace(e1);
		}
	}

	/*****************************************************************
	 * 动态填充view
	 */
	private void fillJobViews()
	{
		// Old rows are removed first so a rebuild doesn't duplicate them.
		jobContainer.removeAllViews();
		View v;
		
		// 重新加载数据
		for (DetailedProfile job : jobs)
		{
			v=inflater.inflate(R.layout.me_item_job_and_education_view, null);
			
			// The placeholder row shows the profile company with a not-filled-in note and opens
			// the editor in add mode; other rows show their company and time range and open it in
			// edit mode.
			if(job.id==-2){
				TextView item_job_name=(TextView) v.findViewById(R.id.item_job_name);
				TextView item_job_time=(TextView)v.findViewById(R.id.item_job_time);
				item_job_name.setText(this.currentUser.company);
				item_job_time.setText(getString(R.string.text_me_activity_job_not_write));
				v.setTag(this.currentUser.company);
				v.setTag(R.id.tag_id,  job.id);
				v.setOnClickListener(this.addJobClickListener);
				v.setOnLongClickListener(this.jobLongClickListener);
				jobContainer.addView(v);
				
			}else{
				TextView item_job_name=(TextView) v.findViewById(R.id.item_job_name);
				TextView item_job_time=(TextView)v.findViewById(R.id.item_job_time);
				item_job_name.setText(job.companyName);
				item_job_time.setText(job.formatTimeRange());
				v.setTag(job);
				v.setTag(R.id.tag_id,  job.id);
				v.setOnClickListener(this.editJobClickListener);
				v.setOnLongClickListener(this.jobLongClickListener);
				jobContainer.addView(v);
			}

		}
	}

	/*****************************************************************
	 * 外界调用刷新数据与页面
	 */
	public void refreshJobViews(){
		// Posting through mHandler lets callers that run in network callbacks request a redraw.
		mHandler.post(new Runnable() 
		{
			@Override
			public void run()
			{
				//重新加载数据
				fillJobViews(); 
			}
		});
	}

	/*****************************************************************
	 * 提交删除的数据，成功后刷新页面
	 */
	public void submitJobs(){
		getAppService().updateJobs(this.addJobs, this.editJobs, this.deletedJobs,
				new DelegatingCallback() {
			int backCode;
			final void parseResult(JSONObject json) throws JSONException {
				JSONObject result = JSONUtils.getJSONObject(json, "Result", JSONUtils.EMPTY_JSONOBJECT);
				this.backCode = JSONUtils.getInt(result,"back", -1);
			}

			@Override
			public void onFinish(Object result, LoadCallback.LoadState loadState) throws Exception
			{
				parseResult((JSONObject) result);
				// Only a back code of 0 empties the queue, so ids from a failed submit stay in
				// deletedJobs and are sent again with the next delete.
				if(backCode == 0)
				{		
					MeJobInformationActivity.this.deletedJobs = new JSONArray();
					getAppService().refreshCurrentUser(new DelegatingCallback<JSONObject>(){

						@Override
						public void onComplete()
						{
							getActivityHelper().hideLoading();

							mHandler.post(new Runnable()
							{
								@Override
								public void run()
								{
									Toast.makeText(getMainActivity(), getString(R.string.text_delete_ok),Toast.LENGTH_SHORT).show();

									// Rows are rebuilt from the refreshed user, so a deleted entry
									// disappears only after the server confirms it.
									loadJobs();
									refreshJobViews();
								}
							});
						}
					});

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

	/*****************************************************************
	 * 返回主页面刷新数据
	 */
	@Override
	public void finish()
	{
		// Every exit reports RESULT_OK, so the opening screen always gets an OK result.
		setResult(Activity.RESULT_OK);

		super.finish();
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
	 * 返回结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) 
		{

		// 238 is the request code for both add and edit launches; only an OK result triggers the
		// reload.
		case 238:
			if (resultCode == Activity.RESULT_OK) {
				loadJobs();
				refreshJobViews();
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
		v.getId(); 
	}

	/*****************************************************************
	 * init
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.setContentView(R.layout.me_jobinformation_activity);
		super.onCreate(savedInstanceState);

		// The inflater and currentUser must be set before loadJobs() and fillJobViews() use them.
		this.inflater = LayoutInflater.from(this);
		this.currentUser = getCurrentUser();

		// 初始化
		initViews(); 
		// 初始化数据
		loadJobs();
		// 更新页面
		refreshJobViews();
	}


}

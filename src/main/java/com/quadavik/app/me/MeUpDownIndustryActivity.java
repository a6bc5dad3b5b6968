/*
 * Lets the user choose an upstream and a downstream industry plus a set of identity types for
 * each, starting from the current user's profile, and saves them back to that profile. Industry
 * choices go through CityAndIndustryFilterSearchActivity under request codes 234 (up) and 235
 * (down), and onActivityResult stores the returned code and name. Identity choices go through a
 * multi-choice dialog that edits upChecked or downChecked and rebuilds the comma-joined code
 * string for that side. loadUserData seeds those strings, arrays and labels from the profile. The
 * save button runs saveChanges, and saveCallback closes the screen only when the server replies
 * with back == 0.
 */
package com.quadavik.app.me;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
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
import com.bellatro.client.android.entity.constant.UserIdentityConstant;
import com.bellatro.client.android.entity.constant.UserIndustryConstant;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 我的上下游行业选择
 */
public class MeUpDownIndustryActivity extends AbstractBaseActivity implements View.OnClickListener{

	/**
	 * Profile read when the screen opens and written by saveChanges; loadUserData reads
	 * getCurrentUser() again instead of this field.
	 */
	private UserProfile currentUser;
	//上游行业TextView
	private TextView upIndustryView;
	//下游行业TextView
	private TextView downIndustryView;
	//上游身份标签
	private TextView upIdentityView;
	//下游身份标签
	private TextView downIdentityView;
	
	//上游行业CODE
	private String upIndustryCode;
	//下游行业CODE
	private String downIndustryCode;
	
	
	//选中身份的显示文字
	private String upIdentityText = "";
	
	//上游身份CODE
	private String upIdentityCodes = "";
	
	//下游身份CODE
	private String downIdentityCodes = "";
	
	private final int typeUp = 0;
	
	private final int typeDown = 1;

	/**
	 * Integer ids parsed from the profile's identity strings by loadUserData.
	 */
	final ArrayList<Integer> upIdentityIds = new ArrayList<Integer>();
    final ArrayList<Integer> downIdentityIds = new ArrayList<Integer>();

    
	/**
	 * One tick per entry of ALL_IDENTITY; the dialog edits this same array in place, so ticks
	 * persist between openings of the dialog.
	 */
	boolean[] upChecked = new boolean[UserIdentityConstant.ALL_IDENTITY.size()];
	boolean[] downChecked = new boolean[UserIdentityConstant.ALL_IDENTITY.size()];
	
	@Override
	protected int getActivityFinishAminationAction() {
		return ACTIVITY_FINISH_WAY_IS_SLIDE_RIGHT_OUT;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 234 and 235 match the request codes used in onClick, so the code decides which side the
		// picked industry belongs to.
		if(requestCode == 234){
			if(resultCode == Activity.RESULT_OK){
				/*
				 * 获取返回值
				 */
				String upIndustryUniteCode = data.getStringExtra("result_industryUnionCode");
				/*
				 * 获取行业对象
				 */
				IndustryUniteCode upIndustry = UserIndustryConstant.getIndustryUniteCode(upIndustryUniteCode);
				// An unknown or missing returned code gives null, and the earlier choice and label
				// are then left as they were.
				if(upIndustry != null){
					/*
					 * 保存行业code
					 */
					this.upIndustryCode = upIndustry.iuCode;
					/*
					 * 设置行业名称
					 */
					upIndustryView.setText(upIndustry.name);
					upIndustryView.setTextColor(Color.BLACK);
				}
			}
		}else if(requestCode == 235){
			if(resultCode == Activity.RESULT_OK){
				/*
				 * 获取返回值
				 */
				String downIndustryUniteCode = data.getStringExtra("result_industryUnionCode");
				/*
				 * 获取行业对象
				 */
				IndustryUniteCode downIndustry = UserIndustryConstant.getIndustryUniteCode(downIndustryUniteCode);
				if(downIndustry != null){
					/*
					 * 保存行业code
					 */
					this.downIndustryCode = downIndustry.iuCode;
					/*
					 * 设置行业名称
					 */
					downIndustryView.setText(downIndustry.name);
					downIndustryView.setTextColor(Color.BLACK);
				}
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Sends the current code so the picker gets the present choice; the result comes back
		// through onActivityResult under 234.
		case R.id.tx_like_up_industry:{
			Intent it = new Intent(getMainActivity(), CityAndIndustryFilterSearchActivity.class);
			it.putExtra("extra_chooseType", 2);
			it.putExtra("extra_industryUnionCode", upIndustryCode);
			startActivityForResult(it, 234);
			/*
		     * 设置activity的过渡动画
		     */
		    getMainActivity().overridePendingTransition(R.anim.in_from_bottom, R.anim.no_anim);
		    break;
		}
		case R.id.tx_like_up_identity:{
			showIdentityDialog(typeUp,upChecked);
			break;
		}
		case R.id.tx_like_down_industry:{
			Intent it = new Intent(getMainActivity(), CityAndIndustryFilterSearchActivity.class);
			it.putExtra("extra_chooseType", 2);
			it.putExtra("extra_industryUnionCode", downIndustryCode);
			startActivityForResult(it, 235);
			/*
		     * 设置activity的过渡动画
		     */
		    getMainActivity().overridePendingTransition(R.anim.in_from_bottom, R.anim.no_anim);
		    break;
		}
		case R.id.tx_like_down_identity:{
			showIdentityDialog(typeDown,downChecked);
			break;
		}
		default:
			break;
		}
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before anything else so that initViews can find the views by id.
		super.setContentView(R.layout.me_up_down_industry_activity);
		super.onCreate(savedInstanceState);
		currentUser = getCurrentUser();
		initViews();
		loadUserData();
	    
	    
	}
	
	public void initViews(){

		/*
		 * 设置标题
		 */
		getNavigationBarHelper().titleLabel.setText(R.string.text_choose_up_down_industry_title);
		/*
		 * 初始化默认的标题导航栏
		 */
		getNavigationBarHelper().showBackButton();
		/*
		 * 显示返回图标控件
		 */
		getNavigationBarHelper().navLeft.setVisibility(View.VISIBLE);
		/*
		 * 隐藏左侧选择控件
		 */
		getNavigationBarHelper().navLeftText.setVisibility(View.GONE);
		/*
		 * 显示右面按钮
		 */
		getNavigationBarHelper().navRightText.setVisibility(View.VISIBLE);
		getNavigationBarHelper().navRightText.setText(R.string.text_save);
		/*
		 * 保存到远程
		 */
		getNavigationBarHelper().navRightText.setOnClickListener(this.saveClickListener);
		
		
		// The four labels share this activity as click listener, and onClick tells them apart by
		// view id.
		upIndustryView = (TextView) findViewById(R.id.tx_like_up_industry);
		upIdentityView = (TextView) findViewById(R.id.tx_like_up_identity);
		
		downIndustryView = (TextView) findViewById(R.id.tx_like_down_industry);
		downIdentityView = (TextView) findViewById(R.id.tx_like_down_identity);
		
		upIndustryView.setOnClickListener(this);
		downIndustryView.setOnClickListener(this);
		
		upIdentityView.setOnClickListener(this);
		downIdentityView.setOnClickListener(this);
		/*
		 * 加载行业信息
		 */
		this.upIndustryCode = currentUser.upIndustry;
		this.downIndustryCode = currentUser.downIndustry;
		
	}
	
	/**
	 * The same dialog serves both sides; type selects which code string and label the OK handler
	 * writes, and checked is the array for that side.
	 */
	public void showIdentityDialog(final int type,final boolean checked []) {
		this.upIdentityText = "";
		
	    final List<Integer> selected = new ArrayList<Integer>();
	    // Copy taken before any tick changes, so that Cancel can restore the state from when the
	    // dialog opened.
	    final boolean[] original = checked.clone();
	    AlertDialog.Builder builder = new AlertDialog.Builder(this
				.getMainActivity());
		builder.setTitle(type==typeUp ?"请选择你感兴趣的上游供应链(多选)":"请选择你感兴趣的下游供应链(多选)");
		builder.setMultiChoiceItems(UserIdentityConstant.getIdentityStrings(), checked, new DialogInterface.OnMultiChoiceClickListener() {
				/**
				 * 点击多选框触发
				 */
				@Override
				public void onClick(DialogInterface dialog, int which,
						boolean Ischecked) {
					// Writes straight into the field array passed in, so the ticks survive after
					// the dialog closes.
					checked[which] = Ischecked;
				}
		});
		builder.setPositiveButton(getString(R.string.text_ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						//清空
						if(type==typeUp){
							// Only the side being edited is cleared, so the other side's codes
							// stay as they were.
							upIdentityCodes = "";
						}else{
							downIdentityCodes = "";
						}
						// Gathers ticked indexes; with ticks at 0 and 2, selected becomes [0, 2].
						for (int i = 0; i < checked.length; i++) {
							if (checked[i]) {
								selected.add(i);
							}
						}
						// The first entry goes in without a comma and later ones with one, so [0,
						// 2] gives "name0,name2" and "code0,code2"; each code is found by looking
						// up the identity through its display string.
						for (int i = 0; i < selected.size(); i++) {
							if (i == 0) {
								upIdentityText += UserIdentityConstant.getIdentityStrings()[selected.get(i)];
								if(type==typeUp){
									upIdentityCodes += UserIdentityConstant.getIdentityCode(UserIdentityConstant.getIdentityStrings()[selected.get(i)]).code;
								}else{
									downIdentityCodes += UserIdentityConstant.getIdentityCode(UserIdentityConstant.getIdentityStrings()[selected.get(i)]).code;
								}
							} else {
								upIdentityText += ","+UserIdentityConstant.getIdentityStrings()[selected.get(i)];
								if(type==typeUp){
									upIdentityCodes += ","+UserIdentityConstant.getIdentityCode(UserIdentityConstant.getIdentityStrings()[selected.get(i)]).code;
								}else{
									downIdentityCodes += ","+UserIdentityConstant.getIdentityCode(UserIdentityConstant.getIdentityStrings()[selected.get(i)]).code;
								}
							}
						}
						if(type==typeUp){
							upIdentityView.setText(upIdentityText);
							upIdentityView.setTextColor(Color.BLACK);
						}else{
							downIdentityView.setText(upIdentityText);
							downIdentityView.setTextColor(Color.BLACK);
						}
					}
				});
		builder.setNegativeButton(getString(R.string.text_cancel), new DialogInterface.OnClickListener() {
			// Puts back the ticks that were stored when the dialog opened.
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				System.arraycopy(original, 0, checked, 0, checked.length);
				
			}
		});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	  }
	
	public void loadUserData() {
		// Posted to mHandler, so the labels and arrays are filled after onCreate returns.
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				
			   // An empty code leaves the layout's default text, and an unknown code is ignored.
			   if (StringUtils.isNotEmpty(getCurrentUser().upIndustry)) {
						IndustryUniteCode currentIndustry = UserIndustryConstant
								.getIndustryUniteCode(getCurrentUser().upIndustry);
						if (currentIndustry != null) {
							upIndustryView.setText(currentIndustry.name);
							upIndustryView.setTextColor(Color.BLACK);
						}
				}
			   if(StringUtils.isNotEmpty(getCurrentUser().upIdentityType)){
				     String [] upIndentityIdList = getCurrentUser().upIdentityType.split(",");
				     for(String upIndentityDigit : upIndentityIdList){
		                 // Each piece is trimmed and kept only if non-empty and all digits, so "
		                 // 3,5,,x" yields [3, 5]; the emptiness check matters because isDigitsOnly
		                 // treats an empty string as digits.
		                 if(StringUtils.isNotEmpty(upIndentityDigit.trim()) &&TextUtils.isDigitsOnly(upIndentityDigit.trim()))
		                 upIdentityIds.add(Integer.valueOf(upIndentityDigit.trim()));
		              }
				     String upIdentityTypes = "";
				     // Builds the label from each id's text remark and the code string from the
				     // ids, joined the same way as in the dialog.
				     for (int i = 0; i < upIdentityIds.size(); i++) {
							if (i == 0) {
								upIdentityTypes += UserIdentityConstant.getIdentityCodeTextRemark(upIdentityIds.get(i));
								upIdentityCodes += upIdentityIds.get(i);
							} else {
								upIdentityCodes += ","+upIdentityIds.get(i);
								upIdentityTypes += ","+UserIdentityConstant.getIdentityCodeTextRemark(upIdentityIds.get(i));
							}
				     }
				     // Ticks index i when the identity at that position in ALL_IDENTITY has a code
				     // among the loaded ids, so the dialog opens showing the saved choice.
				     for(int i=0; i<UserIdentityConstant.ALL_IDENTITY.size(); i++){
				    	 upChecked[i] = false;
				    	 if(upIdentityIds.contains(UserIdentityConstant.ALL_IDENTITY.get(i).code)){
				    		 upChecked[i] = true;
				    	  }
				      }
				      upIdentityView.setText(upIdentityTypes);
				      upIdentityView.setTextColor(Color.BLACK);
			    }
			   if (StringUtils.isNotEmpty(getCurrentUser().downIndustry)) {
					IndustryUniteCode currentIndustry = UserIndustryConstant
							.getIndustryUniteCode(getCurrentUser().downIndustry);
					if (currentIndustry != null) {
						downIndustryView.setText(currentIndustry.name);
						downIndustryView.setTextColor(Color.BLACK);
					}
				}	
			   // Downstream counterpart of the upstream parsing above, writing downIdentityIds,
			   // downIdentityCodes and downChecked.
			   if(StringUtils.isNotEmpty(getCurrentUser().downIdentityType)){
				     String [] downIndentityIdList = getCurrentUser().downIdentityType.split(",");
				     for(String downIndentityDigit : downIndentityIdList){
		                 if(StringUtils.isNotEmpty(downIndentityDigit.trim()) &&TextUtils.isDigitsOnly(downIndentityDigit.trim()))
		                 downIdentityIds.add(Integer.valueOf(downIndentityDigit.trim()));
		              }
				     String downIdentityTypes = "";
				     for (int i = 0; i < downIdentityIds.size(); i++) {
							if (i == 0) {
								downIdentityTypes += UserIdentityConstant.getIdentityCodeTextRemark(downIdentityIds.get(i));
								downIdentityCodes += downIdentityIds.get(i);
							} else {
								downIdentityTypes += ","+UserIdentityConstant.getIdentityCodeTextRemark(downIdentityIds.get(i));
								downIdentityCodes += ","+downIdentityIds.get(i);
							}
				     }
				     for(int i=0; i<UserIdentityConstant.ALL_IDENTITY.size(); i++){
				    	 downChecked[i] = false;
				    	 if(downIdentityIds.contains(UserIdentityConstant.ALL_IDENTITY.get(i).code)){
				    		 downChecked[i] = true;
				    	  }
				      }
				      downIdentityView.setText(downIdentityTypes);
				      downIdentityView.setTextColor(Color.BLACK);
			    }
			}
		});
	}
	
	/*
	 * 保存上下游往来行业和行业身份类型
	 */
	public void saveChanges(){
		// Industry codes are copied to the profile before the identity checks, even when the
		// checks then stop the save.
		currentUser.upIndustry = upIndustryCode;
		currentUser.downIndustry = downIndustryCode;
		// The upstream check runs first, so when both sides are empty only the upstream hint
		// shows.
		if(StringUtils.isEmpty(upIdentityCodes)){
			Toast.makeText(this, R.string.hint_input_me_activity_company_info7,Toast.LENGTH_SHORT).show();
	    }else if(StringUtils.isEmpty(downIdentityCodes)){
			Toast.makeText(this, R.string.hint_input_me_activity_company_info8,Toast.LENGTH_SHORT).show();
		}else{
			currentUser.upIdentityType = upIdentityCodes; 
			currentUser.downIdentityType = downIdentityCodes;
			// Called on the profile before the request is sent; saveCallback then handles the
			// server's reply.
			currentUser.load();
			getAppService().saveUserProfile(false, this.saveCallback);
		}
	}
	
	/**
	 * 保存当前用户档案的监听器
	 */
	private final View.OnClickListener saveClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			saveChanges();
		}
	};
	
	final LoadCallback<JSONObject> saveCallback = new DelegatingCallback() {

		public void handleResult(JSONObject result, LoadCallback.LoadState loadState)
				throws Exception {
			// A missing "Result" becomes an empty object and a missing "back" becomes -2, so an
			// incomplete reply counts as a failure.
			JSONObject resultObject = JSONUtils.getJSONObject(result, "Result", JSONUtils.EMPTY_JSONOBJECT);
			int back = JSONUtils.getInt(resultObject, "back", -2);
			// The message is looked for at the top level first and then inside "Result"; it is
			// shown whatever the outcome.
			JSONObject message = JSONUtils.getJSONObject(result, "Message", null);
			getActivityHelper().hideLoading();
			if(message == null){
				message = JSONUtils.getJSONObject(resultObject, "Message", null);
			}
			if(JSONUtils.isNotEmpty(message)){
				getActivityHelper().showTips(message);
			}
			// Only back == 0 counts as success; the caller then gets RESULT_OK and this screen
			// closes.
			if(back == 0){
				showToast(getString(R.string.text_save_successfully), Toast.LENGTH_SHORT);
				/*
				 * 保存成功
				 */
				setResult(Activity.RESULT_OK);
				/*
				 * 返回之前的请求页面
				 */
				finish();
			}else{
				showToast(getString(R.string.text_save_failure), Toast.LENGTH_SHORT);
			}
		}

		@Override
		public void onError(Exception ex) {
			getActivityHelper().handleError(ex);
		}

		@SuppressWarnings({ "rawtypes", "unchecked" })
		@Override
		public void onFinish(Object oldResult, LoadCallback.LoadState loadState)
				throws Exception {
			// Sends the earlier result through the same handling as a fresh reply.
			handleResult((JSONObject)oldResult, loadState);
		}
		
		@Override
		public void onStart() {
			// Sets the status text shown while the save request runs.
			getActivityHelper().setStatusFromResId(R.string.text_me_activity_profile_toast_info3);
		}
	};

}

/*
 * Edits and publishes the current user's supply, demand or recruit text, chosen by the SDRMethod
 * name in the extra_infoType intent extra. onCreate prefills the editor and the two radio buttons
 * from the stored user profile. The publish button validates the input, then publish() stores the
 * radio choice per user and sends the content, type and callback to the app service. When the back
 * code is positive, the callback shares the update and, for supply and demand, opens the keyword
 * editor with the server's keyword. It then updates and saves the local user and finishes with
 * RESULT_OK. The listener, publish() and the callback all share the content field.
 */
package com.quadavik;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.quadavik.share.SdrShareHelper;
import com.quadavik.ui.DialogButtonListeners;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.MobclickAgentUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.android.util.WordUtils;
import com.bellatro.client.android.api.DelegatingCallback;
import com.bellatro.client.android.api.LoadCallback.LoadState;
import com.bellatro.client.android.entity.SDRMethod;
import com.bellatro.client.android.entity.constant.UserSharedPrefferencesConstant;

import org.json.JSONException;
import org.json.JSONObject;

public final class PublishSDRInfoActivity extends AbstractBaseActivity {

	/**
	 * Set once in onCreate. The branches below handle only SUPPLY, DEMAND and RECRUIT, and any
	 * other value leaves the texts and radios untouched.
	 */
	private SDRMethod infoType;

	/**
	 * Trimmed text from the last publish click; the callback reads it when the response arrives
	 * and writes it into the user profile.
	 */
	private String content;

	private EditText contentEditText;
	private TextView tipsTextView;

	private SdrShareHelper publishHelper;

	private TextView radioLabel;
	private View radio1Layout;
	private View radio2Layout;
	private RadioButton radio1;
	private RadioButton radio2;
	private TextView radio1Text;
	private TextView radio2Text;

	/**
	 * Writes the trimmed text back into the editor and moves the cursor to its end, so the editor
	 * shows exactly what will be sent.
	 */
	private final View.OnClickListener publishClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			PublishSDRInfoActivity.this.content = contentEditText.getText().toString().trim();
			contentEditText.setText(content);
			contentEditText.setSelection(content.length());

			// Rejects text that the word check flags as containing contact details.
			if(WordUtils.groupTopicOrCommentHasContactValidate(content)){
				new AlertDialog.Builder(PublishSDRInfoActivity.this)
				.setMessage(R.string.tips_publish_message_can_not_leave_contact_way_of_my_sdr)
				.setPositiveButton(R.string.text_ok, DialogButtonListeners.dismissListener).show();
				return;
			}

			// A radio choice is required only for non-empty content. Empty content skips this
			// check and is published, and on success that clears the stored text and keywords.
			if(StringUtils.isNotEmpty(content) && !radio1.isChecked() && !radio2.isChecked()){
				Toast.makeText(getMainActivity(), "请"+radioLabel.getText(), Toast.LENGTH_SHORT).show();
			}else{
				publish();
			}


		}

	};

	/**
	 * One callback instance serves every publish, and onStart resets backCode to -1 so that an
	 * earlier response's code is not reused.
	 */
	private final DelegatingCallback callback = new DelegatingCallback() {

		int backCode;
		String keyword;

		// Runs on the UI thread after a response. With a positive back code, it copies content
		// into the matching user fields and stamps every update time with one timestamp. It also
		// clears the stored keywords when the supply or demand text became empty, saves the user
		// and finishes with RESULT_OK. Otherwise it does nothing and the screen stays open.
		final Runnable finishRunnable = new Runnable() {

			@Override
			public void run() {

				if(backCode > 0){
					getCurrentUser().sdrUpdateTime = System.currentTimeMillis();

					// 更新当前用户的资料
					if (SDRMethod.SUPPLY.equals(infoType)) {

						getCurrentUser().supplyInfo = content;
						getCurrentUser().supplyUpdateTime = getCurrentUser().sdrUpdateTime;

						MobclickAgentUtils.onEvent(PublishSDRInfoActivity.this, "PublishedUGCSucess", "成功发送供应");

						if (StringUtils.isEmpty(getCurrentUser().supplyInfo)) {
							getCurrentUser().supplyKeywords = "";
						}
					} else if (SDRMethod.DEMAND.equals(infoType)) {
						getCurrentUser().demandInfo = content;
						getCurrentUser().demandUpdateTime = getCurrentUser().sdrUpdateTime;

						MobclickAgentUtils.onEvent(PublishSDRInfoActivity.this, "PublishedUGCSucess", "成功发送需求");

						if (StringUtils.isEmpty(getCurrentUser().demandInfo)) {
							getCurrentUser().demandKeywords = "";
						}
					} else if (SDRMethod.RECRUIT.equals(infoType)) {
						getCurrentUser().recruitInfo = content;
						// radio1 maps to 0 and radio2 to 1, the same encoding initRadioButtons
						// reads back.
						getCurrentUser().recruitType = radio1.isChecked() ? 0 : 1;
						getCurrentUser().recruitUpdateTime = getCurrentUser().sdrUpdateTime;

						MobclickAgentUtils.onEvent(PublishSDRInfoActivity.this, "PublishedUGCSucess", "成功发送招聘");
					}

					getCurrentUser().save();
				}

				if(backCode > 0){
					setResult(RESULT_OK);
					finish();
				}

			}

		};


		// Reads Result.back (default -1) and Result.keyword (default empty, then trimmed). A
		// missing Result yields both defaults, so the publish counts as failed.
		final void parseResult(final JSONObject jsonObject) throws JSONException{
			final JSONObject resultObject = JSONUtils.getJSONObject(jsonObject, "Result", JSONUtils.EMPTY_JSONOBJECT);
			backCode = JSONUtils.getInt(resultObject, "back", -1);
			keyword = JSONUtils.getString(resultObject,"keyword","").trim();


		}

		@Override
		public void onStart() {
			backCode = -1;
			getActivityHelper().setStatusFromResId(R.string.text_publishing);
		}

		@Override
		public void onFinish(Object result, LoadState state) throws Exception {
			onSuccess((JSONObject) result, state);
		}

		public void onSuccess(JSONObject jsonObject, LoadState state) throws Exception {
			getActivityHelper().hideLoading();

			parseResult(jsonObject);

			// Sharing and the keyword editor happen only on success; recruit posts and empty text
			// never open the editor.
			if(backCode > 0){
				publishHelper.shareSdrUpdate(content);

				// Example: supply text "x" with back 1 starts the keyword editor with
				// SUPPLY_KEYDOWN and the returned keyword, while finishRunnable closes this
				// screen.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
							if((SDRMethod.SUPPLY.equals(infoType)
									|| SDRMethod.DEMAND.equals(infoType))
									&& StringUtils.isNotEmpty(content)){

								Intent intent = new Intent(PublishSDRInfoActivity.this,EditorkeywordsActivity.class);

								if(SDRMethod.SUPPLY.equals(infoType)){
									intent.putExtra("extra_infoType", SDRMethod.SUPPLY_KEYDOWN.name());
									intent.putExtra("extra_keywords", keyword);
								} else if(SDRMethod.DEMAND.equals(infoType)){
									intent.putExtra("extra_infoType", SDRMethod.DEMAND_KEYDOWN.name());
									intent.putExtra("extra_keywords", keyword);
								}
								startActivity(intent);
							}
						}
				});
			}

			// Skips the profile update and finish when the activity is already closing.
			if(!isFinishing()){
				runOnUiThread(finishRunnable);
			}

		}

		@Override
		public void onError(Exception error) {
			getActivityHelper().handleError(error);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.setContentView(R.layout.publish_sdr);
		super.onCreate(savedInstanceState);

		contentEditText = (EditText) findViewById(R.id.text);
		tipsTextView = (TextView) findViewById(R.id.text_tips);

		// valueOf throws when the extra is missing or is not an SDRMethod name.
		infoType = SDRMethod.valueOf(getIntent().getStringExtra("extra_infoType"));
		if (SDRMethod.SUPPLY.equals(infoType)) {
			getNavigationBarHelper().titleLabel.setText(R.string.text_publish_supply_title);
			tipsTextView.setText(R.string.text_publish_supply_tips);
			contentEditText.setHint(R.string.hint_input_supply);
			contentEditText.setText(getCurrentUser().supplyInfo);
		} else if (SDRMethod.DEMAND.equals(infoType)) {
			getNavigationBarHelper().titleLabel.setText(R.string.text_publish_demand_title);
			tipsTextView.setText(R.string.text_publish_demand_tips);
			contentEditText.setText(getCurrentUser().demandInfo);
			contentEditText.setHint(R.string.hint_input_demand );
		} else if (SDRMethod.RECRUIT.equals(infoType)) {
			getNavigationBarHelper().titleLabel.setText(R.string.text_publish_recruit_title);
			tipsTextView.setText(R.string.text_publish_recruit_tips);
			contentEditText.setText(getCurrentUser().recruitInfo);
			contentEditText.setHint(R.string.hint_input_recruit);
		}

		// Puts the cursor after the prefilled text.
		contentEditText.setSelection(contentEditText.getText().length());

		getNavigationBarHelper().showBackButton();
		getNavigationBarHelper().navLeft.setVisibility(View.VISIBLE);
		getNavigationBarHelper().navRight.setVisibility(View.GONE);

		getNavigationBarHelper().navRightText.setVisibility(View.VISIBLE);
		getNavigationBarHelper().navRightText.setText(R.string.text_publish);
		getNavigationBarHelper().navRightText.setOnClickListener(publishClickListener);


		// The helper is given the type before any click, since publish() and the callback use it.
		publishHelper = new SdrShareHelper(this);
		publishHelper.setSdrMethod(infoType);

		initRadioButtons();

	}

	/**
	 * Makes the two radios act as one group: tapping either button or its surrounding layout
	 * checks it and unchecks the other. Labels are then set for the type, and the stored type (0
	 * for radio1, 1 for radio2) preselects one. Any other stored value leaves both unchecked,
	 * which forces a choice before non-empty content can be published.
	 */
	private void initRadioButtons(){
		radioLabel = (TextView)findViewById(R.id.radio_lable);
		radio1Layout = findViewById(R.id.radio_1_layout);
		radio2Layout = findViewById(R.id.radio_2_layout);

		radio1 = (RadioButton) findViewById(R.id.radio_1);
		radio2 = (RadioButton) findViewById(R.id.radio_2);

		radio1Text = (TextView) findViewById(R.id.radio_1_text);
		radio2Text = (TextView) findViewById(R.id.radio_2_text);

		radio1Layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				radio1.setChecked(true);
				radio2.setChecked(false);
			}
		});

		radio1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				radio1.setChecked(true);
				radio2.setChecked(false);
			}
		});

		radio2Layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				radio1.setChecked(false);
				radio2.setChecked(true);
			}
		});

		radio2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				radio1.setChecked(false);
				radio2.setChecked(true);
			}
		});

		if( SDRMethod.SUPPLY.equals(infoType)){
			radioLabel.setText(R.string.text_publish_supply_select_property);
			radio1Text.setText(getString(R.string.text_service));
			radio2Text.setText(getString(R.string.text_product));
			if(getCurrentUser().supplyType == 0){
				radio1.setChecked(true);
			}else if(getCurrentUser().supplyType == 1){
				radio2.setChecked(true);
			}
		}else if(SDRMethod.DEMAND.equals(infoType)){
			radioLabel.setText(R.string.text_publish_demand_select_property);
			radio1Text.setText(getString(R.string.text_service));
			radio2Text.setText(getString(R.string.text_product));
			if(getCurrentUser().demandType == 0){
				radio1.setChecked(true);
			}else if(getCurrentUser().demandType == 1){
				radio2.setChecked(true);
			}
		}else if(SDRMethod.RECRUIT.equals(infoType)){
			radioLabel.setText(R.string.text_publish_recuit_select_property);
			radio1Text.setText(R.string.text_recruitment);
			radio2Text.setText(R.string.text_apply_for);
			if(getCurrentUser().recruitType == 0){
				radio1.setChecked(true);
			}else if(getCurrentUser().recruitType == 1){
				radio2.setChecked(true);
			}
		}
	}

	private final void publish(){

		// The first-publish event fires when content is non-empty and the stored text for this
		// type is empty. Because content is non-empty, the equals test is then always true.
		if(StringUtils.isNotEmpty(content)){
			if(SDRMethod.SUPPLY.equals(infoType)){
				if(StringUtils.isEmpty(getCurrentUser().supplyInfo) && !content.equals(getCurrentUser().supplyInfo)){
					MobclickAgentUtils.onEvent(PublishSDRInfoActivity.this, "FirstReleasedUGC", "发布供应的用户数");
				}
			}else if(SDRMethod.DEMAND.equals(infoType)){
				if(StringUtils.isEmpty(getCurrentUser().demandInfo) && !content.equals(getCurrentUser().demandInfo)){
					MobclickAgentUtils.onEvent(PublishSDRInfoActivity.this, "FirstReleasedUGC", "发布需求的用户数");
				}
			}else if(SDRMethod.RECRUIT.equals(infoType)){
				if(StringUtils.isEmpty(getCurrentUser().recruitInfo) && !content.equals(getCurrentUser().recruitInfo)){
					MobclickAgentUtils.onEvent(PublishSDRInfoActivity.this, "FirstReleasedUGC", "发布招聘的用户数");
				}
			}
		}

		// radio1 gives 0 and anything else gives 1; for example, radio2 checked gives 1. The value
		// is saved under the per-type preference for this uid, then passed to the share helper and
		// to the request; an unhandled type sends 0.
		final UserSharedPrefferencesConstant userSharedPrefferencesConstant = UserSharedPrefferencesConstant.getCurrentConstant(this, getCurrentUser().uid);
		int recuitType = 0;
		if( SDRMethod.SUPPLY.equals(infoType)){
			if(!radio1.isChecked()){
				recuitType = 1;
			}
			userSharedPrefferencesConstant.__m_publish_supply_property_radio_type = recuitType;
		}else if(SDRMethod.DEMAND.equals(infoType)){
			if(!radio1.isChecked()){
				recuitType = 1;
			}
			userSharedPrefferencesConstant.__m_publish_demand_property_radio_type = recuitType;
		}else if(SDRMethod.RECRUIT.equals(infoType)){
			if(!radio1.isChecked()){
				recuitType = 1;
			}
			userSharedPrefferencesConstant.__m_publish_recuit_property_radio_type = recuitType;
		}
		userSharedPrefferencesConstant.saveInstance(this, getCurrentUser().uid);

		publishHelper.setRecruitSubType(recuitType);

		getAppService().publishSdrInfo(infoType, content, recuitType, callback);
	}

	@Override
	protected int getActivityFinishAminationAction() {
		// Closing slides the screen out to the right.
		return ACTIVITY_FINISH_WAY_IS_SLIDE_RIGHT_OUT;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 207 with RESULT_OK calls the share helper's bindLinkedIn; every other result is
		// ignored.
		switch (requestCode) {
			case 207:
				if (resultCode == RESULT_OK) {
					publishHelper.bindLinkedIn();
				}
				break;
			default:
				break;
		}
	}
}

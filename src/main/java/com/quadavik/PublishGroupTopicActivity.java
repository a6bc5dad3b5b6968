/*
 * Lets the user write a topic for one group, optionally attach a phone number and email, and
 * publish it. The publish text button in the navigation bar runs the click listener. The listener
 * checks the contact fields, the text length, contact details inside the text and the
 * recent-duplicate guard, and only then calls publishTopic. publishTopic sends the request through
 * the app service. When the server answers with message code 2, it records the text for the
 * duplicate guard, shares it, posts a TopicEvent on the event bus and finishes. The group id,
 * name, icon, views and share helper are all set in onCreate, which must run before any click.
 */
package com.quadavik;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import cn.jpush.im.android.eventbus.EventBus;

import com.quadavik.event.TopicEvent;
import com.quadavik.share.SdrShareHelper;
import com.quadavik.ui.DialogButtonListeners;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.MobclickAgentUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.android.util.WordUtils;
import com.bellatro.client.android.adapterbean.GroupTopicAdapterBean;
import com.bellatro.client.android.api.DelegatingCallback;
import com.bellatro.client.android.api.LoadCallback.LoadState;
import com.bellatro.client.android.entity.ErrorCode;
import com.bellatro.client.android.entity.constant.GroupConstant;

import org.json.JSONObject;

public class PublishGroupTopicActivity extends PublishExtraInfoActivity {
	/**
	 * Filled from the server response, or -1 when the response lacks a topicId.
	 */
	private int topicId;
	private String groupName;
	private int groupIconResId;

	private GroupTopicAdapterBean groupTopicBean;
	private SdrShareHelper publishHelper;
	private int groupId;

	/**
	 * Trimmed editor text captured on each publish click.
	 */
	private String topicContent;

	private EditText phoneEditText;
	private EditText emailEditText;
	private CheckBox aboutUserCheckBox;

	/**
	 * Sent with the topic; both are set to empty strings when the checkbox is off, so the
	 * prefilled values are not sent.
	 */
	private String contactMobile;
	private String contactEmail;

	/**
	 * Runs the checks in order and stops at the first failure, shown as a toast or dialog: contact
	 * formats, minimum length, contact details in the text, then the duplicate guard.
	 */
	private final View.OnClickListener publishClickListener =  new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			topicContent = inputEdit.getText().toString().trim();

			// Phone and email are read only when the checkbox is on, and each is validated only if
			// non-empty, so either may be left blank.
			if(aboutUserCheckBox.isChecked()){
				contactMobile = phoneEditText.getText().toString().trim();
				contactEmail = emailEditText.getText().toString().trim();

				// 注意手机号和邮箱都不是必填项  可以为空
				if (StringUtils.isNotEmpty(contactMobile) && !WordUtils.isMobile(contactMobile)) {
					Toast.makeText(getMainActivity(), getString(R.string.error_must_enter_the_correct_mobile), Toast.LENGTH_SHORT).show();
					return;

				}else if (StringUtils.isNotEmpty(contactEmail) && !WordUtils.isEmail(contactEmail)) {
					Toast.makeText(getMainActivity(), getString(R.string.error_must_enter_the_correct_mailbox), Toast.LENGTH_SHORT).show();
					return;
				}
			}else {
				contactMobile = "";
				contactEmail = "";
			}

			// Length is counted after trimming, so 10 characters is rejected and 11 is accepted;
			// an all-whitespace entry has length 0 and is also rejected.
			if(topicContent.length() <= 10){
				new AlertDialog.Builder(PublishGroupTopicActivity.this)
				.setMessage(R.string.error_input_word_can_not_than_less_10)
				.setPositiveButton(R.string.text_ok, DialogButtonListeners.dismissListener).show();
				return;
			}else if(WordUtils.groupTopicOrCommentHasContactValidate(topicContent)){
				new AlertDialog.Builder(PublishGroupTopicActivity.this)
				.setMessage(R.string.tips_publish_message_can_not_leave_contact_way_of_group_topic)
				.setPositiveButton(R.string.text_ok, DialogButtonListeners.dismissListener).show();
				return;
			}

			// A result of 1 or 2 shows the busy dialog and 0 publishes; any other value ends the
			// click without doing anything.
			final int isLatestIdenticalGroupTopic = WordUtils.GroupIdentical.isLatestIdenticalGroupTopic(getMainActivity(), getCurrentUser(), topicContent);
			if(isLatestIdenticalGroupTopic == 1 || isLatestIdenticalGroupTopic == 2){
				new AlertDialog.Builder(PublishGroupTopicActivity.this)
				.setMessage(R.string.tips_you_action_is_busy)
				.setPositiveButton(R.string.text_ok, DialogButtonListeners.dismissListener).show();
				return;
			}if(isLatestIdenticalGroupTopic == 0){
				publishTopic(topicContent);
			}
		}

	};

	@Override
	protected int getLayoutId() {
		return R.layout.publish_group_topic_info;
	}

	/**
	 * keywords is the topic text. The method shows a publishing status, then sends the group, text
	 * and contact fields; the callback reads Result.messageCode from the response.
	 */
	private final void publishTopic(final String keywords){
		if(aboutUserCheckBox.isChecked()){
			// Analytics event recorded only when the user chose to show contact details.
			MobclickAgentUtils.onEvent(getMainActivity(), "PublicContactOn", "发布群话题勾选公开联系方式");
		}

		getActivityHelper().setStatusFromResId(R.string.text_publishing);

		getAppService().publishGroupTopic(groupId, keywords, contactMobile, contactEmail, new DelegatingCallback() {
			// Holds the server code so the failure runnable below can read it.
			int messageCode;
			@Override
			public void onFinish(Object result, LoadState state) throws Exception {
				onSuccess((JSONObject) result, state);
			}

			public void onSuccess(JSONObject jsonObject, LoadState state) throws Exception {
				getActivityHelper().hideLoading();
				// A missing Result falls back to an empty object, so the reads below return their
				// -1 defaults.
				jsonObject = JSONUtils.getJSONObject(jsonObject, "Result", JSONUtils.EMPTY_JSONOBJECT);

				topicId = JSONUtils.getInt(jsonObject, "topicId", -1);
				messageCode = JSONUtils.getInt(jsonObject, "messageCode", -1);

				// 2 is the only success code. On success the text is stored for the duplicate
				// guard, a bean is built with the new topicId and posted as a TopicEvent, and the
				// activity closes.
				if(messageCode == 2){

					WordUtils.GroupIdentical.saveLatestIdenticalGroupTopic(getMainActivity(), getCurrentUser(), keywords);

					groupTopicBean = GroupTopicAdapterBean.create(getCurrentUser(), topicId, groupId, keywords);

					publishHelper.shareSdrInfo(groupName, groupIconResId, keywords);

					EventBus.getDefault().post(new TopicEvent(groupTopicBean));

					finish();
				}else{
					// On failure, shows the server message mapped to the code, or the generic
					// failure text when none is mapped.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							final String msg = ErrorCode.getMessage(messageCode);
							final String err = StringUtils.isEmpty(msg) ? getString(R.string.text_publish_failure) : msg;

							Toast.makeText(PublishGroupTopicActivity.this, err, Toast.LENGTH_SHORT).show();
						}
					});

				}
			}

			@Override
			public void onError(Exception error) {
				getActivityHelper().handleError(error);
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.setContentView(R.layout.publish_group_topic_info);
		super.onCreate(savedInstanceState);

		publishHelper = new SdrShareHelper(this);

		// Falls back to -1 when the extra is missing; the group name and icon used for sharing are
		// looked up from this id.
		groupId = getIntent().getIntExtra("extra_groupId", -1);
		groupName = GroupConstant.getGroupName(groupId);
		groupIconResId = GroupConstant.getGroupIconDrawableResouce(groupId);


		phoneEditText = (EditText) findViewById(R.id.write_user_phone_num);
		emailEditText = (EditText) findViewById(R.id.write_user_email);
		aboutUserCheckBox = (CheckBox) findViewById(R.id.check_user_about);

		// Starts unchecked, so contact details are opt-in each time the screen opens.
		aboutUserCheckBox.setChecked(false);

		// Prefills the phone field from the first non-empty of phone1 to phone7. The email chain
		// below does the same with email1 to email3, and a field stays blank when none is set.
		if (StringUtils.isNotEmpty(getCurrentUser().phone1)) {
			phoneEditText.setText(getCurrentUser().phone1);
		}else if (StringUtils.isNotEmpty(getCurrentUser().phone2)) {
			phoneEditText.setText(getCurrentUser().phone2);
		}else if (StringUtils.isNotEmpty(getCurrentUser().phone3)){
			phoneEditText.setText(getCurrentUser().phone3);
		}else if (StringUtils.isNotEmpty(getCurrentUser().phone4)) {
			phoneEditText.setText(getCurrentUser().phone4);
		}else if (StringUtils.isNotEmpty(getCurrentUser().phone5)) {
			phoneEditText.setText(getCurrentUser().phone5);
		}else if (StringUtils.isNotEmpty(getCurrentUser().phone6)) {
			phoneEditText.setText(getCurrentUser().phone6);
		}else if (StringUtils.isNotEmpty(getCurrentUser().phone7)) {
			phoneEditText.setText(getCurrentUser().phone7);
		}

		if (StringUtils.isNotEmpty(getCurrentUser().email1)) {
			emailEditText.setText(getCurrentUser().email1);
		}else if (StringUtils.isNotEmpty(getCurrentUser().email2)) {
			emailEditText.setText(getCurrentUser().email2);

		}else if (StringUtils.isNotEmpty(getCurrentUser().email3)) {
			emailEditText.setText(getCurrentUser().email3);
		}

		getNavigationBarHelper().showBackButton();
		getNavigationBarHelper().navLeft.setVisibility(View.VISIBLE);
		getNavigationBarHelper().navRight.setVisibility(View.GONE);

		// This right text button is the only trigger for publishing.
		getNavigationBarHelper().navRightText.setVisibility(View.VISIBLE);
		getNavigationBarHelper().navRightText.setText(R.string.text_publish);
		getNavigationBarHelper().navRightText.setOnClickListener(publishClickListener);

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

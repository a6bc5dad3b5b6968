/*
 * Lets the user edit a group's description. onCreate loads the group cached locally under the
 * extra_longGroupId extra, fills the input with its current description, and closes the screen if
 * the id is 0 or -1 or no cached group exists. Submitting sends the trimmed text, together with
 * the unchanged group name, to the server. Only on success does it write the text into the cached
 * group, show the result, post a GroupDescChangedEvent and close.
 */
package com.bellatro.client.android.jmessage.chat.app.group;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import cn.jpush.im.android.eventbus.EventBus;

import com.quadavik.AbstractBaseActivity;
import com.quadavik.R;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.api.ApiCallback;
import com.bellatro.client.android.api.ApiRequest;
import com.bellatro.client.android.jmessage.chat.adapter.bean.ImGroupBean;
import com.bellatro.client.android.jmessage.chat.api.ApiResponse;
import com.bellatro.client.android.jmessage.chat.db.ImGroupDao;
import com.bellatro.client.android.jmessage.chat.event.GroupDescChangedEvent;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class EditGroupDescActivity extends AbstractBaseActivity {

	private long groupId;

	private ImGroupBean group;

	@ViewInject(R.id.input)
	private EditText inputEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.jmessage_chat_edit_group_desc);
		super.onCreate(savedInstanceState);
		groupId = getIntent().getLongExtra("extra_longGroupId", 0);
		group = ImGroupDao.getGroup(groupId);
		inputEdit.setHint("");
		if (group != null) {
			inputEdit.setText(group.mGroupDesc);
			// Places the cursor after the existing text.
			inputEdit.setSelection(group.mGroupDesc.length());
		}
		getNavigationBarHelper().titleLabel.setText(R.string.jmessage_chat_text_group_desc);
		getNavigationBarHelper().showBackButton();
		getNavigationBarHelper().navRight.setVisibility(View.INVISIBLE);
		// The check runs after the views and navigation bar are set up, so an invalid id still
		// builds the screen before finish closes it.
		if (groupId == 0 || groupId == -1 || group == null) {
			finish();
		}
	}

	@Override
	protected int getActivityFinishAminationAction() {
		return ACTIVITY_FINISH_WAY_IS_SLIDE_RIGHT_OUT;
	}

	@OnClick({ R.id.button_submit })
	public void swtichSubmitClick(View v) {
		final String groupDesc = inputEdit.getText().toString().trim();
		// Whitespace-only input trims to empty and is rejected with a toast before any request is
		// sent.
		if (StringUtils.isEmpty(groupDesc)) {
			getActivityHelper().showToast(R.string.jmessage_chat_tips_group_desc_can_not_be_empty);
			return;
		}

		getActivityHelper().setStatusFromResId(R.string.jmessage_chat_text_submiting);
		// The current cached group name is sent back unchanged alongside the new description.
		getAppService().updateGroupInfo(groupId, group.mGroupName, groupDesc, new ApiCallback() {

			public void onResponse(ApiResponse response, ApiRequest.RequestInfo reqInfo) throws Exception {
				getActivityHelper().hideLoading();
				if (response.isSuccess()) {
					// The local copy is updated and saved only after the server accepts the
					// change, so a failed request leaves the cache as it was.
					group.mGroupDesc = groupDesc;
					ImGroupDao.saveGroup(group);
					getActivityHelper().showResponseMessage(response, R.string.jmessage_chat_text_submit_success);
					// Posts this callback to mHandler, so its run() publishes the change and
					// closes the screen on the handler's thread. A failed response only shows a
					// message and leaves the screen open.
					mHandler.post(this);
				} else {
					getActivityHelper().showResponseMessage(response, R.string.jmessage_chat_text_submit_fail);
				}
			}

			@Override
			public void onError(Exception e) {
				getActivityHelper().handleError(e);
			}

			@Override
			public void onFinish(Object o, ApiRequest.RequestInfo reqInfo) throws Exception {
				onResponse((ApiResponse) o, reqInfo);
			}

			@Override
			public void run() {
				EventBus.getDefault().post(new GroupDescChangedEvent(groupId,groupDesc));
				finish();
			}

		});
	}

}

/*
 * Files a report against the user from the intent extra. Each entry of the report_contact_types
 * array becomes a row. Tapping a row marks it as the only choice and stores its text in
 * selectedReason. Submit needs a chosen reason and sends it with a text built from the chat record
 * handed in plus the typed note. A "success" value of 1 opens a dialog whose button closes the
 * screen; any other value shows a toast.
 */
package com.quadavik.app.msg;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quadavik.AbstractBaseActivity;
import com.quadavik.R;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.api.DelegatingCallback;
import com.bellatro.client.android.api.LoadCallback;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;

import org.json.JSONObject;

public class ReportUserMessageActivity extends AbstractBaseActivity implements View.OnClickListener {

	@ViewInject(R.id.reasons_layout)
	private ViewGroup reasonsLayout;

	@ViewInject(R.id.input)
	private EditText reasonInput;

	private long targetUserUid;
	private String chatRecord;
	private String selectedReason;
	
	/**
	 * One icon per reason row, in array order, so onClick can clear every mark before setting the
	 * tapped one.
	 */
	private ArrayList<ImageView> radioIcons = new ArrayList<ImageView>();

	@Override
	protected int getActivityFinishAminationAction() {
		return ACTIVITY_FINISH_WAY_IS_SLIDE_RIGHT_OUT;
	}

	@Override
	public void onClick(View v) {
		// v is the row's "item" view registered in onCreate, so its own icon and text are found
		// inside it.
		for(ImageView icon : radioIcons) {
			icon.setImageResource(R.drawable.is_radio_no);
		}
		
		((ImageView) v.findViewById(R.id.icon_radio)).setImageResource(R.drawable.is_radio_ok);
		
		// Trimmed text is kept; a row whose text trims to empty counts as no choice in
		// submitClick.
		selectedReason = ((TextView) v.findViewById(R.id.text)).getText().toString().trim();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.setContentView(R.layout.report_user_message);
		super.onCreate(savedInstanceState);

		//消息参数
		targetUserUid = getIntent().getLongExtra("extra_longTargetUserUid", 0);
		chatRecord = getIntent().getStringExtra("extra_stringMoreMessages");

		String[] reasons = getResources().getStringArray(R.array.report_contact_types);

		// Drops any children the layout already holds, so only the generated rows remain.
		reasonsLayout.removeAllViews();

		for(String reason : reasons) {
			View view = getLayoutInflater().inflate(R.layout.item_reason_in_report_user_message, null);
			
			radioIcons.add((ImageView) view.findViewById(R.id.icon_radio));
			
			((TextView) view.findViewById(R.id.text)).setText(reason);
			view.findViewById(R.id.item).setOnClickListener(this);
			reasonsLayout.addView(view);
		}

		getNavigationBarHelper().titleLabel.setText(R.string.text_report);
		getNavigationBarHelper().showBackButton();
		getNavigationBarHelper().navRight.setVisibility(View.INVISIBLE);
	}
	
	@OnClick(R.id.submit)
	public void submitClick(View v) {
		// Submit does nothing but warn until a reason row has been tapped.
		if(StringUtils.isEmpty(selectedReason)) {
			Toast.makeText(this, R.string.text_please_select_report_reason, Toast.LENGTH_SHORT).show();
		}else {
			// Example: chatRecord " hi " and note "spam" give "聊天记录：\nhi\n补充说明：\nspam"; with no
			// chat record only "补充说明：\nspam" is sent.
			String content = "";
			if(StringUtils.isNotEmpty(chatRecord)) {
				content = "聊天记录：\n" + chatRecord.trim();
			}
			// The newline separator is added only when a chat record section exists.
			if(StringUtils.isNotEmpty(content)) {
				content += "\n";
			}
			content += "补充说明：\n" + reasonInput.getText().toString().trim();
			content = content.trim();

			getActivityHelper().setStatusFromResId(R.string.text_submiting);
			
			getAppService().reportUser(1, targetUserUid, selectedReason, content, new DelegatingCallback() {

				// Starts at 0 and only onSuccess sets it; onError posts nothing, so no dialog or
				// toast follows an error.
				int result;

				public void onSuccess(JSONObject result, LoadCallback.LoadState loadState) throws Exception {
					JSONObject resultObject = JSONUtils.getJSONObject(result, "Result", JSONUtils.EMPTY_JSONOBJECT);
					this.result = JSONUtils.getInt(resultObject, "success", 0);
					
					// Loading is cleared before run() is queued, so the dialog or toast appears
					// without the status.
					getActivityHelper().hideLoading();
					mHandler.post(this);
				}

				@Override
				public void onError(Exception e) {
					getActivityHelper().handleError(e);
				}

				@Override
				public void onFinish(Object o, LoadCallback.LoadState loadState) throws Exception {
					onSuccess((JSONObject) o, loadState);
				}

				@Override
				public void run() {
					if(result == 1){
						AlertDialog.Builder builder = new AlertDialog.Builder(getMainActivity());
						builder.setTitle(R.string.text_report_successfully);
						builder.setMessage(R.string.text_tips_think_for_your_report);
						builder.setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								ReportUserMessageActivity.this.finish();
							}
						});
						// Both flags are off, so only the OK button closes the dialog, and that
						// also finishes this activity.
						builder.setCancelable(false);
						AlertDialog dialog = builder.show();
						dialog.setCanceledOnTouchOutside(false);
	
					}else {
						Toast.makeText(getMainActivity(), R.string.text_submit_failure, Toast.LENGTH_SHORT).show();
					}
				}
			});
		}

	}

}

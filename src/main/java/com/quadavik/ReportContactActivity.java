/*
 * Screen for reporting a contact or a message. onCreate reads the target from the intent, fills
 * the name and message views and shows the first report type. Tapping the type row opens a list
 * dialog that changes the type. The send button submits a complaint with the chosen type's text
 * and closes the screen on success.
 */
package com.quadavik;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.bellatro.android.util.MobclickAgentUtils;
import com.bellatro.client.android.api.DelegatingCallback;

import org.json.JSONObject;

public class ReportContactActivity extends AbstractBaseActivity {

	/**
	 * 1 reports a contact and is the default; other values show the message block and the message
	 * title.
	 */
	private int reportType;
	private long contactUid;
	private String contactName;
	private int messageId;
	private String message;

	private TextView labelView;
	private TextView nameView;

	private ViewGroup selectTypeLayout;
	private TextView reportTypeView;
	private Button sendButton;
	private ViewGroup messageLayout;
	private TextView messageView;

	private String[] reportTypes;

	/** 点击事件监听器 */
	private final View.OnClickListener clickListener = new View.OnClickListener() {
		
		// 发送举报
		void sendReport() {
			// The complaint id is contactUid for type 1 and messageId for type 2, and stays 0 for
			// any other type.
			long id = 0;
			if (reportType == 1) {
				id = contactUid;
			} else if (reportType == 2) {
				id = messageId;
			}
			// The text sent is the label of the selected report type, not free text.
			String content = reportTypeView.getText().toString();
			MobclickAgentUtils.onEvent(ReportContactActivity.this, "Report");
			// The sending status is hidden on success in the runnable below.
			getActivityHelper().setStatusFromResId(R.string.text_sending);
			getAppService().submitComplaint(reportType, id, content, null, new DelegatingCallback() {
				public void handleResult(JSONObject content, LoadState loadState) throws Exception {
					// Hiding the loading, the toast and finish are posted to the UI thread.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							getActivityHelper().hideLoading();
							Toast.makeText(getMainActivity(), R.string.text_report_successfully, Toast.LENGTH_SHORT).show();
							finish();
						}
					});
				}

				@Override
				public void onError(Exception exception) {
					getActivityHelper().handleError(exception);
				}

				@Override
				public void onFinish(Object content, LoadState loadState) throws Exception {
					handleResult((JSONObject) content, loadState);
				}
			});
		}
		
		// 显示举报类型对话框
		void showReportTypeDialog() {
			AlertDialog.Builder builder = new AlertDialog.Builder(getMainActivity());
			builder.setItems(reportTypes, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Selecting an item only replaces the label text; dialog item indexes match
					// reportTypes indexes.
					reportTypeView.setText(reportTypes[which]);
					dialog.dismiss();
				}
			});
			
			AlertDialog dialog = builder.create();
			dialog.show();
		}
		
		@Override
		public void onClick(View v) {
			int viewId = v.getId();
			if (viewId == R.id.button_sent) {
				sendReport();
			} else if (viewId == R.id.select_report_type) {
				showReportTypeDialog();
			}
			
		}
	};

	@Override
	protected int getActivityFinishAminationAction() {
		return ACTIVITY_FINISH_WAY_IS_SLIDE_RIGHT_OUT;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.setContentView(R.layout.report_contact);
		super.onCreate(savedInstanceState);

		// The array needs at least one entry, because the first entry is shown as the initial
		// choice below.
		reportTypes = getResources().getStringArray(R.array.report_contact_types);
		labelView = (TextView) findViewById(R.id.text_label);
		nameView = (TextView) findViewById(R.id.text_name);
		selectTypeLayout = (ViewGroup) findViewById(R.id.select_report_type);
		reportTypeView = (TextView) selectTypeLayout.findViewById(R.id.text_report);
		sendButton = (Button) findViewById(R.id.button_sent);
		messageLayout = (ViewGroup) findViewById(R.id.message_layout);
		messageView = (TextView) messageLayout.findViewById(R.id.text_message_content);
		reportType = getIntent().getIntExtra("extra_reportType", 1);
		// Missing extras give -1 for the uid and the message id, and null for the name and the
		// message.
		contactUid = getIntent().getLongExtra("extra_contactUid", -1);
		contactName = getIntent().getStringExtra("extra_contactName");
		messageId = getIntent().getIntExtra("extra_messageId", -1);
		message = getIntent().getStringExtra("extra_message");

		labelView.setText(new StringBuilder(getString(R.string.text_report_contact)).append(": ").toString());
		nameView.setText(contactName);
		reportTypeView.setText(reportTypes[0]);
		messageView.setText(message);
		
		selectTypeLayout.setOnClickListener(clickListener);
		sendButton.setOnClickListener(clickListener);
		
		// Contact reports hide the message block; every other type keeps it and uses the message
		// title.
		if (reportType == 1) { //联系人举报
			getNavigationBarHelper().titleLabel.setText(R.string.text_report_contact);
			messageLayout.setVisibility(View.GONE);
		} else { //消息举报
			getNavigationBarHelper().titleLabel.setText(R.string.text_report_message_title);
		}
		
		getNavigationBarHelper().showBackButton();
		getNavigationBarHelper().navRightLayout.setVisibility(View.INVISIBLE);
	}

}

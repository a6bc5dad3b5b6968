/*
 * Collects a suggestion and sends the trimmed text with a loading status shown. When the request
 * finishes, loading is hidden, a confirmation toast appears and the screen closes. On error, the
 * activity helper handles it and the screen stays open with the text intact.
 */
package com.quadavik;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.api.DelegatingCallback;
import com.bellatro.client.android.api.LoadCallback;

import org.json.JSONObject;

/**
 * 意见反馈：填写意见并发送
 */
public class FeedbackActivity extends AbstractBaseActivity {

	private EditText inputView;

	/** 发送反馈 */
	private final View.OnClickListener sendClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			final String content = inputView.getText().toString().trim();
			// Blank text is not sent.
			if (StringUtils.isEmpty(content)) {
				Toast.makeText(getMainActivity(), R.string.write_your_suggestion, Toast.LENGTH_SHORT).show();
				return;
			}
			getActivityHelper().setStatusFromResId(R.string.text_sending);
			// Only the trimmed content is sent.
			getNewsAppService().doFeedback(content, new DelegatingCallback<JSONObject>() {

				@Override
				public void onError(Exception ex) {
					getActivityHelper().handleError(ex);
				}

				@Override
				public void onFinish(JSONObject result, LoadCallback.LoadState loadState) throws Exception {
					// The response body is not inspected, so any finished request counts as sent;
					// the UI work runs on the main thread.
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							getActivityHelper().hideLoading();
							Toast.makeText(getMainActivity(), R.string.confirm_sent_feedback, Toast.LENGTH_SHORT).show();
							// Closes without setting a result code.
							finish();
						}
					});
				}
			});
		}
	};

	@Override
	protected int getActivityFinishAminationAction() {
		// Closing slides the screen out to the right.
		return ACTIVITY_FINISH_WAY_IS_SLIDE_RIGHT_OUT;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.setContentView(R.layout.feedback);
		super.onCreate(savedInstanceState);

		inputView = (EditText) findViewById(R.id.input);
		// The hint uses the same text as the empty-input toast.
		inputView.setHint(R.string.write_your_suggestion);

		getNavigationBarHelper().titleLabel.setText(R.string.feedback_title);
		getNavigationBarHelper().showBackButton();
		getNavigationBarHelper().setRightButton(getString(R.string.text_submit), sendClickListener);
	}
}

/*
 * A generic one-field text editor set up entirely by intent extras: title, hint, initial text, tip
 * text and a maximum length. On the publish button it sends the trimmed text back. With no
 * extra_intFlagEventBus it returns the text as result_inputText with RESULT_OK; otherwise it posts
 * an IdTextEvent carrying that flag on the default EventBus. Subclasses can supply a different
 * layout through getLayoutId.
 */
package com.quadavik;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.im.android.eventbus.EventBus;

import com.quadavik.event.IdTextEvent;

/**
 * 发表资料：擅长/经验等信息
 */
public class PublishExtraInfoActivity extends AbstractBaseActivity {

	protected EditText inputEdit;
	protected TextView tipsView;
	protected String labelTitle, inputText, inputHint, textTips;
	/**
	 * The length cap is applied once in onCreate as an InputFilter; setText is not affected by the
	 * filter, so a longer initial text stays until the user edits it.
	 */
	protected int maxLength;

	/**
	 * 布局
	 */
	protected int getLayoutId() {
		// An overriding layout must contain an EditText with id text, which is used without a null
		// check; text_tips is optional.
		return R.layout.publish_extra_info;
	}

	@Override
	protected int getActivityFinishAminationAction() {
		return ACTIVITY_FINISH_WAY_IS_SLIDE_RIGHT_OUT;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.setContentView(getLayoutId());
		super.onCreate(savedInstanceState);

		inputEdit = (EditText) findViewById(R.id.text);
		tipsView = (TextView) findViewById(R.id.text_tips);

		labelTitle = getIntent().getStringExtra("extra_labelTitle");
		inputHint = getIntent().getStringExtra("extra_inputHit");
		inputText = getIntent().getStringExtra("extra_inputText");
		textTips = getIntent().getStringExtra("extra_textTips");
		
		// Defaults to 100 characters when the caller passes no limit.
		maxLength = getIntent().getIntExtra("extra_inputMaxLength", 100);

		inputEdit.setHint(inputHint);
		inputEdit.setText(inputText);

		// 光标
		inputEdit.setSelection(inputEdit.getEditableText().length());
		// 限制最多可输入字符数
		inputEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });

		// The tips view is only set when the layout contains one.
		if (tipsView != null) {
			tipsView.setText(textTips);
		}

		getNavigationBarHelper().titleLabel.setText(labelTitle);

		getNavigationBarHelper().showBackButton();

		getNavigationBarHelper().navRightLayout.setVisibility(View.VISIBLE);
		getNavigationBarHelper().navRight.setVisibility(View.GONE);
		getNavigationBarHelper().navRightText.setVisibility(View.VISIBLE);
		getNavigationBarHelper().navRightText.setText(R.string.text_publish);
		getNavigationBarHelper().navRightText.setOnClickListener(doneClickListener);
	}

	private final android.view.View.OnClickListener doneClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The flag is read from the launching intent at click time; -1 means the caller
			// expects an activity result.
			int eventBusFlag = getIntent().getIntExtra("extra_intFlagEventBus", -1);
			// Trimmed text is returned and may be empty; no check prevents that.
			String resultText = inputEdit.getEditableText().toString().trim();

			if (eventBusFlag == -1) {
				Intent intent = new Intent();
				intent.putExtra("result_inputText", resultText);
				PublishExtraInfoActivity.this.setResult(Activity.RESULT_OK, intent);
			} else {
				// When the flag is set, no result is set, so the caller receives RESULT_CANCELED
				// even though the text was delivered through the event.
				EventBus.getDefault().post(new IdTextEvent(eventBusFlag, resultText));
			}

			// Finishes in both paths, right after delivering the text.
			finish();
		}
	};

}

/*
 * Form for creating a group: name, type and introduction, each with a hint partly shrunk in size.
 * The type button and the submit button delegate to separate listener objects that keep a
 * reference to this activity. Those listeners read the inputs and groupTypeId when clicked.
 */
package com.quadavik;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

/**
 * 创建群
 */
public class CreateGroupInfoActivity extends AbstractBaseActivity {
	/**
	 * 群名称
	 */
	EditText nameInput;
	/**
	 * 群类型
	 */
	Button typeButton;
	/**
	 * -1 means no type chosen yet; CreateGroupSubmitClickListener refuses to submit while it stays
	 * -1.
	 */
	int groupTypeId = -1;
	/**
	 * 群简介
	 */
	EditText introInput;

	private Button submitButton;

	@Override
	protected int getActivityFinishAminationAction() {
		return ACTIVITY_FINISH_WAY_IS_SLIDE_DOWN_OUT;
	}
	
	/**
	 * 提交创建群
	 */
	private final View.OnClickListener submitClickListener = new CreateGroupSubmitClickListener(this);
	
	/**
	 * 选择类型
	 */
	private final View.OnClickListener typeClickListener = new GroupTypeClickListener(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.setContentView(R.layout.create_group_info);
		// The layout is set before super.onCreate, the same order as the search result screen.
		super.onCreate(savedInstanceState);
		
		//绑定界面和控件
		nameInput = (EditText)findViewById(R.id.input_name);
		typeButton = (Button)findViewById(R.id.button_type);
		introInput = (EditText)findViewById(R.id.input_intro);
		submitButton = (Button)findViewById(R.id.submit_button);
		
		//定制提示字体
		SpannableStringBuilder spanText = new SpannableStringBuilder(getString(R.string.hint_create_group_info_name));
		// The characters at indexes 3 to 6 are drawn at 80% size; each hint string must be at
		// least 7 characters long, or setSpan throws.
		spanText.setSpan(new RelativeSizeSpan(0.8f), 3, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		nameInput.setHint(spanText);
		
		spanText = new SpannableStringBuilder(getString(R.string.hint_create_group_info_type));
		spanText.setSpan(new RelativeSizeSpan(0.8f), 3, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		typeButton.setHint(spanText);
		spanText = new SpannableStringBuilder(getString(R.string.hint_create_group_info_intro));
		spanText.setSpan(new RelativeSizeSpan(0.8f), 3, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		introInput.setHint(spanText);
		
		//绑定交互
		typeButton.setOnClickListener(typeClickListener);
		// The listeners were created in field initializers, but they only read the views and
		// fields at click time, after onCreate has bound them.
		submitButton.setOnClickListener(submitClickListener);
		
		//设置标题并隐藏导航栏右侧按钮
		getNavigationBarHelper().titleLabel.setText(R.string.text_groups);
		getNavigationBarHelper().showBackButton();
		getNavigationBarHelper().navRight.setVisibility(View.INVISIBLE);
	}
}

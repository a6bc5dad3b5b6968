/*
 * Edits or adds a single QQ number for a name card and returns it as result_qq with RESULT_OK. A
 * non-empty extra_qq switches to edit mode, which prefills the field and changes the title. Save
 * trims the input and refuses an empty value, and the name card cover is shown behind the form.
 */
package com.quadavik;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.image.PhotoImageLoader;

/**
 * 添加/编辑QQ号码
 */
public class ProfileAddOrEditQQActivity extends AbstractBaseActivity {

	/**
	 * qq号码
	 */
	private EditText qqInput;

	/**
	 * 名片封面
	 */
	private ImageView cardImage;

	/**
	 * 结果intent
	 */
	private Intent resultIntent = new Intent();
	/**
	 * 名片Id
	 */
	private int nameCardId;
	/**
	 * 名片封面pic
	 */
	private String nameCardPic;

	/**
	 * True only when the caller passed a non-empty extra_qq; it affects only the prefill and the
	 * title.
	 */
	private boolean isEditing;

	@Override
	protected int getActivityFinishAminationAction() {
		return ACTIVITY_FINISH_WAY_IS_SLIDE_RIGHT_OUT;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.setContentView(R.layout.profile_add_or_edit_qq);
		super.onCreate(savedInstanceState);

		qqInput = (EditText) findViewById(R.id.input_qq);
		cardImage = (ImageView) findViewById(R.id.card_image);

		// The card id defaults to -1 when absent, and is used only to load the cover image.
		nameCardId = getIntent().getIntExtra("extra_editNameCardId", -1);
		nameCardPic = getIntent().getStringExtra("extra_editNameCardPic");

		String qqStr = getIntent().getStringExtra("extra_qq");
		// A null or empty extra_qq means add mode.
		isEditing = StringUtils.isNotEmpty(qqStr);

		if (isEditing) {
			qqInput.setText(qqStr);
			// Puts the cursor after the prefilled text.
			qqInput.setSelection(qqInput.getText().toString().length());
		}

		if (isEditing) {
			getNavigationBarHelper().titleLabel.setText(R.string.text_profile_text_edit_qq);
		} else {
			getNavigationBarHelper().titleLabel.setText(R.string.text_add_new_qq);
		}

		getNavigationBarHelper().showBackButton();

		getNavigationBarHelper().navRightLayout.setVisibility(View.VISIBLE);
		getNavigationBarHelper().navRight.setVisibility(View.GONE);
		getNavigationBarHelper().navRightText.setVisibility(View.VISIBLE);
		getNavigationBarHelper().navRightText.setText(R.string.text_save);
		getNavigationBarHelper().navRightText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses trimmed input, so a value of only whitespace is rejected as empty.
				String qqStr = qqInput.getText().toString().trim();

				if (StringUtils.isEmpty(qqStr)) {
					Toast.makeText(ProfileAddOrEditQQActivity.this,
							ProfileAddOrEditQQActivity.this.getString(R.string.text_input_can_not_be_empty),
							Toast.LENGTH_SHORT).show();

					return;
				}

				resultIntent.putExtra("result_qq", qqStr);

				// Only the trimmed number is returned; cancelling via back sets no result.
				setResult(Activity.RESULT_OK, resultIntent);
				finish();
			}
		});

		// The field is declared as an EditText but cast here, so the input_qq view in the layout
		// must be an AutoCompleteTextView or this throws ClassCastException.
		getActivityHelper().setupEmailSuffixes((AutoCompleteTextView) qqInput);

		// 资料封面
		mNameCardImageLoader.displayPhoto(cardImage, R.drawable.namecard, nameCardId,
				PhotoImageLoader.photoUrl(nameCardPic), -1, -1);
	}

}

/*
 * Edits the fields of a scanned name card that arrives as a serializable extra, then hands the
 * whole bean back to the caller on save or delete. onCreate fills ten inputs from the bean and
 * starts a photo load when the card has a picture. Save copies every trimmed input back into the
 * same bean before returning it with result_saveEdit. Delete asks for confirmation first and
 * returns the bean with result_isDelete. Subclasses change the layout through getLayoutId, which
 * onCreate calls before looking up views by id, so a replacement layout must provide the same ids.
 */
package com.quadavik;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.quadavik.ui.DialogButtonListeners;
import com.bellatro.client.android.adapterbean.NameCardAdapterBean;
import com.bellatro.client.android.image.PhotoImageLoader;

/**
 * 完善扫描名片的资料：显示名片（extra_nameCardAdapterBean）的图片和各项资料，可修改后保存或删除名片。
 * 结果交回名片列表：保存时 result_saveEdit 为 true，删除时 result_isDelete 为 true，
 * 都带上 result_nameCardAdapterBean。
 */
public class ImproveTheScanCardProfileActivity extends AbstractBaseActivity {

	/**
	 * Protected so subclasses can reach the card. It is edited in place, so the bean that save
	 * returns carries the user's edits.
	 */
	protected NameCardAdapterBean nameCard;

	private EditText chineseNameInput;
	private EditText englishNameInput;
	private EditText companyInput;
	private EditText departmentInput;
	private EditText jobInput;
	private EditText mobileInput;
	private EditText phoneInput;
	private EditText emailInput;
	private EditText qqInput;
	private EditText addressInput;

	private PhotoImageLoader imageLoader;

	/** 保存修改 */
	private final View.OnClickListener saveClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// An input left blank is stored as an empty string, never null, because text() always
			// returns a trimmed string.
			nameCard.mChineseName = text(chineseNameInput);
			nameCard.mEnglishName = text(englishNameInput);
			nameCard.mCompany = text(companyInput);
			nameCard.mDepartment = text(departmentInput);
			nameCard.mJob = text(jobInput);
			nameCard.mMobilePhone = text(mobileInput);
			nameCard.mOfficePhone = text(phoneInput);
			nameCard.mEmailAddress = text(emailInput);
			nameCard.mQQ = text(qqInput);
			nameCard.mCompanyAddress = text(addressInput);

			Intent data = new Intent();
			data.putExtra("result_saveEdit", true);
			data.putExtra("result_nameCardAdapterBean", nameCard);
			setResult(RESULT_OK, data);
			finish();
		}
	};

	/** 删除名片 */
	private final View.OnClickListener deleteClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// No result is set and the page stays open until the positive button is pressed.
			new AlertDialog.Builder(getMainActivity()).setMessage(R.string.confirm_delete)
					.setNegativeButton(R.string.text_cancel, DialogButtonListeners.cancelListener)
					.setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent data = new Intent();
							data.putExtra("result_isDelete", true);
							data.putExtra("result_nameCardAdapterBean", nameCard);
							setResult(RESULT_OK, data);
							finish();
						}
					}).show();
		}
	};

	/**
	 * Trims surrounding spaces, so an input holding only spaces gives an empty string.
	 */
	private static String text(EditText input) {
		return input.getText().toString().trim();
	}

	private static void show(EditText input, String value) {
		// Null fields are shown as empty text rather than the word null.
		input.setText(value == null ? "" : value);
	}

	/** 页面布局 */
	protected int getLayoutId() {
		return R.layout.improve_the_scan_card_profile;
	}

	@Override
	protected int getActivityFinishAminationAction() {
		return ACTIVITY_FINISH_WAY_IS_SLIDE_RIGHT_OUT;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.setContentView(getLayoutId());
		super.onCreate(savedInstanceState);

		nameCard = (NameCardAdapterBean) getIntent().getSerializableExtra("extra_nameCardAdapterBean");
		// Without a card there is nothing to edit, so the page closes; the return keeps the rest
		// of onCreate from reading the null bean.
		if (nameCard == null) {
			finish();
			return;
		}

		ImageView cardImage = (ImageView) findViewById(R.id.image);
		chineseNameInput = (EditText) findViewById(R.id.input_chinese_name);
		englishNameInput = (EditText) findViewById(R.id.input_english_name);
		companyInput = (EditText) findViewById(R.id.input_company);
		departmentInput = (EditText) findViewById(R.id.input_department);
		jobInput = (EditText) findViewById(R.id.input_job);
		mobileInput = (EditText) findViewById(R.id.input_mobile);
		phoneInput = (EditText) findViewById(R.id.input_phone);
		emailInput = (EditText) findViewById(R.id.input_email);
		qqInput = (EditText) findViewById(R.id.input_qq);
		addressInput = (EditText) findViewById(R.id.input_company_address);

		show(chineseNameInput, nameCard.mChineseName);
		show(englishNameInput, nameCard.mEnglishName);
		show(companyInput, nameCard.mCompany);
		show(departmentInput, nameCard.mDepartment);
		show(jobInput, nameCard.mJob);
		show(mobileInput, nameCard.mMobilePhone);
		show(phoneInput, nameCard.mOfficePhone);
		show(emailInput, nameCard.mEmailAddress);
		show(qqInput, nameCard.mQQ);
		show(addressInput, nameCard.mCompanyAddress);

		// With no picture no loader is made, so imageLoader stays null and onDestroy skips
		// clearCache.
		if (nameCard.mCardPic != null) {
			imageLoader = new PhotoImageLoader(this, 1, -1);
			int width = getResources().getDisplayMetrics().widthPixels;
			// Asks for a square image with the screen width as both sides.
			imageLoader.displayPhoto(cardImage, -1, nameCard.mId, PhotoImageLoader.photoUrl(nameCard.mCardPic), width, width);
		}

		findViewById(R.id.button_delete).setOnClickListener(deleteClickListener);

		getNavigationBarHelper().titleLabel.setText(R.string.text_name_card_profile);
		getNavigationBarHelper().showBackButton();
		// Save is the navigation bar's right button, while delete is a button inside the layout.
		getNavigationBarHelper().setRightButton(getString(R.string.text_save), saveClickListener);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (imageLoader != null) {
			imageLoader.clearCache();
		}
	}
}

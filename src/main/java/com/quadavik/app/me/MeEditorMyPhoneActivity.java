/*
 * Lets the user edit the seven phone numbers held on the current user and pick one of them as the
 * common-use number. onCreate copies the user's s, t, u, v, w, x and y fields into local strings,
 * setupViews wires the controls and locks, and refreshPhoneViews fills the inputs and shows or
 * hides the optional rows. savePhones validates the input, writes it back to the user, saves it
 * and sends a profile request; saveRequestCallback then refreshes the screen and finishes on
 * success. The current common-use choice lives only in each set button's R.id.tag_boolean tag,
 * which refreshCommonUseState and setCommonUseListener keep so that at most one tag is true.
 */
package com.quadavik.app.me;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.jpush.im.android.eventbus.EventBus;

import com.quadavik.AbstractBaseActivity;
import com.quadavik.R;
import com.quadavik.app.me.account.CheckPasswordActivity;
import com.quadavik.app.msg.MessageActivityV2;
import com.quadavik.event.TextEvent;
import com.quadavik.ui.DialogButtonListeners;
import com.bellatro.android.util.DisplayUtil;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.MobclickAgentUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.api.DelegatingCallback;
import com.bellatro.client.android.api.LoadCallback;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 个人信息-手机号编辑界面
 */
public class MeEditorMyPhoneActivity extends AbstractBaseActivity{

	@ViewInject(R.id.faxphone_btn_set)//传真set按钮
	private Button faxPhoneSetButton;
	@ViewInject(R.id.otherphone1_btn_set)//其他电话set按钮
	private Button otherPhone1SetButton;
	@ViewInject(R.id.otherphone2_btn_set)//第二个其他电话set按钮
	private Button otherPhone2SetButton;
	@ViewInject(R.id.otherphone3_btn_set)//第三个其他电话set按钮
	private Button otherPhone3SetButton;
	@ViewInject(R.id.ln_change_account)
	private LinearLayout changeAccountLayout;
	
	/**
	 * Starts false for each activity instance and becomes true once the user taps continue in
	 * confirmPhoneEdit's dialog, so later taps on locked numbers skip the dialog.
	 */
	private boolean hasConfirmedEdit;
	/**
	 * Set only when the password check started by changeAccountListener returns RESULT_OK; both
	 * back paths then return the new mobile number as the activity result.
	 */
	private boolean phoneAccountChanged;
	private String mobilePhone;
	private String homePhone;
	private String officePhone;
	private String faxPhone;
	private String otherPhone1;
	private String otherPhone2;
	private String otherPhone3;
	private String parentActivityClassName;

	/**
	 * Read from the "extra_phone_position" intent extra, defaulting to -1; setupViews focuses one
	 * input for values 2 to 8 and ignores any other value.
	 */
	int phonePosition;
	@ViewInject(R.id.ln_add_phone)
	private LinearLayout addPhoneLayout;
	
	@ViewInject(R.id.ln_homephone)
	private LinearLayout homePhoneLayout;// 家庭电话布局
	
	@ViewInject(R.id.ln_officephone)
	private LinearLayout officePhoneLayout;// 办公电话布局
	
	@ViewInject(R.id.ln_faxphone)
	private LinearLayout faxPhoneLayout;// 传真布局
	
	@ViewInject(R.id.ln_otherphone1)
	private LinearLayout otherPhone1Layout;// 其他电话布局
	
	@ViewInject(R.id.ln_otherphone2)
	private LinearLayout otherPhone2Layout;// 第二个其他电话布局
	
	@ViewInject(R.id.ln_otherphone3)
	private LinearLayout otherPhone3Layout;// 第三个其他电话布局
	
	@ViewInject(R.id.ed_mobilephone)
	private EditText mobilePhoneEdit;// 电话号码EditText

	@ViewInject(R.id.ed_homephone)
	private EditText homePhoneEdit;// 家庭电话号码EditText

	@ViewInject(R.id.ed_officephone)
	private EditText officePhoneEdit;// 办公电话号码EditText

	@ViewInject(R.id.ed_faxphone)
	private EditText faxPhoneEdit;// 传真号码EditText

	@ViewInject(R.id.ed_otherphone1)
	private EditText otherPhone1Edit;// 其他电话号码EditText

	@ViewInject(R.id.ed_otherphone2)
	private EditText otherPhone2Edit;// 第二个其他电话号码EditText

	@ViewInject(R.id.ed_otherphone3)
	private EditText otherPhone3Edit;// 第三个其他电话号码EditText

	private ImageView mobilePhoneLockIcon;
	private ImageView homePhoneClearIcon;
	private ImageView officePhoneClearIcon;
	private ImageView faxPhoneClearIcon;
	private ImageView otherPhone1ClearIcon;
	private ImageView otherPhone2ClearIcon;
	private ImageView otherPhone3ClearIcon;

	@ViewInject(R.id.mobilephone_btn_set)
	private Button mobilePhoneSetButton;
	@ViewInject(R.id.homephone_btn_set)
	private Button homePhoneSetButton;
	@ViewInject(R.id.officephone_btn_set)
	private Button officePhoneSetButton;

	/**
	 * Rebuilt on each call to showAddPhoneDialog, holding the labels of the optional rows that are
	 * currently hidden, in fixed row order.
	 */
	private final ArrayList<String> phoneTypeLabels = new ArrayList<String>();
	/**
	 * Shared by savePhones and both back paths; extras added in an earlier call stay in it and are
	 * overwritten by later calls.
	 */
	private final Intent resultIntent = new Intent();
	/**
	 * True when the parent class name passed in the intent matches MessageActivityV2; on a
	 * successful save the callback then reloads the current user.
	 */
	private boolean isFromMessage = false;

	/** 设为常用按钮监听 */
	private final View.OnClickListener setCommonUseListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Every button is reset to the "set to common use" state first, so after the click
			// only the tapped button carries a true tag.
			showSetCommonUseButton(mobilePhoneSetButton);
			showSetCommonUseButton(homePhoneSetButton);
			showSetCommonUseButton(officePhoneSetButton);
			showSetCommonUseButton(faxPhoneSetButton);
			showSetCommonUseButton(otherPhone1SetButton);
			showSetCommonUseButton(otherPhone2SetButton);
			showSetCommonUseButton(otherPhone3SetButton);
			// The tapped button loses its click listener here, so tapping the current common-use
			// button again changes nothing.
			showCommonUseButton((Button)v);
		}
	};
	
	/**
	 * Puts a button into the clickable "set to common use" state with a false tag; savePhones
	 * reads the tag, so each button must pass through this method or showCommonUseButton before
	 * saving.
	 */
	private void showSetCommonUseButton(Button button) {
		button.setVisibility(View.VISIBLE);
		button.setOnClickListener(setCommonUseListener);
		button.setTag(R.id.tag_boolean, false);
		button.setText(R.string.text_set_to_common_use);
		button.setTextColor(Color.WHITE);
		button.setBackgroundResource(R.drawable.blue_button_8_background);
        int buttonPaddingX = DisplayUtil.dip2px(6, getResources().getDisplayMetrics().density);
        int buttonPaddingY = DisplayUtil.dip2px(4, getResources().getDisplayMetrics().density);
        button.setPadding(buttonPaddingX, buttonPaddingY, buttonPaddingX, buttonPaddingY);
	}
	
	/**
	 * Marks a button as the chosen common-use number: true tag, no listener, plain colored text
	 * and no background.
	 */
	private void showCommonUseButton(Button button){
		button.setVisibility(View.VISIBLE);
		button.setOnClickListener(null);
		button.setTag(R.id.tag_boolean, true);
		button.setText(R.string.text_common_use_phone);
		button.setTextColor(getResources().getColor(R.color.trend_name_color));
		button.setBackgroundDrawable(null);
        int buttonPaddingX = DisplayUtil.dip2px(6, getResources().getDisplayMetrics().density);
        int buttonPaddingY = DisplayUtil.dip2px(4, getResources().getDisplayMetrics().density);
        button.setPadding(buttonPaddingX, buttonPaddingY, buttonPaddingX, buttonPaddingY);
	}
	
	/**
	 * Derives the button states from the user's aN value: all seven reset first, then the first
	 * field equal to aN, checked from mobile to other phone 3, is marked. If aN matches none of
	 * them, every tag stays false.
	 */
	private void refreshCommonUseState(){
		showSetCommonUseButton(mobilePhoneSetButton);
		showSetCommonUseButton(homePhoneSetButton);
		showSetCommonUseButton(officePhoneSetButton);
		showSetCommonUseButton(faxPhoneSetButton);
		showSetCommonUseButton(otherPhone1SetButton);
		showSetCommonUseButton(otherPhone2SetButton);
		showSetCommonUseButton(otherPhone3SetButton);
		// Without this guard no button is marked, and savePhones will store an empty aN unless the
		// user picks one.
		if (getCurrentUser().hasPhone()) {
			if (getCurrentUser().aN.equals(mobilePhone)) {
				showCommonUseButton(mobilePhoneSetButton);
			}else if (getCurrentUser().aN.equals(homePhone)) {
				showCommonUseButton(homePhoneSetButton);
			}else if (getCurrentUser().aN.equals(officePhone)) {
				showCommonUseButton(officePhoneSetButton);
			}else if (getCurrentUser().aN.equals(faxPhone)) {
				showCommonUseButton(faxPhoneSetButton);
			}else if (getCurrentUser().aN.equals(otherPhone1)) {
				showCommonUseButton(otherPhone1SetButton);
			}else if (getCurrentUser().aN.equals(otherPhone2)) {
				showCommonUseButton(otherPhone2SetButton);
			}else if (getCurrentUser().aN.equals(otherPhone3)) {
				showCommonUseButton(otherPhone3SetButton);
			}
		}
	}

	/**
	 * Must run after onCreate has loaded the phone fields, because the lock checks below read
	 * their lengths.
	 */
	public void setupViews() {

		getNavigationBarHelper().titleLabel.setText(R.string.text_phone_settings); // 标题文字
		getNavigationBarHelper().showBackButton();
		getNavigationBarHelper().navLeft
				.setOnClickListener(navigationBackListener);
		getNavigationBarHelper().navRightLayout.setVisibility(View.VISIBLE);
		getNavigationBarHelper().navRight.setVisibility(View.GONE);
		getNavigationBarHelper().navRightText.setVisibility(View.VISIBLE);
		getNavigationBarHelper().navRightText.setText(R.string.text_ok);
		getNavigationBarHelper().navRightText.setOnClickListener(saveListener);

		addPhoneLayout.setOnClickListener(addPhoneListener);

		if (homePhoneClearIcon != null)
			DialogButtonListeners.bindClearIcon(homePhoneEdit,
					homePhoneClearIcon);
		if (officePhoneClearIcon != null)
			DialogButtonListeners.bindClearIcon(officePhoneEdit,
					officePhoneClearIcon);
		if (faxPhoneClearIcon != null)
			DialogButtonListeners.bindClearIcon(faxPhoneEdit,
					faxPhoneClearIcon);
		if (otherPhone1ClearIcon != null)
			DialogButtonListeners.bindClearIcon(otherPhone1Edit,
					otherPhone1ClearIcon);
		if (otherPhone2ClearIcon != null)
			DialogButtonListeners.bindClearIcon(otherPhone2Edit,
					otherPhone2ClearIcon);
		if (otherPhone3ClearIcon != null)
			DialogButtonListeners.bindClearIcon(otherPhone3Edit,
					otherPhone3ClearIcon);

		// A number is locked when it is non-empty and its bit in am is set: bit 3 (value 8) for
		// mobile and bits 4, 5 and 6 for other phones 1 to 3. For example am = 88 (binary 1011000)
		// gives (88 >> 3) % 2 = 1, so the mobile input ignores touch focus and a tap goes through
		// focusEditListener and the confirm dialog.
		if (StringUtils.isNotEmpty(mobilePhone)
				&& ((getCurrentUser().am >> 3) % 2 == 1)) {
			mobilePhoneEdit.setFocusableInTouchMode(false);
			mobilePhoneEdit.setTag(mobilePhone.length());
			mobilePhoneEdit.setOnClickListener(focusEditListener);
		} else {
			mobilePhoneEdit.setFocusableInTouchMode(true);
		}

		if (StringUtils.isNotEmpty(otherPhone1)
				&& ((getCurrentUser().am >> 4) % 2 == 1)) {
			otherPhone1Edit.setFocusableInTouchMode(false);
			otherPhone1Edit.setTag(otherPhone1.length());
			otherPhone1Edit.setOnClickListener(focusEditListener);
		} else {
			otherPhone1Edit.setFocusableInTouchMode(true);
		}

		if (StringUtils.isNotEmpty(otherPhone2)
				&& ((getCurrentUser().am >> 5) % 2 == 1)) {
			otherPhone2Edit.setFocusableInTouchMode(false);
			otherPhone2Edit.setTag(otherPhone2.length());
			otherPhone2Edit.setOnClickListener(focusEditListener);
		} else {
			otherPhone2Edit.setFocusableInTouchMode(true);
		}

		if (StringUtils.isNotEmpty(otherPhone3)
				&& ((getCurrentUser().am >> 6) % 2 == 1)) {
			otherPhone3Edit.setFocusableInTouchMode(false);
			otherPhone3Edit.setTag(otherPhone3.length());
			otherPhone3Edit.setOnClickListener(focusEditListener);
		} else {
			otherPhone3Edit.setFocusableInTouchMode(true);
		}

		// Runs after the lock checks, so a requested position 2 to 8 focuses that input even when
		// it was just locked.
		switch (phonePosition) {
		case 2:
			mobilePhoneEdit.setFocusableInTouchMode(true);
			mobilePhoneEdit.setFocusable(true);
			mobilePhoneEdit.requestFocus();
			break;
		case 3:
			homePhoneEdit.setFocusableInTouchMode(true);
			homePhoneEdit.setFocusable(true);
			homePhoneEdit.requestFocus();
			break;
		case 4:
			officePhoneEdit.setFocusableInTouchMode(true);
			officePhoneEdit.setFocusable(true);
			officePhoneEdit.requestFocus();
			break;
		case 5:
			faxPhoneEdit.setFocusableInTouchMode(true);
			faxPhoneEdit.setFocusable(true);
			faxPhoneEdit.requestFocus();
			break;
		case 6:
			otherPhone1Edit.setFocusableInTouchMode(true);
			otherPhone1Edit.setFocusable(true);
			otherPhone1Edit.requestFocus();
			break;
		case 7:
			otherPhone2Edit.setFocusableInTouchMode(true);
			otherPhone2Edit.setFocusable(true);
			otherPhone2Edit.requestFocus();
			break;
		case 8:
			otherPhone3Edit.setFocusableInTouchMode(true);
			otherPhone3Edit.setFocusable(true);
			otherPhone3Edit.requestFocus();
			break;
		default:
			break;
		}
	}

	/**
	 * Unlocks a locked input and puts the cursor at position. The first time it asks in a dialog
	 * and does nothing on cancel; after continue, every later call unlocks at once.
	 */
	public void confirmPhoneEdit(final EditText editText, final int position) {
		if (!hasConfirmedEdit) {
			AlertDialog.Builder confirmDialog = new AlertDialog.Builder(
					getMainActivity());
			confirmDialog.setMessage(R.string.text_me_activity_profile_dialog_info2);

			confirmDialog.setNegativeButton(R.string.text_cancel,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			confirmDialog.setPositiveButton(R.string.text_continue,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							hasConfirmedEdit = true;
							dialog.dismiss();

							editText.setFocusableInTouchMode(true);
							editText.setFocusable(true);
							editText.requestFocus();
							editText.setSelection(position);
							getActivityHelper().showKeyboard(editText);
						}
					});
			confirmDialog.show();
		} else {
			editText.setFocusableInTouchMode(true);
			editText.setFocusable(true);
			editText.requestFocus();
			editText.setSelection(position);
			getActivityHelper().showKeyboard(editText);
		}
	}

	private final View.OnClickListener focusEditListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The cursor goes to the end of the stored number; for example a stored "13800000000"
			// gives position 11. Any other view id keeps position 0.
			int position = 0;
			switch (v.getId()) {
			case R.id.ed_mobilephone:
				position = mobilePhone.length();
				break;
			case R.id.ed_otherphone1:
				position = otherPhone1.length();
				break;
			case R.id.ed_otherphone2:
				position = otherPhone2.length();
				break;
			case R.id.ed_otherphone3:
				position = otherPhone3.length();
				break;
			}

			EditText editText = (EditText) v;
			confirmPhoneEdit(editText, position);
		}
	};

	/**
	 * Pushes the local phone strings into the inputs and the row visibility; it runs from onCreate
	 * and again after each save response, so it must be safe to repeat.
	 */
	public void refreshPhoneViews() {
		if (StringUtils.isNotEmpty(mobilePhone)) {
			mobilePhoneEdit.setText(mobilePhone);
			mobilePhoneEdit.setSelection(mobilePhone.length());
		}
		// 手机号码跟设置的相同时，点击手机号码可更改手机帐号
		if (getCurrentUser().b != null && getCurrentUser().b.equals(mobilePhone)) {
			// When the user's b field equals the mobile number, the mobile input cannot take focus
			// and a tap opens the change-account dialog instead of editing. The change-account row
			// is hidden in both branches.
			changeAccountLayout.setVisibility(View.GONE);
			mobilePhoneEdit.setFocusable(false);
			if (mobilePhoneLockIcon != null) 
				mobilePhoneLockIcon.setVisibility(View.GONE);
			mobilePhoneEdit.setOnClickListener(changeAccountListener );
		} else {
			changeAccountLayout.setVisibility(View.GONE);
			if (mobilePhoneLockIcon != null)
				DialogButtonListeners.bindClearIcon(mobilePhoneEdit,
						mobilePhoneLockIcon);
		}

		// 如果家庭电话号码不为空，显示电话布局
		homePhoneLayout.setVisibility(StringUtils.isNotEmpty(homePhone) ? View.VISIBLE
				: View.GONE);
		homePhoneEdit.setText(homePhone);
		if (StringUtils.isNotEmpty(homePhone)) {
			homePhoneEdit.setSelection(homePhone.length());
		}

		// 如果办公电话号码不为空，显示电话布局
		officePhoneLayout.setVisibility(StringUtils.isNotEmpty(officePhone) ? View.VISIBLE
				: View.GONE);
		officePhoneEdit.setText(officePhone);
		if (StringUtils.isNotEmpty(officePhone)) {
			officePhoneEdit.setSelection(officePhone.length());
		}

		// 如果传真号码不为空，显示电话布局
		faxPhoneLayout.setVisibility(StringUtils.isNotEmpty(faxPhone) ? View.VISIBLE
				: View.GONE);
		faxPhoneEdit.setText(faxPhone);
		if (StringUtils.isNotEmpty(faxPhone)) {
			faxPhoneEdit.setSelection(faxPhone.length());
		}

		// 如果其他电话联系不为空，显示电话布局
		otherPhone1Layout.setVisibility(StringUtils.isNotEmpty(otherPhone1) ? View.VISIBLE
				: View.GONE);
		otherPhone1Edit.setText(otherPhone1);
		if (StringUtils.isNotEmpty(otherPhone1)) {
			otherPhone1Edit.setSelection(otherPhone1.length());
		}

		// 如果第二个其他电话联系不为空，显示电话布局
		otherPhone2Layout.setVisibility(StringUtils.isNotEmpty(otherPhone2) ? View.VISIBLE
				: View.GONE);
		otherPhone2Edit.setText(otherPhone2);
		if (StringUtils.isNotEmpty(otherPhone2)) {
			otherPhone2Edit.setSelection(otherPhone2.length());
		}

		// 如果第三个其他电话联系不为空，显示电话布局
		otherPhone3Layout.setVisibility(StringUtils.isNotEmpty(otherPhone3) ? View.VISIBLE
				: View.GONE);
		otherPhone3Edit.setText(otherPhone3);
		if (StringUtils.isNotEmpty(otherPhone3)) {
			otherPhone3Edit.setSelection(otherPhone3.length());
		}

		// 当电话布局全显示时，隐藏增添电话布局
		if (homePhoneLayout.getVisibility() != View.GONE
				&& officePhoneLayout.getVisibility() != View.GONE
				&& faxPhoneLayout.getVisibility() != View.GONE
				&& otherPhone1Layout.getVisibility() != View.GONE
				&& otherPhone2Layout.getVisibility() != View.GONE
				&& otherPhone3Layout.getVisibility() != View.GONE) {
			// The add row hides only when all six optional rows are visible, since the add dialog
			// would then have no entries.
			addPhoneLayout.setVisibility(View.GONE);
		} else {
			addPhoneLayout.setVisibility(View.VISIBLE);
		}
		
		refreshCommonUseState();
		
	}

	/**
	 * Runs in a fixed order. Trimmed input is checked for duplicates, extras are built, the
	 * common-use choice is checked, the user fields are written and saved, and then the request is
	 * sent. An early return in either check leaves the user untouched.
	 */
	public void savePhones() {
		//读取输入
		mobilePhone = mobilePhoneEdit.getText().toString().trim();
		homePhone = homePhoneEdit.getText().toString().trim();
		officePhone = officePhoneEdit.getText().toString().trim();
		faxPhone = faxPhoneEdit.getText().toString().trim();
		otherPhone1 = otherPhone1Edit.getText().toString().trim();
		otherPhone2 = otherPhone2Edit.getText().toString().trim();
		otherPhone3 = otherPhone3Edit.getText().toString().trim();
		
		//号码不能重复
		boolean phoneRepeat = false;
		// The order matches the fields: index 0 is mobile, 1 home, 2 office, 3 fax and 4 to 6 the
		// other phones.
		ArrayList<String> phones = new ArrayList<String>();
		phones.add(mobilePhone);
		phones.add(homePhone);
		phones.add(officePhone);
		phones.add(faxPhone);
		phones.add(otherPhone1);
		phones.add(otherPhone2);
		phones.add(otherPhone3);
		
		// Each pair is compared once: j runs down from the last index to i + 1, so with seven
		// entries i = 0 checks indices 6 through 1. Only pairs that pass the isNotEmpty check are
		// compared.
		for (int i = 0; i < phones.size(); i++) {
			for (int j = phones.size() - 1; j > i; j--) {
				String phone1 = phones.get(i);
				String phone2 = phones.get(j);
				if (StringUtils.isNotEmpty(phone1, phone2) && phone2.equals(phone1)) {
					phoneRepeat = true;
					break;
				}
			}
			// On the first duplicate pair the method shows a toast and returns before any user
			// field or result extra is changed.
			if (phoneRepeat) {
				Toast.makeText(getMainActivity(), R.string.error_add_or_edit_my_phone_repeat,
						Toast.LENGTH_SHORT).show();
				return ;
			}
		}
		
		
		// Each extra is added only while its input is visible, so a hidden input adds nothing to
		// the result.
		if (mobilePhoneEdit.getVisibility() == View.VISIBLE) {
			resultIntent.putExtra("mobilephone", mobilePhone);
		}
		if (homePhoneEdit.getVisibility() == View.VISIBLE) {
			resultIntent.putExtra("homephone", homePhone);
		}
		if (officePhoneEdit.getVisibility() == View.VISIBLE) {
			resultIntent.putExtra("officephone", officePhone);
		}
		if (faxPhoneEdit.getVisibility() == View.VISIBLE) {
			resultIntent.putExtra("faxphone", faxPhone);
		}
		if (otherPhone1Edit.getVisibility() == View.VISIBLE) {
			resultIntent.putExtra("otherphone1", otherPhone1);
		}
		if (otherPhone2Edit.getVisibility() == View.VISIBLE) {
			resultIntent.putExtra("otherphone2", otherPhone2);
		}
		if (otherPhone3Edit.getVisibility() == View.VISIBLE) {
			resultIntent.putExtra("otherphone3", otherPhone3);
		}
		
		//设为用户常用联系方式
		if ((Boolean)mobilePhoneSetButton.getTag(R.id.tag_boolean)) {
			// A common-use number cannot be blank. The toast and return happen after the result
			// extras were filled but before any user field is written.
			if (StringUtils.isEmpty(mobilePhone)) {
				Toast.makeText(this, R.string.text_common_use_phone_input_can_not_be_empty, Toast.LENGTH_SHORT).show();
				return ;
			}
			getCurrentUser().aN = mobilePhone;
		}else if ((Boolean)homePhoneSetButton.getTag(R.id.tag_boolean)) {
			if (StringUtils.isEmpty(homePhone)) {
				Toast.makeText(this, R.string.text_common_use_phone_input_can_not_be_empty, Toast.LENGTH_SHORT).show();
				return ;
			}
			getCurrentUser().aN = homePhone;
		}else if ((Boolean)officePhoneSetButton.getTag(R.id.tag_boolean)) {
			if (StringUtils.isEmpty(officePhone)) {
				Toast.makeText(this, R.string.text_common_use_phone_input_can_not_be_empty, Toast.LENGTH_SHORT).show();
				return ;
			}
			getCurrentUser().aN = officePhone;
		}else if ((Boolean)faxPhoneSetButton.getTag(R.id.tag_boolean)) {
			if (StringUtils.isEmpty(faxPhone)) {
				Toast.makeText(this, R.string.text_common_use_phone_input_can_not_be_empty, Toast.LENGTH_SHORT).show();
				return ;
			}
			getCurrentUser().aN = faxPhone;
		}else if ((Boolean)otherPhone1SetButton.getTag(R.id.tag_boolean)) {
			if (StringUtils.isEmpty(otherPhone1)) {
				Toast.makeText(this, R.string.text_common_use_phone_input_can_not_be_empty, Toast.LENGTH_SHORT).show();
				return ;
			}
			getCurrentUser().aN = otherPhone1;
		}else if ((Boolean)otherPhone2SetButton.getTag(R.id.tag_boolean)) {
			if (StringUtils.isEmpty(otherPhone2)) {
				Toast.makeText(this, R.string.text_common_use_phone_input_can_not_be_empty, Toast.LENGTH_SHORT).show();
				return ;
			}
			getCurrentUser().aN = otherPhone2;
		}else if ((Boolean)otherPhone3SetButton.getTag(R.id.tag_boolean)) {
			if (StringUtils.isEmpty(otherPhone3)) {
				Toast.makeText(this, R.string.text_common_use_phone_input_can_not_be_empty, Toast.LENGTH_SHORT).show();
				return ;
			}
			getCurrentUser().aN = otherPhone3;
		}else{
			// No tag is true, so the common-use value is cleared to an empty string.
			getCurrentUser().aN = "";
		}

		// Changing a locked number clears its am bit so it is unlocked on the next setupViews. For
		// example am = 88 with a new mobile number gives 88 & ~8 = 80, and (80 >> 3) % 2 = 0.
		if (mobilePhoneEdit.getVisibility() == View.VISIBLE) {
			//如果编辑手机号码，是否出现锁
			if (!mobilePhone.equals(getCurrentUser().s)) {
				getCurrentUser().am = (getCurrentUser().am & ~8);
			}
			getCurrentUser().s = mobilePhone;
		}
		if (homePhoneEdit.getVisibility() == View.VISIBLE) {
			getCurrentUser().t = homePhone;
		}

		if (officePhoneEdit.getVisibility() == View.VISIBLE) {
			getCurrentUser().u = officePhone;
		}
		if (faxPhoneEdit.getVisibility() == View.VISIBLE) {
			getCurrentUser().v = faxPhone;
		}
		if (otherPhone1Edit.getVisibility() == View.VISIBLE) {
			//如果编辑其他号码，是否出现锁
			if (!otherPhone1.equals(getCurrentUser().w)) {
				getCurrentUser().am = (getCurrentUser().am & ~16);
			}
			getCurrentUser().w = otherPhone1;
		}
		if (otherPhone2Edit.getVisibility() == View.VISIBLE) {
			//如果其他号码，是否出现锁
			if (!otherPhone2.equals(getCurrentUser().x)) {
				getCurrentUser().am = (getCurrentUser().am & ~32);
			}
			getCurrentUser().x = otherPhone2;
		}
		if (otherPhone3Edit.getVisibility() == View.VISIBLE) {
			//如果其他号码，是否出现锁
			if (!otherPhone3.equals(getCurrentUser().y)) {
				getCurrentUser().am = (getCurrentUser().am & ~64);
			}
			getCurrentUser().y = otherPhone3;
		}
		// The user object is saved locally before the network request, so the local copy holds the
		// new values even if the request fails.
		getCurrentUser().save();

		getActivityHelper().hideKeyboard(getWindow().getDecorView());
		// RESULT_OK is set before the request starts; the callback finishes the activity only when
		// back is 0.
		setResult(Activity.RESULT_OK, resultIntent);
		//请求保存个人信息
		getAppService().saveUserProfile(false, saveRequestCallback);
	}

	/**
	 * Offers only the hidden optional rows; when all six are visible the array is empty and no
	 * dialog is shown.
	 */
	public void showAddPhoneDialog() {
		phoneTypeLabels.clear();
		// 添加已经隐藏的电话
		if (homePhoneLayout.getVisibility() == View.GONE) {
			phoneTypeLabels
					.add(getString(R.string.text_me_activity_profile_info8));
		}
		if (officePhoneLayout.getVisibility() == View.GONE) {
			phoneTypeLabels.add(getString(R.string.text_profile_office_phone));
		}
		if (faxPhoneLayout.getVisibility() == View.GONE) {
			phoneTypeLabels.add(getString(R.string.text_profile_fax_phone));
		}
		if (otherPhone1Layout.getVisibility() == View.GONE) {
			phoneTypeLabels.add(getString(R.string.text_profile_other_phone1));
		}
		if (otherPhone2Layout.getVisibility() == View.GONE) {
			phoneTypeLabels.add(getString(R.string.text_profile_other_phone2));
		}
		if (otherPhone3Layout.getVisibility() == View.GONE) {
			phoneTypeLabels.add(getString(R.string.text_profile_other_phone3));
		}

		final String[] itemLabels = (String[]) phoneTypeLabels
				.toArray(new String[0]);
		if (itemLabels.length > 0) {
			new AlertDialog.Builder(getMainActivity())
					.setTitle(R.string.text_phone_type)
					.setItems(itemLabels, new DialogInterface.OnClickListener() {
						// The chosen entry is matched by comparing its text with the same string
						// resources used to build the list. For example, if only fax and other
						// phone 3 are hidden, the items are [fax, other phone 3] and which = 1
						// shows the other phone 3 row.
						@Override
						public void onClick(DialogInterface dialog, int which) {

							// 显示选中的电话
							if (itemLabels[which]
									.equals(getString(R.string.text_me_activity_profile_info8))) {
								homePhoneLayout.setVisibility(View.VISIBLE);
							} else if (itemLabels[which]
									.equals(getString(R.string.text_profile_office_phone))) {
								officePhoneLayout.setVisibility(View.VISIBLE);
							} else if (itemLabels[which]
									.equals(getString(R.string.text_profile_fax_phone))) {
								faxPhoneLayout.setVisibility(View.VISIBLE);
							} else if (itemLabels[which]
									.equals(getString(R.string.text_profile_other_phone1))) {
								otherPhone1Layout.setVisibility(View.VISIBLE);
							} else if (itemLabels[which]
									.equals(getString(R.string.text_profile_other_phone2))) {
								otherPhone2Layout.setVisibility(View.VISIBLE);
							} else if (itemLabels[which]
									.equals(getString(R.string.text_profile_other_phone3))) {
								otherPhone3Layout.setVisibility(View.VISIBLE);
							}

							// 当电话布局全显示时，隐藏增添电话布局
							if (homePhoneLayout.getVisibility() != View.GONE
									&& officePhoneLayout.getVisibility() != View.GONE
									&& faxPhoneLayout.getVisibility() != View.GONE
									&& otherPhone1Layout.getVisibility() != View.GONE
									&& otherPhone2Layout.getVisibility() != View.GONE
									&& otherPhone3Layout.getVisibility() != View.GONE) {
								// The same all-visible rule as in refreshPhoneViews keeps the add
								// row in step with the dialog.
								addPhoneLayout.setVisibility(View.GONE);
							} else {
								addPhoneLayout.setVisibility(View.VISIBLE);
							}
						}
					}).show();
		}
	}

	@Override
	protected int getActivityFinishAminationAction() {
		return ACTIVITY_FINISH_WAY_IS_SLIDE_RIGHT_OUT;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 236 must match the request code passed to startActivityForResult in
		// changeAccountListener. On RESULT_OK the new mobile number is read back from the user's s
		// field.
		if (requestCode == 236) {
			if (resultCode == Activity.RESULT_OK) {
				mobilePhone = getCurrentUser().s;
				mobilePhoneEdit.setText(mobilePhone);
				phoneAccountChanged = true;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate so that the base activity sees the content view
		// during its own setup.
		super.setContentView(R.layout.me_editor_myphone);
		super.onCreate(savedInstanceState);

		// The phone fields and the parent class name must be read before setupViews and
		// refreshPhoneViews, since both use them.
		phonePosition = getIntent().getIntExtra(
				"extra_phone_position", -1);
		parentActivityClassName = getIntent().getStringExtra(EXTRA_PARENT_ACTIVITY_CLASS_NAME);
		isFromMessage = MessageActivityV2.class.getName().equals(parentActivityClassName);
		mobilePhone = getCurrentUser().s;
		homePhone = getCurrentUser().t;
		officePhone = getCurrentUser().u;
		faxPhone = getCurrentUser().v;
		otherPhone1 = getCurrentUser().w;
		otherPhone2 = getCurrentUser().x;
		otherPhone3 = getCurrentUser().y;
		setupViews();
		refreshPhoneViews();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the back key's down event and returns true, so the default back handling never
		// runs. It mirrors navigationBackListener.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			getActivityHelper().hideKeyboard(getWindow().getDecorView());
			
			// Without a changed account no result is set here, so the caller gets whatever result
			// savePhones may already have set, or the platform default of RESULT_CANCELED.
			if (phoneAccountChanged) {
				// 手机号码已经更改，返回新号码
				resultIntent.putExtra("mobilephone", mobilePhone);
				setResult(Activity.RESULT_OK, resultIntent);
			}
			finish();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * onFinish casts the raw result to JSONObject and passes it to handleResult, which reads
	 * "Result.back" and shows any "Message".
	 */
	private final LoadCallback<JSONObject> saveRequestCallback = new DelegatingCallback() {

		@Override
		public void onStart() {
			getActivityHelper().setStatusFromResId(
					R.string.text_me_activity_profile_toast_info3);
		}

		public void handleResult(JSONObject json, LoadCallback.LoadState loadState)
				throws Exception {
			JSONObject jsonResult = JSONUtils.getJSONObject(json, "Result",
					JSONUtils.EMPTY_JSONOBJECT);
			// A missing "back" value falls back to -2, which lands in the default branch and shows
			// the failure toast.
			int back = JSONUtils.getInt(jsonResult, "back", -2);

			// 获取结果信息Message
			JSONObject message = JSONUtils.getJSONObject(json, "Message", null);
			getActivityHelper().hideLoading();

			// A top-level "Message" object takes priority; the one nested in "Result" is used only
			// when the top-level one is absent.
			if (message == null) {
				message = JSONUtils.getJSONObject(jsonResult, "Message", null);
			}
			if (JSONUtils.isNotEmpty(message)) {
				getActivityHelper().showTips(message);
			}

			// The refresh is posted to mHandler rather than run inline, and it runs for both
			// success and failure responses.
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					// 刷新界面
					refreshPhoneViews();

				}
			});

			switch (back) {
			case 0:
				// The success toast is skipped only when getPACN() equals the MessageActivityV2
				// class name, ignoring case.
				if (!MessageActivityV2.class.getName().equalsIgnoreCase(getPACN())) {
					showToast(R.string.text_me_activity_profile_toast_info1, Toast.LENGTH_SHORT);
				}
				if (isFromMessage) {
					getAppService().loadCurrentUser(null);
				}
				// The EventBus post carries the user's aN value and happens only when the caller
				// asked for it with the "extra_booleanPostEventBusAtEditOk" extra.
				if (getIntent().getBooleanExtra("extra_booleanPostEventBusAtEditOk", false)) {
					EventBus.getDefault().post(new TextEvent(getCurrentUser().aN));
				}

				finish();

				break;
			default:
				showToast(R.string.text_me_activity_profile_toast_info2, Toast.LENGTH_SHORT);
			}

		}

		@Override
		public void onError(Exception e) {
			// 保存个人资料失败，提示错误
			getActivityHelper().handleError(e);
		}

		@Override
		public void onFinish(Object result, LoadCallback.LoadState loadState) throws Exception {
			handleResult((JSONObject) result, loadState);
		}

	};

	/** 保存按钮监听 */
	private final View.OnClickListener saveListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			savePhones();
		}
	};

	/** 添加电话按钮监听 */
	private final View.OnClickListener addPhoneListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			showAddPhoneDialog();
			MobclickAgentUtils.onEvent(getMainActivity(), "Clicktoaddanewphone",
					"\u6dfb\u52a0\u65b0\u7684\u7535\u8bdd\u70b9\u51fb");
		}
	};

	/** 更改手机帐号监听 */
	private final View.OnClickListener changeAccountListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			AlertDialog.Builder confirmDialog = new AlertDialog.Builder(
					getMainActivity());
			confirmDialog
					.setMessage(R.string.text_me_change_phone_account_dialog_tips);

			confirmDialog.setNegativeButton(R.string.text_i_know_less,
					DialogButtonListeners.cancelListener);
			confirmDialog.setPositiveButton(
					R.string.text_me_change_phone_account,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// 密码验证窗口
							Intent intent = new Intent(
									MeEditorMyPhoneActivity.this,
									CheckPasswordActivity.class);
							// The request code 236 is what onActivityResult checks before
							// reloading the mobile number.
							startActivityForResult(intent, 236);
						}
					});
			// setCanceledOnTouchOutside(false) is called on the dialog returned by show(), so a
			// tap outside it does not close it.
			confirmDialog.show().setCanceledOnTouchOutside(false);
			MobclickAgentUtils.onEvent(getMainActivity(), "ClickChangeAccountPhone",
					"\u66f4\u6539\u624b\u673a\u5e10\u53f7\u70b9\u51fb");
		}
	};

	/** 返回按钮监听 */
	public final View.OnClickListener navigationBackListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			getActivityHelper().hideKeyboard(getWindow().getDecorView());
			
			// The same logic as the back-key path in onKeyDown: hide the keyboard, return the new
			// mobile number only when the account changed, then finish.
			if (phoneAccountChanged) {
				// 手机号码已经更改，返回新号码
				resultIntent.putExtra("mobilephone", mobilePhone);
				setResult(Activity.RESULT_OK, resultIntent);
			}
			finish();
		}
	};
}

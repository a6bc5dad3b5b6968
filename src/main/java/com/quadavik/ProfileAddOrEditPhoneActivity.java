/*
 * Lets the user enter one phone number for a name card and returns it, with its phone type, to the
 * caller as the activity result. The caller picks the mode: if an extra_editPhone string is
 * passed, the screen edits that number and its fixed type; otherwise it adds a number and lets the
 * user choose among the type keys passed in extra_phoneTypeList. The type and number build up in a
 * single result intent that the Save button returns, and the name card cover is shown behind the
 * form.
 */
package com.quadavik;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.image.PhotoImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加或编辑电话号码
 */
public class ProfileAddOrEditPhoneActivity extends AbstractBaseActivity {

	/**
	 * 电话号码
	 */
	private EditText phoneInput;
	
	/**
	 * 电话类型
	 */
	private Button typeButton;
	
	/**
	 * Arrow beside the type button; hidden whenever the type cannot be changed (edit mode, or add
	 * mode with a single type).
	 */
	private ImageView arrowRight;
	
	/**
	 * 名片封面
	 */
	private ImageView cardImage;
	
	/**
	 * 号码类型
	 */
	private List<String> phoneTypes;
	
	/**
	 * 号码类型标签集合
	 */
	private final List<String> phoneTypeLabels = new ArrayList<String>();

	/**
	 * Shared by the type dialog and the Save listener: result_phoneType is set here during setup
	 * or on selection, and result_phone is added on Save.
	 */
	private final Intent resultIntent = new Intent();
	/**
	 * 名片Id
	 */
	private int nameCardId;
	/**
	 * 名片封面pic
	 */
	private String nameCardPic;
	
	/**
	 * 是否正在编辑电话号码
	 */
	private boolean isEditing = false;
	/**
	 * 要编辑的type
	 */
	private String editPhoneType;
	
	@Override
	protected int getActivityFinishAminationAction() {
		return ACTIVITY_FINISH_WAY_IS_SLIDE_RIGHT_OUT;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.setContentView(R.layout.profile_add_or_edit_phone);
		super.onCreate(savedInstanceState);
		
		phoneInput = (EditText)findViewById(R.id.input_phone);
		typeButton = (Button)findViewById(R.id.select_type);
		arrowRight = (ImageView)findViewById(R.id.arrow_right);
		cardImage = (ImageView)findViewById(R.id.card_image);
		
		// Edit mode depends only on whether extra_editPhone is present, so an empty string still
		// counts as editing.
		isEditing = getIntent().getStringExtra("extra_editPhone") != null;
		// -1 is used when the caller passes no card id.
		nameCardId = getIntent().getIntExtra("extra_editNameCardId", -1);
		nameCardPic = getIntent().getStringExtra("extra_editNameCardPic");
		
		if(!isEditing){
			// In add mode this list must be non-null and hold at least one key, since it is
			// iterated and then read at index 0.
			phoneTypes = getIntent().getStringArrayListExtra("extra_phoneTypeList");
			phoneTypeLabels.clear();
			
			// Builds display labels in the same order as the type keys. The dialog's selected
			// index is used on both lists, so position i of each must describe the same type. Keys
			// other than the seven listed here get no label.
			for(String str : phoneTypes){
				if(str.equals("mobilePhone")){
					phoneTypeLabels.add(getString(R.string.text_profile_label_mobile));
				} else if(str.equals("homePhone")){
					phoneTypeLabels.add(getString(R.string.text_profile_label_home_phone));
				} else if(str.equals("officePhone")){
					phoneTypeLabels.add(getString(R.string.text_profile_label_office_phone));
				} else if(str.equals("faxPhone")){
					phoneTypeLabels.add(getString(R.string.text_profile_label_fax_phone));
				} else if(str.equals("otherPhone1st")){
					phoneTypeLabels.add(getString(R.string.text_profile_label_other_phone1));
				} else if(str.equals("otherPhone2nd")){
					phoneTypeLabels.add(getString(R.string.text_profile_label_other_phone2));
				} else if(str.equals("otherPhone3rd")){
					phoneTypeLabels.add(getString(R.string.text_profile_label_other_phone3));
				}
			}
			
			// Example: keys ["homePhone","faxPhone"] give the home label on the button and
			// result_phoneType "homePhone"; choosing item 1 later shows the fax label and stores
			// "faxPhone".
			typeButton.setText(phoneTypeLabels.get(0));
			
			// The type can only be changed when there is more than one label to choose from.
			if(phoneTypeLabels.size() > 1){
				typeButton.setClickable(true);
				
				typeButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						new AlertDialog.Builder(ProfileAddOrEditPhoneActivity.this).setItems(
								phoneTypeLabels.toArray(new String[0]),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										typeButton.setText(phoneTypeLabels.get(which));
										resultIntent.putExtra("result_phoneType", phoneTypes.get(which));
										dialog.dismiss();
									}
								}).show();
					}
				});
			} else {
				arrowRight.setVisibility(View.GONE);
			}

			// Preset so a Save without ever opening the dialog still returns the first type. This
			// runs after the listener is attached but before any click can happen.
			resultIntent.putExtra("result_phoneType", phoneTypes.get(0));
		}  else {
			String editPhone = getIntent().getStringExtra("extra_editPhone");
			// In edit mode this extra must be non-null because equals is called on it. An unknown
			// key leaves the button text unchanged.
			editPhoneType = getIntent().getStringExtra("extra_editPhoneType");
			arrowRight.setVisibility(View.GONE);
			
			if(editPhoneType.equals("mobilePhone")){
				typeButton.setText(R.string.text_profile_label_mobile);
			} else if(editPhoneType.equals("homePhone")){
				typeButton.setText(R.string.text_profile_label_home_phone);
			} else if(editPhoneType.equals("officePhone")){
				typeButton.setText(R.string.text_profile_label_office_phone);
			} else if(editPhoneType.equals("faxPhone")){
				typeButton.setText(R.string.text_profile_label_fax_phone);
			} else if(editPhoneType.equals("otherPhone1st")){
				typeButton.setText(R.string.text_profile_label_other_phone1);
			} else if(editPhoneType.equals("otherPhone2nd")){
				typeButton.setText(R.string.text_profile_label_other_phone2);
			} else if(editPhoneType.equals("otherPhone3rd")){
				typeButton.setText(R.string.text_profile_label_other_phone3);
			}
			
			// The type is returned unchanged, since editing never lets the user pick another type.
			resultIntent.putExtra("result_phoneType", editPhoneType);
			typeButton.setClickable(false);
			// The existing number is prefilled.
			phoneInput.setText(editPhone);
		}
		
		if(isEditing){
			getNavigationBarHelper().titleLabel.setText(R.string.text_profile_text_edit_phone);
		} else {
			getNavigationBarHelper().titleLabel.setText(R.string.text_add_new_phone);
		}
		
		getNavigationBarHelper().navLeftLayout.setVisibility(View.VISIBLE);
		getNavigationBarHelper().navLeft.setImageResource(R.drawable.nav_control_back);
		getNavigationBarHelper().navLeft.setOnClickListener(getActivityHelper().finishClickListener);
		
		getNavigationBarHelper().navRightLayout.setVisibility(View.VISIBLE);
		getNavigationBarHelper().navRight.setVisibility(View.GONE);
		getNavigationBarHelper().navRightText.setVisibility(View.VISIBLE);
		getNavigationBarHelper().navRightText.setText(R.string.text_save);
		getNavigationBarHelper().navRightText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Leading and trailing spaces are trimmed, so input of only spaces counts as empty
				// and is rejected before any result is set.
				String phoneStr = phoneInput.getText().toString().trim();
				
				if(StringUtils.isEmpty(phoneStr)){
					Toast.makeText(getMainActivity(), R.string.text_input_can_not_be_empty,
							Toast.LENGTH_SHORT).show();
					
					return ;
				}
				
				resultIntent.putExtra("result_phone", phoneStr);
				
				// The result carries both result_phoneType and result_phone; nothing is set when
				// the activity is left through the back button.
				setResult(Activity.RESULT_OK, resultIntent);
				finish();
			}
		});
		
		//资料封面
		mNameCardImageLoader.displayPhoto(cardImage, R.drawable.namecard, nameCardId,
				PhotoImageLoader.photoUrl(nameCardPic), -1, -1);
	}
}

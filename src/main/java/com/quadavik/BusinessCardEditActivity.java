/*
 * Collects business card details, prefilled from the current user, checks them and passes them in
 * an Intent to BusinessCardImageActivity. onCreate sets up the navigation bar and calls initViews,
 * which wires the listeners and then calls fillFromCurrentUser. The right navigation text calls
 * submit, which reads the inputs, runs validateInput and starts the image screen with request code
 * 233. onActivityResult takes an industry choice under request 212 and closes this screen when
 * request 233 comes back with RESULT_OK. The expressCollapsed flag is toggled by the express icon
 * and decides whether the postal address is checked and sent.
 */
package com.quadavik;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.bellatro.android.util.StringUtils;
import com.bellatro.android.util.WordUtils;
import com.bellatro.client.android.entity.constant.IndustryUniteCode;
import com.bellatro.client.android.entity.constant.UserIndustryConstant;

/**
 * “编辑名片”界面
 * 
 */
public class BusinessCardEditActivity extends AbstractBaseActivity implements View.OnClickListener{
	private EditText chineseNameInput, englishNameInput, companyNameInput, jobInput,
					phoneInput, companyAddressInput, emailInput, addressInput;
	private Button industryButton;
	private ViewGroup addressLayout;
	private ImageView expressIcon, arrowIcon;
	/**
	 * These values mirror the inputs: fillFromCurrentUser seeds them and submit overwrites them
	 * from the text boxes. The two industry codes have no text box, so only fillFromCurrentUser
	 * and onActivityResult change them.
	 */
	private String chineseName, englishName, companyName, companyAddress,
					industryParentCode, industryUnionCode, job, phone, email, address;
	/**
	 * True means the address section is hidden, matching the GONE state set in initViews. While it
	 * stays true, submit neither checks the address nor sends mIsExpress and mAddress.
	 */
	private boolean expressCollapsed = true;
	
	public void initViews(){
		chineseNameInput = (EditText) findViewById(R.id.business_card_chinese_name);
		englishNameInput = (EditText) findViewById(R.id.business_card_english_name);
		companyNameInput = (EditText) findViewById(R.id.business_card_company_name);
		industryButton = (Button) findViewById(R.id.business_card_industry);
		jobInput = (EditText) findViewById(R.id.business_card_job);
		phoneInput = (EditText) findViewById(R.id.business_card_phone);
		companyAddressInput = (EditText) findViewById(R.id.business_card_company_address);
		emailInput = (EditText) findViewById(R.id.business_card_emaill);
		addressInput = (EditText) findViewById(R.id.business_card_address);
		
		expressIcon = (ImageView) findViewById(R.id.business_card_express);
		addressLayout = (ViewGroup) findViewById(R.id.business_card_address_layout);
		arrowIcon = (ImageView) findViewById(R.id.business_card_arrow);
		
		// The arrow and the industry button share one listener from the activity helper, so both
		// react the same way when tapped.
		arrowIcon.setOnClickListener(getActivityHelper().industryFilterListener);
		expressIcon.setOnClickListener(this);
		
		// This hidden start state must agree with expressCollapsed starting as true, or every
		// toggle in onClick would show the opposite of the flag.
		addressLayout.setVisibility(View.GONE);
		expressIcon.setBackgroundResource(R.drawable.icon_open);
		
		industryButton.setOnClickListener(getActivityHelper().industryFilterListener);
		
		// This runs after every findViewById above, because it writes into those views.
		fillFromCurrentUser();
	}
	
	public void fillFromCurrentUser() {
		//先从currentUser把用户信息复制
		if(StringUtils.isNotEmpty(getCurrentUser().chineseName)){
                chineseName = getCurrentUser().chineseName;
                chineseNameInput.setText(getCurrentUser().chineseName);
                chineseNameInput.setFocusable(false);
                chineseNameInput.setOnClickListener(this);
        }
        if(StringUtils.isNotEmpty(getCurrentUser().englishName)){
                englishName = getCurrentUser().englishName;
                englishNameInput.setText(getCurrentUser().englishName);
        }

        if(StringUtils.isNotEmpty(getCurrentUser().companyName)) {
            companyName = getCurrentUser().companyName;
            companyNameInput.setText(getCurrentUser().companyName);
        }

        // The union code is copied even when the lookup returns null; in that case only the button
        // label is left unchanged.
        if (StringUtils.isNotEmpty(getCurrentUser().industryUnionCode)) {
            industryUnionCode = getCurrentUser().industryUnionCode;
            IndustryUniteCode industryUniteCode = UserIndustryConstant.getIndustryUniteCode(industryUnionCode);
            if (industryUniteCode != null) {
                industryButton.setText(industryUniteCode);
            }
        }

        if(StringUtils.isNotEmpty(getCurrentUser().job)) {
            job = getCurrentUser().job;
            jobInput.setText(getCurrentUser().job);
        }

        if(StringUtils.isNotEmpty(getCurrentUser().companyAddress)) {
            companyAddress = getCurrentUser().companyAddress;
            companyAddressInput.setText(getCurrentUser().companyAddress);
        }

        // The first non-empty number in the order phone, phone2 … phone7 is used, and only that
        // one is shown. For example, if phone and phone2 are empty and phone3 is set, phone3 fills
        // the box.
        if(StringUtils.isNotEmpty(getCurrentUser().phone)) {
            phone = getCurrentUser().phone;
            phoneInput.setText(getCurrentUser().phone);
        } else if(StringUtils.isNotEmpty(getCurrentUser().phone2)) {
            phone = getCurrentUser().phone2;
            phoneInput.setText(getCurrentUser().phone2);
        } else if(StringUtils.isNotEmpty(getCurrentUser().phone3)) {
            phone = getCurrentUser().phone3;
            phoneInput.setText(getCurrentUser().phone3);
        } else if(StringUtils.isNotEmpty(getCurrentUser().phone4)) {
            phone = getCurrentUser().phone4;
            phoneInput.setText(getCurrentUser().phone4);
        } else if(StringUtils.isNotEmpty(getCurrentUser().phone5)) {
            phone = getCurrentUser().phone5;
            phoneInput.setText(getCurrentUser().phone5);
        } else if(StringUtils.isNotEmpty(getCurrentUser().phone6)) {
            phone = getCurrentUser().phone6;
            phoneInput.setText(getCurrentUser().phone6);
        } else if(StringUtils.isNotEmpty(getCurrentUser().phone7)) {
            phone = getCurrentUser().phone7;
            phoneInput.setText(getCurrentUser().phone7);
        }

        // The same first-non-empty rule picks one address from email, email2 and email3.
        if(StringUtils.isNotEmpty(getCurrentUser().email)) {
            email = getCurrentUser().email;
            emailInput.setText(getCurrentUser().email);
        } else if(StringUtils.isNotEmpty(getCurrentUser().email2)) {
            email = getCurrentUser().email2;
            emailInput.setText(getCurrentUser().email2);
        } else if(StringUtils.isNotEmpty(getCurrentUser().email3)) {
            email = getCurrentUser().email3;
            emailInput.setText(getCurrentUser().email3);
        }

        // The check uses the number chosen above, so a phone2 that equals the login account also
        // locks the phone field.
        if(StringUtils.isNotEmpty(phone) && phone.equals(getCurrentUser().account)) {
            phoneInput.setFocusable(false);
            phoneInput.setOnClickListener(this);
        }

        if(StringUtils.isNotEmpty(email) && email.equals(getCurrentUser().account)) {
            emailInput.setFocusable(false);
            emailInput.setOnClickListener(this);
        }
	}
	
	public void submit() {
		// Each value is trimmed, so input made only of spaces counts as empty in validateInput.
		chineseName = chineseNameInput.getText().toString().trim();
		englishName = englishNameInput.getText().toString().trim();
		companyName = companyNameInput.getText().toString().trim();
		job = jobInput.getText().toString().trim();
		phone = phoneInput.getText().toString().trim();
		companyAddress = companyAddressInput.getText().toString().trim();
		email = emailInput.getText().toString().trim();
		address = addressInput.getText().toString().trim();
		
		boolean hasError = validateInput();

		if(!hasError) {
            Intent mIntent = new Intent(this, BusinessCardImageActivity.class);
            mIntent.putExtra("mChineseName", chineseName);
            mIntent.putExtra("mEnglishName", englishName);
            mIntent.putExtra("mCompanyName", companyName);
            mIntent.putExtra("mCompanyAddress", companyAddress);
            mIntent.putExtra("mIndustry", industryParentCode);
            mIntent.putExtra("mIndustryUnionCode", industryUnionCode);
            mIntent.putExtra("mJob", job);
            // A phone or email equal to the login account is left out of the Intent, so the next
            // screen reads it as null. toString never returns null, so equals is always called on
            // a real string.
            if(!phone.equals(getCurrentUser().account)){
                    mIntent.putExtra("mPhone", phone);
            }
            if(!email.equals(getCurrentUser().account)){
                    mIntent.putExtra("mEmaill", email);
            }
            // The receiver defaults mIsExpress to 0, so sending it only when the section is
            // expanded is enough to mark delivery.
            if(!expressCollapsed){
                    mIntent.putExtra("mIsExpress", 1);
                    mIntent.putExtra("mAddress", address);
            }
            // Request code 233 must match the branch in onActivityResult that closes this screen
            // after a successful upload.
            startActivityForResult(mIntent, 233);
            getMainActivity().overridePendingTransition(R.anim.in_from_bottom, R.anim.no_anim);
		}
	}
	
	/**
	 * Returns true on any error. Blank required fields are cleared, their hints turn red and
	 * checking goes on. A bad format shows a toast and returns at once. For example, with an empty
	 * company and the phone "123", the company hint turns red and the method stops at the phone
	 * check, so the company address is never checked.
	 */
	public boolean validateInput() {
		boolean hasError = false;
		
		if(StringUtils.isEmpty(companyName)){
			companyNameInput.setText("");
			companyNameInput.setHintTextColor(getResources().getColor(R.color.red_color_for_product_favorited));
			hasError = true;
		}
		if(StringUtils.isNotEmpty(englishName) && !WordUtils.checkEnglishNameValidate(englishName)){
			Toast.makeText(this, R.string.text_business_card_info23, Toast.LENGTH_SHORT).show();
			return true;
		}
		// The industry code is required even though it has no text box; the button is cleared and
		// its hint turns red instead.
		if(StringUtils.isEmpty(industryUnionCode)){
			industryButton.setText("");
			industryButton.setHintTextColor(getResources().getColor(R.color.red_color_for_product_favorited));
			hasError = true;
		}
		if(StringUtils.isEmpty(phone)){
			phoneInput.setText("");
			phoneInput.setHintTextColor(getResources().getColor(R.color.red_color_for_product_favorited));
			hasError = true;
		}else if(!WordUtils.isMobile(phone)){
			Toast.makeText(getApplicationContext(), R.string.text_business_card_info22, Toast.LENGTH_SHORT).show();
			return true;
		}
        if(StringUtils.isNotEmpty(email) && !WordUtils.isEmail(email)) {
            Toast.makeText(getApplicationContext(), R.string.text_business_card_info8, Toast.LENGTH_SHORT).show();
            return true;
        }
		// A missing company address shows its own toast. The postal address is checked only when
		// the company address is present and the section is expanded.
		if(StringUtils.isEmpty(companyAddress)){
			companyAddressInput.setText("");
			companyAddressInput.setHintTextColor(getResources().getColor(R.color.red_color_for_product_favorited));
			hasError = true;
			Toast.makeText(this, R.string.text_business_card_info7, Toast.LENGTH_SHORT).show();
		}else if(!expressCollapsed && StringUtils.isEmpty(address)){
			addressInput.setText("");
			addressInput.setHintTextColor(getResources().getColor(R.color.red_color_for_product_favorited));
			hasError = true;
			Toast.makeText(this, R.string.text_business_card_info11, Toast.LENGTH_SHORT).show();
		}
		
		return hasError;
	}
	
	@Override
	protected int getActivityFinishAminationAction() {
		return ACTIVITY_FINISH_WAY_IS_SLIDE_DOWN_OUT;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 212 returns result_industryUnionCode. An unknown code makes the lookup return
		// null, which keeps the previous codes and label.
		if(requestCode == 212){
			if(resultCode == Activity.RESULT_OK) {
				String industryUnionCode = data.getStringExtra("result_industryUnionCode");
				IndustryUniteCode industryUniteCode = UserIndustryConstant.getIndustryUniteCode(industryUnionCode);
				if(industryUniteCode != null){
                    this.industryParentCode = industryUniteCode.parentIUCode;
					this.industryUnionCode = industryUniteCode.iuCode;
					industryButton.setText(industryUniteCode.name);
				}
			}
		}else if(requestCode == 233) {
			// A successful upload on the image screen closes this screen too, so both steps leave
			// together.
			if(resultCode == Activity.RESULT_OK) {
				finish();
			}
		}
	}
	
	@Override
	public void onClick(View view) {
		// The name, phone and email fields have this listener only when fillFromCurrentUser locked
		// them, so those cases fire only for locked fields.
		switch (view.getId()) {
		case R.id.business_card_chinese_name:
			Toast.makeText(getApplicationContext(), getString(R.string.text_business_card_info12), Toast.LENGTH_SHORT).show();
			break;
		case R.id.business_card_phone:
			Toast.makeText(getApplicationContext(), getString(R.string.text_business_card_info13), Toast.LENGTH_SHORT).show();
			break;
		case R.id.business_card_emaill:
			Toast.makeText(getApplicationContext(), getString(R.string.text_business_card_info13), Toast.LENGTH_SHORT).show();
			break;
		case R.id.business_card_express:
			// The flag flips first, and the branch below then makes the layout and icon match its
			// new value.
			expressCollapsed = !expressCollapsed;

			if (expressCollapsed) {
				addressLayout.setVisibility(View.GONE);
				expressIcon.setBackgroundResource(R.drawable.icon_open);
			} else {
				addressLayout.setVisibility(View.VISIBLE);
				expressIcon.setBackgroundResource(R.drawable.icon_close);
			}
			break;
		// The right navigation text is the only path into submit.
		case R.id.nav_right_text:
			submit();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before the base onCreate runs; keep this order so the layout's views
		// exist by then.
		super.setContentView(R.layout.business_card_edit);
		super.onCreate(savedInstanceState);
		
		//初始化顶栏
		getNavigationBarHelper().titleLabel.setText(R.string.text_business_card_info0);
		getNavigationBarHelper().showBackButton();
		getNavigationBarHelper().navLeft.setVisibility(View.VISIBLE);
		getNavigationBarHelper().navRight.setVisibility(View.GONE);
		getNavigationBarHelper().navRightText.setVisibility(View.VISIBLE);
		getNavigationBarHelper().navRightText.setText(R.string.text_ok);
		getNavigationBarHelper().navLeftText.setText(R.string.text_close);
		getNavigationBarHelper().navRightText.setOnClickListener(this);
		
		// initViews comes last, after the navigation bar is set up.
		initViews();
	}
}

/*
 * Lets the user fill in and send a purchase request, either as a new post or, when the intent asks
 * for a redeploy and carries a PurchaseAdapterBean, as a resend of an existing one prefilled from
 * that bean. onCreate reads the intent extras, wires the navigation bar and calls initViews, which
 * binds widgets, attaches pickers and toggles, and fills defaults from the current user and the
 * bean. Edit texts are copied into fields on focus loss and again on submit, while pickers write
 * unit, region and industry fields directly. Submit runs validateInput, then publishPurchase or
 * republishPurchase. The callback opens PromotePurchase with request code 250, and an OK result
 * from it closes this screen with OK.
 */
package com.quadavik.app.purchase;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.quadavik.AbstractBaseActivity;
import com.quadavik.R;
import com.quadavik.ui.DialogButtonListeners;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.NumberUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.android.util.TimeUtil;
import com.bellatro.android.util.WordUtils;
import com.bellatro.client.android.adapterbean.PurchaseAdapterBean;
import com.bellatro.client.android.api.DelegatingCallback;
import com.bellatro.client.android.api.LoadCallback;
import com.bellatro.client.android.dialog.ScrollerPickerDialog;
import com.bellatro.client.android.entity.connect.LinkedInConnect;
import com.bellatro.client.android.entity.constant.IndustryUniteCode;
import com.bellatro.client.android.entity.constant.ProductIndustryConstant;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 采购发布
 * 
 *
 */
public class PublishPurchaseActivity extends AbstractBaseActivity implements OnFocusChangeListener {
	
	/**
	 * Set from the extra_openWithSlideFromBottom extra in onCreate; chooses the slide-down instead
	 * of the slide-right exit animation.
	 */
	private boolean openFromBottom ;

	private EditText productNameEdit;
	private EditText countEdit;
	private TextView unitView;
	private Button unitButton;
	private EditText infoEdit;
	private TextView endTimeView;
	private EditText phoneEdit;
	private RadioButton radio1;
	private RadioButton radio2;
	private TextView radio1Text;
	private TextView radio2Text;
	private EditText maxPriceEdit;
	private EditText userNameEdit;
	private TextView regionView;
	private TextView sampleText;
	private TextView freightText;
	private TextView industryView;//行业分类

	/**
	 * 产品名称
	 */
	private String productName;
	/**
	 * 采购数量
	 */
	private String count;
	/**
	 * 单位
	 */
	private String unit = "";
	/**
	 * 采购描述
	 */
	private String productDescribe;
	/**
	 * 结束时间
	 */
	Date endDate;
	// control widget of end time
	private int year;
	/**
	 * Zero-based month as used by Calendar and DatePickerDialog, so it is shown plus one in the
	 * end time text. Together with year and dayOfMonth it seeds the picker with the last chosen
	 * date, which starts one month from now.
	 */
	private int month;
	private int dayOfMonth;
	/**
	 * 联系电话
	 */
	private String phone;
	/**
	 * 要求提供样品
	 */
	private boolean sampleChecked;
	/**
	 * 运费由买方提供
	 */
	private boolean freightChecked;
	/**
	 * 采购类型
	 */
	private int purchaseType;
	/**
	 * 购买价格
	 */
	private String maxPrice;
	/**
	 * 联系人
	 */
	private String userName;
	/**
	 * 完成地区
	 */
	private String region = "";
	/**
	 * 完成地区
	 */
	private String province = "";
	/**
	 * province and city come from the region picker or the bean and are sent to the service
	 * separately. region only holds the displayed text and serves validateInput as the "region
	 * chosen" check. area is only set from the bean.
	 */
	private String city = "";
	private String area = "";

	private ImageView sampleImage;
	private ImageView freightImage;
	private ImageView companyImage;
	private ImageView productImage;
	private ImageView numberImage;
	private ImageView maxImage;
	private ImageView userNameImage;
	private ImageView phoneImage;
	private ImageView infoImage;
	private ImageView regionImage;
	private ImageView industryImage;
	//行业代码
	public String industryCode;
	
	/**
	 * calendar computes the default end date once in initViews; pickCalendar is rebuilt on every
	 * end-time click to hold tomorrow as the picker's minimum.
	 */
	private Calendar calendar = null;
	private Calendar pickCalendar = null;
	private String endTimeText;
	/**
	 * True when the intent extra extra_is_redeploypurchase is set; it switches prefilling, the
	 * service call and where the new purchase id comes from. Republishing reads adapterBean.mId,
	 * so the bean must be present when this is true.
	 */
	private boolean isRedeploy;

	/**
	 * The purchase to resend, read from extra_purchase_obj; it may be null, in which case
	 * fillFormFromBean does nothing.
	 */
	PurchaseAdapterBean adapterBean;

	/**
	 * 选择采购类型
	 */
	private final OnClickListener radioOneClickListener = new OnClickListener() {
	
		// Selects purchase type 0 and unchecks the second button itself, highlights the chosen
		// label and hides the missing-type marker.
		public void onClick(View v) {
			radio1.setChecked(true);
			radio1Text.setTextColor(getResources().getColor(R.color.trend_name_color));
			radio2.setChecked(false);
			radio2Text.setTextColor(getResources().getColor(R.color.black));
			purchaseType = 0;
			radio1.setButtonDrawable(R.drawable.blue_radio_selector);
			radio2.setButtonDrawable(R.drawable.blue_radio_selector);
			companyImage.setVisibility(View.GONE);
		}
	};

	/**
	 * 选择采购类型
	 */
	private final OnClickListener radioTwoClickListener = new OnClickListener() {
	
		// Same as the first listener with the roles swapped: selects type 1, unchecks the first
		// button and hides the marker.
		public void onClick(View v) {
			radio1.setChecked(false);
			radio1Text.setTextColor(getResources().getColor(R.color.black));
			radio2.setChecked(true);
			radio2Text.setTextColor(getResources().getColor(R.color.trend_name_color));
			purchaseType = 1;
			radio1.setButtonDrawable(R.drawable.blue_radio_selector);
			radio2.setButtonDrawable(R.drawable.blue_radio_selector);
			companyImage.setVisibility(View.GONE);
		}
	};

	/**
	 * 提交采购信息
	 */
	private final OnClickListener submitClickListener = new OnClickListener() {

		// Re-reads every edit text because onFocusChange only copies a field when it loses focus,
		// so the field still focused at submit would otherwise hold a stale value. validateInput
		// returns true when something is invalid, so the request is only sent when it returns
		// false.
		public void onClick(View v) {
			// 获取
			productName = productNameEdit.getText().toString().trim();
			count = countEdit.getText().toString().trim();
			productDescribe = infoEdit.getText().toString().trim(); 
			phone = phoneEdit.getText().toString().trim();
			maxPrice = maxPriceEdit.getText().toString().trim();
			userName = userNameEdit.getText().toString().trim();

			// 校验
			if (!validateInput())
				// 发布
				submitPurchase();
		}
	};

	/**
	 * 设置完成单位
	 */
	OnClickListener unitClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// The chosen list item text becomes unit, and the button background is reset from the
			// prompt drawable that validateInput may have set.
			getActivityHelper().showUnitPicker(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					unitView.setText(getActivityHelper().getItem(which));
					unit = unitView.getText().toString();
					unitView.setTextColor(Color.BLACK);
					unitButton.setBackgroundResource(R.drawable.bt_unit_background);
					dialog.dismiss();
				}
			});
		}
	};

	/**
	 * 提交采购信息
	 */
	private void submitPurchase() {

		// One callback handles both publish and republish. onStart shows a publishing status,
		// onError hands the exception to the activity helper, and onFinish passes the JSON on to
		// handleResult.
		DelegatingCallback handler = new DelegatingCallback() {
			int resultCode;
			int newPurchaseId;

			// Reads Result.result, defaulting to -1 when missing, so only a value above 0 counts
			// as success. On redeploy the id stays the bean's mId; otherwise the server's
			// Result.purchaseId is used, or -1 if absent.
			final void parseResult(JSONObject result) throws JSONException {
				JSONObject resultObj = JSONUtils.getJSONObject(result, "Result", JSONUtils.EMPTY_JSONOBJECT);
				this.resultCode = JSONUtils.getInt(resultObj, "result", -1);
				if (isRedeploy && adapterBean != null)
					this.newPurchaseId = adapterBean.mId;
				else
					this.newPurchaseId = JSONUtils.getInt(resultObj, "purchaseId", -1);
			}

			public void handleResult(JSONObject result, LoadCallback.LoadState loadState) throws Exception {

				getActivityHelper().hideLoading();

				parseResult(result);
				
				// The toast and the next screen are posted through mHandler. PromotePurchase is
				// started whichever toast was shown, with the id, name and description of this
				// purchase.
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						
						Toast.makeText(getMainActivity(), resultCode > 0 ? R.string.text_publish_successful : R.string.text_publish_failure, Toast.LENGTH_SHORT).show();
						
						Intent intent = new Intent();
						intent.setClass(getMainActivity(), PromotePurchase.class);
						intent.putExtra("extra_purchase_id", newPurchaseId);
						intent.putExtra("extra_purchase_name", productName);
						intent.putExtra("extra_purchase_describe", productDescribe);
		
						// Request code 250 is matched in onActivityResult, where an OK result
						// finishes this activity with OK as well.
						startActivityForResult(intent, 250);
					}
				});
			}

			@Override
			public void onStart() {
				getActivityHelper().setStatusFromResId(R.string.text_publishing);
			}

			
			@Override
			public void onError(Exception error) {
				getActivityHelper().handleError(error);
			}

			@Override
			public void onFinish(Object result, LoadCallback.LoadState loadState) throws Exception {
				this.handleResult((JSONObject)result, loadState);
			}

		
		};

		
		// The end time is sent as the text in endTimeView, either the formatted default or the
		// picker's year-month-day text. Purchase type goes as "0" or "1", and the two flags go as
		// booleans.
		if (isRedeploy)
			getAppService().republishPurchase(productName, count, unit, productDescribe, endTimeView.getText().toString(), phone, adapterBean.mId, sampleChecked, maxPrice, String.valueOf(purchaseType), province, city, area, freightChecked, userName, industryCode, handler);
		else
			getAppService().publishPurchase(productName, count, unit, productDescribe, endTimeView.getText().toString(), phone, sampleChecked, maxPrice, String.valueOf(purchaseType), province, city, area, freightChecked, userName, industryCode, handler);
	}

	/**
	 * 初始化views
	 */
	public void initViews() {
		// Must run after onCreate has read isRedeploy and adapterBean, since the industry default
		// and fillFormFromBean depend on them.
		productNameEdit = (EditText) findViewById(R.id.editText_mrocurement_name);
		countEdit = (EditText) findViewById(R.id.editText_mrocurement_count);
		unitView = (TextView) findViewById(R.id.tx_mrocurement_complete_unit);
		unitButton = (Button) findViewById(R.id.bt_complete_unit);
		infoEdit = (EditText) findViewById(R.id.editText_mrocurement_info);
		endTimeView = (TextView) findViewById(R.id.tx_mrocurement_end_time);
		phoneEdit = (EditText) findViewById(R.id.editText_mrocurement_phone);
		radio1 = (RadioButton) findViewById(R.id.radio_1);
		radio2 = (RadioButton) findViewById(R.id.radio_2);
		radio1Text = (TextView)findViewById(R.id.radio_1_text);
		radio2Text = (TextView)findViewById(R.id.radio_2_text);
		maxPriceEdit = (EditText) findViewById(R.id.editText_mrocurement_max_price);
		userNameEdit = (EditText) findViewById(R.id.editText_mrocurement_user_name);
		regionView = (TextView) findViewById(R.id.tx_mrocurement_complete_region);
		industryView = (TextView)findViewById(R.id.tx_send_to_industry);
		sampleImage = (ImageView) findViewById(R.id.img_sample);
		freightImage = (ImageView) findViewById(R.id.img_freight);
		sampleText = (TextView) findViewById(R.id.tx_sample);
		freightText = (TextView) findViewById(R.id.tx_freight);
		companyImage = (ImageView) findViewById(R.id.purchase_companyandpeople);
		productImage = (ImageView) findViewById(R.id.purchase_product);
		numberImage = (ImageView) findViewById(R.id.purchase_number);
		maxImage = (ImageView) findViewById(R.id.purchase_max);
		userNameImage = (ImageView) findViewById(R.id.purchase_username);
		phoneImage = (ImageView) findViewById(R.id.purchase_phonenumber);
		infoImage = (ImageView) findViewById(R.id.purchase_info);
		regionImage = (ImageView) findViewById(R.id.purchase_region);
		industryImage = (ImageView) findViewById(R.id.purchase_send_to_industry);
		
		// Only these six edit texts get the focus listener; onFocusChange ignores other ids.
		productNameEdit.setOnFocusChangeListener(this);
		countEdit.setOnFocusChangeListener(this);
		infoEdit.setOnFocusChangeListener(this);
		phoneEdit.setOnFocusChangeListener(this);
		maxPriceEdit.setOnFocusChangeListener(this);
		userNameEdit.setOnFocusChangeListener(this);

		// Both the buttons and their surrounding layouts take the same listeners, so tapping
		// anywhere in a row selects that type.
		radio1.setOnClickListener(radioOneClickListener);
		radio2.setOnClickListener(radioTwoClickListener);

		// 设置单选按钮点击事件

		findViewById(R.id.radio_1_layout).setOnClickListener(radioOneClickListener);
		findViewById(R.id.radio_2_layout).setOnClickListener(radioTwoClickListener);

		// No type is preselected, so the user has to pick one. validateInput and onFocusChange
		// show companyImage while neither button is checked.
		radio1.setChecked(false);
		radio2.setChecked(false);
		companyImage.setVisibility(View.GONE);
		
		unitView.setOnClickListener(unitClickListener);
		unitButton.setOnClickListener(unitClickListener);

		// 是否提供样品
		sampleImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap flips the flag and redraws the switch icon and label color from it;
				// fillFormFromBean sets the same look when prefilling.
				sampleChecked = !sampleChecked;
				if (sampleChecked) {
					sampleImage.setBackgroundResource(R.drawable.icon_open);
					sampleText.setTextColor(getResources().getColor(R.color.black));
				} else {
					sampleImage.setBackgroundResource(R.drawable.icon_close);
					sampleText.setTextColor(getResources().getColor(R.color.gray));
				}
			}
		});
		// 运费由买方提供
		freightImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				freightChecked = !freightChecked;
				if (freightChecked) {
					freightImage.setBackgroundResource(R.drawable.icon_open);
					freightText.setTextColor(getResources().getColor(R.color.black));
				} else {
					freightImage.setBackgroundResource(R.drawable.icon_close);
					freightText.setTextColor(getResources().getColor(R.color.gray));
				}
			}
		});
		// 选择地区
		regionView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivityHelper().hideKeyboard(regionView);

				// province and city are assigned from the dialog's two pickers before the
				// emptiness check. region, the label and the marker only change when both are
				// non-empty. A city equal to its province is shown once: A and A gives "A", while
				// A and B gives "A,B".
				getActivityHelper().showCityPicker(v, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						province = ((ScrollerPickerDialog)dialog).getFirstPicker().getSelectedText();
						city = ((ScrollerPickerDialog)dialog).getSecondPicker().getSelectedText();
						if (StringUtils.isNotEmpty(province) && StringUtils.isNotEmpty(city)) {
							if (city.equals(province)) {
								regionView.setText(province);
								region = province;
							} else {
								regionView.setText(province + "," + city);
								region = province + "," + city;
							}
							regionView.setTextColor(Color.BLACK);
							regionImage.setVisibility(View.GONE);
						}
					}

				});

			}
		});
		//选择行业
		industryView.setOnClickListener(getActivityHelper().industryFilterListener);

		// 结束时间
		calendar = Calendar.getInstance();
		// The default end date is one month after now, and its formatted text is what gets sent
		// unless the user picks a date.
		calendar.setTime(new Date());
		calendar.add(Calendar.MONTH, 1);
		
		endDate = calendar.getTime();
		year = calendar.get(Calendar.YEAR);
		month = calendar.get(Calendar.MONTH);
		dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
		
		endTimeText = TimeUtil.formatProductDateTime(endDate);
		endTimeView.setText(endTimeText);
		
		endTimeView.setOnClickListener(new OnClickListener() {

			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				// The minimum date is tomorrow as of this click, so today and earlier cannot be
				// chosen. The limit is only applied when the SDK level is above HONEYCOMB.
				pickCalendar = Calendar.getInstance();
				pickCalendar.setTime(new Date());
				pickCalendar.add(Calendar.DAY_OF_MONTH, 1);
				
				DatePickerDialog datePickerDialog = new DatePickerDialog(
						getMainActivity(),
						new DatePickerDialog.OnDateSetListener() {
	
							@Override
							public void onDateSet(DatePicker view, int year,
									int monthOfYear, int dayOfMonth) {
								// Stores the picked date so the next dialog opens on it. Writes it
								// unpadded as year-month-day with the month made one-based, so
								// month index 8 and day 5 end in "-9-5". endDate is not changed
								// here.
								PublishPurchaseActivity.this.year = year;
								PublishPurchaseActivity.this.month = monthOfYear;
								PublishPurchaseActivity.this.dayOfMonth = dayOfMonth;
								endTimeView.setText(new StringBuilder().append(PublishPurchaseActivity.this.year).append("-").append(PublishPurchaseActivity.this.month + 1)
												.append("-").append(PublishPurchaseActivity.this.dayOfMonth));
							}
						}, PublishPurchaseActivity.this.year,
						PublishPurchaseActivity.this.month,
						PublishPurchaseActivity.this.dayOfMonth);
				
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
					datePickerDialog.getDatePicker().setMinDate(
							pickCalendar.getTime().getTime());// 从明天开始可选
				}
				
				datePickerDialog.show();
			}
		});

		// 联系人
		userNameEdit.setText(getCurrentUser().name);

		// A new post defaults the industry to the current user's; on redeploy fillFormFromBean
		// takes it from the bean instead. If no code matches, industryCode stays unset and
		// validateInput flags the industry.
		if (!isRedeploy) {
			IndustryUniteCode industityText = ProductIndustryConstant.getIndustryUniteCode(getCurrentUser().industryIUCode);
			if (null != industityText) {
				industryCode = industityText.iuCode;
				industryView.setText(industityText.name);
				industryView.setTextColor(Color.BLACK);
			}
		}
		
		// Runs after the user's name has been put in the contact field, so a bean's contact
		// replaces it. fillDefaultPhone runs last and fills the phone from the user's profile, not
		// from the bean.
		fillFormFromBean();

		// 联系方式
		fillDefaultPhone();
		
	}
	
	/**
	 * Copies the bean into widgets and fields only when redeploying with a bean present. The radio
	 * buttons are checked directly, without the label colors the click listeners set.
	 */
	public void fillFormFromBean() {
		if (null != adapterBean && isRedeploy) {
			productNameEdit.setText(adapterBean.mProductName);
			if (StringUtils.isNotEmpty(adapterBean.mProductName))
				productNameEdit.setSelection(adapterBean.mProductName.length());
			if (adapterBean.mPurchaseType == 0)
				radio1.setChecked(true);
			else 
				radio2.setChecked(true);
			// unit is set directly because validateInput checks the field, not the label.
			unit = adapterBean.mUnit;
			countEdit.setText(adapterBean.mPurchaseCount+"");
			unitView.setText(adapterBean.mUnit);
			unitView.setTextColor(Color.BLACK);
			
			infoEdit.setText(adapterBean.mProductDesc);
			// The price ceiling is formatted with NumberUtils.DECIMAL_FORMAT before display.
			maxPriceEdit.setText(NumberUtils.DECIMAL_FORMAT.format(adapterBean.mPriceCeiling));
			userNameEdit.setText(adapterBean.mContact);
			
			province = adapterBean.mProvince;
			city = adapterBean.mCity;
			// An empty city falls back to the province. A city equal to the "all regions" string,
			// or equal to the province ignoring case, shows only the province; anything else shows
			// "province,city".
			if (StringUtils.isEmpty(city))
				city = adapterBean.mProvince;
			area = adapterBean.mArea;
			if (city.equals(getString(R.string.text_region_all))) {
				regionView.setText(province);
			} else {
				if (null != province && province.equalsIgnoreCase(city))
				regionView.setText(province);
				else
					regionView.setText(province + "," + city);
			}
			regionView.setTextColor(Color.BLACK);
			
			// region copies the shown text so validateInput sees the region as chosen.
			region = regionView.getText().toString();
			
			// The bean stores both options as ints where 1 means on and any other value means off.
			sampleChecked = adapterBean.mSample == 1;
			freightChecked = adapterBean.mNeedPostFee == 1;
			if (sampleChecked) {
				sampleImage.setBackgroundResource(R.drawable.icon_open);
				sampleText.setTextColor(getResources().getColor(R.color.black));
			} else {
				sampleImage.setBackgroundResource(R.drawable.icon_close);
				sampleText.setTextColor(getResources().getColor(R.color.gray));
			}
			if (freightChecked) {
				freightImage.setBackgroundResource(R.drawable.icon_open);
				freightText.setTextColor(getResources().getColor(R.color.black));
			} else {
				freightImage.setBackgroundResource(R.drawable.icon_close);
				freightText.setTextColor(getResources().getColor(R.color.gray));
			}
			// The industry label is only updated when the code resolves to a known
			// IndustryUniteCode, but industryCode keeps the bean's value either way.
			industryCode = adapterBean.mProductIUCode;
			IndustryUniteCode industityText = ProductIndustryConstant.getIndustryUniteCode(industryCode);
			if (null != industityText) {
				industryView.setText(industityText.name);
				industryView.setTextColor(Color.BLACK);
			}
		}
	}
	
	/**
	 * Picks the first match in this order. First comes the bound mobile when it equals the
	 * account. Next, the mobile, telephone or extension whose visibility bit (4, 5 or 6) is set.
	 * Last, the first of those three that is non-empty with its bit clear. With contactVisibility
	 * 32 and both mobile and telephone filled, 32>>4 is 2 and 2%2 is 0, so mobile is skipped in
	 * the public tier; 32>>5 is 1, so telephone is used. If nothing matches, phone and the edit
	 * text keep their values.
	 */
	public void fillDefaultPhone() {
		
		if (StringUtils.isNotEmpty(getCurrentUser().boundMobile) && getCurrentUser().boundMobile.equals(getCurrentUser().account)) {
			phone = getCurrentUser().account;
		} else if (StringUtils.isNotEmpty(getCurrentUser().mobile) && (getCurrentUser().contactVisibility >> 4) % 2 == 1) { //公开手机
			phone = getCurrentUser().mobile;
		} else if (StringUtils.isNotEmpty(getCurrentUser().telephone) && (getCurrentUser().contactVisibility >> 5) % 2 == 1) { //公开座机
			phone = getCurrentUser().telephone;
		} else if (StringUtils.isNotEmpty(getCurrentUser().extension) && (getCurrentUser().contactVisibility >> 6) % 2 == 1) { //公开分机
			phone = getCurrentUser().extension;
		} else if (StringUtils.isNotEmpty(getCurrentUser().mobile) && (getCurrentUser().contactVisibility >> 4) % 2 != 1) {
			phone = getCurrentUser().mobile;
		} else if (StringUtils.isNotEmpty(getCurrentUser().telephone) && (getCurrentUser().contactVisibility >> 5) % 2 != 1) {
			phone = getCurrentUser().telephone;
		} else if (StringUtils.isNotEmpty(getCurrentUser().extension) && (getCurrentUser().contactVisibility >> 6) % 2 != 1) {
			phone = getCurrentUser().extension;
		}
		
		if (StringUtils.isNotEmpty(phone)) {
			phoneEdit.setText(phone);
		}
	}
	
	/**
	 * 校验输入
	 * 
	 * @return
	 */
	public boolean validateInput() {
		// Runs every check rather than stopping at the first failure, so each invalid field gets
		// its marker. hint is overwritten by each failure, so the toast shows the last failing
		// check in this order: an empty phone plus an empty product name toasts the product name
		// message. Returns true when anything is invalid.
		String hint = "";
		boolean isInvalid = false;

		if (StringUtils.isEmpty(phone)) {
			hint = getResources().getString(R.string.text_purchasing_publish_toast_phone_number);
			phoneImage.setVisibility(View.VISIBLE);
			isInvalid = true;
		} else if (!WordUtils.isMobile(phone)) {
			hint = getResources().getString(R.string.text_purchasing_publish_toast_phone_number_error);
			phoneImage.setVisibility(View.VISIBLE);
			isInvalid = true;
		} else {
			phoneImage.setVisibility(View.GONE);
		}
		if (StringUtils.isEmpty(userName)) {
			hint = getResources().getString(R.string.text_purchasing_publish_toast_user_name);
			userNameImage.setVisibility(View.VISIBLE);
			isInvalid = true;
		} else {
			userNameImage.setVisibility(View.GONE);
		}


		if (StringUtils.isEmpty(industryCode)) {
			hint = getResources().getString(R.string.text_select_industies_title);
			industryImage.setVisibility(View.VISIBLE);
			isInvalid = true;
		} else {
			industryImage.setVisibility(View.GONE);
		}

		if (StringUtils.isEmpty(productDescribe)) {
			hint = getResources().getString(R.string.text_purchasing_publish_toast_pruchase_info);
			infoImage.setVisibility(View.VISIBLE);
			isInvalid = true;
		} else {
			infoImage.setVisibility(View.GONE);
		}
		if (StringUtils.isEmpty(region)) {
			hint = getResources().getString(R.string.text_purchasing_publish_toast_complete_region);
			regionImage.setVisibility(View.VISIBLE);
			isInvalid = true;
		} else {
			regionImage.setVisibility(View.GONE);
		}
		if (StringUtils.isEmpty(maxPrice)) {
			hint = getResources().getString(R.string.text_purchasing_publish_toast_pruchase_price);
			maxImage.setVisibility(View.VISIBLE);
			isInvalid = true;
		} else if (NumberUtils.getDouble(maxPrice, 0) <= 0) {
			hint = getResources().getString(R.string.text_purchasing_publish_toast_max_price_zero_error);
			maxImage.setVisibility(View.VISIBLE);
			isInvalid = true;
		} else {
			maxImage.setVisibility(View.GONE);
		}
		if (StringUtils.isEmpty(unit)) {
			hint = getResources().getString(R.string.text_purchasing_publish_toast_unit);
			unitButton.setBackgroundResource(R.drawable.unit_prompt);
			isInvalid = true;
		} else {
			unitButton.setBackgroundResource(R.drawable.bt_unit_background);
		}
		if (StringUtils.isEmpty(count)) {
			hint = getResources().getString(R.string.text_purchasing_publish_toast_count);
			numberImage.setVisibility(View.VISIBLE);
			isInvalid = true;
		} else {
			// A non-empty count is normalized through DECIMAL_FORMAT and StringUtils.doubleTrans
			// and written back to the field. Double.valueOf throws NumberFormatException if the
			// text is not a number.
			count = StringUtils.doubleTrans(Double.valueOf(NumberUtils.DECIMAL_FORMAT.format(Double.valueOf(count))));
			countEdit.setText(count);
			numberImage.setVisibility(View.GONE);
		}
		if (StringUtils.isEmpty(productName)) {
			hint = getResources().getString(R.string.text_purchasing_publish_toast_pruchase_product_name);
			productImage.setVisibility(View.VISIBLE);
			isInvalid = true;
		} else {
			productImage.setVisibility(View.GONE);
		}
		// The type is read from the buttons' checked state, not from purchaseType, which starts at
		// 0.
		if (!radio1.isChecked() && !radio2.isChecked()) {
			hint = getResources().getString(R.string.text_purchasing_publish_toast_pruchase_type);
			companyImage.setVisibility(View.VISIBLE);
			isInvalid = true;
		} else {
			companyImage.setVisibility(View.GONE);
		}

		if (isInvalid) {
			// 提示错误
			Toast.makeText(PublishPurchaseActivity.this, hint, Toast.LENGTH_SHORT).show();
		}

		return isInvalid;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		// A back key-down opens the same confirmation as the cancel button and returns true so the
		// base class does not also handle it; other keys go to super.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			new AlertDialog.Builder(getMainActivity()).setMessage(R.string.text_purchasing_publish_iscancel_message).setNegativeButton(R.string.text_cancel, DialogButtonListeners.cancelListener).setPositiveButton(
					R.string.text_ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							finish();
						}
					}).show();
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	/**
	 * 取消采购发布
	 */
	public final OnClickListener cancelClickListener = new OnClickListener() {
	
		// Cancel asks for confirmation. Only the OK button finishes; the other button uses the
		// shared cancel listener.
		public void onClick(View v) {
			new AlertDialog.Builder(getMainActivity()).setMessage(R.string.text_purchasing_publish_iscancel_message).setNegativeButton(R.string.text_cancel, DialogButtonListeners.cancelListener).setPositiveButton(
					R.string.text_ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							finish();
						}
					}).show();
		}
	};

	@Override
	protected int getActivityFinishAminationAction() {
		// Slides down out when opened from the bottom, otherwise slides right out.
		return openFromBottom ? ACTIVITY_FINISH_WAY_IS_SLIDE_DOWN_OUT : ACTIVITY_FINISH_WAY_IS_SLIDE_RIGHT_OUT;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Code 212 returns an industry code in result_industryUnionCode and updates the field only
		// if that code resolves. Code 207 passes the current uid to
		// LinkedInConnect.isTokenValidate. Code 250 is PromotePurchase, started from
		// submitPurchase. Other codes and non-OK results are ignored.
		if (requestCode == 212) {
			if (resultCode == RESULT_OK) {
				IndustryUniteCode industityText = ProductIndustryConstant.getIndustryUniteCode(data.getStringExtra("result_industryUnionCode"));
				//返回行业分类
				if (null != industityText) {
					industryCode = industityText.iuCode;
					industryView.setText(industityText.name);
					industryView.setTextColor(Color.BLACK);
				}
			}
		} else if (requestCode == 207) {
			if (resultCode == RESULT_OK) {
				LinkedInConnect.isTokenValidate(getMainActivity(), getCurrentUser().uid);
			}
		} else if (requestCode == 250) {
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK);
				finish();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate. Intent extras are read before initViews because
		// the form setup depends on isRedeploy and adapterBean.
		super.setContentView(R.layout.purchase_publish);

		super.onCreate(savedInstanceState);
		this.openFromBottom = this.getIntent().getBooleanExtra("extra_openWithSlideFromBottom", false);
		
		this.adapterBean = (PurchaseAdapterBean)getIntent().getSerializableExtra("extra_purchase_obj");
		this.isRedeploy = getIntent().getBooleanExtra("extra_is_redeploypurchase", false);
		
		getNavigationBarHelper().titleLabel.setText(R.string.text_purchasing_publish_title);
		getNavigationBarHelper().showCancelText();

		getNavigationBarHelper().navLeftText.setOnClickListener(cancelClickListener);

		getNavigationBarHelper().navLeftLayout.setVisibility(View.VISIBLE);
		getNavigationBarHelper().navRight.setVisibility(View.GONE);

		getNavigationBarHelper().navRightText.setVisibility(View.VISIBLE);
		getNavigationBarHelper().navRightText.setText(R.string.text_ok);
		// The navigation bar's right-hand text acts as submit, and its left-hand text as cancel.
		getNavigationBarHelper().navRightText.setOnClickListener(submitClickListener);

		this.initViews();

	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Acts only on focus loss, checking the view's current state rather than the hasFocus
		// argument. Each loss refreshes the purchase-type marker, then copies the field being left
		// into its backing field and shows or hides its marker by the same rules as validateInput.
		if (!v.hasFocus()) {
			
			if (!radio1.isChecked() && !radio2.isChecked()) {
				companyImage.setVisibility(View.VISIBLE);
			} else {
				companyImage.setVisibility(View.GONE);	
			}
			
			switch (v.getId()) {
			case R.id.editText_mrocurement_name:
				productName = productNameEdit.getText().toString().trim();
				if (StringUtils.isEmpty(productName)) {
					productImage.setVisibility(View.VISIBLE);
				} else {
					productImage.setVisibility(View.GONE);
				}
				break;
			case R.id.editText_mrocurement_count:
				count = countEdit.getText().toString().trim();
				if (StringUtils.isEmpty(count)) {
					numberImage.setVisibility(View.VISIBLE);
				} else {
					// Normalizes the count the same way validateInput does. Leaving the count also
					// marks the unit button if no unit is chosen yet.
					count = StringUtils.doubleTrans(Double.valueOf(NumberUtils.DECIMAL_FORMAT.format(Double.valueOf(count))));
					countEdit.setText(count);
					numberImage.setVisibility(View.GONE);
				}
				if (StringUtils.isEmpty(unit)) {
					unitButton.setBackgroundResource(R.drawable.unit_prompt);
				}
				break;
			case R.id.editText_mrocurement_info:
				productDescribe = infoEdit.getText().toString().trim();
				if (StringUtils.isEmpty(productDescribe)) {
					infoImage.setVisibility(View.VISIBLE);
				} else {
					infoImage.setVisibility(View.GONE);	
				}
				break;
			case R.id.editText_mrocurement_phone:
				phone = phoneEdit.getText().toString().trim();
				if (StringUtils.isEmpty(phone)) {
					phoneImage.setVisibility(View.VISIBLE);
				} else {
					// Unlike validateInput, a bad phone or a non-positive price shows its toast
					// right away here.
					if (!WordUtils.isMobile(phone)) {
						Toast.makeText(PublishPurchaseActivity.this, R.string.text_purchasing_publish_toast_phone_number_error, Toast.LENGTH_SHORT).show();
						phoneImage.setVisibility(View.VISIBLE);
					} else {
						phoneImage.setVisibility(View.GONE);	
					}
				}
				break;
			case R.id.editText_mrocurement_max_price:
				maxPrice = maxPriceEdit.getText().toString().trim();
				if (StringUtils.isEmpty(maxPrice)) {
					maxImage.setVisibility(View.VISIBLE);
				} else if (NumberUtils.getDouble(maxPrice, 0) <= 0) {
					Toast.makeText(PublishPurchaseActivity.this, R.string.text_purchasing_publish_toast_max_price_zero_error, Toast.LENGTH_SHORT).show();
					maxImage.setVisibility(View.VISIBLE);
				} else {
					maxImage.setVisibility(View.GONE);
				}
				break;
			case R.id.editText_mrocurement_user_name:
				userName = userNameEdit.getText().toString().trim();
				if (StringUtils.isEmpty(userName)) {
					userNameImage.setVisibility(View.VISIBLE);
				} else {
					userNameImage.setVisibility(View.GONE);
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Only calls through to the base class.
	 */
	@Override
	protected void onResume() {
		super.onResume();
	}
}

/*
 * Collects a purchase quantity, an optional description and a mobile number for one product. The
 * product's id, uid, name, unit and minimum order come from intent extras. The "OK" text in the
 * navigation bar validates the trimmed input. It requires a positive integer quantity and a mobile
 * number accepted by WordUtils.isMobile, then sends everything through askPrice. A "result"
 * greater than 0 in the reply shows a success toast, sets RESULT_OK and closes the screen; any
 * other value shows a failure toast.
 */
package com.quadavik.app.product.askprice;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quadavik.AbstractBaseActivity;
import com.quadavik.R;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.android.util.WordUtils;
import com.bellatro.client.android.api.DelegatingCallback;
import com.bellatro.client.android.api.LoadCallback.LoadState;

import org.json.JSONObject;

/**
 * 
 * <i>询价页</i>
 *
 */
public class ProductAskPriceActivity extends AbstractBaseActivity {

	/*****************************************************************
	 * 控件域
	 *****************************************************************/

	private TextView productNameView;
	private TextView productUnitView;
	private EditText purchaseCountInput;
	private EditText purchaseDescInput;
	private EditText mobilePhoneInput;
	private Button validateButton;
	
	/*****************************************************************
	 * 域
	 *****************************************************************/
	private int productId;
	private String productName;
	private String productUnit;
	private int minPurchaseCount;
	private long productUid;
	
	/**
	 * Captured from the inputs on each submit click and read later by submitAskPrice.
	 */
	private String purchaseCount;
	private String purchaseDesc;
	private String mobilePhone;

	/*******************************************************************
	 * 事件响应方法区
	 *******************************************************************/

	/**
	 * 提交询价的点击事件监听器
	 */
	private final View.OnClickListener submitClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			purchaseCount = purchaseCountInput.getText().toString().trim();
			purchaseDesc = purchaseDescInput.getText().toString().trim();
			mobilePhone = mobilePhoneInput.getText().toString().trim();
			
			if (StringUtils.isEmpty(purchaseCount)) {
				Toast.makeText(ProductAskPriceActivity.this, R.string.hint_input_product_number, Toast.LENGTH_SHORT).show();
			}else if(!TextUtils.isDigitsOnly(purchaseCount)
					|| !isPositiveInteger(purchaseCount)){
				Toast.makeText(ProductAskPriceActivity.this, R.string.tips_ask_price_please_input_real_number, Toast.LENGTH_SHORT).show();
			} else if (StringUtils.isEmpty(mobilePhone)) {
				Toast.makeText(ProductAskPriceActivity.this, R.string.hint_ask_price_input_mobile_phone, Toast.LENGTH_SHORT).show();
			} else if (!WordUtils.isMobile(mobilePhone)) {
				Toast.makeText(ProductAskPriceActivity.this, R.string.error_must_enter_the_correct_mobile, Toast.LENGTH_SHORT).show();
			} else {
				submitAskPrice();
			}
		}
	};

	/**
	 * 数字超出int范围时视为无效数量
	 */
	private static boolean isPositiveInteger(String text) {
		try {
			// Any all-zero text such as "00" parses to 0 and so returns false.
			return Integer.parseInt(text) > 0;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * 
	 * 方法描述：提交询价
	 *
	 */
	@SuppressWarnings("serial")
	private final void submitAskPrice() {
		// The status shown here is dismissed through hideLoading once a result arrives.
		getActivityHelper().setStatusFromResId(R.string.text_publishing);
		getAppService().askPrice(productId, productUid, productName,
				purchaseCount, productUnit, purchaseDesc, mobilePhone,
				new DelegatingCallback() {

			// Starts at -1, so a reply without "result" keeps -1 and is reported as a failure.
			int resultCount = -1;
			
					public void handleResult(JSONObject data,
							LoadState loadState) throws Exception {
						getActivityHelper().hideLoading();
						data = JSONUtils.getJSONObject(data, "Result", JSONUtils.EMPTY_JSONOBJECT);
						resultCount = JSONUtils.getInt(data,
								"result", resultCount);
							
						// The toast, setResult and finish all run in the runnable posted to
						// mHandler.
						mHandler.post(new Runnable() {
							
							@Override
							public void run() {
								if(resultCount>0){
									Toast.makeText(getMainActivity(),
											R.string.tips_ask_price_ask_info_order_submit_successfully,
											Toast.LENGTH_SHORT).show();
									// Tells the calling activity that an inquiry was created
									// before this screen closes.
									setResult(RESULT_OK);
									finish();
								}else{
									Toast.makeText(getMainActivity(), R.string.text_submit_failure, Toast.LENGTH_SHORT).show();
								}
							}
						});

					}

					@Override
					public void onError(Exception e) {
						getActivityHelper().handleError(e);
					}

					@Override
					public void onFinish(Object result, LoadState loadState) throws Exception {
						handleResult((JSONObject) result, loadState);
					}

				});
	}

	/****************************************************************
	 * 方法描述区
	 ****************************************************************/

	public void initViews() {
		productNameView = (TextView) findViewById(R.id.product_name);
		productUnitView = (TextView) findViewById(R.id.product_unit);
		purchaseCountInput = (EditText) findViewById(R.id.ed_purchasecount);
		purchaseDescInput = (EditText) findViewById(R.id.ed_purchasedesc);
		mobilePhoneInput = (EditText) findViewById(R.id.ed_mobilephone);
		validateButton = (Button) findViewById(R.id.button_validate);

		// The extra defaults to -1 when absent, so the quantity is prefilled only for a real
		// minimum; the cursor is then moved to the end of that text.
		if(minPurchaseCount>0){
			purchaseCountInput.setText(String.valueOf(minPurchaseCount));
			purchaseCountInput.setSelection(purchaseCountInput.getText().length());
		}
		// 重新赋值
		productNameView.setText(productName);
		productUnitView.setText(productUnit);

		getActivityHelper().bindContactInput(mobilePhoneInput, validateButton, true, false);
	}

	@Override
	public void finish() {
		//隐藏软键盘
		getActivityHelper().hideKeyboard(purchaseCountInput);
		super.finish();
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	// UI配置
	super.setContentView(R.layout.product_askprice);

	super.onCreate(savedInstanceState);

	// 重新从Intent中取出商品名称，单位
	productName = getIntent().getStringExtra("extra_productName");
	productUnit = getIntent().getStringExtra("extra_productSupportunit");
	// Missing extras leave -1 for the id, uid and minimum count, and these are passed to askPrice
	// unchanged.
	productId = getIntent().getIntExtra("extra_productId", -1);
	productUid = getIntent().getLongExtra("extra_productUid", -1l);
	minPurchaseCount = getIntent().getIntExtra("extra_productMinSupportunit", -1);
	
	// 初始化Navigation bar

	getNavigationBarHelper().titleLabel.setText(R.string.text_title_ask_price);
	getNavigationBarHelper().showCloseText();
	getNavigationBarHelper().navLeft.setVisibility(View.VISIBLE);

	// 设置提交按钮
	getNavigationBarHelper().navRight
	.setVisibility(View.GONE);
	getNavigationBarHelper().navRightText.setVisibility(View.VISIBLE);
	getNavigationBarHelper().navRightText
	.setText(R.string.text_ok);
	// Submitting goes through this text button; navRight is hidden just above so only the text
	// action shows.
	getNavigationBarHelper().navRightText
	.setOnClickListener(submitClickListener);

	// Must follow reading the extras, since initViews fills the views from productName,
	// productUnit and minPurchaseCount.
	initViews();
    }

    @Override
    protected int getActivityFinishAminationAction() {
		return ACTIVITY_FINISH_WAY_IS_SLIDE_DOWN_OUT;
	}
    
}

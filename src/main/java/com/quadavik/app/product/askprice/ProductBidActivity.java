/*
 * Loads one bargain request by id from the service and shows it, and lets the product owner send a
 * price for it. loadBargain parses the answer inside the callback and posts to mHandler to fill
 * the views. showBargain decides from ownership and state which of the price input, the submit
 * button and the quoted price are visible. The submit listener sends the trimmed price and
 * finishes with RESULT_OK when the server reports a positive result.
 */
package com.quadavik.app.product.askprice;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quadavik.AbstractBaseActivity;
import com.quadavik.R;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapterbean.BargainBidAdapterBean;
import com.bellatro.client.android.api.DelegatingCallback;
import com.bellatro.client.android.api.LoadCallback;

import org.json.JSONObject;

/**
 * 询价详情（extra_bargainId）：显示询价的产品、数量、说明和对方的电话。
 * 产品的主人对未报价的询价（状态 2）填写价格并提交报价，成功后以 RESULT_OK 返回；已报价（状态 3）时显示报价。
 */
public class ProductBidActivity extends AbstractBaseActivity {

	/**
	 * Read once in onCreate. It is -1 when the extra is absent, and that value is still sent to
	 * the service.
	 */
	private int bargainId;

	/**
	 * Null until a load returns a non-empty result; showBargain is only called after it is set.
	 */
	private BargainBidAdapterBean bargain;

	private TextView nameText;
	private TextView countText;
	private TextView descText;
	private TextView phoneText;
	private TextView priceText;
	private EditText priceInput;
	private Button submitButton;

	private final View.OnClickListener submitClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			final String price = priceInput.getText().toString().trim();
			// Input made only of whitespace counts as empty after trim, so nothing is sent.
			if (StringUtils.isEmpty(price)) {
				Toast.makeText(getMainActivity(), R.string.hint_input_bid_price, Toast.LENGTH_SHORT).show();
				return;
			}
			getActivityHelper().setStatusFromResId(R.string.text_sending);
			getAppService().replyBargain(bargainId, price, new DelegatingCallback() {

				@Override
				public void onError(Exception e) {
					getActivityHelper().handleError(e);
				}

				@Override
				public void onFinish(Object result, LoadCallback.LoadState state) throws Exception {
					JSONObject data = JSONUtils.getJSONObject((JSONObject) result, "Result", JSONUtils.EMPTY_JSONOBJECT);
					// A missing key yields -1, so an answer without a count is handled as a
					// failure, the same as 0.
					final int resultCount = JSONUtils.getInt(data, "result", -1);
					// Views and finish are touched only inside the posted runnable, not in the
					// callback itself.
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							getActivityHelper().hideLoading();
							if (resultCount > 0) {
								setResult(RESULT_OK);
								finish();
							} else {
								Toast.makeText(getMainActivity(), R.string.text_submit_failure, Toast.LENGTH_SHORT).show();
							}
						}
					});
				}
			});
		}
	};

	/** 显示询价 */
	private void showBargain() {
		// Ownership is decided by comparing the product owner with the signed-in user's uid.
		boolean isOwner = bargain.mProductOwner == getCurrentUser().uid;
		nameText.setText(bargain.mProductName);
		countText.setText(bargain.mPurchaseCount + bargain.mUnit);
		descText.setText(bargain.mProductDesc);
		// Each side sees the other side's phone.
		phoneText.setText(isOwner ? bargain.mMobilePhone : bargain.mProductOwnerMobilePhone);
		priceText.setText(bargain.mPrice);
		// Example: the owner with state 2 gets the input and the button; a non-owner with state 2,
		// or anyone with state 3, gets neither.
		boolean canQuote = isOwner && bargain.mState == 2;
		priceInput.setVisibility(canQuote ? View.VISIBLE : View.GONE);
		submitButton.setVisibility(canQuote ? View.VISIBLE : View.GONE);
		// The quoted price shows in state 3 for both sides; every other state hides it.
		priceText.setVisibility(bargain.mState == 3 ? View.VISIBLE : View.GONE);
	}

	private void loadBargain() {
		getActivityHelper().showLoading();
		getAppService().getBargainDetail(bargainId, new DelegatingCallback() {

			@Override
			public void onError(Exception e) {
				getActivityHelper().handleError(e);
			}

			@Override
			public void onFinish(Object result, LoadCallback.LoadState state) throws Exception {
				JSONObject data = JSONUtils.getJSONObject((JSONObject) result, "Result", JSONUtils.EMPTY_JSONOBJECT);
				JSONObject bargainJson = JSONUtils.getJSONObject(data, "result", JSONUtils.EMPTY_JSONOBJECT);
				// An empty result gives null, which only hides the loading and leaves the views as
				// they were.
				final BargainBidAdapterBean loaded = JSONUtils.isNotEmpty(bargainJson)
						? new BargainBidAdapterBean(getMainActivity(), bargainJson) : null;
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						getActivityHelper().hideLoading();
						if (loaded != null) {
							bargain = loaded;
							showBargain();
						}
					}
				});
			}
		});
	}

	@Override
	protected int getActivityFinishAminationAction() {
		return ACTIVITY_FINISH_WAY_IS_SLIDE_DOWN_OUT;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before the findViewById lookups below, which need this layout.
		super.setContentView(R.layout.product_bargain_bid);
		super.onCreate(savedInstanceState);

		bargainId = getIntent().getIntExtra("extra_bargainId", -1);

		nameText = (TextView) findViewById(R.id.text_name);
		countText = (TextView) findViewById(R.id.text_count);
		descText = (TextView) findViewById(R.id.text_desc);
		phoneText = (TextView) findViewById(R.id.text_phone);
		priceText = (TextView) findViewById(R.id.text_price);
		priceInput = (EditText) findViewById(R.id.input_price);
		submitButton = (Button) findViewById(R.id.button_sent);
		submitButton.setOnClickListener(submitClickListener);
		// Hidden until a loaded bargain lets showBargain reveal them.
		priceInput.setVisibility(View.GONE);
		submitButton.setVisibility(View.GONE);

		getNavigationBarHelper().titleLabel.setText(R.string.text_ask_price);
		getNavigationBarHelper().showBackButton();
		getNavigationBarHelper().navRightLayout.setVisibility(View.INVISIBLE);

		loadBargain();
	}
}

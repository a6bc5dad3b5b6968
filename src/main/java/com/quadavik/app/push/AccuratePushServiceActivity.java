/*
 * Shows the price of the accurate push service, fetched once on create, and opens the charge
 * instruction dialog or the push history list. The callback reads itemId, chargeType and
 * actualPrice, and a posted runnable stores them in the package-private fields and fills the price
 * text. ChargeInstructionClickListener reads those fields at click time, so before the load
 * finishes it sees 0, 0 and an empty price.
 */
package com.quadavik.app.push;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quadavik.AbstractBaseActivity;
import com.quadavik.R;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.api.DelegatingCallback;
import com.bellatro.client.android.api.LoadCallback;

import org.json.JSONObject;

/**
 * 精准推送服务：显示服务的收费项目、收费方式和实际价格（由服务器给出），可查看收费说明和推送记录。
 */
public class AccuratePushServiceActivity extends AbstractBaseActivity {

	/** 收费项目 */
	int charge_itemId;
	/** 收费方式 */
	int charge_type;
	/** 实际价格 */
	String actualPrice = "";

	private TextView priceText;

	private void loadServiceInfo() {
		getActivityHelper().showLoading();
		getAppService().getAccuratePushServiceInfo(new DelegatingCallback() {

			@Override
			public void onError(Exception e) {
				getActivityHelper().handleError(e);
			}

			@Override
			public void onFinish(Object result, LoadCallback.LoadState state) throws Exception {
				JSONObject resultObject = JSONUtils.getJSONObject((JSONObject) result, "Result", JSONUtils.EMPTY_JSONOBJECT);
				// Missing keys fall back to 0 and an empty string, the same values the fields
				// start with.
				final int itemId = JSONUtils.getInt(resultObject, "itemId", 0);
				final int chargeType = JSONUtils.getInt(resultObject, "chargeType", 0);
				final String price = JSONUtils.getString(resultObject, "actualPrice", "");
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						// The fields are assigned only here, after the answer arrives; an error
						// leaves them at their defaults.
						getActivityHelper().hideLoading();
						charge_itemId = itemId;
						charge_type = chargeType;
						actualPrice = price;
						priceText.setText(getString(R.string.text_accurate_push_price, actualPrice));
					}
				});
			}
		});
	}

	@Override
	protected int getActivityFinishAminationAction() {
		return ACTIVITY_FINISH_WAY_IS_SLIDE_RIGHT_OUT;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.setContentView(R.layout.accurate_push_service);
		super.onCreate(savedInstanceState);

		priceText = (TextView) findViewById(R.id.text_price);
		findViewById(R.id.text_info).setOnClickListener(new ChargeInstructionClickListener(this));
		findViewById(R.id.button_history).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(getMainActivity(), AccuratePushHistoryListActivity.class));
			}
		});

		getNavigationBarHelper().titleLabel.setText(R.string.text_accurate_push_service);
		getNavigationBarHelper().showBackButton();
		getNavigationBarHelper().navRightLayout.setVisibility(View.INVISIBLE);

		// Started after priceText is looked up, because the posted runnable writes to it.
		loadServiceInfo();
	}
}

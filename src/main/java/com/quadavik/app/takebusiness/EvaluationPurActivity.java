/*
 * Lets a seller rate a purchase they bid on and add a text review, then submits both to the
 * server. onCreate reads the purchase from the launching Intent and closes if it is missing;
 * otherwise it wires the listeners and fills the purchase summary. Three buttons and two frames
 * form one single-choice group that shares ratingClickListener. The listener clears all five
 * through resetRatingButtons, highlights the tapped one and stores its index in selectedOption.
 * submitClickListener sends that index and the trimmed text with the purchase's bid id; on success
 * it posts an EvaluatePurchaseEvent and finishes.
 */
package com.quadavik.app.takebusiness;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.im.android.eventbus.EventBus;

import com.quadavik.AbstractBaseActivity;
import com.quadavik.R;
import com.quadavik.event.EvaluatePurchaseEvent;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.MobclickAgentUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.android.util.TimeUtil;
import com.bellatro.client.android.adapterbean.PurchaseAdapterBean;
import com.bellatro.client.android.api.ApiRequest;
import com.bellatro.client.android.api.ApiCallback;
import com.lidroid.xutils.view.annotation.ViewInject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 卖家 评价采购
 */
public class EvaluationPurActivity extends AbstractBaseActivity{

	@ViewInject(R.id.button1) private Button ratingButton1;
	@ViewInject(R.id.button2) private Button ratingButton2;
	@ViewInject(R.id.button3) private Button ratingButton3;
	@ViewInject(R.id.bt_submit) private Button submitButton;
	@ViewInject(R.id.img_evaluation_type) private ImageView typeImage;
	/**
	 * The two frames act as the fourth and fifth choices. Their labels live in purchaseText1 and
	 * purchaseText2, which are colored separately from the frame backgrounds.
	 */
	@ViewInject(R.id.fm_purchase1) private FrameLayout purchaseFrame1;
	@ViewInject(R.id.fm_purchase2) private FrameLayout purchaseFrame2;
	@ViewInject(R.id.tx_purchase1) private TextView purchaseText1;
	@ViewInject(R.id.tx_purchase2) private TextView purchaseText2;
	@ViewInject(R.id.image) ImageView productImage;
	@ViewInject(R.id.text_time) TextView timeView;
	@ViewInject(R.id.text_name) TextView nameView;
	@ViewInject(R.id.text_desc) TextView descView;
	@ViewInject(R.id.text_count_unit) TextView countView;
	@ViewInject(R.id.text_city) TextView cityView;

	@ViewInject(R.id.ed_evaluation) EditText evaluationEdit;

	private Context context;
	/**
	 * Index of the chosen option: 0 to 2 for the buttons, 3 and 4 for the frames. -1 means nothing
	 * is picked, and it is sent as is when only text is given.
	 */
	private int selectedOption = -1;
	/**
	 * Purchase being rated, from "extra_purchase_obj". Its mBidId identifies what is evaluated,
	 * and its fields fill showPurchaseInfo.
	 */
	PurchaseAdapterBean purchase;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.setContentView(R.layout.evaluation_pur_activity);
		super.onCreate(savedInstanceState);
		
		context = this;

		getNavigationBarHelper().titleLabel.setText(R.string.text_evaluation_title);
		getNavigationBarHelper().showBackButton();
		getNavigationBarHelper().navRight.setVisibility(View.GONE);

		purchase = (PurchaseAdapterBean)this.getIntent().getSerializableExtra("extra_purchase_obj");

		// Nothing can be shown or submitted without a purchase, so the screen closes before
		// anything is bound.
		if(purchase==null){
			this.finish();
			return;
		}
		
		bindListeners();
		showPurchaseInfo();
	}

	public void bindListeners() {
		ratingButton1.setOnClickListener(ratingClickListener);
		ratingButton2.setOnClickListener(ratingClickListener);
		ratingButton3.setOnClickListener(ratingClickListener);
		// The frames share the rating listener, which tells them apart from the buttons by view
		// id.
		purchaseFrame1.setOnClickListener(ratingClickListener);
		purchaseFrame2.setOnClickListener(ratingClickListener);
		submitButton.setOnClickListener(submitClickListener);
	}

	View.OnClickListener ratingClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			resetRatingButtons();

			switch (v.getId()) {
				case R.id.button1: {
					ratingButton1.setBackgroundResource(R.drawable.shape_blue_button_1_background);
					ratingButton1.setTextColor(context.getResources().getColor(R.color.white));
					selectedOption=0;
					break;
				}
				case R.id.button2: {
					ratingButton2.setBackgroundResource(R.drawable.shape_blue_button_1_background);
					ratingButton2.setTextColor(context.getResources().getColor(R.color.white));
					selectedOption=1;
					break;
				}
				case R.id.button3: {
					ratingButton3.setBackgroundResource(R.drawable.shape_blue_button_1_background);
					ratingButton3.setTextColor(context.getResources().getColor(R.color.white));
					selectedOption=2;
					break;
				}
				// For a frame, the highlight background goes on the frame itself and the white
				// color goes on its inner TextView, since a FrameLayout has no text color of its
				// own.
				case R.id.fm_purchase1: {
					purchaseFrame1.setBackgroundResource(R.drawable.shape_blue_button_1_background);
					purchaseText1.setTextColor(context.getResources().getColor(R.color.white));
					selectedOption=3;
					break;
				}
				case R.id.fm_purchase2: {
					purchaseFrame2.setBackgroundResource(R.drawable.shape_blue_button_1_background);
					purchaseText2.setTextColor(context.getResources().getColor(R.color.white));
					selectedOption=4;
					break;
				}
			}
		}
	};
	
	View.OnClickListener submitClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			String content = evaluationEdit.getText().toString().trim();
			// Submitting is refused only when no option is picked and the trimmed text is empty.
			if(selectedOption==-1&&StringUtils.isEmpty(content)) {
				Toast.makeText(getMainActivity(), "请填写评价信息", Toast.LENGTH_SHORT).show();
			}
			else {
				ApiCallback callback = new ApiCallback() {

					int result;
					
					final void parseResult(JSONObject json)
							throws JSONException {
						// A missing "Result" object or "data" field yields -1. For example,
						// {"Result":{"data":1}} gives 1, the only value treated as success.
						JSONObject resultObject = JSONUtils.getJSONObject(json, "Result", JSONUtils.EMPTY_JSONOBJECT);
						result = JSONUtils.getInt(resultObject, "data", -1);
					}

					@Override
					public void onStart() {
						getActivityHelper().setStatusFromResId(R.string.text_submint);
					}
					
					public void handleResponse(JSONObject response,
							ApiRequest.RequestInfo requestInfo) throws Exception {
						// Clears the loading state shown by onStart before the reply is parsed.
						getActivityHelper().hideLoading();
						parseResult(response);
						// The toast and the finish are queued on mHandler rather than run inline.
						mHandler.post(new Runnable() {
							
							@Override
							public void run() {
								Toast.makeText(getMainActivity(), result==1?R.string.text_evaluation_submit_successful:R.string.text_evaluation_submit_failure, Toast.LENGTH_SHORT).show();
								// On success the same EvaluatePurchaseEvent as the buyer screen is
								// posted and the screen closes. Otherwise it stays open for
								// another attempt.
								if(result==1) {
									EventBus.getDefault().post(new EvaluatePurchaseEvent());
									finish();
								}
							}
						});
					}
					
					
					@Override
					public void onFinish(Object response,
							ApiRequest.RequestInfo requestInfo) throws Exception {
						handleResponse((JSONObject) response, requestInfo);
					}

					@Override
					public void onError(Exception exception) {
						getActivityHelper().handleError(exception);
					}
				};
				// No separate purchase id is sent here; the purchase's mBidId identifies the
				// target, together with the option index and the trimmed text.
				getAppService().submitPurchaseEvaluation(purchase.mBidId, selectedOption, content, callback);
				MobclickAgentUtils.onEvent(getMainActivity(), "Sell_PurchaseList_MyOfferList_EvaluatePage_Evaluate_v170", "卖_抢单报价_我的报价_评价_提交评价");
			}
		}
	};

	public void showPurchaseInfo() {
		nameView.setText(purchase.mProductName);
		// An empty product description falls back to the text_region_all string.
		descView.setText(StringUtils.isEmpty(purchase.mProductDesc)?context.getString(R.string.text_region_all):purchase.mProductDesc);
		// Builds the count line by string concatenation; a count of 20 with the unit 吨 shows
		// 采购20吨.
		countView.setText("采购"+purchase.mPurchaseCount+purchase.mUnit);
		cityView.setText(purchase.mCity);
		
		mImageLoader.displayImage(productImage, R.drawable.product_icon, purchase.mPic);
		
		// Shows the creation time as a date only, in yyyy-MM-dd form.
		timeView.setText(TimeUtil.format("yyyy-MM-dd", purchase.mCreateTime));

		// Fixed header image for the purchase variant of the evaluation layout.
		typeImage.setImageResource(R.drawable.img_evaluation_purchase);

		ratingButton1.setText(R.string.text_evaluation_content_6);
		ratingButton2.setText(R.string.text_evaluation_content_7);
		ratingButton3.setText(R.string.text_evaluation_content_8);
		purchaseText1.setText(R.string.text_evaluation_content_9);
		purchaseText2.setText(R.string.text_evaluation_content_10);
	}

	/**
	 * Restores all three buttons and both frames to the unselected look, resetting the frame
	 * backgrounds and the colors of their inner labels. It runs before each new selection so only
	 * one choice stays highlighted.
	 */
	public void resetRatingButtons() {
		ratingButton1.setBackgroundResource(R.drawable.shape_blue_button_2_background);
		ratingButton2.setBackgroundResource(R.drawable.shape_blue_button_2_background);
		ratingButton3.setBackgroundResource(R.drawable.shape_blue_button_2_background);
		purchaseFrame1.setBackgroundResource(R.drawable.shape_blue_button_2_background);
		purchaseFrame2.setBackgroundResource(R.drawable.shape_blue_button_2_background);

		ratingButton1.setTextColor(context.getResources().getColor(R.color.trend_name_color));
		ratingButton2.setTextColor(context.getResources().getColor(R.color.trend_name_color));
		ratingButton3.setTextColor(context.getResources().getColor(R.color.trend_name_color));
		purchaseText1.setTextColor(context.getResources().getColor(R.color.trend_name_color));
		purchaseText2.setTextColor(context.getResources().getColor(R.color.trend_name_color));
		
	}
	
	/**
	 * Closes the screen with the slide-right-out animation.
	 */
	@Override
	protected int getActivityFinishAminationAction() {
		return ACTIVITY_FINISH_WAY_IS_SLIDE_RIGHT_OUT;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}

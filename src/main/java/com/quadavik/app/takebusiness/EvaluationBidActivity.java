/*
 * Lets a buyer rate a bid and add a text review, then submits both to the server. onCreate reads
 * the bid and purchase id from the launching Intent and closes at once if the bid is missing;
 * otherwise it wires the listeners and fills the bid summary. The five rating buttons form one
 * single-choice group. ratingClickListener clears them through resetRatingButtons, highlights the
 * tapped one and stores its index in selectedRating. submitClickListener sends that index and the
 * trimmed text through getAppService; on a success result it posts an EvaluatePurchaseEvent and
 * closes the screen.
 */
package com.quadavik.app.takebusiness;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.im.android.eventbus.EventBus;

import com.quadavik.AbstractBaseActivity;
import com.quadavik.R;
import com.quadavik.event.EvaluatePurchaseEvent;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.MobclickAgentUtils;
import com.bellatro.android.util.NumberUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapterbean.BidAdapterBean;
import com.bellatro.client.android.api.ApiRequest;
import com.bellatro.client.android.api.ApiCallback;
import com.lidroid.xutils.view.annotation.ViewInject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 买家 评价报价
 */
public class EvaluationBidActivity extends AbstractBaseActivity{

	@ViewInject(R.id.button1) private Button ratingButton1;
	@ViewInject(R.id.button2) private Button ratingButton2;
	@ViewInject(R.id.button3) private Button ratingButton3;
	@ViewInject(R.id.button4) private Button ratingButton4;
	@ViewInject(R.id.button5) private Button ratingButton5;
	@ViewInject(R.id.bt_submit) private Button submitButton;
	@ViewInject(R.id.img_evaluation_type) private ImageView typeImage;
	@ViewInject(R.id.tx_price_unit) TextView priceUnitView;
	@ViewInject(R.id.tx_content) TextView contentView;
	@ViewInject(R.id.tx_desc) TextView descView;
	@ViewInject(R.id.tx_name) TextView nameView;
	@ViewInject(R.id.tx_phone) TextView phoneView;
	@ViewInject(R.id.tx_company) TextView companyView;

	@ViewInject(R.id.ed_evaluation) EditText evaluationEdit;

	private Context context;
	/**
	 * Index of the chosen rating button, from 0 to 4. -1 means none has been tapped, and -1 is
	 * also what gets sent when the user submits text only.
	 */
	private int selectedRating = -1;
	/**
	 * Bid being rated, taken from the "extra_bid_obj" Intent extra. Its mId identifies the bid on
	 * submit, and its fields feed showBidInfo.
	 */
	BidAdapterBean bid;
	/**
	 * Purchase the bid belongs to, read from "extra_id". It is 0 when the extra is absent, because
	 * nothing here rejects that value.
	 */
	private int purchaseId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.setContentView(R.layout.evaluation_bid_activity);
		super.onCreate(savedInstanceState);
		
		context = this;

		getNavigationBarHelper().titleLabel.setText(R.string.text_evaluation_title);
		getNavigationBarHelper().showBackButton();
		getNavigationBarHelper().navRight.setVisibility(View.GONE);

		bid = (BidAdapterBean)this.getIntent().getSerializableExtra("extra_bid_obj");
		purchaseId = this.getIntent().getIntExtra("extra_id", 0);
		
		// Without a bid there is nothing to show or submit, so the screen closes before any
		// listener or view text can touch it.
		if(bid==null){
			this.finish();
			return;
		}
		
		bindListeners();
		showBidInfo();
	}

	public void bindListeners() {
		ratingButton1.setOnClickListener(ratingClickListener);
		ratingButton2.setOnClickListener(ratingClickListener);
		ratingButton3.setOnClickListener(ratingClickListener);
		ratingButton4.setOnClickListener(ratingClickListener);
		ratingButton5.setOnClickListener(ratingClickListener);
		submitButton.setOnClickListener(submitClickListener);
	}

	/**
	 * Every tap first restores all five buttons to the unselected look and then marks only the
	 * tapped one. So at most one button looks selected, and a tap on another button replaces the
	 * earlier choice.
	 */
	View.OnClickListener ratingClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			resetRatingButtons();

			switch (v.getId()) {
				case R.id.button1: {
					ratingButton1.setBackgroundResource(R.drawable.shape_blue_button_1_background);
					ratingButton1.setTextColor(context.getResources().getColor(R.color.white));
					selectedRating=0;
					break;
				}
				case R.id.button2: {
					ratingButton2.setBackgroundResource(R.drawable.shape_blue_button_1_background);
					ratingButton2.setTextColor(context.getResources().getColor(R.color.white));
					selectedRating=1;
					break;
				}
				case R.id.button3: {
					ratingButton3.setBackgroundResource(R.drawable.shape_blue_button_1_background);
					ratingButton3.setTextColor(context.getResources().getColor(R.color.white));
					selectedRating=2;
					break;
				}
				case R.id.button4: {
					ratingButton4.setBackgroundResource(R.drawable.shape_blue_button_1_background);
					ratingButton4.setTextColor(context.getResources().getColor(R.color.white));
					selectedRating=3;
					break;
				}
				case R.id.button5: {
					ratingButton5.setBackgroundResource(R.drawable.shape_blue_button_1_background);
					ratingButton5.setTextColor(context.getResources().getColor(R.color.white));
					selectedRating=4;
					break;
				}
			}
		}
	};
	
	/**
	 * Submission is refused only when no rating is picked and the trimmed text is also empty.
	 * Either one alone is enough to send.
	 */
	View.OnClickListener submitClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			String content = evaluationEdit.getText().toString().trim();
			if(selectedRating==-1&&StringUtils.isEmpty(content)) {
				Toast.makeText(getMainActivity(), "请填写评价信息", Toast.LENGTH_SHORT).show();
			}
			else {
				ApiCallback callback = new ApiCallback() {

					// Server outcome filled in by parseResult; only the value 1 counts as success.
					int result;
					
					// A missing "Result" falls back to an empty object and a missing "data" to -1.
					// For example, {"Result":{"data":1}} gives 1, while {"Result":{}} or any data
					// value other than 1 leads to the failure toast.
					final void parseResult(JSONObject json)
							throws JSONException {
						JSONObject resultObject = JSONUtils.getJSONObject(json, "Result", JSONUtils.EMPTY_JSONOBJECT);
						result = JSONUtils.getInt(resultObject, "data", -1);
					}

					@Override
					public void onStart() {
						getActivityHelper().setStatusFromResId(R.string.text_submint);
					}
					
					// Hides the loading state and parses the reply, then queues the toast and the
					// finish on mHandler instead of running them inline.
					public void handleResponse(JSONObject response,
							ApiRequest.RequestInfo requestInfo) throws Exception {
						getActivityHelper().hideLoading();
						parseResult(response);
						mHandler.post(new Runnable() {
							
							@Override
							public void run() {
								Toast.makeText(getMainActivity(), result==1?R.string.text_evaluation_submit_successful:R.string.text_evaluation_submit_failure, Toast.LENGTH_SHORT).show();
								// On success the event lets subscribers react to the new
								// evaluation and the screen closes. On failure the screen stays
								// open so the user can try again.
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
						// Casts the response to JSONObject, so this callback relies on the API
						// delivering JSON here.
						handleResponse((JSONObject) response, requestInfo);
					}

					@Override
					public void onError(Exception exception) {
						getActivityHelper().handleError(exception);
					}
				};
				// The request carries the purchase id, the bid's mId, the rating index and the
				// trimmed text.
				getAppService().submitBidEvaluation(purchaseId, bid.mId, selectedRating, content, callback);
				MobclickAgentUtils.onEvent(getMainActivity(), "Buy_MyPurchaseList_PurchaseOfferPage_EvaluatePage_Evaluate_v170", "买_我的采购列表_采购报价_评价_提交评价");

			}
		}
	};

	public void showBidInfo() {
		// Shows the formatted bid price followed by 元/ and the bid's unit.
		priceUnitView.setText(new StringBuilder(String.valueOf(NumberUtils.toThousandSymbolString(bid.mBidPrice)))
				.append("元/").append(bid.mUnit).toString());
		// An mSupportType of 0 selects the spot offer text; any other value selects the booking
		// text.
		contentView.setText(bid.mSupportType==0?R.string.text_offer_spot_2:R.string.text_offer_booking_2);
		descView.setText(bid.mDescription);
		nameView.setText(bid.mUName);
		phoneView.setText(bid.mContactTel);
		companyView.setText(bid.mCompany);
		
		typeImage.setImageResource(R.drawable.img_evaluation_offer);
		
		ratingButton1.setText(R.string.text_evaluation_content_1);
		ratingButton2.setText(R.string.text_evaluation_content_2);
		ratingButton3.setText(R.string.text_evaluation_content_3);
		ratingButton4.setText(R.string.text_evaluation_content_4);
		ratingButton5.setText(R.string.text_evaluation_content_5);
	}

	/**
	 * Puts all five buttons back to the unselected background and trend_name_color text. It runs
	 * before each new selection is drawn.
	 */
	public void resetRatingButtons() {
		ratingButton1.setBackgroundResource(R.drawable.shape_blue_button_2_background);
		ratingButton2.setBackgroundResource(R.drawable.shape_blue_button_2_background);
		ratingButton3.setBackgroundResource(R.drawable.shape_blue_button_2_background);
		ratingButton4.setBackgroundResource(R.drawable.shape_blue_button_2_background);
		ratingButton5.setBackgroundResource(R.drawable.shape_blue_button_2_background);

		ratingButton1.setTextColor(context.getResources().getColor(R.color.trend_name_color));
		ratingButton2.setTextColor(context.getResources().getColor(R.color.trend_name_color));
		ratingButton3.setTextColor(context.getResources().getColor(R.color.trend_name_color));
		ratingButton4.setTextColor(context.getResources().getColor(R.color.trend_name_color));
		ratingButton5.setTextColor(context.getResources().getColor(R.color.trend_name_color));
		
	}
	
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

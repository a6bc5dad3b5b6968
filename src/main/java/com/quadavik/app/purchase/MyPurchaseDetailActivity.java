/*
 * Shows one purchase request the user published, chosen by the "extra_purchaseId" intent extra,
 * and offers the next step that fits its review status. onCreate reads the id, looks up the views
 * and calls loadPurchaseDetail. When that load finishes, its callback builds the purchase bean
 * and, through mHandler, fills the views and sets up the action button. The button either opens
 * PublishPurchaseActivity with request 230 or shows a close-reason dialog that calls
 * soldOutPurchase. A successful edit or close sets RESULT_OK and finishes this screen, so the
 * caller can refresh. The bid-count badge is re-read from the message centre on each resume and on
 * each DefaultEvent.
 */
package com.quadavik.app.purchase;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quadavik.AbstractBaseActivity;
import com.quadavik.R;
import com.quadavik.app.purchase.bid.MyReceiveBidListActivity;
import com.quadavik.event2.DefaultEvent;
import com.bellatro.android.exception.ServiceException;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.MobclickAgentUtils;
import com.bellatro.android.util.NumberUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.android.util.TimeUtil;
import com.bellatro.client.android.adapterbean.PurchaseAdapterBean;
import com.bellatro.client.android.api.DelegatingCallback;
import com.bellatro.client.android.api.LoadCallback;
import com.bellatro.client.android.dialog.SimpleItemsDialog;
import com.bellatro.client.android.entity.constant.IndustryUniteCode;
import com.bellatro.client.android.entity.constant.ProductIndustryConstant;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我要买->我的采购->采购详情
 *
 */
@SuppressWarnings("deprecation")
public class MyPurchaseDetailActivity extends AbstractBaseActivity {

	/**
	 * Is -1 when the intent has no id. The same value goes to both service calls, the bid count
	 * lookup and the bid list screen.
	 */
	private int purchaseId;

	/**
	 * Only updateActionState sets this, and only to true. bidListClickListener passes it on so the
	 * bid list knows the purchase is finished.
	 */
	private boolean closed;
	/**
	 * Set by the close dialog, sent by soldOutPurchase, and reset to null in that call's
	 * onComplete.
	 */
	private String closeReason;
	/**
	 * Stays null until loadPurchaseDetail's callback runs. bindPurchaseInfo, updateActionState and
	 * both click listeners read it.
	 */
	PurchaseAdapterBean purchase;
	//View
	private Button actionButton;
	TextView bidNumberText;
	
	private LinearLayout bidLayout, stateLayout, publishLayout,peopleNameLayout,phoneLayout,industryLayout;
	private ImageView stateImage;
	private TextView bidSumText, productNameText, purchaseCountText, budgetText;
	private TextView regionText, descText, contactNameText, phoneText, sampleText, freightText, endTimeText;
	private TextView stateText,stateReasonText,industryText;

	public void loadPurchaseDetail() {
		final DelegatingCallback loadCallback = new DelegatingCallback() {

			@Override
			public void onError(Exception e) {
				getActivityHelper().handleError(e);
				// Only a ServiceException closes the screen; other errors are handled and the
				// screen stays open. The isFinishing check stops finish from being called on a
				// screen that is already closing.
				if(e instanceof ServiceException) {
					mHandler.post(new Runnable() {
						
						@Override
						public void run() {
							if(!isFinishing()) {
								finish();
							}
						}
					});
				}
			}

			@Override
			public void onStart() {
				getActivityHelper().setStatusFromResId(R.string.text_loading);
			}

			@Override
			public void onFinish(Object o, LoadCallback.LoadState loadState) throws Exception {
				onData((JSONObject) o, loadState);
			}

			public void onData(JSONObject rootObject, LoadCallback.LoadState loadState) throws Exception {
				getActivityHelper().hideLoading();
				// A missing "Result" or "PurchaseInfo" falls back to an empty object, so the bean
				// is built from empty JSON rather than the parse failing here.
				final JSONObject resultObject = JSONUtils.getJSONObject(rootObject, "Result", JSONUtils.EMPTY_JSONOBJECT);
				JSONObject bodyObject = JSONUtils.getJSONObject(resultObject, "PurchaseInfo", JSONUtils.EMPTY_JSONOBJECT);
				purchase = new PurchaseAdapterBean(bodyObject, -1, -1L);

				// The view updates are posted through mHandler instead of being made inside the
				// callback. Both calls read the purchase field assigned just above.
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						bindPurchaseInfo();
						updateActionState();
					}
				});

			}
		};
		getAppService().getPurchaseInfo(purchaseId, loadCallback);
	}

	
	/**
	 * 展现采购信息
	 */
	public void bindPurchaseInfo() {
		// 展现视图控件
		bidSumText.setText(purchase.mBidSum + getString(R.string.text_my_purchasing_item_info1));
		productNameText.setText(purchase.mProductName);
		purchaseCountText.setText(purchase.mPurchaseCount + "/" + purchase.mUnit);
		// The unit price is the price ceiling per unit, and the total is ceiling × count. For
		// example, a ceiling of 1200 and a count of 5 send 6000 to the total-price string, each
		// number formatted by NumberUtils.toThousandSymbolString.
		String unitPriceHtml = getString(R.string.text_my_bid_detail_below)+NumberUtils.toThousandSymbolString(purchase.mPriceCeiling) + "元/" + purchase.mUnit;
		String totalPriceHtml = " "+getString(R.string.text_my_purchase_all_price_detail, NumberUtils.toThousandSymbolString(purchase.mPriceCeiling * purchase.mPurchaseCount));
		// Each part is wrapped in its own font tag holding a colour resource value. The two
		// colours can then differ inside the one TextView that Html.fromHtml fills.
		unitPriceHtml= "<font color='"+getResources().getColor(R.color.text_dark_color)+"'>"+unitPriceHtml+"</font>";
		totalPriceHtml= "<font color='"+getResources().getColor(R.color.me_job_company_color)+"'>"+totalPriceHtml+"</font>";
		StringBuilder sb = new StringBuilder(unitPriceHtml);
		sb.append(totalPriceHtml);
		budgetText.setText(Html.fromHtml(sb.toString()));
		
		// An empty city is shown as "面议" instead of a blank field.
		regionText.setText(StringUtils.isNotEmpty(purchase.mCity) ? purchase.mCity : "面议");
		descText.setText(purchase.mProductDesc);
		// mSoldOutTime is read as epoch milliseconds by the Date constructor.
		endTimeText.setText(TimeUtil.formatProductDateTime(new Date(purchase.mSoldOutTime)));
		
		// The contact row is hidden both when the value is empty and when it is the string "0".
		// The phone row below follows the same rule.
		if (StringUtils.isNotEmpty(purchase.mContact)) {
			if(purchase.mContact.equals("0"))
				peopleNameLayout.setVisibility(View.GONE);
			else
				contactNameText.setText(purchase.mContact);
		}else {
			peopleNameLayout.setVisibility(View.GONE);
		}
		
		if (StringUtils.isNotEmpty(purchase.mTel)) {
			if(purchase.mTel.equals("0"))
				phoneLayout.setVisibility(View.GONE);
			else
				phoneText.setText(purchase.mTel);
		}else {
			phoneLayout.setVisibility(View.GONE);
		}
		// Only the value 1 selects the "on" text; any other value, including 0, shows the "off"
		// text. The freight line works the same way.
		sampleText.setText(purchase.mSample == 1 ? getString(R.string.text_purchasing_detail_product_demo_on) : getString(R.string.text_purchasing_detail_product_demo_off));
		freightText.setText(purchase.mNeedPostFee == 1 ? getString(R.string.text_purchasing_detail_product_freight_on) : getString(R.string.text_purchasing_detail_product_freight_off));
		
		// The industry row is hidden when the code maps to no known industry.
		IndustryUniteCode iuCode = ProductIndustryConstant.getIndustryUniteCode(purchase.mProductIUCode);
		if(iuCode!=null) {
			industryText.setText(iuCode.name);
		}else {
			industryLayout.setVisibility(View.GONE);
		}
	}
	

	/**
	 * All three layouts are hidden first, so each call starts from the same state whatever was
	 * shown before. A review status other than -1, 0 or 1 leaves all three hidden and the button
	 * text unchanged.
	 */
	public void updateActionState() {
		bidLayout.setVisibility(View.GONE);
		stateLayout.setVisibility(View.GONE);
		publishLayout.setVisibility(View.GONE);

		switch (purchase.mReviewStatus) {
		//失败
		case -1:
			stateLayout.setVisibility(View.VISIBLE);
			stateImage.setBackgroundResource(R.drawable.ic_no_blue);
			stateText.setText(getString(R.string.text_purchasing_detail_faile));
			stateReasonText.setText(getString(R.string.text_purchasing_detail_faile_why));
			actionButton.setText(getString(R.string.text_purchasing_detail_edit));
			break;
		//待审核
		case 0:
			stateLayout.setVisibility(View.VISIBLE);
			publishLayout.setVisibility(View.VISIBLE);
			stateImage.setBackgroundResource(R.drawable.ic_wait_blue);
			stateText.setText(getString(R.string.text_purchasing_detail_audit));
			stateReasonText.setText(getString(R.string.text_purchasing_detail_audit_why));
			actionButton.setText(getString(R.string.text_purchasing_detail_edit));
			break;
		//通过了
		case 1:
			bidLayout.setVisibility(View.VISIBLE);
			actionButton.setText(getString(R.string.text_purchasing_detail_close));
			break;
		default:
			break;
		}
		
		// This check runs after the switch, so it overrides any status. For example, status 1 with
		// mSoldOutDays of -2 keeps the bid layout visible, but the button turns grey, shows the
		// complete text, stops taking clicks and sets closed.
		if(purchase.mOfflineTime>0||purchase.mSoldOutDays<0) {
			actionButton.setBackgroundResource(R.color.button_not_click);
			actionButton.setText(getString(R.string.text_purchasing_detail_complete));
			actionButton.setClickable(false);
			closed = true;
		}
		
		
	}

	/**
	 * Opens the list of bids received for this purchase, passing the id and the closed flag read
	 * at click time.
	 */
	View.OnClickListener bidListClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getMainActivity(), MyReceiveBidListActivity.class);
			intent.putExtra("extr_purchase_id", purchaseId);
			intent.putExtra("extra_purchase_is_close", closed);
			startActivity(intent);
			MobclickAgentUtils.onEvent(getMainActivity(), "Buy_MyPurchaseDetail_BidMe_v1635", "我要买_我的采购详情_查看给我竞标");
		}
	};
	
	/**
	 * Statuses -1 and 0 both open the publish screen with the current bean and the republish flag.
	 * Status 1 asks for a close reason instead.
	 */
	View.OnClickListener actionClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (purchase.mReviewStatus) {
			// 失败
			case -1:
				// 重发也跳入编辑
				Intent intent = new Intent();
				intent.setClass(getMainActivity(), PublishPurchaseActivity.class);
				intent.putExtra("extra_purchase_obj", purchase);
				// 重发采购标识
				intent.putExtra("extra_is_redeploypurchase", true);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// Request code 230 is matched in onActivityResult, which passes RESULT_OK up to
				// this screen's caller.
				MyPurchaseDetailActivity.this.startActivityForResult(intent, 230);
				
				MobclickAgentUtils.onEvent(getMainActivity(), "Buy_MyPurchaseDetail_Edit_v1635", "我要买_我的采购详情_点击重新编辑");
				break;
			// 未审核
			case 0:
				Intent intent0 = new Intent();
				intent0.setClass(getMainActivity(), PublishPurchaseActivity.class);
				intent0.putExtra("extra_purchase_obj", purchase);
				// 重发采购标识
				intent0.putExtra("extra_is_redeploypurchase", true);
				intent0.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				MyPurchaseDetailActivity.this.startActivityForResult(intent0, 230);
				
				MobclickAgentUtils.onEvent(getMainActivity(), "Buy_MyPurchaseDetail_Edit_v1635", "我要买_我的采购详情_点击重新编辑");
				break;
			// 成功
			case 1:
				showCloseDialog();
				MobclickAgentUtils.onEvent(getMainActivity(), "Buy_MyPurchaseDetail_Close_v1635", "我要买_我的采购详情_点击关闭采购");
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * The index of the tapped item picks closeReason. soldOutPurchase runs for any index, so an
	 * index outside 0–1 sends whatever closeReason already holds.
	 */
	public void showCloseDialog() {
		SimpleItemsDialog dialog = new SimpleItemsDialog(getMainActivity());
		dialog.setTitle(getString(R.string.text_my_cancelpurchase_dialog_why_close));
		dialog.setItems(new String[] { getString(R.string.text_my_cancelpurchase_dialog_hava_product), getString(R.string.text_my_cancelpurchase_dialog_no_seler) },
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							closeReason = getString(R.string.text_my_cancelpurchase_dialog_hava_product);
							break;
						case 1:
							closeReason = getString(R.string.text_my_cancelpurchase_dialog_no_seler);
							break;
						default:
							break;
						}
						soldOutPurchase();
					}
				});
		dialog.show();
	}

	/**
	 * Success means the response's Result.result is greater than 0. For example,
	 * {"Result":{"result":1}} shows the success toast, sets RESULT_OK and finishes. {"Result":{}}
	 * gives the default -1, so the failure toast appears and the screen stays open.
	 */
	private void soldOutPurchase() {
		DelegatingCallback storeCallback = new DelegatingCallback() {
			// Kept as a callback field so that the Runnable posted from onData can read the parsed
			// value.
			int result;
			final void parseResult(JSONObject jo) throws JSONException {
				JSONObject resultObject = JSONUtils.getJSONObject(jo, "Result", JSONUtils.EMPTY_JSONOBJECT);
				result = JSONUtils.getInt(resultObject, "result", -1);
			}
			
			@Override
			public void onError(Exception e) {
				getActivityHelper().handleError(e);
			}

			@Override
			public void onStart() {
				getActivityHelper().setStatusFromResId(R.string.text_soldoutpurchaseing);
			}

			@Override
			public void onFinish(Object o, LoadCallback.LoadState loadState) throws Exception {
				onData((JSONObject) o, loadState);
			}

			public void onData(JSONObject rootObject, LoadCallback.LoadState loadState) throws Exception {
				getActivityHelper().hideLoading();
				parseResult(rootObject);
				mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						Toast.makeText(getMainActivity(), result > 0 ? R.string.text_soldoutpurchase_successful : R.string.text_soldoutpurchase_failure, Toast.LENGTH_SHORT).show();
						if (result > 0) {
							setResult(RESULT_OK);
							finish();
						}
					}
				});
			}
			@Override
			public void onComplete() {
				// Clears the reason after every close attempt, so a later attempt cannot reuse it
				// unless the dialog sets it again.
				closeReason = null;
			}

		};
		getAppService().soldOutPurchase(purchaseId, closeReason, storeCallback);
	}
	
	
	/**
	 * A count above 0 is shown as text. Zero or less hides the badge, and this method never makes
	 * it visible again.
	 */
	private final void refreshBidCount() {
		int bidCount = getMessageCentre().getPurchaseBidCount(purchaseId);
		if(bidCount>0) {
			bidNumberText.setText(""+bidCount);
		}else {
			bidNumberText.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so the base class's setup already has this
		// screen's layout when it runs.
		super.setContentView(R.layout.purchase_my_detail);
		super.onCreate(savedInstanceState);

		getNavigationBarHelper().titleLabel.setText(R.string.text_purchasing_detail_info6);
		getNavigationBarHelper().showBackButton();
		getNavigationBarHelper().navRight.setVisibility(View.GONE);
		
		purchaseId = getIntent().getIntExtra("extra_purchaseId", -1);
		// The views must be looked up before the load starts, because the posted bind step writes
		// to them.
		initViews();
		loadPurchaseDetail();
	}
	
	@Override
	protected int getActivityFinishAminationAction() {
		return ACTIVITY_FINISH_WAY_IS_SLIDE_RIGHT_OUT;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Re-reads the bid count whenever the screen comes back, for example after returning from
		// the bid list.
		refreshBidCount();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Only a RESULT_OK from the edit screen is passed on to this screen's caller and closes
		// this screen. Any other result keeps the detail screen open.
		case 230:
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK);
				finish();
			}
			break;
		}
	}
	
	/**
	 * Any non-null DefaultEvent re-reads the bid count; the event's contents are not examined.
	 */
	public void onEventMainThread(DefaultEvent event) {
		if(event!=null) {
			refreshBidCount();
		}
	}
	
	/**
	 * Each cast must match the widget type in R.layout.purchase_my_detail. The two listeners are
	 * attached here, but they read the purchase field, which is set only after loading.
	 */
	public void initViews() {
		actionButton = (Button) findViewById(R.id.bt_purchasing_detail);
		bidNumberText = (TextView) findViewById(R.id.purchase_bid_number);
		bidLayout = (LinearLayout) findViewById(R.id.ln_howmuch_bid);
		bidSumText = (TextView) findViewById(R.id.purchasing_howmuch_bid);

		stateLayout = (LinearLayout) findViewById(R.id.ln_purchase_state);
		stateImage = (ImageView) findViewById(R.id.img_top_state);
		stateText = (TextView) findViewById(R.id.tx_top_state);
		stateReasonText = (TextView) findViewById(R.id.tx_top_state2);
		
		publishLayout = (LinearLayout) findViewById(R.id.ln_purchase_how_publish);

		productNameText = (TextView) findViewById(R.id.purchasing_detail_name);
		purchaseCountText = (TextView) findViewById(R.id.purchasing_detail_count);
		budgetText = (TextView) findViewById(R.id.purchasing_detail_budget);

		regionText = (TextView) findViewById(R.id.purchasing_detail_complete_region);
		descText = (TextView) findViewById(R.id.purchasing_detail_desc);
		contactNameText = (TextView) findViewById(R.id.purchasing_detail_people_name);
		phoneText = (TextView) findViewById(R.id.purchasing_detail_phone);

		sampleText = (TextView) findViewById(R.id.purchasing_detail_product_demo);
		freightText = (TextView) findViewById(R.id.purchasing_detail_freight);
		
		endTimeText = (TextView) findViewById(R.id.purchasing_detail_end_time);
		
		industryText = (TextView) findViewById(R.id.tx_send_to_industry);
		industryLayout = (LinearLayout) findViewById(R.id.ln_send_to_industry);
		peopleNameLayout = (LinearLayout) findViewById(R.id.ln_detail_people_name);
		phoneLayout = (LinearLayout) findViewById(R.id.ln_detail_phone);
		
		actionButton.setOnClickListener(actionClickListener);
		bidLayout.setOnClickListener(bidListClickListener);
	}

}

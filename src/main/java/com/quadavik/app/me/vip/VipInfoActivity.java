/*
 * Shows VIP membership price options fetched from the app service and lets the user pick one or
 * invite contacts. onResume starts a request guarded by the loading flag. dataCallback parses the
 * result into deadLinePrices and serviceDescs and posts updatePayViews, which rebuilds the price
 * rows and fades in the hidden scroll view. payClickListener serves both the invite button and
 * every price row, and tells them apart by view id and by the bean stored in the row's tag.
 */
package com.quadavik.app.me.vip;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadavik.AbstractBaseActivity;
import com.quadavik.AddContacts2Activity;
import com.quadavik.R;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.MobclickAgentUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.api.DelegatingCallback;
import com.bellatro.client.android.api.LoadCallback;
import com.bellatro.client.android.pojos.DeadLinePriceBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class VipInfoActivity extends AbstractBaseActivity {
	
	private View scrollView;
	private View inviteButton;

	private ViewGroup payLayout;

	private ImageView tipsImage;

	/**
	 * Filled by dataCallback in the order 12, 6, 3, 1 months, so the rows appear longest term
	 * first; the capacity is only an initial size.
	 */
	private final ArrayList<DeadLinePriceBean> deadLinePrices = new ArrayList<DeadLinePriceBean>(4);
	
	private final ArrayList<String> serviceDescs = new ArrayList<String>(7);

	/**
	 * Set in onResume before the request and cleared in onError and onFinish, so a new request is
	 * not started while one is pending; volatile makes a change from any thread visible to the
	 * next onResume check.
	 */
	private volatile boolean loading;

	/**
	 * Runs through mHandler after parsing, hides the loading indicator and rebuilds every row from
	 * deadLinePrices, so running it again does not stack rows.
	 */
	private final Runnable updatePayViews = new Runnable() {
		@Override
		public void run() {
			LayoutInflater inflater = getLayoutInflater();
			getActivityHelper().hideLoading();

			// ////////////////// pay section
			View itemView;

			// clear all pay views
			payLayout.removeAllViews();

			for (final DeadLinePriceBean bean : deadLinePrices) {
				if (bean != null) {
					itemView = inflater.inflate(R.layout.item_vip_info_pay, null);
					View itemLayout = itemView.findViewById(R.id.item);
					ImageView imageView = (ImageView)itemView.findViewById(R.id.ic_icon);
					TextView labelTextView = (TextView) itemView.findViewById(R.id.text_label);
					TextView payTextView = (TextView) itemView.findViewById(R.id.text_pay);
					TextView discountPayTextView = (TextView) itemView.findViewById(R.id.text_discount_pay);

					// sale image
					if (bean.hot == 1) {
						// A hot bean gets the hot badge and red price even when it also has a
						// discount; with neither, the badge is hidden.
						imageView.setImageResource(R.drawable.hot_sale);
						discountPayTextView.setTextColor(Color.rgb(255, 75, 75));
					} else if (bean.discount > 0) {
						imageView.setImageResource(R.drawable.sale);
					}else{
						imageView.setVisibility(View.GONE);
					}

					// label * month vip member
					labelTextView.setText(getString(R.string.text_me_user_n_month_vip_member, String.valueOf(bean.month)));

					// discounted price
					discountPayTextView.setText("￥" + bean.price + "元");

					// original price, struck through
					SpannableString spannableString = new SpannableString("￥" + (bean.price + bean.discount) + "元");
					// The original price is price plus discount, e.g. price 30 and discount 10
					// show 30 as the price and a struck-through 40.
					spannableString.setSpan(new StrikethroughSpan(), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

					payTextView.setText(spannableString);

					// discount <= 0, hide the original price text view.
					if (bean.discount <= 0) {
						// Without a discount the struck-through text would only repeat the price,
						// so it is hidden.
						payTextView.setVisibility(View.GONE);
					}

					// set bean to layout.
					itemLayout.setTag(R.id.tag_bean, bean);
					// payClickListener reads the bean stored under tag_bean back to pick the plan.
					itemLayout.setOnClickListener(payClickListener);

					// adding view to parent view.
					payLayout.addView(itemView);
				}
			}
			
			// show view
			scrollView.setVisibility(View.VISIBLE);
			scrollView.startAnimation(AnimationUtils.loadAnimation(VipInfoActivity.this, android.R.anim.fade_in));
		}
	};

	private final View.OnClickListener payClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The invite button carries no tag_bean, so this id check decides which branch runs.
			if (v.getId() == R.id.invite_button) {
				// invite contacts
				Intent intent = new Intent(getMainActivity(), AddContacts2Activity.class);
				startSlideUpActivity(intent);
				
				MobclickAgentUtils.onEvent(getMainActivity(), "ClickInvitedToSendVIP", "点击邀请人脉送会员");
				MobclickAgentUtils.onEvent(getMainActivity(), "Me_VIP_Apply_v1635", "我_高级会员_点击申请");
			} else {
				// A view with no bean in its tag does nothing; the pay screen receives the bean as
				// extra_deadLinePricePayBean.
				DeadLinePriceBean payBean = (DeadLinePriceBean) v.getTag(R.id.tag_bean);
				if (payBean != null) {
					Intent intent = new Intent(VipInfoActivity.this, VipPayInfoActivity.class);
					intent.putExtra("extra_deadLinePricePayBean", payBean);
					// Only the 1, 3, 6 and 12 month plans log events and open the pay screen; any
					// other month value is ignored.
					switch(payBean.month) {
					case 1:
						MobclickAgentUtils.onEvent(getMainActivity(), "BuyOneMonth", "购买1个月会员");
						MobclickAgentUtils.onEvent(getMainActivity(), "Me_VIP_1Month_v1635", "我_高级会员_开通1个月会员");
						startActivity(intent);
						break;
					case 3:
						MobclickAgentUtils.onEvent(getMainActivity(), "BuyThreeMonth", "购买3个月会员");
						MobclickAgentUtils.onEvent(getMainActivity(), "Me_VIP_3Month_v1635", "我_高级会员_开通3个月会员");
						startActivity(intent);
						break;
					case 6:
						MobclickAgentUtils.onEvent(getMainActivity(), "BuySixMonth", "购买6个月会员");
						MobclickAgentUtils.onEvent(getMainActivity(), "Me_VIP_6Month_v1635", "我_高级会员_开通6个月会员");
						startActivity(intent);
	                    break;
					case 12:
						MobclickAgentUtils.onEvent(getMainActivity(), "BuyTwelveMonth", "购买12个月会员");
						MobclickAgentUtils.onEvent(getMainActivity(), "Me_VIP_12Moneth_v1635", "我_高级会员_开通12个月会员");
						startActivity(intent);
						break;
					}
				}
			}

		}
	};

	private final LoadCallback<JSONObject> dataCallback = new DelegatingCallback() {

		@Override
		public void onError(Exception ex) {
			loading = false;
			getActivityHelper().handleError(ex);
		}

		public void bindResult(JSONObject jo, LoadCallback.LoadState loadState) throws Exception {
			// Missing keys fall back to empty JSON objects, so an absent Result or price entry is
			// skipped instead of throwing.
			jo = JSONUtils.getJSONObject(jo, "Result", JSONUtils.EMPTY_JSONOBJECT);

			JSONObject joDeadLinePrice = JSONUtils.getJSONObject(jo, "deadLinePrice", JSONUtils.EMPTY_JSONOBJECT);
			JSONObject jo1 = JSONUtils.getJSONObject(joDeadLinePrice, "1", JSONUtils.EMPTY_JSONOBJECT);
			JSONObject jo3 = JSONUtils.getJSONObject(joDeadLinePrice, "3", JSONUtils.EMPTY_JSONOBJECT);
			JSONObject jo6 = JSONUtils.getJSONObject(joDeadLinePrice, "6", JSONUtils.EMPTY_JSONOBJECT);
			JSONObject jo12 = JSONUtils.getJSONObject(joDeadLinePrice, "12", JSONUtils.EMPTY_JSONOBJECT);

			if (JSONUtils.isNotEmpty(jo12)) {
				deadLinePrices.add(new DeadLinePriceBean(jo12));
			}

			if (JSONUtils.isNotEmpty(jo6)) {
				deadLinePrices.add(new DeadLinePriceBean(jo6));
			}

			if (JSONUtils.isNotEmpty(jo3)) {
				deadLinePrices.add(new DeadLinePriceBean(jo3));
			}

			if (JSONUtils.isNotEmpty(jo1)) {
				deadLinePrices.add(new DeadLinePriceBean(jo1));
			}
			
			// Blank entries are dropped, and if none remain five built-in descriptions are used,
			// so the list is never empty after a successful bind.
			JSONArray serviceDescsJSONArray = JSONUtils.getJSONArray(jo, "serviceDesc", JSONUtils.EMPTY_JSONARRAY);
			if(JSONUtils.isNotEmpty(serviceDescsJSONArray)) {
				String item;
				for(int i = 0; i < serviceDescsJSONArray.length(); i++) {
					item = serviceDescsJSONArray.getString(i);
					if(StringUtils.isNotEmpty(item)) {
						serviceDescs.add(item);
					}
				}
			}
			if(serviceDescs.isEmpty()) {
				// set default service description.
				serviceDescs.add(getString(R.string.text_vip1_page));
				serviceDescs.add(getString(R.string.text_vip2_page));
				serviceDescs.add(getString(R.string.text_vip3_page));
				serviceDescs.add(getString(R.string.text_vip4_page));
				serviceDescs.add(getString(R.string.text_vip5_page));
			}

			// The rows are built from mHandler's queue rather than inside this callback.
			mHandler.post(updatePayViews);
		}

		@Override
		public void onFinish(Object o, LoadCallback.LoadState loadState) throws Exception {
			try {
				bindResult((JSONObject) o, loadState);
			} finally {
				// Clearing the flag in finally lets the next onResume retry even when bindResult
				// throws.
				loading = false;
			}
		}
	};

	@Override
	protected int getActivityFinishAminationAction() {
		return ACTIVITY_FINISH_WAY_IS_SLIDE_RIGHT_OUT;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.setContentView(R.layout.me_vip_info);
		super.onCreate(savedInstanceState);

		scrollView = findViewById(R.id.scrollView);
		inviteButton = findViewById(R.id.invite_button);
		payLayout = (ViewGroup) findViewById(R.id.pay_layout);
		tipsImage = (ImageView) findViewById(R.id.image_tips);

		// Hidden until updatePayViews has rows to show.
		scrollView.setVisibility(View.GONE);
		inviteButton.setOnClickListener(payClickListener);

		getNavigationBarHelper().titleLabel.setText(R.string.text_me_goto_vip_member);
		getNavigationBarHelper().showBackButton();
		getNavigationBarHelper().navRightLayout.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// The data is fetched on resume until a price has loaded, unless a request is still
		// pending. Results are appended to the lists, not replaced.
		if(!loading && (deadLinePrices.isEmpty() || serviceDescs.isEmpty())) {
			// A successful bind always leaves serviceDescs non-empty, so after one only an empty
			// price list triggers another request.
			loading = true;
			getActivityHelper().showLoading();
	
			// get dead line prices.
			getAppService().getVipInfo(dataCallback);
		}
	}
}

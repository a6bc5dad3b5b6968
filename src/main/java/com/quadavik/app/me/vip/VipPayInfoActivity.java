/*
 * Shows the price of a VIP period passed in through the intent and lets the user pay for it with
 * Alipay or WeChat. Tapping pay sends createVipOrder with the month count and a pay-way code.
 * orderCallback then reads the server's order and, based on payWayType, either hands a
 * Base64-decoded order string to AliPay.pay or decodes WeChat parameters, signs them and sends a
 * PayReq. payWayType is shared state: the pay click writes it before the request and the callback
 * reads it, so it must be set before createVipOrder. The Alipay result goes through payHandler,
 * which refreshes account info on success and then finishes the activity.
 */
package com.quadavik.app.me.vip;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.android.app.sdk.AliPay;
import com.quadavik.AbstractBaseActivity;
import com.quadavik.R;
import com.quadavik.digest.Sha1Hex;
import com.quadavik.ui.ShareManager;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.MobclickAgentUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.api.DelegatingCallback;
import com.bellatro.client.android.api.LoadCallback;
import com.bellatro.client.android.entity.connect.WeiXin;
import com.bellatro.client.android.pojos.DeadLinePriceBean;
import com.tencent.mm.sdk.modelpay.PayReq;

import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * VIP缴费信息页面
 */
public class VipPayInfoActivity extends AbstractBaseActivity {
	
	/**
	 * The two radios are kept mutually exclusive by the check-change listeners set in onCreate,
	 * not by a RadioGroup.
	 */
	private RadioButton wechatRadio;
	private RadioButton alipayRadio;
	/**
	 * Tapping one of these rows checks its radio through payWayClickListener.
	 */
	private View wechatWayView;
	private View alipayWayView;
	private Button payButton;
	
	private TextView priceTitleView;
	private TextView priceView;
	private TextView discountPriceView;
	
	/**
	 * Null when the intent has no such extra; onCreate then binds no views and attaches no
	 * listeners.
	 */
	private DeadLinePriceBean priceBean;
	
	/**
	 * 0 means Alipay and 1 means WeChat; payClickListener writes it and orderCallback branches on
	 * it.
	 */
	private int payWayType = 0;
	private final View.OnClickListener payWayClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Checking a radio here fires its check-change listener, which unchecks the other one.
			final int viewId = v.getId();
			if(viewId == R.id.pay_way_alipay) {
				// 选择支付宝
				alipayRadio.setChecked(true);
			} else if(viewId == R.id.pay_way_wechat) {
				// 选择微信支付
				wechatRadio.setChecked(true);
			}
		}
	};
	
	private final View.OnClickListener payClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(wechatRadio.isChecked() || alipayRadio.isChecked()) {
				// 选择支付宝或微信支付
				if(alipayRadio.isChecked()) {
					payWayType = 0;
				} else if(wechatRadio.isChecked()) {
					payWayType = 1;
					
					// Returns before the loading indicator is shown, so no order is created and
					// nothing needs hiding.
					if(!new ShareManager(VipPayInfoActivity.this).isWeixinInstalled()) {
						// 如果微信没安装则不允许支付
						return;
					}
				}
				
				// The loading indicator shown here is hidden in orderCallback.onComplete, whether
				// the request succeeds or fails.
				getActivityHelper().showLoading();
				getAppService().createVipOrder(priceBean.month, payWayType, orderCallback);
			} else {
				// 选择支付方式
				Toast.makeText(getMainActivity(), R.string.text_pay_select, Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	/**
	 * onFinish casts the raw result to JSONObject and passes it to handleResult, onComplete hides
	 * the loading indicator, and onError hands the exception to the activity helper.
	 */
	private final LoadCallback<JSONObject> orderCallback = new DelegatingCallback() {
		
		public void handleResult(JSONObject result,
				LoadCallback.LoadState loadState) throws Exception {
			
			// A missing "Result" object or "order" string gives an empty order, so no payment is
			// started.
			JSONObject retResult = JSONUtils.getJSONObject(result, "Result", JSONUtils.EMPTY_JSONOBJECT);
			String orderInfo = JSONUtils.getString(retResult, "order", "");
			if(StringUtils.isNotEmpty(orderInfo)) {
				switch (payWayType) {
				case 0:
					// 支付宝支付
					MobclickAgentUtils.onEvent(getMainActivity(), "alipayPay", "通过淘宝支付点击数");
					
					// The Alipay order arrives Base64-encoded and is decoded to UTF-8 text before
					// it is passed to the SDK.
					byte[] orderBytes = Base64.decode(orderInfo, Base64.DEFAULT);
					final String finnalOrderInfo = new String(orderBytes, "utf-8");
					
					// The string returned by pay is wrapped in a what=1 message so that
					// payHandler.handleMessage processes it on the handler's thread.
					String orderResult = new AliPay(VipPayInfoActivity.this, payHandler).pay(finnalOrderInfo);
					Message msg = new Message();
					msg.what = 1;
					msg.obj = orderResult;
					payHandler.sendMessage(msg);
					break;

				case 1:
					// 微信支付
					MobclickAgentUtils.onEvent(getMainActivity(), "weChatPay", "通过微信支付点击数");
					
					// The WeChat order is a JSON object holding retcode and retmsg, where retmsg
					// is itself Base64-encoded JSON carrying the payment parameters.
					JSONObject wexinOrderJSONObject = new JSONObject(orderInfo);
					String orderStr = JSONUtils.getString(wexinOrderJSONObject, "retmsg", "").trim();
					
					int retCode = JSONUtils.getInt(wexinOrderJSONObject, "retcode", -1);
					// A missing retcode defaults to -1 and leads to the failure toast.
					if(retCode >= 0) {
						orderBytes = Base64.decode(orderStr, Base64.DEFAULT);
						orderStr = new String(orderBytes, "utf-8");
						
						wexinOrderJSONObject = new JSONObject(orderStr);
						String timestamp = JSONUtils.getString(wexinOrderJSONObject, "timestamp", "").trim();
						String nonceStr = JSONUtils.getString(wexinOrderJSONObject, "noncestr", "").trim();
						String appId = JSONUtils.getString(wexinOrderJSONObject, "appid", "").trim();
						String partnerId = JSONUtils.getString(wexinOrderJSONObject, "partnerid", "").trim();
						String appKey = JSONUtils.getString(wexinOrderJSONObject, "appkey", "").trim();
						String prepayId = JSONUtils.getString(wexinOrderJSONObject, "prepayid", "").trim();
						
						sendWeChatPayRequest(appId, appKey, nonceStr, partnerId, prepayId, timestamp);
						
					} else {
						// The toast is posted through payHandler so that it runs on the thread
						// that handler belongs to.
						payHandler.post(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(getMainActivity(), "订单提交失败", Toast.LENGTH_LONG).show();
							}
						});
					}
					break;

				default:
					break;
				}
			}
		}
		
		@Override
		public void onComplete() {
			getActivityHelper().hideLoading();
		}
		
		@Override
		public void onError(Exception e) {
			getActivityHelper().handleError(e);
		}
		
		@Override
		public void onFinish(Object result, LoadCallback.LoadState loadState) throws Exception {
			handleResult((JSONObject) result, loadState);
		}
	};
	
	/**
	 * Joins the pairs in list order as name=value separated by '&', then hashes the text with
	 * SHA-1 hex; for example [("a","1"),("b","2")] gives "a=1&b=2". The loop stops before the last
	 * pair so that no '&' trails the string.
	 */
	private String buildWeChatSign(List<NameValuePair> signList) {
		StringBuilder buff = new StringBuilder();
		int i = 0;
		for (; i < signList.size()-1; i++) {
			buff.append(signList.get(i).getName());
			buff.append('=').append(signList.get(i).getValue());
			buff.append('&');
		}
		buff.append(signList.get(i).getName()).append('=').append(signList.get(i).getValue());
		
		String sign = Sha1Hex.sha1Hex(buff.toString());
		return sign;
	}
	
	/**
	 * appKey is used only in the signature and is not set on the request. The boolean from sendReq
	 * is returned, but the caller ignores it.
	 */
	private boolean sendWeChatPayRequest(String appId, String appKey, String nonceStr, String partnerId, String prepayId, String timeStamp) {
		WeiXin.getInstance(this);
		
		PayReq request = new PayReq();
		request.appId = appId;
		request.partnerId = partnerId;
		request.prepayId = prepayId;
		request.nonceStr = nonceStr;
		request.timeStamp = String.valueOf(timeStamp);
		// This value must match the "package" entry in the sign list, or the signature will not
		// cover what is sent.
		request.packageValue = "Sign=WXPay";
		// The keys are added in alphabetical order, and buildWeChatSign keeps list order, so the
		// signed string follows that order.
		List<NameValuePair> signList = new LinkedList<NameValuePair>();
		signList.add(new BasicNameValuePair("appid", appId));
		signList.add(new BasicNameValuePair("appkey", appKey));
		signList.add(new BasicNameValuePair("noncestr", nonceStr));
		signList.add(new BasicNameValuePair("package", "Sign=WXPay"));
		signList.add(new BasicNameValuePair("partnerid", partnerId));
		signList.add(new BasicNameValuePair("prepayid", prepayId));
		signList.add(new BasicNameValuePair("timestamp", timeStamp));
		request.sign = buildWeChatSign(signList);
		
		return WeiXin.getInstance(this).iwxapi.sendReq(request);
	}
	
	/**
	 * Only what=1, posted by the Alipay branch, is handled; any other message is ignored.
	 */
	@SuppressLint("HandlerLeak")
	private final Handler payHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 支付宝通知
			case 1: {
				// The status parsed from the Alipay result string is compared with a fixed success
				// text. The account is refreshed only on a match, but the activity finishes in
				// every case.
				AlipayResult.Event event = new AlipayResult.Event((String) msg.obj);
				if(event.getStatus().equals("操作成功")) {
					getAppService().refreshAccountInfo((LoadCallback) null);
				}
				
				finish();
				break;
			}
			
			default:
				break;
			}
		}
	};
	
	@Override
	protected int getActivityFinishAminationAction() {
		return ACTIVITY_FINISH_WAY_IS_SLIDE_RIGHT_OUT;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so the base class's onCreate runs with the
		// content view already in place.
		super.setContentView(R.layout.vip_pay);
		super.onCreate(savedInstanceState);
		
		priceBean = (DeadLinePriceBean) getIntent().getParcelableExtra("extra_deadLinePricePayBean");
		if(priceBean != null) {
			priceTitleView = (TextView) findViewById(R.id.text_pay_title);
			priceView = (TextView) findViewById(R.id.text_pay);
			discountPriceView = (TextView) findViewById(R.id.text_discount_pay);
			
			alipayWayView = findViewById(R.id.pay_way_alipay);
			wechatWayView = findViewById(R.id.pay_way_wechat);
			alipayRadio = (RadioButton) findViewById(R.id.radio_alipay);
			wechatRadio = (RadioButton) findViewById(R.id.radio_wechat);
			payButton = (Button) findViewById(R.id.button_pay);
			
			priceTitleView.setText(priceBean.desc);
			// The price is prefixed with the yuan sign and formatted into a string resource.
			priceView.setText(getString(R.string.v2_text_pay_money_info, "￥"+priceBean.price));
			discountPriceView.setText(getString(R.string.v2_text_pay_discount_money_info, priceBean.discount));
			// The discount line is shown only when discount is positive.
			discountPriceView.setVisibility(priceBean.discount > 0 ? View.VISIBLE : View.GONE);
			
			alipayWayView.setOnClickListener(payWayClickListener);
			wechatWayView.setOnClickListener(payWayClickListener);
			// Alipay is preselected before the check-change listeners are attached, so no listener
			// runs for this call.
			alipayRadio.setChecked(true);
			payButton.setOnClickListener(payClickListener);
			
			alipayRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if(isChecked) {
						wechatRadio.setChecked(false);
					}
				}
			});
			
			wechatRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if(isChecked) {
						alipayRadio.setChecked(false);
					}
				}
			});
			
			getNavigationBarHelper().titleLabel.setText(R.string.v3_text_vip_pay);// 设置标题栏的中间文本
			getNavigationBarHelper().showBackButton();// 设置返回按钮为可见状态
			getNavigationBarHelper().navLeft.setVisibility(View.INVISIBLE);
		}
	}
	
}

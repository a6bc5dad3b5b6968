/*
 * Loads one bid by the id in the intent and shows its details with the bidder's profile row, a
 * gallery, and message and phone actions. onCreate reads extra_bid_id and extra_booleanPath and
 * wires the back and profile clicks, then loadBidDetail asks getAppService().getBidDetail for the
 * bid. The callback parses Result.data into the bid and user fields and then posts itself to
 * mHandler, so run() binds the gallery and the detail views. bindDetail stores the phone, uid,
 * name and a bid JSON as view tags, which the click listeners read back later. fromBooleanPath
 * only chooses between message-path and buy-list analytics event names.
 */
package com.quadavik.app.takebusiness;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quadavik.AbstractBaseActivity;
import com.quadavik.R;
import com.quadavik.UserProfileActivity;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.LogUtils;
import com.bellatro.android.util.MobclickAgentUtils;
import com.bellatro.android.util.NumberUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapter.IdentityTextHelper;
import com.bellatro.client.android.adapterbean.BidAdapterBean;
import com.bellatro.client.android.adapterbean.UserAdapterBean;
import com.bellatro.client.android.api.ApiRequest;
import com.bellatro.client.android.api.ApiCallback;
import com.bellatro.client.android.widget.ImageGalleryViewPagerLayout;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 *
 * 投标详情
 * 
 */
public class CheckBusinessActivity extends AbstractBaseActivity {
	
	@ViewInject(R.id.tv_product_name)
	private TextView productNameText;
	
	@ViewInject(R.id.tv_unit_price)
	private TextView unitPriceText;
	
	@ViewInject(R.id.tv_bid_city)
	private TextView cityText;
	
	@ViewInject(R.id.tv_bid_brand)
	private TextView brandText;

	@ViewInject(R.id.tv_bid_desc)
	private TextView descText;
	
	@ViewInject(R.id.bt_message)
	private Button messageButton;
	
	@ViewInject(R.id.bt_phone)
	private Button phoneButton;
	
	@ViewInject(R.id.iv_back)
	private ImageView backImage;
	
	@ViewInject(R.id.ll_user)
	private View userLayout;
	
	BidAdapterBean bid;
	
	UserAdapterBean user;
	
	@ViewInject(R.id.user_info_layout)
	private ViewGroup userInfoLayout;
	
	/** 画廊 */
	@ViewInject(R.id.gallery)
	private ViewGroup galleryLayout;
	
	/**
	 * Held so that the callback's bean constructors get the activity as context, not the anonymous
	 * callback.
	 */
	private Context context;
	
	private int bidId;
	
	private boolean fromBooleanPath = false;
	
	/** 打电话 */
	View.OnClickListener phoneClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The number comes from the tag that bindDetail sets to user.mPhone; a null or empty
			// value shows a toast instead of dialing.
			String phone = (String) v.getTag();
			if(StringUtils.isEmpty(phone)){
				Toast.makeText(getMainActivity(), getResources().getString(R.string.text_my_bid_detail_info6), Toast.LENGTH_SHORT).show();
			}else{
				// ACTION_DIAL opens the dialer with "tel:" plus the phone filled in; it does not
				// place the call.
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));  
				startActivity(intent);
				if(fromBooleanPath){
					MobclickAgentUtils.onEvent(getMainActivity(), "Message_MyPurchaseList_PurchaseOfferPage_OfferDetails_Call_v170", "消息_新报价_采购报价_报价详情_打电话");
				}else{
					MobclickAgentUtils.onEvent(getMainActivity(), "Buy_MyPurchaseList_PurchaseOfferPage_OfferDetails_Call_v170", "买_我的采购列表_采购报价_报价详情_打电话");
				}
				
			}
		}
	};
	
	/** 访问个人资料 */
	View.OnClickListener profileClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// user stays null until the bid detail has loaded, so taps before then do nothing.
			if(user != null){
				Intent intent = new Intent(getMainActivity(), UserProfileActivity.class);
				intent.putExtra("extra_uid", user.mUid);
				// Request code 198; onActivityResult in this class only forwards to super.
				startActivityForResult(intent, 198);
				if(fromBooleanPath){
					MobclickAgentUtils.onEvent(getMainActivity(), "Message_MyPurchaseList_PurchaseOfferPage_OfferDetails_SellerProfile_v170", "消息_新报价_采购报价_报价详情_卖家个人资料");
				}else{
					MobclickAgentUtils.onEvent(getMainActivity(), "Buy_MyPurchaseList_PurchaseOfferPage_OfferDetails_SellerProfile_v170", "买_我的采购列表_采购报价_报价详情_卖家个人资料");
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    // The layout is set before super.onCreate, and the injected views are first used in
	    // initListeners afterward.
	    super.setContentView(R.layout.bid_detail);
		super.onCreate(savedInstanceState);
		
		context = this;
		
		bidId = getIntent().getIntExtra("extra_bid_id",0);
		
		fromBooleanPath = getIntent().getBooleanExtra("extra_booleanPath", false);
		
		// A missing extra reads as 0 and leads to finish().
		if(bidId == 0){
			finish();
		}
		
		getNavigationBarHelper().titleLabel.setText(R.string.text_offer_title);
		getNavigationBarHelper().showBackButton();
		getNavigationBarHelper().navRight.setVisibility(View.GONE);
		getNavigationBarHelper().navLeft.setVisibility(View.GONE);
		
		initListeners();

		loadBidDetail();
	}
	
	public void initListeners() {
		backImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		userLayout.setOnClickListener(profileClickListener);
	}
	
	public void loadBidDetail(){
		// The loading status is cleared by hideLoading in onFinish, and failures go to
		// handleError.
		getActivityHelper().setStatusFromResId(R.string.text_loading);
		ApiCallback callback = new ApiCallback() {

			@Override
			public void onError(Exception e) {
				getActivityHelper().handleError(e);
			}

			@Override
			public void onFinish(Object result, ApiRequest.RequestInfo ri) throws Exception {
				getActivityHelper().hideLoading();
				JSONObject json = (JSONObject) result;
				
				// Each lookup passes EMPTY_JSONOBJECT as its fallback, so the chain Result, data,
				// userInfo still yields a JSONObject when a key is absent.
				JSONObject data = JSONUtils.getJSONObject(json, "Result", JSONUtils.EMPTY_JSONOBJECT);
				data = JSONUtils.getJSONObject(data, "data", JSONUtils.EMPTY_JSONOBJECT);
				
				JSONObject userJson = JSONUtils.getJSONObject(data, "userInfo", JSONUtils.EMPTY_JSONOBJECT);
				// user always gets a new bean here, so after a load bindDetail takes its non-null
				// branch.
				user = new UserAdapterBean(context, userJson, false);
				
				bid = new BidAdapterBean(context, data, -1);
				
				// The callback is itself the Runnable; posting it means run() does the view
				// binding through mHandler rather than directly inside onFinish.
				mHandler.post(this);
			}

			@Override
			public void run() {
				bindGallery();
				bindDetail();
			}
		};
		getAppService().getBidDetail(bidId, callback);
	}
	
	public void bindDetail() {
		
		
		productNameText.setText(bid.mProductName);
		// The price is formatted by NumberUtils.toThousandSymbolString and followed by "元/" and
		// the unit, so a unit of "kg" gives text ending in "元/kg".
		unitPriceText.setText(NumberUtils.toThousandSymbolString(bid.mBidPrice)+"元/"+ bid.mUnit);
		cityText.setText(bid.mCity);
		if(StringUtils.isEmpty(bid.mBrand)){
			brandText.setText(getString(R.string.text_brand_unlimited));
		}else{
			brandText.setText(bid.mBrand);
		}
		descText.setText(bid.mDescription);
		if(user == null){ 
			userInfoLayout.removeAllViews();
			userLayout.setVisibility(View.GONE);
		}else{
			userLayout.setVisibility(View.VISIBLE);

			//缺省初始化头像信息视图帮助类
			IdentityTextHelper itHelper = new IdentityTextHelper(this, null);
			itHelper.userClickListener = getActivityHelper().profileClickListener;
			itHelper.chatClickListener = getActivityHelper().privateMessageClickListener;
			itHelper.addFriendClickListener = getActivityHelper().dynamicItemClickListener;
			itHelper.followClickListener = getActivityHelper().dynamicItemClickListener;
			
			// UserInfoViewHolder is an inner class, so it has to be created through an itHelper
			// instance.
			IdentityTextHelper.UserInfoViewHolder userInfoViewHolder = itHelper.new UserInfoViewHolder();
			View view = itHelper.createItemView(getLayoutInflater(), userInfoViewHolder, R.layout.item_user);
			
			userInfoViewHolder.setData(user);
			
			userInfoLayout.addView(view);
			if(null!=bid){
				// Carries the purchase, bid, product and publisher ids together with the name,
				// price, unit, city, type and the first picture if there is one. A failing put is
				// only logged, so the keys after it may be missing.
				JSONObject bidJson = new JSONObject();
				try {
					bidJson.put("bidPurchaseId",bid.mPurchaseId);//采购单id
					bidJson.put("bidId", bid.mId);//报价单id
					bidJson.put("bidProductId",bid.mProductId );//产品id
					bidJson.put("bidUId",bid.mUID );//发布人uid
					bidJson.put("bidProductName", bid.mProductName);//产品名称
					bidJson.put("bidProductPrice", bid.mBidPrice);//产品报价
					bidJson.put("bidSupporUnit",bid.mUnit );//单位
					bidJson.put("bidSalesArea",bid.mCity );//产地
					if(null!=bid.mPicList && !bid.mPicList.isEmpty()){
						bidJson.put("bidProductImageUrl",bid.mPicList.get(0));//图片
					}
					bidJson.put("bidSupportType",bid.mSupportType);//类别
				} catch (Exception e) {
					LogUtils.printStackTrace(e);
				}
				// A purchase id of -1 or 0 leaves both message buttons without the tag_json_4 tag.
				if(bid.mPurchaseId == -1 || bid.mPurchaseId == 0){
					//没有采购单
				}else{
					messageButton.setTag(R.id.tag_json_4, bidJson.toString()); //为新消息设置标签
					userInfoViewHolder.messageButton.setTag(R.id.tag_json_4, bidJson.toString());
				}
			}
		}
		// These tags travel with v into privateMessageClickListener below.
		messageButton.setTag(R.id.tag_user_uid, user.mUid);
		messageButton.setTag(R.id.tag_uname, user.mChineseName);
		messageButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(fromBooleanPath){
					MobclickAgentUtils.onEvent(getMainActivity(), "Message_MyPurchaseList_PurchaseOfferPage_OfferDetails_SendMessage_v170", "消息_新报价_采购报价_报价详情_发消息");
				}else{
					MobclickAgentUtils.onEvent(getMainActivity(), "Buy_MyPurchaseList_PurchaseOfferPage_OfferDetails_SendMessage_v170", "买_我的采购列表_采购报价_报价详情_发消息");
				}
				
				// Logs the analytics event first, then passes the same view to the shared private
				// message listener.
				getActivityHelper().privateMessageClickListener.onClick(v);
			}
		});
		
		// Read back by phoneClickListener through getTag.
		phoneButton.setTag(user.mPhone);
		phoneButton.setOnClickListener(phoneClickListener);
	}
	
	void bindGallery() {
		if(bid == null){
			return;
		}
		// Only mPicList is used here; an empty list becomes one empty string, so setImageUrls
		// still gets one entry.
		ArrayList<String> imageUrlList = new ArrayList<String>(bid.mPicList);
		if(imageUrlList.isEmpty()){
			imageUrlList.add("");
		}
		ImageGalleryViewPagerLayout galleryViewPagerLayout = null;
		// Reuses an existing gallery child, so loading again does not add a second gallery.
		if (galleryLayout.getChildCount() > 0) {
			galleryViewPagerLayout = (ImageGalleryViewPagerLayout) galleryLayout.getChildAt(0);
		} else {
			galleryViewPagerLayout = new ImageGalleryViewPagerLayout(this).init(this);
			galleryLayout.addView(galleryViewPagerLayout);
		}
		galleryViewPagerLayout.setImageUrls(imageUrlList);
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

/*
 * Shows one bid received on a purchase and lets the buyer call the bidder, open their profile,
 * exchange cards, send a message, or mark the bid as interesting or not. onCreate reads the bid
 * id, purchase id and closed flag from the intent, wires the listeners that need no data, then
 * calls loadBidDetail. When the reply arrives, its callback builds the user and product beans and
 * posts to mHandler, which fills the user info, the product info with the image pager, the status
 * views and the button tags, in that order. A successful interest update refreshes user data and
 * finishes with RESULT_OK.
 */
package com.quadavik.app.purchase.bid;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quadavik.AbstractBaseActivity;
import com.quadavik.LookImageActivity;
import com.quadavik.R;
import com.quadavik.UserProfileActivity;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.LogUtils;
import com.bellatro.android.util.MobclickAgentUtils;
import com.bellatro.android.util.NumberUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapterbean.ProductAdapterBean;
import com.bellatro.client.android.adapterbean.UserAdapterBean;
import com.bellatro.client.android.api.DelegatingCallback;
import com.bellatro.client.android.api.LoadCallback;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查看收到的报价详细
 */
public class MyReceiveBidDetailActivity extends AbstractBaseActivity {

	/**
	 * Both ids come from intent extras and default to -1 when absent; they are sent with the
	 * detail, interest and call-record requests.
	 */
	int purchaseId;
	int bidId;
	/**
	 * Null until loadBidDetail's callback parses the reply, so listeners bound in bindEvents must
	 * check user before using it.
	 */
	UserAdapterBean user;
	ProductAdapterBean product;

	@ViewInject(R.id.bt_phone)
	private Button btnPhone;
	@ViewInject(R.id.card_exchange)
	private Button btnCardExchange;
	@ViewInject(R.id.send_message)
	private ImageButton btnSendMessage;

	@ViewInject(R.id.ln_top_layout)
	private LinearLayout topStateLayout;
	@ViewInject(R.id.img_top_state)
	private ImageView topStateImage;
	@ViewInject(R.id.tx_top_state)
	private TextView topStateText;

	@ViewInject(R.id.user_item)
	View userItemView;
	@ViewInject(R.id.user_icon)
	private ImageView userIcon;
	@ViewInject(R.id.ic_member_vip)
	private ImageView memberVipIcon;
	@ViewInject(R.id.ic_vip)
	private ImageView vipIcon;
	@ViewInject(R.id.purchasing_detail_userName)
	private TextView userNameText;
	@ViewInject(R.id.purchasing_detail_cityIndustry)
	private TextView cityIndustryText;
	@ViewInject(R.id.text_user_company_job)
	private TextView companyJobText;

	@ViewInject(R.id.product_name)
	private TextView productNameText;
	@ViewInject(R.id.product_brand)
	private TextView productBrandText;
	@ViewInject(R.id.product_region)
	private TextView productRegionText;
	@ViewInject(R.id.product_area)
	private TextView productAreaText;
	@ViewInject(R.id.product_price)
	private TextView productPriceText;
	@ViewInject(R.id.product_phone)
	private TextView productPhoneText;
	@ViewInject(R.id.product_desc)
	private TextView productDescText;

	private ViewPager viewPager;
	private ViewGroup indicatorGroup;

	/**
	 * When true, updateStatusView hides the bottom action buttons whatever the review status is.
	 */
	private boolean isPurchaseClosed;

	@ViewInject(R.id.bottom_layout)
	private LinearLayout bottomLayout;
	@ViewInject(R.id.bt_bid_interested_in)
	private Button btnInterested;
	@ViewInject(R.id.bt_bid_not_interested_in)
	private Button btnNotInterested;

	/**
	 * One inflated page per product picture; pagerAdapter.getCount returns this list's size, so it
	 * must be filled before the indicators are built and the adapter is set.
	 */
	private final List<View> pageViews = new ArrayList<View>();
	private final List<ImageView> indicatorViews = new ArrayList<ImageView>();

	@Override
	protected Activity getMainActivity() {
		return MyReceiveBidDetailActivity.this;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 设置内容视图
		setContentView(R.layout.my_bid_receive_detail);

		// The layout is set before super.onCreate, and bindEvents later dereferences the
		// @ViewInject fields, so they must be bound by the time it runs.
		super.onCreate(savedInstanceState);

		// 设置Title
		getNavigationBarHelper().titleLabel.setText(R.string.text_my_bid_detail_title);
			
		getNavigationBarHelper().showBackButton();

		// 隐藏最右边按钮
		getNavigationBarHelper().navRight.setVisibility(View.GONE);

		// Read before loadBidDetail, because the detail request is keyed by these values.
		bidId = getIntent().getIntExtra("extra_bidId", -1);
		purchaseId = getIntent().getIntExtra("extra_purchaseId", -1);
		isPurchaseClosed = getIntent().getBooleanExtra("extra_purchase_is_close", false);
		// 绑定事件
		bindEvents();

		// 加载报价详情
		loadBidDetail();
	}

	@Override
	protected int getActivityFinishAminationAction() {
		return ACTIVITY_FINISH_WAY_IS_SLIDE_RIGHT_OUT;
	}

	public void bindEvents() {
		// 拨打电话
		btnPhone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Before the detail has loaded, user is null, so a tap only shows a toast; a
				// bidder with an empty phone gets the same toast.
				if (user == null || StringUtils.isEmpty(user.mPhone)) {
					Toast.makeText(getMainActivity(), getResources().getString(R.string.text_my_bid_detail_info6), Toast.LENGTH_SHORT).show();
					return;
				}

				// 调起拨打电话窗口
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + user.mPhone));
				// ACTION_DIAL opens the dialer with the number filled in and does not place the
				// call; the call is recorded with the server right after.
				startActivity(intent);

				// 发送统计信息
				getAppService().recordBidPhoneCall(purchaseId, bidId, user != null ? user.mUid : -1L, null);
				MobclickAgentUtils.onEvent(getMainActivity(), "Buy_BidDetail_Call_v1635", "我要买_竞标详情_点击拨打");
			}
		});

		// 初始化
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		indicatorGroup = (ViewGroup) findViewById(R.id.indicatorGroup);
		// The page listener keeps the dot indicators in step with the visible picture.
		viewPager.setOnPageChangeListener(pageChangeListener);
		// Both are hidden until updateStatusView picks one from the loaded review status.
		topStateLayout.setVisibility(View.GONE);
		bottomLayout.setVisibility(View.GONE);

		// Opens the bidder's profile by uid and server id; taps before the load finishes do
		// nothing.
		userItemView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (user == null) {
					return;
				}
				Intent intent = new Intent(getMainActivity(), UserProfileActivity.class);
				intent.putExtra("extra_uid", user.mUid);
				intent.putExtra("extra_serverid", user.mServerId);

				startActivity(intent);
			}
		});
	}

	/**
	 * Runs only from the runnable posted after a successful parse, so user and product are
	 * non-null here. Every card-exchange and chat parameter is attached as a view tag, because the
	 * shared helper listeners receive only the clicked view.
	 */
	public void bindViewData() {

		// 添加名片交换信息
		btnCardExchange.setTag(R.id.tag_user_uid, user.mUid);
		btnCardExchange.setTag(R.id.tag_user_serverid, user.mServerId);
		btnCardExchange.setTag(R.id.tag_user_account, null);
		btnCardExchange.setTag(R.id.tag_uname, user.mChineseName);
		// The prefilled message tag is set only when the product has a name; otherwise that tag is
		// left unset.
		if (StringUtils.isNotEmpty(product.mName)) {
			btnCardExchange.setTag(R.id.tag_message, getString(R.string.text_i_am_buyer_tips_card_exchange, product.mName));
		}
		btnCardExchange.setTag(R.id.tag_notification, true);
		// The start callback switches the label to the already-exchanged text; the failure
		// callback restores the label from the current contact status.
		btnCardExchange.setTag(R.id.tag_callback_start, setCardExchangeTextRunnable);
		btnCardExchange.setTag(R.id.tag_callback_failure, restoreCardExchangeTextRunnable);
		// An existing contact sees the already-exchanged label at once, without any exchange.
		if (getCurrentUser().isContact(user.mUid)) {
			btnCardExchange.setText(R.string.text_my_bid_detail_info7);
		}
		btnCardExchange.setTag(R.id.tag_purchase_id, purchaseId);
		btnCardExchange.setTag(R.id.tag_bid_id, bidId);
		// 名片交换
		btnCardExchange.setOnClickListener(getActivityHelper().dynamicItemClickListener);

		// 添加聊天信息
		btnSendMessage.setTag(R.id.tag_user_uid, user.mUid);
		btnSendMessage.setTag(R.id.tag_uname, user.mChineseName);
		// 拼接报价相关的详情
		JSONObject jsonObject = new JSONObject();
		// Builds a bid summary for the chat. Empty picture URLs are skipped, so a list ["a.jpg",
		// ""] gives "pics": ["a.jpg"]; if a put throws, whatever was added before it is still
		// serialized below.
		try {
			jsonObject.put("purchaseId", purchaseId);
			jsonObject.put("bidId", bidId);
			jsonObject.put("productName", product.mName);
			jsonObject.put("bidPrice", product.mBidPrice);
			jsonObject.put("salesArea", product.mSalesArea);
			JSONArray jsonArray = new JSONArray();
			if (product.mPicList != null) {
				for (int i = 0; i < product.mPicList.size(); i++) {
					String imgUrl = product.mPicList.get(i);
					if (StringUtils.isNotEmpty(imgUrl)) {
						jsonArray.put(imgUrl);
					}
				}
			}
			jsonObject.put("pics", jsonArray);
		} catch (Exception e) {
			e.printStackTrace();
		}
		btnSendMessage.setTag(R.id.tag_json_2, jsonObject.toString());
		// 发送消息
		btnSendMessage.setOnClickListener(getActivityHelper().privateMessageClickListener);

		// 感兴趣按钮绑定事件
		btnInterested.setOnClickListener(bidActionListener);
		// One listener serves both buttons and tells them apart by view id.
		btnNotInterested.setOnClickListener(bidActionListener);
	}

	/**
	 * 报价操作监听器
	 */
	View.OnClickListener bidActionListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// 获取操作
			int usergoodflag = 0;
			// Interested maps to 1 and not interested to -1; any other id leaves the flag at 0.
			switch (v.getId()) {
			case R.id.bt_bid_interested_in:
				usergoodflag = 1;
				MobclickAgentUtils.onEvent(getMainActivity(), "Buy_BidDetail_Interest_v1635", "我要买_竞标详情_点击感兴趣");
				break;
			case R.id.bt_bid_not_interested_in:
				usergoodflag = -1;
				MobclickAgentUtils.onEvent(getMainActivity(), "Buy_BidDetail_Uninterested_v1635", "我要买_竞标详情_点击不感兴趣");
				break;
			}

			// onStart shows the sending status. On finish, ResCode 200 refreshes user data, then
			// toasts, sets RESULT_OK and finishes; any other code only hides the loading
			// indicator, with no message.
			getAppService().updateBidInterest(purchaseId, bidId, usergoodflag, new DelegatingCallback() {

				int resCode;

				final void parseResult(JSONObject jsonObject) throws JSONException {
					// A missing Result or ResCode yields -1, which counts as failure.
					JSONObject jsonObject_Result = JSONUtils.getJSONObject(jsonObject, "Result", JSONUtils.EMPTY_JSONOBJECT);
					resCode = JSONUtils.getInt(jsonObject_Result, "ResCode", -1);
				}

				@Override
				public void onError(Exception e) {
					getActivityHelper().hideLoading();
					getActivityHelper().handleError(e);
				}

				@Override
				public void onFinish(Object result, LoadCallback.LoadState state) throws Exception {
					parseResult((JSONObject) result);
					if (resCode == 200) {
						getAppService().refreshUserData(new DelegatingCallback<JSONObject>() {

							@Override
							public void onComplete() {
								getActivityHelper().hideLoading();
								// The toast, result and finish go through mHandler, like the other
								// UI updates in this activity.
								mHandler.post(new Runnable() {

									@Override
									public void run() {
										Toast.makeText(getMainActivity(), getString(R.string.text_bind_send_successful), Toast.LENGTH_SHORT)
												.show();

										// RESULT_OK makes the list screen's handler for request
										// 251 reload its bids.
										setResult(RESULT_OK);

										finish();
									}
								});
							}
						});

					} else {
						getActivityHelper().hideLoading();
					}
				}

				@Override
				public void onStart() {
					getActivityHelper().setStatusFromResId(R.string.text_sending);
				}
			});
		}
	};

	/**
	 * 数据加载
	 */
	public void loadBidDetail() {
		// The request runs with onStart showing the loading status; onError only reports the
		// error, so the detail views stay unfilled and user stays null.
		DelegatingCallback dataCallback = new DelegatingCallback() {

			final void parseResult(JSONObject jsonObject) throws JSONException {
				// Missing Result, UserInfo or BidInfo objects fall back to empty objects, so both
				// beans are always assigned, even from empty JSON.
				JSONObject jsonObject_Result = JSONUtils.getJSONObject(jsonObject, "Result", JSONUtils.EMPTY_JSONOBJECT);
				JSONObject jsonObject_UserInfo = JSONUtils.getJSONObject(jsonObject_Result, "UserInfo", JSONUtils.EMPTY_JSONOBJECT);
				JSONObject jsonObject_SupplyInfo = JSONUtils.getJSONObject(jsonObject_Result, "BidInfo", JSONUtils.EMPTY_JSONOBJECT);

				// 供应者
				user = new UserAdapterBean(getMainActivity(), jsonObject_UserInfo, false);
				// 商品
				product = new ProductAdapterBean(getMainActivity(), jsonObject_SupplyInfo);
			}

			@Override
			public void onError(Exception e) {
				getActivityHelper().handleError(e);
			}

			@Override
			public void onFinish(Object result, LoadCallback.LoadState state) throws Exception {
				getActivityHelper().hideLoading();

				parseResult((JSONObject) result);

				getActivityHelper().hideLoading();

				// Order matters: fillProductInfo builds the pager before bindViewData, and all
				// four steps read user and product set by parseResult.
				mHandler.post(new Runnable() {

					@Override
					public void run() {

						// 填充用户信息
						fillUserInfo();
						// 填充商品信息
						fillProductInfo();
						// 刷新状态
						updateStatusView();

						// 绑定数据
						bindViewData();

					}
				});
			}

			@Override
			public void onStart() {
				getActivityHelper().setStatusFromResId(R.string.text_loading);
			}
		};
		getAppService().getBidDetail(bidId, purchaseId, -1, -1L, dataCallback);
	}

	public void fillUserInfo() {

		// 设置供应商的信息
		mUserIconImageLoader.showAvatarDefaultRefresh(userIcon, user.mUid, user.mAvatar, true);
		// The member badge shows for any mMember above 0; the verified badge shows only when
		// mVAuth is exactly 1.
		memberVipIcon.setVisibility(user.mMember > 0 ? View.VISIBLE : View.GONE);
		vipIcon.setVisibility(user.mVAuth == 1 ? View.VISIBLE : View.GONE);
		userNameText.setText(user.mChineseName);
		cityIndustryText.setText(getCurrentUser().getCityIndustryText(user.mCity, user.mPersonIUCode));
		String companyJobStr = getCurrentUser().getCompanyJobText(user.mCompany, user.mJob);
		// An empty company/job text hides the line rather than showing it blank.
		if (StringUtils.isNotEmpty(companyJobStr)) {
			companyJobText.setText(companyJobStr);
		} else {
			companyJobText.setVisibility(View.GONE);
		}

	}

	public void fillProductInfo() {
		// 设置商品图片
		setupImagePager();
		// 设置商品详情
		productNameText.setText(product.mName);
		productBrandText.setText(product.mBrand);
		productRegionText.setText(product.mProductArea);
		productAreaText.setText(product.mSalesArea);
		String priceUnitStr;
		// The unit is appended only when one exists: a unit of 斤 gives the price text plus "元/斤",
		// no unit gives the price text plus "元".
		if (StringUtils.isNotEmpty(product.mSupportUnit)) {
			priceUnitStr = NumberUtils.toString(product.mBidPrice) + "元/" + product.mSupportUnit;
		} else {
			priceUnitStr = NumberUtils.toString(product.mBidPrice) + "元";
		}
		productPriceText.setText(priceUnitStr);
		// The contact phone shown in the product block comes from the bidder, not from the
		// product.
		productPhoneText.setText(user.mPhone);

		// 设置商品描述
		productDescText.setText(product.mDesc);
	}

	/**
	 * 刷新状态
	 */
	public void updateStatusView() {

		// 刷新状态 0-待审核 -1-不感兴趣 1-感兴趣
		topStateLayout.setVisibility(View.GONE);
		// Both areas are hidden first, so each status case only needs to reveal its own view.
		bottomLayout.setVisibility(View.GONE);
		// -1 shows a gray "not interested" banner, 1 a blue "interested" banner, 0 (pending) shows
		// the action buttons; any other value leaves both hidden.
		switch (product.mReviewStatus) {
		case -1: // -1-不感兴趣
			topStateLayout.setVisibility(View.VISIBLE);
			topStateImage.setBackgroundResource(R.drawable.ic_no);
			topStateText.setText(getString(R.string.text_my_bid_detail_bid_not_interested_in));
			topStateText.setTextColor(getResources().getColor(R.color.gray));
			break;
		case 0: // 待审核
			bottomLayout.setVisibility(View.VISIBLE);
			break;
		case 1: // 感兴趣
			topStateLayout.setVisibility(View.VISIBLE);
			topStateImage.setBackgroundResource(R.drawable.ic_yes_blue);
			topStateText.setText(getString(R.string.text_my_bid_detail_bid_interested_in));
			topStateText.setTextColor(getResources().getColor(R.color.trend_name_color));
			break;
		}
		// A closed purchase overrides the pending case, so no action buttons appear.
		if (isPurchaseClosed) {
			// 如果采购已经关闭，则隐藏底部按钮
			bottomLayout.setVisibility(View.GONE);
		}

	}

	// 初始化图片
	void setupImagePager() {
		int count = product.mPicList.size();

		int bannerWidth = getResources().getDisplayMetrics().widthPixels;
		// The height keeps a 580:345 ratio to screen width; for example, 1080 px wide gives
		// (int)(1080 × 345 / 580) = 642 px.
		int bannerHeight = (int) (bannerWidth * 345f / 580f);

		// Cleared so a second call does not add the same pictures twice.
		pageViews.clear();

		LayoutInflater inflater = getLayoutInflater();

		for (int i = 0; i < count; i++) {
			final String imageUrl = product.mPicList.get(i);
			View view = inflater.inflate(R.layout.item_product_viewpager_image, null);
			ImageView iamgeView = (ImageView) view.findViewById(R.id.viewpage_image);
			// 设置大小
			iamgeView.setLayoutParams(new ViewGroup.LayoutParams(bannerWidth, bannerHeight));
			// The URL is stored as a tag so imageClickListener can tell which picture was tapped.
			iamgeView.setTag(R.id.tag_bean, imageUrl);
			iamgeView.setOnClickListener(imageClickListener);

			// 获取商品图片
			mProductImageLoader.showImage(iamgeView, R.drawable.cpp_bg, product.mId, imageUrl, bannerWidth, bannerHeight);

			// 添加页面
			pageViews.add(view);
		}

		// 指示器
		indicatorGroup.removeAllViews();
		// 重置
		indicatorViews.clear();
		// The count comes from the adapter, that is the size of pageViews, so this loop must
		// follow the page loop. The first dot gets reg_pager_indicator and the rest
		// reg_pager_indicator_focused, the same scheme onPageSelected uses.
		for (int i = 0; i < pagerAdapter.getCount(); i++) {
			View convertView = inflater.inflate(R.layout.image_pager_indicator, null);
			ImageView imageView = (ImageView) convertView.findViewById(R.id.image);
			imageView.setImageResource(R.drawable.reg_pager_indicator_focused);
			if (i == 0) {
				imageView.setImageResource(R.drawable.reg_pager_indicator);
			}

			indicatorViews.add(imageView);
			indicatorGroup.addView(convertView);
		}

		viewPager.setLayoutParams(new RelativeLayout.LayoutParams(bannerWidth, bannerHeight));

		// The adapter is set only after pageViews is complete, so the pager reads the final count.
		viewPager.setAdapter(pagerAdapter);

		// Starts on the first page, matching the dot marked above.
		viewPager.setCurrentItem(0);

	}

	/**
	 * Opens the full-screen viewer at the tapped URL with the whole picture list; null or empty
	 * tags are ignored, and any exception is logged.
	 */
	final View.OnClickListener imageClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			try {
				String imageUrl = (String) v.getTag(R.id.tag_bean);
				if (imageUrl != null) {
					if (StringUtils.isNotEmpty(imageUrl)) {
						Intent intent = new Intent(getMainActivity(), LookImageActivity.class);
						intent.putExtra("extra_imageUrl", imageUrl);
						intent.putExtra("extra_imageUrlArray", product.mPicList);
						startActivity(intent);
					}
				}
			} catch (Exception e) {
				LogUtils.printStackTrace(e);
			}
		}

	};

	/**
	 * viewpage 滑动监听
	 */
	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {

			// The selected position gets reg_pager_indicator and every other dot the focused
			// drawable; with three pictures and position 2, dots 0 and 1 are focused and dot 2 is
			// plain.
			for (int i = 0; i < indicatorViews.size(); i++) {
				indicatorViews.get(position).setImageResource(R.drawable.reg_pager_indicator);
				if (position != i) {
					indicatorViews.get(i).setImageResource(R.drawable.reg_pager_indicator_focused);
				}
			}
		}

	};

	/**
	 * Serves the views built in setupImagePager: instantiateItem adds the page at a position and
	 * returns that same view as its key, isViewFromObject compares by identity, and destroyItem
	 * removes it.
	 */
	private PagerAdapter pagerAdapter = new PagerAdapter() {

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(pageViews.get(position));

		}

		@Override
		public void finishUpdate(View container) {

		}

		@Override
		public int getCount() {

			return pageViews.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(pageViews.get(position));
			return pageViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {

			return view == object;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {

		}

		@Override
		public Parcelable saveState() {

			// Returning null means the pager saves no adapter state.
			return null;
		}

		@Override
		public void startUpdate(View container) {

		}

	};
	
	/**
	 * Passed to the card-exchange listener as its start callback through the tag_callback_start
	 * tag.
	 */
	final Runnable setCardExchangeTextRunnable = new Runnable() {
		@Override
		public void run() {
			btnCardExchange.setText(R.string.text_my_bid_detail_info7);
		}
	};
	
	/**
	 * 恢复名片交换按钮文本
	 */
	final Runnable restoreCardExchangeTextRunnable = new Runnable() {
		
		@Override
		public void run() {
			// Reads user at run time, after bindViewData has set it, and picks the label from the
			// current contact status.
			if (getCurrentUser().isContact(user.mUid)){
				btnCardExchange.setText(R.string.text_my_bid_detail_info7);
			} else {
				btnCardExchange.setText(R.string.text_add_to_contact);
			}
		}
	};
}

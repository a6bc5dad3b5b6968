/*
 * Shows the detail of a bid the current user sent on a purchase request. onCreate reads the bid
 * and purchase ids from the intent and binds the views, and loadData asks the app service for the
 * detail. The response is parsed into three beans, buyerUser, purchase and bidding, and then the
 * bottom buttons and the buyer, purchase, bid and state sections are filled in on the handler. The
 * bid's review status decides how much of the buyer and contact data is revealed and which banners
 * and buttons are visible. If the bid is edited and resubmitted, the screen returns RESULT_OK and
 * closes.
 */
package com.quadavik.app.purchase.bid;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quadavik.AbstractBaseActivity;
import com.quadavik.LookImageActivity;
import com.quadavik.MyProductsListActivity;
import com.quadavik.R;
import com.quadavik.UserProfileActivity;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.LogUtils;
import com.bellatro.android.util.MobclickAgentUtils;
import com.bellatro.android.util.NumberUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.android.util.TimeUtil;
import com.bellatro.client.android.adapterbean.BiddingAdapterBean;
import com.bellatro.client.android.adapterbean.PurchaseAdapterBean;
import com.bellatro.client.android.adapterbean.UserAdapterBean;
import com.bellatro.client.android.api.DelegatingCallback;
import com.bellatro.client.android.api.LoadCallback;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *	我发出的竞标的详情页
 */
public class MySendBidDetailActivity extends AbstractBaseActivity{

    /**
     * Clickable buyer row; a click opens the buyer's profile, but the listener is attached only
     * when the review status is 1.
     */
    private View userItem;
	//采购信息
    private ImageView userIcon,vipIcon,memberVipIcon;
    private TextView companyJobText,userNameText,cityIndustryText,reasonText,timeText,productNameText,countText,budgetText,completeRegionText,descText,peopleNameText,phoneText
            ,productDemoText,freightText;
    private ImageView purchaseStateImage;
    //竞标信息
    private ImageView productIcon;
    private TextView bidProductNameText,bidProductCityText,bidProductPriceText;
    private LinearLayout bottomLayout;
    private Button telButton,cardExchangeButton,messageButton;
    private Button editBidButton;
    private LinearLayout topLayout,bottomProductLayout,peopleLayout,phoneLayout;
    private ImageView topStateIcon;
    private TextView topStateText;



    //采购ID
    int purchaseId;
    //竞标ID
    int bidId;
    //其他数据
    UserAdapterBean buyerUser;
    PurchaseAdapterBean purchase;
    BiddingAdapterBean bidding;

    @Override
    protected Activity getMainActivity() {
        return this;
    }

    @Override
    protected int getActivityFinishAminationAction() {
        return ACTIVITY_FINISH_WAY_IS_SLIDE_RIGHT_OUT;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, and the navigation bar helper is read right
        // after that, so keep this order when changing startup.
        setContentView(R.layout.my_bid_send_detail);
        super.onCreate(savedInstanceState);

        getNavigationBarHelper().titleLabel.setText(R.string.text_my_bid_detail_title);

        getNavigationBarHelper().showBackButton();
        getNavigationBarHelper().navRight.setVisibility(View.GONE);

        // Both reads must happen before loadData, which sends these ids with the detail request.
        bidId = getIntent().getIntExtra("extra_bidId", -1);
        purchaseId = getIntent().getIntExtra("extra_purchaseId", -1);

        setUpViews();
        loadData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // 226 is the request code the edit-bid button uses to start MyProductsListActivity, so
        // only a successful resubmission from there closes this screen and passes RESULT_OK back
        // to the screen that opened it.
        if (requestCode == 226
                && resultCode == RESULT_OK) {
            //修改重新提交后 关闭页面
            setResult(RESULT_OK);
            finish();
        }
    }


    /**
     * Binds every view once. It then hides the status-dependent parts, so nothing shows before the
     * data arrives; showBidState later reveals the right ones.
     */
    public void setUpViews() {
        userItem = findViewById(R.id.user_item);
        userIcon = (ImageView) findViewById(R.id.user_icon);
        vipIcon = (ImageView) findViewById(R.id.ic_vip);
        memberVipIcon = (ImageView) findViewById(R.id.ic_member_vip);
        userNameText = (TextView) findViewById(R.id.purchasing_detail_userName);
        cityIndustryText = (TextView) findViewById(R.id.purchasing_detail_cityIndustry);
        reasonText = (TextView) findViewById(R.id.text_reason);
        timeText = (TextView) findViewById(R.id.purchasing_detail_time);
        purchaseStateImage = (ImageView) findViewById(R.id.img_purchase_state);
        companyJobText = (TextView) findViewById(R.id.text_user_company_job);
        productNameText = (TextView) findViewById(R.id.purchasing_detail_name);
        countText = (TextView) findViewById(R.id.purchasing_detail_count);
        budgetText = (TextView) findViewById(R.id.purchasing_detail_budget);
        completeRegionText = (TextView) findViewById(R.id.purchasing_detail_complete_region);
        descText = (TextView) findViewById(R.id.purchasing_detail_desc);
        peopleNameText = (TextView) findViewById(R.id.purchasing_detail_people_name);
        phoneText = (TextView) findViewById(R.id.purchasing_detail_phone);
        productDemoText = (TextView) findViewById(R.id.purchasing_detail_product_demo);
        freightText = (TextView) findViewById(R.id.purchasing_detail_freight);
        peopleLayout = (LinearLayout) findViewById(R.id.ln_people);
        phoneLayout = (LinearLayout) findViewById(R.id.ln_phone);

        productIcon = (ImageView) findViewById(R.id.purchase_bid_product_icon);
        bidProductNameText = (TextView) findViewById(R.id.purchase_bid_product_name);
        bidProductCityText = (TextView) findViewById(R.id.purchase_bid_product_city_ins);
        bidProductPriceText = (TextView) findViewById(R.id.purchase_bid_product_price);



        bottomLayout = (LinearLayout) findViewById(R.id.bottom_layout);
        telButton = (Button) findViewById(R.id.button_bottom_tel);
        cardExchangeButton = (Button) findViewById(R.id.button_bottom_cardexchange);
        messageButton = (Button) findViewById(R.id.button_bottom_message);
        editBidButton = (Button) findViewById(R.id.bt_purchasing_detail_editor_bid);
        topLayout = (LinearLayout) findViewById(R.id.ln_top_layout);
        topStateIcon = (ImageView) findViewById(R.id.img_top_state);
        topStateText = (TextView) findViewById(R.id.tx_top_state);


        productIcon.setOnClickListener(imageClickListener);
        bottomProductLayout = (LinearLayout) findViewById(R.id.ln_bottom_product);


        //全部隐藏
        bottomLayout.setVisibility(View.GONE);
        topLayout.setVisibility(View.GONE);
        purchaseStateImage.setVisibility(View.GONE);
        editBidButton.setVisibility(View.GONE);
        companyJobText.setVisibility(View.GONE);

    }


    /**
     * Needs buyerUser to be loaded, because every branch and tag here reads the buyer's uid, name
     * or phone.
     */
    public void setUpBottomButtons() {

        //处理底部的逻辑
        if (getCurrentUser().isFriend(buyerUser.mUid)) {
            cardExchangeButton.setVisibility(View.GONE);
            messageButton.setVisibility(View.VISIBLE);
        } else {
            cardExchangeButton.setVisibility(View.VISIBLE);
            messageButton.setVisibility(View.GONE);
        }

        //如果竞标失败 显示修改
        editBidButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent editBidIntent = new Intent(getMainActivity(),
                        MyProductsListActivity.class);
                editBidIntent.putExtra("extra_ispurchasing", true);
                editBidIntent.putExtra("extra_purchaseId",
                        purchaseId);
                // The request code must match the one checked in onActivityResult, or a successful
                // resubmission will not close this screen.
                startActivityForResult(editBidIntent,
                        226);
            }
        });


        // 设置名片交换的按钮相关属性
        cardExchangeButton.setTag(R.id.tag_user_uid, buyerUser.mUid);
        cardExchangeButton.setTag(R.id.tag_user_serverid, buyerUser.mServerId);
        cardExchangeButton.setTag(R.id.tag_user_account, null);
        cardExchangeButton.setTag(R.id.tag_uname, buyerUser.mChineseName);
        cardExchangeButton
                .setTag(R.id.tag_notification, false);
        cardExchangeButton.setTag(R.id.tag_callback_start, startCallback);
        cardExchangeButton.setTag(R.id.tag_callback_failure,
                failureCallback);
        // If a contact request was already sent to this buyer, the label is switched to the
        // sent-state text at once, the same text startCallback sets.
        if (getCurrentUser().hasSentContactRequest(buyerUser.mUid)) {
            cardExchangeButton.setText(R.string.text_my_bid_detail_info7);
        }
        cardExchangeButton.setTag(R.id.tag_purchase_id, purchaseId);
        cardExchangeButton.setTag(R.id.tag_bid_id, bidId);
        cardExchangeButton.setOnClickListener(getActivityHelper().dynamicItemClickListener);

        telButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With no buyer phone a toast is shown and nothing is dialled or reported.
                if (StringUtils.isEmpty(buyerUser.mPhone)){
                    Toast.makeText(getMainActivity(),getResources().getString(R.string.text_my_bid_detail_info6), Toast.LENGTH_SHORT).show();
                }else {

                    MobclickAgentUtils.onEvent(getMainActivity(), "Sell_MyBidDetail_Call_v1635", "我要卖_我的竞标详情_点击打电话");
                    // ACTION_DIAL opens the dialer with the number filled in and does not place
                    // the call itself. The contactBuyer report is sent right after, whether or not
                    // the user goes on to call.
                    startActivity(new Intent(
                            Intent.ACTION_DIAL, Uri.parse("tel:"
                            + buyerUser.mPhone)));
                    // 联系买家接口
                    getAppService().contactBuyer(
                            purchaseId,
                            bidId,
                            buyerUser != null ? buyerUser.mUid
                                    : -1L, null);
                }
            }
        });

        // The private message listener reads the buyer's uid and name from these tags, plus a
        // fixed source tag naming this screen.
        messageButton.setTag(R.id.tag_user_uid, buyerUser.mUid);
        messageButton.setTag(R.id.tag_uname, buyerUser.mChineseName);
        messageButton.setTag(R.id.tag_from, "mybiddetailactivity");
        messageButton.setOnClickListener(getActivityHelper().privateMessageClickListener);


    }


    /**
     * Requests the bid detail for the two ids. The callback parses the response first and then
     * posts all view updates to mHandler, so views are only touched once every bean exists.
     */
    public void loadData() {
        // 加载数据
        DelegatingCallback callback = new DelegatingCallback() {
            final void parseBidInfo(final JSONObject jsonObject)
                    throws JSONException {
                // Each level falls back to an empty JSON object when its key is missing, so a
                // response without Result, BidInfo, PurchaseInfo or BuyerInfo still builds beans
                // from empty data rather than stopping here.
                JSONObject bidJson = JSONUtils.getJSONObject(
                        jsonObject, "Result", JSONUtils.EMPTY_JSONOBJECT);
                JSONObject bidInfoJson = JSONUtils.getJSONObject(
                        bidJson, "BidInfo", JSONUtils.EMPTY_JSONOBJECT);
                JSONObject purchaseJson = JSONUtils.getJSONObject(
                        bidJson, "PurchaseInfo", JSONUtils.EMPTY_JSONOBJECT);
                JSONObject userJson = JSONUtils.getJSONObject(
                        bidJson, "BuyerInfo", JSONUtils.EMPTY_JSONOBJECT);

                //转型
                buyerUser = new UserAdapterBean(getMainActivity(), userJson, false);
                // The purchase bean gets -1 and -1L for its two extra constructor arguments.
                purchase = new PurchaseAdapterBean(purchaseJson, -1, -1L);
                bidding = new BiddingAdapterBean(getMainActivity(), bidInfoJson);

            }

            @Override
            public void onError(final Exception e) {
                getActivityHelper().handleError(e);
            }

            @Override
            public void onStart() {
                // Shows the loading status text; handleSuccess hides it again before parsing.
                getActivityHelper().setStatusFromResId(R.string.text_loading);
            }

            @Override
            public void onFinish(final Object result,
                                 final LoadCallback.LoadState loadState) throws Exception {
                // The result is cast to JSONObject, so the service is expected to deliver the
                // parsed response body here.
                handleSuccess((JSONObject) result, loadState);

            }

            public void handleSuccess(final JSONObject jsonObject,
                                      final LoadCallback.LoadState loadState) throws Exception {
                getActivityHelper().hideLoading();

                parseBidInfo(jsonObject);

                // The UI work is posted to the handler as one Runnable. setUpBottomButtons runs
                // first, then the four show methods, and the message for this bid is marked read
                // only after the screen has been filled.
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        setUpBottomButtons();
                        showBuyerInfo();
                        showPurchaseInfo();
                        showBidInfo();
                        showBidState();
                        //设置消息状态已读！

                        getMessageCentre().setMessageRead( bidId,0);
                    }
                });
            }
        };

        getAppService().getMyBidDetail(bidId, purchaseId, callback);
    }

    /**
     * Review status 1 reveals the buyer's avatar, badges, name, company and profile link. Any
     * other status hides the badges and company line and shows a generic label instead: the
     * company-purchase label when purchase type is 0, the personal-purchase label otherwise.
     */
    public void showBuyerInfo() {
        if (bidding.mReviewStatus == 1) {
            mUserIconImageLoader.showAvatarDefaultRefresh(userIcon, buyerUser.mUid, buyerUser.mAvatar, true);
            vipIcon.setVisibility(buyerUser.mVAuth==1?View.VISIBLE:View.GONE);
            memberVipIcon.setVisibility(buyerUser.mMember >0?View.VISIBLE:View.GONE);
            userNameText.setText(buyerUser.mChineseName);

            String companyAndJob = getCurrentUser().formatCompanyAndJob(buyerUser.mCompany, buyerUser.mJob);
            // Made visible first and hidden again when formatCompanyAndJob returns an empty
            // string, so the line only shows when there is text for it.
            companyJobText.setVisibility(View.VISIBLE);
            if (StringUtils.isNotEmpty(companyAndJob)){
                companyJobText.setText(companyAndJob);
            }else {
                companyJobText.setVisibility(View.GONE);
            }



            userItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getMainActivity(), UserProfileActivity.class);
                    intent.putExtra("extra_uid", buyerUser.mUid);
                    intent.putExtra("extra_serverid", buyerUser.mServerId);
                    startActivity(intent);
                }
            });


        } else {
            companyJobText.setVisibility(View.GONE);
            vipIcon.setVisibility(View.GONE);
            memberVipIcon.setVisibility(View.GONE);
                userNameText
                        .setText(purchase.mPurchaseType == 0 ? getString(R.string.text_company_purchase_user)
                                : getString(R.string.text_person_purchase_user));
        }

        cityIndustryText.setText(getCurrentUser().formatCityIndustry(buyerUser.mCity, buyerUser.mPersonIUCode));
        // new Date(long) takes milliseconds, so mSoldOutTime is used as a millisecond timestamp.
        timeText.setText(getString(R.string.text_purchasing_detail_end_time, TimeUtil.formatProductDateTime(new Date(purchase.mSoldOutTime))));
        // The count is the sum of bids and supplier count; for example, 3 bids and 2 suppliers
        // give "5" followed by the item_info1 string.
        reasonText.setText((purchase.mBidCount + purchase.mVSupplierCount) + getString(R.string.text_my_purchasing_item_info1));
    }

    /**
     * Fills in the purchase request fields. The contact person and phone are shown only to a bid
     * with review status 1; any other status shows the succe_look placeholder text in both places.
     */
    public void showPurchaseInfo() {

        //处理采购信息
        productNameText.setText(purchase.mProductName);
        // Count and unit are joined with no separator, so 100 and "kg" give "100kg".
        countText.setText(purchase.mPurchaseCount + purchase.mUnit);
        // The budget text is the "below" prefix, the formatted price ceiling, then the currency
        // text and "/" followed by the purchase unit.
        budgetText.setText(getString(R.string.text_my_bid_detail_below) + NumberUtils.toString(purchase.mPriceCeiling)+"元/"+purchase.mUnit);
        // The region falls back to the province when the city is empty.
        if (StringUtils.isEmpty(purchase.mCity)) {
            completeRegionText.setText(purchase.mProvince);
        } else {
            completeRegionText.setText(purchase.mCity);
        }
        descText.setText(purchase.mProductDesc);
        productDemoText.setText(purchase.mSample == 1 ? getString(R.string.text_purchasing_detail_product_demo_on) : getString(R.string.text_purchasing_detail_product_demo_off));
        freightText.setText(purchase.mNeedPostFee == 1 ? getString(R.string.text_purchasing_detail_product_freight_on) : getString(R.string.text_purchasing_detail_product_freight_off));

        if (bidding.mReviewStatus == 1) {
            // A contact value of "0" counts as absent, the same as an empty one, and hides the
            // whole row. The phone row below follows the same rule.
            if (StringUtils.isNotEmpty(purchase.mContact)&&!purchase.mContact.equals("0"))
                peopleNameText.setText(purchase.mContact);
            else
                peopleLayout.setVisibility(View.GONE);
        } else {
            peopleNameText.setText(getString(R.string.text_my_bid_detail_succe_look));
        }

        if (bidding.mReviewStatus == 1) {
            if (StringUtils.isNotEmpty(purchase.mTel)&&!purchase.mTel.equals("0"))
                phoneText.setText(purchase.mTel);
            else
                phoneLayout.setVisibility(View.GONE);
        } else {
            phoneText.setText(getString(R.string.text_my_bid_detail_succe_look));
        }


    }

    /**
     * Fills in the bidder's own product: the first picture, name, area and price line.
     */
    public void showBidInfo() {

            // The first picture URL is stored as the tag_bean tag, which imageClickListener reads
            // to open the viewer. With no pictures the tag stays unset and clicks do nothing.
            if(bidding.mPicList.size() > 0) {
                productIcon.setTag(R.id.tag_bean, bidding.mPicList.get(0));
                	// The view's current measured size is passed as the target size for the image
                	// load.
                	mProductImageLoader.showImage(productIcon, R.drawable.product_icon, purchaseId, bidding.mPicList.get(0), productIcon.getMeasuredWidth(), productIcon.getMeasuredHeight());
            }
            bidProductNameText.setText(bidding.mProductName);
            String area = getCurrentUser().formatCityIndustry(bidding.mProductArea, bidding.mProductIUCode);

            // The area line is hidden when formatCityIndustry gives an empty string.
            if(StringUtils.isEmpty(area)){
                bidProductCityText.setVisibility(View.GONE);
            }else {
                bidProductCityText.setText(area);
            }

            String _productPrice;
            // The price reads as label, ":", the bid price and the currency text, with "/unit"
            // added only when mSupportUnit is not empty; a price of 12 and unit "kg" gives
            // label:12, then the currency text, then /kg.
            if (StringUtils.isNotEmpty(bidding.mSupportUnit)) {
                _productPrice = getString(R.string.text_product_price_new) + ":"
                        + bidding.mbidPrice + "元/" + bidding.mSupportUnit;
            } else {
                _productPrice = getString(R.string.text_product_price_new) + ":"
                        + bidding.mbidPrice + "元";
            }
            bidProductPriceText.setText( _productPrice);

    }

    /**
     * Hides the status-dependent views first, since setUpViews only ran once, then shows them by
     * review status, and finally applies the offline override.
     */
    public void showBidState() {

        //全部隐藏
        bottomLayout.setVisibility(View.GONE);
        topLayout.setVisibility(View.GONE);
        purchaseStateImage.setVisibility(View.GONE);
        editBidButton.setVisibility(View.GONE);


        switch (bidding.mReviewStatus) {
            // Statuses -2 and -1 share the failed banner. The edit button shows only while
            // mOfflineTime is 0 or less, so a failed bid can be edited and resubmitted.
            case -2:
            case -1:
                topLayout.setVisibility(View.VISIBLE);
                topStateIcon
                        .setBackgroundResource(R.drawable.ic_no_blue);
                topStateText.setText(getString(R.string.text_my_bid_detail_faile));
                //如果没有过保鲜期
                editBidButton.setVisibility(purchase.mOfflineTime <= 0?View.VISIBLE:View.GONE);

                break;
            case 0:
                topLayout.setVisibility(View.VISIBLE);
                topStateIcon
                        .setBackgroundResource(R.drawable.ic_wait_blue);
                topStateText.setText(getString(R.string.text_my_bid_detail_checking));
                break;
            // Only status 1 shows the bottom contact buttons. A status outside -2..1 leaves every
            // part hidden unless the offline branch below shows some.
            case 1:
                bottomLayout.setVisibility(View.VISIBLE);
                break;
        }


        //如果过了保鲜期
        if (purchase.mOfflineTime > 0) {

            if(bidding.mReviewStatus !=1){
                topLayout.setVisibility(View.VISIBLE);
                topStateIcon
                        .setBackgroundResource(R.drawable.ic_wait_blue);
                topStateText.setText(getString(R.string.text_my_bid_detail_over));
            }
            purchaseStateImage.setVisibility(View.VISIBLE);
            // The stamp shows the cancel image when bids plus suppliers total 0 and the complete
            // image otherwise; for example, 0+0 gives cancel and 1+0 gives complete.
            purchaseStateImage
                    .setBackgroundResource((purchase.mBidCount + purchase.mVSupplierCount) == 0 ? R.drawable.ic_purchase_cancel
                            : R.drawable.ic_purchase_complete);
        }

    }

    /**
     * Opens the image viewer on the tapped picture, passing the whole picture list as well. Any
     * exception, such as a tag that is not a String, is only logged.
     */
    final View.OnClickListener imageClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            try {
                if (v.getTag(R.id.tag_bean) != null) {
                    String avatar = (String) v.getTag(R.id.tag_bean);
                    if (StringUtils.isNotEmpty(avatar)) {

                        Intent intent = new Intent(
                                MySendBidDetailActivity.this.getMainActivity(),
                                LookImageActivity.class);
                        intent.putExtra("extra_imageUrl",
                                avatar);
                        intent.putExtra("extra_imageUrlArray",
                                bidding.mPicList);
                        startActivity(intent);
                    }

                }
            } catch (Exception e) {
                LogUtils.printStackTrace(e);
            }
        }
    };

    // -- 交换名片开始时的回调
    final Runnable startCallback = new Runnable() {
        @Override
        public void run() {
            cardExchangeButton.setText(R.string.text_my_bid_detail_info7);
        }
    };

    // -- 交换名片失败时的回调
    final Runnable failureCallback = new Runnable() {
        @Override
        public void run() {
            if (getCurrentUser().hasSentContactRequest(buyerUser.mUid)) {
                cardExchangeButton.setText(R.string.text_my_bid_detail_info7);
            } else {
                cardExchangeButton.setText(R.string.text_add_to_contact);
            }
        }
    };


}

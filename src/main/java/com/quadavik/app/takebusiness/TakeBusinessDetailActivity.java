/*
 * Shows one purchase request with its buyer, the current user's own bid and the other sellers'
 * bids, and lets the user make an offer, call, message or open photos. onCreate inflates a header
 * into the ListView, binds its widgets in initViews, then calls loadData. The detail request's
 * callback parses the response into purchaseBean, userBean, myBid and bidList, then posts itself
 * to mHandler. Its run() fills the gallery, the header (fillViews) and the bid adapter on the UI
 * thread. A PurchaseRefreshEvent2 repeats that whole load. Each click handler reads its data from
 * view tags set during filling and logs an analytics event chosen by getPACN().
 */
package com.quadavik.app.takebusiness;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.im.android.eventbus.EventBus;

import com.quadavik.AbstractBaseActivity;
import com.quadavik.LookImageActivity;
import com.quadavik.R;
import com.quadavik.UserProfileActivity;
import com.quadavik.event.BidCountChangedEvent;
import com.quadavik.event.PurchaseRefreshEvent2;
import com.quadavik.app.msg.purchase.PurchaseDemandMessageListActivity;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.LogUtils;
import com.bellatro.android.util.MobclickAgentUtils;
import com.bellatro.android.util.NumberUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapter.IdentityTextHelper;
import com.bellatro.client.android.adapter.BidListAdapter;
import com.bellatro.client.android.adapterbean.BidAdapterBean;
import com.bellatro.client.android.adapterbean.PurchaseAdapterBean;
import com.bellatro.client.android.adapterbean.UserAdapterBean;
import com.bellatro.client.android.image.BaseImageLoader;
import com.bellatro.client.android.api.ApiRequest;
import com.bellatro.client.android.api.ApiCallback;
import com.bellatro.client.android.jmessage.chat.app.ChatListActivity;
import com.bellatro.client.android.widget.ImageGalleryViewPagerLayout;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 采购详情
 */
public class TakeBusinessDetailActivity extends AbstractBaseActivity
{
    private ListView listView;
    private LinearLayout myBidLayout;
    private LinearLayout messagePhoneLayout;
    private Button messageButton;
    private Button phoneButton;

    private Button backButton;

    @ViewInject(R.id.main_layout)
    private View mainLayout;
    private ViewGroup userInfoLayout;
    /**
     * Container shown only when the own bid has at least one picture; it holds either bidImage or
     * the horizontal image strip.
     */
    private LinearLayout picList; //我的报价图片
    private ViewGroup gallery;
    private TextView bidTitle;

    /**
     * Parsed results of the latest load; they stay null until the first successful response, so
     * fillViews and setupImageGallery must not run before it.
     */
    PurchaseAdapterBean purchaseBean;
    UserAdapterBean userBean;
    BidListAdapter bidAdapter;
    /**
     * Null when the response has no myBidInfo object; that choice decides whether the header shows
     * the own-bid block with message and phone buttons or the offer button.
     */
    BidAdapterBean myBid;
    JSONObject myBidInfo;
    TextView bidPriceUnit;
    TextView bidContent;
    TextView bidDesc;
    TextView bidMyName;
    TextView bidMyCompany;
    SimpleDraweeView bidImage;
    private View userLayout;
    HorizontalScrollView imageScrollView;
    LinearLayout imageGroup;

    /**
     * Read from the launching intent; it is sent with the detail request, the offer screen and the
     * bid-count event, and is handed to the adapter.
     */
    private int purchaseId;
    private TextView countUnit;
    private TextView city;
    private TextView productName;
    private TextView brand;
    private TextView description;
    private Button offerButton;
    private LinearLayout headerView;

    /**
     * Starts empty so that run() and bidTitle sizing have a list; each successful load replaces it
     * with a freshly parsed list rather than appending.
     */
    List<BidAdapterBean> bidList = new ArrayList<BidAdapterBean>();

    /**
     * Opens the offer screen for this purchase with request code 257, then logs an offer event
     * whose name depends on whether getPACN() matches the purchase message list.
     */
    View.OnClickListener offerClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.setClass(TakeBusinessDetailActivity.this,
                    PublishTakeBusinessActivity.class);
            intent.putExtra("extra_id", purchaseId);
            startActivityForResult(intent, 257);

            if (PurchaseDemandMessageListActivity.class.getName().equals(getPACN())) {
                MobclickAgentUtils.onEvent(getMainActivity(), "Message_PurchaseList_PurchaseDetailsPage_Offer_v170",
                        "\u6d88\u606f_\u91c7\u8d2d\u9700\u6c42_\u91c7\u8d2d\u8be6\u60c5_\u9a6c\u4e0a\u62a5\u4ef7");
            } else {
                MobclickAgentUtils.onEvent(getMainActivity(), "Sell_PurchaseList_PurchaseDetailsPage_Offer_v170",
                        "\u5356_\u62a2\u5355\u62a5\u4ef7_\u91c7\u8d2d\u9700\u6c42_\u9a6c\u4e0a\u62a5\u4ef7");
            }
        }
    };

    /**
     * Shared by the own-bid pictures and, through bidAdapter, by bid rows; it needs the tapped URL
     * and its BidAdapterBean stored under the two click tags.
     */
    final View.OnClickListener imageClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            try {
                if (v.getTag(R.id.tag_click_bid_image_url) != null) {
                    String imageUrl = (String) v.getTag(R.id.tag_click_bid_image_url);
                    BidAdapterBean model = (BidAdapterBean) v.getTag(R.id.tag_click_bid_image_bean);
                    ArrayList<String> images = new ArrayList<String>();
                    // Builds the swipeable set from the bean's non-empty paths only, so a bid with
                    // paths ["a", "", "b"] opens a viewer holding ["a", "b"].
                    if (model.mPicList != null && model.mPicList.size() > 0) {
                        for (int i = 0, len = model.mPicList.size(); i < len; i++) {
                            String path = model.mPicList.get(i);
                            if (StringUtils.isNotEmpty(path)) {
                                images.add(path);
                            }
                        }
                    }

                    // An empty tapped URL opens nothing and logs nothing.
                    if (StringUtils.isNotEmpty(imageUrl)) {
                        Intent intent = new Intent(getMainActivity(), LookImageActivity.class);
                        intent.putExtra("extra_imageUrl", imageUrl);
                        intent.putExtra("extra_imageUrlArray", images);
                        startActivity(intent);

                        if (PurchaseDemandMessageListActivity.class.getName().equals(getPACN())) {
                            MobclickAgentUtils.onEvent(getMainActivity(), "Message_PurchaseList_PurchaseDetailsPage_ClickPhoto_v170",
                                    "\u6d88\u606f_\u91c7\u8d2d\u9700\u6c42_\u91c7\u8d2d\u8be6\u60c5_\u70b9\u51fb\u56fe\u7247");
                        } else {
                            // fillViews stores the bid's user name under tag_data for own-bid
                            // pictures, so a non-empty value logs the "my photo" event and
                            // anything else logs the "other photo" event.
                            if (StringUtils.isNotEmpty((String) v.getTag(R.id.tag_data))) {
                                MobclickAgentUtils.onEvent(getMainActivity(), "Sell_PurchaseList_MyOfferList_MyOfferDetails_ClickMyPhoto_v170",
                                        "\u5356_\u62a2\u5355\u62a5\u4ef7_\u6211\u7684\u62a5\u4ef7_\u6211\u7684\u62a5\u4ef7\u8be6\u60c5_\u70b9\u51fb\u6211\u7684\u56fe\u7247");
                            } else {
                                MobclickAgentUtils.onEvent(getMainActivity(), "Sell_PurchaseList_MyOfferList_MyOfferDetails_ClickOtherPhoto_v170",
                                        "\u5356_\u62a2\u5355\u62a5\u4ef7_\u6211\u7684\u62a5\u4ef7_\u6211\u7684\u62a5\u4ef7\u8be6\u60c5_\u70b9\u51fb\u4ed6\u4eba\u56fe\u7247");
                            }
                        }
                    }
                }
            } catch (Exception e) {
            } catch (Error e) {
            }
        }
    };

    /**
     * The phone number comes from the view's plain tag; phoneButton gets the buyer's number in
     * fillViews and the adapter receives this listener for bid rows.
     */
    View.OnClickListener callClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            String phone = (String) v.getTag();

            // With no number stored, a toast is shown instead of opening the dialer.
            if (StringUtils.isEmpty(phone)) {
                Toast.makeText(getMainActivity(), getResources().getString(R.string.text_my_bid_detail_info6), Toast.LENGTH_SHORT).show();
            } else {
                // ACTION_DIAL only opens the dialer with the number filled in, so no call starts
                // without the user.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
                startActivity(intent);

                if (PurchaseDemandMessageListActivity.class.getName().equals(getPACN())) {
                    // A BidAdapterBean under tag_bean marks the tapped view as another seller's
                    // contact; without one the call counts as a call to the buyer.
                    if (v.getTag(R.id.tag_bean) != null && v.getTag(R.id.tag_bean) instanceof BidAdapterBean) {
                        MobclickAgentUtils.onEvent(getMainActivity(), "Message_PurchaseList_PurchaseDetailsPage_CallOtherSeller_v170",
                                "\u6d88\u606f_\u91c7\u8d2d\u9700\u6c42_\u91c7\u8d2d\u8be6\u60c5_\u8054\u7cfb\u5176\u4ed6\u5356\u5bb6");
                    } else {
                        MobclickAgentUtils.onEvent(getMainActivity(), "Message_PurchaseList_PurchaseDetailsPage_Call_v170",
                                "\u6d88\u606f_\u91c7\u8d2d\u9700\u6c42_\u91c7\u8d2d\u8be6\u60c5_\u6253\u7535\u8bdd");
                    }
                } else {
                    if (v.getTag(R.id.tag_bean) != null && v.getTag(R.id.tag_bean) instanceof BidAdapterBean) {
                        MobclickAgentUtils.onEvent(getMainActivity(), "Sell_PurchaseList_PurchaseDetailsPage_CallOtherSeller_v170",
                                "\u5356_\u62a2\u5355\u62a5\u4ef7_\u91c7\u8d2d\u9700\u6c42_\u8054\u7cfb\u5176\u4ed6\u5356\u5bb6");
                    } else {
                        // On this branch two events are logged for the same tap, one for the
                        // purchase page and one for the my-offer detail page.
                        MobclickAgentUtils.onEvent(getMainActivity(), "Sell_PurchaseList_PurchaseDetailsPage_Call_v170",
                                "\u5356_\u62a2\u5355\u62a5\u4ef7_\u91c7\u8d2d\u9700\u6c42_\u6253\u7535\u8bdd");

                        MobclickAgentUtils.onEvent(getMainActivity(), "Sell_PurchaseList_MyOfferList_MyOfferDetails_Call_v170",
                                "\u5356_\u62a2\u5355\u62a5\u4ef7_\u6211\u7684\u62a5\u4ef7_\u6211\u7684\u62a5\u4ef7\u8be6\u60c5_\u6253\u7535\u8bdd");
                    }
                }
            }
        }
    };

    /**
     * Does nothing until a load has produced userBean; otherwise opens the buyer's profile with
     * request code 198 and logs one of three events depending on the calling screen.
     */
    View.OnClickListener userClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (userBean != null) {
                Intent intent = new Intent(getMainActivity(), UserProfileActivity.class);
                intent.putExtra("extra_uid", userBean.mUid);
                startActivityForResult(intent, 198);

                if (PurchaseDemandMessageListActivity.class.getName().equals(getPACN())) {
                    MobclickAgentUtils.onEvent(getMainActivity(), "Message_PurchaseList_PurchaseDetailsPage_BuyerProfile_v170",
                            "\u6d88\u606f_\u91c7\u8d2d\u9700\u6c42_\u91c7\u8d2d\u8be6\u60c5_\u4e70\u5bb6\u4e2a\u4eba\u8d44\u6599\u8be6\u60c5");
                } else if (MyTakeBusinessListActivity.class.getName().equals(getPACN())) {
                    MobclickAgentUtils.onEvent(getMainActivity(), "Sell_PurchaseList_MyOfferList_MyOfferDetails_SellerProfile_v170",
                            "\u5356_\u62a2\u5355\u62a5\u4ef7_\u6211\u7684\u62a5\u4ef7_\u6211\u7684\u62a5\u4ef7\u8be6\u60c5_\u4e70\u5bb6\u4e2a\u4eba\u8d44\u6599\u8be6\u60c5");
                } else {
                    MobclickAgentUtils.onEvent(getMainActivity(), "Sell_PurchaseList_PurchaseDetailsPage_BuyerProfile_v170",
                            "\u5356_\u62a2\u5355\u62a5\u4ef7_\u91c7\u8d2d\u9700\u6c42_\u4e70\u5bb6\u4e2a\u4eba\u8d44\u6599\u8be6\u60c5");
                }
            }
        }
    };

    /**
     * 初始化界面
     */
    public void initViews() {

        // Every lookup in this first group goes through headerView, so onCreate must inflate
        // headerView before calling this method.
        countUnit = (TextView)headerView.findViewById(R.id.tx_count_unit);
        bidTitle = (TextView) headerView.findViewById(R.id.tv_bid);
        city = (TextView)headerView.findViewById(R.id.tx_city);
        productName = (TextView)headerView.findViewById(R.id.tx_name);
        brand = (TextView)headerView.findViewById(R.id.tx_brand);
        description = (TextView)headerView.findViewById(R.id.tx_desc);
        picList = (LinearLayout) headerView.findViewById(R.id.pic_list);
        gallery = (ViewGroup) headerView.findViewById(R.id.gallery);
        userLayout = headerView.findViewById(R.id.rl_user);
        userLayout.setOnClickListener(userClickListener);

        myBidLayout = (LinearLayout) headerView.findViewById(R.id.ln_my_bid);
        bidPriceUnit = (TextView) headerView.findViewById(R.id.tx_my_bid_price_unit);
        bidContent = (TextView) headerView.findViewById(R.id.tx_my_bid_content);
        bidDesc = (TextView) headerView.findViewById(R.id.tx_my_bid_desc);
        bidMyName = (TextView) headerView.findViewById(R.id.tx_my_bid_my_name);
        bidMyCompany = (TextView) headerView.findViewById(R.id.tx_my_bid_my_company);
        bidImage = (SimpleDraweeView) headerView.findViewById(R.id.bid_img);
        imageScrollView = (HorizontalScrollView) headerView.findViewById(R.id.hs_img);
        imageGroup = (LinearLayout) headerView.findViewById(R.id.ln_img_group);

        // The offer, message, phone and back buttons are looked up in the activity layout rather
        // than the list header.
        offerButton = (Button) findViewById(R.id.bt_offer);
        offerButton.setOnClickListener(offerClickListener);

        messagePhoneLayout = (LinearLayout) findViewById(R.id.ln_message_phone);
        messageButton = (Button) findViewById(R.id.bt_message);
        phoneButton = (Button) findViewById(R.id.bt_phone);
        backButton = (Button) findViewById(R.id.btn_back);

        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Requests the detail for purchaseId; all parsing happens in the callback and all view work is
     * deferred to its run() on mHandler.
     */
    public void loadData() {
        ApiCallback apiCallback = new ApiCallback() {

            @Override
            public void onStart() {
                // The loading status is shown through the activity helper until hideLoading runs
                // on success or error.
                getActivityHelper().setStatusFromResId(R.string.text_loading);
            }

            @Override
            public void onFinish(Object result, ApiRequest.RequestInfo requestInfo) throws Exception {
                // The result is cast to JSONObject, so the service must deliver a JSONObject for
                // this request.
                onSuccess((JSONObject) result, requestInfo);
            }

            public void onSuccess(JSONObject jsonObj, ApiRequest.RequestInfo requestInfo) throws Exception {
                getActivityHelper().hideLoading();

                // Missing keys fall back to empty JSON objects and arrays, so a reply without
                // Result or data still yields beans built from empty input rather than a null
                // dereference here.
                JSONObject resultObject = JSONUtils.getJSONObject(jsonObj, "Result", JSONUtils.EMPTY_JSONOBJECT);
                JSONObject data = JSONUtils.getJSONObject(resultObject, "data", JSONUtils.EMPTY_JSONOBJECT);
                // 获取用户信息
                JSONObject userInfo = JSONUtils.getJSONObject(data, "userInfo", JSONUtils.EMPTY_JSONOBJECT);
                // 获取报价列表
                JSONArray bidInfoList = JSONUtils.getJSONArray(data, "bidInfoList", JSONUtils.EMPTY_JSONARRAY);

                // 获取我的报价信息
                myBidInfo = JSONUtils.getJSONObject(data, "myBidInfo", JSONUtils.EMPTY_JSONOBJECT);

                // The purchase bean is built from the whole data object, not from a nested key.
                purchaseBean = new PurchaseAdapterBean(data, -1, 0L);

                // An empty userInfo gives a null userBean, which fillViews turns into a hidden
                // user section.
                userBean = JSONUtils.isNotEmpty(userInfo) ? new UserAdapterBean(TakeBusinessDetailActivity.this, userInfo,
                        false) : null;

                myBid = JSONUtils.isNotEmpty(myBidInfo) ? new BidAdapterBean(TakeBusinessDetailActivity.this, myBidInfo, -1) : null;

                bidList = BidAdapterBean.parseList(TakeBusinessDetailActivity.this, bidInfoList, 1);

                // 刷新UI
                mHandler.post(this);

                // The count includes the own bid: with 3 entries in bidInfoList and a non-empty
                // myBidInfo the event carries 4, and without myBidInfo it carries 3.
                EventBus.getDefault().post(new BidCountChangedEvent(purchaseId, JSONUtils.isEmpty(myBidInfo) ? bidList.size() : bidList.size() + 1));
            }

            @Override
            public void onError(Exception e) {
                getActivityHelper().hideLoading();
            }

            // Runs on the thread behind mHandler after onSuccess posts this callback, so every
            // view change of a load happens here.
            @Override
            public void run() {
                // The gallery and header are filled before the bid rows are swapped in, and both
                // read the fields just set in onSuccess.
                setupImageGallery();

                fillViews();

                // Clearing first keeps a reload from appending a second copy of the bids.
                bidAdapter.clearItems();
                bidAdapter.addItems(bidList);
                bidAdapter.notifyDataSetChanged();

                // Repeats the own-bid visibility after fillViews, and hides the bid title when no
                // other bids came back.
                myBidLayout.setVisibility(myBid == null ? View.GONE : View.VISIBLE);
                bidTitle.setVisibility(bidList.size() != 0 ? View.VISIBLE : View.GONE);
                // mainLayout stays hidden from onCreate until the first data arrives, then fades
                // in.
                mainLayout.setVisibility(View.VISIBLE);
                mainLayout.startAnimation(AnimationUtils.loadAnimation(TakeBusinessDetailActivity.this,android.R.anim.fade_in));

            }

        };

        getAppService().getPurchaseDetail(String.valueOf(purchaseId), apiCallback);
    }

    /**
     * Needs purchaseBean set and may be called again on each reload; views that can hold stale
     * content are cleared or re-tagged here.
     */
    public void fillViews() {
        countUnit.setText(purchaseBean.mPurchaseCount + " " + purchaseBean.mUnit);
        city.setText(purchaseBean.mCity);
        productName.setText(purchaseBean.mProductName);

        // An empty brand shows the unlimited-brand text instead of a blank field.
        if (StringUtils.isEmpty(purchaseBean.mBrand)) {
            //品牌：不限
            brand.setText(getString(R.string.text_brand_unlimited));
        } else {
            brand.setText(purchaseBean.mBrand);
        }

        description.setText(purchaseBean.mProductDesc);

        // 填充用户信息
        userLayout.setVisibility(userBean == null ? View.GONE : View.VISIBLE);
        // Without a buyer the user row is emptied and hidden; otherwise a fresh user view from
        // IdentityTextHelper replaces any previous one.
        if (userBean == null) {
            userInfoLayout.removeAllViews();
        } else {
            // The helper's click listeners come from the activity helper, so profile, chat,
            // add-friend and call taps in the user row use the shared handlers instead of this
            // class's listeners.
            IdentityTextHelper identityTextHelper = new IdentityTextHelper(this, null);
            identityTextHelper.userClickListener = this.getActivityHelper().profileClickListener;
            identityTextHelper.chatClickListener = this.getActivityHelper().privateMessageClickListener;
            identityTextHelper.addFriendClickListener = this.getActivityHelper().dynamicItemClickListener;
            identityTextHelper.callClickListener = getActivityHelper().callListener;
            IdentityTextHelper.UserInfoViewHolder viewHolder = identityTextHelper.new UserInfoViewHolder();
            View view = identityTextHelper.inflateView(getLayoutInflater(), viewHolder, R.layout.item_user);
            viewHolder.bind(userBean);
            userInfoLayout.removeAllViews();
            userInfoLayout.addView(view);

            // Builds a JSON summary of the own bid for the chat screens; a failed put is only
            // logged, so the tag may hold a partly filled object.
            if (myBid != null) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("bidPurchaseId", purchaseId);
                    jsonObject.put("bidId", myBid.mId);
                    jsonObject.put("bidProductId", myBid.mProductId);
                    jsonObject.put("bidUId", myBid.mUID);
                    jsonObject.put("bidProductName", myBid.mProductName);
                    jsonObject.put("bidProductPrice", myBid.mBidPrice);
                    jsonObject.put("bidSupporUnit", myBid.mUnit);
                    jsonObject.put("bidSalesArea", myBid.mCity);
                    if (myBid.mPicList != null && !myBid.mPicList.isEmpty()) {
                        jsonObject.put("bidProductImageUrl", myBid.mPicList.get(0));
                    }
                    jsonObject.put("bidSupportType", myBid.mSupportType);
                }catch (Exception e){
                    LogUtils.printStackTrace(e);
                }
                // The bid summary is attached to both message buttons only when the bid's purchase
                // id is neither -1 nor 0.
                if (myBid.mPurchaseId != -1 && myBid.mPurchaseId != 0) {
                    messageButton.setTag(R.id.tag_json_3,  jsonObject.toString());
                    viewHolder.chatButton.setTag(R.id.tag_json_3,  jsonObject.toString());
                }
            }
        }

        // 我的报价存在，就填充我的报价信息
        if (myBid != null) {
            // The message and phone buttons get the buyer's uid, name and number only when a buyer
            // was returned, and they are shown only together with an own bid.
            if (userBean != null) {
                messageButton.setTag(R.id.tag_user_uid, Long.valueOf(userBean.mUid));
                messageButton.setTag(R.id.tag_uname, userBean.mChineseName);
                messageButton.setOnClickListener(getActivityHelper().privateMessageClickListener);

                phoneButton.setTag(userBean.mPhone);
                phoneButton.setTag(R.id.tag_data, Long.valueOf(userBean.mUid));
                phoneButton.setOnClickListener(callClickListener);
            }

            // Shows the bid price with thousands grouping, then 元/ and the unit.
            bidPriceUnit.setText(NumberUtils.toThousandSymbolString(myBid.mBidPrice) + "元/"
                    + myBid.mUnit);
            // Support type 0 selects the spot text; any other value selects the booking text.
            bidContent.setText(myBid.mSupportType == 0 ? R.string.text_offer_spot_2 : R.string.text_offer_booking_2);

            bidDesc.setText(myBid.mDescription);
            bidDesc.setVisibility(StringUtils.isEmpty(myBid.mDescription) ? View.GONE : View.VISIBLE);
            bidMyName.setText(myBid.mUName);
            bidMyCompany.setText(myBid.mCompany);
            // No pictures hides the picture area; one picture uses the single image view; two or
            // more build one inflated item per picture in the scroll strip.
            if (myBid.mPicList == null || myBid.mPicList.size() == 0) {
                picList.setVisibility(View.GONE);
            } else {
                picList.setVisibility(View.VISIBLE);
                if (myBid.mPicList.size() == 1) {
                    bidImage.setVisibility(View.VISIBLE);
                    imageScrollView.setVisibility(View.GONE);

                    BaseImageLoader.display(bidImage, myBid.mPicList.get(0));
                    bidImage.setTag(R.id.tag_click_bid_image_url, myBid.mPicList.get(0));
                    bidImage.setTag(R.id.tag_click_bid_image_bean, myBid);
                    bidImage.setTag(R.id.tag_data, myBid.mUName);
                    bidImage.setOnClickListener(imageClickListener);
                } else {
                    bidImage.setVisibility(View.GONE);
                    imageScrollView.setVisibility(View.VISIBLE);
                    // The strip is cleared before inflating so that a reload does not stack old
                    // and new pictures.
                    imageGroup.removeAllViews();
                    for (int i = 0; i < myBid.mPicList.size(); i++) {
                        LinearLayout hsView = (LinearLayout) LinearLayout.inflate(this, R.layout.item_bid_image, null);
                        SimpleDraweeView simpleDraweeView = (SimpleDraweeView) hsView.findViewById(R.id.image);
                        BaseImageLoader.display(simpleDraweeView, myBid.mPicList.get(i));
                        simpleDraweeView.setTag(R.id.tag_click_bid_image_url, myBid.mPicList.get(i));
                        simpleDraweeView.setTag(R.id.tag_click_bid_image_bean, myBid);
                        simpleDraweeView.setTag(R.id.tag_data, myBid.mUName);
                        simpleDraweeView.setOnClickListener(imageClickListener);
                        imageGroup.addView(hsView);
                    }
                }
            }
            messagePhoneLayout.setVisibility(View.VISIBLE);
            offerButton.setVisibility(View.GONE);
        } else {
            myBidLayout.setVisibility(View.GONE);
            messagePhoneLayout.setVisibility(View.GONE);
            offerButton.setVisibility(View.VISIBLE);

            // With no own bid, a review status of -1 turns the offer button into a grey completed
            // label and removes its click handler.
            if (purchaseBean.mReviewStatus == -1) {
                offerButton.setText(R.string.text_purchasing_detail_complete);
                offerButton.setBackgroundColor(getResources().getColor(R.color.gray_t));
                offerButton.setOnClickListener(null);
            }
        }

        // A purchase state of 1 hides both the offer button and the message/phone bar, overriding
        // every choice made above.
        if (purchaseBean.mPurchaseState == 1) {
            offerButton.setVisibility(View.GONE);
            messagePhoneLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Passes the purchase pictures to a single gallery view created on first use and reused
     * afterwards.
     */
    void setupImageGallery() {
        if (purchaseBean != null) {
            // The list is copied from mPicList, which must be non-null, since the copy constructor
            // throws on null.
            ArrayList<String> imageUrls = new ArrayList<String>(purchaseBean.mPicList);
            // Falls back to the single mPic value when the list is empty.
            if (imageUrls.isEmpty() && StringUtils.isNotEmpty(purchaseBean.mPic)) {
                imageUrls.add(purchaseBean.mPic);
            }

            // An empty string is added so the gallery always gets at least one entry.
            if (imageUrls.isEmpty()) {
                imageUrls.add("");
            }

            ImageGalleryViewPagerLayout g = null;
            if (gallery.getChildCount() > 0) {
                g = (ImageGalleryViewPagerLayout) gallery.getChildAt(0);
            } else {
                g = new ImageGalleryViewPagerLayout(this).init(this);
                gallery.addView(g);
            }
            g.setImageUrls(imageUrls);
        }
    }

    @Override
    public void finish() {
        // When getPACN() returns null, finishing also brings up ChatListActivity with
        // FLAG_ACTIVITY_CLEAR_TOP so the user lands on that screen.
        if (getPACN() == null) {
            Intent mainIntent = new Intent(this, ChatListActivity.class);
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(mainIntent);
        }

        super.finish();
    }

    @Override
    protected int getActivityFinishAminationAction() {
        // Selects the slide-right-out transition for closing this screen.
        return ACTIVITY_FINISH_WAY_IS_SLIDE_RIGHT_OUT;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results from the offer (257) and profile (198) screens get only the base class handling.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView comes before super.onCreate, and mainLayout, assigned only through its
        // @ViewInject annotation, is used right after.
        setContentView(R.layout.take_business_detail);
        super.onCreate(savedInstanceState);

        // A missing extra reads as 0, which calls finish().
        purchaseId = getIntent().getIntExtra("extra_purchaseId", 0);
        if (purchaseId == 0) {
            finish();
        }

        // Hidden until the first successful load fades it in.
        mainLayout.setVisibility(View.GONE);

        getNavigationBarHelper().titleLabel.setText(R.string.text_purchasing_detail_title);
        getNavigationBarHelper().showBackButton();
        getNavigationBarHelper().navRight.setVisibility(View.GONE);
        getNavigationBarHelper().navLeft.setVisibility(View.GONE);

        // Inflated with a null parent because the ListView takes it as a header.
        headerView = (LinearLayout) getLayoutInflater().inflate(R.layout.take_business_detail_headerview, null);
        userInfoLayout = (ViewGroup) headerView.findViewById(R.id.user_info_layout);

        listView = (ListView) findViewById(R.id.list);
        // The header is added before setAdapter.
        listView.addHeaderView(headerView);
        bidAdapter = new BidListAdapter(this, listView);
        bidAdapter.purchaseId = purchaseId;
        // The adapter shares the image and call listeners, so bid rows use the same viewer and
        // dialer paths as the header.
        bidAdapter.imageClickListener = imageClickListener;
        bidAdapter.callClickListener = callClickListener;
        listView.setAdapter(bidAdapter);

        // 初始化界面
        initViews();

        // initViews runs first because the load callback fills the widgets it binds.
        loadData();
    }

    /**
     * Runs on the main thread for each PurchaseRefreshEvent2 and repeats the full load, showing
     * the loading indicator while it runs.
     */
    public void onEventMainThread(PurchaseRefreshEvent2 event) {
        if (event != null) {
            loadData();
            getActivityHelper().showLoading();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }
}

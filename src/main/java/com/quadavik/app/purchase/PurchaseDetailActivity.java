/*
 * Loads one purchase by id, plus optional message context, and renders it. The scroll view stays
 * hidden until data is bound. loadDetail's callback copies the response into member fields, then
 * posts bindData and updateButtonState to mHandler. updateButtonState chooses the status icon and
 * whether the bid button shows, from offlineTime, soldOutTime against the server's currentTime,
 * and the publisher id. The bid button opens the product list with request code 226. A RESULT_OK
 * reply to that request turns the button into its already-bid, unclickable state.
 */
package com.quadavik.app.purchase;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quadavik.AbstractBaseActivity;
import com.quadavik.MyProductsListActivity;
import com.quadavik.R;
import com.bellatro.android.http.HttpStatusException;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.MobclickAgentUtils;
import com.bellatro.android.util.NumberUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.android.util.TimeUtil;
import com.bellatro.client.android.api.DelegatingCallback;
import com.bellatro.client.android.api.LoadCallback;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 采购详情活动
 */
public class PurchaseDetailActivity extends AbstractBaseActivity {

    private TextView cityIndustryView;
    private TextView userNameView;
    private TextView nameView;
    private TextView countView;
    private TextView budgetView;
    private TextView completeRegionView;
    private TextView descView;
    private TextView timeView;
    private TextView reasonView;
    private TextView productDemoView;
    private TextView freightView;
    private Button biddingButton;
    private ImageView stateView;
    private View scrollView;
    private ViewGroup budgetLayout;
    private ViewGroup regionLayout;
    /**
     * True when opened from a message; sent with messageId and sendTime to getPurchaseDetail.
     */
    private boolean isMessageComeIn;

    private int purchaseId;

    /**
     * Server time from the response, compared with soldOutTime so the device clock plays no part;
     * -1 when absent.
     */
    private long currentTime;
    /**
     * Any positive value is treated as the purchase having ended offline, and it is checked before
     * soldOutTime.
     */
    private long offlineTime;
    private long soldOutTime;
    /**
     * When true, updateButtonState shows the button greyed, with the already-bid text, and not
     * clickable.
     */
    private boolean isBided;
    private String userCity;
    private String userIUCode;
    private int bidCount;
    private int vSupplierCount;
    private int purchaseType;
    private String province;
    private String city;
    private String area;
    private String productName;
    private int purchaseCount;
    private double priceCeiling;
    private String address;
    private int productSample;
    private int needPostFee;
    private String unit;
    private String productDesc;
    /**
     * -1 until a response provides "uid"; updateButtonState treats -1 like the viewer's own
     * purchase and hides the bid button.
     */
    private int publisherUid;
    /**
     * Shown as is to the publisher; other viewers see bidSum plus vSupplierCount.
     */
    private int bidSum;
    private int messageId;
    private long sendTime;

    @Override
    protected int getActivityFinishAminationAction() {
        return ACTIVITY_FINISH_WAY_IS_SLIDE_RIGHT_OUT;
    }

    /**
     * 初始化页面
     */
    public void initViews() {
        scrollView = findViewById(R.id.scrollView);
        budgetLayout = (ViewGroup) findViewById(R.id.purchasing_detail_linearlayout_budget);
        regionLayout = (ViewGroup) findViewById(R.id.purchasing_detail_linearlayout_region);
        userNameView = (TextView) findViewById(R.id.purchasing_detail_userName);
        cityIndustryView = (TextView) findViewById(R.id.purchasing_detail_cityIndustry);
        nameView = (TextView) findViewById(R.id.purchasing_detail_name);
        countView = (TextView) findViewById(R.id.purchasing_detail_count);
        budgetView = (TextView) findViewById(R.id.purchasing_detail_budget);
        completeRegionView = (TextView) findViewById(R.id.purchasing_detail_complete_region);
        descView = (TextView) findViewById(R.id.purchasing_detail_desc);
        timeView = (TextView) findViewById(R.id.purchasing_detail_time);
        reasonView = (TextView) findViewById(R.id.text_reason);
        productDemoView = (TextView) findViewById(R.id.purchasing_detail_product_demo);
        freightView = (TextView) findViewById(R.id.purchasing_detail_freight);
        stateView = (ImageView) findViewById(R.id.img_purchase_state);
        biddingButton = (Button) findViewById(R.id.bt_purchasing_detail_bidding);
        // Hidden until updateButtonState decides, after data arrives, whether this viewer may bid.
        biddingButton.setVisibility(View.GONE);
        biddingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // 统计
                MobclickAgentUtils.onEvent(getMainActivity(), "Sell_BuyDetail_Bid_v1635",
                        "我要卖_采购详情_点击我要竞标");

                Intent toMyProduct = new Intent(PurchaseDetailActivity.this, MyProductsListActivity.class);
                toMyProduct.putExtra("extra_ispurchasing", true);
                toMyProduct.putExtra("extra_purchaseId", purchaseId);
                // Request code 226 is matched in onActivityResult to mark the purchase as bid.
                startActivityForResult(toMyProduct, 226);
            }
        });
        // Hidden so empty fields never show; bindData makes it visible.
        scrollView.setVisibility(View.GONE);
    }

    /**
     * 加载采购详情
     */
    public void loadDetail() {

        DelegatingCallback loadCallback = new DelegatingCallback() {

            final void parseDetail(JSONObject json) throws JSONException {

                JSONObject rsJSON = JSONUtils.getJSONObject(json, "Result", JSONUtils.EMPTY_JSONOBJECT);
                JSONObject purchaseJSON = JSONUtils.getJSONObject(rsJSON, "PurchaseInfo", JSONUtils.EMPTY_JSONOBJECT);
                JSONObject userInfoJSON = JSONUtils.getJSONObject(rsJSON, "UserInfo", JSONUtils.EMPTY_JSONOBJECT);

                // An empty UserInfo is taken to mean the purchase was deleted: a toast shows and
                // the activity finishes.
                if (JSONUtils.isEmpty(userInfoJSON)) {
                    showToast(getMainActivity().getString(R.string.text_purchasing_detail_is_delete),
                            Toast.LENGTH_SHORT);
                    PurchaseDetailActivity.this.finish();
                }

                isBided = JSONUtils.getBoolean(rsJSON, "IsBided", false);
                // 买家信息
                // Trimmed so that a value made only of whitespace counts as empty when formatted.
                userCity = JSONUtils.getString(userInfoJSON, "city", "").trim();
                userIUCode = JSONUtils.getString(userInfoJSON, "personIUCode", "").trim();

                // The -1 and empty defaults below act as "missing" markers; e.g. purchaseCount -1
                // or priceCeiling -1.0 makes getTotalPriceText empty and hides the budget row.
                currentTime = JSONUtils.getLong(rsJSON, "CurrentTime", -1L);
                soldOutTime = JSONUtils.getLong(purchaseJSON, "soldOutTime", -1L);
                offlineTime = JSONUtils.getLong(purchaseJSON, "offlineTime", -1L);
                bidCount = JSONUtils.getInt(purchaseJSON, "bidCount", 0);
                vSupplierCount = JSONUtils.getInt(purchaseJSON, "vSupplierCount", 0);
                purchaseType = JSONUtils.getInt(purchaseJSON, "purchaseType", 0);
                province = JSONUtils.getString(purchaseJSON, "province", "");
                city = JSONUtils.getString(purchaseJSON, "city", "");
                area = JSONUtils.getString(purchaseJSON, "area", "");
                productName = JSONUtils.getString(purchaseJSON, "productName", "");
                purchaseCount = JSONUtils.getInt(purchaseJSON, "purchaseCount", -1);
                priceCeiling = JSONUtils.getDouble(purchaseJSON, "priceCeiling", -1.0);
                address = JSONUtils.getString(purchaseJSON, "address", "");
                productSample = JSONUtils.getInt(purchaseJSON, "sample", -1);
                needPostFee = JSONUtils.getInt(purchaseJSON, "needPostFee", -1);
                unit = JSONUtils.getString(purchaseJSON, "unit", "");
                productDesc = JSONUtils.getString(purchaseJSON, "productDesc", "");
                publisherUid = JSONUtils.getInt(purchaseJSON, "uid", -1);

                // 报价人数
                bidSum = JSONUtils.getInt(purchaseJSON, "bidSum", 0);

                // Views are touched only in this posted runnable; bindData runs before
                // updateButtonState.
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        bindData();
                        updateButtonState();
                    }
                });
            }

            public void handleResponse(JSONObject response, LoadCallback.LoadState loadState) throws Exception {
                // Hidden before parsing, so the loading state clears even if parsing throws.
                getActivityHelper().hideLoading();
                parseDetail(response);
            }

            @Override
            public void onError(Exception ex) {
                getActivityHelper().handleError(ex);

                // Only HTTP status errors close the screen; any other error leaves it open with
                // the content still hidden.
                if (ex instanceof HttpStatusException) {
                    mHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            // Skips finish when the activity is already closing, e.g. after the
                            // deleted-purchase branch.
                            if (!isFinishing()) {
                                finish();
                            }
                        }
                    });
                }
            }

            @Override
            public void onFinish(Object o, LoadCallback.LoadState loadState) throws Exception {
                handleResponse((JSONObject) o, loadState);
            }

            @Override
            public void onStart() {
                getActivityHelper().setStatusFromResId(R.string.text_loading);
            }
        };
        // messageId and sendTime are -1 unless the intent supplied them.
        getAppService().getPurchaseDetail(purchaseId, isMessageComeIn, messageId, sendTime, loadCallback);
    }

    /**
     * 绑定数据
     */
    public void bindData() {

        // purchaseType 0 gets the company label; any other value gets the person label.
        userNameView.setText(purchaseType == 0 ? getString(R.string.text_company_purchase_user)
                : getString(R.string.text_person_purchase_user));
        cityIndustryView.setText(getCurrentUser().formatCityIndustry(userCity, userIUCode));
        descView.setText(productDesc);
        // The count differs by viewer: with bidSum 3 and vSupplierCount 2, the publisher sees 3
        // and everyone else sees 5.
        if (publisherUid == getCurrentUser().uid) {
            reasonView.setText(bidSum + getString(R.string.text_my_purchasing_item_info1));
        } else {
            reasonView.setText((bidSum + vSupplierCount) + getString(R.string.text_my_purchasing_item_info1));
        }
        nameView.setText(productName);
        // Count text is the number followed directly by the unit, e.g. 40 and "kg" give "40kg",
        // with the sample note appended only when sample is 1.
        countView.setText(purchaseCount
                + unit
                + (productSample == 1 ? ("(" + getString(R.string.text_purchase_need_sample) + ")") : ""));

        // Unit price line plus a total of priceCeiling × purchaseCount, e.g. 2.5 × 40 gives 100
        // formatted with thousand separators.
        String unitPriceText = getString(R.string.text_my_bid_detail_below) + NumberUtils.toString(priceCeiling) + "元/"
                + unit;
        String cntPriceText = " "
                + getString(R.string.text_my_purchase_all_price_detail,
                        NumberUtils.toThousandSymbolString(priceCeiling * purchaseCount));

        StringBuilder sb = new StringBuilder();
        // The two parts get separate colours through font tags that Html.fromHtml turns into
        // styled text.
        sb.append("<font color='" + getResources().getColor(R.color.text_dark_color) + "'>" + unitPriceText
                + "</font>");
        sb.append("<font color='" + getResources().getColor(R.color.me_job_company_color) + "'>" + cntPriceText
                + "</font>");

        budgetView.setText(Html.fromHtml(sb.toString()));

        // The parts are joined with no separators; empty defaults simply drop out.
        completeRegionView.setText(province + city + area + address);
        // soldOutTime is read as epoch milliseconds by the Date constructor.
        timeView.setText(getString(R.string.text_purchasing_detail_end_time,
                TimeUtil.formatProductDateTime(new Date(soldOutTime))));
        productDemoView
                .setText(productSample == 1 ? getString(R.string.text_purchasing_detail_product_demo_on)
                        : getString(R.string.text_purchasing_detail_product_demo_off));
        freightView
                .setText(needPostFee == 1 ? getString(R.string.text_purchasing_detail_product_freight_on)
                        : getString(R.string.text_purchasing_detail_product_freight_off));

        // The budget row is hidden when price or count is not positive, even though budgetView was
        // already filled above.
        if (StringUtils.isEmpty(getTotalPriceText())) {
            budgetLayout.setVisibility(View.GONE);
        }
        // The region row is hidden only when province, city, area and address are all empty.
        if (StringUtils.isEmpty(completeRegionView.getText().toString())) {
            regionLayout.setVisibility(View.GONE);
        }

        // 显示UI
        scrollView.setVisibility(View.VISIBLE);
    }

    /**
     * For the publisher or an unloaded record, the button stays hidden and only an end icon may
     * show. For others, offlineTime > 0 shows cancel with no bids and complete with any bids;
     * soldOutTime before currentTime shows time-end; otherwise the purchase is open, the icon
     * hides and the button shows. E.g. offlineTime 0, soldOutTime 1000, currentTime 2000 gives
     * time-end.
     */
    public void updateButtonState() {
        // 根据竞价情况确认按钮的显示和行为
        if (publisherUid == -1 || publisherUid == getCurrentUser().uid) {
            // -1为数据还没获取下来和自己的采购点不显示
            biddingButton.setVisibility(View.GONE);
            // 结束原因
            if (offlineTime > 0L) {
                // 已过期-流单
                stateView.setBackgroundResource(R.drawable.ic_purchase_cancel);
            } else if (soldOutTime < currentTime) {
                // 已下架-结束
                stateView.setBackgroundResource(R.drawable.ic_purchase_timeend);
            } else {
                stateView.setVisibility(View.GONE);
            }

        } else {
            if (offlineTime > 0L) {
                // 已过期-流单
                if ((bidCount + vSupplierCount) == 0) {
                    stateView.setBackgroundResource(R.drawable.ic_purchase_cancel);
                } else {
                    stateView.setBackgroundResource(R.drawable.ic_purchase_complete);
                }
            } else if (soldOutTime < currentTime) {
                // 已下架-结束
                stateView.setBackgroundResource(R.drawable.ic_purchase_timeend);
            } else {
                // 招标中，当前处于非结束状态
                stateView.setVisibility(View.GONE);
                biddingButton.setVisibility(View.VISIBLE);
            }
        }

        // Applied after the visibility choice, so it changes the button's look and clickability
        // whether or not it is shown.
        if (isBided) {
            biddingButton.setBackgroundResource(R.color.button_not_click);
            biddingButton.setText(getString(R.string.text_purchasing_detail_bt_info1));
            biddingButton.setClickable(false);
        } else {
            biddingButton.setBackgroundResource(R.drawable.bt_purchase_bid_background);
            biddingButton.setText(getString(R.string.text_purchasing_detail_bt_info));
            biddingButton.setClickable(true);
        }
    }

    /**
     * 获取总价文本
     * */
    public final String getTotalPriceText() {
        StringBuilder priceTextBuilder = new StringBuilder();
        // Both values must be positive, e.g. 2.5 and 40 give NumberUtils.toString(100.0) followed
        // by "元"; otherwise the result is empty.
        if (priceCeiling > 0 && purchaseCount > 0) {
            priceTextBuilder.append(NumberUtils.toString(priceCeiling * purchaseCount)).append("元");
        }
        return priceTextBuilder.toString();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Matches the request code used by the bid button; only a RESULT_OK reply switches the
        // button to its already-bid state.
        if ((requestCode == 226) && (resultCode == RESULT_OK)) {
            biddingButton.setBackgroundResource(R.color.button_not_click);
            biddingButton.setText(getString(R.string.text_purchasing_detail_bt_info1));
            biddingButton.setClickable(false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate so the inherited setup and initViews both find
        // this screen's views.
        setContentView(R.layout.purchase_detail);

        super.onCreate(savedInstanceState);

        // title
        getNavigationBarHelper().titleLabel.setText(R.string.text_purchasing_detail_title);
        getNavigationBarHelper().showBackButton();
        getNavigationBarHelper().navRight.setVisibility(View.GONE);

        // 获得传入的参数
        Intent extra = getIntent();
        // A missing extra leaves -1 for the ids and sendTime, and false for isMessageComeIn.
        purchaseId = extra.getIntExtra("extra_purchaseId", -1);
        isMessageComeIn = extra.getBooleanExtra("extra_messagecomein", false);
        messageId = extra.getIntExtra("extra_message_id", -1);
        sendTime = extra.getLongExtra("extra_send_time", -1L);

        // 初始化页面
        initViews();

        // 请求详细数据
        loadDetail();
    }
}

/*
 * Runs the trade screen as a child activity inside a tabbed parent. It shows the user's supply,
 * demand and recruit summary with a chart, a grid of counts, purchase opportunities posted by
 * other users, and the user's own products with their own chart. onCreate binds views and builds
 * the three inner panels. onResume refreshes the summary, the purchases, the products and the
 * server statistics. Network work goes through getAppService() with DelegatingCallback objects,
 * and callbacks that touch views post Runnables to mHandler. The panels share the fields of
 * getCurrentUser(), which some callbacks change and save, and the chartSupport cache.
 */
package com.quadavik;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.quadavik.app.me.MeProfileActivity;
import com.quadavik.app.product.MyFavoritedProductListActivity;
import com.quadavik.app.purchase.MyPurchaseListActivity;
import com.quadavik.app.purchase.PurchaseDetailActivity;
import com.quadavik.app.purchase.PurchasePlazaActivity;
import com.quadavik.app.purchase.bid.MySendBidListActivity;
import com.quadavik.ui.DialogButtonListeners;
import com.bellatro.android.util.DisplayUtil;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.LogUtils;
import com.bellatro.android.util.MobclickAgentUtils;
import com.bellatro.android.util.NumberUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapterbean.PurchaseAdapterBean;
import com.bellatro.client.android.api.DelegatingCallback;
import com.bellatro.client.android.api.LoadCallback;
import com.bellatro.client.android.api.LoadCallback.LoadState;
import com.bellatro.client.android.entity.SDRMethod;
import com.bellatro.client.android.entity.constant.IndustryUniteCode;
import com.bellatro.client.android.entity.constant.ProductIndustryConstant;
import com.bellatro.client.android.widget.ChartView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 交易界面
 */
public final class TradeActivity extends AbstractBaseActivity {

    /**
     * Search header widgets, looked up in initSearchBar only when the header layout exists;
     * otherwise they stay null, which is why submitSearch checks searchInput before using it.
     */
    private EditText searchInput;
    private Button searchButton;
    private ImageView clearButton;

    /**
     * Set in onCreate before initSearchBar runs, because the search and scroll listeners use it to
     * hide the soft keyboard.
     */
    private InputMethodManager inputMethodManager;

    /**
     * Product chart caption and chart, bound in initProductChart; both get the tag value 0, which
     * productClickListener passes on as the product id.
     */
    TextView productSysNumText;
    ChartView productChartView;

    /* 供应、需求和招聘三个输入框的外层布局 */
    private View supplyLayout;
    private View demandLayout;
    private View recruitLayout;
    /* 供应、需求和招聘三个输入框 */
    private TextView supplyText;
    private TextView demandText;
    private TextView recruitText;
    /* 一键刷新按钮 */
    private Button onceRefreshButton;
    /* 图表标签 和 图表 */
    private TextView mySupplyNumText;
    private ChartView sdrChartView;
    /* 图表的布局 */
    private View sdrChartViewLayout;
    /**
     * 当前activity是否处于resumed状态
     */
    private boolean isResumed;
    /**
     * 图表数据缓存
     */
    private final ChartView.Support chartSupport = new ChartView.Support();

    /**
     * 交易界面上方的网格组件
     */
    private TopGridPanel topGrid;

    /**
     * 采购机会组件
     */
    private PurchaseChancePanel purchaseChancePanel;

    /**
     * Rebuilds the product rows from getCurrentUser().getProducts(); it is refreshed on every
     * resume and after reloadAll finishes loading products.
     */
    private ProductsPanel productsPanel;
    /**
     * 超级客服
     */
    private View superServiceLayout;

    /**
     * 前往开通按钮(gone因为已经开通、visible因为未开通)
     */
    private View goToOpenView;

    /**
     * 供应、需求和招聘点击事件
     */
    private final OnClickListener supplyClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent;
            // Each of the three summary layouts opens PublishSDRInfoActivity with the matching
            // SDRMethod name as extra_infoType and request code 227, so onActivityResult can offer
            // the profile prompt after a successful publish; keywordBarClickListener also calls
            // this listener directly with supplyLayout or demandLayout.
            switch (v.getId()) {
                case R.id.supply_layout:
                    // 点击供应
                    MobclickAgentUtils.onEvent(getMainActivity(), "DealSubClick", "交易内点击供应");

                    intent = new Intent(TradeActivity.this, PublishSDRInfoActivity.class);
                    intent.putExtra("extra_infoType", SDRMethod.SUPPLY.name());
                    startActivityForResult(intent, 227);
                    break;
                case R.id.demand_layout:
                    // 点击需求
                    MobclickAgentUtils.onEvent(getMainActivity(), "DealSubClick", "交易内点击需求");

                    intent = new Intent(TradeActivity.this, PublishSDRInfoActivity.class);
                    intent.putExtra("extra_infoType", SDRMethod.DEMAND.name());
                    startActivityForResult(intent, 227);
                    break;
                case R.id.recruit_layout:
                    // 点击招聘
                    MobclickAgentUtils.onEvent(getMainActivity(), "DealSubClick", "交易内点击招聘");

                    intent = new Intent(TradeActivity.this, PublishSDRInfoActivity.class);
                    intent.putExtra("extra_infoType", SDRMethod.RECRUIT.name());
                    startActivityForResult(intent, 227);
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * 我的供应图表点击事件
     */
    private final OnClickListener mySupplyChartClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent;
            switch (v.getId()) {
                // The chart and its caption share this listener, so a tap on either records the
                // same event and opens the visitor list with no extras.
                case R.id.sdr_chart_view:
                case R.id.text_my_supply_num:

                    MobclickAgentUtils.onEvent(getMainActivity(), "DealImageClick", "交易内点击查看我供求折线图");

                    intent = new Intent(getMainActivity(), MyVisitorSDRUserListActivity.class);
                    startActivity(intent);
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * 供求图一键更新
     */
    private final OnClickListener refreshClickListener = new OnClickListener() {

        // Holds the server's back value from the last refresh. Only 1 counts as success in the
        // toast; it is reset to -1 on each click, so a request that never reaches handleResult
        // shows the failure text.
        int resultCode = -1;

        // Posted to mHandler from onComplete, so the analytics event and the toast run on the
        // handler's thread and read resultCode after the callback may have set it.
        final Runnable refreshToastRunnable = new Runnable() {

            @Override
            public void run() {

                MobclickAgentUtils.onEvent(getMainActivity(), "DealRefreshSDH", "交易内点击一键更新");

                Toast.makeText(getMainActivity(),
                        resultCode == 1 ? R.string.text_refresh_successful : R.string.text_refresh_failure,
                        Toast.LENGTH_SHORT).show();
            }
        };

        final LoadCallback<JSONObject> refreshCallback = new DelegatingCallback() {

            public void handleResult(final JSONObject jsonObject, final LoadState loadState) throws Exception {
                // A missing Result object becomes an empty object, so getInt falls back to -1 and
                // the toast reports failure.
                final JSONObject jResult = JSONUtils.getJSONObject(jsonObject, "Result", JSONUtils.EMPTY_JSONOBJECT);
                resultCode = JSONUtils.getInt(jResult, "back", -1);
                // The refresh time is stamped and the user saved whatever back value came back, as
                // long as handleResult ran at all.
                getCurrentUser().lastSdrRefreshTime = System.currentTimeMillis();
                getCurrentUser().save();
            }

            @Override
            public void onComplete() {
                mHandler.post(refreshToastRunnable);
            }

            @Override
            public void onFinish(Object object, LoadState loadState) throws Exception {
                handleResult((JSONObject) object, loadState);
            }
        };

        @Override
        public void onClick(final View v) {
            // Cleared before each request so that a stale success from an earlier click cannot
            // show for a new request.
            resultCode = -1;

            /* 刷新供求数据 */
            getAppService().refreshSupplyDemandRecruit(getCurrentUser().supplyInfo, getCurrentUser().demandInfo,
                    getCurrentUser().recruitInfo, refreshCallback);
        }
    };

    /**
     * 提交结果回调，成功后重新加载统计数据
     */
    final LoadCallback<JSONObject> submitCallback = new DelegatingCallback() {

        // Treats back == 0 as success; a missing back defaults to -2, so an answer without it
        // never triggers the statistics reload.
        public void handleResult(final JSONObject jsonObject, final LoadState loadState) throws Exception {
            JSONObject jResult = JSONUtils.getJSONObject(jsonObject, "Result", JSONUtils.EMPTY_JSONOBJECT);
            int code = JSONUtils.getInt(jResult, "back", -2);
            // The tip message is looked up at the top level first and then inside Result; it is
            // shown only when one of them is a non-empty object.
            JSONObject jMessage = JSONUtils.getJSONObject(jsonObject, "Message", null);
            if (jMessage == null) {
                jMessage = JSONUtils.getJSONObject(jResult, "Message", null);
            }
            if (JSONUtils.isNotEmpty(jMessage)) {
                getActivityHelper().showTips(jMessage);
            }

            if (code == 0) {
                // 提交成功
                // 重新加载topGrid显示的数据
                getAppService().loadUserStatistics(new DelegatingCallback<JSONObject>() {
                    @Override
                    public void onComplete() {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                topGrid.refreshCounts();
                            }
                        });
                    }
                });
            }
        }

        @Override
        public void onError(final Exception e) {
            getActivityHelper().handleError(e);
        }

        @Override
        public void onFinish(Object object, LoadState loadState) throws Exception {
            handleResult((JSONObject) object, loadState);
        }
    };

    /**
     * 产品图点击事件
     */
    final OnClickListener productClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // A view without a numeric tag_id tag yields -1 and is ignored. initProductChart tags
            // its views with 0, so those taps open the visitor list with extra_productId 0.
            Object idObject = v.getTag(R.id.tag_id);
            int id = NumberUtils.getInt(idObject, -1);
            if (id != -1) {
                MobclickAgentUtils.onEvent(getMainActivity(), "DealImageClick", "交易内点击查看我产品折线图");

                Intent intent = new Intent(getMainActivity(), MyVisitorProductUserListActivity.class);
                intent.putExtra("extra_productId", id);
                startActivity(intent);
            }
        }
    };

    /**
     * 关键字bar点击
     */
    private OnClickListener keywordBarClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent;
            switch (v.getId()) {
                case R.id.ln_tagview_s:
                    // With no supply text yet, the tap is routed through supplyClickListener with
                    // supplyLayout, so the publish screen opens instead of the keyword editor. The
                    // switch has no default, so other ids do nothing.
                    if (StringUtils.isEmpty(getCurrentUser().supplyInfo)) {
                        supplyClickListener.onClick(supplyLayout);
                    } else {
                        MobclickAgentUtils.onEvent(getMainActivity(), "KeywordBarClick", "供应关键字栏点击");

                        // The editor gets the SUPPLY_KEYDOWN method name and the user's current
                        // supply keywords so it starts from the saved list.
                        intent = new Intent(getMainActivity(), EditorkeywordsActivity.class);
                        // 供应
                        intent.putExtra("extra_infoType", SDRMethod.SUPPLY_KEYDOWN.name());
                        // 已有的关键字
                        intent.putExtra("extra_keywords", getCurrentUser().supplyKeywords);
                        startActivity(intent);
                    }
                    break;
                case R.id.ln_tagview_d:
                    // Same fallback for demand: with no demand text, the demand publish screen
                    // opens instead of the keyword editor.
                    if (StringUtils.isEmpty(getCurrentUser().demandInfo)) {
                        supplyClickListener.onClick(demandLayout);
                    } else {
                        MobclickAgentUtils.onEvent(getMainActivity(), "KeywordBarClick", "需求关键字栏点击");

                        intent = new Intent(getMainActivity(), EditorkeywordsActivity.class);
                        // 需求
                        intent.putExtra("extra_infoType", SDRMethod.DEMAND_KEYDOWN.name());
                        // 已有的关键字
                        intent.putExtra("extra_keywords", getCurrentUser().demandKeywords);
                        startActivity(intent);
                    }
                    break;
            }
        }
    };

    /**
     * Sums vCount over Result.data, formats it into textResId, appends the trimmed link text,
     * enlarges the count 1.4 times and colors the link. For example, data [{vCount:3},{vCount:4}]
     * gives "7". Missing objects fall back to empty ones, which gives a count of 0.
     */
    private final void setCountText(final TextView textView,
                                    final int textResId, final JSONObject jsonObject) {
        try {
            JSONObject jResult = JSONUtils.getJSONObject(jsonObject, "Result", JSONUtils.EMPTY_JSONOBJECT);
            JSONArray array = JSONUtils.getJSONArray(jResult, "data", JSONUtils.EMPTY_JSONARRAY);

            int count = 0;
            JSONObject jItem;
            int length = array.length();
            for (int i = 0; i < length; i++) {
                jItem = array.getJSONObject(i);
                count += JSONUtils.getInt(jItem, "vCount", 0);
            }

            // The count string is also what lastIndexOf searches for, so the enlarged span covers
            // the last place those digits appear in the combined text.
            final String countText = String.valueOf(count);

            String linkText = getString(R.string.text_click_to_look).trim();
            String spanText = new StringBuilder().append(getString(textResId, countText).trim()).append(linkText).toString();

            int countIndex = spanText.lastIndexOf(countText);
            int countLength = countText.length();
            final SpannableString retSpan = new SpannableString(spanText);
            retSpan.setSpan(new RelativeSizeSpan(1.4f), countIndex, countIndex + countLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // The link text was appended last, so lastIndexOf finds it at the end and the color
            // span runs to the end of the string.
            int linkIndex = spanText.lastIndexOf(linkText);
            int linkLength = linkText.length();
            retSpan.setSpan(
                    new ForegroundColorSpan(getResources().getColor(R.color.trend_name_color)),
                    linkIndex, linkIndex + linkLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // setText is posted to mHandler because this method is also called from the background
            // thread in loadSdrChart.
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    textView.setText(retSpan);
                }
            });

        } catch (final Exception e) {
            // ignore error
        }
    }

    /**
     * 提交复合搜索
     */
    private final void submitSearch() {
        // The keyword is trimmed, so input made only of spaces counts as empty and only shows the
        // toast. A non-empty keyword opens the compound result screen, hides the keyboard and
        // records two search events.
        if (searchInput != null) {
            // 进行复合搜索
            String keyword = searchInput.getText().toString().trim();
            if (StringUtils.isEmpty(keyword)) {
                Toast.makeText(getMainActivity(), R.string.tips_input_search_can_not_be_empty, Toast.LENGTH_SHORT).show();
            } else {
                Intent intent = new Intent(getMainActivity(), CompoundSDRAndProductSearchResultActivity.class);
                intent.putExtra("extra_keyword", keyword);
                startActivity(intent);
                // 搜索完成后隐藏键盘
                inputMethodManager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
                //友盟统计搜索次数
                MobclickAgentUtils.onEvent(getMainActivity(), "ComplexSearchDeal", "交易界面复合搜索点击数");
                MobclickAgentUtils.onEvent(this, "BusinessSearchClick1255", "做生意综合搜索次数");

            }
        }
    }

    /**
     * Wires the search header: the search button stays hidden until there is non-blank text, and
     * both the IME search action and the button call submitSearch. Dragging the scroll view hides
     * the keyboard. Nothing is wired if the header layout is missing.
     */
    private void initSearchBar() {
        // 搜索条输入框
        final View searchBarLayout = findViewById(R.id.item_search_input_layout_head_view);
        if (searchBarLayout != null) {
            searchButton = (Button) searchBarLayout.findViewById(R.id.button_search);
            searchInput = (EditText) searchBarLayout.findViewById(R.id.input);
            clearButton = (ImageView) searchBarLayout.findViewById(R.id.clear);
            searchButton.setVisibility(View.GONE);
            searchInput.setHint(R.string.hint_search_sdr_or_product);

            DialogButtonListeners.bindClearIcon(searchInput, clearButton);

            searchInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
            searchInput.setOnEditorActionListener(new OnEditorActionListener() {

                @Override
                public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
                    // Only the search action is consumed; returning false for other actions lets
                    // the default editor handling run.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        // 回车事件处理
                        submitSearch();

                        return true;
                    }
                    return false;
                }
            });
            searchInput.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
                    // Uses the trimmed text, so typing only spaces keeps the button hidden.
                    searchButton.setVisibility(s.toString().trim().length() > 0 ? View.VISIBLE : View.GONE);
                }

                @Override
                public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
                }

                @Override
                public void afterTextChanged(final Editable s) {
                }
            });

            searchButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(final View v) {
                    submitSearch();
                }
            });

            // 滑动屏幕时隐藏软键盘
            final ScrollView mainScrollView = (ScrollView) findViewById(R.id.scrollView);
            mainScrollView.setOnTouchListener(new OnTouchListener() {

                @Override
                public boolean onTouch(final View v, final MotionEvent event) {
                    // Only ACTION_MOVE hides the keyboard, so a plain tap on the scroll view
                    // leaves it open; isActive() skips the call when no input method is active.
                    if (event != null && event.getAction() == MotionEvent.ACTION_MOVE && inputMethodManager.isActive()) {
                        inputMethodManager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
                    }
                    // Returns false so the ScrollView still receives the event and scrolls
                    // normally.
                    return false;
                }
            });
        }
    }

    /**
     * Copies the three summary texts from the current user. If any of them is non-empty, it shows
     * the chart area and refresh button and loads the chart. If all are empty, it hides both and
     * resets the caption to the plain label, so no count from an earlier load remains.
     */
    private void refreshSummary() {
        supplyText.setText(getCurrentUser().supplyInfo);
        demandText.setText(getCurrentUser().demandInfo);
        recruitText.setText(getCurrentUser().recruitInfo);
        // A recruitType of 1 switches the label to the apply-for wording; any other value shows
        // the recruit wording. recruitLabel is bound in onCreate and declared near the end of the
        // class.
        recruitLabel.setText(getCurrentUser().recruitType == 1 ? R.string.text_apply_for : R.string.text_recruit);

        if (StringUtils.isNotEmpty(getCurrentUser().supplyInfo)
                || StringUtils.isNotEmpty(getCurrentUser().demandInfo)
                || StringUtils.isNotEmpty(getCurrentUser().recruitInfo)) {
            sdrChartViewLayout.setVisibility(View.VISIBLE);
            /* 加载供求图表 */
            loadSdrChart();

            /* 显示一键刷新按钮 */
            onceRefreshButton.setVisibility(View.VISIBLE);
        } else {
            sdrChartViewLayout.setVisibility(View.GONE);

            mySupplyNumText.setText(getString(R.string.text_my_supply).toString().trim());

            /* 影藏一键刷新按钮 */
            onceRefreshButton.setVisibility(View.GONE);
        }
    }

    public void onDataRefreshed() {
    }

    /**
     * 更新我的产品折线图
     */
    void updateProductChart(final JSONObject productjsonObject) {
        // Called on the handler's thread from loadProductChart; setCountText then posts the
        // caption update again.
        productChartView.setProductChartDataInfo(productjsonObject);
        setCountText(productSysNumText, R.string.text_my_product_sys_num, productjsonObject);
    }

    /**
     * 加载供求图表，优先使用缓存
     */
    public void loadSdrChart() {
        // Runs on the service's background thread. If chartSupport holds a non-empty entry under
        // "sdrChartData", that entry fills the chart and caption with no network call. Otherwise
        // the data is loaded, drawn and stored under the same key, so later calls use the stored
        // copy.
        getAppService().runOnBackstageThread(new Runnable() {

            @Override
            public void run() {
                JSONObject cachedChartData = chartSupport.getReportChartDataJsonCache("sdrChartData");
                if (JSONUtils.isNotEmpty(cachedChartData)) {
                    sdrChartView.SetInfo(cachedChartData);
                    setCountText(mySupplyNumText, R.string.text_my_supply_num, cachedChartData);
                } else {
                    getAppService().loadSdrChartData(new DelegatingCallback() {

                        public void handleResult(final JSONObject jsonObject, final LoadState loadState) throws Exception {
                            sdrChartView.SetInfo(jsonObject);
                            setCountText(mySupplyNumText, R.string.text_my_supply_num, jsonObject);
                            chartSupport.putReportChartDataJsonCache("sdrChartData", jsonObject);
                        }

                        @Override
                        public void onError(final Exception e) {
                            // On a load error the chart area is hidden on the handler's thread,
                            // and the error is then handed to the activity helper.
                            mHandler.post(new Runnable() {

                                @Override
                                public void run() {
                                    sdrChartViewLayout.setVisibility(View.GONE);
                                }
                            });
                            getActivityHelper().handleError(e);
                        }

                        @Override
                        public void onFinish(Object object, LoadState loadState) throws Exception {
                            handleResult((JSONObject) object, loadState);
                        }
                    });
                }
            }
        });
    }

    /**
     * 重新加载我的产品及产品折线图
     */
    public final void reloadAll() {
        // Loads the user's products; when the load completes it redraws the product rows and the
        // grid's product count on the handler's thread, then starts the product chart load from
        // the callback.
        getAppService().loadMyProducts(new DelegatingCallback<JSONObject>() {

            @Override
            public void onComplete() {
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        productsPanel.refreshProducts();
                        if (topGrid != null && topGrid.productCountText != null) {
                            // The count is the length of the products array stored on the current
                            // user, the same source refreshProducts uses, so the two stay in step.
                            topGrid.productCountText.setText(String.valueOf(getCurrentUser().getProducts().length()));
                        }
                    }
                });
                loadProductChart();
            }
        });
    }

    /**
     * 加载我的产品折线图数据
     */
    public void loadProductChart() {
        // The result is handed to updateProductChart through mHandler, which sets the chart data
        // and then the caption count.
        getAppService().loadProductChartData(new DelegatingCallback() {

            public void handleResult(final JSONObject jsonObject, final LoadState loadState) throws Exception {
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        updateProductChart(jsonObject);
                    }
                });
            }

            @Override
            public void onFinish(Object object, LoadState loadState) throws Exception {
                handleResult((JSONObject) object, loadState);
            }
        });
    }

    /**
     * Binds the product chart and caption and starts with the chart area hidden;
     * ProductsPanel.refreshProducts shows it once the user has at least one product.
     */
    public void initProductChart() {
        productChartLayout = findViewById(R.id.product_chart_view_layout);
        productSysNumText = (TextView) findViewById(R.id.text_my_product_sys_num);

        productChartView = (ChartView) findViewById(R.id.product_chart_view);

        // Tag value 0 is the product id that productClickListener reads back; without a tag the
        // listener's -1 default would ignore the tap.
        productChartView.setTag(R.id.tag_id, Integer.valueOf(0));
        productChartView.setOnClickListener(productClickListener);

        productSysNumText.setTag(R.id.tag_id, Integer.valueOf(0));
        productSysNumText.setOnClickListener(productClickListener);

        productChartLayout.setVisibility(View.GONE);
    }

    @Override
    protected int getActivityFinishAminationAction() {
        // Closes with the slide-right-out animation constant from the base class.
        return ACTIVITY_FINISH_WAY_IS_SLIDE_RIGHT_OUT;
    }

    @Override
    protected Activity getMainActivity() {
        // The parent activity is used as the Context for intents, toasts, dialogs and analytics
        // throughout; Android returns null from getParent when the activity is not embedded.
        return getParent();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 215) {
            reloadAll();
        } else if (requestCode == 227) {
            if (resultCode == RESULT_OK) {
                // 需要完善资料时提示去完善
                if (getActivityHelper().isProfileIncomplete()) {
                    new AlertDialog.Builder(getMainActivity())
                            .setMessage(R.string.text_sdr_perfectdialog_info1)
                            .setPositiveButton(R.string.text_immediately_perfect, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(getMainActivity(), MeProfileActivity.class);
                                    startActivity(intent);
                                }
                            })
                            .setNegativeButton(R.string.text_cancel, DialogButtonListeners.dismissListener).show();
                }
            }
        } else if (requestCode == 212) {
            // 从选择行业界面返回
            if (resultCode == RESULT_OK) {
                // The returned code is mapped through ProductIndustryConstant; an unknown code
                // leaves productIuCode unchanged. The purchase panel notices a changed code on the
                // next refreshIndustryIfChanged call in onResume.
                String iuCode = data.getStringExtra("result_industryUnionCode");
                IndustryUniteCode industryUniteCode = ProductIndustryConstant.getIndustryUniteCode(iuCode);
                if (industryUniteCode != null) {
                    getCurrentUser().productIuCode = industryUniteCode.iuCode;
                    getCurrentUser().save();
                }
            }
        } else if (requestCode == 228) {
            if (resultCode == 123455) {
                ((MainActivity) getMainActivity()).selectTab(3, false);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Sets the layout before the base onCreate runs, so the view lookups below find the
        // trade_centre views.
        super.setContentView(R.layout.trade_centre);
        super.onCreate(savedInstanceState);

        // Gives the user a default industry before the panels are built, because TopGridPanel's
        // constructor already calls refreshCounts, which looks up the industry name.
        if (StringUtils.isEmpty(getCurrentUser().productIuCode)) {
            getCurrentUser().productIuCode = ProductIndustryConstant.getFirstStringUniteCode();
        }

        // topGrid must exist before the next lines, which register it as the super-service
        // listener; productsPanel's null check on topGrid covers calls made before it is set.
        topGrid = new TopGridPanel();
        purchaseChancePanel = new PurchaseChancePanel();
        productsPanel = new ProductsPanel();

        superServiceLayout = findViewById(R.id.trade_special_customer_service);
        goToOpenView = superServiceLayout.findViewById(R.id.text_go_to_open);
        // TopGridPanel.onClick handles this id: members with memberLevel above 0 dial the service
        // number, and others get the VIP info screen.
        superServiceLayout.setOnClickListener(topGrid);


        supplyText = (TextView) findViewById(R.id.text_supply);
        demandText = (TextView) findViewById(R.id.text_demand);
        recruitText = (TextView) findViewById(R.id.text_recruit);
        recruitLabel = (TextView) findViewById(R.id.lable_recruit);

        supplyLayout = findViewById(R.id.supply_layout);
        demandLayout = findViewById(R.id.demand_layout);
        recruitLayout = findViewById(R.id.recruit_layout);

        /* 一键刷新按钮 */
        onceRefreshButton = (Button) findViewById(R.id.once_refresh_btn);
        onceRefreshButton.setOnClickListener(refreshClickListener);

        /* 供求图表标签 */
        mySupplyNumText = (TextView) findViewById(R.id.text_my_supply_num);
        /* 供求曲线图 */
        sdrChartView = (ChartView) findViewById(R.id.sdr_chart_view);
        sdrChartViewLayout = findViewById(R.id.sdr_chart_view_layout);

        sdrChartView.setOnClickListener(mySupplyChartClickListener);
        mySupplyNumText.setOnClickListener(mySupplyChartClickListener);

        /* 添加供求信息点击 */
        supplyLayout.setOnClickListener(supplyClickListener);
        demandLayout.setOnClickListener(supplyClickListener);
        recruitLayout.setOnClickListener(supplyClickListener);


        // Fetched before initSearchBar, whose listeners call it without a null check.
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        initSearchBar();

        // Runs after productsPanel is built, so productChartLayout is still null until here;
        // refreshProducts checks for that.
        initProductChart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // isResumed is cleared in both onPause and onDestroy, so it is true only between onResume
        // and the next pause.
        isResumed = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isResumed = false;
    }

    @Override
    protected void onResume() {
        // Refresh order on each resume: summary and chart, purchases when the industry changed or
        // the list is empty, product rows, then statistics from the server followed by the grid
        // counts on the handler's thread.
        super.onResume();
        isResumed = true;

        refreshSummary();

        purchaseChancePanel.refreshIndustryIfChanged();

        productsPanel.refreshProducts();

        onDataRefreshed();

        if (goToOpenView != null) {
            // The open-membership prompt is hidden for members with memberLevel above 0 and shown
            // otherwise.
            goToOpenView.setVisibility(getCurrentUser().memberLevel > 0 ? View.GONE : View.VISIBLE);
        }

        getAppService().loadUserStatistics(new DelegatingCallback<JSONObject>() {
            @Override
            public void onComplete() {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        topGrid.refreshCounts();
                    }
                });
            }
        });
    }

    /* 产品折线图布局 */
    View productChartLayout;

    private TextView recruitLabel;


    /**
     * 交易界面上方的网格组件
     */
    private final class TopGridPanel implements OnClickListener {

        /**
         * Read by refreshCounts: supplyCount fills the first tab's number and productCount is
         * inserted into the product button text.
         */
        int supplyCount;

        int productCount;

        /**
         * 上方网格视图
         */
        View topGridView;

        /**
         * 供应、点击跳转到供应网格布局
         */
        View supplyTab;

        /**
         * 采购
         */
        View purchaseTab;

        /**
         * 投标
         */
        View bidTab;

        /**
         * 供求
         */
        View mySupplyDemandTab;

        /**
         * 我的产品
         */
        View myProductsTab;

        /**
         * 我的收藏
         */
        View favoritedProductsTab;

        /**
         * 供应数量文本
         */
        TextView supplyCountText;

        /**
         * 采购个数文本
         */
        TextView demandCountText;

        /**
         * 投标个数文本
         */
        TextView recruitCountText;

        /**
         * 供求个数文本
         */
        TextView keywordCountText;

        /**
         * 产品个数
         */
        TextView productCountText;

        /**
         * 收藏个数
         */
        TextView favoriteCountText;

        /**
         * 供求按钮
         */
        Button sdrInfoButton;

        /**
         * 产品按钮
         */
        Button productInfoButton;

        /**
         * 供求提醒
         */
        TextView sdrInfoTips;

        /**
         * 产品提醒
         */
        TextView productInfoTips;

        /**
         * 供求面板
         */
        View sdrInfoButtonLayout;

        /**
         * 产品面板
         */
        View productInfoButtonLayout;

        /**
         * Finds the tab and count views inside the top grid, but the two info buttons, tips and
         * layouts on the activity root. It registers itself as the click listener for all of them
         * and fills the counts once. If the grid view is missing, every field stays null.
         */
        TopGridPanel() {

            topGridView = findViewById(R.id.top_grid);
            {
                if (topGridView != null) {
                    // 初始化网格组件
                    supplyTab = topGridView.findViewById(R.id.tab1);
                    purchaseTab = topGridView.findViewById(R.id.tab2);
                    bidTab = topGridView.findViewById(R.id.tab3);

                    mySupplyDemandTab = topGridView.findViewById(R.id.tab5);
                    myProductsTab = topGridView.findViewById(R.id.tab6);
                    favoritedProductsTab = topGridView.findViewById(R.id.tab7);


                    supplyCountText = (TextView) topGridView.findViewById(R.id.text1);
                    demandCountText = (TextView) topGridView.findViewById(R.id.text2);
                    recruitCountText = (TextView) topGridView.findViewById(R.id.text3);
                    keywordCountText = (TextView) topGridView.findViewById(R.id.text5);
                    productCountText = (TextView) topGridView.findViewById(R.id.text6);
                    favoriteCountText = (TextView) topGridView.findViewById(R.id.text7);

                    sdrInfoButton = (Button) findViewById(R.id.trade_sdr_info_button);
                    productInfoButton = (Button) findViewById(R.id.trade_product_info_button);

                    sdrInfoTips = (TextView) findViewById(R.id.trade_sdr_info_tips);
                    productInfoTips = (TextView) findViewById(R.id.trade_product_info_tips);

                    sdrInfoButtonLayout = findViewById(R.id.trade_sdr_info_button_layout);
                    productInfoButtonLayout = findViewById(R.id.trade_product_info_button_layout);

                    // 初始化事件监听
                    sdrInfoButton.setOnClickListener(this);
                    productInfoButton.setOnClickListener(this);

                    supplyTab.setOnClickListener(this);
                    purchaseTab.setOnClickListener(this);
                    bidTab.setOnClickListener(this);

                    mySupplyDemandTab.setOnClickListener(this);
                    myProductsTab.setOnClickListener(this);
                    favoritedProductsTab.setOnClickListener(this);

                    // 初始化tab数据
                    refreshCounts();
                }
            }
        }

        /**
         * 加载统计次数
         */
        public void refreshCounts() {
            // Fills the grid numbers from the panel and the current user. keywordCount counts the
            // non-empty supply, demand and recruit texts, from 0 to 3; for example, supply and
            // recruit set with demand empty shows 2.
            supplyCountText.setText(String.valueOf(supplyCount));
            demandCountText.setText(String.valueOf(getCurrentUser().purchaseCount));
            recruitCountText.setText(String.valueOf(getCurrentUser().bidCount));

            int keywordCount = 0;
            if (StringUtils.isNotEmpty(getCurrentUser().supplyInfo)) {
                keywordCount++;
            }
            if (StringUtils.isNotEmpty(getCurrentUser().demandInfo)) {
                keywordCount++;
            }
            if (StringUtils.isNotEmpty(getCurrentUser().recruitInfo)) {
                keywordCount++;
            }
            keywordCountText.setText(String.valueOf(keywordCount));
            productCountText.setText(String.valueOf(getCurrentUser().getProducts().length()));
            favoriteCountText.setText(String.valueOf(getCurrentUser().favoritedProductCount));

            // When the user has no potential customers, the first tab shows the zero string
            // resource instead of supplyCount.
            if (getCurrentUser().potentialCustomerCount == 0) {
                supplyCountText.setText(R.string.zero);
            }

            // 更改面板显示文字
            IndustryUniteCode code = ProductIndustryConstant.getIndustryUniteCode(getCurrentUser().productIuCode);
            // Falls back to a fixed default label when the user's industry code has no mapping.
            final String industryNameText = code != null ? code.name : "我的";

            if (topGridView != null) {
                topGridView.setVisibility(View.VISIBLE);
            }

            // The supply/demand tip visibility follows StringUtils.isEmpty over the supply and
            // demand texts; the product tip shows only when the user's product array is empty.
            sdrInfoTips.setVisibility(StringUtils.isEmpty(getCurrentUser().supplyInfo, getCurrentUser().demandInfo) ? View.VISIBLE : View.GONE);
            productInfoTips.setVisibility(JSONUtils.isEmpty(getCurrentUser().getProducts()) ? View.VISIBLE : View.GONE);

            // The supply/demand button and its layout are hidden on every refresh.
            sdrInfoButton.setVisibility(View.GONE);
            sdrInfoButtonLayout.setVisibility(View.GONE);

            // The number inside the formatted product text is enlarged at its last occurrence, the
            // same way setCountText does it.
            String sdrInfoTips_ = getString(R.string.text_trade_product_title_tips_xxx, industryNameText, productCount).trim();
            SpannableString retSpan = new SpannableString(sdrInfoTips_);
            int countIndex = sdrInfoTips_.lastIndexOf(String.valueOf(productCount));
            int countLength = String.valueOf(productCount).length();
            retSpan.setSpan(new RelativeSizeSpan(1.4f),
                    countIndex,
                    countIndex + countLength,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // The colored tail is the last N characters, where N is the untrimmed length of
            // text_click_to_look; for example, a 20-character text with a 4-character link colors
            // characters 16 to 20.
            int linkIndex = sdrInfoTips_.length();
            int linkLength = sdrInfoTips_.length() - getString(R.string.text_click_to_look).length();
            retSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.trend_name_color)),
                    linkLength,
                    linkIndex,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            productInfoButton.setText(retSpan);

        }

        @Override
        public void onClick(View v) {
            Intent intent;
            switch (v.getId()) {
                // The grid, the two info buttons and the super-service layout all send clicks
                // here. The purchase list and the favorites use request code 228, so returning
                // from either can switch the parent's tab through onActivityResult.
                case R.id.tab1:
                    intent = new Intent(getMainActivity(), SupplyMainActivity.class);

                    startActivity(intent);
                    MobclickAgentUtils.onEvent(getMainActivity(), "ClickDealPotentialCustomers", "交易界面点击潜在客户");
                    break;
                case R.id.tab2:
                    // 点击采购
                    MobclickAgentUtils.onEvent(getMainActivity(), "MyPurchaseClick", "做生意中我的采购点击");

                    intent = new Intent(getMainActivity(), MyPurchaseListActivity.class);
                    startActivityForResult(intent, 228);
                    break;
                case R.id.tab3:
                    // 点击投标
                    intent = new Intent(getMainActivity(), MySendBidListActivity.class);

                    startActivity(intent);
                    break;
                case R.id.tab4:
                case R.id.trade_special_customer_service:
                    // 超级客服
                    if (getCurrentUser().memberLevel > 0) {
                        getActivityHelper().dialPhone(getString(R.string.text_member_customer_service_phone_number));
                    } else {
                        getActivityHelper().openVipInfo();
                    }

                    MobclickAgentUtils.onEvent(getMainActivity(), "ClickDealSuperService", "交易界面点击超级客服");
                    break;
                case R.id.tab5:
                    // 点击我的供求
                    intent = new Intent(getMainActivity(), MySupplyDemandActivity.class);
                    // Passes false so the supply/demand screen opens without the slide-from-bottom
                    // entry.
                    intent.putExtra("extra_openWithSlideFromBottom", false);
                    startActivity(intent);
                    break;
                case R.id.tab6:
                    // 点击我的产品
                    intent = new Intent(getMainActivity(), MyProductsListActivity.class);
                    startActivity(intent);
                    break;
                case R.id.tab7:
                    // 点击我收藏的产品
                    intent = new Intent(getMainActivity(), MyFavoritedProductListActivity.class);
                    startActivityForResult(intent, 228);
                    break;
                case R.id.trade_sdr_info_button:
                    /* 点击查看供求广场 */
                    intent = new Intent(getMainActivity(), SDRPlazaActivity.class);
                    startActivity(intent);

                    MobclickAgentUtils.onEvent(getMainActivity(), "ClickDealProducts", "交易界面点击产品信息-按钮");
                    MobclickAgentUtils.onEvent(getMainActivity(), "ClickDealNewProducts", "交易界面点击查看新产品");
                    break;
                case R.id.trade_product_info_button:
                    /* 点击查看行业全部产品 */
                    intent = new Intent(getMainActivity(), IndustryProductAllActivity.class);
                    // Opens the full product list for the user's current industry code, the one
                    // shown in the button text.
                    intent.putExtra("extra_industryCode", getCurrentUser().productIuCode);
                    startActivity(intent);

                    MobclickAgentUtils.onEvent(getMainActivity(), "ClickDealProducts", "交易界面点击产品信息-按钮");
                    MobclickAgentUtils.onEvent(getMainActivity(), "ClickDealNewSupplyandDemand", "交易界面点击查看新供求");
                    break;

                default:
                    break;
            }
        }

    }


    /**
     * 采购机会组件
     */
    private final class PurchaseChancePanel implements OnClickListener {

        /**
         * 采购机会视图
         */
        View purchaseChanceView;

        /**
         * 采购机会组件容器
         */
        ViewGroup purchasesContainer;

        /**
         * 采购机会标题文本
         */
        TextView chanceTitleText;

        /**
         * 切换行业文本
         */
        TextView changeIndustryText;

        /**
         * 加载显示
         */
        View loadingView;

        /**
         * 当前行业
         */
        String industryCode;

        /**
         * 他人发布的采购机会列表
         */
        final List<PurchaseAdapterBean> purchases;

        /**
         * Inflated rows that match purchases one for one; rebuilt by buildPurchaseViews after each
         * load.
         */
        final List<View> purchaseViews;

        /**
         * 最后显示的采购机会下标
         */
        int visibleCount;

        /**
         * 已经加载过
         */
        boolean hasLoaded;

        /**
         * Starts with empty lists and a hidden, empty container. The more link uses this panel as
         * its listener; it carries no bean tag, so onClick sends it to the purchase plaza. The
         * change-industry text uses the helper's shared filter listener.
         */
        PurchaseChancePanel() {

            purchases = new ArrayList<PurchaseAdapterBean>();
            purchaseViews = new ArrayList<View>();
            visibleCount = 0;
            hasLoaded = false;

            // 初始化采购机会视图
            purchaseChanceView = findViewById(R.id.top_purchase_chance);
            purchasesContainer = (ViewGroup) purchaseChanceView.findViewById(R.id.purchases_container);
            chanceTitleText = (TextView) purchaseChanceView.findViewById(R.id.purchase_chance_title);
            changeIndustryText = (TextView) purchaseChanceView.findViewById(R.id.purchage_change_industry);

            purchaseChanceView.findViewById(R.id.more_layout).setOnClickListener(this);
            changeIndustryText.setOnClickListener(getActivityHelper().industryFilterListener);

            // 初始隐藏容器
            purchasesContainer.setVisibility(View.GONE);
            purchasesContainer.removeAllViews();
        }

        /**
         * 加载采购机会
         */
        void loadPurchases() {
            // onStart posts the loading row. onFinish parses PurchaseArray and replaces the list.
            // onComplete posts the row rebuild and display, so the container ends up showing
            // either the rows or nothing.
            getAppService().loadPurchaseList(0L, "", industryCode, "", 0, new DelegatingCallback() {

                @Override
                public void onError(Exception e) {
                    getActivityHelper().handleError(e);
                }

                @Override
                public void onFinish(Object object, LoadState loadState) throws Exception {

                    JSONObject jsonObject = (JSONObject) object;
                    // Missing Result or PurchaseArray fall back to empty values, which leaves the
                    // list empty and hides the container in showPurchaseViews.
                    JSONObject jResult = JSONUtils.getJSONObject(jsonObject, "Result", JSONUtils.EMPTY_JSONOBJECT);
                    JSONArray purchaseArray = JSONUtils.getJSONArray(jResult, "PurchaseArray", JSONUtils.EMPTY_JSONARRAY);
                    List<PurchaseAdapterBean> purchases = PurchaseAdapterBean.parseList(purchaseArray, -1, -1L);
                    // The field is cleared and refilled rather than replaced, because the panel
                    // keeps its final reference to the list.
                    PurchaseChancePanel.this.purchases.clear();
                    for (PurchaseAdapterBean bean : purchases) {
                        // Keeps only purchases with a known owner (mUid not -1) that belong to
                        // someone other than the current user.
                        if (bean.mUid != -1L && bean.mUid != getCurrentUser().uid) {
                            PurchaseChancePanel.this.purchases.add(bean);
                        }
                    }
                }

                @Override
                public void onStart() {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            showLoading();
                        }
                    });
                }

                @Override
                public void onComplete() {
                    mHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            buildPurchaseViews();
                            showPurchaseViews();
                        }
                    });
                }
            });
        }

        /**
         * 判断行业是否有变化，决定重新加载采购机会
         */
        final void refreshIndustryIfChanged() {
            // Reloads when no industry has been loaded yet, when the user's code differs from the
            // loaded one, or when the last load left no purchases, so an empty result is retried
            // on every resume.
            if (StringUtils.isEmpty(industryCode) || !industryCode.equals(getCurrentUser().productIuCode) || purchases.isEmpty()) {
                industryCode = getCurrentUser().productIuCode;
                IndustryUniteCode industryUniteCode = ProductIndustryConstant.getIndustryUniteCode(industryCode);
                // The title is set and shown only for a known industry code; an unknown code hides
                // the title but the load still runs.
                if (industryUniteCode != null) {
                    chanceTitleText.setText(getString(R.string.text_purchase_chance) + "：" + industryUniteCode.name);
                }
                chanceTitleText.setVisibility(industryUniteCode != null ? View.VISIBLE : View.GONE);
                loadPurchases();
            }
        }

        /**
         * 加载空布局
         */
        final void showLoading() {
            // The loading row is inflated once and reused. removeAllViews first detaches it from
            // the container, because Android does not allow adding a view that already has a
            // parent.
            if (loadingView == null) {
                loadingView = getLayoutInflater().inflate(R.layout.empty_textview, null);
                TextView text = (TextView) loadingView.findViewById(R.id.text);
                text.setText(R.string.text_loading);
            }
            purchasesContainer.setVisibility(View.VISIBLE);
            purchasesContainer.removeAllViews();
            purchasesContainer.addView(loadingView);
        }

        /**
         * 构造采购机会视图
         */
        final void buildPurchaseViews() {
            // Inflates one row per purchase. The name gets the count and unit only when the count
            // is above 0; for example, name "Steel", count 20, unit "t" gives "Steel 20t".
            purchaseViews.clear();
            // 创建视图
            for (int i = 0; i < purchases.size(); i++) {
                PurchaseAdapterBean bean = purchases.get(i);

                View itemView = getLayoutInflater().inflate(R.layout.item_trade_centre_of_purchase_chance, null);
                // 整个item
                View itemLayout = itemView.findViewById(R.id.item);
                // 采购信息名字（有可能包含采购数量）
                TextView name = (TextView) itemView.findViewById(R.id.text_name);
                // 采购规格
                TextView specs = (TextView) itemView.findViewById(R.id.text_purchase_spec_value);
                // 采购预算
                TextView budget = (TextView) itemView.findViewById(R.id.text_purchase_budget_value);
                // 采购规格item
                View specsLayout = (itemView.findViewById(R.id.purchase_spec_layout));
                // 采购预算item
                View budgetLayout = (itemView.findViewById(R.id.purchase_budget_layout));
                // 采购状态
                TextView state = (TextView) itemView.findViewById(R.id.text_state);

                name.setText(bean.mProductName + (bean.mPurchaseCount > 0 ? (" " + bean.mPurchaseCount + bean.mUnit) : ""));
                specs.setText(bean.mSpecsParameter);
                budget.setText(bean.getTotalPriceShowInfo());

                // The conditional applies to the whole sum: the owner sees mBidCount alone, and
                // anyone else sees mBidCount + mVSupplierCount, so 3 and 2 show 5.
                state.setText(
                        getString(
                                R.string.text_purchase_info_already_has_people_bid,
                                // 非自己的采购计算投标供应商+投标人
                                // 自己的采购 则只计算投标人
                                bean.mUid == getCurrentUser().uid ? bean.mBidCount : bean.mBidCount
                                        + bean.mVSupplierCount));

                // The specs row is hidden for an empty spec, and the budget row is hidden unless
                // both the price ceiling and the count are positive.
                specsLayout.setVisibility(StringUtils.isEmpty(bean.mSpecsParameter) ? View.GONE
                        : View.VISIBLE);
                budgetLayout.setVisibility(bean.mPriceCeiling <= 0 || bean.mPurchaseCount <= 0
                        ? View.GONE : View.VISIBLE);
                // The bean travels as a tag so the shared onClick can open the right detail
                // screen.
                itemLayout.setTag(R.id.tag_bean, bean);

                itemLayout.setOnClickListener(this);

                purchaseViews.add(itemView);
            }
        }

        /**
         * 显示最多5条采购机会视图
         */
        final void showPurchaseViews() {
            // With no purchases the container, including any loading row, is hidden. Otherwise it
            // is cleared and shows at most the first five rows; for example, eight purchases add
            // rows 0 to 4.
            if (purchases.isEmpty()) {
                // 隐藏采购机会组件
                purchasesContainer.setVisibility(View.GONE);
            } else {
                purchasesContainer.setVisibility(View.VISIBLE);
                purchasesContainer.removeAllViews();
                visibleCount = 0;
                for (int i = visibleCount; i < Math.min(purchaseViews.size(), 5); i++) {
                    purchasesContainer.addView(purchaseViews.get(i));
                    visibleCount = i;
                }
            }
        }

        @Override
        public void onClick(View v) {
            // Rows carry a bean with a positive id and open its detail with the statistics bean.
            // Anything else, such as the more link, records an event and opens the purchase plaza.
            PurchaseAdapterBean bean = (PurchaseAdapterBean) v.getTag(R.id.tag_bean);
            if (bean != null && bean.mId > 0) {
                Intent intent = new Intent(getMainActivity(), PurchaseDetailActivity.class);
                intent.putExtra("extra_purchaseId", bean.mId);
                intent.putExtra(EXTRA_PARENT_SEARCH_LIST_RESULT_BACK_STATISTICS_BEAN,
                        bean.mSearchListResultBackStatisticsBean);
                startActivity(intent);
            } else {
                MobclickAgentUtils.onEvent(getMainActivity(), "PurchaseListClick", "做生意中采购需求点击");

                Intent intent = new Intent(getMainActivity(), PurchasePlazaActivity.class);
                startActivity(intent);
            }
        }
    }

    /**
     * 我的产品组件，显示用户添加的产品
     */
    private final class ProductsPanel {

        /**
         * 产品布局
         */
        ViewGroup productsLayout;

        View emptyView;

        /**
         * Starts in the empty state with the placeholder visible; tapping the placeholder goes to
         * the helper's product detail listener.
         */
        ProductsPanel() {

            productsLayout = (ViewGroup) findViewById(R.id.products_layout);
            emptyView = findViewById(R.id.product_empty_parent);

            emptyView.setVisibility(View.VISIBLE);
            productsLayout.setVisibility(View.GONE);
            findViewById(R.id.product_empty).setOnClickListener(getActivityHelper().productDetailListener);
        }

        /**
         * Builds one product row from the JSON fields, using defaults when fields are missing. It
         * tags the row and image with the product id, user id and industry code for
         * productDetailListener, and writes the sale modes, price and unit into one line.
         */
        public final View createProductView(JSONObject product) throws JSONException {
            int productId = JSONUtils.getInt(product, "id", 0);
            String productPhoto = JSONUtils.getString(product, "url", "").trim();
            String productIU = JSONUtils.getString(product, "productIUCode", "").trim();
            String productName = JSONUtils.getString(product, "name", "").trim();
            String productBsu = JSONUtils.getString(product, "supportUnit", "").trim();
            // The price is read as a double and narrowed to float; it is used only for the zero
            // check and the displayed text.
            float productPrice = Double.valueOf(JSONUtils.getDouble(product, "price", 0.0)).floatValue();
            int businessModel = JSONUtils.getInt(product, "businessModel", 0);

            IndustryUniteCode industryUniteCode = ProductIndustryConstant.getIndustryUniteCode(productIU);

            View container = getLayoutInflater().inflate(R.layout.item_trade_centre_product, null);
            View layout1 = container.findViewById(R.id.product_layout);
            ImageView image1 = (ImageView) container.findViewById(R.id.image1);
            TextView product1Name = (TextView) container.findViewById(R.id.text_product_name);
            TextView product1Industry = (TextView) container.findViewById(R.id.text_product_industry);
            TextView product1Bsu = (TextView) container.findViewById(R.id.text_product_unit);

            layout1.setTag(R.id.tag_id, productId);
            layout1.setTag(R.id.tag_user_uid, getCurrentUser().uid);
            layout1.setTag(R.id.tag_industry_union_code, industryUniteCode != null ? industryUniteCode.iuCode : "");
            layout1.setOnClickListener(getActivityHelper().productDetailListener);
            layout1.setVisibility(View.VISIBLE);
            image1.setVisibility(View.INVISIBLE);
            product1Name.setText("");
            product1Industry.setText("");
            product1Bsu.setText("");

            // 经营模式按位存储
            boolean[] saleModes = new boolean[3];
            String[] mProductTradeMode = getResources().getStringArray(R.array.product_sale_mode);
            // Bits 0, 1 and 2 of businessModel select entries of product_sale_mode, joined with ",
            // ". For example, 5 (binary 101) picks entries 0 and 2. A negative value has a
            // remainder of 0 or -1 at every shift, so it selects no mode.
            saleModes[0] = (businessModel >> 0) % 2 == 1;
            saleModes[1] = (businessModel >> 1) % 2 == 1;
            saleModes[2] = (businessModel >> 2) % 2 == 1;
            StringBuilder builder = new StringBuilder();
            if (saleModes[0]) {
                builder.append(mProductTradeMode[0]);
            }
            if (saleModes[1]) {
                if (builder.length() > 0) {
                    builder.append(", ");
                }
                builder.append(mProductTradeMode[1]);
            }
            if (saleModes[2]) {
                if (builder.length() > 0) {
                    builder.append(", ");
                }
                builder.append(mProductTradeMode[2]);
            }
            // A non-zero price is appended after a space with the yuan sign and then "/unit" when
            // a unit exists; for example, 12.5 and "kg" give " ￥12.5/kg".
            if (productPrice != 0) {
                builder.append(" ").append("￥").append(productPrice);
                if (StringUtils.isNotEmpty(productBsu)) {
                    builder.append("/").append(productBsu);
                }
            }
            // Requested image size in pixels for 65dp at the screen density, used for both width
            // and height.
            int dimen = DisplayUtil.dip2px(65, getResources().getDisplayMetrics().density);

            image1.setVisibility(View.VISIBLE);
            image1.setTag(R.id.tag_id, productId);
            image1.setTag(R.id.tag_industry_union_code, productIU);
            // The image loader is called only when a photo URL exists.
            if (StringUtils.isNotEmpty(productPhoto)) {
                mProductImageLoader.showImage(image1, R.drawable.product_icon, productId, productPhoto, dimen, dimen);
            }

            image1.setOnClickListener(getActivityHelper().productDetailListener);
            product1Name.setText(productName);
            product1Industry.setText(industryUniteCode == null ? "" : ("[" + industryUniteCode.name + "]"));
            product1Bsu.setText(builder.toString());
            product1Name.setVisibility(View.VISIBLE);
            product1Industry.setVisibility(View.VISIBLE);
            product1Bsu.setVisibility(View.VISIBLE);

            return container;
        }

        /**
         * Clears and rebuilds every row from the user's products on each call. The empty
         * placeholder, the grid's product tip and the product chart area are all switched by the
         * same product count.
         */
        public void refreshProducts() {
            productsLayout.removeAllViews();
            JSONArray products = getCurrentUser().getProducts();

            final int NUM_COUNT = products.length();

            if (NUM_COUNT > 0) {
                emptyView.setVisibility(View.GONE);
                productsLayout.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.VISIBLE);
                productsLayout.setVisibility(View.GONE);
            }

            for (int i = 0; i < NUM_COUNT; i++) {
                // A row that fails to build is logged and skipped, so the rest of the products
                // still show.
                try {
                    View container = createProductView(products.getJSONObject(i));
                    productsLayout.addView(container);
                } catch (Exception e) {
                    LogUtils.printStackTrace(e);
                }
            }

            // Null checks cover calls made before the grid panel or initProductChart have set
            // these views.
            if (topGrid != null && topGrid.productInfoTips != null) {
                topGrid.productInfoTips.setVisibility(NUM_COUNT > 0 ? View.GONE : View.VISIBLE);
            }

            if (productChartLayout != null) {
                productChartLayout.setVisibility(NUM_COUNT <= 0 ? View.GONE : View.VISIBLE);
            }

        }
    }
}

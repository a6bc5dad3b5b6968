/*
 * Shows a paged grid of products filtered by an industry code and a city name, fetching 20 per
 * page through ApiManager and appending them to a ProductGridAdapter. The chosen industry is
 * stored per user in SharedPreferences, and updateFilterLabels reads it back on resume and after
 * each change. City and industry changes arrive as events and call refreshDelayed. The shared
 * dataCallback carries each request: onStart sets the loading flag, parseResult builds productList
 * and posts it to the grid, and onComplete clears the flag and may fetch the next page on its own
 * when a page added nothing. Item clicks are routed by bean type to news, ad tools or a product
 * detail web page.
 */
package com.quadavik.app.mywantbuy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quadavik.AbstractGridViewActivity;
import com.quadavik.BusinessCardEditActivity;
import com.quadavik.CityAndIndustryFilterSearchActivity;
import com.quadavik.ProductOrSDRFilterSearchActivity;
import com.quadavik.R;
import com.quadavik.RMTToolsActivity;
import com.quadavik.WebContentActivity;
import com.quadavik.event.CityChooseEvent;
import com.quadavik.event.IndustryChooseEvent;
import com.quadavik.app.industrycontrols.IndustryChooseNewActivity;
import com.quadavik.db.ProductFavoriteLocaleTempStore;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.MobclickAgentUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapter.ProductGridAdapter;
import com.bellatro.client.android.adapterbean.ProductAdapterBean;
import com.bellatro.client.android.adapterbean.WaterfallNewsBean;
import com.bellatro.client.android.api.ApiCallback;
import com.bellatro.client.android.network.ApiManager;
import com.bellatro.client.android.api.ApiRequest;
import com.bellatro.client.android.entity.UpgradeInfos;
import com.bellatro.client.android.entity.constant.AppH5Constant;
import com.bellatro.client.android.entity.constant.IndustryUniteCode;
import com.bellatro.client.android.entity.constant.IndustryUniteCodeNew;
import com.bellatro.client.android.entity.constant.ProductIndustryConstantNew;
import com.bellatro.client.android.entity.constant.UserIndustryConstant;
import com.bellatro.client.android.news.NewsActivity;
import com.bellatro.client.android.news.NewsIndustryListActivity;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductLineNewActivity extends AbstractGridViewActivity {

	/**
	 * True from the callback's onStart until its onComplete; loadData and the city and industry
	 * buttons do nothing while it is set, so requests never overlap and filters cannot change
	 * mid-load.
	 */
	private boolean loading2;
	private ProductGridAdapter adapter2;
	
	@ViewInject(R.id.ln_top_search_industry)
	private LinearLayout industryLayout;
	@ViewInject(R.id.tx_top_search_industry)
	private TextView industryText;
	@ViewInject(R.id.ln_top_search_city)
	private LinearLayout cityLayout;
	@ViewInject(R.id.tx_top_search_city)
	private TextView cityText;
	@ViewInject(R.id.include_search)
	public LinearLayout searchLayout;
	/**
	 * Set by updateFilterLabels from the stored code; null means the code was empty or unknown,
	 * shown as the "all industry" label.
	 */
	private IndustryUniteCodeNew selectedIndustry;
	protected boolean refreshing = false;
	/**
	 * Next page to request: reset to 1 on refresh and advanced in parseResult only when
	 * productsArray is non-empty.
	 */
	int pageIndex = 1;
	private boolean noMoreData = false;
	/**
	 * Set to 1 when a refresh starts, then bumped on each error and on each page that
	 * deduplication empties; checked as "< 5". From 1 it lets four more attempts through (1 to 4
	 * give false) before 5 sets noMoreData.
	 */
	private int retryCount = 0;
	/**
	 * Sent as the industry argument, twice, to loadProductList; an empty string means no industry
	 * filter.
	 */
	String currentIUCode = "";
	private String cityName = "";
	/**
	 * 数据源
	 */
	private final ArrayList<ProductAdapterBean> productList = new ArrayList<ProductAdapterBean>();
	
	/**
	 * Passed to the industry chooser as its preselected list; the industry event clears it, and
	 * updateFilterLabels adds the stored code only when it is absent.
	 */
	private ArrayList<String> selectedIndustryCodes = new ArrayList<String>();
	public String lastSelectedIUCode;
	
	@Override
	protected Activity getMainActivity() {
		// Climbs at most two parent levels, so a screen nested in a group that is itself nested
		// returns the grandparent; intents and transition animations are started from that
		// outermost activity.
		return getParent() == null ? this : getParent().getParent() == null ? getParent() : getParent().getParent();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so the views exist when the base class starts
		// up, and initViews afterwards uses the injected fields and getGridView().
		setContentView(R.layout.product_line_activity_new);
		super.onCreate(savedInstanceState);
		
		selectedIndustry = null;
		// The localized "all city" label is itself what loadData sends as the city.
		cityName = getString(R.string.text_all_city);
		initViews();
	}

	/**
	 * Rereads the industry code from a prefs file keyed by the current user's uid and overwrites
	 * currentIUCode with it, so the stored value always wins over what is held in memory.
	 */
	private void updateFilterLabels(){
		if (StringUtils.isEmpty(cityName)) {
			cityText.setText(R.string.text_all_city);
		} else {
			cityText.setText(cityName);
		}
		//行业
		SharedPreferences sp = getSharedPreferences("productLastSelectIUCode__"+getCurrentUser().uid, Context.MODE_PRIVATE);
		lastSelectedIUCode = sp.getString("productLastSelectIUCode", "");
		selectedIndustry = ProductIndustryConstantNew.getIndustryUniteCode(lastSelectedIUCode);
		String showText = "";
		if (selectedIndustry == null) {
			showText = getString(R.string.text_all_industry);
		} else {
			showText = selectedIndustry.name;
			if (!selectedIndustryCodes.contains(selectedIndustry.iuCode)) {
				selectedIndustryCodes.add(selectedIndustry.iuCode);
			}
		}
		industryText.setText(showText);
		currentIUCode = lastSelectedIUCode;
	}

	/**
	 * An empty iuCode selects all industries. The code is written to prefs before
	 * updateFilterLabels runs, because that method reloads currentIUCode from prefs and would
	 * otherwise bring back the old value; commit writes synchronously.
	 */
	public void onEventMainThread(IndustryChooseEvent event){
		if(null != event){
			selectedIndustryCodes.clear();
			if (event.iuCode.equals("")) {
				currentIUCode = "";
				lastSelectedIUCode = "";
			} else {
				currentIUCode = event.iuCode;
				lastSelectedIUCode = event.iuCode;
				selectedIndustryCodes.add(currentIUCode);
			}
			SharedPreferences sp = getSharedPreferences("productLastSelectIUCode__"+getCurrentUser().uid, Context.MODE_PRIVATE);
			Editor editor = sp.edit();
			editor.putString("productLastSelectIUCode", lastSelectedIUCode);
			editor.commit();
			updateFilterLabels();
			refreshDelayed();
		}
	}

	/**
	 * Only events aimed at this instance are handled; the list refreshes even when setCityName
	 * finds the name unchanged.
	 */
	public void onEventMainThread(CityChooseEvent event) {
		if(event != null){
			if (event.isTarget(this)) {
				setCityName(event.cityName);
				refreshDelayed();
			}
		}
    }

	/**
	 * 设置城市名称
	 * @param cityName
	 */
	public final void setCityName(String cityName){
		// An empty name becomes the "all city" label, so the comparison below and the API call
		// both see that label.
		if(StringUtils.isEmpty(cityName)){
			cityName = getString(R.string.text_all_city);
		}
		if(!cityName.equals(this.cityName)){
			this.cityName = cityName;
			updateFilterLabels();
		}
	}
	
	/**
	 * 加载数据
	 * @param isRefresh
	 */
	@Override
	public void loadData(boolean isRefresh){
		// Calls made during a load are dropped rather than queued; refreshing is kept so the
		// callback knows whether to clear the grid.
		if(!loading2){
			refreshing = isRefresh;
			if(refreshing){
				pageIndex = 1;
				footerView.setVisibility(View.GONE);
			}
			onLoadStart(refreshing);
			// Page size is 20; currentIUCode fills two parameters, and the user's productFilter is
			// passed along.
			ApiManager.getInstance().loadProductList(20, pageIndex, currentIUCode, cityName
					, ApiManager.getInstance().getCurrentUser().productFilter, false
					, currentIUCode
					, dataCallback);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		ProductFavoriteLocaleTempStore.consumeUpdatedFlag();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Relabels on every resume so an industry saved in prefs while this screen was hidden
		// becomes the filter for the next load.
		updateFilterLabels();
	}
	
	final ApiRequest<JSONObject> dataCallback = new ApiCallback() {
		
		public void parseResult(JSONObject responseObj, ApiRequest.RequestInfo requestInfo)
				throws Exception {
			// Missing keys fall back to empty objects and arrays, so a partial response yields an
			// empty page instead of an exception.
			JSONObject result = JSONUtils.getJSONObject(responseObj, "Result", JSONUtils.EMPTY_JSONOBJECT);
			JSONArray promoteArray = JSONUtils.getJSONArray(result, "promoteArray", JSONUtils.EMPTY_JSONARRAY);
			JSONArray productArray = JSONUtils.getJSONArray(result, "productsArray", JSONUtils.EMPTY_JSONARRAY);
			
			// The toast appears only once more than three pages have been requested, since
			// pageIndex has passed 3.
			if(productArray.length() == 0 && pageIndex > 3){
				showToast(getString(R.string.text_list_empty),Toast.LENGTH_SHORT);
			}
			
			// productList holds only this response's new items; the adapter keeps everything shown
			// so far.
			productList.clear();
			
			// Promotions are taken only on a refresh, so they appear at the head of the first
			// page.
			if(refreshing && JSONUtils.isNotEmpty(promoteArray)){
				
				final List<ProductAdapterBean> data = ProductAdapterBean.parseList(getMainActivity(), ApiManager.getInstance().getCurrentUser().uid, promoteArray);
				productList.addAll(data);
				
			}
			if(JSONUtils.isNotEmpty(productArray)){
				final List<ProductAdapterBean> data = ProductAdapterBean.parseList(getMainActivity(), ApiManager.getInstance().getCurrentUser().uid, productArray);
				productList.addAll(data);
			}
			
			if(JSONUtils.isNotEmpty(productArray)){
				pageIndex++;
			}
			// For example, a response with promotions but no products sets noMoreData even though
			// productList has items.
			noMoreData = productList.isEmpty() || JSONUtils.isEmpty(productArray);
			
			// The first argument is null on refresh, since the grid is about to be cleared, and
			// otherwise the items already in the adapter.
			ProductAdapterBean.removeDuplicateBeans(refreshing ? null : (List<ProductAdapterBean>) (List) adapter2.getItems(), productList);
			
			// Products arrived but none were left after deduplication: retry, counting toward the
			// limit in retryCount.
			if(!noMoreData && productList.isEmpty()){
				noMoreData = retryCount < 5 ? false : true;
				retryCount ++;
			}
			
			// Adapter changes run through mHandler; clearing on refresh happens in the same
			// Runnable, so old items stay visible until the new ones are ready.
			mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					if(refreshing){
						adapter2.clearItems();
					}
					adapter2.addItems(productList);
					adapter2.notifyDataSetChanged();
					onLoadComplete(refreshing, productList.isEmpty());
				}
			});
		}
		
		@Override
		public void onFinish(Object responseObj, ApiRequest.RequestInfo requestInfo) throws Exception {
			parseResult((JSONObject) responseObj, requestInfo);
		}
		
		@Override
		public void onStart() {
			loading2 = true;
			noMoreData = false;
			if(refreshing){
				retryCount = 1;
			}
		}
		
		@Override
		public void onError(Exception ex) {
			// Errors use the same retry limit as empty pages; onLoadComplete is told the page was
			// empty.
			if(!noMoreData){
				noMoreData = retryCount < 5 ? false : true;
				retryCount ++;
			}
			mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					onLoadComplete(refreshing, true);
				}
			});
		}
		
		@Override
		public void onComplete() {
			loading2 = false;
			// 250 ms after a load-more that ended empty while more data may remain, the next page
			// is fetched automatically; retryCount caps how long this chain can run.
			mHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					if (!refreshing && !noMoreData
							&& productList.isEmpty()) {
						loadMore();
					}
				}
			}, 250);
		}
	};
	private final OnScrollListener scrollListener2 = new OnScrollListener() {
		
		// Recorded only in fling or touch-scroll states, so the idle check compares against the
		// position seen when scrolling began.
		int lastPosition = 0;

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case OnScrollListener.SCROLL_STATE_FLING:
			case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			case OnScrollListener.SCROLL_STATE_IDLE:
				int currentPosition = view.getLastVisiblePosition();
				// Shows the search bar when the last visible item moved back, meaning a scroll up,
				// or the grid is at its first two positions (0 or 1), and hides it otherwise.
				if(currentPosition<lastPosition || currentPosition<=1){
					if(searchLayout.getVisibility() != View.VISIBLE){
						searchLayout.setVisibility(View.VISIBLE);
					}
				}else{
					if(searchLayout.getVisibility() != View.GONE){
						searchLayout.setVisibility(View.GONE);
					}
				}
				break;
			}
			switch (scrollState) {
			case OnScrollListener.SCROLL_STATE_FLING:
			case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				lastPosition = view.getLastVisiblePosition();
				break;
			}
		}
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			
		}
	};
	
	//初始化控件
	public void initViews() {
		
		searchLayout.setOnClickListener(searchClickListener);
		cityLayout.setOnClickListener(cityClickListener);
		industryLayout.setOnClickListener(industryClickListener);
		
		adapter2 = new ProductGridAdapter(getMainActivity(), getGridView());
		
		setAdapter(adapter2);
		
		setScrollListener(scrollListener2);
		// Beans are routed in order: news beans first, then ads (mOpType > 0 or -987), then
		// products with mId > 0 and mUid != -1; others are ignored.
		getGridView().setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				final ProductAdapterBean bean = adapter2.getProductItem(position);
				if(bean != null){
					if(bean instanceof WaterfallNewsBean){
						IndustryUniteCode industryUniteCode = UserIndustryConstant.getIndustryUniteCode(getCurrentUser().iuCode);
						if(industryUniteCode != null){
							IndustryUniteCode parentIndustryUniteCode = UserIndustryConstant.getIndustryUniteCode(industryUniteCode.parentIUCode);
							// A parent industry code below 15 opens that industry's news;
							// otherwise, or when the user's industry is unknown, the industry news
							// list opens.
							if(StringUtils.isNotEmpty(parentIndustryUniteCode) && Integer.valueOf(parentIndustryUniteCode.iuCode) < 15){
								startActivity(new Intent(getMainActivity(), NewsActivity.class).putExtra("extra_industryId", parentIndustryUniteCode.iuCode));
								return;
							}
						}
						startActivity(new Intent(getMainActivity(), NewsIndustryListActivity.class));
					}else if(bean.mOpType > 0 || bean.mOpType == -987){//广告条
						handleItemOperation(bean);
						MobclickAgentUtils.onEvent(getMainActivity(), "AdvertisementClick","广告位点击");
					}else if(bean.mId > 0 && bean.mUid != -1){
						// When the upgrade check returns false the detail page opens at once;
						// otherwise it opens only if the check runs the given Runnable, which also
						// logs the analytics event.
						if(!UpgradeInfos.checkUpgradeInIWantBuy(getMainActivity(), new Runnable() {
							
							@Override
							public void run() {
								Intent intent = new Intent(getMainActivity(), WebContentActivity.class);
								intent.putExtra("extra_url", AppH5Constant.getDetailProductH5Url(bean.mId, getCurrentUser().uid, 0));
								startActivity(intent);
								MobclickAgentUtils.onEvent(getMainActivity(), "Buy_BrowseCommodity_CommodityDetails_v170","买_浏览商品_商品详情");
							}
						})){
							Intent intent = new Intent(getMainActivity(), WebContentActivity.class);
							intent.putExtra("extra_url", AppH5Constant.getDetailProductH5Url(bean.mId, getCurrentUser().uid, 0));
							startActivity(intent);
						}
					}
				}
			}
		});
		
	}
	
	/**
	 * 行业操作事件
	 */
	private final OnClickListener industryClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(!loading2){
				Intent intent = new Intent();
				intent.setClass(getMainActivity(), IndustryChooseNewActivity.class);
				intent.putExtra("extra_choose_mode", 0);
				// The current selection is sent so the chooser can mark it; choose_empty allows
				// picking "all".
				intent.putExtra("extra_industry_list", selectedIndustryCodes);
				intent.putExtra("extra_choose_empty", true);
				intent.putExtra("extra_is_show_empty_data", false);
				startActivity(intent);
				getMainActivity().overridePendingTransition(R.anim.in_from_bottom, R.anim.no_anim);
				
				MobclickAgentUtils.onEvent(getMainActivity(), "Buy_BrowseCommodity_SwitchClassification_v170", "买_浏览商品_切换分类");
			}
		}
	};

	/**
	 * 城市操作事件
	 */
	private final OnClickListener cityClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if(!loading2){
				Intent intent = new Intent(getMainActivity(), CityAndIndustryFilterSearchActivity.class);
				intent.putExtra("extra_chooseType", 1);
				intent.putExtra("extra_cityName", cityName);
				intent.putExtra("extra_optionTopHotCityArray", new String[]{getString(R.string.text_all_city)});
				// Opened for result with request code 213; the current city and an "all city" hot
				// option are sent along.
				startActivityForResult(intent, 213);
				getMainActivity().overridePendingTransition(R.anim.in_from_bottom, R.anim.no_anim);
				
				MobclickAgentUtils.onEvent(getMainActivity(), "CommodityOptionsClickcity","商品城市选项点击");
				MobclickAgentUtils.onEvent(getMainActivity(), "Buy_BrowseCommodity_SwitchCity_v170", "买_浏览商品_切换城市");
			}
		}
	};
	
	/**
	 * 搜索操作事件
	 */
	private final OnClickListener searchClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getMainActivity(), ProductOrSDRFilterSearchActivity.class);
			intent.putExtra("extra_type", 0);
			startFadeActivity(intent);
			MobclickAgentUtils.onEvent(getMainActivity(), "IwanttobuymerchandisesearchboxClick","我要买商品搜索框点击");
			MobclickAgentUtils.onEvent(getMainActivity(), "Buy_BrowseCommodity_Search_v170", "买_浏览商品_搜索");
		}
	};
	
	public void handleItemOperation(ProductAdapterBean bean){
		Intent intent = new Intent(getMainActivity(), RMTToolsActivity.class);
		// Types 1 to 3 open fixed RMT tool URLs, type 4 opens the bean's own href, -987 opens
		// business card editing, and any other type does nothing.
		switch (bean.mOpType) {
		case -987:
			startSlideUpActivity(new Intent(getMainActivity(), BusinessCardEditActivity.class));
			break;

		case 1:
			intent.putExtra("extra_url",RMTToolsActivity.urlIndex);
			intent.putExtra("extra_labelTitle", getString(R.string.v2_text_business_app));
			startActivity(intent);
			break;
					
		case 2:
			intent.putExtra("extra_url",RMTToolsActivity.urlLoan);
			intent.putExtra("extra_labelTitle", getString(R.string.text_loan_service));
			startActivity(intent);
			break;
			
		case 3:
			intent.putExtra("extra_url",RMTToolsActivity.urlCard);
			intent.putExtra("extra_labelTitle", getString(R.string.text_credit_card_service));
			startActivity(intent);
			break;		
		case 4:
			intent.putExtra("extra_url",bean.mHref);
			intent.putExtra("extra_labelTitle", getString(R.string.text_credit_card_service));
			startActivity(intent);
			break;	
		default:
			break;
		}
	}
	
}

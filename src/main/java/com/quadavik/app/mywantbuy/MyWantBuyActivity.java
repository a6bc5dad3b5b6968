/*
 * Shows a pull-to-refresh waterfall list of products under a header that holds an auto-scrolling
 * banner gallery and shortcuts to purchases and favorites. loadProducts sends a paged request
 * built from the selected industry, city and page number. requestCallback parses the JSON reply,
 * merges promoted products, regular products, ads and an optional business-card prompt into the
 * scratch list products, and posts the result to productAdapter. The flags loading, isRefresh,
 * noMoreData and emptyLoadCount are shared between loadProducts, the callback and the scroll
 * listener, and they decide when paging continues. refreshBanner rebuilds the banner gallery and
 * its indicator dots after each refresh, and bannerRunnable advances the gallery every five
 * seconds.
 */
package com.quadavik.app.mywantbuy;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quadavik.AbstractBaseActivity;
import com.quadavik.BusinessCardEditActivity;
import com.quadavik.ProductOrSDRFilterSearchActivity;
import com.quadavik.R;
import com.quadavik.RMTToolsActivity;
import com.quadavik.app.product.MyFavoritedProductListActivity;
import com.quadavik.app.product.ProductDetailActivity;
import com.quadavik.app.purchase.MyPurchaseListActivity;
import com.quadavik.db.ProductFavoriteLocaleTempStore;
import com.quadavik.event2.DefaultEvent;
import com.quadavik.ui.NavBarHelper;
import com.bellatro.android.util.DisplayUtil;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.LogUtils;
import com.bellatro.android.util.MobclickAgentUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.android.util.TimeUtil;
import com.bellatro.client.android.adapter.AbstractBaseAdapter;
import com.bellatro.client.android.adapter.WaterfallProductAdapter;
import com.bellatro.client.android.adapterbean.ProductAdapterBean;
import com.bellatro.client.android.adapterbean.WaterfallNewsBean;
import com.bellatro.client.android.adapterbean.timeline.TimelineBannerAdapterBean;
import com.bellatro.client.android.api.DelegatingCallback;
import com.bellatro.client.android.api.LoadCallback;
import com.bellatro.client.android.entity.constant.IndustryUniteCode;
import com.bellatro.client.android.entity.constant.ProductIndustryConstant;
import com.bellatro.client.android.entity.constant.UserIndustryConstant;
import com.bellatro.client.android.news.NewsActivity;
import com.bellatro.client.android.news.NewsIndustryListActivity;
import com.bellatro.client.android.view.XListView;
import com.bellatro.client.android.waterfall.PLA_AbsListView;
import com.bellatro.client.android.waterfall.PLA_AdapterView;
import com.bellatro.client.android.widget.GuideGallery;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我要买首页.
 */
public class MyWantBuyActivity extends AbstractBaseActivity implements View.OnClickListener, XListView.AdvanceXListViewListener {
	/**
	 * Selected product industry; when null, the navigation title shows the all-industry text and
	 * an empty industry code is sent with the request.
	 */
	private IndustryUniteCode industry;
	/**
	 * Display name of the chosen city; the all-city and all-national labels are sent as an empty
	 * area code, and setCityName compares against this value to skip reloads.
	 */
	private String cityName;

	private XListView listView;
	LinearLayout headerView;
	private View purchaseLayout;
	private LinearLayout collectionLayout;
	private TextView productNumberText;
	private TextView sellerNumberText;
	private TextView purchaseNumberText;

	/**
	 * Banner size from the server's bannerConfigInfo, defaulting to 0; refreshBanner attaches the
	 * banner adapter only when both are positive, and BannerAdapter uses their ratio to size each
	 * image.
	 */
	private int bannerHeight;
	private int bannerWidth;

	private GuideGallery gallery;
	private FrameLayout galleryContainer;
	private ViewGroup indicatorGroup;

	private BannerAdapter bannerAdapter;

	/**
	 * True from the request's onStart until onComplete; while set, loadProducts returns at once,
	 * the industry title ignores clicks and scrolling does not start a load more.
	 */
	private boolean loading;
	/**
	 * Records whether the request in flight is a refresh; the callback reads it to decide whether
	 * to replace banners, insert ads and clear the adapter.
	 */
	protected boolean isRefresh;
	int pageNumber = 1;
	/**
	 * 空列表页码数
	 */
	int emptyPageCount = 0;
	/**
	 * 是否为最后一页
	 */
	private boolean noMoreData = false;
	/** 空数据页加载次数，如果超过5次，则显示无数据状态 */
	private int emptyLoadCount = 0;
	/** 表头banner列表 */
	ArrayList<TimelineBannerAdapterBean> bannerList;
	/** 产品列表数据 */
	protected final ArrayList<ProductAdapterBean> products = new ArrayList<ProductAdapterBean>();
	/**
	 * Holds every item currently displayed; products only carries one response's items until they
	 * are appended here.
	 */
	protected WaterfallProductAdapter productAdapter;

	/**
	 * One image per banner dot, rebuilt by refreshBanner; BannerAdapter.getItemId recolours them
	 * to mark the current banner.
	 */
	private final List<ImageView> indicatorViews = new ArrayList<ImageView>();

	/**
	 * Opens the industry chooser with request code 254; onActivityResult then opens
	 * ProductLineActivity for the chosen code.
	 */
	private final View.OnClickListener industryClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (!loading) {
				Intent intent = new Intent(MyWantBuyActivity.this, IndustryChooseActivity.class);
				startActivityForResult(intent, 254);
			}
		}
	};

	/**
	 * onStart resets the paging flags, onFinish parses the reply, onError counts failures toward
	 * stopping paging, and onComplete clears loading and updates the list footer.
	 */
	final LoadCallback<JSONObject> requestCallback = new DelegatingCallback() {

		// Reset to -1 at each request start and set from the insert position of an ad with opType
		// 5.
		int fixedInsertPosition;

		@Override
		public void onStart() {
			loading = true;
			noMoreData = false;
			// Restarting the counter at 1 on refresh means a fresh list tolerates four more empty
			// or failed pages before paging stops.
			if (isRefresh) {
				emptyLoadCount = 1;
			}
			fixedInsertPosition = -1;
		}

		@Override
		public void onComplete() {
			// Pull-load is re-enabled only while more data is expected; a refresh stops both the
			// header and the footer and stamps the refresh time.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (noMoreData) {
						listView.setPullLoadEnable(false);
					} else {
						listView.setPullLoadEnable(true);
					}
					if (isRefresh) {
						listView.stopRefresh();
						listView.setRefreshTime(TimeUtil.currentTimestamp());
						listView.stopLoadMore();
					} else {
						listView.stopLoadMore();
					}

					if (isRefresh) {
					}
				}
			});
			// Cleared right away rather than inside the posted runnable, so a new loadProducts may
			// start before that runnable updates the list view.
			loading = false;
			// After 250 ms, a load more whose items were all filtered away triggers another load
			// more, chaining through empty pages until noMoreData is set.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (!isRefresh && !noMoreData && products.isEmpty()) {
						listView.startLoadMore();
					}
				}
			}, 250);
		}

		@Override
		public void onFinish(Object result, LoadCallback.LoadState state) throws Exception {
			parseResponse((JSONObject) result, state);
		}

		@Override
		public void onError(Exception e) {
			getActivityHelper().handleError(e);
			if (!noMoreData) {
				// Errors stop paging once the counter reaches 5; for example, after a refresh sets
				// it to 1, failures at counts 1 to 4 keep paging and the fifth sets noMoreData.
				noMoreData = emptyLoadCount >= 5;
				emptyLoadCount++;
			}
		}

		public void parseResponse(JSONObject result, LoadCallback.LoadState state) throws Exception {
			// Missing keys fall back to empty JSON objects and arrays, so each later emptiness
			// check simply skips that part.
			result = JSONUtils.getJSONObject(result, "Result", JSONUtils.EMPTY_JSONOBJECT);
			JSONArray promoteArray = JSONUtils.getJSONArray(result, "promoteArray", JSONUtils.EMPTY_JSONARRAY);
			JSONArray productsArray = JSONUtils.getJSONArray(result, "productsArray", JSONUtils.EMPTY_JSONARRAY);
			JSONArray adArray = JSONUtils.getJSONArray(result, "adArray", JSONUtils.EMPTY_JSONARRAY);

			// 解析表头banner设置
			JSONArray bannerInfo = JSONUtils.getJSONArray(result, "bannerInfo", JSONUtils.EMPTY_JSONARRAY);
			// The banner list is replaced only on refresh, and applied to the gallery through
			// refreshBanner.
			if (isRefresh) {
				bannerList = new ArrayList<TimelineBannerAdapterBean>(TimelineBannerAdapterBean.parseList(bannerInfo));
			}
			JSONObject bannerConfigInfo = JSONUtils.getJSONObject(result, "bannerConfigInfo", JSONUtils.EMPTY_JSONOBJECT);
			bannerWidth = JSONUtils.getInt(bannerConfigInfo, "width", 0);
			bannerHeight = JSONUtils.getInt(bannerConfigInfo, "height", 0);

			// 如果是华为渠道包，隐藏广告位
			if ("huawei".equals(getString(R.string.umeng_channel))) {
				adArray = JSONUtils.EMPTY_JSONARRAY;
			}

			// The empty-list toast appears only past page 3, so the first pages stay quiet when
			// nothing comes back.
			if (productsArray.length() == 0 && pageNumber > 3) {
				showToast(getString(R.string.text_list_empty), Toast.LENGTH_SHORT);
			}

			// Posted so that refreshBanner runs through mHandler after bannerList and the banner
			// size above are set.
			if (isRefresh) {
				// 刷新banner
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						refreshBanner();
					}
				});
			}

			// Cleared so that products holds only this response's items; earlier pages already
			// live in the adapter.
			products.clear();

			// 构造产品数据
			List<ProductAdapterBean> productList = null;
			// 加载置顶产品
			if (isRefresh && JSONUtils.isNotEmpty(promoteArray)) {
				productList = ProductAdapterBean.parseList(MyWantBuyActivity.this, getCurrentUser().uid, promoteArray);
				products.addAll(productList);
			}

			// 加载产品
			if (JSONUtils.isNotEmpty(productsArray)) {
				productList = ProductAdapterBean.parseList(MyWantBuyActivity.this, getCurrentUser().uid, productsArray);
				products.addAll(productList);
			}

			// Any ad with opType 1 to 5 clears this, so the business-card prompt never appears on
			// a page that carries ads.
			boolean isNeedShowInsertBusinessCard = true;
			// 刷新时如果有广告，添加数据到指定位置(如果设置的位置大于当前列表长度，则添到列表结尾)
			if (JSONUtils.isNotEmpty(adArray) && isRefresh) {
				// Ads are parsed with uid -1L; the item click handler sends beans with a positive
				// opType to handleAdClick before the product-detail branch.
				productList = ProductAdapterBean.parseList(MyWantBuyActivity.this, -1L, adArray);
				if (productList != null && productList.size() > 0) {
					isNeedShowInsertBusinessCard = true;
					for (ProductAdapterBean bean : productList) {
						if (bean.mOpType == 1 || bean.mOpType == 2 || bean.mOpType == 3 || bean.mOpType == 4) {
							// The position is clamped into the list; with 4 products, a position
							// of 7 appends at index 4 and -2 inserts at 0; ads go in one by one,
							// so later positions count earlier ads.
							int insertPosition = bean.mInsertPosition;
							if (insertPosition < 0) {
								insertPosition = 0;
							} else if (insertPosition > products.size()) {
								insertPosition = products.size();
							}
							products.add(insertPosition, bean);
							isNeedShowInsertBusinessCard = false;
						} else if (bean.mOpType == 5) {
							// 取得广告条显示位置
							fixedInsertPosition = bean.mInsertPosition;
							isNeedShowInsertBusinessCard = false;
						}
					}
				}
			}

			// 添加填写名片的条目
			if (isRefresh && isNeedShowInsertBusinessCard && getCurrentUser().needCompleteCard
					&& (getCurrentUser().cardCompleteState == -1 || getCurrentUser().cardCompleteState == 1)) {
				// Builds a synthetic item with opType -987, which handleAdClick and
				// removeBusinessCardItem recognise as the business-card prompt.
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("insertPosition", 1);
				jsonObject.put("width", "300");
				jsonObject.put("height", "177");
				jsonObject.put("opType", -987);
				ProductAdapterBean bean = new ProductAdapterBean(MyWantBuyActivity.this, jsonObject);

				// The prompt goes into the second slot, or into slot 0 when the page has no items.
				int insertPosition = 1;
				if (insertPosition > products.size()) {
					insertPosition = products.size();
				}
				products.add(insertPosition, bean);
			}

			// The page number advances, and paging continues, only when productsArray is non-empty.
			if (JSONUtils.isNotEmpty(productsArray)) {
				pageNumber++;
			}

			// Paging stops when this page has nothing to show or the server returned no regular
			// products.
			noMoreData = products.isEmpty() || JSONUtils.isEmpty(productsArray);

			// On load more, the adapter's current items are passed to removeDuplicateBeans
			// together with products; on refresh null is passed because the adapter is being
			// cleared.
			List<? extends AbstractBaseAdapter.AdapterBean> remoteDatas = isRefresh ? null
					: (List<? extends AbstractBaseAdapter.AdapterBean>) productAdapter.getItems();
			ProductAdapterBean.removeDuplicateBeans((List) remoteDatas, products);

			// Covers a non-empty page whose items were all removed as duplicates: starting at 1
			// after a refresh, counts 1 to 4 keep paging and increment, and count 5 sets
			// noMoreData.
			if (!noMoreData && products.isEmpty()) {
				noMoreData = emptyLoadCount < 5 ? false : true;
				emptyLoadCount++;
			}

			// The adapter is changed only through mHandler; a refresh clears it again here so only
			// this response's items remain.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (isRefresh) {
						productAdapter.clearItems();
					}
					productAdapter.addItems(products);
					productAdapter.notifyDataSetChanged();
				}
			});
		}
	};

	/**
	 * Chooses the screen by the clicked view's id; the intent declared in the first case is reused
	 * by the second, as Java switch scope allows.
	 */
	private final View.OnClickListener shortcutClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.ln_purchase:
				Intent intent = new Intent(getMainActivity(), MyPurchaseListActivity.class);
				startActivity(intent);
				MobclickAgentUtils.onEvent(getMainActivity(), "Mypurchaseclick", "我的采购点击");
				break;
			case R.id.ln_collection:
				intent = new Intent(getMainActivity(), MyFavoritedProductListActivity.class);
				startActivity(intent);
				MobclickAgentUtils.onEvent(getMainActivity(), "MyfavoritesClick", "我的收藏点击");
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Moves the gallery one banner right by sending it a right D-pad key, and reschedules itself
	 * every 5 seconds even when it skips a step, until refreshBanner removes it.
	 */
	Runnable bannerRunnable = new Runnable() {

		@Override
		public void run() {
			// Skips the step while a finger is on the gallery or when there are fewer than two
			// banners.
			if (!isTouching && bannerList != null && bannerList.size() > 1) {
				gallery.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
			}
			mHandler.postDelayed(bannerRunnable, 5000l);
		}
	};

	/**
	 * Set by the gallery's touch listener from ACTION_DOWN until ACTION_UP or ACTION_CANCEL,
	 * pausing auto-advance.
	 */
	private boolean isTouching;

	@Override
	@SuppressLint({ "InflateParams", "ClickableViewAccessibility" })
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.my_wantbuy_activity);
		super.onCreate(savedInstanceState);

		// May be null when the user's product industry code has no match.
		industry = ProductIndustryConstant.getIndustryUniteCode(getCurrentUser().productIuCode);

		// Starts with the nationwide label, which loadProducts sends as an empty area code.
		cityName = getString(R.string.text_all_national);

		listView = (XListView) findViewById(R.id.list);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);

		headerView = (LinearLayout) getLayoutInflater().inflate(R.layout.my_wantbuy_headerview, null);

		initBannerGallery(headerView);

		purchaseLayout = headerView.findViewById(R.id.ln_purchase);
		collectionLayout = (LinearLayout) headerView.findViewById(R.id.ln_collection);
		purchaseLayout.setOnClickListener(shortcutClickListener);
		collectionLayout.setOnClickListener(shortcutClickListener);

		purchaseNumberText = (TextView) headerView.findViewById(R.id.purchase_all_number);

		productAdapter = new WaterfallProductAdapter(getMainActivity(), listView);
		listView.addHeaderContentView(headerView);
		listView.setAdapter(productAdapter);
		listView.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id) {
				// Positions 0 and 1 are ignored; other positions become adapter indexes by
				// subtracting the list's header view count.
				if (position == 0 || position == 1) {
					return;
				}

				ProductAdapterBean bean = productAdapter.getProductBean(position - listView.getHeaderViewsCount());

				if (bean instanceof WaterfallNewsBean) {
					// For a news item, the parent of the user's personal industry is looked up; a
					// parent code whose number is below 15 opens NewsActivity for that parent, and
					// otherwise the industry news list opens.
					IndustryUniteCode industryUnit = UserIndustryConstant.getIndustryUniteCode(getCurrentUser().personIuCode);
					// 如果是一级一业即一级分类且小于15，整组传递
					if (industryUnit != null) {
						IndustryUniteCode iuCode = UserIndustryConstant.getIndustryUniteCode(industryUnit.parentIUCode);
						if (StringUtils.isNotEmpty(iuCode) && Integer.valueOf(iuCode.iuCode).intValue() < 15) {
							startActivity(new Intent(getMainActivity(), NewsActivity.class).putExtra("extra_industryId", iuCode.iuCode));
							return;
						}
					}
					startActivity(new Intent(getMainActivity(), NewsIndustryListActivity.class));
				} else if (bean.mOpType > 0 || bean.mOpType == -987) {
					handleAdClick(bean);
					MobclickAgentUtils.onEvent(getMainActivity(), "AdvertisementClick", "广告位点击");
					return;
				} else if (bean != null && bean.mId > 0 && bean.mUid != -1L) {
					Intent intent = new Intent(getMainActivity(), ProductDetailActivity.class);
					intent.putExtra("extra_friendUid", bean.mUid);
					intent.putExtra("extra_productId", bean.mId);
					intent.putExtra("extra_industryUnionCode", bean.mPersonIUCode);
					startActivityForResult(intent, 215);
				}
			}

		});
		if (productAdapter != null) {
			productAdapter.clearItems();
		}

		// The first load runs as a refresh, and showRefreshHeader shows the pull header while it
		// is in flight.
		loadProducts(true);

		listView.showRefreshHeader();
		// Remembers the latest scroll window; when scrolling stops it may start a load more and
		// preloads a few nearby images.
		listView.setOnScrollListener(new PLA_AbsListView.OnScrollListener() {
			private int firstVisible;
			private int visibleCount;
			private int totalCount;
			private int lastIndex;

			@Override
			public void onScroll(PLA_AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				this.firstVisible = firstVisibleItem;
				this.visibleCount = visibleItemCount;
				this.totalCount = totalItemCount;
			}

			// Caches up to four images from lastIndex forward and up to two before firstVisible;
			// with firstVisible 10, indexes 9 and 8 are cached and the loop stops at 7.
			final void preloadImages() {

				if (lastIndex < totalCount - 2) {
					// This local count shadows the field: the field gates the block and the
					// adapter's count bounds the loop.
					int totalCount = productAdapter.getCount();
					for (int i = lastIndex; i < totalCount; i++) {
						if (i == lastIndex + 4) {
							break;
						}
						ProductAdapterBean productBean = productAdapter.getProductBean(i);
						productAdapter.pictureLoader.cacheImageAsync(productBean.mId, productBean.mPicInWaterFallUrl, productBean.mImageWidth, productBean.mImageHeight);
					}
				}

				if (lastIndex > 0) {
					for (int i = firstVisible - 1; i >= 0; i--) {
						if (i == firstVisible - 3 || productAdapter.getCount() <= 0) {
							break;
						}
						ProductAdapterBean productBean = productAdapter.getProductBean(i);
						productAdapter.pictureLoader.cacheImageAsync(productBean.mId, productBean.mPicInWaterFallUrl, productBean.mImageWidth, productBean.mImageHeight);
					}
				}
			}

			@Override
			public void onScrollStateChanged(PLA_AbsListView view, int scrollState) {
				productAdapter.scrollState = scrollState;
				// 0 为停止滚动
				if (scrollState == 0) {
					listView.refreshVisibleItems();
					// Example: firstVisible 30 and 8 visible give lastIndex 38; with 40 rows, 38 ≥
					// 37 starts a load more.
					lastIndex = firstVisible + visibleCount;
					if (!loading && !noMoreData && lastIndex >= view.getCount() - 3) {
						listView.startLoadMore();
					}

					preloadImages();
				}
			}

		});

		productNumberText = (TextView) findViewById(R.id.tx_industry_product_number);
		sellerNumberText = (TextView) findViewById(R.id.tx_industry_seller_number);

		findViewById(R.id.publish_purchase).setOnClickListener(getActivityHelper().publishPurchaseClickListener);
	}

	/**
	 * Binds the banner views and creates the adapter but leaves the gallery without one until
	 * refreshBanner knows the banner size.
	 */
	private final void initBannerGallery(View headerView) {
		galleryContainer = (FrameLayout) headerView.findViewById(R.id.topFmGallery);
		indicatorGroup = (ViewGroup) headerView.findViewById(R.id.indicatorGroup);
		gallery = (GuideGallery) headerView.findViewById(R.id.gallery);

		bannerAdapter = new BannerAdapter();
		gallery.setAdapter(null);
		gallery.setSelection(0);

		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The gallery's large positions wrap onto the banner list; with 3 banners,
				// position 7 maps to banner 1.
				final int size = bannerList.size();
				TimelineBannerAdapterBean bean = (TimelineBannerAdapterBean) bannerAdapter.getItem(position % size);
				Intent intent = new Intent(getMainActivity(), RMTToolsActivity.class);
				intent.putExtra("extra_url", bean.mRedirectUrl);
				intent.putExtra("extra_labelTitle", getString(R.string.text_loading_t));
				startActivity(intent);
			}
		});

		gallery.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				final int action = event.getAction();

				if (action == MotionEvent.ACTION_DOWN) {
					isTouching = true;
				} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
					isTouching = false;
				}

				// Returning false leaves the event unconsumed, so the gallery still scrolls and
				// handles clicks.
				return false;
			}
		});
	}

	/**
	 * Any non-null event refreshes the purchase message badge.
	 */
	public void onEventMainThread(DefaultEvent event) {
		if (event != null) {
			updateMessageCount();
		}
	}

	/**
	 * The badge shows the purchase message count and is hidden when the count is zero or below.
	 */
	private final void updateMessageCount() {
		int messageCount = getMessageCentre().getPurchaseMessageCount();
		if (messageCount > 0) {
			purchaseNumberText.setVisibility(View.VISIBLE);
			purchaseNumberText.setText(String.valueOf(messageCount));
		} else {
			purchaseNumberText.setVisibility(View.GONE);
		}
	}

	private void removeBusinessCardItem() {
		// Keeps the prompt while loading or while a card is still needed, as long as
		// cardCompleteState is non-zero and below 2; in every other case the last -987 item is
		// removed, for example after returning from the card editor.
		if ((loading || getCurrentUser().needCompleteCard) && getCurrentUser().cardCompleteState != 0 && getCurrentUser().cardCompleteState < 2) {
			return;
		}
		try {
			ProductAdapterBean result = null;
			for (ProductAdapterBean item : (List<ProductAdapterBean>) (List) productAdapter.getItems()) {
				if (item.mOpType == -987) {
					result = item;
				}
			}
			if (result != null) {
				productAdapter.removeItem(result);
				productAdapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			LogUtils.printStackTrace(e);
		}
	}

	/**
	 * 刷新表头banner
	 */
	public void refreshBanner() {
		// Acts only after a refresh; on Ice Cream Sandwich and later it always stops the timer and
		// hides the gallery, then shows it and restarts the timer if banners exist, while older
		// versions only hide and stop when the list is empty.
		if (isRefresh) {
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				mHandler.removeCallbacks(bannerRunnable);
				galleryContainer.setVisibility(View.GONE);
				if (!bannerList.isEmpty()) {
					galleryContainer.setVisibility(View.VISIBLE);
					mHandler.postDelayed(bannerRunnable, 5000);
				}
			} else {
				if (bannerList.isEmpty()) {
					mHandler.removeCallbacks(bannerRunnable);
					galleryContainer.setVisibility(View.GONE);
				}
			}

			indicatorGroup.removeAllViews();
			indicatorViews.clear();
			if (bannerList.size() != 1) {// 如果是一组，则不显示点
				for (int i = 0; i < bannerList.size(); i++) {
					// The first dot uses a different drawable from the rest, so the first banner
					// starts marked.
					View indicatorView = getLayoutInflater().inflate(R.layout.image_pager_indicator, null);
					ImageView indicatorImage = (ImageView) indicatorView.findViewById(R.id.image);
					indicatorImage.setImageResource(R.drawable.reg_pager_indicator_focused);
					if (i == 0) {
						indicatorImage.setImageResource(R.drawable.reg_pager_indicator);
					}
					indicatorViews.add(indicatorImage);
					indicatorGroup.addView(indicatorView);
				}
			}

			// BannerAdapter derives image height from these values, so without both the gallery
			// gets no adapter.
			if (bannerWidth > 0 && bannerHeight > 0) {
				bannerAdapter.setBanners(bannerList);
				gallery.setAdapter(bannerAdapter);
				bannerAdapter.notifyDataSetChanged();
			} else {
				gallery.setAdapter(null);
			}
		}
	}

	/**
	 * opType 1 to 3 open fixed service URLs in RMTToolsActivity, 4 opens the ad's own href, -987
	 * opens the card editor with a slide-up transition, and other values do nothing.
	 */
	public void handleAdClick(ProductAdapterBean bean) {
		Intent intent = new Intent(this, RMTToolsActivity.class);
		switch (bean.mOpType) {
		case -987:// 填写名片信息
			startSlideUpActivity(new Intent(this, BusinessCardEditActivity.class));
			break;
		case 1:
			intent.putExtra("extra_url", RMTToolsActivity.urlIndex);
			intent.putExtra("extra_labelTitle", getString(R.string.v2_text_business_app));
			startActivity(intent);
			break;
		case 2:
			intent.putExtra("extra_url", RMTToolsActivity.urlLoan);
			intent.putExtra("extra_labelTitle", getString(R.string.text_loan_service));
			startActivity(intent);
			break;
		case 3:
			intent.putExtra("extra_url", RMTToolsActivity.urlCard);
			intent.putExtra("extra_labelTitle", getString(R.string.text_credit_card_service));
			startActivity(intent);
			break;
		case 4:
			intent.putExtra("extra_url", bean.mHref);
			intent.putExtra("extra_labelTitle", getString(R.string.text_credit_card_service));
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	protected Activity getMainActivity() {
		// When this activity is hosted inside a parent activity, intents and analytics events use
		// the parent as their context.
		return getParent() != null ? getParent() : this;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Stores the chosen code on the current user and saves it, updates the navigation title and
	 * reloads from page 1; a null industry skips saving but still reloads with an empty code.
	 */
	public final void setIndustry(IndustryUniteCode industry) {
		this.industry = industry;
		if (this.industry != null) {
			getCurrentUser().selectedIuCode = this.industry.iuCode;
			getCurrentUser().save();
		}
		postNavControlsInvalidate();
		listView.setPullLoadEnable(true);
		listView.showRefreshHeader();
		loadProducts(true);
	}

	public final void setCityName(String cityName) {
		// An empty name falls back to the all-city label; an unchanged name returns without
		// reloading.
		if (StringUtils.isEmpty(cityName)) {
			cityName = getString(R.string.text_all_city);
		}
		if (cityName.equals(this.cityName)) {
			return;
		}
		this.cityName = cityName;
		postNavControlsInvalidate();
		listView.setPullLoadEnable(true);
		listView.showRefreshHeader();
		loadProducts(true);
	}

	/**
	 * While a request is running, every call is dropped, so a refresh asked for during a load more
	 * is lost.
	 */
	public void loadProducts(boolean isRefresh) {
		if (loading) {
			return;
		}
		this.isRefresh = isRefresh;
		if (this.isRefresh) {
			pageNumber = 1;
			if (productAdapter != null) {
				productAdapter.clearItems();
				products.clear();
				productAdapter.notifyDataSetChanged();
			}
		}

		String areaCode = cityName;
		if (getString(R.string.text_all_city).equals(cityName) || getString(R.string.text_all_national).equals(cityName)) {
			areaCode = "";
		}

		// Requests pages of 20 items.
		getAppService().getProductList(20, pageNumber, industry != null ? industry.iuCode : "", areaCode, getCurrentUser().listFilterParam, true, "", requestCallback);
	}

	@Override
	public void onRefresh() {
		// Pull-load stays off during the refresh; onComplete turns it back on unless noMoreData is
		// set.
		listView.setPullLoadEnable(false);
		loadProducts(true);
	}

	@Override
	public void onLoadMore() {
		loadProducts(false);
	}

	public final void refreshFavoriteState() {
		// Runs only when consumeUpdatedFlag returns true, then resyncs every item's favorite flag;
		// for example, an item with count 3 that is no longer a favorite drops to 2, and the count
		// is never lowered below 0.
		if (ProductFavoriteLocaleTempStore.consumeUpdatedFlag()) {
			boolean favoriteState;
			for (ProductAdapterBean productBean : (List<ProductAdapterBean>) (List) productAdapter.getItems()) {
				favoriteState = ProductFavoriteLocaleTempStore.isFavorite(getCurrentUser().uid, productBean.mId);

				if (productBean.mIsFavorited) {
					if (!favoriteState) {
						productBean.mIsFavorited = false;
						if (productBean.mFavoriteCount > 0) {
							productBean.mFavoriteCount--;
						}
					}
				} else {
					if (favoriteState) {
						productBean.mIsFavorited = true;
						productBean.mFavoriteCount++;
					}
				}
			}
			listView.refreshVisibleItems();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		ProductFavoriteLocaleTempStore.consumeUpdatedFlag();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 行业频道的行业变更了，这里需要获取行业变更结果，切换到相应的产品分类
		SharedPreferences preferences = getMainActivity().getSharedPreferences("com_industry_android_" + getCurrentUser().uid, 32768);
		boolean isIndustryChanged = preferences.getBoolean("mywantbuyactivity_is_industry_change", false);
		if (isIndustryChanged) {
			industry = ProductIndustryConstant.getIndustryUniteCode(getCurrentUser().productIuCode);
			if (industry == null) {
				industry = getCurrentUser().getProductIndustry();
			}
			setIndustry(industry);

			// The flag is reset after it is handled, so the industry switch reloads only once.
			SharedPreferences.Editor editor = preferences.edit();
			editor.putBoolean("mywantbuyactivity_is_industry_change", false);
			editor.commit();
		}
		// Compares object references; if setIndustry above already started a load, the loading
		// guard drops this second loadProducts.
		if (industry != getCurrentUser().getProductIndustry()) {
			industry = getCurrentUser().getProductIndustry();
			listView.setPullLoadEnable(true);
			listView.showRefreshHeader();
			loadProducts(true);
		}

		postNavControlsInvalidate();
		refreshFavoriteState();
		removeBusinessCardItem();
		updateMessageCount();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 213 applies a chosen city, 254 opens the product line for a chosen industry code, and
		// 215 syncs one product's favorite state after its detail screen closes.
		switch (requestCode) {
		case 212:
			if (resultCode == Activity.RESULT_OK) {
				String iuCode = data.getStringExtra("result_industryUnionCode");
				ProductIndustryConstant.getIndustryUniteCode(iuCode);
				startActivity(new Intent(this, ProductLineActivity.class));
			}
			break;
		case 213:
			if (resultCode == Activity.RESULT_OK) {
				String cityName = data.getStringExtra("result_cityName");
				setCityName(cityName);
			}
			break;
		case 220:
			break;
		case 254:
			if (resultCode == Activity.RESULT_OK) {
				String iuCode = data.getStringExtra("result_iu_code");
				Intent intent = new Intent(MyWantBuyActivity.this, ProductLineActivity.class);
				intent.putExtra("extra_three_iu_code", iuCode);
				startActivity(intent);
			}
			break;
		case 215:
			if (resultCode == Activity.RESULT_OK) {
				int productId = data.getIntExtra("result_extraProductId", -1);
				// A missing or zero product id ends the sync.
				if (productId == -1 || productId == 0) {
					break;
				}
				boolean favoriteState = ProductFavoriteLocaleTempStore.isFavorite(getCurrentUser().uid, productId);
				for (ProductAdapterBean productBean : (List<ProductAdapterBean>) (List) productAdapter.getItems()) {
					if (productBean.mId != productId) {
						continue;
					}
					if (productBean.mIsFavorited) {
						if (!favoriteState) {
							productBean.mIsFavorited = favoriteState;
							productBean.mFavoriteCount--;
						}
					} else {
						if (favoriteState) {
							productBean.mIsFavorited = favoriteState;
							productBean.mFavoriteCount++;
						}
					}
					listView.refreshVisibleItems();
				}
			}
			break;
		}
	}

	@Override
	public void onClick(View view) {

	}

	/**
	 * 设置主界面导航条
	 */
	public final void postNavControlsInvalidate() {
		Resources resources;
		int dx;
		ViewGroup.LayoutParams params;

		resources = getResources();
		dx = DisplayUtil.dip2px(100, resources.getDisplayMetrics().density);

		params = getNavigationBarHelper().navLeftLayout.getLayoutParams();
		params.width = dx;
		getNavigationBarHelper().navLeftLayout.setLayoutParams(params);

		params = getNavigationBarHelper().navRightLayout.getLayoutParams();
		params.width = dx;
		getNavigationBarHelper().navRightLayout.setLayoutParams(params);

		params = getNavigationBarHelper().navRightText.getLayoutParams();
		params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		getNavigationBarHelper().navRightText.setLayoutParams(params);

		String industryStr = null;
		if (industry != null) {
			industryStr = industry.name;
		} else {
			industryStr = getString(R.string.text_all_industry);
		}
		NavBarHelper.setArrowText(getNavigationBarHelper().titleLabel, industryStr);
		getNavigationBarHelper().titleLabel.setOnClickListener(industryClickListener);

		getNavigationBarHelper().navLeftLayout.setVisibility(View.VISIBLE);
		getNavigationBarHelper().navLeft.setVisibility(View.GONE);
		getNavigationBarHelper().navLeft.setVisibility(View.VISIBLE);
		getNavigationBarHelper().navLeft.setImageResource(R.drawable.nav_control_search_2);
		getNavigationBarHelper().navLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getMainActivity(), ProductOrSDRFilterSearchActivity.class);
				intent.putExtra("extra_type", 0);
				startFadeActivity(intent);
				MobclickAgentUtils.onEvent(getMainActivity(), "IwanttobuymerchandisesearchboxClick", "我要买商品搜索框点击");
			}
		});

		getNavigationBarHelper().navRightLayout.setVisibility(View.VISIBLE);
		getNavigationBarHelper().navRight.setVisibility(View.GONE);
		getNavigationBarHelper().navRightText.setVisibility(View.VISIBLE);
		getNavigationBarHelper().navRightText.setText(getString(R.string.text_my_purchasing_title_right));

		resources = getNavigationBarHelper().navRightText.getResources();
		// Left padding becomes 6 dp and right 12 dp, while top and bottom keep their current
		// values.
		int padding_5 = DisplayUtil.dip2px(6, resources.getDisplayMetrics().density);
		int padding_12 = DisplayUtil.dip2px(12, resources.getDisplayMetrics().density);
		getNavigationBarHelper().navRightText.setPadding(padding_5, getNavigationBarHelper().navRightText.getPaddingTop(), padding_12, getNavigationBarHelper().navRightText.getPaddingBottom());
		getNavigationBarHelper().navRightText.setOnClickListener(getActivityHelper().publishPurchaseClickListener);
	}

	/**
	 * Reports Integer.MAX_VALUE items so the gallery seems endless; getView wraps positions by
	 * banner count, and getItemId marks the matching indicator dot whenever the gallery asks for
	 * an id.
	 */
	class BannerAdapter extends BaseAdapter {
		LayoutInflater inflater;
		ArrayList<TimelineBannerAdapterBean> Banners;

		int width;
		int height;

		public BannerAdapter() {
			width = getResources().getDisplayMetrics().widthPixels;
			inflater = getLayoutInflater();
		}

		public void setBanners(ArrayList<TimelineBannerAdapterBean> Banners) {
			this.Banners = Banners;
			// Height keeps the configured aspect ratio at full screen width; with a 1080 px screen
			// and a 640×200 config, 1080 × 200 / 640 = 337.5, truncated to 337.
			this.height = (int) ((float) width * bannerHeight / bannerWidth);
		}

		@Override
		public int getCount() {
			return Integer.MAX_VALUE;
		}

		@Override
		public Object getItem(int position) {
			return Banners.get(position);
		}

		@Override
		public long getItemId(int position) {
			int index = Banners.size();
			if (index == 0)// 要屏蔽0
				return 0;
			// With 3 banners, position 7 highlights dot 1 and resets every other dot.
			index = position % index;
			for (int i = 0; i < indicatorViews.size(); i++) {
				indicatorViews.get(index).setImageResource(R.drawable.reg_pager_indicator);
				if (index != i) {
					indicatorViews.get(i).setImageResource(R.drawable.reg_pager_indicator_focused);
				}
			}
			return 0;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			BannerHolder holder;
			if (view == null) {
				view = inflater.inflate(R.layout.item_banner_headerview_image, null);

				holder = new BannerHolder();
				holder.imageView = (ImageView) view.findViewById(R.id.viewpage_image);
				view.setTag(holder);
			} else {
				holder = (BannerHolder) view.getTag();
			}
			// Each image is full width at the computed height, so every banner shares the
			// configured aspect ratio.
			holder.imageView.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.MATCH_PARENT, height));

			TimelineBannerAdapterBean bean = Banners.get(position % Banners.size());
			MyWantBuyActivity.mImageLoader.displayImage(holder.imageView, R.drawable.transparent, bean.mBannerPic, width, height, false);
			return view;
		}
	}

	public final class BannerHolder {
		public ImageView imageView;
	}
}

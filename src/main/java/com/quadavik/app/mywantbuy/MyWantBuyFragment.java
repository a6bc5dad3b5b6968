/*
 * A product feed screen: a grid of recommended products fetched page by page, under a header with
 * a looping banner gallery and two shortcut tiles for purchases and favourites. loadData sends a
 * request for one page, and loadCallback turns the JSON reply into product beans and banner beans,
 * then posts the grid and banner updates to uiHandler. The request and its callback share the
 * refreshing, pageIndex, loading2, noMoreData and retryCount fields. These fields decide whether a
 * result replaces the grid or is appended to it, which page comes next, and whether scrolling may
 * ask for more. initViews must run before loadData, because the callback uses the adapter, the
 * gallery and the seller toast views that it wires up.
 */
package com.quadavik.app.mywantbuy;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quadavik.BaseListFragment;
import com.quadavik.BusinessCardEditActivity;
import com.quadavik.R;
import com.quadavik.RMTToolsActivity;
import com.quadavik.WebContentActivity;
import com.quadavik.app.product.MyFavoritedProductListActivity;
import com.quadavik.app.purchase.MyPurchaseListActivity;
import com.quadavik.event2.DefaultEvent;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.MobclickAgentUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapter.WaterfallProductAdapter;
import com.bellatro.client.android.adapterbean.ProductAdapterBean;
import com.bellatro.client.android.adapterbean.WaterfallNewsBean;
import com.bellatro.client.android.adapterbean.timeline.TimelineBannerAdapterBean;
import com.bellatro.client.android.api.ApiClient;
import com.bellatro.client.android.api.DelegatingCallback;
import com.bellatro.client.android.api.LoadCallback;
import com.bellatro.client.android.api.UserProfile;
import com.bellatro.client.android.entity.UpgradeInfos;
import com.bellatro.client.android.entity.constant.AppH5Constant;
import com.bellatro.client.android.entity.constant.IndustryUniteCode;
import com.bellatro.client.android.entity.constant.ProductIndustryConstant;
import com.bellatro.client.android.entity.constant.UserIndustryConstant;
import com.bellatro.client.android.image.BaseImageLoader;
import com.bellatro.client.android.message.MessageCounter;
import com.bellatro.client.android.news.NewsActivity;
import com.bellatro.client.android.news.NewsIndustryListActivity;
import com.bellatro.client.android.view.GridViewWithHeaderAndFooter;
import com.bellatro.client.android.widget.GuideGallery;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("InflateParams")
public class MyWantBuyFragment extends BaseListFragment {

	/**
	 * Beans parsed from the latest reply only; cleared at the start of every handleResult, then
	 * handed to the adapter, which keeps the full list.
	 */
	protected final ArrayList<ProductAdapterBean> products = new ArrayList<ProductAdapterBean>();
	/**
	 * True while the current request is a pull-to-refresh or first load. It is set by loadData
	 * before the request, and read by the callback to choose between replacing and appending.
	 */
	protected boolean refreshing = false;
	private boolean isTwoIucode = false;
	
	/**
	 * One-based page number for the next request. It is reset to 1 on refresh and advanced only
	 * when a reply carries products.
	 */
	int pageIndex = 1;
	/**
	 * True from onStart to onComplete of a request; loadData ignores calls while it is set, so two
	 * pages are never requested at once.
	 */
	private boolean loading2;
	private boolean noMoreData = false;

	/**
	 * Counts pages that came back with no new products. Once it reaches 5, noMoreData stops
	 * further loading.
	 */
	private int retryCount = 0;
	
	protected WaterfallProductAdapter productAdapter;
	
	private View purchaseLayout;
	private LinearLayout collectionLayout;
	private LinearLayout headerView;
	private TextView productNumberView;
	private TextView sellerNumberView;
	private TextView purchaseNumberView;
	private View emptyView3;
	
	private ViewGroup indicatorGroup;
	private FrameLayout topFrame;
	private BannerAdapter bannerAdapter;
    private int bannerWidth;
    private int bannerHeight;
    /**
     * Set while a finger is down on the gallery, so autoScrollRunnable does not move the banner
     * under the user.
     */
    private boolean bannerTouched;
	private final List<ImageView> bannerIndicators = new ArrayList<ImageView>();
	private GuideGallery gallery;
	
	View sellerToast;
	public BaseImageLoader imageLoader;
	ArrayList<TimelineBannerAdapterBean> bannerList;
	String iucode = "";
	private IndustryUniteCode industryUniteCode;
	
	/**
	 * Shared by both header tiles and dispatched on view id. Each tile opens its list screen and
	 * logs two analytics events.
	 */
	private final View.OnClickListener menuClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = null;
			switch (v.getId()) {
				case R.id.ln_purchase:
					intent = new Intent(getActivity(),	MyPurchaseListActivity.class);
					startActivity(intent);
					MobclickAgentUtils.onEvent(getActivity(), "Mypurchaseclick","我的采购点击");
					MobclickAgentUtils.onEvent(getActivity(), "Buy_MyPurchaseClick_v1635","我要买_点击我的采购");
					break;
					
				case R.id.ln_collection:
					intent = new Intent(getActivity(),	MyFavoritedProductListActivity.class);
					startActivity(intent);
					MobclickAgentUtils.onEvent(getActivity(), "MyfavoritesClick","我的收藏点击");
					MobclickAgentUtils.onEvent(getActivity(), "Buy_MyCollectionClick_v1635","我要买_点击我的收藏");
					break;

				default:
					break;
			}
		}
		
	};
	
	
	/**
	 * Finds the banner views in the header and attaches no adapter yet. refreshBanner attaches
	 * bannerAdapter once the reply gives banner sizes. Clicks open the banner's redirect URL in
	 * RMTToolsActivity. The touch listener only records press state and returns false, so the
	 * gallery still receives the gesture.
	 */
	private final void initBannerView(View headerView) {
		topFrame = (FrameLayout) headerView.findViewById(R.id.topFmGallery);
		indicatorGroup = (ViewGroup) headerView.findViewById(R.id.indicatorGroup);
		gallery = (GuideGallery) headerView.findViewById(R.id.gallery);
		bannerAdapter = new BannerAdapter();
		gallery.setAdapter(null);
		gallery.setSelection(0);
		gallery.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MobclickAgentUtils.onEvent(getActivity(),"PublishedGoodsclick","我要买banner点击");
				
				// The gallery reports positions up to Integer.MAX_VALUE, so the position is folded
				// into the real list with a modulo; for example, position 7 with 3 banners gives
				// banner 1.
				TimelineBannerAdapterBean adapterBean = (TimelineBannerAdapterBean)bannerAdapter.getItem(position%bannerList.size());
				
				Intent intent = new Intent(getActivity(),RMTToolsActivity.class);
				intent.putExtra("extra_url", adapterBean.mRedirectUrl);
				intent.putExtra("extra_labelTitle", getString(R.string.text_loading_t));
				startActivity(intent);
			}
		});
		gallery.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                final int key = event.getAction();
                if (key == MotionEvent.ACTION_DOWN) {
                    bannerTouched = true;
                } else if (key == MotionEvent.ACTION_UP || key == MotionEvent.ACTION_CANCEL) {
                    bannerTouched = false;
                }

                return false;
            }
        });
    }

	
	/**
	 * Shows the unread purchase message count on the purchase tile. It hides the badge when the
	 * count is zero or negative.
	 */
	private final void refreshPurchaseNumber() {
		int purchaseTotal = getMessageCentre().getPurchaseMessageCount();
		if (purchaseTotal > 0) {
			purchaseNumberView.setVisibility(View.VISIBLE);
			purchaseNumberView.setText(String.valueOf(purchaseTotal));
		} else {
			purchaseNumberView.setVisibility(View.GONE);
		}
	}

	
	/**
	 * Starts the activity with the new screen sliding in from the bottom; openProductBean uses it
	 * for the -987 item.
	 */
	public void startActivityWithAnimation(Intent newIntent) {
		startActivity(newIntent);
		getActivity().overridePendingTransition(R.anim.in_from_bottom, R.anim.no_anim);
	}
	
	
	/**
	 * Builds the grid, the optional pull-to-refresh frame, the load-more footer and the header,
	 * and installs all click, touch and scroll listeners. The seller toast views are looked up in
	 * the host activity, not in rootView, and are dereferenced at once. The activity layout must
	 * therefore already contain them when this runs.
	 */
	public void initViews(View rootView) {
		if (imageLoader == null) {
			imageLoader = new BaseImageLoader(getActivity(), 2, R.drawable.transparent);
		}
		ptrFrame = (PtrClassicFrameLayout) rootView.findViewById(R.id.ptr_frame);
		gridView = (GridViewWithHeaderAndFooter) rootView.findViewById(R.id.gridview);
        
        // create the load-more footer
		footerView = getActivity().getLayoutInflater().inflate(R.layout.listview_footer, null);
		footerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMore();
			}
		});
		
		// Determine the pull-to-refresh option to use
        
        if(!isPullToRefreshEnabled()) {
            // If you dont't want PTR, we must get rid of the PullToRefreshView and put in the ListView
            ViewGroup parent = (ViewGroup) ptrFrame.getParent();
            // With pull-to-refresh off, the grid is moved out of the frame into the frame's former
            // parent, so the refresh gesture is gone entirely.
            if(parent != null) {
                parent.removeView(ptrFrame);
                
                ptrFrame.removeView(gridView);
                parent.addView(gridView);
            }
        }
        
        if(isLoadMoreEnabled()) {
        	gridView.setOnScrollListener(scrollListener);
        }
        // Refresh is offered only when the content is scrolled to the top, as checked by
        // checkContentCanBePulledDown; the header stays visible while the refresh runs.
        if(ptrFrame != null && isPullToRefreshEnabled()) {
	    	ptrFrame.setLastUpdateTimeRelateObject(this);
			ptrFrame.setPtrHandler(new in.srain.cube.views.ptr.PtrHandler() {
	            @Override
	            public void onRefreshBegin(PtrFrameLayout frame) {
	            	refresh();
	            }
	            @Override
	            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
	                return in.srain.cube.views.ptr.PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
	            }
	        });
	        ptrFrame.setResistance(1.7f);
	        ptrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
	        ptrFrame.setDurationToClose(100);
	        ptrFrame.setDurationToCloseHeader(500);
	        ptrFrame.setPullToRefresh(false);
	        ptrFrame.setKeepHeaderWhenRefresh(true);
        }
        
        // create the header view
		headerView = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.my_wantbuy_headerview, null);
		
		purchaseNumberView = (TextView) headerView.findViewById(R.id.purchase_all_number);
        initBannerView(headerView);
		purchaseLayout = headerView.findViewById(R.id.ln_purchase);
		collectionLayout = (LinearLayout) headerView.findViewById(R.id.ln_collection);
		purchaseLayout.setOnClickListener(menuClickListener);
		collectionLayout.setOnClickListener(menuClickListener);
        
		productAdapter = new WaterfallProductAdapter(getActivity(), getGridView());
		
		// The header is added to the grid before the adapter is set, so the header scrolls with
		// the products.
		getGridView().addHeaderView(headerView);
		setListAdapter(productAdapter);
		
		getGridView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Resolves the clicked position through the adapter rather than the raw list, and
				// the null check skips positions that have no bean.
				final ProductAdapterBean bean = productAdapter.getProductBean(position);
				
				if (bean != null) {
					if(bean instanceof WaterfallNewsBean){
						// News items open the news screen of the user's parent industry when its
						// code is below 15. They fall back to the industry picker when the user
						// has no industry or the parent code is 15 or more.
						IndustryUniteCode personIndustry = UserIndustryConstant.getIndustryUniteCode(getCurrentUser().personIndustryCode);
						if (personIndustry != null) {
							IndustryUniteCode parentIndustry = UserIndustryConstant.getIndustryUniteCode(personIndustry.parentIUCode);
							if (StringUtils.isNotEmpty(parentIndustry) && Integer.valueOf(parentIndustry.iuCode) < 15) {
								startActivity(new Intent(getActivity(), NewsActivity.class).putExtra("extra_industryId", parentIndustry.iuCode));
							} else {
								startActivity(new Intent(getActivity(), NewsIndustryListActivity.class));
							}
						}else {
							startActivity(new Intent(getActivity(), NewsIndustryListActivity.class));
						}
					} else if(bean.mOpType > 0 || bean.mOpType == -987) {
						openProductBean(bean);
						
						MobclickAgentUtils.onEvent(getActivity(),"AdvertisementClick","广告位点击");
					} else {
						// Only beans with a positive id and a known owner open a detail page. The
						// same detail-opening code is passed to the upgrade check as a Runnable;
						// when that check returns false, the page opens straight away here.
						if(bean.mId > 0 && bean.mUid != -1L && !UpgradeInfos.checkUpgradeInIWantBuy(getActivity(), new Runnable() {
							
							@Override
							public void run() {
								Intent intent = new Intent(getActivity(), WebContentActivity.class);
								intent.putExtra("extra_url", AppH5Constant.getDetailProductH5Url(bean.mId, getCurrentUser().uid, 0));
								startActivity(intent);
								MobclickAgentUtils.onEvent(getActivity(),"Buy_ProductDetailClick_v1635","我要买_查看商品详情");
							}
							
						})){
							
							Intent intent = new Intent(getActivity(), WebContentActivity.class);
							intent.putExtra("extra_url", AppH5Constant.getDetailProductH5Url(bean.mId, getCurrentUser().uid, 0));
							startActivity(intent);
							MobclickAgentUtils.onEvent(getActivity(),"Buy_ProductDetailClick_v1635","我要买_查看商品详情");
							
						}
					}
				}
			}
		});
		// Any touch on the grid hides the seller toast. Returning false lets scrolling and clicks
		// carry on as usual.
		getGridView().setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (sellerToast != null && sellerToast.getVisibility() == View.VISIBLE) {
					sellerToast.setVisibility(View.GONE);
					sellerToast.invalidate();
				}
				return false;
			}
		});
		
		if (productAdapter != null) {
			productAdapter.clearItems();
		}
		
		// AbsListView holds a single scroll listener, so this one replaces scrollListener set
		// above.
		getGridView().setOnScrollListener(new AbsListView.OnScrollListener() {
			private int firstVisibleItem;
			private int visibleItemCount;
			private int lastVisibleItem;
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				this.firstVisibleItem = firstVisibleItem;
				this.visibleItemCount = visibleItemCount;
			}
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Checks only when scrolling stops (state 0, idle). With 40 items, the first
				// visible at 30 and 8 visible, the sum of 38 is at least 40 − 3 = 37, so the next
				// page is requested.
				if (scrollState == 0) {
					lastVisibleItem = firstVisibleItem + visibleItemCount;
					if (!loading2 && !noMoreData && lastVisibleItem >= view.getCount() - 3) {
						loadMore();
					}
				}
				
			}
		});
		
		sellerToast = getActivity().findViewById(R.id.seller_toast); 
		sellerToast.setVisibility(View.GONE); 
		productNumberView = (TextView)getActivity().findViewById(R.id.tx_industry_product_number);  
		sellerNumberView = (TextView)getActivity().findViewById(R.id.tx_industry_seller_number); 
	}
	
	/**
	 * Maps the bean's mOpType to a screen: -987 opens the business card editor. Types 1 to 3 open
	 * fixed RMTToolsActivity pages. Type 4 opens the bean's own mHref. Other values do nothing,
	 * and the prepared intent is then not started.
	 */
	public void openProductBean(ProductAdapterBean bean) {
		Intent intent = new Intent(getActivity(),RMTToolsActivity.class);
		switch (bean.mOpType) {

			case -987:
				startActivityWithAnimation(new Intent(getActivity(), BusinessCardEditActivity.class));
				break;
			case 1:
				// 企业申请
				intent.putExtra("extra_url", RMTToolsActivity.urlIndex);
				intent.putExtra("extra_labelTitle", getString(R.string.v2_text_business_app));
				startActivity(intent);
				break;
	
			case 2:
				// 贷款服务
				intent.putExtra("extra_url", RMTToolsActivity.urlLoan);
				intent.putExtra("extra_labelTitle", getString(R.string.text_loan_service));
				startActivity(intent);
				break;
	
			case 3:
				// 信用卡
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
	
	/**
	 * Receives one page of recommendations. handleResult parses the reply and posts the view
	 * changes. onStart and onComplete bracket the request through loading2. onError and onComplete
	 * together drive the retry limit.
	 */
	final LoadCallback<JSONObject> loadCallback = new DelegatingCallback() {
		
		@Override
		public void handleResult(JSONObject obj, LoadCallback.LoadState state)
				throws Exception {
			
			// Missing keys fall back to empty JSON values, so a reply without Result yields no
			// products, no banners and zero banner sizes, not an exception.
			final JSONObject jResult = JSONUtils.getJSONObject(obj, "Result", JSONUtils.EMPTY_JSONOBJECT);
			
			final JSONArray promoteArray = JSONUtils.getJSONArray(jResult, "promoteArray", JSONUtils.EMPTY_JSONARRAY);
			final JSONArray jArray = JSONUtils.getJSONArray(jResult, "productsArray", JSONUtils.EMPTY_JSONARRAY);
			
			final JSONArray bannerinfo = JSONUtils.getJSONArray(jResult, "bannerInfo", JSONUtils.EMPTY_JSONARRAY);
			if (refreshing) {
				// The banner list is rebuilt only on refresh; pages loaded by scrolling keep the
				// banners already shown.
				bannerList = new ArrayList<TimelineBannerAdapterBean>(TimelineBannerAdapterBean.parseList(bannerinfo));
			}
			final JSONObject bannerConfig = JSONUtils.getJSONObject(jResult, "bannerConfigInfo", JSONUtils.EMPTY_JSONOBJECT);
			bannerWidth = JSONUtils.getInt(bannerConfig, "width", 0);
			bannerHeight = JSONUtils.getInt(bannerConfig, "height", 0);
			
			// The empty-list toast appears only after more than three pages have been taken, since
			// pageIndex starts at 1 and grows once per page that had products.
			if(jArray.length() == 0 && pageIndex > 3) {
				showToast(getString(R.string.text_list_empty),Toast.LENGTH_SHORT);
			}

			if (refreshing) {
				uiHandler.post(new Runnable() {
					
					@Override
					public void run() {
						refreshBanner();
					}
				});
				
			}
			
			products.clear();

			// 广告位
			if (refreshing && JSONUtils.isNotEmpty(promoteArray)) {
				// Promoted entries are put ahead of the products, and only on refresh, so they
				// appear once at the top of the grid.
				final List<ProductAdapterBean> wpromotes = ProductAdapterBean.parseList(getActivity(), ApiClient.getCurrent().getProfile().uid, promoteArray);
				products.addAll(wpromotes);
			}
			
			// 商品数据
			if (JSONUtils.isNotEmpty(jArray)) {
				final List<ProductAdapterBean> wproducts = ProductAdapterBean.parseList(getActivity(), ApiClient.getCurrent().getProfile().uid, jArray);
				products.addAll(wproducts);
			}
			
			if(JSONUtils.isNotEmpty(jArray)) {
				pageIndex++;
			}
			
			//没有data，或者jSON没有数据，就说没有更多数据
			noMoreData = products.isEmpty() || JSONUtils.isEmpty(jArray);

			// On refresh nothing is compared against, because the adapter is about to be cleared.
			// On load-more, beans already in the adapter are dropped from products. This can leave
			// products empty even though the server sent rows.
			ProductAdapterBean.removeDuplicateBeans(refreshing ? null : productAdapter.getItems(), products);
			
			//第一遍解析后products没有数据并且不是没有更多数据，重试5次
			if(!noMoreData && products.isEmpty()) {
				noMoreData = retryCount >= 5;
				retryCount++;
			}
			
			uiHandler.post(new Runnable() {
				@Override
				public void run() {
					
					if(refreshing) {
						productAdapter.clearItems();
					}
					
					productAdapter.addItems(products);
					productAdapter.notifyDataSetChanged();
					
					onLoadFinish(refreshing,products.isEmpty());

					// The seller toast is shown on refresh for a two-level industry code.
					// Otherwise a ProductLineActivity host is asked to update its own toast.
					if (refreshing && isTwoIucode) {
	                	showSellerToast();
	                } else {
	                	if (getActivity() instanceof ProductLineActivity) {
	                		((ProductLineActivity)(getActivity())).updateSellerToast();
                		}
	                }
					
					//如果列表数据为空，设置空数据提示视图
					if(productAdapter.isEmpty() && getGridView().getEmptyView() == null) {
		                // Created once, lazily, the first time the grid is empty and has no empty
		                // view. It is added to the grid's parent; setEmptyView then makes the grid
		                // show it whenever the adapter is empty.
		                TextView emptyView = new TextView(getActivity());
		                emptyView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		                emptyView.setGravity(Gravity.CENTER);
		                emptyView.setText(getString(R.string.text_no_have_industry_product_data));
		                emptyView.setVisibility(View.GONE);
		                ((ViewGroup)(getGridView().getParent())).addView(emptyView);
		                getGridView().setEmptyView(emptyView);
	                }
				}
			});
		}
		
		@Override
		public void onStart() {
			// Clearing noMoreData here lets a new request clear an earlier end state. A refresh
			// restarts the duplicate counter at 1, which allows fewer empty retries after a
			// refresh than the 5 in the limit suggests.
			loading2 = true;
			noMoreData = false;
			if (refreshing) {
				retryCount = 1;
			}
		}

		@Override
		public void onError(Exception e) {
			// Failed requests count against the same limit as duplicate-only pages. Once five have
			// failed in a row, scrolling stops asking for more.
			if (!noMoreData) {
				noMoreData = retryCount >= 5;
				retryCount++;
			}
		}
		
		@Override
		public void onComplete() {
			// loading2 is cleared before the delayed check so that the loadMore call inside it is
			// not ignored by loadData.
			loading2 = false;
			// if list view empty, load more again
			uiHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// Runs 250 ms later and only for load-more. If the page added nothing and the
					// end has not been reached, it fetches the next page. This chains with the
					// retry counter until a page brings new products or the limit is hit.
					if (!refreshing && !noMoreData && products.isEmpty()) {
						loadMore();
					}
				}
			}, 250);
		}

	};
    
	/**
	 * Posts the toast through uiHandler, so it can be called from the callback like the other view
	 * updates.
	 */
	public void showToast(final String text, final int duration) {
		uiHandler.post(new Runnable() {
			
			@Override
			public void run() {
				Toast toast = Toast.makeText(getActivity(), text, duration);
				toast.show();
			}
		});
	}
	
	@Override
	public void loadData(final boolean refresh) {
		
		// While a request is in flight the call is dropped, including a refresh. The refreshing
		// flag is set before the request so the callback can read the mode it was started in.
		if (!loading2) {
			this.refreshing = refresh;
			if (refreshing) {
				pageIndex = 1;
				footerView.setVisibility(View.GONE);
			}
			onLoadStart(refreshing);
			
			// Requests 20 items for pageIndex; iucode is passed both as the category and in the
			// later argument slot.
			ApiClient.getCurrent().recommendProducts(20, pageIndex, iucode, "", ApiClient.getCurrent().getProfile().recommendParam,
					false, iucode, loadCallback);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Arguments choose the industry: the three-level code filters the feed, and the two-level
		// flag enables the seller toast after refresh.
		iucode = getArguments() != null ? getArguments().getString("extra_three_iucode") : "";
		isTwoIucode = getArguments() != null ? getArguments().getBoolean("extra_is_two_iucode") : false;
		industryUniteCode = ProductIndustryConstant.getIndustryUniteCode(iucode);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View rootView = inflater.inflate(R.layout.pull_to_refresh_gridview, container, false);
		emptyView3 = inflater.inflate(R.layout.listview_empty, container, false);
		initViews(rootView);
		// The first page is loaded as a refresh, so banners and promoted entries appear on first
		// display.
		loadData(true);
		return rootView;
	}
	
	/**
	 * Any non-null DefaultEvent only refreshes the purchase badge; the event's contents are not
	 * read.
	 */
	public void onEventMainThread(DefaultEvent event) {
		if (event != null) {
			refreshPurchaseNumber();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		refreshPurchaseNumber();
	}
	
	public final ApiClient getDataManager() {
		return ApiClient.getInstance(getActivity());
	}
	
	public final  UserProfile getCurrentUser() {
		return getDataManager().getProfile();
	}

	public final MessageCounter getMessageCentre() {
		return getCurrentUser().messageCounter;
	}
	
	/**
	 * Shows the industry's seller and product figures for 2.5 seconds. Counts above 10 are scaled
	 * by 3.2 and truncated; for example, 20 gives 64 products and round(51.2) = 51 sellers. A
	 * count of 8 stays 8, with round(6.4) = 6 sellers.
	 */
	public void showSellerToast() {
		if (industryUniteCode != null) {
			sellerToast.setVisibility(View.VISIBLE);
			int sellerNumber = industryUniteCode.industryRelatedCount > 10 ? (int)(industryUniteCode.industryRelatedCount * 3.2) : industryUniteCode.industryRelatedCount;
			productNumberView.setText(sellerNumber + "");
			sellerNumberView.setText(Math.round(sellerNumber * 0.8) + "");
			
			uiHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					if (sellerToast != null && sellerToast.getVisibility() == View.VISIBLE) {
						sellerToast.setVisibility(View.GONE);
						sellerToast.invalidate();
					}
				}
			}, 2500);
		} 
	}
	
	public void refreshBanner() {
		if (refreshing) {
            // On newer platforms any pending auto-scroll is removed before a new one is posted, so
            // repeated refreshes keep a single 5-second chain. On older platforms the chain is
            // only stopped when there are no banners.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                uiHandler.removeCallbacks(autoScrollRunnable);
                topFrame.setVisibility(View.GONE);
                if (!bannerList.isEmpty()) {
                    topFrame.setVisibility(View.VISIBLE);
                    uiHandler.postDelayed(autoScrollRunnable, 5000);
                }
            } else {
                if (bannerList.isEmpty()) {
                    uiHandler.removeCallbacks(autoScrollRunnable);
                    topFrame.setVisibility(View.GONE);
                }
            }
            // Create banner indicator
            indicatorGroup.removeAllViews();
            bannerIndicators.clear();

            // Dots are created only when the count is not exactly one. The first dot starts as the
            // selected one, and getItemId repaints them as the gallery moves.
            if (bannerList.size() != 1) {
                for (int i = 0; i < bannerList.size(); i++) {
                    View indicator = getActivity().getLayoutInflater().inflate(R.layout.image_pager_indicator, null);
                    ImageView image = (ImageView) indicator.findViewById(R.id.image);
                    image.setImageResource(R.drawable.reg_pager_indicator_focused);

                    if (i == 0) {
                        image.setImageResource(R.drawable.reg_pager_indicator);
                    }
                    bannerIndicators.add(image);
                    indicatorGroup.addView(indicator);
                }
            }
            // setBanners divides by bannerWidth, so the adapter is attached only when the reply
            // gave both sizes as positive values. Otherwise the gallery is emptied.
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
	 * Steps the gallery one item right every 5 seconds by sending a right-arrow key. It skips the
	 * step while the banner is touched or when there are fewer than two banners, but always
	 * reposts itself.
	 */
	Runnable autoScrollRunnable = new Runnable() {
        @Override
        public void run() {
            if (!bannerTouched && bannerList != null && bannerList.size() > 1) {
                gallery.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
            }

            uiHandler.postDelayed(autoScrollRunnable, 5000);
        }
    };
	
	/**
	 * Endless banner adapter: getCount reports Integer.MAX_VALUE and positions wrap with a modulo
	 * over banners. Every item is sized to the full screen width at the server's aspect ratio.
	 */
	class BannerAdapter extends BaseAdapter {

        ArrayList<TimelineBannerAdapterBean> banners;
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int bannerImageHeight;
        LayoutInflater inflater = getActivity().getLayoutInflater();

        public void setBanners(ArrayList<TimelineBannerAdapterBean> banners) {
            this.banners = banners;
            // The height keeps the server's ratio at full screen width; for example, a 1080 px
            // screen with a 750 × 300 banner gives 1080 × 300 / 750 = 432 px.
            bannerImageHeight = (int) ((float) screenWidth * bannerHeight / bannerWidth);
        }

        @Override
        public int getCount() {
            return Integer.MAX_VALUE;
        }

        @Override
        public Object getItem(int position) {
            return banners.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Along with returning 0, this marks the dot at position modulo the banner count with
            // the selected drawable and every other dot with the other one. This is how the
            // indicators follow the gallery.
            if (banners.size() != 0) {
                final int index = position % banners.size();
                for (int i = 0; i < bannerIndicators.size(); i++) {
                    bannerIndicators.get(index).setImageResource(R.drawable.reg_pager_indicator);

                    if (index != i) {
                        bannerIndicators.get(i).setImageResource(R.drawable.reg_pager_indicator_focused);
                    }
                }
            }
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            BannerHolder holder;

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_banner_headerview_image, null);

                holder = new BannerHolder();
                holder.image = (ImageView) convertView.findViewById(R.id.viewpage_image);

                convertView.setTag(holder);
            } else {
                holder = (BannerHolder) convertView.getTag();
            }

            // Layout params are applied on every bind, because bannerImageHeight can change when
            // setBanners is called with new sizes.
            Gallery.LayoutParams vp = new Gallery.LayoutParams(Gallery.LayoutParams.MATCH_PARENT, bannerImageHeight);
            holder.image.setLayoutParams(vp);

            TimelineBannerAdapterBean banner = banners.get(position % banners.size());
            imageLoader.displayImage(holder.image, R.drawable.transparent, banner.mBannerPic, screenWidth, bannerImageHeight, false);

            return convertView;
        }
    }

    /**
     * Holds the banner's image view in the row tag, so reused rows skip findViewById.
     */
    public final class BannerHolder {
        public ImageView image;
    }

}

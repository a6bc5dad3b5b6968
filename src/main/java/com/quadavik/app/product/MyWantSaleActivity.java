/*
 * Shows the seller's own product list under a row of shortcut icons and a navigation bar whose
 * left button publishes a new product. onCreate builds the list with a header and footer that stay
 * hidden until products arrive, and sets launchDataPending. Each onResume updates the badge
 * counts, finishes any pending WeiXin authorization code left in WXEntryActivity.lastAuthCode, and
 * calls postRefresh. loadData fetches the products through getMyProductList, and its callbacks
 * post every UI change through mHandler. Screens started with request codes 220, 247 and 253
 * trigger postRefresh on RESULT_OK, code 207 updates the LinkedIn state in spreadDialog, and any
 * other positive code goes to the dialog's ssoHandler.
 */
package com.quadavik.app.product;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quadavik.AbstractListActivity;
import com.quadavik.MyProductsListActivity;
import com.quadavik.R;
import com.quadavik.app.product.spread.PotentialUserListChooseActivity;
import com.quadavik.app.product.spread.SpreadProductListActivity;
import com.quadavik.app.purchase.PurchasePlazaActivity;
import com.quadavik.app.purchase.bid.MySendBidListActivity;
import com.quadavik.event2.DefaultEvent;
import com.quadavik.wxapi.WXEntryActivity;
import com.bellatro.android.util.DisplayUtil;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.MobclickAgentUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapter.ProductListAdapter;
import com.bellatro.client.android.adapterbean.ProductAdapterBean;
import com.bellatro.client.android.api.DelegatingCallback;
import com.bellatro.client.android.api.LoadCallback;
import com.bellatro.client.android.dialog.ProductSpreadDialog;
import com.bellatro.client.android.entity.connect.LinkedInConnect;
import com.bellatro.client.android.entity.connect.WeiXin;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我要卖
 */
public class MyWantSaleActivity extends AbstractListActivity{
	/**
	 * These tag values are stored under R.id.tag_type on a publish view so publishClickListener
	 * can tell which entry point was tapped. topTag goes on the navigation bar's left button and
	 * middleTag on the view returned by getDefaultEmptyView.
	 */
	private final String topTag = "topOnclick";
	private final String middleTag = "middleOnclick";

	/**
	 * Added above the list rows in onCreate, and tapping it publishes a product. loadData shows it
	 * only while the adapter holds items.
	 */
	private View headerView;
	protected ProductListAdapter productAdapter;
	private boolean refreshing;
	/**
	 * Created once in onCreate, then filled with a product's data before each show. Its
	 * shareHelper icons are switched to the bound state after WeiXin or LinkedIn binding succeeds.
	 */
	private ProductSpreadDialog spreadDialog;

	private ImageView bidIcon;
	private ImageView buyerIcon;
	private ImageView purchaseIcon;
	private ImageView spreadIcon;
	private TextView bidNumberView;
	private TextView purchaseNumberView;
	private LinearLayout topLayout;
	private View emptyView;

	/**
	 * Set to true by loadData when any loaded product has mPromoteNo above zero, and nothing in
	 * this class sets it back to false. The spread icon reads it to choose its destination.
	 */
	private boolean hasPromotedProduct = false;  //是否有推广过的产品

	// 首次加载时需要先准备加载状态
	private boolean launchDataPending = false;

	/**
	 * Every publish entry point opens ProductEditActivity. The tag only chooses an extra analytics
	 * event, so untagged views such as the header and the footer's add button log just the common
	 * event.
	 */
	final View.OnClickListener publishClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String tag = (String) v.getTag(R.id.tag_type);
			if (StringUtils.isNotEmpty(tag) && tag.equals(topTag)) {
				MobclickAgentUtils.onEvent(getMainActivity(), "PublishedGoodsclick", "开微店首页左上角发布商品点击");
			} else if (StringUtils.isNotEmpty(tag) && tag.equals(middleTag)) {
				MobclickAgentUtils.onEvent(getMainActivity(), "PublishedGoodsclick", "开微店首页中间发布商品点击");
			}
			MobclickAgentUtils.onEvent(getMainActivity(), "Sell_PublishClick_v1635", "我要卖_点击发布商品");

			final Intent intent = new Intent(getMainActivity(), ProductEditActivity.class);
			// Request code 220 is matched in onActivityResult, where RESULT_OK calls postRefresh
			// so the new product appears.
			startActivityForResult(intent, 220);
		}
	};

	/**
	 * Dispatches on the view id of the four shortcut icons wired in onCreate. An id not listed
	 * here does nothing.
	 */
	final View.OnClickListener productIconClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			final Intent intent = new Intent();
			switch (v.getId()) {
			case R.id.product_icon_buyer:
				MobclickAgentUtils.onEvent(getMainActivity(), "Potentialbuyerclicks", "潜在买家点击");
				MobclickAgentUtils.onEvent(getMainActivity(), "Sell_PotentialBuyersClick_v1635", "我要卖_点击潜在买家");

				intent.setClass(MyWantSaleActivity.this,
						PotentialUserListChooseActivity.class);
				// True when the adapter already holds at least one product, and false when the
				// list is empty.
				intent.putExtra("extra_is_has_product", productAdapter.isEmpty() ? false : true);  //当我的产品为0时，点击此按钮不进入潜在买家
				intent.putExtra("extra_is_choose", false);
				// Request code 247 returns through onActivityResult and calls postRefresh on
				// RESULT_OK.
				startActivityForResult(intent, 247);


				break;

			case R.id.product_icon_purchase:
				MobclickAgentUtils.onEvent(getMainActivity(), "Clickprocurementopportunities", "采购机会点击");
				MobclickAgentUtils.onEvent(getMainActivity(), "Sell_BuyListClick_v1635", "我要卖_点击采购机会");

				Intent intent2 = new Intent(getMainActivity(), PurchasePlazaActivity.class);
				startActivity(intent2);

				break;

			case R.id.product_icon_bid:
				Intent intent3 = new Intent(getMainActivity(), MySendBidListActivity.class);
				startActivity(intent3);
				MobclickAgentUtils.onEvent(getMainActivity(), "IbidClick", "我的竞标点击");
				MobclickAgentUtils.onEvent(getMainActivity(), "Sell_MyBidClick_v1635", "我要卖_点击我的竞标");

				break;

			case R.id.product_icon_spread:
				MobclickAgentUtils.onEvent(getMainActivity(), "Iwanttopromoteclick", "我要推广点击");
				MobclickAgentUtils.onEvent(getMainActivity(), "Sell_ExtensionClick_v1635", "我要卖_点击我要推广");

				// Until a load has found a promoted product this flag is false, so a tap made
				// before the first load completes always opens the product list.
				if (hasPromotedProduct) {		//有推广过的产品，直接进入推广列表
					intent.setClass(MyWantSaleActivity.this,
							SpreadProductListActivity.class);
					intent.putExtra("extra_is_choose", false);
					startActivity(intent);
				} else {						//无推广过的产品，才进入产品列表
					intent.setClass(MyWantSaleActivity.this,
							MyProductsListActivity.class);
					intent.putExtra("extra_isspreading", true);
					// Request code 253 is shared with the push action on list rows, and both call
					// postRefresh on RESULT_OK.
					startActivityForResult(intent, 253);
				}

				break;
			}
		}
	};

	/**
	 * 更新我要采购和竞标消息数目
	 */
	private final void updateMessageCount() {
		// Called on every onResume and for every non-null DefaultEvent, so the badges follow the
		// message centre's current counts.
		int newBidRequestCount = getMessageCentre().getNewBidRequestCount();
		int newPurchaseRequestCount = getMessageCentre().getNewPurchaseRequestCount();

		// A badge is shown only for a count above zero, so 3 shows "3". A zero or negative count
		// sets the badge to GONE, which also removes it from the layout.
		if(newBidRequestCount > 0) {
			bidNumberView.setVisibility(View.VISIBLE);
			bidNumberView.setText(String.valueOf(newBidRequestCount));
		} else {
			bidNumberView.setVisibility(View.GONE);
		}
		if(newPurchaseRequestCount > 0) {
			purchaseNumberView.setVisibility(View.VISIBLE);
			purchaseNumberView.setText(String.valueOf(newPurchaseRequestCount));
		} else {
			purchaseNumberView.setVisibility(View.GONE);
		}

	}


	/**
	 * Called from onCreate to set up the shared navigation bar: a publish button tagged topTag on
	 * the left, the page title, and a hidden right side.
	 */
	public final void postNavControlsInvalidate() {
		getNavigationBarHelper().navLeft.setVisibility(View.VISIBLE);
		getNavigationBarHelper().navLeft.setVisibility(View.VISIBLE);
		getNavigationBarHelper().navLeftText.setVisibility(View.VISIBLE);
		getNavigationBarHelper().navLeft.setBackgroundResource(R.drawable.icon_add);
		getNavigationBarHelper().navLeftText.setText(getString(R.string.text_publish_product));
		getNavigationBarHelper().navLeft.setTag(R.id.tag_type, topTag);
		getNavigationBarHelper().navLeft.setOnClickListener(publishClickListener);

		getNavigationBarHelper().titleLabel.setText(getString(R.string.text_i_want_sale));
		getNavigationBarHelper().navRight.setVisibility(View.INVISIBLE);
		getNavigationBarHelper().navRightText.setVisibility(View.INVISIBLE);
	}

	@Override
	protected Activity getMainActivity() {
		// Analytics calls, the adapter, the dialog and toasts use this as their context. On
		// Android, getParent returns the hosting activity only when this activity is embedded as a
		// child, and null otherwise.
		return getParent();
	}

	/**
	 * Handles the push and spread buttons inside a row. The row index is read from
	 * R.id.tag_position on the clicked view and resolved through productAdapter.
	 */
	View.OnClickListener productItemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int position = (Integer)v.getTag(R.id.tag_position);
			ProductAdapterBean productInfo = productAdapter.getProduct(position);
			if (v.getId() == R.id.product_item_push) {
			    
			    // Only products whose mIsDelete is 0 can be pushed to potential buyers. Any other
			    // value shows a toast instead.
			    if(productInfo.mIsDelete == 0) {
	                // Joins the non-empty tag, name and description with commas. For example, tag
	                // "A", name "B" and an empty description give "A,B", while an empty tag with
	                // name "B" gives ",B".
	                StringBuilder keyword = new StringBuilder();
	                if(StringUtils.isNotEmpty(productInfo.mTag)) {
	                    keyword.append(productInfo.mTag);
	                }
	                if(StringUtils.isNotEmpty(productInfo.mName)) {
	                    keyword.append(",").append(productInfo.mName);
	                }
	                if(StringUtils.isNotEmpty(productInfo.mDesc)) {
	                    keyword.append(",").append(productInfo.mDesc);
	                }
	                Intent intent = new Intent(MyWantSaleActivity.this, PotentialUserListChooseActivity.class);
	                intent.putExtra("extra_productId", productInfo.mId);
	                intent.putExtra("extra_key_word", keyword.toString());
	                startActivityForResult(intent, 253);
	                
	                MobclickAgentUtils.onEvent(getMainActivity(), "Clicktopushpotentialbuyers", "推送潜在买家点击");
	                MobclickAgentUtils.onEvent(getMainActivity(), "Sell_PushBuyerClick_v1635", "我要卖_点击推送潜在买家");
			    } else {
			        Toast.makeText(getApplicationContext(), R.string.text_product_spread_no_check_mes, Toast.LENGTH_LONG).show();
			    }

			} else if (v.getId() == R.id.product_item_spread) {
				// shareType carries the product id and shareContent the picture URL, so the
				// dialog's fields always describe the row that was tapped.
				spreadDialog.shareTitle = productInfo.mName;
				if (productInfo.mUid == getCurrentUser().uid) {
					spreadDialog.shareId = getCurrentUser().uid;
				} else {
					spreadDialog.shareId = productInfo.mUid;
				}
				spreadDialog.shareType = productInfo.mId;
				spreadDialog.shareContent = productInfo.mPicUrl;
				// The row's image view is stored under R.id.tag_image_set. A TransitionDrawable is
				// first unwrapped with getCurrent. Only a BitmapDrawable yields a bitmap, so any
				// other drawable leaves shareImage null.
				ImageView imageView = (ImageView) v.getTag(R.id.tag_image_set);
				Drawable drawable = imageView.getDrawable();
				if (drawable instanceof TransitionDrawable) {
					drawable = ((TransitionDrawable) drawable).getCurrent();
				}
				Bitmap bitmap = null;
				if (drawable instanceof BitmapDrawable) {
					bitmap = ((BitmapDrawable) drawable).getBitmap();
				}
				if (bitmap != null) {
					spreadDialog.shareImage = bitmap;
				} else {
					spreadDialog.shareImage = null;
				}
				spreadDialog.show();
				MobclickAgentUtils.onEvent(getMainActivity(), "Clickabuttonmicromarketingout", "外面一键微营销点击");
				MobclickAgentUtils.onEvent(getMainActivity(), "Sell_MarketingClick_v1635", "我要卖_点击一键微营销");
			}
		}
	};

	/**
	 * 更新绑定微信后，微信状态显示
	 */
	private final void updateWeChatBindState() {
		// Posted through mHandler because it runs from network callbacks. It switches the WeiXin
		// icons and text in the dialog's share helper to the bound look.
		mHandler.post(new Runnable() {
			public void run() {
				spreadDialog.shareHelper.weixinIcon.setImageResource(R.drawable.me_ic_wechat_bind_on);
				spreadDialog.shareHelper.productWeixinIcon.setImageResource(R.drawable.icon_open);
				spreadDialog.shareHelper.weixinText.setTextColor(Color.BLACK);
			}
		});
	}

	/**
	 * 检测微信是否绑定
	 */
	public void checkWeChatBinding() {
		//判断是否有验签返回code
		if(StringUtils.isNotEmpty(WXEntryActivity.lastAuthCode)) {
			// The static code is read and then cleared at once, so a code is exchanged only once
			// even though onResume calls this method on every resume.
			final String code = WXEntryActivity.lastAuthCode;
			WXEntryActivity.lastAuthCode = null;
			WeiXin weChat = WeiXin.getInstance(this);
			// Exchanges the code for an access token and reads openid from the response. A missing
			// openid becomes an empty string.
			weChat.doGetAccessToken(code, new DelegatingCallback() {
				public void onSuccess(JSONObject response, LoadCallback.LoadState loadState) throws Exception {
					final String openId = JSONUtils.getString(response, "openid", "").trim();
					//绑定已有的
					if (StringUtils.isNotEmpty(openId) && openId.equals(getCurrentUser().weixinOpenId)) {
						// The openid already belongs to the current user, so no server call is
						// made and only the icons change.
						updateWeChatBindState();
					} else if (openId.length() == 0) {
						// An empty openid means the exchange gave nothing to bind, so only a
						// failure toast is shown.
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(getMainActivity(), getString(R.string.text_bind_failure), Toast.LENGTH_SHORT).show();
							}
						});
					} else {
						//绑定新的
						getActivityHelper().setStatusFromResId(R.string.text_binding_wechat);
						//go server
						getAppService().bindWeiXin(openId, new DelegatingCallback() {
							// Hides the loading status set before bindWeiXin. A back value of 1 in
							// Result means success, and a missing value defaults to -1, which
							// reports failure.
							public void onSuccess(JSONObject response, LoadCallback.LoadState loadState) throws Exception {
								getActivityHelper().hideLoading();
								final JSONObject result = JSONUtils.getJSONObject(response, "Result", JSONUtils.EMPTY_JSONOBJECT);
								final int back = JSONUtils.getInt(result, "back", -1);
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										String message = "";
										if (back == 1) {
											message = getString(R.string.text_bind_successful);
										} else {
											message = getString(R.string.text_bind_failure);
										}
										Toast.makeText(getMainActivity(), message, Toast.LENGTH_SHORT).show();
										if (back == 1) {
											// Storing the openid on the current user means a later
											// authorization with the same id takes the
											// already-bound branch.
											getCurrentUser().weixinOpenId = openId;
											updateWeChatBindState();
										}
									}
								});
							}

							@Override
							public void onError(Exception error) {
								getActivityHelper().handleError(error);
							}

							@Override
							public void onFinish(Object result, LoadCallback.LoadState loadState) throws Exception {
								onSuccess((JSONObject) result, loadState);
							}
						});
					}
				}

				@Override
				public void onError(Exception error) {
					getActivityHelper().handleError(error);
				}

				@Override
				public void onFinish(Object result, LoadCallback.LoadState loadState) throws Exception {
					// onFinish sends its result through the same onSuccess path by casting it to
					// JSONObject.
					onSuccess((JSONObject) result, loadState);
				}
			});
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Runs in this order on each resume: badge counts, then the pending WeiXin check, then the
		// list refresh.
		updateMessageCount();

		//检测微信是否绑定
		checkWeChatBinding();

		postRefresh();
	}


	@Override
	public void loadData(boolean refresh) {

		refreshing = refresh;
		// isRefresh is a final copy of the flag so the callbacks below can capture it. The
		// refreshing field is overwritten by later calls.
		final boolean isRefresh = refresh;
		// Only the first load after onCreate runs prepareForLaunchData. Clearing the flag stops
		// later loads from repeating it.
		if (launchDataPending) {
			prepareForLaunchData(refreshing);
			launchDataPending = false;
		}

		getPage(refreshing);

		getAppService().getMyProductList(new DelegatingCallback() {
			// Owned by this callback instance and cleared at the start of each onSuccess, so a
			// repeated delivery does not add items twice.
			ArrayList<ProductAdapterBean> products = new ArrayList<ProductAdapterBean>();

			public void onSuccess(JSONObject response, LoadCallback.LoadState loadState) throws Exception {
				JSONObject result = JSONUtils.getJSONObject(response, "Result", JSONUtils.EMPTY_JSONOBJECT);
				JSONArray array = JSONUtils.getJSONArray(result, "productList", JSONUtils.EMPTY_JSONARRAY);

				// Only on the first page, the shortcut row is hidden when zero products come back.
				// Later pages never change its visibility.
				if (isRefresh) {	     //第一页
					final boolean isTopEmptyVisibility = array.length() == 0;
					mHandler.post(new Runnable() {
						public void run() {
							topLayout.setVisibility(isTopEmptyVisibility ? View.GONE : View.VISIBLE);
						}
					});
				}
				products.clear();
				if (JSONUtils.isNotEmpty(array)) {
					List<ProductAdapterBean> productsInfo = ProductAdapterBean.parseList(getMainActivity(), -1L, array);
					products.addAll(productsInfo);
				}
				//用于产品选择类型对话框，不过是uid为0，所以给过去
				for (ProductAdapterBean product : products) {
					// Products arriving with uid -1 or 0 are given the current user's uid before
					// they reach the adapter.
					if (product.mUid == -1 || product.mUid == 0) {
						product.mUid = getCurrentUser().uid;
					}
				}

				for (ProductAdapterBean product: products) {
					// Stops at the first product with mPromoteNo above zero. Because the flag is
					// never cleared here, one promoted product in any page keeps it true.
					if (product.mPromoteNo > 0) {
						hasPromotedProduct = true;
						break;
					}
				}

				mHandler.post(new Runnable() {
					public void run() {
						// A refresh replaces the adapter contents, while later pages append to
						// them. Header and footer visibility is then decided by whether the
						// adapter holds anything after the append.
						if (isRefresh) {
							productAdapter.clearItems();
						}
						productAdapter.addItems(products);
						if (!productAdapter.isEmpty()) {
							headerView.setVisibility(View.VISIBLE);
							emptyView.setVisibility(View.VISIBLE);
						} else {
							headerView.setVisibility(View.GONE);
							emptyView.setVisibility(View.GONE);
						}
						productAdapter.notifyDataSetChanged();

						notifyLaunchDataCompleted(isRefresh, true);
					}
				});

			}

			@Override
			public void onError(Exception error) {
				// Errors go only to notifyLaunchDataFail, so the current list and header state
				// stay as they were.
				notifyLaunchDataFail(error);
			}

			@Override
			public void onFinish(Object result, LoadCallback.LoadState loadState) throws Exception {
				onSuccess((JSONObject) result, loadState);
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.setContentView(R.layout.product_trade_center);
		super.onCreate(savedInstanceState);

		// Marks the first load so loadData runs prepareForLaunchData exactly once.
		launchDataPending = true;

		postNavControlsInvalidate();

		topLayout = (LinearLayout) findViewById(R.id.top_layout);
		// Kept hidden until the first page reports at least one product.
		topLayout.setVisibility(View.GONE);
		bidIcon = (ImageView) findViewById(R.id.product_icon_bid);
		buyerIcon = (ImageView) findViewById(R.id.product_icon_buyer);
		purchaseIcon = (ImageView) findViewById(R.id.product_icon_purchase);
		spreadIcon = (ImageView) findViewById(R.id.product_icon_spread);
		purchaseNumberView = (TextView) findViewById(R.id.product_purchase_number);
		bidNumberView = (TextView) findViewById(R.id.product_bid_number);
		bidIcon.setOnClickListener(productIconClickListener);
		buyerIcon.setOnClickListener(productIconClickListener);
		purchaseIcon.setOnClickListener(productIconClickListener);
		spreadIcon.setOnClickListener(productIconClickListener);
		spreadDialog = new ProductSpreadDialog(this, this, getMainActivity());
		productAdapter = new ProductListAdapter(getMainActivity(), getListView());
		productAdapter.setItemClickListener(productItemClickListener);

		//headerView
		headerView = getLayoutInflater().inflate(R.layout.product_header_view, null);
		// The header has no tag_type, so a tap on it logs only the common publish event.
		headerView.setOnClickListener(publishClickListener);
		getListView().addHeaderView(headerView);
		//emptyView
		emptyView = getLayoutInflater().inflate(R.layout.product_listview_empty, null);
		final View publishProductView = emptyView.findViewById(R.id.product_empty_add_product);

		publishProductView.setOnClickListener(publishClickListener);
		// Footer height is 371 dp converted to pixels with the screen density. At a density of 2.0
		// that is about 742 px.
		int height = DisplayUtil.dip2px(371.0f, getResources().getDisplayMetrics().density);

		AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, height);
		emptyView.setLayoutParams(params);
		getListView().addFooterView(emptyView);

		// Both start hidden, and loadData shows them once the adapter holds products.
		headerView.setVisibility(View.GONE);
		emptyView.setVisibility(View.GONE);

		setListAdapter(productAdapter);
		// Taps on a whole row go to the activity helper's listener. The buttons inside a row are
		// handled by productItemClickListener.
		getListView().setOnItemClickListener(getActivityHelper().productItemClickListener);
	}


	@Override
	protected View getDefaultEmptyView() {
		// Inflated separately from the footer. Its add button is tagged middleTag, so publishing
		// from here logs the middle-entry analytics event.
		View emptyView = getLayoutInflater().inflate(R.layout.product_listview_empty, null);
		emptyView.findViewById(R.id.product_empty_add_product).setTag(R.id.tag_type, middleTag);
		emptyView.findViewById(R.id.product_empty_add_product).setOnClickListener(publishClickListener);
		return emptyView;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 220) {   //从发布页面返回
			if (resultCode == RESULT_OK) {  //更新列表数据
				postRefresh();
			}
		} else if (requestCode == 253) {//从产品列表页面选择产品返回
			if (resultCode == RESULT_OK) {  //更新列表数据
				postRefresh();
			}
		} else if (requestCode == 207) {//绑定领英操作结果
			if (resultCode == RESULT_OK) {
				LinkedInConnect connect = LinkedInConnect.getInstance();
				// Updates the dialog only when the stored LinkedIn token is valid for the current
				// uid, and sets linkedinBound so the helper treats LinkedIn as bound.
				if(LinkedInConnect.isTokenValidate(this, getCurrentUser().uid)) {
					spreadDialog.shareHelper.linkedinIcon.setImageResource(R.drawable.me_ic_linkedin_bind_on);
					spreadDialog.shareHelper.productLinkedinIcon.setImageResource(R.drawable.icon_open);
					spreadDialog.shareHelper.linkedinText.setTextColor(Color.BLACK);
					spreadDialog.shareHelper.linkedinBound = true;
				}
			}
		} else if (requestCode == 247) {
			if (resultCode == RESULT_OK) {
				postRefresh();
			}
		} else {
			// Any other positive request code is handed to the share helper's ssoHandler when one
			// exists. Exceptions thrown by that handler are caught and dropped.
			if (spreadDialog.shareHelper.ssoHandler != null && requestCode > 0) {
				try {
					spreadDialog.shareHelper.ssoHandler.authorizeCallBack(requestCode, resultCode, data);
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Any non-null DefaultEvent refreshes the badge counts. The event's contents are not
	 * inspected.
	 */
	public void onEventMainThread(DefaultEvent defaultEvent) {
		if (defaultEvent != null) {
			updateMessageCount();
		}
	}




}

/*
 * Shows the promotion result for one product. The product id and creation time come from the
 * launching intent. One getPromotedUsers request fills the product header and up to seven user
 * avatars, and a WebView loads a fixed page from the API base URL. The network callback parses the
 * reply into the product and users fields, then posts every view change to the UI thread with
 * runOnUiThread. Tapping the avatar row opens SpreadProductUserListActivity with the same two
 * extras, so both screens query the same product.
 */
package com.quadavik.app.product.spread;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quadavik.AbstractBaseActivity;
import com.quadavik.R;
import com.bellatro.android.util.DisplayUtil;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.LogUtils;
import com.bellatro.android.util.MobclickAgentUtils;
import com.bellatro.client.android.adapterbean.ProductAdapterBean;
import com.bellatro.client.android.adapterbean.UserAdapterBean;
import com.bellatro.client.android.api.ApiClient;
import com.bellatro.client.android.api.DelegatingCallback;
import com.bellatro.client.android.api.LoadCallback;
import com.bellatro.client.android.image.PictureLoader;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推广结果界面
 */
public class SpreadProductDetailActivity extends AbstractBaseActivity {
	
	/**
	 * Read from the extra_productId intent extra and 0 when that extra is absent. It is sent with
	 * productCreateTime in the request and forwarded to the user list screen.
	 */
	private int productId;

	private long productCreateTime;
	
	/**
	 * Set only when the reply holds a non-empty product object. Otherwise it stays as before, and
	 * the product views are not touched while it is null.
	 */
	private ProductAdapterBean product;
	
	/**
	 * Users parsed from the reply. Only the first seven are drawn here; the full list is on the
	 * user list screen.
	 */
	private List<UserAdapterBean> users;


	/**
	 * Pixel size used as both width and height when requesting the product image, computed in
	 * onCreate from 60 dp and the screen density.
	 */
	private int iconSize;

	@Override
	protected int getActivityFinishAminationAction() {
		return ACTIVITY_FINISH_WAY_IS_SLIDE_RIGHT_OUT;
	}

	// 解析返回的结果
	private final void parseResult(JSONObject result) throws JSONException {
		// Each missing level falls back to an empty object or array, so a reply without Result,
		// product or users leaves the fields as they were.
		JSONObject resultObj = JSONUtils.getJSONObject(result, "Result", JSONUtils.EMPTY_JSONOBJECT);
		JSONObject productObj = JSONUtils.getJSONObject(resultObj, "product", JSONUtils.EMPTY_JSONOBJECT);
		JSONArray userArr = JSONUtils.getJSONArray(resultObj, "users", JSONUtils.EMPTY_JSONARRAY);
		if (JSONUtils.isNotEmpty(productObj)) {
			product = new ProductAdapterBean(getMainActivity(), productObj);
		}
		if (JSONUtils.isNotEmpty(userArr)) {
			users = UserAdapterBean.createList(this, userArr, false);
		}
	}

	// 加载网络数据
	private void loadProductDetail() {
		// Parsing happens inside the callback, and every view change is posted with runOnUiThread
		// so the views are only touched on the UI thread.
		getAppService().getPromotedUsers (productId, productCreateTime, new DelegatingCallback(){

			public void onSuccess(JSONObject result, LoadCallback.LoadState loadState)
					throws Exception {
				parseResult(result);
				runOnUiThread(new Runnable(){
					@Override
					public void run() {
						if (product != null) {
							mProductImageLoader.showImage(productImage, R.drawable.product_icon, product.mId, PictureLoader.toMiddleUrl(product.mPicUrl), iconSize, iconSize);
							nameText.setText(product.mName);
							cityIndustryText.setText(product.mShowCityAndIndustryInfo);
							infoText.setText(product.mSpraedItemShowInfo);
							// The badge shows only when mBestCode is exactly 1; any other code
							// hides it.
							bestIcon.setVisibility(product.mBestCode == 1 ? View.VISIBLE : View.GONE);
							promoteCountText.setText(getString(R.string.text_spread_product_promote_count, product.mPromoteCount));
						}
						// 填充显示前7个用户的头像
						userIconLayout.removeAllViews();
						// The row was just cleared, so a repeated load replaces the icons instead
						// of stacking them.
						if (users != null && users.size() > 0) {
							
							int tempCount = users.size();
							// Caps the icon count at seven: 12 users give 7 icons, 3 users give 3.
							tempCount = tempCount > 7 ? 7 : tempCount;
							for (int i = 0; i < tempCount; i++) {
								long uid = users.get(i).mUid;
								String avatar = users.get(i).mAvatar;
								// Inflated with attachToRoot false so the layout params come from
								// userIconLayout; the view is added explicitly below.
								View userLayout = getLayoutInflater().inflate(R.layout.user_icon_29, userIconLayout, false);
								ImageView iconImg = (ImageView) userLayout.findViewById(R.id.user_icon);
								iconImg.setTag(R.id.tag_user_uid, uid);
								mUserIconImageLoader.showAvatarRefresh(iconImg, R.drawable.user_photo, uid, avatar, false);
								
								userIconLayout.addView(userLayout);
							}
						}
					}
				});
			}

			@Override
			public void onError(Exception e) {
				LogUtils.println("getPromotedUsers error=" + e);
				runOnUiThread(new Runnable(){
					@Override
					public void run() {
						// A failed load only shows this toast, and the views keep whatever they
						// showed before.
						Toast.makeText(SpreadProductDetailActivity.this, "加载失败，请稍后重试", Toast.LENGTH_SHORT).show();
					}
				});
				
			}

			@Override
			public void onFinish(Object result, LoadCallback.LoadState loadState) throws Exception {
				// The finish result is cast to JSONObject and rendered through the same path as a
				// success. A result of another type would throw ClassCastException here.
				onSuccess((JSONObject) result, loadState);
			}
			
		});
	}
	
	/**
	 * Attached to the whole avatar row in onCreate. It records an event and then opens the full
	 * promoted-user list for the same product.
	 */
	View.OnClickListener viewUsersListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			
			MobclickAgentUtils.onEvent (getMainActivity(), "Sell_ExtensionResult_Members_v1635", "我要卖_推广结果_查看推广用户");
			
			Intent intent = new Intent(SpreadProductDetailActivity.this, SpreadProductUserListActivity.class);
			intent.putExtra("extra_productId", productId);
			intent.putExtra("extra_productCreateTime", productCreateTime);
			startActivity(intent);
		}
		
	};
	
	private ImageView productImage;

	private TextView nameText;

	private ImageView chooseButton;

	private TextView cityIndustryText;

	private TextView infoText;
	
	private TextView stateText;

	private ImageView bestIcon;

	private TextView promoteCountText;

	private ViewGroup userIconLayout;

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		

		// The layout is set before super.onCreate, so it is already in place when the base class
		// runs; views are bound only after both calls.
		super.setContentView(R.layout.product_spread_detail);

		super.onCreate(savedInstanceState);
		
		Intent intent = this.getIntent();
		productId = intent.getIntExtra("extra_productId", 0);
		productCreateTime = intent.getLongExtra("extra_productCreateTime", 0);
		
		productImage = (ImageView)findViewById(R.id.image);
		nameText = (TextView)findViewById(R.id.text_name);
		cityIndustryText = (TextView)findViewById(R.id.text_city_and_industry);
		infoText = (TextView)findViewById(R.id.text_info);
		chooseButton = (ImageView)findViewById(R.id.choose_button);
		bestIcon = (ImageView)findViewById(R.id.ic_you);
		stateText = (TextView)findViewById(R.id.text_state);
		promoteCountText = (TextView)findViewById(R.id.text_promoteCount);
		userIconLayout = (ViewGroup)findViewById(R.id.user_icon_layout);
		webView = (WebView) findViewById(R.id.webview);

		// 修改产品的信息界面，隐藏箭头、选择按钮及状态
		findViewById(R.id.arrow_right).setVisibility(View.GONE);
		// The whole avatar row is the click target, not the single icons.
		userIconLayout.setOnClickListener(viewUsersListener);
		chooseButton.setVisibility(View.GONE);
		stateText.setVisibility(View.GONE);
		
		// 产品图片大小
		iconSize = DisplayUtil.dip2px(60.0F, getResources().getDisplayMetrics().density);
		

		getNavigationBarHelper().titleLabel.setText(R.string.text_spread_product_detail);		
		getNavigationBarHelper().showBackButton();
		getNavigationBarHelper().navLeft.setVisibility(View.VISIBLE);
		getNavigationBarHelper().navRight.setVisibility(View.GONE);
		getNavigationBarHelper().navRight2.setVisibility(View.INVISIBLE);
		
		// 加载网络数据
		loadProductDetail();
		// 加载网页
		setupWebView ();
		
	}

	/**
	 * Called from onCreate after the data request has been sent. Caching is off, so the page is
	 * fetched from the network on each load.
	 */
	public void setupWebView () { 
		// 设置webView设置
		WebSettings ws = webView.getSettings();
		ws.setLoadsImagesAutomatically(true);
		ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
		ws.setAllowFileAccess(true);
		ws.setUseWideViewPort(true);
		ws.setSaveFormData(false);
		ws.setSupportZoom(false);
		ws.setRenderPriority(WebSettings.RenderPriority.HIGH);
		ws.setBuiltInZoomControls(false);

		// 读取html页面
		String url = String.valueOf(ApiClient.baseUrl) + "/jsp/pushProductDetail.jsp";
		webView.loadUrl(url);

		WebViewClient wvc = new WebViewClient()
		{
			// 读取页面完成
			@Override
			public void onPageFinished(WebView view, String url)
			{
				LogUtils.println("onPageFinished url="+url);
				super.onPageFinished(view, url);
			}

			// 开始加载url页面
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon)
			{
				LogUtils.println("onPageStarted url="+url);
				super.onPageStarted(view, url, favicon);
			}

			// 加载网页失败
			@Override
			public void onReceivedError(
					WebView view
					, int errorCode
					, String description
					, String failingUrl)
			{
				LogUtils.println("onReceivedError errorCode="+errorCode);
				super.onReceivedError(view, errorCode, description, failingUrl);

				// GONE removes the failed page from the layout, so only the product and users
				// remain on screen.
				webView.setVisibility(View.GONE);
			}

		};

		webView.setWebViewClient(wvc);
	}
	
	

}

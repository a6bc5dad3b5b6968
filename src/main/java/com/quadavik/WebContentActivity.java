/*
 * Shows a web page or supplied HTML in a WebView and connects it to native features: a bottom
 * back, forward and refresh bar, a title taken from the page, and a JavaScript bridge named rmt
 * through which pages ask for prices, share products, open profiles or chats, copy text, reload,
 * start a WeChat login or view images. onCreate reads the launch extras, configures the WebView
 * and loads the content. CustomWebViewClient and CustomWebChromeClient then drive the progress
 * bar, the arrow icons and the title. After a WeChat login, onResume takes any code left in
 * WXEntryActivity.lastAuthCode, binds the account and reloads the page with the openid filled in.
 */
package com.quadavik;

import com.quadavik.ui.DialogButtonListeners;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.quadavik.app.msg.MessageActivityV2;
import com.quadavik.wxapi.WXEntryActivity;
import com.bellatro.android.http.HttpStatusException;
import com.bellatro.android.util.IOUtils;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.LogUtils;
import com.bellatro.android.util.MobclickAgentUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.api.ApiClient;
import com.bellatro.client.android.api.DelegatingCallback;
import com.bellatro.client.android.api.LoadCallback;
import com.bellatro.client.android.dialog.ShareGridDialog;
import com.bellatro.client.android.entity.ProgramNotice;
import com.bellatro.client.android.entity.constant.AppH5Constant;
import com.bellatro.client.android.entity.connect.WeiXin;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 通用WebView内容
 *
 */
public class WebContentActivity extends AbstractBaseActivity {

	/**
	 * 工具便签的标题
	 */
	protected String labelTitle;
	/**
	 * Address loaded at start, read from extra_url; the address-bar subclass overwrites it with
	 * whatever the user types.
	 */
	protected String url;
	protected WebView webView;
	protected ProgressBar loadingBar;
	protected View bottomNav;
	protected ImageButton leftButton, rightButton, refreshButton;
	/**
	 * Set in onCreate, so isNetworkConnected can only be called after onCreate has run.
	 */
	private ConnectivityManager connectivityManager;
	/**
	 * 是否显示底部工具条
	 */
	private boolean bottomViewShown;
	/**
	 * 父Activity类名
	 */
	private String parentActivityClassName;

	/**
	 * These four are read only when onCreate loads extra_html through loadDataWithBaseURL; a null
	 * baseUrl loads the HTML with no base address.
	 */
	public String baseUrl = null;
	public String encoding = "utf-8";
	public String historyUrl = null;
	public String mimeType = "text/html";

	public boolean isBottomViewShown() {
		return bottomViewShown;
	}

	/**
	 * Consumes a one-shot auth code: the static is cleared at once, so a later onResume never
	 * binds twice with the same code. The code is exchanged for a payload holding the openid, and
	 * the openid is then sent to the app service; the inner callback records the server's
	 * Result.back and, in onComplete, reports the outcome and reloads the page.
	 */
	private final void bindWeChatAccount(){
		String code = WXEntryActivity.lastAuthCode;
		WXEntryActivity.lastAuthCode = null;
		// With no login pending, which is the usual case on a resume, nothing happens.
		if (StringUtils.isNotEmpty(code)){
			LogUtils.v("rmt_weixin", "正在使用微信登陆，链接获取...");
			WeiXin.getInstance(this).doGetAccessToken(code, new DelegatingCallback() {
				
				public void onSuccess(final JSONObject payload, LoadCallback.LoadState loadState)throws Exception {
					// A missing openid becomes an empty string and is still sent to bindWeChat.
					final String weChatOpenId = JSONUtils.getString(payload, "openid", "").trim();
					LogUtils.v("rmt_weixin", payload.toString(4));
					LogUtils.v("rmt_weixin", "正在使用微信登陆，openid = " + weChatOpenId);
					
					getActivityHelper().setStatusFromResId(R.string.text_binding_wechat);
					getAppService().bindWeChat(weChatOpenId, new DelegatingCallback() {
						
						// Stays -1 unless onSuccess reads Result.back; only 1 counts as bound, so
						// an error or a missing field leads to the failure toast.
						private int bindResult = -1;
						
						public void onSuccess(JSONObject payload, LoadCallback.LoadState loadState)throws Exception {
							JSONObject resultData = JSONUtils.getJSONObject(payload, "Result", JSONUtils.EMPTY_JSONOBJECT);
							bindResult = JSONUtils.getInt(resultData, "back", -1);
						}
						
						@Override
						public void onError(Exception ex) {
							getActivityHelper().handleError(ex);
						}
						
						@Override
						public void onComplete() {
							// Skips all UI work once the activity is closing.
							if(!isFinishing()){
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(WebContentActivity.this, bindResult==1 ? R.string.text_bind_successful : R.string.text_bind_failure, Toast.LENGTH_SHORT).show();
									}
								});
								// The openid is stored only on success, so after a failure the URL
								// rewrite below uses whatever openid the user already had.
								if(bindResult==1){
									getCurrentUser().weChatOpenId = weChatOpenId;
								}
								getActivityHelper().hideLoading();
								
								// Fills a blank openid parameter in the current address:
								// ...?weChatOpenId= has the id appended, and ...?weChatOpenId=&x=1
								// becomes ...?weChatOpenId=ID&x=1; any other address is reloaded
								// unchanged. With no current URL, the WebView just reloads.
								String currUrl = webView.getUrl();
								if(StringUtils.isNotEmpty(currUrl)){
									if(currUrl.endsWith("weChatOpenId=")){
										currUrl += getCurrentUser().weChatOpenId;
									}else if(currUrl.contains("weChatOpenId=&")){
										currUrl = currUrl.replace("weChatOpenId=&", "weChatOpenId="+getCurrentUser().weChatOpenId+"&");
									}
									webView.loadUrl(currUrl);
								}else{
									webView.reload();
								}
							}
						}
						
						@Override
						public void onFinish(Object result, LoadCallback.LoadState loadState)throws Exception {
							// The result is cast to JSONObject, so it must be one.
							onSuccess((JSONObject) result, loadState);
						}
					});
				}
				
				@Override
				public void onError(Exception ex) {
					getActivityHelper().handleError(ex);
				}
				
				@Override
				public void onFinish(Object result, LoadCallback.LoadState loadState)throws Exception {
					onSuccess((JSONObject) result, loadState);
				}
			});
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the activity; this is how the result of a login started by
		// openWeChatLogin is picked up.
		bindWeChatAccount();
	}

	/**
	 * True only when an active network exists and reports itself connected; a null NetworkInfo
	 * gives false.
	 */
	public final boolean isNetworkConnected(){
		NetworkInfo info = connectivityManager.getActiveNetworkInfo();
		return  info!=null && info.isConnected();
	}

	/**
	 * 获取页面内容视图ID
	 */
	public int getContentLayoutId() {
		// WebContentHasAddressBarActivity overrides this to use its address-bar layout.
		return R.layout.web_content;
	}

	@Override
	protected int getActivityFinishAminationAction() {
		return ACTIVITY_FINISH_WAY_IS_SLIDE_RIGHT_OUT;
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState){
		// The layout is set before super.onCreate, so the views exist before the base class's
		// onCreate runs and before the findViewById calls below.
		super.setContentView(getContentLayoutId());
		super.onCreate(savedInstanceState);
		// The bottom bar stays hidden unless the caller passes true.
		bottomViewShown = getIntent().getBooleanExtra("extra_botoom_view_show", false);
		parentActivityClassName = getIntent().getStringExtra(EXTRA_PARENT_ACTIVITY_CLASS_NAME);

		connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		loadingBar = (ProgressBar)findViewById(R.id.loading_bar);
		webView = (WebView)findViewById(R.id.webView);
		bottomNav = findViewById(R.id.bottom_nav);

		// Layouts without bottom_nav skip the bar, which is also why onPageFinished checks
		// bottomNav for null.
		if(bottomNav!=null){

			leftButton = (ImageButton)bottomNav.findViewById(R.id.left);
			rightButton = (ImageButton) bottomNav.findViewById(R.id.right);
			refreshButton = (ImageButton) bottomNav.findViewById(R.id.refresh);

			bottomNav.setVisibility(isBottomViewShown()?View.VISIBLE:View.GONE);

			leftButton.setOnClickListener(navigationClickListener);
			rightButton.setOnClickListener(navigationClickListener);
			refreshButton.setOnClickListener(navigationClickListener);
		}

		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setLoadsImagesAutomatically(true);
		// The cache mode is chosen once, at creation: online uses normal HTTP caching, while
		// offline serves cached copies even when stale and falls back to the network only when no
		// copy exists.
		if(isNetworkConnected()){
			webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		}else{
			webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		}
		webSettings.setAllowFileAccess(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setPluginsEnabled(true);
		webSettings.setSavePassword(false);
		webSettings.setSaveFormData(false);
		// Zoom is off by default; only extra_support_zoom set to true turns it on, along with the
		// built-in controls.
		webSettings.setSupportZoom(false);
		webSettings.setLoadWithOverviewMode(true);
		if(getIntent().getBooleanExtra("extra_support_zoom", false)){
			webSettings.setSupportZoom(true);
			webSettings.setBuiltInZoomControls(true);
		}

		webView.setWebViewClient(new CustomWebViewClient());
		webView.setWebChromeClient(new CustomWebChromeClient());
		webView.setBackgroundResource(R.color.app_bgcolor);
		// The native bridge is only for the app's own pages: a page from another site never gets it.
		if(isAppPage(getIntent().getStringExtra("extra_url"))){
			// Page scripts reach the JavaScriptInterface methods under the name rmt.
			webView.addJavascriptInterface(new JavaScriptInterface(),"rmt");
		}

		labelTitle = getIntent().getStringExtra("extra_labelTitle");
		if(StringUtils.isNotEmpty(labelTitle)){
			//设置TitleBar的标题
			getNavigationBarHelper().titleLabel.setText(labelTitle);
		}
		// INVISIBLE hides the right side of the navigation bar but keeps its space in the layout.
		getNavigationBarHelper().navRightLayout.setVisibility(View.INVISIBLE);
		getNavigationBarHelper().refresh();

		url = getIntent().getStringExtra("extra_url");
		String stringPostData = getIntent().getStringExtra("extra_stringPostData");
		String html = getIntent().getStringExtra("extra_html");
		// extra_html takes priority over extra_url, and when neither is given nothing is loaded. A
		// non-empty extra_stringPostData turns the load into a POST whose body is that string's
		// bytes in the platform default charset.
		if((html!=null && html.length()>0)){
			//加载html内容
			webView.loadDataWithBaseURL(baseUrl, html, mimeType, encoding, historyUrl);
		}else if(url!=null){
			if(StringUtils.isEmpty(stringPostData)){
				webView.loadUrl(url);
			}else{
				webView.postUrl(url, stringPostData.getBytes());
			}
			LogUtils.println("Load Url: " + url);
		}
	}

	/**
	 * Whether the page is one of the app's own: on the API host, the H5 site or the notice host.
	 */
	static boolean isAppPage(String url) {
		String host = url == null ? null : Uri.parse(url).getHost();
		return host != null && (host.equalsIgnoreCase(Uri.parse(ApiClient.baseUrl).getHost())
				|| host.equalsIgnoreCase(Uri.parse(AppH5Constant.H5_SITE).getHost())
				|| host.equalsIgnoreCase(Uri.parse(ProgramNotice.NOTICE_URL).getHost()));
	}

	/**
	 * One listener serves all three bottom-bar buttons and dispatches on the view id; a view with
	 * any other id gets no action.
	 */
	public final View.OnClickListener navigationClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(webView!=null){
				int eventId = v.getId();
				switch(eventId){
				case R.id.left:
					webView.goBack();
					break;
				case R.id.right:
					webView.goForward();
					break;
				case R.id.refresh:
					webView.reload();
					break;
				}
			}
		}
	};

	class CustomWebChromeClient extends WebChromeClient {

		@Override
		public boolean onJsAlert(WebView view, String url, String message,JsResult result) {
			// The page's alert is shown as a native dialog and confirmed at once, so the script
			// continues without waiting for the user to press OK.
			new AlertDialog.Builder(WebContentActivity.this)
			.setMessage(message)
			.setPositiveButton(R.string.text_ok, DialogButtonListeners.dismissListener)
			.show();
			result.confirm();
			// Returning true tells the WebView the alert was handled, so it shows no dialog of its
			// own.
			return true;
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			// An empty title keeps the previous one, such as extra_labelTitle.
			if(StringUtils.isNotEmpty(title)){
				//设置TitleBar的标题
				getNavigationBarHelper().titleLabel.setText(title);
			}
		}
	}

	class CustomWebViewClient extends WebViewClient{

		private void showProgress(){
			if(loadingBar!=null){
				loadingBar.setVisibility(View.VISIBLE);
			}
		}

		private void hideProgress(){
			if(loadingBar!=null && loadingBar.getVisibility() == View.VISIBLE){
				loadingBar.setVisibility(View.GONE);
			}
		}

		@Override
		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			hideProgress();
			super.onPageFinished(view, url);
			if(webView!=null && bottomNav!=null){
				// After each load, the dark arrow icons mark the directions that have history.
				leftButton.setImageResource(webView.canGoBack()?R.drawable.ic_jt_left_dk:R.drawable.ic_jt_left);
				rightButton.setImageResource(webView.canGoForward()?R.drawable.ic_jt_right_dk:R.drawable.ic_jt_right);
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			showProgress();
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,String description, String failingUrl) {
			hideProgress();
			// Every load error is reported as an HttpStatusException; errorCode and description
			// are not passed on.
			getActivityHelper().handleError(new HttpStatusException());
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Routing rule: http and https stay in this WebView unless the check below sends them
			// out, and every other scheme, such as tel:, goes to the system. If no app handles the
			// intent, the link is silently ignored.
			if(url.startsWith("http://") || url.startsWith("https://")){
				// Another site's page followed from one of the app's pages (which have the bridge)
				// goes to the system, as an .apk does.
				if(url.toLowerCase(Locale.ENGLISH).contains(".apk") || (isAppPage(view.getUrl()) && !isAppPage(url))){
					try{
						startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(url)));
					}catch (ActivityNotFoundException event) {}
				}else{
					view.loadUrl(url);
				}
			}else {
				try {
					// Otherwise allow the OS to handle it
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (ActivityNotFoundException e) {
				}
			}
			// Always true, so the WebView never navigates on its own; every in-app load goes
			// through view.loadUrl above.
			return true;
		}

	}

	/**
	 * JavaScript接口,已提供给网络界面回调
	 */
	public final class JavaScriptInterface {

		AlertDialog mDialog;

		JavaScriptInterface() {
		}

		@JavascriptInterface
		public void requestProductPrice(String productId,String additionalId, String customInfo) {
			// Both ids arrive as strings, and non-numeric text throws NumberFormatException. A
			// call for the same product and friend this activity was opened with closes it: opened
			// with extra_productId 7 and extra_friendUid 42, the call ("7","42") finishes, while
			// ("7","43") asks for the price.
			int prodId = Integer.valueOf(productId);
			long addId = Long.valueOf(additionalId);
			if(prodId!=getIntent().getIntExtra("extra_productId", 0) || addId!=getIntent().getLongExtra("extra_friendUid", 0)){
				getActivityHelper().askProductPrice(prodId,addId,customInfo);
			}else{
				finish();
			}
		}

		/**
		 * 分享商品
		 *
		 * @param sendtype
		 * @param productId
		 * @param viewId
		 */
		@JavascriptInterface
		public void productSnsShare(String sendtype, String productId, String viewId){
			// The loading indicator stays until the share info arrives. The anonymous callback
			// parses the response and is also a Runnable: posted to mHandler, its run() builds the
			// share dialog from the parsed fields.
			getActivityHelper().showLoading();
			getAppService().loadProductShareInfo(viewId, Integer.valueOf(sendtype), Long.valueOf(productId), new DelegatingCallback() {

				// Filled by parseProductInfo, then read by run() and the share handlers once the
				// callback has been posted.
				private JSONObject productInfo;
				private String productName,productDescription, imageUrl="";
				private long ownerUid;
				private int productId, isDelete;
				private double productPrice;
				private JSONArray picList;
				private String salesArea;

				@Override
				public void onFinish(Object result, LoadCallback.LoadState loadState)throws Exception {
					parseProductInfo((JSONObject)result,loadState);
				}

				/**
				 * 解析产品信息
				 *
				 * @param result
				 * @param loadState
				 */
				public void parseProductInfo(JSONObject result,LoadCallback.LoadState loadState)throws Exception{
					getActivityHelper().hideLoading();
					JSONObject resultData = JSONUtils.getJSONObject(result, "Result", JSONUtils.EMPTY_JSONOBJECT);
					JSONObject basicInfo = JSONUtils.getJSONObject(resultData, "basicInfo", JSONUtils.EMPTY_JSONOBJECT);
					productInfo = basicInfo;
					productId = JSONUtils.getInt(basicInfo, "id", 0);
					ownerUid = JSONUtils.getLong(basicInfo, "uid", 0L);
					productName = JSONUtils.getString(basicInfo, "name", "").trim();
					productDescription = JSONUtils.getString(basicInfo,"description", "").trim();
					salesArea = JSONUtils.getString(basicInfo,"salesArea", "").trim();
					productPrice = JSONUtils.getDouble(basicInfo,"price",0.0);
					isDelete = JSONUtils.getInt(basicInfo, "isDelete", 0);
					picList = JSONUtils.getJSONArray(resultData, "picList", JSONUtils.EMPTY_JSONARRAY);
					try{
						if(JSONUtils.isNotEmpty(picList)){
							// Only the first picture's url is shared; an empty or missing picList
							// leaves imageUrl as "".
							imageUrl = JSONUtils.getString(picList.optJSONObject(0), "url", "");
						}
					}catch (Exception e) {
						e.printStackTrace();
					}
					mHandler.post(this);
				}

				@Override
				public void onError(Exception ex) {
					getActivityHelper().handleError(ex);
				}

				@Override
				public void run() {
					//判断分享的商品是否属于他人
					final boolean isOtherUser = ownerUid!=getCurrentUser().uid;

					final ShareGridDialog.ShareItem weiboItem = new ShareGridDialog.ShareItem(R.drawable.snspanelweibo, R.string.text_sinaweibo);
					final ShareGridDialog.ShareItem qqItem = new ShareGridDialog.ShareItem(R.drawable.snspanelqq, R.string.text_tencent_qq);
					final ShareGridDialog.ShareItem wechatSessionItem = new ShareGridDialog.ShareItem(R.drawable.snspanelwechatsession, R.string.text_wechat_friend);
					final ShareGridDialog.ShareItem wechatTimelineItem = new ShareGridDialog.ShareItem(R.drawable.snspanelwechattimeline, R.string.text_wechat_ground);
					// The order of the items fixes the which index below: 0 Weibo, 1 QQ, 2 WeChat
					// friend, 3 WeChat timeline.
					final ShareGridDialog shareDialog = new ShareGridDialog(getMainActivity());
					if(isOtherUser){
						shareDialog.addItems(weiboItem, qqItem, wechatSessionItem, wechatTimelineItem);
					}else{
						shareDialog.addItems(weiboItem, qqItem, wechatSessionItem, wechatTimelineItem);
					}
					shareDialog.setItemListener(new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
							case 0:
								//微博
								getActivityHelper().showLoading();
								getAppService().runOnBackstageThread(new Runnable() {
									@Override
									public void run() {
										// Weibo takes a Bitmap rather than a URL, so the image is
										// downloaded on a background thread and decoded back on
										// the handler.
										final byte[] bitmapData = IOUtils.getByteArrayData(imageUrl);
										mHandler.post(new Runnable() {
											@Override
											public void run() {
												getActivityHelper().hideLoading();
												Bitmap bitmap = BitmapFactory.decodeByteArray(bitmapData, 0, bitmapData.length);
												getThirdPartShareTools().shareProductToWeiboWithAuth("product",
														productName, null, bitmap, productId, ownerUid);
												if(isOtherUser){
													MobclickAgentUtils.onEvent(getMainActivity(), "ShareOthersProduct","分享他人的产品到微博");
												}
											}
										});
									}
								});
								break;
							case 1:
								//QQ
								getThirdPartShareTools().shareSgqLinkToQQ("product",productName,productDescription,imageUrl,ownerUid);
								if(isOtherUser){
									MobclickAgentUtils.onEvent(getMainActivity(), "ShareOthersProduct","分享他人的产品到QQ");
								}
								break;
							case 2:
								//微信
								if(getThirdPartShareTools().isWeixinInstalled()){
									// The final true here and false in case 3 are the only
									// difference between the friend share and the timeline share.
									getThirdPartShareTools().shareProductToWeixinCard("product",productName,productDescription,imageUrl, productId,ownerUid,true);
									if(isOtherUser){
										MobclickAgentUtils.onEvent(getMainActivity(), "ShareOthersProduct","分享他人的产品到微信好友");
									}
								}
								break;
							case 3:
								//微信
								if(getThirdPartShareTools().isWeixinInstalled()){
									getThirdPartShareTools().shareProductToWeixinCard("product",productName,productDescription,imageUrl,productId,ownerUid,false);
									if(isOtherUser){
										MobclickAgentUtils.onEvent(getMainActivity(), "ShareOthersProduct","分享他人的产品到朋友圈");
									}
								}
								break;
							default:
								break;
							}
						}
					});
					shareDialog.show();
					//点击商品信息详情中分享按钮
					MobclickAgentUtils.onEvent(getMainActivity(), "Clickthebuttontoshareproductinformation","商品信息中分享按钮点击");
				}
			},null);
		}

		@JavascriptInterface
		public void productOwner(String productId,String additionalId, String customInfo) {
			// The owner uid goes onto the title label as a tag, the shared profile listener is
			// fired on that label, and the label is then made unclickable.
			getNavigationBarHelper().titleLabel.setTag(R.id.tag_user_uid,Long.valueOf(Long.valueOf(additionalId)));
			getActivityHelper().profileClickListener.onClick(getNavigationBarHelper().titleLabel);
			getNavigationBarHelper().titleLabel.setClickable(false);
		}

		@JavascriptInterface
		public void sendMsg(String name, String additionalId){
			// Opens a chat with that account unless it is the current user's own.
			long accountId = Long.valueOf(additionalId);
			//名片属于自己时，不允许再给自己发消息
			if(accountId != getCurrentUser().uid){
				Intent intent = new Intent(WebContentActivity.this,MessageActivityV2.class);
				intent.putExtra("extra_uid", accountId);
				startActivity(intent);
			}
		}

		@JavascriptInterface
		public boolean copyText(String text) {
			// Tells the page whether the text reached the clipboard; this is the older, text-only
			// ClipboardManager.
			boolean result = false;
			ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			if (clipboard != null) {
				clipboard.setText(text);
				Toast.makeText(WebContentActivity.this,
						R.string.text_tips_system_copy_successfully,
						Toast.LENGTH_SHORT).show();
				result = true;
			} else {
				Toast.makeText(WebContentActivity.this,
						R.string.text_tips_system_copy_failure,
						Toast.LENGTH_SHORT).show();
			}
			return result;
		}

		@JavascriptInterface
		public void refresh() {
			// Bridge calls arrive off the UI thread, and WebView methods must run on the thread
			// that created it, so the reload is posted to mHandler.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					webView.reload();
				}
			});
		}

		/**
		 * 记录已交换名片的用户ID
		 *
		 * @param cardId
		 */
		@JavascriptInterface
		public void addCardExchangedUidMarkAtRuntime(String cardId) {
			// A non-numeric card id is logged and ignored.
			try{
				getCurrentUser().addCardExchangedUid(Long.valueOf(cardId));
			}catch (Exception ex) {
				LogUtils.printStackTrace(ex);
			}
		}
		
		/**
		 * 微信登陆操作
		 */
		@JavascriptInterface
		public void openWeChatLogin() {
			WeiXin weiXin = WeiXin.getInstance(getMainActivity());
			IWXAPI iwxapi = weiXin.iwxapi;
			if(!iwxapi.isWXAppInstalled()){
				Toast.makeText(WebContentActivity.this, "未安装该应用", Toast.LENGTH_SHORT).show();
			}else{
				SendAuth.Req req = new SendAuth.Req();
				req.scope = "snsapi_userinfo";
				// The time-stamped state is stored in WeiXin.StateConstant.OTHER_STATE and also
				// sent with the request; the resulting auth code is later picked up in onResume.
				req.state = WeiXin.StateConstant.OTHER_STATE = "other_state_" + System.currentTimeMillis();
				LogUtils.v("rmt_weixin", "微信登录调用：sendReq = " + iwxapi.sendReq(req));
			}
		}
		
		/**
		 * 展示RMT图
		 * 
		 * @param imageUrl
		 * @param smallImageUrls
		 */
		@JavascriptInterface
		public void requestViewRMTImages(String imageUrl, String[] smallImageUrls) {
			// Null and empty thumbnail URLs are dropped, and a null array gives an empty list:
			// ["a", "", null, "b"] becomes [a, b].
			final ArrayList<String> smallImageUrlList = new ArrayList<String>();
			if (smallImageUrls != null) {
				for (String smallImageUrl : smallImageUrls) {
					if (StringUtils.isNotEmpty(smallImageUrl)) {
						smallImageUrlList.add(smallImageUrl);
					}
				}
			}
			Intent intent = new Intent(WebContentActivity.this, LookImageActivity.class);
			intent.putExtra("extra_imageUrlArray", smallImageUrlList);
			intent.putExtra("extra_imageUrl", imageUrl);
			startActivity(intent);
		}
	}

}

/*
 * Runs the app's entry screen, which has login and register buttons, four third-party sign-in
 * entries, the user's round avatar and a WebView that loads home page data from the server. Every
 * provider view routes through one shared click listener to a provider-specific flow. When a
 * Weibo, QQ, WeChat or LinkedIn login proceeds, the flow clears the other provider ids on the
 * current user and calls the matching app-service login with a ThirdPartyLoginHandler. Weibo and
 * QQ results arrive in SDK listeners, the WeChat code arrives as an extra on the launching intent,
 * and the LinkedIn result arrives in onActivityResult. While scrolling, a second login bar and an
 * animated top bar are shown or hidden by comparing the scroll offset with view heights measured
 * in onWindowFocusChanged.
 */
package com.quadavik.app.reg;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.quadavik.AbstractBaseActivity;
import com.quadavik.R;
import com.quadavik.ui.ShareManager;
import com.bellatro.android.util.BitmapUtils;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.LogUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.api.ApiClient;
import com.bellatro.client.android.api.LoadCallback;
import com.bellatro.client.android.api.DelegatingCallback;
import com.bellatro.client.android.entity.connect.LinkedInConnect;
import com.bellatro.client.android.entity.connect.TencentQQConnect;
import com.bellatro.client.android.entity.connect.WeiXin;
import com.bellatro.client.android.entity.connect.WeiboConnect;
import com.bellatro.client.android.widget.MyScrollView;
import com.bellatro.client.android.widget.MyScrollView.OnScrollListener;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

/**
 * 应用入口index
 */
public class IndexActivity extends AbstractBaseActivity implements OnScrollListener {
	
	/**
	 * These containers and the four icons whose ids end in "1" are two sets of entry points for
	 * the same providers, and all eight share thirdPartyClickListener.
	 */
	private ViewGroup weixinViewGroup, qqViewGroup, sinaWeiboViewGroup, linkedInViewGroup;
	
	private ImageView userIconImageView;
	private ImageView weixinIcon, qqIcon, sinaWeiboIcon, linkedInIcon;
	private Button registerButton, loginButton;
	
	private ViewGroup thirdPartyViewGroup, loginViewGroup;
	/**
	 * topViewGroup2 is the overlay bar that is faded in or out in onScroll, and loginViewGroup2 is
	 * the second login and register bar shown once the avatar area has scrolled away.
	 */
	private ViewGroup userIconViewGroup, topViewGroup1, topViewGroup2;
	private ViewGroup loginViewGroup2;
	private MyScrollView scrollView;
	
	private WebView webView;
	
	private Animation enterAnimation, outAnimation;
	
	/**
	 * These are filled in onWindowFocusChanged and stay 0 until the window first gains focus, so
	 * any earlier onScroll call compares against 0.
	 */
	private int thirdPartyHeight, userIconHeight, loginViewHeight;
	/**
	 * This is the sum of the third-party and login bar heights, so heights of 300 and 200 give
	 * 500.
	 */
	private int scrollShowThreshold;
	
	/**
	 * This is the intent extra key for a WeChat authorization code, and onCreate reads it to
	 * finish a WeChat login.
	 */
	public static String extraWechatLoginCode = "extra_wechatLoginCode";
	
	/**
	 * onClick picks the provider flow from the clicked view's id, and either id of each pair leads
	 * to the same flow.
	 */
	private final OnClickListener thirdPartyClickListener = new OnClickListener() {
		
        /**
         * 新浪微博登陆
         */
        final void loginWithSinaWeibo() {
        	// Creates the CookieSyncManager and then removes all WebView cookies, so no earlier
        	// cookie session remains when Weibo authorization starts.
        	CookieSyncManager.createInstance(getMainActivity());
            CookieManager.getInstance().removeAllCookie();

        	mSsoHandler = new com.sina.weibo.sdk.auth.sso.SsoHandler(IndexActivity.this, getWeiboAuth());
            // authorize starts the Weibo SSO flow, and its outcome comes back through this
            // listener.
            mSsoHandler.authorize(new WeiboAuthListener() {

                @Override
                public void onComplete(Bundle values) {
                	// Each key is optional, so a missing key leaves the token or expiry null and
                	// the uid 0.
                	String token = null;
                	if(values.containsKey("access_token")) {
                		token = values.getString("access_token");
                	}
                	String expiresIn = null;
                	if(values.containsKey("expires_in")) {
                		expiresIn = values.getString("expires_in");
                	}
                	long uid = 0;
                	if(values.containsKey("uid")) {
                		// Long.valueOf throws NumberFormatException if the uid string is not
                		// numeric.
                		uid = Long.valueOf(values.getString("uid"));
                	}
                	
                	// The static WeiboConnect fields are written even when the token is empty, but
                	// the login below runs only for a non-empty token and a uid above 0.
                	WeiboConnect.mAccessToken = token;
                	WeiboConnect.mWeiboUid = uid;
                	WeiboConnect.setExpiresIn(expiresIn);
                    if (StringUtils.isNotEmpty(WeiboConnect.mAccessToken) && uid > 0) {
                    	// Clears the other provider ids so the current user carries only the Weibo
                    	// identity into the login.
                    	getCurrentUser().qqOpenId = "";
                    	getCurrentUser().weiboUid = uid;
                    	getCurrentUser().linkedInId = "";
                    	getCurrentUser().weixinOpenId = "";
                    	// Each provider passes its own int to ThirdPartyLoginHandler: 0 for QQ, 1
                    	// for Weibo, 2 for LinkedIn and 3 for WeChat.
                    	getAppService().loginByWeibo(uid, new ThirdPartyLoginHandler(IndexActivity.this, 1));
                    }
                }

				// Cancelling does nothing, and the user stays on this screen.
				@Override
				public void onCancel() {
				}

				@Override
				public void onWeiboException(com.sina.weibo.sdk.exception.WeiboException e) {
					Toast.makeText(getMainActivity(), R.string.error_sina_weibo_login_fail_please_try_again, Toast.LENGTH_SHORT).show();
					LogUtils.printStackTrace(e);
				}
            });
        }
        
        /**
         * 微信注册登录
         */
        final void loginWithWeixin() {
        	IWXAPI api = WeiXin.getInstance(getMainActivity()).iwxapi;
    		SendAuth.Req req = new SendAuth.Req();
    		req.scope = "snsapi_userinfo";
    		// The state string includes the current time in milliseconds, is kept in the static
    		// LOGIN_STATE and is sent as req.state.
    		WeiXin.StateConstant.LOGIN_STATE = "login_state_" + System.currentTimeMillis();
			req.state = WeiXin.StateConstant.LOGIN_STATE;
			boolean reqSuccess = api.sendReq(req);
			
			// sendReq returns false when the request cannot be delivered, and that case is
			// reported with a toast.
			if(!reqSuccess) {
				Toast.makeText(IndexActivity.this, "未安装该应用", Toast.LENGTH_SHORT).show();
			}
			LogUtils.v("rmt_weixin", "微信注册登录调用：sendReq = " + reqSuccess);
        }
        
        /**
         * QQ注册登录
         */
        final void loginWithQQ() {
        	// The comma-separated string is the permission scope requested from QQ.
        	getTencent().login(IndexActivity.this, "get_user_info,add_share,add_topic,add_one_blog,list_album,upload_pic,list_photo,add_album,check_page_fans",
        	    new com.tencent.tauth.IUiListener() {
        	        @Override
        	        public void onComplete(Object o) {
        	            try {
        	                // getString throws JSONException when a field is missing, and the
        	                // catch below only logs it, so no login is attempted.
        	                JSONObject response = new JSONObject(o.toString());
        	                TencentQQConnect.mAccessToken =  response.getString("access_token");
        	                TencentQQConnect.mOpenId = response.getString("openid");
		                    TencentQQConnect.setExpiresIn(response.getString("expires_in"));
		                    
                			getCurrentUser().qqOpenId = TencentQQConnect.mOpenId;
	        	            getCurrentUser().weiboUid = 0;
	        	            getCurrentUser().linkedInId = "";
	        	            getCurrentUser().weixinOpenId = "";
		                    // The QQ openid saved above is the key sent to the login service.
		                    getAppService().loginByQQ(TencentQQConnect.mOpenId, new ThirdPartyLoginHandler(IndexActivity.this, 0));
		                    
        	            } catch (Exception e) {
        	            	LogUtils.printStackTrace(e);
        	            }
        	        }
        	        @Override
        	        public void onError(UiError uiError) {
        	        	// The SDK's error message is shown as it is.
        	        	Toast.makeText(IndexActivity.this, uiError.errorMessage, Toast.LENGTH_SHORT).show();
        	        }
        	        @Override
        	        public void onCancel() {
        	        }
        	    });
        }
        
        /**
         * LinkedIn注册登录
         */
        final void loginWithLinkedIn() {
        	// 207 is the request code that onActivityResult matches to finish the LinkedIn login.
        	LinkedInConnect.startLinkedInLogin(getMainActivity(), 207);
        }

        @Override
        public void onClick(View v) {
        	int id = v.getId();
        	if(id == R.id.reg_index_view_sina_weibo 
        			|| id == R.id.reg_index_view_sina_weibo1) {
        		loginWithSinaWeibo();
        	}else if(id == R.id.reg_index_view_weixin 
        			|| id == R.id.reg_index_view_weixin1) {
        		ShareManager shareManager = new ShareManager(IndexActivity.this);
        		// When WeChat is not installed, the click does nothing.
        		if(shareManager.isWeixinInstalled()) {
        			loginWithWeixin();
        		}
        	}else if(id == R.id.reg_index_view_qq 
        			|| id == R.id.reg_index_view_qq1) {
        		loginWithQQ();
        	}else if(id == R.id.reg_index_view_linkedin 
        			|| id == R.id.reg_index_view_linkedin1) {
        		loginWithLinkedIn();
        	}
        }
    };
    
    /**
     * This listener is used by both login buttons, and the dialog in JavaScriptInterface opens the
     * same LoginActivity.
     */
    OnClickListener loginClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
        	Intent intent = new Intent(IndexActivity.this, LoginActivity.class);
        	startActivity(intent);
		}
	};
	
	/**
	 * This listener is used by both register buttons.
	 */
	OnClickListener registerClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
        	Intent intent = new Intent(IndexActivity.this, RegisterActivity.class);
        	startActivity(intent);
		}
	};
	
	/**
	 * 动态调整各个图片的高度
	 */
	private final void adjustImageHeights() {
		// Heights scale with screen width against a base width of 640, so a 1080-pixel-wide screen
		// gives the top area 1080 / 640 * 368 = 621 pixels.
		int screenWidth = getResources().getDisplayMetrics().widthPixels;
		
		// 调整第一个界面的高度
		ViewGroup.LayoutParams lp = topViewGroup1.getLayoutParams();
		lp.height = (int) ((double)screenWidth / 640 * 368);
		topViewGroup1.setLayoutParams(lp);
		
		// 调整登录注册按钮的高度
		int btnHeight = (int) ((double)screenWidth / 640 * 175);
		lp = loginViewGroup.getLayoutParams();
		lp.height = btnHeight;
		loginViewGroup.setLayoutParams(lp);
		
		lp = loginViewGroup2.getLayoutParams();
		lp.height = btnHeight;
		loginViewGroup2.setLayoutParams(lp);
	}
    
    /**
     * 加载用户头像信息
     */
	private final void loadUserIcon() {
		
		// Loading and rounding the avatar run off the UI thread, and only setImageBitmap is posted
		// back through mHandler.
		getAppService().runOnBackstageThread(new Runnable() {
			
			@Override
			public void run() {
				// A null result falls back to the bundled default icon, so some bitmap is always
				// passed to toRoundBitmap.
				final Bitmap userIconBitmap = mUserIconImageLoader.loadAvatarBitmap(getCurrentUser().uid, getCurrentUser().avatar, false);
				Bitmap bitmap = null;
				if(userIconBitmap != null) {
					bitmap = userIconBitmap;
				}else {
					bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.reg_index_user_icon);
				}
				final Bitmap roundBitmap = BitmapUtils.toRoundBitmap(bitmap);
				mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						// If rounding returns null, the image view keeps whatever it already
						// showed.
						if(roundBitmap != null) {
							userIconImageView.setImageBitmap(roundBitmap);
						}
					}
				});
			}
		});
		
	}
	
	/**
	 * An instance is exposed to page script under the name "rmt" in initWebView, and
	 * openLoginDialog is the only method annotated for script access.
	 */
	public final class JavaScriptInterface {
		AlertDialog mDialog;
		
		JavaScriptInterface() {
		}
		
		@JavascriptInterface
		public void openLoginDialog() {
			// Page script calls this on the WebView's own thread: the dialog is made and shown on the UI thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The dialog is built on the first call and reused after that, so later calls
					// only show it again.
					if(mDialog == null) {
						AlertDialog.Builder builder = new AlertDialog.Builder(IndexActivity.this);
						builder.setMessage(getString(R.string.text_reg_want_look_more_content));
				
						builder.setPositiveButton(R.string.text_login, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
					        	Intent intent = new Intent(IndexActivity.this, LoginActivity.class);
					        	startActivity(intent);
							}
						});
				
						builder.setNegativeButton(R.string.text_reg_register_new_account, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
					        	Intent intent = new Intent(IndexActivity.this, RegisterActivity.class);
					        	startActivity(intent);
							}
						});
						mDialog = builder.create();
						// Touching outside does not dismiss the dialog, so the user must pick
						// login or register, or press back.
						mDialog.setCanceledOnTouchOutside(false);
					}
			
					mDialog.show();
				}
			});
		}
	}
	
	public void initWebView() {
		WebSettings settings = webView.getSettings();
		settings.setLoadsImagesAutomatically(true);
		settings.setJavaScriptEnabled(true);
		// LOAD_NO_CACHE makes each load fetch from the network and skip the cache.
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		settings.setAllowFileAccess(true);
		settings.setUseWideViewPort(true);
		settings.setPluginsEnabled(true);
		settings.setSaveFormData(false);
		settings.setSupportZoom(false);
		settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		settings.setBuiltInZoomControls(false);
		
        // The interface is registered before loadUrl, so page script can reach "rmt" from the
        // first load.
        webView.addJavascriptInterface(new JavaScriptInterface(), "rmt");
        webView.loadUrl(ApiClient.baseUrl + "/user/homePageData.do?method=getHomePageData");
        
        WebViewClient webViewClient = new WebViewClient() {
        	
        	@Override
        	public void onPageFinished(WebView view, String url) {
        		LogUtils.println("onPageFinished url=" + url);
        		super.onPageFinished(view, url);
        	}

        	@Override
        	public void onPageStarted(WebView view, String url, Bitmap favicon) {
        		LogUtils.println("onPageStarted url=" + url);
        		super.onPageStarted(view, url, favicon);
        	}

        	/**
        	 * 加载出错时隐藏webView
        	 */
        	@Override
        	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        		LogUtils.println("onReceivedError errorCode=" + errorCode);
        		super.onReceivedError(view, errorCode, description, failingUrl);
        		
        		// After an error the WebView stays hidden, and nothing here makes it visible
        		// again.
        		webView.setVisibility(View.GONE);
        	}
        };
        
        webView.setWebViewClient(webViewClient);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// This handles only the LinkedIn request code with RESULT_OK, so a cancelled LinkedIn
		// login is ignored.
		if (requestCode == 207 && resultCode == Activity.RESULT_OK) {
			// LinkedIn授权和登陆
			getActivityHelper().setStatusFromResId(R.string.text_logining);
			// linkedInId is left as it is and passed to loginByLinkedIn, while the other provider
			// ids are cleared.
			getCurrentUser().qqOpenId = "";
    	    getCurrentUser().weiboUid = 0;
    	    getCurrentUser().weixinOpenId = "";
			getAppService().loginByLinkedIn(getCurrentUser().linkedInId, new ThirdPartyLoginHandler(IndexActivity.this, 2));
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.reg_index);
		super.onCreate(savedInstanceState);
		
		this.thirdPartyViewGroup = (ViewGroup) this.findViewById(R.id.reg_index_third_party_view_group);
		this.loginViewGroup = (ViewGroup) this.findViewById(R.id.reg_index_login_view_group);
		this.userIconViewGroup = (ViewGroup) this.findViewById(R.id.reg_index_user_icon_view_group);
		this.topViewGroup1 = (ViewGroup) this.findViewById(R.id.reg_index_view_group_top1);
		this.topViewGroup2 = (LinearLayout) this.findViewById(R.id.reg_index_view_group_top2);
		this.loginViewGroup2 = (ViewGroup) this.findViewById(R.id.reg_index_login_view_group2);
		
		this.scrollView = (MyScrollView) this.findViewById(R.id.reg_index_scroll_view);
		
        this.weixinViewGroup = (ViewGroup) this.findViewById(R.id.reg_index_view_weixin);
        this.qqViewGroup = (ViewGroup) this.findViewById(R.id.reg_index_view_qq);
        this.sinaWeiboViewGroup = (ViewGroup) this.findViewById(R.id.reg_index_view_sina_weibo);
        this.linkedInViewGroup = (ViewGroup) this.findViewById(R.id.reg_index_view_linkedin);
        this.webView = (WebView) this.findViewById(R.id.reg_index_webview);
        this.userIconImageView = (ImageView) this.findViewById(R.id.user_icon);
        
        registerButton = (Button) this.findViewById(R.id.reg_register1);
        loginButton = (Button) this.findViewById(R.id.reg_login1);
		// These listeners are bound to the buttons found inside loginViewGroup2, which share their
		// ids with registerButton and loginButton.
		View loginView = this.loginViewGroup2.findViewById(R.id.reg_register1);
        loginView.setOnClickListener(registerClickListener);
        loginView = this.loginViewGroup2.findViewById(R.id.reg_login1);
        loginView.setOnClickListener(loginClickListener);
        
        this.weixinIcon = (ImageView) this.findViewById(R.id.reg_index_view_weixin1);
        this.qqIcon = (ImageView) this.findViewById(R.id.reg_index_view_qq1);
        this.sinaWeiboIcon = (ImageView) this.findViewById(R.id.reg_index_view_sina_weibo1);
        this.linkedInIcon = (ImageView) this.findViewById(R.id.reg_index_view_linkedin1);
        
        this.weixinViewGroup.setOnClickListener(this.thirdPartyClickListener);
        this.qqViewGroup.setOnClickListener(this.thirdPartyClickListener);
        this.sinaWeiboViewGroup.setOnClickListener(this.thirdPartyClickListener);
        this.linkedInViewGroup.setOnClickListener(this.thirdPartyClickListener);
        
        this.weixinIcon.setOnClickListener(this.thirdPartyClickListener);
        this.qqIcon.setOnClickListener(this.thirdPartyClickListener);
        this.sinaWeiboIcon.setOnClickListener(this.thirdPartyClickListener);
        this.linkedInIcon.setOnClickListener(this.thirdPartyClickListener);
        
        this.loginButton.setOnClickListener(this.loginClickListener);
        this.registerButton.setOnClickListener(this.registerClickListener);
        
        this.scrollView.setOnScrollListener(this);
        
        enterAnimation = AnimationUtils.loadAnimation(this, R.anim.reg_top_enter);
        outAnimation = AnimationUtils.loadAnimation(this, R.anim.reg_top_out);
        
        // 微信登陆结果返回
    	String wechatLoginCode = getIntent().getStringExtra(extraWechatLoginCode);
        // The extra is present only when this activity is started with a WeChat authorization
        // code.
        if(StringUtils.isNotEmpty(wechatLoginCode)) {
        	LogUtils.v("rmt_weixin", "正在使用微信登陆，链接获取...");
			DelegatingCallback apiCallback = new DelegatingCallback() {

				public void onAccessTokenResult(JSONObject data,
						LoadCallback.LoadState loadState) throws Exception {
					// A missing openid becomes an empty string, and surrounding spaces are trimmed
					// before the login.
					String openid = JSONUtils.getString(data, "openid", "").trim();
					LogUtils.v("rmt_weixin", "正在使用微信登陆，openid = " + openid);
					
					getCurrentUser().qqOpenId = "";
            	    getCurrentUser().weiboUid = 0;
            	    getCurrentUser().linkedInId = "";
	    		    getCurrentUser().weixinOpenId = openid;
	    		    getAppService().loginByWeixin(openid, new ThirdPartyLoginHandler(IndexActivity.this, 3));
				}
				
				@Override
				public void onError(Exception e) {
					getActivityHelper().handleError(e);
				}

				@Override
				public void onFinish(Object o, LoadCallback.LoadState loadState) throws Exception {
					// onFinish casts the result to JSONObject and hands it to onAccessTokenResult.
					onAccessTokenResult((JSONObject) o, loadState);
				}
			};
        	// This exchanges the WeChat code for an access token, and the result comes back
        	// through apiCallback.
        	WeiXin.getInstance(IndexActivity.this).doGetAccessToken(wechatLoginCode, apiCallback);
        }
        
        // 加载用户头像信息
        this.loadUserIcon();
        
        // 加载webView
        this.initWebView();
        
        // 动态调整各个图片的高度
        this.adjustImageHeights();
    }

	/**
	 * With userIconHeight 200 and a threshold of 500, y = 300 shows loginViewGroup2 and hides a
	 * visible top bar with outAnimation, y = 600 shows the top bar with enterAnimation, and y =
	 * 150 hides both bars and clears the animation.
	 */
	@Override
	public void onScroll(int y) {
		if(y > userIconHeight) {
			loginViewGroup2.setVisibility(View.VISIBLE);
			if(y > scrollShowThreshold) {
				// The visibility check keeps the enter animation from restarting on every scroll
				// event above the threshold.
				if(topViewGroup2.getVisibility() == View.GONE) {
					topViewGroup2.setVisibility(View.VISIBLE);
					topViewGroup2.startAnimation(enterAnimation);
				}
			}
		}
		
		if(y <= scrollShowThreshold) {
			if(topViewGroup2.getVisibility() == View.VISIBLE) {
				// The out animation is started and the view is marked GONE right away.
				topViewGroup2.startAnimation(outAnimation);
				topViewGroup2.setVisibility(View.GONE);
			}
			
			if(y <= userIconHeight) {
				// At or above the avatar area, any running animation is cleared so both bars are
				// hidden at once.
				topViewGroup2.clearAnimation();
				topViewGroup2.setVisibility(View.GONE);
				loginViewGroup2.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		
		// Heights are read on focus, after layout, and are read again each time focus returns.
		if(hasFocus) {
			thirdPartyHeight = this.thirdPartyViewGroup.getHeight();
			userIconHeight = this.userIconViewGroup.getHeight();
			
			loginViewHeight = this.loginViewGroup.getHeight();
			scrollShowThreshold = thirdPartyHeight + loginViewHeight;
			// New FrameLayout parameters replace the old ones and push topViewGroup2 down by the
			// first login bar's height.
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			lp.topMargin = loginViewHeight;
			this.topViewGroup2.setLayoutParams(lp);
		}
	}
}

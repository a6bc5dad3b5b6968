/*
 * WebView screen for the server's tool pages. If the requested URL points at the API host,
 * onCreate fills in the user placeholders, then asks the base activity for zoom and installs
 * ToolsWebViewClient. That client shows and hides the loading bar and tints the back and forward
 * buttons by history. It also turns a 403 on the main page into a full sign-out to the login
 * screen, and decides which links stay in the WebView and which go to other apps. The hardware
 * back key walks the page history before leaving the screen.
 */
package com.quadavik;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quadavik.app.reg.LoginActivity;
import com.bellatro.android.http.HttpStatusException;
import com.bellatro.android.util.LogUtils;
import com.bellatro.client.android.api.ApiClient;
import com.bellatro.client.android.api.UserProfile;

import java.net.URLEncoder;
import java.util.Locale;

public class RMTToolsActivity extends WebContentActivity {

	public static final String urlIndex = ApiClient.baseUrl + "/plugs/web.do?method=index&_SNID=@SNID&_ActF=@ACTF&_CU=@CU";
	public static final String urlLoan = ApiClient.baseUrl + "/plugs/web.do?method=loan&_SNID=@SNID&_ActF=@ACTF&_CU=@CU";
	public static final String urlCard = ApiClient.baseUrl + "/plugs/web.do?method=card&_SNID=@SNID&_ActF=@ACTF&_CU=@CU";
	public static final String urlJoinIndex = ApiClient.baseUrl + "/plugs/web.do?method=joinIndex&_SNID=@SNID&_ActF=@ACTF&_CU=@CU";
	public static final String urlGuangda = ApiClient.baseUrl + "/jsp/guangdaClick.jsp";
	
	/**
	 * An inner class, so it uses the activity's loadingBar, webView and arrow buttons directly.
	 */
	class ToolsWebViewClient extends WebViewClient {
		
		private void showProgress() {
			if (loadingBar != null) {
				loadingBar.setVisibility(View.VISIBLE);
			}
		}

		private void hideProgress() {
			if (loadingBar != null && loadingBar.getVisibility() == View.VISIBLE) {
				loadingBar.setVisibility(View.GONE);
			}
		}
		
		@Override
		public void onLoadResource(WebView view, String url) {
			LogUtils.i("RMTToolsActivity", "WebView.onLoadResource");
			super.onLoadResource(view, url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			LogUtils.i("RMTToolsActivity", "WebView.onPageFinished");
			hideProgress();
			super.onPageFinished(view, url);
			// Each arrow icon switches to its dark variant while back or forward history exists.
			if (webView != null) {
				leftButton.setImageResource(webView.canGoBack() ? R.drawable.ic_jt_left_dk : R.drawable.ic_jt_left);
				rightButton.setImageResource(webView.canGoForward() ? R.drawable.ic_jt_right_dk : R.drawable.ic_jt_right);
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			LogUtils.i("RMTToolsActivity", "WebView.onPageStarted");
			showProgress();
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			LogUtils.i("RMTToolsActivity", "WebView.onReceivedError errorCode=" + errorCode + ", description=" + description + ", failingUrl="
					+ failingUrl);
			hideProgress();
			// A 403 counts as an expired login. The profile is marked signed out and reloaded, the
			// service signs out, both unread counters drop to 0, the login screen opens and the
			// main activity closes. Every other code goes to the shared error handler.
			if (errorCode == 403) {
				// 清空用户资料
				UserProfile user = getCurrentUser();
				user.signedIn = false;
				user.load();

				getAppService().signOut(null);
				getMessageCentre().setUnreadMessageCount(0);
				getMessageCentre().setUnreadNoticeCount(0);
				startActivity(new Intent(getMainActivity(), LoginActivity.class));
				getMainActivity().finish();
			} else {
				getActivityHelper().handleError(new HttpStatusException(errorCode, description));
			}
		}

		@Override
		public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
			super.onReceivedHttpError(view, request, errorResponse);
			// Only a 403 on the main frame reaches onReceivedError; HTTP errors on images or
			// scripts are ignored.
			if (request.isForMainFrame() && errorResponse.getStatusCode() == 403) {
				onReceivedError(view, 403, errorResponse.getReasonPhrase(), request.getUrl().toString());
			}
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			LogUtils.i("RMTToolsActivity", "WebView.shouldOverrideUrlLoading " + url);
			// http(s) links load inside this WebView, except those containing ".apk" anywhere, in
			// any case, and another site's pages followed from the app's pages (which have the
			// bridge), which go to the system.
			if (url.startsWith("http://") || url.startsWith("https://")) {
				if(url.toLowerCase(Locale.ENGLISH).contains(".apk") || (isAppPage(view.getUrl()) && !isAppPage(url))) {
					// If no app can handle the link, the exception is dropped and nothing happens.
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
					}
				} else {
					view.loadUrl(url);
				}
			} else {
				// Other schemes, such as tel: or mailto:, are always handed to the system.
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
				}
			}
			// Always true, so the WebView never loads a URL by itself; in-app loads happen only
			// through view.loadUrl above.
			return true;
		}
		
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// A back press goes to the previous page while history exists; on the first page it falls
		// through to the default key handling.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && webView.canGoBack()) {
			webView.goBack();
			return true;
		} else {
			return super.dispatchKeyEvent(event);
		}
	}
	
	@Override
	protected int getActivityFinishAminationAction() {
		return ACTIVITY_FINISH_WAY_IS_SLIDE_RIGHT_OUT;
	}
	
	private static boolean isApiUrl(String url) {
		Uri target = Uri.parse(url);
		Uri base = Uri.parse(ApiClient.baseUrl);
		return base.getScheme() != null && base.getScheme().equalsIgnoreCase(target.getScheme())
				&& base.getEncodedAuthority() != null && base.getEncodedAuthority().equalsIgnoreCase(target.getEncodedAuthority());
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			String url = getIntent().getStringExtra("extra_url");
			// Any exception here, including one from a missing extra_url, is printed and the
			// intent keeps its original URL. The extra is replaced only after all three
			// substitutions succeed.
			if (isApiUrl(url)) {
				url = url.replace("@SNID", URLEncoder.encode(getCurrentUser().snid, "utf-8").trim());
				url = url.replace("@ACTF", URLEncoder.encode(getCurrentUser().actionFlag, "utf-8").trim());
				
				// uid 42 becomes '42', then Base64 'NDI=' plus the newline that DEFAULT appends,
				// which trim removes.
				String cu = String.valueOf(getCurrentUser().uid);//要进行Base64编码的原文
				byte[] cu_arr = cu.getBytes();
				String cu_encode_str = Base64.encodeToString(cu_arr, Base64.DEFAULT);
				cu_encode_str = cu_encode_str.trim();
				url = url.replace("@CU", cu_encode_str);
				
				getIntent().putExtra("extra_url", url);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Put into the intent before super.onCreate so it is already there while the base activity
		// is created.
		getIntent().putExtra("extra_support_zoom", true);
		super.onCreate(savedInstanceState);

		// Set after super.onCreate and replaces the previous client, so the routing and error
		// handling above take effect.
		webView.setWebViewClient(new ToolsWebViewClient());
		WebSettings webSettings = webView.getSettings();
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		
		getNavigationBarHelper().showCloseText();
		getNavigationBarHelper().navRightLayout.setVisibility(View.INVISIBLE);
	}
	
	@Override
	public boolean isBottomViewShown() {		
		return true;
	}
	
}

/*
 * Shows web content in a WebView, either HTML passed as an intent extra or a page loaded from a
 * URL. onCreate sets up the WebView: JavaScript is on, the cache mode depends on connectivity at
 * that moment, zoom follows an extra, and the title is set. onResume loads the content each time
 * the activity resumes. MyWebViewClient shows the progress bar when a page starts, hides it on
 * finish or error, and keeps followed links inside the same WebView.
 */
package com.bellatro.client.android.news;

import com.quadavik.R;
import com.quadavik.AbstractBaseActivity;
import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.bellatro.android.http.HttpStatusException;
import com.bellatro.android.util.StringUtils;

public class WebContentActivity extends AbstractBaseActivity {
	protected WebView webView;
	protected ProgressBar loading_bar;
	public static final String EXTRA_STRING_URL = "extra_url";
	//可解析html添加到extra_html里并传过来
	public static final String EXTRA_ATTACHMENT_HTML = "extra_html";
	//标题
	public static final String EXTRA_LABEL_TITLE = "extra_labelTitle";
	//正文是否支持缩放
	public static final String EXTRA_SUPPORT_ZOOM = "extra_support_zoom";

	/**
	 * These four fields are passed unchanged to loadDataWithBaseURL when HTML is given; baseUrl
	 * and historyUrl stay null unless set elsewhere.
	 */
	public String baseUrl = null;		//基准路径
	public String encoding = "utf-8"; 	//字符类型
	public String historyUrl = null;
	public String mimeType = "text/html";

	private String labelTitle , url;
	private ConnectivityManager connectivityManager;

	/**
	 * Needs connectivityManager, which onCreate assigns; calling it earlier fails with a
	 * NullPointerException.
	 */
	public boolean networkConnected() {
		NetworkInfo info = this.connectivityManager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	@SuppressLint({ "SetJavaScriptEnabled", "InlinedApi" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.setContentView(R.layout.sqt_web_content);
		super.onCreate(savedInstanceState);
		// Must precede networkConnected below, which dereferences this manager.
		connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		loading_bar = (ProgressBar) findViewById(R.id.loading_bar);
		webView = (WebView) findViewById(R.id.webView);
		webView.setWebViewClient(new MyWebViewClient());
		webView.setBackgroundResource(R.color.appColor);
		WebSettings settings = webView.getSettings();
		// 设置浏览器属性
		settings.setJavaScriptEnabled(true);
		settings.setLoadsImagesAutomatically(true);
		// Chosen once at creation: offline, cached copies are used before trying the network.
		if (networkConnected()) {
			settings.setCacheMode(WebSettings.LOAD_DEFAULT);
		} else {
			settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		}
		settings.setAllowFileAccess(true); //设置可以访问文件
		// These file-URL restrictions are applied only on API 16 and later.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			settings.setAllowFileAccessFromFileURLs(false);
			settings.setAllowUniversalAccessFromFileURLs(false);
		}
		settings.setUseWideViewPort(true);
		settings.setPluginsEnabled(true); //设置插件
		settings.setSavePassword(false);
		settings.setSaveFormData(false);
		// Zoom is off unless EXTRA_SUPPORT_ZOOM is true, which also turns on the built-in
		// controls.
		settings.setSupportZoom(false);


		// 是否支持缩放
		if (getIntent().getBooleanExtra(EXTRA_SUPPORT_ZOOM,false)) {
			settings.setSupportZoom(true);
			settings.setBuiltInZoomControls(true);
		}
		// 设置标题
		labelTitle = getIntent().getStringExtra(EXTRA_LABEL_TITLE);
		// A null or empty title leaves the title the navigation bar already has.
		if (StringUtils.isNotEmpty(labelTitle))
			getNavigationBarHelper().titleLabel.setText(labelTitle);
		// 显示标题栏返回按钮
		getNavigationBarHelper().navRightLayout.setVisibility(View.INVISIBLE);
		getNavigationBarHelper().navLeftLayout.setVisibility(View.VISIBLE);
		getNavigationBarHelper().navLeft.setImageResource(R.drawable.sqt_nav_control_back);
		getNavigationBarHelper().navLeft.setOnClickListener(getNavigationBarHelper().backListener);
	}

	@Override
	protected void onResume() {
		// Read on every resume, so coming back to the activity reloads the content from the
		// intent.
		url = getIntent().getStringExtra(EXTRA_STRING_URL);
		String attachmentHtml = getIntent().getStringExtra(EXTRA_ATTACHMENT_HTML);
		// Non-empty HTML takes precedence over the URL; with neither, nothing is loaded.
		if(attachmentHtml != null && attachmentHtml.length() > 0) {
			webView.loadDataWithBaseURL(baseUrl, attachmentHtml, mimeType, encoding, historyUrl);
		} else if(url != null){
			webView.loadUrl(url);
		}
		super.onResume();
	}

	class MyWebViewClient extends WebViewClient {

		@Override
		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			dismissSimpleLoadDialog();
			super.onPageFinished(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url,
				Bitmap favicon) {
			showSimpleLoadDialog();
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,String description, String failingUrl) {
			dismissSimpleLoadDialog();
			// Every load error is reported as an HttpStatusException, whatever errorCode holds.
			getActivityHelper().handleError(new HttpStatusException());
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView webView, String url) {
			//通过webView访问URL
			webView.loadUrl(url);
			// Loading the URL here and returning true keeps followed links inside this WebView
			// rather than handing them to another app.
			return true;
		}

		private void showSimpleLoadDialog() {
			// Guards against a layout without the loading_bar view.
			if (loading_bar != null) {
				loading_bar.setVisibility(View.VISIBLE);
			}
		}
		private void dismissSimpleLoadDialog() {
			// The bar's own visibility is checked, so it is hidden even when a parent is hidden or
			// the window is detached.
			if (loading_bar != null && loading_bar.getVisibility() == View.VISIBLE) {
				loading_bar.setVisibility(View.GONE);
			}
		}
	}

}

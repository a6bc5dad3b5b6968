/*
 * Shows one of three explanation web pages inside a WebView, chosen by the integer "extra_type"
 * intent extra, with a confirm button whose only action is to close the screen. onCreate reads the
 * type, sets the title and whether the button shows, and then calls loadExplanationPage. That
 * method configures the WebView, loads the page under ApiClient.baseUrl and installs a client that
 * logs page events and hides the view on a load error. Type 0 also records an analytics event,
 * while types 1 and 2 hide the button.
 */
package com.quadavik.app.product.spread;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.quadavik.AbstractBaseActivity;
import com.quadavik.R;
import com.bellatro.android.util.LogUtils;
import com.bellatro.android.util.MobclickAgentUtils;
import com.bellatro.client.android.api.ApiClient;

/**
 * 推送说明界面
 * 
 */
public class ExplanationWebViewActivity extends AbstractBaseActivity {

	/**
	 * 浏览器
	 */
	private WebView webView;

	/**
	 * type
	 */
	private int type;
	
	/**
	 * confirm button
	 */
	private Button confirmButton;
	
	/**
	 * Closing the activity is the confirm button's only behaviour; the screen returns no result.
	 */
	View.OnClickListener finishClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	/**
	 * Cache mode LOAD_NO_CACHE makes each visit fetch the page from the server rather than a
	 * stored copy, and zoom is turned off in both forms. Type 0 maps to pushProduct.jsp, 1 to
	 * pushProductDesc.jsp and 2 to pushPurchase.jsp; any other type issues no loadUrl call, so the
	 * WebView stays blank.
	 */
	public void loadExplanationPage() {
		WebSettings webViewSettings = webView.getSettings();
		webViewSettings.setLoadsImagesAutomatically(true);
		webViewSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webViewSettings.setAllowFileAccess(true);
		webViewSettings.setUseWideViewPort(true);
		webViewSettings.setSaveFormData(false);
		webViewSettings.setSupportZoom(false);
		webViewSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		webViewSettings.setBuiltInZoomControls(false);
		if (type == 0) {
			webView.loadUrl(ApiClient.baseUrl + "/jsp/pushProduct.jsp");
		} else if (type == 1) {
			webView.loadUrl(ApiClient.baseUrl + "/jsp/pushProductDesc.jsp");
		} else if (type == 2) {
			webView.loadUrl(ApiClient.baseUrl + "/jsp/pushPurchase.jsp");
		}
		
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

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				LogUtils.println("onReceivedError errorCode=" + errorCode);
				super.onReceivedError(view, errorCode, description, failingUrl);
				// The WebView is hidden after a load error, so the user is not shown the error
				// page.
				webView.setVisibility(View.GONE);
			}
		};
		webView.setWebViewClient(webViewClient);
	}
	
	@Override
	protected int getActivityFinishAminationAction() {
		return ACTIVITY_FINISH_WAY_IS_SLIDE_RIGHT_OUT;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.product_high_quality);
		
		super.onCreate(savedInstanceState);
		
		// A missing extra defaults to 0, which selects the product-release page and keeps the
		// confirm button visible.
		this.type = getIntent().getIntExtra("extra_type", 0);
		
		this.webView = (WebView) findViewById(R.id.webview);
		this.confirmButton = (Button) findViewById(R.id.button);
		confirmButton.setOnClickListener(finishClickListener);
		
		// Types outside 0 to 2 keep the layout's default title and a visible button.
		if(type==0){
			getNavigationBarHelper().titleLabel.setText(R.string.text_product_release_explanation);
			MobclickAgentUtils.onEvent(getMainActivity(), "PublishedGoodsclick", "发布商品规则说明点击");
		}		
		else if (type == 1 || type == 2) {
			getNavigationBarHelper().titleLabel.setText(R.string.text_spread_explanation);
			confirmButton.setVisibility(View.GONE);
		}	
		getNavigationBarHelper().showBackButton();
		getNavigationBarHelper().navRightLayout.setVisibility(View.INVISIBLE);
				
		loadExplanationPage();
	}
}

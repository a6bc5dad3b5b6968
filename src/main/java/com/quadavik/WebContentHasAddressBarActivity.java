/*
 * Adds an address bar to the web content page: the parent builds the WebView from this class's
 * layout, and the Go button loads the typed address. Each resume refills the field with the
 * current url.
 */
package com.quadavik;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

/**
 * 带地址栏的网页内容页面
 *
 */
public class WebContentHasAddressBarActivity extends WebContentActivity {

	private EditText addressInput;
	private Button goButton;

	@Override
	public int getContentLayoutId() {
		return R.layout.web_content_has_addressbar;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addressInput = (EditText)findViewById(R.id.input);
		goButton = (Button)findViewById(R.id.button_go);

		goButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The shared url field is updated, so the next onResume shows this address; once
				// the bridge has been removed, loads from here never add it back.
				url = addressInput.getText().toString().trim();
				// A page from another site is loaded without the native bridge.
				if(!isAppPage(url)){
					webView.removeJavascriptInterface("rmt");
				}
				webView.loadUrl(url);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		addressInput.setText(url);
	}

}

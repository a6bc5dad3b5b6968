/*
 * Shows two text entries, supply-and-demand and product information. One shared click listener
 * branches on the view id to start the matching activity. The navigation bar gets a title and its
 * right slot is hidden.
 */
package com.quadavik;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * 发现：进入供求信息（SDRPlazaActivity）和产品信息（IndustryProductAllActivity）。
 * 这两个页面以本页为来源统计城市筛选的点击。
 */
public class DiscoveryHomeActivity extends AbstractBaseActivity {

	private final View.OnClickListener entryClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Clicks from any other view id are ignored.
			int id = v.getId();
			if (id == R.id.discovery_sdr) {
				startActivity(new Intent(getMainActivity(), SDRPlazaActivity.class));
			} else if (id == R.id.discovery_product) {
				startActivity(new Intent(getMainActivity(), IndustryProductAllActivity.class));
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.setContentView(R.layout.discovery_home_activity);
		super.onCreate(savedInstanceState);

		TextView sdrEntry = (TextView) findViewById(R.id.discovery_sdr);
		TextView productEntry = (TextView) findViewById(R.id.discovery_product);
		sdrEntry.setText(R.string.text_sdr_info);
		productEntry.setText(R.string.text_product_information_title);
		sdrEntry.setOnClickListener(entryClickListener);
		productEntry.setOnClickListener(entryClickListener);

		getNavigationBarHelper().titleLabel.setText(R.string.text_discovery);
		// INVISIBLE, unlike GONE, keeps the slot's space in the bar.
		getNavigationBarHelper().navRightLayout.setVisibility(View.INVISIBLE);
	}
}

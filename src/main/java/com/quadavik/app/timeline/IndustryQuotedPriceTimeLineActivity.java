/*
 * Lists one industry's quoted prices in list mode 2, using the same base as the industry news
 * feed. The industry code comes from the intent extra that the news screen's quoted-price button
 * puts in.
 */
package com.quadavik.app.timeline;

import android.os.Bundle;
import android.view.View;

import com.quadavik.R;

/**
 * 指定行业的今日报价列表
 */
public class IndustryQuotedPriceTimeLineActivity extends AbstractIndustryNewsTimeLineActivity {
	
	@Override
	public int getListMode() {
		return 2;
	}
	
	@Override
	protected String getStringOfEmptyViewIfAdapterDataIsEmpty() {
		return getString(R.string.text_industry_no_have_quoted_price_data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.setContentView(R.layout.listview);
		super.onCreate(savedInstanceState);
		// newsType is read from the intent only after super.onCreate has run.
		newsType = getIntent().getStringExtra("extra_person_iucode");
		getNavigationBarHelper().titleLabel.setText(R.string.text_industry_today_quoted_price);
		getNavigationBarHelper().showBackButton();
		getNavigationBarHelper().navRightText.setVisibility(View.GONE);
	}

}

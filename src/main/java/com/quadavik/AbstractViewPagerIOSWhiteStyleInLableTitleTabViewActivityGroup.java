package com.quadavik;

import android.graphics.Color;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Tab group with a white look: the tabs are labels in a white bar. Unselected tab text is grey at
 * 15sp, and the selected tab text takes trend_name_color. Any tab or tab text that is null is
 * skipped.
 */
public class AbstractViewPagerIOSWhiteStyleInLableTitleTabViewActivityGroup extends AbstractViewPagerTabViewActivityGroup {

	@Override
	protected void setTabTextColor(int index) {
		super.setTabTextColor(index);
		TextView[] texts = { tabText1, tabText2, tabText3, tabText4, tabText5 };
		if (index >= 1 && index <= texts.length && texts[index - 1] != null) {
			texts[index - 1].setTextColor(getResources().getColor(R.color.trend_name_color));
		}
	}

	@Override
	protected void resetTabStyles() {
		super.resetTabStyles();
		int textColor = getResources().getColor(R.color.gray);
		for (TextView text : new TextView[] { tabText1, tabText2, tabText3, tabText4, tabText5 }) {
			if (text != null) {
				text.setTextColor(textColor);
				text.setTextSize(15);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (tabContainer != null) {
			tabContainer.setBackgroundColor(Color.WHITE);
		}
	}

}

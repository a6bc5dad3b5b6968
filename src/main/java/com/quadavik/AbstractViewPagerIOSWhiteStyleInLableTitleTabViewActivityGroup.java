package com.quadavik;

import android.graphics.Color;
import android.os.Bundle;

/**
 * Tab group with a white look: the tabs are labels in a white bar. Unselected tab text is grey at
 * 15sp, and the selected tab text takes trend_name_color. Any tab or tab text that is null is
 * skipped.
 */
public class AbstractViewPagerIOSWhiteStyleInLableTitleTabViewActivityGroup extends AbstractViewPagerTabViewActivityGroup {

	@Override
	protected void setTabTextColor(int index) {
		super.setTabTextColor(index);
		int newTextColor = getResources().getColor(R.color.trend_name_color);
		switch (index) {
			case 1:
				if (tabText1 != null) {
					tabText1.setTextColor(newTextColor);
				}
				break;
			case 2:
				if (tabText2 != null) {
					tabText2.setTextColor(newTextColor);
				}
				break;
			case 3:
				if (tabText3 != null) {
					tabText3.setTextColor(newTextColor);
				}
				break;
			case 4:
				if (tabText4 != null) {
					tabText4.setTextColor(newTextColor);
				}
				break;
			case 5:
				if (tabText5 != null) {
					tabText5.setTextColor(newTextColor);
				}
				break;
		}
	}

	@Override
	protected void resetTabStyles() {
		super.resetTabStyles();
		int textColor = getResources().getColor(R.color.gray);
		if (tabText1 != null) {
			tabText1.setTextColor(textColor);
			tabText1.setTextSize(15);
		}
		if (tabText2 != null) {
			tabText2.setTextColor(textColor);
			tabText2.setTextSize(15);
		}
		if (tabText3 != null) {
			tabText3.setTextColor(textColor);
			tabText3.setTextSize(15);
		}
		if (tabText4 != null) {
			tabText4.setTextColor(textColor);
			tabText4.setTextSize(15);
		}
		if (tabText5 != null) {
			tabText5.setTextColor(textColor);
			tabText5.setTextSize(15);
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

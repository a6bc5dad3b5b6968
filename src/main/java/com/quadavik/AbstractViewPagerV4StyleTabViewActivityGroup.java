/*
 * Restyles a five-slot tab bar for a view-pager activity group. onCreate runs the base setup, then
 * sets the tab container to a light grey 40dp strip and inserts a one-pixel-or-wider grey
 * separator before each existing child. resetTabStyles brings every non-null tab back to
 * equal-width, unpadded, transparent, black 14-unit text. setTabTextColor then recolours one tab's
 * label by its 1-based index. Each method skips tab or label fields that are null, so subclasses
 * that fill only some slots still work.
 */
package com.quadavik;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bellatro.android.util.DisplayUtil;

public class AbstractViewPagerV4StyleTabViewActivityGroup extends AbstractViewPagerTabViewActivityGroup {

	@Override
	protected void setTabTextColor(int index) {
		int newTextColor = getResources().getColor(R.color.trend_name_color);
		switch (index) {
			case 1: {
				if (tabText1 != null) {
					tabText1.setTextColor(newTextColor);
				}
				break;
			}
			case 2: {
				if (tabText2 != null) {
					tabText2.setTextColor(newTextColor);
				}
				break;
			}
			case 3: {
				if (tabText3 != null) {
					tabText3.setTextColor(newTextColor);
				}
				break;
			}
			case 4: {
				if (tabText4 != null) {
					tabText4.setTextColor(newTextColor);
				}
				break;
			}
			case 5: {
				if (tabText5 != null) {
					tabText5.setTextColor(newTextColor);
				}
				break;
			}
		}
	}

	@Override
	protected void resetTabStyles() {
		// Layout is reset first, so a tab that an earlier step resized or padded is back to its
		// equal share before its look is cleared.
		resetTabLayoutParams();
		if (tab1 != null) {
			tab1.setBackgroundDrawable(null);
		}
		if (tab2 != null) {
			tab2.setBackgroundDrawable(null);
		}
		if (tab3 != null) {
			tab3.setBackgroundDrawable(null);
		}
		if (tab4 != null) {
			tab4.setBackgroundDrawable(null);
		}
		if (tab5 != null) {
			tab5.setBackgroundDrawable(null);
		}
		if (tabText1 != null) {
			// setTextSize with a plain float is read as scaled pixels, so 14 follows the user's
			// font-size setting.
			tabText1.setTextColor(Color.BLACK);
			tabText1.setTextSize(14);
		}
		if (tabText2 != null) {
			tabText2.setTextColor(Color.BLACK);
			tabText2.setTextSize(14);
		}
		if (tabText3 != null) {
			tabText3.setTextColor(Color.BLACK);
			tabText3.setTextSize(14);
		}
		if (tabText4 != null) {
			tabText4.setTextColor(Color.BLACK);
			tabText4.setTextSize(14);
		}
		if (tabText5 != null) {
			tabText5.setTextColor(Color.BLACK);
			tabText5.setTextSize(14);
		}
	}

	public void resetTabLayoutParams() {
		if (tab1 != null) {
			tab1.setPadding(0, 0, 0, 0);
			// The cast assumes each tab sits directly in a LinearLayout; under any other parent it
			// throws ClassCastException.
			LinearLayout.LayoutParams newtabParams = ((LinearLayout.LayoutParams) tab1.getLayoutParams());
			// Width 0 with weight 1 makes the LinearLayout split the free width evenly, so two
			// tabs each get half and five get a fifth.
			newtabParams.width = 0;
			newtabParams.weight = 1.0f;
			newtabParams.topMargin = 0;
			newtabParams.leftMargin = 0;
			newtabParams.rightMargin = 0;
			newtabParams.bottomMargin = 0;
			// The params object is changed in place; passing it back through setLayoutParams is
			// what asks for a new layout pass.
			tab1.setLayoutParams(newtabParams);
		}
		if (tab2 != null) {
			tab2.setPadding(0, 0, 0, 0);
			LinearLayout.LayoutParams newtabParams = ((LinearLayout.LayoutParams) tab2.getLayoutParams());
			newtabParams.width = 0;
			newtabParams.weight = 1.0f;
			newtabParams.topMargin = 0;
			newtabParams.leftMargin = 0;
			newtabParams.rightMargin = 0;
			newtabParams.bottomMargin = 0;
			tab2.setLayoutParams(newtabParams);
		}
		if (tab3 != null) {
			tab3.setPadding(0, 0, 0, 0);
			LinearLayout.LayoutParams newtabParams = ((LinearLayout.LayoutParams) tab3.getLayoutParams());
			newtabParams.width = 0;
			newtabParams.weight = 1.0f;
			newtabParams.topMargin = 0;
			newtabParams.leftMargin = 0;
			newtabParams.rightMargin = 0;
			newtabParams.bottomMargin = 0;
			tab3.setLayoutParams(newtabParams);
		}
		if (tab4 != null) {
			tab4.setPadding(0, 0, 0, 0);
			LinearLayout.LayoutParams newtabParams = ((LinearLayout.LayoutParams) tab4.getLayoutParams());
			newtabParams.width = 0;
			newtabParams.weight = 1.0f;
			newtabParams.topMargin = 0;
			newtabParams.leftMargin = 0;
			newtabParams.rightMargin = 0;
			newtabParams.bottomMargin = 0;
			tab4.setLayoutParams(newtabParams);
		}
		if (tab5 != null) {
			tab5.setPadding(0, 0, 0, 0);
			LinearLayout.LayoutParams newtabParams = ((LinearLayout.LayoutParams) tab5.getLayoutParams());
			newtabParams.width = 0;
			newtabParams.weight = 1.0f;
			newtabParams.topMargin = 0;
			newtabParams.leftMargin = 0;
			newtabParams.rightMargin = 0;
			newtabParams.bottomMargin = 0;
			tab5.setLayoutParams(newtabParams);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The base onCreate runs first, and tabContainer is checked for null because this method
		// cannot style it when it is unset.
		super.onCreate(savedInstanceState);
		if (tabContainer != null) {
			tabContainer.setBackgroundColor(0xffefefef);
			tabContainer.setPadding(0, 0, 0, 0);
			int appHeight = DisplayUtil.dip2px(40F, getResources().getDisplayMetrics().density);
			
			// The two checks test the parent's layout type, so only one branch applies, matching
			// whichever container holds the bar.
			if(tabContainer.getLayoutParams() instanceof LinearLayout.LayoutParams){
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)tabContainer.getLayoutParams();
				lp.gravity = Gravity.CENTER;
				lp.height = appHeight;
				tabContainer.setLayoutParams(lp);
			}
			
			if(tabContainer.getLayoutParams() instanceof RelativeLayout.LayoutParams){
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)tabContainer.getLayoutParams();
				lp.alignWithParent = true;
				lp.height = appHeight;
				tabContainer.setLayoutParams(lp);
			}
			
			if(tabContainer instanceof LinearLayout){
				((LinearLayout)tabContainer).setGravity(Gravity.CENTER);
			}
			
			tabContainer.setMinimumHeight(appHeight);
			
			// insert a thin separator line in front of every existing tab
			int count = tabContainer.getChildCount() - 1;
			int topbottomPad = DisplayUtil.dip2px(0F, getResources().getDisplayMetrics().density); 
			int separatorWidth = DisplayUtil.dip2px(0.3F, getResources().getDisplayMetrics().density);
			// On low-density screens 0.3dp can convert to 0 pixels, so 1 pixel is forced to keep
			// the line visible.
			if(separatorWidth <= 0){
				separatorWidth = 1;
			}
			for (int i = count; i >= 0; i--) {
				ImageView line = new ImageView(this);
				if(tabContainer instanceof LinearLayout){
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(separatorWidth, LinearLayout.LayoutParams.MATCH_PARENT);
					params.topMargin = topbottomPad;
					params.bottomMargin = topbottomPad;
					params.gravity = Gravity.CENTER_VERTICAL;
					line.setLayoutParams(params);
				}else if(tabContainer instanceof RelativeLayout){
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(separatorWidth, RelativeLayout.LayoutParams.MATCH_PARENT);
					params.topMargin = topbottomPad;
					params.bottomMargin = topbottomPad;
					line.setLayoutParams(params);
				}
				
				line.setImageDrawable(new ColorDrawable(0xffc3c3c3));
				// If the container is neither a LinearLayout nor a RelativeLayout, the line has no
				// explicit params here and addView gives it the container's defaults.
				tabContainer.addView(line, i);
			}
		}
	}

}

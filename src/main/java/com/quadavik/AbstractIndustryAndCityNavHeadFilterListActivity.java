/*
 * Puts an industry tab and a city tab above a list, each opening a drop-down filter view inside
 * the same layout instead of a separate screen. Tapping a tab shows its view and hides the other;
 * tapping the same tab again closes it. The selection listeners store the new industry or city,
 * update the tab text and call postRefresh to reload. Choosing a city that contains the vicinity
 * text turns the industry filter off, and choosing any other city turns it back on. onCreate reads
 * the starting city and industry from the intent, and it returns early without wiring anything
 * when the layout has no filter views.
 */
package com.quadavik;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadavik.app.purchase.PurchasePlazaActivity;
import com.quadavik.app.purchase.PurchaseSearchResultListActivity;
import com.quadavik.app.timeline.IndustryPurchaseTimeLineActivity;
import com.bellatro.android.util.MobclickAgentUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.entity.constant.IndustryUniteCode;
import com.bellatro.client.android.entity.constant.ProductIndustryConstant;
import com.bellatro.client.android.entity.constant.UserIndustryConstant;
import com.bellatro.client.android.view.CityFilterView;
import com.bellatro.client.android.view.IndustryFilterView;

public abstract class AbstractIndustryAndCityNavHeadFilterListActivity
        extends AbstractListActivity {

    protected LinearLayout industryTab;
    protected LinearLayout cityTab;
    /**
     * Both arrays use index 0 for industry and 1 for city, and they are filled in onCreate.
     */
    protected ImageView[] tabArrowImages = new ImageView[2];
    protected TextView[] tabTextViews = new TextView[2];
    protected IndustryFilterView industryFilterView;
    protected CityFilterView cityFilterView;
    protected String cityName;
    protected IndustryUniteCode selectedIndustry;

    /**
     * The selected tab shows an up arrow and the other tab a down arrow; resetArrowsListener later
     * turns both back to down arrows.
     */
    private final void highlightTab(int selectedTabIndex) {
        for (int i = 0; i < 2; i++) {
        	if (i == selectedTabIndex) {
                tabArrowImages[i]
                        .setImageResource(R.drawable.arrow_up_press_blue);
            } else {
                tabArrowImages[i]
                        .setImageResource(R.drawable.arrow_down_normal_blue);
            }
        }
    }

    private final View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Analytics events are chosen by the runtime class name of the concrete subclass, so a
            // subclass that is not listed sends no event.
            String activityName = AbstractIndustryAndCityNavHeadFilterListActivity.this.getClass().getName();
            switch (view.getId()) {
            case R.id.ln_top_search_industry:
                if (!isLoading()) {
                    highlightTab(0);
                    cityFilterView.setVisibility(View.GONE);
                    // The event is sent only when the view goes from hidden to shown; a second tap
                    // on the same tab dismisses the view instead.
                    if (industryFilterView.getVisibility() == View.GONE) {
                        if (PurchaseSearchResultListActivity.class.getName().equals(activityName)) {
                            MobclickAgentUtils.onEvent(getMainActivity(), "Sell_BuySearch_IndustryClick_v1635", "我要卖_采购搜索_点击行业切换");
                        } else if (PurchasePlazaActivity.class.getName().equals(activityName)) {
                            MobclickAgentUtils.onEvent(getMainActivity(), "Sell_BuyList_IndustryClick_v1635", "我要卖_采购机会_点击行业切换");
                        } else if (IndustryPurchaseTimeLineActivity.class.getName().equals(activityName)) {
                            MobclickAgentUtils.onEvent(getMainActivity(), "HP_BuyList_IndustryClick_v1635", "首页_采购机会_点击行业切换");
                        } else if (AdvancedPeopleSearchUserListActivity.class.getName().equals(activityName)) {
                            MobclickAgentUtils.onEvent(getMainActivity(), "SC_Search_IndustryClick_v1635", "搜人脉_人脉搜索_点击行业切换");
                        } else if (IndustryUserListActivity.class.getName().equals(activityName)) {
                            MobclickAgentUtils.onEvent(getMainActivity(), "SC_TradeContacts_IndustryClick_v1635", "搜人脉_行业人脉_点击行业切换");
                        }

                        industryFilterView.setVisibility(View.VISIBLE);
                    } else {
                        industryFilterView.dismiss();
                    }
                    // The keyboard is hidden on both paths because the city view's search box may
                    // still hold focus.
                    getActivityHelper().hideKeyboard(cityFilterView.searchEditText);
                }
                break;
            case R.id.ln_top_search_city:
                if (!isLoading()) {
                    highlightTab(1);
                    industryFilterView.setVisibility(View.GONE);
                    if (cityFilterView.getVisibility() == View.GONE) {
                        if (PurchaseSearchResultListActivity.class.getName().equals(activityName)) {
                            MobclickAgentUtils.onEvent(getMainActivity(), "Sell_BuySearch_CityClick_v1635", "我要卖_采购搜索_点击城市切换");
                        } else if (PurchasePlazaActivity.class.getName().equals(activityName)) {
                            MobclickAgentUtils.onEvent(getMainActivity(), "Sell_BuyList_CityClick_v1635", "我要卖_采购机会_点击城市切换");
                        } else if (IndustryPurchaseTimeLineActivity.class.getName().equals(activityName)) {
                            MobclickAgentUtils.onEvent(getMainActivity(), "HP_BuyList_CityClick_v1635", "首页_采购机会_点击城市切换");
                        } else if (AdvancedPeopleSearchUserListActivity.class.getName().equals(activityName)) {
                            MobclickAgentUtils.onEvent(getMainActivity(), "SC_Search_CityClick_v1635", "搜人脉_人脉搜索_点击城市切换");
                        } else if (IndustryUserListActivity.class.getName().equals(activityName)) {
                            MobclickAgentUtils.onEvent(getMainActivity(), "SC_TradeContacts_CityClick_v1635", "搜人脉_行业人脉_点击城市切换");
                        }
                        cityFilterView.setVisibility(View.VISIBLE);
                    } else {
                        cityFilterView.dismiss();
                    }
                    getActivityHelper().hideKeyboard(cityFilterView.searchEditText);
                }
                break;
            }
        }
    };

    
	/**
	 * Default is user-industry mode; it controls which constant table resolves industry codes and
	 * which type the industry view is set up with.
	 */
	protected boolean isUserIndustryMode() { return true; }
	
	public final void setIndustryLabel(String industryName) {
		// The guard keeps this call harmless before onCreate has filled the tab views.
		if (tabTextViews != null && tabTextViews.length >= 1 && tabTextViews[0] != null) {
			tabTextViews[0].setText(industryName);
		}
	}
	
	/**
	 * In both cases the label is reset to all-industry and the view is reset; disabling also
	 * removes the listeners and greys the tab, so it can no longer open.
	 */
	public final void setFilterEnabled(boolean enabledFilter) {
		setIndustryLabel(getString(R.string.text_all_industry));
		industryFilterView.reset();
		if (enabledFilter) {
			industryFilterView.setOnclick(industryFilterListener);
			industryTab.setBackgroundResource(R.color.white); 
			industryTab.setOnClickListener(tabClickListener);
			industryTab.setEnabled(true); 
		} else {
			industryFilterView.setOnclick(null); 
			industryTab.setBackgroundResource(R.color.lightgrey);
			industryTab.setOnClickListener(null); 
			industryTab.setEnabled(false);
		}
		
		
	}
	
    public final IndustryFilterView.OnIndustrySelectedListener industryFilterListener = new IndustryFilterView.OnIndustrySelectedListener() {
    	
        @Override
        public void onIndustrySelected(String industrycode, String industryname) {
            // Analytics events depend on the host activity's type;
            // AdvancedPeopleSearchUserListActivity sends two events.
            if ( getMainActivity() instanceof SearchSDRListActivity) {
                MobclickAgentUtils.onEvent(getMainActivity(), "ClickIndustryFilter" , "供求搜索结果行业筛选点击" );
            }

            if ( getMainActivity() instanceof PurchasePlazaActivity) {
                MobclickAgentUtils.onEvent(getMainActivity(), "ClickprocurementopportunitiesIndustry" , "采购机会行业点击" );
            }

            if ( getMainActivity() instanceof AdvancedPeopleSearchUserListActivity) {
                MobclickAgentUtils.onEvent(getMainActivity(), "ClickIndustryFilter" , "人脉搜索结果行业筛选点击" );
                MobclickAgentUtils.onEvent(getMainActivity(), "Clickonanetworkofindustryoptions" , "人脉行业选项点击" );
            }

            // For IndustryUserListActivity the up/down choice is copied from the view so the list
            // can use it and onCreate can restore the label from it.
            if (AbstractIndustryAndCityNavHeadFilterListActivity.this instanceof IndustryUserListActivity) {
                ((IndustryUserListActivity) AbstractIndustryAndCityNavHeadFilterListActivity.this).industryUpDownVal = industryFilterView.upDownValue;
            }

            industryFilterView.dismiss();
            // The code is resolved with the table for the current mode, matching the type the view
            // was set up with in onCreate.
            selectedIndustry = isUserIndustryMode()? UserIndustryConstant.getIndustryUniteCode(industrycode) : ProductIndustryConstant.getIndustryUniteCode(industrycode);
            tabTextViews[0].setText(industryname);
            postRefresh();
        }
    };
    
    private final View.OnClickListener resetArrowsListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
			// Runs when either filter view is dismissed and turns both arrows down; both arrays
			// have length 2, so the indexes match.
			for (int i = 0; i < tabTextViews.length; i++) {
				tabArrowImages[i].setImageResource(R.drawable.arrow_down_normal_blue);
			}
        }
    };

    public final CityFilterView.OnCitySelectedListener cityFilterListener = new CityFilterView.OnCitySelectedListener() {

        @Override
        public void onCitySelected(String citytext) {
            if ( getMainActivity() instanceof SearchSDRListActivity) {
                MobclickAgentUtils.onEvent(getMainActivity(), "ClickCityFilter" , "供求搜索结果城市筛选点击" );
            }

            if ( getMainActivity() instanceof PurchasePlazaActivity) {
                MobclickAgentUtils.onEvent(getMainActivity(), "Clickonthecityprocurementopportunities" , "采购机会城市点击" );
            }

            if ( getMainActivity() instanceof AdvancedPeopleSearchUserListActivity) {
                MobclickAgentUtils.onEvent(getMainActivity(), "ClickCityFilter" , "人脉搜索结果城市筛选点击" );
                MobclickAgentUtils.onEvent(getMainActivity(), "Clickonanetworkofurbanoptions" , "人脉城市选项点击" );
            }
            cityFilterView.dismiss();
            cityName = citytext;
            // An empty selection leaves cityName empty, while the tab shows the all-city text.
            if (StringUtils.isEmpty(cityName)) {
                tabTextViews[1].setText(R.string.text_all_city);
            } else {
                tabTextViews[1].setText(cityName);
            }
            
            // For example, choosing a city that contains the vicinity text clears selectedIndustry
            // and disables the tab; choosing all-city afterwards re-enables it through
            // setFilterEnabled(true), which resets the label to all-industry while
            // selectedIndustry stays null.
            if (StringUtils.isNotEmpty(cityName) && cityName.contains(getString(R.string.text_vicinity))) {
            	// 是否为附近，如果已经按照距离查找的话，没有所属城市概念，
                // 所有，需去掉行业选项
            	selectedIndustry = null;
            	setFilterEnabled(false);
            } else {
            	if (industryTab.isEnabled() == false) {
            		setFilterEnabled(true);
            	}
            }
            
            // A single refresh covers both the city change and any change to the industry filter.
            postRefresh();
        }
    };
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// The null checks cover screens whose layout had no filter views, where onCreate returned
    	// before assigning them.
    	if (keyCode == KeyEvent.KEYCODE_BACK && cityFilterView != null && industryFilterView != null) {
            // Back closes the open industry view first, then the open city view, and finishes the
            // activity only when neither is open; the method returns false for every key.
            if (industryFilterView.getVisibility() == View.VISIBLE) {
                industryFilterView.dismiss();
            } else if (cityFilterView.getVisibility() == View.VISIBLE) {
                cityFilterView.dismiss();
            } else {
            	finish();
            }
        }
    	return false;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The starting city and industry come from the intent; a missing industry extra is passed
        // to the lookup as null.
        cityName = getIntent().getStringExtra("extra_city");
        selectedIndustry = isUserIndustryMode() ? UserIndustryConstant.getIndustryUniteCode(
        		getIntent().getStringExtra("extra_industryUnionCode")) : ProductIndustryConstant.getIndustryUniteCode(
        		getIntent().getStringExtra("extra_industryUnionCode"));
        
        // Screens without both filter views stop here, so the tabs, arrays and listeners stay
        // unset and later code must not rely on them.
        if (findViewById(R.id.cityfilterview) == null || findViewById(R.id.industryfilterview) == null) {
        	return;
        }
        cityFilterView = (CityFilterView) findViewById(R.id.cityfilterview);
        cityFilterView.setup(0);
        cityFilterView.setOnclick(cityFilterListener);
		cityFilterView.setOnDismissListener(resetArrowsListener);
        
		// The view type is 0 in user-industry mode and 1 in product-industry mode; purchaseFilter
		// is true only for the two purchase screens.
		int type = isUserIndustryMode() ? 0 : 1;
		String activityName = getClass().getName();
		boolean purchaseFilter = activityName.equals(PurchasePlazaActivity.class.getName()) 
				|| activityName.equals(PurchaseSearchResultListActivity.class.getName());
		industryFilterView = (IndustryFilterView) findViewById(R.id.industryfilterview);
		// Up/down options and their current value must be set before setup so the view is built
		// with them.
		if (this instanceof IndustryUserListActivity) { 
			industryFilterView.showUpDownOptions = true;
			industryFilterView.upDownValue = ((IndustryUserListActivity)this).industryUpDownVal;
		}
		industryFilterView.setup(0, type, purchaseFilter);
		industryFilterView.setOnclick(industryFilterListener);
		industryFilterView.setOnDismissListener(resetArrowsListener);
        
        
		industryTab = (LinearLayout) findViewById(R.id.ln_top_search_industry);
		cityTab = (LinearLayout) findViewById(R.id.ln_top_search_city);
		tabArrowImages[0] = (ImageView) findViewById(R.id.img_top_search_industry);
		tabArrowImages[1] = (ImageView) findViewById(R.id.img_top_search_city);
		tabTextViews[0] = (TextView) findViewById(R.id.tx_top_search_industry);
		tabTextViews[1] = (TextView) findViewById(R.id.tx_top_search_city);
		industryTab.setOnClickListener(tabClickListener);
		cityTab.setOnClickListener(tabClickListener);
		
		// A starting city fills both the tab label and the city search box; otherwise the tab
		// reads all-city.
		if (StringUtils.isNotEmpty(cityName)) {
			tabTextViews[1].setText(cityName);
			cityFilterView.searchEditText.setText(cityName);
		} else {
			tabTextViews[1].setText(R.string.text_all_city);
		}
		
		if (selectedIndustry != null) {
			tabTextViews[0].setText(selectedIndustry.name);
		} else {
			tabTextViews[0].setText(R.string.text_all_industry);
			// With no starting industry, IndustryUserListActivity takes its label from
			// industryUpDownVal: 1 shows the up-industry text, 2 the down-industry text, and any
			// other value all-industry.
			if (this instanceof IndustryUserListActivity) {
				int updownindustryval = ((IndustryUserListActivity)this).industryUpDownVal;
				if (updownindustryval == 1) {
					tabTextViews[0].setText(R.string.text_interest_up_industry);
				} else if (updownindustryval == 2) {
					tabTextViews[0].setText(R.string.text_interest_down_industry);
				} else {
					tabTextViews[0].setText(R.string.text_all_industry);
				}
			}
		}
    }
}

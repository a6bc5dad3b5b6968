/*
 * Product list filtered by industry and city, built on the global product list screen. The title
 * opens an industry picker and the right text opens a city picker (request 213). onActivityResult
 * passes the results for codes 212 and 213 to onIndustrySelected and onCitySelected, which update
 * the filter fields and the navigation bar text and then call postRefresh. loadData turns the
 * "all" city labels into an empty city and asks the product service for 20 items per page after
 * lastId. onCreate reads the starting industry from the intent and sizes the navigation bar;
 * onResume rebinds its texts and listeners.
 */
package com.quadavik;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.quadavik.ui.NavBarHelper;
import com.bellatro.android.util.DisplayUtil;
import com.bellatro.android.util.MobclickAgentUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.entity.constant.IndustryUniteCode;
import com.bellatro.client.android.entity.constant.ProductIndustryConstant;

/**
 * 全部中产品信息界面
 * 
 * 
 */
public class IndustryProductAllActivity extends GlobalProductsListActivity {

	/**
	 * cityName starts as "" and holds the label shown in the bar, which may be the "all cities"
	 * text; industryCode is the code actually sent to the service.
	 */
	private String parentActivityClassName,cityName,industryCode,industryName;

	private final View.OnClickListener cityFilterClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Taps are ignored while a load is running, so the filter cannot change mid-request.
			if (!IndustryProductAllActivity.this.isLoading()) {
				Intent intent = new Intent(IndustryProductAllActivity.this,CityAndIndustryFilterSearchActivity.class);
				// 城市选择类型
				intent.putExtra("extra_chooseType", 1);
				// 当前城市
				intent.putExtra("extra_cityName", cityName);
				// 选项，主要是热门城市前面加一个全部城市
				intent.putExtra("extra_optionTopHotCityArray",new String[] { getString(R.string.text_all_city) });
				// Request code 213 matches the city branch in onActivityResult.
				startActivityForResult(intent, 213);
				getMainActivity().overridePendingTransition(R.anim.in_from_bottom, R.anim.no_anim);
				
				// The same event id gets a different label depending on which screen opened this
				// one.
				if(TradeActivity.class.getName().equals(parentActivityClassName)){
					//友盟统计交易中的产品信息页面的中城市筛选点击
					MobclickAgentUtils.onEvent(getMainActivity(), "CityChoosecity", "\u4ea4\u6613\u4e2d\u4ea7\u54c1\u4fe1\u606f\u4e2d\u57ce\u5e02\u7b5b\u9009\u70b9\u51fb");					
				}else{
					//友盟统计发现中的产品信息页面的中城市筛选点击
					MobclickAgentUtils.onEvent(getMainActivity(), "CityChoosecity", "\u53d1\u73b0\u4e2d\u4ea7\u54c1\u4fe1\u606f\u4e2d\u57ce\u5e02\u7b5b\u9009\u70b9\u51fb");					
				}
			}
		}
	};
	
	/**
	 * 选择行业
	 */
	public final void onIndustrySelected(IndustryUniteCode industryUniteCode){
		// A null selection is ignored and keeps the current filter.
		if(industryUniteCode != null){
			industryCode = industryUniteCode.iuCode;
			industryName = industryUniteCode.name;
			
			// 没有具体的行业编码时使用当前用户的行业
			if(StringUtils.isEmpty(industryCode)){
				// With no code on the selection, the query uses the user's own industry, while the
				// title still shows the selected name.
				industryCode = getCurrentUser().industryCode;
			}
			NavBarHelper.setArrowText(getNavigationBarHelper().titleLabel,industryUniteCode.name);
			// Unlike onCitySelected, this refreshes even when the same industry is chosen again.
			postRefresh();
		}
	}
	
	/**
	 * 选择城市
	 * @param cityName 城市名，为空时为全部城市
	 */
	public final void onCitySelected(String cityName){
		// An empty name becomes the "all cities" label, so the bar shows that text instead of a
		// blank.
		if(StringUtils.isEmpty(cityName)){
			cityName = getString(R.string.text_all_city);
		}
		// A refresh happens only on a real change: choosing "all cities" twice refreshes once,
		// because the first time differs from the initial "".
		if(!cityName.equals(this.cityName)){
			this.cityName = cityName;
			getNavigationBarHelper().navRightText.setText(this.cityName);
			postRefresh();
		}
	}
	
	@Override
	public int getLayoutId() {
		return R.layout.industry_product_all;
	}
	
	@Override
	protected int getActivityFinishAminationAction() {
		return ACTIVITY_FINISH_WAY_IS_SLIDE_RIGHT_OUT;
	}

	@Override
	protected Activity getMainActivity() {
		return this;
	}
	
    @Override
    public void loadData(boolean refreshing) {
        this.refreshing = refreshing;
        
        // 刷新时重置
        if(this.refreshing){
            // Resetting lastId to 0 restarts paging from the beginning on a refresh.
            lastId = 0L;
        }
        
        prepareForLaunchData(this.refreshing);
        
        String tempCityName = cityName;
        
        // 过滤掉全部关键字
        String tempAll = getString(R.string.text_all);
        String tempAllCity = getString(R.string.text_all_city);
        // Both "all" labels are sent as an empty city, and the initial "" also passes through as
        // empty.
        if(tempAll.equals(tempCityName) || tempAllCity.equals(tempCityName)){
        	tempCityName = "";
        }
        // The last argument is the shared products callback from the base class; each request asks
        // for 20 items.
        getAppService().getProductList(null, lastId, getPage(this.refreshing), 20,tempCityName, industryCode, productsCallback);
    }
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if(requestCode == 212){
			if (resultCode == Activity.RESULT_OK){
				// onIndustrySelected ignores a null lookup result, so the current industry is kept
				// in that case.
				onIndustrySelected(ProductIndustryConstant.getIndustryUniteCode(data.getStringExtra("result_industryUnionCode")));
			}
		}else if(requestCode == 213){
			if(resultCode == Activity.RESULT_OK){
				onCitySelected(data.getStringExtra("result_cityName"));
			}
		}
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout comes from getLayoutId, so here super.onCreate runs first, without a
        // setContentView call before it.
        super.onCreate(savedInstanceState);
        
		parentActivityClassName = getIntent().getStringExtra(EXTRA_PARENT_ACTIVITY_CLASS_NAME);
		industryCode = getIntent().getStringExtra("extra_industryCode");
		industryName = getIntent().getStringExtra("extra_industryName");
		//如果传过来的行业名为空，根据行业ID获取
		if(StringUtils.isEmpty(industryName)){
			// The name is only looked up from the code when the caller did not pass one; if the
			// lookup finds nothing, industryName stays empty.
			IndustryUniteCode IndustryUniteCode = ProductIndustryConstant.getIndustryUniteCode(industryCode);
			if(IndustryUniteCode != null){
				industryName = IndustryUniteCode.name;
			}
		}

        firstId = 0L;
        
        // An empty cityName makes onResume show the "select city" prompt.
        cityName = "";
        
		// 78dp is converted to pixels with the screen density, and both sides of the bar get that
		// same width.
		int size78 = DisplayUtil.dip2px(78, getResources().getDisplayMetrics().density);
        
        // 右边控件宽度
		ViewGroup.LayoutParams layoutParams = getNavigationBarHelper().navRightLayout.getLayoutParams();
		layoutParams.width = size78;
		getNavigationBarHelper().navRightLayout.setLayoutParams(layoutParams);
        
		// 左边控件宽度
		ViewGroup.LayoutParams navBackHomeLayoutParams = getNavigationBarHelper().navLeftLayout.getLayoutParams();
		navBackHomeLayoutParams.width = size78;
		getNavigationBarHelper().navLeftLayout.setLayoutParams(navBackHomeLayoutParams);
		
		// 中间区域靠自适应
		ViewGroup.LayoutParams navTitleLayoutParams = getNavigationBarHelper().navRightText.getLayoutParams();
		navTitleLayoutParams.width = ViewGroup.LayoutParams.FILL_PARENT;
		getNavigationBarHelper().navRightText.setLayoutParams(navTitleLayoutParams);
    }
	
	@Override
	protected void onResume() {
		super.onResume();
        
		// 导航栏上的行业按钮
		NavBarHelper.setArrowText(getNavigationBarHelper().titleLabel, industryName);
		// Title taps go to the shared industry filter listener, whose result arrives under request
		// code 212.
		getNavigationBarHelper().titleLabel.setOnClickListener(getActivityHelper().industryFilterListener);
        
		// 顶部按钮
		getNavigationBarHelper().showBackButton();
        
		// 显示右边控件
		getNavigationBarHelper().navRightLayout.setVisibility(View.VISIBLE);
		getNavigationBarHelper().navRightLayout.setVisibility(View.GONE);
		
		// 城市筛选
		getNavigationBarHelper().navRightText.setVisibility(View.VISIBLE);
    	// Until a city is chosen, the prompt text is shown instead of a city name.
    	getNavigationBarHelper().navRightText.setText(StringUtils.isNotEmpty(cityName) ? cityName : getString(R.string.text_select_city));
    	getNavigationBarHelper().navRightText.setOnClickListener(cityFilterClickListener);
	}
}

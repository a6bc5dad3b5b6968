/*
 * Shows products for the user's product industry as ViewPager pages, which IndustryPagerAdapter
 * builds from a list of industry codes. onCreate first binds the views in updateMessageCount and
 * starts with one page for the stored industry. If that industry has third-level children, it
 * builds a horizontal tab strip, an "All" entry followed by sibling industries, plus a popup tag
 * grid over the same list; selectTab keeps tab styling, scroll position and pager page in step.
 * Tapping the title opens IndustryChooseActivity with request code 254, and its result either
 * rebuilds the tabs (codes longer than four characters) or hides the strip and shows a single
 * page. industryCode and selectedIndustry are the shared state that updateTitleBar reads.
 */
package com.quadavik.app.mywantbuy;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadavik.ProductOrSDRFilterSearchActivity;
import com.quadavik.R;
import com.quadavik.db.ProductFavoriteLocaleTempStore;
import com.quadavik.ui.NavBarHelper;
import com.bellatro.android.util.MobclickAgentUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapter.IndustryPagerAdapter;
import com.bellatro.client.android.adapterbean.ProductAdapterBean;
import com.bellatro.client.android.entity.constant.IndustryUniteCode;
import com.bellatro.client.android.entity.constant.ProductIndustryConstant;
import com.bellatro.client.android.view.ColumnHorizontalScrollView;
import com.bellatro.client.android.view.TagView;

import java.util.ArrayList;

/**
 * 产品线
 */
@SuppressLint("InflateParams")
public class ProductLineActivity extends AbstractBaseFragmentActivity implements View.OnClickListener,TagView.TagSelectListener{
    /** 产品线标签容器*/
    private LinearLayout topView;
    /**
     * Anchor view that the tag popup drops down from.
     */
    private View navView;

	private ColumnHorizontalScrollView mColumnHorizontalScrollView;
	/** 标签布局 */
	LinearLayout mRadioGroup_content;
	/** 查看更多布局 */
	LinearLayout ll_more_columns;
	RelativeLayout rl_column;
	private ViewPager mViewPager;
    private IndustryPagerAdapter pagerAdapter;
    View sellerToast;
    
    
    
    public ImageView shade_left;
	/** 右阴影部分 */
	public ImageView shade_right;
    
	/** 提单数量*/
	private TextView productNumberText;
	
	/** 贸易商数量*/
	private TextView sellerNumberText;

	/**
	 * Set only for codes longer than four characters; its parentIUCode decides which siblings
	 * become tabs and which name the title shows.
	 */
	private IndustryUniteCode selectedIndustry;
	
	protected final ArrayList<ProductAdapterBean> productList = new ArrayList<ProductAdapterBean>();
	int mode = 1;
	
    /**
     * Index 0 is an "All" entry with code "-1"; entry i matches tab child i, popup tag i and pager
     * page i.
     */
    private ArrayList<IndustryUniteCode> industryList = new ArrayList<IndustryUniteCode>();  //行业Code
    private int selectedTabIndex = 0;  //底部tab的选中

	/**
	 * Makes the first-focus tab preselection in onWindowFocusChanged run only once.
	 */
	private boolean focusHandled;
	private int screenWidth=0;
	private PopupWindow popupWindow = null;
    
    /**
     * When true, tapping the title does not open the industry chooser.
     */
    private boolean switchLocked;
    
    private IndustryUniteCode currentIndustry;	// 当前的行业
    private String cityName;					// 当前的城市
    String industryCode;
    
    @Override
    public void onClick(View v) {}

	@Override
    @SuppressLint("ClickableViewAccessibility")
    protected void onCreate(Bundle savedInstanceState){
    	setContentView(R.layout.product_line_activity);
    	super.onCreate(savedInstanceState);
    	// Screen width in pixels, used to centre the selected tab and as the popup's width.
    	screenWidth =this.getResources().getDisplayMetrics().widthPixels;
		this.industryCode = getAppSettings().productIndustryCode;
    	this.currentIndustry = ProductIndustryConstant.getIndustryUniteCode(getAppSettings().productIndustryCode);  //  行业
        this.cityName = getString(R.string.text_all_national);  //默认全国
        
    	updateMessageCount();
    	// A code longer than four characters is treated as a deeper level whose parent supplies
    	// the tab set.
    	if(industryCode!=null&&industryCode.length()>4){
	    	selectedIndustry = ProductIndustryConstant.getIndustryUniteCode(industryCode);
    	}
    	// Without third-level industries the strip is hidden and the pager keeps the single page
    	// set up in updateMessageCount.
    	if(ProductIndustryConstant.isHasThreeIndustry(industryCode)){
    		loadIndustryTabs();
        	initPopupWindow();
        	selectTab(0);
    	}else{
    		topView.setVisibility(View.GONE);
    		
    	}
    }
    
    /**
     * 设置当前行业
     * @param industry 行业 
     */
	public final void setCurrentIndustry(IndustryUniteCode industry) { 
		this.currentIndustry = industry;
		if (this.currentIndustry != null) {
			getAppSettings().currentIndustryCode = this.currentIndustry.iuCode;
			getAppSettings().save(); // 保存到系统配置参数中
		}

		updateTitleBar();
	}
    
    /** 各view控件的初始化*/
    @SuppressWarnings("deprecation")
	public void updateMessageCount(){
    	this.topView = (LinearLayout)findViewById(R.id.topview);
    	this.mColumnHorizontalScrollView = (ColumnHorizontalScrollView)findViewById(R.id.mColumnHorizontalScrollView);
    	this.mRadioGroup_content = (LinearLayout) findViewById(R.id.mRadioGroup_content);
    	this.ll_more_columns = (LinearLayout) findViewById(R.id.ll_more_columns);
    	this.rl_column = (RelativeLayout) findViewById(R.id.rl_column);
    	this.shade_left = (ImageView) findViewById(R.id.shade_left);
		this.shade_right = (ImageView) findViewById(R.id.shade_right);
		findViewById(R.id.list).setVisibility(View.GONE);
		this.navView = findViewById(R.id.include_nav);
    	
    	 mViewPager = (ViewPager) findViewById(R.id.viewPager);
    	 FragmentManager fragmentManager = getSupportFragmentManager();
    	 pagerAdapter = new IndustryPagerAdapter(fragmentManager);
         ArrayList<IndustryUniteCode> groupCodes = new ArrayList<IndustryUniteCode>();
         groupCodes.add(this.currentIndustry);
         pagerAdapter.setGroupCodes(groupCodes);
         mViewPager.setAdapter(pagerAdapter);
         mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){

			@Override
			public void onPageScrollStateChanged(int arg0) {}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}

			@Override
			public void onPageSelected(int position) {
				selectTab(position);
				// Only the "All" page shows the count banner.
				if(position == 0){
					selectedTabIndex = 0;
					updateSellerToast();
				}
			}
         });

         sellerToast = findViewById(R.id.seller_toast);
         sellerToast.setVisibility(View.GONE);

         productNumberText = (TextView) findViewById(R.id.tx_industry_product_number);
         sellerNumberText = (TextView) findViewById(R.id.tx_industry_seller_number);
         
         findViewById(R.id.publish_purchase).setOnClickListener(this.getNotifyHelper().publishPurchaseClickListener);
    }

    /**
     * 行业相关数量求和
     * @return 所有行业相关数量的总和
     */
	public int refreshNotifications() {
		int TotalCount=0;
		for (IndustryUniteCode item : industryList) {
			TotalCount +=item.industryRelatedCount;
		}
		return TotalCount;
	}
	
	/**
	 * 设置供采提示条
	 */
	public void updateSellerToast() {
		// The list is empty when the tab strip was never built, so no banner is shown.
		if(this.industryList.size()==0) return;
		IndustryUniteCode uniteCode = this.industryList.get(this.selectedTabIndex);
		if (uniteCode != null||this.selectedTabIndex==0) {
			this.sellerToast.setVisibility(View.VISIBLE);
			int sellerCount = 0;
			// The "All" tab shows the total over all tabs; any other tab shows its own count.
			if(this.selectedTabIndex==0){
				sellerCount = this.refreshNotifications();
			}else{
				sellerCount = uniteCode.industryRelatedCount;
			}
			// Counts above 10 are multiplied by 3.2 and truncated, and the second figure is 0.8 of
			// that, rounded. For example, 20 gives 64 and 51, while 8 stays 8 and gives 6.
			sellerCount = sellerCount > 10 ? (int)(sellerCount * 3.2) : sellerCount;
			this.productNumberText.setText(String.valueOf(sellerCount));
			this.sellerNumberText.setText(String.valueOf(Math.round(sellerCount * 0.8)));

			// Hides the banner after 2.5 seconds if it is still visible.
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					if(sellerToast!=null&&sellerToast.getVisibility()==View.VISIBLE){
						sellerToast.setVisibility(View.GONE);
						sellerToast.invalidate();
					}
				}
			},2500);
		}
	}
	
	
	/** 选择标签*/
	private void selectTab(int tab_postion) {
		selectedTabIndex = tab_postion;
		for (int i = 0; i < mRadioGroup_content.getChildCount(); i++) {
			View checkView = mRadioGroup_content.getChildAt(tab_postion);
			int tabWidth = checkView.getMeasuredWidth();
			int tabLeft = checkView.getLeft();
			int scrollX = tabLeft + tabWidth / 2 - screenWidth / 2;
			mColumnHorizontalScrollView.smoothScrollTo(scrollX, 0);
		}
		
		for (int j = 0; j < mRadioGroup_content.getChildCount(); j++) {
			View checkView = mRadioGroup_content.getChildAt(j);
			TextView textview = (TextView) checkView.findViewById(R.id.item_text);
			if (j == tab_postion) {
				textview.setTextColor(this.getResources().getColor(R.color.trend_name_color));
				textview.setTextSize(18.0f);
			} else {
				textview.setTextColor(this.getResources().getColor(R.color.gray));
				textview.setTextSize(14.0f);
			}
		}
		mViewPager.setCurrentItem(tab_postion);
	}
	
	
	/**
	 * 加载行业标签
	 */
	private void loadIndustryTabs() {
		// Rebuilds the list from scratch, so repeated calls after each chooser result do not stack
		// entries.
		this.industryList.clear();
		String allText = getString(R.string.text_all);
		String indCode = this.industryCode;
		this.industryList.add(new IndustryUniteCode("-1", allText, indCode,0));  //把’全部‘放最前边
		// With a deeper-level selection the tabs are its parent's children, that is its siblings;
		// otherwise they are the children of industryCode itself.
		for (IndustryUniteCode code : ProductIndustryConstant.list(this.selectedIndustry != null ? this.selectedIndustry.parentIUCode : this.industryCode)) {
			this.industryList.add(code);
		}
		mRadioGroup_content.removeAllViews();
		int size = this.industryList.size();
		mColumnHorizontalScrollView.bindColumnViews(this, screenWidth, mRadioGroup_content,
				shade_left, shade_right, ll_more_columns, rl_column);
		for (int i = 0; i < size; i++) {
			LinearLayout columnItemLayout = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.item_horizontal_industry, null);
			TextView columnTextView = (TextView) columnItemLayout.findViewById(R.id.item_text);
			columnTextView.setText(industryList.get(i).name);
			// The tab's index is kept in its tag so the shared click handler can read which tab
			// was pressed.
			columnTextView.setTag(Integer.valueOf(i));
			columnTextView.setOnClickListener(new View.OnClickListener() {  
				@Override
				public void onClick(View v) {
					int position = (Integer) v.getTag();
					selectTab(position);
					// A tab press makes that tab's code current; for the "All" tab this is "-1".
					industryCode = industryList.get(position).iuCode;
					MobclickAgentUtils.onEvent(getActivity(), "Buy_ThirdTradeClick_v1635","我要买_点击三级行业切换");
				}
			});
			mRadioGroup_content.addView(columnItemLayout, i);
		}
		ll_more_columns.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showPopupWindow();
			}
		});
		
		// The pager receives the same list, so page i shows tab i's industry.
		pagerAdapter.setGroupCodes(this.industryList); 
		pagerAdapter.notifyDataSetChanged();
	}
	
	/** 初始化Popupwindow*/
	public void initPopupWindow(){
		popupWindow = new PopupWindow();
		LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(R.layout.product_line_headerview, null);   
		TagView tagView=(TagView)layout.findViewById(R.id.product_tagview);
		// The tag grid is filled from industryList, so this must run after loadIndustryTabs;
		// choosing a tag calls onIndustryTagSelected.
		tagView.addProductData(industryList, this);
		tagView.setSelectUI(selectedIndustry!=null?selectedIndustry.name:getString(R.string.text_all));
		
		
		FrameLayout fmLayout = (FrameLayout)layout.findViewById(R.id.fm_arraw);
		fmLayout.setOnClickListener(new View.OnClickListener() {  
			@Override
			public void onClick(View v) {
				dismissPopup();
			}
		});
		// A focusable, screen-wide popup, so it takes key and touch input while shown.
		popupWindow = new PopupWindow(layout, screenWidth, LinearLayout.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setOutsideTouchable(true);
		// 这个是为了点击“返回Back”也能使其消失，并且并不会影响你的背景
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
	}
	
	/** 显示popupwindow*/
	public void showPopupWindow() {
		popupWindow.showAsDropDown(navView);
	}
	
    
	@Override
	protected void onPause() {
		super.onPause();
		ProductFavoriteLocaleTempStore.consumeUpdatedFlag();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Per-user preference file keyed by uid; after the current industry is reloaded the flag
		// is cleared, so each change is handled only once.
		SharedPreferences preferences = this.getActivity().getSharedPreferences("com_industry_android_"
				+ getAppSettings().uid, Context.MODE_APPEND);
		// 判断行业是否修改
		if (preferences.getBoolean("mywantbuyactivity_is_industry_change", false)) {
			this.currentIndustry = ProductIndustryConstant.getIndustryUniteCode(getAppSettings().productIndustryCode);
			if (this.currentIndustry == null) {
				this.currentIndustry = getAppSettings().getDefaultIndustry();
			}
			this.setCurrentIndustry(this.currentIndustry); 

			SharedPreferences.Editor editor = preferences.edit();
			editor.putBoolean("mywantbuyactivity_is_industry_change", false);
			editor.commit();
		}
		
		this.updateTitleBar();
	}
	
	/**
	 * Returns the embedding parent activity, which is used for inflation and analytics events.
	 */
	@Override
	protected Activity getActivity() {

		return this.getParent();

	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super. onWindowFocusChanged(hasFocus);
		// Once the window has focus the tabs are laid out, so pressing the tab whose label matches
		// selectedIndustry both scrolls it into view and sets industryCode.
		if(!focusHandled){
			
			for (int i = 0; i < industryList.size(); i++) {
				LinearLayout columnItemLayout = (LinearLayout) mRadioGroup_content.getChildAt(i);
				TextView columnTextView = (TextView) columnItemLayout.findViewById(R.id.item_text);
				if(selectedIndustry!=null&&columnTextView.getText().toString().equals(selectedIndustry.name)){
					columnTextView.performClick();
				}
			}
				focusHandled = true ;
			}
	}

	@Override
	protected void onDestroy() {
	    super. onDestroy();
	 }
	public void dismissPopup() {
		popupWindow.dismiss();
	}
	
	/**
	 * A popup tag uses the same index as the tab, so the popup closes and the matching tab and
	 * page are selected.
	 */
	@Override
	public void onIndustryTagSelected(String industryCode,
			int selectTagIndex) {
		dismissPopup();
		selectTab(selectTagIndex);
		this.industryCode = industryCode;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 213:
			break;

		case 254:
			if (resultCode == RESULT_OK) { // 行业选择返回更新当前行业
				industryCode = data.getStringExtra("result_iu_code");
				selectedIndustry = ProductIndustryConstant.getIndustryUniteCode(industryCode);
		    	// For a deeper-level code the strip is rebuilt and the matching tab pressed;
		    	// otherwise the strip is hidden and the pager shows one page for selectedIndustry.
		    	if(industryCode.length()>4){
		    		topView.setVisibility(View.VISIBLE);
		    		loadIndustryTabs();
		    		initPopupWindow(); 
			    	for (int i = 0; i < industryList.size(); i++) {
						LinearLayout columnItemLayout = (LinearLayout) mRadioGroup_content.getChildAt(i);
						TextView columnTextView = (TextView) columnItemLayout.findViewById(R.id.item_text);
						if(selectedIndustry!=null&&columnTextView.getText().toString().equals(selectedIndustry.name)){
							columnTextView.performClick();
						}
					}
		    	}else{
		    		topView.setVisibility(View.GONE);
		    		ArrayList<IndustryUniteCode> groupCodes = new ArrayList<IndustryUniteCode>();
		    		groupCodes.add(selectedIndustry);
		    		pagerAdapter.setGroupCodes(groupCodes); 
		    		pagerAdapter.notifyDataSetChanged();
		    	}
			}
			break;
		}

	}

    public final void updateTitleBar() {
        // An empty code shows the all-industries text. A code longer than four characters shows
        // the name of selectedIndustry's parent, so switching tabs keeps the parent name; any
        // other code shows its own name.
        String industryName = StringUtils.isEmpty(this.industryCode) ? getString(R.string.text_all_industry) : 
            (this.industryCode.length() > 4 ? ProductIndustryConstant.getIndustryUniteCode(selectedIndustry!=null?selectedIndustry.parentIUCode:this.industryCode).name : ProductIndustryConstant.getIndustryUniteCode(this.industryCode).name);
        
        NavBarHelper.setArrowText(this.getBizHelper().titleLabel, industryName);
        // Tapping the title opens the industry chooser through tradeClickListener.
        this.getBizHelper().titleLabel.setOnClickListener(this.tradeClickListener);
        
        /* 左边用来作为筛选按钮*/
        getBizHelper().navLeftLayout.setVisibility(View.VISIBLE);
		getBizHelper().navLeftText.setVisibility(View.GONE);
		this.getBizHelper().navLeft.setVisibility(View.VISIBLE);
		this.getBizHelper().navLeft.setImageResource(R.drawable.nav_control_search_2);
		this.getBizHelper().navLeft.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) { 
				Intent it = new Intent(getActivity(), ProductOrSDRFilterSearchActivity.class);
				it.putExtra("extra_type", 0);
				startActivityWithFade(it);
				MobclickAgentUtils.onEvent(getActivity(),"IwanttobuymerchandisesearchboxClick","我要买商品搜索框点击");	
				MobclickAgentUtils.onEvent(getActivity(), "Buy_SearchClick_v1635", "我要买_点击商品搜索");
			} 
		});
		this.getBizHelper().navRightLayout.setVisibility(View.VISIBLE);
		this.getBizHelper().navRight.setVisibility(View.GONE);
		this.getBizHelper().navRightText.setVisibility(View.VISIBLE);
		if(StringUtils.isEmpty(cityName)){
			 NavBarHelper.setArrowText(this.getBizHelper().navRightText, getString(R.string.text_select_city));
		}else{
			 NavBarHelper.setArrowText(this.getBizHelper().navRightText,cityName);
		}
		this.getBizHelper().navRightText.setVisibility(View.INVISIBLE);

    }
    /**
     * Starts IndustryChooseActivity with request code 254, and onActivityResult applies the
     * returned "result_iu_code".
     */
    private final View.OnClickListener tradeClickListener = new View.OnClickListener() { 

        @Override
        public void onClick(View v) {
            if(!switchLocked) {
            	
            	MobclickAgentUtils.onEvent(getActivity(), "Buy_SecondTradeClick_v1635", "我要买_点击二级行业切换");
                Intent intent = new Intent(ProductLineActivity.this, IndustryChooseActivity.class);
                startActivityForResult(intent, 254); 
            }
        }
    };
    
}

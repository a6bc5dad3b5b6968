/*
 * Shows the results of one keyword search as three or four tabs, each hosting its own child list
 * screen (buyer, seller and product, plus a people tab first when the "extra_addPeopleTab" extra
 * is true). Each tab intent goes through buildTabIntent, which carries the keyword, city and
 * industry filter from the visible child to the chosen one. It starts that child, or updates and
 * refreshes it if it already runs. The search box at the top is kept in step with the visible
 * child's keyword, and submitting it pushes the new keyword into that child.
 */
package com.quadavik;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.reflect.Method;

import com.quadavik.ui.DialogButtonListeners;
import com.bellatro.android.util.DisplayUtil;
import com.bellatro.android.util.LogUtils;
import com.bellatro.android.util.MobclickAgentUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.entity.constant.IndustryUniteCode;

/**
 * 复合供求和商品搜索结果界面
 */
public class CompoundSDRAndProductSearchResultActivity extends
		AbstractViewPagerV4StyleTabViewActivityGroup {
	/**
	 * Search filter last copied from the visible child by syncFromCurrentActivity and handed to
	 * the next tab's intent or running instance.
	 */
	private String keyword;
	private String optionCity;
	private IndustryUniteCode industryUnionCode;
	/** 是否隐藏搜索输入框 */
	private boolean hiddenInput = false;
	
	/**
	 * Chooses both the tab count (4 or 3) and which child screen each tab slot builds.
	 */
	private boolean addPeopleTab = false;
	
	private InputMethodManager inputMethodManager;
	private TextView searchText;

	/**
	 * Index of the tab last passed to onTabSelected; buildTabIntent compares it with
	 * currentTabIndex to decide whether a forced load applies to this tab.
	 */
	private int tabIndex;
	
	private View searchHeadView;
	private Button searchButton;
	private EditText searchInput;
	private ImageView clearButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Both extras are read before setContentView and super.onCreate because getTabCount and
		// the tab intent builders depend on addPeopleTab.
		this.hiddenInput=getIntent().getBooleanExtra("extra_hiddenInput",hiddenInput);
		this.addPeopleTab=getIntent().getBooleanExtra("extra_addPeopleTab",addPeopleTab);
		// The layout is set before super.onCreate, so the base class can presumably find its tab
		// views in it.
		super.setContentView(R.layout.compound_sdr_and_product_search_result_tab_view_ios_style);
		super.onCreate(savedInstanceState);
		inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		// 搜索参数
		searchText = (TextView)getNavigationBarHelper().navLayout.findViewById(R.id.search_text);
		// A missing keyword becomes "" so initSearchInput can call length() on it for the cursor
		// position.
		keyword = getIntent().getStringExtra("extra_keyword");
		if(keyword==null){
			keyword = "";
		}
		tabView1 = findViewById(R.id.tab1);
		tabView2 = findViewById(R.id.tab2);
		tabView3 = findViewById(R.id.tab3);
		tabView4 = findViewById(R.id.tab4);
		// initTabs runs before the shift below, since the shift copies the indicator fields it
		// fills. The search input comes first: selecting the first tab writes its keyword into it.
		//初始化编辑框
		initSearchInput();
		initTabs();
		if(addPeopleTab){
			searchText.setVisibility(View.VISIBLE);
			searchText.setText(keyword);
			getNavigationBarHelper().titleLabel.setGravity(Gravity.CENTER_VERTICAL|Gravity.RIGHT);
		}else{
			// 不显示人脉tab时，隐藏第一个tab，其余tab依次前移
			searchText.setVisibility(View.GONE);
			tabView1.setVisibility(View.GONE);
			// Example without the people tab: the visible first slot becomes the old tab2 view,
			// which shows the buyer list, since createCurrentTabIntent then returns the buyer
			// intent.
			tabView1 = tabView2;
			tabIndicator1 = tabIndicator2;
			
			tabView2 = tabView3;
			tabIndicator2 = tabIndicator3;
			
			tabView3 = tabView4;
			tabIndicator3 = tabIndicator4;
		}
	}
	  
	/**
	 * 执行搜索
	 */
	private final void submitSearch(){
		// Only a non-empty trimmed keyword reaches the child; the child's setKeyword presumably
		// reloads it, since this method does not call postRefresh.
		if(searchInput!=null){
			String _keyword = searchInput.getText().toString().trim();
			if(StringUtils.isEmpty(_keyword)){
				Toast.makeText(getMainActivity(), R.string.tips_input_search_can_not_be_empty, Toast.LENGTH_SHORT).show();
			}else{
				// 搜索关键字
				Activity currentActivity = getCurrentActivity();
				if(currentActivity!=null && currentActivity instanceof AbstractSDRAndProductParentActivity){
					((AbstractSDRAndProductParentActivity)currentActivity).setKeyword(_keyword);
				}
				if (inputMethodManager.isActive()) {
					inputMethodManager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
				}
			}
		}
	}
	  
	/**
	 * Binds the header views once from onCreate; the editor's search action and the search button
	 * both end in submitSearch.
	 */
	private void initSearchInput(){
		searchHeadView = findViewById(R.id.item_search_input_layout_head_view);
		searchButton = (Button) searchHeadView.findViewById(R.id.button_search);
		searchInput = (EditText)searchHeadView.findViewById(R.id.input);
		clearButton = (ImageView)searchHeadView.findViewById(R.id.clear);
		searchButton.setVisibility(View.VISIBLE);
		//给输入框添加"一键清除"的交互
		DialogButtonListeners.bindClearIcon(searchInput, clearButton);
		searchInput.setHint(R.string.hint_search_sdr_or_product);
		searchInput.setText(this.keyword);
		searchInput.setSelection(this.keyword.length());
		
		searchInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					submitSearch();
					return true;
				}
				return false;
			}
		});
		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitSearch();
			}
		});
		// With the extra_hiddenInput flag, the header stays hidden here and showSearchInput will
		// not reveal it later.
		if(hiddenInput){
			searchHeadView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Copies the visible child's filter into this activity's fields; a child that is not an
	 * AbstractSDRAndProductParentActivity leaves them unchanged.
	 */
	private final void syncFromCurrentActivity(){
		Activity currentActivity = getCurrentActivity();
		if(currentActivity!=null){
			if(currentActivity instanceof AbstractSDRAndProductParentActivity){
				AbstractSDRAndProductParentActivity mAbstractSDRAndProductParentActivity = (AbstractSDRAndProductParentActivity)currentActivity;
				this.keyword = mAbstractSDRAndProductParentActivity.keyword;
				this.optionCity = mAbstractSDRAndProductParentActivity.optionCity;
				// The product list carries no industry filter, so it must not clear the industry
				// remembered from the other tabs.
				if(!(currentActivity instanceof SearchProductInnerListActivity)){
					this.industryUnionCode = mAbstractSDRAndProductParentActivity.optionIndustry;
				}
			}
		}
	}
	
	/**
	 * Example: the buyer tab shows "steel" and the seller tab already runs with "iron". Switching
	 * to seller copies "steel" into its keyword, sets needPost, and calls postRefresh once.
	 */
	private Intent buildTabIntent(Class<?> clazz,boolean forceLoad){
		
		syncFromCurrentActivity();
		
		final boolean searchProduct = clazz==SearchProductInnerListActivity.class; 
		Intent intent = new Intent(this,clazz);
		intent.putExtra("extra_keyword", this.keyword);
		intent.putExtra("extra_optionCity", this.optionCity);
		if(!searchProduct){
			intent.putExtra("extra_optionIndustryUnionCode", (Parcelable) this.industryUnionCode);
		}
		
		boolean needPost = false;
		// A child not yet started gets the filter through the intent extras; a running one gets
		// its fields written directly.
		if(!isActivityStarted(intent)){
			startTabActivity(intent);
		}else{
			String clazzName = intent.getComponent()
					.getClassName();
			
			// The cast assumes every tab class extends AbstractSDRAndProductParentActivity; a null
			// lookup skips the update and refresh.
			AbstractSDRAndProductParentActivity mAbstractSDRAndProductParentActivity = (AbstractSDRAndProductParentActivity)getLocalActivityManager().getActivity(clazzName);
			if(mAbstractSDRAndProductParentActivity!=null){
				final String _keyword = mAbstractSDRAndProductParentActivity.keyword;
				final String _city = mAbstractSDRAndProductParentActivity.optionCity;
				final IndustryUniteCode _industry = mAbstractSDRAndProductParentActivity.optionIndustry;
				
				if(!StringUtils.isEquals(_keyword, this.keyword)){
					mAbstractSDRAndProductParentActivity.keyword = this.keyword;
					needPost = true;
				}
				
				if(!StringUtils.isEquals(_city, this.optionCity)){
					mAbstractSDRAndProductParentActivity.optionCity = this.optionCity;
					needPost = true;
				}
				
				// Industries are compared by iuCode, with null standing for no industry, so two
				// objects with the same code do not count as a change.
				if(!searchProduct && !StringUtils.isEquals(_industry==null?null:_industry.iuCode, this.industryUnionCode==null?null:this.industryUnionCode.iuCode)){
					mAbstractSDRAndProductParentActivity.optionIndustry = this.industryUnionCode;
					needPost = true;
				}
				
				// needPost 表示传入的搜索条件和当前的不一样
				if(forceLoad && this.tabIndex == currentTabIndex){
					// A forced load refreshes only when this is the current tab; otherwise the
					// child refreshes only if a filter changed, so re-selecting an unchanged tab
					// does not reload it.
					mAbstractSDRAndProductParentActivity.postRefresh();
				}else{
					if(needPost){
						mAbstractSDRAndProductParentActivity.postRefresh();
					}
				}
				
				// Looked up by reflection through the tab class; getMethod finds only public
				// methods, and any failure is logged and ignored.
				try {
					Method m = clazz.getMethod("postNavControlsInvalidate");
					m.invoke(mAbstractSDRAndProductParentActivity);
				} catch (Exception e) {
					LogUtils.printStackTrace(e);
				}
			}
		}
		
		postNavControlsInvalidate();
		// After the switch the search box shows the visible child's own keyword, with null shown
		// as empty text.
		Activity currentActivity = getCurrentActivity();
		if(currentActivity!=null && currentActivity instanceof AbstractSDRAndProductParentActivity){
			String _keyword = ((AbstractSDRAndProductParentActivity)currentActivity).getKeyword();
			if(_keyword==null){
				_keyword = "";
			}
			this.searchInput.setText(_keyword);
			this.searchInput.setSelection(_keyword.length());
		}
		
		if (inputMethodManager.isActive()) {
			inputMethodManager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
		}
		return intent;
	}

	@Override
	protected Intent createCurrentTabIntent(boolean forceLoad) {
		// Slot one is the people tab when it is enabled and the buyer tab otherwise; the next
		// three overrides shift the same way.
		return addPeopleTab?buildPeopleTabIntent(forceLoad):buildBuyerTabIntent(forceLoad);
	}

	@Override
	protected void onTabSelected(int idx, boolean forceLoad) {
		super.onTabSelected(idx, forceLoad);
		this.tabIndex  = idx;
	}
	
	@Override
	protected Intent createSecondTabIntent(boolean forceLoad) {
		return addPeopleTab?buildBuyerTabIntent(forceLoad):buildSellerTabIntent(forceLoad);
	}

	@Override
	protected Intent createThirdTabIntent(boolean forceLoad) {
		return addPeopleTab?buildSellerTabIntent(forceLoad):buildProductTabIntent(forceLoad);
	}
	
	@Override
	protected Intent createFourthTabIntent(boolean forceLoad) {
		// Without the people tab there is no fourth tab, matching getTabCount returning 3.
		return addPeopleTab?buildProductTabIntent(forceLoad):null;
	}
	
	private final Intent buildPeopleTabIntent(boolean forceLoad){
		MobclickAgentUtils.onEvent(getMainActivity(), "ComplexSearchBuyer", "复合搜索人脉tab点击数");
		MobclickAgentUtils.onEvent(getMainActivity(), "HP_Search_Contacts_v1635", "首页_综合搜索_点击人脉tab");
		return buildTabIntent(SearchPeopleInnerListActivity.class,forceLoad);
	}
	
	private final Intent buildBuyerTabIntent(boolean forceLoad){
		MobclickAgentUtils.onEvent(getMainActivity(), "ComplexSearchBuyer", "复合搜索买家tab点击数");
		MobclickAgentUtils.onEvent(getMainActivity(), "HP_Search_Buyer_v1635", "首页_综合搜索_点击买家tab");
		return buildTabIntent(SearchDemandInnerListActivity.class,forceLoad);
	}
	
	private final Intent buildSellerTabIntent(boolean forceLoad){
		MobclickAgentUtils.onEvent(getMainActivity(), "ComplexSearchSeller", "复合搜索卖家tab点击数");
		MobclickAgentUtils.onEvent(getMainActivity(), "HP_Search_Seller_v1635", "首页_综合搜索_点击卖家tab");
		return buildTabIntent(SearchSupplyInnerListActivity.class,forceLoad);
	}
	
	private final Intent buildProductTabIntent(boolean forceLoad){
		MobclickAgentUtils.onEvent(getMainActivity(), "ComplexSearchProduct", "复合搜索产品tab点击数");
		MobclickAgentUtils.onEvent(getMainActivity(), "HP_Search_Goods_v1635", "首页_综合搜索_点击商品tab");
		return buildTabIntent(SearchProductInnerListActivity.class,forceLoad);
	}
	
	public final void hideSearchInput(){
		this.searchHeadView.setVisibility(View.GONE);
	}
	
	public final void showSearchInput(){
		// Respects the extra_hiddenInput flag, so a header hidden at launch stays hidden.
		if(!hiddenInput){
			this.searchHeadView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected int getActivityFinishAminationAction() {
		return ACTIVITY_FINISH_WAY_IS_SLIDE_RIGHT_OUT;
	}


	@Override
	protected int getTabCount() {
		return addPeopleTab?4:3;
	}
	
	/**
	 * Resets the navigation bar and then resizes its sides. With the people tab, both sides wrap
	 * their content. Without it, the left, right and second right areas each get a fixed width,
	 * and the title fills the space to the right of the left area.
	 */
	public final void postNavControlsInvalidate(){
		getNavigationBarHelper().refresh();
		if(addPeopleTab){
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getNavigationBarHelper().navLeft.getLayoutParams();
			params.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
			getNavigationBarHelper().navLeft.setLayoutParams(params);
			
			params = (RelativeLayout.LayoutParams) getNavigationBarHelper().navRight.getLayoutParams();
			params.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
			getNavigationBarHelper().navRight.setLayoutParams(params);
		}else{
			DisplayMetrics m = getResources().getDisplayMetrics(); 
			// 100 is scaled by the screen density through DisplayUtil.dip2px.
			int width = DisplayUtil.dip2px(100, m.density);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getNavigationBarHelper().navLeft.getLayoutParams();
			params.width = width;
			getNavigationBarHelper().navLeft.setLayoutParams(params);
			
			params = (RelativeLayout.LayoutParams) getNavigationBarHelper().navRight.getLayoutParams();
			params.width = width;
			getNavigationBarHelper().navRight.setLayoutParams(params);
			
			params = (RelativeLayout.LayoutParams) getNavigationBarHelper().navRightLayout2.getLayoutParams();
			params.width = width;
			getNavigationBarHelper().navRightLayout2.setLayoutParams(params);
			
			params = (RelativeLayout.LayoutParams) getNavigationBarHelper().titleLabel.getLayoutParams();
			params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
			params.addRule(RelativeLayout.RIGHT_OF, R.id.nav_left_layout);
			getNavigationBarHelper().titleLabel.setLayoutParams(params);
		}
	}
}

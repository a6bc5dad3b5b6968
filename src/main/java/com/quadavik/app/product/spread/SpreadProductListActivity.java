/*
 * Lists the current user's promoted products under a header with links to authentication, profile,
 * an explanation page and, depending on auth state and profile score, an integral entry. onCreate
 * stores the current uid in its own intent before the list base class starts. loadData requests
 * the promoted products, and tapping a row opens SpreadProductDetailActivity for that product. The
 * spread button opens the product picker under request code 247, and a RESULT_OK return forces a
 * list refresh. An empty list shows a second inflation of the header so the same links stay
 * reachable.
 */
package com.quadavik.app.product.spread;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;

import com.quadavik.MyProductsListActivity;
import com.quadavik.R;
import com.quadavik.UserProductsListActivity;
import com.quadavik.app.me.MePersonalInformationActivity;
import com.quadavik.app.me.auth.UserAuthActivity;
import com.bellatro.android.util.MobclickAgentUtils;
import com.bellatro.client.android.adapterbean.ProductAdapterBean;

/**
 * 我要推广-我的推广
 */
public class SpreadProductListActivity extends UserProductsListActivity implements View.OnClickListener {

	private Button spreadButton;
	/**
	 * Integral entry in the header. Its visibility is decided in onCreate and copied onto the
	 * empty view.
	 */
	private ViewGroup integralLayout;
	private ViewGroup profileLayout;
	private ViewGroup authLayout;
	private ViewGroup explanationLayout;

	private ViewGroup headerView;

	@Override
	protected int getActivityFinishAminationAction() {
		return ACTIVITY_FINISH_WAY_IS_SLIDE_RIGHT_OUT;
	}

	@Override
	protected void addEmptyHeaderView() {
		// Inflated with a null parent; it is added to the list as a header at the end of this
		// method.
		headerView = (ViewGroup) getLayoutInflater().inflate(R.layout.product_spread_header_view, null);

		integralLayout = (ViewGroup) headerView
				.findViewById(R.id.spread_integral_layout);
		profileLayout = (ViewGroup) headerView
				.findViewById(R.id.spread_profile_layout);
		authLayout = (ViewGroup) headerView
				.findViewById(R.id.spread_auth_layout);
		explanationLayout = (ViewGroup) headerView
				.findViewById(R.id.spread_explanation);
		// Looked up in the activity layout, not in the header, but it uses this activity as its
		// click listener too.
		spreadButton = (Button) findViewById(R.id.button_spread);

		explanationLayout.setOnClickListener(this);
		spreadButton.setOnClickListener(this);
		authLayout.setOnClickListener(this);
		profileLayout.setOnClickListener(this);
		
		getListView().addHeaderView(headerView);
	}
	
	

	@Override
	public int getLayoutId() {
		return R.layout.my_spread_products_listview;
	}

	@Override
	protected View getDefaultEmptyView() {
		
		// The empty view is a separate inflation of the header layout; the real header stays in
		// the list as it is.
		ViewGroup emptyView = (ViewGroup) getLayoutInflater().inflate(R.layout.product_spread_header_view, null);
		
		
		View lable =  emptyView.findViewById(R.id.spread_lable_layout);
		// On the empty copy the label section is hidden. The header's click listeners and
		// integral visibility are applied to it as well.
		lable.setVisibility(View.GONE);
		emptyView.findViewById(R.id.spread_explanation).setOnClickListener(this);
		emptyView.findViewById(R.id.spread_auth_layout).setOnClickListener(this);
		emptyView.findViewById(R.id.spread_profile_layout).setOnClickListener(this);
		// Reads integralLayout, so addEmptyHeaderView must already have assigned it before this
		// view is built.
		emptyView.findViewById(R.id.spread_integral_layout).setVisibility(integralLayout.getVisibility());
		
		return emptyView;

	}

	@Override
	public void loadData(boolean refresh) {

		// Runs the base class's prepare and paging steps first; the reply then goes to the
		// inherited productsCallback.
		this.isRefresh = refresh;
		// 更新
		prepareForLaunchData(this.isRefresh);
		// 询问网络数据
		getPage(this.isRefresh);
		// 询问网络数据
		getAppService().getPromotedProducts (productsCallback);
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// 247 is the request code the spread button uses, so only a successful return from the
		// product picker triggers the refresh.
		if(requestCode == 247 && resultCode == Activity.RESULT_OK){
			// 强制刷新
			this.postRefresh ();
		}
	}



	// 点击事件
	@Override
	public void onClick(View v) {

		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.spread_auth_layout:
			intent.setClass(this, UserAuthActivity.class);
			startActivity(intent);
			break;

		case R.id.spread_explanation:
			intent.setClass(this, ExplanationWebViewActivity.class);
			intent.putExtra("extra_type", 1);
			startActivity(intent);
			break;

		case R.id.spread_profile_layout:
			intent.setClass(this, MePersonalInformationActivity.class);
			startActivity(intent);
			break;

		case R.id.button_spread:
			intent.setClass(this, MyProductsListActivity.class);
			intent.putExtra("extra_isspreading", true);
			// Started for a result so onActivityResult can refresh the list when the picker
			// returns RESULT_OK.
			startActivityForResult(intent, 247);

			MobclickAgentUtils.onEvent (getMainActivity(), "Iwanttopushothercommoditiesclick", "我要推送其他商品点击");
			MobclickAgentUtils.onEvent (getMainActivity(), "Sell_Extension_ExtendOthers_v1635", "我要卖_我要推广_点击推送其它商品");
			
			break;
		}
	}
	
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener(){
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The row's text_name view carries the ProductAdapterBean under tag_bean. A row
			// without that view or tag is ignored.
			view = view.findViewById(R.id.text_name);
			if(view != null){
				ProductAdapterBean product = (ProductAdapterBean) view.getTag(R.id.tag_bean);
				if(product != null){
					
					MobclickAgentUtils.onEvent (getMainActivity(), "Sell_Extension_Result_v1635", "我要卖_我要推广_查看推广结果");
					
					int productId = product.mId;
					long productCreateTime = product.mCreateTime;
					
					// 打开产品推广结果
					Intent intent = new Intent(SpreadProductListActivity.this, SpreadProductDetailActivity.class);
					// These are the extra keys SpreadProductDetailActivity reads, and both fall
					// back to 0 there when missing.
					intent.putExtra("extra_productId", productId);
					intent.putExtra("extra_productCreateTime", productCreateTime);

					startActivity(intent);
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Put into the intent before super.onCreate, so extra_userUid already holds the current
		// user's uid when the base list class starts.
		this.getIntent().putExtra("extra_userUid", this.getCurrentUser().uid);

		super.onCreate(savedInstanceState);

		// 根据当前用户的状态决定是否显示积分入口
		if (getCurrentUser().authState > 0 && getCurrentUser().profileScore < 8) {
			// The threshold depends on auth state. authState above 0 shows the entry below score
			// 8, and authState 0 shows it below 10. Score 9 shows it with authState 0 but hides it
			// with authState 1, and a negative authState always hides it.
			integralLayout.setVisibility(View.VISIBLE);

		}
		else if (getCurrentUser().authState == 0 && getCurrentUser().profileScore < 10) {
			integralLayout.setVisibility(View.VISIBLE);

		} else {
			integralLayout.setVisibility(View.GONE);

		}
		
		getListView().setOnItemClickListener(itemClickListener);
		adapter.isLoading = true;

	}

	@Override
	public void postNavControlsInvalidate() {
		// 设置我的推广
		getNavigationBarHelper().titleLabel.setText(R.string.text_spread_product);
		getNavigationBarHelper().showBackButton();	
		getNavigationBarHelper().navLeft.setVisibility(View.VISIBLE);
		getNavigationBarHelper().navRight.setVisibility(View.GONE);
		getNavigationBarHelper().navRight2.setVisibility(View.INVISIBLE);
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Re-applied on every resume so this title and button layout come back after returning
		// from another screen.
		postNavControlsInvalidate();
	}

}

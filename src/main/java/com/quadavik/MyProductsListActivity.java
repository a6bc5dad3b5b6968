/*
 * Lists the current user's own products in one of three modes chosen by intent extras. Plain
 * management offers an add button and long-press delete. Purchasing mode picks one product to bid
 * with, and spreading mode (extra_isspreading, held in hideDeleted) picks one product to promote.
 * The extras are read before super.onCreate, so the mode flags are already set for any override
 * the base class calls during setup. postNavControlsInvalidate, run from onResume, wires the right
 * nav button to the add, bid or promote listener, and child screens report back through
 * onActivityResult.
 */
package com.quadavik;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.quadavik.app.product.ProductEditActivity;
import com.quadavik.app.product.spread.PotentialUserListChooseActivity;
import com.quadavik.ui.DialogButtonListeners;
import com.bellatro.android.util.MobclickAgentUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapterbean.ProductAdapterBean;
import com.bellatro.client.android.api.DelegatingCallback;
import com.bellatro.client.android.api.LoadCallback;
import com.bellatro.client.android.entity.constant.UserSharedPrefferencesConstant;

import org.json.JSONObject;

public class MyProductsListActivity extends UserProductsListActivity {
	/**
	 * Loaded after super.onCreate and saved in onDestroy; holds the click counter that governs the
	 * hot icon.
	 */
	UserSharedPrefferencesConstant userSharedPrefs;
	private boolean openFromBottom;
	private boolean openAddProductOnStart;
	private boolean isPurchasing;
	private View headerView;
	private View hotIconView;
	/**
	 * -1 means no product is chosen. selectItemClickListener sets and clears it, and the bid and
	 * promote buttons read it.
	 */
	private int selectedProductId = -1;
	/**
	 * Passed on to the bid editor unchanged; -1 when the intent carries no purchase id.
	 */
	private int purchaseId = -1;
	
	@Override
	public void addEmptyHeaderView(){
		// Only purchasing mode gets this header row, and it opens the product editor just like the
		// add button.
		if(isPurchasing == true){
			headerView = getLayoutInflater().inflate(R.layout.product_empty, null);
			headerView.setOnClickListener(addProductClickListener);
			getListView().addHeaderView(headerView);
		}
	}
	
	@Override
	public int getLayoutId()
	{
		return R.layout.my_products_listview;
	}
	
	@Override
	public void finish()
	{
		super.finish();
		// After finishing, a reload of the user's products is requested without waiting for any
		// result.
		getAppService().refreshMyProducts((LoadCallback) null);
	}
	
	@Override
	protected int getActivityFinishAminationAction() {
		// Screens opened with extra_openWithSlideFromBottom leave downward; others slide out to
		// the right.
		return openFromBottom ? ACTIVITY_FINISH_WAY_IS_SLIDE_DOWN_OUT : ACTIVITY_FINISH_WAY_IS_SLIDE_RIGHT_OUT;
	}
	
	@Override
	protected View getDefaultEmptyView() {
		View defaultEmptyView = null;
		// Spreading mode is checked first and gets an empty view whose button adds a product.
		// Purchasing mode gets null, and plain mode uses the inherited view.
		if (hideDeleted) {
			defaultEmptyView = getLayoutInflater().inflate(R.layout.product_spread_listview_empty, null);
			defaultEmptyView.findViewById(R.id.product_empty_add_product).setOnClickListener(addProductClickListener);
		} else if (! isPurchasing) {
			defaultEmptyView = super.getDefaultEmptyView();
		}
		return defaultEmptyView;
	}
	
	@Override
	protected boolean isNeedEmptyViewIfAdapterDataIsEmpty() {
		// Purchasing mode never asks for an empty view, which matches getDefaultEmptyView
		// returning null in that mode.
		return isPurchasing ? false : super.isNeedEmptyViewIfAdapterDataIsEmpty();
	}

	/**
	 * Placed on the plain-mode nav add button, so its clicks can be told apart from header or
	 * empty-view clicks.
	 */
	private final String emptyClickTag = "emptyOnclick";
	final View.OnClickListener addProductClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Compares class names so the member and non-member events fire only for this exact
			// class, not for subclasses.
			if (MyProductsListActivity.this.getClass().getName().equals(MyProductsListActivity.class.getName())) {
				if(getCurrentUser().memberLevel>0){
					MobclickAgentUtils.onEvent(MyProductsListActivity.this.getMainActivity(), "MemberclickAddProducts", "我的店铺会员点击添加产品信息");	
				}else{
					MobclickAgentUtils.onEvent(MyProductsListActivity.this.getMainActivity(), "noMemberclickAddProducts", "我的店铺非会员点击添加产品信息");	
				}
			}
			
			String clickTag = (String) v.getTag(R.id.tag_type);
			if (StringUtils.isNotEmpty(clickTag) && clickTag.equals(emptyClickTag)) {
				MobclickAgentUtils.onEvent(MyProductsListActivity.this.getMainActivity(), "PublishedGoodsclick", "我要推广推送商品页发布商品点击");	
			}
			 
			Intent intent = new Intent(MyProductsListActivity.this.getMainActivity(), ProductEditActivity.class);
			// Request code 220 is handled in onActivityResult. The counter increments on every add
			// click, and postNavControlsInvalidate hides the hot icon once it reaches 3.
			startActivityForResult(intent, 220);
			userSharedPrefs.mMyProductsNavRightHotIconClickNum++;
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// For 220, the product editor: RESULT_OK refreshes and toasts. 6000 closes this screen
		// only when it was opened straight into the editor. 411 closes in that case and refreshes
		// otherwise, and 412 or 413 refreshes.
		switch (requestCode) {
		case 220:
			if (resultCode == RESULT_OK) {
				postRefresh();
				Toast.makeText(getMainActivity(), R.string.text_publish_successful, Toast.LENGTH_SHORT).show();
			} else if (resultCode == 6000) {
				if (openAddProductOnStart) {
					finish();
				}
			} else if (resultCode == 411) {
				if (openAddProductOnStart) {
					finish();
				} else {
					postRefresh();
				}
			} else if (resultCode == 412||resultCode == 413) {
				postRefresh();
			}
			break;
		case 215:
			if (resultCode == 411
					|| resultCode == 413) {
				postRefresh();
			}
			break;
		// 226, the bid editor, and 247, the user picker, both pass RESULT_OK back to this screen's
		// caller and close it.
		case 226:
			if(resultCode == RESULT_OK){
				setResult(RESULT_OK);
				finish();
			}
			break;
		case 247:
			if(resultCode == RESULT_OK){
				setResult(RESULT_OK);
				finish();
			}
		}
	}
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		openFromBottom = getIntent().getBooleanExtra("extra_openWithSlideFromBottom", false);
		// The current uid is written into the intent as extra_userUid before super.onCreate, so it
		// is present throughout the inherited setup.
		getIntent().putExtra("extra_userUid", getCurrentUser().uid);
		isPurchasing = getIntent().getBooleanExtra("extra_ispurchasing", false);
		purchaseId = getIntent().getIntExtra("extra_purchaseId", -1);
		hideDeleted = getIntent().getBooleanExtra("extra_isspreading", false);
		super.onCreate(savedInstanceState);
		
		hotIconView = findViewById(R.id.ic_hot);
		// Must be set before onResume, whose postNavControlsInvalidate reads the counter; the
		// activity lifecycle guarantees that order.
		userSharedPrefs = UserSharedPrefferencesConstant.getCurrentConstant(this.getMainActivity(), getCurrentUser().uid);
		getListView().setOnItemLongClickListener(itemLongClickListener);
		adapter.mIsMyProducts = true;
		openAddProductOnStart = getIntent().getBooleanExtra("extra_quickToOpenAddProduct", false);
		// Jumps straight into the editor; with this flag set, results 6000 and 411 close this
		// screen instead of leaving the user on the list.
		if (openAddProductOnStart) {
			Intent intent = new Intent(getMainActivity(), ProductEditActivity.class);
			startActivityForResult(intent, 220);
		}
		// Both picking modes switch the adapter to single choice and replace the item click
		// handler.
		if (isPurchasing || hideDeleted) {
			adapter.mIsSelectMode = true;
			adapter.mIsSingleChoice = true;
			getListView().setOnItemClickListener(selectItemClickListener);
		}
		
	}
	
	@Override
	protected void onDestroy() {
		// Persists the click counter before the base class tears down.
		userSharedPrefs.saveInstance(this, getCurrentUser().uid);
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		postNavControlsInvalidate();
	}
	
	

	private final AdapterView.OnItemLongClickListener itemLongClickListener = 
			new AdapterView.OnItemLongClickListener() {
		
				// Holds the bean from the latest long press until the dialog is confirmed; a
				// second long press before confirming replaces it.
				ProductAdapterBean selectedBean;
				
				void deleteSelected() {
					if (selectedBean != null) {
						// The row is removed locally before the server call, so it disappears at
						// once. A product reload is requested when the delete callback completes.
						adapter.removeItem(selectedBean);
						adapter.notifyDataSetChanged();
						getAppService().deleteProduct(selectedBean.mId, new DelegatingCallback<JSONObject>() {
							@Override
							public void onComplete() {
								getAppService().refreshMyProducts((LoadCallback) null);
							}
						});
					}
				}
				
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view,
						int position, long id) {
					selectedBean = (ProductAdapterBean)parent.getItemAtPosition(position);
					
					new AlertDialog.Builder(getMainActivity())
					.setMessage(R.string.confirm_delete_your_product)
					.setNegativeButton(R.string.text_cancel, DialogButtonListeners.cancelListener)
					.setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							deleteSelected();
						}
					}).show()
					.setCanceledOnTouchOutside(false);
					
					// Returning true consumes the long press, so no item click follows it.
					return true;
				}
};
				
	private String selectedTag = "";
	private String selectedName = "";
	private String selectedDesc = "";
	
	public final AdapterView.OnItemClickListener selectItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Walks every adapter position, and header rows give null and are skipped. The clicked
			// product toggles while every other one is cleared, so at most one stays selected.
			// Tapping the selected product again resets selectedProductId to -1, while the tag,
			// name and desc keep that product's values.
			for(int i = 0; i < parent.getAdapter().getCount(); i++){
				ProductAdapterBean bean = (ProductAdapterBean) parent.getItemAtPosition(i);
				if (bean == null) {
					continue;
				}
				if(i == position){
					bean.mIsSelected = !bean.mIsSelected;
					adapter.notifyDataSetChanged();	
					selectedProductId = bean.mId;
					selectedTag = bean.mTag;
					selectedName = bean.mName;
					selectedDesc = bean.mDesc;
					if(bean.mIsSelected == false)
						selectedProductId = -1;
				}else{
					bean.mIsSelected = false;
				}
			}	
		}
	};
		
	public final View.OnClickListener purchaseClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {			
			// Builds a comma-joined keyword from the selected tag, name and desc, e.g. tag t, name
			// n and an empty desc give t,n; an empty result adds no extra. Without a positive
			// product id nothing happens.
			if(selectedProductId > 0 && selectedProductId !=-1){
				Intent intent = new Intent(getMainActivity(),
						PotentialUserListChooseActivity.class);
				intent.putExtra("extra_productId", selectedProductId);
				StringBuilder stringBuilder = new StringBuilder();
				if (StringUtils.isNotEmpty(selectedTag)) {
					stringBuilder.append(selectedTag);
				}
				if (StringUtils.isNotEmpty(selectedName)) {
					stringBuilder.append(",").append(selectedName);
				}
				if (StringUtils.isNotEmpty(selectedDesc)) {
					stringBuilder.append(",").append(selectedDesc);
				}
				if (StringUtils.isNotEmpty(stringBuilder.toString())) {
					intent.putExtra("extra_key_word", stringBuilder.toString());
				}
				startActivityForResult(intent,247);
			}			
		}
	};
	
	final View.OnClickListener bidClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {	
			// Does nothing outside purchasing mode. With no selection it shows a hint toast;
			// otherwise it opens the editor on the selected product with request code 226.
			if(isPurchasing == true){
				if(selectedProductId < 0){
					Toast.makeText(getMainActivity(), getResources().getString(R.string.text_my_bidding_item_info5), Toast.LENGTH_SHORT).show();
				}else{
					Intent intent = new Intent(MyProductsListActivity.this.getMainActivity(), ProductEditActivity.class);
					intent.putExtra("extra_productId", selectedProductId);
					intent.putExtra("extra_ispurchasing", true);
					intent.putExtra("extra_purchaseId", purchaseId);
					startActivityForResult(intent, 226);
				}
			}
			
		}
	};
	
	@Override
	public void loadData(boolean isRefresh)	{
		this.isRefresh = isRefresh;
		// Every call, refresh or not, runs prepareForLaunchData before loading through the
		// inherited productsCallback.
		prepareForLaunchData(this.isRefresh);
		getAppService().loadMyProducts(productsCallback);
	}
	
	@Override
	public void postNavControlsInvalidate() {
		// Both picking modes clear the bar and show a bid button; spreading mode then swaps the
		// title and points that button at purchaseClickListener, so only purchasing mode bids.
		// Plain mode shows the tagged add button, and the hot icon stays visible while the counter
		// is below 3, e.g. hidden from the third add click onward once onResume redraws the bar.
		if(isPurchasing == true || hideDeleted == true){
			getNavigationBarHelper().clear();
			getNavigationBarHelper().titleLabel.setText(R.string.text_purchasing_detail_bt_info);
			getNavigationBarHelper().navLeft.setVisibility(View.VISIBLE);
			getNavigationBarHelper().navRightText.setVisibility(View.VISIBLE);
			getNavigationBarHelper().navRightText.setText(R.string.text_my_bidding_right);
			getNavigationBarHelper().navRightText.setOnClickListener(bidClickListener);	
			hotIconView.setVisibility(View.GONE);
			if (hideDeleted) {
				getNavigationBarHelper().titleLabel.setText(R.string.text_product_spread);
				getNavigationBarHelper().navRightText.setOnClickListener(purchaseClickListener);	
			}
		}else{
			getNavigationBarHelper().titleLabel.setText(R.string.text_my_products_list);
			getNavigationBarHelper().clear();
			getNavigationBarHelper().navLeft.setVisibility(View.VISIBLE);
			getNavigationBarHelper().navRightText.setVisibility(View.VISIBLE);
			getNavigationBarHelper().navRightText.setText(R.string.text_add);
			getNavigationBarHelper().navRightText.setTag(R.id.tag_type, emptyClickTag);	// 标记导航栏添加按钮的点击来源
			getNavigationBarHelper().navRightText.setOnClickListener(addProductClickListener);
			hotIconView.setVisibility(userSharedPrefs.mMyProductsNavRightHotIconClickNum < 3 ? View.VISIBLE : View.GONE);
		}
	}

}

/*
 * Shows one purchase, passed in through the intent, as a read-only detail page. onCreate reads the
 * purchase bean and two flags, closes at once if the bean is absent, then wires the listeners and
 * fills the views. The edit button reopens PublishPurchaseActivity with the same bean in redeploy
 * mode, and it is hidden unless mPurchaseState is 0. fromBooleanPath only decides which analytics
 * event name an edit click logs, and any PageFinishEvent delivered to onEventMainThread closes the
 * page.
 */
package com.quadavik.app.purchase;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadavik.AbstractBaseActivity;
import com.quadavik.R;
import com.quadavik.event.PageFinishEvent;
import com.bellatro.android.util.MobclickAgentUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapterbean.PurchaseAdapterBean;
import com.bellatro.client.android.widget.ImageGalleryViewPagerLayout;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

/**
 *
 * 	采购内容
 * 
 */
public class MyPurchaseContentActivity extends AbstractBaseActivity {
	
	@ViewInject(R.id.tx_count_unit)
	private TextView countUnitText;
	
	@ViewInject(R.id.tx_city)
	private TextView cityText;
	
	@ViewInject(R.id.tx_name)
	private TextView nameText;

	@ViewInject(R.id.tx_brand)
	private TextView brandText;

	@ViewInject(R.id.tx_desc)
	private TextView descText;
	
	@ViewInject(R.id.iv_back)
	private ImageView backImage;
	
	@ViewInject(R.id.bt_edit)
	private Button editButton;

	/** 画廊 */
	@ViewInject(R.id.gallery)
	private ViewGroup galleryLayout;

	/** 重新采购 */
	View.OnClickListener redeployClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The same bean goes back to the publish screen with the redeploy and tab3 flags set
			// to true; FLAG_ACTIVITY_CLEAR_TOP brings an existing instance of that screen in the
			// task forward and clears the activities above it.
			Intent intent = new Intent();
			intent.setClass(getMainActivity(), PublishPurchaseActivity.class);
			intent.putExtra("extra_purchase_obj", purchase);
			intent.putExtra("extra_is_redeploypurchase", true);
			intent.putExtra("extra_is_tab3_coming", true);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			// Set from the extra_booleanPath extra; true logs the message-path event, false the
			// buy-list event.
			if(fromBooleanPath){
				MobclickAgentUtils.onEvent(getMainActivity(), "Message_MyPurchaseList_PurchaseOfferPage_PurchaseDetailsPage_Revise_v170", "消息_新报价_采购报价_采购报价详情_修改");
			}else{
				MobclickAgentUtils.onEvent(getMainActivity(), "Buy_MyPurchaseList_PurchaseOfferPage_PurchaseDetailsPage_Revise_v170", "买_我的采购列表_采购报价_采购报价详情_修改");
			}
		}
	};

	PurchaseAdapterBean purchase; 
	
	private boolean showDialog;
	
	private boolean fromBooleanPath = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.setContentView(R.layout.purchase_my_content);
		super.onCreate(savedInstanceState);
		
		getNavigationBarHelper().titleLabel.setText(R.string.text_purchasing_detail_info6);
		getNavigationBarHelper().showBackButton();
		getNavigationBarHelper().navRight.setVisibility(View.GONE);
		getNavigationBarHelper().navLeft.setVisibility(View.GONE);
		
		purchase = (PurchaseAdapterBean) getIntent().getSerializableExtra("extra_purchase_obj");
		
		showDialog = getIntent().getBooleanExtra("extra_is_show_dialog", false);
		
		fromBooleanPath = getIntent().getBooleanExtra("extra_booleanPath", false);
		
		// Returns before initListeners and bindData, because both of them dereference purchase.
		if (purchase == null) {
			finish();
			return;
		}

		if(showDialog){
			getActivityHelper().createNoticeDialog(null).show();
		}

		initListeners();
		
		bindData();
	}
	
	public void initListeners() {
		backImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		editButton.setOnClickListener(redeployClickListener);
		if(purchase.mPurchaseState != 0){
			//非采购中无法修改,所以隐藏编辑按钮
			editButton.setVisibility(View.INVISIBLE);
		}
	}
	public void bindData() {
		bindImages();
		// Count and unit are joined with one space, so a count of 500 and unit "kg" show "500 kg".
		countUnitText.setText(purchase.mPurchaseCount+" "+ purchase.mUnit);
		cityText.setText(purchase.mCity);
		nameText.setText(purchase.mProductName);
		// An empty brand shows the text_brand_unlimited string instead of a blank field.
		if(StringUtils.isEmpty(purchase.mBrand)){
			brandText.setText(getString(R.string.text_brand_unlimited));
		}else{
			brandText.setText(purchase.mBrand);
		}
		descText.setText(purchase.mProductDesc);
	}

	void bindImages() {
		if(purchase == null){
			return;
		}
		// Images are taken in this order: the copy of mPicList, then the single mPic if the list
		// is empty, then one empty string if both are empty, so setImageUrls always gets at least
		// one entry. For example, an empty list with mPic "a.jpg" gives ["a.jpg"].
		ArrayList<String> imageUrlList = new ArrayList<String>(purchase.mPicList);
		if (imageUrlList.isEmpty() && StringUtils.isNotEmpty(purchase.mPic)) {
			imageUrlList.add(purchase.mPic);
		}
		if(imageUrlList.isEmpty()){
			imageUrlList.add("");
		}
		ImageGalleryViewPagerLayout galleryViewPagerLayout = null;
		// Reuses the gallery container's first child when there is one, so a second call to
		// bindImages replaces the URLs instead of stacking another gallery.
		if (galleryLayout.getChildCount() > 0) {
			galleryViewPagerLayout = (ImageGalleryViewPagerLayout) galleryLayout.getChildAt(0);
		} else {
			galleryViewPagerLayout = new ImageGalleryViewPagerLayout(this).init(this);
			galleryLayout.addView(galleryViewPagerLayout);
		}
		galleryViewPagerLayout.setImageUrls(imageUrlList);
	}

	@Override
	protected int getActivityFinishAminationAction() {
		return ACTIVITY_FINISH_WAY_IS_SLIDE_RIGHT_OUT;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * Any non-null PageFinishEvent closes this page, whatever it carries.
	 */
	public void onEventMainThread(PageFinishEvent event) {
		if (event != null) {
			finish();
		}
	}
}

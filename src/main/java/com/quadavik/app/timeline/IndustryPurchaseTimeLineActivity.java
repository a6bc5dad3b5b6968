/*
 * Lists purchase requests filtered by an industry code and a city name, paging by the creation
 * time of the last item received. Each load closes any open filter views, saves a changed industry
 * code onto the current user, then requests the next page. Results are applied to the adapter on
 * mHandler. onResume checks a per-user SharedPreferences flag and, when it is set, reloads the
 * industry from the user's product industry code, refreshes, and clears the flag.
 */
package com.quadavik.app.timeline;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.quadavik.AbstractIndustryAndCityNavHeadFilterListActivity;
import com.quadavik.R;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.adapter.PurchaseListAdapter;
import com.bellatro.client.android.adapterbean.PurchaseAdapterBean;
import com.bellatro.client.android.api.DelegatingCallback;
import com.bellatro.client.android.api.LoadCallback;
import com.bellatro.client.android.entity.constant.ProductIndustryConstant;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 当前登录用户所属同城同行的采购列表
 * 
 */
public class IndustryPurchaseTimeLineActivity extends
		AbstractIndustryAndCityNavHeadFilterListActivity {
	/**
	 * Last industry code saved as the user's purchaseIndustryCode; an empty string means no
	 * industry is selected.
	 */
	public String currentIndustryCode;

	/**
	 * Paging cursor: the mCreateTime of the last bean received, reset to 0 on refresh so the first
	 * page is fetched again.
	 */
	private long lastCreateTime;

	private boolean isRefresh;

	private PurchaseListAdapter purchaseAdapter;

	@Override
	protected boolean isUserIndustryMode() {
		return false;
	}

	@Override
	protected int getActivityFinishAminationAction() {
		return ACTIVITY_FINISH_WAY_IS_SLIDE_RIGHT_OUT;
	}

	@Override
	protected String getStringOfEmptyViewIfAdapterDataIsEmpty() {
		return getString(R.string.text_purchase_list_empty);
	}

	@Override
	public void loadData(boolean isRefresh) {
		// 关闭行业、城市筛选界面
		if (industryFilterView.isShown()) {
			industryFilterView.hide();
		}
		if (cityFilterView.isShown()) {
			cityFilterView.dismiss();
		}

		this.isRefresh = isRefresh;
		// A final local copy lets the callback act on this call's refresh flag, even if a later
		// loadData overwrites the field first.
		final boolean refreshRequest = isRefresh;
		if (this.isRefresh) {
			lastCreateTime = 0;
		}
		prepareForLaunchData(this.isRefresh);
		getPage(this.isRefresh);
		
		// 如果选择的是全部城市，则使用空字符串
		if(cityName.equals(getString(R.string.text_all_city))){
			cityName = "";
		}

		// An empty string stands for no industry filter.
		String regionCode = (selectedIndustry!= null) ? selectedIndustry.iuCode :"";

		// 行业发生变化时更新并保存当前用户的采购行业
		if(!regionCode.equals(currentIndustryCode)){
			getCurrentUser().purchaseIndustryCode = regionCode;
			getCurrentUser().save();
			currentIndustryCode = regionCode;
		}
		
		getAppService().getIndustryPurchaseList(
				(selectedIndustry!= null) ? selectedIndustry.iuCode :"", cityName,
				lastCreateTime, new DelegatingCallback() {
					// Belongs to this one callback instance and is cleared in handleResult, so a
					// repeated result replaces entries instead of appending them.
					final ArrayList<PurchaseAdapterBean> purchaseBeans = new ArrayList<PurchaseAdapterBean>();
					
					public void handleResult(JSONObject response,
							LoadCallback.LoadState loadState) throws Exception {
						JSONObject result = JSONUtils.getJSONObject(response,"Result", JSONUtils.EMPTY_JSONOBJECT);
						JSONArray purchaseArray = JSONUtils.getJSONArray(result,
								"PurchaseArray", JSONUtils.EMPTY_JSONARRAY);
						long currentTime = JSONUtils.getLong(result,
								"CurrentTime", -1L);
						purchaseBeans.clear();
						purchaseBeans.addAll(PurchaseAdapterBean
								.parseList(purchaseArray,
										2, currentTime));
						
						if(!purchaseBeans.isEmpty()){
							// The last bean of the page becomes the cursor for the next request;
							// an empty page leaves the cursor unchanged.
							lastCreateTime = purchaseBeans.get(purchaseBeans.size()-1).mCreateTime;  
						}
						
						mHandler.post(new Runnable() {
							
							@Override
							public void run() {
								if(refreshRequest){
									// On a refresh the old rows are dropped before the new page is
									// added; otherwise the new page is appended.
									purchaseAdapter.clearItems();
								}
								purchaseAdapter.addItems(purchaseBeans);
								purchaseAdapter.notifyDataSetChanged();
								// An empty page is reported as the end of the data.
								notifyLaunchDataCompleted(refreshRequest, purchaseBeans.isEmpty());
								//只要切换到此页面清楚未读信息即可
								getMessageCentre().setUnreadPurchaseCount(0);
							}
						});
					}
					
					@Override
					public void onError(Exception error) {
						notifyLaunchDataFail(error);
					}

					@Override
					public void onFinish(Object response, LoadCallback.LoadState loadState) throws Exception {
						handleResult((JSONObject) response, loadState);
					}
				});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.setContentView(R.layout.purchase_industry);
		super.onCreate(savedInstanceState);
		getNavigationBarHelper().showBackButton();
		getNavigationBarHelper().navRight.setVisibility(View.GONE);
		getNavigationBarHelper().titleLabel.setVisibility(View.GONE);

		// When the product industry code maps to nothing, selectedIndustry stays null and the
		// industry filter keeps its default state.
		selectedIndustry = ProductIndustryConstant.getIndustryUniteCode(getCurrentUser().productIndustryCode);
		cityName = "";
		cityFilterListener.setCity(getString(R.string.text_all_city));
		
		if(selectedIndustry != null){
			currentIndustryCode = selectedIndustry.iuCode;
			industryFilterListener.setIndustry(currentIndustryCode, selectedIndustry.name);
			industryFilterView.setIndustryPosition(selectedIndustry);	
		}
		
		
		purchaseAdapter = new PurchaseListAdapter(this, getListView());
		setListAdapter(purchaseAdapter);
		getListView().setOnItemClickListener(
				getActivityHelper().purchaseItemClickListener);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Open filter views are closed when the screen pauses, as loadData also does.
		if (industryFilterView.isShown()) {
			industryFilterView.hide();
		}
		if (cityFilterView.isShown()) {
			cityFilterView.dismiss();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// The preference file is named per uid, so each user keeps a separate change flag.
		final String spName = "com_industry_android_"	+ getCurrentUser().uid;
		SharedPreferences sharePrefs = getMainActivity().getSharedPreferences(spName, Activity.MODE_APPEND);
		boolean isIndustryChange = sharePrefs.getBoolean("industrypurchasetimelineactivity_is_industry_change",
				false);
		if(isIndustryChange){
			selectedIndustry = ProductIndustryConstant.getIndustryUniteCode(getCurrentUser().productIndustryCode);
			if(selectedIndustry == null){
				// Falls back to the user's own industry when the product industry code has no
				// mapping.
				selectedIndustry = getCurrentUser().getUserIndustryUniteCode();
			}
			getCurrentUser().purchaseIndustryCode = selectedIndustry.iuCode;
			getCurrentUser().save();
			
			if(selectedIndustry != null){
				currentIndustryCode = selectedIndustry.iuCode;
				industryFilterListener.setIndustry(currentIndustryCode, selectedIndustry.name);
				industryFilterView.setIndustryPosition(selectedIndustry);	
			}
			postRefresh();
			SharedPreferences.Editor edit = sharePrefs.edit();
			// The flag is cleared after the refresh is posted, so the reload happens once per
			// change.
			edit.putBoolean("industrypurchasetimelineactivity_is_industry_change", false);
			edit.commit();
		}
	}
}

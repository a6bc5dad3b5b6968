/*
 * Base for list screens whose navigation bar shows the chosen industry as its title and the chosen
 * city on the right. Tapping either label while no load is running opens
 * CityAndIndustryFilterSearchActivity with request code 212 for industry or 213 for city.
 * onActivityResult passes the returned extra to setIndustry or setCityName, which update the label
 * and call postRefresh. isUserIndustry, true here and open to override, decides whether codes
 * resolve through the user or the product industry table.
 */
package com.bellatro.client.android.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.quadavik.CityAndIndustryFilterSearchActivity;
import com.quadavik.DiscoveryHomeActivity;
import com.quadavik.R;
import com.quadavik.SDRPlazaActivity;
import com.quadavik.TradeActivity;
import com.bellatro.android.util.DisplayUtil;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.entity.constant.IndustryUniteCode;
import com.bellatro.client.android.entity.constant.ProductIndustryConstant;
import com.bellatro.client.android.entity.constant.UserIndustryConstant;
import com.bellatro.client.android.helper.TextViewHelper;
import com.bellatro.android.util.MobclickAgentUtils;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

public abstract class AbstractIndustryAndCityNavFilterListActivity extends AbstractListActivity {

	/** 选中的城市 */
	protected String cityName;
	/** 选中的行业 */
	protected IndustryUniteCode industryCode;

	/**
	 * Class name of the launching activity, read in onCreate and used only to choose the analytics
	 * event for city taps.
	 */
	protected String parentActivityName;

	/**
	 * 设置行业
	 * 
	 * @param industryCode
	 */
	protected void setIndustry(IndustryUniteCode industryCode) {
		// A null code is ignored. The refresh runs even when the same industry is chosen again,
		// and for product industries the code is also saved on the current user.
		if (industryCode != null) {
			this.industryCode = industryCode;
			TextViewHelper.setText(getNavigationBarHelper().titleLabel, industryCode.name);
			postRefresh();
			if (!isUserIndustry()) {
				getCurrentUser()._myProductLastestIndustryUnionCode = this.industryCode.iuCode;
			}
		}

	}

	/**
	 * 设置所在城市
	 * 
	 * @param cityName
	 */
	protected void setCityName(String cityName) {

		// An empty name becomes the all-cities text. A refresh runs only when the name differs
		// from the current one, so choosing the same city twice loads nothing new.
		if (StringUtils.isEmpty(cityName)) {
			cityName = this.getString(R.string.text_all_city);
		}
		if (!cityName.equals(this.cityName)) {
			this.cityName = cityName;
			getNavigationBarHelper().navRightText.setText(this.cityName);
			postRefresh();
		}

	}

	private View.OnClickListener industryClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			NBSEventTraceEngine.onClickEventEnter(v, this);
			if (!isLoading()) {
				Intent industryIntent = new Intent(getMainActivity(),
						CityAndIndustryFilterSearchActivity.class);
				// chooseType 2 asks for an industry and 1 for a city. The current code is passed
				// along when set, and extra_industryType 1 is added only for product industries.
				industryIntent.putExtra("extra_chooseType", 2);
				if (industryCode != null) {
					industryIntent.putExtra("extra_industryUnionCode", industryCode.iuCode);
				}
				if (!isUserIndustry()) {
					industryIntent.putExtra("extra_industryType", 1);
				}
				startActivityForResult(industryIntent, 212);
				getMainActivity().overridePendingTransition(R.anim.in_from_bottom, R.anim.no_anim);
			}
			NBSEventTraceEngine.onClickEventExit();
		}
	};

	/**
	 * @return the isUserIndustry 是否是用户行业
	 */
	protected boolean isUserIndustry() {
		return true;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 212) {
			if (resultCode == RESULT_OK) {
				// The returned code is resolved through the table that isUserIndustry chose when
				// the picker was opened.
				String iuCode = data.getStringExtra("result_industryUnionCode");
				IndustryUniteCode industryUniteCode = null;
				if (isUserIndustry()) {
					industryUniteCode = UserIndustryConstant.getIndustryUniteCode(iuCode);
				}else {
					industryUniteCode = ProductIndustryConstant.getIndustryUniteCode(iuCode);
				}
				setIndustry(industryUniteCode);
			}
		} else if (requestCode == 213) {
			if (resultCode == RESULT_OK) {
				String cityName = data.getStringExtra("result_cityName");
				setCityName(cityName);
			}
		}
	}

	private final View.OnClickListener cityClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			NBSEventTraceEngine.onClickEventEnter(v, this);
			if (!isLoading()) {
				Intent cityIntent = new Intent(getMainActivity(),
						CityAndIndustryFilterSearchActivity.class);
				cityIntent.putExtra("extra_chooseType", 1);
				cityIntent.putExtra("extra_cityName", cityName);
				// Offers the all-cities text as the only top option, the same text setCityName
				// falls back to.
				cityIntent.putExtra("extra_optionTopHotCityArray", new String[] { getString(R.string.text_all_city) });
				startActivityForResult(cityIntent, 213);
				getMainActivity().overridePendingTransition(R.anim.in_from_bottom, R.anim.no_anim);
				
				// Analytics events are sent only when the main activity is SDRPlazaActivity and
				// the parent is TradeActivity or DiscoveryHomeActivity; other parents log nothing.
				if( getMainActivity() instanceof SDRPlazaActivity ){
					if (TradeActivity.class.getName().equals(parentActivityName)) {
						MobclickAgentUtils.onEvent(getMainActivity(), "CityChoosecity", "交易中供求信息中城市筛选点击");
					}else if (DiscoveryHomeActivity.class.getName().equals(parentActivityName)) {
						MobclickAgentUtils.onEvent(getMainActivity(), "CityChoosecity", "发现中供求信息中城市筛选点击");
					}
				}
			}
			NBSEventTraceEngine.onClickEventExit();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		parentActivityName = getIntent().getStringExtra(
				EXTRA_PARENT_ACTIVITY_CLASS_NAME);

		// The title is set here only if industryCode was assigned before onCreate; otherwise it
		// stays unset until setIndustry runs.
		if (industryCode != null) {
			TextViewHelper.setText(getNavigationBarHelper().titleLabel, industryCode.name);
		}
		getNavigationBarHelper().titleLabel.setOnClickListener(industryClickListener);
		getNavigationBarHelper().showBackButton();

		// 78 dp converted to pixels and given to both side areas, so they have equal width.
		int middleWidth = DisplayUtil.dip2px(78f, getResources().getDisplayMetrics().density);

		ViewGroup.LayoutParams thisParams = getNavigationBarHelper().navRightLayout.getLayoutParams();
		thisParams.width = middleWidth;
		getNavigationBarHelper().navRightLayout.setLayoutParams(thisParams);

		thisParams = getNavigationBarHelper().navLeftLayout.getLayoutParams();
		thisParams.width = middleWidth;
		getNavigationBarHelper().navLeftLayout.setLayoutParams(thisParams);

		thisParams = getNavigationBarHelper().navRightText.getLayoutParams();
		// MATCH_PARENT, so the text fills the 78 dp right area.
		thisParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
		getNavigationBarHelper().navRightText.setLayoutParams(thisParams);

		getNavigationBarHelper().navRightLayout.setVisibility(View.VISIBLE);
		getNavigationBarHelper().navRight.setVisibility(View.GONE);

		getNavigationBarHelper().navRightText.setVisibility(View.VISIBLE);
		// The select-city prompt shows until a city is set.
		getNavigationBarHelper().navRightText.setText(StringUtils.isNotEmpty(cityName) ? cityName : getString(R.string.text_select_city));
		getNavigationBarHelper().navRightText.setOnClickListener(cityClickListener);
	}

}

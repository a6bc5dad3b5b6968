/*
 * Adds an industry picker and a city picker to the navigation bar of a list screen: the bar title
 * opens the industry choice and the right-hand text opens the city choice. Both pickers open the
 * same search activity for a result, and onActivityResult routes each request code back to
 * setSelectedIndustry or setCityName. Each setter updates its label and calls postRefresh so the
 * list reloads with the new filter. Subclasses choose between user-industry and product-industry
 * codes by overriding isUserIndustryMode.
 */
package com.quadavik;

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
import com.bellatro.client.android.entity.constant.UserIndustryConstant;

public abstract class AbstractIndustryAndCityNavFilterListActivity extends
        AbstractListActivity {
    /**
     * City label currently shown; it holds the all-city text rather than staying empty once
     * setCityName has run.
     */
    protected String cityName;
    /**
     * Currently chosen industry; may be null, in which case no industry code is sent to the
     * picker.
     */
    protected IndustryUniteCode selectedIndustry;
    /**
     * Read from the launching intent in onCreate and used only to choose which analytics event the
     * city click sends.
     */
    protected String parentActivityClassName;

    /**
     * Null is ignored, so the previous industry, label and list stay as they were.
     */
    protected void setSelectedIndustry(IndustryUniteCode industry) {
        if (industry != null) {
            selectedIndustry = industry;

            NavBarHelper.setArrowText(getNavigationBarHelper().titleLabel,
                    industry.name);
            postRefresh();
            // In product-industry mode the choice is also written into the current user's
            // productIndustryUnionCode.
            if (!isUserIndustryMode()) {
                // 切换产品行业时，当前用户的行业也跟着切换
                getCurrentUser().productIndustryUnionCode = selectedIndustry.iuCode;
            }
        }
    }

    /**
     * An empty or null name becomes the all-city text, and a refresh happens only when the name
     * actually changes; for example, calling setCityName(null) while the label already reads
     * all-city changes nothing.
     */
    protected void setCityName(String cityName) {
        if (StringUtils.isEmpty(cityName)) {
            cityName = getString(R.string.text_all_city);
        }

        if (!cityName.equals(this.cityName)) {
            this.cityName = cityName;
            getNavigationBarHelper().navRightText.setText(this.cityName);

            postRefresh();
        }
    }

    /**
     * Default is user-industry mode; subclasses return false to use product-industry codes for
     * both the picker and the result lookup.
     */
    protected boolean isUserIndustryMode() {
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // 212 and 213 are the request codes used by the industry and city click listeners; results
        // with any other code, or any result that is not RESULT_OK, are ignored.
        if (requestCode == 212) {
            if (resultCode == RESULT_OK) {
                String code = intent
                        .getStringExtra("result_industryUnionCode");
                // The returned code is resolved with the constant table that matches the current
                // mode, so it must be the same mode that opened the picker.
                setSelectedIndustry(isUserIndustryMode() ? UserIndustryConstant
                        .getIndustryUniteCode(code)
                        : ProductIndustryConstant.getIndustryUniteCode(code));
            }
        } else if (requestCode == 213) {
            if (resultCode == RESULT_OK) {
                setCityName(intent.getStringExtra("result_cityName"));
            }
        }
    }

    private View.OnClickListener industryClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Clicks are ignored while a load is running, so a new filter cannot start during a
            // refresh.
            if (!isLoading()) {
                Intent intent = new Intent(getMainActivity(),
                        CityAndIndustryFilterSearchActivity.class);
                // The industry picker is opened with chooseType 2; the city picker uses 1.
                intent.putExtra(
                        "extra_chooseType",
                        2);
                
                // 当前可能的是用户行业，也可能是产品行业
                if (selectedIndustry != null) {
                    intent
                            .putExtra(
                                    "extra_industryUnionCode",
                                    selectedIndustry.iuCode);
                }

                // extra_industryType 1 is sent only in product-industry mode; in user-industry
                // mode the extra is left out.
                if (!isUserIndustryMode()) {
                    intent.putExtra(
                            "extra_industryType",
                            1);
                }

                AbstractIndustryAndCityNavFilterListActivity.this
                .startActivityForResult(intent,
                        212);
                getMainActivity()
                        .overridePendingTransition(R.anim.in_from_bottom,
                                R.anim.no_anim);
            }
        }
    };

    private final View.OnClickListener cityClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (!isLoading()) {
                Intent intent = new Intent(getMainActivity(),
                        CityAndIndustryFilterSearchActivity.class);
                intent
                        .putExtra(
                                "extra_chooseType",
                                1);
                // The current city is passed so the picker can start from it, and the all-city
                // text is offered as the only top option.
                intent.putExtra(
                        "extra_cityName",
                        cityName);
                intent
                        .putExtra(
                                "extra_optionTopHotCityArray",
                                new String[] { getString(R.string.text_all_city) });
                AbstractIndustryAndCityNavFilterListActivity.this
                        .startActivityForResult(intent,
                                213);
                getMainActivity()
                        .overridePendingTransition(R.anim.in_from_bottom,
                                R.anim.no_anim);

                // An analytics event is sent only when the host is SDRPlazaActivity and the parent
                // class name matches one of two known screens.
                if ( getMainActivity() instanceof SDRPlazaActivity) {

                    if (TradeActivity.class.getName().equals(parentActivityClassName)) {
                        MobclickAgentUtils.onEvent(getMainActivity(),  "CityChoosecity" ,"交易中供求信息中城市筛选点击" );
                    } else if (DiscoveryHomeActivity.class.getName().equals(parentActivityClassName)) {
                        MobclickAgentUtils.onEvent(getMainActivity(),  "CityChoosecity" , "发现中供求信息中城市筛选点击" );
                    }

                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must be read before any click, since the city listener compares against this value.
        this.parentActivityClassName = getIntent().getStringExtra(EXTRA_PARENT_ACTIVITY_CLASS_NAME);

        // The industry label is set here only if selectedIndustry is already non-null when
        // onCreate runs; otherwise the title keeps its existing text.
        if (selectedIndustry != null) {
            NavBarHelper.setArrowText(getNavigationBarHelper().titleLabel,
                    selectedIndustry.name);
        }
        getNavigationBarHelper().titleLabel.setOnClickListener(industryClickListener);
        
        getNavigationBarHelper().showBackButton();

        // The left and right slots get the same 78 dp width, converted to pixels with the screen
        // density, and the right text then fills its slot.
        float density = getResources().getDisplayMetrics().density;
        int myPendingEventNavWidth = DisplayUtil.dip2px(78, density);
        ViewGroup.LayoutParams layoutParams = getNavigationBarHelper().navRightLayout
                .getLayoutParams();
        layoutParams.width = myPendingEventNavWidth;
        getNavigationBarHelper().navRightLayout.setLayoutParams(layoutParams);

        layoutParams = getNavigationBarHelper().navLeftLayout
                .getLayoutParams();
        layoutParams.width = myPendingEventNavWidth;
        getNavigationBarHelper().navLeftLayout.setLayoutParams(layoutParams);

        layoutParams = getNavigationBarHelper().navRightText
                .getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        getNavigationBarHelper().navRightText.setLayoutParams(layoutParams);

        getNavigationBarHelper().navRightLayout.setVisibility(View.VISIBLE);
        // The right icon is hidden and the right text shows instead, reading the city or a
        // select-city prompt when cityName is empty.
        getNavigationBarHelper().navRight.setVisibility(View.GONE);
        getNavigationBarHelper().navRightText.setVisibility(View.VISIBLE);
        getNavigationBarHelper().navRightText
                .setText(StringUtils.isNotEmpty(cityName) ? cityName
                        : getString(R.string.text_select_city));
        getNavigationBarHelper().navRightText.setOnClickListener(cityClickListener);
    }
}

/*
 * Reuses the parent search list but loads records with the keyword in the slot
 * SearchSDRListActivity fills with its demand keyword. The "all" city labels become empty, and a
 * missing industry is sent as an empty code.
 */
package com.quadavik;

/**
 * 搜索——采购
 */
public class SearchDemandInnerListActivity extends SearchSupplyInnerListActivity {

    @Override
    public void loadData(boolean refresh) {
        needRefresh = refresh;
        prepareForLaunchData(needRefresh);

        String cityName = optionCity;
        if (getString(R.string.text_all).equals(cityName) || getString(R.string.text_all_city).equals(cityName)) {
            cityName = "";
        }
        
        getAppService().getSDRList(getPage(needRefresh), "", keyword, "", cityName, optionIndustry != null ? optionIndustry.iuCode : "", dataCallback);
    }
}

/*
 * Runs a keyword search for supply/demand (SDR) users inside a parent activity, filtered by city
 * and industry. loadData sends the request with the current filters, and dataCallback parses
 * Result.SDRList and posts the adapter update through mHandler. The title opens an industry picker
 * (request 212) and the right nav text opens a city picker (request 213). onActivityResult passes
 * the choices to setIndustry or setCityName, which redraw the nav bar and reload. A wrapping
 * scroll listener hides the keyboard and, on a fling, shows or hides the parent's search input
 * depending on scroll direction.
 */
package com.quadavik;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.quadavik.app.me.MeProfileActivity;
import com.quadavik.ui.NavBarHelper;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.MobclickAgentUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapter.SearchResultListAdapter;
import com.bellatro.client.android.adapterbean.SDRUserAdapterBean;
import com.bellatro.client.android.adapterbean.timeline.TimelineAdapterBean;
import com.bellatro.client.android.api.DelegatingCallback;
import com.bellatro.client.android.api.LoadCallback;
import com.bellatro.client.android.entity.constant.IndustryUniteCode;
import com.bellatro.client.android.entity.constant.ProductIndustryConstant;
import com.bellatro.client.android.entity.constant.UserIndustryConstant;

import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 供应（买家，卖家）子列表页
 *
 */
public class SearchSupplyInnerListActivity extends AbstractSDRAndProductParentActivity {

    /**
     * Obtained in onCreate and used only by the scroll wrapper to hide the soft keyboard on each
     * scroll-state change.
     */
    protected InputMethodManager inputMethodManager;
    protected SearchResultListAdapter listAdapter;

    /**
     * Response handler for searchSDRUsers: onFinish casts the raw result to JSONObject and
     * forwards it to handleResult, and errors go to notifyLaunchDataFail.
     */
    final LoadCallback<JSONObject> dataCallback = new DelegatingCallback() {

        // One buffer is reused for every response; it is cleared and refilled, then read later by
        // the posted Runnable.
        final ArrayList<TimelineAdapterBean> results = new ArrayList<TimelineAdapterBean>();

        // Parsing runs on the calling thread; the adapter is changed only inside the Runnable
        // posted to mHandler.
        public void handleResult(JSONObject result, LoadCallback.LoadState loadState) throws Exception {
            results.clear();
            results.addAll(parseUserList(result));
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // needRefresh was stored by loadData: true replaces the existing rows, false
                    // appends this page after them.
                    if(needRefresh)
                        listAdapter.clearItems();
                    listAdapter.addItems(results);
                    // The completion call below gets the refresh flag, and true as its second
                    // argument when this response held no users.
                    listAdapter.notifyDataSetChanged();

                    //通知刷新结束
                    notifyLaunchDataCompleted(needRefresh, results.isEmpty());
                }
            });
        }

        @Override
        public void onError(Exception e) {
            //通知刷新错误
            notifyLaunchDataFail(e);
        }

        @Override
        public void onFinish(Object result, LoadCallback.LoadState loadState) throws Exception {
            handleResult((JSONObject) result, loadState);
        }

    };

    /**
     * Parses the SDR user list from the "Result" object of the response.
     */
    Collection<? extends SDRUserAdapterBean> parseUserList(JSONObject jsonObject) throws JSONException {
        // Reads the array at Result.SDRList, passing an empty object and an empty array as the
        // fallbacks for the two lookups.
        JSONArray jsa = JSONUtils.getJSONArray(JSONUtils.getJSONObject(jsonObject, "Result", JSONUtils.EMPTY_JSONOBJECT), "SDRList", JSONUtils.EMPTY_JSONARRAY);
        final Collection<? extends SDRUserAdapterBean> users = SDRUserAdapterBean.createList(this, jsa);
        return users;
    }

    /**
     * Opens the city picker with choose type 1, the current city, and a single "all cities" entry
     * as the top hot city list.
     */
    final View.OnClickListener cityClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Taps are ignored while isLoading() reports true, so no picker opens over a request
            // in flight.
            if (!isLoading()) {
                Intent cityIntent = new Intent(getMainActivity(), CityAndIndustryFilterSearchActivity.class);
                cityIntent.putExtra("extra_chooseType", 1);
                cityIntent.putExtra("extra_cityName", optionCity);
                cityIntent.putExtra("extra_optionTopHotCityArray", new String[]{getString(R.string.text_all_city)});
                // 213 must match the city branch in onActivityResult, which reads result_cityName.
                startActivityForResult(cityIntent, 213);
                // The transition is applied to the parent activity, because getMainActivity
                // returns getParent().
                getMainActivity().overridePendingTransition(R.anim.in_from_bottom, R.anim.no_anim);
                MobclickAgentUtils.onEvent(getMainActivity(), "HP_Search_CityClick_v1635", "首页_综合搜索_点击城市切换");
            }
        }
    };

    /**
     * Opens the industry picker with choose type 2, the current industry code, or "" when none is
     * chosen.
     */
    final View.OnClickListener industryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!isLoading()) {
                Intent industryIntent = new Intent(getMainActivity(), CityAndIndustryFilterSearchActivity.class);
                industryIntent.putExtra("extra_chooseType", 2);
                industryIntent.putExtra("extra_industryUnionCode", optionIndustry != null ? optionIndustry.iuCode : "");
                industryIntent.putExtra("extra_optionIsUseAllIndustry", true);
                // The product search list asks for industry type 1 plus the product "use all"
                // flag; every other runtime class sends type 0.
                if (SearchSupplyInnerListActivity.this instanceof SearchProductInnerListActivity) {
                    industryIntent.putExtra("extra_industryType", 1);
                    industryIntent.putExtra("extra_industryAtProductIsUseAll", true);
                } else {
                    industryIntent.putExtra("extra_industryType", 0);
                }
                // 212 must match the industry branch in onActivityResult, which reads
                // result_industryUnionCode.
                startActivityForResult(industryIntent, 212);
                getMainActivity().overridePendingTransition(R.anim.in_from_bottom, R.anim.no_anim);
                MobclickAgentUtils.onEvent(getMainActivity(), "HP_Search_IndustryClick_v1635", "首页_综合搜索_点击行业切换");
            }
        }
    };

    final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The cast assumes every row in this adapter is an SDRUserAdapterBean; a null item is
            // ignored.
            SDRUserAdapterBean userBean = (SDRUserAdapterBean) parent.getItemAtPosition(position);
            if (userBean != null) {
                //点击的是自己
                if (userBean.getDynamicInfo().uid == getAppService().getLoginUser().uid) {
                    // Tapping your own entry, matched by uid against the logged-in user, opens
                    // your own profile screen instead.
                    startActivity(new Intent(getMainActivity(), MeProfileActivity.class));
                } else {
                    // Exact class-name comparison means only the demand list and this class log a
                    // profile event; any other subclass logs none.
                    String className = SearchSupplyInnerListActivity.this.getClass().getName();
                    if (SearchDemandInnerListActivity.class.getName().equals(className)) {
                        MobclickAgentUtils.onEvent(getMainActivity(), "HP_Search_Buyer_Userprofile_v1635", "首页_综合搜索_买家_查看用户profile");
                    } else if (SearchSupplyInnerListActivity.class.getName().equals(className)) {
                        MobclickAgentUtils.onEvent(getMainActivity(), "HP_Search_Seller_Userprofile_v1635", "首页_综合搜索_卖家_查看用户profile");
                    }
                    Intent profileIntent = new Intent(getMainActivity(), UserProfileActivity.class);
                    profileIntent.putExtra("extra_uid", userBean.getDynamicInfo().uid);
                    // Carries the row's statistics bean to the profile screen under the shared
                    // extra key.
                    profileIntent.putExtra(EXTRA_PARENT_SEARCH_LIST_RESULT_BACK_STATISTICS_BEAN, userBean.mSearchListResultBackStatisticsBean);
                    getMainActivity().startActivity(profileIntent);
                }
            }
        }
    };

    /**
     * Called from onCreate after the layout is set, so getListView() returns the list from
     * pull_to_refresh_listview.
     */
    void initListAdapter() {
        listAdapter = new SearchResultListAdapter(this, getListView(), 1);

        setListAdapter(listAdapter);

        final ListView listView = getListView();
        listView.setOnItemClickListener(itemClickListener);

        // Row actions for private messages go to the helper's shared listener.
        listAdapter.adapterActionListener = getActivityHelper().privateMessageClickListener;
    }

    /**
     * Returns the hosting activity; the scroll wrapper checks it for null before using it.
     */
    @Override
    protected Activity getMainActivity() {
        return getParent();
    }

    /**
     * Stores the refresh flag for dataCallback, prepares the UI, then sends one search request
     * with the current filters.
     */
    @Override
    public void loadData(boolean needRefresh) {
        this.needRefresh = needRefresh;

        //1.通知界面刷新
        prepareForLaunchData(this.needRefresh);

        final String areaCode = optionCity;
        // If optionCity equals the "all" or "all cities" string, an empty city code is sent; any
        // other value, null included, is sent unchanged.
        final String searchCityCode = (getString(R.string.text_all).equals(areaCode) || getString(R.string.text_all_city).equals(areaCode)) ? "" : areaCode;
        final String industryUnionCode = optionIndustry != null ? optionIndustry.iuCode : "";
        // getPage chooses the page from the refresh flag; the two empty strings are sent as given.
        getAppService().searchSDRUsers(getPage(this.needRefresh), keyword, "", "", searchCityCode, industryUnionCode, dataCallback);

    }


    /**
     * A null name becomes ""; only a real change redraws and reloads, so picking the same city
     * again does nothing.
     */
    public final void setCityName(String cityName) {
        if (cityName == null)
            cityName = "";
        if (!cityName.equals(optionCity)) {
            optionCity = cityName;
            //更新View
            postNavControlsInvalidate();
            postRefresh();
        }
    }

    /**
     * Unlike setCityName, this always redraws and reloads, even for the same industry; null shows
     * the "all industries" label.
     */
    public final void setIndustry(IndustryUniteCode industry) {
        this.optionIndustry = industry;
        //更新View
        postNavControlsInvalidate();
        postRefresh();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that are not RESULT_OK are ignored for both request codes.
        if (requestCode == 212) {
            if (resultCode == Activity.RESULT_OK) {
                final String iuCode = data.getStringExtra("result_industryUnionCode");
                // The picker's code is resolved against product industries for the product list
                // and against user industries otherwise.
                if (this instanceof SearchProductInnerListActivity) {
                    setIndustry(ProductIndustryConstant.getIndustryUniteCode(iuCode));
                } else {
                    setIndustry(UserIndustryConstant.getIndustryUniteCode(iuCode));
                }
            }
        } else if (requestCode == 213) {
            if (resultCode == Activity.RESULT_OK) {
                setCityName(data.getStringExtra("result_cityName"));
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, and the list adapter is bound after it.
        super.setContentView(R.layout.pull_to_refresh_listview);
        super.onCreate(savedInstanceState);
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        initListAdapter();
        postNavControlsInvalidate();
        // Passing null installs the wrapper with no downstream listener, so only the keyboard and
        // search-input behaviour runs.
        setOnScrollListener(null);

    }

    /**
     * The title shows the industry name or "all industries" and opens the industry picker. The
     * right text shows the city or a "select city" prompt and opens the city picker.
     */
    public void postNavControlsInvalidate() {
        //左侧
        String optionIndustryText = optionIndustry != null ? optionIndustry.name : getString(R.string.text_all_industry);

        NavBarHelper.setArrowText(getNavigationBarHelper().titleLabel, optionIndustryText);
        getNavigationBarHelper().titleLabel.setOnClickListener(industryClickListener);

        //右边
        getNavigationBarHelper().showBackButton();
        getNavigationBarHelper().navRightLayout.setVisibility(View.VISIBLE);
        getNavigationBarHelper().navRight.setVisibility(View.GONE);
        getNavigationBarHelper().navRightText.setVisibility(View.VISIBLE);
        if (StringUtils.isEmpty(optionCity)) {
            NavBarHelper.setArrowText(getNavigationBarHelper().navRightText, getString(R.string.text_select_city));
        } else {
            NavBarHelper.setArrowText(getNavigationBarHelper().navRightText, optionCity);
        }
        getNavigationBarHelper().navRightText.setOnClickListener(cityClickListener);
    }


    @Override
    public void setOnScrollListener(final AbsListView.OnScrollListener l) {
        // The wrapper forwards every callback to l when it is non-null, after its own handling.
        super.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Set on touch-scroll so that the next onScroll records the item where the gesture
            // started.
            boolean resetScrollStart = false;
            int scrollStartItem;
            int lastFirstVisibleItem;

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Example: a touch sets start and last to 0. The next onScroll at item 5 sets
                // start to 5, and scrolling on to item 9 sets last to 9.
                if (resetScrollStart) {
                    scrollStartItem = firstVisibleItem;
                    resetScrollStart = false;
                }
                lastFirstVisibleItem = firstVisibleItem;
                if (l != null)
                    l.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // A null parent or no focused view throws inside the try, and the exception is
                // discarded.
                if (inputMethodManager.isActive()) {
                    try {
                        inputMethodManager.hideSoftInputFromWindow(getMainActivity().getCurrentFocus().getWindowToken(), 0); //强制隐藏键盘
                    } catch (Exception igored) {
                    }
                }


                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    resetScrollStart = true;
                    scrollStartItem = lastFirstVisibleItem = 0;
                } else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                    Activity activity = getMainActivity();
                    if (activity != null && activity instanceof CompoundSDRAndProductSearchResultActivity) {
                        CompoundSDRAndProductSearchResultActivity mainActivity = ((CompoundSDRAndProductSearchResultActivity) activity);
                        // Continuing the example, 9 > 5 hides the search input; if last is equal
                        // to or below start, the input is shown.
                        if (lastFirstVisibleItem > scrollStartItem) {//上滑
                            mainActivity.hideSearchInput();
                        } else {
                            mainActivity.showSearchInput();
                        }
                    }
                }
                if (l != null)
                    l.onScrollStateChanged(view, scrollState);
            }
        });

    }
}

/*
 * Shows the seller's list of purchase leads, filtered either by the user's own main industries or
 * by one hot-category tag picked from a tag bar. onCreate reads the user's industry codes, fills
 * the header text and tag bar, or asks the user to choose industries when none are usable. Every
 * filter change goes through loadPurchaseList, which requests a page using the shared currentTime
 * cursor and fills the adapter on the handler thread. Hot tags are kept per user in
 * SharedPreferences and rebuilt from IndustryChangeEvent and tag clicks. A scroll listener hides
 * the top bar while scrolling down and shows it when scrolling back up or near the top.
 */
package com.quadavik.app.takebusiness;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.im.android.eventbus.EventBus;

import com.quadavik.AbstractListActivity;
import com.quadavik.R;
import com.quadavik.event.BidCountChangedEvent;
import com.quadavik.event.IndustryChangeEvent;
import com.quadavik.event.chat.ChatListRefreshEvent;
import com.quadavik.app.industrycontrols.BusinessChooseActivity;
import com.quadavik.ui.DialogButtonListeners;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.MobclickAgentUtils;
import com.bellatro.client.android.adapter.PurchaseAdapter;
import com.bellatro.client.android.adapterbean.PurchaseAdapterBean;
import com.bellatro.client.android.api.ApiCallback;
import com.bellatro.client.android.api.ApiRequest;
import com.bellatro.client.android.entity.constant.IndustryUniteCodeNew;
import com.bellatro.client.android.entity.constant.ProductIndustryConstantNew;
import com.bellatro.client.android.view.TagView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商机列表页（卖 - 接活儿列表）
 */
public class TakeBusinessListActivity extends AbstractListActivity {

	// 获取每条记录的当前时间 初始化为0 用于分页请求
	private long currentTime;
	/**
	 * Whether the load in progress replaces the list (true) or appends a page; the callback's
	 * run() reads this field rather than its own argument.
	 */
	private boolean isRefresh;
	
	@ViewInject(R.id.ln_top_view)
	private View topView;
	@ViewInject(R.id.business_top_tagview)
	private TagView tagView;
	@ViewInject(R.id.ln_main)
	private LinearLayout mainLayout;
	@ViewInject(R.id.tx_main)
	private TextView mainText;
	
	/**
	 * Created in onCreate; every load, refresh and bid-count update goes through this one adapter.
	 */
	private PurchaseAdapter adapter;
	
	// 当前登录用户所在的行业
	JSONArray userIndustryCodes = new JSONArray();
	// 用户选择的热门标签列表
	ArrayList<String> hotCategoryList = new ArrayList<String>();
	/**
	 * The same hot tags as hotCategoryList in JSON form; this is what gets saved to and shown from
	 * SharedPreferences, capped at six codes.
	 */
	JSONArray hotCategoryCodes = new JSONArray();
	/**
	 * Codes of the user's main industries; passed to BusinessChooseActivity as the current
	 * selection.
	 */
	ArrayList<String> industryList = new ArrayList<String>();
	/**
	 * Codes used by the current filter, either userIndustryCodes or a one-element array holding a
	 * single tag; loadData reloads with these.
	 */
	JSONArray currentCodes = new JSONArray();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// mainLayout is used right after super.onCreate and is never assigned in this class, so
		// the @ViewInject fields must be filled by the time super.onCreate returns.
		super.setContentView(R.layout.take_business_list);
		super.onCreate(savedInstanceState);
		
		mainLayout.setOnClickListener(fillScopeClickListener);
		
		adapter = new PurchaseAdapter(this, this.getListView());        
        setListAdapter(adapter);
        
        getListView().setOnItemClickListener(getActivityHelper().purchaseItemClickListener);
        getListView().setOnScrollListener(scrollListener);
        
        // A null list is turned into an empty array so the length checks below work; currentCodes
        // then points at the very same array object.
        userIndustryCodes = getCurrentUser().getIndustryCodes();
        if (userIndustryCodes == null) {
        	userIndustryCodes = new JSONArray();
        }
        currentCodes = userIndustryCodes;

        for (int i = 0; i < userIndustryCodes.length(); i++) {
            final String iuCodeTag = userIndustryCodes.optString(i);
            industryList.add(iuCodeTag);
        }
        if (userIndustryCodes.length() != 0) {
            mainText.setText(ProductIndustryConstantNew.getCodesName(userIndustryCodes));
            mainText.setTextColor(Color.BLACK);
        
            // Only the first code is used to find the parent industry whose children feed the tag
            // bar; a code with no known entry sends the user to the choose dialog instead.
            IndustryUniteCodeNew industryUniteCode = ProductIndustryConstantNew.getIndustryUniteCode(industryList.get(0));
            if (industryUniteCode != null) {
            	loadCategoryTags(industryUniteCode.parentIUCode, false);
            	tagView.setSelectUiMainSales(getString(R.string.text_my_business));
            } else {
            	showChooseBusinessDialog();
            }
        } else {
        	showChooseBusinessDialog();
        }
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void loadData(boolean isReload) {
		// Reloads or pages with whatever filter was chosen last, the user's own codes or a single
		// tag.
		loadPurchaseList(isReload, currentCodes);
	}
	
	@Override
	protected Activity getMainActivity() {
		// When this screen is hosted inside a parent activity, dialogs and analytics use the
		// parent as their context.
		return this.getParent() != null ? getParent() : this;
	}
	
	@Override
	protected int getActivityFinishAminationAction() {
		return ACTIVITY_FINISH_WAY_IS_SLIDE_RIGHT_OUT;
	}
	
	 /**
     * 随机指定范围内N个不重复的数<br>
     * 最简单最基本的方法
     * @param data 随机行业Code的列表
     * @param num  随机总数
     */
    private ArrayList<IndustryUniteCodeNew> randomSample(List<IndustryUniteCodeNew> data, int num)
    {
        // temp collects the chosen indexes in pick order; array marks taken slots with -1, and its
        // default zeros mean free.
        int[] temp = new int[num];

        int[] array = new int[data.size()];

        // count keeps the requested total while num counts down, so count - num is the next free
        // slot in temp; n is how many items are still free.
        int count = num, index, key = 0, n = data.size();

        for (int i = 0; i < count; i++)
        {
            // Picks a rank among the n free items; the inner loop walks the array counting free
            // slots and takes the one whose count equals rank + 1. Example: 8 items, slot 2
            // already taken, rank 2 gives the third free slot, index 3.
            index = (int) (Math.random() * n);

            for (int j = key; j < array.length; j++)
            {
                if (array[j] != -1)
                {
                    key++;

                    if (key == index + 1)
                    {
                        array[j] = -1;
                        temp[count - num] = j;
                    }
                }
            }
            // One fewer item is free, so the next rank is drawn from a smaller range and the same
            // slot can't be picked twice.
            n--;
            key = 0;
            num--;
        }
        ArrayList<IndustryUniteCodeNew> result = new ArrayList<IndustryUniteCodeNew>();
        for (int i = 0; i < count; i++)
        {
            result.add(data.get(temp[i]));
        }
        return result;
    }
    
	/**
	 * The file name and the key are both built from the user's uid, so each user keeps a separate
	 * hot-tag list.
	 */
	public void saveHotCategories() {
		final SharedPreferences pref = this.getSharedPreferences("categoryHotAry"
		        + this.getCurrentUser().uid, Context.MODE_PRIVATE);
		pref.edit().putString("categoryHotAry" + this.getCurrentUser().uid, hotCategoryCodes.toString()).commit();
	}
	
	/**
	 * Fills the tag bar from the saved hot tags, or, when there are none or isDif asks to drop
	 * them, from up to six random children of parentCode. If the stored text does not parse as a
	 * JSON array, the exception is printed and hotCategoryCodes keeps its earlier contents.
	 */
	public void loadCategoryTags(String parentCode, boolean isDif) {
        final SharedPreferences pref = this.getSharedPreferences("categoryHotAry"
                + this.getCurrentUser().uid, Context.MODE_PRIVATE);
        String jsonStr = pref.getString("categoryHotAry" + this.getCurrentUser().uid, "");

        try {
            hotCategoryCodes = new JSONArray(jsonStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // isDif is true after the main industries change, so tags from the old industry are
        // dropped and a new sample is drawn.
        if (isDif) {
        	hotCategoryList.clear();
            hotCategoryCodes = new JSONArray();
        }
        for (int j = 0; j < hotCategoryCodes.length(); j++) {
            final String iuCodeTag = hotCategoryCodes.optString(j);
            hotCategoryList.add(iuCodeTag);
        }
		
		// With no saved tags, the children of parentCode are used: all of them if there are six or
		// fewer, otherwise six picked at random. The sample is put in memory here only;
		// saveHotCategories is called separately.
		if (hotCategoryCodes.length() == 0) {
            ArrayList<IndustryUniteCodeNew> random = new ArrayList<IndustryUniteCodeNew>();

            random.clear();
            for (IndustryUniteCodeNew item : ProductIndustryConstantNew.list(parentCode)) {
                random.add(item);
            }
            if (random.size() > 6) {
            	random = randomSample(random, 6);
            }

            for (IndustryUniteCodeNew k : random) {
                hotCategoryCodes.put(k.iuCode);
                hotCategoryList.add(k.iuCode);
            }

            tagView.addMainSalesData(random, tagClickListener);
        } else {
        	tagView.addMainSalesData(ProductIndustryConstantNew.getIndustryUniteCodeNews(hotCategoryCodes), tagClickListener);
        }
    }
    
    
	/**
	 * Marks the header as not filled in, offers a jump to BusinessChooseActivity for picking
	 * several industries, and still fills the tag bar from the user's parent industry so the
	 * screen isn't empty.
	 */
	public void showChooseBusinessDialog() {
		mainText.setText(R.string.text_me_activity_job_not_write);
        mainText.setTextColor(Color.GRAY);

        new AlertDialog.Builder(getMainActivity()).setMessage(R.string.text_take_dialog_title)
                .setPositiveButton(R.string.text_take_dialog_title_1, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        final Intent intent = new Intent(TakeBusinessListActivity.this,
                                BusinessChooseActivity.class);
                        intent.putExtra("extra_single_choose", false);
                        intent.putStringArrayListExtra("extra_industry_list",
                                industryList);
                        intent.putExtra("extra_type", 0);
                        startActivity(intent);
                    }
                }).setNegativeButton(R.string.text_take_dialog_title_2, DialogButtonListeners.dismissListener).show();
        
        loadCategoryTags(getCurrentUser().parentIndustryCode, false);
	}
	
	/**
	 * isRefresh true starts from the first page: currentTime is reset to 0 and the top bar is
	 * shown again. Otherwise the saved currentTime asks for the page after the last one loaded.
	 */
	public void loadPurchaseList(boolean isRefresh, final JSONArray codes) {
		// 初始化数据
		this.isRefresh = isRefresh;
		prepareForLaunchData(this.isRefresh);
		
		if (this.isRefresh) {
			currentTime = 0;
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					if (topView.getVisibility() != View.VISIBLE) {
						topView.setVisibility(View.VISIBLE);
					}
				}
				
			});
		}
		// The callback also acts as a Runnable: parseData fills purchaseBeans and then posts the
		// callback itself to mHandler, so run() updates the adapter there.
		ApiCallback callback = new ApiCallback() {
			
			ArrayList<PurchaseAdapterBean> purchaseBeans = new ArrayList<PurchaseAdapterBean>();
			
			@Override
			public void onFinish(Object obj, ApiRequest.RequestInfo requestInfo) throws Exception {
				parseData((JSONObject) obj, requestInfo);
			}
			
			/***
			 * 解析数据处理
			 * @param json
			 * @param requestInfo
			 * @throws Exception
			 */
			public void parseData(JSONObject json, ApiRequest.RequestInfo requestInfo) throws Exception {
				json = JSONUtils.getJSONObject(json, "Result", JSONUtils.EMPTY_JSONOBJECT);
				json = JSONUtils.getJSONObject(json, "data", JSONUtils.EMPTY_JSONOBJECT);
				
				JSONArray purchase = JSONUtils.getJSONArray(json, "purchaseList", JSONUtils.EMPTY_JSONARRAY);
				// The server's currentTime becomes the paging cursor; when it is missing or 0, the
				// creation time of the last item in the page is used instead.
				currentTime = JSONUtils.getLong(json, "currentTime", 0);
				purchaseBeans.clear();
				purchaseBeans.addAll(PurchaseAdapterBean.parseList(purchase, 2, System.currentTimeMillis()));
				if (currentTime == 0 && purchaseBeans.size() > 0) {
					currentTime = purchaseBeans.get(purchaseBeans.size() - 1).mCreateTime;
				}
				
				// 返回UI线程处理
				mHandler.post(this);
			}
			
			@Override
			public void onError(Exception ex) {
				// 初始化数据失败处理
				notifyLaunchDataFail(ex);
			}
			
			/***
			 * UI线程处理
			 */
			@Override
			public void run() {
				// A refresh clears the old rows before adding the new page; a later page is
				// appended.
				if (TakeBusinessListActivity.this.isRefresh) {
					//清除数据
					adapter.clearItems();
				}
				adapter.addItems(purchaseBeans);
				adapter.notifyDataSetChanged();
				
				// 标记干掉ListView焦点
				getListView().setFocusable(false);
				// 通知数据加载完成
				notifyLaunchDataCompleted(TakeBusinessListActivity.this.isRefresh, purchaseBeans.isEmpty());
				
				// Cleared after use because the same list object is filled again by the next
				// response for this callback.
				purchaseBeans.clear();
				
				// 刷新的是用户自己的主营（或用户未填写主营）时清零提醒
				final boolean isOwnCodes = TakeBusinessListActivity.this.isRefresh
						&& (JSONUtils.isEmpty(getCurrentUser().getIndustryCodes())
						|| (codes != null && codes.toString().equals(getCurrentUser().industryCodesText)));
				
				if (isOwnCodes) {
					getMessageCentre().setNewPurchaseCount(0);
					getMessageCentre().setNewPurchaseTipCount(0);
					EventBus.getDefault().post(new ChatListRefreshEvent());
				}
				
			}
		};
		// The request uses currentTime as read here, so for a refresh it is always 0.
		getAppService().getPurchaseList(codes, currentTime, callback);
	}
    
    /**
     * Updates the bid count of every loaded row whose id matches the event and redraws the visible
     * rows.
     */
    public void onEventMainThread(BidCountChangedEvent event) {
		if (event != null) {
			for (PurchaseAdapterBean item: adapter.getItems()) {
				if (item.mId == event.purchaseId) {
					item.mBidSum = event.bidSum;
					getListView().invalidateViews();
				}
			}
		}
	}
    
    public void onEventMainThread(IndustryChangeEvent event) {
		if (event != null) {
			// Type 0 means the user saved new main industries; any other type means a hot tag was
			// picked from the full tag list.
			if (event.type == 0) {
				// 修改了主营行业
				industryList.clear();
				industryList = event.codes;
				userIndustryCodes = new JSONArray();
				if (industryList != null && industryList.size() > 0) {
					for (String code : industryList) {
						userIndustryCodes.put(code);
					}
					mainText.setText(ProductIndustryConstantNew.getCodesName(userIndustryCodes));
					mainText.setTextColor(Color.BLACK);
					// isDif true drops the saved hot tags and samples fresh ones under the new
					// first industry, and saveHotCategories then stores that sample.
					loadCategoryTags(ProductIndustryConstantNew.getIndustryUniteCode(industryList.get(0)).parentIUCode, true);
					saveHotCategories();
					tagView.setSelectUiMainSales(getString(R.string.text_my_business));
				} else {
					mainText.setText(R.string.text_me_activity_job_not_write);
					mainText.setTextColor(Color.GRAY);
					AlertDialog dialog = new AlertDialog.Builder(getMainActivity())
							.setMessage(R.string.text_take_dialog_title)
							.setPositiveButton(R.string.text_take_dialog_title_1, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									final Intent intent = new Intent(TakeBusinessListActivity.this,
											BusinessChooseActivity.class);
									intent.putExtra("extra_single_choose", false);
									intent.putStringArrayListExtra("extra_industry_list",
											industryList);
									intent.putExtra("extra_type", 0);
									startActivity(intent);
								}
							}).setNegativeButton(R.string.text_take_dialog_title_2, DialogButtonListeners.dismissListener).show();
					// The dialog is already shown at this point, so getButton returns the real
					// buttons.
					dialog.getButton(DialogInterface.BUTTON_POSITIVE).setFocusable(false);
					dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setFocusable(false);
					userIndustryCodes = new JSONArray();
					tagView.setSelectUiMainSales("");
				}
				// After either branch, the new codes (possibly an empty array) are sent to the
				// server, become the current filter, trigger a refresh and are saved to the local
				// user.
				getAppService().updateUserIndustry(userIndustryCodes.toString(), null);
				currentCodes = userIndustryCodes;
				loadPurchaseList(true, currentCodes);
				getCurrentUser().industryCodesText = userIndustryCodes.toString();
				getCurrentUser().save();
			} else {
				// 选择了一个热门标签
				String code = event.code;
				IndustryUniteCodeNew industryUniteCode = ProductIndustryConstantNew.getIndustryUniteCode(code);
				if (industryUniteCode != null) {
					// Moves the picked code to the front of the hot list, removing an earlier copy
					// first; removing inside the loop is followed straight away by break.
					for (String tag : hotCategoryList) {
						if (tag.equals(code)) {
							hotCategoryList.remove(tag);
							break;
						}
					}
					hotCategoryList.add(0, code);
					JSONArray hotCodes = new JSONArray();
					// Copies at most six codes: the check runs after each put, so the loop stops
					// once the sixth is added. Example: list [g,a,b,c,d,e,f] gives [g,a,b,c,d,e];
					// hotCategoryList itself is not trimmed.
					for (int i = 0; i < hotCategoryList.size(); i++) {
						hotCodes.put(hotCategoryList.get(i));
						if (hotCodes.length() > 5) {
							break;
						}
					}
					hotCategoryCodes = hotCodes;
					JSONArray codes = new JSONArray();
					codes.put(code);
					currentCodes = codes;
					loadPurchaseList(true, currentCodes);
					ArrayList<IndustryUniteCodeNew> industryUniteCodeNews = ProductIndustryConstantNew.getIndustryUniteCodeNews(hotCategoryCodes);
					tagView.addMainSalesData(industryUniteCodeNews, tagClickListener);
					saveHotCategories();
					tagView.setSelectUiMainSales(industryUniteCode.name);
				}
			}
		}
	}
	
	/**
	 * Opens the multi-choice industry picker with the current industries preselected and logs an
	 * analytics event.
	 */
	View.OnClickListener fillScopeClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			final Intent intent = new Intent(TakeBusinessListActivity.this, BusinessChooseActivity.class);
			intent.putExtra("extra_single_choose", false);
			intent.putStringArrayListExtra("extra_industry_list", industryList);
			intent.putExtra("extra_type", 0);
			startActivity(intent);
			MobclickAgentUtils.onEvent(getMainActivity(), "Sell_PurchaseList_FillBusinessScope_v170",
					"\u5356_\u62a2\u5355\u62a5\u4ef7_\u586b\u5199/\u4fee\u6539\u4e3b\u8425");
		}
		
	};
	
	TagView.OnTagSelectListener tagClickListener = new TagView.OnTagSelectListener() {

		@Override
		public void onTagSelect(String tag, boolean value) {
			// The tag "99" switches back to the user's own industries and "100" opens a
			// single-choice picker for more hot tags; any other tag is an industry code that
			// becomes the only filter.
			if (tag.equals("99")) {

                currentCodes = userIndustryCodes;
                loadPurchaseList(true, currentCodes);
                tagView.setSelectUiMainSales(getString(R.string.text_my_business));
                
                MobclickAgentUtils.onEvent(getMainActivity(), "Sell_PurchaseList_Label_MyBusinessScope_v170",
                        "\u5356_\u62a2\u5355\u62a5\u4ef7_\u70ed\u95e8\u6807\u7b7e_\u6211\u7684\u4e3b\u8425");
            } else if (tag.equals("100")) {
                final Intent intent = new Intent(TakeBusinessListActivity.this,
                        BusinessChooseActivity.class);
                intent.putExtra("extra_single_choose", true);
                intent.putExtra("extra_not_choose", true);
                intent.putExtra("extra_title",
                        TakeBusinessListActivity.this.getResources().getString(R.string.text_business_hot_title));
                intent.putStringArrayListExtra("extra_industry_list",
                        industryList);
                intent.putExtra("extra_type", 1);
                intent.putExtra("extra_is_show_empty_data", false);
                startActivity(intent);

                MobclickAgentUtils.onEvent(getMainActivity(), "Sell_PurchaseList_Label_More_v170",
                        "\u5356_\u62a2\u5355\u62a5\u4ef7_\u70ed\u95e8\u6807\u7b7e_\u66f4\u591a");
            } else {
                IndustryUniteCodeNew industry = ProductIndustryConstantNew.getIndustryUniteCode(tag);
                tagView.setSelectUiMainSales(industry.name);
                
                JSONArray codes = new JSONArray();
                codes.put(tag);
                
                currentCodes = codes;
                loadPurchaseList(true, currentCodes);
                
                MobclickAgentUtils.onEvent(getMainActivity(), "Sell_PurchaseList_Label_OtherLabel_v170",
                        "\u5356_\u62a2\u5355\u62a5\u4ef7_\u70ed\u95e8\u6807\u7b7e_\u5176\u4ed6\u70ed\u95e8\u6807\u7b7e");
            }
		}
		
	};
	
	/**
	 * Shows the top bar when the last visible row has moved back above the one recorded at the
	 * last scroll, or is within the first two rows; otherwise hides it. Example: lastPosition 10
	 * and a new position of 7 shows it.
	 */
	private final AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        int lastPosition = 0;
        
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
            	int pos = view.getLastVisiblePosition();
                // 下拉、上拉或者滑翔状态
                if (pos < lastPosition || pos <= 1) {
                	if (topView.getVisibility() != View.VISIBLE) {
    					topView.setVisibility(View.VISIBLE);
    				}
                } else {
                	if (topView.getVisibility() != View.GONE) {
    					topView.setVisibility(View.GONE);
    				}
                }
            }
            // FLING falls through to TOUCH_SCROLL, so the recorded position is updated in both
            // states but not on IDLE; after a scroll the IDLE check compares with the position
            // seen when the scroll began.
            switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                // 下拉、上拉或者滑翔状态
                // 甩动
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                // 下拉、上拉状态
                // 点触间
                lastPosition = view.getLastVisiblePosition();
            }
        }
        
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                int visibleItemCount, int totalItemCount) {
        }
    };
    
    
}

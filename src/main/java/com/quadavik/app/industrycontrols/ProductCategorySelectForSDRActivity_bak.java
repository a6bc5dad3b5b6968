/*
 * Shows a two-pane industry picker: the left list holds the top-level industries, and the right
 * tag view holds the sub-industries of whichever top-level row is highlighted. Options read from
 * the launching intent decide which rows and tags appear: whether empty purchase or product
 * categories are shown, whether an "全部" entry is added, and whether the screen was opened from
 * product search. Checking or unchecking a tag updates the shared selectedIndustries list, the
 * count badge on the highlighted row and the label of the confirm button. Confirming posts the
 * selection on EventBus and closes the screen.
 */
package com.quadavik.app.industrycontrols;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.im.android.eventbus.EventBus;

import com.quadavik.R;
import com.quadavik.SearchProductListActivity;
import com.quadavik.event.IndustrySelectEvent;
import com.bellatro.android.util.StringUtils;
import com.quadavik.AbstractBaseActivity;
import com.bellatro.client.android.entity.constant.IndustryUniteCodeNew;
import com.bellatro.client.android.entity.constant.ProductIndustryConstantNew;
import com.bellatro.client.android.view.TagView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;

/**
 * 选择产品-请选择企业业务
 * 
 */
public class ProductCategorySelectForSDRActivity_bak extends AbstractBaseActivity {

	/**
	 * 从listview里选择我的主营
	 */
	@ViewInject(R.id.list1)
	private ListView listView;

	@ViewInject(R.id.business_tagview)
	private TagView tagView;

	/**
	 * Created in initListView; loadIndustries, updateCount and updateItemCounts all read it, so
	 * they must run after that call.
	 */
	private IndustryAdapter adapter;
	/**
	 * When true, loadIndustries builds the tags with no checked entries instead of the current
	 * selection.
	 */
	private boolean notChoose;
	private String title;	//标题
	public int selectType;	//选择类型
	private boolean showEmptyPurchase = true;	//是否显示所有的采购产品分类
	private boolean showEmptyProduct = true;	//是否显示所有的供应产品分类
	public boolean needAllIndustry;	//是否需要加上全部按钮
	private String[] excludedIuCodes;		//被排除的IuCodes

	ArrayList<String> selectedIndustries = new ArrayList<String>();
	ArrayList<IndustryUniteCodeNew> industries = new ArrayList<IndustryUniteCodeNew>();
	/**
	 * Upper limit checked in tagListener: once 10 codes are selected, a further check only shows a
	 * toast.
	 */
	public final int maxChoose = 10;				//最大可以选择多少个
	private boolean fromSearch = false;					//是否从产品搜索页进来

	/**获取意图的参数
	 * 
	 */
	private void readIntentExtras() {

		// True only when getPACN() returns the class name of SearchProductListActivity; search
		// mode then keeps only categories whose product count is above zero and adds "全部" entries.
		fromSearch = SearchProductListActivity.class.getName().equals(getPACN());
		notChoose = getIntent().getBooleanExtra("extra_not_choose", false);
		title = getIntent().getStringExtra("extra_title");
		selectType = getIntent().getIntExtra("extra_type", 4);
		// Both visibility flags default to true, so categories with zero counts are shown unless
		// the caller passes false.
		showEmptyPurchase = getIntent().getBooleanExtra("extra_is_show_empty_purchase_count_industry_data", true);
		showEmptyProduct = getIntent().getBooleanExtra("extra_is_show_empty_product_count_industry_data", true);
		needAllIndustry = getIntent().getBooleanExtra("extra_is_need_all_industry", false);
		selectedIndustries = getIntent().getStringArrayListExtra("extra_industry_list");
		// The extra may be absent, so null becomes an empty list; later code calls size() and
		// add() on it without checking.
		if(selectedIndustries==null) selectedIndustries = new ArrayList<String>();
	}

	@Override
	public Activity getMainActivity() {
		return this;
	}

	public void initNavigationBar() {
		getNavigationBarHelper().navRightLayout.setVisibility(View.VISIBLE);
		getNavigationBarHelper().navRightText.setVisibility(View.VISIBLE);
		getNavigationBarHelper().navRightText.setText(R.string.text_ok);
		getNavigationBarHelper().navRightText.setOnClickListener(okClickListener);
		// Type 2 swaps the back arrow for a cancel text and uses a fixed title; every other type
		// shows the back button and the title extra, or the default business title when that extra
		// is empty.
		if (selectType==2) {
			getNavigationBarHelper().navLeftText.setText(R.string.text_cancel);
			getNavigationBarHelper().titleLabel.setText(R.string.text_industry_title);
			getNavigationBarHelper().navLeft.setVisibility(View.GONE);
			getNavigationBarHelper().navLeftText.setVisibility(View.VISIBLE);
			getNavigationBarHelper().navLeftText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					NBSEventTraceEngine.onClickEventEnter(v, this);
					finish();
					NBSEventTraceEngine.onClickEventExit();
				}
			});
		} else {
			getNavigationBarHelper().showBackButton();
			if (StringUtils.isNotEmpty(title)) {
				getNavigationBarHelper().titleLabel.setText(title);
			} else {
				getNavigationBarHelper().titleLabel.setText(R.string.text_business_title);
			}
		}
	}

	/**
	 * Reads the count at position and writes the result to the highlighted row; the callers pass
	 * adapter.selectedPosition, so both refer to the same row. For example, a badge of 2 with plus
	 * -1 becomes 1, and getView hides the badge at 0.
	 */
	public void updateCount(int position, int plus) {
		int count = adapter.items.get(position).count + plus;
		adapter.items.get(adapter.selectedPosition).count = count;
		adapter.notifyDataSetChanged();
	}

	public void initListView() {
		adapter = new IndustryAdapter(getMainActivity());
		listView.setAdapter(adapter);
		listView.setSelection(0);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				NBSEventTraceEngine.onItemClickEnter(view, position, this);
				// Highlights the tapped row before rebuilding its tags, so getView repaints it
				// with the selected colours.
				adapter.selectedPosition = position;
				adapter.notifyDataSetChanged();
				// The adapter's getItem returns a CountedIndustry, so the cast yields the
				// top-level industry whose children are listed.
				IndustryUniteCodeNew ic = ((CountedIndustry) parent.getAdapter().getItem(position)).industry;
				industries.clear();
				if (ic != null && StringUtils.isNotEmpty(ic.iuCode)) {
					IndustryUniteCodeNew[] ics = ProductIndustryConstantNew.list(ic.iuCode);
					for (IndustryUniteCodeNew s : ics) {
						// Only one branch runs for each pair of flags. For example, with
						// showEmptyProduct true and showEmptyPurchase false, a child is kept only
						// if its purchase count is above zero, and with both false it needs both
						// counts above zero.
						if (showEmptyProduct&&showEmptyPurchase) {
							
							// With both flags true, search mode still drops children that have no
							// products; outside search every child is kept.
							if (fromSearch) {
								if(ProductIndustryConstantNew.getProductCount(s.iuCode)>0){
									industries.add(s);
								}
							} else {
								industries.add(s);
							}
							
							continue;
						} else if (showEmptyProduct&&(!showEmptyPurchase)) {
							if (ProductIndustryConstantNew.getPurchaseCount(s.iuCode) > 0) {
								industries.add(s);
							}
							continue;
						} else if ((!showEmptyProduct)&&showEmptyPurchase) {
							if (ProductIndustryConstantNew.getProductCount(s.iuCode) > 0) {
								industries.add(s);
							}
							continue;
						} else {
							if(ProductIndustryConstantNew.getPurchaseCount(s.iuCode) > 0&&ProductIndustryConstantNew.getProductCount(s.iuCode) > 0){
								industries.add(s);
							}
						}
					}
				}

				//需要时在首位加上全部
				if (needAllIndustry||fromSearch) {
					// The "全部" entry takes the parent's own code and goes at index 0, so it is
					// drawn as the first tag.
					IndustryUniteCodeNew all = new IndustryUniteCodeNew(ic.iuCode, 0, "全部", ic.iuCode, "0", 100, 100);
					industries.add(0, all);
				}
				tagView.addBusinessData(industries, selectedIndustries, tagListener);
				NBSEventTraceEngine.onItemClickExit();
			}

		});
	}

	/**
	 * Moves the highlight to the top-level row of the first selected code, then fills the tag view
	 * with that row's children using the same visibility rules that addIfVisible applies to the
	 * left list.
	 */
	public void loadIndustries() {
		adapter.updateSelection();
		int pos = adapter.selectedPosition;
		// getItemAt returns null outside the list, so an out-of-range position skips the whole
		// update.
		if (pos >= 0 && pos < adapter.getCount()) {
			IndustryUniteCodeNew ic = adapter.getItemAt(pos).industry;
			industries.clear();
			if (ic != null && StringUtils.isNotEmpty(ic.iuCode)) {
				IndustryUniteCodeNew[] ics = ProductIndustryConstantNew.list(ic.iuCode);
				for (IndustryUniteCodeNew s : ics) {
					if (excludedIuCodes != null && excludedIuCodes.length > 0 && s.iuCode != null) {
						for (String exIuCode : excludedIuCodes) {
							if (s.iuCode.equals(exIuCode)) {
								continue;	// 只继续内层循环,不会排除该分类
							}
						}
					}
					// Each nested test passes when its flag is true or its count is above zero,
					// and search mode also requires products. For example, showEmptyPurchase false
					// with a purchase count of 0 drops the child.
					if(showEmptyPurchase||ProductIndustryConstantNew.getPurchaseCount(s.iuCode) > 0){
						if(showEmptyProduct||ProductIndustryConstantNew.getProductCount(s.iuCode) > 0){
							if(!fromSearch||ProductIndustryConstantNew.getProductCount(s.iuCode) > 0){
								industries.add(s);
							}
						}
					}
				}
			}
			if (needAllIndustry||fromSearch) {
				IndustryUniteCodeNew all = new IndustryUniteCodeNew(ic.iuCode, 0, "全部", ic.iuCode, "0", 100, 100);
				industries.add(0, all);
			}
			if (notChoose) {
				tagView.addBusinessData(industries, null, tagListener);
			} else {
				tagView.addBusinessData(industries, selectedIndustries, tagListener);
			}

			// Posted to the handler so the scroll runs after onCreate finishes, not while the list
			// is still being set up.
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					listView.requestFocusFromTouch();
					listView.setSelection(adapter.selectedPosition);
				}
			});
			// The confirm label shows the selection size, for example "(3)" for three codes, and
			// drops the suffix when nothing is selected.
			if (selectedIndustries.size() > 0) {
				getNavigationBarHelper().navRightText.setText(getResources().getString(R.string.text_ok) + "(" + String.valueOf(selectedIndustries.size()) + ")");
			} else {
				getNavigationBarHelper().navRightText.setText(R.string.text_ok);
			}
		}
	}

	/**
	 * 确定按钮的点击
	 */
	View.OnClickListener okClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			NBSEventTraceEngine.onClickEventEnter(v, this);
			// Sends the selection type, an empty string and the selected codes; the receiver uses
			// the type to tell which picker sent them.
			EventBus.getDefault().post(new IndustrySelectEvent(selectType,"",selectedIndustries));
			finish();
			NBSEventTraceEngine.onClickEventExit();
		}
	};

	TagView.OnTagCheckedListener tagListener = new TagView.OnTagCheckedListener() {

		@Override
		public void onTagChecked(String iuCode, boolean isCheck) { // 选中事件回调
			if (isCheck) {
				// Returns before the tag view is rebuilt, so the list, the badge and the label
				// stay as they were.
				if (selectedIndustries.size() >= maxChoose) {
					getActivityHelper().showToast(R.string.text_max_can_choose_product_industry);
					return;
				}
				// Adjusts the badge of the highlighted row, since the checked tag belongs to that
				// row's children.
				updateCount(adapter.selectedPosition, 1);
				selectedIndustries.add(iuCode);
			} else {
				selectedIndustries.remove(iuCode);
				updateCount(adapter.selectedPosition, -1);
			}

			// Rebuilds the tags from the current list so their checked state matches
			// selectedIndustries.
			tagView.addBusinessData(industries, selectedIndustries, tagListener);
			if (selectedIndustries.size() > 0) {
				getNavigationBarHelper().navRightText.setText(getResources().getString(R.string.text_ok) + "(" + String.valueOf(selectedIndustries.size()) + ")");
			} else {
				getNavigationBarHelper().navRightText.setText(R.string.text_ok);
			}
		}
	};

	/**
	 * Pairs a top-level industry with the number of selected codes under it, shown as the row's
	 * badge.
	 */
	public class CountedIndustry {
		public int count = 0;
		public IndustryUniteCodeNew industry = null;

		public CountedIndustry(int count, IndustryUniteCodeNew s) {
			this.count = count;
			this.industry = s;
		}
	}

	public class IndustryAdapter extends BaseAdapter {
		/**
		 * Index of the highlighted row; it starts at 0 and is reset by updateSelection and by row
		 * taps.
		 */
		int selectedPosition = 0;
		/**
		 * Snapshot of items.size() taken in loadItems; getCount returns it, so the list length
		 * changes only when loadItems runs again.
		 */
		int count = 0;

		public IndustryAdapter(Context context) {
			loadItems();
		}

		public CountedIndustry getItemAt(int position) {
			return position >= 0 && position < items.size() ? items.get(position) : null;
		}

		/**
		 * Anonymous ArrayList whose add goes through addIfVisible, so loadItems' plain add calls
		 * silently skip rows that fail the filters.
		 */
		final ArrayList<CountedIndustry> items = new ArrayList<CountedIndustry>() {

			public boolean addIfVisible(CountedIndustry s) {
				boolean ret = false;
				if (s != null) {
					if (excludedIuCodes != null && excludedIuCodes.length > 0 && s != null) {
						for (String exIuCode : excludedIuCodes) {
							if (s.industry.iuCode.equals(exIuCode)) {
								return ret;
							}
						}
					}
					if(showEmptyPurchase||ProductIndustryConstantNew.getPurchaseCount(s.industry.iuCode) > 0){
						if(showEmptyProduct||ProductIndustryConstantNew.getProductCount(s.industry.iuCode) > 0){
							// An item with an empty code, such as the search-mode "全部" row, passes
							// the search test without a product-count lookup.
							if(!fromSearch||(!StringUtils.isNotEmpty(s.industry.iuCode))||ProductIndustryConstantNew.getProductCount(s.industry.iuCode) > 0){
								ret = super.add(s);
							}
						}
					}
				}
				return ret;
			}

			@Override
			public boolean add(CountedIndustry s) {
				return addIfVisible(s);
			}
		};

		final void loadItems() {
			items.clear();

			// In search mode a "全部" row with an empty code is placed first, ahead of the top-level
			// industries.
			if (fromSearch) {
				IndustryUniteCodeNew s = new IndustryUniteCodeNew("", 0, "全部", "", "", 100, 100);
				CountedIndustry ci = new CountedIndustry(0, s);
				items.add(ci);
			}
			IndustryUniteCodeNew[] firstLevel = ProductIndustryConstantNew.getFirstIndustryCollection();
			for (IndustryUniteCodeNew s : firstLevel) {
				CountedIndustry ci = new CountedIndustry(0, s);
				items.add(ci);
			}
			count = items.size();
			// Runs after the list is filled, so the highlight lands on a row that exists.
			updateSelection();
		}

		/**
		 * Takes the first two characters of the first selected code as a top-level code and
		 * highlights the row with that code. For example, "AB12" gives "AB". No selection, a code
		 * shorter than two characters, or no matching row leaves row 0 highlighted.
		 */
		void updateSelection() {
			String topLevelIndId = null;
			try {
				if (selectedIndustries.size() > 0)
					topLevelIndId = selectedIndustries.get(0).substring(0, 2);
			}  catch (Exception ex) {
				topLevelIndId = null;
			}

			selectedPosition = 0;
			if (StringUtils.isNotEmpty(topLevelIndId)) {
				for (int i = 0; i < items.size(); i++) {
					if (items.get(i).industry.iuCode.equals(topLevelIndId)) {
						selectedPosition = i;
						break;
					}
				}
			}
		}

		private class ItemViewHolder {
			@ViewInject(R.id.text)
			TextView nameView;
			@ViewInject(R.id.choose_number)
			TextView countView;

		}

		@Override
		public int getCount() {

			return count;
		}

		@Override
		public Object getItem(int position) {
			return getItemAt(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ItemViewHolder holder = null;
			if (convertView == null) {
				holder = new ItemViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.item_industry_yellow_page_list3, null);
				ViewUtils.inject(holder, convertView);
				convertView.setTag(holder);
			} else {
				holder = (ItemViewHolder) convertView.getTag();
			}
			// Recycled views keep their old colours, so the background and text colour are set on
			// every call from selectedPosition.
			convertView.setBackgroundColor(selectedPosition == position ? getResources().getColor(R.color.industry_choose_view_color)
					: getResources().getColor(R.color.industry_no_choose_view_color));
			holder.nameView.setText(getItemAt(position).industry.name);

			// 显示已选数量
			if (getItemAt(position).count > 0) {
				holder.countView.setText("" + getItemAt(position).count);
				holder.countView.setVisibility(View.VISIBLE);
			} else {
				holder.countView.setVisibility(View.INVISIBLE);
			}
			holder.nameView.setTextColor(selectedPosition == position ? getResources().getColor(R.color.industry_choose_text_color)
					: getResources().getColor(R.color.industry_no_choose_text_color));
			return convertView;
		}

	}

	/**
	 * Rebuilds each row's badge as the number of selected codes whose parent code equals that
	 * row's code. For example, two selections under a row give 2, and rows with no match keep
	 * their current count.
	 */
	private void updateItemCounts() {
		for (int j = 0; j < adapter.items.size(); j++) {
			int index = 0;
			String s = adapter.items.get(j).industry.iuCode;
			for (int i = 0; i < selectedIndustries.size(); i++) {
				String code = ProductIndustryConstantNew.getIndustryUniteCode(selectedIndustries.get(i)).parentIUCode;
				if (s.equals(code)) {
					index++;
					adapter.items.get(j).count = index;
				}
			}
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, and the rest of setup follows it.
		setContentView(R.layout.bussiness_gxp_choose);
		super.onCreate(savedInstanceState);

		// 读取意图参数
		this.readIntentExtras();

		// 初始化导航栏
		this.initNavigationBar();
		// Must follow readIntentExtras, because the adapter constructor loads rows using
		// fromSearch, the visibility flags and selectedIndustries.
		this.initListView();
		loadIndustries();
		// Runs last, after the adapter is filled, so the badges for a preselected list appear on
		// first display.
		updateItemCounts();
	}

	@Override
	protected int getActivityFinishAminationAction() {
		return ACTIVITY_FINISH_WAY_IS_SLIDE_DOWN_OUT;
	}
}

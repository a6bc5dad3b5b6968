/*
 * Lets the user pick industries in two columns: first-level industries on the left, and a TagView
 * on the right showing the second-level entries under whichever left row is selected. Options
 * arrive as intent extras and must be read before initList builds the adapter, because the adapter
 * filters rows using showEmptyData as it loads. In single mode, one tag tap posts an
 * IndustryChangeEvent with that tag and closes. In multi mode, taps toggle codes in
 * selectedIndustries, capped at maxChoose and kept within one group, and the OK button posts the
 * whole list. The OK label shows the current count.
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
import android.widget.Toast;

import cn.jpush.im.android.eventbus.EventBus;

import com.quadavik.AbstractBaseActivity;
import com.quadavik.R;
import com.quadavik.event.IndustryChangeEvent;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.entity.constant.IndustryUniteCodeNew;
import com.bellatro.client.android.entity.constant.ProductIndustryConstantNew;
import com.bellatro.client.android.view.TagView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class BusinessChooseActivity extends AbstractBaseActivity {
	
	@ViewInject(R.id.list1)
	private ListView listView;
	
	@ViewInject(R.id.business_tagview)
	private TagView tagView;
	
	private IndustryAdapter industryAdapter;

	/**
	 * In singleChoose mode the screen closes on the first tag tap. In notChoose mode the tags are
	 * drawn with no selection passed to the TagView.
	 */
	private boolean singleChoose, notChoose;
	
	private String title;
	
	/**
	 * Passed back unchanged as the first argument of every IndustryChangeEvent this screen posts.
	 */
	public int industryType;
	
    /**
     * Holds the codes the user has picked. onCreate replaces it with the extra list, or with an
     * empty list when the extra is missing, so it is non-null from then on.
     */
    ArrayList<String> selectedIndustries = new ArrayList<String>();

	/**
	 * Holds the second-level entries currently shown in the TagView. It is rebuilt on each
	 * left-row tap and in loadBusinessData.
	 */
	ArrayList<IndustryUniteCodeNew> businessList = new ArrayList<IndustryUniteCodeNew>();
	
	/**
	 * The check uses >= before adding, so at most 10 codes can be held. A check tap while 10 are
	 * held shows a toast and returns without changing the selection.
	 */
	public final int maxChoose = 10;
	
	private String[] excludedCodes;
	
	/**
	 * When false, first-level rows and second-level tags are kept only if some entry beneath them
	 * has a nonzero purchaseCount.
	 */
	private boolean showEmptyData = true;//是否显示空数据，默认为显示
	
	@Override
	protected int getActivityFinishAminationAction() {

		return ACTIVITY_FINISH_WAY_IS_SLIDE_DOWN_OUT;
	}
	
	@Override
	protected Activity getMainActivity() {

		return this;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.setContentView(R.layout.business_choose);
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		
		singleChoose = getIntent().getBooleanExtra("extra_single_choose", false);
		notChoose = getIntent().getBooleanExtra("extra_not_choose", false);
		title = getIntent().getStringExtra("extra_title");
		industryType = getIntent().getIntExtra("extra_type", 0);
		showEmptyData = getIntent().getBooleanExtra("extra_is_show_empty_data", true);
		selectedIndustries = getIntent().getStringArrayListExtra("extra_industry_list");
		if(selectedIndustries == null){
			selectedIndustries = new ArrayList<String>();
		}
		
		if(StringUtils.isNotEmpty(title)) {
			getNavigationBarHelper().titleLabel.setText(title);
		} else {
			getNavigationBarHelper().titleLabel.setText(R.string.text_business_title);
		}
		getNavigationBarHelper().showBackButton();
		
		// The OK button is hidden in single mode, since a tag tap already returns the result.
		if(singleChoose) {
			getNavigationBarHelper().navRightLayout.setVisibility(View.INVISIBLE);
			getNavigationBarHelper().navRightText.setVisibility(View.INVISIBLE);
			
		} else {
			getNavigationBarHelper().navRightLayout.setVisibility(View.VISIBLE);
			getNavigationBarHelper().navRightText.setVisibility(View.VISIBLE);
			getNavigationBarHelper().navRightText.setText(R.string.text_ok);
			getNavigationBarHelper().navRightText.setOnClickListener(okClickListener);
		}
		
		// The adapter must exist before loadBusinessData runs, because that method reads the
		// adapter's selectedPosition and items.
		initList();
		loadBusinessData();
	}
	
	TagView.OnTagSelectListener tagListener = new TagView.OnTagSelectListener(){
		@Override
		public void onTagSelect(String tag, boolean isCheck) {	
			// Single mode returns the tapped tag as the string argument and closes without
			// touching selectedIndustries.
			if(singleChoose) {
				EventBus.getDefault().post(new IndustryChangeEvent(industryType,tag,StringUtils.EMPTY_LIST_ARRAY));
				finish();
				
			} else {
				// 去掉子类，使数据保持同类
				if (selectedIndustries.size() > 0) {
					// This runs for both check and uncheck taps. If the new tag is not reported
					// similar to the first held code, all held codes are dropped, so the list only
					// ever holds one group. For example, holding two codes and checking one from
					// another group leaves just the new one.
					String tagOld = selectedIndustries.get(0);
					if (!ProductIndustryConstantNew.isSimilarOneIndustry(
							tagOld, tag)) {
						selectedIndustries.clear();
					}
				}
				
				if (isCheck) {
					if (selectedIndustries.size() >= maxChoose) {
						showToast(R.string.text_max_choose_business, Toast.LENGTH_SHORT);
						return;
					} else {
						selectedIndustries.add(tag);
					}
				} else {
					selectedIndustries.remove(tag);
				}
				
				// The whole tag set is redrawn from selectedIndustries, so the check marks follow
				// the list rather than the raw tap.
				tagView.addBusinessData(businessList,selectedIndustries,tagListener);
				if(selectedIndustries.size()>0){
					// The label becomes the OK text plus the count in parentheses, so three held
					// codes give OK(3). With no codes held, it is just the OK text.
					getNavigationBarHelper().navRightText.setText(new StringBuilder().append(getResources().getString(R.string.text_ok)).append("(").append(String.valueOf(selectedIndustries.size())).append(")").toString());
				}else{
					getNavigationBarHelper().navRightText.setText(R.string.text_ok);
				}
			}
		}	
	};
	
	/**
	 * 【点击事件】[完成]
	 */
	View.OnClickListener okClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
			// Posts an empty string as the tag along with the full selection list, which may be
			// empty.
			EventBus.getDefault().post(new IndustryChangeEvent(industryType,"",selectedIndustries));
			finish();
		}
	};
	
	public class IndustryAdapter extends BaseAdapter {

		/**
		 * A cached row count returned by getCount. It must be reset from items.size() whenever
		 * items changes, as loadFirstLevel does.
		 */
		int count;

		private class ViewHolder {
			// 行业名称
			@ViewInject(R.id.text)
			TextView nameText;
		}

		public IndustryUniteCodeNew getItemAt(int position) {
			return items.get(position);
		}

		/**
		 * The highlighted left row. It is set by updateSelectedPosition and by row taps, and read
		 * by getView and loadBusinessData.
		 */
		int selectedPosition;

		/**
		 * add is overridden so that every insertion, including those in loadFirstLevel, passes
		 * through addIfShown and may be silently dropped.
		 */
		final ArrayList<IndustryUniteCodeNew> items = new ArrayList<IndustryUniteCodeNew>() {

			// Returns false without adding when the item's code is listed in excludedCodes, or
			// when showEmptyData is off and getPurchasableChildren finds nothing. Otherwise it
			// falls through to the real ArrayList add.
			public boolean addIfShown(
					IndustryUniteCodeNew object) {

				if (excludedCodes != null && excludedCodes.length > 0
						&& object != null) {
					for (String code : excludedCodes) {
						if (object.iuCode.equals(code)) {
							return false;
						}
					}
				}

				if (showEmptyData
						|| getPurchasableChildren(object).size() > 0) {
					return super.add(object);
				}

				return false;
			}

			@Override
			public boolean add(
					IndustryUniteCodeNew object) {
				return addIfShown(object);
			}
		};

		 /**
		 * 列出可采购的子行业
		 */
		public ArrayList<IndustryUniteCodeNew> getPurchasableChildren(
				IndustryUniteCodeNew labelNode) {

			// Walks two levels down from labelNode and keeps each child's children whose
			// purchaseCount is not 0. For example, a node whose only child has grandchildren with
			// counts 0 and 5 yields a list of one.
			ArrayList<IndustryUniteCodeNew> two_one_list = new ArrayList<IndustryUniteCodeNew>();
			for (IndustryUniteCodeNew industryUniteCodeNew : ProductIndustryConstantNew.list(labelNode .iuCode)){
				two_one_list.add(industryUniteCodeNew);
			}
			ArrayList<IndustryUniteCodeNew> two_two_list = new ArrayList<IndustryUniteCodeNew>();
			for (IndustryUniteCodeNew industryUniteCodeNew : two_one_list) {
				for (IndustryUniteCodeNew industryUniteCodeNew_two : ProductIndustryConstantNew.list(industryUniteCodeNew.iuCode)){
					if (industryUniteCodeNew_two.purchaseCount!=0) {
						two_two_list.add(industryUniteCodeNew_two);
					}
				}
			}
			return two_two_list;
		}

		final void loadFirstLevel() {
			// 加载一级分类信息
			items.clear();
			// Each entry goes through the filtering add, so items can end up shorter than the
			// first-level collection.
			for (IndustryUniteCodeNew industryUniteCodeNew_one : ProductIndustryConstantNew
					.getFirstIndustryCollection()) {
				items.add(industryUniteCodeNew_one);
			}
			count = items.size();
			updateSelectedPosition();
		}
		
		/**
		 * 定位一级分类
		 */
		void updateSelectedPosition() {
			
			// 已选一级分类
			String industryChooseKey = null;
			// The first two characters of the first held code name the first-level row. A code
			// shorter than two characters throws, and the exception is swallowed, which leaves the
			// key null.
			try {
				if (selectedIndustries.size() > 0) {
					industryChooseKey = selectedIndustries.get(0).substring(0,2);
				}
			} catch (Exception e) {
				
			}
			// The position defaults to row 0 when nothing is held or no row's iuCode equals the
			// key. For example, a first code "1203" gives the key "12" and selects the row whose
			// iuCode is "12".
			selectedPosition = 0;
			if(StringUtils.isNotEmpty(industryChooseKey)) {
				
				for (int i = 0; i < items.size(); i++) {
					final IndustryUniteCodeNew two = items.get(i);
					if (two.iuCode.equals(industryChooseKey)) {
						selectedPosition = i;
						break;
					}
				}
			}
		}
		
		public IndustryAdapter(Context context) {

			loadFirstLevel();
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
			ViewHolder holder;

			// Uses holder reuse: a new row is inflated and injected once, and a recycled row takes
			// its holder from the view's tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(
						R.layout.item_industry_yellow_page_list1, null);
				ViewUtils.inject(holder, convertView);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The selected row gets a white background and industry_4 text. All other rows get
			// app_bgcolor with industry_5 text.
			convertView.setBackgroundColor(selectedPosition == position ? getResources().getColor(R.color.white):getResources().getColor(R.color.app_bgcolor));
			final IndustryUniteCodeNew model = (IndustryUniteCodeNew) getItemAt(position);
			holder.nameText.setText(model.name);
			holder.nameText.setTextColor(selectedPosition == position ? getResources().getColor(R.color.industry_4):getResources().getColor(R.color.industry_5));

			return convertView;
		}

	}

	/**
	 * 初始化视图与数据
	 */
	public void initList() {
		// 初始化行业选择
		industryAdapter = new IndustryAdapter(getMainActivity());
		listView.setAdapter(industryAdapter);
		listView.setSelection(0);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View convertView,
					int position, long id) {
				// The highlight moves to the tapped row before the tags are rebuilt.
				industryAdapter.selectedPosition = position;
				industryAdapter.notifyDataSetChanged();

				// 加载采购子行业
				IndustryUniteCodeNew current = (IndustryUniteCodeNew) parent
						.getAdapter().getItem(position);

				businessList.clear();

				IndustryUniteCodeNew[] list = ProductIndustryConstantNew.list(current.iuCode);
				for(IndustryUniteCodeNew model : list){
					// With the filter on, a child is kept if any of its own children has a nonzero
					// purchaseCount. productRealList only serves to count those matches.
					if(!showEmptyData){
						List<IndustryUniteCodeNew> productRealList = new ArrayList<IndustryUniteCodeNew>();
						for(IndustryUniteCodeNew realmodel : ProductIndustryConstantNew.list(model.iuCode)){
							if(realmodel.purchaseCount != 0){
								productRealList.add(model);
							}
						}
						if(productRealList.size() != 0){
							businessList.add(model);
						}
					}else{
						businessList.add(model);
					}
				}
				
				// In notChoose mode, null is passed instead of the held codes, so the tags show no
				// selection.
				tagView.addBusinessData(businessList,notChoose ? null : selectedIndustries,tagListener);
			}
		});
	}

	/**
	 * 加载业务信息
	 */
	public void loadBusinessData() {
		
		// 顺序选中
		industryAdapter.updateSelectedPosition();
		// Shows the tags under the row matched from the first held code, or under row 0. Every
		// child of that row is listed here.
		final IndustryUniteCodeNew current = industryAdapter
				.getItemAt(industryAdapter.selectedPosition);
		businessList.clear();
		for (IndustryUniteCodeNew two : ProductIndustryConstantNew
				.list(current.iuCode)) {
			businessList.add(two);
		}
		
		if(notChoose) {
			
			tagView.addBusinessData(businessList, null,tagListener);
		} else {
			
			tagView.addBusinessData(businessList, selectedIndustries,tagListener);
		}
		// 修正一级分类位置
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// Run through mHandler.post, so the scroll to the selected row happens after
				// loadBusinessData returns rather than during onCreate.
				listView.requestFocusFromTouch();
				listView.setSelection(industryAdapter.selectedPosition);
			}
		});
		
		// Applies the same label rule as the tag listener, here counting the codes passed in by
		// the caller, so two preselected codes give OK(2). In single mode the text is still set,
		// though it stays hidden.
		if(selectedIndustries.size()>0){
			getNavigationBarHelper().navRightText.setText(new StringBuilder().append(getResources().getString(R.string.text_ok)).append("(").append(String.valueOf(selectedIndustries.size())).append(")").toString());
		}else{
			getNavigationBarHelper().navRightText.setText(R.string.text_ok);
		}
	}
	
	
}

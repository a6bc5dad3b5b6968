/*
 * Lets the user pick ingredient and craft tags for the industry code passed in the launching
 * intent, then reports the choice. onCreate reads the code and any earlier selections, sizes the
 * tags and calls loadData. loadData fills the option lists from ProductIndustryConstantNew and
 * seeds the selections from strings joined with "、". Both tag listeners share one cap of ten tags
 * across the two lists, redraw their own tag view and show the running total on the confirm label.
 * Confirming posts an IndustryFinishEvent carrying both selection lists and finishes with
 * RESULT_OK.
 */
package com.quadavik.app.industrycontrols;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import cn.jpush.im.android.eventbus.EventBus;

import com.quadavik.AbstractBaseActivity;
import com.quadavik.R;
import com.quadavik.event.IndustryFinishEvent;
import com.bellatro.android.util.DisplayUtil;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.entity.constant.IndustryUniteCodeNew;
import com.bellatro.client.android.entity.constant.ProductIndustryConstantNew;
import com.bellatro.client.android.view.TagView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

/**
 * 成分选择界面
 */
public class IngredientChooseActivity extends AbstractBaseActivity {
	/**
	 * Earlier selections from the caller, joined with "、"; null or empty means nothing is
	 * preselected.
	 */
	public String ingredientData;
	public String craftData;
	/**
	 * Industry code read from "extra_code"; loadData uses it to choose which option lists to load.
	 */
	String code;
	/**
	 * Pixel width given to each tag: a quarter of the screen width after subtracting fixed
	 * padding.
	 */
	int itemWidth;

	@ViewInject(R.id.ingredient_tagview)
	private TagView ingredientTagView;
	@ViewInject(R.id.craft_tagview)
	private TagView craftTagView;

	private Context context;

	ArrayList<IndustryUniteCodeNew> ingredientItems=new ArrayList<IndustryUniteCodeNew>();
	ArrayList<IndustryUniteCodeNew> craftItems=new ArrayList<IndustryUniteCodeNew>();

	/**
	 * Codes currently chosen; their size combined with selectedCrafts is what maxSelectCount
	 * limits.
	 */
	ArrayList<String> selectedIngredients=new ArrayList<String>();
	ArrayList<String> selectedCrafts=new ArrayList<String>();

	/**
	 * One cap over both lists together, not a separate cap per list.
	 */
	public final int maxSelectCount= 10;

	@Override
	protected Activity getMainActivity() {
		return this;
	}

	@Override
	protected int getActivityFinishAminationAction() {
		return ACTIVITY_FINISH_WAY_IS_SLIDE_DOWN_OUT;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.setContentView(R.layout.ingredient_choose);
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);

		context = this;
		code=getIntent().getStringExtra("extra_code");
		ingredientData=getIntent().getStringExtra("extra_ingredient_data");
		craftData=getIntent().getStringExtra("extra_craft_data");

		this.itemWidth = context.getResources().getDisplayMetrics().widthPixels;
		int padding=DisplayUtil.dip2px(54, getResources().getDisplayMetrics().density);
		// Example: a 1080 px screen at density 3 gives padding 162, so (1080 - 162) / 4 = 229 px
		// after integer division.
		this.itemWidth = (itemWidth - padding)/4;

		getNavigationBarHelper().titleLabel.setText(R.string.text_ingredient_title);
		getNavigationBarHelper().showBackButton();
		getNavigationBarHelper().navLeft.setVisibility(View.VISIBLE);
		getNavigationBarHelper().navRightText.setVisibility(View.VISIBLE);
		getNavigationBarHelper().navRightText.setText(R.string.text_ok);
		getNavigationBarHelper().navRightText.setOnClickListener(confirmClickListener);

		loadData();
	}

	public void loadData() {
		for (IndustryUniteCodeNew item : ProductIndustryConstantNew.listIngredient(code)){
			ingredientItems.add(item);
		}
		for (IndustryUniteCodeNew item : ProductIndustryConstantNew.listCraft(code)){
			craftItems.add(item);
		}

		// Input is split on "、", so "a、b" becomes two selected codes, while null or empty input
		// leaves the list empty.
		if (StringUtils.isNotEmpty(ingredientData)) {
			String[] ingredientStrings = ingredientData.split("、");
			for (String ingredientString : ingredientStrings) {
				selectedIngredients.add(ingredientString);
			}
		}
		if (StringUtils.isNotEmpty(craftData)) {
			String[] craftStrings = craftData.split("、");
			for (String craftString : craftStrings) {
				selectedCrafts.add(craftString);
			}
		}
		ingredientTagView.addIngredientData(itemWidth,ingredientItems,selectedIngredients,ingredientTagListener);
		craftTagView.addIngredientData(itemWidth,craftItems,selectedCrafts,craftTagListener);

	}

	/**
	 * 成份 tag选中回调
	 */
	TagView.OnTagSelectListener ingredientTagListener = new TagView.OnTagSelectListener() {
		@Override
		public void onTagSelect(String code, boolean selected) {

			if (selected) {
				// The total is checked before adding, so with nine chosen one more is accepted and
				// the eleventh is refused; the early return leaves the tag view and label
				// untouched.
				if(selectedIngredients.size()+selectedCrafts.size()>=maxSelectCount) {
					showToast(R.string.text_max_choose_ingredient, Toast.LENGTH_SHORT);
					return;
				} else {
					selectedIngredients.add(code);
				}
			} else {
				// Deselecting is never limited by the cap, and remove drops only the first
				// matching code.
				selectedIngredients.remove(code);
			}
			ingredientTagView.addIngredientData(itemWidth,ingredientItems,selectedIngredients,ingredientTagListener);

			// The label reads plain OK at zero and otherwise shows the total in parentheses, e.g.
			// OK(3).
			int count=selectedIngredients.size()+selectedCrafts.size();
			if(count==0){
				getNavigationBarHelper().navRightText.setText(R.string.text_ok);
			}else{
				getNavigationBarHelper().navRightText.setText(getResources().getString(R.string.text_ok)+"("+count+")");
			}
		}
	};

	/**
	 * 工艺 tag选中回调
	 */
	TagView.OnTagSelectListener craftTagListener = new TagView.OnTagSelectListener() {
		@Override
		public void onTagSelect(String code, boolean selected) {
			if (selected) {
				if(selectedIngredients.size()+selectedCrafts.size()>=maxSelectCount) {
					showToast(R.string.text_max_choose_ingredient, Toast.LENGTH_SHORT);
					return;
				} else {
					selectedCrafts.add(code);
				}
			} else {
				selectedCrafts.remove(code);
			}
			craftTagView.addIngredientData(itemWidth,craftItems,selectedCrafts,craftTagListener);

			int count=selectedIngredients.size()+selectedCrafts.size();
			if(count==0){
				getNavigationBarHelper().navRightText.setText(R.string.text_ok);
			}else{
				getNavigationBarHelper().navRightText.setText(getResources().getString(R.string.text_ok)+"("+count+")");
			}
		}
	};

	/**
	 * 完成按钮监听器
	 */
	View.OnClickListener confirmClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Subscribers receive the activity's own selection lists, with no copy made here.
			EventBus.getDefault().post(new IndustryFinishEvent(selectedIngredients,selectedCrafts));
			setResult(Activity.RESULT_OK);
			finish();
		}
	};
}

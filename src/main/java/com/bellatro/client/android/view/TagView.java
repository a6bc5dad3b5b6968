package com.bellatro.client.android.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.entity.constant.IndustryUniteCode;
import com.bellatro.client.android.entity.constant.IndustryUniteCodeNew;
import com.bellatro.client.android.widget.AutoChangeLineViewGroup;
import com.quadavik.R;

import java.util.ArrayList;

/**
 * 标签视图: industries, ingredients or keywords as tags that wrap over several lines. A tap on a
 * tag reports its code to the listener given with the data; selected tags are highlighted.
 */
public class TagView extends LinearLayout {

	/** Multi-choice callback: the tag's code and whether it is now checked. */
	public interface OnTagCheckedListener {
		void onTagChecked(String code, boolean checked);
	}

	/** Choice callback: the tag's code and whether it is now selected. Implement either method. */
	public interface OnTagSelectListener {
		default void onTagSelect(String code, boolean selected) {
			onTagSelectChanged(code, selected);
		}

		default void onTagSelectChanged(String code, boolean selected) {
		}
	}

	/** Product line tags: the chosen code and its index in the list given. */
	public interface TagSelectListener {
		void onIndustryTagSelected(String code, int index);
	}

	/** Codes of the two extra main-sales tags: "my business" and "more". */
	public static final String TAG_MY_BUSINESS = "99";
	public static final String TAG_MORE = "100";

	private static final int COLOR_NORMAL = Color.parseColor("#666666");
	private static final int COLOR_SELECTED = Color.parseColor("#3399ff");

	private final AutoChangeLineViewGroup container;

	public TagView(Context context) {
		this(context, null);
	}

	public TagView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		container = new AutoChangeLineViewGroup(context);
		container.mViewMargin = dp(8);
		container.setPadding(dp(10), dp(10), dp(10), dp(10));
		addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	private int dp(float value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}

	private TextView addTag(CharSequence text, String code, boolean selected, int width) {
		TextView tag = new TextView(getContext());
		tag.setText(text);
		tag.setTag(code);
		tag.setGravity(Gravity.CENTER);
		tag.setSingleLine(true);
		tag.setPadding(dp(12), dp(6), dp(12), dp(6));
		setTagSelected(tag, selected);
		container.addView(tag, new LayoutParams(width > 0 ? width : LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		return tag;
	}

	private static void setTagSelected(TextView tag, boolean selected) {
		tag.setSelected(selected);
		tag.setTextColor(selected ? Color.WHITE : COLOR_NORMAL);
		tag.setBackgroundColor(selected ? COLOR_SELECTED : Color.parseColor("#eeeeee"));
	}

	private void clear() {
		container.removeAllViews();
	}

	/**
	 * A tap toggles the tag and reports (code, checked).
	 */
	private View.OnClickListener toggle(final Object listener) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean checked = !v.isSelected();
				setTagSelected((TextView) v, checked);
				String code = (String) v.getTag();
				if (listener instanceof OnTagCheckedListener) {
					((OnTagCheckedListener) listener).onTagChecked(code, checked);
				} else if (listener instanceof OnTagSelectListener) {
					((OnTagSelectListener) listener).onTagSelect(code, checked);
				}
			}
		};
	}

	private void addIndustries(int width, ArrayList<IndustryUniteCodeNew> list, ArrayList<String> selected, Object listener) {
		clear();
		if (list == null) {
			return;
		}
		View.OnClickListener clickListener = toggle(listener);
		for (IndustryUniteCodeNew industry : list) {
			boolean isSelected = selected != null && selected.contains(industry.iuCode);
			addTag(industry.name, industry.iuCode, isSelected, width).setOnClickListener(clickListener);
		}
	}

	public void addBusinessData(ArrayList<IndustryUniteCodeNew> list, ArrayList<String> selected, OnTagCheckedListener listener) {
		addIndustries(0, list, selected, listener);
	}

	public void addBusinessData(ArrayList<IndustryUniteCodeNew> list, ArrayList<String> selected, OnTagSelectListener listener) {
		addIndustries(0, list, selected, listener);
	}

	public void addIndustryData(ArrayList<IndustryUniteCodeNew> list, ArrayList<String> selected, OnTagSelectListener listener) {
		addIndustries(0, list, selected, listener);
	}

	/**
	 * Ingredient/craft tags, each itemWidth pixels wide.
	 */
	public void addIngredientData(int itemWidth, ArrayList<IndustryUniteCodeNew> list, ArrayList<String> selected, OnTagSelectListener listener) {
		addIndustries(itemWidth, list, selected, listener);
	}

	/**
	 * Main-sales tags: "my business" (code 99), the given industries, then "more" (code 100).
	 * A tap reports the code; the caller marks the chosen one with setSelectUiMainSales.
	 */
	public void addMainSalesData(ArrayList<IndustryUniteCodeNew> list, final OnTagSelectListener listener) {
		clear();
		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onTagSelect((String) v.getTag(), true);
				}
			}
		};
		addTag(getContext().getString(R.string.text_my_business), TAG_MY_BUSINESS, false, 0).setOnClickListener(clickListener);
		if (list != null) {
			for (IndustryUniteCodeNew industry : list) {
				addTag(industry.name, industry.iuCode, false, 0).setOnClickListener(clickListener);
			}
		}
		addTag("更多", TAG_MORE, false, 0).setOnClickListener(clickListener);
	}

	/**
	 * Highlights the main-sales tag whose text is name (none for an empty name).
	 */
	public void setSelectUiMainSales(String name) {
		setSelectUI(name);
	}

	/**
	 * Product line tags; a tap reports the code and its index in list.
	 */
	public void addProductData(final ArrayList<IndustryUniteCode> list, final TagSelectListener listener) {
		clear();
		if (list == null) {
			return;
		}
		for (int i = 0; i < list.size(); i++) {
			final int index = i;
			final IndustryUniteCode industry = list.get(i);
			addTag(industry.name, industry.iuCode, false, 0).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setSelectUI(industry.name);
					if (listener != null) {
						listener.onIndustryTagSelected(industry.iuCode, index);
					}
				}
			});
		}
	}

	/**
	 * Highlights the tag(s) whose text equals name.
	 */
	public void setSelectUI(Object name) {
		String text = name == null ? "" : name.toString();
		for (int i = 0; i < container.getChildCount(); i++) {
			TextView tag = (TextView) container.getChildAt(i);
			setTagSelected(tag, StringUtils.isNotEmpty(text) && text.equals(tag.getText().toString()));
		}
	}

	/**
	 * Keyword tags (shown only) from a text of keywords separated by commas or spaces.
	 */
	public void addData(String keywords) {
		clear();
		if (StringUtils.isEmpty(keywords)) {
			return;
		}
		for (String keyword : keywords.split("[,，;；\\s]+")) {
			if (keyword.length() > 0) {
				addTag(keyword, keyword, false, 0);
			}
		}
	}
}

/*
 * Builds a two-list industry picker inside the view when setup is called. The left list holds "all
 * industries", the optional up/down-stream rows, then first-level user (type 0) or product
 * industries. Tapping a plain first-level row only fills the right list with that industry
 * followed by its children. Tapping "all", an up/down row or any right-hand row reports (code,
 * name) through the listener and records upDownValue. setIndustryPosition and reset do nothing
 * until setup has created the adapters.
 */
package com.bellatro.client.android.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.bellatro.client.android.entity.constant.IndustryUniteCode;
import com.bellatro.client.android.entity.constant.ProductIndustryConstant;
import com.bellatro.client.android.entity.constant.UserIndustryConstant;
import com.quadavik.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 行业筛选下拉面板: first-level industries on the left (after "all industries" and, when
 * showUpDownOptions, the up/down-stream rows), their sub-industries on the right. Choosing one
 * tells the OnIndustrySelectedListener (code, name); "all industries" gives code "".
 */
public class IndustryFilterView extends LinearLayout {

	public interface OnIndustrySelectedListener {
		void onIndustrySelected(String code, String name);

		/** Sets the industry from outside, as if it had been chosen. */
		default void setIndustry(String code, String name) {
			onIndustrySelected(code, name);
		}

		/** The industry was changed elsewhere. */
		default void onIndustryChanged(String code, String name) {
			onIndustrySelected(code, name);
		}
	}

	/** Codes of the up/down-stream rows; upDownValue becomes 1 or 2 when one is chosen. */
	public static final String CODE_UP = "-78";
	public static final String CODE_DOWN = "-79";

	/**
	 * Read only inside setup, so it must be set before setup to add the up/down rows.
	 */
	public boolean showUpDownOptions;

	/** 0 none, 1 up-stream, 2 down-stream industries. */
	public int upDownValue;

	/**
	 * Kept from setup because children() picks the user or product lookup table from it on every
	 * left-hand tap.
	 */
	private int type;

	private boolean purchaseFilter;

	private ListView firstListView;

	private ListView secondListView;

	private final ArrayList<IndustryUniteCode> firstItems = new ArrayList<IndustryUniteCode>();

	private final ArrayList<IndustryUniteCode> secondItems = new ArrayList<IndustryUniteCode>();

	private ArrayAdapter<IndustryUniteCode> firstAdapter;

	private ArrayAdapter<IndustryUniteCode> secondAdapter;

	private OnIndustrySelectedListener onIndustrySelectedListener;

	private View.OnClickListener onDismissListener;

	public IndustryFilterView(Context context) {
		super(context);
	}

	public IndustryFilterView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Builds the panel: type 0 lists user industries, 1 product industries.
	 */
	public void setup(int mode, int type, boolean purchaseFilter) {
		this.type = type;
		this.purchaseFilter = purchaseFilter;
		// setup can be called again, so it drops the previous lists and rebuilds everything.
		removeAllViews();
		setOrientation(HORIZONTAL);
		setBackgroundColor(Color.WHITE);
		final Context context = getContext();
		firstListView = new ListView(context);
		secondListView = new ListView(context);
		addView(firstListView, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		addView(secondListView, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));

		firstItems.clear();
		// The click handler recognises this row by position 0 rather than by its code.
		firstItems.add(new IndustryUniteCode("", context.getString(R.string.text_all_industry), "", 0));
		if (showUpDownOptions) {
			firstItems.add(new IndustryUniteCode("", context.getString(R.string.text_interest_up_industry), CODE_UP, 0));
			firstItems.add(new IndustryUniteCode("", context.getString(R.string.text_interest_down_industry), CODE_DOWN, 0));
		}
		List<IndustryUniteCode> first = type == 0 ? UserIndustryConstant.getFirstIndustryCollection()
				: ProductIndustryConstant.getFirstIndustryCollection();
		if (first != null) {
			firstItems.addAll(first);
		}
		firstAdapter = new ArrayAdapter<IndustryUniteCode>(context, android.R.layout.simple_list_item_single_choice, firstItems);
		secondAdapter = new ArrayAdapter<IndustryUniteCode>(context, android.R.layout.simple_list_item_single_choice, secondItems);
		firstListView.setAdapter(firstAdapter);
		secondListView.setAdapter(secondAdapter);
		firstListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		secondListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		firstListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				IndustryUniteCode industry = firstItems.get(position);
				if (position == 0 || CODE_UP.equals(industry.iuCode) || CODE_DOWN.equals(industry.iuCode)) {
					// Example: a row with CODE_DOWN gives 2, CODE_UP gives 1, and position 0
					// ("all") gives 0.
					upDownValue = CODE_UP.equals(industry.iuCode) ? 1 : CODE_DOWN.equals(industry.iuCode) ? 2 : 0;
					showChildren(null);
					// "All" is reported as code "", and the up/down rows report CODE_UP or
					// CODE_DOWN.
					choose(position == 0 ? "" : industry.iuCode, industry.name);
				} else {
					showChildren(industry);
				}
			}
		});
		secondListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				IndustryUniteCode industry = secondItems.get(position);
				// Any concrete industry chosen on the right ends the up/down-stream mode.
				upDownValue = 0;
				choose(industry.iuCode, industry.name);
			}
		});
		reset();
	}

	public boolean isPurchaseFilter() {
		return purchaseFilter;
	}

	private IndustryUniteCode[] children(String parentCode) {
		return type == 0 ? UserIndustryConstant.list(parentCode) : ProductIndustryConstant.list(parentCode);
	}

	/** Lists the parent itself (its whole family) and its sub-industries on the right. */
	private void showChildren(IndustryUniteCode parent) {
		secondItems.clear();
		if (parent != null) {
			// The parent goes first, so tapping it chooses the whole first-level industry rather
			// than one child.
			secondItems.add(parent);
			IndustryUniteCode[] list = children(parent.iuCode);
			if (list != null) {
				for (IndustryUniteCode child : list) {
					secondItems.add(child);
				}
			}
		}
		secondAdapter.notifyDataSetChanged();
		// The old checked position would otherwise mark an unrelated row of the new list.
		secondListView.clearChoices();
	}

	private void choose(String code, String name) {
		if (onIndustrySelectedListener != null) {
			onIndustrySelectedListener.onIndustrySelected(code, name);
		}
	}

	/**
	 * Marks industry (and its parent) as chosen in the lists.
	 */
	public void setIndustryPosition(IndustryUniteCode industry) {
		if (industry == null || firstAdapter == null) {
			return;
		}
		for (int i = 0; i < firstItems.size(); i++) {
			IndustryUniteCode first = firstItems.get(i);
			// Stops at the first left row whose code equals the industry's own code or its parent
			// code. It checks that row, fills the right list from it, then checks the matching
			// right row if one exists.
			if (first.iuCode.equals(industry.iuCode) || first.iuCode.equals(industry.parentIUCode)) {
				firstListView.setItemChecked(i, true);
				showChildren(first);
				for (int j = 0; j < secondItems.size(); j++) {
					if (secondItems.get(j).iuCode.equals(industry.iuCode)) {
						secondListView.setItemChecked(j, true);
						break;
					}
				}
				return;
			}
		}
	}

	/** Back to "all industries". */
	public void reset() {
		if (firstAdapter == null) {
			return;
		}
		// Only moves the check marks and empties the right list; the listener is not called and
		// upDownValue is left unchanged.
		firstListView.setItemChecked(0, true);
		showChildren(null);
	}

	public void setOnclick(OnIndustrySelectedListener listener) {
		this.onIndustrySelectedListener = listener;
	}

	public void setOnDismissListener(View.OnClickListener listener) {
		this.onDismissListener = listener;
	}

	/** Hides the panel without telling the dismiss listener. */
	public void hide() {
		setVisibility(View.GONE);
	}

	/** Hides the panel and tells the dismiss listener. */
	public void dismiss() {
		// The listener receives this view as the clicked view.
		hide();
		if (onDismissListener != null) {
			onDismissListener.onClick(this);
		}
	}
}

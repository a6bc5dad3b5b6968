/*
 * Builds a city picker in code: a label for the current choice, a search field, and province and
 * city lists side by side. The province list starts with two fixed entries, all cities at 0 and
 * vicinity at 1, followed by the first-level names. Province taps and search results both refill
 * one shared cities list. Every final choice goes through choose, which updates the label and
 * calls the listener. setup has to run before use, since it creates every child view and adapter.
 */
package com.bellatro.client.android.view;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bellatro.client.android.entity.constant.UserImproveCityConstant;
import com.quadavik.R;

import java.util.ArrayList;

/**
 * 城市筛选下拉面板: provinces on the left, their cities on the right, and a search field that
 * lists the cities containing its text. Choosing a city (or "all cities", reported as "")
 * tells the OnCitySelectedListener.
 */
public class CityFilterView extends LinearLayout {

	/**
	 * Receives the chosen city. "" means all cities, and the vicinity entry arrives as its display
	 * string.
	 */
	public interface OnCitySelectedListener {
		void onCitySelected(String city);

		/** Sets the city from outside, as if it had been chosen. */
		default void setCity(String city) {
			onCitySelected(city);
		}
	}

	/** Shows the current choice. */
	public TextView cityTextView;

	/** Search field: typing lists the matching cities. */
	public TextView searchEditText;

	private ListView provinceListView;

	private ListView cityListView;

	private final ArrayList<String> provinces = new ArrayList<String>();

	private final ArrayList<String> cities = new ArrayList<String>();

	private ArrayAdapter<String> provinceAdapter;

	private ArrayAdapter<String> cityAdapter;

	private OnCitySelectedListener onCitySelectedListener;

	private View.OnClickListener onDismissListener;

	/**
	 * Stored by setup and only returned by getMode; nothing else in this class reads it.
	 */
	private int mode;

	public CityFilterView(Context context) {
		super(context);
	}

	public CityFilterView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Builds the panel; mode is kept for the callers that tell their panels apart.
	 */
	public void setup(int mode) {
		this.mode = mode;
		// Lets setup run again without stacking a second copy of the panel. The provinces list is
		// also cleared and rebuilt below.
		removeAllViews();
		setOrientation(VERTICAL);
		setBackgroundColor(Color.WHITE);
		final Context context = getContext();

		cityTextView = new TextView(context);
		cityTextView.setPadding(20, 12, 20, 12);
		cityTextView.setText(R.string.text_all_city);
		addView(cityTextView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		EditText search = new EditText(context);
		search.setSingleLine(true);
		search.setHint(R.string.text_all_city);
		searchEditText = search;
		addView(search, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		LinearLayout lists = new LinearLayout(context);
		lists.setOrientation(HORIZONTAL);
		provinceListView = new ListView(context);
		cityListView = new ListView(context);
		// Width 0 with weight 1 splits the row into equal halves. The row itself takes the height
		// left under the label and the search field.
		lists.addView(provinceListView, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		lists.addView(cityListView, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		addView(lists, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));

		provinces.clear();
		// Positions 0 and 1 are fixed entries that the click handler treats specially, so real
		// provinces start at index 2. findCities relies on the same offset.
		provinces.add(context.getString(R.string.text_all_city));
		provinces.add(context.getString(R.string.text_vicinity));
		provinces.addAll(UserImproveCityConstant.getFirstCities(context));
		provinceAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, provinces);
		cityAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, cities);
		provinceListView.setAdapter(provinceAdapter);
		cityListView.setAdapter(cityAdapter);

		provinceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 chooses "" for all cities, and position 1 chooses the vicinity text
				// itself. Any other position only shows that province's cities and chooses
				// nothing.
				if (position == 0) {
					choose("");
				} else if (position == 1) {
					choose(provinces.get(1));
				} else {
					showCities(UserImproveCityConstant.getSecondCities(getContext(), provinces.get(position)));
				}
			}
		});
		cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// cities holds whatever was shown last, either a province's cities or search
				// results, so the position indexes the list currently on screen.
				choose(cities.get(position));
			}
		});
		search.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Empty text is skipped, so clearing the field leaves the last list in place.
				String text = s.toString().trim();
				if (text.length() > 0) {
					showCities(findCities(text));
				}
			}
		});
	}

	public int getMode() {
		return mode;
	}

	/** Cities (of every province) whose name contains text. */
	private ArrayList<String> findCities(String text) {
		ArrayList<String> found = new ArrayList<String>();
		// Scans every province from index 2 and keeps only the first occurrence of each city name.
		// The duplicate check is a linear search of found.
		for (int i = 2; i < provinces.size(); i++) {
			for (String city : UserImproveCityConstant.getSecondCities(getContext(), provinces.get(i))) {
				if (city.contains(text) && !found.contains(city)) {
					found.add(city);
				}
			}
		}
		return found;
	}

	private void showCities(ArrayList<String> list) {
		cities.clear();
		cities.addAll(list);
		// The adapter was built over this same list object, so refilling it in place and notifying
		// is enough. Replacing the list would leave the adapter showing the old one.
		cityAdapter.notifyDataSetChanged();
	}

	private void choose(String city) {
		// city must not be null, since length() is called on it. "" shows the all cities string on
		// the label, while the listener still gets "".
		if (city.length() == 0) {
			cityTextView.setText(R.string.text_all_city);
		} else {
			cityTextView.setText(city);
		}
		// With no listener set, a choice only updates the label.
		if (onCitySelectedListener != null) {
			onCitySelectedListener.onCitySelected(city);
		}
	}

	public void setOnclick(OnCitySelectedListener listener) {
		this.onCitySelectedListener = listener;
	}

	public void setOnDismissListener(View.OnClickListener listener) {
		this.onDismissListener = listener;
	}

	/** Hides the panel and tells the dismiss listener. */
	public void dismiss() {
		// The panel is hidden before the listener runs, and the listener receives this view as the
		// clicked view.
		setVisibility(View.GONE);
		if (onDismissListener != null) {
			onDismissListener.onClick(this);
		}
	}
}

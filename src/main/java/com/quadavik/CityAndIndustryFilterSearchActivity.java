/*
 * Lets the user pick a city, an industry, or both, for the screen that opened it, and hands the
 * choice back twice: as an activity result and as a ContentEvent posted on EventBus and tagged
 * with getPACN(). onCreate reads the intent extras and writes the start tab into the intent before
 * super.onCreate. It then builds two tabs. The industry tab is a two-level picker whose top
 * adapter's selection decides what the sub adapter lists. The city tab is read from a raw resource
 * on a background thread and filled on the main thread through mHandler. chooseType 1 or 2
 * finishes on the first qualifying tap, while chooseType 0 waits for the confirm button.
 */
package com.quadavik;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.im.android.eventbus.EventBus;

import com.quadavik.event.ContentEvent;
import com.quadavik.app.mywantbuy.MyWantBuyActivity;
import com.quadavik.ui.DialogButtonListeners;
import com.bellatro.android.util.MobclickAgentUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapter.CityNamesAdapter;
import com.bellatro.client.android.adapterbean.CityNamesAdapterBean;
import com.bellatro.client.android.entity.constant.IndustryUniteCode;
import com.bellatro.client.android.entity.constant.ProductIndustryConstant;
import com.bellatro.client.android.entity.constant.UserIndustryConstant;
import com.bellatro.client.android.view.IndustryFilterView;
import com.bellatro.client.android.widget.PinyinSideBar;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Locale;

/**
 * 城市和行业筛选搜索
 * 
 */
public class CityAndIndustryFilterSearchActivity extends AbstractTabViewActivityGroup {

	/**
	 * Mode from "extra_chooseType". 0 shows both tabs and returns only through confirm, 1 finishes
	 * on a city tap, and 2 finishes on a sub-industry tap or on the top entry with an empty code.
	 */
	private int chooseType;
	private String cityName;
	/**
	 * Current industry code. It starts from the intent, sub-industry taps overwrite it, and
	 * confirm and sub taps return it. TopIndustryAdapter matches only its last two characters,
	 * while SubIndustryAdapter matches the whole string.
	 */
	private String industryUnionCode;
	/**
	 * 1 means upstream and 2 means downstream, the same values subIndustryItemListener returns.
	 * Both adapters read it to preselect the up/down rows.
	 */
	private int upDownIndustryVal;
	/**
	 * Codes that the overridden items.add of both adapters refuses, so they never appear in either
	 * list.
	 */
	private String[] filteredIndustryCodes;
	/**
	 * 0 reads UserIndustryConstant and any other value reads ProductIndustryConstant. Only 1 turns
	 * on the related-count rule in items.add.
	 */
	private int industryType = 0;
	private boolean industryAtProductIsUseAll = false;// 行业(产品)是否全用
	private String parentActivityClassName;
	/**
	 * When true, the adapters add an up/down pseudo entry and its two choices, and the industry
	 * search header is hidden.
	 */
	private boolean includeUpDownIndustry = false;// 是否包括上下游
	/**
	 * When true, an "all industry" entry with an empty code is put first in the top list, which
	 * shifts the up/down entry to index 1.
	 */
	private boolean useAllIndustry = false;

	private View subnavLayout;
	private TextView tab1Text;
	private TextView tab2Text;
	private View tab1Content;
	private View tab2Content;
	private ListView industryListView;
	private ListView subIndustryListView;
	private ListView cityListView;
	private PinyinSideBar citySideBar;
	private AutoCompleteTextView cityInput;
	private ImageView cityClearButton;
	private Button citySearchButton;

	private CityNamesAdapter cityAdapter;
	private ArrayAdapter<String> cityNameAdapter;

	private TopIndustryAdapter topIndustryAdapter;
	private SubIndustryAdapter subIndustryAdapter;

	private AutoCompleteTextView industryInput;
	private ImageView industryClearButton;
	private Button industrySearchButton;

	/**
	 * Must run after industryInput and both adapters are assigned in onCreate, because the watcher
	 * uses all three.
	 */
	private void setupIndustrySearch() {
		if (includeUpDownIndustry) {
			findViewById(R.id.search_industry_head_global_layout).setVisibility(View.GONE);
		} else {
			industryInput.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					String filterText = s.toString().trim();

					// filterIndustries also reruns updateSelection, so the highlight goes back to
					// the entry matching industryUnionCode rather than the last tapped one.
					topIndustryAdapter.filterIndustries(filterText);
					topIndustryAdapter.notifyDataSetChanged();

					// isEmpty is based on getCount, that is the cached count. When nothing
					// matches, "-1" is passed instead of reading an entry that does not exist.
					subIndustryAdapter.selectCodeWithFilter(topIndustryAdapter.isEmpty() ? "-1" : topIndustryAdapter
							.getIndustryAt(topIndustryAdapter.selectedIndex).iuCode, filterText);
					subIndustryAdapter.notifyDataSetChanged();
				}
			});
		}
	}

	@Override
	protected Intent createFirstTabIntent(boolean newInstance) {
		// Tabs are switched by showing and hiding the two content layouts in this activity.
		// Returning null means no intent is built for either tab.
		tab1Content.setVisibility(View.VISIBLE);
		tab2Content.setVisibility(View.GONE);
		tab1Text.setTextColor(getResources().getColor(R.color.trend_name_color));
		tab2Text.setTextColor(getResources().getColor(R.color.gray));
		return null;
	}

	@Override
	protected Intent createSecondTabIntent(boolean newInstance) {
		tab1Content.setVisibility(View.GONE);
		tab2Content.setVisibility(View.VISIBLE);
		tab1Text.setTextColor(getResources().getColor(R.color.gray));
		tab2Text.setTextColor(getResources().getColor(R.color.trend_name_color));
		// Closes the keyboard left open by the city field when the user leaves the city tab.
		getActivityHelper().hideKeyboard(cityInput);
		return null;
	}

	/**
	 * The watcher is registered here, after onCreate has put the incoming city into cityInput, so
	 * that initial text does not reach setSelectedName.
	 */
	public void loadCityNames() {
		cityInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String filterText = s.toString().trim();
				// invalidateViews rebinds the visible rows, so the adapter can redraw the
				// highlight for the new name without a data change.
				cityAdapter.setSelectedName(filterText);
				cityListView.invalidateViews();
			}
		});
		getAppService().runOnBackstageThread(new Runnable() {
			@Override
			public void run() {
				final ArrayList<CityNamesAdapterBean> cities = new ArrayList<CityNamesAdapterBean>();

				BufferedReader reader = null;
				try {
					// The file is decoded as UTF-8, one entry per line.
					reader = new BufferedReader(new InputStreamReader(getResources().openRawResource(R.raw.city),
							"utf-8"));
					String line = null;
					while ((line = reader.readLine()) != null) {
						line = line.trim();
						// Blank lines and lines starting with "//" are skipped.
						if (StringUtils.isNotEmpty(line) && !line.startsWith("//")) {
							// A line made only of ASCII letters becomes a section header in upper
							// case, for example "b" becomes "B". Any other line is a city name.
							if (line.matches("[a-zA-Z]+")) {
								cities.add(new CityNamesAdapterBean(line.toUpperCase(Locale.ENGLISH), 1));
							} else {
								cities.add(new CityNamesAdapterBean(line));
							}
						}
					}
				} catch (Exception ignored) {
				} finally {
					if (reader != null) {
						try {
							reader.close();
						} catch (Exception ignored) {
						}
					}
				}

				// A plain copy that keeps the file's order; no sorting happens here.
				final ArrayList<CityNamesAdapterBean> sortedCities = new ArrayList<CityNamesAdapterBean>(cities);

				// On an empty result nothing is posted. The list stays empty and the side bar
				// stays hidden as onCreate left it.
				if (!sortedCities.isEmpty()) {
					// Views and adapters are only touched inside this runnable, which runs through
					// mHandler and not on the background thread.
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							// The suggestion dropdown gets every parsed entry's mName, in file
							// order.
							ArrayList<String> cityNames = new ArrayList<String>();
							for (CityNamesAdapterBean city : cities) {
								cityNames.add(city.mName);
							}
							cityNameAdapter = new ArrayAdapter<String>(getMainActivity(),
									R.layout.simple_dropdown_item_1line, cityNames);
							cityInput.setAdapter(cityNameAdapter);

							// Final adapter order: the hot-cities header, any cities from
							// "extra_optionTopHotCityArray", the eight fixed cities, then the file
							// entries.
							cityAdapter.addItem(CityNamesAdapterBean.createSectionHeader(getString(R.string.text_hot_cities)));

							String[] hotCities = getIntent().getStringArrayExtra("extra_optionTopHotCityArray");
							if (hotCities != null) {
								for (String cityName : hotCities) {
									cityAdapter.addItem(new CityNamesAdapterBean(cityName));
								}
							}

							cityAdapter.addItem(new CityNamesAdapterBean("北京"));
							cityAdapter.addItem(new CityNamesAdapterBean("上海"));
							cityAdapter.addItem(new CityNamesAdapterBean("广州"));
							cityAdapter.addItem(new CityNamesAdapterBean("深圳"));
							cityAdapter.addItem(new CityNamesAdapterBean("东莞"));
							cityAdapter.addItem(new CityNamesAdapterBean("苏州"));
							cityAdapter.addItem(new CityNamesAdapterBean("成都"));
							cityAdapter.addItem(new CityNamesAdapterBean("杭州"));

							cityAdapter.addItems(sortedCities);
							cityAdapter.notifyDataSetChanged();

							citySideBar.setVisibility(sortedCities.isEmpty() ? View.GONE : View.VISIBLE);
							// Runs after every addItem, so the letter positions it records cover
							// the complete list.
							cityAdapter.updateLetterIndex();
							citySideBar.setOnTouchingLetterChangedListener(new PinyinSideBar.OnTouchingLetterChangedListener() {
								@Override
								public void onTouchingLetterChanged(String s) {
									int position = cityAdapter.getPositionForLetter(s);
									// ListView positions count header views but adapter positions
									// do not, so the header count is added to line the two up.
									cityListView.setSelection(position + cityListView.getHeaderViewsCount());
								}
							});
						}
					});
				}
			}
		});
	}

	@Override
	protected int getActivityFinishAminationAction() {
		return ACTIVITY_FINISH_WAY_IS_SLIDE_DOWN_OUT;
	}

	@Override
	protected Activity getMainActivity() {
		return this;
	}

	/**
	 * Used by the navigation bar's OK text, by citySearchButton and by the IME search action. It
	 * takes whatever is typed in cityInput, even if it was never picked from the list, and returns
	 * it with the current industryUnionCode.
	 */
	private final View.OnClickListener confirmClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			cityName = cityInput.getEditableText().toString().trim();
			// The event is posted before setResult and finish, so subscribers receive the choice
			// before this activity closes.
			EventBus.getDefault().post(
					new ContentEvent(getPACN(), cityName, industryUnionCode, 0));
			Intent intent = new Intent();
			intent.putExtra("result_cityName", cityName);
			intent.putExtra("result_industryUnionCode", industryUnionCode);
			setResult(RESULT_OK, intent);
			finish();
		}
	};

	private final AdapterView.OnItemClickListener topIndustryItemListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The highlight below moves even when the item is null.
			IndustryUniteCode industryUniteCode = (IndustryUniteCode) parent.getItemAtPosition(position);

			topIndustryAdapter.selectedIndex = position;
			industryListView.invalidateViews();

			if (industryUniteCode != null) {
				// Only a top entry with an empty code takes this path, such as the "all industry"
				// entry. In modes other than 2, tapping it only moves the highlight.
				if (StringUtils.isEmpty(industryUniteCode.iuCode)) {
					if (chooseType == 2) { // 选择行业
						EventBus.getDefault().post(
								new ContentEvent(getPACN(), "", "", 0));

						// 清空行业
						Intent intent = new Intent();
						// An empty code in the result tells the caller to clear its industry.
						intent.putExtra("result_industryUnionCode", "");
						setResult(RESULT_OK, intent);
						finish();
					}
				} else {
					// Passes the current search text, so the reloaded sub list stays narrowed to
					// what was typed.
					subIndustryAdapter.selectCodeWithFilter(industryUniteCode.iuCode, topIndustryAdapter.filterText);
				}
			}
		}
	};

	private final AdapterView.OnItemClickListener subIndustryItemListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			IndustryUniteCode industryUniteCode = (IndustryUniteCode) parent.getItemAtPosition(position);

			if (industryUniteCode != null) {
				// This field is what confirm returns later, so in mode 0 the last sub tap is what
				// gets sent.
				industryUnionCode = industryUniteCode.iuCode;
			}

			subIndustryAdapter.selectedIndex = position;
			subIndustryListView.invalidateViews();

			if (chooseType == 2) { // 选择行业
				Intent intent = new Intent();
				int industryVal = 0;
				// The up and down rows return only "result_upDownIndustryVal" (1 or 2) with no
				// industry code extra. The event still carries industryUnionCode, which now holds
				// the CODE_UP or CODE_DOWN value.
				if (industryUniteCode.iuCode.equals(IndustryFilterView.CODE_UP)) {
					industryVal = 1;
					intent.putExtra("result_upDownIndustryVal", industryVal);
				} else if (industryUniteCode.iuCode.equals(IndustryFilterView.CODE_DOWN)) {
					industryVal = 2;
					intent.putExtra("result_upDownIndustryVal", industryVal);
				} else {
					intent.putExtra("result_industryUnionCode", industryUnionCode);
				}
				EventBus.getDefault().post(
						new ContentEvent(getPACN(), "", industryUnionCode, industryVal));
				setResult(RESULT_OK, intent);
				finish();

				// 统计
				if (industryInput.length() > 0) {
					// finish() does not end this method, so the analytics event still fires. It is
					// sent only when a search text was typed.
					MobclickAgentUtils.onEvent(getMainActivity(), "SearchIndustry", "搜索行业筛选");
				}
			}
		}
	};

	private final AdapterView.OnItemClickListener cityItemListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// setText on an AutoCompleteTextView with an adapter attached starts filtering and can
			// open the dropdown. Removing the adapter for the call avoids that, and it is attached
			// again right after.
			cityInput.setAdapter(null);
			final CityNamesAdapterBean item = (CityNamesAdapterBean) parent.getItemAtPosition(position);
			if (item != null) {
				cityInput.setText(item.mName);
				// Puts the cursor at the end of the chosen name. The text watcher still fires and
				// highlights that name in the list.
				cityInput.setSelection(item.mName.length());
			}
			cityInput.setAdapter(cityNameAdapter);

			cityName = cityInput.getEditableText().toString().trim();

			if (chooseType == 1) {
				// The "附近" entry is returned as an empty city name.
				if (cityName.equals("附近")) {
					cityName = "";
				}
				EventBus.getDefault().post(
						new ContentEvent(getPACN(), cityName, "", 0));
				Intent intent = new Intent();
				intent.putExtra("result_cityName", cityName);
				setResult(RESULT_OK, intent);
				finish();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.setContentView(R.layout.city_and_industry_filter);

		// Every extra has a default: 0, null, or the field's own initial value for the booleans.
		parentActivityClassName = getIntent().getStringExtra(EXTRA_PARENT_ACTIVITY_CLASS_NAME);
		chooseType = getIntent().getIntExtra("extra_chooseType", 0);
		cityName = getIntent().getStringExtra("extra_cityName");
		industryUnionCode = getIntent().getStringExtra("extra_industryUnionCode");
		upDownIndustryVal = getIntent().getIntExtra("extra_upDownIndustryVal", 0);
		filteredIndustryCodes = getIntent().getStringArrayExtra("extra_optionFilterNotUseIndustry");
		industryType = getIntent().getIntExtra("extra_industryType", 0);
		industryAtProductIsUseAll = getIntent().getBooleanExtra("extra_industryAtProductIsUseAll",
				industryAtProductIsUseAll);
		includeUpDownIndustry = getIntent().getBooleanExtra("extra_isIncludeUpDownIndustrySelect", includeUpDownIndustry);
		useAllIndustry = getIntent().getBooleanExtra("extra_optionIsUseAllIndustry", useAllIndustry);

		// 设置默认显示的tab
		if (chooseType == 1) {
			// The tab index is written into the intent before super.onCreate is called below;
			// chooseType 1 (city) opens tab 2 and chooseType 2 (industry) opens tab 1.
			getIntent().putExtra("extra_tabbarIndex", 2);
		} else if (chooseType == 2) {
			getIntent().putExtra("extra_tabbarIndex", 1);
		}

		// Runs after the tab extra is written, so the base class sees the chosen start tab.
		super.onCreate(savedInstanceState);

		subnavLayout = findViewById(R.id.subnav_layout);
		// firstTab and secondTab are inherited fields; they are assigned here from this layout.
		firstTab = findViewById(R.id.tab1);
		secondTab = findViewById(R.id.tab2);

		tab1Text = (TextView) firstTab.findViewById(R.id.tab1_text);
		tab2Text = (TextView) secondTab.findViewById(R.id.tab2_text);

		tab1Content = findViewById(R.id.tab1_content_layout);
		tab2Content = findViewById(R.id.tab2_content_layout);

		// 行业tab
		industryListView = (ListView) findViewById(R.id.list1);
		subIndustryListView = (ListView) findViewById(R.id.list2);
		industryListView.setSelection(0);
		subIndustryListView.setSelection(0);
		tab1Content.setBackgroundResource(R.color.app_bgcolor);
		industryListView.setBackgroundResource(R.color.app_bgcolor);
		subIndustryListView.setBackgroundResource(R.color.white);

		// 行业Adapter
		topIndustryAdapter = new TopIndustryAdapter();
		subIndustryAdapter = new SubIndustryAdapter();
		// The top constructor has already filtered with an empty text and set selectedIndex from
		// the incoming code. The sub list is preloaded only for an entry with a non-empty code, so
		// it starts empty when "all industry" is selected.
		IndustryUniteCode currentTop = topIndustryAdapter.getIndustryAt(topIndustryAdapter.selectedIndex);
		if (currentTop != null && StringUtils.isNotEmpty(currentTop.iuCode)) {
			subIndustryAdapter.selectCode(currentTop.iuCode);
		}

		industryListView.setAdapter(topIndustryAdapter);
		subIndustryListView.setAdapter(subIndustryAdapter);

		industryListView.setOnItemClickListener(topIndustryItemListener);
		subIndustryListView.setOnItemClickListener(subIndustryItemListener);

		// The tab bar only shows in mode 0; modes 1 and 2 each stay on their single tab.
		subnavLayout.setVisibility(chooseType == 0 ? View.VISIBLE : View.GONE);

		// 行业搜索
		industryInput = (AutoCompleteTextView) findViewById(R.id.input_industry);
		industryClearButton = (ImageView) findViewById(R.id.industry_clear);
		industrySearchButton = (Button) findViewById(R.id.button_industry_search);

		// 城市tab
		cityInput = (AutoCompleteTextView) findViewById(R.id.input_city);
		cityClearButton = (ImageView) findViewById(R.id.city_clear);
		citySearchButton = (Button) findViewById(R.id.button_city_search);

		cityListView = (ListView) findViewById(R.id.city_list);
		citySideBar = (PinyinSideBar) findViewById(R.id.city_side_bar);

		// setText turns a null cityName into empty text. The length check keeps setSelection from
		// reading a null string.
		cityInput.setText(cityName);
		cityInput.setSelection(StringUtils.isNotEmpty(cityName) ? cityName.length() : 0);

		// Binds each clear icon to its own input field.
		DialogButtonListeners.bindClearIcon(cityInput, cityClearButton);
		DialogButtonListeners.bindClearIcon(industryInput, industryClearButton);

		cityAdapter = new CityNamesAdapter(this);
		cityListView.setAdapter(cityAdapter);
		cityListView.setOnItemClickListener(cityItemListener);
		citySideBar.setVisibility(View.GONE);
		loadCityNames();

		setupIndustrySearch();

		// 设置不同的标题
		getNavigationBarHelper().titleLabel.setText(R.string.text_filter);
		switch (chooseType) {
		case 1:
			getNavigationBarHelper().titleLabel.setText(R.string.text_select_city);
			break;
		case 2:
			getNavigationBarHelper().titleLabel.setText(R.string.text_select_industry);
			break;
		default:
			break;
		}

		getNavigationBarHelper().showBackButton();
		getNavigationBarHelper().navLeft.setVisibility(View.VISIBLE);
		// The right icon is hidden, and navRightText serves as the confirm control instead.
		getNavigationBarHelper().navRight.setVisibility(View.INVISIBLE);

		getNavigationBarHelper().navRightText.setVisibility(View.VISIBLE);
		getNavigationBarHelper().navRightText.setText(R.string.text_ok);
		getNavigationBarHelper().navRightText.setOnClickListener(confirmClickListener);

		citySearchButton.setVisibility(View.GONE);
		citySearchButton.setOnClickListener(confirmClickListener);

		// 设置不同的显示
		switch (chooseType) {
		case 0:
			getNavigationBarHelper().navLeft.setVisibility(View.VISIBLE);
			citySearchButton.setVisibility(View.GONE);
			break;
		case 1:
			getNavigationBarHelper().navLeft.setVisibility(View.INVISIBLE);
			citySearchButton.setVisibility(View.VISIBLE);
			break;
		case 2:
			getNavigationBarHelper().navLeft.setVisibility(View.INVISIBLE);
			citySearchButton.setVisibility(View.GONE);
			break;
		default:
			break;
		}

		// Shared by both inputs. DONE always hides the keyboard of cityInput, even when typing in
		// industryInput, and SEARCH runs the confirm path.
		TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_SEARCH) {
					if (actionId == EditorInfo.IME_ACTION_DONE) {
						getActivityHelper().hideKeyboard(cityInput);
					} else {
						confirmClickListener.onClick(citySearchButton);
					}
					return true;
				}
				return false;
			}
		};

		cityInput.setOnEditorActionListener(onEditorActionListener);
		industryInput.setOnEditorActionListener(onEditorActionListener);

		industrySearchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivityHelper().hideKeyboard(industryInput);
			}
		});

		// Any change of scroll state on any of the three lists hides the keyboard of
		// industryInput.
		AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				getActivityHelper().hideKeyboard(industryInput);
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		};

		cityListView.setOnScrollListener(onScrollListener);
		industryListView.setOnScrollListener(onScrollListener);
		subIndustryListView.setOnScrollListener(onScrollListener);
	}

	private class TopIndustryAdapter extends BaseAdapter {

		private class TopViewHolder {
			TextView label;
		}

		/**
		 * Goes through the overridden add, so a code in filteredIndustryCodes is refused. When
		 * industryType is 1 and the product list is not fully used, an entry with a non-empty code
		 * and a related count of zero or less is also refused, and that includes the up/down
		 * pseudo entry.
		 */
		final ArrayList<IndustryUniteCode> items = new ArrayList<IndustryUniteCode>() {
			@Override
			public boolean add(IndustryUniteCode object) {
				return addIfAccepted(object);
			}

			private boolean addIfAccepted(IndustryUniteCode object) {
				if (filteredIndustryCodes != null && filteredIndustryCodes.length > 0 && object != null) {
					for (String filtered : filteredIndustryCodes) {
						if (object.iuCode.equals(filtered)) {
							return false;
						}
					}
				}
				if (industryType == 1 && StringUtils.isNotEmpty(object.iuCode) && !industryAtProductIsUseAll) {
					if (object.industryRelatedCount <= 0) {
						return false;
					}
				}
				return super.add(object);
			}
		};

		int selectedIndex;
		/**
		 * Cached size, refreshed only at the end of filterIndustries. getCount returns it, not
		 * items.size().
		 */
		int count;

		/**
		 * Last text passed to filterIndustries. The top listener hands it to the sub adapter.
		 */
		String filterText;

		TopIndustryAdapter() {
			filterIndustries("");
		}

		public IndustryUniteCode getIndustryAt(int position) {
			return items.get(position);
		}

		/**
		 * Selects the top entry whose code equals the last two characters of industryUnionCode;
		 * for example "0312" looks for "12". A null code, or a one-character one, makes substring
		 * throw, and the catch leaves iuCode null. With no match the index stays 0.
		 */
		void updateSelection() {
			String iuCode = null;
			try {
				iuCode = industryUnionCode.substring(industryUnionCode.length() - 2);
			} catch (Exception e) {
				// empty
			}

			selectedIndex = 0;

			if (StringUtils.isNotEmpty(iuCode)) {
				for (int i = 0; i < items.size(); ++i) {
					if (items.get(i).iuCode.equals(iuCode)) {
						selectedIndex = i;
						break;
					}
				}
			}

			// The up/down entry sits at index 1 only when "all industry" is first. Without that
			// entry it is already at index 0, so no move is needed.
			if (selectedIndex == 0 && includeUpDownIndustry) {
				// If upDownIndustry == 1 || upDownIndustry == 2, select the
				// up/down industry entry
				if ((upDownIndustryVal == 1 || upDownIndustryVal == 2) && useAllIndustry) {
					selectedIndex = 1;
				}
			}
		}

		/**
		 * Always rebuilds the list from scratch. The pseudo entries are added first and are never
		 * filtered by text.
		 */
		final void filterIndustries(String industryName) {
			items.clear();
			this.filterText = industryName;

			if (useAllIndustry) {
				String allIndustry = getString(R.string.text_all_industry);
				items.add(new IndustryUniteCode("-1", allIndustry, "", 0));
			}

			if (includeUpDownIndustry) {
				String upDownIndustry = getString(R.string.text_industry_up_down);
				items.add(new IndustryUniteCode("-1", upDownIndustry, "-9", 0));
			}

			// An empty or null text keeps every first-level entry.
			boolean emptyIndustryName = StringUtils.isEmpty(industryName);

			for (IndustryUniteCode item : industryType == 0 ? UserIndustryConstant.getFirstIndustryCollection()
					: ProductIndustryConstant.getFirstIndustryCollection()) {
				// No filtering
				if (emptyIndustryName) {
					items.add(item);
					continue;
				}

				// Keep level 1 item
				boolean contains = false;
				// A top entry stays when any of its second-level names contains the text. Matching
				// is a plain case-sensitive substring check, and the top entry's own name is never
				// tested.
				for (IndustryUniteCode subItem : industryType == 0 ? UserIndustryConstant
						.getIndustryCollection(item.iuCode) : ProductIndustryConstant.getIndustryCollection(item.iuCode)) {
					// Level 2 contains industryName
					if (subItem.name.contains(industryName)) {
						contains = true;
						break;
					}
				}
				// Contains, accept item
				if (contains) {
					items.add(item);
				}

			}

			count = items.size();

			// Runs after count is set, so the selection is computed against the rebuilt list.
			updateSelection();
		}

		@Override
		public int getCount() {
			return count;
		}

		@Override
		public Object getItem(int position) {
			return getIndustryAt(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TopViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new TopViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.item_product_yellow_page_list1, null);
				viewHolder.label = (TextView) convertView.findViewById(R.id.text);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (TopViewHolder) convertView.getTag();
			}

			// The selected row gets a different background. Rebinding visible rows, as
			// invalidateViews in the listener does, is what makes a new selection show.
			convertView.setBackgroundResource(selectedIndex == position ? R.drawable.cphy_l_listbg
					: R.drawable.item_product_yellow_page_list1_background);

			final IndustryUniteCode industry = getIndustryAt(position);
			viewHolder.label.setText(industry.name);

			return convertView;
		}
	}

	private class SubIndustryAdapter extends BaseAdapter {

		private class SubViewHolder {
			TextView label;
			ImageView selectIcon;
		}

		/**
		 * Uses the same add rules as the top adapter's list.
		 */
		final ArrayList<IndustryUniteCode> items = new ArrayList<IndustryUniteCode>() {
			@Override
			public boolean add(IndustryUniteCode object) {
				return addIfAccepted(object);
			}

			private boolean addIfAccepted(IndustryUniteCode object) {
				if (filteredIndustryCodes != null && filteredIndustryCodes.length > 0 && object != null) {
					for (String filtered : filteredIndustryCodes) {
						if (object.iuCode.equals(filtered)) {
							return false;
						}
					}
				}
				if (industryType == 1 && StringUtils.isNotEmpty(object.iuCode) && !industryAtProductIsUseAll) {
					if (object.industryRelatedCount <= 0) {
						return false;
					}
				}
				return super.add(object);
			}
		};

		/**
		 * The code whose children are listed. It starts as "-1" until selectCode or
		 * selectCodeWithFilter sets it.
		 */
		String selectedCode = "-1";
		int selectedIndex;
		/**
		 * Starts at 0, because items is still empty when the field is initialized.
		 */
		int count = items.size();

		String filterText;

		/**
		 * Computed once, when the adapter is built. parentActivityClassName is set earlier in
		 * onCreate, so it is already known by then.
		 */
		final boolean isMyWantBuy = MyWantBuyActivity.class.getName().equals(parentActivityClassName);

		SubIndustryAdapter() {
		}

		public IndustryUniteCode getIndustryAt(int position) {
			return items.get(position);
		}

		public void selectCode(String uc) {
			selectCodeWithFilter(uc, "");
		}

		public void selectCodeWithFilter(String uc, String filter) {
			this.selectedCode = uc;
			refreshItems(uc, filter);
		}

		/**
		 * The list comes from selectedCode, while uc is only tested for "-9". Through
		 * selectCodeWithFilter the two are always the same.
		 */
		public void refreshItems(String uc, String filter) {
			items.clear();

			// 上下游行业选项
			if (includeUpDownIndustry && uc.equals("-9")) {
				String upIndustry = getString(R.string.text_interest_up_industry);
				items.add(new IndustryUniteCode("-9", upIndustry, IndustryFilterView.CODE_UP, 0));
				String downIndustry = getString(R.string.text_interest_down_industry);
				items.add(new IndustryUniteCode("-79", downIndustry, IndustryFilterView.CODE_DOWN, 0));
			}

			this.filterText = filter;

			boolean emptyFilterText = StringUtils.isEmpty(filter);

			for (IndustryUniteCode item : industryType == 0 ? UserIndustryConstant.list(selectedCode)
					: ProductIndustryConstant.list(selectedCode)) {
				// An empty filter keeps every child. Otherwise the name must contain the filter
				// text as a case-sensitive substring.
				if (emptyFilterText) {
					items.add(item);
				} else {
					if (item.name.contains(filter)) {
						items.add(item);
					}
				}
			}

			count = items.size();

			// -1 means no row is highlighted. A match needs the whole code to equal
			// industryUnionCode.
			selectedIndex = -1;
			for (int i = 0; i < items.size(); ++i) {
				if (items.get(i).iuCode.equals(industryUnionCode)) {
					selectedIndex = i;
					break;
				}
			}

			if (includeUpDownIndustry) {
				// Applies only while the up/down top entry is highlighted, which is index 0
				// without "all industry" and index 1 with it. upDownIndustryVal 1 then marks the
				// up row and 2 the down row.
				if ((!useAllIndustry && topIndustryAdapter.selectedIndex == 0)
						|| (useAllIndustry && topIndustryAdapter.selectedIndex == 1)) {
					if (upDownIndustryVal == 1) {
						selectedIndex = 0;
					} else if (upDownIndustryVal == 2) {
						selectedIndex = 1;
					} else {
						selectedIndex = -1;
					}
				}
			}

			notifyDataSetChanged();

			// Index 0 is already at the top, so the list is scrolled only for rows further down.
			if (selectedIndex > 0) {
				subIndustryListView.setSelection(selectedIndex);
			}

		}

		@Override
		public int getCount() {
			return count;
		}

		@Override
		public Object getItem(int position) {
			return getIndustryAt(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SubViewHolder holder;

			if (convertView == null) {
				holder = new SubViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.item_product_yellow_page_list2, null);
				holder.label = (TextView) convertView.findViewById(R.id.text);
				holder.selectIcon = (ImageView) convertView.findViewById(R.id.ic_select);
				convertView.setTag(holder);
			} else {
				holder = (SubViewHolder) convertView.getTag();
			}

			final IndustryUniteCode industry = getIndustryAt(position);

			holder.label.setText(industry.name);

			// 特别处理，仅针对我要买-->行业筛选
			if (isMyWantBuy && industry.industryRelatedCount > 0) {
				// For example, a name with 12 related items is shown as "name (12)".
				holder.label.setText(industry.name + " (" + industry.industryRelatedCount + ")");
			}

			holder.label.setTextColor(getResources().getColor(
					selectedIndex == position ? R.color.trend_name_color : R.color.text_dark_color));
			holder.selectIcon.setVisibility(selectedIndex == position ? View.VISIBLE : View.GONE);

			// Red marks the first match of the search text. For example, name "Steel pipe" with
			// filter "pipe" gives start 6 and end 10. The span is built from the bare name, so it
			// replaces any count suffix set above, and a name without a match keeps its earlier
			// text.
			if (StringUtils.isNotEmpty(filterText)) {
				SpannableString ss = new SpannableString(industry.name);
				int start = industry.name.indexOf(filterText);
				int end = start + filterText.length();
				if (start != -1) {
					ForegroundColorSpan color = new ForegroundColorSpan(getResources().getColor(R.color.red));
					ss.setSpan(color, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					holder.label.setText(ss);
				}
			}

			return convertView;
		}
	}
}

/*
 * Takes a keyword and opens either a product search or a supply and demand search, chosen by the
 * extra_type extra read in onCreate. The search button and the keyboard action both call
 * submitSearch. submitSearch rejects a blank keyword with a toast and otherwise starts the
 * matching list page. For supply and demand searches, the radio pair decides which extra carries
 * the keyword; the pair is hidden for other types.
 */
package com.quadavik;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.quadavik.ui.DialogButtonListeners;
import com.bellatro.android.util.StringUtils;

/**
 * 产品或供求信息搜索：extra_type 为 0 时按关键字搜索产品（SearchProductListActivity），
 * 为 1 时按关键字搜索供应或需求信息（SearchSDRListActivity）。
 */
public class ProductOrSDRFilterSearchActivity extends AbstractBaseActivity {

	/** 0 产品，1 供求信息 */
	private int type;

	private EditText searchInput;
	private RadioButton supplyRadio;

	/**
	 * This page is not finished after starting the search, so going back returns here with the
	 * keyword still typed.
	 */
	private void submitSearch() {
		String keyword = searchInput.getText().toString().trim();
		if (StringUtils.isEmpty(keyword)) {
			Toast.makeText(getMainActivity(), R.string.tips_input_search_can_not_be_empty, Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent;
		// Any type other than 1 falls through to the product search, so a missing or unknown type
		// behaves like 0.
		if (type == 1) {
			intent = new Intent(getMainActivity(), SearchSDRListActivity.class);
			// Exactly one of the two keyword extras is set. With supply checked, for example, the
			// keyword goes under extra_supplyKeyword and extra_demandKeyword is absent.
			intent.putExtra(supplyRadio.isChecked() ? "extra_supplyKeyword" : "extra_demandKeyword", keyword);
		} else {
			intent = new Intent(getMainActivity(), SearchProductListActivity.class);
			intent.putExtra("extra_searchKeyWord", keyword);
		}
		startActivity(intent);
	}

	@Override
	protected int getActivityFinishAminationAction() {
		return ACTIVITY_FINISH_WAY_IS_FADE_OUT;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.setContentView(R.layout.product_or_sdr_info_search);
		super.onCreate(savedInstanceState);

		type = getIntent().getIntExtra("extra_type", 0);

		searchInput = (EditText) findViewById(R.id.input);
		ImageView clearButton = (ImageView) findViewById(R.id.clear);
		DialogButtonListeners.bindClearIcon(searchInput, clearButton);
		searchInput.setHint(R.string.hint_search_keyword);
		searchInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Every editor action submits, not only the search action, and returning true
				// marks the action as handled.
				submitSearch();
				return true;
			}
		});
		findViewById(R.id.button_search).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				submitSearch();
			}
		});

		// Supply or demand is chosen only for supply/demand searches; supply is the default.
		supplyRadio = (RadioButton) findViewById(R.id.radio_1);
		RadioButton demandRadio = (RadioButton) findViewById(R.id.radio_2);
		supplyRadio.setText(R.string.text_supply);
		demandRadio.setText(R.string.text_demand);
		supplyRadio.setChecked(true);
		// For product searches the radio group is hidden and takes no space, and submitSearch
		// never reads it.
		findViewById(R.id.radio_lable).setVisibility(type == 1 ? View.VISIBLE : View.GONE);

		getNavigationBarHelper().titleLabel.setText(R.string.text_search);
		getNavigationBarHelper().showBackButton();
		getNavigationBarHelper().navRightLayout.setVisibility(View.INVISIBLE);
	}
}

/*
 * Runs a keyword search for meetings and shows the results in the list managed by
 * AbstractMeetingListActivity. The search button and the keyboard's search action both go through
 * searchClickListener, which stores the trimmed keyword, hides the tips image and keyboard, and
 * calls loadData(true). loadData sends the keyword and page to searchMeetings, and the callback
 * hands the JSON reply to updateMeetingList, which in turn relies on parseMeetings to pull the
 * meeting array out. Emptying the input box clears the shown results and brings the tips image
 * back.
 */
package com.quadavik;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapterbean.MeetingAdapterBean;
import com.bellatro.client.android.api.DelegatingCallback;
import com.bellatro.client.android.api.LoadCallback;

import java.util.Collection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索展会
 */
public class SearchMeetingActivity extends AbstractMeetingListActivity {

	// sub-views
	private EditText searchInput;
	private Button searchButton;
	private ImageView tipsImage;

	private InputMethodManager inputMethodManager;

	private String keyword;

	/**
	 * Holds the refresh flag of the latest loadData call, because the asynchronous callback reads
	 * it from this field rather than from the method parameter.
	 */
	private boolean refresh;

	/**
	 * An empty or whitespace-only input only shows a toast, so keyword then holds an empty string
	 * and any later loadData call does nothing until a real keyword is entered.
	 */
	private View.OnClickListener searchClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			keyword = searchInput.getText().toString().trim();

			if (StringUtils.isEmpty(keyword)) {
				Toast.makeText(SearchMeetingActivity.this, R.string.text_input_can_not_be_empty, Toast.LENGTH_SHORT).show();
			} else {
				tipsImage.setVisibility(View.GONE);

				if (inputMethodManager.isActive()) {
					inputMethodManager.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
				}
				loadData(true);
			}
		}
	};

	@Override
	protected int getActivityFinishAminationAction() {
		return ACTIVITY_FINISH_WAY_IS_FADE_OUT;
	}

	@Override
	Collection<? extends MeetingAdapterBean> parseMeetings(JSONObject jsonObject) throws JSONException {
		// Reads Result.MeetingArray from the reply; a missing Result or MeetingArray falls back to
		// the empty JSON constants rather than throwing.
		return MeetingAdapterBean.fromJsonArray(JSONUtils.getJSONArray(JSONUtils.getJSONObject(jsonObject, "Result",
				JSONUtils.EMPTY_JSONOBJECT), "MeetingArray", JSONUtils.EMPTY_JSONARRAY));
	}

	@Override
	public void loadData(boolean refresh) {
		// Nothing is requested while keyword is empty, so paging or refresh calls from the base
		// class before the first search are ignored.
		this.refresh = refresh;

		if (StringUtils.isNotEmpty(keyword)) {
			prepareForLaunchData(this.refresh);

			getAppService().searchMeetings(getPage(refresh), keyword, new DelegatingCallback() {
				public void onResult(JSONObject returnedObject, LoadCallback.LoadState loadState) throws Exception {
					// The completion notice passes whether updateMeetingList returned 0, using the
					// stored refresh flag so it matches the request that was sent.
					int result = updateMeetingList(SearchMeetingActivity.this.refresh, returnedObject);

					notifyLaunchDataCompleted(SearchMeetingActivity.this.refresh, result == 0);
				}

				public void onError(java.lang.Exception ex) {
					notifyLaunchDataFail(ex);
				};

				@Override
				public void onFinish(Object result, LoadCallback.LoadState loadState) throws Exception {
					// The finish result is cast to JSONObject and handled exactly like onResult.
					onResult((JSONObject) result, loadState);
				}
			});
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate runs, so anything the base class does in
		// onCreate already sees this layout in place.
		setContentView(R.layout.search_meeting);
		super.onCreate(savedInstanceState);

		searchInput = (EditText) findViewById(R.id.input_search);
		searchButton = (Button) findViewById(R.id.button_search);
		tipsImage = (ImageView) findViewById(R.id.image_tips);

		searchButton.setOnClickListener(searchClickListener);

		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		getNavigationBarHelper().titleLabel.setText(R.string.text_search_exhibition);
		getNavigationBarHelper().navLeftLayout.setVisibility(View.VISIBLE);
		getNavigationBarHelper().navRightLayout.setVisibility(View.INVISIBLE);

		getNavigationBarHelper().navLeft.setImageResource(R.drawable.nav_control_back);
		getNavigationBarHelper().navLeft.setOnClickListener(getActivityHelper().finishClickListener);

		searchInput.addTextChangedListener(new TextWatcher() {

			// Only a fully emptied box clears the adapter; keyword keeps its last value here.
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// input box has no any text then remove result
				if (StringUtils.isEmpty(s)) {
					// empty result
					adapter.clearItems();
					adapter.notifyDataSetChanged();
					tipsImage.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		searchInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Returning true consumes every editor action; only the search action triggers a
				// search, by reusing the button listener with searchButton as the view.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					if (inputMethodManager.isActive()) {
						inputMethodManager.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
					}
					searchClickListener.onClick(searchButton);
				}
				return true;
			}
		});
	}
}

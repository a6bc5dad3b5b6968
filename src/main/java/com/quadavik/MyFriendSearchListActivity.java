/*
 * Searches the signed-in account's friend table in a local database as the user types, and lists
 * the matches. Each text change trims the input into keyword and calls reloadSearchResults, which
 * puts a new cursor into the adapter and then closes the previous one. The account-specific table
 * name is resolved first in onCreate, before the layout and the base class's setup. A
 * FlaggedIdEvent with its flag set records that a deletion happened and re-runs the current query.
 * finish returns that record to the caller, and onDestroy reports a search event only if a
 * non-empty keyword was ever typed.
 */
package com.quadavik;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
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

import com.quadavik.db.DatabaseHelper;
import com.quadavik.event.FlaggedIdEvent;
import com.quadavik.ui.DialogButtonListeners;
import com.bellatro.android.util.MobclickAgentUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapter.UserListAdapter2;
import com.bellatro.client.android.adapterbean.UserAdapterBean;

/**
 * 我的好友搜索
 */
public class MyFriendSearchListActivity extends AbstractCursorListActivity {

	/**
	 * Set by the first flagged event and never cleared; finish returns it under
	 * "result_HasDelete".
	 */
	private boolean hasDeleted;
	/**
	 * Becomes true the first time the trimmed input is non-empty and never resets, so clearing the
	 * box afterwards still reports the search in onDestroy.
	 */
	private boolean hasSearched = false;

	private EditText searchInput;
	private ImageView clearButton;
	private Button searchButton;
	private TextView emptyView;
	/**
	 * Trimmed search text; null until the first text change, and reloadSearchResults treats null
	 * the same as an empty string.
	 */
	private String keyword;

	private InputMethodManager inputMethodManager;

	/**
	 * 表名
	 */
	private String userTable;

	private UserListAdapter2 adapter;

	// 隐藏软键盘
	private View.OnClickListener hideKeyboardListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (inputMethodManager.isActive()) {
				inputMethodManager.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
			}
		}
	};

	/**
	 * 初始化按钮和事件
	 */
	private void initListeners() {

		// The list updates on every text change, so the button is hidden; the hide-keyboard
		// listener attached to it in onCreate only fires if it is made visible.
		searchButton.setVisibility(View.GONE);
		// 添加事件监听
		searchInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (inputMethodManager.isActive()) {
					inputMethodManager.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
				}
				// Returning false leaves the editor action unconsumed, so the widget's default
				// handling still runs after the keyboard is hidden.
				return false;
			}
		});

		searchInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				keyword = s.toString().trim();
				reloadSearchResults();
				// Checked after the reload so it reflects the adapter's new cursor rather than the
				// previous one.
				emptyView.setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
				if (StringUtils.isNotEmpty(keyword)) {
					hasSearched = true;
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

	}

	/**
	 * Example: keyword "li" becomes the pattern "%li%", which matches rows with mViewType 0 whose
	 * mSearchGlobalWord contains "li", sorted by first letter and then pinyin. The old cursor is
	 * closed only after the adapter holds its replacement, and closing is skipped if it is already
	 * closed.
	 */
	private final void reloadSearchResults() {
		Cursor cursorOld = cursor;

		if (keyword == null || keyword.length() == 0) {
			// 未输入关键字时, 不加载关键字.
			adapter.changeCursor(null);
		} else {
			// The keyword is passed as a bound argument, but any % or _ it contains still acts as
			// a LIKE wildcard.
			cursor = database.query(userTable, null, "mViewType = ? AND mSearchGlobalWord like ?",
					new String[] { String.valueOf(0), "%" + keyword + "%" }, null, null,
					"mUNameUpperCaseFirstChar ASC, mUNameLowerCasePinyin ASC, mViewType DESC");

			adapter.changeCursor(cursor);
		}

		if (null != cursorOld && !cursorOld.isClosed()) {
			cursorOld.close();
		}
	}

	@Override
	public String getDatabaseName() {
		return "myfriends.db";
	}

	@Override
	public void finish() {
		// The result code is always RESULT_OK; the extra tells the caller whether a deletion event
		// arrived while this screen was open.
		setResult(Activity.RESULT_OK, new Intent().putExtra("result_HasDelete", hasDeleted));
		super.finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 设置表名
		userTable = DatabaseHelper.getTableNameWithId(UserAdapterBean.class, getCurrentUser().mAccountId);

		// The layout is set before the base class's onCreate runs, and the views are looked up
		// only after it.
		super.setContentView(R.layout.myfriends_search);
		super.onCreate(savedInstanceState);

		this.emptyView = (TextView) findViewById(R.id.empty_no_data);
		this.searchInput = (EditText) findViewById(R.id.input);
		this.clearButton = (ImageView) findViewById(R.id.clear);
		this.searchButton = (Button) findViewById(R.id.button_search);

		searchButton.setOnClickListener(hideKeyboardListener);

		// Built with whatever cursor the base class holds at this point; the first query of this
		// screen runs on the first text change.
		adapter = new UserListAdapter2(this, cursor, true);
		adapter.cardExchangeClickListener = getActivityHelper().dynamicItemClickListener;
		adapter.sendMessageClickListener = getActivityHelper().privateMessageClickListener;
		this.setListAdapter(adapter);
		this.getListView().setOnItemClickListener(getActivityHelper().userItemClickListener);
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		searchInput.setHint(R.string.hint_search_of_my_friends);
		initListeners();
		// 设置清空文本框按钮的点击事件监听
		DialogButtonListeners.bindClearIcon(searchInput, clearButton);
		getNavigationBarHelper().titleLabel.setText(R.string.text_search);
		// 显示导航栏
		getNavigationBarHelper().showNavigationBar();
		getNavigationBarHelper().navRight.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void onDestroy() {
		if (hasSearched) {
			// 上报搜索事件
			MobclickAgentUtils.onEvent(getMainActivity(), "ActionSearchPeople");
		}

		super.onDestroy();

		// 释放资源
		if (this.adapter != null) {
			// Runs after super.onDestroy; the null check covers a destroy that happens before
			// onCreate created the adapter.
			adapter.clearAvatarCache();
		}
	}

	@Override
	protected boolean isNeedRefreshHeaderView() {
		return false;
	}

	@Override
	protected boolean isNeedLoadMore() {
		return false;
	}

	@Override
	protected boolean isNeedSimpleLoadDialogIfNoRefreshHeaderView() {
		return false;
	}

	@Override
	protected int getActivityFinishAminationAction() {
		return ACTIVITY_FINISH_WAY_IS_FADE_OUT;
	}

	/**
	 * Timestamps of 0 and -1 are skipped when updating the current user. Any event with flag set
	 * still marks a deletion and refreshes the list with the current keyword.
	 */
	public void onEventMainThread(FlaggedIdEvent event) {
		if (event != null && event.flag) {
			// 更新操做时间戳
			if (event.timestamp != 0L && event.timestamp != -1L) {
				getCurrentUser().updateOperationTimestamp(event.timestamp);
			}
			hasDeleted = true;
			reloadSearchResults();
		}
	}

	/**
	 * Intentionally empty: results load only through reloadSearchResults, which text changes and
	 * flagged events trigger.
	 */
	@Override
	public void loadData(boolean showProgressDialog) {
		
	}
}

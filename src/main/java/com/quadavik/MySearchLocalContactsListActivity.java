/*
 * Shows a search screen over a shared static list of contacts. A caller fills searchSourceContacts
 * through setSearchSourceContacts before this screen opens. onCreate puts the whole list into the
 * inherited contactListAdapter. Each edit of the search box then rebuilds the adapter from that
 * list and shows or hides the empty view. loadData is left empty, so the static list is the only
 * data source, and onDestroy clears it.
 */
package com.quadavik;

import android.app.Activity;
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

import com.quadavik.ui.DialogButtonListeners;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapterbean.ContactUserAdapterBean;

import java.util.ArrayList;
import java.util.List;

public class MySearchLocalContactsListActivity extends MyLocalContactsListActivity {

	/**
	 * Static, so it is shared by every instance and lives beyond one screen; because onDestroy
	 * clears it, a caller must set it again before each opening.
	 */
	public static final ArrayList<ContactUserAdapterBean> searchSourceContacts = new ArrayList<ContactUserAdapterBean>();
	
	/**
	 * 设置搜索源
	 * @param contacts
	 */
	public final static void setSearchSourceContacts(List<ContactUserAdapterBean> contacts) {
		// The same final list object is kept and only its contents are replaced; ArrayList.addAll
		// throws on a null argument.
		searchSourceContacts.clear();
		searchSourceContacts.addAll(contacts);
	}
	
	private InputMethodManager inputMethodManager;
	
	private EditText searchEditText;

	private ImageView clearButton;

	private Button searchButton;
	
	private String keyword;
	
	private View noDataView;
	
	/**
	 * 绑定搜索对象视图
	 */
	private void bindSearchViews() {
		//绑定"搜索"按钮响应事件
		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only hides the keyboard; filtering already happens on every text change, so this
				// button starts no extra search.
				if (inputMethodManager.isActive()) {
					inputMethodManager.hideSoftInputFromWindow(searchEditText.getWindowToken(),
							0);
				}
			}
		});
		
		//设置"键盘搜索"响应事件
		searchEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		searchEditText.setHint(R.string.hint_input_a_name_to_search);
		searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				// Returning true consumes only the keyboard search action; any other action is
				// left to the default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					inputMethodManager.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
					handled = true;
				}
				return handled;
			}
		});
		
		
		//绑定"编辑框内容"监听器
		searchEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Trimmed, so " Li " filters the same as "Li", and input of only spaces shows the
				// full list again.
				keyword = s.toString().trim();
				
				// Cleared first so results from the previous keystroke do not pile up; matching
				// below is a case-sensitive substring test on mName, e.g. "an" matches "Dan" but
				// not "ANN".
				contactListAdapter.clearItems();
				
				//如果不是空字符串
				if(StringUtils.isNotEmpty(keyword)) {
					//遍历搜索资源对象
					for (ContactUserAdapterBean searchTarget : searchSourceContacts) {
						//如果命中搜索关键字
						if(searchTarget.mName.contains(keyword)) {
							//将命中的对象添加到适配器中
							contactListAdapter.addItem(searchTarget);
						}
					}
				} else {
					//向适配器中填充搜索资源对象
					contactListAdapter.addItems(searchSourceContacts);
				}
				
				contactListAdapter.notifyDataSetChanged();
				// The empty view appears only when the adapter ends up with no items, e.g. a
				// keyword with no match.
				noDataView.setVisibility(contactListAdapter.isEmpty()
						? View.VISIBLE
								: View.GONE);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				//不需要处理
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				//不需要处理
			}
		});
	}

	@Override
	public int getLayoutId() {
		return R.layout.my_local_contacts_search;
	}
	
	@Override
	public void loadData(boolean setAdapterAfterLoaded) {
		//不需要加载数据

	}
	
	@Override
	protected int getActivityFinishAminationAction() {
		return ACTIVITY_FINISH_WAY_IS_FADE_OUT;
	}

	@Override
	protected boolean isNeedEmptyViewIfAdapterDataIsEmpty() {
		return true;
	}
	
	@Override
	protected Activity getMainActivity() {
		return this;
	}
	
	/* (non-Javadoc)
	 * @see com.quadavik.MyLocalContactsListActivity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//获取业务对象
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		//绑定视图
		searchEditText = (EditText) findViewById(R.id.input);
		
		clearButton = (ImageView) findViewById(R.id.clear);
		searchButton = (Button) findViewById(R.id.button_search);
		noDataView = findViewById(R.id.empty_no_data);
		
		//绑定编辑框和清除按钮
		DialogButtonListeners.bindClearIcon(searchEditText, clearButton);
		//绑定搜索相关视图动作
		bindSearchViews();
		
		//向适配器中填充搜索资源对象
		contactListAdapter.addItems(searchSourceContacts);
		contactListAdapter.notifyDataSetChanged();
		// Hidden at start whatever the list size, because only the text listener turns it on.
		noDataView.setVisibility(View.GONE);
		
		getNavigationBarHelper().titleLabel.setText(R.string.text_contacts_friend_list);
		getNavigationBarHelper().showBackButton();
		getNavigationBarHelper().navRightLayout.setVisibility(View.INVISIBLE);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the shared list here means a later search screen shows nothing unless
		// setSearchSourceContacts is called again.
		if(searchSourceContacts != null)
				searchSourceContacts.clear();
	}
}

/*
 * Home-screen combined search. A keyword typed in the header, or a tapped history row, goes to
 * search(), which opens the combined result screen, stores the keyword in the current user's
 * history under type 3, hides the keyboard and logs two analytics events. onResume rebuilds the
 * history list from KeywordRStore, so keywords saved during a search appear on return. A footer
 * row clears both the adapter and the stored type-3 history. onCreate must create historyListView
 * before calling initSearchHeader, because the header code attaches the keyboard-hiding touch
 * listener only if the list already exists.
 */
package com.quadavik;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quadavik.db.KeywordRStore;
import com.quadavik.ui.DialogButtonListeners;
import com.bellatro.android.util.MobclickAgentUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapter.KeywordHistoryAdapter;
import com.bellatro.client.android.adapterbean.KeywordRStoreAdapterBean;

/**
 * 首页综合搜索界面
 * 
 * 
 */
public class IndexSearchAllActivity extends AbstractBaseActivity {
	
	private EditText searchInput;
	private ImageView clearImage;
	private Button searchButton;
	private ListView historyListView;
	private View footerView;
	private KeywordHistoryAdapter historyAdapter;
	
	private final View.OnClickListener cleanHistoryClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The screen is emptied right away; the stored rows for the same user and type 3 are
			// then deleted so refreshHistory will not bring them back.
			historyAdapter.clearItems();
			historyAdapter.notifyDataSetChanged();
			
			// 清理历史记录
			KeywordRStore.deleteByUserAndType(getCurrentUser().uid, 3);
		}
	};
	
	private final AdapterView.OnItemClickListener historyItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			KeywordRStoreAdapterBean adapterBean = (KeywordRStoreAdapterBean)parent.getItemAtPosition(position);
			// The null check keeps a row without a bean from starting a search.
			if(adapterBean != null){
				search(adapterBean.mWord);
			}
		}
	};

	/**
	 * 搜索
	 * @param keyword 关键字，为空时取输入框的内容
	 * 
	 */
	private final void search(String keyword) {
		// If the header layout was not found, searchInput stays null and search does nothing at
		// all.
		if(searchInput != null){
			// A history tap passes its word directly, while the keyboard action and the search
			// button pass null, so the trimmed input text is used instead.
			if(StringUtils.isEmpty(keyword)){
				keyword = searchInput.getText().toString().trim();
			}
			
			// 必须要有关键字
			if(StringUtils.isEmpty(keyword)) {
				Toast.makeText(getMainActivity(), R.string.tips_input_search_can_not_be_empty, Toast.LENGTH_SHORT).show();
				return;
			}
			
			Intent intent = new Intent(getMainActivity(), CompoundSDRAndProductSearchResultActivity.class);
			intent.putExtra("extra_keyword", keyword);
			// The extras ask the result screen to add a people tab and to hide its own input
			// field.
			intent.putExtra("extra_addPeopleTab", true);
			intent.putExtra("extra_hiddenInput", true);
			startActivity(intent);
			
			// 将关键字记录到历史
			KeywordRStore.saveIfAbsent(getCurrentUser().uid, 3, keyword);
			
			// 隐藏键盘
			getActivityHelper().hideKeyboard(searchInput);
			
			//友盟统计首页的综合搜索次数
			MobclickAgentUtils.onEvent(this, "HomeSearchClick1255", "\u9996\u9875\u7684\u7efc\u5408\u641c\u7d22\u6b21\u6570");
			//友盟统计首页_综合搜索 次数
			MobclickAgentUtils.onEvent(this, "HP_Search_Times_v1635", "\u9996\u9875_\u7efc\u5408\u641c\u7d22_\u641c\u7d22\u6b21\u6570");
		}
	}
	
    /**
	 * 初始化搜索头部
	 */
	private void initSearchHeader(){
		View headerView = findViewById(R.id.item_search_input_layout_head_view);
		// When the header view is absent, the button, input and clear icon fields stay null, which
		// search() checks for.
		if(headerView != null){
			searchButton = (Button)headerView.findViewById(R.id.button_search);
			searchInput = (EditText)headerView.findViewById(R.id.input);
			clearImage = (ImageView)headerView.findViewById(R.id.clear);
			
			searchButton.setVisibility(View.VISIBLE);
			searchInput.setHint(R.string.text_search_all_people_sdr_product);
			
			DialogButtonListeners.bindClearIcon(searchInput, clearImage);
			// With IME_ACTION_SEARCH, the keyboard's action key arrives in onEditorAction as that
			// action id.
			searchInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
			searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

				@Override
				public boolean onEditorAction(TextView v, int actionId,KeyEvent event) {
					boolean handled = false;
					if (EditorInfo.IME_ACTION_SEARCH == actionId ) {
						
						// 查询
						search(null);
						
						handled = true;
					}
					// Other editor actions return false, so they keep their default handling.
					return handled;
				}
			});
			if (historyListView != null) {
				historyListView.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View view, MotionEvent event) {
						// 滑动列表时隐藏键盘
						if (event != null && event.getAction() == MotionEvent.ACTION_MOVE) {
							getActivityHelper().hideKeyboard(searchInput);
						}
						// Returning false leaves the touch to the list, so scrolling and item
						// clicks still work after the keyboard is hidden.
						return false;
					}
				});
			}
			
			// The search listener calls search(null), so the button always reads the keyword from
			// the input field.
			DialogButtonListeners.bindSearchButton(searchInput, searchButton, getActivityHelper().finishClickListener, new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					search(null);
				}
			});
		}
	}
	
	/**
	 * 刷新历史记录
	 */
	final void refreshHistory(){
		historyAdapter.clearItems();
		// Keywords come from the same user id and type 3 that search() saves to and the footer
		// clears.
		historyAdapter.addKeywords(KeywordRStore.listKeywords(getCurrentUser().uid, 3));
		historyAdapter.notifyDataSetChanged();
	}
	
	@Override
	protected int getActivityFinishAminationAction() {
		return ACTIVITY_FINISH_WAY_IS_FADE_OUT;
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
		// 内容视图
		super.setContentView(R.layout.index_search_all_view);
		
        super.onCreate(savedInstanceState);
        
        historyListView = (ListView)findViewById(R.id.listview);
        historyListView.setOnItemClickListener(historyItemClickListener);
        
        // 清理按钮
        footerView = getLayoutInflater().inflate(R.layout.item_clean_keyword_history_footview, null);
        footerView.setOnClickListener(cleanHistoryClickListener);
        // The footer is added before setAdapter is called, which older ListView versions require.
        historyListView.addFooterView(footerView);
        
		historyAdapter = new KeywordHistoryAdapter(this, historyListView);
		
		historyListView.setAdapter(historyAdapter);
		
		// 搜索头部
		initSearchHeader();
    }
    
    @Override
    protected void onResume() {
    	// History is reloaded on every resume, so keywords saved by search() show after returning
    	// from the results screen.
    	super.onResume();
    	
    	// 刷新历史记录
    	refreshHistory();
    }
}

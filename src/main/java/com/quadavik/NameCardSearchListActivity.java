/*
 * Filters the shared name-card list `NameCardListActivity.cardList` by keyword as the user types,
 * and opens the detail or image screen for a tapped result. `onCreate` finds the views, binds the
 * adapter and click listeners, then calls `setupSearchView`. If the shared list is empty,
 * `setupSearchView` reads the `.nameCards` disk cache on a background thread and `loadNameCards`
 * fills the list; otherwise searching is enabled at once. The text watcher does nothing until
 * `dataLoaded` is true. Results from the detail screen (request 98) delete or refresh a card, and
 * results from the image screen (request 99) clear the image cache after a rotation.
 */
package com.quadavik;

import com.quadavik.ui.DialogButtonListeners;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.adapter.NameCardAdapter;
import com.bellatro.client.android.adapterbean.NameCardAdapterBean;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索名片夹
 */
public class NameCardSearchListActivity extends AbstractListActivity {

	private EditText searchInput;
	private ImageView clearButton;
	private TextView emptyView;

	private NameCardAdapter adapter;
	private ArrayList<NameCardAdapterBean> searchResults = new ArrayList<NameCardAdapterBean>();
	/**
	 * Gates the text watcher. It is set only once the shared list is usable: at once in
	 * `setupSearchView` when the list is non-empty, or at the end of `loadNameCards` on the
	 * background thread.
	 */
	private boolean dataLoaded = false; // 数据是否已加载完成

	private InputMethodManager inputMethodManager;

	/**
	 * Re-runs the whole search on each change. Example: input " Li " becomes "li" (trimmed,
	 * lowercased in the default locale), and every card whose `mSearchGlobalWord` contains "li" is
	 * kept. A blank or whitespace-only input leaves `searchResults` empty, so the list clears and
	 * the empty view shows.
	 */
	final TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

			if(dataLoaded) {
				// Results are rebuilt from scratch each time rather than narrowed from the
				// previous ones, so deleting characters widens the match again.
				searchResults.clear();

				String keyword = String.valueOf(s).trim().toLowerCase(Locale.getDefault());
				if(keyword.length() > 0) {
					for (NameCardAdapterBean nameCard : NameCardListActivity.cardList) {
						if(nameCard.mSearchGlobalWord.contains(keyword)) {
							searchResults.add(nameCard);
						}
					}
				}

				// The adapter's items are replaced wholesale with `searchResults`. The empty view
				// then follows whether anything matched.
				adapter.clearItems();
				// 添加搜索结果
				adapter.addItems(searchResults);
				adapter.notifyDataSetChanged();
				emptyView.setVisibility((adapter.isEmpty() ? View.VISIBLE : View.GONE));
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,	int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	/**
	 * 列表项点击事件，打开名片详情
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Only rows with view type 1, a local state other than -1 and a positive id open the
			// detail screen; other rows ignore taps. Request code 98 is handled in
			// `onActivityResult`.
			NameCardAdapterBean bean = (NameCardAdapterBean)parent.getItemAtPosition(position);
			if(bean != null && bean.mViewType == 1
					&& bean.mLocalState != -1 && bean.mId > 0) {
				Intent intent = new Intent(getMainActivity(), NewImproveTheScanCardProfileActivity.class);
				intent.putExtra("extra_nameCardAdapterBean", bean);
	            startActivityForResult(intent, 98);
			}
		}
	};

	private final View.OnClickListener cardImageClickListener  = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			// The bean is read from the `tag_bean` tag of the clicked view; with no tag, nothing
			// happens. Request code 99 is handled in `onActivityResult`.
			NameCardAdapterBean bean = (NameCardAdapterBean)v.getTag(R.id.tag_bean);
			if(bean != null) {
				Intent intent = new Intent(getMainActivity(), HandlerNameCardImageActivity.class);
				intent.putExtra("extra_nameCardId", bean.mId);
				intent.putExtra("extra_nameCardImageSrc", bean.mCardPic);
				startActivityForResult(intent, 99);
			}
		}
	};

	private final void setupSearchView() {
		searchInput.setHint(R.string.hint_search_of_name_cards);

		// No search button is shown because the search runs live on every text change.
		findViewById(R.id.button_search).setVisibility(View.GONE);

		DialogButtonListeners.bindClearIcon(searchInput, clearButton);

		searchInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The IME search action only hides the keyboard; returning true consumes the
				// action.
				if(inputMethodManager.isActive()) {
					inputMethodManager.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
				}

				return true;
			}
		});

		searchInput.addTextChangedListener(textWatcher);

		// The disk cache is read only when the shared list is empty. If the cache is empty, or
		// parsing throws, `dataLoaded` stays false and typing never updates the list.
		if(NameCardListActivity.cardList.isEmpty()) {

			// 加载保存在本地的名片夹
			getAppService().runOnBackstageThread(new Runnable() {
				@Override
				public void run() {
					final JSONObject allResult = getFileDiskCacheHelper().readCachedByKey(".nameCards");
					if(JSONUtils.isNotEmpty(allResult)) {
						try {
							loadNameCards(allResult);
						} catch (Exception e) {
							getActivityHelper().handleError(e);
						}
					}
				}
			});

		} else {
			dataLoaded = true;
		}
	}

	/**
	 * Reads `Result.ContactArray`; a missing key falls back to an empty object or array, giving an
	 * empty list that still sets `dataLoaded`. The shared list is cleared first, so its contents
	 * are replaced. A `JSONException` on an element leaves the list partly filled and `dataLoaded`
	 * false.
	 */
	final void loadNameCards(JSONObject result) throws JSONException {
		final JSONObject rootResult = JSONUtils.getJSONObject(result, "Result", JSONUtils.EMPTY_JSONOBJECT);
		final JSONArray contactArray = JSONUtils.getJSONArray(rootResult, "ContactArray", JSONUtils.EMPTY_JSONARRAY);
		final int length = contactArray.length();

		NameCardListActivity.cardList.clear();
		for(int i=0; i<length; i++) {
			final JSONObject nameCard = contactArray.getJSONObject(i);
			NameCardAdapterBean bean = new NameCardAdapterBean(nameCard);
			NameCardListActivity.cardList.add(bean);
		}

		dataLoaded = true;
	}

	@Override
	protected boolean isNeedLoadMore() {
		return false;
	}

	@Override
	protected boolean isNeedRefreshHeaderView() {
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
	 * Nothing is loaded in pages; all data comes from the shared list.
	 */
	@Override
	public void loadData(boolean isNewest) {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if(requestCode == 98) {
			if(resultCode == RESULT_OK) {

				// The deleted card is matched by a case-insensitive comparison of the picture
				// path, not the id. The first match is removed from both lists, the adapter is
				// rebuilt and a server delete is sent with the returned bean's id. The `break`
				// stops the for-each right after the list is modified.
				if(data.getBooleanExtra("result_isDelete", false)) {
					// 删除成功后，从列表中移除
					NameCardAdapterBean deletedNameCardAdapterBean = (NameCardAdapterBean)data.getSerializableExtra(
							"result_nameCardAdapterBean");
					for (NameCardAdapterBean nameCard : NameCardListActivity.cardList) {
						if(nameCard.mCardPic.equalsIgnoreCase(deletedNameCardAdapterBean.mCardPic)) {
							NameCardListActivity.cardList.remove(nameCard);
							searchResults.remove(nameCard);
							adapter.clearItems();
							adapter.addItems(searchResults);
							adapter.notifyDataSetChanged();
							getAppService().deleteNameCard(deletedNameCardAdapterBean.mId, null);
							break;
						}
					}
				} else {

					// 如果保存了修改后的名片夹数据，那么从名片夹缓存集合中找到再刷新
					final boolean isSaveEdit = data.getBooleanExtra(
							"result_saveEdit", false);
					NameCardAdapterBean modifiedNameCardAdapterBean = (NameCardAdapterBean)data.getSerializableExtra(
							"result_nameCardAdapterBean");
					// The card is matched by `mCardPic`. `copyFrom` runs only when
					// `result_saveEdit` is true, but the image cache is cleared and the rows
					// redrawn on any match. With no match, nothing is refreshed.
					for (NameCardAdapterBean nameCard : NameCardListActivity.cardList) {
						if(nameCard.mCardPic.equalsIgnoreCase(modifiedNameCardAdapterBean.mCardPic)) {
							if(isSaveEdit) {
								nameCard.copyFrom(modifiedNameCardAdapterBean);
							}
							adapter.imageLoader.clearCache();
							getListView().invalidateViews();
							break;
						}
					}
				}
			}
		}
		else
		if(requestCode == 99) {
			if(resultCode == RESULT_OK) {
				// 如果图片已旋转
				if(data.getBooleanExtra("extra_hasRotated", false)) {
					// 清除图片缓存，并刷新列表
					int nameCardId = data.getIntExtra("extra_nameCardId", 0);
					// 0 is the default when the extra is absent, so the lookup is skipped. The
					// loop only confirms the card is in the shared list; it then clears the whole
					// image cache, not one entry.
					if(nameCardId > 0) {
						for (NameCardAdapterBean nameCard : NameCardListActivity.cardList) {
							if(nameCard.mId == nameCardId) {
								adapter.imageLoader.clearCache();
								getListView().invalidateViews();
								break;
							}
						}
					}
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.setContentView(R.layout.namecards_search);

		super.onCreate(savedInstanceState);

		searchInput = (EditText)findViewById(R.id.input);
		clearButton = (ImageView)findViewById(R.id.clear);
		emptyView = (TextView)findViewById(R.id.empty_no_data);

		// Taps on a card's image go through the adapter's `itemClickListener` field, while taps on
		// a whole row go to the list view's listener set below.
		adapter = new NameCardAdapter(this, getListView());
		adapter.itemClickListener = cardImageClickListener;
		setListAdapter(adapter);

		getListView().setOnItemClickListener(itemClickListener);

		inputMethodManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);

		// 设置导航标题
		getNavigationBarHelper().titleLabel.setText(R.string.text_search_name_cards);
		getNavigationBarHelper().showBackButton();
		getNavigationBarHelper().navRightLayout.setVisibility(View.INVISIBLE);

		// Called last because it uses `searchInput`, `clearButton` and `inputMethodManager`, all
		// assigned above.
		setupSearchView();
	}
}

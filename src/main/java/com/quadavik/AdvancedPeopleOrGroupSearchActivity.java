/*
 * Shows a search screen for either groups (searchType 1) or people (any other value), with a
 * keyword box, optional hot tags and the current user's stored search history. The search button,
 * the keyboard search key, a hot tag and a history row all open a result activity with the keyword
 * in "extra_keyword" and then save that keyword through KeywordRStore for this user and type. The
 * list view carries the tags in its header, the history rows from KeywordRStoreAdapter, and a
 * clear-history footer. onResume reloads tags and history. Typing drives a delayed hint lookup
 * that fills the dropdown from an in-memory cache.
 */
package com.quadavik;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quadavik.db.KeywordRStore;
import com.quadavik.ui.DialogButtonListeners;
import com.bellatro.android.util.DisplayUtil;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.MobclickAgentUtils;
import com.bellatro.android.util.NumberUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapter.KeywordRStoreAdapter;
import com.bellatro.client.android.adapterbean.KeywordRStoreAdapterBean;
import com.bellatro.client.android.api.DelegatingCallback;
import com.bellatro.client.android.api.LoadCallback;
import com.bellatro.client.android.widget.AutoChangeLineViewGroup;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 高级找人或找群组搜索界面
 */
public class AdvancedPeopleOrGroupSearchActivity extends AbstractBaseActivity {

    /**
     * 查询类型，1 为查群组，其它为查人
     */
    public int searchType;

    /** 顶部关键词输入框 */
    private AutoCompleteTextView keywordInput;

    /**
     * Tied to keywordInput by DialogButtonListeners.bindClearIcon in onCreate.
     */
    private ImageView clearButton;

    private Button searchButton;

    /** 包含流行标签的最顶部的view */
    private View tagsLayoutParent;

    /** 流行标签的layout */
    private ViewGroup tagsLayout;

    /**
     * Shows the stored search history rows, with the hot-tag header above them and the
     * clear-history footer below.
     */
    private ListView peopleListView;

    /**
     * Filled by refreshHistory from KeywordRStore for the current user and searchType, and emptied
     * by the footer click.
     */
    private KeywordRStoreAdapter historyAdapter;

    private LinearLayout clearHistoryFooter;

    /**
     * 软键盘控制类
     */
    private InputMethodManager inputMethodManager;

    private LinearLayout headerView;

    /**
     * Dropdown source for keywordInput; it starts empty and is only refilled from hintCache inside
     * fetchHints.
     */
    private ArrayAdapter<String> suggestAdapter;

    /** 有 多个tag，放一下tagList吧 */
    private final ArrayList<SearchTag> tagList = new ArrayList<SearchTag>();

    /**
     * Shared by the search button, the keyboard search key and every hot-tag view. A hot tag
     * carries its id under R.id.tag_id and its text under R.id.tag_text, so a tag click searches
     * the tag's own text. The search button carries neither, so the trimmed box text is used.
     */
    private final View.OnClickListener searchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // -1 is the fallback when the view has no usable tag id; a hot tag whose JSON had no
            // id was stored as 0, so it still counts as a tag.
            int keywordTagId = NumberUtils.getInt(v.getTag(R.id.tag_id), -1);
            String keywordToSearch = StringUtils.getString(v.getTag(R.id.tag_text), null);
            String keywordInTextbox = keywordInput.getEditableText().toString().trim();

            /*
             * 如果 tag点击/TextView点击 可用
             */
            if(keywordTagId != -1 && StringUtils.isNotEmpty(keywordToSearch)) {

            } else {
                // Example: pressing the button with "  java  " in the box searches "java" with
                // keywordTagId -1.
                keywordToSearch = keywordInTextbox;
            }

            // An empty or blank keyword opens nothing and saves nothing; only the toast below is
            // shown.
            if(StringUtils.isNotEmpty(keywordToSearch)) {

                // Group search takes only the keyword; the tag id is not passed on.
                if(searchType == 1) {

                    Intent intent = new Intent(getMainActivity(),
                            GroupsSearchListActivity.class);
                    intent.putExtra("extra_keyword", keywordToSearch);
                    startActivity(intent);

                    MobclickAgentUtils.onEvent(getMainActivity(), "serachInGroup", "\u7fa4\u7ec4\u9875\u9762\u641c\u7d22\u70b9\u51fb\u6570");
                    MobclickAgentUtils.onEvent(getMainActivity(), "SearchGroupClick1255", "\u7fa4\u7ec4\u641c\u7d22\u6b21\u6570");
                    MobclickAgentUtils.onEvent(getMainActivity(), "SC_GroupSearch_Times_v1635", "\u641c\u4eba\u8109_\u7fa4\u7ec4\u641c\u7d22_\u641c\u7d22\u6b21\u6570");

                } else {
                    Intent intent = new Intent(AdvancedPeopleOrGroupSearchActivity.this,
                            AdvancedPeopleSearchUserListActivity.class);
                    intent.putExtra("extra_keyword", keywordToSearch);
                    // The tag id is forwarded only for tag clicks, so for typed searches the
                    // result screen falls back to its default of 0.
                    if(keywordTagId != -1) {
                        /*
                         * 如果有传递keywordTagId的话
                         */
                        intent.putExtra("extra_keywordTagId", keywordTagId);
                    }
                    startActivity(intent);

                    // Typed searches and tag searches log ContactsSearchAction differently:
                    // without a value here, and with the keyword below.
                    if(keywordTagId == -1){
                        MobclickAgentUtils.onEvent(getMainActivity(), "ContactsSearchAction");
                        MobclickAgentUtils.onEvent(getMainActivity(), "SearchContacts", "\u4eba\u8109\u641c\u7d22\u70b9\u51fb\u6570");
                    } else {
                        /*
                         * 如果有搜索TagId的话 记录行为，记录搜索值。
                         */
                        MobclickAgentUtils.onEvent(getMainActivity(), "ContactsSearchAction", keywordToSearch);
                    }

                    MobclickAgentUtils.onEvent(getMainActivity(), "SearchPeopleClick1255", "\u641c\u4eba\u8109\u6b21\u6570");
                    MobclickAgentUtils.onEvent(getMainActivity(), "SC_Search_Times_v1635", "\u641c\u4eba\u8109_\u4eba\u8109\u641c\u7d22_\u641c\u7d22\u6b21\u6570");

                }

                // 将搜索的关键词记录到数据库中，下次用作历史记录
                KeywordRStore.saveIfAbsent(getCurrentUser().uid, searchType, keywordToSearch);
            } else {
                Toast.makeText(AdvancedPeopleOrGroupSearchActivity.this, R.string.hint_search_keyword, Toast.LENGTH_SHORT).show();
            }

        }
    };

    /**
     * Sets the hint text for the search type and turns the keyboard's action key into a search
     * key.
     */
    private void setupSearchInput() {

        if(searchType == 1){
            keywordInput.setHint(R.string.hint_input_group_name_or_group_no);
        } else {
            keywordInput.setHint(R.string.hint_input_a_name_or_company_name);
        }

        // 软键盘的搜索键触发搜索
        keywordInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        keywordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // Passing searchButton, which carries no tags, makes the listener read the
                    // text box, exactly as a button press does.
                    searchClickListener.onClick(searchButton);
                    handled = true;
                }
                return handled;
            }
        });

    }

    /**
     * Maps a trimmed query to the hints the server returned for it. Only non-empty hint lists are
     * stored, and no entry is removed while the activity lives.
     */
    private HashMap<String, ArrayList<String>> hintCache = new HashMap<String, ArrayList<String>>();

    /**
     * A text change schedules fetchHints 750 ms later. fetchHints either sends a hint request for
     * a new query or, when that query has already been answered, copies the cached hints into the
     * dropdown. Each finished request schedules fetchHints again after 250 ms. That second pass
     * fills the dropdown if the text is unchanged, or starts a request for the newer text.
     */
    private void setupAutoComplete() {

        suggestAdapter = new ArrayAdapter<String>(AdvancedPeopleOrGroupSearchActivity.this, R.layout.simple_dropdown_item_1line, new ArrayList<String>());

        try {

            keywordInput.setAdapter(suggestAdapter);

            keywordInput.addTextChangedListener(new TextWatcher() {
                // False while a hint request is outstanding, which keeps later passes from sending
                // a second request at the same time.
                boolean ready = true;

                // The query whose hints were last requested or looked up; the fill branch of
                // fetchHints runs only when the current text still equals it.
                String lastQuery;

                Runnable fetchHints = new Runnable() {

                    @Override
                    public void run() {

                        final String query = keywordInput.getEditableText().toString().trim();

                        // A blank box matches neither branch, so nothing is requested and the
                        // dropdown keeps its old entries.
                        if(StringUtils.isNotEmpty(query) && !query.equals(lastQuery) && ready) {

                            /*
                             * 如果查询条件不为空，和上一次不一样，而且可以输入的
                             */

                            ready = false;

                            lastQuery = query;

                            // A cached non-empty list skips the request. The dropdown is filled
                            // by the run posted here, which finds the same query in the second branch.
                            if(hintCache.containsKey(lastQuery) && !hintCache.get(lastQuery).isEmpty()){
                                // ready is restored before reposting so that the next pass can
                                // enter the fill branch.
                                ready = true;
                                mHandler.postDelayed(fetchHints, 250);
                                return;
                            }

                            // Example: typing "ab" sends one request; when it completes and the
                            // box still reads "ab", the pass posted by onComplete takes the fill
                            // branch and shows the cached hints.
                            getAppService().getSearchHints(query, new DelegatingCallback() {

                                public void handleResult(JSONObject jsonObject, LoadCallback.LoadState loadState) throws Exception {

                                    // A missing Result or hintList yields an empty array, which
                                    // leaves hintCache untouched.
                                    final JSONArray hints = JSONUtils.getJSONArray(JSONUtils.getJSONObject(jsonObject, "Result", JSONUtils.EMPTY_JSONOBJECT), "hintList", JSONUtils.EMPTY_JSONARRAY);
                                    if(JSONUtils.isNotEmpty(hints)){

                                        ArrayList<String> hintList;
                                        hintList = new ArrayList<String>();

                                        for(int i = 0; i < hints.length(); i++) {
                                            hintList.add(hints.getString(i));
                                        }

                                        // The list is stored under lastQuery as it stands when the
                                        // response arrives.
                                        hintCache.put(lastQuery, hintList);
                                    }

                                }

                                @Override
                                public void onComplete() {

                                    // Unlocks fetchHints for the next query, whether or not any
                                    // hints were cached.
                                    ready = true;

                                    mHandler.postDelayed(fetchHints, 250); // 延时，再复查一次

                                }

                                @Override
                                public void onFinish(Object result, LoadCallback.LoadState loadState) throws Exception {
                                    handleResult((JSONObject) result, loadState);
                                }

                            });

                        } else if(StringUtils.isNotEmpty(query) && query.equals(lastQuery) && ready){

                            // Any entry found here is non-empty, since only non-empty lists go
                            // into hintCache. A query whose answer had no hints has no entry and
                            // leaves the dropdown as it was.
                            if(hintCache.containsKey(lastQuery)){

                                /*
                                 * 使用缓存的提示
                                 */

                                suggestAdapter.clear();
                                for(String s : hintCache.get(lastQuery)) {
                                    suggestAdapter.add(s);
                                }

                                suggestAdapter.notifyDataSetChanged();

                                // When the adapter still reports no rows after the adds although
                                // hints exist, the text is set again with the cursor at its end.
                                // Setting the text also fires afterTextChanged, which schedules
                                // another pass.
                                if(0 == suggestAdapter.getCount() && !hintCache.get(lastQuery).isEmpty()) {
                                    // 重新填入关键词，并把光标移到末尾
                                    mHandler.post(new Runnable() {

                                        @Override
                                        public void run() {
                                            keywordInput.setText(lastQuery);
                                            keywordInput.setSelection(lastQuery.length());
                                        }

                                    });
                                }
                            }

                        }

                    }

                };

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Each edit posts its own pass and none is removed, so fast typing leads to
                    // several passes; the ready flag and the lastQuery check keep it to at most
                    // one request at a time.
                    mHandler.postDelayed(fetchHints, 750);
                }
            });

        } catch (Exception e) {

        }

    }

    /**
     * Hot tags apply only to people search. Once tagList holds entries they are kept, so later
     * resumes do not request them again; while it is empty, each onResume asks the server.
     */
    private final void loadHotTags(){

        if(searchType == 1){
            return;

        } else if(!tagList.isEmpty()){
            return;
        }

        getAppService().getHotSearchTags(new DelegatingCallback() {

            public void handleResult(JSONObject jsonObject, LoadCallback.LoadState loadState) throws Exception {

                // Reads Result.tagList, or an empty array when either is missing; an empty array
                // keeps the previous tagList.
                JSONArray tagArray = JSONUtils.getJSONArray(JSONUtils.getJSONObject(jsonObject, "Result", JSONUtils.EMPTY_JSONOBJECT), "tagList", JSONUtils.EMPTY_JSONARRAY);

                if(JSONUtils.isNotEmpty(tagArray)){
                    tagList.clear();
                    JSONObject temp;

                    String content = null;
                    int id;
                    for(int i = 0; i < tagArray.length(); i++){
                        temp = tagArray.getJSONObject(i);
                        content = JSONUtils.getString(temp, "content", "").trim();
                        // A tag without an id gets 0 rather than -1, so its click still goes down
                        // the tag path of searchClickListener. Tags whose trimmed content is empty
                        // are dropped.
                        id = JSONUtils.getInt(temp, "id", 0);
                        if(StringUtils.isNotEmpty(content)){
                            tagList.add(new SearchTag(id, content));
                        }
                    }
                }

                // The tag views are rebuilt in a posted runnable even when tagList is empty; the
                // layout is then just cleared and holds a new, empty line group.
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {

                        tagsLayout.removeAllViews();
                        AutoChangeLineViewGroup autoChangeLineViewGroup = new AutoChangeLineViewGroup(getMainActivity());

                        // The line group is fixed at 100 dp high with 6 dp between tags, both
                        // converted to pixels with the screen density.
                        autoChangeLineViewGroup.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, DisplayUtil.dip2px(100.0F, getResources().getDisplayMetrics().density)));
                        autoChangeLineViewGroup.mViewMargin = DisplayUtil.dip2px(6.0F, getResources().getDisplayMetrics().density);

                        for(SearchTag tag : tagList){
                            //创建布局文件
                            View childTagView = getLayoutInflater().inflate(R.layout.item_hot_people_search_tag_text, null);
                            TextView viewById = (TextView) childTagView.findViewById(R.id.text);
                            viewById.setText(tag.text);
                            // These two tags are what searchClickListener reads to treat the click
                            // as a tag search.
                            viewById.setTag(R.id.tag_id, tag.id);
                            viewById.setTag(R.id.tag_text, tag.text);
                            viewById.setOnClickListener(searchClickListener);
                            autoChangeLineViewGroup.addView(childTagView);
                        }

                        tagsLayout.addView(autoChangeLineViewGroup);

                        // The header becomes visible, fading in, only the first time a non-empty
                        // tag list arrives, and it stays visible after that.
                        if(!tagList.isEmpty()
                                && tagsLayoutParent.getVisibility() != View.VISIBLE){
                            // 如果有值，且还没有显示
                            tagsLayoutParent.setVisibility(View.VISIBLE);
                            tagsLayoutParent.startAnimation(AnimationUtils.loadAnimation(getMainActivity(),
                                    android.R.anim.fade_in));

                        }

                    }

                });

            }

            @Override
            public void onFinish(Object result, LoadCallback.LoadState loadState) throws Exception {
                handleResult((JSONObject) result, loadState);
            }

        });

    }

    /**
     * 刷新历史搜索<br />
     */
    final void refreshHistory() {

        // Re-read from KeywordRStore on each resume, so keywords saved by a search show up here
        // after returning from the result screen.
        historyAdapter.clearItems();
        historyAdapter.addItems(KeywordRStore.listKeywords(getCurrentUser().uid, searchType));
        historyAdapter.notifyDataSetChanged();

    }

    @Override
    protected int getActivityFinishAminationAction() {
        return ACTIVITY_FINISH_WAY_IS_FADE_OUT;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.setContentView(R.layout.advanced_people_search);
        super.onCreate(savedInstanceState);

        // A missing extra gives 2, which is a people search, since only 1 selects groups.
        searchType = getIntent().getIntExtra("extra_type_search", 2);

        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        keywordInput = (AutoCompleteTextView) findViewById(R.id.input);
        clearButton = (ImageView) findViewById(R.id.clear);

        searchButton = (Button) findViewById(R.id.button_search);
        searchButton.setOnClickListener(searchClickListener);

        getNavigationBarHelper().titleLabel.setText(R.string.text_search);

        getNavigationBarHelper().showBackButton();
        getNavigationBarHelper().navRight.setVisibility(View.INVISIBLE);

        DialogButtonListeners.bindClearIcon(keywordInput, clearButton);

        setupAutoComplete();
        setupSearchInput();

        peopleListView = (ListView) findViewById(R.id.peoplestore_listview);

        peopleListView.setOnItemClickListener(itemClickListener);
        peopleListView.setOnTouchListener(hideKeyboardTouchListener);

        headerView = (LinearLayout) getLayoutInflater().inflate(R.layout.advanced_people_search_headerview, null);

        // Header and footer are added before setAdapter, which older ListView versions require.
        peopleListView.addHeaderView(headerView);

        tagsLayoutParent = headerView.findViewById(R.id.tags_layout_parent);
        tagsLayout = (ViewGroup) headerView.findViewById(R.id.tags_layout);

        // Stays hidden until loadHotTags has tags to show.
        tagsLayoutParent.setVisibility(View.GONE);

        if(searchType == 1){
            tagsLayout.setVisibility(View.GONE);
        }

        clearHistoryFooter = (LinearLayout) getLayoutInflater().inflate(R.layout.item_clean_keyword_history_footview, null);
        clearHistoryFooter.setOnClickListener(clearHistoryClickListener);

        peopleListView.addFooterView(clearHistoryFooter);
        historyAdapter = new KeywordRStoreAdapter(AdvancedPeopleOrGroupSearchActivity.this, peopleListView);
        peopleListView.setAdapter(historyAdapter);
    }

    @Override
    protected void onResume() {

        super.onResume();

        loadHotTags();

        refreshHistory();

    }

    /**
     * Opens the same result screens as searchClickListener for a tapped history row, then passes
     * the keyword to KeywordRStore.saveIfAbsent.
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // 获得值
            Object itemAtPosition = parent.getItemAtPosition(position);
            String keyword = null;
            // Header rows are not KeywordRStoreAdapterBean, so they leave keyword null and end in
            // the toast branch.
            if (itemAtPosition != null && itemAtPosition instanceof KeywordRStoreAdapterBean) {
                // 如果是adapter的元素
                keyword = ((KeywordRStoreAdapterBean) itemAtPosition).mWord;
            }
            // 根据type选择 跳转到 群组列表or人脉列表页面
            if (StringUtils.isNotEmpty(keyword)) {

                if (searchType == 1) {

                    Intent intent = new Intent(getMainActivity(), GroupsSearchListActivity.class);
                    intent.putExtra("extra_keyword", keyword);
                    startActivity(intent);

                    MobclickAgentUtils.onEvent(getMainActivity(), "serachInGroup", "\u7fa4\u7ec4\u9875\u9762\u641c\u7d22\u70b9\u51fb\u6570");
                    MobclickAgentUtils.onEvent(getMainActivity(), "SearchGroupClick1255", "\u7fa4\u7ec4\u641c\u7d22\u6b21\u6570");

                } else {
                    Intent intent = new Intent(AdvancedPeopleOrGroupSearchActivity.this,
                            AdvancedPeopleSearchUserListActivity.class);
                    intent.putExtra("extra_keyword", keyword);
                    // id is the row id the list reports for this position; any value other than -1
                    // is forwarded as the tag id.
                    if (id != -1) {
                        intent.putExtra("extra_keywordTagId", (int) id);
                    }
                    startActivity(intent);

                    if (id == -1) {
                        MobclickAgentUtils.onEvent(getMainActivity(), "ContactsSearchAction");
                        MobclickAgentUtils.onEvent(getMainActivity(), "SearchContacts", "\u4eba\u8109\u641c\u7d22\u70b9\u51fb\u6570");
                    } else {
                        /*
                         * 如果有搜索TagId的话 记录行为，记录搜索值。
                         */
                        MobclickAgentUtils.onEvent(getMainActivity(), "ContactsSearchAction", keyword);
                    }

                    MobclickAgentUtils.onEvent(getMainActivity(), "SearchPeopleClick1255", "\u641c\u4eba\u8109\u6b21\u6570");

                }

                KeywordRStore.saveIfAbsent(getCurrentUser().uid, searchType, keyword);
            } else {
                Toast.makeText(AdvancedPeopleOrGroupSearchActivity.this, R.string.hint_search_keyword, Toast.LENGTH_SHORT).show();
            }

        }

    };

    /**
     * 点击就隐藏键盘吧
     */

    View.OnTouchListener hideKeyboardTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            // Any touch on the list hides the keyboard opened for keywordInput.
            if(inputMethodManager.isActive()) {
                inputMethodManager.hideSoftInputFromWindow(keywordInput.getWindowToken(), 0); // 隐藏键盘
            }

            // Returning false leaves the touch to the list, so scrolling and row clicks still work
            // while the keyboard is dismissed.
            return false;
        }

    };

    View.OnClickListener clearHistoryClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The rows are emptied at once. The stored keywords for this user and type are then
            // deleted, so the next refreshHistory also finds none.
            historyAdapter.clearItems();
            historyAdapter.notifyDataSetChanged();
            KeywordRStore.deleteByUserAndType(getCurrentUser().uid, searchType);

        }

    };

    /**
     * Text and server id of one hot tag; id is 0 when the server sent none.
     */
    public static class SearchTag {
        public String text;
        public int id;

        public SearchTag(int id, String text){
            this.text = text;
            this.id = id;
        }
    }

}

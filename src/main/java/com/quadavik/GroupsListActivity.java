package com.quadavik;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quadavik.event2.DefaultEvent;
import com.quadavik.ui.DialogButtonListeners;
import com.quadavik.ui.NavBarHelper;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.MobclickAgentUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapter.GroupListAdapter;
import com.bellatro.client.android.adapterbean.GroupAdapterBean;
import com.bellatro.client.android.api.DelegatingCallback;
import com.bellatro.client.android.api.LoadCallback;
import com.bellatro.client.android.entity.constant.UserSharedPrefferencesConstant;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupsListActivity extends AbstractListActivity {
    private AutoCompleteTextView searchInput;
    private Button searchButton;
    private ImageView clearButton;

    private GroupListAdapter adapter;
    private View headerView;
    private boolean needLoadingDialog;
    private boolean loading;

    // 创建群组(非会员时弹出开通VIP提示)
    private final View.OnClickListener createGroupClickListener = new View.OnClickListener() {
        // 打开创建群组
        void openCreateGroup() {
            Intent intent = new Intent(getMainActivity(), CreateGroupInfoActivity.class);
            startActivityForResult(intent, 222);
        }

        @Override
        public void onClick(View v) {
            // A memberType of 0 is treated as non-member and gets a dialog offering VIP instead of
            // the create screen. The click counter is incremented and saved in both branches.
            if (getCurrentUser().memberType == 0) {
                MobclickAgentUtils.onEvent(getMainActivity(),
                        "noMemberClickCreatGroup",
                        "\u975e\u4f1a\u5458\u70b9\u51fb\u5efa\u7acb\u7fa4\u7ec4\u6570");

                AlertDialog alertDialog = new AlertDialog.Builder(getMainActivity())
                        .setMessage(R.string.tips_no_member_can_not_create_group)
                        .setPositiveButton(
                                R.string.text_open_vip_member_now_2,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        getActivityHelper().showVipPrompt();// 弹出开通VIP选项
                                    }
                                })
                        .setNegativeButton(R.string.text_cancel_to_create_group, DialogButtonListeners.cancelListener)
                        .show();

                // These are applied after show() and make the dialog closable only through its two
                // buttons, not by back or an outside touch.
                alertDialog.setCancelable(false);
                alertDialog.setCanceledOnTouchOutside(false);

            } else {
                MobclickAgentUtils.onEvent(getMainActivity(),
                        "MemberClickCreatGroup",
                        "\u4f1a\u5458\u70b9\u51fb\u5efa\u7acb\u7fa4\u7ec4\u6570");

                openCreateGroup();
            }

            userConstant.mGroupListNavRightHotIconClickNum++;
            userConstant.saveInstance(getMainActivity(), getCurrentUser().uid);
        }
    };

    /**
     * 入群申请
     */
    private final View.OnClickListener applyClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent applyIntent = new Intent(getMainActivity(),
                    GroupApplyMemberListActivity.class);
            startActivity(applyIntent);

            // 活动监测点击:
            MobclickAgentUtils.onEvent(getMainActivity(),
                    "SC_Group_ApplyClick_v1635",
                    "\u641c\u4eba\u8109_\u7fa4\u7ec4_\u67e5\u770b\u5165\u7fa4\u7533\u8bf7");
        }
    };

    /**
     * The header is built once and reused. messageCountText is assigned only here, which is why
     * refreshMessageCounts checks it for null. The badge is hidden when the apply count is 0.
     */
    private View createHeaderView() {
        if (headerView == null) {
            headerView = getLayoutInflater().inflate(R.layout.item_group, null);
            ImageView headImage = (ImageView) headerView.findViewById(R.id.image);
            View ivNew = headerView.findViewById(R.id.ic_new);
            TextView tvName = (TextView) headerView.findViewById(R.id.text_name);
            TextView tvState1 = (TextView) headerView.findViewById(R.id.text_state);
            TextView tvState2 = (TextView) headerView.findViewById(R.id.text_state_2);
            messageCountText = (TextView) headerView.findViewById(R.id.text_num);

            headImage.setImageResource(R.drawable.groupiconapply);
            ivNew.setVisibility(View.GONE);
            tvName.setText(R.string.text_member_apply_group);
            tvState1.setVisibility(View.GONE);
            tvState2.setVisibility(View.GONE);
            int count = getMessageCentre().getGroupApplyCount();
            messageCountText.setText(String.valueOf(count));
            messageCountText.setVisibility(count > 0 ? View.VISIBLE : View.GONE);

            headerView.setOnClickListener(applyClickListener);
        }
        return headerView;
    }

    UserSharedPrefferencesConstant userConstant;
    private TextView messageCountText;
    private InputMethodManager inputMethodManager;

    private void setupSearchViews() {
        findViewById(R.id.item_search_input_layout_head_view).setVisibility(View.GONE);
        searchInput = (AutoCompleteTextView) findViewById(R.id.input);
        clearButton = (ImageView) findViewById(R.id.clear);
        searchButton = (Button) findViewById(R.id.button_search);
        searchButton.setOnClickListener(searchClickListener);

        DialogButtonListeners.bindClearIcon(searchInput, clearButton);
        searchInput.setHint(R.string.hint_input_group_name_or_group_no);
        searchInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        // The keyboard search action goes through the same listener as the button. Only that
        // action is consumed; every other action returns false and keeps its default handling.
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean retval = false;
                switch (actionId) {
                    case EditorInfo.IME_ACTION_SEARCH:
                        searchClickListener.onClick(searchButton);
                        retval = true;
                        break;
                    default:
                        break;
                }
                return retval;
            }
        });

        // Hides the keyboard as soon as the list is dragged. Returning false lets the list still
        // scroll and receive item clicks.
        getListView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event != null) {
                    if (event.getAction() == MotionEvent.ACTION_MOVE) {
                        if (inputMethodManager.isActive()) {
                            inputMethodManager.hideSoftInputFromWindow(
                                    searchInput.getWindowToken(), 0);
                        }
                    }
                }
                return false;
            }
        });

    }

    private final View.OnClickListener searchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The keyword is trimmed, so input of only spaces counts as empty and shows a toast
            // instead of opening the search.
            String keyword = searchInput.getText().toString().trim();
            if (StringUtils.isEmpty(keyword)) {
                Toast.makeText(getMainActivity(),
                        R.string.text_input_search_can_not_be_empty,
                        Toast.LENGTH_SHORT).show();
            } else {
                Intent intent = new Intent(getMainActivity(),
                        GroupsSearchListActivity.class);
                intent.putExtra("extra_keyword", keyword);
                startActivity(intent);

                MobclickAgentUtils.onEvent(getMainActivity(),
                        "serachInGroup",
                        "\u7fa4\u7ec4\u9875\u9762\u641c\u7d22\u70b9\u51fb\u6570");

                MobclickAgentUtils.onEvent(getMainActivity(),
                        "SearchGroupClick1255",
                        "\u7fa4\u7ec4\u641c\u7d22\u6b21\u6570");
            }
        }
    };

    /**
     * Copies the current unread count into every adapter item and redraws the visible rows.
     * invalidateViews repaints without rebinding the data set. adapter must already exist, which
     * onCreate guarantees.
     */
    private final void refreshMessageCounts() {
        if (messageCountText != null) {
            int count = getMessageCentre().getGroupApplyCount();
            messageCountText.setText(String.valueOf(count));
            messageCountText.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        }

        for (int i = 0; i < adapter.getCount(); i++) {
            GroupAdapterBean gabb = adapter.getGroupBean(i);
            gabb.mMessageNumber = getMessageCentre().getGroupMessageCount(gabb.mGroupId);
        }
        getListView().invalidateViews();
    }

    @Override
    protected Activity getMainActivity() {
        // Walks up at most two parent levels and returns the outermost host that exists: the
        // grandparent, otherwise the parent, otherwise this activity. Dialogs, analytics and new
        // intents then use that host.
        Activity parent = getParent();
        if (parent != null) {
            parent = parent.getParent();
            if (parent != null) {
                return parent;
            }
            return getParent();
        }
        return this;
    }

    @Override
    public void loadData(boolean executeOnExecutor) {
        // loading is set only on the dialog path and cleared in onComplete. While it is true,
        // further calls do nothing.
        if (!loading) {
            if (needLoadingDialog) {
                loading = true;
                getActivityHelper().showLoading();
            }
            getAppService().requestGroupIndex(
                    new DelegatingCallback() {
                        final ArrayList<GroupAdapterBean> groups = new ArrayList<GroupAdapterBean>();

                        @Override
                        public void onError(Exception ex) {
                            getActivityHelper().handleError(ex);
                        }

                        @Override
                        public void onFinish(Object t, LoadCallback.LoadState loadState) throws Exception {
                            onSuccess((JSONObject) t, loadState);
                        }

                        @Override
                        public void onComplete() {
                            loading = false;
                        }

                        public void onSuccess(JSONObject resp, LoadCallback.LoadState loadState) throws Exception {
                            JSONObject result = JSONUtils.getJSONObject(resp,
                                    "Result", JSONUtils.EMPTY_JSONOBJECT);

                            JSONArray joinedGroups = JSONUtils.getJSONArray(
                                    result, "joined", JSONUtils.EMPTY_JSONARRAY);
                            JSONArray officalGroups = JSONUtils.getJSONArray(
                                    result, "official", JSONUtils.EMPTY_JSONARRAY);
                            JSONArray industryAbGroups = JSONUtils
                                    .getJSONArray(result, "industry",
                                            JSONUtils.EMPTY_JSONARRAY);
                            JSONArray areaAbGroups = JSONUtils.getJSONArray(
                                    result, "area", JSONUtils.EMPTY_JSONARRAY);
                            JSONArray meetingGroups = JSONUtils.getJSONArray(
                                    result, "meeting", JSONUtils.EMPTY_JSONARRAY);

                            // The promos entries are section titles in a fixed order: joined,
                            // official, industry, area, meeting. The array needs at least five
                            // entries. A title row is added only when its section has groups, so
                            // empty sections leave no heading.
                            final String[] promos = getResources().getStringArray(
                                    R.array.group_index_promos);
                            // The list belongs to this callback object, which onSuccess and
                            // onFinish can both fill. Clearing it first avoids doubled rows.
                            groups.clear();
                            if (JSONUtils.isNotEmpty(joinedGroups)) {
                                groups.add(new GroupAdapterBean(promos[0]));
                                groups.addAll(GroupAdapterBean.parseGroups(
                                        getMainActivity(), getCurrentUser(),
                                        getMessageCentre(), joinedGroups));
                            }
                            if (JSONUtils.isNotEmpty(officalGroups)) {
                                groups.add(new GroupAdapterBean(promos[1]));
                                groups.addAll(GroupAdapterBean.parseGroups(
                                        getMainActivity(), getCurrentUser(),
                                        getMessageCentre(), officalGroups));
                            }
                            if (JSONUtils.isNotEmpty(industryAbGroups)) {
                                groups.add(new GroupAdapterBean(promos[2]));
                                groups.addAll(GroupAdapterBean.parseGroups(
                                        getMainActivity(), getCurrentUser(),
                                        getMessageCentre(), industryAbGroups));
                            }
                            if (JSONUtils.isNotEmpty(areaAbGroups)) {
                                groups.add(new GroupAdapterBean(promos[3]));
                                groups.addAll(GroupAdapterBean.parseGroups(
                                        getMainActivity(), getCurrentUser(),
                                        getMessageCentre(), areaAbGroups));
                            }
                            if (JSONUtils.isNotEmpty(meetingGroups)) {
                                groups.add(new GroupAdapterBean(promos[4]));
                                groups.addAll(GroupAdapterBean.parseGroups(
                                        getMainActivity(), getCurrentUser(),
                                        getMessageCentre(), meetingGroups));
                            }

                            // The adapter is replaced on the main thread. The list scrolls back to
                            // the top only when the item count changed, so a refresh of the same
                            // size keeps the scroll position.
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    int oldCount = adapter.getCount();
                                    adapter.clearItems();
                                    adapter.addItems(groups);
                                    adapter.notifyDataSetChanged();
                                    groups.clear();

                                    // After the first successful load, later loads run without the
                                    // dialog.
                                    needLoadingDialog = false;
                                    getActivityHelper().hideLoading();

                                    // 当adapter数据总数发生变化时，滚动回列表顶部
                                    if (adapter.getCount() != oldCount) {
                                        getListView().setSelection(0);
                                    }
                                }
                            });
                        }
                    });
        }
    }

    @Override
    protected int getActivityFinishAminationAction() {
        return ACTIVITY_FINISH_WAY_IS_SLIDE_RIGHT_OUT;
    }

    @Override
    protected boolean isNeedEmptyViewIfAdapterDataIsEmpty() {
        return false;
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
    public void refresh() {
        // A refresh while a dialog-backed load is pending is dropped.
        if (!loading ) {
            loadData(true);
        }
    }

    @Override
    protected boolean isNeedSimpleLoadDialogIfNoRefreshHeaderView() {
        // Only the first load, before any data has arrived, shows the simple loading dialog.
        return needLoadingDialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.groups_listview);
        super.onCreate(savedInstanceState);

        this.userConstant = UserSharedPrefferencesConstant.getCurrentConstant(getMainActivity(),getCurrentUser().uid);

        needLoadingDialog = true;
        loading = false;
        adapter = new GroupListAdapter(this, getListView());
        // The header is added before setListAdapter. Older Android versions reject addHeaderView
        // once an adapter has been set.
        getListView().addHeaderView(createHeaderView());
        setListAdapter(adapter);
        getListView().setOnItemClickListener(getActivityHelper().groupItemClickListener);

        inputMethodManager = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
        setupSearchViews();
    }

    public void onEventMainThread(DefaultEvent event) {
        // Any non-null event triggers a full recount of the header badge and the per-group
        // numbers.
        if (event != null) {
            refreshMessageCounts();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (getNavigationBarHelper().titleLabel != null) {
            getNavigationBarHelper().titleLabel.setText(R.string.v2_text_groups);
        }
        if (getNavigationBarHelper().navLeftLayout != null) {
            getNavigationBarHelper().showBackButton();
        }

        // The right side shows only the text create button. The icon view is hidden and the
        // drawables are cleared. postNavControlsInvalidate repeats this setup after posting a
        // refresh.
        if (getNavigationBarHelper().navRightLayout != null) {
            getNavigationBarHelper().navRightLayout.setVisibility(View.VISIBLE);
            getNavigationBarHelper().navRight.setVisibility(View.GONE);
            getNavigationBarHelper().navRightText.setVisibility(View.VISIBLE);
            getNavigationBarHelper().navRightText.setText(R.string.v2_text_create_a_groups);
            getNavigationBarHelper().navRightText.setOnClickListener(createGroupClickListener);
            NavBarHelper.clearDrawables(getNavigationBarHelper().navRightText);
        }

        // Counts are refreshed on every resume because they can change while another screen is in
        // front.
        refreshMessageCounts();
    }

    public final void postNavControlsInvalidate() {
        postRefresh();
        if (getNavigationBarHelper().navRightLayout != null) {
            getNavigationBarHelper().navRightLayout.setVisibility(View.VISIBLE);
            getNavigationBarHelper().navRight.setVisibility(View.GONE);
            getNavigationBarHelper().navRightText.setVisibility(View.VISIBLE);
            getNavigationBarHelper().navRightText.setText(R.string.v2_text_create_a_groups);
            getNavigationBarHelper().navRightText.setOnClickListener(createGroupClickListener);
            NavBarHelper.clearDrawables(getNavigationBarHelper().navRightText);
        }
    }
}

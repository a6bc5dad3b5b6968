/*
 * Lets the current user pick friends from a locally synced friends table and send each one an
 * in-chat invitation to a group, or share a group invite link through WeChat, QQ or the phone's
 * contacts screen. onCreate reads the group id extra, loads the group, opens a cursor on the
 * per-user friends table unless a friend sync is running, and builds the adapter, list header and
 * side bar. Row taps toggle uids in the adapter's selected set and relabel the navigation bar
 * button. That button asks for confirmation, sends one invite per selected uid and closes the
 * activity. A ContactsChangedEvent creates or requeries the cursor, and onResume reloads the uids
 * already invited so they cannot be picked again.
 */
package com.bellatro.client.android.jmessage.chat.app.group;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadavik.AbstractCursorListActivity;
import com.quadavik.R;
import com.quadavik.event.ContactsChangedEvent;
import com.quadavik.ui.DialogButtonListeners;
import com.quadavik.db.DatabaseHelper;
import com.quadavik.db.MyFriendsSyncDb;
import com.bellatro.android.util.BitmapUtils;
import com.bellatro.android.util.IOUtils;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.LogUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapter.MemberSelectAdapter;
import com.bellatro.client.android.adapterbean.UserAdapterBean;
import com.bellatro.client.android.jmessage.chat.adapter.bean.ImGroupBean;
import com.bellatro.client.android.jmessage.chat.db.ImGroupDao;
import com.quadavik.db.TempInviteMyFriendsToMyGroupStore;
import com.bellatro.client.android.jmessage.chat.api.ApiResponse;
import com.bellatro.client.android.jmessage.chat.util.ChatHelper;
import com.bellatro.client.android.api.ApiCallback;
import com.bellatro.client.android.api.ApiRequest;
import com.bellatro.client.android.entity.connect.WeiXin;
import com.bellatro.client.android.widget.PinyinSideBar;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;

import java.io.File;

import org.json.JSONObject;

/**
 * 群成员邀请列表
 */
public class InviteGroupMemberListActivity extends AbstractCursorListActivity {

    /**
     * 群ID
     *
     * @see com.bellatro.client.android.jmessage.chat.adapter.bean.ImGroupBean#mGroupId
     */
    public long groupId;

    /**
     * 群
     */
    public ImGroupBean group;
    /**
     * Holds the refresh flag from the last loadData call, so the later ContactsChangedEvent
     * can pass the same value to notifyLaunchDataCompleted.
     */
    private boolean needRefresh;

    /**
     * 好友数据库表名
     */
    private String tableName;

    /**
     * Owns the two uid sets that the listeners share: selectedUids, the rows picked in this
     * session, and invitedUids, the uids already invited, which the row click check reads to block
     * re-selection.
     */
    protected MemberSelectAdapter memberAdapter;

    /**
     * Right-hand letter index; initHeaderView sets its top margin so it starts below the list
     * header.
     */
    @ViewInject(R.id.side_bar)
    private PinyinSideBar sideBar;

    /**
     * 列表Header View容器
     */
    private View headerView;

    /**
     * 邀请点击监听器
     */
    private final View.OnClickListener inviteClickListener = new View.OnClickListener() {
        // Built on the first click that has a selection and reused on later clicks, so the confirm
        // dialog is only created once per activity.
        private AlertDialog dialog;

        @Override
        public void onClick(View v) {
            // With nothing selected only a toast is shown and no dialog opens.
            if (memberAdapter.selectedUids.isEmpty()) {
                getActivityHelper().showToast(R.string.jmessage_chat_text_please_choose_user_first);
            } else {
                if (dialog == null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(InviteGroupMemberListActivity.this);
                    builder.setMessage(R.string.jmessage_chat_text_confirm_invite_group_member);
                    builder.setNegativeButton(R.string.text_cancel, DialogButtonListeners.cancelListener);
                    builder.setPositiveButton(R.string.text_invite, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // The dialog is dismissed before sending because sendInvites may call
                            // finish() and end the activity.
                            sendInvites();
                        }
                    });
                    dialog = builder.create();
                }
                dialog.show();
            }
        }

        final void sendInvites() {
            // group can still be null if ImGroupDao had no row for groupId; with no group or no
            // selection nothing is sent.
            if (group == null || memberAdapter.selectedUids.isEmpty()) {
                return;
            }

            JSONObject customObject = new JSONObject();
            // One JSON payload is built once and shared by every invite; if a put throws, the
            // error is logged and sending goes on with the fields added before it.
            try {
                customObject.put("groupId", group.mGroupId);
                customObject.put("groupName", group.mGroupName);
                customObject.put("memberCount", group.mMemberCount);
                customObject.put("groupAvatar", group.mAvatar);
            } catch (Exception e) {
                LogUtils.printStackTrace(e);
            }

            boolean isSuccess = false;
            for (Long userId : memberAdapter.selectedUids) {
                // Uids -1 and 0 are skipped, so they send nothing and do not count towards
                // isSuccess.
                if (userId != -1L && userId != 0L) {
                    ChatHelper.sendGroupInviteMessage(null, customObject, userId, 0L);
                    // Each sent uid joins invitedUids, so the row click check rejects it from then
                    // on.
                    memberAdapter.invitedUids.add(userId);
                    isSuccess = true;
                }
            }
            // The selection is cleared even when nothing was sent, so a selection holding only
            // skipped uids is dropped.
            memberAdapter.selectedUids.clear();
            if (isSuccess) {
                getListView().invalidateViews();
                getActivityHelper().showToast(R.string.jmessage_chat_text_sent_invite_successful);
                int size = memberAdapter.selectedUids.size();
                if (size > 0) {
                    getNavigationBarHelper().setRightButton(
                            getString(R.string.text_ok) + "(" + size + ")",
                            inviteClickListener);
                } else {
                    getNavigationBarHelper().setRightButton(
                            getString(R.string.text_ok),
                            inviteClickListener);
                }

                // The activity closes only when at least one invite went out; otherwise it stays
                // open with an empty selection.
                finish();
            }
        }
    };

    /**
     * 列表项点击监听器
     */
    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // ListView positions include header rows, so the header count is subtracted to get the
            // adapter index; with the one header added in initHeaderView, list position 3 maps to
            // user 2.
            final UserAdapterBean bean = memberAdapter.getUserBean(position - getListView().getHeaderViewsCount());
            if (group == null) {
                // The group is loaded here on demand in case the load in onCreate found nothing.
                group = ImGroupDao.getGroup(groupId);
            }

            // A row can only be toggled in choose mode when it is not the current user, not
            // disabled for choosing, not yet invited, and not already a member, manager or creator
            // of the group; any other tap does nothing.
            if (group != null
                    && bean != null
                    && memberAdapter != null && memberAdapter.chooseMode
                    && bean.mUid != getCurrentUser().uid
                    && !bean.mIsDisableAtChooseMode
                    && !memberAdapter.invitedUids.contains(bean.mUid)
                    && !group.isMember(bean.mUid)
                    && !group.isManager(bean.mUid)
                    && !group.isCreator(bean.mUid)) {
                if (memberAdapter.selectedUids.contains(bean.mUid)) {
                    memberAdapter.selectedUids.remove(bean.mUid);
                } else {
                    memberAdapter.selectedUids.add(bean.mUid);
                }
                // Redraws the visible rows so their checked state matches selectedUids.
                getListView().invalidateViews();
                int size = memberAdapter.selectedUids.size();
                // The right button shows the selection count, e.g. three picked users give the
                // text_ok label followed by "(3)"; with none picked it shows the plain label.
                if (size > 0) {
                    getNavigationBarHelper().setRightButton(
                            getString(R.string.text_ok) + "(" + size + ")",
                            inviteClickListener);
                } else {
                    getNavigationBarHelper().setRightButton(
                            getString(R.string.text_ok),
                            inviteClickListener);
                }
            }
        }
    };

    /**
     * 查询方法
     *
     * @return 返回好友查询结果集
     */
    private final Cursor queryMembers() {
        // Reads every row of the per-user friends table, sorted by upper-case first letter, then
        // lower-case pinyin, then mViewType descending, which is the order the letter index and
        // side bar depend on.
        return database.query(getTableName(),
                null, null, null, null, null,
                "mUNameUpperCaseFirstChar ASC, mUNameLowerCasePinyin ASC, mViewType DESC");
    }

    @Override
    public String getDatabaseName() {
        return "myfriends.db";
    }

    /**
     * 返回当前Activity需要使用的数据SQLite数据库表名
     *
     * @return SQLite数据库表名
     */
    public String getTableName() {
        // Set in onCreate from the current user's uid, so each user has their own friends table
        // inside myfriends.db.
        return this.tableName;
    }

    /**
     * 初始化列表Header View容器
     */
    protected void initHeaderView() {
        // The header is inflated and added only once, so calling this again just re-measures it
        // and resets the side bar.
        if (headerView == null) {
            headerView = getLayoutInflater().inflate(R.layout.jmessage_chat_invite_group_member_header_view, null, false);
            headerView.findViewById(R.id.cell_invite_wechat).setOnClickListener(headerClickListener);
            headerView.findViewById(R.id.cell_invite_qq).setOnClickListener(headerClickListener);
            headerView.findViewById(R.id.cell_invite_mobile).setOnClickListener(headerClickListener);
            getListView().addHeaderView(headerView);
        }

        // Before layout getHeight() is usually 0, so the view is measured with unspecified sizes
        // and the measured height is used as a fallback for the side bar's top margin.
        headerView.measure(0, 0);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) sideBar.getLayoutParams();
        params.topMargin = headerView.getHeight();
        if (headerView.getHeight() <= 0) {
            params.topMargin = headerView.getMeasuredHeight();
        }
        sideBar.setLayoutParams(params);
        setupSideBar();
    }

    /**
     * 调整侧栏
     */
    private void setupSideBar() {
        // Rebuilds the adapter's letter-to-position table from the current cursor before the side
        // bar starts asking for positions.
        memberAdapter.refreshLetterIndex();
        sideBar.setOnTouchingLetterChangedListener(new PinyinSideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                int position = memberAdapter.getPositionForLetter(s);
                // Adapter positions exclude the header, so the header count is added for positions
                // above 0; e.g. a letter at adapter position 5 with one header selects list row 6,
                // while position 0 or below is passed unchanged.
                getListView().setSelection(position > 0 ? position + getListView().getHeaderViewsCount() : position);
            }
        });
    }

    public final void refreshData() {
        // 刷新游标对象
        if (cursor == null) {
            cursor = queryMembers();
            memberAdapter.changeCursor(cursor);
        } else {
            cursor.requery();
        }
        memberAdapter.notifyDataSetChanged();
        // The letter index is rebuilt after every data change so side bar jumps match the new
        // rows.
        memberAdapter.refreshLetterIndex();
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
    protected int getActivityFinishAminationAction() {
        return ACTIVITY_FINISH_WAY_IS_SLIDE_RIGHT_OUT;
    }

    @Override
    public void loadData(boolean refresh) {
        // Kept so onEventMainThread can report completion with the same refresh flag once the sync
        // finishes.
        needRefresh = refresh;
        prepareForLaunchData(needRefresh);
        // Data reaches the list only when the sync raises ContactsChangedEvent; this method starts
        // the sync but does not query the table itself.
        MyFriendsSyncDb.getInstance(getMainActivity()).startSync();
        // On a first-ever sync with 500 or more friends, the pull-to-refresh header text changes
        // to a longer waiting message.
        if (MyFriendsSyncDb.getInstance(getMainActivity()).getLastSyncTime() == 0L && getCurrentUser().getFriendCount() >= 500) {
            if (mPtrFrameLayout != null) {
                TextView ptrHeaderViewTitle = (TextView) mPtrFrameLayout.getHeader().findViewById(R.id.ptr_classic_header_rotate_view_header_title);
                if (ptrHeaderViewTitle != null) {
                    ptrHeaderViewTitle.setText(R.string.text_loading_my_friends_wait);
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The table name must be set before queryMembers runs further down in onCreate.
        this.tableName = DatabaseHelper.getTableNameWithId(UserAdapterBean.class,
                getCurrentUser().uid);

        super.setContentView(R.layout.jmessage_chat_listview_with_pinyinsidebar);
        super.onCreate(savedInstanceState);

        // Defaults to 0 when the extra is missing; the same extra key is passed on to
        // InviteLocalContactsListActivity.
        groupId = getIntent().getLongExtra("extra_longGroupId", 0L);
        group = ImGroupDao.getGroup(groupId);

        // While a sync is running no query is made and the adapter starts with a null cursor;
        // refreshData fills it in when ContactsChangedEvent arrives.
        cursor = null;
        if (!MyFriendsSyncDb.getInstance(getMainActivity()).isSyncing()) {
            cursor = queryMembers();
        }
        memberAdapter = new MemberSelectAdapter(this, cursor, true);
        memberAdapter.displayFlags = 15;
        memberAdapter.chooseMode = true;
        memberAdapter.userHeadClickListener = getActivityHelper().profileClickListener;

        // Needs memberAdapter, since initHeaderView ends in setupSideBar, which uses the adapter's
        // letter index.
        initHeaderView();

        setListAdapter(memberAdapter);
        getListView().setOnItemClickListener(itemClickListener);

        getNavigationBarHelper().titleLabel.setText(R.string.jmessage_chat_text_invite_member);
        getNavigationBarHelper().showBackButton();
        // The right button stays invisible until a row is selected and setRightButton is called
        // from the item click listener.
        getNavigationBarHelper().navRight.setVisibility(View.INVISIBLE);

        ChatHelper.setupNavigationBar(this, getNavigationBarHelper());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (memberAdapter != null) {
            // The adapter is released after the base class has finished its own teardown.
            memberAdapter.release();
        }
    }

    public void onEventMainThread(ContactsChangedEvent event) {
        // Events that arrive after finish starts or after the database is closed are ignored, so
        // the cursor is never queried on a closed database.
        if (event == null || isFinishing() || database == null
                || !database.isOpen()) {
            return;
        }

        refreshData();

        notifyLaunchDataCompleted(needRefresh, true);
    }

    /**
     * 列表Header点击监听器
     */
    private final View.OnClickListener headerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final int id = v.getId();
            if (id == R.id.cell_invite_wechat) {
                // Platform codes passed on: 0 shares to WeChat, 1 to QQ.
                shareInvite(0);
            } else if (id == R.id.cell_invite_qq) {
                shareInvite(1);
            } else if (id == R.id.cell_invite_mobile) {
                // Phone contact invites are handled by a separate screen, which gets the same
                // group id extra.
                Intent intent = new Intent(InviteGroupMemberListActivity.this,
                        InviteLocalContactsListActivity.class);
                intent.putExtra("extra_longGroupId", groupId);
                startActivity(intent);
            }
        }

        /**
         * 发送邀请链接
         *
         * @param sharePlatform int 0: 微信 1: QQ
         */
        final void shareInvite(final int sharePlatform) {
            // Loading is shown before the invite URL request; handleResponse hides it once a
            // response arrives.
            getActivityHelper().showLoading();
            getAppService().getGroupInviteUrl(
                    groupId,
                    new ApiCallback() {
                        String inviteUrl;

                        public void handleResponse(final ApiResponse response, final ApiRequest.RequestInfo requestInfo) throws Exception {
                            getActivityHelper().hideLoading();
                            if (response.isSuccess()) {
                                // The URL is read from a top-level "data" field or from "data"
                                // inside a "Result" object, depending on which response form
                                // ChatHelper reports; if both checks pass, the second value wins.
                                if (ChatHelper.isPlainDataResponse()) {
                                    inviteUrl = JSONUtils.getString(response.json, "data", "").trim();
                                }

                                if (ChatHelper.isResultWrappedResponse()) {
                                    inviteUrl = JSONUtils.getString(
                                            JSONUtils.getJSONObject(response.json, "Result",
                                                    JSONUtils.EMPTY_JSONOBJECT),
                                            "data", "").trim();
                                }
                            }

                            // The callback posts itself to the handler, so run() below builds and
                            // sends the share on the handler's thread.
                            mHandler.post(this);
                        }

                        @Override
                        public void onError(final Exception e) {
                            getActivityHelper().handleError(e);
                        }

                        @Override
                        public void onFinish(final Object apiResponse, final ApiRequest.RequestInfo requestInfo) throws Exception {
                            handleResponse((ApiResponse) apiResponse, requestInfo);
                        }

                        @Override
                        public void run() {
                            // An empty or missing URL, including after a failed response, ends
                            // with a toast and no share.
                            if (StringUtils.isEmpty(inviteUrl)) {
                                getActivityHelper().showToast("无法获取邀请地址");
                            } else {
                                final String userName = getCurrentUser().name;
                                // The group is read again from ImGroupDao at share time, so the
                                // title and description use the stored name and member count at
                                // that moment.
                                ImGroupBean group = ImGroupDao.getGroup(groupId);
                                if (group == null) {
                                    getActivityHelper().showToast("出现错误，无法获取群组信息");
                                    return;
                                }
                                final String groupAvatarUrl = group.mAvatar;
                                final String groupName = group.mGroupName;
                                final int memberCount = group.mMemberCount;
                                final String url = inviteUrl;
                                final String title = "我在人脉通上加入了" + groupName + "，邀请你加入";
                                final String description = groupName + "(" + memberCount + "人)\n" + userName + "邀请你加入群聊，点击申请入群";
                                if (sharePlatform == 0) {
                                    // share wechat
                                    if (getThirdPartShareTools().isWeixinInstalled()) {
                                        Bitmap bmp = null;
                                        // The avatar bytes are looked up in the app cache by the
                                        // hash of the URL; on a miss they are downloaded and
                                        // cached under the same key for the next share.
                                        if (StringUtils.isNotEmpty(groupAvatarUrl)) {
                                            byte[] data = getAppService().getCache(getAppService().getHash(groupAvatarUrl));
                                            if (data == null || data.length <= 0) {
                                                data = IOUtils.getByteArrayData(groupAvatarUrl);
                                                getAppService().putCache(getAppService().getHash(groupAvatarUrl),
                                                        data);
                                            }

                                            bmp = IOUtils.decodeBitmap(data);
                                        }

                                        // If the URL gave no bitmap, the avatar stored under the
                                        // group's own cache key is tried, and after that the
                                        // bundled default group avatar, so a thumbnail always
                                        // exists.
                                        if (bmp == null && group != null) {
                                            byte[] data = getAppService().getCache(group.getAvatarCacheKey());
                                            if (data != null && data.length > 0) {
                                                bmp = IOUtils.decodeBitmap(data);
                                            }
                                        }

                                        if (bmp == null) {
                                            bmp = BitmapFactory.decodeResource(getResources(), R.drawable.jmessage_chat_group_avatar_default_3x);
                                        }
                                        WXMediaMessage msg = new WXMediaMessage();
                                        msg.title = title;
                                        msg.description = description;
                                        // WeChat takes the thumbnail as bytes, so the bitmap is
                                        // converted with BitmapUtils.getWxThumbData.
                                        msg.thumbData = BitmapUtils.getWxThumbData(bmp);

                                        WXWebpageObject webpage = new WXWebpageObject();
                                        webpage.webpageUrl = url;
                                        msg.mediaObject = webpage;

                                        SendMessageToWX.Req req = new SendMessageToWX.Req();
                                        // The current time in milliseconds is used as a
                                        // transaction id for this request.
                                        req.transaction = String.valueOf(System.currentTimeMillis());
                                        req.message = msg;
                                        // WXSceneSession sends the link into a chat, not to the
                                        // timeline.
                                        req.scene = SendMessageToWX.Req.WXSceneSession;
                                        WeiXin.getInstance(InviteGroupMemberListActivity.this).iwxapi.sendReq(req);
                                    }

                                } else if (sharePlatform == 1) {
                                    final Bundle params = new Bundle();
                                    params.putInt("req_type", 1);
                                    params.putString("title", title);
                                    params.putString("summary", description);
                                    params.putString("targetUrl", url);
                                    params.putString("appName", getString(R.string.app_name));
                                    // QQ gets the avatar as a remote URL if one exists, otherwise
                                    // the path of a cached local file with content, otherwise the
                                    // default image URL from resources.
                                    if (StringUtils.isNotEmpty(groupAvatarUrl)) {
                                        params.putString("imageUrl", groupAvatarUrl);
                                    } else {
                                        File downloadFile = getAppService().getCacheFile(group.getAvatarCacheKey());
                                        if (downloadFile != null && downloadFile.exists()
                                                && downloadFile.length() > 0L) {
                                            params.putString("imageLocalUrl", downloadFile.getPath());
                                        } else {
                                            params.putString("imageUrl", getString(R.string.text_share_tencent_qq_qzone_images));
                                        }
                                    }
                                    getTencent().shareToQQ(
                                            InviteGroupMemberListActivity.this,
                                            params, null);
                                }
                            }
                        }
                    });

        }
    };

    @Override
    protected void onResume() {
        // The invited set is rebuilt from TempInviteMyFriendsToMyGroupStore for this user and
        // group before the base class resumes, so uids invited in earlier visits stay blocked in
        // the row click check.
        memberAdapter.invitedUids.clear();
        memberAdapter.invitedUids.addAll(TempInviteMyFriendsToMyGroupStore.listInvitedUids(this.getCurrentUser().uid, (int) this.groupId));
        super.onResume();
    }
}

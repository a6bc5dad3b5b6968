/*
 * Lists the phone's contacts that have a mobile number so each can be invited to a group by
 * SMS-style server request. loadData reads the contacts provider on a background thread,
 * normalises each phone number, keeps only mobiles, marks those already in invitedMobiles, sorts
 * them and posts the list to the handler, which fills the adapter. The invite button in each row
 * marks its contact invited at once, records the number in invitedMobiles and calls the server; on
 * failure both changes are undone and the rows are redrawn. invitedMobiles is shared between the
 * UI, the loading thread and the request callback, so every access locks on it.
 */
package com.bellatro.client.android.jmessage.chat.app.group;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;

import com.quadavik.AbstractListActivity;
import com.quadavik.R;
import com.bellatro.android.util.WordUtils;
import com.bellatro.client.android.jmessage.chat.adapter.LocalContactsAdapter;
import com.bellatro.client.android.jmessage.chat.adapter.bean.LocalContactAdapterBean;
import com.bellatro.client.android.jmessage.chat.api.ApiResponse;
import com.bellatro.client.android.api.ApiCallback;
import com.bellatro.client.android.api.ApiRequest;
import com.bellatro.client.android.widget.PinyinSideBar;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

/**
 * 邀请本地手机联系人列表
 */
public class InviteLocalContactsListActivity extends AbstractListActivity {

    /**
     * 群ID
     *
     * @see com.bellatro.client.android.jmessage.chat.adapter.bean.ImGroupBean#mGroupId
     */
    public long groupId;

    /**
     * 本地通讯录联系人数据适配器
     */
    private LocalContactsAdapter adapter;

    /**
     * Letter index beside the list; each touched letter scrolls the list to the adapter's position
     * for it.
     */
    @ViewInject(R.id.side_bar)
    private PinyinSideBar sideBar;

    /**
     * 本次加载是否为刷新
     */
    private boolean refreshing;

    /**
     * 已经邀请过的手机号码
     */
    private HashSet<String> invitedMobiles = new HashSet<String>();

    @Override
    protected int getActivityFinishAminationAction() {
        return ACTIVITY_FINISH_WAY_IS_SLIDE_RIGHT_OUT;
    }

    @Override
    protected boolean isNeedLoadMore() {
        return false;
    }

    @Override
    public void loadData(boolean refresh) {
        refreshing = refresh;
        prepareForLaunchData(refreshing);

        // The provider queries run off the main thread; results reach the adapter only through
        // postResult on the handler.
        getAppService().runOnBackstageThread(new Runnable() {
            // Filled by the background run() and read by postResult, which empties it afterwards;
            // the handler post orders the two so they do not touch it at the same time.
            final ArrayList<LocalContactAdapterBean> contacts = new ArrayList<>();
            final Runnable postResult = new Runnable() {

                @Override
                public void run() {
                    // if refreshing is true, clear all data.
                    if (refreshing) {
                        // A refresh replaces the list; without clearing, every reload would add
                        // all contacts again.
                        adapter.clearItems();
                    }
                    adapter.addItems(contacts);
                    adapter.refreshLetterIndex();
                    adapter.notifyDataSetChanged();
                    contacts.clear();

                    // Always reports success, even when the contacts query returned no cursor and
                    // the list is empty.
                    notifyLaunchDataCompleted(refreshing, true);
                }
            };

            @Override
            public void run() {
                contacts.clear();
                Cursor cursor = getContentResolver().query(
                        ContactsContract.Contacts.CONTENT_URI, null, null, null,
                        null);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        // 获取联系人ID
                        int idFieldColumnIndex = cursor
                                .getColumnIndex(ContactsContract.Contacts._ID);
                        // 获取联系人的名字
                        int nameFieldColumnIndex = cursor
                                .getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME);
                        final String contactId = cursor.getString(idFieldColumnIndex);
                        final String name = cursor.getString(nameFieldColumnIndex);

                        int phoneCount = cursor
                                .getInt(cursor
                                        .getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
                        // Contacts without a phone number are skipped without a second query.
                        if (phoneCount > 0) {
                            // 如果有电话则获取此联系人的所有电话
                            Cursor phonesCursor = getContentResolver()
                                    .query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                            null,
                                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                                            new String[] { contactId }, null);
                            if (phonesCursor.moveToFirst()) {
                                do {
                                    String mobile = phonesCursor
                                            .getString(
                                                    phonesCursor
                                                            .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))
                                            .replaceAll("^(086|\\+86|\\+086|86)| ", "").trim();

                                    // Only numbers that pass WordUtils.isMobile become rows, and
                                    // each one becomes its own row, so a contact with two mobiles
                                    // appears twice.
                                    if (WordUtils.isMobile(mobile)) {
                                        LocalContactAdapterBean bean = new LocalContactAdapterBean(
                                                name, mobile);
                                        // Numbers invited earlier in this activity keep their
                                        // invited mark when the list is reloaded.
                                        synchronized (invitedMobiles) {
                                            if (invitedMobiles.contains(mobile)) {
                                                bean.mIsInvited = true;
                                            }
                                        }
                                        contacts.add(bean);
                                    }
                                } while (phonesCursor.moveToNext());
                            }

                            if (phonesCursor != null && !phonesCursor.isClosed()) {
                                phonesCursor.close();
                            }
                        }
                    }

                    if (cursor != null && !cursor.isClosed()) {
                        cursor.close();
                    }
                }

                // Sorted on the background thread, then copied back into the shared list so
                // postResult adds them in sorted order.
                Collection<LocalContactAdapterBean> localContacts = LocalContactsAdapter.sortContacts(contacts);
                contacts.clear();
                contacts.addAll(localContacts);
                mHandler.post(postResult);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.jmessage_chat_listview_with_pinyinsidebar);
        super.onCreate(savedInstanceState);

        // Defaults to 0 when the extra is missing; it is sent with each invite request.
        groupId = getIntent().getLongExtra("extra_longGroupId", 0L);
        getNavigationBarHelper().titleLabel.setText(R.string.jmessage_chat_text_local_conacts);
        getNavigationBarHelper().showBackButton();
        getNavigationBarHelper().navRight.setVisibility(View.INVISIBLE);

        adapter = new LocalContactsAdapter(this, getListView());
        // The adapter attaches this listener to each row's invite button, and the row's bean is
        // read back from the view tag.
        adapter.inviteClickListener = inviteClickListener;

        setListAdapter(adapter);
        sideBar.setOnTouchingLetterChangedListener(new PinyinSideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                // Unlike the friends list this screen has no header, so the adapter position is
                // used as is.
                getListView().setSelection(adapter.getPositionForLetter(s));
            }
        });
    }

    /**
     * 邀请点击监听器
     */
    private final View.OnClickListener inviteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final LocalContactAdapterBean bean = (LocalContactAdapterBean) v
                    .getTag(R.id.tag_bean);

            // Rows already marked invited are ignored, so repeated taps send one request per
            // number.
            if (bean != null && !bean.mIsInvited) {
                // The row is marked invited before the request returns, so the button changes at
                // once.
                bean.mIsInvited = true;
                getListView().invalidateViews();
                synchronized (invitedMobiles) {
                    invitedMobiles.add(bean.mMobile);
                }
                getAppService().inviteMobileToGroup(groupId, bean.mMobile,
                        new ApiCallback() {
                            public void handleResponse(final ApiResponse response, final ApiRequest.RequestInfo requestInfo) throws Exception {
                                // On a failed response the mark and the stored number are rolled
                                // back and the callback posts itself to redraw the rows; on
                                // success nothing more happens.
                                if (!response.isSuccess()) {
                                    synchronized (invitedMobiles) {
                                        invitedMobiles.remove(bean.mMobile);
                                    }
                                    bean.mIsInvited = false;
                                    mHandler.post(this);
                                }
                            }

                            @Override
                            public void onError(final Exception e) {
                                // A thrown request error is handed to the activity helper, and the
                                // row keeps its invited mark.
                                getActivityHelper().handleError(e);
                            }

                            @Override
                            public void onFinish(final Object apiResponse, final ApiRequest.RequestInfo requestInfo) throws Exception {
                                handleResponse((ApiResponse) apiResponse, requestInfo);
                            }

                            @Override
                            public void run() {
                                getListView().invalidateViews();
                            }
                        });
            }
        }
    };
}

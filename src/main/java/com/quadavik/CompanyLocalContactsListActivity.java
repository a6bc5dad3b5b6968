/*
 * Shows the phone's local contacts grouped by letter with a letter side bar, and lets the user
 * tick contacts one at a time or all at once, then invite the ticked ones by SMS. loadData asks
 * the app service for local contacts. The callback builds grouped beans and posts to mHandler to
 * fill the adapter and show or hide the side bar. The invite button needs at least three ticked
 * contacts, fetches a share link through ShareHelper and opens an SMS screen with request code
 * 219. Coming back with that code marks the company apply with status 3 and shows a closing
 * dialog.
 */
package com.quadavik;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.quadavik.db.LocalContact2;
import com.quadavik.ui.DialogButtonListeners;
import com.bellatro.android.util.MobclickAgentUtils;
import com.bellatro.client.android.adapter.ContactUserAdapter;
import com.bellatro.client.android.adapterbean.ContactUserAdapterBean;
import com.bellatro.client.android.api.DelegatingCallback;
import com.bellatro.client.android.api.LoadCallback.LoadState;
import com.bellatro.client.android.widget.PinyinSideBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地联系人列表Activity
 * 
 */
public class CompanyLocalContactsListActivity extends AbstractListActivity {

    /** 联系人 */
    private ContactUserAdapter contactAdapter;

    /** 侧边Bar */
    private PinyinSideBar paySideBar;

    /**
     * Read from the "extra_applyId" extra, or -1 when it is absent, and sent to updateCompanyApply
     * after the SMS screen returns.
     */
    private int applyId;

    /**
     * Holds the flag from the latest loadData call; the posted Runnable reads this field, not the
     * loadData argument.
     */
    private boolean isRefresh;

    /** 邀请好友按钮 */
    private Button inviteFriendsButton;

    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Rows with no item behind them give null and are skipped.
            ContactUserAdapterBean item = (ContactUserAdapterBean) parent.getItemAtPosition(position);
            if (item != null) {
                // Selection lives on the bean itself, so invalidateViews is enough to redraw the
                // checked state without notifying the adapter.
                item.mIsSelected = !item.mIsSelected;
                getListView().invalidateViews();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // 设置布局资源
        super.setContentView(R.layout.company_my_local_contacts);

        // 调用父类函数
        super.onCreate(savedInstanceState);

        // 获取申请ID
        this.applyId = getIntent().getIntExtra("extra_applyId", -1);

        // 初始化控件
        this.inviteFriendsButton = (Button) findViewById(R.id.button_invite);

        // 新建联系人适配器
        this.contactAdapter = new ContactUserAdapter(this, getListView());
        // 打开选择模式
        contactAdapter.mSelectMode = true;
        // 设置适配器
        setListAdapter(this.contactAdapter);
        // 设置事件侦听器
        getListView().setOnItemClickListener(this.itemClickListener);

        // 侧边栏
        this.paySideBar = (PinyinSideBar) findViewById(R.id.side_bar);
        // Hidden until a load produces at least one contact.
        this.paySideBar.setVisibility(View.GONE);
        this.paySideBar
                .setOnTouchingLetterChangedListener(new PinyinSideBar.OnTouchingLetterChangedListener() {
                    @Override
                    public void onTouchingLetterChanged(String s) {
                        int position = contactAdapter.getPositionForLetter(s);
                        // ListView positions count header views, so the adapter position is
                        // shifted by them; with one header and a letter starting at adapter
                        // position 5, the list selects 6.
                        getListView().setSelection(position + getListView().getHeaderViewsCount());
                    }
                });

        // 邀请好友按钮
        this.inviteFriendsButton.setOnClickListener(this.inviteClickListener);
        getNavigationBarHelper().titleLabel.setText(R.string.text_add_company);
        getNavigationBarHelper().showBackButton();
        // The back arrow runs cancelClickListener, which logs the cancel event and finishes.
        getNavigationBarHelper().navLeft.setOnClickListener(cancelClickListener);
        getNavigationBarHelper().navRightLayout.setVisibility(View.VISIBLE);
        getNavigationBarHelper().navRight.setVisibility(View.GONE);
        getNavigationBarHelper().navRightText.setVisibility(View.VISIBLE);
        getNavigationBarHelper().navRightText.setText(R.string.text_choose_all);
        // The right-hand text starts as "choose all" and is toggled by selectAllListener.
        getNavigationBarHelper().navRightText.setOnClickListener(selectAllListener);
    }

    @Override
    protected int getActivityFinishAminationAction() {
        return ACTIVITY_FINISH_WAY_IS_SLIDE_RIGHT_OUT;
    }

    @Override
    public void loadData(final boolean isRefresh) {
        this.isRefresh = isRefresh;
        prepareForLaunchData(this.isRefresh);
        getAppService().loadLocalContacts(new DelegatingCallback() {

            // Belongs to the callback object and is cleared on each update, so a repeated onFinish
            // replaces the list rather than adding to it.
            ArrayList<ContactUserAdapterBean> contacts = new ArrayList<ContactUserAdapterBean>();

            public void updateContacts(List<LocalContact2> localContacts, LoadState loadFrom) throws Exception {
                this.contacts.clear();
                this.contacts.addAll(ContactUserAdapter.groupByLetter(ContactUserAdapterBean.buildContactList(
                        getCurrentUser(), CompanyLocalContactsListActivity.this, localContacts, null, null)));
                // Adapter and view changes are made inside the Runnable posted to mHandler.
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        // A refresh replaces the adapter's items; otherwise the new contacts are
                        // appended.
                        if (CompanyLocalContactsListActivity.this.isRefresh) {
                            contactAdapter.clearItems();
                        }
                        contactAdapter.addItems(contacts);
                        contactAdapter.notifyDataSetChanged();
                        if (contactAdapter.isEmpty()) {
                            paySideBar.setVisibility(View.GONE);
                        } else {
                            // The letter index is rebuilt before the side bar is shown, so letter
                            // lookups match the new items.
                            contactAdapter.updateLetterIndex();
                            paySideBar.setVisibility(View.VISIBLE);
                        }
                        // 提示加载完成
                        notifyLaunchDataCompleted(CompanyLocalContactsListActivity.this.isRefresh, true);
                    }
                });
            };

            @Override
            public void onFinish(Object result, LoadState loadFrom) throws Exception {
                // The result is cast to a list of LocalContact2 and handed to updateContacts.
                updateContacts((List<LocalContact2>) result, loadFrom);
            }

            @Override
            public void onError(Exception ex) {
                // 提示加载错误
                notifyLaunchDataFail(ex);
            }
        });
    }

    /** 选择所有 */
    private final View.OnClickListener selectAllListener = new View.OnClickListener() {

        // Value the next click applies, flipped after each click: the first click ticks every
        // contact and the label becomes cancel, and the second unticks them and restores "choose
        // all".
        boolean selectAll = true;

        @Override
        public void onClick(View v) {
            // 遍历
            for (int i = 0; i < contactAdapter.getCount(); i++) {

                // 联系人项
                if (contactAdapter.getItemViewType(i) == 0) {
                    // Only view type 0 rows are contacts; letter group rows have other types and
                    // are skipped.
                    ContactUserAdapterBean item = contactAdapter.getContact(i);
                    item.mIsSelected = selectAll;
                }
            }
            getListView().invalidateViews();
            selectAll = !selectAll;

            getNavigationBarHelper().navRightText
                    .setText(selectAll ? R.string.text_choose_all : R.string.text_cancel);
            // 默认为选择所有
        }
    };

    private final View.OnClickListener inviteClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Each ticked mobile is appended with a trailing ';'; two numbers 111 and 222 give
            // "smsto:111;222;".
            final StringBuilder sb = new StringBuilder("smsto:");
            int selectNum = 0;
            for (int i = 0; i < contactAdapter.getCount(); i++) {
                if (contactAdapter.getItemViewType(i) == 0) {
                    ContactUserAdapterBean _item = contactAdapter.getContact(i);
                    if (_item.mIsSelected) {
                        sb.append(contactAdapter.getContact(i).mMobile).append(";");
                        selectNum++;
                    }
                }
            }
            // With fewer than three ticked, for example two, a dialog asks for more and nothing is
            // sent.
            if (selectNum < 3) {
                AlertDialog dialog = new AlertDialog.Builder(getMainActivity())
                        .setMessage(
                                R.string.text_please_choose_company_contacts)
                        .setPositiveButton(
                                R.string.text_ok, DialogButtonListeners.dismissListener)
                        .show();
                // The dialog can only be closed with its OK button.
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                return;
            }

            // 执行分享
            com.quadavik.ui.ShareHelper.shareUrl(getActivityHelper(), "invite",
                    "bk", getCurrentUser().uid, "bk",
                    new com.quadavik.ui.ShareHelper.ShareCallback() {

                        // imgPath is the link returned by ShareHelper; it becomes the download
                        // address in the SMS text.
                        @Override
                        public void geted(String imgPath) {
                            try {
                                // 添加事件
                                MobclickAgentUtils.onEvent(CompanyLocalContactsListActivity.this, "InviteFriends",
                                        "公司认证邀请通讯录好友");

                                // 打开短信分享
                                Uri smsToUri = Uri.parse(sb.toString());
                                Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);

                                intent.putExtra("sms_body", buildInviteText(imgPath));
                                // Request code 219 is the value onActivityResult matches to finish
                                // the invitation flow.
                                startActivityForResult(intent, 219);
                            } catch (ActivityNotFoundException ex) {
                                // No SMS app: handle as if the SMS screen returned without sending.
                                onActivityResult(219, RESULT_CANCELED, null);
                            } catch (Exception ex) {
                            }
                        }
                    }, mHandler);
        }
    };

    private final View.OnClickListener cancelClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // 添加事件
            MobclickAgentUtils.onEvent(CompanyLocalContactsListActivity.this, "InviteFriendsFinishCancel");
            finish();
        }
    };

    public String buildInviteText(String imgPath) {
        // Text is last name, first name, company and job, then the fixed invitation with the link
        // and an ID equal to uid times 3. The 3L makes the product a long: uid 100 gives ID 300.
        return getCurrentUser().lastName + getCurrentUser().firstName + " " + getCurrentUser().company + " "
                + getCurrentUser().job + " 邀请你使用人脉通。人脉通可以助你拓展人脉，获取商机，达成交易，下载地址："
                + imgPath + " 记得安装后加我人脉通ID：" + getCurrentUser().uid * 3L;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 调用父类函数
        super.onActivityResult(requestCode, resultCode, data);
        // 从邀请短信返回
        if (requestCode == 219) {
            // The result code is not checked, so a cancelled or unsent SMS also sets the apply to
            // status 3.
            getAppService().updateCompanyApply(this.applyId, 3, null);
            final AlertDialog dialog = new AlertDialog.Builder(getMainActivity())
                    .setMessage(
                            R.string.text_company_validate_completed_and_thanks)
                    .setPositiveButton(
                            R.string.text_ok, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // OK sets RESULT_OK for the caller and closes this screen.
                                    setResult(RESULT_OK);
                                    finish();
                                }
                            })
                    .show();
            // The dialog cannot be dismissed without pressing OK, so the screen always closes
            // through RESULT_OK.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
        }
    }

    @Override
    protected boolean isNeedLoadMore() {
        // All contacts come in one load, with no paging and no pull-to-refresh header.
        return false;
    }

    @Override
    protected boolean isNeedRefreshHeaderView() {
        return false;
    }

    @Override
    protected void onDestroy() {
        // 添加事件
        MobclickAgentUtils.onEvent(CompanyLocalContactsListActivity.this, "InviteFriendsFinishCancel");
        super.onDestroy();
    }

    @Override
    public boolean dispatchKeyEvent(android.view.KeyEvent event) {

        // 点击返回键
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {

            // 添加事件
            MobclickAgentUtils.onEvent(CompanyLocalContactsListActivity.this, "InviteFriendsFinishCancel");
        }
        // Back key release logs the event once per press; the key is still passed on so normal
        // back handling runs.
        return super.dispatchKeyEvent(event);
    };
}

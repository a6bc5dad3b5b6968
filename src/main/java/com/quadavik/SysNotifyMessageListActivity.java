/*
 * Shows the current user's system notifications as a paged list and keeps a disk cache of them
 * under the key ".sysNotifyMessage". loadData records whether this is a refresh and asks the app
 * service for a page of 20, passing the user's lastSysNotifyMessageTime. loadCallback merges the
 * reply with the cache, rebuilds messages, hands them to the adapter through mHandler and rewrites
 * the cache. A tap opens a screen chosen by the item's flags. A long press offers deletion from
 * both the adapter and the cache. The sendTime value is each message's identity in the merge and
 * in the delete.
 */
package com.quadavik;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.quadavik.app.me.MeProfileActivity;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.LogUtils;
import com.bellatro.android.util.MobclickAgentUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapter.AbstractBaseAdapter;
import com.bellatro.client.android.adapter.SysNotifyMessageAdapter;
import com.bellatro.client.android.adapterbean.ApplyGroupMemberAdapterBean;
import com.bellatro.client.android.adapterbean.MidAdapterBean;
import com.bellatro.client.android.adapterbean.SysNotifyMessageAdapterBean;
import com.bellatro.client.android.api.DelegatingCallback;
import com.bellatro.client.android.api.LoadCallback;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

public class SysNotifyMessageListActivity extends AbstractListActivity {

    /** 消息的列表数据项 */
    protected final ArrayList<MidAdapterBean> messages = new ArrayList<MidAdapterBean>();

    /** 列表适配器 */
    protected SysNotifyMessageAdapter adapter;

    /**
     * Set by loadData and read later by loadCallback and its posted Runnable. When true, the list
     * is rebuilt from the whole merged archive and the adapter is cleared first. When false, only
     * unseen items are appended.
     */
    protected boolean refreshing;

    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // A null item ends the handler before any analytics event is sent.
            AbstractBaseAdapter.AdapterBean item = (AbstractBaseAdapter.AdapterBean) parent.getItemAtPosition(position);
            if (item == null) return;

            MobclickAgentUtils.onEvent(getMainActivity(), "HP_SystemMessage_Detail_v1635", "首页_系统消息_查看详情");

            // Flags are tested in a fixed order and only the first true one acts, so a bean with
            // both mIsUser and mIsGroup opens a profile, never the group.
            if (item instanceof SysNotifyMessageAdapterBean) {
                SysNotifyMessageAdapterBean messageBean = (SysNotifyMessageAdapterBean) item;
                if (messageBean.mIsUser) {
                    // Matching the current user's uid opens the user's own profile screen instead
                    // of another user's profile.
                    if (messageBean.mUid == getCurrentUser().uid) {
                        // 我的个人资料
                        startActivity(new Intent(getMainActivity(), MeProfileActivity.class));
                    } else {
                        // 他人资料
                        Intent intent = new Intent(getMainActivity(), UserProfileActivity.class);
                        intent.putExtra("extra_uid", messageBean.mUid);
                        startActivity(intent);
                    }
                } else if (messageBean.mIsSDR) {
                    Intent intent = new Intent(getMainActivity(), MySupplyDemandActivity.class);
                    startActivity(intent);
                } else if (messageBean.mIsMeeting) {
                    Intent intent = new Intent(getMainActivity(), MeetingProfileActivity.class);
                    intent.putExtra("extra_meetingId", messageBean.mMeetingId);
                    startActivity(intent);
                } else if (messageBean.mIsGroup) {
                    Intent intent = new Intent(getMainActivity(), GroupMainActivity.class);
                    intent.putExtra("extra_groupId", messageBean.mGroupId);
                    startActivity(intent);
                } else if (messageBean.mRectype) {// 供需推荐
                    Intent intent = new Intent(getMainActivity(), SupplyMainActivity.class);
                    // This branch runs only when mRectype is true, so the extra is always
                    // mCustomerRec_id.
                    intent.putExtra("recType_value", messageBean.mRectype ? messageBean.mCustomerRec_id : 0);
                    startActivity(intent);

                    MobclickAgentUtils.onEvent(SysNotifyMessageListActivity.this, "SupplyDemandPushBack",
                            "超级客服推荐点击数");
                } else if (messageBean.mIsInvite) {
                    // 推荐朋友--邀请好友点击
                    startActivity(new Intent(getMainActivity(), MeProfileActivity.class));

                } else if (messageBean.mIsSDRRecommend) {
                    startActivity(new Intent(getMainActivity(), SupplyMainActivity.class));

                    MobclickAgentUtils.onEvent(SysNotifyMessageListActivity.this, "SupplyDemandPushBack",
                            "供求推荐点击数");
                } else if (messageBean.mIsInviteMember) {
                    startActivity(new Intent(getMainActivity(), AddContacts2Activity.class));
                } else if (messageBean.mViewType == 3) {
                    // 完善资料
                    if (!getActivityHelper().showDelayedDialog(getString(R.string.text_perfect_my_profile))) {
                        // Runs only when showDelayedDialog returns false.
                        Intent intent = new Intent(SysNotifyMessageListActivity.this, TabView2Activity.class);
                        startActivity(intent);
                    }
                } else if (messageBean.mViewType == 4) {
                    // 个人资料
                    Intent intent = new Intent(getMainActivity(), MeProfileActivity.class);
                    startActivity(intent);
                } else if (messageBean.mViewType != 6 && StringUtils
                        .isNotEmpty(messageBean.mHref)) {

                    // Hrefs starting with "http" (this includes "https") open inside
                    // WebContentActivity. Anything else goes to the system as ACTION_VIEW. View
                    // type 6 skips this branch, just as it is excluded from long-press deletion.
                    if (messageBean.mHref.startsWith("http")) {
                        Intent intent = new Intent(getMainActivity(), WebContentActivity.class);
                        intent.putExtra("extra_url", messageBean.mHref);
                        getMainActivity().startActivity(intent);
                    } else {
                        // ACTION_VIEW throws when no installed app handles the URI. The catch logs
                        // it so the tap does nothing instead of crashing.
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(messageBean.mHref)));
                        } catch (Exception e) {
                            LogUtils.printStackTrace(e);
                        }
                    }
                }
            } else if (item instanceof ApplyGroupMemberAdapterBean) {
                ApplyGroupMemberAdapterBean applyGroupMemberAdapterBean =
                        (ApplyGroupMemberAdapterBean) item;

                // Group-apply rows route by uid the same way as user notifications.
                if (applyGroupMemberAdapterBean.uid == getCurrentUser().uid) {
                    // 我的个人资料
                    startActivity(new Intent(getMainActivity(), MeProfileActivity.class));
                } else {
                    // 他人资料
                    if (getMainActivity() instanceof GroupApplyMemberListActivity) {
                        // This analytics event is sent only when the host activity is
                        // GroupApplyMemberListActivity.
                        MobclickAgentUtils.onEvent(getMainActivity(), "SC_Apply_Userprofie_v1635",
                                "搜人脉_入群申请_查看用户profile");
                    }
                    Intent intent = new Intent(getMainActivity(), UserProfileActivity.class);
                    intent.putExtra("extra_uid", applyGroupMemberAdapterBean.uid);
                    startActivity(intent);
                }
            }
        }
    };

    /**
     * Returning true consumes the long press. Returning false leaves the event unhandled.
     */
    private final AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            AbstractBaseAdapter.AdapterBean item = (AbstractBaseAdapter.AdapterBean) parent
                    .getItemAtPosition(position);
            // Only system notification beans can be deleted; other row types are ignored.
            if (item == null || !(item instanceof SysNotifyMessageAdapterBean)) return false;

            final SysNotifyMessageAdapterBean messageBean = (SysNotifyMessageAdapterBean) item;
            if (messageBean.mViewType == 6) return false;

            showDeleteDialog(messageBean);

            return true;
        }

        // Dialog rows map to which: 0 is delete, 1 is cancel.
        void showDeleteDialog(final SysNotifyMessageAdapterBean message) {
            new AlertDialog.Builder(getMainActivity()).setItems(
                    new String[] { getString(R.string.text_delete), getString(R.string.text_cancel) },
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                            case 0:
                                // The row is removed from the adapter first, so the list updates
                                // at once. The cache is rewritten afterwards.
                                adapter.removeItem(message);
                                adapter.notifyDataSetChanged();

                                // The cache is matched by send time, so every cached message
                                // sharing this sendTime is removed, not just the tapped one.
                                deleteMessage(message.mSendTime);
                                break;
                            case 1:
                                dialog.dismiss();
                                break;
                            default:
                                break;
                            }

                        }

                    }).show();
        }
    };

    /**
     * Copies every cached item except those whose sendTime equals the argument. The cache is
     * written back only if something matched. Example: cached times [100, 200, 300] and argument
     * 200 give [100, 300] on disk. Argument 400 writes nothing.
     */
    public void deleteMessage(long messageSendTime) {
        // Any failure, such as a cache entry without Result or messageArray or a write error, is
        // swallowed and the delete simply stops.
        try {
            JSONArray newMessageArray = new JSONArray();
            JSONObject messageJson = getFileDiskCacheHelper().readCachedByKey(".sysNotifyMessage");
            boolean isDeleted = false;
            if (JSONUtils.isNotEmpty(messageJson)) {
                JSONArray messageArray = messageJson.getJSONObject("Result").getJSONArray("messageArray");
                int size = messageArray.length();
                for (int i = 0; i < size; i++) {
                    JSONObject itemObject = messageArray.getJSONObject(i);
                    // Items without sendTime read as -1 here, but as 0 in loadCallback.
                    long itemSendTime = JSONUtils.getLong(itemObject, "sendTime", -1L);
                    if (itemSendTime == messageSendTime) {
                        isDeleted = true;
                    } else {
                        newMessageArray.put(itemObject);
                    }
                }

                if (isDeleted) {
                    // Rebuilt in the same Result/messageArray shape that loadCallback reads. Any
                    // other keys in the cached object are not carried over.
                    messageJson = new JSONObject()
                            .put("Result", new JSONObject().put("messageArray", newMessageArray));
                    byte[] data = messageJson.toString().getBytes("utf-8");
                    getFileDiskCacheHelper().saveBytesByKey(".sysNotifyMessage", data);
                }
            }
        } catch (Exception e) {
            // ignore
        }
    }

    final LoadCallback<JSONObject> loadCallback = new DelegatingCallback() {

        public void handleResult(JSONObject result, LoadCallback.LoadState currentState) throws Exception {

            // Missing keys fall back to empty values, so a reply without Result acts as an empty
            // page.
            JSONObject resultJson = JSONUtils.getJSONObject(result, "Result", JSONUtils.EMPTY_JSONOBJECT);
            JSONArray array = JSONUtils.getJSONArray(resultJson, "messageArray", JSONUtils.EMPTY_JSONARRAY);


            JSONArray archiveArray = new JSONArray();
            ArrayList<Long> archiveTimes = new ArrayList<Long>();
            // The cache is read only when the server sent items or this is a refresh. On a
            // load-more with an empty page, archiveTimes stays empty and nothing is merged or
            // saved.
            if (JSONUtils.isNotEmpty(array) || refreshing) {
                // 本地缓存
                JSONObject cachedJson = getFileDiskCacheHelper().readCachedByKey(".sysNotifyMessage");
                if (JSONUtils.isNotEmpty(cachedJson)) {
                    JSONArray messageArray =
                            cachedJson.getJSONObject("Result").getJSONArray("messageArray");
                    int size = messageArray.length();
                    for (int i = 0; i < size; i++) {
                        JSONObject cachedItem = messageArray.getJSONObject(i);

                        long sendTime = JSONUtils.getLong(cachedItem, "sendTime", 0L);
                        archiveTimes.add(sendTime);
                        archiveArray.put(cachedItem);

                    }
                }
            }

            JSONArray newDataArray = new JSONArray();
            int size = array.length();
            for (int i = 0; i < size; i++) {
                JSONObject itemObject = array.getJSONObject(i);
                long messageSendTime = JSONUtils.getLong(itemObject, "sendTime", 0L);
                // Server items whose sendTime is already cached are dropped. Example: cached [100,
                // 200] and server [200, 300] give archiveArray [100, 200, 300] and newDataArray
                // [300]. The stored time becomes at least 300.
                if (!archiveTimes.contains(messageSendTime)) {
                    archiveArray.put(itemObject);
                    newDataArray.put(itemObject);

                    // Only unseen items move this value, which loadData passes on the next
                    // getSysNotifyMessageList call.
                    getCurrentUser().lastSysNotifyMessageTime = Math.max(getCurrentUser().lastSysNotifyMessageTime, messageSendTime);
                }
            }

            // messages is reused across loads, so it is cleared first. A refresh shows the whole
            // archive (cache plus new). A load-more shows only the items that were not already
            // cached.
            messages.clear();
            messages.addAll(
                    SysNotifyMessageAdapterBean.fromJSONArray(getMainActivity(), refreshing ? archiveArray : newDataArray));

            // Sorted with the adapter's TIME_COMPARATOR before being handed over.
            Collections.sort(messages, SysNotifyMessageAdapter.TIME_COMPARATOR);

            // Adapter changes and the completion notice are posted through mHandler instead of
            // being made directly in handleResult.
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    if (refreshing) {
                        adapter.clearItems();
                    }

                    adapter.addItems(messages);
                    adapter.notifyDataSetChanged();

                    // The second argument tells the base class whether this batch was empty.
                    notifyLaunchDataCompleted(refreshing, messages.isEmpty());
                }
            });


            // 保存本地
            if (JSONUtils.isNotEmpty(array)) {
                // 存取数据
                JSONObject resultObject = new JSONObject().put("Result", new JSONObject().put("messageArray", archiveArray));
                // Written as UTF-8 JSON only when the server sent items. It replaces the cache
                // with the cached items plus the unseen ones.
                byte[] data = resultObject.toString().getBytes("utf-8");
                getFileDiskCacheHelper().saveBytesByKey(".sysNotifyMessage", data);
            }

            // 将消息中心的中系统推送的标记为已读
            getMessageCentre().setSysNotifyMessageCount(0);

            // 如果有新数据
            if (JSONUtils.isNotEmpty(array)) {
                // Saves the user object, so the advanced lastSysNotifyMessageTime is kept for
                // later requests.
                getCurrentUser().save();
            }
        }

        @Override
        public void onError(Exception e) {
            // Failures go to the base class's load-failure handling.
            notifyLaunchDataFail(e);
        }

        @Override
        public void onFinish(Object result, LoadCallback.LoadState currentState) throws Exception {
            // The result is cast to JSONObject, so any other type throws here.
            handleResult((JSONObject) result, currentState);
        }
    };

    @Override
    public void loadData(boolean isFresh) {
        // Stored before the request so the callback knows which mode produced the reply.
        refreshing = isFresh;
        prepareForLaunchData(refreshing);
        // Asks for page getPage(isFresh) with 20 items per page.
        getAppService().getSysNotifyMessageList(getPage(isFresh), 20, getCurrentUser().lastSysNotifyMessageTime, loadCallback);
    }

    @Override
    protected boolean isNeedLoadMore() {
        return true;
    }

    @Override
    protected int getActivityFinishAminationAction() {
        return ACTIVITY_FINISH_WAY_IS_SLIDE_RIGHT_OUT;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The list layout is set before the base class's onCreate runs.
        super.setContentView(R.layout.listview);
        super.onCreate(savedInstanceState);

        // The adapter is bound to this activity's ListView and shown through setListAdapter.
        adapter = new SysNotifyMessageAdapter(this, getListView());
        setListAdapter(adapter);

        getListView().setOnItemClickListener(itemClickListener);
        getListView().setOnItemLongClickListener(itemLongClickListener);
        // Icon taps inside rows use the activity helper's shared profileClickListener, separate
        // from the row click handler.
        adapter.userIconClickListener = getActivityHelper().profileClickListener;

        getNavigationBarHelper().titleLabel.setText(R.string.text_system_message);
        getNavigationBarHelper().showBackButton();
        getNavigationBarHelper().navRight.setVisibility(View.INVISIBLE);
    }

    @Override
    protected boolean isNeedEmptyViewIfAdapterDataIsEmpty() {
        // Returns false, so no empty view is requested when the adapter has no data.
        return false;
    }

}

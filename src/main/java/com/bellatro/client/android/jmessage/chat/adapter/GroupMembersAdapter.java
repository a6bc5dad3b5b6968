/*
 * Fills the member grid of the group settings page. The constructor asks the app helper for page 1
 * of the group's members, at most PAGE_SIZE of them. The callback parses the "members" array of
 * the answer's Result into user beans, then posts itself to the adapter's handler, where the item
 * list is replaced and redrawn. getView binds one bean per cell and gives every cell the
 * activity's shared profile click listener, with the member's uid stored on the cell.
 */
package com.bellatro.client.android.jmessage.chat.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadavik.AbstractBaseActivity;
import com.quadavik.R;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.LogUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapter.AbstractBaseAdapter;
import com.bellatro.client.android.adapterbean.UserAdapterBean;
import com.bellatro.client.android.api.ApiCallback;
import com.bellatro.client.android.api.ApiRequest;
import com.bellatro.client.android.jmessage.chat.api.ApiResponse;
import com.bellatro.client.android.jmessage.chat.app.group.GroupSettingsPageActivity;

import java.util.List;

import org.json.JSONArray;

/**
 * 群设置页的成员头像网格：创建时从服务器读取该群的成员（第一页），每格显示头像和名字，点击打开该成员的资料。
 */
public class GroupMembersAdapter extends AbstractBaseAdapter {

    /** 网格中最多显示的成员数 */
    private static final int PAGE_SIZE = 40;

    /**
     * Kept only to reach the activity helper's profileClickListener in getView.
     */
    private final GroupSettingsPageActivity activity;

    public GroupMembersAdapter(final GroupSettingsPageActivity activity, final GridView gridView, final long groupId) {
        super(activity, gridView);
        this.activity = activity;

        getAppHelper().getGroupMembers(groupId, 1, PAGE_SIZE, new ApiCallback() {

            // Set in onFinish and read in run after the post, so it carries the parsed list from
            // the answer to the UI update.
            List<UserAdapterBean> members;

            @Override
            public void onFinish(final Object response, final ApiRequest.RequestInfo requestInfo) throws Exception {
                ApiResponse apiResponse = (ApiResponse) response;
                // A failed answer leaves the grid as it was, and onError only logs. A success
                // without "members" yields an empty array, which clears the grid.
                if (apiResponse.isSuccess()) {
                    JSONArray array = JSONUtils.getJSONArray(apiResponse.resultJson, "members", JSONUtils.EMPTY_JSONARRAY);
                    members = UserAdapterBean.createList(activity, array, false);
                    mHandler.post(this);
                }
            }

            @Override
            public void onError(final Exception e) {
                LogUtils.printStackTrace(e);
            }

            @Override
            public void run() {
                // Items are replaced rather than appended, so only the fetched page is shown.
                clearItems();
                addItems(members);
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.chat_item_group_member, parent, false);
        }
        final UserAdapterBean member = (UserAdapterBean) getBean(position);
        ImageView avatarView = (ImageView) convertView.findViewById(R.id.chat_item_avatar);
        // The avatar is loaded from the uid and URL. The name below falls back to the user name
        // when the Chinese name is empty.
        AbstractBaseActivity.mUserIconImageLoader.showAvatarDefault(avatarView, member.mUid, member.mAvatar);
        ((TextView) convertView.findViewById(R.id.chat_item_name)).setText(StringUtils.isNotEmpty(member.mChineseName) ? member.mChineseName : member.mUserName);
        // The uid is stored under tag_user_uid on the very view that the shared listener set below
        // receives when the cell is tapped.
        convertView.setTag(R.id.tag_user_uid, Long.valueOf(member.mUid));
        convertView.setOnClickListener(activity.getActivityHelper().profileClickListener);
        return convertView;
    }
}

/*
 * Holds one group parsed from the group API JSON, or a section title for the hot groups list. The
 * JSON constructor accepts several key names for most fields and reads a nested "groupInfo" object
 * when one is present. Manager and member ids are kept as JSON text, which contains parses again
 * on every isManager or isMember call. parseList and parseObject turn arrays, or objects keyed by
 * id, into beans and can mark them all joined. prepareAvatar fills a missing avatar from a cached
 * file.
 */
package com.bellatro.client.android.jmessage.chat.adapter.bean;

import android.content.Context;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapter.AbstractBaseAdapter;
import com.bellatro.client.android.adapterbean.UserAdapterBean;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 脉聊群组：id、名称、介绍、头像、人数，群主、管理员、成员的 uid，以及当前用户与群的关系。
 * <br/>mRelationType：0 未加入，1 已申请，3 已加入（群主或成员）。
 * <br/>热门群组列表的分组标题也是一个 ImGroupBean（mIsSection，带标题和颜色）。
 * <br/>管理员和成员以 JSON 文字存放（mManagerUids、mMemberUids、mMembersJson），所以能整个存入本地群组表（ImGroupDao）。
 */
public class ImGroupBean extends AbstractBaseAdapter.AdapterBean {

    private static final long serialVersionUID = -6118906931772436620L;

    public long mGroupId;
    public String mGroupName = "";
    public String mGroupDesc = "";
    public String mAvatar = "";
    public int mMemberCount;
    /**
     * After the JSON constructor or joined(), mIsJoined is true exactly when this is 3.
     */
    public int mRelationType;
    public boolean mIsJoined;
    public long mOwnerUid;
    /** 管理员 uid 的 JSON 数组 */
    public String mManagerUids = "[]";
    /** 成员 uid 的 JSON 数组 */
    public String mMemberUids = "[]";
    /** 成员资料的 JSON 数组 */
    public String mMembersJson = "[]";

    /** 分组标题行 */
    public boolean mIsSection;
    public String mSectionTitle = "";
    public int mSectionColor;

    public ImGroupBean() {
        super();
    }

    /**
     * 分组标题行
     */
    public ImGroupBean(final String sectionTitle, final int sectionColor) {
        super();
        mIsSection = true;
        mSectionTitle = sectionTitle;
        mSectionColor = sectionColor;
    }

    /**
     * 从群组接口的群组 JSON 读入；群组可以放在 "groupInfo" 里
     */
    public ImGroupBean(final JSONObject json) {
        super(json);
        // The nested groupInfo is used only when it is non-empty. An empty or missing one makes
        // the top-level object the source.
        JSONObject info = JSONUtils.getJSONObject(json, "groupInfo", null);
        if (!JSONUtils.isNotEmpty(info)) {
            info = json;
        }
        // Each field tries its main key, then an alternative, then a default. So {"id":8} gives
        // mGroupId 8, and a missing name gives "".
        mGroupId = JSONUtils.getLong(info, "groupId", JSONUtils.getLong(info, "id", 0L));
        mGroupName = JSONUtils.getString(info, "groupName", JSONUtils.getString(info, "name", "")).trim();
        mGroupDesc = JSONUtils.getString(info, "groupDesc", JSONUtils.getString(info, "desc", "")).trim();
        mAvatar = JSONUtils.getString(info, "avatar", JSONUtils.getString(info, "groupAvatar", "")).trim();
        mMemberCount = JSONUtils.getInt(info, "memberCount", 0);
        mOwnerUid = JSONUtils.getLong(info, "ownerUid", JSONUtils.getLong(info, "owner", 0L));

        // Without a "managers" array, mManagerUids stays "[]".
        JSONArray managers = JSONUtils.getJSONArray(info, "managers", null);
        if (managers != null) {
            mManagerUids = managers.toString();
        }

        JSONArray members = JSONUtils.getJSONArray(info, "members", JSONUtils.getJSONArray(info, "memberList", null));
        if (members != null) {
            JSONArray memberUids = new JSONArray();
            JSONArray memberObjects = new JSONArray();
            // An object entry gives its uid ("uid", else "UID", else -1) and is kept in
            // mMembersJson. A bare number only adds a uid. So [{"uid":5},7] gives mMemberUids
            // [5,7] and mMembersJson [{"uid":5}].
            for (int i = 0; i < members.length(); i++) {
                JSONObject member = members.optJSONObject(i);
                if (member != null) {
                    memberObjects.put(member);
                    memberUids.put(JSONUtils.getLong(member, "uid", JSONUtils.getLong(member, "UID", -1L)));
                } else {
                    memberUids.put(members.optLong(i, -1L));
                }
            }
            mMemberUids = memberUids.toString();
            mMembersJson = memberObjects.toString();
        }

        // 当前用户的角色（1 群主，2 成员，0 未加入）；应答里给了关系时以它为准
        int role = JSONUtils.getInt(json, "groupRole", JSONUtils.getInt(json, "role", 0));
        // The role comes from the outer json and relationType from info, and an explicit
        // relationType wins. With role 2 and no relationType the result is 3 (joined). With
        // neither value it is 0.
        mRelationType = JSONUtils.getInt(info, "relationType", role > 0 ? 3 : 0);
        mIsJoined = mRelationType == 3;
    }

    public static ArrayList<ImGroupBean> parseList(final JSONArray array, final boolean joined) {
        ArrayList<ImGroupBean> list = new ArrayList<ImGroupBean>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.optJSONObject(i);
                // Null or empty entries are skipped, so the list can be shorter than the array.
                if (JSONUtils.isNotEmpty(json)) {
                    list.add(joined(new ImGroupBean(json), joined));
                }
            }
        }
        return list;
    }

    /**
     * 群组以对象的各个值给出时（键是群组 id）
     */
    public static ArrayList<ImGroupBean> parseObject(final JSONObject object, final boolean joined) {
        ArrayList<ImGroupBean> list = new ArrayList<ImGroupBean>();
        if (object != null) {
            // Keys serve only to reach the values, and the result follows JSONObject's key order.
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                JSONObject json = object.optJSONObject(keys.next());
                if (JSONUtils.isNotEmpty(json)) {
                    list.add(joined(new ImGroupBean(json), joined));
                }
            }
        }
        return list;
    }

    /**
     * With joined false, the parsed relation is kept as it is.
     */
    private static ImGroupBean joined(final ImGroupBean bean, final boolean joined) {
        if (joined) {
            bean.mIsJoined = true;
            bean.mRelationType = 3;
        }
        return bean;
    }

    public boolean isOwner(final long uid) {
        // A uid of 0 or less never matches, so a group whose mOwnerUid is 0 has no owner here.
        return uid > 0 && uid == mOwnerUid;
    }

    /**
     * Same result as isOwner.
     */
    public boolean isCreator(final long uid) {
        return isOwner(uid);
    }

    public boolean isManager(final long uid) {
        return contains(mManagerUids, uid);
    }

    /**
     * Same result as isManager.
     */
    public boolean isAdmin(final long uid) {
        return isManager(uid);
    }

    public boolean isMember(final long uid) {
        return contains(mMemberUids, uid);
    }

    private static boolean contains(final String uidsJson, final long uid) {
        // Uids of 0 or less return false early, which also keeps the -1 placeholders from member
        // parsing from ever matching.
        if (uid <= 0 || StringUtils.isEmpty(uidsJson)) {
            return false;
        }
        // The text is parsed again on each call, so the cost grows with the length of the array.
        JSONArray uids = JSONUtils.newJSONArray(uidsJson);
        for (int i = 0; i < uids.length(); i++) {
            if (uids.optLong(i, -1L) == uid) {
                return true;
            }
        }
        return false;
    }

    /**
     * 成员资料
     */
    public ArrayList<UserAdapterBean> getMemberUsers() {
        // Built from mMembersJson only, so members given as bare uids have no profile here. Null
        // is passed as the context.
        return new ArrayList<UserAdapterBean>(UserAdapterBean.createList(null, JSONUtils.newJSONArray(mMembersJson), false));
    }

    /** 群头像在本地缓存中的键 */
    public String getAvatarCacheKey() {
        // The key depends only on mGroupId, so beans of the same group share one cache file.
        return "im_group_avatar_" + mGroupId;
    }

    /** 群头像在本地缓存中的文件名 */
    public String getAvatarCacheName() {
        return getAvatarCacheKey() + ".png";
    }

    /**
     * 群组没有头像地址时，用本地缓存的群头像文件（有的话）
     */
    public void prepareAvatar(final Context context) {
        // Section rows, groups that already have a URL, and calls with a null context are left
        // untouched.
        if (mIsSection || StringUtils.isNotEmpty(mAvatar) || context == null) {
            return;
        }
        File cacheFile = new File(context.getCacheDir(), getAvatarCacheName());
        // An empty file is ignored. Otherwise mAvatar becomes a local file path instead of a URL.
        if (cacheFile.exists() && cacheFile.length() > 0) {
            mAvatar = cacheFile.getPath();
        }
    }
}

/*
 * Holds the fields that every timeline event shares and fills them from one server JSON object;
 * each concrete event bean parses these first through super and then builds its own header text.
 * The constructor reads counters, author and content fields, then collects likers, the like and
 * forward name lists and the comments, and lets fillFriendInfo fill gaps from an embedded friend
 * record. appendInfoTag and appendColoredInfoTag build the "(company job)" suffix that subclasses
 * append after the user name. getCurrentSession gives subclasses the logged-in profile so they can
 * compare it with the author.
 */
package com.bellatro.client.android.adapterbean.timeline;

import android.content.Context;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.android.util.TimeUtil;
import com.bellatro.android.util.WordUtils;
import com.bellatro.client.android.adapterbean.UserAdapterBean;
import com.bellatro.client.android.api.ApiClient;
import com.bellatro.client.android.api.UserProfile;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class TimelineBaseBean {

    /**
     * 赞人数
     */
    public int praiseCount;

    /**
     * 评论人数
     */
    public int commentCount;

    /**
     * 转发人数
     */
    public int spreadCount;

    /**
     * 动态更新时间
     */
    public long modifyTime;

    /**
     * 用户ID
     */
    public long uid;

    /**
     * 用户头像
     */
    public String avatar;

    /**
     * 用户姓名
     */
    public String userName;

    /**
     * 认证
     */
    public int vAuth;

    /**
     * 会员（大于0为会员、等于0不是会员）
     */
    public int member;

    /**
     * 公司
     */
    public String company;

    /**
     * 职位
     */
    public String job;

    /**
     * 动态类型
     */
    public int nType;

    /**
     * 时间描述
     */
    public String timeDescription;

    public String htmlText;

    public String plainText;

    /**
     * 赞他的用户
     */
    public final ArrayList<Long> praiseUids = new ArrayList<Long>();

    /**
     * 赞他的用户头像
     */
    public final ArrayList<String> praiseAvatars = new ArrayList<String>();

    public UserNameList praisePersons;

    /**
     * 转发人列表
     */
    public UserNameList spreadPersons;

    public final ArrayList<CommentObject> comments = new ArrayList<CommentObject>();

    /**
     * 出生月份
     */
    public int birthMonth;

    /**
     * 出生日期
     */
    public int birthDay;

    /**
     * 是否为生日
     */
    public boolean isBirthday;

    /**
     * 动态的网页地址
     */
    public String url;

    /**
     * 动态的文字内容
     */
    public String content;

    /**
     * Leaves every field at its Java default except the three lists set at declaration, so
     * praisePersons and spreadPersons stay null.
     */
    public TimelineBaseBean() {
        // empty implements, do nothing
    }

    /**
     * 解析共有的数据
     * 
     * @param context
     * @param jsonObj
     */
    public TimelineBaseBean(Context context, JSONObject jsonObj) {
        this.praiseCount = JSONUtils.getInt(jsonObj, "praiseCount", 0);
        this.commentCount = JSONUtils.getInt(jsonObj, "commentCount", 0);
        this.spreadCount = JSONUtils.getInt(jsonObj, "spreadCount", 0);

        // A missing time falls back to the current moment, so timeDescription below is derived
        // from now rather than from 0.
        this.modifyTime = JSONUtils.getLong(jsonObj, "modifyTime", System.currentTimeMillis());

        // -1 marks an unknown author; the profile subclass compares this uid with the session uid.
        this.uid = JSONUtils.getLong(jsonObj, "UID", -1L);
        this.avatar = JSONUtils.getString(jsonObj, "avatar", "").trim();
        this.userName = JSONUtils.getString(jsonObj, "UName", "").trim();
        this.vAuth = JSONUtils.getInt(jsonObj, "vAuth", 0);
        this.member = JSONUtils.getInt(jsonObj, "member", 0);
        this.company = JSONUtils.getString(jsonObj, "company", "").trim();
        this.job = JSONUtils.getString(jsonObj, "job", "").trim();
        this.nType = JSONUtils.getInt(jsonObj, "ntype", 0);
        this.url = JSONUtils.getString(jsonObj, "url", "").trim();
        this.content = JSONUtils.getString(jsonObj, "content", "").trim();

        this.timeDescription = TimeUtil.formatTimeDifference(this.modifyTime);
        // Filtering happens before fillFriendInfo, which replaces the name with the friend's name
        // only when this value is empty.
        this.userName = WordUtils.filterHtml(this.userName);

        // Likers come from praiseUserInfo when it has entries, giving a uid and an avatar for each
        // object; otherwise they come from the plain praiseUids array. In both paths a uid already
        // in the list is skipped, which keeps praiseUids and praiseAvatars the same length and
        // index-aligned: uids 5, 7, 5 yield [5, 7] with two avatars.
        final JSONArray praiseUserInfos = JSONUtils.getJSONArray(jsonObj, "praiseUserInfo", null);
        if (JSONUtils.isNotEmpty(praiseUserInfos)) {
            for (int i = 0, size = praiseUserInfos.length(); i < size; i++) {
                final JSONObject praiseJsonObj = praiseUserInfos.optJSONObject(i);
                final long praiseUid = JSONUtils.getLong(praiseJsonObj, "uid", -1L);
                final String praiserAvatar = JSONUtils.getString(praiseJsonObj, "avatar", "").trim();
                if (!praiseUids.contains(praiseUid)) {
                    praiseUids.add(praiseUid);
                    praiseAvatars.add(praiserAvatar);
                }
            }
        } else {
            final JSONArray praiseUidJsonArr = JSONUtils.getJSONArray(jsonObj, "praiseUids", null);
            if (JSONUtils.isNotEmpty(praiseUidJsonArr)) {
                for (int i = 0, size = praiseUidJsonArr.length(); i < size; i++) {
                    final long praiseUid = praiseUidJsonArr.optLong(i);
                    if (!praiseUids.contains(praiseUid)) {
                        praiseUids.add(praiseUid);
                        // Null keeps the avatar list aligned with praiseUids when this source
                        // carries no avatars.
                        praiseAvatars.add(null);
                    }
                }
            }
        }

        final JSONArray praisePersonArray = JSONUtils.getJSONArray(jsonObj, "praisePerson", null);

        final JSONArray spreadPersonArray = JSONUtils.getJSONArray(jsonObj, "spreadPerson", null);

        // Each name list gets the server's array, which may be null, together with the server's
        // total count for that action.
        this.praisePersons = new UserNameList(praisePersonArray, this.praiseCount);
        this.spreadPersons = new UserNameList(spreadPersonArray, this.spreadCount);

        // When the server sends no praisePerson array, like names are taken from the
        // praiseUserInfo array read above instead.
        if (praisePersonArray == null) {
            final List<ChineseNameUser> praisePersons = ChineseNameUser.parseList(praiseUserInfos);
            this.praisePersons.addUsers(praisePersons);
        }
        // The same fallback for forwards; spreadUserInfo is read only in this case.
        if (spreadPersonArray == null) {
            final JSONArray spreadUserInfosArray = JSONUtils.getJSONArray(jsonObj, "spreadUserInfo", null);
            final List<ChineseNameUser> spreadPersons = ChineseNameUser.parseList(spreadUserInfosArray);
            this.spreadPersons.addUsers(spreadPersons);
        }

        // Must run after userName, company, job, vAuth and member have been read. It fills only an
        // empty name, company or job, but it overwrites vAuth and member with the friend's values,
        // and the subclasses then use member for the name color and the VIP icon.
        fillFriendInfo(context, jsonObj);

        this.birthMonth = JSONUtils.getInt(jsonObj, "birthMonth", -1);
        this.birthDay = JSONUtils.getInt(jsonObj, "birthDay", -1);
        // An explicit isBirthDay flag wins. Otherwise TimeUtil decides from birthMonth and
        // birthDay, which are -1 when absent.
        this.isBirthday = JSONUtils.getBoolean(jsonObj, "isBirthDay", TimeUtil.isDifferenceOfBirthDay(this.birthMonth, this.birthDay));

        // 解析评论数据
        final JSONArray commentJsonArray = JSONUtils.getJSONArray(jsonObj, "commentArray", null);
        // comments is final, so it is cleared and refilled rather than reassigned.
        this.comments.clear();
        this.comments.addAll(CommentObject.parseList(commentJsonArray));
    }

    /**
     * 格式化信息标签
     * 
     * @param buffer
     * @param prefixInfoTag
     * @param postfixInfoTag
     */
    public static final String appendInfoTag(StringBuilder buffer, String prefixInfoTag, String postfixInfoTag) {
        // Delegates with a fixed gray color and returns the same string that appendColoredInfoTag
        // returns.
        final String colorString = "#808080";
        return appendColoredInfoTag(buffer, prefixInfoTag, postfixInfoTag, colorString);
    }

    /**
     * 格式化信息标签
     * 
     * @param buffer
     * @param prefixInfoTag
     * @param postfixInfoTag
     * @param colorString
     * @return
     */
    public static final String appendColoredInfoTag(final StringBuilder buffer, String prefixInfoTag, String postfixInfoTag, String colorString) {
        // The first branch, taken when StringUtils.isNotEmpty accepts both tags, joins them with
        // one space inside parentheses: "Sales" and "Lead" with "#808080" give "<font
        // color='#808080'> (Sales Lead)</font>". The single-tag branches have no inner space, and
        // info stays empty when neither branch applies.
        String info = "";
        if(StringUtils.isNotEmpty(prefixInfoTag, postfixInfoTag)) {
            info = "<font color='" + colorString + "'> (" + prefixInfoTag + " " + postfixInfoTag + ")</font>";
        } else if(StringUtils.isNotEmpty(prefixInfoTag)) {
            info = "<font color='" + colorString + "'> (" + prefixInfoTag + ")</font>";
        } else if(StringUtils.isNotEmpty(postfixInfoTag)) {
            info = "<font color='" + colorString + "'> (" + postfixInfoTag + ")</font>";
        }
        // With a null buffer the string is only returned. Otherwise one space separates the
        // existing text from the tag unless the text already ends in a space, and that space is
        // added even when info is empty.
        if(buffer != null) {
            if (buffer.length() > 0) {
                if(buffer.charAt(buffer.length()-1) != ' ') {
                    buffer.append(" ");
                }
            }
            buffer.append(info);
        }
        return info;
    }
    
    /**
     * Reads the profile from ApiClient.getCurrent() again on every call.
     */
    public UserProfile getCurrentSession() {
        return ApiClient.getCurrent().getProfile();
    }

    /**
     * 取好友的信息
     */
    void fillFriendInfo(Context context, JSONObject jsonObject) {
        // Nothing changes unless JSONUtils.isNotEmpty accepts a friendInfo object.
        final JSONObject friendInfoJsonObj = JSONUtils.getJSONObject(jsonObject, "friendInfo", null);
        if (JSONUtils.isNotEmpty(friendInfoJsonObj)) {
            if (StringUtils.isEmpty(this.company)) {
                // Re-reads company and job from the outer event object, not from friendInfo, and
                // only while they are still empty.
                this.company = JSONUtils.getString(jsonObject, "company", "").trim();
            }
            if (StringUtils.isEmpty(this.job)) {
                this.job = JSONUtils.getString(jsonObject, "job", "").trim();
            }

            // 如果对应的用户是好友
            final UserAdapterBean friend = new UserAdapterBean(context, friendInfoJsonObj, false);
            if (friend != null) {
                if (StringUtils.isEmpty(this.userName)) {
                    this.userName = friend.mUserName.trim();
                }
                if (StringUtils.isEmpty(this.company)) {
                    this.company = friend.mCompany;
                }

                if (StringUtils.isEmpty(this.job)) {
                    // A job that starts with the department has "department " removed: department
                    // "Sales" and job "Sales Manager" give "Manager". Otherwise the friend's job
                    // is used as it is.
                    if (StringUtils.isNotEmpty(friend.mJob) && StringUtils.isNotEmpty(friend.mDepartment) && friend.mJob.startsWith(friend.mDepartment)) {
                        this.job = friend.mJob.replace(friend.mDepartment + " ", "").trim();
                    } else {
                        this.job = friend.mJob;
                    }
                }

                // Unlike name, company and job, these two are replaced whenever a friend record is
                // present.
                this.vAuth = friend.mVAuth;

                this.member = friend.mMember;
            }
        }
    }

}

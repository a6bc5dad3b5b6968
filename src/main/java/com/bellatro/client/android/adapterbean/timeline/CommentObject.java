/*
 * Holds one comment on a timeline entry and converts it between server JSON, Android Parcels and
 * on-screen text. A comment is built from a JSON object (or a JSON array through parseList), from
 * a Parcel, or directly from ids and names, and can be written back with toJson/toJsonArray and
 * writeToParcel. bindToTextView lazily builds a SpannableString that puts a UserNameSpan over the
 * commenter name and, for replies, a second one over the reply target, then caches it for later
 * binds.
 */
package com.bellatro.client.android.adapterbean.timeline;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.SpannableString;
import android.widget.TextView;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.widget.UserNameSpan;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 评论对象
 */
public class CommentObject implements Parcelable {

    /**
     * 评论人ID
     */
    public long userId;

    /**
     * 评论人名称
     */
    public String userName;

    /**
     * 回复人ID
     */
    public long replyUserId;

    /**
     * 回复人名称
     */
    public String replyUserName;

    /**
     * 评论内容
     */
    public String content;

    /**
     * 评论ID
     */
    public int commentId;

    /**
     * 评论时间
     */
    public String createTime;

    /**
     * 本地发送失败标记
     */
    public boolean failed;

    /**
     * Built on the first bindToTextView call and reused after that. It is neither parceled nor put
     * into JSON, so a copy restored from either source rebuilds it.
     */
    private SpannableString spannableContent;// 显示的文本内容

    public CommentObject() {
        super();
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them, so the two methods must
     * change together. The failed flag travels as an int, where any non-zero value means true.
     */
    public CommentObject(Parcel source) {
        userId = source.readLong();
        userName = source.readString();
        replyUserId = source.readLong();
        replyUserName = source.readString();
        content = source.readString();
        commentId = source.readInt();
        createTime = source.readString();
        failed = source.readInt() != 0;
    }

    /**
     * 从JSON对象构造
     */
    public CommentObject(JSONObject jsonObject) {
        super();
        // Missing ids become -1, and missing strings become "" before trimming, so the string
        // fields are never null on this path. The failed flag is not read from JSON and stays
        // false.
        userId = JSONUtils.getLong(jsonObject, "uid", -1);
        userName = JSONUtils.getString(jsonObject, "name", "").trim();
        replyUserId = JSONUtils.getLong(jsonObject, "rUid", -1);
        replyUserName = JSONUtils.getString(jsonObject, "rName", "").trim();
        content = JSONUtils.getString(jsonObject, "content", "").trim();
        commentId = JSONUtils.getInt(jsonObject, "commentId", 0);
        createTime = JSONUtils.getString(jsonObject, "createTime", "").trim();
    }

    public CommentObject(long userId, String userName, long replyUserId, String replyUserName, String content) {
        this.userId = userId;
        this.userName = userName;
        this.replyUserId = replyUserId;
        this.replyUserName = replyUserName;
        this.content = content;
    }

    public CommentObject(long userId, String userName, String content) {
        // Passing replyUserId 0 with a null name makes bindToTextView treat the comment as having
        // no reply target.
        this(userId, userName, 0, null, content);
    }

    /**
     * 解析列表
     */
    public static final ArrayList<CommentObject> parseList(JSONArray jsonArray) {
        ArrayList<CommentObject> list = new ArrayList<CommentObject>();
        // When JSONUtils reports the array as empty, the method returns a new empty list instead
        // of null. Entries that are not objects give null from optJSONObject and are skipped, as
        // are objects that JSONUtils.isNotEmpty rejects.
        if (!JSONUtils.isNotEmpty(jsonArray)) {
            return list;
        } else {
            CommentObject commentObject;
            int length = jsonArray.length();
            for (int i = 0; i < length; i++) {
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                if (JSONUtils.isNotEmpty(jsonObject)) {
                    commentObject = new CommentObject(jsonObject);
                    list.add(commentObject);
                }
            }
        }
        return list;
    }

    public final static JSONArray toJsonArray(List<CommentObject> list) {
        // The list must be non-null. Elements are converted in iteration order, and the failed
        // flag is never exported.
        JSONArray jsonArray = new JSONArray();
        Iterator<CommentObject> it = list.iterator();
        while (it.hasNext()) {
            CommentObject commentObject = it.next();
            JSONObject jsonObject = commentObject.toJson();
            jsonArray.put(jsonObject);
        }

        return jsonArray;
    }

    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            // The org.json put method drops the key when the value is null. A comment from the
            // three-argument constructor therefore has no "rName" key in its output.
            jsonObject.put("uid", this.userId);
            jsonObject.put("name", this.userName);
            jsonObject.put("rUid", this.replyUserId);
            jsonObject.put("rName", this.replyUserName);
            jsonObject.put("content", this.content);
            jsonObject.put("commentId", this.commentId);
            jsonObject.put("createTime", this.createTime);
        } catch (Exception ex) {
        }
        return jsonObject;
    }

    public void bindToTextView(TextView textView) {
        // Because the text is cached here, changing the fields after the first bind does not
        // change what later binds display.
        if (spannableContent == null) {
            // 没有回复对象时只显示评论人
            if (replyUserId == -1 || replyUserId == 0) {
                // format: XXX: XXXXXXX
                spannableContent = new SpannableString(userName + ": " + content);

                UserNameSpan userNameSpan = new UserNameSpan(userId, userName);

                int start = 0;
                // The first span covers the name plus ": ". For example, userName "Ann" gives end
                // = 3 + 2 = 5.
                int end = start + (userName + ": ").length();
                spannableContent.setSpan(userNameSpan, start, end, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                // format: XXXX回复XXXX: XXXXXXXXX
                spannableContent = new SpannableString(userName + "回复" + replyUserName + ": " + content);

                UserNameSpan userNameSpan = new UserNameSpan(userId, userName);

                int start = 0;
                // In the reply layout, the first span covers only the commenter name.
                int end = start + userName.length();
                spannableContent.setSpan(userNameSpan, start, end, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);

                userNameSpan = new UserNameSpan(replyUserId, replyUserName);
                // Adding 2 steps over the two-character "回复" separator. For example, "Ann" gives
                // end 3 and start 5, and replyUserName "Bob" then gives end = 5 + 5 = 10.
                start = end + 2;
                end = start + (replyUserName + ": ").length();
                spannableContent.setSpan(userNameSpan, start, end, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        textView.setTextColor(Color.BLACK);
        textView.setText(spannableContent);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        // Returns the same JSON text that toJson builds, so it carries all fields except failed.
        return toJson().toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(userId);
        dest.writeString(userName);
        dest.writeLong(replyUserId);
        dest.writeString(replyUserName);
        dest.writeString(content);
        dest.writeInt(commentId);
        dest.writeString(createTime);
        dest.writeInt(failed ? 1 : 0);
    }

    /**
     * Android restores a Parcelable through this static CREATOR field, which delegates to the
     * Parcel constructor.
     */
    public static final Parcelable.Creator<CommentObject> CREATOR = new Parcelable.Creator<CommentObject>() {

        @Override
        public CommentObject createFromParcel(Parcel source) {
            return new CommentObject(source);
        }

        @Override
        public CommentObject[] newArray(int size) {
            return new CommentObject[size];
        }
    };

}

/*
 * Keeps a list of users (id and display name) with a separately supplied total count, and renders
 * the names in a TextView as a comma-separated line of UserNameSpan ranges. formatNames either
 * lays out all names or, when collapsed, as many as fit the parent width followed by a count
 * suffix. The result is cached per mode, and every mutator clears the cache so the next call
 * rebuilds. The list can also be written back out as JSON.
 */
package com.bellatro.client.android.adapterbean.timeline;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import com.bellatro.android.util.DisplayUtil;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.api.UserProfile;
import com.bellatro.client.android.widget.UserNameSpan;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserNameList {

    /**
     * Set by the caller, so it can exceed users.size(); it drives the suffix. addUser and
     * removeUser each change it by one.
     */
    public int totalCount;
    public final ArrayList<ChineseNameUser> users = new ArrayList<ChineseNameUser>();
    /**
     * Cached line for the mode recorded in formattedExpended; null means the next formatNames call
     * rebuilds it.
     */
    private SpannableStringBuilder formattedNames;
    private boolean formattedExpended;

    public UserNameList() {
    }

    public UserNameList(final JSONArray users, int count) {
        setUsers(users, count);
    }

    /**
     * Builds the name line once per mode and caches it while the parent has a width. Collapsed
     * mode stops adding names once the line would not fit and ends it with " 等N人". Returns null
     * when nothing was cached.
     */
    public SpannableStringBuilder formatNames(final TextView textView, final boolean isExpended) {
        // Width falls back in three steps: the laid-out parent width, then the width measured with
        // unspecified specs, then the screen width minus 60dp.
        final TextPaint paint = textView.getPaint();
        final View parent = (View) textView.getParent();
        int parentWidth = parent.getWidth();
        if (parentWidth <= 0) {
            parent.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            parentWidth = parent.getMeasuredWidth();
            if (parentWidth <= 0) {
                DisplayMetrics displayMetrics = parent.getResources().getDisplayMetrics();
                parentWidth = displayMetrics.widthPixels - DisplayUtil.dip2px(60, displayMetrics.density);
            }
        }
        // Switching mode discards the line cached for the other mode.
        if (formattedExpended != isExpended) {
            formattedNames = null;
            formattedExpended = isExpended;
        }
        if (StringUtils.isEmpty(formattedNames)) {
            final SpannableStringBuilder sb = new SpannableStringBuilder();
            final int length = users.size();
            boolean isWidthOk = true;
            for (int i = 0; i < length; i++) {
                ChineseNameUser user = users.get(i);
                UserNameSpan span = new UserNameSpan(user.uid, user.chineseName);
                // spanStart is taken before the separator is appended, so for i > 0 the span
                // covers ", " as well as the name.
                int spanStart = sb.length();
                if (i == 0) {
                    sb.append(user.chineseName);
                } else {
                    sb.append(", ").append(user.chineseName);
                }
                sb.setSpan(span, spanStart, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                if (!isExpended) {
                    // The width is measured as if the suffix were already appended, so a name is
                    // kept only if it still fits with the suffix. With a 300px parent, if "A, B
                    // 等5人" measures 280 and "A, B, C 等5人" measures 320, then C is removed and the
                    // line ends "A, B 等5人".
                    String textToMeasure = sb.toString() + " 等" + totalCount + "人";
                    float textWidth = paint.measureText(textToMeasure);
                    // 判断当前文案宽度是否已经超过控件宽度，超过了不再拼接
                    if (parentWidth > 0 && textWidth >= parentWidth) {
                        // 删除最后的元素
                        sb.delete(spanStart, sb.length());

                        sb.append(" 等" + totalCount + "人");
                        isWidthOk = false;
                        break;
                    }
                }

            }

            // 如果未达到控件最大宽度，末尾再拼接一个“等totalCount人”
            if (!isExpended && length > 0 && isWidthOk && length < totalCount) {
                // This handles the case where every name fits but more users exist. Three users
                // with totalCount 10 give "A, B, C 等10人"; when length equals totalCount, no suffix
                // is added.
                sb.append(" 等" + totalCount + "人");
            }

            // 控件已有宽度时缓存结果，否则直接显示
            if (parent.getWidth() > 0) {
                // The line is cached only when the parent has a real width. Otherwise it is set
                // directly, formattedNames stays null, null is returned, and the next call
                // rebuilds.
                formattedNames = sb;
            } else if (sb.length() > 0) {
                textView.setText(sb);
            } else {
                textView.setText("");
            }

        }

        // On a cache hit nothing was rebuilt, so the cached line is set again here.
        if (StringUtils.isNotEmpty(formattedNames)) {
            textView.setText(formattedNames);
        }

        return formattedNames;
    }

    public void setUsers(final JSONArray users, final int count) {
        this.totalCount = count;
        // Replaces the list and clears the cache; totalCount comes from the count argument, not
        // from how many entries parsed.
        this.users.clear();
        formattedNames = null;
        if (JSONUtils.isNotEmpty(users)) {
            ChineseNameUser user;

            int length = users.length();
            for (int i = 0; i < length; i++) {
                final JSONObject obj = users.optJSONObject(i);
                if (JSONUtils.isNotEmpty(obj)) {
                    user = new ChineseNameUser(obj);
                    this.users.add(user);
                }
            }
        }
    }

    public boolean isEmpty() {
        return users == null || users.isEmpty();
    }

    /**
     * Removes the first user with a matching uid. totalCount drops by one on every call, matched
     * or not; the return value tells whether a user was removed.
     */
    public boolean removeUser(long uid) {
        formattedNames = null;

        ChineseNameUser user = null;
        for (ChineseNameUser cUser : users) {
            if (cUser.uid == uid) {
                user = cUser;
                break;
            }
        }

        boolean result = users.remove(user);
        totalCount--;

        return result;
    }

    /**
     * A duplicate uid returns false and leaves the list and count unchanged, though the cache is
     * cleared either way. A new user goes to the front, so it is named first.
     */
    public boolean addUser(UserProfile user) {
        boolean result = false;

        formattedNames = null;

        for (ChineseNameUser cUser : users) {
            if (cUser.uid == user.uid) {
                return result;
            }
        }

        ChineseNameUser newUser = new ChineseNameUser(user.uid, user.chineseName);
        users.add(0, newUser);
        totalCount++;
        result = true;

        return result;
    }

    /**
     * Appends without a duplicate check and leaves totalCount unchanged.
     */
    public boolean addUsers(List<ChineseNameUser> users) {
        formattedNames = null;
        return this.users.addAll(users);
    }

    /**
     * Each user becomes one object with "uid" and "chineseName", the same shape that setUsers and
     * ChineseNameUser.parseList read back.
     */
    public JSONArray toJsonArray() {
        JSONArray result = new JSONArray();

        for (ChineseNameUser user : users) {
            result.put(user.toJson());
        }

        return result;
    }
}
